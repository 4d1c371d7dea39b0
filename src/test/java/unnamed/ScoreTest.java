/*
 * Tests of score sending, challenges, ghost recording and awards against the GameServer held in
 * Phone.server. Setup empties the server's challenge list and saves a score of "0". The tests then
 * read results back from the server's challenges, finished and awards vectors, each holding
 * pipe-separated strings built by the server.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Ext;
import com.muzui.Phone;
import com.muzui.Record;

import org.junit.Before;
import org.junit.Test;

public class ScoreTest
{
	Ext ext;

	@Before
	public void start() throws Exception
	{
		ext = Phone.start();
		Phone.server.challenges.removeAllElements();
		Record.getInstance().saveScore("0");
	}

	/**
	 * Three hero moves along y 139 that end level 1. Challenge runs use level 1 too, so they reuse
	 * this.
	 */
	static void finish(Game game)
	{
		GameTest.moveTo(game, 120, 139);
		GameTest.moveTo(game, 200, 139);
		GameTest.moveTo(game, 540, 139);
	}

	@Test
	public void aNewBestScoreIsSentWithTheRunAndTheNextLevelFollows() throws Exception
	{
		Game game = GameTest.play(1);
		finish(game);
		Phone.waitFor(Ext.SENDSCORE);
		// The server numbers each posted score from 1 and stores it as
		// number|level|session|score|ghost. The ghost part is the session's ghostData, whose moves
		// are separated by ';'.
		String sent = (String)Phone.server.challenges.lastElement();
		assertEquals("1|1|" + Record.getInstance().getSessionID() + "|" + Record.getInstance().loadScore() + "|" + ext.session.get("ghostData"), sent);
		assertTrue(sent.indexOf(";") > 0);
		assertEquals(game.getText("score_sent"), ((SendScore)ext.state).message);
		Phone.press(Phone.FIRE);
		Phone.waitFor(Ext.GAME);
		assertEquals(2, ((Game)ext.state).level);
	}

	@Test
	public void withoutTheServerTheScoreIsNotSentAndTheGameGoesOn() throws Exception
	{
		// With the server stopped the send fails. The finally block starts a new GameServer on the
		// same port and stores it in Phone.server, so later tests still reach one.
		Phone.server.stop();
		try
		{
			finish(GameTest.play(1));
			Phone.waitFor(Ext.SENDSCORE);
			assertEquals(((SendScore)ext.state).getText("score_failed"), ((SendScore)ext.state).message);
			Challenges challenges = (Challenges)Phone.show(Ext.CHALLENGES);
			// Without a server, Challenges shows only a placeholder entry and BACK.
			assertEquals("[No challenges, BACK]", challenges.menuItems.toString());
		}
		finally
		{
			Phone.server = new server.GameServer().start(Phone.port);
		}
	}

	@Test
	public void aChallengeIsRacedAgainstItsGhostAndTheResultSent() throws Exception
	{
		// The malformed line is expected to be skipped. The list then shows only the well-formed
		// challenge, id 7 on level 1 by rider with 900, as "rider 900".
		Phone.server.challenges.addElement("bad line");
		Phone.server.challenges.addElement("7|1|rider|900|60,139;70,100,1;80,90,1,140,34;90,80,1;100,139;110,139;120,139;130,139;");
		Challenges challenges = (Challenges)Phone.show(Ext.CHALLENGES);
		assertEquals("[rider 900, BACK]", challenges.menuItems.toString());
		Phone.press(Phone.FIRE);
		Phone.waitFor(Ext.GAME);
		Game game = (Game)ext.state;
		assertEquals("rider", game.ghostUserName);
		// The frame and the reads run inside synchronized(ext), so nothing else locking ext runs
		// between them. The ghost must sit at the recorded move just before moveCursor.
		synchronized (ext)
		{
			Phone.frames(1);
			GhostData move = MoveRecorder.getInstance().ghost.data[MoveRecorder.getInstance().moveCursor - 1];
			assertEquals(move.x, game.ghostX);
			assertEquals(move.y, game.ghostY);
		}
		finish(game);
		Phone.waitFor("ChallengeComplete");
		// Finished entries are session|challenge|score, so this one must end with id 7 and the
		// game's score.
		assertTrue(((String)Phone.server.finished.lastElement()).endsWith("|7|" + game.score));
		assertEquals(game.getText("challenge_won"), ((ChallengeComplete)ext.state).message);
		// With challengeScore set to 899, showing the screen again is expected to give the
		// challenge_lost message instead.
		ext.session.put("challengeScore", new Integer(899));
		assertEquals(game.getText("challenge_lost"), ((ChallengeComplete)Phone.show("ChallengeComplete")).message);
		Phone.press(Phone.FIRE);
		Phone.waitFor(Ext.MENU);
	}

	@Test
	public void theGhostTraceKeepsJumpsAndTheLassoOfEachMove() throws Exception
	{
		Game game = GameTest.play(3);
		GameTest.moveTo(game, 70, 139);
		GameTest.key(game, Phone.UP, 10);
		GameTest.key(game, Phone.DOWN, 8);
		GameTest.key(game, Phone.LEFT, 3);
		synchronized (ext)
		{
			MoveRecorder recorder = MoveRecorder.getInstance();
			recorder.initGhost(game.getGhost());
			GhostData[] moves = recorder.ghost.data;
			assertFalse(moves[1].jump);
			// The search walks back from the second-to-last move to the last one with a non-zero
			// lassoX. That move must be a jump holding the current lasso tip, and the move after
			// it has none.
			int last = moves.length - 2;
			while (moves[last].lassoX == 0)
			{
				last--;
			}
			assertTrue(moves[last].jump);
			assertEquals(game.lassoTipX, moves[last].lassoX);
			assertEquals(game.lassoTipY, moves[last].lassoY);
			assertEquals(0, moves[last + 1].lassoX);
		}
	}

	@Test
	public void theHundredthCowAndTheLastLevelSendAwards() throws Exception
	{
		Game game = GameTest.play(1);
		// With cowCount at 99, this hit is the hundredth cow. It should raise the Mad Cow alert
		// and post award 1 with value 5.
		game.cowCount = 99;
		int[] cow = (int[])game.cows.elementAt(0);
		synchronized (ext)
		{
			cow[4] = 1;
			assertTrue(game.hitCow(cow[0], cow[1] + 5, 13, 8, 1));
		}
		assertTrue(game.alertText.indexOf("Mad Cow") != -1);
		assertTrue(((String)Phone.server.awards.lastElement()).endsWith("|1|5"));
		// Level 17, the last of the 17, ends after two moves and is expected to post award 2 with
		// value 0, then return to the menu.
		game = GameTest.play(17);
		GameTest.moveTo(game, 240, 79);
		GameTest.moveTo(game, 160, 79);
		Phone.waitFor(Ext.MENU);
		assertTrue(((String)Phone.server.awards.lastElement()).endsWith("|2|0"));
		// The stored cow count is reset so the count reached here does not carry into other tests.
		Record.getInstance().setDataInRS("cows", "0");
	}
}
