/*
 * Runs the app's first-launch path end to end as a Robolectric test. Each screen the app starts is
 * taken from the shadow application, built through setup, waited on until laid out and saved as a
 * PNG. Between screens it plays the user: it grants every permission asked for and hands the
 * result back to the splash screen, then moves the guide pager to its third page and taps its
 * button. It then agrees to the policy dialog if one is shown and logs in with the first account
 * in the server's accounts table. count numbers the saved images in order.
 */
package com.ixvaza.unionpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.main.ui.activity.PermissionsActivity;
import com.ixvaza.unionpay.main.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start command: `mvn -q test -Dtest=StartApp`. Starts the stand-in server and the app at its
 * launcher screen on a fresh phone, lets the app open its screens, and does the user's part (grant
 * the permissions, swipe the guide, accept the policy, log in with the first seeded merchant).
 * Prints each screen that opens and saves it as target/screen-N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * false means no session is stored before the test, so the app goes through login itself.
     */
    @Rule
    public final TestApp.Server server = new TestApp.Server(false);
    private int count;

    @Test
    public void start() throws Exception {
        Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));

        // The splash screen's first start is the permission screen, whose intent carries the
        // permission list read below.
        Intent ask = next();
        Activity permissions = open(ask);
        // Taking the system permission request off the queue keeps the next call to next from
        // returning it.
        next(); // the system's permission dialog: the user allows all
        String[] asked = ask.getStringArrayExtra(PermissionsActivity.EXTRA_PERMISSIONS);
        // Permissions are granted in the shadow first, so the app's own permission checks agree
        // with the result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(0, asked, granted);
        // The permission screen's result code and data go back to the splash screen as the result
        // for the ask intent, as the platform would deliver them when that screen finishes.
        shadowOf(splash).receiveResult(ask, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());

        // Item 2 is the third page, where btnClick sits; idling lets the page change settle before
        // the screenshot.
        Activity guide = open(next());
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        save(guide);
        guide.findViewById(R.id.btnClick).performClick();

        Activity login = open(next());
        // Only an AlertDialog counts as the policy dialog; if the latest dialog is anything else,
        // or none, login goes on without a tap.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            System.out.println("policy dialog: the user agrees");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The phone comes from the account's merInfo.linkPhone and the password from its pwd
        // field, so the first account in the table is the one that logs in.
        JsonObject account = server.get().state().table("accounts").get(0).getAsJsonObject();
        ((EditText) login.findViewById(R.id.id_activity_login_edit_phone))
                .setText(account.getAsJsonObject("merInfo").get("linkPhone").getAsString());
        ((EditText) login.findViewById(R.id.id_activity_login_edit_password)).setText(account.get("pwd").getAsString());
        login.findViewById(R.id.id_activity_login_button).performClick();

        // The screen that login starts is opened and saved, and the test ends there.
        open(next());
    }

    /** The next screen the app starts, waiting for it up to 5 s. */
    private static Intent next() {
        // peek is used so the wait does not consume the intent; getNextStartedActivity then
        // removes it from the queue.
        TestApp.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Reached when nothing was started within the wait.
        if (intent == null) {
            throw new AssertionError("no screen opened");
        }
        return intent;
    }

    private Activity open(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, so only intents with an
        // explicit component work here.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Waits until the decor view has a width, meaning layout has run, so the saved image is
        // not blank.
        TestApp.idleUntil(() -> activity.getWindow().getDecorView().getWidth() > 0);
        save(activity);
        return activity;
    }

    private void save(Activity activity) throws Exception {
        // count is incremented before use, so the files run screen-1, screen-2 and so on.
        String name = "target/screen-" + (++count) + "-" + activity.getClass().getSimpleName() + ".png";
        View view = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero size from a
        // view not yet measured.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(name)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + name);
    }
}
