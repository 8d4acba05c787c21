/*
 * Checked exception the Lexer throws on input it cannot read.
 */
package unnamed;

public class LexerException extends Exception
{
	public LexerException()
	{
		super("Unspecified lexer exception.");
	}

	public LexerException(String text)
	{
		super(text);
	}

}
