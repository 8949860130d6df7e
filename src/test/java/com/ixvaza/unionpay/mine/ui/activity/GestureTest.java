/*
 * Drives the gesture-lock screens with synthetic touch events. A pattern is drawn twice on the
 * setting screen to save it. A separately built checking screen, opened with validateType 1, then
 * either starts MainActivity or counts down the remaining tries, and five misses log the user out.
 * openPatternSetting reaches the setting screen through the main screen's tabs, message reads the
 * prompt, and draw turns cell numbers into one gesture.
 */
package com.ixvaza.unionpay.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.main.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Rule
    public final TestApp.Server server = new TestApp.Server(true);

    @Test
    public void patternSetThenUnlocksAndAWrongOneIsRefused() {
        GestureActivity set = openPatternSetting();
        // The first drawing only records the pattern; the prompt asks for it again and nothing is
        // saved yet.
        draw(set, 0, 1, 2, 5);
        assertEquals("请再次绘制解锁图案", message(set));
        // The same cells drawn a second time confirm the pattern: the setting is stored and the
        // screen finishes with RESULT_OK.
        draw(set, 0, 1, 2, 5);
        assertTrue(UserPreference.getSettingGesture());
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        GestureActivity check = Robolectric.buildActivity(GestureActivity.class,
                new Intent().putExtra("validateType", 1)).setup().get();
        // Cell 4 in place of 5 makes a wrong pattern, so the prompt shows four tries left and no
        // screen is started.
        draw(check, 0, 1, 2, 4);
        assertEquals("密码错误，还可输入4次", message(check));
        assertNull(shadowOf(check).getNextStartedActivity());
        draw(check, 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveWrongPatternsLogOut() {
        GestureActivity set = openPatternSetting();
        draw(set, 0, 3, 6, 7);
        draw(set, 0, 3, 6, 7);
        GestureActivity check = Robolectric.buildActivity(GestureActivity.class,
                new Intent().putExtra("validateType", 1)).setup().get();
        // Each wrong drawing uses one try, so five of them exhaust the count that started at five.
        for (int i = 0; i < 5; i++) {
            draw(check, 8, 7, 6, 3);
        }
        assertFalse(UserPreference.isLogin());
        // The login screen is found among activities started from the application rather than from
        // the checking screen, and by its intent action rather than its class.
        assertEquals("com.ixvaza.unionpay.intent.action.LoginActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** Opens the pattern setting as the merchant does: the me tab, settings, then its gesture entry. */
    private static GestureActivity openPatternSetting() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.id_activity_main_tab_layout)).getTabAt(3).select();
        return TestApp.tap(TestApp.tap(main, R.id.id_fragment_user_title_right_button), R.id.id_activity_setting_gesture);
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.id_activity_textMsg)).getText().toString();
    }

    /** Drags a finger through the centres of the cells (0..8, row by row). */
    private static void draw(Activity screen, int... cells) {
        View view = screen.findViewById(R.id.id_activity_pattern_lock_view);
        // The grid is treated as a square of three by three cells centred in the view; a 300x450
        // view gives cells 100 wide, left 0 and top 75.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * cell) / 2, top = (view.getHeight() - 3 * cell) / 2;
        // There is one more event than cells: step 0 is DOWN on the first cell, each later cell is
        // a MOVE, and the extra step repeats the last cell as UP. So 0,1,2,5 gives DOWN 0, MOVE 1,
        // MOVE 2, MOVE 5, UP 5. At least one cell is needed, or index -1 is read.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Cell c lies in column c % 3 and row c / 3, so in the 300x450 example cell 5 is
            // touched at (250, 225).
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    left + (c % 3 + 0.5f) * cell, top + (c / 3 + 0.5f) * cell, 0));
        }
    }
}
