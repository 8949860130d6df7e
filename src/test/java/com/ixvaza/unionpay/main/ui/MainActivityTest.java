/*
 * Builds MainActivity against a server whose update entry starts at the installed version and
 * checks the tab layout. It then raises the server's version and builds a second MainActivity to
 * see the update dialog.
 */
package com.ixvaza.unionpay.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The main screen's tabs and its update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestApp.Server server = new TestApp.Server(false);

    @Test
    public void showsTheTabsAndOffersOnlyANewerVersion() {
        // The server's version is the installed one (1): nothing is offered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.id_activity_main_tab_layout);
        // Four tabs, the first of them the collection tab.
        assertEquals(4, tabs.getTabCount());
        assertEquals("收款", tabs.getTabAt(0).getText().toString());
        // A condition that never holds idles for the helper's whole wait, so a late dialog would
        // already have appeared before the null check.
        TestApp.idleUntil(() -> false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The update object is edited in place, so only the second activity's check sees version 2
        // and name 1.1.
        server.get().state().object("update").addProperty("versionCode", 2);
        server.get().state().object("update").addProperty("versionName", "1.1");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title must include the server's version name.
        assertEquals("发现新版本 1.1", org.robolectric.Shadows.shadowOf(offer).getTitle().toString());
    }
}
