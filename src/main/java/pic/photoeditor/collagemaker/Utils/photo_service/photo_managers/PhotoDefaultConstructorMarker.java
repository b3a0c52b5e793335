/*
 * Holds nothing, and its private constructor prevents any instance from being made.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

final class PhotoDefaultConstructorMarker {
	private PhotoDefaultConstructorMarker() {
	}
}
