package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Card readers and the merchants they are bound to, in the "devices" part: one row per reader,
 * {machineNum, qRCode (the data of the QR on the reader, when known), merno (null while unbound)}.
 */
public final class DevicesApi implements Area {

    @Override
    public void register(StandInServer server) {
        server.handle("/devices/queryDevices.do", request -> {
            String merno = merno(server, request);
            JsonArray list = new JsonArray();
            for (JsonElement row : server.state().table("devices")) {
                if (merno.equals(text(row, "merno"))) {
                    JsonObject info = new JsonObject();
                    info.addProperty("machineNum", text(row, "machineNum"));
                    list.add(info);
                }
            }
            JsonObject data = new JsonObject();
            data.add("getDataList", list);
            return data;
        });
        server.handle("/devices/bindPos.do", request -> {
            String merno = merno(server, request);
            JsonObject body = request.json();
            String machineNum = text(body, "machineNum");
            String qrCode = text(body, "qRCode");
            if (machineNum == null || machineNum.isEmpty()) {
                throw new Failure(400, "请先连接设备获取机器号");
            }
            if (qrCode == null || qrCode.isEmpty()) {
                throw new Failure(400, "请扫描设备二维码");
            }
            JsonObject reader = null;
            for (JsonElement row : server.state().table("devices")) {
                if (machineNum.equals(text(row, "machineNum"))) {
                    reader = row.getAsJsonObject();
                }
            }
            if (reader == null) {
                reader = new JsonObject();
                reader.addProperty("machineNum", machineNum);
                server.state().table("devices").add(reader);
            } else if (text(reader, "merno") != null) {
                throw new Failure(400, merno.equals(text(reader, "merno")) ? "该设备已绑定" : "该设备已被其他商户绑定");
            } else if (text(reader, "qRCode") != null && !qrCode.equals(text(reader, "qRCode"))) {
                throw new Failure(400, "二维码与设备不符");
            }
            reader.addProperty("qRCode", qrCode);
            reader.addProperty("merno", merno);
            return null;
        });
    }

    /** The merchant number of the logged-in account. */
    static String merno(StandInServer server, Request request) {
        return AccountApi.loggedIn(server.state(), request).getAsJsonObject("merInfo").get("merno").getAsString();
    }

    static String text(JsonElement row, String key) {
        JsonElement value = row.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
