/*
 * Names a filter and holds its ordered list of Effects. The orientation methods act only on
 * non-null effects whose rotatable flag is set, changing each effect's layer rotation or flip
 * flags in place.
 */
package pic.photoeditor.collagemaker.Utils.photo_storage.photo_model;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class Filter {

	private List<Effect> effects = new ArrayList<Effect>();

	private String name = "no name";

	public Filter() {
	}

	public Filter(String filterName) {
		this.name = filterName;
	}

	/**
	 * Copies the given effects into this filter's own list, whereas setEffects keeps the caller's
	 * list itself.
	 */
	public Filter(String filterName, final List<Effect> effects) {
		this.name = filterName;
		this.effects.addAll(effects);
	}

	/**
	 * For a layer turned 90 or 270 degrees the flag is inverted before use, so a horizontal
	 * request toggles that layer's vertical flip. The inverted flag also stays in effect for the
	 * effects after it.
	 */
	public void flipLayers(boolean flipHorizontal) {
		if (effects != null) {
			for (Effect effect : effects) {
				if (effect != null && effect.getRotatableValue()) {
					if (effect.getLayerRotation() == Rotation.ROTATION_90 || effect.getLayerRotation() == Rotation.ROTATION_270) {
						flipHorizontal = !flipHorizontal;
					}
					if (flipHorizontal) {
						effect.setLayerFlipHorizontal(!effect.isLayerFlipHorizontal());
					} else {
						effect.setLayerFlipVertical(!effect.isLayerFlipVertical());
					}
				}
			}
		}

	}

	public List<Effect> getEffects() {
		return effects;
	}

	public CharSequence getName() {
		return name;
	}

	/**
	 * Steps a quarter turn backwards: NORMAL to 270, 270 to 180, 180 to 90 and 90 to NORMAL. Any
	 * other input yields null, which Effect then reports as NORMAL.
	 */
	private Rotation getNextRotateable(Rotation currentRotation) {
		Rotation result = null;
		if (currentRotation == Rotation.NORMAL) {
			result = Rotation.ROTATION_270;
		} else if (currentRotation == Rotation.ROTATION_90) {
			result = Rotation.NORMAL;
		} else if (currentRotation == Rotation.ROTATION_180) {
			result = Rotation.ROTATION_90;
		} else if (currentRotation == Rotation.ROTATION_270) {
			result = Rotation.ROTATION_180;
		}

		return result;
	}

	public boolean isRotatable() {
		if (effects == null) {
			return false;
		}

		boolean result = false;
		for (Effect effect : effects) {
			if (effect != null
					&& effect.getRotatableValue()) {
				result = true;
				break;
			}
		}

		return result;
	}

	public void rotateLayers() {
		if (effects != null) {
			for (Effect effect : effects) {
				if (effect != null
						&& effect.getRotatableValue()) {
					effect.setLayerRotation(this.getNextRotateable(effect.getLayerRotation()));
				}
			}
		}
	}

	public void setDefaultRotation() {
		if (effects != null) {
			for (Effect effect : effects) {
				if (effect != null)
					effect.setDefaultRotation();
			}
		}
	}

	public void setEffects(final List<Effect> effects) {
		this.effects = effects;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		String result = getName() + ":";
		if (effects != null) {
			for (Effect effect : effects) {
				result += " " + effect.toString();
			}
		}

		return result;
	}
}
