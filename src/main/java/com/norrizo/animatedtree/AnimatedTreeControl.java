/*
 * The applet copies its page parameters onto a TreeCanvas and an ImageCache, loads the tree file
 * from the code base, and lays the canvas out with two scrollbars that start hidden. init runs its
 * steps in order: the three icon images are registered first, then style, background, window name,
 * animation and registration settings are copied to the canvas, and only then is the tree loaded.
 * The scrollbars are shared with TreeCanvas.update, which shows, hides and sizes them, and the two
 * listeners feed their values back into the canvas scroll offsets. openLink sends javascript: URLs
 * to the page's window and every other URL to the browser through the applet context.
 */
package com.norrizo.animatedtree;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.javascript.JSObject;

import unnamed.TreeParser;

/**
 * Animated Tree Control
 * Tree Control Applet
 */
public class AnimatedTreeControl extends Applet {

    /**
     * Created in init before the canvas, because the canvas constructor takes it.
     */
    ImageCache imageCache = null;

    /**
     * Holds either the loaded background file or a generated 200×200 tile; imageUpdate compares
     * incoming images against it to learn the tile size once it is known.
     */
    Image backgroundImage = null;

    TreeCanvas treeCanvas = null;

    /**
     * Both bars stay hidden until TreeCanvas.update finds the tree larger than the visible area.
     */
    Scrollbar verticalBar = new Scrollbar(Scrollbar.VERTICAL);

    Scrollbar horizontalBar = new Scrollbar(Scrollbar.HORIZONTAL);


    /**
     * Repaints the tree while images are being loaded. Returns true while more
     * updates are wanted.
     */
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {

        // loadBackground skips setting the tile when the size is still -1, so the first report of
        // width and height is where the tile gets its size.
        if ((flags & (WIDTH|HEIGHT)) != 0) {
            if (img == backgroundImage) {
                treeCanvas.setBackgroundImage(backgroundImage, new Dimension(w, h));
                treeCanvas.needsRepaint = true;
                treeCanvas.repaint();
           }
        }
        // A finished frame, a whole image or an error forces a full redraw and returns false to
        // stop further calls; otherwise a repaint is asked for within 100 ms and true keeps
        // updates coming.
        boolean complete = (flags & (FRAMEBITS|ALLBITS|ERROR)) != 0;
        if (complete) {
            treeCanvas.needsRepaint = true;
            treeCanvas.repaint();
        } else {
            treeCanvas.repaint(100);
        }
        return !complete;
    }

    public String getAppletInfo() {
        return "Animated Tree Control\n\nTree Control Applet\nCreation date: (5/11/00 12:08:55 PM)\n@author: Jane Q. Example\nJQE\n";
    }

    public void init() {
        super.init();

        // These three are added first, so they take indexes 0, 1 and 2, and ImageCache.resetSize
        // trims back to exactly them on each load; a missing parameter stores a null file name.
        imageCache = new ImageCache(this);
        imageCache.addImage("__oImage", getParameter("openFolderIconFile"));
        imageCache.addImage("__cImage", getParameter("closeFolderIconFile"));
        imageCache.addImage("__leaf", getParameter("leafIconFile"));

        treeCanvas = new TreeCanvas(imageCache, this);

        // Style must come before loadBackground, which fills the generated tile with the canvas
        // background colour.
        applyStyle(treeCanvas);

        loadBackground();
        applyWindowName(treeCanvas);
        applyAnimationSettings(treeCanvas);
        applyRegistration(treeCanvas);
        try {
            String s;
            try {
                // getParameter returns null when the parameter is absent, so equalsIgnoreCase
                // throws and the catch below chooses uncompressed input.
                s = getParameter("useCompressedInput");
                treeCanvas.compressed = s.equalsIgnoreCase("true");
            } catch (NullPointerException e) {
                treeCanvas.compressed = false;
            }

            s = getParameter("treeStructureFile");
            // The file name is appended as text to the code base; any failure while loading is
            // printed and the applet keeps running.
            treeCanvas.load(new URL(getCodeBase().toString() + s));
            treeCanvas.setBackground(treeCanvas.backgroundColor);
        } catch (MalformedURLException e) {
            System.out.println(e.getMessage());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        setLayout(new BorderLayout());

        // update in TreeCanvas makes these visible when needed and gives them their bounds.
        verticalBar.setVisible(false);
        horizontalBar.setVisible(false);
        add("East", verticalBar);
        add("South", horizontalBar);
        verticalBar.addAdjustmentListener(new VBarListener());
        horizontalBar.addAdjustmentListener(new HBarListener());

        add("Center", treeCanvas);
    }

    /**
     * Each parameter is optional; a value that fails to parse or is out of range is dropped and
     * the canvas default stays. frameDelay accepts 0 and up, slideStep 1 to 16, and the unit
     * increment 1 to 99 for both bars.
     */
    private void applyAnimationSettings(TreeCanvas tCanvas) {
        String s = getParameter("frameDelay");
        if (s != null) {
            try {
                int i = Integer.parseInt(s);
                if (i >= 0)
                    tCanvas.frameDelay = i;
            } catch (Exception e) {
            }
        }
        s = getParameter("slideStep");
        if (s != null) {
            try {
                int i = Integer.parseInt(s);
                if (i > 0 && i < 17)
                    tCanvas.slideStep = i;
            } catch (Exception e) {
            }
        }
        s = getParameter("scrollBarUnitIncrement");
        if (s != null) {
            try {
                int i = Integer.parseInt(s);
                if (i > 0 && i < 100) {
                    verticalBar.setUnitIncrement(i);
                    horizontalBar.setUnitIncrement(i);
                }
            } catch (Exception e) {
            }
        }
        s = getParameter("useAnimation");
        if (s != null) {
            // Any text other than "true", ignoring case, turns animation off.
            tCanvas.animationEnabled = Boolean.parseBoolean(s);
        }
    }

    /**
     * Whitespace and control characters are skipped only to find the scheme; the untrimmed url is
     * what gets evaluated or resolved. For example "  javascript:go()" gives startUrl 2, a colon
     * at 12 and the scheme "javascript".
     */
    protected void openLink(String url, String target) {

        int endUrl = url.length();
        while (endUrl > 0 && url.charAt(endUrl - 1) <= ' ')
            endUrl--;
        int startUrl = 0;
        while (startUrl < endUrl && url.charAt(startUrl) <= ' ')
            startUrl++;
        int colonIndex = url.indexOf(':');
        if (colonIndex == -1)
            colonIndex = endUrl;
        String scheme = url.substring(startUrl, colonIndex);
        if (scheme.equals("javascript")) {
            try {
                // The whole url text, prefix included, is evaluated in the page's window; script
                // errors are printed and nothing else happens.
                JSObject window = JSObject.getWindow(this);
                window.eval(url);
            } catch (Exception e) {
                System.err.println("Javascript error: " + e.getMessage());
            }
            return;
        }

        URL address = null;
        // An absolute URL is tried first; if that is malformed the text is resolved against the
        // code base, so "docs/a.html" opens next to the applet. If both fail nothing is opened.
        try {
            address = new URL(url);
        } catch (MalformedURLException x) {
            try {
                address = new URL(getCodeBase(), url);
            } catch (MalformedURLException xx) {
                System.err.println("Bad url: " + url);
            }
        }
        if (address != null) {
            getAppletContext().showDocument(address, target);
        }

    }

    /**
     * Without the parameter the canvas keeps "_self".
     */
    private void applyWindowName(TreeCanvas tCanvas) {
        String s = getParameter("documentWindowName");
        if (s != null)
            tCanvas.windowName = s;
    }

    /**
     * Either value may be null; isRegistered then reports the applet as unregistered.
     */
    private void applyRegistration(TreeCanvas tCanvas) {
        tCanvas.registrationKey = getParameter("registrationKey");
        tCanvas.registrationName = getParameter("registrationName");
    }

    /**
     * Each colour is set only when all three components are present; a parse error or a component
     * outside 0 to 255, which makes Color throw, keeps the default.
     */
    private void applyStyle(TreeCanvas tCanvas) {
        String r = getParameter("bkgColorR");
        String g = getParameter("bkgColorG");
        String b = getParameter("bkgColorB");
        if (r != null && g != null && b != null) {
            try {
                tCanvas.backgroundColor = new Color(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
            } catch (Exception e) {
            }
        }
        r = getParameter("selectionColorR");
        g = getParameter("selectionColorG");
        b = getParameter("selectionColorB");
        if (r != null && g != null && b != null) {
            try {
                tCanvas.selectionColor = new Color(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
            } catch (Exception e) {
            }
        }
        r = getParameter("selectedTextColorR");
        g = getParameter("selectedTextColorG");
        b = getParameter("selectedTextColorB");
        if (r != null && g != null && b != null) {
            try {
                tCanvas.selectedTextColor = new Color(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
            } catch (Exception e) {
            }
        }
        r = getParameter("textColorR");
        g = getParameter("textColorG");
        b = getParameter("textColorB");
        if (r != null && g != null && b != null) {
            try {
                tCanvas.textColor = new Color(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
            } catch (Exception e) {
            }
        }
        r = getParameter("defaultFont");
        Font f;
        if (r != null) {
            try {
                f = TreeParser.parseFont(r);
                tCanvas.setFont(f);
                // Line height is the font size plus 2 but never under 18: size 20 gives 22, size
                // 12 gives 18.
                tCanvas.lineHeight = f.getSize() + 2 > 18 ? f.getSize() + 2 : 18;
            } catch (Exception e) {
            }
        } else {
            // Without a font parameter the line height stays at its default of 18.
            f = new Font("Arial", Font.PLAIN, 12);
            tCanvas.setFont(f);
        }
        g = getParameter("lineHeightPercent");
        if (g != null) {
            try {
                int i = Integer.parseInt(g);
                if (i >= 80 && i < 1000) {
                    // The percentage scales the height found above with integer division, so 18 at
                    // 150 becomes 27.
                    tCanvas.lineHeight = tCanvas.lineHeight * i / 100;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * getWidth and getHeight return -1 while the file is still loading; imageUpdate then supplies
     * the tile size later. Without a file a plain tile in the canvas background colour is built
     * instead.
     */
    private void loadBackground() {
        String imageName = getParameter("backgroundImageFile");
        if (imageName != null) {
            backgroundImage = getImage(getCodeBase(), imageName);
            int width = backgroundImage.getWidth(this);
            int height = backgroundImage.getHeight(this);
            if (width != -1 && height != -1)
                treeCanvas.setBackgroundImage(backgroundImage, new Dimension(width, height));
        } else {
            backgroundImage = createImage(200, 200);
            Graphics bkgG = backgroundImage.getGraphics();
            Color foreColor = getForeground();
            bkgG.setColor(treeCanvas.backgroundColor);
            bkgG.fillRect(0, 0, 200, 200);
            bkgG.setColor(foreColor);
            bkgG.dispose();
            treeCanvas.setBackgroundImage(backgroundImage, new Dimension(200, 200));
        }
    }

    /**
     * Copies the bar value into the canvas offset; update draws the buffer shifted left by it.
     */
    class HBarListener implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e) {
            treeCanvas.scrollX = e.getValue();
            treeCanvas.repaint();
        }

    }

    /**
     * Same as the horizontal listener, for the vertical offset.
     */
    class VBarListener implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e) {
            treeCanvas.scrollY = e.getValue();
            treeCanvas.repaint();
        }
    }

}
