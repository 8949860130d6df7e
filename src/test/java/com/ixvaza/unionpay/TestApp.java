package com.ixvaza.unionpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.component.AppContext;
import com.ixvaza.unionpay.component.common.NetConfig;
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference;
import com.ixvaza.unionpay.kernel.data.storage.bean.User;
import com.ixvaza.unionpay.kernel.device.UserSession;
import com.ixvaza.unionpay.kernel.network.ApiClient;
import com.ixvaza.unionpay.main.ui.MainActivity;
import com.ixvaza.unionpay.mine.repository.bean.response.LoginResult;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test set-up shared by the job tests: the stand-in server, and the app pointed at it. */
public final class TestApp {

    private TestApp() {
    }

    /**
     * A test's stand-in server: started on a free port before each test, with the app's base-URL
     * setting pointed at it, and stopped after; with logIn, the first seeded merchant logs in too.
     */
    public static final class Server extends ExternalResource {

        private final boolean logIn;
        private StandInServer server;

        public Server(boolean logIn) {
            this.logIn = logIn;
        }

        public StandInServer get() {
            return server;
        }

        @Override
        protected void before() throws IOException {
            server = new StandInServer().start();
            AppContext.set(RuntimeEnvironment.getApplication());
            SettingPreference.put(NetConfig.BASE_URL_KEY, server.baseUrl());
            NetConfig.init(SettingPreference.getCurrentEnv());
            if (logIn) {
                login(server);
            }
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /**
     * Runs the main looper until done holds (replies arrive from OkHttp's threads), 5 s at most.
     * The app's clock moves on with real time, so delayed tasks run too.
     */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a screen's text view (or field) shows. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text a text view inside a view shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a screen's view and sets up the screen that the tap starts, as the phone would. */
    public static <T extends Activity> T tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return open(shadowOf(screen).getNextStartedActivity());
    }

    /** Sets up the screen that an intent the app started names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the main screen and shows its function tab, once the server's menu is on it. */
    public static MainActivity functionTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.id_activity_main_tab_layout)).getTabAt(2).select();
        TextView points = main.findViewById(R.id.id_fragment_function_integral);
        idleUntil(() -> points.length() > 0);
        return main;
    }

    /** Taps the function tab's menu entry of that name and sets up the screen it opens. */
    public static <T extends Activity> T openFromMenu(String name) {
        MainActivity main = functionTab();
        RecyclerView menu = main.findViewById(R.id.id_fragment_function_recycler_view);
        idleUntil(() -> menuEntry(menu, name) != null);
        menuEntry(menu, name).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static View menuEntry(RecyclerView menu, String name) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View entry = menu.getChildAt(i);
            if (name.equals(text(entry, R.id.id_item_home_nav_title))) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Logs in the first seeded merchant through ApiClient and stores what LoginActivity stores,
     * as a merchant who logged in before.
     */
    public static void login(StandInServer server) {
        JsonObject account = server.state().table("accounts").get(0).getAsJsonObject();
        Map<String, String> body = new HashMap<>();
        body.put("linkPhone", account.getAsJsonObject("merInfo").get("linkPhone").getAsString());
        body.put("pwd", account.get("pwd").getAsString());
        LoginResult[] reply = new LoginResult[1];
        ApiClient.postJson("/user/login.do", body, LoginResult.class).subscribe(result -> reply[0] = result);
        idleUntil(() -> reply[0] != null);
        User user = reply[0].getUser();
        user.setCreditCard(reply[0].getCreditCard());
        user.setPosCount(reply[0].getPosCount());
        new UserSession().saveUser(user);
    }
}
