/*
 * Stand-in for the game's web server, which no run can reach. Under /games/uploads/ it
 * serves the files of its folder as they were last saved (the query string ignored), and
 * saveFile.php?title=&ext=&folder= stores the multipart part named "data" as
 * folder/title.ext and replies with that path. It starts with an empty cave/hiscore.txt.
 *
 * Usage: java HiScoreServer PORT FOLDER
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HiScoreServer {

	static final String UPLOADS = "/games/uploads/";

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
	}

	public static HttpServer start(int port, Path root) throws IOException {
		Path table = root.resolve("cave/hiscore.txt");
		Files.createDirectories(table.getParent());
		if (!Files.exists(table)) Files.createFile(table);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(UPLOADS, exchange -> {
			String name = exchange.getRequestURI().getPath().substring(UPLOADS.length());
			if (name.equals("saveFile.php")) save(exchange, root);
			else {
				Path file = root.resolve(name);
				if (Files.isRegularFile(file)) reply(exchange, 200, Files.readAllBytes(file));
				else reply(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return server;
	}

	static void save(HttpExchange exchange, Path root) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String name = query.get("folder") + "/" + query.get("title") + "." + query.get("ext");
		Path file = root.resolve(name);
		for (String part : body.split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd != -1 && part.substring(0, headersEnd).contains("name=\"data\"")) {
				// the part's bytes end with the line break before the next boundary
				Files.createDirectories(file.getParent());
				Files.write(file, part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				reply(exchange, 200, name.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		reply(exchange, 400, new byte[0]);
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
