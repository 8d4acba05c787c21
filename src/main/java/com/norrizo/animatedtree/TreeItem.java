/*
 * Holds one node of a displayed tree: its kind, label, font, image indexes, child nodes and link
 * requests, plus the screen rectangles that paint recomputes on each draw. Selection moves keep to
 * visible rows: next, previous, parent and first child walk the children vectors through each
 * child's index. select then scrolls the canvas so the chosen row shows. paint must have run
 * before repaintItem, select, getBottom or handleMouse, since these read the rectangles it sets.
 */
package com.norrizo.animatedtree;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class TreeItem
{
	public static final int ROOT = 0;
	public static final int FOLDER = 1;
	public static final int LEAF = 2;
	
	/**
	 * One of ROOT, FOLDER or LEAF; a LEAF row draws no toggle box and always counts as one visible
	 * row.
	 */
	int kind = -1;
	
	TreeItem parent;
	/**
	 * Position in the parent's children, set by addChild; sibling moves read it, so children must
	 * be added through addChild.
	 */
	int index = -1;
	
	String label = null;
	
	Vector children;
		
	Vector links = null;
	
	String url = null;
	
	Font font = null;
	
	boolean expanded;
	short openImage = -1;
	short closedImage = -1;
	
	Rectangle toggleBounds = null;

	/**
	 * The rectangle around the node's icon plus the label
	 */
	Rectangle iconBounds = null;

	/**
	 * The rectangle around the node's toggle icon, the node's icon and the 
	 * node's label
	 */
	Rectangle bounds = null;

	/**
	 * Shifts bounds from tree to canvas coordinates by subtracting the scroll offsets, so only
	 * this row's area is redrawn.
	 */
	public void repaintItem(TreeCanvas view)
	{
		view.needsRepaint = true;
		view.repaint(
			bounds.x - view.scrollX, bounds.y - view.scrollY,
			bounds.width, bounds.height
		);
	}
	
	/**
	 * Sorts a mixed vector by element type: TreeItem elements become children, LinkRequest
	 * elements go to links, which must then be non-null, and a String sets url, the last one
	 * winning.
	 */
	public void addItems(Vector items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			Object o = items.elementAt(i);
			if (o instanceof TreeItem)
				addChild((TreeItem)o);
			if (o instanceof LinkRequest)
				links.addElement(o);
			if (o instanceof String)
				url = (String)o;
		}
	}

	/**
	 * Opens every link request first, then, if url is set, loads that path appended to the
	 * applet's code base; exceptions are printed, not thrown.
	 */
	public void openLink(TreeCanvas view)
	{
		openLinks(view);
		if (url != null)
		{
			try
			{
				view.load(new URL(view.applet.getCodeBase().toString() + url));
			}
			catch (MalformedURLException exc)
			{
				System.out.println(exc.getMessage());
			}
			catch (Exception exc)
			{
				System.out.println(exc.getMessage());
			}
		}
	}
	
	/**
	 * Counts this row plus the visible rows beneath it, e.g. an expanded folder with three
	 * collapsed children gives 4.
	 */
	public int countVisible()
	{
		int result = 1;
		if (kind == LEAF || !expanded)
			return result;
		for (int i = 0; i < children.size(); i++)
		{
			TreeItem child = (TreeItem)children.elementAt(i);
			result += child.countVisible();
		}
		return result;
	}
	
	/**
	 * Does nothing if the node has no children.
	 */
	public void selectFirstChild(TreeCanvas view)
	{
		if (children.size() > 0)
			((TreeItem)children.elementAt(0)).select(view);
	}
	
	/**
	 * Index is taken before the add, so it equals the child's position in the vector.
	 */
	public void addChild(TreeItem p)
	{
		p.setParent(this);
		p.index = children.size();
		children.addElement(p);
	}
	
	/**
	 * Example: scrollY 100, canvas height 200, row at y 290 and 16 high give spaceBelow -6, so
	 * scrollY becomes 106 and the scrollbar moves by 6.
	 */
	public void select(TreeCanvas view)
	{
		TreeItem old = view.selectedNode;
		view.selectedNode = this;
		int size = view.getSize().height;
		// spaceBelow is negative when the node's bottom lies below the visible area, by that many pixels.
		int spaceBelow = view.scrollY + size - bounds.y - bounds.height;
		// hiddenAbove is positive when the node's top lies above the visible area, by that many pixels.
		int hiddenAbove = view.scrollY - bounds.y;
		if (spaceBelow < 0)
		{
			view.scrollY = view.scrollY - spaceBelow;
			view.applet.verticalBar.setValue(view.applet.verticalBar.getValue() - spaceBelow);
			view.repaint();
		}
		if (hiddenAbove > 0)
		{
			view.scrollY = view.scrollY - hiddenAbove;
			view.applet.verticalBar.setValue(view.applet.verticalBar.getValue() - hiddenAbove);
			view.repaint();
		}
		if (old != null)
			old.repaintItem(view);
		repaintItem(view);
	}

	/**
	 * Bottom edge of the row in tree coordinates, 16 below its top, since paint makes every row 16
	 * high.
	 */
	public int getBottom()
	{
		return iconBounds.y + iconBounds.height;
	}

	/**
	 * Moves up one row: to the parent at the first child, otherwise to the previous sibling, or to
	 * its last visible descendant if it is expanded.
	 */
	public void selectPrevious(TreeCanvas view)
	{
		if (kind == ROOT)
			return;
		if (index == 0)
			selectParent(view);
		else 
		{
			TreeItem sibling = (TreeItem)parent.children.elementAt(index - 1);
			if (!sibling.expanded || sibling.children.size() == 0)
				sibling.select(view);
			else
			{
				// The row above is the last visible row of the sibling's expanded subtree.
				TreeItem child = (TreeItem)sibling.children.elementAt(sibling.children.size() - 1);
				while (child.expanded && child.children.size() > 0)
					child = (TreeItem)child.children.elementAt(child.children.size() - 1);
				child.select(view);
			}
		}	
	}
	
	/**
	 * Paints the item.
	 * @param x int;
	 * @param y int;
	 * @param g Graphics;
	 * @param view TreeCanvas;
	 */
	public void paint(int x, int y, Graphics g, Image image, TreeCanvas view)
	{
		// Row layout: toggle box at x+4, icon at x+21, label at x+40 with baseline y+13; a label
		// 50 wide gives bounds 90 wide and iconBounds 69 wide.
		int tw = textWidth(view);
		toggleBounds = new Rectangle(x + 4, y + 4, 9, 9);
		iconBounds = new Rectangle(x + 21, y + 0, 40 + tw - 21, 16);
		bounds = new Rectangle(x, y, 40 + tw, 16);
		g.setFont(font);
		if (view.selectedNode == this)
		{
			g.setColor(view.selectionColor);
			g.fillRect(x + 40, y, tw, 16);
			g.setColor(view.selectedTextColor);
			g.drawString(label, x + 40, y + 13);
		}
		else 
		{
			g.setColor(view.textColor);
			g.drawString(label, x + 40, y + 13);
		}
		g.drawImage(image, iconBounds.x, iconBounds.y, view);
		if (kind != LEAF)
		{
			g.setColor(view.grayColor);
			g.drawRect(toggleBounds.x, toggleBounds.y, 9, 9);
			g.setColor(view.textColor);
			g.drawLine(toggleBounds.x + 2, toggleBounds.y + 5, toggleBounds.x + 7, toggleBounds.y + 5);
			if (!expanded)
				g.drawLine(toggleBounds.x + 5, toggleBounds.y + 2, toggleBounds.x + 5, toggleBounds.y + 7);
		}
	}

	/**
	 * An expanded node with children moves to its first child; otherwise to the next sibling or,
	 * for a last child, to the nearest ancestor's next sibling.
	 */
	public void selectNext(TreeCanvas view)
	{
		if (expanded && children.size() > 0)
			selectFirstChild(view);
		else
		{	
			if (kind == ROOT)
				return;
			if (parent.children.size() - 1 == index) 
				selectNextFrom(view, this);
			else
			{
				TreeItem sibling = (TreeItem)parent.children.elementAt(index + 1);
				sibling.select(view);
			}
		}
	}

	public void setParent(TreeItem p)
	{
		parent = p;
	}
	
	public boolean handleMouse(MouseEvent e, TreeCanvas view)
	{
		// Event points are in canvas coordinates; adding the scroll offsets compares them with the
		// tree-coordinate rectangles set by paint.
		Point p = new Point(e.getPoint().x + view.scrollX, e.getPoint().y + view.scrollY);
		int clickCount = e.getClickCount();
		// The hit area is the 9-pixel box widened by 4 pixels on each side, and it reacts on
		// press, not on click.
		if ((new Rectangle(toggleBounds.x - 4, toggleBounds.y - 4, toggleBounds.width + 8, toggleBounds.height + 8)).contains(p) && e.getID() == MouseEvent.MOUSE_PRESSED)
		{
			if (expanded)
				view.collapseNode(this);
			else
				view.expandNode(this);
			return true;
		}
		if (iconBounds.contains(p))
		{
			// A double click on the icon or label toggles a non-leaf; any event inside iconBounds
			// also selects the node.
			if (clickCount >= 2 && e.getID() == MouseEvent.MOUSE_CLICKED)
			{
				if (kind != LEAF)
				{
					if (expanded)
						view.collapseNode(this);
					else
						view.expandNode(this);
				}
			}
			select(view);
			return true;
		}
		return false;
	}

	/**
	 * Climbs ancestors until one has a following sibling; reaching the root leaves the selection
	 * unchanged.
	 */
	private void selectNextFrom(TreeCanvas view, TreeItem node)
	{
		if (node.kind == ROOT)
			return;
		if (node.parent.children.size() - 1 == node.index) 
			selectNextFrom(view, node.parent);
		else
		{
			TreeItem sibling = (TreeItem)node.parent.children.elementAt(node.index + 1);
			sibling.select(view);
		}
	}

	public int textWidth(TreeCanvas view)
	{
		FontMetrics fm = view.getFontMetrics(font);
		return fm.stringWidth(label);
	}

	/**
	 * Counts ancestors, so the root gives 0 and its children 1.
	 */
	public int depth()
	{
		TreeItem current = parent;
		int depth = 0;
		while (current != null)
		{
			current = current.parent;
			depth++;
		}
		return depth;
	}

	public TreeItem(int kind, boolean expanded, short openImage, short closedImage, String label, Vector links, Font font)
	{
		this.kind = kind;
		this.label = label;
		this.links = links;
		this.font = font;
		this.expanded = expanded;
		this.openImage = openImage;
		this.closedImage = closedImage;
		this.children = new Vector();
	}

	private void openLinks(TreeCanvas view)
	{
		for (int i = 0; i < links.size(); i++)
		{
			LinkRequest request = (LinkRequest)links.elementAt(i);
			view.applet.openLink(request.url, request.target);
		}
	}

	public void selectParent(TreeCanvas view)
	{
		if (parent != null)
			parent.select(view);
	}
}
