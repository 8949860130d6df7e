/*
 * Lists, totals, pages, filters and opens the signed-in merchant's trades against the test
 * server's tables. setUp seeds one account and thirteen trades for M1 plus one for another
 * merchant, and each test reads the on-screen lists back as serials through records and serials.
 * The asserts rest on that seed: ten trades per page, newest first, and a total that leaves out
 * the failed trade. billPage hosts the bill fragment in a bare activity, so a caller can read one
 * pager page without going through the main screen.
 */
package com.ixvaza.unionpay.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.common.bean.ListChild;
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter;
import com.ixvaza.unionpay.component.common.base.PageFragmentAdapter;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.main.repository.bean.TradeRecord;
import com.ixvaza.unionpay.main.ui.MainActivity;
import com.ixvaza.unionpay.main.ui.fragment.TradeRecordFragment;
import com.ixvaza.unionpay.main.ui.view.TradeFilterDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;


/** The merchant's trades listed, filtered, paged and opened. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest {

    /**
     * Formatted as the current month so that every seeded date and the filter's start and end fall
     * in the month the test runs in; day 5 becomes month + "-05".
     */
    private final String month = new SimpleDateFormat("yyyy-MM").format(new Date());
    /**
     * A JUnit rule, so each test gets this server, whose tables setUp fills before the test body
     * runs.
     */
    @Rule
    public final TestApp.Server server = new TestApp.Server(false);

    @Before
    public void setUp() throws Exception {
        // The merchant M1 is signed in; its trades: 12 card trades paid on days 1-12, a failed QR
        // trade on day 13. Another merchant's trade must never show.
        JsonObject merInfo = new JsonObject();
        // This is the same token that putToken stores on the phone below, which ties the app's
        // requests to this account and its merno M1.
        merInfo.addProperty("token", "token-m1");
        merInfo.addProperty("merno", "M1");
        JsonObject account = new JsonObject();
        account.add("merInfo", merInfo);
        server.get().state().table("accounts").add(account);
        UserPreference.putToken("token-m1");
        // Day 1 gives serial S01 through %02d, so the serials sort the same way as the dates.
        // These twelve type-1 trades give a total of 12 × 10.00 = 120.00.
        for (int day = 1; day <= 12; day++) {
            addTrade("M1", String.format("S%02d", day), 1, 1, "成功", "刷卡收款", day);
        }
        // Type 2 with status 2: this trade appears only on the QR page, and the total leaves it
        // out.
        addTrade("M1", "Q13", 2, 2, "失败", "二维码收款", 13);
        // This trade belongs to M2, so it must never appear in M1's lists. The last test uses it
        // as a serial that cannot be opened.
        addTrade("M2", "X01", 1, 1, "成功", "刷卡收款", 1);
    }

    /**
     * Only the owner, serial, kind, status and day vary between trades. Money, card, terminal and
     * time are the same for all, so every amount and detail row asserted below is known ahead of
     * time.
     */
    private void addTrade(String merno, String serial, int type, int status, String statusVal, String bttype, int day) {
        JsonObject trade = new JsonObject();
        trade.addProperty("merno", merno);
        trade.addProperty("serial", serial);
        trade.addProperty("type", type);
        trade.addProperty("status", status);
        trade.addProperty("statusVal", statusVal);
        trade.addProperty("bttype", bttype);
        trade.addProperty("money", "10.00");
        trade.addProperty("cardNo", "6222****1234");
        trade.addProperty("machineNum", "JHL0001");
        // locadate is built from month and the zero-padded day, for example month + "-12" for day
        // 12.
        trade.addProperty("locadate", String.format("%s-%02d", month, day));
        trade.addProperty("locatime", "10:00:00");
        server.get().state().table("trades").add(trade);
    }

    @SuppressWarnings("unchecked")
    private static List<TradeRecord> records(RecyclerView list) {
        // The cast is unchecked because the adapter's item type is erased at runtime. getData is
        // taken as the rows the list is showing.
        return ((BaseRecyclerAdapter<TradeRecord, ?>) list.getAdapter()).getData();
    }

    /**
     * The serials a page of the bill tab lists (0 all, 1 card, 2 QR code) for the logged-in
     * merchant, once it lists any.
     */
    public static List<String> billPage(int index) {
        // A bare FragmentActivity host keeps the main screen out of this helper, so only the
        // fragment's own loading runs.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        TradeRecordFragment tab = new TradeRecordFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ViewPager pages = tab.getView().findViewById(R.id.id_fragment_trade_record_view_pager);
        // The page fragment's view is read through the pager adapter, and the page's list can be
        // looked up only once that view exists.
        TestApp.idleUntil(() -> ((PageFragmentAdapter) pages.getAdapter()).getItem(index).getView() != null);
        RecyclerView list = ((PageFragmentAdapter) pages.getAdapter()).getItem(index).getView()
                .findViewById(R.id.id_fragment_trade_record_recycler_view);
        // The serials are read only after the list holds at least one record, so the caller never
        // sees the list from before the load.
        TestApp.idleUntil(() -> !records(list).isEmpty());
        return serials(records(list));
    }

    /**
     * Keeps the adapter's order, so asserts on the result also check the sort.
     */
    private static List<String> serials(List<TradeRecord> records) {
        List<String> serials = new ArrayList<>();
        for (TradeRecord record : records) {
            serials.add(record.getSerial());
        }
        return serials;
    }

    @Test
    public void recordsArePagedTotalledAndFiltered() {
        TradeRecordActivity activity = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_activity_trade_record_recycler_view);
        TextView total = activity.findViewById(R.id.id_activity_trade_record_total_collection);
        // M1 has thirteen trades, so the first page of ten holds the newest ten, Q13 down to S04.
        // The wait covers both the list and the total, because the two arrive separately.
        TestApp.idleUntil(() -> records(list).size() == 10 && total.getText().toString().contains("120.00"));
        // Newest first; the failed trade counts in the list but not in the total.
        assertEquals("Q13", records(list).get(0).getSerial());
        assertEquals("总收款：120.00元", total.getText().toString());

        SmartRefreshLayout refresh = activity.findViewById(R.id.id_activity_trade_record_smart_refresh_layout);
        // The second page adds the remaining three trades, 10 + 3 = 13.
        refresh.autoLoadMore();
        TestApp.idleUntil(() -> records(list).size() == 13);
        assertEquals(13, records(list).size());
        // Going by this assert, pages are counted from 0, so the second page loaded is index 1.
        assertEquals(1, activity.getPageIndex());
        // The third page is empty: nothing is added and the next load-more asks for it again.
        refresh.autoLoadMore();
        TestApp.idleUntil(() -> activity.getPageIndex() == 1);
        assertEquals(1, activity.getPageIndex());
        assertEquals(13, records(list).size());

        // Successful trades of days 2 to 5.
        activity.findViewById(R.id.base_title_right).performClick();
        TradeFilterDialog dialog = (TradeFilterDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_dialog_trade_filter_start)).setText(month + "-02");
        ((EditText) dialog.findViewById(R.id.id_dialog_trade_filter_end)).setText(month + "-05");
        // Day 13's failed trade already lies outside days 2 to 5. The success choice is clicked as
        // part of the filter the confirm sends.
        dialog.findViewById(R.id.id_dialog_trade_filter_success).performClick();
        dialog.findViewById(R.id.id_dialog_trade_filter_confirm).performClick();
        TestApp.idleUntil(() -> records(list).size() == 4);
        // Four days match, listed newest first.
        assertEquals(Arrays.asList("S05", "S04", "S03", "S02"), serials(records(list)));
    }

    @Test
    public void billTabPagesListTheirKindOfTrade() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.id_fragment_trade_record_view_pager);
        // The third page, index 2, asks for QR code trades.
        RecyclerView list = ((PageFragmentAdapter) pages.getAdapter()).getItem(2).getView()
                .findViewById(R.id.id_fragment_trade_record_recycler_view);
        TestApp.idleUntil(() -> !records(list).isEmpty());
        // Q13 is M1's only type-2 trade, and M2's X01 is a card trade of another merchant, so
        // neither the type nor the owner lets a second row in.
        assertEquals(Arrays.asList("Q13"), serials(records(list)));
    }

    @Test
    public void tradeOpensWithItsFields() {
        TradeRecordActivity records = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.id_activity_trade_record_recycler_view);
        TestApp.idleUntil(() -> records(list).size() == 10);
        // The list is measured and laid out at a fixed size so the adapter binds rows and
        // findViewHolderForAdapterPosition finds a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Row 0 is Q13, so position 1 is the newest card trade, S12.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(records).getNextStartedActivity();
        assertEquals("S12", opened.getStringExtra("serial"));

        TransactionDetailsActivity details = Robolectric.buildActivity(TransactionDetailsActivity.class, opened).setup().get();
        RecyclerView rows = details.findViewById(R.id.transaction_details_rv);
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        // The time line joins the trade's locadate and locatime with a space.
        assertEquals(month + "-12 10:00:00", ((TextView) details.findViewById(R.id.transaction_details_time)).getText().toString());
        @SuppressWarnings("unchecked")
        List<ListChild> fields = ((BaseRecyclerAdapter<ListChild, ?>) rows.getAdapter()).getData();
        List<String> shown = new ArrayList<>();
        for (ListChild field : fields) {
            shown.add(field.getName() + "=" + field.getValue());
        }
        // The rows come in a fixed order, and the asserted values are the ones addTrade seeded for
        // S12.
        assertEquals(Arrays.asList("交易金额=10.00", "交易类型=刷卡收款", "交易状态=成功", "卡号=6222****1234",
                "终端号=JHL0001", "流水号=S12"), shown);
        // No signature was kept for this trade.
        assertEquals("无", ((TextView) details.findViewById(R.id.transaction_details_bt)).getText().toString());
    }

    @Test
    public void failedRequestShowsTheServersMessage() {
        // Another merchant's trade is not found for M1.
        Intent intent = new Intent().putExtra("serial", "X01");
        // This intent carries the serial but no further setup, so the error toast comes from the
        // server's reply for M1.
        Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup();
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("交易不存在", ShadowToast.getTextOfLatestToast());
    }
}
