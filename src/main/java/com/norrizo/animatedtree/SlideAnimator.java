/*
 * Collapses a node with a sliding animation on its own thread while holding the canvas lock. The
 * tree is rendered twice, expanded and collapsed; the collapsed image is drawn above the node's
 * bottom edge, and below it the expanded image is drawn slideStep pixels higher each frame, so the
 * rows under the node slide up over its children. Without animation the node is just marked
 * collapsed, and in both cases the lock is released before a full repaint draws the final tree.
 */
package com.norrizo.animatedtree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class SlideAnimator extends Thread {
    TreeCanvas canvas = null;
    TreeItem node = null;

public SlideAnimator(TreeItem node, TreeCanvas canvas) {
    super();
    this.node = node;
    this.canvas = canvas;
}
    public void run() {
        // Holding the lock keeps update from redrawing the buffer and input handlers from starting
        // while frames are drawn straight into offscreenGraphics.
        canvas.acquireLock();
        long t = 0, t0 = 0;
        if (canvas.animationEnabled) {
            node.expanded = true;

            Dimension d = canvas.getPreferredSize();
            Image expandedImage = canvas.createImage(d.width, d.height);
            Graphics bufferGraphics = expandedImage.getGraphics();
            canvas.drawTree(bufferGraphics);
            bufferGraphics.dispose();

            // deltaY is the height of the rows being hidden: a node showing 4 rows including
            // itself, with lineHeight 18, slides 54 pixels.
            int y0 = node.getBottom();
            int deltaY = (node.countVisible() - 1) * canvas.lineHeight;

            int height = d.height;
            int width = d.width;

            node.expanded = false;
            d = canvas.getPreferredSize();
            Image collapsedImage = canvas.createImage(d.width, d.height);
            bufferGraphics = collapsedImage.getGraphics();
            canvas.drawTree(bufferGraphics);
            bufferGraphics.dispose();
            Graphics g = canvas.offscreenGraphics;
            g.setClip(0, 0, width, y0);
            g.drawImage(collapsedImage, 0, 0, canvas);
            g.setClip(0, y0, width, height - y0);
            t0 = System.currentTimeMillis();
    
            // With deltaY 54 and slideStep 2 this draws 27 frames, the last at offset 54; any
            // remainder from the division is covered by the final repaint.
            for (int i = 1; i <= deltaY / canvas.slideStep; i ++) {
                g.drawImage(expandedImage, 0, -(i * canvas.slideStep), canvas);
                canvas.repaint();
                t = System.currentTimeMillis();
                long deltaT = t - t0;
                t0 = t;
                // Sleeps only for the part of frameDelay not already spent since the previous
                // frame.
                if (canvas.frameDelay > deltaT) {
                    try {
                        Thread.sleep(canvas.frameDelay - deltaT);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Restores the clip to the whole buffer before normal drawing resumes.
            g.setClip(0, 0, canvas.canvasSize.width, canvas.canvasSize.height);
        } else {
            node.expanded = false;
        }
        canvas.releaseLock();
        canvas.getParent().repaint();
        canvas.needsRepaint = true;
        canvas.repaint();
    }
}
