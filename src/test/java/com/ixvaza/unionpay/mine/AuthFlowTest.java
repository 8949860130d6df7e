package com.ixvaza.unionpay.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.component.common.Constant;
import com.ixvaza.unionpay.component.util.BitmapUtils;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.kernel.data.storage.bean.User;
import com.ixvaza.unionpay.mine.repository.bean.LifeMccList;
import com.ixvaza.unionpay.mine.ui.activity.LiveDetectActivity;
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthFaceActivity;
import com.ixvaza.unionpay.mine.ui.activity.auth.FaceRecognitionActivity;
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthShopActivity;
import com.ixvaza.unionpay.mine.ui.activity.auth.BindSettlementCardActivity;
import com.ixvaza.unionpay.mine.ui.activity.auth.RealAuthentication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The authentication steps through their screens against the stand-in server: real name,
 * settlement card, shop, face; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    /**
     * An ID number the server accepts. The number refused in the second test is a different one
     * the server already holds.
     */
    private static final String ID_NUMBER = "440304199001011233";

    @Rule
    public final TestApp.Server server = new TestApp.Server(true);

    @Before
    public void setUp() throws Exception {
        // A merchant who has not begun authentication, on the server as on the phone.
        merInfo().addProperty("merStatus", 2);
        User user = new User();
        user.setMerStatus(2);
        UserPreference.putUser(user);
        // answerCamera expects a capture intent to be started straight away, so the permissions
        // the photo taps may ask for are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void realNameCardShopAndFaceMakeTheMerchantAuthenticated() {
        // Real name: the card photos go to the server's OCR, which reads nothing, so the user types.
        RealAuthentication real = Robolectric.buildActivity(RealAuthentication.class).setup().get();
        fillRealName(real, ID_NUMBER, true);
        click(real, R.id.id_activity_auth_authentication_button);
        // The local user is updated last, so the wait is on it. Then the server's copy is checked.
        TestApp.idleUntil(() -> UserPreference.getUser().getMerStatus() == 6);
        assertEquals(6, merInfo().get("merStatus").getAsInt());
        assertEquals(ID_NUMBER, merchant().get("legalCerno").getAsString());
        // Each next screen is built from the intent the previous one started, so its extras carry
        // over.
        Intent next = shadowOf(real).getNextStartedActivity();
        assertEquals(BindSettlementCardActivity.class.getName(), next.getComponent().getClassName());

        // Settlement card: the BIN fills the bank; the scan reads nothing, so a photo is taken.
        BindSettlementCardActivity card = Robolectric.buildActivity(BindSettlementCardActivity.class, next).setup().get();
        typeCardNumber(card, "6222020000000007");
        // The bank is filled from the card number's BIN. Waiting for it lets the lookup reply
        // arrive before the later fields are typed.
        TestApp.idleUntil(() -> "工商银行".equals(TestApp.text(card, R.id.id_activity_auth_opening_bank)));
        ((EditText) card.findViewById(R.id.id_activity_auth_opening_subbranch)).setText("深圳南山支行");
        scanCardThenPhoto(card);
        click(card, R.id.id_activity_auth_bind_settlement_card_button);
        TestApp.idleUntil(() -> UserPreference.getUser().getMerStatus() == 7);
        assertEquals("6222020000000007", merchant().get("screenNum").getAsString());
        next = shadowOf(card).getNextStartedActivity();
        assertEquals(AuthShopActivity.class.getName(), next.getComponent().getClassName());

        // Shop: name, region, address, category and the licence photo.
        AuthShopActivity shop = Robolectric.buildActivity(AuthShopActivity.class, next).setup().get();
        fillShop(shop);
        click(shop, R.id.id_activity_auth_shop_button);
        TestApp.idleUntil(() -> UserPreference.getUser().getMerStatus() == 8);
        assertEquals("南山小店", merchant().get("merName").getAsString());
        assertEquals("南山小店", merInfo().get("merName").getAsString());
        next = shadowOf(shop).getNextStartedActivity();
        assertEquals(AuthFaceActivity.class.getName(), next.getComponent().getClassName());

        // Face: the last step; afterwards the merchant counts as authenticated.
        AuthFaceActivity face = Robolectric.buildActivity(AuthFaceActivity.class, next).setup().get();
        passFace(face);
        // Once the face step passes, the server's merStatus is 5 rather than the 6, 7 and 8 of the
        // earlier steps.
        TestApp.idleUntil(() -> UserPreference.isAuthReal());
        assertTrue(UserPreference.isAuthReal());
        assertEquals(5, merInfo().get("merStatus").getAsInt());
    }

    @Test
    public void refusedStepsShowTheServersMessageAndAMissingPhotoStopsTheSubmit() {
        RealAuthentication real = Robolectric.buildActivity(RealAuthentication.class).setup().get();
        // Without the photo holding the ID card nothing is sent.
        fillRealName(real, ID_NUMBER, false);
        click(real, R.id.id_activity_auth_authentication_button);
        // Only idle: nothing is sent, so there is no reply to wait for.
        idle();
        assertEquals(real.getString(R.string.text_please_upload_hold_idcard), ShadowToast.getTextOfLatestToast());
        assertFalse(merchant().has("legalCerno"));

        // An ID number another merchant already authenticated with: the server refuses.
        real = Robolectric.buildActivity(RealAuthentication.class).setup().get();
        fillRealName(real, "11010519491231002X", true);
        click(real, R.id.id_activity_auth_authentication_button);
        TestApp.idleUntil(() -> "该身份证已被其他商户认证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该身份证已被其他商户认证", ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the server's status at 2.
        assertEquals(2, merInfo().get("merStatus").getAsInt());

        // Settlement card whose BIN is unknown, then one whose BIN names another bank.
        merchant().addProperty("legalCerno", ID_NUMBER);
        BindSettlementCardActivity card = Robolectric.buildActivity(BindSettlementCardActivity.class).setup().get();
        // A number whose BIN the server does not know, so the lookup fails with a toast.
        typeCardNumber(card, "9999990000000006");
        TestApp.idleUntil(() -> "未查询到该卡号的发卡行".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未查询到该卡号的发卡行", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.id_activity_auth_settlement_card_num)).setText("6222020000000007");
        ((EditText) card.findViewById(R.id.id_activity_auth_opening_bank)).setText("建设银行");
        ((EditText) card.findViewById(R.id.id_activity_auth_opening_subbranch)).setText("深圳南山支行");
        scanCardThenPhoto(card);
        click(card, R.id.id_activity_auth_bind_settlement_card_button);
        TestApp.idleUntil(() -> "开户银行与卡号不符".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("开户银行与卡号不符", ShadowToast.getTextOfLatestToast());
        // Both refusals leave no card number in the merchant's record.
        assertFalse(merchant().has("screenNum"));
    }

    /** The logged-in merchant's account info, where the server keeps merStatus. */
    private JsonObject merInfo() {
        // Assumes the logged-in merchant is the first and only account row.
        return server.get().state().table("accounts").get(0).getAsJsonObject().getAsJsonObject("merInfo");
    }

    /** What the merchant's auth steps submitted. */
    private JsonObject merchant() {
        // Submissions are kept per merchant, keyed by merno.
        return server.get().state().object("auth").getAsJsonObject(merInfo().get("merno").getAsString());
    }

    /** Photos of both sides (read by the server, which recognises nothing), then the typed fields. */
    private void fillRealName(RealAuthentication real, String idNumber, boolean withHoldPhoto) {
        // settle after each side lets that photo's OCR reply arrive before the next tap.
        click(real, R.id.id_activity_auth_idcard_positive);
        answerCamera(real);
        settle();
        click(real, R.id.id_activity_auth_idcard_back);
        answerCamera(real);
        settle();
        if (withHoldPhoto) {
            click(real, R.id.id_activity_auth_idcard_hold);
            // The guide page first, then the camera.
            Intent guide = shadowOf(real).getNextStartedActivityForResult().intent;
            shadowOf(real).receiveResult(guide, Activity.RESULT_OK, null);
            answerCamera(real);
        }
        ((EditText) real.findViewById(R.id.id_activity_auth_cardholder_name)).setText("李明");
        ((EditText) real.findViewById(R.id.id_activity_auth_cardholder_idcard)).setText(idNumber);
    }

    private void typeCardNumber(BindSettlementCardActivity card, String number) {
        EditText field = card.findViewById(R.id.id_activity_auth_settlement_card_num);
        field.requestFocus();
        field.setText(number);
        field.clearFocus();
        idle();
    }

    /** The scan screen of the OCR engine reads no card and closes; the screen then takes a photo. */
    private void scanCardThenPhoto(BindSettlementCardActivity card) {
        click(card, R.id.id_activity_auth_bank_positive);
        Intent scan = shadowOf(card).getNextStartedActivity();
        // The scan screen is set up and destroyed without a result, so it reads nothing. The card
        // screen then falls back to the camera answered below.
        Robolectric.buildActivity(dalravex.bankcard.CardRecoActivity.class, scan).setup().destroy();
        answerCamera(card);
        settle();
    }

    private void fillShop(AuthShopActivity shop) {
        ((EditText) shop.findViewById(R.id.id_activity_auth_cardholder_name)).setText("南山小店");
        ((EditText) shop.findViewById(R.id.id_activity_auth_shop_address)).setText("科技园一路1号");
        // The region field loads the server's regions and opens the picker; its first entries are taken.
        android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        click(shop, R.id.id_activity_auth_shop_regist_region);
        TestApp.idleUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != before);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("广东省深圳市南山区", TestApp.text(shop, R.id.id_activity_auth_shop_regist_region));
        // The category comes back from the category screens.
        click(shop, R.id.id_activity_add_personal_industry_cc);
        // The category comes back as the "mccData" extra, just as the category screens return it.
        LifeMccList mcc = new LifeMccList();
        mcc.setMccName("便利店");
        mcc.setFineClass("零售");
        mcc.setMccNum("5499");
        Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("mccData", mcc));
        // The licence slot.
        android.support.v7.widget.RecyclerView photos = shop.findViewById(R.id.id_activity_add_photo_recycler_view);
        // The photo list needs a layout before it has child views to click. Child 0 is the licence
        // slot.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 1000);
        photos.getChildAt(0).performClick();
        answerCamera(shop);
    }

    /**
     * The face screen asks the liveness screen, whose engine (a stand-in) sees no face; here the
     * test plays that screen and returns what a passed check returns: the best picture.
     */
    private void passFace(AuthFaceActivity face) {
        click(face, R.id.id_activity_auth_face_start);
        Intent recognition = shadowOf(face).getNextStartedActivityForResult().intent;
        FaceRecognitionActivity check = Robolectric.buildActivity(FaceRecognitionActivity.class, recognition).setup().get();
        click(check, R.id.start_living);
        Intent live = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(LiveDetectActivity.class.getName(), live.getComponent().getClassName());
        // A blank 48 × 64 picture, saved as JPEG at quality 90, stands for the best frame. It goes
        // under "pic_result" with "check_pass" true, wrapped in the "result" bundle.
        Bitmap picture = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.os.Bundle result = new android.os.Bundle();
        result.putByteArray("pic_result", jpeg.toByteArray());
        result.putBoolean("check_pass", true);
        shadowOf(check).receiveResult(live, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // Given a passed check, the recognition screen finishes. Its result intent is passed on to
        // the face screen as the answer to its request.
        assertTrue(check.isFinishing());
        shadowOf(face).receiveResult(recognition, Activity.RESULT_OK, shadowOf(check).getResultIntent());
    }

    /** Plays the camera: writes a picture where the app asked for it and returns OK. */
    private static void answerCamera(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The folder is chosen by whether the requested path contains "/image/". The file name is
        // the Uri's last segment, so the picture lands where the app will read it.
        File dir = new File(output.getPath().contains("/image/") ? Constant.IMAGE_DIR : Constant.PHOTO_DIR);
        Bitmap picture = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        // If saving fails, the app would find no picture, so the save is asserted.
        assertTrue(BitmapUtils.saveBitmap(picture, new File(dir, output.getLastPathSegment()).getPath()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    private static void click(Activity activity, int id) {
        // Clicks on one listener are debounced for 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        idle();
    }

    /** Lets the server's replies arrive. */
    private static void settle() {
        // This waits on the wall clock, not the looper's clock, so replies from the server have
        // 400 ms to come back while the looper keeps running.
        long until = System.currentTimeMillis() + 400;
        TestApp.idleUntil(() -> System.currentTimeMillis() > until);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
