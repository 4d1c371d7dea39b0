/*
 * Plays the Game state on the emulated phone and checks its fields. play sets the session as a
 * menu choice would, queues the game and runs ten frames so the hero lands. key and moveTo change
 * input or position under the canvas lock, so the frame loop cannot run in between. Before each
 * test the stored score is set to 99999 and the ammo to 0;5;0;0, so every test starts from the
 * same record.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Ext;
import com.muzui.LevelManager;
import com.muzui.Phone;
import com.muzui.Record;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
	Ext ext;

	@Before
	public void start() throws Exception
	{
		ext = Phone.start();
		Record.getInstance().saveScore("99999");
		Record.getInstance().setSavedAmmo(new String[]{"0", "5", "0", "0"});
	}

	/**
	 * Starts level n as PLAY does and lets the hero land.
	 */
	static Game play(int level) throws Exception
	{
		Phone.show(Ext.MENU);
		Phone.ext().session.put("level", new Integer(level));
		Phone.ext().session.put("lives", new Integer(3));
		Phone.ext().session.put("storyMode", "false");
		Phone.ext().session.put("ghostView", "false");
		Game game = (Game)Phone.show(Ext.GAME);
		Phone.frames(10);
		// eventTimer is fixed at 1, so tests that time events start from a known count.
		game.eventTimer = 1;
		return game;
	}

	static void key(Game game, int keyCode, int frames)
	{
		// The lock is held across press, frames and release, so the key stays down for exactly the
		// given number of frames.
		synchronized (Phone.ext())
		{
			game.handleKeys(keyCode);
			Phone.frames(frames);
			game.handleKeyReleased(keyCode);
		}
	}

	static void moveTo(Game game, int x, int y)
	{
		synchronized (Phone.ext())
		{
			game.heroX = x;
			game.heroY = y;
			// moveHero(0, 0) runs the move checks at the new spot without moving, so hints,
			// pickups, hazards and the exit take effect at once.
			game.moveHero(0, 0);
		}
	}

	@Test
	public void playSkipsTheAdvertAndStartsLevelOne() throws Exception
	{
		((MainMenu)ext.state).handleMenuAction("PLAY", 0);
		// Play is expected to show the shop advert first; left skips it to afterShop, which is the
		// game here.
		Phone.waitFor("ShopAd");
		Phone.press(Phone.LEFT);
		Phone.waitFor(Ext.GAME);
		Game game = (Game)ext.state;
		assertEquals(1, game.level);
		assertEquals("First Ride", LevelManager.getInstance().currentLevelName);
		assertTrue(game.showLevelTitle);
		Phone.frames(10);
		// After landing, the hero's bottom edge is expected to rest at y 179 on level one.
		assertEquals(179, game.heroY + game.heroFrameHeight);
		assertFalse(game.inAir);
	}

	@Test
	public void heroRunsJumpsSwingsOnTheLassoAndLetsGo() throws Exception
	{
		Game game = play(3);
		key(game, Phone.RIGHT, 4);
		assertEquals(60, game.heroX);
		moveTo(game, 70, 139);
		key(game, Phone.UP, 10);
		assertTrue(game.inAir);
		assertTrue(game.heroY < 100);
		key(game, Phone.DOWN, 0);
		assertEquals(1, game.lassoState);
		Phone.frames(4);
		assertEquals(2, game.lassoState);
		int length = game.lassoLength;
		key(game, Phone.UP, 3);
		// Three frames holding up shorten the lasso by 6, that is 2 per frame.
		assertEquals(length - 6, game.lassoLength);
		key(game, Phone.LEFT, 0);
		assertEquals(3, game.lassoState);
		assertTrue(game.inAir);
	}

	@Test
	public void cowsDieAfterThreeShotsOfTheFirstGun() throws Exception
	{
		Game game = play(1);
		moveTo(game, 260, 139);
		for (int shot = 0; shot < 3; shot++)
		{
			// Each shot is followed by 11 frames, so the projectile can reach the cow before the
			// next shot.
			key(game, Phone.FIRE, 11);
		}
		Phone.frames(10);
		assertEquals(0, game.cows.size());
		assertEquals(1, game.cowCount);
		assertEquals(3, game.lives);
	}

	@Test
	public void aFrozenCowCanBeJumpedOn() throws Exception
	{
		Game game = play(1);
		moveTo(game, 260, 139);
		// Holding key '9' for 21 frames is expected to select gun 1, which starts with the 5
		// stored shots.
		key(game, '9', 21);
		assertEquals(1, game.selectedGun);
		key(game, Phone.FIRE, 10);
		assertEquals(4, game.ammoCounts[1]);
		// A second fire with no frames in between must leave the count at 4.
		key(game, Phone.FIRE, 0);
		assertEquals(4, game.ammoCounts[1]);
		int[] cow = (int[])game.cows.elementAt(0);
		// cow[5] above 0 is what this test takes as frozen.
		assertTrue(cow[5] > 0);
		moveTo(game, cow[0] + 2, cow[1] - 20);
		Phone.frames(1);
		assertEquals(0, game.cows.size());
		assertTrue(game.inAir);
		assertEquals(Ext.GAME, ext.gameState);
	}

	@Test
	public void goldOpensTheExitAndTheNextLevelStartsWithThreeLives() throws Exception
	{
		Game game = play(1);
		moveTo(game, 540, 139);
		assertTrue(game.alertActive);
		assertEquals(game.getText("collect"), game.alertText);
		int score = game.score;
		moveTo(game, 120, 139);
		moveTo(game, 200, 139);
		// The two pickups at x 120 and 200 add 30 to the score and leave no collectibles.
		assertEquals(score + 30, game.score);
		assertEquals(0, game.collectibleCount);
		// With one life left, reaching the exit still starts level 2 with 3 lives.
		game.lives = 1;
		moveTo(game, 540, 139);
		Phone.waitFor(Ext.GAME);
		assertEquals(2, ((Game)ext.state).level);
		assertEquals(3, ((Game)ext.state).lives);
	}

	@Test
	public void aHintShowsItsMessageOnce() throws Exception
	{
		Game game = play(1);
		moveTo(game, 80, 139);
		assertTrue(game.alertActive);
		assertEquals(game.getText("tip14"), game.alertText);
		key(game, Phone.FIRE, 20);
		assertFalse(game.alertActive);
		moveTo(game, 80, 139);
		assertFalse(game.alertActive);
	}

	@Test
	public void aDeathCostsOneLifeAndTheLastGoesToTheMenu() throws Exception
	{
		Game game = play(1);
		synchronized (ext)
		{
			game.onDeath();
			// Two calls under one lock are expected to cost only one life, leaving 2 after the
			// restart.
			game.onDeath();
		}
		Phone.waitFor(Ext.GAME);
		game = (Game)ext.state;
		assertEquals(2, game.lives);
		// Falling to y 400 is expected to count as a death.
		moveTo(game, 60, 400);
		Phone.waitFor(Ext.GAME);
		game = (Game)ext.state;
		assertEquals(1, game.lives);
		synchronized (ext)
		{
			// A projectile placed on the hero takes the last life; the menu follows with session
			// level 1.
			game.projectiles.addElement(new int[]{game.heroX + 10, game.heroY + 5, 1, 3, 1, 0});
			Phone.frames(1);
		}
		Phone.waitFor(Ext.MENU);
		assertEquals(1, ((Integer)ext.session.get("level")).intValue());
	}

	@Test
	public void aCowWalksAndShootsTheHero() throws Exception
	{
		Game game = play(1);
		moveTo(game, 250, 139);
		synchronized (ext)
		{
			Phone.frames(12);
			int[] cow = (int[])game.cows.elementAt(0);
			int cowX = cow[0];
			// eventTimer 99 is expected to move the cow one pixel left and make it fire.
			game.eventTimer = 99;
			Phone.frames(1);
			assertEquals(cowX - 1, cow[0]);
			assertEquals(1, ((int[])game.projectiles.elementAt(0))[4]);
			Phone.frames(10);
			// An empty gameState means a switch is pending, here the one that follows the hero
			// being hit.
			assertEquals("", ext.gameState);
		}
	}

	@Test
	public void aCowThatIsNotFrozenKillsTheHeroOnTouch() throws Exception
	{
		Game game = play(1);
		int[] cow = (int[])game.cows.elementAt(0);
		moveTo(game, cow[0] + 2, cow[1] - 2);
		Phone.frames(1);
		assertEquals("", ext.gameState);
	}

	@Test
	public void theBossWalksShootsAndFallsToContinued() throws Exception
	{
		Game game = play(17);
		int bossX = game.bossX;
		Phone.frames(30);
		assertEquals(1, game.bossShots.size());
		Phone.frames(80);
		assertTrue(game.bossX < bossX);
		assertEquals(3, game.lives);
		synchronized (ext)
		{
			game.bossHealth = 1;
			// With bossHealth at 1, a projectile placed on the boss is expected to lead to the
			// Continued screen.
			game.projectiles.addElement(new int[]{game.bossX + 10, game.bossY + 5, 0, 1, 0, 0});
			Phone.frames(1);
		}
		Phone.waitFor("Continued");
		Phone.press(Phone.FIRE);
		Phone.waitFor(Ext.MENU);
	}

	@Test
	public void ammoAndCowsAreKeptInTheRecordStore() throws Exception
	{
		Game game = play(1);
		game.ammoCounts[2] = 7;
		game.cowCount = 42;
		// Going to the menu is expected to store the ammo; the next play reads back both the ammo
		// and cowCount.
		Phone.show(Ext.MENU);
		assertEquals("7", Record.getInstance().getSavedAmmo()[2]);
		game = play(1);
		assertEquals(7, game.ammoCounts[2]);
		assertEquals(42, game.cowCount);
		// Resets the cows record so later tests start from 0 cows.
		Record.getInstance().setDataInRS("cows", "0");
	}

	@Test
	public void parseLevelReadsMapPickupsCowsAndStart() throws Exception
	{
		Game game = play(1);
		synchronized (ext)
		{
			// Sections are split by ¤: a header with map rows, then pickups, cows and a start.
			// Start 3;4 is expected at 60,80, which is 20 pixels a tile. A string with empty
			// sections gives no cows and a start at 20,100.
			game.parseLevel("2;3;0,0,0,;8,9,8,;\u00a41,8,1;2,8,2;5,8,3;\u00a44,7,1;\u00a43;4;");
			assertEquals(3, game.levelMap[1].length);
			assertSame(game.tileChunk9, game.levelMap[1][1]);
			assertEquals(2, game.collectibleCount);
			assertEquals(3, game.pickups.size());
			assertArrayEquals(new int[]{80, 160, 1, 0, 3, 0}, (int[])game.cows.elementAt(0));
			assertEquals(60, game.heroX);
			assertEquals(80, game.heroY);
			game.parseLevel("2;3;0,0,0,;8,9,8,;\u00a4\u00a4\u00a4");
			assertEquals(0, game.cows.size());
			assertEquals(20, game.heroX);
			assertEquals(100, game.heroY);
		}
	}

	@Test
	public void blocksStopTheHeroAndCrumble() throws Exception
	{
		Game game = play(1);
		synchronized (ext)
		{
			game.pickups.removeAllElements();
			game.pickups.addElement(new int[]{3, 8, 3});
			game.pickups.addElement(new int[]{5, 8, 7});
			game.pickups.addElement(new int[]{7, 8, 12});
			// Types 3 and 7 are expected to block (return 1), with 7 turning into 8. Type 12
			// returns 0 and is removed, and after 12 frames with cameraX at 0 only one pickup is
			// left.
			assertEquals(1, game.collectPickupAt(0, 3, 8, 0));
			assertEquals(1, game.collectPickupAt(0, 5, 8, 0));
			assertEquals(8, ((int[])game.pickups.elementAt(1))[2]);
			assertEquals(0, game.collectPickupAt(0, 7, 8, 0));
			assertEquals(2, game.pickups.size());
			game.cameraX = 0;
			Phone.frames(12);
			assertEquals(1, game.pickups.size());
		}
	}
}
