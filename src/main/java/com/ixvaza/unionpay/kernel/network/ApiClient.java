package com.ixvaza.unionpay.kernel.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaza.unionpay.component.common.NetConfig;
import com.ixvaza.unionpay.kernel.data.romte.BaseResult;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Calls the server at NetConfig.BASE_URL + path. Replies come on the main thread: the envelope
 * itself when the result class is BaseResult, else its data parsed into the result class. A code
 * other than success arrives as ResponseException; a transport failure as another error.
 */
public final class ApiClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client, so all calls reuse its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    private ApiClient() {
    }

    /** For calls without parameters. */
    public static <T> Observable<T> requestJson(String path, Class<T> resultClass) {
        return call(new Request.Builder().url(NetConfig.BASE_URL + path).get(), resultClass);
    }

    /** Sends the body as JSON. */
    public static <T> Observable<T> postJson(String path, Object body, Class<T> resultClass) {
        // Gson writes body's fields; null fields are left out by default.
        RequestBody json = RequestBody.create(JSON, gson.toJson(body));
        return call(new Request.Builder().url(NetConfig.BASE_URL + path).post(json), resultClass);
    }

    private static <T> Observable<T> call(final Request.Builder builder, final Class<T> resultClass) {
        // The callable runs on each subscribe, so nothing is sent until subscribed and a second
        // subscribe sends the request again.
        return Observable.fromCallable(() -> {
            // The logged-in user's token goes with every request.
            if (UserPreference.isLogin()) {
                // header() replaces an earlier token, as the same builder is reused on each
                // subscribe.
                builder.header("token", UserPreference.getToken());
            }
            // try-with-resources closes the response on every path, thrown errors included.
            try (Response response = client.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status fails before the body is read.
                    throw new IOException("HTTP " + response.code());
                }
                // A body that is not a JSON object throws here and arrives as an error.
                JsonObject envelope = new JsonParser().parse(response.body().string()).getAsJsonObject();
                BaseResult result = gson.fromJson(envelope, BaseResult.class);
                if (result.getCode() != BaseResult.SUCCESS) {
                    throw new ResponseException(result);
                }
                // BaseResult callers get the envelope itself, without its data.
                if (resultClass == BaseResult.class) {
                    return resultClass.cast(result);
                }
                JsonElement data = envelope.get("data");
                // A missing data field yields null.
                return gson.fromJson(data, resultClass);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
