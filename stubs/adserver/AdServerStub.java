/*
 * Stand-in for the ad server, which can't be had here: a small working server on loopback with the same
 * wire format (getAds.php, report.php) over a catalogue of made-up ads, serving their icons, banners and
 * app files itself. Point the SDK at it with pref "server" = origin().
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class AdServerStub {
	public static final int PAGE_SIZE = 6;
	/** the path and query of every request answered, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	private final String origin;
	private final int ads;

	/** Listens on a free loopback port with a catalogue of that many ads, ids 101, 102, ... */
	public AdServerStub(int ads) throws IOException {
		this.ads = ads;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		origin = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	public String origin() {
		return origin;
	}

	public void stop() {
		server.stop(0);
	}

	public static String name(int id) {
		return "App " + id;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		try {
			if (path.equals("/getAds.php")) {
				answer(exchange, 200, page(Integer.parseInt(param(query, "page"))).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/report.php")) {
				answer(exchange, 200, "{\"ok\":1}".getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".png")) {
				answer(exchange, 200, png(Integer.parseInt(path.replaceAll("\\D", ""))));
			} else if (path.startsWith("/files/app")) {
				answer(exchange, 200, ("apk of " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		} catch (Exception e) {
			answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** page N holds ads 6(N-1) .. 6N-1 of the catalogue; a message when it holds none */
	private JSONObject page(int page) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = PAGE_SIZE * (page - 1); i < Math.min(ads, PAGE_SIZE * page); i++) {
			int id = 101 + i;
			list.put(new JSONObject().put("id", String.valueOf(id)).put("name", name(id))
					.put("intro", "Intro of " + name(id)).put("package", "com.example.app" + id)
					.put("icon", origin + "/files/icon" + id + ".png").put("bigpic", origin + "/files/banner" + id + ".png")
					.put("appurl", origin + "/files/app" + id + ".apk"));
		}
		if (list.length() == 0) {
			return new JSONObject().put("msg", "no more ads");
		}
		return new JSONObject().put("size", ads).put("ads", list);
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** a small image in a colour of its own for each number */
	private static byte[] png(int n) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((n % 12) / 12f, 0.7f, 0.9f);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
