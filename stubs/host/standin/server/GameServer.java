// Stand-in for the game's server (a game's server, not rebuilt here): a plain HTTP server on
// 127.0.0.1 port 80 that keeps its users in memory and answers the app's requests as
// shared/design/server.md describes. The app's hosts api.server.example and receiver.example reach
// it through the JVM setting -Djdk.net.hosts.file=stubs/hosts.
// Each message type has one method; message() switches on the type.
// The engine stand-in (stubs/src/standin/engine) gets its content pack, its splash and its farm state here too.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	public static final String BASE = "http://api.server.example";
	public static final String SPLASH = BASE + "/splash/winter";

	/** What 103 answers as the splash location; null leaves it out of the reply. reset() restores SPLASH. */
	public static volatile String splashLocation = SPLASH;

	/** A registered player. */
	public static class User {
		public String pwd;
		public int avatar;
		public String pushToken = "";
		public boolean push = true;
		final long since = System.nanoTime();
	}

	public static final Map<String, User> users = new ConcurrentHashMap<>();

	/** Every analytics request the receiver got: method, a space, then the raw query. */
	public static final List<String> analytics = new CopyOnWriteArrayList<>();

	/** The engine's farm of each player: its last state post. */
	public static final Map<String, String> farms = new ConcurrentHashMap<>();

	/** A message type answered with an error page instead of JSON (a server answering badly); 0 for none. */
	public static volatile int unreadable;

	/** Tests: the status the engine's request for a file (or a user's state) of this name gets, with no file. */
	public static final Map<String, Integer> engineStatus = new ConcurrentHashMap<>();

	private static HttpServer server;
	private static byte[] splashPng;
	private static byte[] engineSplashPng;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		splashPng = png(0xff3f6fb5);
		engineSplashPng = png(0xff7cb342);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/api/message/chocolava3/", GameServer::message);
		server.createContext("/splash/", GameServer::splashImage);
		server.createContext("/cv_receiver.php", GameServer::receiver);
		server.createContext("/engine/", GameServer::engine);
		server.start();
	}

	/** Stops the server: the device's connection to it is lost until start() runs again. */
	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	/** Forgets every user and every recorded request. */
	public static void reset() {
		users.clear();
		analytics.clear();
		friends.clear();
		requests.clear();
		posts.clear();
		farms.clear();
		unreadable = 0;
		engineStatus.clear();
		splashLocation = SPLASH;
	}

	/** POST /api/message/chocolava3/{deviceId}/{userName}/{type}, form field MessageData. */
	static void message(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getRawPath().split("/", -1);
		String user = path[path.length - 2];
		int type = Integer.parseInt(path[path.length - 1]);
		if (type == unreadable) {
			send(ex, "text/html", "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject out;
		try {
			JSONObject in = new JSONObject(field(new String(ex.getRequestBody().readAllBytes(),
					StandardCharsets.ISO_8859_1), "MessageData"));
			switch (type) {
			case 101: out = register(user, in); break;
			case 103: out = splash(); break;
			case 115: out = settings(user, in); break;
			case 117: out = login(user, in); break;
			case 106: out = community(user, in, ""); break;
			case 127: out = community(user, in, in.getString("SearchName").trim()); break;
			case 107: out = friendList(user, in); break;
			case 129: out = requestList(user, in); break;
			case 108: out = invite(user, in.getString("FriendName")); break;
			case 109: out = answer(user, in.getString("FriendName"), in.getInt("FriendAccept")); break;
			case 128: out = unfriend(user, in.getString("UserName")); break;
			case 118: out = wall(in.getString("UserName"), in); break;
			case 110: out = post(user, in.getString("UserName"), in.getString("WallMessage")); break;
			case 130: out = deletePost(user, in.getString("MessageID")); break;
			case 119: out = milkProduct(in); break;
			case 121: out = status(316); break;
			default: out = new JSONObject();
			}
			out = new JSONObject().put("MessageData", out);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** 101 register: 301 when the name is taken, else 302 and the user is stored. */
	static JSONObject register(String name, JSONObject in) throws JSONException {
		if (users.containsKey(name))
			return status(301);
		User u = new User();
		u.pwd = in.getString("Pwd");
		u.avatar = in.getInt("AvatarImageID");
		users.put(name, u);
		return status(302);
	}

	/**
	 * 117 log in: 365 unknown name, 366 wrong password, else 367 with the name. An empty password
	 * (the push-token request) is not checked; a push token sent is stored.
	 */
	static JSONObject login(String name, JSONObject in) throws JSONException {
		User u = users.get(name);
		if (u == null)
			return status(365);
		String pwd = in.optString("Pwd");
		if (!pwd.isEmpty() && !pwd.equals(u.pwd))
			return status(366);
		if (!in.optString("PushToken").isEmpty())
			u.pushToken = in.getString("PushToken");
		return status(367).put("UserName", name);
	}

	/** The milk packs sold (the engine stand-in's store lists the same): product code, milk. */
	static final Map<String, Integer> MILK_PACKS = Map.of("milk_10", 10, "milk_25", 25, "milk_60", 60,
			"milk_130", 130, "milk_300", 300);

	/** 119 a bought milk product: 316 and the milk it gives; 0 for a product not sold. 121 then credits it. */
	static JSONObject milkProduct(JSONObject in) throws JSONException {
		Integer milk = MILK_PACKS.get(in.getString("ProductCode"));
		return milk == null ? status(0) : status(316).put("NewMilk", String.valueOf(milk));
	}

	/**
	 * 115 settings or log out (push "0"): a known user's avatar and push switch are stored, 316;
	 * an unknown name gets 365.
	 */
	static JSONObject settings(String name, JSONObject in) throws JSONException {
		User u = users.get(name);
		if (u == null)
			return status(365);
		u.avatar = in.getInt("AvatarImageID");
		u.push = in.getString("PushNotifStatus").equals("1");
		return status(316);
	}

	/** 103: where the current splash image lies, without its "1x.png". */
	static JSONObject splash() throws JSONException {
		return new JSONObject().put("SplashLocation", splashLocation);
	}

	/** GET {SplashLocation}1x.png */
	static void splashImage(HttpExchange ex) throws IOException {
		send(ex, "image/png", splashPng);
	}

	/** The analytics receiver: records the request, answers "ok". */
	static void receiver(HttpExchange ex) throws IOException {
		analytics.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery());
		ex.getRequestBody().readAllBytes();
		send(ex, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
	}

	// My Party: friendships (kept both ways), friend requests (sender -> receivers) and wall posts.
	public static final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
	public static final Map<String, Set<String>> requests = new ConcurrentHashMap<>();
	public static final List<Post> posts = new CopyOnWriteArrayList<>();
	private static final AtomicInteger postIds = new AtomicInteger();

	/** A wall post: whose wall, who wrote it, the text and when (Unix seconds). */
	public static class Post {
		public final int id = postIds.incrementAndGet();
		public String wall, poster, text;
		public final long time = System.currentTimeMillis() / 1000;
	}

	static Set<String> of(Map<String, Set<String>> m, String name) {
		return m.computeIfAbsent(name, k -> ConcurrentHashMap.newKeySet());
	}

	/** A player entry of the 106/127/107/129 lists: level and XP are his farm's (1 and 0 before it has one). */
	static JSONObject player(String name) throws JSONException {
		String farm = farms.getOrDefault(name, "");
		return new JSONObject().put("UserName", name).put("AvatarImageID", users.get(name).avatar)
				.put("CurrentLevel", Objects.requireNonNullElse(field(farm, "level"), "1"))
				.put("CurrentXP", Objects.requireNonNullElse(field(farm, "xp"), "0"));
	}

	/** Count and the entries from ListIndexStart to ListIndexEnd under key. */
	static JSONObject page(String key, List<JSONObject> all, JSONObject in) throws JSONException {
		int from = Math.min(in.optInt("ListIndexStart"), all.size());
		int to = Math.min(in.optInt("ListIndexEnd", all.size()), all.size());
		List<JSONObject> part = all.subList(from, Math.max(from, to));
		return new JSONObject().put("Count", part.size()).put(key, new JSONArray(part));
	}

	/** 106 community, newest players first; 127 the same filtered by a part of the name. */
	static JSONObject community(String me, JSONObject in, String search) throws JSONException {
		List<String> names = new ArrayList<>(users.keySet());
		names.sort(Comparator.comparingLong((String n) -> users.get(n).since).reversed());
		List<JSONObject> all = new ArrayList<>();
		for (String n : names)
			if (n.toLowerCase().contains(search.toLowerCase()))
				all.add(player(n).put("IsFriend", of(friends, me).contains(n) ? 1 : 0));
		return page("PlayerInfoList", all, in);
	}

	/** 107 the player's friends. */
	static JSONObject friendList(String me, JSONObject in) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (String n : of(friends, me))
			all.add(player(n));
		return page("PlayerInfoList", all, in);
	}

	/** 129 requests received (Request 1) and sent (Request 0). */
	static JSONObject requestList(String me, JSONObject in) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (Map.Entry<String, Set<String>> e : requests.entrySet())
			if (e.getValue().contains(me))
				all.add(player(e.getKey()).put("Request", 1));
		for (String n : of(requests, me))
			all.add(player(n).put("Request", 0));
		return page("PlayerInfoList", all, in);
	}

	/** 108 invite: 310 no such other player, 322 already friends, 321 a request pending, else 309. */
	static JSONObject invite(String me, String name) throws JSONException {
		if (!users.containsKey(name) || name.equals(me))
			return status(310);
		if (of(friends, me).contains(name))
			return status(322);
		if (of(requests, me).contains(name) || of(requests, name).contains(me))
			return status(321);
		of(requests, me).add(name);
		return status(309);
	}

	/** 109: 311 accepts a request received from name; 312 drops a request either way. */
	static JSONObject answer(String me, String name, int accept) throws JSONException {
		if (of(requests, name).remove(me) && accept == 311) {
			of(friends, me).add(name);
			of(friends, name).add(me);
		}
		of(requests, me).remove(name);
		return new JSONObject();
	}

	/** 128 ends a friendship both ways. */
	static JSONObject unfriend(String me, String name) {
		of(friends, me).remove(name);
		of(friends, name).remove(me);
		return new JSONObject();
	}

	/** 118 the posts on a wall, newest first. */
	static JSONObject wall(String owner, JSONObject in) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (Post p : posts)
			if (p.wall.equals(owner))
				all.add(0, new JSONObject().put("MessageID", String.valueOf(p.id)).put("FriendID", p.poster)
						.put("WallMessage", p.poster + " says: " + p.text).put("WallPostTime", p.time));
		return page("WallMsgList", all, in);
	}

	/** 110 a post by me on owner's wall. */
	static JSONObject post(String me, String owner, String text) {
		Post p = new Post();
		p.wall = owner;
		p.poster = me;
		p.text = text;
		posts.add(p);
		return new JSONObject();
	}

	/** 130 removes a post from my wall, or one I wrote. */
	static JSONObject deletePost(String me, String id) {
		posts.removeIf(p -> String.valueOf(p.id).equals(id) && (p.wall.equals(me) || p.poster.equals(me)));
		return new JSONObject();
	}

	/** The engine stand-in's requests: GET contentpack.zip and splash.png, POST state/{user}. */
	static void engine(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Integer status = engineStatus.get(path.substring(path.lastIndexOf('/') + 1));
		if (status != null) {
			// A short page, as a server shows with an error; 204 has no body.
			byte[] page = ("<h1>" + status + "</h1>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, status == 204 ? -1 : page.length);
			try (OutputStream os = ex.getResponseBody()) {
				if (status != 204)
					os.write(page);
			}
		} else if (path.endsWith(".zip"))
			send(ex, "application/zip", contentPack());
		else if (path.endsWith(".png"))
			send(ex, "image/png", engineSplashPng);
		else
			send(ex, "text/plain", state(path.substring(path.lastIndexOf('/') + 1), body).getBytes(StandardCharsets.UTF_8));
	}

	/** The engine's content pack, a zip with one top-level folder: engine/levels.txt, the XP each level starts at. */
	static byte[] contentPack() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("contentpack/engine/levels.txt"));
			zip.write("0,100,250,450,700,1000,1400,1900,2500,3200".getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** A state post: a farm sent is stored; the answer is the player's stored farm, "" if none. */
	static String state(String user, String farm) {
		if (!farm.isEmpty())
			farms.put(user, farm);
		return farms.getOrDefault(user, "");
	}

	static JSONObject status(int xStatus) throws JSONException {
		return new JSONObject().put("XStatus", xStatus);
	}

	/** The value of one field of a form (or query), ISO-8859-1 as the app encodes it; null if absent. */
	static String field(String form, String name) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A small PNG of one colour. */
	static byte[] png(int argb) throws IOException {
		BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, argb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
