/*
 * Final class whose only constructor is private, so no other class can create an instance.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

final class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}
