// Stand-in for the game's three web servers, which are not part of this project: the thumbs
// server (world.thumbs), the ad upload host (mini.ads.Tweet) and the error report receiver
// (fenlanix.ErrorReportClient). The game reaches it as its HTTP proxy, started with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so the addresses in the code stay as they are;
// requests are routed by host and path and nothing is ever forwarded anywhere.
// Run: java -cp <game classes> servers.StandInServer [port] [data directory]
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	public static final String THUMBS_HOST = "www.thumbs-server.example";
	public static final String UPLOAD_HOST = "www.upload-host.example";
	public static final String ERROR_REPORT_HOST = "www.error-reports.example";

	/** Thumbs rows: the index is the position in these lists, the row a World constant name. */
	private final List<String> worlds = new ArrayList<>();
	private final List<int[]> counts = new ArrayList<>();

	private final File dataDirectory;
	private final HttpServer server;
	private int received = 0;

	public StandInServer(int port, File dataDirectory) throws IOException {
		this.dataDirectory = dataDirectory;
		for (String world : worldNames()) {
			worlds.add(world);
			counts.add(new int[2]);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File dir = new File(args.length > 1 ? args[1] : "stand-in-data");
		StandInServer s = new StandInServer(port, dir);
		s.start();
		System.out.println("Stand-in servers on 127.0.0.1:" + s.getPort() + ", " + s.worlds.size() + " thumbs rows, uploads and reports kept in " + dir.getAbsolutePath());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The World constants, read without initializing the enum, so the stand-in starts no game code.
	 */
	private static List<String> worldNames() {
		List<String> names = new ArrayList<>();
		try {
			Class<?> world = Class.forName("world.World", false, StandInServer.class.getClassLoader());
			for (Field f : world.getDeclaredFields()) {
				if (f.isEnumConstant())
					names.add(f.getName());
			}
		} catch (ClassNotFoundException e) {
			System.err.println("world.World is not on the class path; the thumbs server has no rows.");
		}
		return names;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// Through a proxy the request line holds the absolute URI; sent directly, the Host
			// header names the server.
			String host = ex.getRequestURI().getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') >= 0)
					host = host.substring(0, host.indexOf(':'));
			}
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			System.out.println(ex.getRequestMethod() + " " + host + path + " (" + body.length + " bytes)");

			if (THUMBS_HOST.equalsIgnoreCase(host)) {
				if (path.equals("/Thumbs/selectAllFeedback.php"))
					reply(ex, 200, selectAll());
				else if (path.equals("/Thumbs/selectFeedback.php"))
					thumbs(ex, body, false);
				else if (path.equals("/Thumbs/insertThumb.php"))
					thumbs(ex, body, true);
				else
					reply(ex, 404, "Not found");
			}
			else if (UPLOAD_HOST.equalsIgnoreCase(host) && path.equals("/BorgusCom/borgusCom.php") && ex.getRequestMethod().equals("POST")) {
				File f = keep("ad", ".multipart", body);
				reply(ex, 200, "Received " + f.getName());
			}
			else if (ERROR_REPORT_HOST.equalsIgnoreCase(host) && path.equals("/ErrorReports/upload.php") && ex.getRequestMethod().equals("POST")) {
				keep("error-report", ".txt", body);
				reply(ex, 200, "OK");
			}
			else {
				reply(ex, 404, "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "Error: " + e);
		}
	}

	/** "WORLD,up,down,index;" for every row. */
	private synchronized String selectAll() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < worlds.size(); i++) {
			int[] c = counts.get(i);
			sb.append(worlds.get(i)).append(',').append(c[0]).append(',').append(c[1]).append(',').append(i).append(';');
		}
		return sb.toString();
	}

	/**
	 * selectFeedback answers "up,down"; insertThumb adds adjustLikes and adjustDislikes, never going
	 * below zero, and answers "0;up,down".
	 */
	private void thumbs(HttpExchange ex, byte[] body, boolean insert) throws IOException {
		Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
		String answer;
		synchronized (this) {
			int index;
			try {
				index = Integer.parseInt(form.get("thumbsIndex"));
			} catch (NumberFormatException e) {
				index = -1;
			}
			if (index < 0 || index >= counts.size()) {
				answer = null;
			} else {
				int[] c = counts.get(index);
				if (insert) {
					c[0] = Math.max(0, c[0] + Integer.parseInt(form.getOrDefault("adjustLikes", "0")));
					c[1] = Math.max(0, c[1] + Integer.parseInt(form.getOrDefault("adjustDislikes", "0")));
				}
				answer = (insert ? "0;" : "") + c[0] + "," + c[1];
			}
		}
		if (answer == null)
			reply(ex, 400, "Bad thumbsIndex");
		else
			reply(ex, 200, answer);
	}

	private static Map<String, String> parseForm(String data) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : data.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	private synchronized File keep(String kind, String suffix, byte[] body) throws IOException {
		dataDirectory.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		File f = new File(dataDirectory, kind + "-" + stamp + "-" + (++received) + suffix);
		Files.write(f.toPath(), body);
		System.out.println("Kept " + f);
		return f;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) >= 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
