package standin.reader;

import com.zaldalia.ldlib.inter.b.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the DL reader SDK under its listener b.b, which DcSwipeCallback extends.
 * The in-tree DCSwiper and DCSwiperCtrl stay out: they need the missing vendor Bluetooth core, and
 * their listener has no PIN, MAC or key callbacks.
 */
public class DlReader extends StandInReader {
    private final b listener;

    public DlReader(b listener) {
        this.listener = listener;
    }

    @Override
    protected void onConnected() {
        listener.c();
    }

    @Override
    protected void onDeviceInfo(String serial) {
        Map<String, String> info = new HashMap<>();
        info.put("KSN", serial);
        listener.a(info);
    }

    @Override
    protected void onKeysLoaded(boolean ok) {
        listener.b(ok);
    }

    @Override
    protected void onWaitingForCard() {
        listener.g();
    }

    @Override
    protected void onCardRead(StandInCard card) {
        Map<String, String> map = cardMap(card);
        map.put("ICCARDFLAG", new String[]{"2", "3", "1"}[card.type]);
        map.put("CRADTYPE", String.valueOf(card.type));
        listener.b(map);
    }

    @Override
    protected void onPinBlock(String pinBlock) {
        listener.a(pinBlock);
    }

    @Override
    protected void onMac(String mac) {
        listener.b(mac);
    }

    @Override
    protected void onError(int code, String message) {
        listener.a(code, message);
    }
}
