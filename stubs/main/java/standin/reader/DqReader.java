package standin.reader;

import com.melvelia.mpossdk.DQSwiperControllerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the DQ (M2) reader SDK under DQSwiperControllerListener.
 * The in-tree DQSwiperController and its engine stay out: their protocol and transport are missing.
 */
public class DqReader extends StandInReader {
    private final DQSwiperControllerListener listener;

    public DqReader(DQSwiperControllerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConnected() {
        listener.onDeviceConnected();
    }

    @Override
    protected void onDeviceInfo(String serial) {
        Map<String, String> info = new HashMap<>();
        info.put("TERMINALSN", serial);
        listener.onReturnDeviceInfo(info);
    }

    @Override
    protected void onKeysLoaded(boolean ok) {
        listener.onUpdateWorkingKey(ok);
    }

    @Override
    protected void onWaitingForCard() {
        listener.onWaitingForCardSwipe();
    }

    @Override
    protected void onCardRead(StandInCard card) {
        Map<String, String> map = cardMap(card);
        map.put("ICCARDFLAG", card.type == StandInCard.MAGNETIC ? "02" : "01");
        map.put("CARDTYPE", String.valueOf(card.type));
        listener.onReturnCardInfo(map);
    }

    @Override
    protected void onPinBlock(String pinBlock) {
        listener.onEncryptPin(pinBlock);
    }

    /** The second argument is the MAC's random, which the stand-in does not use. */
    @Override
    protected void onMac(String mac) {
        listener.onPinMac(mac, "");
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code);
    }
}
