// Stand-in for the nzbindex search service (see README). POST /search takes the form that
// NzbIndexSearchProvider sends (q, p, max, age, minsize, maxsize) and answers
// {"total": N, "results": [...]} from the posts of SearchCatalogue; POST /nzb takes r[]=<result id>
// (once or more) and answers the NZB of those posts.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NzbIndexServer implements HttpHandler {

	private final SearchCatalogue catalogue;

	private NzbIndexServer(SearchCatalogue catalogue) {
		this.catalogue = catalogue;
	}

	/** Starts the service on localhost at the given port (0 picks a free one) and returns it. */
	public static HttpServer start(int port) throws IOException {
		return SearchCatalogue.serve(port, new NzbIndexServer(new SearchCatalogue()));
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8782);
		System.out.println("nzbindex stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			SearchCatalogue.send(exchange, 405, "text/plain", "POST only");
			return;
		}
		Map<String, List<String>> form = SearchCatalogue.readForm(exchange);
		if ("/nzb".equals(exchange.getHttpContext().getPath())) {
			catalogue.sendNzb(exchange, form.get("r[]"));
			return;
		}
		try {
			Long page = SearchCatalogue.number(form, "p");
			Long max = SearchCatalogue.number(form, "max");
			List<SearchCatalogue.Post> found = catalogue.search(SearchCatalogue.value(form, "q"),
					SearchCatalogue.number(form, "age"), SearchCatalogue.number(form, "minsize"),
					SearchCatalogue.number(form, "maxsize"));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("total", found.size());
			answer.put("results", catalogue.results(
					SearchCatalogue.page(found, page == null ? 0 : page, max == null ? 25 : max), "NzbIndex"));
			SearchCatalogue.send(exchange, 200, "application/json", new Gson().toJson(answer));
		} catch (IllegalArgumentException e) {
			SearchCatalogue.send(exchange, 400, "text/plain", "Bad search form: " + e.getMessage());
		}
	}
}
