package standin.reader;

import com.jhl.jhlblueconn.a_2;

import java.util.HashMap;
import java.util.Map;

/** Stands in for the JHL reader SDK (none of it is in the tree); raises its callback a_2. */
public class JhlReader extends StandInReader {
    private final a_2 callback;

    public JhlReader(a_2 callback) {
        this.callback = callback;
    }

    @Override
    protected void onConnected() {
        callback.c();
    }

    @Override
    protected void onDeviceInfo(String serial) {
        Map<String, String> device = new HashMap<>();
        device.put("SN", serial);
        callback.a(device);
    }

    @Override
    protected void onKeysLoaded(boolean ok) {
        callback.b(ok);
    }

    @Override
    protected void onWaitingForCard() {
        callback.h();
    }

    @Override
    protected void onCardRead(StandInCard card) {
        Map<String, String> map = new HashMap<>();
        map.put("SzEntryMode", new String[]{"05", "07", "02"}[card.type]);
        map.put("Downgrad", "0");
        map.put("PAN", card.pan);
        map.put("Encrytrack2", card.track2);
        map.put("Encrytrack3", card.track3);
        map.put("ExpireDate", card.expiry);
        map.put("PanSeqNo", card.seqNo);
        map.put("Track55", card.icData);
        callback.b(map);
    }

    @Override
    protected void onPinBlock(String pinBlock) {
        callback.c(pinBlock);
    }

    @Override
    protected void onMac(String mac) {
        callback.a(mac);
    }

    @Override
    protected void onError(int code, String message) {
        callback.a(code, message);
    }
}
