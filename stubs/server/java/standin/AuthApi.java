package standin;

import static standin.AccountApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.Random;

/**
 * Merchant authentication. What each merchant's steps submitted is its entry in the "auth" part,
 * keyed by the logged-in account's merno. The steps move merStatus and creditCard on the account's
 * merInfo, where login reports them: merStatus 2 (none) -> 6 (real name) -> 7 (settlement
 * card) -> 8 (shop) -> 5 (face passed, authenticated) or 3 (in manual review). Card BINs come
 * from "cardbin". The stand-in reads no text off photos: its OCR answers that nothing was
 * recognised, and the app goes on with what the user types.
 */
public final class AuthApi implements Area {

    private final Random random = new Random();

    @Override
    public void register(StandInServer server) {
        server.handle("/auth/idCardOcr.do", request -> recognize(server, request, "证件"));
        server.handle("/auth/bankCardOcr.do", request -> recognize(server, request, "银行卡"));
        server.handle("/auth/queryCardBin.do", request -> {
            merchant(server, request);
            JsonObject bin = cardBin(server, text(request.json(), "screenNum"));
            JsonObject result = new JsonObject();
            result.add("cardBin", bin);
            return result;
        });
        server.handle("/auth/sendSms.do", request -> {
            JsonObject merchant = merchant(server, request);
            String phone = text(request.json(), "phone");
            if (!phone.matches("1\\d{10}")) {
                throw new Failure(4100, "手机号格式不正确");
            }
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
            merchant.add("sms", sms);
            return null;
        });
        server.handle("/auth/authReal.do", request -> {
            JsonObject merchant = merchant(server, request);
            JsonObject body = request.json();
            String name = text(body, "legalName");
            String idNumber = text(body, "legalCerno").toUpperCase();
            if (name.isEmpty() || !validIdNumber(idNumber)) {
                throw new Failure(4101, "姓名或身份证号不正确");
            }
            photos(body, 3, "请上传身份证正反面及手持照");
            for (Map.Entry<String, JsonElement> other : server.state().object("auth").entrySet()) {
                if (other.getValue() != merchant && idNumber.equals(text(other.getValue().getAsJsonObject(), "legalCerno"))) {
                    throw new Failure(4102, "该身份证已被其他商户认证");
                }
            }
            merchant.addProperty("legalName", name);
            merchant.addProperty("legalCerno", idNumber);
            merchant.addProperty("legalDate", text(body, "legalDate"));
            // Login reports the real name, and the credit-card check compares with it.
            JsonObject info = merInfo(server, request);
            info.addProperty("legalName", name);
            info.addProperty("legalCerno", idNumber);
            info.addProperty("merStatus", 6);
            return null;
        });
        server.handle("/auth/bindSettlementCard.do", request -> {
            JsonObject merchant = merchant(server, request);
            JsonObject body = request.json();
            if (!merchant.has("legalCerno")) {
                throw new Failure(4103, "请先完成实名认证");
            }
            String cardNum = text(body, "screenNum");
            JsonObject bin = cardBin(server, cardNum);
            if (bin.get("cardType").getAsInt() != 1) {
                throw new Failure(4104, "结算卡须为借记卡");
            }
            if (!bin.get("bankname").getAsString().equals(text(body, "bankHeadname"))) {
                throw new Failure(4105, "开户银行与卡号不符");
            }
            photos(body, 1, "请上传银行卡正面照");
            merchant.addProperty("screenNum", cardNum);
            merchant.addProperty("bankName", text(body, "bankHeadname") + text(body, "bankName"));
            status(server, request, "merStatus", 7);
            return null;
        });
        server.handle("/auth/authShop.do", request -> {
            JsonObject merchant = merchant(server, request);
            JsonObject body = request.json();
            if (!merchant.has("screenNum")) {
                throw new Failure(4106, "请先完成结算卡认证");
            }
            if (text(body, "merName").isEmpty() || text(body, "merAddress").isEmpty()
                    || text(body, "merCode").isEmpty() || text(body, "indMcc").isEmpty()) {
                throw new Failure(4107, "店铺信息不完整");
            }
            photos(body, 1, "请上传营业执照");
            // A merchant that had a shop already applies for a change, which goes to review.
            JsonObject result = new JsonObject();
            result.addProperty("merModify", merchant.has("merName") ? "2" : "");
            merchant.addProperty("merName", text(body, "merName"));
            merchant.addProperty("merAddress", text(body, "merAddress"));
            merchant.addProperty("merArea", text(body, "merArea"));
            merchant.addProperty("indMcc", text(body, "indMcc"));
            if (result.get("merModify").getAsString().isEmpty()) {
                // The me tab shows the shop's name from the account.
                merInfo(server, request).addProperty("merName", text(body, "merName"));
                status(server, request, "merStatus", 8);
            }
            return result;
        });
        server.handle("/auth/uploadFace.do", request -> {
            shopDone(server, request);
            photos(request.json(), 1, "请上传人脸照片");
            status(server, request, "merStatus", 5);
            return null;
        });
        server.handle("/auth/manualReview.do", request -> {
            shopDone(server, request);
            status(server, request, "merStatus", 3);
            return null;
        });
        server.handle("/auth/verifyIdentity.do", request -> {
            JsonObject merchant = merInfo(server, request);
            JsonObject body = request.json();
            if (!text(merchant, "legalName").equals(text(body, "screenName"))
                    || !text(merchant, "legalCerno").equalsIgnoreCase(text(body, "idnumber"))) {
                throw new Failure(4108, "持卡人信息与实名信息不符");
            }
            creditCard(server, request, body);
            return null;
        });
        server.handle("/auth/bindCreditCard.do", request -> {
            JsonObject merchant = merchant(server, request);
            JsonObject body = request.json();
            JsonObject sms = merchant.getAsJsonObject("sms");
            if (sms == null || !text(sms, "phone").equals(text(body, "resphone"))
                    || !text(sms, "code").equals(text(body, "smsCode"))) {
                throw new Failure(4109, "验证码错误");
            }
            merchant.remove("sms");
            creditCard(server, request, body);
            return null;
        });
    }

    /** The logged-in merchant's auth entry, made on first use. */
    private static JsonObject merchant(StandInServer server, Request request) {
        JsonObject auth = server.state().object("auth");
        String merno = text(merInfo(server, request), "merno");
        if (!auth.has(merno)) {
            auth.add(merno, new JsonObject());
        }
        return auth.getAsJsonObject(merno);
    }

    private static JsonObject merInfo(StandInServer server, Request request) {
        return AccountApi.loggedIn(server.state(), request).getAsJsonObject("merInfo");
    }

    /** Moves merStatus or creditCard on the merchant's account. */
    private static void status(StandInServer server, Request request, String key, int value) {
        merInfo(server, request).addProperty(key, value);
    }

    private static JsonObject shopDone(StandInServer server, Request request) {
        JsonObject merchant = merchant(server, request);
        if (!merchant.has("merName")) {
            throw new Failure(4110, "请先完成店铺认证");
        }
        return merchant;
    }

    private static Object recognize(StandInServer server, Request request, String what) {
        merchant(server, request);
        photos(request.json(), 1, "请上传" + what + "照片");
        throw new Failure(4111, "未能识别" + what + "信息，请手动填写");
    }

    /** A credit card on the holder's reserved phone marks the merchant's credit card as verified. */
    private static void creditCard(StandInServer server, Request request, JsonObject body) {
        if (cardBin(server, text(body, "screenNum")).get("cardType").getAsInt() != 2) {
            throw new Failure(4112, "请使用信用卡");
        }
        if (!text(body, "resphone").matches("1\\d{10}")) {
            throw new Failure(4100, "手机号格式不正确");
        }
        status(server, request, "creditCard", 2);
    }

    /** The bank and type of a card number with a valid check digit, by its BIN row. */
    private static JsonObject cardBin(StandInServer server, String cardNum) {
        if (!luhn(cardNum)) {
            throw new Failure(4113, "银行卡号不正确");
        }
        JsonObject found = binRow(server.state(), cardNum);
        if (found == null) {
            throw new Failure(4114, "未查询到该卡号的发卡行");
        }
        JsonObject bin = new JsonObject();
        bin.add("bankname", found.get("bankname"));
        bin.add("cardType", found.get("cardType"));
        return bin;
    }

    /** The "cardbin" row of the card's longest matching prefix, or null. */
    static JsonObject binRow(State state, String cardNum) {
        JsonObject found = null;
        for (JsonElement row : state.table("cardbin")) {
            String bin = text(row.getAsJsonObject(), "bin");
            if (cardNum.startsWith(bin) && (found == null || bin.length() > text(found, "bin").length())) {
                found = row.getAsJsonObject();
            }
        }
        return found;
    }

    /** The request must carry at least count photos, none of them empty. */
    private static void photos(JsonObject body, int count, String message) {
        JsonArray files = body.has("files") ? body.getAsJsonArray("files") : new JsonArray();
        int found = 0;
        for (JsonElement file : files) {
            if (Base64.getDecoder().decode(file.getAsString()).length > 0) {
                found++;
            }
        }
        if (found < count) {
            throw new Failure(4115, message);
        }
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = number.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = number.charAt(i) - '0';
            sum += n % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
