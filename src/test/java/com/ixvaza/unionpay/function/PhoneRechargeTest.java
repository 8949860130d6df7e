/*
 * Tests phone top-up end to end: PhoneRechargeActivity is opened from the function menu, six
 * amounts load with 30 selected, and a phone number is typed. Payment then goes online through
 * UPPayAssistEx or by card through DectectDeviceActivity and TestApp.readCard. Outcomes are
 * checked in the server's recharges table, whose rechargeVal field holds the state text. They are
 * also checked in RechargeResultsActivity, in the points on the function tab, and in the record
 * list and details screens.
 */
package com.ixvaza.unionpay.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.function.ui.activity.PhoneRechargeActivity;
import com.ixvaza.unionpay.function.ui.activity.RechargeRecordActivity;
import com.ixvaza.unionpay.function.ui.activity.RechargeRecordDetailsActivity;
import com.ixvaza.unionpay.function.ui.activity.RechargeResultsActivity;
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.reader.StandInCard;
import standin.reader.StandInReader;



/** Topping up a phone, and the recharge records (and the points it earns). */
@RunWith(RobolectricTestRunner.class)
public class PhoneRechargeTest {

    /**
     * Each test gets its own rule object; records() and lastState() read that server's recharges
     * table.
     */
    @Rule
    public final TestApp.Server server = new TestApp.Server(true);

    /** Opens the recharge screen from the function tab once the amounts are shown; the first (30) is selected. */
    private PhoneRechargeActivity openRecharge(String phone) {
        PhoneRechargeActivity activity = TestApp.openFromMenu("话费充值");
        RecyclerView amounts = activity.findViewById(R.id.id_activity_phone_recharge_num_recycler_view);
        TestApp.idleUntil(() -> amounts.getAdapter().getItemCount() > 0);
        // Six amounts are expected, and the first, 30, is selected without a click, which is why
        // the results below show 30.
        assertEquals(6, amounts.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.id_activity_phone_recharge_phone_num)).setText(phone);
        return activity;
    }

    private void payOnline(PhoneRechargeActivity activity) {
        // Choosing the online payment layout first matters, because card payment is the default
        // and would otherwise run.
        activity.findViewById(R.id.id_activity_phone_recharge_cloud_payment_layout).performClick();
        activity.findViewById(R.id.id_activity_phone_recharge_button).performClick();
    }

    private JsonArray records() {
        return server.get().state().table("recharges");
    }

    private String lastState() {
        // Callers check that records() is non-empty before calling this, since the last index
        // would otherwise be -1; rechargeVal holds text such as 充值成功 or 充值失败.
        JsonObject last = records().get(records().size() - 1).getAsJsonObject();
        return last.get("rechargeVal").getAsString();
    }

    @Test
    public void onlineRechargePaidShowsSuccessAndRecords() {
        PhoneRechargeActivity activity = openRecharge("13800138000");
        // The payment plugin's answer is set before paying; unpaidOnlinePaymentIsSavedAsFailed
        // leaves it unset to get an unpaid answer.
        UPPayAssistEx.setPayResult("success");
        payOnline(activity);
        // Waits for both the row and its final state, because the row can exist before it reads as
        // paid.
        TestApp.idleUntil(() -> records().size() == 1 && "充值成功".equals(lastState()));
        assertEquals("充值成功", lastState());

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeResultsActivity.class.getName(), result.getComponent().getClassName());
        // money carries the selected amount as the string "30".
        assertEquals("30", result.getStringExtra("money"));
        Activity results = Robolectric.buildActivity(RechargeResultsActivity.class, result).setup().get();
        assertEquals("受理成功", ((TextView) results.findViewById(R.id.recharge_results_tv)).getText().toString());
        // The points, on the function tab: one per yuan paid.
        assertEquals("积分：30", TestApp.text(TestApp.functionTab(), R.id.id_fragment_function_integral));

        // The record list, then one record's details.
        RechargeRecordActivity list = TestApp.openFromMenu("充值记录");
        RecyclerView rows = list.findViewById(R.id.id_activity_recharge_record_recycler_view);
        // Waits for the single record to load and for row 0 to be bound, so the click reaches a
        // real item view.
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        // The details Intent carries the serial of the one stored record, so the details screen
        // loads that record.
        assertEquals(records().get(0).getAsJsonObject().get("serial").getAsString(), details.getStringExtra("serial"));
        Activity detailsScreen = Robolectric.buildActivity(RechargeRecordDetailsActivity.class, details).setup().get();
        TextView money = detailsScreen.findViewById(R.id.recharge_record_details_money);
        // The details screen fills its fields from a server reply, so the test waits until the
        // money text is non-empty.
        TestApp.idleUntil(() -> money.getText().length() > 0);
        // The amount is shown as an outflow: -30 for a top-up of 30.
        assertEquals("-30", money.getText().toString());
        assertEquals("话费充值 13800138000",
                ((TextView) detailsScreen.findViewById(R.id.recharge_record_details_explain)).getText().toString());
    }

    @Test
    public void cardRechargeIsRecordedAsPaidByCard() {
        PhoneRechargeActivity activity = openRecharge("13800138000");
        // Card payment is the layout's default choice; Bluetooth is off, so the app asks for it first.
        activity.findViewById(R.id.id_activity_phone_recharge_button).performClick();
        // With Bluetooth off, pressing pay starts the enable request instead of the reader screen.
        Intent enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Turning the adapter on and returning RESULT_OK resumes the card path as if the user had
        // agreed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        // The bound readers are asked of the server first.
        TestApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(DectectDeviceActivity.class.getName(), card.getComponent().getClassName());
        // StandInReader.card is what the reader returns on the next read inside TestApp.readCard.
        StandInReader.card = new StandInCard("6222021234567890123", "6222021234567890123=25121010000000000000", "123456", "2512");
        // The read on device M2-SI00000001 leads here straight to the result screen rather than to
        // a signature screen, and TestApp.deal sends that payment.
        Intent result = TestApp.deal(TestApp.readCard(card, "M2-SI00000001", null));
        assertEquals(RechargeResultsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("受理成功", TestApp.text(TestApp.open(result), R.id.recharge_results_tv));
        // A purchase of the merchant's own, not a collection: no trade, one paid recharge record.
        assertEquals(1, server.get().state().table("trades").size());
        // The single recharge record ends in the paid state.
        JsonObject record = records().get(0).getAsJsonObject();
        assertEquals("充值成功", record.get("rechargeVal").getAsString());

        RechargeRecordActivity list = TestApp.openFromMenu("充值记录");
        RecyclerView rows = list.findViewById(R.id.id_activity_recharge_record_recycler_view);
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity details = TestApp.open(shadowOf(list).getNextStartedActivity());
        // The type field is filled from a server reply, so the test waits until it has text.
        TestApp.idleUntil(() -> TestApp.text(details, R.id.recharge_record_details_type).length() > 0);
        // A card payment is labelled 刷卡支付 in the details, unlike the online path.
        assertEquals("刷卡支付", TestApp.text(details, R.id.recharge_record_details_type));
        assertEquals("-30", TestApp.text(details, R.id.recharge_record_details_money));
        assertEquals("话费充值 13800138000", TestApp.text(details, R.id.recharge_record_details_explain));
    }

    @Test
    public void rechargeWithoutPhoneIsRefused() {
        // An empty phone number: the amounts still load, then the payment is refused on the
        // device.
        PhoneRechargeActivity activity = openRecharge("");
        payOnline(activity);
        // Idling lets any toast or request from the click run before the test checks that nothing
        // was recorded or started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, records().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unpaidOnlinePaymentIsSavedAsFailed() {
        // The plugin's own answer: nothing was paid.
        PhoneRechargeActivity activity = openRecharge("13800138000");
        payOnline(activity);
        // Without setPayResult, the record is saved as failed and no result screen is opened.
        TestApp.idleUntil(() -> records().size() == 1 && "充值失败".equals(lastState()));
        assertEquals("充值失败", lastState());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
