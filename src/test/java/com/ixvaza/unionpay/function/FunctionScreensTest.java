package com.ixvaza.unionpay.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.function.repository.bean.Banner;
import com.ixvaza.unionpay.function.repository.bean.response.FunctionConfigResult;
import com.ixvaza.unionpay.function.repository.remote.RemoteFunctionRepository;
import com.ixvaza.unionpay.function.ui.activity.ApplyAgentActivity;
import com.ixvaza.unionpay.function.ui.activity.ApplyDeviceActivity;
import com.ixvaza.unionpay.function.ui.activity.ProblemActivity;
import com.ixvaza.unionpay.function.ui.activity.ProblemDetailsActivity;
import com.ixvaza.unionpay.kernel.data.storage.bean.FunctionMenu;
import com.ixvaza.unionpay.main.adapter.HomeNavAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** Issue 10 jobs 3 to 5: help pages, the two applications, the function menu and banner. */
@RunWith(RobolectricTestRunner.class)
public class FunctionScreensTest {

    @Rule
    public final TestApp.Server server = new TestApp.Server(true);

    @Test
    public void helpListOpensOneQuestion() {
        ProblemActivity list = Robolectric.setupActivity(ProblemActivity.class);
        RecyclerView rows = list.findViewById(R.id.id_activity_problem_recycler_view);
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent question = shadowOf(list).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(ProblemDetailsActivity.class, question).setup().get();
        assertEquals("收款多久到账？", ((TextView) details.findViewById(R.id.id_activity_problem_details_title)).getText().toString());
        assertEquals("工作日收款次日到账，节假日顺延。", ((TextView) details.findViewById(R.id.id_activity_problem_details_content)).getText().toString());
    }

    /** Fills the form; the region field loads the server's regions and the picker's first entries are taken. */
    private void fill(Activity activity, int name, int contact, int location, String region) {
        ((EditText) activity.findViewById(name)).setText("张三");
        ((EditText) activity.findViewById(contact)).setText("13900139000");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(location).performClick();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(region.replace(",", ""), TestApp.text(activity, location));
    }

    private JsonObject lastApplication() {
        return server.get().state().table("applications").get(server.get().state().table("applications").size() - 1).getAsJsonObject();
    }

    @Test
    public void applicationsAreSentAndIncompleteOneRefused() {
        ApplyAgentActivity agent = Robolectric.setupActivity(ApplyAgentActivity.class);
        fill(agent, R.id.id_activity_apply_agent_edit_name, R.id.id_activity_apply_agent_contact_us, R.id.id_activity_apply_agent_location, "广东省,深圳市,南山区");
        agent.findViewById(R.id.id_activity_apply_agent_whether_experience).performClick();
        agent.findViewById(R.id.id_activity_apple_agent_button).performClick();
        TestApp.idleUntil(agent::isFinishing);
        assertTrue(agent.isFinishing());
        assertEquals("agent", lastApplication().get("type").getAsString());
        assertEquals("广东省,深圳市,南山区", lastApplication().get("locationName").getAsString());
        assertEquals("1", lastApplication().get("experience").getAsString());

        ApplyDeviceActivity device = Robolectric.setupActivity(ApplyDeviceActivity.class);
        fill(device, R.id.id_activity_apply_device_edit_name, R.id.id_activity_apply_device_contact_us, R.id.id_activity_apply_device_location, "广东省,深圳市,南山区");
        // No expected rate: refused before anything is sent.
        device.findViewById(R.id.id_activity_apple_device_button).performClick();
        assertEquals("请输入期望费率", ShadowToast.getTextOfLatestToast());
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
    public void menuAndBannerFromServer() {
        List<FunctionConfigResult> replies = new ArrayList<>();
        new RemoteFunctionRepository().getBannerInfo().subscribe(replies::add);
        TestApp.idleUntil(() -> replies.size() == 1);
        FunctionConfigResult config = replies.get(0);

        Activity host = Robolectric.setupActivity(ProblemDetailsActivity.class);
        List<FunctionMenu> clicked = new ArrayList<>();
        HomeNavAdapter adapter = new HomeNavAdapter((view, position, menu) -> clicked.add(menu));
        RecyclerView menu = new RecyclerView(host);
        menu.setLayoutManager(new LinearLayoutManager(host));
        menu.setAdapter(adapter);
        adapter.setData(config.getFunctionList());
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 2000);
        assertEquals(5, adapter.getItemCount());
        View first = menu.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("话费充值", ((TextView) first.findViewById(R.id.id_item_home_nav_title)).getText().toString());
        first.performClick();
        assertEquals("话费充值", clicked.get(0).getName());

        Banner banner = config.getBannerList().get(0);
        assertTrue(banner.getImages().startsWith(server.get().baseUrl()));
        assertEquals("话费充值", banner.getTitle());
        assertNotNull(banner.onCreateView(new FrameLayout(host)).findViewById(R.id.id_view_banner_item_image));
        assertFalse(banner.same(config.getBannerList().get(1)));
    }
}
