package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * The app's start-up configuration and the region list, kept in the "basics" part of the State.
 */
public final class BasicsApi implements Area {

    @Override
    public void register(StandInServer server) {
        server.handle("/basics/getBasicsInfo.do", request -> {
            JsonObject info = server.state().object("basics").deepCopy();
            info.remove("cityList");
            // Pages and media are paths on this server in the seed; the app gets full URLs. The
            // customer-service entries are phone numbers and stay as they are.
            for (Map.Entry<String, JsonElement> page : info.getAsJsonObject("h5Entity").entrySet()) {
                if (page.getValue().getAsString().startsWith("/")) {
                    page.setValue(new JsonPrimitive(request.url(page.getValue().getAsString())));
                }
            }
            info.addProperty("pointsUrl", request.url(info.get("pointsUrl").getAsString()));
            for (JsonElement tier : info.getAsJsonArray("insuranceList")) {
                JsonObject insurance = tier.getAsJsonObject();
                insurance.addProperty("imagesUrl", request.url(insurance.get("imagesUrl").getAsString()));
            }
            return info;
        });
        // The region picker's tree: provinces, their cities, their districts.
        server.handle("/basics/getCityList.do", request -> server.state().object("basics").getAsJsonArray("cityList"));
    }
}
