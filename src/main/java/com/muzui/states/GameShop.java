/*
 * Base for shop screens: a subclass fills buyItems in addBuyItems, and the list is drawn with the
 * selected item's description and a status message. Up and down move the pointer, fire buys
 * through the server, and left leaves the shop.
 */
package com.muzui.states;

import com.muzui.APIClient;
import com.muzui.BuyItem;
import com.muzui.Record;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameShop extends GenericState
{
	public Vector buyItems = new Vector();
	public int itemPointer = 0;
	public String message = "";

	public abstract void addBuyItems();

	public void init(Graphics g)
	{
		addBuyItems();
	}

	public void render(Graphics g)
	{
		int lineHeight = g.getFont().getHeight();
		int y = 4;
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
		for (int i = 0; i < buyItems.size(); i++, y += lineHeight)
		{
			BuyItem item = (BuyItem)buyItems.elementAt(i);
			g.setColor(i == itemPointer ? 0xFFCC00 : 0xFFFFFF);
			g.drawString((i == itemPointer ? "> " : "") + item.title + " " + getText("shop_price") + item.price, 4, y, Graphics.TOP | Graphics.LEFT);
		}
		// Needs at least one item, because the description of the item at itemPointer is read on
		// every frame.
		drawString(g, ((BuyItem)buyItems.elementAt(itemPointer)).description, 0xAAAAAA, 4, y + 4, ext.getWidth() - 8);
		drawString(g, message, 0x66FF66, 4, ext.getHeight() - 2 * lineHeight, ext.getWidth() - 8);
	}

	public void handleKeys(int keyCode)
	{
		if (ext.isUp(keyCode))
		{
			// The pointer wraps: up from 0 goes to the last item, and down from the last item goes
			// to 0.
			itemPointer = itemPointer > 0 ? itemPointer - 1 : buyItems.size() - 1;
		}
		else if (ext.isDown(keyCode))
		{
			itemPointer = itemPointer < buyItems.size() - 1 ? itemPointer + 1 : 0;
		}
		else if (ext.isFire(keyCode))
		{
			buy((BuyItem)buyItems.elementAt(itemPointer));
		}
		else if (ext.isLeft(keyCode))
		{
			// When the advert led here, shopAd is "true" and leaving goes to the state named in
			// afterShop. Otherwise the shop was opened over another state, and removeState returns
			// to it.
			if ("true".equals(getSession("shopAd")))
			{
				ext.changeState((String)getSession("afterShop"));
			}
			else
			{
				ext.removeState();
			}
		}
	}

	/**
	 * Asks the game server for the payment; a paid item adds 10 shots to its gun.
	 */
	public void buy(BuyItem item)
	{
		Record record = Record.getInstance();
		if (APIClient.getInstance().buyItem(record.getSessionID(), item.index, item.price))
		{
			String[] ammo = record.getSavedAmmo();
			// The stored count and the session count each grow by 10, so stored "5" in slot 1
			// becomes "15" and session amm1 goes from 5 to 15. The index must be 0 to 3 to fit the
			// four-slot record.
			ammo[item.index] = String.valueOf(Integer.parseInt(ammo[item.index]) + 10);
			record.setSavedAmmo(ammo);
			setIntSession("amm" + item.index, getIntSession("amm" + item.index) + 10);
			message = getText("shop_bought");
		}
		else
		{
			message = getText("shop_unpaid");
		}
	}
}
