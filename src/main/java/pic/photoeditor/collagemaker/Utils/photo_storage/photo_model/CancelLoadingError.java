/*
 * Declares a checked exception that adds nothing to Exception itself.
 */
package pic.photoeditor.collagemaker.Utils.photo_storage.photo_model;

@SuppressWarnings("serial")
public class CancelLoadingError extends Exception {
}
