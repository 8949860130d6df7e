/*
 * Registers a new phone number. It asks the server for an SMS code, submits a code that cannot
 * match, then submits the code the server stored. On success the screen returns the phone and
 * password in its result intent, and the server holds the new account as row 1. sendCode and fill
 * are shared with PasswordResetTest, which drives RegisterActivity in the same way.
 */
package com.ixvaza.unionpay.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static final String PHONE = "13900000002";

    @Rule
    public final TestApp.Server server = new TestApp.Server(false);

    @Test
    public void wrongCodeIsRefusedAndTheSentCodeRegisters() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("tag", "register")).setup().get();
        String code = sendCode(server.get(), register, PHONE);
        // After a code is sent, the send button stays disabled.
        assertFalse(register.findViewById(R.id.id_activity_register_btn_send_verify_code).isEnabled());

        fill(register, R.id.id_activity_register_edit_password, "pass1234");
        fill(register, R.id.id_activity_register_edit_affirm_password, "pass1234");
        ((CheckBox) register.findViewById(R.id.cb_checkbox)).setChecked(true);
        // Picks a code sure to differ from the sent one: 111111 if the server sent 000000, else
        // 000000.
        fill(register, R.id.id_activity_register_edit_code, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.id_activity_register_button).performClick();
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        // Runs main-looper tasks due within one second, so delayed work from the refused attempt
        // is done before the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fill(register, R.id.id_activity_register_edit_code, code);
        register.findViewById(R.id.id_activity_register_button).performClick();
        TestApp.idleUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(PHONE, shadowOf(register).getResultIntent().getStringExtra("phone"));
        assertEquals("pass1234", shadowOf(register).getResultIntent().getStringExtra("pwd"));
        // Row 1 exists only because registering added an account after the seeded one at row 0.
        JsonObject account = server.get().state().table("accounts").get(1).getAsJsonObject();
        assertEquals(PHONE, account.getAsJsonObject("merInfo").get("linkPhone").getAsString());
    }

    /** Asks for a code and returns the one the server sent. */
    static String sendCode(StandInServer server, Activity screen, String phone) {
        fill(screen, R.id.id_activity_register_edit_phone, phone);
        screen.findViewById(R.id.id_activity_register_btn_send_verify_code).performClick();
        // The toast shows that the server has answered the send request, so the code is in its
        // state by now.
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Clearing toasts lets callers then wait for the toast from their submit without seeing
        // this one.
        ShadowToast.reset();
        // The server's sms object is keyed by phone number and holds the code it sent to that
        // number.
        return server.state().object("sms").get(phone).getAsString();
    }

    /**
     * The id must name an EditText, or the cast throws.
     */
    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
