/*
 * Image-processing failure built on CompoundException, holding either a message or a wrapped
 * cause. A wrapped cause is printed after the outer trace.
 */
package pic.drew.imaging;

import pic.drew.lang.CompoundException;

public class ImageProcessingException extends CompoundException
{
    private static final long serialVersionUID = -9115669182209912676L;

    public ImageProcessingException(String message)
    {
        super(message);
    }

    public ImageProcessingException(Throwable cause)
    {
        super(cause);
    }
}
