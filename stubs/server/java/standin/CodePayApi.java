package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Payments by QR code, recorded in the "trades" part. Type 1 ("UM") shows a code whose payUrl a
 * customer's wallet opens to pay; type 3 ("UC") charges the customer's scanned payment code at
 * once. A paid trade leaves a push notice for the merchant in the "pushes" part,
 * {alias (the merno, the app's push alias), message (the amount)}.
 */
public final class CodePayApi implements Area {

    @Override
    public void register(StandInServer server) {
        server.handle("/swipe/codePay.do", request -> {
            String merno = DevicesApi.merno(server, request);
            JsonObject body = request.json();
            String money = DevicesApi.text(body, "money");
            double amount;
            try {
                amount = Double.parseDouble(money);
            } catch (NullPointerException | NumberFormatException e) {
                amount = 0;
            }
            if (!(amount > 0)) {
                throw new Failure(400, "收款金额须大于0");
            }
            String authcode = DevicesApi.text(body, "authcode");
            boolean scanned = "3".equals(DevicesApi.text(body, "type"));
            if (scanned && (authcode == null || !authcode.matches("\\d{16,24}"))) {
                throw new Failure(400, "付款码无效");
            }
            Date now = new Date();
            JsonObject trade = new JsonObject();
            trade.addProperty("serial", "QR" + now.getTime() + server.state().table("trades").size());
            trade.addProperty("merno", merno);
            trade.addProperty("money", money);
            // Type 2: the bill tab's QR page; the kind as a label, as card trades have.
            trade.addProperty("type", 2);
            trade.addProperty("bttype", scanned ? "付款码收款" : "二维码收款");
            trade.addProperty("reqremark", DevicesApi.text(body, "reqremark"));
            trade.addProperty("authcode", scanned ? authcode : null);
            trade.addProperty("locadate", new SimpleDateFormat("yyyy-MM-dd").format(now));
            trade.addProperty("locatime", new SimpleDateFormat("HH:mm:ss").format(now));
            setStatus(trade, false);
            server.state().table("trades").add(trade);
            JsonObject result = new JsonObject();
            if (scanned) {
                paid(server, trade);
            } else {
                result.addProperty("payUrl", request.url("/qr/pay.do?serial=" + trade.get("serial").getAsString()));
            }
            return result;
        });
        // What a customer's wallet calls when it opens a shown code's payUrl.
        server.handle("/qr/pay.do", request -> {
            for (JsonElement row : server.state().table("trades")) {
                JsonObject trade = row.getAsJsonObject();
                if (trade.get("serial").getAsString().equals(request.param("serial"))) {
                    if ("1".equals(DevicesApi.text(trade, "status"))) {
                        throw new Failure(400, "订单已支付");
                    }
                    paid(server, trade);
                    return trade;
                }
            }
            throw new Failure(404, "订单不存在");
        });
    }

    private static void setStatus(JsonObject trade, boolean paid) {
        trade.addProperty("status", paid ? "1" : "0");
        trade.addProperty("statusVal", paid ? "支付成功" : "待支付");
    }

    private static void paid(StandInServer server, JsonObject trade) {
        setStatus(trade, true);
        JsonObject notice = new JsonObject();
        notice.addProperty("alias", DevicesApi.text(trade, "merno"));
        notice.addProperty("message", DevicesApi.text(trade, "money"));
        server.state().table("pushes").add(notice);
    }
}
