// Billing stand-in (no billing client exists here): the Base64 helper of the billing code, handing on to android.util.Base64.
package pic.photoeditor.collagemaker.Utils.photo_utils.biling;

public class Base64 {

    /**
     * Decodes standard Base64 text; malformed input gives Base64DecoderException.
     */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
