// Stand-in for the ValtaNix search service (see README). POST /search takes the form that
// ValtaNixSearchProvider sends (q, page, pageSize, age, minSize, maxSize) and answers
// {"total": N, "maxTotal": M, "results": [...]} from the posts of SearchCatalogue, serving at most
// the first M matches; POST /nzb takes id=<result id> and answers the NZB of that post.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ValtaNixSearchServer implements HttpHandler {

	/** The most matches the service pages through, whatever the total. */
	private static final int MAX_TOTAL = 1000;

	private final SearchCatalogue catalogue;

	private ValtaNixSearchServer(SearchCatalogue catalogue) {
		this.catalogue = catalogue;
	}

	/** Starts the service on localhost at the given port (0 picks a free one) and returns it. */
	public static HttpServer start(int port) throws IOException {
		return SearchCatalogue.serve(port, new ValtaNixSearchServer(new SearchCatalogue()));
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8783);
		System.out.println("ValtaNix search stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			SearchCatalogue.send(exchange, 405, "text/plain", "POST only");
			return;
		}
		Map<String, List<String>> form = SearchCatalogue.readForm(exchange);
		if ("/nzb".equals(exchange.getHttpContext().getPath())) {
			catalogue.sendNzb(exchange, form.get("id"));
			return;
		}
		try {
			Long page = SearchCatalogue.number(form, "page");
			Long pageSize = SearchCatalogue.number(form, "pageSize");
			List<SearchCatalogue.Post> found = catalogue.search(SearchCatalogue.value(form, "q"),
					SearchCatalogue.number(form, "age"), SearchCatalogue.number(form, "minSize"),
					SearchCatalogue.number(form, "maxSize"));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("total", found.size());
			answer.put("maxTotal", MAX_TOTAL);
			answer.put("results", catalogue.results(SearchCatalogue.page(found.subList(0, Math.min(found.size(), MAX_TOTAL)),
					page == null ? 0 : page, pageSize == null ? 100 : pageSize), "ValtaNix"));
			SearchCatalogue.send(exchange, 200, "application/json", new Gson().toJson(answer));
		} catch (IllegalArgumentException e) {
			SearchCatalogue.send(exchange, 400, "text/plain", "Bad search form: " + e.getMessage());
		}
	}
}
