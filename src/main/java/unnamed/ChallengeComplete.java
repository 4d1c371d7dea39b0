/*
 * Shows won or lost after a challenge, and any key returns to the menu.
 */
package unnamed;

import com.muzui.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class ChallengeComplete extends GenericState
{
	public String message;

	public void init(Graphics g)
	{
		// Counts as won only when challengeScore is strictly higher, so a tie is lost; ghostScore
		// must be number text, as Challenges stores it.
		boolean won = getIntSession("challengeScore") > Integer.parseInt((String)getSession("ghostScore"));
		message = getText(won ? "challenge_won" : "challenge_lost");
	}

	public void render(Graphics g)
	{
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
		drawString(g, message, 0xFFFFFF, 8, 8, ext.getWidth() - 16);
	}

	public void handleKeys(int keyCode)
	{
		ext.changeState(ext.MENU);
	}
}
