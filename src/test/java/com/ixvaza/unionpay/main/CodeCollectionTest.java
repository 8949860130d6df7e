/*
 * Drives the QR collection fragment inside a bare FragmentActivity against the test server rule,
 * and checks both ways of being paid: showing a code for a set amount that the customer's wallet
 * opens, and scanning the customer's own code. Each test sets the amount through the real amount
 * screen and lets the fragment talk to the server. It then reads the server's trades table and
 * feeds the queued pushes to the push service to reach the result screen. The trade count taken in
 * setUp separates this test's trades from the seeded ones. scan is static because other tests
 * reuse it to get a scanned result.
 */
package com.ixvaza.unionpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.main.ui.activity.ResultOfDealActivity;
import com.ixvaza.unionpay.main.ui.activity.ScanningActivity;
import com.ixvaza.unionpay.main.ui.activity.SettingAmountActivty;
import com.ixvaza.unionpay.main.ui.activity.TradeRecordTest;
import com.ixvaza.unionpay.main.ui.fragment.CodeCollectionFragment;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.camera.BitmapLuminanceSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** Receiving a payment by QR code on the cashier's QR tab. */
@RunWith(RobolectricTestRunner.class)
public class CodeCollectionTest {

    /**
     * A fresh server per test, whose tables are read and changed directly through
     * server.get().state().
     */
    @Rule
    public final TestApp.Server server = new TestApp.Server(true);
    private FragmentActivity host;
    private CodeCollectionFragment fragment;
    /** The trades the server holds before the test (its seed). */
    private int seededTrades;

    @Before
    public void setUp() throws Exception {
        // The count is taken before the fragment exists, so any trade the fragment creates, even
        // on attach, counts as this test's.
        seededTrades = server.get().state().table("trades").size();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = CodeCollectionFragment.Factory.newInstance();
        // commitNow attaches the fragment synchronously, so getView() is non-null as soon as setUp
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** Scans content with the camera on ScanningActivity and returns the result it sets. */
    static Intent scan(String content) throws Exception {
        // A real ScanningActivity is built because decoding runs in its CaptureFragment's preview
        // callback.
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        SurfaceView preview = scanning.findViewById(R.id.preview_view);
        // The surface change is emitted before the camera field is read, because the frame below
        // is delivered through that camera's preview callback.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
        // The camera is private to CaptureFragment, so reflection is used to reach it. The
        // fragment is taken as the first one in the scanning activity's fragment manager.
        java.lang.reflect.Field field = CaptureFragment.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanning.getSupportFragmentManager().getFragments().get(0));
        // A 640x480 NV21 frame: the code in the luminance plane, grey colour planes.
        BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
        // NV21 is width*height luminance bytes plus half as many chroma bytes: 640*480 = 307200,
        // and times 3/2 that is 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The value 128 leaves the chroma planes neutral grey. The loop below overwrites only the
        // luminance plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 400x400 code is centred: x runs from 120 to 519 ((640-400)/2 = 120) and y
                // from 40 to 439 ((480-400)/2 = 40). Pixel (120,40) reads module (0,0), and
                // anything outside the square is light.
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
                // Dark modules become luminance 0 and light ones 255, giving the decoder full
                // contrast; only the first 640*480 bytes are written.
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        // A successful decode must finish the scanning screen, which the next line asserts.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanning.isFinishing());
        // Returned so each caller can hand it to its own receiveResult.
        return shadowOf(scanning).getResultIntent();
    }

    /** Sets the amount through the amount screen, as the merchant would. */
    private void setAmount(String amount) {
        fragment.getView().findViewById(R.id.id_fragment_code_collection_setting_amount).performClick();
        // The intent that was started is reused to build the amount screen, so that screen gets
        // whatever extras the fragment put in it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingAmountActivty.class.getName(), started.getComponent().getClassName());
        SettingAmountActivty screen = Robolectric.buildActivity(SettingAmountActivty.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.id_activity_setting_amount_money)).setText(amount);
        screen.findViewById(R.id.id_activity_setting_amount_button).performClick();
        // Passes the amount screen's own result code and intent back to the host, which dispatches
        // the result to the fragment that started it.
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * An upward swipe on the slip view: down at y 200, then up at y 0 100 ms later, at the same x.
     */
    private void slideUp() {
        View slip = fragment.getView().findViewById(R.id.id_fragment_code_collection_up_slip_scan);
        long now = SystemClock.uptimeMillis();
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    /** The last trade this test's requests made, null if none. */
    private JsonObject lastTrade() {
        int size = server.get().state().table("trades").size();
        // Trades beyond the seeded count are this test's, and the newest is the last one; with 3
        // seeded and 5 now, index 4 is returned.
        return size == seededTrades ? null : server.get().state().table("trades").get(size - 1).getAsJsonObject();
    }

    /** Hands the server's pushes for the merchant to the push service, as it would deliver them. */
    private void deliverPushes() {
        JsonArray pushes = server.get().state().table("pushes");
        // Each push is removed as it is delivered, which empties the queue so a later call does
        // not deliver the same message twice.
        while (pushes.size() > 0) {
            JPushInterface.onMessage(RuntimeEnvironment.getApplication(), pushes.remove(0).getAsJsonObject().get("message").getAsString());
        }
        // Idling the main looper lets the app handle the push and start the result screen before
        // the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPaidResult(String money) {
        Intent result = shadowOf(host).getNextStartedActivity();
        assertEquals(ResultOfDealActivity.class.getName(), result.getComponent().getClassName());
        // "00" is the rescode the result screen must receive for a paid trade.
        assertEquals("00", result.getStringExtra("rescode"));
        assertEquals(money, result.getStringExtra("money"));
    }

    @Test
    public void codeForAnAmountDecodesToThePayUrl_andItsPaymentIsNoticed() throws Exception {
        ImageView codeView = fragment.getView().findViewById(R.id.id_fragment_code_collection_code_view);
        setAmount("12.50");
        // The wait ends once the code view is visible, which the bitmap read further down depends
        // on.
        TestApp.idleUntil(() -> codeView.getVisibility() == View.VISIBLE);
        assertEquals("收款金额：12.50元", ((TextView) fragment.getView().findViewById(R.id.id_fragment_code_collection_amount)).getText().toString());
        // Setting the amount must have created a QR-kind trade with status 0 before any payment.
        JsonObject trade = lastTrade();
        assertEquals("二维码收款", trade.get("bttype").getAsString());
        assertEquals("12.50", trade.get("money").getAsString());
        assertEquals("0", trade.get("status").getAsString());

        Bitmap image = ((BitmapDrawable) codeView.getDrawable()).getBitmap();
        // PURE_BARCODE tells the reader that the image holds only the code with no surroundings,
        // which fits a generated bitmap.
        String payUrl = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(image))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        // The code must encode the server's pay URL, with the trade's serial as its only query
        // parameter.
        assertEquals(server.get().baseUrl() + "/qr/pay.do?serial=" + trade.get("serial").getAsString(), payUrl);

        // The customer's wallet opens the code's URL and pays; the server pushes the notice.
        try (InputStream in = new URL(payUrl).openStream()) {
            assertTrue(in.read() > 0);
        }
        // This reads the trade object fetched before the payment, so it expects the server to have
        // set that same object's status to "1".
        assertEquals("1", trade.get("status").getAsString());
        deliverPushes();
        assertPaidResult("12.50");
        // After a paid result, the amount control shows its initial label again.
        assertEquals("设置金额", ((TextView) fragment.getView().findViewById(R.id.id_fragment_code_collection_setting_amount)).getText().toString());
    }

    @Test
    public void scannedCustomerCodeIsSentAndTheTradeRecorded() throws Exception {
        // The camera is granted up front so that sliding up goes straight to the scanner with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        setAmount("8.00");
        // Waiting for the first trade, the one made by setting the amount, lets the scan's trade
        // be told apart by its bttype below.
        TestApp.idleUntil(() -> lastTrade() != null);
        slideUp();
        Intent scanner = shadowOf(host).getNextStartedActivity();
        assertEquals(ScanningActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanned digits must end up as the new trade's authcode.
        shadowOf(host).receiveResult(scanner, Activity.RESULT_OK, scan("134567890123456789"));
        // The wait ends when the newest trade is the payment-code kind rather than the one made by
        // setting the amount.
        TestApp.idleUntil(() -> "付款码收款".equals(lastTrade().get("bttype").getAsString()));
        JsonObject trade = lastTrade();
        assertEquals("134567890123456789", trade.get("authcode").getAsString());
        assertEquals("8.00", trade.get("money").getAsString());
        assertEquals("1", trade.get("status").getAsString());
        deliverPushes();
        assertPaidResult("8.00");
        // The bill tab's QR page lists it.
        assertTrue(TradeRecordTest.billPage(2).contains(trade.get("serial").getAsString()));
    }

    @Test
    public void scanStartsOnceTheCameraIsAllowed() {
        // No camera grant here, so sliding up must ask for the camera and nothing else.
        // Robolectric records the request as an activity started with ACTION_REQUEST_PERMISSIONS.
        setAmount("8.00");
        slideUp();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivity().getAction());
        // The permission is granted in the application shadow before the callback is delivered, so
        // any check the callback makes finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanningActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanningWithoutAnAmountIsRefused() {
        // The camera is already granted, so the refusal can only come from the missing amount.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        slideUp();
        assertEquals("请设置收款金额", ShadowToast.getTextOfLatestToast());
        // No scanner is started and no trade is stored.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(lastTrade());
    }

    @Test
    public void failedCodePayShowsTheServersMessage() {
        View failed = fragment.getView().findViewById(R.id.id_fragment_code_collection_load_fali);
        // An amount of 0 reaches the server, which refuses it with the message checked below. The
        // failure view is shown and no trade is stored.
        setAmount("0");
        TestApp.idleUntil(() -> "收款金额须大于0".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收款金额须大于0", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertNull(lastTrade());
    }
}
