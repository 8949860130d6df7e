/*
 * Resets the seeded account's password in two ways. The first test walks from the login screen's
 * forgot-password link, through the choice screen, to the ID-and-card form, building each started
 * activity from the intent the previous one recorded. An ID number that does not match is refused,
 * the account's legalCerno is accepted, and the results are then handed back by hand so the login
 * form ends up holding the new password. The second test uses RegisterActivity with tag resetPwd
 * and the SMS code the server stored.
 */
package com.ixvaza.unionpay.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Rule
    public final TestApp.Server server = new TestApp.Server(false);
    private JsonObject account;
    private String phone;

    @Before
    public void readSeedAccount() throws Exception {
        // The pwd checks after a reset read this same object again, so they depend on the server
        // updating this row in place.
        account = server.get().state().table("accounts").get(0).getAsJsonObject();
        phone = account.getAsJsonObject("merInfo").get("linkPhone").getAsString();
    }

    @Test
    public void resetByIdNumberAndCardGoesBackToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_activity_login_forget_password).performClick();
        // Robolectric records started activities without launching them, so each next screen is
        // built from the recorded intent, which is also needed to send the result back later.
        ShadowActivity.IntentForResult choose = shadowOf(login).getNextStartedActivityForResult();
        FindPasswordSettingActivity setting = Robolectric.buildActivity(FindPasswordSettingActivity.class, choose.intent).setup().get();
        setting.findViewById(R.id.id_activity_find_password_by_id).performClick();
        ShadowActivity.IntentForResult byId = shadowOf(setting).getNextStartedActivityForResult();
        FindIdForgetPwdActivity reset = Robolectric.buildActivity(FindIdForgetPwdActivity.class, byId.intent).setup().get();

        RegisterTest.fill(reset, R.id.activity_find_id_forget_pwd_name, phone);
        // This ID number does not match the account's legalCerno, so the server refuses the reset
        // with the ID-or-card error.
        RegisterTest.fill(reset, R.id.activity_find_id_forget_pwd_id_et, "310101199001019999");
        RegisterTest.fill(reset, R.id.activity_find_id_forget_pwd_card_et, account.get("screenNum").getAsString());
        RegisterTest.fill(reset, R.id.activity_find_id_forget_pwd, "newpass88");
        RegisterTest.fill(reset, R.id.activity_find_id_forget_confirm_pwd, "newpass88");
        reset.findViewById(R.id.activity_find_id_forget_button).performClick();
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("身份证号或结算卡号不正确", ShadowToast.getTextOfLatestToast());

        // Only the ID field changes; the phone, card and both password fields keep their values
        // for the second press.
        RegisterTest.fill(reset, R.id.activity_find_id_forget_pwd_id_et,
                account.getAsJsonObject("merInfo").get("legalCerno").getAsString());
        reset.findViewById(R.id.activity_find_id_forget_button).performClick();
        TestApp.idleUntil(reset::isFinishing);
        assertEquals("newpass88", account.get("pwd").getAsString());

        // The result goes back through the choice screen into the login form.
        shadowOf(setting).receiveResult(byId.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // Delivering the form's result to the choice screen is expected to make it finish and pass
        // the result on.
        assertTrue(setting.isFinishing());
        shadowOf(login).receiveResult(choose.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        // The new password appearing in the login field shows that the result intent carried it
        // through both screens.
        assertEquals("newpass88", TestApp.text(login, R.id.id_activity_login_edit_password));
    }

    @Test
    public void resetBySmsCode() {
        RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("tag", "resetPwd")).setup().get();
        // sendCode fills the register layout's phone field, so it works here because this screen
        // uses the same layout.
        String code = RegisterTest.sendCode(server.get(), reset, phone);
        RegisterTest.fill(reset, R.id.id_activity_register_edit_password, "smspass99");
        RegisterTest.fill(reset, R.id.id_activity_register_edit_code, code);
        reset.findViewById(R.id.id_activity_register_button).performClick();
        TestApp.idleUntil(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("smspass99", account.get("pwd").getAsString());
    }
}
