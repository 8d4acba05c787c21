/*
 * Handles one mouse event on its own thread by walking the tree from the root depth-first and
 * letting each node test the event. A node that reports the event handled opens its link; an
 * expanded root or folder that did not handle it passes the event to its children in order.
 * Collapsed folders and handled folders are not searched below.
 */
package com.norrizo.animatedtree;

import java.awt.event.MouseEvent;

public class MouseEventThread extends Thread {
    MouseEvent event = null;
    TreeCanvas canvas = null;

    private void dispatch(TreeItem node, MouseEvent event) {
        boolean handled = false;
        try {
            // A NullPointerException while testing forces a full repaint and leaves the node
            // counted as not handled.
            handled = node.handleMouse(event, canvas);
        } catch (NullPointerException e) {
            canvas.needsRepaint = true;
            canvas.repaint();
        }
        switch (node.kind) {
            case TreeItem.ROOT:
            case TreeItem.FOLDER:
                if (handled)
                    node.openLink(canvas);
                if (!handled) {
                    if (node.expanded) {
                        for (int i = 0; i < node.children.size(); i++) {
                            TreeItem child = (TreeItem)node.children.elementAt(i);
                            dispatch(child, event);
                        }
                    }
                }
                break;
            case TreeItem.LEAF:
                if (handled)
                    node.openLink(canvas);
                break;
        }

    }

    public MouseEventThread(MouseEvent event, TreeCanvas canvas) {
        this.event = event;
        this.canvas = canvas;
    }

    public void run() {
        dispatch(this.canvas.rootNode, event);
    }
}
