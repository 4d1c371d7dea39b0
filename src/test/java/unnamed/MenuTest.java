/*
 * JUnit tests that take the Ext from Phone.start() before each test and check the main menu. They
 * cover its eight items, the ghostView flag and the 17 levels present at start, cursor
 * wrap-around, paging through Help, and the MORE GAMES and QUIT actions called directly through
 * handleMenuAction.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Ext;
import com.muzui.Phone;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	Ext ext;

	@Before
	public void start() throws Exception
	{
		ext = Phone.start();
	}

	@Test
	public void startRunsInitAndShowsTheMenu() throws Exception
	{
		MainMenu menu = (MainMenu)ext.state;
		assertEquals("[PLAY, HELP, INVITE FRIENDS, MORE GAMES, PLAYLIST, CHALLENGES, SHOP, QUIT]", menu.menuItems.toString());
		assertEquals("false", ext.session.get("ghostView"));
		assertEquals(17, com.muzui.LevelManager.getInstance().numberOfLevels());
		// The pointer starts at 0, so UP wraps to the last index, 7. Two DOWN presses then go 7 →
		// 0 → 1.
		Phone.press(Phone.UP);
		assertEquals(7, menu.menuPointer);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(1, menu.menuPointer);
	}

	@Test
	public void helpShowsFourPagesThenTheMenu() throws Exception
	{
		// DOWN moves from PLAY to HELP, index 1, and FIRE opens it.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("Help");
		for (int page = 1; page <= 3; page++)
		{
			assertEquals(page, ((Help)ext.state).page);
			Phone.press(Phone.FIRE);
		}
		// After three FIRE presses the state is still Help, and one more FIRE is expected to leave
		// for the menu.
		assertEquals("Help", ext.gameState);
		Phone.press(Phone.FIRE);
		Phone.waitFor(Ext.MENU);
	}

	@Test
	public void moreGamesAsksThePhoneToOpenTheUrl() throws Exception
	{
		((MainMenu)ext.state).handleMenuAction("MORE GAMES", 3);
		// The sleep gives the URL request time to appear in Phone.log before the assertion reads
		// it.
		Thread.sleep(300);
		assertTrue(Phone.log.toString().contains("MIDlet requests that the device handle the following URL: http://wap.games.example/"));
	}

	@Test
	public void quitEndsTheMidlet() throws Exception
	{
		((MainMenu)ext.state).handleMenuAction("QUIT", 7);
		// Index 7 matches QUIT's position in the item list checked in the first test.
		assertFalse(ext.running);
		assertTrue(Phone.log.contains("notifyDestroyed"));
	}
}
