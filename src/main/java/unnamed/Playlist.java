/*
 * Lists every stored level by name and creator, from record 1 up, with back last. Choosing a level
 * starts it in story mode with three lives.
 */
package unnamed;

import com.muzui.LevelManager;
import com.muzui.states.Menu;

public class Playlist extends Menu
{
	public void addMenuItems()
	{
		LevelManager levels = LevelManager.getInstance();
		for (int n = 1; n <= levels.numberOfLevels(); n++)
		{
			levels.getLevel(n);
			addMenu(levels.currentLevelName + " - " + levels.currentLevelCreator);
		}
		addMenu(getText("cap_back"));
	}

	public void handleMenuAction(String item, int index)
	{
		if (index < menuItems.size() - 1)
		{
			// Item 0 is record 1, hence index + 1.
			setIntSession("level", index + 1);
			setIntSession("lives", 3);
			setSession("storyMode", "true");
			setSession("ghostView", "false");
			ext.changeState(ext.GAME);
		}
		else
		{
			ext.changeState(ext.MENU);
		}
	}
}
