/*
 * Expands one node on its own thread and, when animation is enabled, slides the rows below it into
 * place frame by frame on the canvas's offscreen buffer, between acquireLock and releaseLock. The
 * whole expanded tree is drawn once to an image. The part above the node's bottom is copied
 * unchanged, and the part below is redrawn with an upward offset that shrinks each frame.
 */
package com.norrizo.animatedtree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ScrollThread extends Thread
{
	TreeCanvas view = null;

	TreeItem item = null;

	public void run()
	{
		view.acquireLock();
		if (view.animationEnabled)
		{
			item.expanded = true;
			Dimension size = view.getPreferredSize();
			Image image = view.createImage(size.width, size.height);
			Graphics g = image.getGraphics();
			view.drawTree(g);
			g.dispose();
			int offset = item.getBottom();
			// The slide height equals the newly visible rows, e.g. three children at lineHeight 18
			// give 54 pixels.
			int shift = view.lineHeight * (item.countVisible() - 1);
			int h = size.height;
			int w = size.width;
			Graphics bitmapGraphics = view.offscreenGraphics;
			bitmapGraphics.setClip(0, 0, w, offset);
			bitmapGraphics.drawImage(image, 0, 0, view);
			bitmapGraphics.setClip(0, offset, w, h - offset);
			long t1 = System.currentTimeMillis();
			long t2 = t1;
			// Example: shift 54 and slideStep 6 give 9 frames, drawn at offsets -48, -42 and so on
			// up to 0.
			for (int i = 1; i <= shift / view.slideStep; i++)
			{
				bitmapGraphics.drawImage(image, 0, i * view.slideStep - shift, view);
				view.repaint();
				t1 = System.currentTimeMillis();
				long delay = t1 - t2;
				t2 = t1;
				// Sleeps only for what remains of frameDelay after the time the previous frame
				// took.
				if (view.frameDelay > delay)
				{
					try
					{
						sleep(view.frameDelay - delay);
					}
					catch (InterruptedException exc)
					{
					}
				}
			}
			bitmapGraphics.setClip(0, 0, view.canvasSize.width, view.canvasSize.height);
		}
		else
			item.expanded = true;
		view.releaseLock();
		view.getParent().repaint();
		view.needsRepaint = true;
		view.repaint();
	}
	
	public ScrollThread(TreeItem item, TreeCanvas view)
	{
		this.item = item;
		this.view = view;
	}
}
