/*
 * Base class of every screen state. Ext calls init once after creating the state, handle on each
 * frame, render on each paint, the key methods on key events, and reset when the state is
 * replaced. The default methods do nothing. The helpers read and write Ext's shared session table
 * and texts, and draw image cells, digits and wrapped text.
 */
package com.muzui.states;

import com.muzui.Ext;
import com.muzui.utils.StringUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GenericState
{
	/**
	 * Ext sets this right after creation and before init, so it is still null inside a
	 * constructor.
	 */
	public Ext ext;
	public Image bg;
	public String bgUrl;

	public void init(Graphics g)
	{
	}

	public void render(Graphics g)
	{
	}

	public void handle()
	{
	}

	public void handleKeys(int keyCode)
	{
	}

	public void handleKeyReleased(int keyCode)
	{
	}

	public void reset()
	{
	}

	public void setSession(String key, Object value)
	{
		ext.session.put(key, value);
	}

	public Object getSession(String key)
	{
		return ext.session.get(key);
	}

	public void setIntSession(String key, int value)
	{
		ext.session.put(key, new Integer(value));
	}

	public int getIntSession(String key)
	{
		Object value = ext.session.get(key);
		// A missing key reads as 0; a key holding anything other than an Integer throws
		// ClassCastException.
		return value == null ? 0 : ((Integer)value).intValue();
	}

	public Image initImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (Exception e)
		{
			System.out.println("No image " + path);
			return null;
		}
	}

	/**
	 * Draws the w*h cell at offX,offY of img at x,y.
	 */
	public void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int offX, int offY, int anchor)
	{
		// The clip limits drawing to the w*h cell, so shifting the image by the offset shows only
		// that cell. The clip stays set for whatever is drawn next.
		g.setClip(x, y, w, h);
		g.drawImage(img, x - offX, y - offY, anchor);
	}

	/**
	 * Draws the w*h cell at offX,offY of img at x,y, mirrored.
	 */
	public void drawFlipped(Graphics g, Image img, int x, int y, int w, int h, int offX, int offY)
	{
		g.setClip(x, y, w, h);
		g.drawRegion(img, offX, offY, w, h, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the digits of value from the place column down to ones; img holds 0-9 side by side.
	 */
	public void drawNums(Graphics g, Image img, int value, int x, int y, int place)
	{
		// Example: value 305 with place 100 draws 3, 0, 5. A place below the value's top digit
		// drops the higher digits, so 1234 with place 100 shows 234.
		int digitWidth = img.getWidth() / 10;
		for (; place > 0; place /= 10)
		{
			drawFrame(g, img, x, y, digitWidth, img.getHeight(), (value / place) % 10 * digitWidth, 0, 0);
			x += digitWidth;
		}
	}

	/**
	 * Draws text word-wrapped in width, one font line under another.
	 */
	public void drawString(Graphics g, String text, int color, int x, int y, int width)
	{
		Font font = g.getFont();
		String[] words = StringUtil.split(text, " ");
		String line = "";
		g.setColor(color);
		for (int i = 0; i < words.length; i++)
		{
			// A word wider than width alone still gets a line of its own, and empty text draws one
			// empty line.
			if (line.length() > 0 && font.stringWidth(line + " " + words[i]) > width)
			{
				g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
				line = words[i];
			}
			else
			{
				line = line.length() > 0 ? line + " " + words[i] : words[i];
			}
		}
		g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawBG(Graphics g)
	{
		g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public String getText(String key)
	{
		return (String)ext.texts.get(key);
	}

	public String getTemplateText(String key)
	{
		return getText(key);
	}
}
