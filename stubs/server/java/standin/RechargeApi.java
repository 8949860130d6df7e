package standin;

import static standin.DevicesApi.merno;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Phone recharge: the amounts offered, the online (UnionPay) order and its result, and the
 * merchant's recharge records, kept in the "recharges" table.
 */
public final class RechargeApi implements Area {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    @Override
    public void register(StandInServer server) {
        server.handle("/recharge/getRechargeNums.do", request -> {
            JsonArray nums = new JsonArray();
            for (JsonElement money : server.state().object("function").getAsJsonArray("amounts")) {
                JsonObject num = new JsonObject();
                num.add("money", money);
                nums.add(num);
            }
            return nums;
        });
        server.handle("/cloudPay/getPayInfo.do", request -> {
            JsonObject order = request.json();
            JsonObject record = order(server, merno(server, request), string(order, "rechargePhone"), string(order, "money"));
            record.addProperty("bttype", "银联支付");
            record.addProperty("rechargeVal", "待支付");
            // The plugin is started with the order number.
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("tn", record.get("serial").getAsString());
            payInfo.addProperty("payInfo", record.get("serial").getAsString());
            return payInfo;
        });
        server.handle("/cloudPay/saveTn.do", request -> {
            JsonObject result = request.json();
            JsonObject record = record(server, merno(server, request), string(result, "serial"));
            if (!"待支付".equals(record.get("rechargeVal").getAsString())) {
                throw new Failure(400, "订单已处理");
            }
            // Only "success" is paid; "fail" and "cancel" leave the order unpaid.
            boolean paid = "success".equalsIgnoreCase(string(result, "payResult"));
            record.addProperty("rechargeVal", paid ? "充值成功" : "充值失败");
            record.addProperty("rechargeTime", now());
            return new JsonObject();
        });
        server.handle("/recharge/getRechargeRecords.do", request -> {
            String merno = merno(server, request);
            JsonObject query = request.json();
            String month = string(query, "endDate");
            int page = query.has("pageNo") ? query.get("pageNo").getAsInt() : 0;
            List<JsonObject> mine = new ArrayList<>();
            JsonArray all = server.state().table("recharges");
            // Newest first.
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject record = all.get(i).getAsJsonObject();
                if (merno.equals(record.get("merno").getAsString())
                        && (month == null || record.get("locadate").getAsString().startsWith(month))) {
                    mine.add(record);
                }
            }
            return HomeApi.page(mine, page);
        });
        server.handle("/recharge/getRechargeRecordDetails.do", request ->
                record(server, merno(server, request), string(request.json(), "serial")));
    }

    /** A new recharge record for a valid phone and an offered amount; the caller sets how it is paid. */
    static JsonObject order(StandInServer server, String merno, String phone, String money) {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new Failure(400, "请输入正确的手机号");
        }
        if (!offered(server, money)) {
            throw new Failure(400, "充值金额不正确");
        }
        JsonObject record = new JsonObject();
        record.addProperty("serial", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        record.addProperty("merno", merno);
        record.addProperty("money", money);
        record.addProperty("reqremark", "话费充值 " + phone);
        record.addProperty("locadate", now());
        server.state().table("recharges").add(record);
        return record;
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() || value.getAsString().trim().isEmpty() ? null : value.getAsString().trim();
    }

    private static JsonObject record(StandInServer server, String merno, String serial) {
        for (JsonElement row : server.state().table("recharges")) {
            JsonObject record = row.getAsJsonObject();
            if (merno.equals(record.get("merno").getAsString()) && record.get("serial").getAsString().equals(serial)) {
                return record;
            }
        }
        throw new Failure(404, "充值记录不存在");
    }

    private static boolean offered(StandInServer server, String money) {
        for (JsonElement amount : server.state().object("function").getAsJsonArray("amounts")) {
            if (amount.getAsString().equals(money)) {
                return true;
            }
        }
        return false;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
