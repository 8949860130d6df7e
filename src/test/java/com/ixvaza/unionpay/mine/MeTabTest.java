/*
 * Drives the "me" tab and each screen it opens against the test server seeded for merchant
 * M000001, checking both what the screens show and what the server stores afterwards. The start,
 * next and list helpers build activities, take the intents they launch and lay out lists so rows
 * exist as child views. merchant() reads the server's record for M000001, where card, lottery,
 * membership and vip writes land. loadBasics runs the start screen first for the tests that need
 * the links and numbers it stores.
 */
package com.ixvaza.unionpay.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity;
import com.ixvaza.unionpay.main.ui.activity.DelayGuaranteeActivity;
import com.ixvaza.unionpay.main.ui.activity.ResultOfDealActivity;
import com.ixvaza.unionpay.main.ui.activity.SplashActivity;
import com.ixvaza.unionpay.main.ui.activity.UrlActivity;
import com.ixvaza.unionpay.mine.ui.activity.AddSettlementCardActivity;
import com.ixvaza.unionpay.mine.ui.activity.BalanceActivity;
import com.ixvaza.unionpay.mine.ui.activity.BusinessInfoActivity;
import com.ixvaza.unionpay.mine.ui.activity.CardListActivity;
import com.ixvaza.unionpay.mine.ui.activity.CustomerServiceActivity;
import com.ixvaza.unionpay.mine.ui.activity.LifeMccListActivity;
import com.ixvaza.unionpay.mine.ui.activity.LifeMccTypeActivity;
import com.ixvaza.unionpay.mine.ui.activity.MyRateActivity;
import com.ixvaza.unionpay.mine.ui.activity.OpeningMemberActivity;
import com.ixvaza.unionpay.mine.ui.activity.RateInfoActivity;
import com.ixvaza.unionpay.mine.ui.activity.SettingActivity;
import com.ixvaza.unionpay.mine.ui.activity.SettlementActivity;
import com.ixvaza.unionpay.mine.ui.activity.UserInfoActivity;
import com.ixvaza.unionpay.mine.ui.fragment.UserFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;

import standin.reader.StandInCard;
import standin.reader.StandInReader;

/** The "me" tab and the screens it opens, against the stand-in server, as the logged-in merchant M000001. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * A JUnit rule, so every test starts with a freshly seeded server.
     */
    @Rule
    public final TestApp.Server server = new TestApp.Server(true);

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Robolectric's setup takes the activity through create, start and resume, so views exist
        // and loads started in those steps have begun.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // An explicit intent naming the class, for screens that need no extras.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static Intent next(Activity from) {
        // Robolectric's getNextStartedActivity removes the intent it returns from the queue, so
        // each started screen can be taken only once. peekNextStartedActivity is used where the
        // test only waits for the intent.
        return shadowOf(from).getNextStartedActivity();
    }

    private static RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Measure specs of 0 are UNSPECIFIED. The fixed layout of 480 by 2000 then makes the
        // RecyclerView create row views, so getChildAt and getChildCount reflect the adapter.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private JsonObject merchant() {
        // The server's record for the logged-in merchant under mine.merchants. Tests read it after
        // a screen acts, to see what was stored.
        return server.get().state().object("mine").getAsJsonObject("merchants").getAsJsonObject("M000001");
    }

    @Test
    public void userPageShowsAccountAndOpensItsEntries() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFragment()).commitNow();
        // The balance arrives asynchronously, so the wait is on the shown text rather than on the
        // fragment being attached.
        TestApp.idleUntil(() -> "1280.50".equals(TestApp.text(host, R.id.id_fragment_user_balance_text)));
        assertEquals("示例便利店", TestApp.text(host, R.id.icon_fragment_user_name));
        assertEquals("M000001", TestApp.text(host, R.id.icon_fragment_user_phone));

        host.findViewById(R.id.id_fragment_user_balance_layout).performClick();
        Intent balance = next(host);
        assertEquals(BalanceActivity.class.getName(), balance.getComponent().getClassName());
        BalanceActivity balanceScreen = start(BalanceActivity.class, balance);
        RecyclerView movements = list(balanceScreen, R.id.id_activity_balance_recycler_view);
        // Both counts are checked, because the adapter can hold two items before the laid-out list
        // has two row views.
        TestApp.idleUntil(() -> movements.getAdapter().getItemCount() == 2 && movements.getChildCount() == 2);
        assertEquals("1280.50", TestApp.text(balanceScreen, R.id.id_activity_balance_text));

        // No payout card yet: the lottery entry asks to bind one.
        host.findViewById(R.id.id_fragment_user_winning_lottery_layout).performClick();
        // The dialog appears only after the entry's check comes back, so the test waits for any
        // dialog before asserting that it is showing.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        host.findViewById(R.id.icon_fragment_user_head_sculpture).performClick();
        // The head image opens the user info screen, which is started with the very intent the
        // fragment sent.
        UserInfoActivity info = start(UserInfoActivity.class, next(host));
        assertEquals("M000001", TestApp.text(info, R.id.id_activity_user_info_merno));
        assertEquals("张三", TestApp.text(info, R.id.id_activity_user_info_legal));
    }

    /** The start screen loads the basics info and stores its links and numbers, with permissions granted. */
    private static void loadBasics() {
        // The permissions are granted before SplashActivity starts, so the start screen can go on
        // to load the basics instead of stopping at a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The default given to get is an empty string, so a non-empty value means the start screen
        // has stored the senior link.
        TestApp.idleUntil(() -> !SettingPreference.get("senior", "").toString().isEmpty());
    }

    @Test
    public void webPageOpensTheStoredLinkServedByTheServer() throws Exception {
        // The expected link is built from this server's own base URL, because the stored link
        // points back at the same server.
        String senior = server.get().baseUrl() + "/h5/senior.html";
        loadBasics();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFragment()).commitNow();
        host.findViewById(R.id.id_fragment_user_promote_auth_layout).performClick();

        UrlActivity page = start(UrlActivity.class, next(host));
        WebView web = page.findViewById(R.id.webView);
        // The WebView's shadow records the last URL passed to it, so this checks the link the
        // screen loaded without rendering the page.
        assertEquals(senior, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = new URL(senior).openStream()) {
            // A Scanner delimited by \A reads the whole stream as one token, so this checks the
            // full page the server serves.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("高级认证"));
        }
    }

    @Test
    public void customerServiceCallsTheStoredNumber() {
        loadBasics();
        CustomerServiceActivity screen = start(CustomerServiceActivity.class);
        // The customer service number and the hotline, each as the basics info gives it.
        JsonObject numbers = server.get().state().object("basics").getAsJsonObject("h5Entity");
        // Both numbers are compared with the server's basics entry, which the start screen loaded
        // and stored.
        assertEquals(numbers.get("newPhone").getAsString(), TestApp.text(screen, R.id.id_activity_customer_service_new));
        String shown = TestApp.text(screen, R.id.id_activity_customer_service);
        assertEquals(numbers.get("customerUrl").getAsString(), shown);
        // Before the call permission is granted the tap asks for it; the grant dials that row's number.
        screen.findViewById(R.id.id_customer_service_layout).performClick();
        // The request is answered by granting the permission in the shadow and then passing the
        // same request code back to the screen, as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial intent carries the number exactly as the row shows it, prefixed with tel:.
        assertEquals("tel:" + shown, call.getDataString());
    }

    @Test
    public void ratesAndBusinessInfo() {
        MyRateActivity screen = start(MyRateActivity.class);
        RecyclerView rates = list(screen, R.id.my_rate_rv);
        // list ran before the rates arrived, so the list is laid out again below once two items
        // are there, and only then does row 0 exist.
        TestApp.idleUntil(() -> rates.getAdapter().getItemCount() == 2);
        rates.layout(0, 0, 480, 2000);
        TextView first = rates.getChildAt(0).findViewById(R.id.id_item_my_rate_name);
        assertEquals("刷卡收款", first.getText().toString());

        // Rate info and business info: groups with their rows, as a tree.
        RateInfoActivity info = start(RateInfoActivity.class);
        RecyclerView tree = list(info, R.id.id_activity_common_detailed_recycler_view);
        TestApp.idleUntil(() -> tree.getAdapter() != null);
        // The count covers group headers and their rows together, because the tree flattens both
        // into one adapter.
        assertEquals(5, tree.getAdapter().getItemCount());
        BusinessInfoActivity business = start(BusinessInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusinessInfoActivity.class).putExtra("merNo", "M000001"));
        RecyclerView shown = list(business, R.id.id_activity_common_detailed_recycler_view);
        TestApp.idleUntil(() -> shown.getAdapter() != null);
        // Business info needs the merchant number as the merNo extra, and its tree has seven
        // entries for M000001.
        assertEquals(7, shown.getAdapter().getItemCount());
    }

    @Test
    public void cardsListAddAndOpenTheSettlementCard() {
        CardListActivity cards = start(CardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardListActivity.class).putExtra("type", 1));
        RecyclerView rows = list(cards, R.id.id_activity_bank_card_recycler_view);
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        // Only the first four and last four digits of the number are shown.
        assertEquals("6225 **** **** 0001", ((TextView) rows.getChildAt(0).findViewById(R.id.id_item_card_bank_num)).getText().toString());
        // The seeded card is the default settlement card.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.id_item_card_default_settlement_card).getVisibility());
        rows.getChildAt(0).performClick();
        Intent settlement = next(cards);
        assertEquals(SettlementActivity.class.getName(), settlement.getComponent().getClassName());
        assertEquals("招商银行", TestApp.text(start(SettlementActivity.class, settlement), R.id.id_activity_settlement_bank));

        AddSettlementCardActivity add = start(AddSettlementCardActivity.class);
        ((EditText) add.findViewById(R.id.id_activity_add_card_phone)).setText("13800000001");
        ((EditText) add.findViewById(R.id.id_activity_add_card_num)).setText("6259000012345678");
        // The screen finishes only after the server accepts the card, so isFinishing marks success
        // and the card array grows from one to two.
        add.findViewById(R.id.id_activity_add_card_submit).performClick();
        TestApp.idleUntil(add::isFinishing);
        assertEquals(2, merchant().getAsJsonArray("cards").size());

        // A failed request shows the server's message.
        AddSettlementCardActivity again = start(AddSettlementCardActivity.class);
        ((EditText) again.findViewById(R.id.id_activity_add_card_phone)).setText("13800000001");
        ((EditText) again.findViewById(R.id.id_activity_add_card_num)).setText("6259000012345678");
        // The same number a second time is refused. The screen shows the server's message and
        // stays open.
        again.findViewById(R.id.id_activity_add_card_submit).performClick();
        TestApp.idleUntil(() -> "该银行卡已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该银行卡已添加", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyCardListShowsTheEmptyRow() {
        // Removing the seeded card before the screen loads makes the server return an empty list.
        merchant().getAsJsonArray("cards").remove(0);
        CardListActivity cards = start(CardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardListActivity.class).putExtra("type", 2));
        RecyclerView rows = list(cards, R.id.id_activity_bank_card_recycler_view);
        // An empty list still shows one child, the empty row with its text.
        TestApp.idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("暂无记录", ((TextView) rows.getChildAt(0).findViewById(R.id.id_adapter_empty_text)).getText().toString());
    }

    @Test
    public void choosingTheLotteryCardOpensTheLotteryPage() {
        CardListActivity cards = start(CardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardListActivity.class).putExtra("type", 3));
        RecyclerView rows = list(cards, R.id.id_activity_bank_card_recycler_view);
        TestApp.idleUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.id_item_card_set_lottery_card).performClick();
        // The intent is only peeked here so that next can take it on the line below.
        TestApp.idleUntil(() -> shadowOf(cards).peekNextStartedActivity() != null);
        assertEquals(server.get().baseUrl() + "/h5/lottery.html", next(cards).getStringExtra("url"));
        // Choosing the card also stores its id on the server record.
        assertEquals("C1", merchant().get("lotteryCardId").getAsString());
    }

    @Test
    public void nonMemberSeesThePlansAndReceivesTheFreeMembership() {
        // TestApp.openFromMenu opens the screen from the menu entry with the given label.
        OpeningMemberActivity member = TestApp.openFromMenu("开通会员");
        RecyclerView plans = list(member, R.id.id_activity_opening_member_list);
        TestApp.idleUntil(() -> plans.getAdapter().getItemCount() == 2);
        assertEquals("开通会员", TestApp.text(member, R.id.base_title_center));
        assertEquals(View.VISIBLE, member.findViewById(R.id.id_activity_opening_member_rl).getVisibility());

        ((CheckBox) member.findViewById(R.id.id_activity_member_upgrade_checkbox)).setChecked(true);
        // The checkbox is ticked first, and the click claims the free membership. The title then
        // turns to the member view.
        member.findViewById(R.id.id_activity_open_member_btn).performClick();
        TestApp.idleUntil(() -> "会员权益".equals(TestApp.text(member, R.id.base_title_center)));
        assertEquals("会员权益", TestApp.text(member, R.id.base_title_center));
        assertEquals("领取会员成功", ShadowToast.getTextOfLatestToast());
        assertTrue(merchant().get("receivedVip").getAsBoolean());

        // A member renews a plan through the card-reader collection flow.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The list is laid out again because its content changed when the screen switched to the
        // member view.
        RecyclerView renewals = list(member, R.id.id_activity_opening_member_list);
        renewals.getChildAt(1).performClick();
        TestApp.idleUntil(() -> shadowOf(member).peekNextStartedActivity() != null);
        Intent collect = next(member);
        assertEquals(DectectDeviceActivity.class.getName(), collect.getComponent().getClassName());
        // The second renewal row gives 199.00 as the amount, and the isBuyMember flag marks this
        // payment as a membership purchase.
        assertEquals("199.00", collect.getStringExtra("money"));
        assertTrue(collect.getBooleanExtra("isBuyMember", false));
    }

    @Test
    public void monthlyPlanPaidByCardMakesAMember() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The card the reader will hand back is set before the screen starts, so the collection
        // flow below reads this card.
        StandInReader.card = new StandInCard("6222021234567890123", "6222021234567890123=25121010000000000000", "123456", "2512");
        OpeningMemberActivity member = TestApp.openFromMenu("开通会员");
        RecyclerView plans = list(member, R.id.id_activity_opening_member_list);
        TestApp.idleUntil(() -> plans.getAdapter().getItemCount() == 2);
        ((CheckBox) member.findViewById(R.id.id_activity_member_upgrade_checkbox)).setChecked(true);
        plans.getChildAt(0).performClick();
        TestApp.idleUntil(() -> shadowOf(member).peekNextStartedActivity() != null);
        // The started intent goes through TestApp.readCard, then TestApp.deal, and TestApp.open
        // gives the result screen.
        ResultOfDealActivity result = TestApp.open(TestApp.deal(TestApp.readCard(next(member), "M2-SI00000001", null)));
        assertEquals("交易成功", TestApp.text(result, R.id.id_activity_result_text));
        // The merchant's own purchase is no collection: the bill tab's trades stay as seeded.
        assertEquals(1, server.get().state().table("trades").size());

        // The screen the user started from learns of the opening.
        TestApp.idleUntil(() -> "会员权益".equals(TestApp.text(member, R.id.base_title_center)));
        assertEquals("会员权益", TestApp.text(member, R.id.base_title_center));
        // The expected end date is 30 days from now: 30 × 86400000 = 2,592,000,000 ms, which is
        // above Integer.MAX_VALUE, so the long literal keeps the product from overflowing.
        String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        // Only the start of vipStatus is compared, so any time part after the date does not
        // matter.
        assertTrue(merchant().get("vipStatus").getAsString().startsWith(until));
    }

    @Test
    public void merchantCategoryClassThenCategories() {
        LifeMccTypeActivity types = start(LifeMccTypeActivity.class);
        RecyclerView classes = list(types, R.id.id_activity_mcc_type_recycler_view);
        // The server gives two classes, and the first is 餐饮.
        TestApp.idleUntil(() -> classes.getChildCount() == 2);
        classes.getChildAt(0).performClick();
        Intent open = next(types);
        // The class travels to the category screen as the fineClass extra.
        assertEquals("餐饮", open.getStringExtra("fineClass"));

        LifeMccListActivity categories = start(LifeMccListActivity.class, open);
        RecyclerView rows = list(categories, R.id.id_activity_mcc_list_recycler_view);
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void logoutEndsTheSessionAndGoesToLogin() {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.id_activity_setting_logout).performClick();
        // Logout clears the local session, and it also removes the token from the server's
        // account.
        TestApp.idleUntil(() -> !UserPreference.isLogin());
        assertFalse(UserPreference.isLogin());
        assertFalse(server.get().state().table("accounts").get(0).getAsJsonObject().getAsJsonObject("merInfo").has("token"));
        // The login screen is started from the application, not from the settings screen, so the
        // intent is read from the application's shadow.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(login);
        // The login screen is reached through this action string rather than a class name.
        assertEquals("com.ixvaza.unionpay.intent.action.LoginActivity", login.getAction());
    }

    @Test
    public void delayGuaranteeFromSettingsNeedsTheProtocolThenTurnsOn() {
        // TestApp.tap clicks the settings row and returns the screen it opens.
        DelayGuaranteeActivity guarantee = TestApp.tap(start(SettingActivity.class), R.id.id_activity_setting_delay_guarantee);
        guarantee.findViewById(R.id.activity_delay_guarantee_bt).performClick();
        // Without the protocol checkbox ticked, the click shows only this toast and nothing is
        // sent.
        assertEquals("请先阅读并同意延时保障相关协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) guarantee.findViewById(R.id.cb_checkbox)).setChecked(true);
        // The button's debounce lets a click through only after 500 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        guarantee.findViewById(R.id.activity_delay_guarantee_bt).performClick();
        TestApp.idleUntil(() -> "已开通".equals(TestApp.text(guarantee, R.id.activity_delay_guarantee_bt)));
        assertEquals("已开通", TestApp.text(guarantee, R.id.activity_delay_guarantee_bt));
        // After it is turned on, the server's account stores 2 as delayGuarantee.
        assertEquals(2, server.get().state().table("accounts").get(0).getAsJsonObject().getAsJsonObject("merInfo").get("delayGuarantee").getAsInt());
    }
}
