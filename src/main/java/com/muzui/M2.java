package com.muzui;

import javax.microedition.midlet.MIDlet;

public class M2
{
	/**
	 * Asks the phone to open the url in its browser.
	 */
	public void openWapBrowser(MIDlet midlet, String url)
	{
		try
		{
			// A failing request is only printed, so the caller gets no sign of it.
			midlet.platformRequest(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
