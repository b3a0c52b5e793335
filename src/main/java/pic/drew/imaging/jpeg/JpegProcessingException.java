/*
 * JPEG-specific ImageProcessingException that can only be built from a message, so it never wraps
 * an inner exception.
 */
package pic.drew.imaging.jpeg;

import pic.drew.imaging.ImageProcessingException;

public class JpegProcessingException extends ImageProcessingException
{
    private static final long serialVersionUID = -7870179776125450158L;

    public JpegProcessingException(String message)
    {
        super(message);
    }
}
