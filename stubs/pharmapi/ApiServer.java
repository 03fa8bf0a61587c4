// Stand-in for the pharmacy's web API, which cannot be had here: an HTTP server on a loopback port
// that answers the paths com.peldarex.pharmPro.API builds, from the regions and prices in its data
// file (stubs/pharmapi/data.txt), and records and prints the orders and missing-drug reports it gets.
package pharmapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private static final String ROOT = "/pharm/v1/";

    /** Each order as "region name|address|phone|comment|drugs", in the order they came. */
    public final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
    /** Each missing drug's name, in the order the reports came. */
    public final List<String> notFound = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> info = new LinkedHashMap<String, String>();
    private final Map<String, Integer> prices = new HashMap<String, Integer>();
    private HttpServer server;

    public ApiServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split(" ", 3);
            if (parts[0].equals("region")) {
                info.put(parts[1], parts[2]);
            } else if (parts[0].equals("price")) {
                String[] idPrice = parts[2].split(" ");
                prices.put(parts[1] + "/" + idPrice[0], Integer.parseInt(idPrice[1]));
            }
        }
    }

    /** Starts on a free loopback port and returns the base URL for API._baseUrl. */
    public String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
        return "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        List<String> answer = null;
        int status = 200;
        if (auth == null || !auth.startsWith("Basic "))
            status = 401;
        else if (path.endsWith(".html"))
            answer = answer(path.substring(0, path.length() - 5).split("/"), form(exchange));
        if (status == 200 && answer == null)
            status = 404;
        byte[] body = answer == null ? new byte[0]
                : String.join("\n", answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<String> answer(String[] path, Map<String, String> form) {
        List<String> lines = new ArrayList<String>();
        String action = path[0];
        if (action.equals("get-regions") && path.length == 1) {
            lines.addAll(info.keySet());
        } else if (action.equals("get-price") && path.length == 3) {
            Integer price = prices.get(path[1] + "/" + path[2]);
            if (price != null)
                lines.add(String.valueOf(price));
        } else if (action.equals("info")) {
            String text = info.get(path.length > 1 ? path[1] : "");
            if (text != null)
                lines.add(text);
        } else if (action.equals("post-order") && path.length == 2 && form.containsKey("drugs")) {
            String region = path[1];
            int total = 0;
            for (String drug : form.get("drugs").split(",")) {
                String[] idCount = drug.split("-");
                Integer price = prices.get(region + "/" + idCount[0]);
                if (idCount.length == 2 && price != null)
                    total += price * Integer.parseInt(idCount[1]);
            }
            String order = region + " " + form.get("name") + "|" + form.get("address") + "|"
                    + form.get("phone") + "|" + form.get("comment") + "|" + form.get("drugs");
            orders.add(order);
            System.out.println("API stand-in: order " + orders.size() + ": " + order + ", total " + total);
            lines.add("order " + orders.size());
            lines.add("total " + total);
        } else if (action.equals("post-notfound") && path.length == 1 && form.containsKey("drug")) {
            notFound.add(form.get("drug"));
            System.out.println("API stand-in: missing drug reported: " + form.get("drug"));
            lines.add(String.valueOf(Collections.frequency(notFound, form.get("drug"))));
        } else {
            return null;
        }
        return lines;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
