package pic.photoeditor.collagemaker;

/**
 * Class to reference permissions defined
 * in the AndroidManifest file
 */

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with the app package.
         */
        public static final String C2D_MESSAGE = "pic.photoeditor.collagemaker.permission.C2D_MESSAGE";
    }
}
