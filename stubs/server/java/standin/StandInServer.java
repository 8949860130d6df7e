package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Plays the app's server on 127.0.0.1. Each area (listed in META-INF/services/standin.Area)
 * registers its paths; a handler computes the reply's data from the request and the State, or
 * throws Failure. Replies are the envelope {code, msg, data} with code 200 on success.
 */
public final class StandInServer {

    /** Computes the data of a successful reply. */
    public interface Handler {
        Object handle(Request request);
    }

    /** The body of a file the server names, or null when it names no file at the request's path. */
    public interface FileHandler {
        byte[] file(Request request) throws IOException;
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, FileHandler> files = new HashMap<>();
    private final State state = new State();
    private HttpServer server;

    public StandInServer() {
        for (Area area : ServiceLoader.load(Area.class, Area.class.getClassLoader())) {
            area.register(this);
        }
    }

    public State state() {
        return state;
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Serves the files under a folder, e.g. "/images/". */
    public void files(String folder, FileHandler handler) {
        files.put(folder, handler);
    }

    /** Starts on a free port. */
    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What the app's base-URL setting must hold to reach this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Handler handler = handlers.get(request.path);
        int status = 200;
        JsonObject envelope = new JsonObject();
        if (handler == null) {
            // Not a call: a page of the server's own (standin/h5/...), a file an area serves, else nothing.
            try (InputStream page = StandInServer.class.getResourceAsStream("/standin" + request.path)) {
                if (page != null && request.path.startsWith("/h5/")) {
                    reply(exchange, 200, "text/html; charset=utf-8", readAll(page));
                    return;
                }
            }
            FileHandler folder = files.get(request.path.substring(0, request.path.lastIndexOf('/') + 1));
            byte[] file = folder == null ? null : folder.file(request);
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(request.path);
                reply(exchange, 200, type == null ? "application/octet-stream" : type, file);
                return;
            }
            status = 404;
        } else {
            try {
                Object data = handler.handle(request);
                envelope.addProperty("code", 200);
                envelope.addProperty("msg", "success");
                envelope.add("data", gson.toJsonTree(data));
            } catch (Failure failure) {
                envelope.addProperty("code", failure.code);
                envelope.addProperty("msg", failure.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
            }
        }
        reply(exchange, status, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
