package com.ixvaza.unionpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.component.AppContext;
import com.ixvaza.unionpay.component.common.NetConfig;
import com.ixvaza.unionpay.component.util.RxBus;
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo;
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference;
import com.ixvaza.unionpay.kernel.data.storage.bean.User;
import com.ixvaza.unionpay.kernel.device.UserSession;
import com.ixvaza.unionpay.kernel.network.ApiClient;
import com.ixvaza.unionpay.main.ui.MainActivity;
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity;
import com.ixvaza.unionpay.main.ui.activity.SignatureDealingActivity;
import com.ixvaza.unionpay.mine.repository.bean.response.LoginResult;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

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

        private static Path sdcard;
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
            // One external storage folder for the whole run, as on a phone: Constant keeps the first it sees.
            if (sdcard == null) {
                sdcard = Files.createTempDirectory("sdcard");
            }
            // Set before every test, not just the first, so each test sees the same folder.
            ShadowEnvironment.setExternalStorageDirectory(sdcard);
            // Each test gets its own server instance on a free port.
            server = new StandInServer().start();
            AppContext.set(RuntimeEnvironment.getApplication());
            // The base URL is written before NetConfig.init reads the setting, so the app's
            // requests go to this server.
            SettingPreference.put(NetConfig.BASE_URL_KEY, server.baseUrl());
            NetConfig.init(SettingPreference.getCurrentEnv());
            // Login comes last, after the app points at the server.
            if (logIn) {
                login(server);
            }
        }

        @Override
        protected void after() {
            // Stopped after every test, so no test reaches another test's server.
            server.stop();
        }
    }

    /**
     * Runs the main looper until done holds (replies arrive from OkHttp's threads), 5 s at most.
     * The app's clock moves on with real time, so delayed tasks run too.
     */
    public static void idleUntil(BooleanSupplier done) {
        // 250 rounds of 20 ms is about 5 s. The check runs before each round, so a condition that
        // already holds costs nothing.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            // Moves the looper's clock forward 20 ms and runs the tasks due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // A real sleep gives OkHttp's threads time to post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the last reply posted. A timeout does not fail here; the
        // caller's next step does.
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
        // The tap must start a screen, because open needs an intent that names a component.
        return open(shadowOf(screen).getNextStartedActivity());
    }

    /** Sets up the screen that an intent the app started names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Unchecked cast: the result is only as right as the caller's expected type.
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
        // The points text fills once the server's replies arrive, which marks the tab as loaded.
        idleUntil(() -> points.length() > 0);
        return main;
    }

    /** Taps the function tab's menu entry of that name and sets up the screen it opens. */
    public static <T extends Activity> T openFromMenu(String name) {
        MainActivity main = functionTab();
        RecyclerView menu = main.findViewById(R.id.id_fragment_function_recycler_view);
        // The menu rows come from the server, so wait until the named entry is on screen.
        idleUntil(() -> menuEntry(menu, name) != null);
        menuEntry(menu, name).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static View menuEntry(RecyclerView menu, String name) {
        // Only laid-out children are searched, so an entry scrolled off screen is not found.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View entry = menu.getChildAt(i);
            if (name.equals(text(entry, R.id.id_item_home_nav_title))) {
                return entry;
            }
        }
        return null;
    }

    /** Finds the reader, picks it and lets the payment run up to the screen (or error dialog) it opens. */
    public static Intent readCard(Intent detect, String readerName, List<Integer> states) {
        // Subscribed before the reader screen starts, so no early swipe state is missed.
        Observable<SwipeCardInfo> events = RxBus.getInstance().observe("swipe_card_info", SwipeCardInfo.class);
        events.subscribe(info -> {
            int state = info.getSwipeState();
            // Records state changes only: state 4 and repeats of the last state are skipped.
            // Example: 1,1,2,4,2,3 gives [1,2,3].
            if (states != null && state != 4 && (states.isEmpty() || states.get(states.size() - 1) != state)) states.add(state);
        });
        // The dialog already on screen, so a new error dialog can be told apart by identity.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ActivityController<DectectDeviceActivity> controller = Robolectric.buildActivity(DectectDeviceActivity.class, detect).setup().visible();
        Activity screen = controller.get();
        // readerName is the name this device reports in the scan.
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName(readerName);
        // Delivers a scan result the way the Bluetooth stack would.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.id_activity_dectect_device_list);
        // The list is measured and laid out by hand so that its first row exists to be tapped.
        list.measure(0, 0);
        // 480×800 px leaves room for at least the first row.
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits for either the next screen or a new error dialog, for 5 s at most.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != shown);
        // Unregistered before returning, so later swipe events no longer reach states.
        RxBus.getInstance().unregister("swipe_card_info", events);
        // The reader screen is taken through its end, as when the phone leaves it.
        controller.pause().stop().destroy();
        // The started intent stays queued until taken, so it can be read after teardown.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Sends the payment (the signature screen's intent) and returns the result screen it starts. */
    public static Intent deal(Intent dealing) {
        // The intent is pointed at the dealing screen and keeps its extras.
        dealing.setClass(RuntimeEnvironment.getApplication(), SignatureDealingActivity.class);
        SignatureDealingActivity screen = Robolectric.buildActivity(SignatureDealingActivity.class, dealing).setup().get();
        // Waits until the payment reply starts the result screen.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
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
        // reply is filled by the subscriber, and idleUntil polls for it for up to 5 s.
        ApiClient.postJson("/user/login.do", body, LoginResult.class).subscribe(result -> reply[0] = result);
        idleUntil(() -> reply[0] != null);
        User user = reply[0].getUser();
        // The card and POS count come in the reply beside the user, so they are copied onto the
        // user before saving.
        user.setCreditCard(reply[0].getCreditCard());
        user.setPosCount(reply[0].getPosCount());
        new UserSession().saveUser(user);
    }
}
