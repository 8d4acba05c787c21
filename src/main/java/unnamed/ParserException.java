/*
 * Checked exception TreeParser throws on syntax errors and wrong names.
 */
package unnamed;

public class ParserException extends Exception
{
	public ParserException()
	{
		super("Unspecified parser exception.");
	}

	public ParserException(String text)
	{
		super(text);
	}

}
