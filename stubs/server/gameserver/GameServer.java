package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's server (not part of this project), on 127.0.0.1: GET serves the files of
 * a folder, honouring "Range: bytes=N-" with 206; POST /order checks an order, answering 200 only
 * for one that markPaid was given and 402 for any other. Run alone it refuses every order:
 * java stubs/server/gameserver/GameServer.java PORT FOLDER
 */
public class GameServer {
	private final HttpServer server;
	private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

	public GameServer(int port, final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			if ("POST".equals(exchange.getRequestMethod()) && "/order".equals(exchange.getRequestURI().getPath())) {
				String order = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				reply(exchange, paidOrders.contains(order) ? 200 : 402, new byte[0]);
				return;
			}
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				reply(exchange, 404, new byte[0]);
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range == null) {
				reply(exchange, 200, data);
				return;
			}
			int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			reply(exchange, 206, Arrays.copyOfRange(data, from, data.length));
		});
		server.start();
	}

	/** A test's own call: the payment of this order went through. */
	public void markPaid(String orderJson) {
		paidOrders.add(orderJson);
	}

	public void stop() {
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Integer.parseInt(args[0]), new File(args[1]));
	}
}
