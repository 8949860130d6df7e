/*
 * Exercises card collection from typing the amount on SwipeCardCollectionFragment to
 * ResultOfDealActivity. The server's trades table, the logged-in merchant's merInfo and
 * StandInReader.card shape each case. collect types the amount and presses collect, returning the
 * opened screen's Intent or null when only a toast appears; TestApp.readCard runs device detection
 * for a named device, and deal sends the payment and opens the result. setUp gives every test a
 * default card and Bluetooth already on.
 */
package com.ixvaza.unionpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.component.common.NetConfig;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.kernel.data.storage.bean.User;
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest;
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity;
import com.ixvaza.unionpay.main.ui.activity.ResultOfDealActivity;
import com.ixvaza.unionpay.main.ui.activity.SignatureActivity;
import com.ixvaza.unionpay.main.ui.activity.SignatureConfirmActivity;
import com.ixvaza.unionpay.main.ui.activity.TradeRecordTest;
import com.ixvaza.unionpay.main.ui.fragment.SwipeCardCollectionFragment;
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthCreditCardActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.reader.StandInCard;
import standin.reader.StandInReader;

/** A card payment from the amount to the result, against the stand-in server and reader. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    /**
     * The default card's number, also expected as the card number in each PayRequest.
     */
    private static final String PAN = "6222021234567890123";
    @Rule
    public final TestApp.Server server = new TestApp.Server(true);

    @Before
    public void setUp() throws Exception {
        // The scan's production filter (bound devices) is not under test here.
        NetConfig.environment = NetConfig.Environment.TEST;
        // The default card for every test; tests that need another card replace it.
        StandInReader.card = new StandInCard(PAN, PAN + "=25121010000000000000", "123456", "2512");
        // With Bluetooth already on, collect goes straight to device detection without an enable
        // request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void cardPaymentFromAmountToResult() {
        Intent detect = collect("128");
        assertEquals(DectectDeviceActivity.class.getName(), detect.getComponent().getClassName());
        // Reading on device M2-SI00000001 leads to the signature screen; the null is the
        // card-state list, which only the brand test collects.
        Intent sign = TestApp.readCard(detect, "M2-SI00000001", null);
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());

        // visible() attaches the activity's window so the pad is laid out and takes touch events.
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, sign).setup().visible().get();
        View pad = signature.findViewById(R.id.signature_view);
        // Four strokes, each a down, move and up shifted 20 px to the right, so the pad holds a
        // drawn signature before confirm is pressed.
        for (int i = 0; i < 4; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10 + 20 * i, 10, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20 + 20 * i, 60, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30 + 20 * i, 80, 0));
        }
        signature.findViewById(R.id.signature_confirm).performClick();
        Intent confirm = shadowOf(signature).getNextStartedActivity();
        SignatureConfirmActivity confirmation = Robolectric.buildActivity(SignatureConfirmActivity.class, confirm).setup().get();
        // The confirm screen's button sends the signed request on to the deal.
        confirmation.findViewById(R.id.signature_confirm_again).performClick();

        ResultOfDealActivity result = deal(shadowOf(confirmation).getNextStartedActivity());
        assertEquals("交易成功", TestApp.text(result, R.id.id_activity_result_text));
        JsonArray trades = server.get().state().table("trades");
        JsonObject trade = trades.get(trades.size() - 1).getAsJsonObject();
        // The amount 128 is stored with two decimals, as "128.00".
        assertEquals("128.00", trade.get("money").getAsString());
        assertEquals(merInfo().get("merno").getAsString(), trade.get("merno").getAsString());
        // machineNum is the device name without its brand prefix M2-.
        assertEquals("SI00000001", trade.get("machineNum").getAsString());
        assertTrue(trade.get("signed").getAsBoolean());
        // The bill tab's card page lists it.
        assertTrue(TradeRecordTest.billPage(1).contains(trade.get("serial").getAsString()));
    }

    @Test
    public void creditCardBeforeCreditCardAuthIsRefusedAndSentToIt() {
        // The merchant's credit card is not authenticated; 625965 is a credit card's BIN.
        merInfo().addProperty("creditCard", 1);
        // Starts with 625965, the credit card BIN named above.
        String credit = "6259651234567890123";
        StandInReader.card = new StandInCard(credit, credit + "=25121010000000000000", "123456", "2512");
        ResultOfDealActivity result = deal(TestApp.readCard(collect("128"), "M2-SI00000001", null));
        assertEquals("交易失败", TestApp.text(result, R.id.id_activity_result_text));
        assertEquals("请先完成信用卡认证", TestApp.text(result, R.id.id_activity_result_fail_msg_text));
        // The result screen's button leads to credit card authentication.
        result.findViewById(R.id.id_activity_result_btn).performClick();
        assertEquals(AuthCreditCardActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void amountUnderTheLimitIsRefused() {
        // 5 is under the minimum, so no screen opens and a toast names the 10.0 limit.
        assertNull(collect("5"));
        assertEquals("单笔金额不能低于10.0元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRealNameAuthOrNoBoundDeviceSendsTheUserToDoIt() {
        User user = UserPreference.getUser();
        // merStatus 1 sends collect to real-name authentication; with merStatus 0 and a posCount
        // of 0 it goes to BindPosActivity instead.
        user.setMerStatus(1);
        UserPreference.putUser(user);
        assertTrue(collect("128").getComponent().getClassName().endsWith(".RealAuthentication"));
        user.setMerStatus(0);
        user.setPosCount(0);
        UserPreference.putUser(user);
        assertTrue(collect("128").getComponent().getClassName().endsWith(".BindPosActivity"));
    }

    @Test
    public void readerErrorOrWrongMacEndsInFailure() {
        // The trade count is taken first, so the end of the test can check that no trade was
        // added.
        int trades = server.get().state().table("trades").size();
        // A wrong MAC: the amount changed after the reader computed the MAC.
        Intent sign = TestApp.readCard(collect("128"), "M2-SI00000001", null);
        PayRequest request = (PayRequest) sign.getSerializableExtra("request");
        // Changing the amount after the reader computed the MAC makes the MAC check fail.
        request.setMoney("1280.0");
        // A bare Intent holding only the request is enough for deal.
        ResultOfDealActivity result = deal(new Intent().putExtra("request", request));
        assertEquals("交易失败", TestApp.text(result, R.id.id_activity_result_text));
        assertEquals("MAC校验失败", TestApp.text(result, R.id.id_activity_result_fail_msg_text));
        // A reader error: no card comes.
        StandInReader.card = null;
        assertNull(TestApp.readCard(collect("128"), "M2-SI00000001", null));
        assertEquals("刷卡错误，错误码:1009", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither failure added a trade.
        assertEquals(trades, server.get().state().table("trades").size());
    }

    @Test
    public void everyBrandGivesTheSameCardStates() {
        // Each brand prefix selects a reader; every brand must report the same state sequence and
        // build the same request.
        for (String brand : new String[]{"JHL", "M2", "N58", "AF", "DL", "MP"}) {
            List<Integer> states = new ArrayList<>();
            Intent sign = TestApp.readCard(collect("128"), brand + "-SI00000001", states);
            assertNotNull(brand + states, sign);
            assertEquals(brand, Arrays.asList(1, 2, 3, 5, 6, 7), states);
            PayRequest request = (PayRequest) sign.getSerializableExtra("request");
            assertEquals(brand, PAN, request.getCardNo());
            // The default card gives input 021, while the contactless card in
            // contactlessCardIsSentAsContactless gives 071.
            assertEquals(brand, "021", request.getInput());
            assertEquals(brand, "128.0", request.getMoney());
            // mac and pwd must each be 16 characters long.
            assertEquals(brand, 16, request.getMac().length());
            assertEquals(brand, 16, request.getPwd().length());
        }
    }

    @Test
    public void theNextAmountIsTypedAfreshAfterAPayment() {
        // One host is reused so the fragment's state after a payment can be seen by the next
        // collect.
        FragmentActivity host = cardTab();
        assertEquals("交易成功", TestApp.text(deal(TestApp.readCard(collect(host, "66"), "M2-SI00000001", null)), R.id.id_activity_result_text));
        // After the payment, the amount display is reset to ¥0.
        assertEquals("¥0", TestApp.text(host, R.id.id_fragment_collection_receivables));
        // An empty amount is now refused with a toast, which shows the earlier 66 was not kept.
        assertNull(collect(host, ""));
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // The typed amount is passed on as the money extra exactly as typed.
        assertEquals("250.08", collect(host, "250.08").getStringExtra("money"));
    }

    @Test
    public void contactlessCardIsSentAsContactless() {
        // The card is switched to contactless with a sequence number and IC data, then read on
        // three brands.
        StandInReader.card.type = StandInCard.CONTACTLESS;
        StandInReader.card.seqNo = "001";
        StandInReader.card.icData = "9F2608A1B2C3D4E5F60718";
        for (String brand : new String[]{"AF", "M2", "DL"}) {
            PayRequest request = (PayRequest) TestApp.readCard(collect("128"), brand + "-SI00000001", null).getSerializableExtra("request");
            assertEquals(brand, "071", request.getInput());
        }
    }

    /** The merInfo of the merchant TestApp.login logs in, the first seeded one. */
    private JsonObject merInfo() {
        // The credit card test changes this object in place, so it relies on the table handing out
        // the server's own object.
        return server.get().state().table("accounts").get(0).getAsJsonObject().getAsJsonObject("merInfo");
    }

    /** Types the amount on the card tab and presses collect; returns the screen it opens, if any. */
    private Intent collect(String amount) {
        return collect(cardTab(), amount);
    }

    private static FragmentActivity cardTab() {
        // A plain FragmentActivity hosts the fragment alone, without MainActivity.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow means the keyboard and button views exist as soon as this method returns.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SwipeCardCollectionFragment.Companion.newInstance()).commitNow();
        return host;
    }

    /** Types the amount on the card tab and presses collect; returns the screen it opens, if any. */
    private Intent collect(FragmentActivity host, String amount) {
        ViewGroup keyboard = host.findViewById(R.id.id_fragment_collection_key_board_view);
        // Each character is pressed as the key whose label equals it.
        for (char key : amount.toCharArray()) click(keyboard, String.valueOf(key));
        // The toast count is taken before pressing, so the wait can end on a new toast when no
        // screen opens.
        int toasts = ShadowToast.shownToastCount();
        // The button ignores a press that comes within half a second of the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(R.id.id_fragment_collection_button).performClick();
        TestApp.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // Returns null when only a toast came.
        return shadowOf(host).getNextStartedActivity();
    }

    /** Sends the payment and opens the result. */
    private ResultOfDealActivity deal(Intent dealing) {
        // TestApp.deal returns the Intent of the result screen, which TestApp.open then builds.
        return TestApp.open(TestApp.deal(dealing));
    }

    /**
     * Searches the keyboard depth-first and clicks every TextView whose text equals the label, so
     * keys sharing a label would all be pressed.
     */
    private static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) click((ViewGroup) child, text);
            else if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) child.performClick();
        }
    }
}
