/*
 * Runs at game start to set the session to level 1 with ghost view turned off, then has the level
 * manager save its levels to the record store.
 */
package unnamed;

import com.muzui.LevelManager;
import com.muzui.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class Init extends GenericState
{
	
	public void init(Graphics g)
	{
		System.out.println("Init Game Session Variables");


		setIntSession("level", 1);
		setSession("ghostView", "false");

		LevelManager.getInstance().saveLevelsInRS();

	}
}
