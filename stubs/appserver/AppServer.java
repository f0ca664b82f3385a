// A stand-in for the app's own server (Url.BASE_URL), which can't be had here.
// It keeps all state in memory and answers the endpoints the app calls, computed from that state.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

	/** Keys of vo.UserBio as the app serialises it. */
	private static final String[] BIO_KEYS = { "facebookId", "firstName", "lastName", "age", "userBirthday", "gender",
			"emailId", "aboutText", "educationHistory", "hometown", "workHistory" };
	private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"?([^\";\\r\\n]*)\"?");
	private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^;\\r\\n]+)");

	private static class User {
		final Map<String, String> fields = new HashMap<String, String>();
		Double lat, lon;
		final Map<String, String[]> interests = new LinkedHashMap<String, String[]>(); // pageId -> {id, pageUrl}
		final Map<String, String[]> events = new LinkedHashMap<String, String[]>(); // userEventId -> {id, eventUrl}
		final Map<String, byte[]> photos = new HashMap<String, byte[]>();
		final Map<String, String> photoTypes = new HashMap<String, String>();
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static class Fail extends Exception {
		Fail(String message) {
			super(message);
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** who -> (whom -> true for like, false for dislike) */
	private final Map<String, Map<String, Boolean>> opinions = new HashMap<String, Map<String, Boolean>>();
	private long nextRowId = 1;
	private HttpServer server;
	private ExecutorService executor;

	public static AppServer start(int port) throws IOException {
		AppServer s = new AppServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.executor);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized void reset() {
		users.clear();
		opinions.clear();
		nextRowId = 1;
	}

	public static void main(String[] args) throws IOException {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), ct, body);
		} catch (Exception e) {
			r = json(fail(String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	private synchronized Reply route(String method, String path, String query, String contentType, byte[] body)
			throws Exception {
		boolean get = "GET".equals(method), post = "POST".equals(method);
		if (post && path.endsWith("/fileUpload")) {
			return upload(contentType, body);
		}
		int at = path.lastIndexOf("/user/");
		String rest = at < 0 ? "" : path.substring(at + 6);
		try {
			if (get) {
				if (rest.equals("userImageDownloadURL")) {
					return download(query);
				}
				String[] gets = { "v2/getMyMatches/", "getPotentialMatches/", "getMyMatches/", "getUserInterests/",
						"getUserEvents/", "deleteUser/" };
				for (String g : gets) {
					if (rest.startsWith(g)) {
						return json(doGet(g, rest.substring(g.length())));
					}
				}
			} else if (post) {
				String[] posts = { "register", "addLinkedIn", "addInstagram", "addRelativeEmails", "updateLocation",
						"registerDevice", "addPotentialMatch", "dislikePotentialMatch", "addInterests", "addInterest",
						"addEvents", "addEvent" };
				if (Arrays.asList(posts).contains(rest)) {
					JSONObject in;
					try {
						in = new JSONObject(text(body, contentType));
					} catch (JSONException e) {
						throw new Fail("Body is not a JSON object");
					}
					return json(doPost(rest, in));
				}
			}
		} catch (Fail f) {
			return json(fail(f.getMessage()));
		}
		JSONObject nf = new JSONObject().put("code", "404").put("message", "No such endpoint: " + method + " " + path);
		return new Reply(404, "application/json; charset=UTF-8", nf.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject doGet(String what, String id) throws Exception {
		User u = user(id);
		JSONObject out = ok();
		if (what.equals("getPotentialMatches/")) {
			Map<String, Boolean> mine = opinionsOf(id);
			JSONArray list = new JSONArray();
			for (Map.Entry<String, User> e : users.entrySet()) {
				if (!e.getKey().equals(id) && !mine.containsKey(e.getKey())) {
					list.put(profile(e.getValue(), u));
				}
			}
			out.put("userProfiles", list);
		} else if (what.equals("getMyMatches/")) {
			JSONArray ids = new JSONArray();
			for (String m : matchesOf(id)) {
				try {
					ids.put(Long.parseLong(m));
				} catch (NumberFormatException e) {
					ids.put(m);
				}
			}
			out.put("potentialMatchIds", ids);
		} else if (what.equals("v2/getMyMatches/")) {
			JSONArray list = new JSONArray();
			for (String m : matchesOf(id)) {
				list.put(profile(users.get(m), u));
			}
			out.put("userProfiles", list);
		} else if (what.equals("getUserInterests/")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String[]> e : u.interests.entrySet()) {
				list.put(new JSONObject().put("id", e.getValue()[0]).put("pageUrl", e.getValue()[1])
						.put("pageId", e.getKey()).put("facebookId", id));
			}
			out.put("userInterests", list);
		} else if (what.equals("getUserEvents/")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String[]> e : u.events.entrySet()) {
				list.put(new JSONObject().put("userEventId", e.getKey()).put("eventUrl", e.getValue()[1])
						.put("id", e.getValue()[0]).put("facebookId", id));
			}
			out.put("userEvents", list);
		} else if (what.equals("deleteUser/")) {
			users.remove(id);
			opinions.remove(id);
			for (Map<String, Boolean> o : opinions.values()) {
				o.remove(id);
			}
		}
		return out;
	}

	private JSONObject doPost(String what, JSONObject in) throws Exception {
		String id = str(in, "facebookId");
		if (what.equals("register")) {
			if (id == null || id.isEmpty()) {
				throw new Fail("facebookId is required");
			}
			boolean known = users.containsKey(id);
			if (!known) {
				users.put(id, new User());
			}
			User u = users.get(id);
			for (String k : BIO_KEYS) {
				String v = str(in, k);
				if (v != null) {
					u.fields.put(k, v);
				}
			}
			return new JSONObject().put("code", known ? "302" : "600").put("linkedInURL", orEmpty(u, "linkedInURL"))
					.put("instagramURL", orEmpty(u, "instagramURL")).put("email", orEmpty(u, "emailId"));
		}
		User u = user(id);
		if (what.equals("addLinkedIn")) {
			u.fields.put("linkedInURL", required(in, "linkedInURL"));
		} else if (what.equals("addInstagram")) {
			u.fields.put("instagramURL", required(in, "instagramURL"));
		} else if (what.equals("addRelativeEmails")) {
			boolean any = false;
			for (String k : new String[] { "relativeEmail1", "relativeEmail2", "relativeEmail3" }) {
				if (str(in, k) != null) {
					u.fields.put(k, str(in, k));
					any = true;
				}
			}
			if (!any) {
				throw new Fail("relativeEmail1 is required");
			}
		} else if (what.equals("updateLocation")) {
			try {
				double lat = Double.parseDouble(required(in, "latitude"));
				double lon = Double.parseDouble(required(in, "longitude"));
				if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
					throw new NumberFormatException();
				}
				u.lat = lat;
				u.lon = lon;
			} catch (NumberFormatException e) {
				throw new Fail("latitude and longitude must be decimal degrees");
			}
		} else if (what.equals("registerDevice")) {
			u.fields.put("deviceType", required(in, "deviceType"));
			u.fields.put("deviceToken", required(in, "deviceToken"));
		} else if (what.equals("addPotentialMatch") || what.equals("dislikePotentialMatch")) {
			String other = required(in, "potentialMatchId");
			user(other);
			if (other.equals(id)) {
				throw new Fail("A user cannot rate themselves");
			}
			opinionsOf(id).put(other, what.equals("addPotentialMatch"));
		} else if (what.startsWith("addInterest") || what.startsWith("addEvent")) {
			boolean interest = what.startsWith("addInterest");
			JSONArray rows = in.optJSONArray(interest ? "userInterests" : "userEvents");
			Map<String, String[]> store = interest ? u.interests : u.events;
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				String key = row == null ? null : str(row, interest ? "pageId" : "userEventId");
				if (key == null) {
					throw new Fail((interest ? "pageId" : "userEventId") + " is required in every row");
				}
				String url = str(row, interest ? "pageUrl" : "eventUrl");
				String[] old = store.get(key);
				store.put(key, new String[] { old != null ? old[0] : String.valueOf(nextRowId++), url });
			}
		}
		return ok();
	}

	private Reply upload(String contentType, byte[] body) {
		Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!m.find()) {
			return textReply(400, "Expected multipart/form-data with a boundary");
		}
		String boundary = m.group(1).trim();
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Map<String, String> types = new HashMap<String, String>();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter may open the body with no CRLF before it; later ones follow a CRLF.
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, crlf2, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			Matcher n = PART_NAME.matcher(head);
			if (n.find()) {
				parts.put(n.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
				Matcher t = PART_TYPE.matcher(head);
				types.put(n.group(1), t.find() ? t.group(1).trim() : null);
			}
			pos = next + 2;
		}
		if (!parts.containsKey("file") || !parts.containsKey("photoId") || !parts.containsKey("facebookId")) {
			return textReply(400, "Missing part: file, photoId and facebookId are required");
		}
		String id = new String(parts.get("facebookId"), StandardCharsets.UTF_8).trim();
		String photoId = new String(parts.get("photoId"), StandardCharsets.UTF_8).trim();
		User u = users.get(id);
		if (u == null || photoId.isEmpty()) {
			return textReply(u == null ? 404 : 400, u == null ? "Unknown user" : "Empty photoId");
		}
		u.photos.put(photoId, parts.get("file"));
		u.photoTypes.put(photoId, types.get("file"));
		return textReply(200, "Success");
	}

	private Reply download(String query) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		User u = users.get(q.get("facebookId"));
		byte[] data = u == null ? null : u.photos.get(q.get("photoId"));
		if (data == null) {
			return textReply(404, "No such photo");
		}
		String type = u.photoTypes.get(q.get("photoId"));
		boolean image = type != null && type.toLowerCase(Locale.US).startsWith("image/");
		return new Reply(200, image ? type : "application/octet-stream", data);
	}

	/** One profile in the vo.UserMatch shape, with the distance measured from viewer. */
	private JSONObject profile(User u, User viewer) throws JSONException {
		JSONObject p = new JSONObject();
		for (String k : BIO_KEYS) {
			p.put(k, u.fields.get(k));
		}
		for (int i = 1; i <= 3; i++) {
			p.put("imagePath" + i, u.photos.containsKey("" + i) ? "" + i : null);
			p.put("relativeEmail" + i, u.fields.get("relativeEmail" + i));
		}
		String distance = "";
		if (u.lat != null && viewer.lat != null) {
			double dLat = Math.toRadians(u.lat - viewer.lat), dLon = Math.toRadians(u.lon - viewer.lon);
			double a = Math.pow(Math.sin(dLat / 2), 2)
					+ Math.cos(Math.toRadians(u.lat)) * Math.cos(Math.toRadians(viewer.lat)) * Math.pow(Math.sin(dLon / 2), 2);
			distance = String.format(Locale.US, "%.1f", 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(a))));
		}
		return p.put("distance", distance);
	}

	/** Users who like id and whom id likes, in registration order. */
	private List<String> matchesOf(String id) {
		List<String> out = new ArrayList<String>();
		Map<String, Boolean> mine = opinionsOf(id);
		for (String other : users.keySet()) {
			if (Boolean.TRUE.equals(mine.get(other)) && Boolean.TRUE.equals(opinionsOf(other).get(id))) {
				out.add(other);
			}
		}
		return out;
	}

	private Map<String, Boolean> opinionsOf(String id) {
		Map<String, Boolean> o = opinions.get(id);
		if (o == null) {
			o = new HashMap<String, Boolean>();
			opinions.put(id, o);
		}
		return o;
	}

	private User user(String id) throws Fail {
		User u = id == null ? null : users.get(id);
		if (u == null) {
			throw new Fail("Unknown user: " + id);
		}
		return u;
	}

	private static String orEmpty(User u, String key) {
		String v = u.fields.get(key);
		return v == null ? "" : v;
	}

	/** The value as text, or null when absent or JSON null. */
	private static String str(JSONObject o, String key) {
		Object v = o.opt(key);
		return v == null || JSONObject.NULL.equals(v) ? null : v.toString();
	}

	private static String required(JSONObject o, String key) throws Fail {
		String v = str(o, key);
		if (v == null) {
			throw new Fail(key + " is required");
		}
		return v;
	}

	/** Decodes with the declared charset, else UTF-8, else ISO-8859-1 (HTTP's default). */
	private static String text(byte[] body, String contentType) {
		Matcher m = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(contentType == null ? "" : contentType);
		if (m.find() && Charset.isSupported(m.group(1))) {
			return new String(body, Charset.forName(m.group(1)));
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
		} catch (CharacterCodingException e) {
			return new String(body, StandardCharsets.ISO_8859_1);
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", "600");
	}

	private static JSONObject fail(String message) {
		try {
			return new JSONObject().put("code", "500").put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply json(JSONObject o) {
		return new Reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply textReply(int status, String text) {
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
