/*
 * Tests that start from the main menu and drive the Playlist and invite screens. The first test
 * saves a score, picks the playlist's third entry and steers the hero with GameTest.moveTo until
 * the next level starts, then leaves through BACK. The second test checks three things: SendSMS
 * stays put on an empty number, it hands an sms: URL to the platform for a typed one, and BACK
 * makes ext the current display again.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Ext;
import com.muzui.LevelManager;
import com.muzui.Phone;
import com.muzui.Record;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

public class PlaylistTest
{
	Ext ext;

	@Before
	public void start() throws Exception
	{
		ext = Phone.start();
	}

	@Test
	public void theThirdPlaylistLevelIsPlayedAndTheNextFollows() throws Exception
	{
		Record.getInstance().saveScore("99999");
		((MainMenu)ext.state).handleMenuAction("PLAYLIST", 4);
		Phone.waitFor("Playlist");
		Playlist playlist = (Playlist)ext.state;
		// 18 entries: one per level of the 17 counted in MenuTest, plus the BACK entry handled at
		// index 17 below.
		assertEquals(18, playlist.menuItems.size());
		assertEquals("Lasso Lane - muzui", playlist.menuItems.elementAt(2));
		// Two DOWN presses move from index 0 to 2, and the game opened is level 3, one more than
		// the list index.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(Ext.GAME);
		Game game = (Game)ext.state;
		assertEquals(3, game.level);
		assertEquals("true", game.storyMode);
		assertEquals("Lasso Lane", LevelManager.getInstance().currentLevelName);
		// Three moves along y 139 carry the hero to the end of the level, after which the state is
		// a Game at level 4.
		GameTest.moveTo(game, 140, 139);
		GameTest.moveTo(game, 340, 139);
		GameTest.moveTo(game, 540, 139);
		Phone.waitFor(Ext.GAME);
		assertEquals(4, ((Game)ext.state).level);
		// Phone.show returns the named screen, so BACK is tested on a Playlist reached after the
		// game.
		Playlist back = (Playlist)Phone.show("Playlist");
		back.handleMenuAction("BACK", 17);
		Phone.waitFor(Ext.MENU);
	}

	@Test
	public void anInviteIsSentToTheNumberTypedAndNotWithoutOne() throws Exception
	{
		((MainMenu)ext.state).handleMenuAction("INVITE FRIENDS", 2);
		Phone.waitFor(Ext.SendSMS);
		SendSMS sms = (SendSMS)ext.state;
		// The sleep lets the text box become the Display's current screen before assertSame checks
		// it.
		Thread.sleep(300);
		assertSame(sms.textBox, Display.getDisplay(ext.midlet).getCurrent());
		// Sending with an empty box only sets the title to the sms_empty text, and the state stays
		// SendSMS.
		sms.commandAction(sms.send, sms.textBox);
		assertEquals(sms.getText("sms_empty"), sms.textBox.getTitle());
		assertEquals(Ext.SendSMS, ext.gameState);
		sms.textBox.setString("+4712345678");
		sms.commandAction(sms.send, sms.textBox);
		Phone.waitFor(Ext.MENU);
		Thread.sleep(300);
		// The typed number and the sms_body text together form the URL the platform is asked to
		// open.
		assertTrue(Phone.log.toString().contains("the following URL: sms:+4712345678?body=" + sms.getText("sms_body")));
		sms = (SendSMS)Phone.show(Ext.SendSMS);
		// A BACK command made here, not the screen's own field, is enough to return to the menu.
		sms.commandAction(new Command("BACK", Command.BACK, 1), sms.textBox);
		Phone.waitFor(Ext.MENU);
		Thread.sleep(300);
		assertSame(ext, Display.getDisplay(ext.midlet).getCurrent());
	}
}
