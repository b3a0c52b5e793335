// Facade over androidsvg SVG (no public constructor): an asset document.
package library;

import android.content.res.AssetManager;
import android.graphics.Picture;

import com.caverock.androidsvg.SVG;

import java.io.IOException;

import pic.caverock.androidsvg.SVGParseException;

public class SvgDocument {

    private final SVG svg;

    private SvgDocument(SVG svg) {
        this.svg = svg;
    }

    public static SvgDocument fromAsset(AssetManager assets, String path) throws SVGParseException, IOException {
        try {
            return new SvgDocument(SVG.getFromAsset(assets, path));
        } catch (com.caverock.androidsvg.SVGParseException e) {
            // Parse errors leave as this package's SVGParseException, keeping message and cause;
            // androidsvg throws its own.
            throw new SVGParseException(e.getMessage(), e);
        }
    }

    public Picture renderToPicture() {
        return svg.renderToPicture();
    }

    public float getDocumentWidth() {
        return svg.getDocumentWidth();
    }

    public float getDocumentHeight() {
        return svg.getDocumentHeight();
    }
}
