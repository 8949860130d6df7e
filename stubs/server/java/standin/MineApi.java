package standin;

import static standin.AccountApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The "me" tab: business info, cards, rates, membership, merchant categories, balance movements,
 * the lottery payout card and logout. The merchant is {@link AccountApi#loggedIn}'s account row;
 * what only these screens need is kept per merchant number (merInfo.merno) in the "mine" part.
 */
public final class MineApi implements Area {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.handle("/user/getBusinessInfo.do", request -> {
            JsonObject info = account(request).getAsJsonObject("merInfo");
            if (!text(info, "merno").equals(text(request.json(), "merno"))) {
                throw new Failure(500, "无权查看该商户信息");
            }
            return detail(group("商户信息", "商户名称", text(info, "merName"), "商户编号", text(info, "merno"),
                    "商户地址", text(info, "merAddress")),
                    group("法人信息", "法人姓名", text(info, "legalName"), "证件号码", text(info, "showLegalcerno")));
        });
        server.handle("/user/getMyRate.do", request -> detail(merchant(request).getAsJsonArray("rates")));
        server.handle("/user/getRateInfo.do", request -> {
            JsonObject merchant = merchant(request);
            JsonArray groups = merchant.getAsJsonArray("rates").deepCopy();
            if (isMember(merchant)) {
                groups.add(group("会员费率", "扫码收款", mine().get("memberRate").getAsString() + "%"));
            }
            return detail(groups);
        });
        server.handle("/user/getCardList.do", this::cardList);
        server.handle("/user/addSettlementCard.do", this::addCard);
        server.handle("/user/getAccountDetailed.do", request -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : merchant(request).getAsJsonArray("accountDetails")) {
                rows.add(row.getAsJsonObject());
            }
            // Pages count from 1 here.
            return HomeApi.page(rows, Math.max(1, request.json().get("pageNo").getAsInt()) - 1);
        });
        server.handle("/shop/getLotteryUrl.do", request -> lottery(request, merchant(request)));
        server.handle("/shop/selectCard.do", request -> {
            JsonObject merchant = merchant(request);
            String id = text(request.json(), "id");
            if (card(merchant, "id", id) == null) {
                throw new Failure(500, "银行卡不存在");
            }
            merchant.addProperty("lotteryCardId", id);
            return lottery(request, merchant);
        });
        server.handle("/member/queryMemberInfo.do", this::memberInfo);
        server.handle("/member/receiveMember.do", request -> {
            JsonObject merchant = merchant(request);
            if (merchant.get("receivedVip").getAsBoolean()) {
                throw new Failure(500, "您已领取过会员");
            }
            merchant.addProperty("receivedVip", true);
            extend(server, account(request).getAsJsonObject("merInfo"), mine().get("freeDays").getAsLong());
            return new JsonObject();
        });
        server.handle("/life/getMccTypes.do", request -> {
            JsonArray types = new JsonArray();
            for (String fineClass : mine().getAsJsonObject("mcc").keySet()) {
                JsonObject type = new JsonObject();
                type.addProperty("fineClass", fineClass);
                types.add(type);
            }
            JsonObject result = new JsonObject();
            result.add("mccMainList", types);
            return result;
        });
        server.handle("/life/getMccList.do", request -> {
            String fineClass = text(request.json(), "fineClass");
            JsonElement seeded = mine().getAsJsonObject("mcc").get(fineClass);
            JsonArray list = seeded == null ? new JsonArray() : seeded.getAsJsonArray().deepCopy();
            for (JsonElement mcc : list) {
                mcc.getAsJsonObject().addProperty("fineClass", fineClass);
            }
            JsonObject result = new JsonObject();
            result.add("mccList", list);
            return result;
        });
        server.handle("/user/logout.do", request -> {
            account(request).getAsJsonObject("merInfo").remove("token");
            return new JsonObject();
        });
    }

    /** type 1: my cards with the ad; 2: every authenticated card; 3: the debit cards that can take a payout. */
    private Object cardList(Request request) {
        JsonObject merchant = merchant(request);
        int type = request.json().get("type").getAsInt();
        JsonArray cards = new JsonArray();
        for (JsonElement row : merchant.getAsJsonArray("cards")) {
            JsonObject card = row.getAsJsonObject().deepCopy();
            if (type == 3 && card.get("cardType").getAsInt() != 1) {
                continue;
            }
            String number = card.remove("cardNo").getAsString();
            card.addProperty("cardNum", number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4));
            cards.add(card);
        }
        JsonObject result = new JsonObject();
        result.add("getDataList", cards);
        if (type == 1) {
            JsonObject ad = merchant.getAsJsonObject("ad").deepCopy();
            ad.addProperty("adImgUrl", request.url(ad.get("adImgUrl").getAsString()));
            ad.addProperty("adHref", request.url(ad.get("adHref").getAsString()));
            result.add("adData", ad);
        }
        return result;
    }

    /** A card of a known bank, once per merchant, checked against the phone the merchant gave. */
    private Object addCard(Request request) {
        JsonObject merchant = merchant(request);
        String number = text(request.json(), "cardNum");
        if (!number.matches("\\d{16,19}")) {
            throw new Failure(500, "银行卡号格式不正确");
        }
        if (!text(request.json(), "phone").matches("1\\d{10}")) {
            throw new Failure(500, "预留手机号格式不正确");
        }
        JsonElement bin = mine().getAsJsonObject("bins").get(number.substring(0, 6));
        if (bin == null) {
            throw new Failure(500, "暂不支持该银行卡");
        }
        if (card(merchant, "cardNo", number) != null) {
            throw new Failure(500, "该银行卡已添加");
        }
        JsonObject card = bin.getAsJsonObject().deepCopy();
        JsonArray cards = merchant.getAsJsonArray("cards");
        card.addProperty("id", "C" + (cards.size() + 1));
        card.addProperty("cardNo", number);
        card.addProperty("authTime", new SimpleDateFormat(TIME).format(new Date()));
        card.addProperty("isdefault", cards.size() == 0 ? 1 : 0);
        cards.add(card);
        return new JsonObject();
    }

    private Object memberInfo(Request request) {
        JsonObject merchant = merchant(request);
        boolean member = isMember(merchant);
        JsonArray plans = mine().getAsJsonArray("plans");
        JsonObject result = new JsonObject();
        result.addProperty("vipStatus", text(merchant, "vipStatus"));
        result.addProperty("ReceiveVip", merchant.get("receivedVip").getAsBoolean() ? "0" : "1");
        result.addProperty("VipRenew", member ? "1" : "0");
        result.addProperty("rate", mine().get("memberRate").getAsString());
        result.addProperty("money", plans.get(0).getAsJsonObject().get("money").getAsString());
        result.add("buyingPower", merchant.get("buyingPower"));
        result.add("moneyList", request.json().get("flag").getAsBoolean() ? plans : new JsonArray());
        return result;
    }

    /** A plan bought by card (memberType at its price) runs the membership on by the plan's days. */
    static void buy(StandInServer server, JsonObject merInfo, String memberType, BigDecimal money) {
        for (JsonElement row : server.state().object("mine").getAsJsonArray("plans")) {
            JsonObject plan = row.getAsJsonObject();
            if (text(plan, "memberType").equals(memberType)) {
                if (new BigDecimal(text(plan, "money")).compareTo(money) != 0) {
                    throw new Failure(405, "金额与会员套餐不符");
                }
                extend(server, merInfo, plan.get("days").getAsLong());
                return;
            }
        }
        throw new Failure(405, "会员套餐不存在");
    }

    /** The membership runs on by days from its current end, or from now, on the merchant and on merInfo. */
    private static void extend(StandInServer server, JsonObject merInfo, long days) {
        JsonObject merchant = merchant(server, text(merInfo, "merno"));
        SimpleDateFormat format = new SimpleDateFormat(TIME);
        long from = isMember(merchant) ? format.parse(text(merchant, "vipStatus"), new ParsePosition(0)).getTime() : System.currentTimeMillis();
        String until = format.format(new Date(from + days * 86400000L));
        merchant.addProperty("vipStatus", until);
        merInfo.addProperty("vipStatus", until);
    }

    private static boolean isMember(JsonObject merchant) {
        String until = text(merchant, "vipStatus");
        // Times in TIME's form order as strings do.
        return !until.isEmpty() && until.compareTo(new SimpleDateFormat(TIME).format(new Date())) > 0;
    }

    /** The lottery page once a payout card is set; no url before. */
    private static Object lottery(Request request, JsonObject merchant) {
        JsonObject result = new JsonObject();
        if (!text(merchant, "lotteryCardId").isEmpty()) {
            result.addProperty("url", request.url("/h5/lottery.html"));
        }
        return result;
    }

    /** The logged-in merchant's account row. */
    private JsonObject account(Request request) {
        return AccountApi.loggedIn(server.state(), request);
    }

    private JsonObject mine() {
        return server.state().object("mine");
    }

    private JsonObject merchant(Request request) {
        return merchant(server, text(account(request).getAsJsonObject("merInfo"), "merno"));
    }

    /** A merchant new to this part starts with nothing. */
    private static JsonObject merchant(StandInServer server, String merno) {
        JsonObject merchants = server.state().object("mine").getAsJsonObject("merchants");
        if (!merchants.has(merno)) {
            JsonObject fresh = new JsonObject();
            JsonObject ad = new JsonObject();
            ad.addProperty("type", 1);
            ad.addProperty("adImgUrl", "");
            ad.addProperty("adHref", "");
            fresh.add("ad", ad);
            fresh.add("cards", new JsonArray());
            fresh.add("rates", new JsonArray());
            fresh.addProperty("vipStatus", "");
            fresh.addProperty("receivedVip", false);
            fresh.addProperty("buyingPower", 0);
            fresh.add("accountDetails", new JsonArray());
            merchants.add(merno, fresh);
        }
        return merchants.getAsJsonObject(merno);
    }

    private static JsonObject card(JsonObject merchant, String field, String value) {
        for (JsonElement row : merchant.getAsJsonArray("cards")) {
            if (value != null && value.equals(text(row.getAsJsonObject(), field))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A CommonDetailedResult: groups of name/value rows. */
    private static JsonObject detail(JsonElement... groups) {
        JsonArray list = new JsonArray();
        for (JsonElement group : groups) {
            if (group.isJsonArray()) {
                list.addAll(group.getAsJsonArray());
            } else {
                list.add(group);
            }
        }
        JsonObject result = new JsonObject();
        result.add("getDataList", list);
        return result;
    }

    private static JsonObject group(String name, String... pairs) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonObject row = new JsonObject();
            row.addProperty("name", pairs[i]);
            row.addProperty("value", pairs[i + 1]);
            rows.add(row);
        }
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.add("list", rows);
        return group;
    }
}
