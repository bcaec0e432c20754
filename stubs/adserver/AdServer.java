// Stand-in for the ad network's server, which is not part of this game and not rebuilt here.
// It serves on 127.0.0.1 the paths that unnamed.AdLoader calls; the game's JVM reaches it with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Start: java stubs/adserver/AdServer.java <port> [full|none]
//   full: ads are shown full screen (ShowAt full); none: no ad is ever found.
package adserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class AdServer implements HttpHandler {

	private final String mode;
	private final PrintStream log;
	private final Map<String, String> userAgents = new HashMap<String, String>();

	private AdServer(String mode, PrintStream log) {
		this.mode = mode;
		this.log = log;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "", System.out);
	}

	// port 0 takes a free port; the server's address tells which
	public static HttpServer start(int port, String mode, PrintStream log) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new AdServer(mode, log));
		server.start();
		log.println("AdServer: ad server stand-in on 127.0.0.1:" + server.getAddress().getPort() + " " + mode);
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/Advertisement/1.1/";
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		log.println("AdServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ " User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent"));
		String type = "text/plain";
		byte body[];
		if (path.endsWith("/GetUserAgent")) {
			String userAgent = userAgents.get(query.get("model"));
			body = (userAgent == null ? "false" : userAgent).getBytes("UTF-8");
		} else if (path.endsWith("/SetUserAgent")) {
			userAgents.put(query.get("model"), exchange.getRequestHeaders().getFirst("User-Agent"));
			body = "true".getBytes("UTF-8");
		} else if (path.endsWith("/GetAds")) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			log.println("AdServer: posted " + form);
			String aid = form.getOrDefault("aid", "");
			boolean found = !aid.isEmpty() && !mode.equals("none");
			String text = "Ad " + aid + ", " + form.get("AppStore") + "/" + form.get("wrapper");
			type = "application/json";
			body = ("{\"url\":\"" + (found ? base + "Click?aid=" + aid : "")
					+ "\",\"image\":\"" + (found ? base + "Image?width=" + form.get("width") : "")
					+ "\",\"type\":\"banner\",\"text\":\"" + (found ? text.replace("\\", "\\\\").replace("\"", "\\\"") : "")
					+ "\",\"ShowAt\":\"" + (mode.equals("full") ? "full" : "top")
					+ "\",\"isAdFound\":\"" + found
					+ "\",\"BeaconURL\":\"" + (found ? base + "Beacon?aid=" + aid : "false") + "\"}").getBytes("UTF-8");
		} else if (path.endsWith("/Image")) {
			exchange.getResponseHeaders().set("Location", base + "Image.png?width=" + query.get("width"));
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		} else if (path.endsWith("/Image.png")) {
			BufferedImage image = new BufferedImage(Integer.parseInt(query.get("width")), 24, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.ORANGE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.BLACK);
			g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			type = "image/png";
			body = png.toByteArray();
		} else if (path.endsWith("/Beacon") || path.endsWith("/Click")) {
			body = "OK".getBytes("UTF-8");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static Map<String, String> parse(String pairs) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (pairs != null)
			for (String pair : pairs.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		return values;
	}
}
