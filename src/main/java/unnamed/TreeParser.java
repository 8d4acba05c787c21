/*
 * Builds a tree of TreeItem nodes from tag-style text by recursive descent over Lexer tokens, then
 * hands the finished root to the canvas through setRoot. It keeps one token of lookahead:
 * currentType and currentText describe the token being matched and nextType the one after. Between
 * advances, lexer.getText() still holds the text of that next token, so after a '<' it names the
 * upcoming element. Each expect method checks the current token and then advances. Image lists
 * register names in the cache before the root is parsed, and nodes then look their images up by
 * name.
 */
package unnamed;

import com.norrizo.animatedtree.ImageCache;
import com.norrizo.animatedtree.LinkRequest;
import com.norrizo.animatedtree.TreeCanvas;
import com.norrizo.animatedtree.TreeItem;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

public class TreeParser
{
	TreeCanvas view = null;

	/**
	 * Lexer code of the token being matched: 1 '<', 2 '>', 3 '=', 4 '/', 5 name, 6 quoted string.
	 */
	short currentType = -1;

	String currentText = "";

	Lexer lexer = null;

	/**
	 * Code of the token after the current one; 4 after a current '<' marks a closing tag.
	 */
	short nextType = -1;

	ImageCache images = null;

	/**
	 * The root always starts expanded; an image name for which findIndex gives -1 falls back to
	 * index 0 for open and 1 for closed.
	 */
	private TreeItem createRoot(String label, String oImage, String cImage, Font font)
	{
		short oImageIndex, cImageIndex;
		oImageIndex = images.findIndex(oImage);
		cImageIndex = images.findIndex(cImage);
		if (oImageIndex == -1)
			oImageIndex = 0;
		if (cImageIndex == -1)
			cImageIndex = 1;
		return new TreeItem(TreeItem.ROOT, true, oImageIndex, cImageIndex, label, new Vector(), font);
	}

	/**
	 * Checks both code and text, e.g. expectName(5, "tree") passes only on the name token tree,
	 * then advances.
	 */
	private void expectName(short type, String text) throws ParserException, LexerException, IOException
	{
		if (type != currentType)
			throw new ParserException("Syntax error, line: " + lexer.getLine());
		if (!text.equals(currentText))
			throw new ParserException("Wrong name '" + currentText + "', line: " + lexer.getLine());
		advance();
	}

	private void expectType(short type) throws ParserException, LexerException, IOException
	{
		if (type != currentType)
			throw new ParserException("Syntax error, line: " + lexer.getLine());
		advance();
	}

	public void parse() throws ParserException, LexerException, IOException
	{
		parseTree();
	}

	/**
	 * Expects url and then target, in that order, each followed by '=' and a quoted string, and
	 * accepts either a self-closing tag or an empty body with </link>.
	 */
	private LinkRequest parseLink() throws ParserException, LexerException, IOException
	{
		expectType((short)1);
		expectName((short)5, "link");
		expectName((short)5, "url");
		expectType((short)3);
		// Read before expectType consumes the string, after which currentText belongs to the
		// following token.
		String url = currentText;
		expectType((short)6);
		expectName((short)5, "target");
		expectType((short)3);
		String target = currentText;
		expectType((short)6);
		LinkRequest result = new LinkRequest(url, target);
			// handles <link> and <link />
			if (currentType == 2)
			{
				expectType((short)2);
				// </link>
				expectType((short)1);
				expectType((short)4);
				expectName((short)5, "link");
				expectType((short)2);
			}		
			// handle <link/>
			else 
			{
				expectType((short)4);
				expectType((short)2);
			}
		return result;
	}
	
	/**
	 * Grammar: <tree>, any number of imageList elements, one root, then </tree>.
	 */
	private void parseTree() throws ParserException, LexerException, IOException
	{
		expectType((short)1);
		expectName((short)5, "tree");
		expectType((short)2);
		boolean cont = true;
		while (cont)
		{
			// Peeks at the name after the current '<' without consuming it.
			if (lexer.getText().equals("imageList"))
				parseImageList();
			else
				cont = false;
		}
		parseRoot();
		expectType((short)1);
		expectType((short)4);
		expectName((short)5, "tree");
		expectType((short)2);
	}

	private void registerImage(String name, String file)
	{
		images.addImage(name, file);
	}

	private void parseImageList() throws ParserException, LexerException, IOException
	{
		expectType((short)1);
		expectName((short)5, "imageList");
		// A '/' right after the name means the self-closing form <imageList/>.
		if (currentType == 4)
		{
			expectType((short)4);
			expectType((short)2);
			return;
		}
		// After the '>', the current token is '<'; a nextType of 4 means it starts </imageList>,
		// so parseImage is skipped for an empty list.
		expectType((short)2);
		// check for empty list
		if (nextType != 4)
			parseImage();
		expectType((short)1);
		expectType((short)4);
		expectName((short)5, "imageList");
		expectType((short)2);
	}

	/**
	 * Parses one image and recurses while the next tag is not a closing one, so n images use n
	 * nested calls.
	 */
	private void parseImage() throws ParserException, LexerException, IOException
	{
		expectType((short)1);
		expectName((short)5, "image");
		expectName((short)5, "name");
		expectType((short)3);
		String name = currentText;
		expectType((short)6);
		expectName((short)5, "file");
		expectType((short)3);
		String file = currentText;
		expectType((short)6);
		// Registration comes before the tag end is checked, so an image whose ending fails to
		// parse is already in the cache when the exception is thrown.
		registerImage(name, file);
		if (currentType == 2)
		{
			expectType((short)2);
			// </image>
			expectType((short)1);
			expectType((short)4);
			expectName((short)5, "image");
			expectType((short)2);
		}
		else
		{
			expectType((short)4);
			expectType((short)2);
		}
		if (nextType != 4)
			parseImage();
	}

	/**
	 * Attributes are name, then optional oImage, cImage, auto and font in that order; one out of
	 * order reaches expectType(2) as a name token and raises a syntax error.
	 */
	private TreeItem parseFolder() throws ParserException, LexerException, IOException
	{
		expectType((short)1);
		expectName((short)5, "folder");
		expectName((short)5, "name");
		expectType((short)3);
		String name = currentText;
		expectType((short)6);
		String oImage = null;
		if (currentText.equals("oImage"))
		{
			expectName((short)5, "oImage");
			expectType((short)3);
			oImage = currentText;
			expectType((short)6);
		}
		String cImage = null;
		if (currentText.equals("cImage"))
		{
			expectName((short)5, "cImage");
			expectType((short)3);
			cImage = currentText;
			expectType((short)6);
		}
		String auto = null;
		if (currentText.equals("auto"))
		{
			expectName((short)5, "auto");
			expectType((short)3);
			auto = currentText;
			expectType((short)6);
		}
		String fontName = null;
		if (currentText.equals("font"))
		{
			expectName((short)5, "font");
			expectType((short)3);
			fontName = currentText;
			expectType((short)6);
		}
		expectType((short)2);

		// Only auto="yes" starts the folder expanded. A folder always has a body and a closing
		// tag, unlike a leaf.
		TreeItem result = createFolder(name, oImage, cImage, auto != null && auto.equals("yes"), fontOrDefault(fontName));
		result.addItems(parseChildren());

		expectType((short)1);
		expectType((short)4);
		expectName((short)5, "folder");
		expectType((short)2);
		
		return result;
	}

	/**
	 * Same attribute order as a folder but without auto; the canvas receives the root only after
	 * its closing tag parses.
	 */
	private void parseRoot() throws ParserException, LexerException, IOException
	{
		expectType((short)1);
		expectName((short)5, "root");
		expectName((short)5, "name");
		expectType((short)3);
		String name = currentText;
		expectType((short)6);
		String oImage = null;
		if (currentText.equals("oImage"))
		{
			expectName((short)5, "oImage");
			expectType((short)3);
			oImage = currentText;
			expectType((short)6);
		}
		String cImage = null;
		if (currentText.equals("cImage"))
		{
			expectName((short)5, "cImage");
			expectType((short)3);
			cImage = currentText;
			expectType((short)6);
		}
		String fontName = null;
		if (currentText.equals("font"))
		{
			expectName((short)5, "font");
			expectType((short)3);
			fontName = currentText;
			expectType((short)6);
		}
		expectType((short)2);
		
		TreeItem result = createRoot(name, oImage, cImage, fontOrDefault(fontName));
		result.addItems(parseChildren());
		
		expectType((short)1);
		expectType((short)4);
		expectName((short)5, "root");
		expectType((short)2);

		view.setRoot(result);
	}

	/**
	 * Loops until the current '<' is followed by '/', the parent's closing tag, and dispatches on
	 * the peeked element name. Returns TreeItem and LinkRequest elements mixed, for addItems to
	 * sort. Example: the body <leaf name="b"/> gives a vector of one leaf.
	 */
	private Vector parseChildren() throws IOException, LexerException, ParserException
	{
		Vector result = new Vector();
		while (nextType != 4)
		{
			if (lexer.getText().equals("folder"))
				result.addElement(parseFolder());
			else if (lexer.getText().equals("leaf"))
				result.addElement(parseLeaf());
			else if (lexer.getText().equals("link"))
				result.addElement(parseLink());
			else
				throw new ParserException("Syntax error, line: " + lexer.getLine() + " Unknown element: " + lexer.getText());
		}
		return result;
	}

	/**
	 * Attributes are name, then optional image, link and font in order; <leaf .../> ends at once,
	 * while <leaf ...> may hold children before </leaf>.
	 */
	private TreeItem parseLeaf() throws ParserException, LexerException, IOException
	{
		expectType((short)1);
		expectName((short)5, "leaf");
		expectName((short)5, "name");
		expectType((short)3);
		String name = currentText;
		expectType((short)6);
		String image = null;
		if (currentText.equals("image"))
		{
			expectName((short)5, "image");
			expectType((short)3);
			image = currentText;
			expectType((short)6);
		}
		String link = null;
		if (currentText.equals("link"))
		{
			expectName((short)5, "link");
			expectType((short)3);
			link = currentText;
			expectType((short)6);
		}
		String font = null;
		if (currentText.equals("font"))
		{
			expectName((short)5, "font");
			expectType((short)3);
			font = currentText;
			expectType((short)6);
		}
		Vector children = null;
		// handle <leaf/>
		if (currentType == 4)
		{
			expectType((short)4);
			expectType((short)2);
		}
		// handle <leaf>
		else
		{
			expectType((short)2);
			children = parseChildren();
			expectType((short)1);
			expectType((short)4);
			expectName((short)5, "leaf");
			expectType((short)2);
		}
		
		Vector links = new Vector();
		// A link attribute becomes a LinkRequest whose target is the canvas's windowName.
		if (link != null)
			links.addElement(new LinkRequest(link, view.windowName));

		TreeItem result = createLeaf(name, image, links, fontOrDefault(font));
		// Child elements are attached only when the body held at least one.
		if (children != null && children.size() != 0)
			result.addItems(children);

		return result;
	}

	/**
	 * Creates new TreeParser object that can be parse the content of
	 * BufferedReader object in order to recognise tree structure and
	 * build the corresponding tree.
	 */
	public TreeParser(BufferedReader reader, TreeCanvas view, ImageCache cache) throws LexerException, IOException
	{
		// Primes the lookahead by reading two tokens; the Lexer constructor throws if the reader
		// lacks mark support.
		lexer = new Lexer(reader);
		currentType = lexer.nextToken();
		currentText = lexer.getText();
		nextType = lexer.nextToken();
		this.view = view;
		images = cache;
	}

	/**
	 * Expects family/style/size, e.g. "Dialog/bold/12" gives Font("Dialog", BOLD, 12); without two
	 * slashes substring throws, and a non-numeric size makes parseInt throw.
	 */
	public static Font parseFont(String text) throws ParserException
	{
		if (text == null)
			throw new ParserException("Null argument.");

		int i1 = text.indexOf('/');
		String fam = text.substring(0, i1);
		int i2 = text.indexOf('/', i1 + 1);
		String style = text.substring(i1 + 1, i2);
		String size = text.substring(i2 + 1, text.length());

		int s;

		// Style matching ignores case, and any unknown style falls back to plain.
		if (style.equalsIgnoreCase("plain"))
			s = Font.PLAIN;
		else if (style.equalsIgnoreCase("bold"))
			s = Font.BOLD;
		else if (style.equalsIgnoreCase("italic"))
			s = Font.ITALIC;
		else
			s = Font.PLAIN;
		return new Font(fam, s, Integer.parseInt(size));
	}

	/**
	 * A missing font attribute uses the canvas's current font.
	 */
	private Font fontOrDefault(String text) throws ParserException
	{
		if (text == null)
			return view.getFont();
		else
			return parseFont(text);
	}

	/**
	 * Shifts the lookahead: the next token becomes current, taking its text from the lexer before
	 * the following read replaces it.
	 */
	private void advance() throws IOException, LexerException
	{
		currentType = nextType;
		currentText = lexer.getText();
		nextType = lexer.nextToken();
	}

	/**
	 * Same open and closed fallbacks, 0 and 1, as the root.
	 */
	private TreeItem createFolder(String label, String oImage, String cImage, boolean expanded, Font font)
	{
		short oImageIndex, cImageIndex;
		oImageIndex = images.findIndex(oImage);
		cImageIndex = images.findIndex(cImage);
		if (oImageIndex == -1)
			oImageIndex = 0;
		if (cImageIndex == -1)
			cImageIndex = 1;
		return new TreeItem(TreeItem.FOLDER, expanded, oImageIndex, cImageIndex, label, new Vector(), font);
	}

	/**
	 * A leaf uses one image for both states, falling back to index 2.
	 */
	private TreeItem createLeaf(String label, String image, Vector links, Font font)
	{
		short oImageIndex = images.findIndex(image);
		if (oImageIndex == -1)
			oImageIndex = 2;
		return new TreeItem(TreeItem.LEAF, false, oImageIndex, oImageIndex, label, links, font);
	}
}
