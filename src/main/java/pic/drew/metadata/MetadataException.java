package pic.drew.metadata;

import pic.drew.lang.CompoundException;

/**
 * An exception for metadata errors.
 */
public class MetadataException extends CompoundException
{
    private static final long serialVersionUID = 8612756143363919682L;


    /**
     * Creates a new instance of this exception with the specified detail message.
     */
    public MetadataException(String message)
    {
        // Message only; no inner exception is kept, so traces end with this exception.
        super(message);
    }

}
