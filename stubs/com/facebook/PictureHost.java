// Stand-in for Facebook's picture host (https://graph.facebook.com/<id>/picture), which can't be reached here.
package com.facebook;

import android.util.Log;

import com.androidquery.callback.AbstractAjaxCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers GET /&lt;id&gt;/picture (any query) on a free port of this machine with a small PNG of
 * one solid colour computed from the id, for each photo id (the albums' "photos") and page id
 * ("pages") of the data file (see Request); any other id or path answers 404. AQuery's https
 * connections to graph.facebook.com are routed here through AbstractAjaxCallback.setSSF; the
 * name itself resolves to this machine through the hosts file stubs/hosts
 * (-Djdk.net.hosts.file). Started when a session first opens.
 */
final class PictureHost implements SocketFactory {

	static final String HOST = "graph.facebook.com";
	private static final Pattern PICTURE = Pattern.compile("^/([^/]+)/picture/?$");

	private static HttpServer server;
	private final SocketFactory others = SSLSocketFactory.getSocketFactory();

	static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			Log.e("PictureHost", "Not started", e);
			return;
		}
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "facebook-pictures");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", PictureHost::answer);
		server.start();
		AbstractAjaxCallback.setSSF(new PictureHost());
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Matcher path = PICTURE.matcher(exchange.getRequestURI().getPath());
		byte[] body = null;
		try {
			if (path.matches() && knownIds().contains(path.group(1))) {
				body = picture(path.group(1));
			}
		} catch (JSONException e) {
			Log.e("PictureHost", "Bad data file", e);
		}
		exchange.getResponseHeaders().set("Content-Type", body != null ? "image/png" : "text/plain");
		if (body == null) {
			body = "Unknown picture".getBytes("UTF-8");
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Set<String> knownIds() throws IOException, JSONException {
		JSONObject data = Request.readData();
		Set<String> ids = new HashSet<String>();
		JSONObject pages = data.optJSONObject("pages");
		for (Iterator<String> keys = pages != null ? pages.keys() : null; keys != null && keys.hasNext();) {
			ids.add(keys.next());
		}
		JSONObject accounts = data.optJSONObject("accounts");
		for (Iterator<String> keys = accounts != null ? accounts.keys() : null; keys != null && keys.hasNext();) {
			JSONArray albums = accounts.getJSONObject(keys.next()).optJSONArray("albums");
			for (int a = 0; albums != null && a < albums.length(); a++) {
				JSONArray photos = albums.getJSONObject(a).optJSONArray("photos");
				for (int p = 0; photos != null && p < photos.length(); p++) {
					ids.add(photos.getString(p));
				}
			}
		}
		return ids;
	}

	/** A 48-pixel square PNG of one colour, taken from the id's hash. */
	private static byte[] picture(String id) throws IOException {
		int rgb = (id.hashCode() * 0x9E3779B1) >>> 8;
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Override
	public Socket createSocket() {
		return new Socket();
	}

	/** Plain connections to this host for graph.facebook.com; TLS as before for any other host. */
	@Override
	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		if (!HOST.equals(host)) {
			return others.connectSocket(socket, host, port, localAddress, localPort, params);
		}
		Socket plain = socket != null ? socket : createSocket();
		plain.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getAddress().getPort()),
				HttpConnectionParams.getConnectionTimeout(params));
		return plain;
	}

	@Override
	public boolean isSecure(Socket socket) {
		return socket instanceof SSLSocket;
	}
}
