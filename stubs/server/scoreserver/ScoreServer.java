/*
 * Stand-in for the game's score server (http://scores.example/misc/...), which is not to be had
 * here. It keeps the submitted scores in memory and answers the lists that the Score screen asks
 * for. The game reaches it unchanged through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Run: java stubs/server/scoreserver/ScoreServer.java PORT
 *
 * SubScore.aspx?name=&score=&Pid=             keeps a score with today's date
 * getscore.aspx?date=Y-M-D&Pid=&sort=&totalRec= the best totalRec scores of that day, month or
 *                                             year as <Root><Score><name/><score/><countrycode/>
 *                                             </Score>...</Root>, or "No record" when none
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {

	/** The client sends no country, so every score answers this placeholder code. */
	static final String COUNTRY = "ZZ";

	private static final class Entry {
		final String name;
		final int score;
		final String pid;
		final LocalDate date;

		Entry(String name, int score, String pid, LocalDate date) {
			this.name = name;
			this.score = score;
			this.pid = pid;
			this.date = date;
		}
	}

	private final List<Entry> scores = new ArrayList<>();

	/** Starts the server on 127.0.0.1 and the given port (0 picks a free one). */
	public static HttpServer start(int port) throws IOException {
		ScoreServer store = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", store::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Score server on 127.0.0.1:" + server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String body;
		int status = 200;
		try {
			if (path.endsWith("/misc/SubScore.aspx")) {
				body = submit(query);
			} else if (path.endsWith("/misc/getscore.aspx")) {
				body = list(query);
			} else {
				status = 404;
				body = "Not found";
			}
		} catch (RuntimeException e) {
			status = 400;
			body = "Bad request";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String submit(Map<String, String> query) {
		Entry entry = new Entry(query.get("name"), Integer.parseInt(query.get("score")),
				query.get("Pid"), LocalDate.now());
		if (entry.name == null || entry.name.isEmpty()) {
			throw new IllegalArgumentException("name");
		}
		synchronized (scores) {
			scores.add(entry);
		}
		return "Success";
	}

	private String list(Map<String, String> query) {
		String[] ymd = query.get("date").split("-");
		LocalDate date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		String sort = query.get("sort");
		int total = Integer.parseInt(query.get("totalRec"));
		List<Entry> found = new ArrayList<>();
		synchronized (scores) {
			for (Entry e : scores) {
				boolean sameYear = e.date.getYear() == date.getYear();
				boolean sameMonth = sameYear && e.date.getMonthValue() == date.getMonthValue();
				boolean inPeriod = "year".equals(sort) ? sameYear
						: "month".equals(sort) ? sameMonth
						: "day".equals(sort) && sameMonth && e.date.getDayOfMonth() == date.getDayOfMonth();
				if (inPeriod && e.pid != null && e.pid.equals(query.get("Pid"))) {
					found.add(e);
				}
			}
		}
		if (found.isEmpty()) {
			return "No record";
		}
		found.sort(Comparator.comparingInt((Entry e) -> e.score).reversed());
		StringBuilder xml = new StringBuilder("<Root>");
		for (Entry e : found.subList(0, Math.min(total, found.size()))) {
			xml.append("<Score><name>").append(escape(e.name)).append("</name><score>").append(e.score)
					.append("</score><countrycode>").append(COUNTRY).append("</countrycode></Score>");
		}
		return xml.append("</Root>").toString();
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
