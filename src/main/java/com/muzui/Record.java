/*
 * Keeps string values across restarts, each in its own record store named by the key, as record 1
 * in UTF-8. A missing value and a store error both read as the text "null". The typed getters turn
 * that into defaults, such as four zero ammo counts or score "0".
 */
package com.muzui;

import com.muzui.utils.StringUtil;

import javax.microedition.rms.RecordStore;

/**
 * What the game keeps across restarts, one RecordStore a key.
 */
public class Record
{
	private static Record instance;

	public static Record getInstance()
	{
		if (instance == null)
		{
			instance = new Record();
		}
		return instance;
	}

	/**
	 * The value kept under key, or the text "null" when there is none.
	 */
	public String getDataFromRS(String key)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(key, true);
			// Only record 1 is read, so a value saved as the text "null" reads the same as no
			// value.
			String value = store.getNumRecords() > 0 ? new String(store.getRecord(1), "UTF-8") : "null";
			store.closeRecordStore();
			return value;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "null";
		}
	}

	public void setDataInRS(String key, String value)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(key, true);
			byte[] data = value.getBytes("UTF-8");
			// Record 1 is overwritten when it exists, so each key holds at most one record.
			if (store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String[] getSavedAmmo()
	{
		String ammo = getDataFromRS("ammo");
		return StringUtil.split(ammo.equals("null") ? "0;0;0;0" : ammo, ";");
	}

	public void setSavedAmmo(String[] ammo)
	{
		// Needs at least four entries and keeps only the first four, joined by ; as getSavedAmmo
		// splits them.
		setDataInRS("ammo", ammo[0] + ";" + ammo[1] + ";" + ammo[2] + ";" + ammo[3]);
	}

	public String loadScore()
	{
		String score = getDataFromRS("score");
		return score.equals("null") ? "0" : score;
	}

	public void saveScore(String score)
	{
		setDataInRS("score", score);
	}

	/**
	 * This install's id, made at the first call and kept.
	 */
	public String getSessionID()
	{
		String id = getDataFromRS("sessionID");
		if (id.equals("null"))
		{
			// The current time in milliseconds becomes the id. It is saved at once, so later calls
			// return the same value.
			id = String.valueOf(System.currentTimeMillis());
			setDataInRS("sessionID", id);
		}
		return id;
	}
}
