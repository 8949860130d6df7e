package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's in-memory data. Each named part is read on first use from the seed file
 * standin/NAME.json (a JSON object or array) and then changed in place by the handlers.
 */
public final class State {

    private final Map<String, JsonElement> parts = new HashMap<>();

    /** A part that is one JSON object, e.g. the basics info. */
    public synchronized JsonObject object(String name) {
        return part(name, new JsonObject()).getAsJsonObject();
    }

    /** A part that is a list of rows, e.g. accounts or trades. */
    public synchronized JsonArray table(String name) {
        return part(name, new JsonArray()).getAsJsonArray();
    }

    private JsonElement part(String name, JsonElement empty) {
        return parts.computeIfAbsent(name, n -> {
            try (InputStream in = State.class.getResourceAsStream("/standin/" + n + ".json")) {
                return in == null ? empty : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
