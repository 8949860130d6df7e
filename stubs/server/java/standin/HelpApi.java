package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The common questions: the message list with status 3, paged from the "function" seed.
 */
public final class HelpApi implements Area {

    private static final int PAGE_SIZE = 10;

    @Override
    public void register(StandInServer server) {
        server.handle("/home/getMessages.do", request -> {
            JsonObject query = request.json();
            if (!query.has("status") || query.get("status").getAsInt() != 3) {
                throw new Failure(400, "不支持的消息类型");
            }
            int page = query.get("pageNo").getAsInt();
            JsonArray problems = server.state().object("function").getAsJsonArray("problems");
            JsonArray rows = new JsonArray();
            for (int i = page * PAGE_SIZE; i < Math.min(problems.size(), (page + 1) * PAGE_SIZE); i++) {
                rows.add(problems.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("getDataList", rows);
            return result;
        });
    }
}
