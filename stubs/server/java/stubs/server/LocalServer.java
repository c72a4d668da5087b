/*
 * Answers, on the loopback address only, the three URL paths the app fetches: pages of playlist
 * items built from playlistItems.json, and PDF and JPEG files read from folders under data. Each
 * handler checks the method and its input, then replies through send, with failures going through
 * sendError.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the servers the app reaches by URL: the YouTube Data API playlistItems list, its
 * thumbnail image host and the schedule PDF host. Serves them on this machine from the data files
 * in stubs/server/data.
 */
public class LocalServer {
    private static final File DATA = new File("stubs/server/data");
    private static final int DEFAULT_MAX_RESULTS = 5;
    private static final int LARGEST_MAX_RESULTS = 50;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        final int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving " + DATA.getAbsolutePath() + " on http://127.0.0.1:" + port);
    }

    /**
     * Starts the server on the loopback address.
     *
     * @param port the port, 0 for any free one
     * @return the port it listens on
     */
    public static int start(int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/playlistItems", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                servePlaylistItems(exchange);
            }
        });
        server.createContext("/pdf_files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange, "pdf_files", "application/pdf");
            }
        });
        server.createContext("/vi/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange, "vi", "image/jpeg");
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * One page of a playlist's items from playlistItems.json (playlist id -> items): maxResults
     * items (5 unless given, at most 50) from the one the pageToken names, and nextPageToken /
     * prevPageToken naming the pages around it. Thumbnail urls that the data gives as paths on this
     * server are made whole with the address the request was sent to.
     */
    private static void servePlaylistItems(HttpExchange exchange) throws IOException {
        final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        final String playlistId = query.get("playlistId");
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        // Unlike the YouTube Data API, no key parameter or other credential is checked, and part
        // only has to be present: its value is ignored and each item is returned whole.
        if (query.get("part") == null || playlistId == null) {
            sendError(exchange, 400, "Parameters part and playlistId are required");
            return;
        }
        final int maxResults;
        try {
            maxResults = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : DEFAULT_MAX_RESULTS;
        } catch (NumberFormatException x) {
            sendError(exchange, 400, "Invalid maxResults " + query.get("maxResults"));
            return;
        }
        if (maxResults < 0 || maxResults > LARGEST_MAX_RESULTS) {
            sendError(exchange, 400, "Invalid maxResults " + maxResults);
            return;
        }
        final JsonNode items = MAPPER.readTree(new File(DATA, "playlistItems.json")).get(playlistId);
        if (items == null || !items.isArray()) {
            sendError(exchange, 404, "Playlist " + playlistId + " not found");
            return;
        }
        final int start = pageStart(query.get("pageToken"));
        if (start < 0 || (start > 0 && start >= items.size())) {
            sendError(exchange, 404, "Page " + query.get("pageToken") + " not found");
            return;
        }
        final int end = Math.min(start + maxResults, items.size());

        final ObjectNode response = MAPPER.createObjectNode();
        // The API's response also carries an etag, which is left out here.
        response.put("kind", "youtube#playlistItemListResponse");
        if (maxResults > 0 && end < items.size()) {
            // The API's page tokens are opaque; these are readable, p followed by the start index,
            // so p10 begins at the eleventh item.
            response.put("nextPageToken", pageToken(end));
        }
        if (start > 0) {
            response.put("prevPageToken", pageToken(Math.max(0, start - Math.max(maxResults, 1))));
        }
        final ObjectNode pageInfo = response.putObject("pageInfo");
        pageInfo.put("totalResults", items.size());
        pageInfo.put("resultsPerPage", maxResults);
        final ArrayNode page = response.putArray("items");
        final String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        for (int i = start; i < end; i++) {
            final JsonNode item = items.get(i).deepCopy();
            for (JsonNode thumbnail : item.path("snippet").path("thumbnails")) {
                if (thumbnail.path("url").asText().startsWith("/")) {
                    ((ObjectNode) thumbnail).put("url", self + thumbnail.path("url").asText());
                }
            }
            page.add(item);
        }
        send(exchange, 200, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(response));
    }

    /** The index of the first item of the page a token names ("p" and that index; no token: the first page), or -1 */
    private static int pageStart(String token) {
        if (token == null || token.isEmpty()) {
            return 0;
        }
        if (token.matches("p(0|[1-9][0-9]{0,8})")) {
            return Integer.parseInt(token.substring(1));
        }
        return -1;
    }

    private static String pageToken(int start) {
        return "p" + start;
    }

    /** A file of data/<folder> by its path below /<folder>/ */
    private static void serveFile(HttpExchange exchange, String folder, String contentType) throws IOException {
        final String name = exchange.getRequestURI().getPath().substring(folder.length() + 2);
        final File file = new File(new File(DATA, folder), name);
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
        } else if (name.isEmpty() || name.contains("..") || name.startsWith(".") || !file.isFile()) {
            sendError(exchange, 404, "File " + name + " not found");
        } else {
            send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        final Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    query.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        return query;
    }

    /** An error in the API's form: {"error": {"code": ..., "message": ...}} */
    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        final ObjectNode body = MAPPER.createObjectNode();
        final ObjectNode error = body.putObject("error");
        error.put("code", code);
        error.put("message", message);
        send(exchange, code, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
