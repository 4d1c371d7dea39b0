/*
 * Entry point: it keeps itself reachable through getInstance, and on first start builds the canvas
 * and starts its loop thread. Later starts only show the canvas again. destroyApp stops the loop.
 */
package com.muzui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
	private static Midlet instance;
	public Ext ext;

	public Midlet()
	{
		instance = this;
	}

	public static Midlet getInstance()
	{
		return instance;
	}

	protected void startApp()
	{
		if (ext == null)
		{
			ext = new Ext(this);
			new Thread(ext).start();
		}
		Display.getDisplay(this).setCurrent(ext);
	}

	protected void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		ext.running = false;
		notifyDestroyed();
	}
}
