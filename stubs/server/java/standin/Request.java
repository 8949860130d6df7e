package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One request as a handler sees it.
 */
public final class Request {

    public final String path;
    /** The body as sent. */
    public final byte[] bytes;
    private final HttpExchange exchange;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        try (InputStream in = exchange.getRequestBody()) {
            this.bytes = StandInServer.readAll(in);
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A full URL on this server for the path, as the app must get links to served pages. */
    public String url(String path) {
        return "http://" + header("Host") + path;
    }

    /** A parameter of the URL's query, or null. */
    public String param(String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The logged-in user's token, or null. */
    public String token() {
        return header("token");
    }

    /** The JSON body; an empty object when there is none. */
    public JsonObject json() {
        return bytes.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
