package standin;

import static standin.AccountApi.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import standin.reader.StandInReader;

/**
 * Card payments: sign-in issues the terminal numbers and fresh working keys (kept in the
 * "signins" part), pay checks the merchant, the amount, the MAC and (for a credit card) the
 * merchant's credit-card authentication and records the trade in "trades" (a membership or a
 * phone recharge the merchant buys goes to its own part instead), and the merchant's
 * switches (delay guarantee, small amount) are set on the account.
 */
public final class SwipeApi implements Area {

    static final BigDecimal MIN = new BigDecimal("10"), MAX = new BigDecimal("50000");
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StandInServer server) {
        server.handle("/swipe/sign.do", request -> {
            JsonObject account = account(server, request);
            String machineNum = text(request.json(), "machineNum");
            if (machineNum.isEmpty()) throw new Failure(402, "设备号为空");
            JsonObject signin = new JsonObject();
            signin.addProperty("machineNum", machineNum);
            signin.addProperty("merno", text(account, "merno"));
            signin.addProperty("posno", "T" + String.format("%07d", Math.abs(machineNum.hashCode()) % 10000000));
            signin.addProperty("posSerial", String.format("%06d", server.state().table("signins").size() + 1));
            // PIN, MAC and track keys: the reader gets them under its master key with check values.
            StringBuilder workKey = new StringBuilder();
            for (String slot : new String[]{"pik", "mak", "tdk"}) {
                byte[] key = new byte[16];
                random.nextBytes(key);
                signin.addProperty(slot, StandInReader.hex(key));
                workKey.append(StandInReader.hex(StandInReader.des3(StandInReader.bytes(StandInReader.masterKey), key, Cipher.ENCRYPT_MODE)))
                        .append(StandInReader.hex(StandInReader.kcv(key))).append("00000000");
            }
            server.state().table("signins").add(signin);
            JsonObject result = new JsonObject();
            result.addProperty("workKey", workKey.toString());
            for (String field : new String[]{"posno", "posSerial", "merno"}) result.add(field, signin.get(field));
            return result;
        });

        server.handle("/swipe/pay.do", request -> {
            JsonObject account = account(server, request);
            JsonObject pay = request.json();
            String merno = text(account, "merno");
            JsonObject signin = null;
            for (JsonElement row : server.state().table("signins")) {
                JsonObject s = row.getAsJsonObject();
                if (text(s, "posno").equals(text(pay, "posNo")) && text(s, "posSerial").equals(text(pay, "posSerial"))) signin = s;
            }
            if (signin == null || !text(signin, "merno").equals(merno)) throw new Failure(403, "终端未签到");
            BigDecimal money;
            try {
                money = new BigDecimal(text(pay, "money"));
            } catch (NumberFormatException e) {
                throw new Failure(405, "金额有误");
            }
            if (money.compareTo(MIN) < 0 || money.compareTo(MAX) > 0) throw new Failure(405, "单笔金额须在" + MIN + "至" + MAX + "元之间");
            String source = macSource(text(pay, "cardNo"), money, text(signin, "posSerial"), text(signin, "posno"), merno);
            String mac = StandInReader.hex(StandInReader.mac(StandInReader.bytes(text(signin, "mak")), source.getBytes()));
            if (!mac.equalsIgnoreCase(text(pay, "mac"))) throw new Failure(406, "MAC校验失败");
            // A credit card (by its BIN) is taken only once the merchant's credit card is authenticated.
            JsonObject bin = AuthApi.binRow(server.state(), text(pay, "cardNo"));
            if (bin != null && bin.get("cardType").getAsInt() == 2 && !text(account, "creditCard").equals("2")) {
                throw new Failure(400, "请先完成信用卡认证");
            }
            Date now = new Date();
            String serial = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now);
            // The merchant's own purchases (1 a membership, 2 a phone recharge) are not collections.
            int type = pay.has("type") ? pay.get("type").getAsInt() : 0;
            if (type == 1) {
                MineApi.buy(server, account, text(pay, "memberType"), money);
                return serial;
            }
            if (type == 2) {
                JsonObject record = RechargeApi.order(server, merno, text(pay, "phone"), money.stripTrailingZeros().toPlainString());
                record.addProperty("bttype", "刷卡支付");
                record.addProperty("rechargeVal", "充值成功");
                record.addProperty("rechargeTime", RechargeApi.now());
                return record.get("serial");
            }
            JsonObject trade = new JsonObject();
            trade.addProperty("serial", serial);
            trade.addProperty("merno", merno);
            trade.addProperty("machineNum", text(signin, "machineNum"));
            trade.addProperty("posNo", text(signin, "posno"));
            trade.addProperty("money", money.setScale(2).toPlainString());
            String card = text(pay, "cardNo");
            trade.addProperty("cardNo", card.length() > 10 ? card.substring(0, 6) + "******" + card.substring(card.length() - 4) : card);
            // Type 1: the bill tab's card page.
            trade.addProperty("type", 1);
            trade.addProperty("bttype", "刷卡收款");
            trade.addProperty("status", "1");
            trade.addProperty("statusVal", "交易成功");
            trade.addProperty("locadate", new SimpleDateFormat("yyyy-MM-dd").format(now));
            trade.addProperty("locatime", new SimpleDateFormat("HH:mm:ss").format(now));
            trade.addProperty("delayGuarantee", pay.has("delayGuarantee") ? pay.get("delayGuarantee").getAsInt() : 0);
            trade.addProperty("signed", pay.has("signature"));
            server.state().table("trades").add(trade);
            return trade.get("serial");
        });

        server.handle("/user/updateSetting.do", request -> {
            JsonObject account = account(server, request);
            JsonObject setting = request.json();
            for (String field : new String[]{"delayGuarantee", "smallAmount"}) {
                String value = text(setting, field);
                if (value.equals("1") || value.equals("2")) account.addProperty(field, Integer.parseInt(value));
            }
            return new JsonObject();
        });
    }

    /** The logged-in merchant's merInfo (merno and the switches). */
    static JsonObject account(StandInServer server, Request request) {
        return AccountApi.loggedIn(server.state(), request).getAsJsonObject("merInfo");
    }

    /** As the app builds it: len(card) + card, "000010", amount in cents to 12 digits, serial, terminal, merchant. */
    static String macSource(String cardNo, BigDecimal money, String posSerial, String posno, String merno) {
        String cents = money.movePointRight(2).setScale(0).toPlainString();
        return cardNo.length() + cardNo + "000010" + (money.signum() == 0 ? "" : String.format("%12s", cents).replace(' ', '0')) + posSerial + posno + merno;
    }
}
