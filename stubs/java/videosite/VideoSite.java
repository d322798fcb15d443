// Stand-in for the app's video site (www.videoapp.example and its media hosts), used by the tests and the start command.
package videosite;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The site's JSON api ({@code /<name>.do}, queries in the URL) and its media files, served by path whatever the host:
 * the app reaches it as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort={@link #port()}).
 * Data is /videosite/site.json; media files are made at start from fixed rules into a temp folder.
 */
public class VideoSite implements HttpHandler {
	/** AppConfig.PAGE_SIZE */
	public static final int PAGE_SIZE = 20;
	private static final String[] MEDIA_KEYS = {"thumbnail", "fileUrl", "fileUrlHD", "fileUrlFL"};

	private final JSONObject site;
	/** every video, hottest (highest accessCount) first; lists keep this order */
	private final List<JSONObject> videos = new ArrayList<JSONObject>();
	private final Map<String, File> media = new ConcurrentHashMap<String, File>();
	private final List<JSONObject> suggestions = new CopyOnWriteArrayList<JSONObject>();
	private final File dir;
	private final HttpServer server;
	private volatile JSONObject version;
	/** see {@link #hold(long)}: the byte where media responses wait, -1 when none waits */
	private volatile long held = -1;
	private volatile boolean cut;
	private volatile int releases;
	/** see {@link #answer(int)}: the status every media request gets, 0 when they are served */
	private volatile int status;

	private VideoSite() throws IOException {
		try (InputStream in = VideoSite.class.getResourceAsStream("/videosite/site.json")) {
			site = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		dir = Files.createTempDirectory("videosite").toFile();
		dir.deleteOnExit();
		JSONObject urls = site.getJSONObject("media");
		for (Object o : site.getJSONArray("videos")) {
			JSONObject v = (JSONObject) o;
			for (String k : MEDIA_KEYS) {
				v.put(k, String.format(urls.getString(k), vid(v)));
				make(v.getString(k));
			}
			videos.add(v);
		}
		videos.sort(Comparator.comparing((JSONObject v) -> v.getIntValue("accessCount")).reversed());
		setVersion(site.getJSONObject("version"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "videosite");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
	}

	/** Starts a site on 127.0.0.1 at a free port. */
	public static VideoSite start() throws IOException {
		VideoSite s = new VideoSite();
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The file served at a media url (or its path), null when the site has none. */
	public File mediaFile(String url) {
		return media.get(URI.create(url).getPath());
	}

	/** Replaces the version entry that appVersion.do answers, and makes the file at its downloadUrl. */
	public void setVersion(JSONObject v) throws IOException {
		make(v.getString("downloadUrl"));
		version = v;
	}

	/**
	 * A slow network: from now on each media response that reaches its byte {@code bytes} waits there until
	 * {@link #release(boolean)}.
	 */
	public synchronized void hold(long bytes) {
		held = bytes;
	}

	/** Waiting media responses go on, or end where they are (a broken connection) when {@code cut}. */
	public synchronized void release(boolean cut) {
		held = -1;
		this.cut = cut;
		releases++;
		notifyAll();
	}

	/** From now on every media request gets this status and no body; 0 serves them again. */
	public void answer(int status) {
		this.status = status;
	}

	/** Waits for a release after the {@code r}th; whether the response goes on. */
	private synchronized boolean pass(int r) {
		while (r == releases) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return !cut;
	}

	/** The feedback received by appSuggestion.do, oldest first: name, content, email. */
	public List<JSONObject> suggestions() {
		return suggestions;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			if (!path.endsWith(".do")) {
				serve(ex, media.get(path));
				return;
			}
			JSONObject reply = api(path.substring(1, path.length() - 3), params(ex.getRequestURI().getRawQuery()));
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] b = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		} finally {
			ex.close();
		}
	}

	private JSONObject api(String name, Map<String, String> q) {
		JSONObject r = new JSONObject();
		r.put("result", "true");
		int pageNo = q.containsKey("pageNo") ? Integer.parseInt(q.get("pageNo")) : 1;
		switch (name) {
		case "appVideoList":
			return page(r, v -> true, pageNo);
		case "appSearch":
			String key = q.get("key");
			return page(r, v -> v.getString("title").contains(key) || v.getString("descritpion").contains(key), pageNo);
		case "appCategoryVideo":
			long c = Long.parseLong(q.get("id"));
			return page(r, v -> v.getLongValue("category") == c || parentOf(v.getLongValue("category")) == c, pageNo);
		case "appVideoRelate":
			JSONObject of = find(q.get("vid"));
			return page(r, v -> of != null && v != of && v.getLongValue("category") == of.getLongValue("category"), pageNo);
		case "appVideo":
			JSONObject v = find(q.get("vid"));
			if (v == null) {
				r.put("result", "false");
			} else {
				r.putAll(reply(v));
				r.put("steps", steps(v));
			}
			return r;
		case "appRandomVideo":
			r.put("id", videos.get(new Random(Long.parseLong(q.get("time"))).nextInt(videos.size())).getString("id"));
			return r;
		case "appCategory":
			long pid = q.containsKey("pid") ? Long.parseLong(q.get("pid")) : 0;
			JSONArray cs = new JSONArray();
			for (Object o : site.getJSONArray("categories")) {
				JSONObject cat = (JSONObject) o;
				if (cat.getLongValue("pid") == pid) {
					JSONObject out = new JSONObject(new LinkedHashMap<String, Object>());
					out.put("id", cat.get("id"));
					out.put("name", cat.get("name"));
					cs.add(out);
				}
			}
			r.put("categorys", cs);
			return r;
		case "appTopKey":
			r.put("keys", site.getJSONArray("keys"));
			return r;
		case "appSuggestion":
			String content = q.get("content");
			if (content == null || content.isEmpty()) {
				r.put("result", "false");
			} else {
				JSONObject s = new JSONObject(new LinkedHashMap<String, Object>());
				s.put("name", q.get("name"));
				s.put("content", content);
				s.put("email", q.get("email"));
				suggestions.add(s);
			}
			return r;
		case "appVersion":
			r.putAll(version);
			return r;
		default:
			return null;
		}
	}

	/** Page pageNo (from 1) of the matching videos, PAGE_SIZE a page. */
	private JSONObject page(JSONObject r, Predicate<JSONObject> p, int pageNo) {
		JSONArray list = new JSONArray();
		videos.stream().filter(p).skip((pageNo - 1L) * PAGE_SIZE).limit(PAGE_SIZE).forEach(v -> list.add(reply(v)));
		r.put("videos", list);
		return r;
	}

	/** A video as the app reads it: the data less category and steps, with the size of its standard file. */
	private JSONObject reply(JSONObject v) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(v));
		o.remove("category");
		o.remove("steps");
		o.put("fileSize", mediaFile(v.getString("fileUrl")).length());
		return o;
	}

	/** The video's steps numbered from 1: id and sid vid*10+n, code n. */
	private JSONArray steps(JSONObject v) {
		JSONArray out = new JSONArray();
		JSONArray data = v.getJSONArray("steps");
		for (int n = 1; n <= data.size(); n++) {
			JSONObject s = new JSONObject(new LinkedHashMap<String, Object>());
			s.put("id", vid(v) * 10 + n);
			s.put("vid", vid(v));
			s.put("code", n);
			s.put("content", data.getJSONObject(n - 1).getString("content"));
			s.put("category", data.getJSONObject(n - 1).getInteger("category"));
			s.put("sid", vid(v) * 10 + n);
			out.add(s);
		}
		return out;
	}

	/** The number before '-' in the video's id ("1001-wj3deg" is 1001). */
	private static long vid(JSONObject v) {
		String id = v.getString("id");
		return Long.parseLong(id.substring(0, id.indexOf('-')));
	}

	private JSONObject find(String vid) {
		return videos.stream().filter(v -> String.valueOf(vid(v)).equals(vid)).findFirst().orElse(null);
	}

	private long parentOf(long id) {
		for (Object o : site.getJSONArray("categories")) {
			if (((JSONObject) o).getLongValue("id") == id) {
				return ((JSONObject) o).getLongValue("pid");
			}
		}
		return -1;
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** Makes the file at url's path: a 160x120 PNG for .png, else 150–400 KB of bytes seeded by the path. */
	private void make(String url) throws IOException {
		String path = URI.create(url).getPath();
		if (media.containsKey(path)) {
			return;
		}
		File f = new File(dir, path.substring(1).replace('/', '_'));
		f.deleteOnExit();
		if (path.endsWith(".png")) {
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(path.hashCode() & 0xffffff));
			g.fillRect(0, 0, 160, 120);
			g.setColor(Color.WHITE);
			g.fillPolygon(new int[] {65, 65, 100}, new int[] {40, 80, 60}, 3);
			g.dispose();
			ImageIO.write(img, "png", f);
		} else {
			byte[] b = new byte[150000 + Math.floorMod(path.hashCode(), 250000)];
			new Random(path.hashCode()).nextBytes(b);
			Files.write(f.toPath(), b);
		}
		media.put(path, f);
	}

	/** GET or HEAD of a media file; a "bytes=a-b", "bytes=a-" or "bytes=-n" Range gets 206 with Content-Range. */
	private void serve(HttpExchange ex, File f) throws IOException {
		if (f == null || status != 0) {
			ex.sendResponseHeaders(f == null ? 404 : status, -1);
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		int code = 200;
		Headers h = ex.getResponseHeaders();
		String name = f.getName();
		h.set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".flv") ? "video/x-flv" : "application/vnd.android.package-archive");
		h.set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			// Only one well-formed range is read: a list of ranges, or a malformed range that HTTP
			// lets a server ignore, makes Long.parseLong throw here.
			String[] se = range.substring(6).split("-", -1);
			if (se[0].isEmpty()) {
				from = Math.max(0, len - Long.parseLong(se[1]));
			} else {
				from = Long.parseLong(se[0]);
				to = se[1].isEmpty() ? to : Math.min(to, Long.parseLong(se[1]));
			}
			if (from > to) {
				h.set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		long n = to - from + 1;
		if (ex.getRequestMethod().equals("HEAD")) {
			h.set("Content-Length", String.valueOf(n));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, n);
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			OutputStream out = ex.getResponseBody();
			byte[] buf = new byte[8192];
			for (long sent = 0; n > 0;) {
				int r = releases; // before the client can see these bytes, so a release it makes counts
				long at = held;
				int k = in.read(buf, 0, (int) Math.min(Math.min(buf.length, n), at > sent ? at - sent : buf.length));
				if (k <= 0) {
					break;
				}
				out.write(buf, 0, k);
				out.flush();
				n -= k;
				if ((sent += k) == at && !pass(r)) {
					break;
				}
			}
		}
	}
}
