/*
 * Drives the function tab's screens under Robolectric against a TestApp.Server started with true.
 * They cover the help list opening one question's details, the agent and device application forms
 * whose submissions land in the server's applications table, and the tab's banners, menu and
 * points. Each test opens a screen through TestApp.openFromMenu or TestApp.functionTab, then runs
 * TestApp.idleUntil until the server's answer has filled the views. Screens launched by a click
 * are not started by Robolectric: the test takes the recorded Intent with getNextStartedActivity
 * and builds the next activity from it.
 */
package com.ixvaza.unionpay.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.function.ui.activity.ApplyAgentActivity;
import com.ixvaza.unionpay.function.ui.activity.ApplyDeviceActivity;
import com.ixvaza.unionpay.function.ui.activity.ProblemActivity;
import com.ixvaza.unionpay.function.ui.activity.ProblemDetailsActivity;
import com.ixvaza.unionpay.main.ui.MainActivity;
import com.ixvaza.unionpay.main.ui.activity.UrlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/** Help pages, the two applications, the function menu and banner, reached from the function tab. */
@RunWith(RobolectricTestRunner.class)
public class FunctionScreensTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own rule object, and
     * the tests read that server's state tables directly.
     */
    @Rule
    public final TestApp.Server server = new TestApp.Server(true);

    @Test
    public void helpListOpensOneQuestion() {
        ProblemActivity list = TestApp.openFromMenu("常见问题");
        RecyclerView rows = list.findViewById(R.id.id_activity_problem_recycler_view);
        // Waits for all four questions to load and for row 1 to be laid out, because
        // findViewHolderForAdapterPosition returns null until the RecyclerView has bound that row.
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric only records the started Intent, so the details screen is built from it by
        // hand; the asserts show the Intent carries what is needed to show row 1's title and
        // answer.
        Intent question = shadowOf(list).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(ProblemDetailsActivity.class, question).setup().get();
        assertEquals("收款多久到账？", ((TextView) details.findViewById(R.id.id_activity_problem_details_title)).getText().toString());
        assertEquals("工作日收款次日到账，节假日顺延。", ((TextView) details.findViewById(R.id.id_activity_problem_details_content)).getText().toString());
    }

    /** Fills the form; the region field loads the server's regions and the picker's first entries are taken. */
    private void fill(Activity activity, int name, int contact, int location, String region) {
        ((EditText) activity.findViewById(name)).setText("张三");
        ((EditText) activity.findViewById(contact)).setText("13900139000");
        // The dialog that is latest now is kept so the wait can tell when the region picker's own
        // dialog has appeared, which happens only after the regions have loaded.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(location).performClick();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Accepting the picker without scrolling takes its first entries, which must equal the
        // region argument.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the region with the commas removed, so "广东省,深圳市,南山区" is shown as
        // "广东省深圳市南山区", while the submitted locationName keeps the commas.
        assertEquals(region.replace(",", ""), TestApp.text(activity, location));
    }

    private JsonObject lastApplication() {
        // The newest application is the last element of the applications table; callers read it
        // only after a submission has been made.
        return server.get().state().table("applications").get(server.get().state().table("applications").size() - 1).getAsJsonObject();
    }

    @Test
    public void applicationsAreSentAndIncompleteOneRefused() {
        ApplyAgentActivity agent = TestApp.openFromMenu("申请代理");
        fill(agent, R.id.id_activity_apply_agent_edit_name, R.id.id_activity_apply_agent_contact_us, R.id.id_activity_apply_agent_location, "广东省,深圳市,南山区");
        // Tapping this control is what makes the submission carry experience "1".
        agent.findViewById(R.id.id_activity_apply_agent_whether_experience).performClick();
        agent.findViewById(R.id.id_activity_apple_agent_button).performClick();
        // The table is read right after this wait, so the test relies on the screen finishing only
        // once the application has been sent.
        TestApp.idleUntil(agent::isFinishing);
        assertTrue(agent.isFinishing());
        assertEquals("agent", lastApplication().get("type").getAsString());
        assertEquals("广东省,深圳市,南山区", lastApplication().get("locationName").getAsString());
        assertEquals("1", lastApplication().get("experience").getAsString());

        ApplyDeviceActivity device = TestApp.openFromMenu("申请机具");
        fill(device, R.id.id_activity_apply_device_edit_name, R.id.id_activity_apply_device_contact_us, R.id.id_activity_apply_device_location, "广东省,深圳市,南山区");
        // No expected rate: refused before anything is sent.
        device.findViewById(R.id.id_activity_apple_device_button).performClick();
        assertEquals("请输入期望费率", ShadowToast.getTextOfLatestToast());
        // Still one row, the agent's, so the refused device form sent nothing.
        assertEquals(1, server.get().state().table("applications").size());

        ((EditText) device.findViewById(R.id.id_activity_apply_device_expect_rate)).setText("0.38");
        // The button's debounce lets a click through only after 500 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        device.findViewById(R.id.id_activity_apple_device_button).performClick();
        TestApp.idleUntil(device::isFinishing);
        assertTrue(device.isFinishing());
        assertEquals("device", lastApplication().get("type").getAsString());
        assertEquals("0.38", lastApplication().get("expectRate").getAsString());
    }

    @Test
    public void tabShowsTheServersBannersMenuAndPointsAndKeepsTheMenu() {
        MainActivity main = TestApp.functionTab();
        ViewPager banners = main.findViewById(R.id.id_fragment_function_banner);
        RecyclerView menu = main.findViewById(R.id.id_fragment_function_recycler_view);
        // The menu is checked through getChildCount, so the wait ends only when seven item views
        // are laid out, not merely when the adapter holds seven items.
        TestApp.idleUntil(() -> banners.getAdapter() != null && menu.getChildCount() == 7);
        // No recharge is made in this test, so the points read 0.
        assertEquals("积分：0", TestApp.text(main, R.id.id_fragment_function_integral));
        assertEquals("话费充值", TestApp.text(menu.getChildAt(0), R.id.id_item_home_nav_title));
        assertEquals(2, banners.getAdapter().getCount());
        // The first banner page opens UrlActivity with the recharge page under the server's
        // baseUrl.
        banners.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.get().baseUrl() + "/h5/recharge.html", page.getStringExtra("url"));

        // Without the server, the tab shows the menu stored from the last answer.
        server.get().stop();
        // A new MainActivity built after stop() can only get its menu from what the earlier answer
        // stored, and its adapter count is read at once, without idling.
        RecyclerView stored = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.id_fragment_function_recycler_view);
        assertEquals(7, stored.getAdapter().getItemCount());
    }
}
