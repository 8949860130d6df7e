/*
 * Follows SplashActivity's routing on start. A fresh start goes through the permission screen,
 * loads basic settings from the server, and shows the guide and then login. A logged-in merchant
 * goes to the main screen, or to the gesture lock once one is set. The permission screen's result
 * is fed back to the splash by hand, and nextScreen builds a new splash each time to read where it
 * navigates.
 */
package com.ixvaza.unionpay.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.main.ui.MainActivity;
import com.ixvaza.unionpay.mine.ui.activity.GestureActivity;
import com.ixvaza.unionpay.mine.ui.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestApp.Server server = new TestApp.Server(false);

    @Test
    public void firstStartAsksPermissionsThenGuideThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash opens the permission screen for a result, so the for-result queue is the one
        // checked.
        TestApp.idleUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent ask = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());

        // The user grants what the permission screen asks for.
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // Grants exactly the permissions the splash put in the extra before the permission
        // screen's callback is delivered.
        String[] asked = ask.getStringArrayExtra(PermissionsActivity.EXTRA_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        permissions.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The permission screen must end with RESULT_OK for the splash to go on.
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
        // Cleared so that the wait below sees only what the splash starts after the result.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, null);

        // Basics loaded, then the guide after 2 s (a first start is a version change).
        TestApp.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The policy URL stored under registrationPOLICY shows that the basics were loaded from
        // the server.
        assertEquals(server.get().baseUrl() + "/h5/policy.html", SettingPreference.get("registrationPOLICY", ""));
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // The start button is on the last page.
        ((ViewPager) guideActivity.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        guideActivity.findViewById(R.id.btnClick).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());
        // The guide finishes after starting login.
        assertTrue(guideActivity.isFinishing());
    }

    @Test
    public void loggedInMerchantGoesToMainOrToTheGestureLock() {
        // Unlike the first test, the permissions are already granted and the version code is
        // recorded, so the splash is expected to skip the permission screen and the guide.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        UserPreference.addVersionCode();
        TestApp.login(server.get());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());

        // With a gesture lock set, a new splash must open GestureActivity with validateType 1.
        UserPreference.setSettingGesture(true);
        Intent next = nextScreen();
        assertEquals(GestureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("validateType", 0));
    }

    /**
     * Builds a new splash on each call, so settings changed between calls take effect.
     */
    private Intent nextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }
}
