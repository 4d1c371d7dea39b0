/*
 * Advertises the shop. Fire opens it and sets shopAd, so the shop's left key goes on to afterShop;
 * any other key goes to afterShop directly.
 */
package unnamed;

import com.muzui.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class ShopAd extends GenericState
{
	public void render(Graphics g)
	{
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
		drawString(g, getText("shopad"), 0xFFFFFF, 8, 8, ext.getWidth() - 16);
	}

	public void handleKeys(int keyCode)
	{
		if (ext.isFire(keyCode))
		{
			setSession("shopAd", "true");
			ext.changeState(ext.SHOP);
		}
		else
		{
			ext.changeState((String)getSession("afterShop"));
		}
	}
}
