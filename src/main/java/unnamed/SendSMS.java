/*
 * Sends an invite by SMS. init replaces the canvas on the display with a phone-number text box.
 * commandAction passes an sms: URL to the platform, then shows the canvas again with the menu
 * queued.
 */
package unnamed;

import com.muzui.states.GenericState;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class SendSMS extends GenericState implements CommandListener
{
	public TextBox textBox;
	public Command send;

	public void init(Graphics g)
	{
		// Input is limited to 20 characters in phone-number mode.
		textBox = new TextBox(getText("sms_title"), "", 20, TextField.PHONENUMBER);
		send = new Command(getText("cap_send"), Command.OK, 1);
		textBox.addCommand(send);
		textBox.addCommand(new Command(getText("cap_back"), Command.BACK, 1));
		textBox.setCommandListener(this);
		Display.getDisplay(ext.midlet).setCurrent(textBox);
	}

	/**
	 * Send asks the phone to send the invite to the number typed; Back and a sent invite return to the menu.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == send)
		{
			// An empty number keeps the box open and puts sms_empty in its title.
			if (textBox.getString().length() == 0)
			{
				textBox.setTitle(getText("sms_empty"));
				return;
			}
			try
			{
				ext.midlet.platformRequest("sms:" + textBox.getString() + "?body=" + getText("sms_body"));
			}
			catch (Exception e)
			{
				// A failed platform request is only printed, and the screen still goes back to the
				// menu.
				e.printStackTrace();
			}
		}
		// The canvas is shown again first, so the queued menu gets painted.
		Display.getDisplay(ext.midlet).setCurrent(ext);
		ext.changeState(ext.MENU);
	}
}
