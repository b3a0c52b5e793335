package pic.drew.imaging.png;

import pic.drew.imaging.ImageProcessingException;

public class PngProcessingException extends ImageProcessingException
{
    private static final long serialVersionUID = -687991554932005033L;

    /**
     * Creates a new instance of this exception with the specified detail message.
     */
    public PngProcessingException(String message)
    {
        super(message);
    }

    /**
     * Creates a new instance of this exception with the specified inner exception.
     */
    public PngProcessingException(Throwable cause)
    {
        // The cause is printed after this exception's own trace, below a marker line.
        super(cause);
    }
}
