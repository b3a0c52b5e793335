/*
 * Base for an adjuster that holds one GPUImage filter of type T and lets subclasses change it from
 * a progress value.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class PhotoAdjuster <T extends GPUImageFilter>{

	protected T filter;

	public PhotoAdjuster(T filter) {
		super();
		this.filter = filter;
	}
	
	public abstract void adjust(double progress);

	public abstract String getApplyText();

	public abstract String getFilterTitle();
	
	public T getFilter() {
		return filter;
	}
	
	/**
	 * Linear interpolation: a percentage of 0.5 between 10 and 30 gives 20; 0 returns start and 1
	 * returns end.
	 */
	public float range(double percentage, double start, double end) {
		return (float) (((end - start) * percentage) + start);
	}

}
