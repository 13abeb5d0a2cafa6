/*
 * Stand-in for the public futures quote service, which can't be reached from here: a small HTTP
 * server on 127.0.0.1 that answers GET /list=CODE,CODE,... with one line per code, in the request's
 * order, as var hq_str_CODE="f1,...,f14"; from a quote table read from a text file (a line per
 * code: the code, a space, its 14 fields). A code that it doesn't hold gets var hq_str_CODE="";
 *
 * Run on its own: java stubs/QuoteServiceStub.java PORT FILE (port 0: any free one).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class QuoteServiceStub {

	private final Map<String, String> quotes = new HashMap<>();
	private final HttpServer server;

	public QuoteServiceStub(int port, Path quoteFile) throws IOException {
		for (String line : Files.readAllLines(quoteFile, StandardCharsets.UTF_8)) {
			String[] codeAndFields = line.trim().split(" ", 2);
			if (codeAndFields.length == 2)
				quotes.put(codeAndFields[0], codeAndFields[1].trim());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** Starts one on any free port with stubs/quotes.txt, and points the client's sinastock.url at it. */
	public static QuoteServiceStub serveQuotes() throws IOException {
		QuoteServiceStub stub = new QuoteServiceStub(0, Paths.get("stubs/quotes.txt"));
		System.setProperty("sinastock.url", stub.getListUrl());
		return stub;
	}

	/** The address before the codes, as the client's sinastock.url takes it. */
	public String getListUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/list=";
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		StringBuilder body = new StringBuilder();
		int status = 404;
		if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/list=")) {
			status = 200;
			for (String code : path.substring("/list=".length()).split(","))
				body.append("var hq_str_").append(code).append("=\"")
						.append(quotes.getOrDefault(code, "")).append("\";\n");
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		QuoteServiceStub stub = new QuoteServiceStub(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Quote service stand-in: " + stub.getListUrl() + "CODE,CODE,...");
	}
}
