// Facade over androidsvg SVG: the same asset picture as SvgLoader, under the name and factory the
// insta-size action uses.
package lib;

import android.content.res.AssetManager;

import java.io.IOException;

import pic.caverock.androidsvg.SVGParseException;

public class SvgFile extends SvgLoader {

    private SvgFile(SvgLoader loaded) {
        super(loaded.getWidth());
    }

    public static SvgFile open(AssetManager assets, String path) throws SVGParseException, IOException {
        return new SvgFile(load(assets, path));
    }
}
