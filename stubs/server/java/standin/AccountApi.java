package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** TEMPORARY copy (W3 owns): only loggedIn, which the function areas call. Not listed as an Area. */
public final class AccountApi {

    /** The account whose token the request carries; 401 when there is none. */
    public static JsonObject loggedIn(State state, Request request) {
        String token = request.token();
        for (JsonElement row : state.table("accounts")) {
            JsonElement rowToken = row.getAsJsonObject().getAsJsonObject("merInfo").get("token");
            if (token != null && rowToken != null && token.equals(rowToken.getAsString())) {
                return row.getAsJsonObject();
            }
        }
        throw new Failure(401, "请先登录");
    }
}
