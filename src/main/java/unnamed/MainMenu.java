/*
 * Builds the main menu and turns each choice into a state change or action. Choices are matched by
 * their label text, so the labels added here and the strings tested in handleMenuAction must match
 * exactly.
 */
package unnamed;

import com.muzui.M2;
import com.muzui.Midlet;
import com.muzui.Record;
import com.muzui.states.Menu;

public class MainMenu extends Menu
{	
	public void addMenuItems()
	{
		addMenu(getTemplateText("cap_play"));
		addMenu(getTemplateText("cap_help"));
		
		// The null test must come before equals, because getProperty returns null when the SMS
		// service centre property is not defined.
		if(
				(System.getProperty("wireless.messaging.sms.smsc") != null) && 
				(!System.getProperty("wireless.messaging.sms.smsc").equals("")))
			addMenu("INVITE FRIENDS");
		
		// The More Games item is offered only on the MIDP-2.0 and MIDP-2.1 profiles.
		if(
				(System.getProperty("microedition.profiles").equals("MIDP-2.0")) ||
				(System.getProperty("microedition.profiles").equals("MIDP-2.1"))
		)
		{
			addMenu("MORE GAMES");
		}
		addMenu("PLAYLIST");
		addMenu("CHALLENGES");
		addMenu("SHOP");
		addMenu("QUIT");
	}

	public void handleMenuAction(String menuItem, int menuIndex)
	{
		
		System.out.println("menuPointer = " + menuPointer);

		// PLAY starts a fresh run at level 1 with three lives, ghost view and story mode off, and
		// passes through ShopAd with afterShop naming Game as the state to reach next.
		if(menuItem.equals("PLAY"))
		{
			setIntSession("level", 1);
			setIntSession("lives", 3);
			setSession("ghostView", "false");
			setSession("storyMode", "false");
			setSession("afterShop", "Game");
			ext.changeState("ShopAd");
		}
		else if(menuItem.equals("HELP"))
			ext.changeState("Help");
		else if(menuItem.equals("INVITE FRIENDS"))
			ext.changeState(ext.SendSMS);
		else if(menuItem.equals("MORE GAMES"))		
		{
			Record.getInstance().getSessionID();
			Class ClassRef = null;
			M2 classInstance = null;
			String url = "http://wap.games.example/";
			System.out.println("wap url = " + url);
		
			try
			{
				// M2 is loaded by name so devices without it still run
				ClassRef = Class.forName("com.muzui.M2");
				// Any failure to load, create or open the browser is caught and ignored, so the
				// menu stays put.
				classInstance = (M2)ClassRef.newInstance();
				classInstance.openWapBrowser(ext.midlet,url);
			}
			catch(Exception e){}
		}
		else if(menuItem.equals("CHALLENGES"))
			ext.changeState(ext.CHALLENGES);
		else if(menuItem.equals("SHOP"))
		{
			setSession("shopAd", "false");
			ext.changeState(ext.SHOP);
		}
		else if(menuItem.equals("PLAYLIST"))
			ext.changeState("Playlist");
		else if(menuItem.equals("QUIT"))
		{
			try
			{
				// Passing true makes the shutdown unconditional; any exception is only printed.
				Midlet.getInstance().destroyApp(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
