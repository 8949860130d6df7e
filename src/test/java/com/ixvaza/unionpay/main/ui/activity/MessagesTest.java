/*
 * Opens the messages list against the seeded server and waits for its three entries. It then lays
 * the list out by hand, clicks the first row, and builds the details screen from the intent that
 * click started to check its title, time and content.
 */
package com.ixvaza.unionpay.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The server's messages listed and one opened. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public final TestApp.Server server = new TestApp.Server(false);

    @Test
    public void messagesAreListedAndOneOpens() {
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_activity_messages_recycler_view);
        // The three messages of the seed.
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // With no measure and layout pass, the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition finds none. An exact 480x2000 size lets it bind rows
        // from position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The details screen is built from the started intent, so it gets the message that the
        // click chose.
        MessagesDetailsActivity details = Robolectric.buildActivity(MessagesDetailsActivity.class, opened).setup().get();
        assertEquals("系统维护通知", ((TextView) details.findViewById(R.id.id_activity_messages_details_title)).getText().toString());
        assertEquals("2026-12-10 09:30", ((TextView) details.findViewById(R.id.id_activity_messages_details_time)).getText().toString());
        assertEquals("本周六凌晨2点至4点系统维护，期间暂停收款。",
                ((TextView) details.findViewById(R.id.id_activity_messages_details_content)).getText().toString());
    }
}
