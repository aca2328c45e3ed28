package stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small working replacement of the app's survey server, for runs and tests on this
 * machine. It listens on 127.0.0.1 and speaks the app's own encrypted protocol (see
 * Crypto) with a key pair it makes at start; its state is kept in memory, read from
 * stubs/data/seed.json. Paths:
 *   /survey_mobile_interface_1.th   POST: the service codes (Services); GET: 200, the app's ping
 *   /rs_mobile_upload.th?filename=  POST of a file's bytes (HttpUpload); the reply is plain JSON
 *   /images/award/NAME.gif          gift pictures (a solid-colour placeholder per item)
 *   the seed's apkurl               the update file (a placeholder package)
 * Run: java stub.SurveyServer [port]  (default 8090); it prints the two settings that point
 * the app at it, -Dlanbefen.server and -Dlanbefen.rsaPublicKey.
 */
public class SurveyServer {

	public static final String INTERFACE = "/survey_mobile_interface_1.th";
	public static final String UPLOAD = "/rs_mobile_upload.th";
	public static final String IMAGES = "/images/award/";

	private final Crypto crypto;
	private final Store store;
	private final Services services;
	private final Map<String, String> sessions = new HashMap<String, String>();	// JSESSIONID -> 用户名
	private HttpServer http;
	private boolean verbose;

	public static void main(String[] args) throws Exception {
		SurveyServer s = new SurveyServer(new File("stubs/data/seed.json"));
		s.verbose = true;
		s.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Survey server at " + s.baseUrl() + " -- run the app with:");
		System.out.println("-Dlanbefen.server=" + s.baseUrl() + " -Dlanbefen.rsaPublicKey=" + s.publicKey());
	}

	/** Starts a server on the given port (0: a free one), seeded from stubs/data/seed.json. */
	public static SurveyServer start(int port) throws Exception {
		SurveyServer s = new SurveyServer(new File("stubs/data/seed.json"));
		s.listen(port);
		return s;
	}

	public SurveyServer(File seed) throws Exception {
		crypto = new Crypto();
		store = new Store(seed);
		services = new Services(store);
	}

	/** Listens on the port (0: a free one); after stop() it may listen again, keeping its state. */
	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(INTERFACE, this::service);
		http.createContext(UPLOAD, this::upload);
		http.createContext(IMAGES, this::image);
		http.createContext(store.apkurl, this::apk);
		http.createContext("/", ex -> send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)));
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public String publicKey() {
		return crypto.publicKey();
	}

	public Crypto crypto() {
		return crypto;
	}

	public Store store() {
		return store;
	}

	@SuppressWarnings("unchecked")
	private void service(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String sid = sessionId(ex.getRequestHeaders().getFirst("Cookie"));
		Map<String, Object> reply = new HashMap<String, Object>();
		try {
			Map<String, Object> req = (Map<String, Object>) JSONValue.parseWithException(
					crypto.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			long code = (Long) ((Map<String, Object>) req.get("head")).get("code");
			Map<String, Object> body = req.get("body") == null ? new HashMap<String, Object>() : (Map<String, Object>) req.get("body");
			Services.Reply r;
			synchronized (store) {
				r = services.call(code, body, sessions.get(sid));
				if (r.login != null) {
					sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
					sessions.put(sid, r.login);
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
				}
			}
			if (verbose)
				System.out.println(code + " " + body.get("username") + " -> " + r.success + " " + r.message);
			Map<String, Object> head = new HashMap<String, Object>();
			head.put("success", r.success);
			head.put("code", code);
			head.put("message", r.message);
			reply.put("head", head);
			if (r.body != null)
				reply.put("body", r.body);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			send(ex, 200, "text/plain; charset=UTF-8", crypto.encode(JSONValue.toJSONString(reply)).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	// HttpUpload: 文件原始字节, 文件名在 ?filename= 里; 回复不加密的 JSON
	private void upload(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String name = q == null ? "" : URLDecoder.decode(q.replaceFirst("^.*?filename=([^&]*).*$", "$1"), "UTF-8");
		Map<String, Object> head = new HashMap<String, Object>();
		head.put("code", 315L);
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("head", head);
		if (!"POST".equals(ex.getRequestMethod()) || name.isEmpty()) {
			head.put("success", 0L);
			head.put("message", "上传失败");
		} else {
			byte[] content = ex.getRequestBody().readAllBytes();
			String path;
			synchronized (store) {
				path = services.upload(sessions.get(sessionId(ex.getRequestHeaders().getFirst("Cookie"))), name, content);
			}
			if (verbose)
				System.out.println("upload " + name + " -> " + path);
			reply.put("body", Store.record("path", path));
			head.put("success", 1L);
			head.put("message", "上传成功");
		}
		send(ex, 200, "text/plain; charset=UTF-8", JSONValue.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
	}

	// 奖品图片: 每个商品一张纯色小图
	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(IMAGES.length()).replaceFirst("^/+", "").replaceFirst("\\.gif$", "");
		boolean known = false;
		for (Map<String, Object> it : store.items.values())
			known |= name.equals(it.get("pic"));
		if (!known) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "gif", out);
		send(ex, 200, "image/gif", out.toByteArray());
	}

	// 更新包: 只含一个说明文件的占位包
	private void apk(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("placeholder update package, version " + store.version + "\n").getBytes(StandardCharsets.UTF_8));
		}
		send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
	}

	// 客户端把整条 Set-Cookie 值放回 Cookie 头
	private static String sessionId(String cookie) {
		if (cookie != null)
			for (String part : cookie.split(";"))
				if (part.trim().startsWith("JSESSIONID="))
					return part.trim().substring("JSESSIONID=".length());
		return null;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
