/*
 * Base for list menus: a subclass fills menuItems in addMenuItems, and handleMenuAction receives
 * the chosen text and index when fire is pressed. Up and down wrap the pointer around the list.
 */
package com.muzui.states;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Menu extends GenericState
{
	public Vector menuItems = new Vector();
	public int menuPointer = 0;

	public abstract void addMenuItems();

	public abstract void handleMenuAction(String item, int index);

	public void addMenu(String item)
	{
		menuItems.addElement(item);
	}

	public void init(Graphics g)
	{
		addMenuItems();
	}

	public void render(Graphics g)
	{
		int lineHeight = g.getFont().getHeight() + 4;
		// Scrolls so the pointer stays on screen. For example, a 176-pixel screen with 20-pixel
		// lines fits 8 lines, so first is pointer minus 6: pointer 9 starts drawing at item 3. Any
		// first below 0 starts at item 0.
		int first = menuPointer - (ext.getHeight() / lineHeight - 2);
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
		for (int i = first > 0 ? first : 0, y = lineHeight; i < menuItems.size(); i++, y += lineHeight)
		{
			g.setColor(i == menuPointer ? 0xFFCC00 : 0xFFFFFF);
			g.drawString((i == menuPointer ? "> " : "") + menuItems.elementAt(i), ext.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void handleKeys(int keyCode)
	{
		if (ext.isUp(keyCode))
		{
			menuPointer = menuPointer > 0 ? menuPointer - 1 : menuItems.size() - 1;
		}
		else if (ext.isDown(keyCode))
		{
			menuPointer = menuPointer < menuItems.size() - 1 ? menuPointer + 1 : 0;
		}
		else if (ext.isFire(keyCode))
		{
			handleMenuAction((String)menuItems.elementAt(menuPointer), menuPointer);
		}
	}
}
