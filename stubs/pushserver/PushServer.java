/*
 * Stand-in for the game's push server, which is not in this repository. It listens where pushHost
 * in src/main/res/raw/androidpush.properties points, answers every POST with the JSON of the file
 * it is given, and prints each request's form fields.
 *
 *     java stubs/pushserver/PushServer.java stubs/pushserver/reply.json
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class PushServer {
	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream("src/main/res/raw/androidpush.properties")) {
			props.load(in);
		}
		URI pushHost = URI.create(props.getProperty("pushHost"));
		byte[] reply = Files.readAllBytes(Paths.get(args[0]));

		HttpServer server = HttpServer.create(new InetSocketAddress(pushHost.getHost(), pushHost.getPort()), 0);
		server.createContext(pushHost.getPath(), exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("POST " + exchange.getRequestURI());
			for (String field : form.split("&")) {
				System.out.println("  " + URLDecoder.decode(field, StandardCharsets.UTF_8));
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		System.out.println("Push server stand-in listening at " + pushHost);
	}
}
