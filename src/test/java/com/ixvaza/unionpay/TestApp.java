package com.ixvaza.unionpay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvaza.unionpay.component.AppContext;
import com.ixvaza.unionpay.component.common.NetConfig;
import com.google.gson.JsonObject;
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test set-up shared by the job tests: the stand-in server, and the app pointed at it. */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the stand-in server on a free port and points the app's base-URL setting at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer().start();
        AppContext.set(RuntimeEnvironment.getApplication());
        SettingPreference.put(NetConfig.BASE_URL_KEY, server.baseUrl());
        NetConfig.init(SettingPreference.getCurrentEnv());
        return server;
    }

    /** Runs the main looper until done holds (replies arrive from OkHttp's threads), 5 s at most. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TEMPORARY copy (W3 owns): the seed merchant, logged in by its token. */
    public static void login(StandInServer server) {
        JsonObject account = new JsonObject();
        account.addProperty("merno", "M0001");
        account.addProperty("token", "T-M0001");
        server.state().table("accounts").add(account);
        UserPreference.putToken("T-M0001");
    }
}
