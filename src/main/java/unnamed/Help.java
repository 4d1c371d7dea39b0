/*
 * Shows the texts help1 to help4, one page per key press; the key press after page 4 returns to
 * the menu.
 */
package unnamed;

import com.muzui.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class Help extends GenericState
{
	public int page = 1;

	public void render(Graphics g)
	{
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
		drawString(g, getText("help" + page), 0xFFFFFF, 8, 8, ext.getWidth() - 16);
	}

	public void handleKeys(int keyCode)
	{
		if (page < 4)
		{
			page++;
		}
		else
		{
			ext.changeState(ext.MENU);
		}
	}
}
