package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

/**
 * Merchant accounts (the "accounts" part): log in, SMS codes, register, the two password resets
 * and the user info. A login gives the account a token; other areas find the merchant by it with
 * {@link #loggedIn}. The SMS code sent to a phone is kept in the "sms" part (phone -> code).
 */
public final class AccountApi implements Area {

    private final Random random = new Random();

    @Override
    public void register(StandInServer server) {
        State state = server.state();
        server.handle("/user/login.do", request -> {
            JsonObject body = request.json();
            JsonObject account = find(state, text(body, "linkPhone"));
            if (account == null || !account.get("pwd").getAsString().equals(text(body, "pwd"))) {
                throw new Failure(400, "账号或密码错误");
            }
            account.getAsJsonObject("merInfo").addProperty("token", UUID.randomUUID().toString());
            return loginResult(state, account);
        });
        server.handle("/user/getUserInfo.do", request -> loginResult(state, loggedIn(state, request)));
        server.handle("/user/sendSms.do", request -> {
            JsonObject body = request.json();
            String phone = text(body, "linkPhone");
            boolean registered = find(state, phone) != null;
            if (!phone.matches("1\\d{10}")) {
                throw new Failure(400, "请输入正确的手机号");
            } else if (body.get("type").getAsInt() == 1 && registered) {
                throw new Failure(400, "该手机号已注册");
            } else if (body.get("type").getAsInt() == 2 && !registered) {
                throw new Failure(400, "该手机号未注册");
            }
            state.object("sms").addProperty(phone, String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        server.handle("/user/register.do", request -> {
            JsonObject body = request.json();
            String phone = text(body, "linkPhone");
            checkCode(state, phone, text(body, "smsCode"));
            if (find(state, phone) != null) {
                throw new Failure(400, "该手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("linkPhone", phone);
            user.addProperty("merno", String.format("M%06d", state.table("accounts").size() + 1));
            user.addProperty("merStatus", 2);
            user.addProperty("creditCard", 1);
            JsonObject money = new JsonObject();
            money.addProperty("sumMoney", "0.00");
            money.addProperty("counts", "0");
            JsonObject account = new JsonObject();
            account.addProperty("pwd", text(body, "pwd"));
            account.addProperty("balance", "0.00");
            account.add("merMoney", money);
            account.add("merInfo", user);
            state.table("accounts").add(account);
            return null;
        });
        server.handle("/user/resetPwdBySms.do", request -> {
            JsonObject body = request.json();
            String phone = text(body, "linkPhone");
            checkCode(state, phone, text(body, "smsCode"));
            JsonObject account = find(state, phone);
            if (account == null) {
                throw new Failure(400, "该手机号未注册");
            }
            account.addProperty("pwd", text(body, "pwd"));
            return null;
        });
        server.handle("/user/resetPwdByCard.do", request -> {
            JsonObject body = request.json();
            JsonObject account = find(state, text(body, "linkPhone"));
            if (account == null
                    || !text(account.getAsJsonObject("merInfo"), "legalCerno").equals(text(body, "legalCerno"))
                    || !text(account, "screenNum").equals(text(body, "screenNum"))) {
                throw new Failure(400, "身份证号或结算卡号不正确");
            }
            account.addProperty("pwd", text(body, "pwd"));
            return null;
        });
    }

    /** The account whose token the request carries; 401 when there is none. */
    public static JsonObject loggedIn(State state, Request request) {
        String token = request.token();
        for (JsonElement row : state.table("accounts")) {
            if (token != null && token.equals(text(row.getAsJsonObject().getAsJsonObject("merInfo"), "token"))) {
                return row.getAsJsonObject();
            }
        }
        throw new Failure(401, "请先登录");
    }

    private static JsonObject find(State state, String phone) {
        for (JsonElement row : state.table("accounts")) {
            if (text(row.getAsJsonObject().getAsJsonObject("merInfo"), "linkPhone").equals(phone)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The code must be the one last sent to the phone; it is used up once it matched. */
    private static void checkCode(State state, String phone, String code) {
        JsonObject sms = state.object("sms");
        if (!sms.has(phone) || !sms.get(phone).getAsString().equals(code)) {
            throw new Failure(400, "验证码错误");
        }
        sms.remove(phone);
    }

    /** LoginResult: the user as merInfo, with card, device count and balance also at the top. */
    private static JsonObject loginResult(State state, JsonObject account) {
        JsonObject user = account.getAsJsonObject("merInfo").deepCopy();
        // The readers bound to the merchant in the "devices" part.
        int posCount = 0;
        for (JsonElement reader : state.table("devices")) {
            posCount += text(user, "merno").equals(text(reader.getAsJsonObject(), "merno")) ? 1 : 0;
        }
        user.addProperty("posCount", posCount);
        JsonObject money = account.getAsJsonObject("merMoney").deepCopy();
        money.add("balance", account.get("balance"));
        JsonObject result = new JsonObject();
        result.add("merInfo", user);
        result.add("balance", account.get("balance"));
        result.add("creditCard", user.get("creditCard"));
        result.add("posCount", user.get("posCount"));
        result.add("merMoney", money);
        return result;
    }

    /** A field as text; "" when absent. */
    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
