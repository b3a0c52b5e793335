// Facade over androidsvg SVG: an asset parsed and rendered to a Picture. The getters are bound by
// position to the drawable constructor they feed (Picture, width, height): getWidth gives the
// Picture, getHeight its width, getPicture its height.
package lib;

import android.content.res.AssetManager;
import android.graphics.Picture;

import com.caverock.androidsvg.SVG;

import java.io.IOException;

import pic.caverock.androidsvg.SVGParseException;

public class SvgLoader {

    private final Picture picture;

    SvgLoader(Picture picture) {
        this.picture = picture;
    }

    public static SvgLoader load(AssetManager assets, String path) throws SVGParseException, IOException {
        try {
            return new SvgLoader(SVG.getFromAsset(assets, path).renderToPicture());
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new SVGParseException(e.getMessage(), e);
        }
    }

    public Picture getWidth() {
        return picture;
    }

    public float getHeight() {
        return picture.getWidth();
    }

    public float getPicture() {
        return picture.getHeight();
    }
}
