/*
 * Gives levels by number from the levels record store, which saveLevelsInRS fills from the
 * /resources/levels.txt resource. getLevel finds records only after that copy has run. getLevel
 * also sets the current name and creator, so listing code calls it just for those two fields. A
 * store error prints a trace and gives null or 0.
 */
package com.muzui;

import com.muzui.utils.StringUtil;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The levels, kept in the RecordStore "levels": record n is level n, as "name|creator|data".
 */
public class LevelManager
{
	private static LevelManager instance;
	public String currentLevelName = "";
	public String currentLevelCreator = "";

	public static LevelManager getInstance()
	{
		if (instance == null)
		{
			instance = new LevelManager();
		}
		return instance;
	}

	/**
	 * The non-empty lines of levels.txt in file order, so blank lines, a trailing one included,
	 * are dropped; the file is read again on every call.
	 */
	private String[] storyModeLevels()
	{
		String[] lines = StringUtil.split(StringUtil.readResource("/resources/levels.txt"), "\n");
		Vector levels = new Vector();
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].length() > 0)
			{
				levels.addElement(lines[i]);
			}
		}
		String[] result = new String[levels.size()];
		levels.copyInto(result);
		return result;
	}

	/**
	 * Copies levels.txt into the store, unless it holds them.
	 */
	public void saveLevelsInRS()
	{
		try
		{
			String[] levels = storyModeLevels();
			RecordStore store = RecordStore.openRecordStore("levels", true);
			for (int n = store.getNumRecords(); n < levels.length; n++)
			{
				byte[] data = levels[n].getBytes("UTF-8");
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Level n's data; sets currentLevelName and currentLevelCreator.
	 */
	public String getLevel(int n)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("levels", true);
			// Record ids start at 1, so n runs from 1 to numberOfLevels. A record with fewer than
			// three |-separated fields throws when indexed and gives null.
			String[] level = StringUtil.split(new String(store.getRecord(n), "UTF-8"), "|");
			store.closeRecordStore();
			currentLevelName = level[0];
			currentLevelCreator = level[1];
			return level[2];
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The playlist is every level in order.
	 */
	public String getPlaylistLevel(int n)
	{
		return getLevel(n);
	}

	public int numberOfStoryModeLevels()
	{
		return storyModeLevels().length;
	}

	public int numberOfLevels()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("levels", true);
			int count = store.getNumRecords();
			store.closeRecordStore();
			return count;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
}
