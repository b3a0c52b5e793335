package pic.drew.imaging.riff;

import pic.drew.imaging.ImageProcessingException;

/**
 * Subtype of ImageProcessingException, so generic image handlers catch it too.
 */
public class RiffProcessingException extends ImageProcessingException
{
    private static final long serialVersionUID = -1658134596321487960L;

    /**
     * Creates a new instance of this exception with the specified detail message.
     */
    public RiffProcessingException(String message)
    {
        super(message);
    }
}
