/*
 * Checked exception whose only content is the message passed to its constructor; the fixed
 * serialVersionUID keeps its serialized form stable.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.biling;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String message) {
        super(message);
    }
}
