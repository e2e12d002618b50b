// Stand-in for the post index behind the nzbindex and ValtaNix search services (see README): the
// posts that NzbIndexServer and ValtaNixSearchServer search, read from search-catalogue.json beside
// this class, the JSON form of a result and the NZB of a post, plus the form and answer plumbing
// both services share.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchCatalogue {

	static final Charset UTF8 = Charset.forName("UTF-8");
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final List<Post> posts = new ArrayList<Post>();
	/** Ages count back from here. */
	private final long loaded = System.currentTimeMillis();

	SearchCatalogue() throws IOException {
		InputStream in = SearchCatalogue.class.getResourceAsStream("search-catalogue.json");
		if (in == null) {
			throw new IOException("standin/search-catalogue.json not found on the classpath");
		}
		Catalogue catalogue;
		try {
			catalogue = new Gson().fromJson(new InputStreamReader(in, UTF8), Catalogue.class);
		} finally {
			in.close();
		}
		for (Post post : catalogue.posts) {
			if (post.count == 0) {
				posts.add(post);
			}
			for (int n = 1; n <= post.count; n++) {
				posts.add(post.numbered(n));
			}
		}
		// Newest first; the sort is stable, so posts of the same age keep the catalogue's order.
		Collections.sort(posts, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				return Double.compare(a.ageDays, b.ageDays);
			}
		});
	}

	/**
	 * The posts whose name or file names hold every word of the query (case-insensitive; quotes
	 * and semicolons are ignored), no older than maxAgeDays and within the byte bounds; a null
	 * bound does not filter.
	 */
	List<Post> search(String query, Long maxAgeDays, Long minBytes, Long maxBytes) {
		String[] words = query == null ? new String[0]
				: query.replace('"', ' ').replace(";", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<Post> found = new ArrayList<Post>();
		for (Post post : posts) {
			StringBuilder text = new StringBuilder(post.name);
			for (PostFile file : post.files) {
				text.append(' ').append(file.name);
			}
			boolean matches = (maxAgeDays == null || ageMillis(post) <= maxAgeDays * DAY)
					&& (minBytes == null || post.bytes() >= minBytes) && (maxBytes == null || post.bytes() <= maxBytes);
			for (String word : words) {
				matches &= text.toString().toLowerCase(Locale.ROOT).contains(word);
			}
			if (matches) {
				found.add(post);
			}
		}
		return found;
	}

	/** The post with that id, or null. */
	Post find(String id) {
		for (Post post : posts) {
			if (post.id.equals(id)) {
				return post;
			}
		}
		return null;
	}

	/** The 0-based page of the given size; empty past the end. */
	static <T> List<T> page(List<T> all, long page, long size) {
		if (page < 0 || size <= 0) {
			throw new IllegalArgumentException("page must be 0 or more and the page size more than 0");
		}
		long from = Math.min(page * size, all.size());
		return all.subList((int) from, (int) Math.min(from + size, all.size()));
	}

	/** The results as the search services send them; searchProvider names the service. */
	List<Result> results(List<Post> found, String searchProvider) {
		List<Result> results = new ArrayList<Result>();
		for (Post post : found) {
			Result result = new Result();
			result.id = post.id;
			result.name = post.name;
			result.author = post.poster;
			result.newsgroups = post.groups;
			result.age = ageMillis(post);
			result.postedDate = posted(post);
			result.contentType = post.contentType;
			result.numberOfFiles = post.files.length;
			result.sizeInBytes = post.bytes();
			result.searchProvider = searchProvider;
			results.add(result);
		}
		return results;
	}

	/** The NZB of the given posts, one file element per file of each. */
	String nzb(List<Post> wanted) {
		StringBuilder nzb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		nzb.append("<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n");
		nzb.append(" <head><meta type=\"title\">").append(xml(wanted.get(0).name)).append("</meta></head>\n");
		for (Post post : wanted) {
			for (int f = 0; f < post.files.length; f++) {
				PostFile file = post.files[f];
				String subject = post.name + " [" + (f + 1) + "/" + post.files.length + "] - \"" + file.name
						+ "\" yEnc (1/" + file.segments + ")";
				nzb.append(" <file poster=\"").append(xml(post.poster)).append("\" date=\"").append(posted(post) / 1000)
						.append("\" subject=\"").append(xml(subject)).append("\">\n  <groups>");
				for (String group : post.groups) {
					nzb.append("<group>").append(xml(group)).append("</group>");
				}
				nzb.append("</groups>\n  <segments>\n");
				for (int k = 1; k <= file.segments; k++) {
					long bytes = file.bytes / file.segments + (k == file.segments ? file.bytes % file.segments : 0);
					nzb.append("   <segment bytes=\"").append(bytes).append("\" number=\"").append(k).append("\">")
							.append(xml(String.format(file.articles, k))).append("</segment>\n");
				}
				nzb.append("  </segments>\n </file>\n");
			}
		}
		return nzb.append("</nzb>\n").toString();
	}

	private long ageMillis(Post post) {
		return System.currentTimeMillis() - posted(post);
	}

	private long posted(Post post) {
		return loaded - Math.round(post.ageDays * DAY);
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The url-encoded form in the body of a POST, each name with its values in order. */
	/** Starts a search service on localhost at the port (0 picks a free one): its handler answers /search and /nzb. */
	static HttpServer serve(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/search", handler);
		server.createContext("/nzb", handler);
		server.start();
		return server;
	}

	static Map<String, List<String>> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		Map<String, List<String>> form = new HashMap<String, List<String>>();
		for (String pair : new String(buffer.toByteArray(), UTF8).split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				if (!form.containsKey(name)) {
					form.put(name, new ArrayList<String>());
				}
				form.get(name).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The first value of a form field, or null. */
	static String value(Map<String, List<String>> form, String name) {
		return form.containsKey(name) ? form.get(name).get(0) : null;
	}

	/** A whole-number form field, or null when absent; not a number throws NumberFormatException. */
	static Long number(Map<String, List<String>> form, String name) {
		String value = value(form, name);
		return value == null ? null : Long.valueOf(value.trim());
	}

	static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Answers the NZB of the posts with the given ids: 400 without ids, 404 for an unknown one. */
	void sendNzb(HttpExchange exchange, List<String> ids) throws IOException {
		if (ids == null) {
			send(exchange, 400, "text/plain", "No result id given");
			return;
		}
		List<Post> wanted = new ArrayList<Post>();
		for (String id : ids) {
			Post post = find(id);
			if (post == null) {
				send(exchange, 404, "text/plain", "No result with id " + id);
				return;
			}
			wanted.add(post);
		}
		send(exchange, 200, "application/x-nzb", nzb(wanted));
	}

	private static class Catalogue {
		List<Post> posts;
	}

	static class Post {
		String id;
		int count;
		String name;
		String poster;
		String[] groups;
		double ageDays;
		String contentType;
		PostFile[] files;

		long bytes() {
			long bytes = 0;
			for (PostFile file : files) {
				bytes += file.bytes;
			}
			return bytes;
		}

		/** Post n of a post standing for several, {n} in its texts replaced by n. */
		Post numbered(int n) {
			String number = String.valueOf(n);
			Post post = new Post();
			post.id = id.replace("{n}", number);
			post.name = name.replace("{n}", number);
			post.poster = poster;
			post.groups = groups;
			post.ageDays = ageDays;
			post.contentType = contentType;
			post.files = new PostFile[files.length];
			for (int f = 0; f < files.length; f++) {
				post.files[f] = new PostFile();
				post.files[f].name = files[f].name.replace("{n}", number);
				post.files[f].bytes = files[f].bytes;
				post.files[f].segments = files[f].segments;
				post.files[f].articles = files[f].articles.replace("{n}", number);
			}
			return post;
		}
	}

	private static class PostFile {
		String name;
		long bytes;
		int segments;
		/** The message id of segment k, with %d for k. */
		String articles;
	}

	/** One search result; the field names are the JSON keys the search providers read. */
	static class Result {
		String id;
		String name;
		String author;
		String[] newsgroups;
		/** Milliseconds since posting. */
		long age;
		/** Milliseconds since the epoch. */
		long postedDate;
		String contentType;
		int junkScore;
		int numberOfFiles;
		long sizeInBytes;
		String searchProvider;
	}
}
