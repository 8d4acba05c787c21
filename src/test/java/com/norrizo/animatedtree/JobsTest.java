/*
 * Runs the applet through AppletViewer on a page written into a temporary folder, using the shared
 * TREE file, and checks each behaviour from outside. It looks at what the parsed nodes hold, which
 * pixels land in the canvas buffer, how selection and expansion change after dispatched keys and
 * clicks, and what the host prints for documents, scripts and applet info. Tests call idle after
 * start before reading canvas state, so that initializing, busy and needsRepaint are clear. When
 * start runs twice, the later page replaces applet and canvas, while output keeps the prints of
 * both pages.
 */
package com.norrizo.animatedtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * One test for each job of shared/JOBS.md, through a page shown by the stand-in host.
 */
public class JobsTest extends HostedTest {
    /**
     * The root Site has three children: Open is auto-expanded with its own font and holds a
     * plain-link leaf and a leaf with an image and a targeted link element; Shut holds Inner,
     * which is auto yet sits inside a shut folder; Last has no link at all.
     */
    static final String TREE = "<tree>\n<imageList><image name=\"doc\" file=\"doc.gif\"/></imageList>\n"
        + "<root name=\"Site\">\n"
        + "<folder name=\"Open\" auto=\"yes\" font=\"Serif/bold/14\">\n"
        + "  <leaf name=\"Page\" link=\"page.html\"/>\n"
        + "  <leaf name=\"Doc\" image=\"doc\"><link url=\"doc.html\" target=\"_blank\"/></leaf>\n"
        + "</folder>\n"
        + "<folder name=\"Shut\">\n"
        + "  <folder name=\"Inner\" auto=\"yes\"><leaf name=\"Deep\" link=\"javascript:go()\"/></folder>\n"
        + "</folder>\n"
        + "<leaf name=\"Last\"/>\n"
        + "</root>\n</tree>\n";

    @Test
    public void showsTreeFile() throws Exception {
        start(TREE, 300);
        idle();
        TreeItem root = canvas.rootNode;
        assertEquals("Site", root.label);
        assertTrue(root.expanded);
        // Open carries auto="yes" and ends expanded, while Shut has no auto attribute and stays
        // shut.
        TreeItem open = child(root, 0), shut = child(root, 1);
        assertTrue(open.expanded);
        assertFalse(shut.expanded);
        // The font attribute's name/style/size form must become an equal Font, here Serif, BOLD,
        // 14.
        assertEquals(new Font("Serif", Font.BOLD, 14), open.font);
        assertEquals(TreeItem.LEAF, child(open, 1).kind);
        // Doc names the listed image doc and Page names none, so their open image indexes differ,
        // 3 against 2.
        assertEquals(3, child(open, 1).openImage);
        assertEquals(2, child(open, 0).openImage);
        assertEquals("Inner", child(shut, 0).label);
        // A tree file that cannot be read is printed, and the lock is let go.
        start(null, 300, "treeStructureFile", "missing.txt");
        assertTrue(output.toString().contains("IOException"));
        assertFalse(canvas.busy);
    }

    @Test
    public void readsGzipTreeFile() throws Exception {
        // The gzip bytes hold the same TREE text, so the two labels checked below prove the
        // decompressed file was parsed.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(TREE.getBytes("UTF-8"));
        gzip.close();
        write("tree.gz", bytes.toByteArray());
        // The page always carries treeStructureFile=tree.txt first, but AppletViewer's table keeps
        // the later param of the same name, so tree.gz is the file read.
        start(null, 300, "treeStructureFile", "tree.gz", "useCompressedInput", "true");
        idle();
        assertEquals("Site", canvas.rootNode.label);
        assertEquals("Shut", child(canvas.rootNode, 1).label);
    }

    @Test
    public void looksAsThePageSays() throws Exception {
        BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = icon.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 16, 16);
        // Writing an empty array creates open.gif as a File, which ImageIO.write then fills with
        // the red 16-pixel GIF.
        ImageIO.write(icon, "gif", write("open.gif", new byte[0]));
        // The three bkgColor values make the background 0,128,0, and openFolderIconFile swaps the
        // open folder icon for the red square.
        start(TREE, 300, "bkgColorR", "0", "bkgColorG", "128", "bkgColorB", "0", "openFolderIconFile", "open.gif",
            "defaultFont", "Dialog/plain/20", "lineHeightPercent", "150");
        idle();
        // Font size 20 gives rows of 22 pixels, and 150 percent of that gives 33.
        assertEquals(33, child(canvas.rootNode, 0).bounds.y);
        BufferedImage drawn = (BufferedImage) canvas.bufferImage;
        // Pixel 290,290 lies right of and below the drawn rows, so it can only show the background
        // colour.
        assertEquals(new Color(0, 128, 0).getRGB(), drawn.getRGB(290, 290));
        // The icon may load after idle returns, so the buffer is read again every 50 ms, up to 100
        // times, before the assertion.
        for (int i = 0; i < 100 && drawn.getRGB(25, 5) != Color.red.getRGB(); i++) {
            Thread.sleep(50);
            drawn = (BufferedImage) canvas.bufferImage;
        }
        assertEquals("the open folder icon is drawn at the root", Color.red.getRGB(), drawn.getRGB(25, 5));
    }

    @Test
    public void opensAndShutsFolders() throws Exception {
        start(TREE, 300);
        idle();
        TreeItem open = child(canvas.rootNode, 0), shut = child(canvas.rootNode, 1);
        // A toggle-box click opens Shut; a double click on Open's label shuts it and selects it,
        // so Right and Left then reopen and reshut it.
        click(shut, true, 1);
        assertTrue(shut.expanded);
        click(open, false, 2);
        assertFalse(open.expanded);
        key(KeyEvent.VK_RIGHT);
        assertTrue(open.expanded);
        key(KeyEvent.VK_LEFT);
        assertFalse(open.expanded);
        TreeItem last = child(canvas.rootNode, 2);
        // Last is a leaf, so Right after selecting it neither expands it nor moves the selection.
        click(last, false, 2);
        key(KeyEvent.VK_RIGHT);
        assertFalse(last.expanded);
        assertSame(last, canvas.selectedNode);
        // Without a background tile, the rows that a shut folder hid are cleared.
        start(TREE, 300, "backgroundImageFile", "none.gif", "useAnimation", "false");
        idle();
        click(child(canvas.rootNode, 0), true, 1);
        BufferedImage drawn = (BufferedImage) canvas.bufferImage;
        // Before the click the rows were Site, Open, Page, Doc, Shut and Last; afterwards only
        // four remain, so rows 5 and 6 across the first 200 pixels must be plain white.
        for (int y = 5 * canvas.lineHeight; y < 7 * canvas.lineHeight; y++)
            for (int x = 0; x < 200; x++)
                assertEquals(Color.white.getRGB(), drawn.getRGB(x, y));
    }

    @Test
    public void walksWithKeys() throws Exception {
        // A 60-pixel-high applet shows only a few rows, so moving down the tree must scroll.
        start(TREE, 60);
        idle();
        TreeItem root = canvas.rootNode, open = child(root, 0), shut = child(root, 1);
        // The first Down lands on the root, so no row is selected before it; Right on the open
        // root steps into its first child.
        key(KeyEvent.VK_DOWN);
        assertSame(root, canvas.selectedNode);
        key(KeyEvent.VK_RIGHT);
        assertSame(open, canvas.selectedNode);
        // Down reaches Page, and Left from Page goes up to its parent Open instead of shutting
        // anything.
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_LEFT);
        assertSame(open, canvas.selectedNode);
        // Two Downs from Open reach Doc, and Backspace returns to the parent as Left does.
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_DOWN);
        assertSame(child(open, 1), canvas.selectedNode);
        key(KeyEvent.VK_BACK_SPACE);
        assertSame(open, canvas.selectedNode);
        // Up from below an open folder goes to the last row of its open subtree, two levels down.
        click(shut, true, 1);
        // The toggle click leaves Open selected, so six Downs pass Page, Doc, Shut, Inner and Deep
        // and end on Last.
        for (int i = 0; i < 6; i++)
            key(KeyEvent.VK_DOWN);
        assertSame(child(root, 2), canvas.selectedNode);
        key(KeyEvent.VK_UP);
        assertSame(child(child(shut, 0), 0), canvas.selectedNode);
        TreeItem node = canvas.selectedNode;
        // Deep's whole row must lie inside the scrolled view, and scrollY must have left zero.
        assertTrue("the selection is in sight", canvas.scrollY > 0 && node.bounds.y >= canvas.scrollY
            && node.bounds.y + node.bounds.height <= canvas.scrollY + canvas.getSize().height);
    }

    @Test
    public void followsLinks() throws Exception {
        // documentWindowName becomes the target for a link that gives none, as the Page link shows
        // with main.
        start(TREE, 300, "documentWindowName", "main");
        idle();
        // Links resolve against the document base, which AppletViewer sets to the page's folder,
        // so the printed URLs begin with this base.
        String base = folder.getRoot().toURI().toURL().toString();
        TreeItem open = child(canvas.rootNode, 0);
        click(child(open, 0), false, 1);
        assertSame(child(open, 0), canvas.selectedNode);
        assertTrue(output.toString().contains("showDocument " + base + "page.html main"));
        // Down to Doc and Enter opens its link element with that element's own target, _blank.
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_ENTER);
        assertTrue(output.toString().contains("showDocument " + base + "doc.html _blank"));
        // Down reaches the shut Shut; the first Right opens it, the second enters Inner and the
        // third enters Deep, whose javascript: link Enter hands to eval.
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_RIGHT);
        key(KeyEvent.VK_RIGHT);
        key(KeyEvent.VK_RIGHT);
        key(KeyEvent.VK_ENTER);
        assertTrue(output.toString().contains("eval javascript:go()"));
    }

    @Test
    public void scrollsTreeBiggerThanApplet() throws Exception {
        // The expanded tree is taller than 80 pixels, so the vertical bar shows, with its unit
        // step taken from scrollBarUnitIncrement.
        start(TREE, 80, "scrollBarUnitIncrement", "7");
        idle();
        assertTrue(applet.verticalBar.isVisible());
        assertEquals(7, applet.verticalBar.getUnitIncrement());
        // A unit-increment adjustment to value 7 must move the canvas scroll to 7.
        applet.verticalBar.dispatchEvent(new AdjustmentEvent(applet.verticalBar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
            AdjustmentEvent.UNIT_INCREMENT, 7));
        assertEquals(7, canvas.scrollY);
        // Down selects the root and Left shuts it, leaving a single row that fits, so the bar
        // hides and the scroll returns to 0.
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_LEFT);
        idle();
        assertFalse(applet.verticalBar.isVisible());
        assertEquals(0, canvas.scrollY);
    }

    @Test
    public void addsNoticeWithoutValidRegistration() throws Exception {
        start(TREE, 300);
        idle();
        // TREE gives the root three children, so a fourth means the notice leaf was added when no
        // registration parameters were given.
        assertEquals(4, canvas.rootNode.children.size());
        // With this key and name the notice is still added as the fourth child, a leaf whose link
        // opens in _blank.
        start(TREE, 300, "registrationKey", "ABCD-1234", "registrationName", "Tester");
        idle();
        TreeItem notice = child(canvas.rootNode, 3);
        assertEquals(TreeItem.LEAF, notice.kind);
        assertEquals("_blank", ((LinkRequest) notice.links.elementAt(0)).target);
    }

    @Test
    public void givesAppletInfo() throws Exception {
        // AppletViewer prints getAppletInfo after start returns, so no idle is needed before
        // reading output.
        start(TREE, 300);
        assertTrue(output.toString().contains("getAppletInfo Animated Tree Control"));
    }
}
