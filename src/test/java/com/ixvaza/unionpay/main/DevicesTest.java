/*
 * Exercises binding a card reader on BindPosActivity, then checks the merchant's device list, the
 * collection tab's device query and the account's reader count against the test server. A bind is
 * three steps: scan the reader's signed QR through the shared scan helper, connect the reader
 * through the detection screen's result, and submit. Each test starts from a seed in which the
 * merchant has one bound reader, with camera permission and Bluetooth already on. readerQr builds
 * codes signed with MD5 over the fields and a key, so a wrong key gives a code the app must refuse
 * without a request. queriedReaders turns the asynchronous device callback into a list.
 */
package com.ixvaza.unionpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.TestApp;
import com.ixvaza.unionpay.common.helper.AppInitializer;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.main.adapter.MeDevicesAdapter;
import com.ixvaza.unionpay.main.callback.DevicesCallback;
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo;
import com.ixvaza.unionpay.main.ui.activity.BindPosActivity;
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity;
import com.ixvaza.unionpay.main.ui.activity.DevicesListActivity;
import com.ixvaza.unionpay.main.ui.activity.ScanningActivity;
import com.ixvaza.unionpay.mine.ui.fragment.UserFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Binding a card reader from the QR on it, and the merchant's bound readers. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /** The reader the seed binds to the merchant. */
    private static final String SEEDED = "SI00000001";
    @Rule
    public final TestApp.Server server = new TestApp.Server(true);
    private BindPosActivity bind;

    @Before
    public void setUp() throws Exception {
        // Both are set before the bind screen is created, so the screen starts with the camera
        // allowed and Bluetooth on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bind = Robolectric.buildActivity(BindPosActivity.class).setup().get();
    }

    /** The QR printed on a reader: its data and name, signed as the reader's maker signs them. */
    private static String readerQr(String data, String name, String key) throws Exception {
        // The key is signed over but left out of the JSON, so the sign matches only for a checker
        // that holds the same key.
        String content = "data=" + data + "&name=" + name + "&key=" + key;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        // %032X prints the 128-bit digest as 32 zero-padded upper-case hex digits. BigInteger(1,
        // ...) keeps the value positive, so a set high bit adds no minus sign.
        String sign = String.format("%032X", new BigInteger(1, md5));
        JsonObject qr = new JsonObject();
        qr.addProperty("data", data);
        qr.addProperty("name", name);
        qr.addProperty("sign", sign);
        return qr.toString();
    }

    /** Scans the reader's QR on the bind screen. */
    private void scanOnBindScreen(String qr) throws Exception {
        // On this screen, clicking the QR field is what opens the scanner.
        bind.findViewById(R.id.id_activity_add_pos_rate_num).performClick();
        Intent scanner = shadowOf(bind).getNextStartedActivity();
        assertEquals(ScanningActivity.class.getName(), scanner.getComponent().getClassName());
        // The helper decodes the QR through a real ScanningActivity, and its result is fed back to
        // the bind screen.
        shadowOf(bind).receiveResult(scanner, Activity.RESULT_OK, CodeCollectionTest.scan(qr));
    }

    /** Connects the reader: the detection screen answers with its number. */
    private void connectReader(String machineNum) {
        bind.findViewById(R.id.id_activity_add_pos_connect_pos).performClick();
        Intent detect = shadowOf(bind).getNextStartedActivity();
        assertEquals(DectectDeviceActivity.class.getName(), detect.getComponent().getClassName());
        // The detection screen must be started in binding mode. Its answer carries the reader
        // number under devicesNum.
        assertTrue(detect.getBooleanExtra("isBindPos", false));
        shadowOf(bind).receiveResult(detect, Activity.RESULT_OK, new Intent().putExtra("devicesNum", machineNum));
    }

    private String qrField() {
        return ((TextView) bind.findViewById(R.id.id_activity_add_pos_rate_num)).getText().toString();
    }

    /** The readers the collection tab's device query finds. */
    private List<String> queriedReaders() {
        List<String> found = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag. Either answer, a list or
        // no devices, ends the wait.
        boolean[] answered = new boolean[1];
        AppInitializer.DeviceDetectNavigator.INSTANCE.queryBindDevices(bind, new DevicesCallback() {
            @Override
            public void onDevicesLoaded(List<DevicesInfo> posList) {
                for (DevicesInfo info : posList) {
                    found.add(info.getMachineNum());
                }
                answered[0] = true;
            }

            @Override
            public void onNoDevices() {
                answered[0] = true;
            }
        });
        TestApp.idleUntil(() -> answered[0]);
        assertTrue(answered[0]);
        return found;
    }

    @Test
    public void readerBoundFromItsScannedCodeIsListedQueriedAndCounted() throws Exception {
        // Before any bind, the query finds only the seeded reader.
        assertEquals(Arrays.asList(SEEDED), queriedReaders());
        scanOnBindScreen(readerQr("Q-N58000001", "N58收款机", "YOUR_QR_SIGN_KEY"));
        // A correctly signed code fills the QR field with the reader's name.
        assertEquals("N58收款机", qrField());
        connectReader("N58000001");
        bind.findViewById(R.id.id_activity_add_pos_button).performClick();
        // The bind screen finishing is the sign that the bind succeeded.
        TestApp.idleUntil(() -> bind.isFinishing());
        assertTrue(bind.isFinishing());

        DevicesListActivity list = TestApp.openFromMenu("我的终端");
        RecyclerView recycler = list.findViewById(R.id.id_activity_devices_recycler_view);
        MeDevicesAdapter adapter = (MeDevicesAdapter) recycler.getAdapter();
        TestApp.idleUntil(() -> !adapter.getData().isEmpty());
        // The new reader is listed first, ahead of the seeded one.
        assertEquals("N58000001", adapter.getData().get(0).getMachineNum());

        assertEquals(Arrays.asList("N58000001", SEEDED), queriedReaders());

        // The account the me tab loads counts the readers bound on the server.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFragment()).commitNow();
        // The balance text shows that the account has loaded. The stored user's reader count must
        // then be 2: the seeded reader plus the new one.
        TestApp.idleUntil(() -> "1280.50".equals(TestApp.text(host, R.id.id_fragment_user_balance_text)));
        assertEquals(Integer.valueOf(2), UserPreference.getUser().getPosCount());
    }

    @Test
    public void openListReloadsOnABindStartedFromItsAddButtonAndAClosedOneDoesNot() throws Exception {
        DevicesListActivity closed = TestApp.openFromMenu("我的终端");
        MeDevicesAdapter closedAdapter = (MeDevicesAdapter) ((RecyclerView) closed.findViewById(R.id.id_activity_devices_recycler_view)).getAdapter();
        TestApp.idleUntil(() -> !closedAdapter.getData().isEmpty());
        // The first list is destroyed with one entry loaded; the final assertion shows that the
        // bind does not reload it.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(closed);

        DevicesListActivity list = TestApp.openFromMenu("我的终端");
        MeDevicesAdapter adapter = (MeDevicesAdapter) ((RecyclerView) list.findViewById(R.id.id_activity_devices_recycler_view)).getAdapter();
        TestApp.idleUntil(() -> !adapter.getData().isEmpty());
        // The list's title button opens the bind screen. Replacing the field makes the helpers act
        // on that screen.
        bind = TestApp.tap(list, R.id.base_title_right);
        scanOnBindScreen(readerQr("Q-N58000001", "N58收款机", "YOUR_QR_SIGN_KEY"));
        connectReader("N58000001");
        bind.findViewById(R.id.id_activity_add_pos_button).performClick();
        // The open list reloads to 2 entries, with the new reader first.
        TestApp.idleUntil(() -> adapter.getData().size() == 2);
        assertEquals("N58000001", adapter.getData().get(0).getMachineNum());
        // 300 ms more of idling gives any late reload time to reach the destroyed list, whose
        // adapter must still hold a single entry.
        long settled = System.currentTimeMillis() + 300;
        TestApp.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, closedAdapter.getData().size());
    }

    @Test
    public void codeWithABadSignIsRefusedBeforeAnyRequest() throws Exception {
        scanOnBindScreen(readerQr("Q-N58000001", "N58收款机", "ANOTHER_KEY"));
        assertEquals("二维码数据有误", ShadowToast.getTextOfLatestToast());
        // A bad sign leaves the QR field empty and the server's bound readers unchanged.
        assertEquals("", qrField());
        assertEquals(Arrays.asList(SEEDED), queriedReaders());
    }

    @Test
    public void readerBoundToAnotherMerchantIsRefusedWithTheServersMessage() throws Exception {
        // This code is correctly signed, so the refusal comes from the server on submit. It shows
        // as a toast and the bind screen stays open.
        scanOnBindScreen(readerQr("Q-N58000002", "N58收款机", "YOUR_QR_SIGN_KEY"));
        connectReader("N58000002");
        bind.findViewById(R.id.id_activity_add_pos_button).performClick();
        TestApp.idleUntil(() -> "该设备已被其他商户绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该设备已被其他商户绑定", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        assertEquals(Arrays.asList(SEEDED), queriedReaders());
    }
}
