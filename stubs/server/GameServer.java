/*
 * A plain stand-in for the game's server, not the real one: it keeps in memory what the game
 * sends, on localhost. It is also a billing stand-in: "buy" answers UNPAID, and only a test's own
 * call to setPaid may make it answer PAID.
 * Start: java stubs/server/GameServer.java 8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

public class GameServer
{
	public Vector challenges = new Vector();
	public Vector awards = new Vector();
	public Vector finished = new Vector();
	private boolean paid = false;
	private HttpServer http;

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new GameServer().start(port);
		System.out.println("Game server stand-in on http://localhost:" + port + "/");
	}

	public GameServer start(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::answer);
		http.start();
		return this;
	}

	public void stop()
	{
		http.stop(0);
	}

	/**
	 * For tests only: makes "buy" answer PAID.
	 */
	public void setPaid(boolean paid)
	{
		this.paid = paid;
	}

	private synchronized void answer(HttpExchange exchange) throws IOException
	{
		Hashtable form = readForm(exchange.getRequestBody());
		String action = exchange.getRequestURI().getPath().substring(1);
		String answer = "OK";
		if (action.equals("score"))
		{
			challenges.addElement((challenges.size() + 1) + "|" + form.get("level") + "|" + form.get("session") + "|" + form.get("score") + "|" + form.get("ghost"));
		}
		else if (action.equals("challenges"))
		{
			answer = String.join("\n", challenges);
		}
		else if (action.equals("award"))
		{
			awards.addElement(form.get("session") + "|" + form.get("award") + "|" + form.get("value"));
		}
		else if (action.equals("challengeFinished"))
		{
			finished.addElement(form.get("session") + "|" + form.get("challenge") + "|" + form.get("score"));
		}
		else if (action.equals("buy"))
		{
			answer = paid ? "PAID" : "UNPAID";
		}
		else
		{
			answer = "NO SUCH ACTION";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(answer.startsWith("NO") ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Hashtable readForm(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Hashtable form = new Hashtable();
		String[] pairs = bytes.toString("UTF-8").split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			int separator = pairs[i].indexOf('=');
			if (separator > 0)
			{
				form.put(pairs[i].substring(0, separator), URLDecoder.decode(pairs[i].substring(separator + 1), "UTF-8"));
			}
		}
		return form;
	}
}
