/*
 * Backend stand-in: a small working replacement of the app's SOAP server and image hosts (the real ones
 * cannot be had). One JDK HTTP server answers the SOAP operations by name on every .asmx path, whatever
 * the host (the app reaches it through http.proxyHost/http.proxyPort), and serves stored and seeded files
 * by path (/avatar/..., /UserPhotos/...). Data live in memory; what the server owns comes from seed.xml.
 * Run: java -cp <test classpath> backend.Server [port]
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Server {
	/** One SOAP operation. */
	interface Op {
		Object call(Soap.Params p) throws Soap.Fault;
	}

	private final HttpServer http;
	private final Map<String, Op> ops = new HashMap<>();
	final Files files = new Files();
	final Seed seed = new Seed();
	final Accounts accounts;
	final Catalog catalog;
	final Notices notices;
	final People people;
	final Album album;
	final Rewards rewards;
	final Events events;
	final Questions questions;
	final Groups groups;

	private Server(int port) throws IOException {
		accounts = new Accounts(this);
		catalog = new Catalog(this);
		notices = new Notices(this);
		people = new People(this);
		album = new Album(this);
		rewards = new Rewards(this);
		events = new Events(this);
		questions = new Questions(this);
		groups = new Groups(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
	}

	/** Starts a server on the port (0 = any free port). */
	public static Server start(int port) throws IOException {
		Server server = new Server(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Offers a new app version on the update server (seed.xml holds the one offered at start). */
	public void publishVersion(int code, String name, String apk) {
		catalog.version(code, name, apk);
	}

	public void stop() {
		http.stop(0);
	}

	void register(String operation, Op op) {
		ops.put(operation, op);
	}

	/** Date-times as the .NET service writes them. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		int status = 200;
		String type = "text/xml; charset=utf-8";
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				Soap.Params params = Soap.parse(readAll(exchange.getRequestBody()));
				Op op = ops.get(params.operation);
				String xml;
				if (op == null) {
					status = 500;
					xml = Soap.fault("unknown operation " + params.operation);
				} else {
					try {
						Object result;
						synchronized (this) {
							result = op.call(params);
						}
						xml = Soap.reply(params, result);
					} catch (Soap.Fault f) {
						status = 500;
						xml = Soap.fault(f.getMessage());
					}
				}
				answer = xml.getBytes("UTF-8");
			} else {
				String path = exchange.getRequestURI().getPath();
				answer = files.get(path.substring(1));
				if (answer == null) {
					status = 404;
					answer = new byte[0];
				}
				type = Files.contentType(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = Soap.fault(String.valueOf(e)).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8070);
		System.out.println("backend stand-in on 127.0.0.1:" + server.port());
	}
}
