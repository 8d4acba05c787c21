package com.norrizo.animatedtree;

import static org.junit.Assert.fail;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import appletviewer.AppletViewer;

/**
 * Starts the applet as a page does, through the stand-in host in a shown frame, and drives its
 * canvas with AWT events. What the host and the page's window print is kept in output.
 */
public abstract class HostedTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * These are kept before capture replaces them, so close can put the real streams back.
     */
    PrintStream out = System.out, err = System.err;

    AnimatedTreeControl applet;
    TreeCanvas canvas;

    @Before
    public void capture() {
        // Autoflush is on, so each println reaches output at once and a test can read it right
        // after the call.
        PrintStream both = new PrintStream(output, true);
        System.setOut(both);
        System.setErr(both);
    }

    @After
    public void close() {
        System.setOut(out);
        System.setErr(err);
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            frames[i].dispose();
    }

    File write(String name, byte[] data) throws Exception {
        return Files.write(new File(folder.getRoot(), name).toPath(), data).toFile();
    }

    /** Writes tree.txt (unless tree is null) and a page with the given params, then starts the page. */
    AnimatedTreeControl start(String tree, int height, String... params) throws Exception {
        if (tree != null)
            write("tree.txt", tree.getBytes("UTF-8"));
        // The width is fixed at 300 pixels, so tests can read points such as x 290 inside the
        // applet.
        StringBuffer page = new StringBuffer("<applet code=\"com.norrizo.animatedtree.AnimatedTreeControl.class\" width=\"300\" height=\"" + height + "\">\n");
        // This comes first, so a later treeStructureFile in params replaces it in the host's
        // table.
        page.append("<param name=\"treeStructureFile\" value=\"tree.txt\">\n");
        // params come as name, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2)
            page.append("<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n");
        page.append("</applet>\n");
        AppletViewer.main(new String[] {write("index.html", page.toString().getBytes("UTF-8")).getPath()});
        Frame[] frames = Frame.getFrames();
        applet = (AnimatedTreeControl) frames[frames.length - 1].getComponent(0);
        canvas = applet.treeCanvas;
        return applet;
    }

    /** Waits until the tree is in and drawn, and no thread that a key or click started is left. */
    void idle() throws Exception {
        // 500 rounds of 20 ms allow about 10 seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            boolean working = canvas.initializing || canvas.busy || canvas.needsRepaint;
            // Ten spare slots, since threads started after activeCount would be dropped by
            // enumerate without notice.
            Thread[] threads = new Thread[Thread.activeCount() + 10];
            int n = Thread.enumerate(threads);
            for (int j = 0; j < n; j++)
                working |= threads[j] instanceof KeyNavigator || threads[j] instanceof MouseEventThread
                    || threads[j] instanceof ScrollThread || threads[j] instanceof SlideAnimator;
            if (!working)
                return;
            Thread.sleep(20);
        }
        fail("the applet did not settle");
    }

    void key(int code) throws Exception {
        canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
        idle();
    }

    /** Clicks the node's label, or its toggle box; clicks 2 is a double click. */
    void click(TreeItem node, boolean toggle, int clicks) throws Exception {
        // Bounds are in tree coordinates, and subtracting the scroll offset turns them into canvas
        // coordinates.
        int x = (toggle ? node.toggleBounds.x + 4 : node.bounds.x + 44) - canvas.scrollX;
        int y = (toggle ? node.toggleBounds.y + 4 : node.bounds.y + 8) - canvas.scrollY;
        int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED};
        // Round i carries click count i, so the second round arrives as a double click.
        for (int i = 1; i <= clicks; i++) {
            for (int j = 0; j < ids.length; j++)
                canvas.dispatchEvent(new MouseEvent(canvas, ids[j], System.currentTimeMillis(), 0, x, y, i, false, MouseEvent.BUTTON1));
            idle();
        }
    }

    TreeItem child(TreeItem node, int index) {
        return (TreeItem) node.children.elementAt(index);
    }
}
