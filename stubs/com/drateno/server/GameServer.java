// Stand-in for the game's server (a game's server is not rebuilt): a small HTTP server on this
// machine's loopback address, on the JDK's com.sun.net.httpserver. It serves the download zips
// under /static-resource/android/ from a folder, and /present?code=... answers
// "result=ok&present=N" for a code it holds, once, and "result=ng" for any other.
// MySettings.SERVER_URL = getURL() points the game at it.
package com.drateno.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Hashtable;

public class GameServer {

	HttpServer mServer;
	File mFolder;
	Hashtable<String, Integer> mPresents = new Hashtable<String, Integer>();

	/**
	 * Starts on a free port of the loopback address, serving the zips in folder.
	 */
	public GameServer(File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/static-resource/android/", this::download);
		mServer.createContext("/present", this::present);
		mServer.start();
	}

	public String getURL() {
		return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
	}

	/**
	 * The code grants present number present, once.
	 */
	public void addPresent(String code, int present) {
		mPresents.put(code, present);
	}

	public void stop() {
		mServer.stop(0);
	}

	void download(HttpExchange exchange) throws IOException {
		File file = new File(mFolder, new File(exchange.getRequestURI().getPath()).getName());
		if (file.isFile()) {
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			reply(exchange, 404, new byte[0]);
		}
	}

	void present(HttpExchange exchange) throws IOException {
		String code = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("code=")) {
				code = URLDecoder.decode(pair.substring(5), "UTF-8");
			}
		}
		Integer present = code == null ? null : mPresents.remove(code);
		reply(exchange, 200, (present == null ? "result=ng" : "result=ok&present=" + present).getBytes("UTF-8"));
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
