/*
 * The game's canvas and frame loop, which switch between screen states created by name. run calls
 * the current state's handle about every 50 ms and then repaints. paint carries out any switch
 * that changeState or addState queued, so every switch happens under the same lock as handle and
 * the key events. States are classes in the unnamed package, created by reflection, and they share
 * the texts and session tables through this object. addState keeps the state underneath, and
 * removeState brings it back.
 */
package com.muzui;

import com.muzui.states.GenericState;
import com.muzui.utils.StringUtil;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Ext extends Canvas implements Runnable
{
	public static final String GAME = "Game";
	public static final String MENU = "MainMenu";
	public static final String SHOP = "Shop";
	public static final String SENDSCORE = "SendScore";
	public static final String CHALLENGES = "Challenges";
	public static final String SendSMS = "SendSMS";

	public Midlet midlet;
	public String[] stringCollection;
	public Hashtable texts = new Hashtable();
	/**
	 * Values handed from one state to the next, such as level and lives; the table survives every
	 * state switch.
	 */
	public Hashtable session = new Hashtable();
	public String gameState = "";
	public boolean paused = false;
	public boolean loadGameVariables = false;
	public boolean running = true;

	public GenericState state;
	private GenericState underState;
	private String underName;
	private String nextState;
	private String overlayState;

	public Ext(Midlet midlet)
	{
		this.midlet = midlet;
		loadTexts();
		// Init runs its init at once, with no Graphics, and the menu is then queued for the first
		// paint.
		createState("Init").init(null);
		changeState(MENU);
	}

	/**
	 * Each key=value line goes into texts; a line with no =, or with = first, is skipped.
	 * stringCollection keeps the values in file order, so a duplicate key appears twice there but
	 * only its last value stays in texts.
	 */
	private void loadTexts()
	{
		String[] lines = StringUtil.split(StringUtil.readResource("/resources/text.txt"), "\n");
		Vector values = new Vector();
		for (int i = 0; i < lines.length; i++)
		{
			int separator = lines[i].indexOf('=');
			if (separator > 0)
			{
				texts.put(lines[i].substring(0, separator), lines[i].substring(separator + 1));
				values.addElement(lines[i].substring(separator + 1));
			}
		}
		stringCollection = new String[values.size()];
		values.copyInto(stringCollection);
	}

	private GenericState createState(String name)
	{
		try
		{
			// The class must be unnamed.<name> with a public no-argument constructor; any failure
			// becomes a RuntimeException, so a wrong name stops the caller.
			GenericState created = (GenericState)Class.forName("unnamed." + name).newInstance();
			created.ext = this;
			return created;
		}
		catch (Exception e)
		{
			throw new RuntimeException("No state " + name + ": " + e);
		}
	}

	/**
	 * The switch is made at the start of the next paint; until then no state is current.
	 */
	public void changeState(String name)
	{
		nextState = name;
		// gameState is emptied so pollers can tell a switch is pending, while state still refers
		// to the old screen until paint runs.
		gameState = "";
	}

	/**
	 * Opens the named state over the current one after the current one renders a paused frame.
	 */
	public void addState(String name)
	{
		overlayState = name;
		paused = true;
	}

	public void removeState()
	{
		// With no state kept underneath, leaving falls back to the main menu.
		if (underState == null)
		{
			changeState(MENU);
			return;
		}
		// The overlay is reset and dropped, and the kept state becomes current again without a new
		// init; loadGameVariables is set for it to read.
		state.reset();
		state = underState;
		gameState = underName;
		underState = null;
		paused = false;
		loadGameVariables = true;
	}

	public boolean isLeft(int keyCode)
	{
		return getGameAction(keyCode) == LEFT;
	}

	public boolean isRight(int keyCode)
	{
		return getGameAction(keyCode) == RIGHT;
	}

	public boolean isUp(int keyCode)
	{
		return getGameAction(keyCode) == UP;
	}

	public boolean isDown(int keyCode)
	{
		return getGameAction(keyCode) == DOWN;
	}

	public boolean isFire(int keyCode)
	{
		return getGameAction(keyCode) == FIRE;
	}

	public void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			// handle runs under the lock on this object, which paint and the key handlers also
			// take, so a state never gets keys or a switch in the middle of an update.
			synchronized (this)
			{
				if (state != null)
				{
					state.handle();
				}
			}
			repaint();
			serviceRepaints();
			// Each frame aims at 50 ms: if handle plus paint take 30 ms, the loop sleeps 20 ms. If
			// a frame runs past 50 ms, it still sleeps 1 ms.
			long wait = 50 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	protected void paint(Graphics g)
	{
		synchronized (this)
		{
			if (nextState != null)
			{
				// The kept and current states are both reset before the new one is made, and init
				// runs before its first render in the same paint.
				if (underState != null)
				{
					underState.reset();
					underState = null;
				}
				if (state != null)
				{
					state.reset();
				}
				String name = nextState;
				nextState = null;
				state = createState(name);
				gameState = name;
				state.init(g);
			}
			if (state != null)
			{
				state.render(g);
			}
			// The overlay is made only after the current state has rendered once more with paused
			// set; that state is kept in underState for removeState.
			if (overlayState != null)
			{
				underState = state;
				underName = gameState;
				state = createState(overlayState);
				gameState = overlayState;
				overlayState = null;
				state.init(g);
			}
		}
	}

	protected void keyPressed(int keyCode)
	{
		synchronized (this)
		{
			if (state != null)
			{
				state.handleKeys(keyCode);
			}
		}
	}

	protected void keyReleased(int keyCode)
	{
		synchronized (this)
		{
			if (state != null)
			{
				state.handleKeyReleased(keyCode);
			}
		}
	}
}
