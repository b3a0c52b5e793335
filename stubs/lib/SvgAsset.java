// Facade over androidsvg SVG: an asset parsed and rendered to a Picture, with its size.
package lib;

import android.content.res.AssetManager;
import android.graphics.Picture;

import com.caverock.androidsvg.SVG;

import java.io.IOException;

import pic.caverock.androidsvg.SVGParseException;

public class SvgAsset {

    private final Picture picture;

    private SvgAsset(Picture picture) {
        this.picture = picture;
    }

    public static SvgAsset load(AssetManager assets, String path) throws SVGParseException, IOException {
        try {
            return new SvgAsset(SVG.getFromAsset(assets, path).renderToPicture());
        } catch (com.caverock.androidsvg.SVGParseException e) {
            // Rethrows as this package's SVGParseException with message and cause; androidsvg
            // throws its own type.
            throw new SVGParseException(e.getMessage(), e);
        }
    }

    public Picture getSvg() {
        return picture;
    }

    public float getWidth() {
        return picture.getWidth();
    }

    public float getHeight() {
        return picture.getHeight();
    }
}
