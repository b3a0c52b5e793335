package pic.drew.imaging.tiff;

import pic.drew.imaging.ImageProcessingException;

/**
 * Subtype of ImageProcessingException, so generic image handlers catch it too.
 */
public class TiffProcessingException extends ImageProcessingException
{
    private static final long serialVersionUID = -1658134119488001891L;

    /**
     * Creates a new instance of this exception with the specified detail message.
     */
    public TiffProcessingException(String message)
    {
        super(message);
    }
}
