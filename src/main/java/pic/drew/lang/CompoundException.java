/*
 * Exception that keeps an optional inner Throwable in its own field rather than the standard
 * cause. It extends toString and every printStackTrace overload to append the inner exception
 * after a "--- inner exception ---" separator. The public constructors take either a message or an
 * inner exception, never both, and both go through the private two-argument constructor.
 */
package pic.drew.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Implements a nested-exception style error-reporting structure.
 */
public class CompoundException extends Exception
{
    private static final long serialVersionUID = -9207883813472069925L;

    private final Throwable _innerException;

    public CompoundException(String message)
    {
        this(message, null);
    }

    public CompoundException(Throwable innerException)
    {
        this(null, innerException);
    }

    private CompoundException(String message, Throwable innerException)
    {
        super(message);
        // Only super(message) is called, so getCause() stays null and only these overrides reveal
        // the inner exception.
        _innerException = innerException;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        if (_innerException != null) {
            sb.append("\n");
            sb.append("--- inner exception ---");
            sb.append("\n");
            sb.append(_innerException.toString());
        }
        return sb.toString();
    }

    @Override
    public void printStackTrace(PrintStream s)
    {
        // The outer trace comes first, then the separator and the inner trace on the same stream,
        // so the output reads from outer to inner.
        super.printStackTrace(s);
        if (_innerException != null) {
            s.println("--- inner exception ---");
            _innerException.printStackTrace(s);
        }
    }

    @Override
    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if (_innerException != null) {
            s.println("--- inner exception ---");
            _innerException.printStackTrace(s);
        }
    }

    @Override
    public void printStackTrace()
    {
        super.printStackTrace();
        if (_innerException != null) {
            // The no-argument form writes the separator to System.err, where the default stack
            // traces also go.
            System.err.println("--- inner exception ---");
            _innerException.printStackTrace();
        }
    }
}
