package com.muzui.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class StringUtil
{
	/**
	 * Every piece between separators, a trailing empty one included ("a;b;" gives "a", "b", "").
	 */
	public static String[] split(String text, String separator)
	{
		Vector pieces = new Vector();
		int start = 0;
		int end;
		// The separator must not be empty, or indexOf keeps returning start and the loop never
		// ends. An empty text gives one empty piece.
		while ((end = text.indexOf(separator, start)) != -1)
		{
			pieces.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		pieces.addElement(text.substring(start));

		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	/**
	 * Reads a resource file of the suite as UTF-8 text.
	 */
	public static String readResource(String path)
	{
		StringBuffer text = new StringBuffer();
		try
		{
			// A missing resource or a read error returns whatever was read so far, possibly "".
			InputStream stream = StringUtil.class.getResourceAsStream(path);
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			int c;
			while ((c = reader.read()) != -1)
			{
				text.append((char)c);
			}
			reader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text.toString();
	}
}
