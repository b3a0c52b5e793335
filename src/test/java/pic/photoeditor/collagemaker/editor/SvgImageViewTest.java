package pic.photoeditor.collagemaker.editor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.drawable.PictureDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.filters.SvgImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sticker view reads SVG files from the assets. */
@RunWith(RobolectricTestRunner.class)
public class SvgImageViewTest {

    /** A context whose assets are a package made here holding one SVG file (the app ships none). */
    private static Context withSvgAsset(String name, String svg) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "svg-assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(svg.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void loadsAnSvgAssetAsAPicture() throws Exception {
        Context context = withSvgAsset("star.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"32\">"
                + "<rect x=\"4\" y=\"4\" width=\"40\" height=\"24\" fill=\"#ff0000\"/></svg>");
        SvgImageView view = new SvgImageView(context);
        String[] loaded = new String[1];
        view.setSvgLoadListener((drawable, tag) -> loaded[0] = tag);

        view.loadSvg("star.svg", 0xffffff);

        assertTrue(view.getDrawable() instanceof PictureDrawable);
        assertEquals(48, view.getDrawable().getIntrinsicWidth());
        assertEquals(32, view.getDrawable().getIntrinsicHeight());
        assertEquals("star.svg", loaded[0]);
    }
}
