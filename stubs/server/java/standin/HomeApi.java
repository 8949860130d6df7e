package standin;

import static standin.DevicesApi.merno;
import static standin.DevicesApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The main screen's calls: the update check and its package, the messages (seed "messages") and
 * the merchant's trades ("trades", added by the pay calls): list with filters and paging, month
 * total, details.
 */
public final class HomeApi implements Area {

    private static final int PAGE_SIZE = 10;

    @Override
    public void register(StandInServer server) {
        server.handle("/home/getUpdateInfo.do", request -> {
            JsonObject info = server.state().object("update").deepCopy();
            info.addProperty("downloadUrl", request.url(info.get("downloadUrl").getAsString()));
            return info;
        });
        // The package the update info names: a placeholder body.
        server.files("/download/", request -> {
            JsonObject update = server.state().object("update");
            String body = "placeholder package, version " + update.get("versionName").getAsString();
            return request.path.equals(update.get("downloadUrl").getAsString()) ? body.getBytes(StandardCharsets.UTF_8) : null;
        });
        server.handle("/home/getMessages.do", request -> {
            JsonObject query = request.json();
            // status 1 is the message list, newest first; 3 the common problems, in the seed's order.
            int status = query.get("status").getAsInt();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : server.state().table("messages")) {
                if (row.getAsJsonObject().get("status").getAsInt() == status) {
                    rows.add(row.getAsJsonObject());
                }
            }
            if (status == 1) {
                rows.sort(Comparator.comparing((JsonObject m) -> m.get("createTime").getAsString()).reversed());
            }
            return page(rows, query.get("pageNo").getAsInt());
        });
        server.handle("/home/getTradeRecords.do", request -> {
            JsonObject query = request.json();
            int type = intOf(query, "type", 0);
            String start = text(query, "startDate");
            String end = text(query, "endDate");
            if (start != null && end != null && start.compareTo(end) > 0) {
                throw new Failure(400, "开始日期不能晚于结束日期");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject trade : trades(server, request)) {
                String date = trade.get("locadate").getAsString();
                // type 0 asks for every kind; status is absent for every state.
                if ((type == 0 || intOf(trade, "type", 0) == type)
                        && (!query.has("status") || intOf(trade, "status", 0) == query.get("status").getAsInt())
                        && (start == null || date.compareTo(start) >= 0)
                        && (end == null || date.compareTo(end) <= 0)) {
                    rows.add(trade);
                }
            }
            rows.sort(Comparator.comparing((JsonObject t) -> t.get("locadate").getAsString() + text(t, "locatime")).reversed());
            return page(rows, intOf(query, "pageNo", 0));
        });
        server.handle("/home/getTradeSum.do", request -> {
            // localDate is a date prefix: "yyyy-MM" gives the month.
            String prefix = text(request.json(), "localDate");
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject trade : trades(server, request)) {
                if (intOf(trade, "status", 0) == 1 && trade.get("locadate").getAsString().startsWith(prefix == null ? "" : prefix)) {
                    sum = sum.add(new BigDecimal(trade.get("money").getAsString()));
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("sumMoney", sum.setScale(2).toPlainString());
            return result;
        });
        server.handle("/home/getTradeDetails.do", request -> {
            String serial = text(request.json(), "serial");
            for (JsonObject trade : trades(server, request)) {
                if (trade.get("serial").getAsString().equals(serial)) {
                    return details(trade);
                }
            }
            throw new Failure(404, "交易不存在");
        });
    }

    /** The trades of the merchant whose token the request carries. */
    private static List<JsonObject> trades(StandInServer server, Request request) {
        String merno = merno(server, request);
        List<JsonObject> trades = new ArrayList<>();
        for (JsonElement trade : server.state().table("trades")) {
            if (merno.equals(text(trade.getAsJsonObject(), "merno"))) {
                trades.add(trade.getAsJsonObject());
            }
        }
        return trades;
    }

    /** The page (0-based, PAGE_SIZE rows) as the app's list reply {getDataList}. */
    static JsonObject page(List<JsonObject> rows, int pageNo) {
        JsonArray list = new JsonArray();
        for (int i = pageNo * PAGE_SIZE; i >= 0 && i < rows.size() && i < (pageNo + 1) * PAGE_SIZE; i++) {
            list.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("getDataList", list);
        return result;
    }

    /** One trade as a detail page: one group of labelled values, those the trade has. */
    private static JsonObject details(JsonObject trade) {
        String[][] fields = {{"locadate", "交易时间"}, {"money", "交易金额"}, {"bttype", "交易类型"},
                {"statusVal", "交易状态"}, {"cardNo", "卡号"}, {"machineNum", "终端号"}, {"serial", "流水号"},
                {"signature", "电子签名"}, {"insrncUrl", "延时到账保单"}};
        JsonArray list = new JsonArray();
        for (String[] field : fields) {
            String value = text(trade, field[0]);
            if (value == null) {
                continue;
            }
            JsonObject child = new JsonObject();
            child.addProperty("key", field[0]);
            child.addProperty("name", field[1]);
            child.addProperty("value", field[0].equals("locadate") ? value + " " + text(trade, "locatime") : value);
            list.add(child);
        }
        JsonObject container = new JsonObject();
        container.addProperty("name", "交易信息");
        container.add("list", list);
        JsonArray containers = new JsonArray();
        containers.add(container);
        JsonObject result = new JsonObject();
        result.add("getDataList", containers);
        return result;
    }

    private static int intOf(JsonObject row, String key, int absent) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? absent : value.getAsInt();
    }
}
