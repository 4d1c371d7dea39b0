/*
 * Lists the challenges fetched from the server, with back last. Choosing one puts its level,
 * opponent, score and ghost data into the session and starts the game against them.
 */
package unnamed;

import com.muzui.APIClient;
import com.muzui.Record;
import com.muzui.states.Menu;
import com.muzui.utils.StringUtil;

import java.util.Vector;

public class Challenges extends Menu
{
	/**
	 * One String[] a challenge: id, level, user, score, ghost.
	 */
	public Vector challenges = new Vector();

	public void addMenuItems()
	{
		String list = APIClient.getInstance().getChallenges(Record.getInstance().getSessionID());
		if (list != null)
		{
			String[] lines = StringUtil.split(list, "\n");
			for (int i = 0; i < lines.length; i++)
			{
				String[] challenge = StringUtil.split(lines[i], "|");
				// Lines without exactly five fields are skipped, such as the empty piece after a
				// trailing newline.
				if (challenge.length == 5)
				{
					challenges.addElement(challenge);
					addMenu(challenge[2] + " " + challenge[3]);
				}
			}
		}
		if (challenges.isEmpty())
		{
			addMenu(getText("challenges_none"));
		}
		addMenu(getText("cap_back"));
	}

	public void handleMenuAction(String item, int index)
	{
		// Challenge rows come first in the list, so only indexes below their count start a game;
		// the none line and back both go to the menu.
		if (index < challenges.size())
		{
			String[] challenge = (String[])challenges.elementAt(index);
			setSession("challengeID", challenge[0]);
			// A level field that is not a number throws NumberFormatException here.
			setIntSession("level", Integer.parseInt(challenge[1]));
			setSession("ghostUserName", challenge[2]);
			setSession("ghostScore", challenge[3]);
			setSession("ghost", challenge[4]);
			setSession("ghostView", "true");
			setSession("storyMode", "false");
			setIntSession("lives", 3);
			ext.changeState(ext.GAME);
		}
		else
		{
			ext.changeState(ext.MENU);
		}
	}
}
