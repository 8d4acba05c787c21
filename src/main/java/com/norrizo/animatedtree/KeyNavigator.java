/*
 * Carries out one key press on its own thread, moving the canvas's selection through the visible
 * rows or expanding, collapsing or opening the selected node. With nothing selected, Up and Down
 * select the root and the other keys do nothing. Left and Right first collapse or expand; only a
 * node already in that state moves to its parent or first child.
 */
package com.norrizo.animatedtree;

import java.awt.event.KeyEvent;

public class KeyNavigator extends Thread
{
	TreeCanvas view = null;

	KeyEvent e = null;

	public void run()
	{
		TreeItem selection = view.selectedNode;
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_DOWN :
				if (selection != null)
					selection.selectNext(view);
				else
					view.rootNode.select(view);
				break;
			case KeyEvent.VK_UP :
				if (selection != null)
					selection.selectPrevious(view);
				else
					view.rootNode.select(view);
				break;
			case KeyEvent.VK_BACK_SPACE :
				if (selection != null)
					selection.selectParent(view);
				break;
			case KeyEvent.VK_LEFT :
				if (selection != null)
				{
					if (selection.expanded)
						view.collapseNode(selection);
					else
						selection.selectParent(view);
				}
				break;
			case KeyEvent.VK_RIGHT :
				if (selection != null)
				{
					if (!selection.expanded)
						view.expandNode(selection);
					else
						selection.selectFirstChild(view);
				}
				break;
			case KeyEvent.VK_ENTER :
				if (selection != null)
					selection.openLink(view);
				break;
		}
	}

	public KeyNavigator(KeyEvent e, TreeCanvas view)
	{
		this.e = e;
		this.view = view;
	}
}
