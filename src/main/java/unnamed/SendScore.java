/*
 * Shown after a level: init sends the score once, render shows whether it was sent, and any key
 * queues the game again.
 */
package unnamed;

import com.muzui.APIClient;
import com.muzui.Record;
import com.muzui.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class SendScore extends GenericState
{
	public String message;

	/**
	 * Sends the finished level (the session already holds the next one), the best score and the run.
	 */
	public void init(Graphics g)
	{
		Record record = Record.getInstance();
		// Session level 5 sends "4". A null answer, meaning no reply or a non-200 status, selects
		// score_failed.
		String answer = APIClient.getInstance().sendScore(record.getSessionID(), String.valueOf(getIntSession("level") - 1), record.loadScore(), (String)getSession("ghostData"));
		message = getText(answer == null ? "score_failed" : "score_sent");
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
		ext.changeState(ext.GAME);
	}
}
