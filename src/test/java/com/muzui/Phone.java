package com.muzui;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Image;


import org.microemu.app.Headless;
import org.microemu.log.Logger;
import server.GameServer;

/**
 * The test's phone: the real MIDlet started once in this JVM by MicroEmulator's Headless, with
 * the game server stand-in on a free port.
 */
public class Phone
{
	/**
	 * The key codes the tests send. They rely on the emulated device mapping them to the game
	 * actions Ext checks.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public static GameServer server;
	public static int port;
	public static Vector log = new Vector();

	/**
	 * Starts the MIDlet unless it runs, and shows the menu.
	 */
	public static synchronized Ext start() throws Exception
	{
		if (server == null)
		{
			// Port 0 gets a free port, which is closed again for the server to bind.
			ServerSocket socket = new ServerSocket(0);
			port = socket.getLocalPort();
			socket.close();
			server = new GameServer().start(port);
			Logger.addAppender(event -> log.addElement(event.getMessage()));
		}
		// Starts again if the MIDlet was never started, or its loop has stopped.
		if (Midlet.getInstance() == null || !Midlet.getInstance().ext.running)
		{
			File jad = File.createTempFile("unnamed", ".jad");
			FileWriter out = new FileWriter(jad);
			// API-URL ends with a slash because APIClient appends the action straight to it.
			out.write("MIDlet-1: unnamed, , com.muzui.Midlet\nMIDlet-Name: unnamed\nMIDlet-Vendor: muzui\nMIDlet-Version: 1.0.0\nAPI-URL: http://localhost:" + port + "/\n");
			out.close();
			// The memory RMS keeps record stores only inside this JVM.
			Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--propertiesjad", jad.getPath(), "com.muzui.Midlet"});
			waitFor(Ext.MENU);
		}
		show(Ext.MENU);
		return ext();
	}

	public static Ext ext()
	{
		return Midlet.getInstance().ext;
	}

	/**
	 * Waits until the named state is current and its init has run.
	 */
	public static void waitFor(String state) throws InterruptedException
	{
		// Polls up to 200 times at 25 ms, about 5 seconds. The final check runs under Ext's lock,
		// so a paint still running the new state's init has finished first.
		for (int i = 0; i < 200 && (Midlet.getInstance() == null || Midlet.getInstance().ext == null || !state.equals(ext().gameState)); i++)
		{
			Thread.sleep(25);
		}
		synchronized (ext())
		{
			if (!state.equals(ext().gameState))
			{
				throw new AssertionError("expected state " + state + ", was " + ext().gameState);
			}
		}
	}

	public static void press(int keyCode) throws InterruptedException
	{
		ext().keyPressed(keyCode);
		ext().keyReleased(keyCode);
		// 120 ms covers more than two 50 ms frames, so the loop handles the keys and paints any
		// switch they cause.
		Thread.sleep(120);
	}

	/**
	 * Runs n frames of the current state as Ext does, while the loop waits.
	 */
	public static void frames(int n)
	{
		// The lock keeps the loop thread from running its own frames in between. Frames render
		// into a 176x176 offscreen image, not the canvas.
		synchronized (ext())
		{
			for (int i = 0; i < n; i++)
			{
				ext().state.handle();
				ext().state.render(Image.createImage(176, 176).getGraphics());
			}
		}
	}

	/**
	 * Changes to the named state as the game does, and waits for it.
	 */
	public static Object show(String state) throws InterruptedException
	{
		ext().changeState(state);
		waitFor(state);
		return ext().state;
	}
}
