/*
 * Tests the shared pieces on the running emulated phone: splitting, record defaults and
 * persistence, deferred state switches, and the API client with and without its server. Each test
 * starts from the main menu through Phone.start.
 */
package com.muzui;

import static org.junit.Assert.*;

import com.muzui.utils.StringUtil;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class FrameworkTest
{
	Ext ext;

	@Before
	public void start() throws Exception
	{
		ext = Phone.start();
	}

	@Test
	public void splitKeepsEveryPieceWithTheTrailingOne()
	{
		assertArrayEquals(new String[]{"a", "b", ""}, StringUtil.split("a;b;", ";"));
		assertArrayEquals(new String[]{"", "x", "y"}, StringUtil.split("|x|y", "|"));
		assertArrayEquals(new String[]{"abc"}, StringUtil.split("abc", ","));
	}

	@Test
	public void recordHasDefaultsAndKeepsWhatIsSaved() throws Exception
	{
		Record record = Record.getInstance();
		record.saveScore("1");
		record.setSavedAmmo(new String[]{"1", "1", "1", "1"});
		// Deleting the stores removes the saved values, so the defaults must come back.
		RecordStore.deleteRecordStore("ammo");
		RecordStore.deleteRecordStore("score");
		assertArrayEquals(new String[]{"0", "0", "0", "0"}, record.getSavedAmmo());
		assertEquals("0", record.loadScore());
		assertEquals("null", record.getDataFromRS("nothing"));
		record.setSavedAmmo(new String[]{"1", "2", "3", "4"});
		record.saveScore("950");
		assertArrayEquals(new String[]{"1", "2", "3", "4"}, record.getSavedAmmo());
		assertEquals("950", record.loadScore());
		assertEquals(record.getSessionID(), record.getSessionID());
	}

	@Test
	public void changeStateWaitsForTheNextPaint() throws Exception
	{
		// Holding the canvas lock keeps paint from running, so the switch is still pending while
		// it is checked.
		synchronized (ext)
		{
			Object menu = ext.state;
			ext.changeState("Help");
			assertEquals("", ext.gameState);
			assertSame(menu, ext.state);
		}
		Phone.waitFor("Help");
	}

	@Test
	public void apiClientTalksToTheServerAndReturnsNullWithoutIt() throws Exception
	{
		APIClient client = APIClient.getInstance();
		assertEquals("OK", client.sendScore("s1", "4", "870", "1,2;"));
		// The score just sent is expected as the last challenge line.
		assertTrue(client.getChallenges("s1").endsWith("|4|s1|870|1,2;"));
		assertFalse(client.buyItem("s1", 1, 25));
		// With the server stopped, each call must give null or false. finally starts a new server
		// on the same port so later tests can reach it.
		Phone.server.stop();
		try
		{
			assertNull(client.getChallenges("s1"));
			assertNull(client.setAward("s1", "1", "5"));
			assertFalse(client.buyItem("s1", 1, 25));
		}
		finally
		{
			Phone.server = new server.GameServer().start(Phone.port);
		}
	}
}
