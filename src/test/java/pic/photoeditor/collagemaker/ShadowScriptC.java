package pic.photoeditor.collagemaker;

import android.renderscript.RSRuntimeException;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host: a RenderScript script fails to load as it does on a device without its bitcode (the
 * app ships zero-byte placeholders), so the app takes its own fallbacks.
 */
@Implements(ScriptC.class)
public class ShadowScriptC {

    @Implementation
    protected static void throwExceptionIfScriptCUnsupported() {
        throw new RSRuntimeException("Loading of ScriptC script failed.");
    }
}
