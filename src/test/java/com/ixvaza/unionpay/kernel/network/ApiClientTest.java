/*
 * Checks ApiClient's request methods against a TestApp.Server started with false. A good reply is
 * parsed into the given class, an error code arrives as a ResponseException carrying the server's
 * BaseResult, and a stored token is sent along with requests. await subscribes, records the value
 * or the error and whether the callback ran on the main looper, then idles until one of them
 * arrives.
 */
package com.ixvaza.unionpay.kernel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.kernel.data.romte.BaseResult;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.kernel.data.storage.bean.Insurance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import standin.Failure;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** The part of the basics info reply this test reads. */
    public static class BasicsInfo {
        /**
         * The field names must match the reply's keys for the parse to fill them; other keys in
         * the reply are ignored.
         */
        String welfareTips;
        List<Insurance> insuranceList;
    }

    @Rule
    public final TestApp.Server server = new TestApp.Server(false);
    /**
     * Shared between await's callbacks and the tests; await clears value and error before each
     * call.
     */
    private Object value;
    private Throwable error;
    /**
     * Set in either callback, so a test can assert that the result was delivered on the main
     * thread.
     */
    private boolean onMainThread;

    @Test
    public void goodReplyIsParsedIntoItsBean() {
        BasicsInfo info = (BasicsInfo) await(ApiClient.requestJson("/basics/getBasicsInfo.do", BasicsInfo.class));
        assertTrue(onMainThread);
        assertEquals(server.get().state().object("basics").get("welfareTips").getAsString(), info.welfareTips);
        // The server holds two insurance tiers; the second runs from 5000 to 50000 with premium
        // 3.00, and its image path comes back under the server's baseUrl.
        assertEquals(2, info.insuranceList.size());
        Insurance tier = info.insuranceList.get(1);
        assertEquals(5000.0, tier.getStartMoney(), 0);
        assertEquals(50000.0, tier.getEndMoney(), 0);
        assertEquals("3.00", tier.getPremium());
        assertEquals(server.get().baseUrl() + "/images/insurance.png", tier.getImagesUrl());
    }

    @Test
    public void errorCodeArrivesAsResponseExceptionAndTokenGoesAlong() {
        // A handler added for this test only: without a token it fails with code 401, otherwise it
        // echoes the token it received.
        server.get().handle("/test/whoami.do", request -> {
            if (request.token() == null) {
                throw new Failure(401, "请先登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", request.token());
            return data;
        });

        // Posts an empty body while no token is stored, so the handler answers 401.
        await(ApiClient.postJson("/test/whoami.do", new HashMap<>(), BaseResult.class));
        assertTrue(onMainThread);
        assertTrue(error instanceof ResponseException);
        BaseResult result = ((ResponseException) error).getBaseResult();
        assertEquals(401, result.getCode());
        assertEquals("请先登录", result.getMsg());

        // Once a token is stored, requestJson sends it, and the handler's echo proves it arrived.
        UserPreference.putToken("t-1");
        Map<?, ?> reply = (Map<?, ?>) await(ApiClient.requestJson("/test/whoami.do", Map.class));
        assertEquals("t-1", reply.get("token"));
    }

    /** Subscribes and runs the main looper until the reply or the error arrives. */
    private Object await(Observable<?> observable) {
        // Cleared so a value left over from an earlier call cannot end the wait at once.
        value = null;
        error = null;
        observable.subscribe(v -> {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            value = v;
        }, e -> {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = e;
        });
        // On an error, value stays null, so a test that expects an error reads the error field
        // instead.
        TestApp.idleUntil(() -> value != null || error != null);
        return value;
    }
}
