/*
 * Sends game actions to the server as form-encoded POSTs and returns the reply text. Each named
 * call builds a key=value body and passes it to post. post joins the API-URL application property
 * with the action to make the address. A status other than 200, or any exception, gives null, so
 * callers test for null, and buyItem tests for the exact text PAID. One lazily made instance is
 * shared by all callers.
 */
package com.muzui;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The game server's client: each call POSTs key=value pairs to the API-URL setting plus the
 * action and reads a plain-text answer; null when the server cannot be reached.
 */
public class APIClient
{
	private static APIClient instance;

	public static APIClient getInstance()
	{
		if (instance == null)
		{
			instance = new APIClient();
		}
		return instance;
	}

	/**
	 * Each call opens one connection, writes the body, then reads the reply. The finally block
	 * closes the connection on every path, and a failing close is swallowed so it cannot replace
	 * the value already returned.
	 */
	public String post(String action, String body)
	{
		HttpConnection connection = null;
		try
		{
			connection = (HttpConnection)Connector.open(Midlet.getInstance().getAppProperty("API-URL") + action);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.openOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				return null;
			}
			InputStream in = connection.openInputStream();
			StringBuffer answer = new StringBuffer();
			int c;
			// Reads until the stream reports -1, so the whole body comes back without using any
			// length header.
			while ((c = in.read()) != -1)
			{
				answer.append((char)c);
			}
			in.close();
			return answer.toString();
		}
		catch (Exception e)
		{
			System.out.println("No answer from the server to " + action + ": " + e);
			return null;
		}
		finally
		{
			try
			{
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	public String setAward(String session, String award, String value)
	{
		// Values are joined into the body as given, so callers pass text holding no & or =, which
		// would split or shift the fields.
		return post("award", "session=" + session + "&award=" + award + "&value=" + value);
	}

	public String challengeFinished(String session, String challenge, String ghost, String score)
	{
		return post("challengeFinished", "session=" + session + "&challenge=" + challenge + "&ghost=" + ghost + "&score=" + score);
	}

	public String sendScore(String session, String level, String score, String ghost)
	{
		return post("score", "session=" + session + "&level=" + level + "&score=" + score + "&ghost=" + ghost);
	}

	/**
	 * One challenge a line, as id|level|user|score|ghost.
	 */
	public String getChallenges(String session)
	{
		return post("challenges", "session=" + session);
	}

	public boolean buyItem(String session, int index, int price)
	{
		// Only the exact reply PAID counts as bought; any other text, and null when the server is
		// unreachable, give false.
		return "PAID".equals(post("buy", "session=" + session + "&index=" + index + "&price=" + price));
	}
}
