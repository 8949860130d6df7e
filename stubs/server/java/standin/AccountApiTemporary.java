// TEMPORARY copy (owner: W3 AccountApi, only the member HomeApi calls); dropped at merge.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountApi {

    static JsonObject loggedIn(State state, Request request) {
        String token = request.token();
        for (JsonElement row : state.table("accounts")) {
            JsonElement merInfoToken = row.getAsJsonObject().getAsJsonObject("merInfo").get("token");
            if (token != null && merInfoToken != null && token.equals(merInfoToken.getAsString())) {
                return row.getAsJsonObject();
            }
        }
        throw new Failure(401, "请先登录");
    }
}
