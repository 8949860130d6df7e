/*
 * Logs in against the seeded account that the Server rule provides. A wrong password leaves the
 * screen open and the user logged out, with the server's error toast. The stored password then
 * finishes the screen, opens MainActivity, saves the user and sets the push alias to the merchant
 * number. A second test checks the show-password toggle's effect on the field's input type. The
 * tests wait with TestApp.idleUntil for a toast or for the screen to finish before asserting.
 */
package com.ixvaza.unionpay.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.main.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final TestApp.Server server = new TestApp.Server(false);

    @Test
    public void wrongPasswordShowsTheServersMessageThenRightOneOpensMain() {
        // Row 0 of the server's accounts table is the seeded account, and its merInfo holds the
        // phone used as the login name.
        JsonObject account = server.get().state().table("accounts").get(0).getAsJsonObject();
        String phone = account.getAsJsonObject("merInfo").get("linkPhone").getAsString();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, phone, "wrong-password");
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserPreference.isLogin());

        // Runs main-looper tasks due within the next second, so anything delayed by the first
        // attempt is done before the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The account's own pwd value is the right password.
        logIn(login, phone, account.get("pwd").getAsString());
        TestApp.idleUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserPreference.isLogin());
        assertEquals(phone, UserPreference.getUser().getLinkPhone());
        // getAlias gives the alias last set, so this checks that logging in set it to the
        // account's merno.
        assertEquals(account.getAsJsonObject("merInfo").get("merno").getAsString(), JPushInterface.getAlias());
    }

    @Test
    public void shownPasswordStaysATextField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.id_activity_login_edit_password);
        login.findViewById(R.id.id_activity_login_pwd_isshow).performClick();
        // Exact equality, so the visible field must keep TYPE_CLASS_TEXT along with the variation
        // flag, not the variation alone.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.id_activity_login_pwd_isshow).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.id_activity_login_edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.id_activity_login_edit_password)).setText(password);
        login.findViewById(R.id.id_activity_login_button).performClick();
    }
}
