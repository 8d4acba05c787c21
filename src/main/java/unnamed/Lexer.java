package unnamed;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

/**
 * Splits tree markup into tokens, counting newlines for error messages; needs a reader that
 * supports mark.
 */
public class Lexer 
{
	BufferedReader reader = null;

	String text = "";
	
	long line = 1;

	public long getLine()
	{
		return line;
	}

	/**
	 * Returns the next token
	 * a return value of 0 means EOF.
	 * Token types: 1 '<', 2 '>', 3 '=', 4 '/', 5 name, 6 quoted string,
	 * 7 end of input.
	 */
	public short nextToken() throws IOException, LexerException
	{
		int c; 
		// Only names and quoted strings have a text, so a '>' or '/' does not keep the one before.
		text = "";
		while (true)
		{
			try
			{
				c = reader.read();
				// Whitespace is skipped and only newlines advance the line count.
				if (c == ' ' || c == '\t' || c == '\r')
					continue;
				if (c == '\n')
					line++;
				else if (c == '<')
					return 1;
				else if (c == '>')
					return 2;
				else if (c == '=')
					return 3;
				else if (c == '/')
					return 4;
				else if (isLetter(c) || c == '_' || c == ':')
				{
					StringBuffer sb = new StringBuffer();
					while (true)
					{
						sb.append((char)c);
						// Marks before each lookahead read so reset can return the first non-name
						// character to the stream.
						reader.mark(2);
						c = reader.read();
						if (!isNameChar(c))
							break;
					}
					reader.reset();
					text = sb.toString();
					return 5;
				}
				else if (c == '\"')
				{
					StringBuffer sb = new StringBuffer();
					c = reader.read();
					// An unterminated string simply ends at end of input; no escapes are
					// recognized.
					while (c != '\"' && c != -1)
					{
						sb.append((char)c);
						c = reader.read();
					}
					text = sb.toString();
					return 6;
				}
				else if (c == -1)
					return 7;
				else
					throw new LexerException("Unexpected symbol: " + (char)c);
			}
			catch (EOFException e)
			{
				return 0;
			}
		}
	}

	/**
	 * Returns true if and only if the parameter is a 
	 * character of an element name.
	 */
	private boolean isNameChar(int c)
	{
		if (
			(c >= 'A' && c <= 'Z') ||
			(c >= 'a' && c <= 'z') ||
			(c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_' || c == ':')
			return true;
		else
			return false;
	}

	public Lexer(BufferedReader reader) throws LexerException
	{
		this.reader = reader;
		if (!this.reader.markSupported())
			throw new LexerException("Fatal error: mark operation not supported by the input stream.");
	}
	
	/**
	 * Returns the last read token.
	 */
	public String getText()
	{
		return text;
	}
	
	
	private boolean isLetter(int c)
	{
		if (
			(c >= 'A' && c <= 'Z') ||
			(c >= 'a' && c <= 'z'))
			return true;
		else
			return false;
	}
}
