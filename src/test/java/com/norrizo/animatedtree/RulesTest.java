/*
 * Feeds the applet small tree files and page parameters that probe the parser and the settings at
 * their limits. It then reads node fields, buffer pixels, printed errors and the selection after
 * keys. When start runs twice, output holds the prints of both runs, so later assertions look for
 * text that only the new page adds.
 */
package com.norrizo.animatedtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The rules that the jobs rest on: the markup's forms and errors, compressed input, ignored
 * parameters and the edges of keyboard navigation.
 */
public class RulesTest extends HostedTest {

    @Test
    public void parsesBothElementFormsAndFallsBackToStandardImages() throws Exception {
        // Empty imageLists in both forms are accepted; images and links appear in both closing-tag
        // and self-closed form, and oImage, cImage or image set to none is tried on every node
        // kind.
        start("<tree><imageList/><imageList></imageList>\n"
            + "<imageList><image name=\"a\" file=\"a.gif\"></image><image name=\"b\" file=\"b.gif\"/></imageList>\n"
            + "<root name=\"R\" oImage=\"none\" cImage=\"none\">\n"
            + "<folder name=\"F\" oImage=\"b\" cImage=\"none\"><link url=\"x.html\" target=\"t\"></link></folder>\n"
            + "<leaf name=\"L\" image=\"none\" font=\"Serif/heavy/14\"><link url=\"y.html\" target=\"u\"/></leaf>\n"
            + "<leaf name=\"E\"></leaf>\n"
            + "</root></tree>", 300);
        idle();
        TreeItem root = canvas.rootNode, folderNode = child(root, 0), leaf = child(root, 1);
        // none falls back to the standard images, open 0 and closed 1 for folders and 2 for a
        // leaf, while the listed image b gets index 4.
        assertEquals(0, root.openImage);
        assertEquals(1, root.closedImage);
        assertEquals(4, folderNode.openImage);
        assertEquals(1, folderNode.closedImage);
        assertEquals(2, leaf.openImage);
        assertEquals("t", ((LinkRequest) folderNode.links.elementAt(0)).target);
        assertEquals("u", ((LinkRequest) leaf.links.elementAt(0)).target);
        // An unknown style word such as heavy gives a plain font.
        assertEquals(new Font("Serif", Font.PLAIN, 14), leaf.font);
        // A leaf with an empty body still becomes a child.
        assertEquals("E", child(root, 2).label);
    }

    @Test
    public void reportsMarkupErrorsWithTheirLine() throws Exception {
        // The unknown attribute color is reported with the line it stands on, counted from the
        // newlines in the tree text.
        start("<tree>\n<root name=\"R\">\n<leaf name=\"x\" color=\"red\"/>\n</root>\n</tree>\n", 300);
        assertTrue(output.toString(), output.toString().contains("Syntax error, line: 3"));
        // An unknown element is named together with its line.
        start("<tree>\n<root name=\"R\">\n<leaf name=\"x\"/>\n<bogus/>\n</root>\n</tree>\n", 300);
        assertTrue(output.toString(), output.toString().contains("line: 4 Unknown element: bogus"));
        // A stray # between tags is reported as an unexpected symbol.
        start("<tree>\n<root name=\"R\"> # </root>\n</tree>\n", 300);
        assertTrue(output.toString(), output.toString().contains("Unexpected symbol: #"));
    }

    @Test
    public void readsFirstEntryOfZipTreeFile() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("tree.txt"));
        zip.write("<tree><root name=\"Zipped\"><leaf name=\"L\"/></root></tree>".getBytes("UTF-8"));
        zip.close();
        write("tree.zip", bytes.toByteArray());
        // The zip's first entry is parsed as the tree, and TRUE must enable compressed input just
        // as true does.
        start(null, 300, "treeStructureFile", "tree.zip", "useCompressedInput", "TRUE");
        idle();
        assertEquals("Zipped", canvas.rootNode.label);
    }

    @Test
    public void ignoresParametersOutOfRange() throws Exception {
        String tree = "<tree><root name=\"R\"><folder name=\"F\"><leaf name=\"L\"/></folder></root></tree>";
        // Each value lies just outside its range, red 256, step 0 and line height 79 percent, so
        // all three are ignored.
        start(tree, 300, "bkgColorR", "256", "bkgColorG", "0", "bkgColorB", "0", "slideStep", "0", "lineHeightPercent", "79");
        idle();
        // With the colour ignored the background stays white, and rows keep their 18-pixel height.
        assertEquals(Color.white.getRGB(), ((BufferedImage) canvas.bufferImage).getRGB(290, 290));
        assertEquals(18, child(canvas.rootNode, 0).bounds.y);
        // A slide step of 0 would stop the slide with a division by zero and leave the tree locked.
        click(child(canvas.rootNode, 0), true, 1);
        assertTrue(child(canvas.rootNode, 0).expanded);
        // With useAnimation set to no, the toggle must still open F and then shut it.
        start(tree, 300, "useAnimation", "no");
        idle();
        click(child(canvas.rootNode, 0), true, 1);
        assertTrue(child(canvas.rootNode, 0).expanded);
        click(child(canvas.rootNode, 0), true, 1);
        assertFalse(child(canvas.rootNode, 0).expanded);
    }

    @Test
    public void keyboardStopsAtTheEdges() throws Exception {
        // E is auto-opened yet empty, so the rows are R, E, L and the notice added without
        // registration.
        start("<tree><root name=\"R\"><folder name=\"E\" auto=\"yes\"></folder><leaf name=\"L\"/></root></tree>", 300);
        idle();
        // Two Ups end on the root and go no further.
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_UP);
        assertSame(canvas.rootNode, canvas.selectedNode);
        // The open folder E has no children to enter, so Right stays and Down and Up pass it by.
        TreeItem empty = child(canvas.rootNode, 0), last = child(canvas.rootNode, 2);
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_RIGHT);
        assertSame(empty, canvas.selectedNode);
        // Two Downs from E reach the notice by way of L, and a third stays there at the bottom.
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_DOWN);
        assertSame(last, canvas.selectedNode);
        key(KeyEvent.VK_DOWN);
        assertSame(last, canvas.selectedNode);
        // Two Ups from the notice pass L and stop at E.
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_UP);
        assertSame(empty, canvas.selectedNode);
        // No exception may be printed while walking past the empty folder.
        assertFalse(output.toString(), output.toString().contains("Exception"));
    }
}
