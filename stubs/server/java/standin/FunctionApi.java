package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The function area: home banners and menu with their pictures, the merchant's points, and the
 * two applications (agent, device), kept in the "applications" table.
 */
public final class FunctionApi implements Area {

    @Override
    public void register(StandInServer server) {
        server.handle("/basics/getBannerInfo.do", request -> {
            JsonObject seed = server.state().object("function");
            JsonObject config = new JsonObject();
            config.add("bannerList", seed.getAsJsonArray("banners").deepCopy());
            config.add("functionList", seed.getAsJsonArray("menus").deepCopy());
            // Images and pages are paths on this server in the seed; the app gets full URLs.
            for (JsonElement banner : config.getAsJsonArray("bannerList")) {
                link(request, banner.getAsJsonObject(), "url");
                link(request, banner.getAsJsonObject(), "hrelUrl");
            }
            for (JsonElement menu : config.getAsJsonArray("functionList")) {
                link(request, menu.getAsJsonObject(), "images");
            }
            return config;
        });
        // The pictures the seeds name (banners, menu, the card list's ad, the delay guarantee's):
        // placeholders, one solid colour each.
        server.files("/images/", request -> {
            for (String seed : new String[]{"function", "mine", "basics"}) {
                if (names(server.state().object(seed), request.path)) {
                    return picture(request.path.hashCode());
                }
            }
            return null;
        });
        server.handle("/basics/getIntegral.do", request -> {
            // One point per yuan of paid recharges.
            String merno = DevicesApi.merno(server, request);
            int integral = 0;
            for (JsonElement row : server.state().table("recharges")) {
                JsonObject record = row.getAsJsonObject();
                if (merno.equals(record.get("merno").getAsString()) && "充值成功".equals(record.get("rechargeVal").getAsString())) {
                    integral += (int) Double.parseDouble(record.get("money").getAsString());
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("integral", integral);
            return result;
        });
        server.handle("/becomeAnAgent/addBecome.do", request -> apply(server, request, "agent", "experience"));
        server.handle("/recommendPos/addRecommendPos.do", request -> apply(server, request, "device", "expectRate"));
    }

    private static Object apply(StandInServer server, Request request, String type, String detail) {
        String merno = DevicesApi.merno(server, request);
        JsonObject form = request.json();
        for (String field : new String[]{"name", "contactUs", "locationName", detail}) {
            if (RechargeApi.string(form, field) == null) {
                throw new Failure(400, "请填写完整的申请信息");
            }
        }
        JsonObject application = new JsonObject();
        application.addProperty("type", type);
        application.addProperty("merno", merno);
        for (String field : new String[]{"name", "contactUs", "locationName", detail}) {
            application.addProperty(field, RechargeApi.string(form, field));
        }
        server.state().table("applications").add(application);
        return new JsonObject();
    }

    /** A 48x48 PNG of one colour. */
    private static byte[] picture(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Whether the path stands as a value anywhere in the seed. */
    private static boolean names(JsonElement seed, String path) {
        if (seed.isJsonObject()) {
            for (Map.Entry<String, JsonElement> value : seed.getAsJsonObject().entrySet()) {
                if (names(value.getValue(), path)) return true;
            }
        } else if (seed.isJsonArray()) {
            for (JsonElement value : seed.getAsJsonArray()) {
                if (names(value, path)) return true;
            }
        }
        return seed.isJsonPrimitive() && seed.getAsString().equals(path);
    }

    private static void link(Request request, JsonObject object, String name) {
        object.addProperty(name, request.url(object.get(name).getAsString()));
    }
}
