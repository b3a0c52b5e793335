/*
 * Checked exception for SVG parse failures, holding a message and optionally the underlying cause.
 */
package pic.caverock.androidsvg;

public class SVGParseException extends Exception
{
	public SVGParseException(String message)
	{
		super(message);
	}

	public SVGParseException(String message, Throwable e)
	{
		super(message, e);
	}
}
