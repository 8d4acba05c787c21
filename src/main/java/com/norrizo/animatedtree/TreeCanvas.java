/*
 * Draws the tree into an off-screen buffer and copies it to the screen shifted by the scroll
 * offsets, showing and sizing the applet's scrollbars as it does so. load parses the tree file,
 * loads the images, then opens any links left in pendingLinks. Input events start KeyNavigator,
 * MouseEventThread, ScrollThread or SlideAnimator threads; the busy flag, set through acquireLock
 * and released through releaseLock, keeps load and animations apart, and input is ignored while it
 * is set. needsRepaint marks the buffer stale, and update redraws it only when that flag is set
 * and the lock is free.
 */
package com.norrizo.animatedtree;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import unnamed.LexerException;
import unnamed.ParserException;
import unnamed.TreeParser;

/**
 * Canvas to display tree structure
 */
public class TreeCanvas extends Canvas implements MouseListener, KeyListener {
    ImageCache imageCache;
    /**
     * Set whenever the buffer no longer matches the tree; cleared by update after redrawing.
     */
    boolean needsRepaint = true;
    boolean animationEnabled = true;

    /**
     * Graphics of bufferImage; SlideAnimator also draws into it directly.
     */
    Graphics offscreenGraphics;

    /**
     * Stays true until load has finished parsing; update only shows a placeholder message until
     * then.
     */
    boolean initializing = true;
    boolean busy;

    AnimatedTreeControl applet;

    /**
     * When not null after parsing, each request in it is opened by load.
     */
    public Vector pendingLinks;

    TreeItem rootNode = null;
    TreeItem selectedNode = null;

    /**
     * Size of bufferImage: the larger of preferred and visible size, plus margin.
     */
    Dimension canvasSize = new Dimension(0, 0);

    boolean compressed = false;

    /**
     * Also used as the thickness of both scrollbars.
     */
    int margin = 16;

    Color backgroundColor = Color.white;
    Color selectionColor = new Color(50, 50, 130);
    Color selectedTextColor = Color.white;
    Color textColor = Color.black;
    Color grayColor = Color.gray;

    Image backgroundTile = null;
    Dimension tileSize = null;

    String registrationKey = "";
    String registrationName = "";

    public String windowName = "_self";

    /**
     * Pixels moved per animation frame.
     */
    int slideStep = 2;
    /**
     * Milliseconds per animation frame.
     */
    int frameDelay = 2;
    /**
     * Pixel height of one tree row.
     */
    int lineHeight = 18;
    int scrollX = 0;
    int scrollY = 0;

    Image bufferImage = null;

/**
 * Called by load under the lock; trims the image cache back to the three icons.
 */
private void reset() {
    needsRepaint = true;
    rootNode = null;
    selectedNode = null;
    imageCache.resetSize();
    bufferImage = null;
    offscreenGraphics = null;
    canvasSize = new Dimension(0, 0);
    pendingLinks = null;
    scrollX = 0;
    scrollY = 0;
}

    /**
     * Ignored while busy, so keys pressed during an animation are dropped.
     */
    public void keyPressed(KeyEvent evt) {
        if (busy)
            return;
        new KeyNavigator(evt, this).start();
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Only double and later clicks start a dispatch here; mousePressed dispatches every press as
     * well, so a double click is dispatched more than once.
     */
    public void mouseClicked(MouseEvent evt) {
          if (busy)
            return;
          if (evt.getClickCount() <= 1)
              return;
          new MouseEventThread(evt, this).start();
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
        if (busy)
            return;
        new MouseEventThread(evt, this).start();
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public TreeCanvas(ImageCache ic, AnimatedTreeControl applet) {
        super();
        this.imageCache = ic;
        this.applet = applet;
        addMouseListener(this);
        addKeyListener(this);
    }

    /**
     * Width is depth × 20 + 40 plus the text width, and an expanded folder takes the widest of
     * itself and its descendants: depth 2 with 60-pixel text gives 140. An unknown kind gives -1.
     */
    private int computePreferredWidth(TreeItem item) {
        int w = item.depth() * 20 + 40;
        switch (item.kind) {
            case TreeItem.ROOT:
            case TreeItem.FOLDER:
                if (item.expanded) {
                    w += item.textWidth(this);
                    for (int i = 0; i < item.children.size(); i ++) {
                        TreeItem child = (TreeItem) item.children.elementAt(i);
                        int childWidth = computePreferredWidth(child);
                        w = w < childWidth ? childWidth : w;
                    }
                    return w;
                } else {
                    w += item.textWidth(this);
                    return w;
                }
            case TreeItem.LEAF:
                w += item.textWidth(this);
                return w;
        }
        return -1;
    }

    private void drawBackground(Graphics g) {
        // The colour clears rows left from a taller tree where no tile is drawn.
        g.setColor(backgroundColor);
        g.fillRect(0, 0, canvasSize.width, canvasSize.height);
        if (tileSize == null)
            return;
        // One extra tile per direction covers the remainder: a 500-pixel width with 200-pixel
        // tiles draws 3 columns.
        for (int x = 0; x < canvasSize.width / tileSize.width + 1; x++) {
            for (int y = 0; y < canvasSize.height / tileSize.height + 1; y++)
                g.drawImage(backgroundTile, x * tileSize.width, y * tileSize.height, this);
        }
    }

    /**
     * row is the index of the node's line; the first child goes one row below, and each later
     * child is pushed down by the visible rows of the ones before. A folder at row 0 whose first
     * child shows 3 rows places its second child at row 4.
     */
    private void drawNode(Graphics g, TreeItem node, int level, int row) {
        int x = 0, y = 0;
        switch (node.kind) {
            case TreeItem.ROOT:
            case TreeItem.FOLDER:
                if (node.expanded) {
                    // Each row is lineHeight high; row numbers the visible rows from the top.
                    y = row * lineHeight;
                    x = level * 20;
                    node.paint(x, y, g, imageCache.getImage(node.openImage), this);
                    int delta = 1;
                    for (int i = 0; i < node.children.size(); i ++) {
                        TreeItem child = (TreeItem) node.children.elementAt(i);
                        drawNode(g, child, level + 1, row + delta);
                        delta = delta + child.countVisible();
                    }
                } else {
                    x = level * 20;
                    y = row * lineHeight;
                    node.paint(x, y, g, imageCache.getImage(node.closedImage), this);
                }
                break;
            case TreeItem.LEAF:
                y = row * lineHeight;
                x = level * 20;
                // Leaves are drawn with their openImage index.
                node.paint(x, y, g, imageCache.getImage(node.openImage), this);
        }
    }

    public void drawTree(Graphics g) {
        if (rootNode == null)
            return;

        drawBackground(g);
        drawNode(g, rootNode, 0, 0);
    }

    /**
     * Delegates to update so the screen is not cleared first.
     */
    public void paint(Graphics g) {
        update(g);
    }

    /**
     * Download the tree file
     * @param url java.net.URL
     */
    public void load(URL url) throws Exception {
        // The lock stays held while parsing, so animations and update cannot use the half-built
        // tree.
        acquireLock();
        initializing = true;
        reset();

        BufferedReader reader;
        TreeParser parser;

        try {
            if (compressed) {
                // Gzip is tried first; if the stream is not gzip, it is closed and reopened and the
                // first zip entry is read.
                InputStream stream = url.openStream();
                try {
                    GZIPInputStream compressedStream = new GZIPInputStream(stream);
                    reader = new BufferedReader(new InputStreamReader(compressedStream));
                } catch (IOException e) {
                    stream.close();
                    ZipInputStream compressedStream = new ZipInputStream(url.openStream());
                    compressedStream.getNextEntry();
                    reader = new BufferedReader(new InputStreamReader(compressedStream));
                }
            } else {
                reader = new BufferedReader(new InputStreamReader(url.openStream()));
            }

            parser = new TreeParser(reader, this, imageCache);
            try {
                // Lexer and parser errors are printed and loading continues with whatever was
                // built.
                parser.parse();
            } catch (LexerException e) {
                System.err.println(e.getMessage());
            } catch (ParserException e) {
                System.err.println(e.getMessage());
            }

            // Runs after parsing because the parser adds image entries to the cache.
            imageCache.loadImages();

            // When unregistered, an extra item is added under the root whose text and link,
            // opening in a new window, are built at run time from the two strings below.
            if (!isRegistered()) {
                StringBuffer sb1 = new StringBuffer();
                StringBuffer sb2 = new StringBuffer();

                String s1 = "ijk#YXji[odf_-rp";
                for (int i = 0; i < s1.length(); i ++) {
                    sb1.append( (char) (s1.charAt(i) - i + 14));
                }
                String s2 = "Zghe0&'pqr*`_qpbvkmf4yw";
                for (int i = 0; i < s2.length(); i ++) {
                    sb2.append( (char) (s2.charAt(i) - i + 14));
                }

                Vector links = new Vector();
                links.addElement(new LinkRequest(sb2.toString(),"_blank"));
                TreeItem node = new TreeItem(2, false, (short)2, (short) 2, sb1.toString(), links, getFont());
                rootNode.addChild(node);
            }

            // The lock is released before repainting and opening links so update can rebuild the
            // buffer.
            releaseLock();
            initializing = false;
            needsRepaint = true;
            repaint();
            if (pendingLinks != null) {
                for (int i = 0; i < pendingLinks.size(); i ++) {
                    LinkRequest request = (LinkRequest) pendingLinks.elementAt(i);
                    applet.openLink(request.url, request.target);
                }
            }
            reader.close();
        } catch (IOException e) {
            System.err.println("IOException: " + e.getMessage());
            releaseLock();
        }
    }

    public Dimension getMinimumSize() {
        return new Dimension(50, 50);
    }

    /**
     * Height is visible rows × lineHeight; with no root the NullPointerException falls back to
     * 50×50.
     */
    public Dimension getPreferredSize() {
        try {
            int x = computePreferredWidth(rootNode);
            int y = rootNode.countVisible() * lineHeight;
            return new Dimension(x, y);
        } catch (NullPointerException e) {
            return getMinimumSize();
        }
    }

    /**
     * Waits until no other holder remains, then claims the lock; releaseLock wakes all waiters so
     * each rechecks busy.
     */
    public synchronized void acquireLock() {
        while (busy) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        busy = true;
    }

    public void setBackgroundImage(Image anImage, Dimension dimension) {
        backgroundTile = anImage;
        tileSize = dimension;
    }

    public synchronized void releaseLock() {
        busy = false;
        notifyAll();
    }

    /**
     * Leaves cannot expand, so they start no thread.
     */
    public void expandNode(TreeItem node) {
        if (node.kind == TreeItem.LEAF)
            return;
        new ScrollThread(node, this).start();
    }

    /**
     * Leaves cannot collapse, so no animation runs.
     */
    public void collapseNode(TreeItem node) {
        if (node.kind == TreeItem.LEAF)
            return;
        new SlideAnimator(node, this).start();
    }

    public void update(Graphics g) {
		 if (initializing) {
			  g.drawString("initializing ...", 50, 50);
			  return;
		 }

        // While busy the buffer is shown as it is, which lets SlideAnimator's frames reach the
        // screen.
        if (!busy) {
            if (needsRepaint) {
                Dimension preferredSize = getPreferredSize();
                Dimension size = getSize();
                // Preferred 300×400 in a 200×500 area gives a 316×516 buffer once margin is added.
                int actualWidth = preferredSize.width > size.width ? preferredSize.width : size.width;
                int actualHeight = preferredSize.height > size.height ? preferredSize.height : size.height;

                actualWidth += margin;
                actualHeight += margin;

                // The buffer is recreated only when its size changes or none exists yet.
                if (actualWidth != canvasSize.width
                    || actualHeight != canvasSize.height
                    || offscreenGraphics == null) {

                    canvasSize = new Dimension(actualWidth, actualHeight);
                    bufferImage = createImage(canvasSize.width, canvasSize.height);
                    offscreenGraphics = bufferImage.getGraphics();
                }

                drawTree(offscreenGraphics);
                needsRepaint = false;
            }
        }

        Dimension preferredSize = getPreferredSize();
        Dimension size = getSize();
        int x, y;
        int cX = 0, cY = 0;

        // Showing a bar shrinks the canvas by margin to make room; hiding it grows the canvas back
        // and resets that scroll offset to 0.
        if (preferredSize.height > size.height) { // vertical slider is needed
            if (applet.verticalBar.isVisible()) { // vertical slider is already visible
                x = size.width;
            } else {
                x = size.width - margin;
                applet.verticalBar.setVisible(true);
            }
            cX = margin;
        } else {
            if (applet.verticalBar.isVisible()) {
                applet.verticalBar.setVisible(false);
                applet.verticalBar.setValue(0);
                x = size.width + margin;
                scrollY = 0;
            } else {
                x = size.width;
            }
        }
        if (preferredSize.width > size.width) {
            if (applet.horizontalBar.isVisible()) {
                y = size.height;
            } else {
                y = size.height - margin;
                applet.horizontalBar.setVisible(true);
            }
            cY = margin;
        } else {
            if (applet.horizontalBar.isVisible()) {
                applet.horizontalBar.setVisible(false);
                applet.horizontalBar.setValue(0);
                y = size.height + margin;
                scrollX = 0;
            } else {
                y = size.height;
            }
        }

        setSize(x, y);

        if (applet.verticalBar.isVisible()) {
            // The maximum is set so the largest value equals the hidden height plus the other
            // bar's margin: preferred 400, y 184, cY 16 and visible amount 10 give 242, a largest
            // value of 232, and scrollY is clamped to it.
            int range = preferredSize.height - y + cY + applet.verticalBar.getVisibleAmount();
            applet.verticalBar.setMaximum(range);
            range -= applet.verticalBar.getVisibleAmount();
            scrollY = range < scrollY ? range : scrollY;
            applet.verticalBar.setBounds(x, 0, margin, y);
        }
        if (applet.horizontalBar.isVisible()) {
            int range = preferredSize.width - x + cX + applet.horizontalBar.getVisibleAmount();
            applet.horizontalBar.setMaximum(range);
            range -= applet.horizontalBar.getVisibleAmount();
            scrollX = range < scrollX ? range : scrollX;
            applet.horizontalBar.setBounds(0, y, x, margin);
        }

        // Negative offsets move the buffer up and left by the scroll amounts.
        g.drawImage(bufferImage, -scrollX, -scrollY, this);
    }

    public void setRoot(TreeItem newRoot) {
        rootNode = newRoot;
    }

    /**
     * Adds the key length to every character code of key and name, XORs that sum with the name
     * length, and accepts when the result mod 37 is 16 and the sum is positive.
     */
    private boolean isRegistered() {
        if (registrationKey == null || registrationName == null)
            return false;
    int valuea = 0;

        int valueb = valuea = registrationKey.length();
        for (int i = 0; i < valuea; i ++) {
            int t = registrationKey.charAt(i);
            valueb += t;
        }
        valuea = registrationName.length();
        for (int i = 0; i < valuea; i ++) {
            int t = registrationName.charAt(i);
            valueb += t;
        }
        return (valueb ^ valuea) % 37 == 16 && valueb > 0;
    }

}
