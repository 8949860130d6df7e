package standin.reader;

import com.zenrebex.pos.library.inter.AFCardType;
import com.zenrebex.pos.library.inter.SwiperCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the AF reader SDK under SwiperCallback.
 * The in-tree SwipeController and BlueManager stay out: their frame format and transport are
 * missing. As from SwipeController, keys and MAC come back only as return values (importWorkKeys,
 * calcMac), which the caller posts on "af_import_work_key" and "af_get_mac".
 */
public class AfReader extends StandInReader {
    private final SwiperCallback callback;

    public AfReader(SwiperCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onConnected() {
        callback.onConnected();
    }

    @Override
    protected void onDeviceInfo(String serial) {
        Map<String, String> info = new HashMap<>();
        info.put("KSN", serial);
        callback.onDeviceInfo(info);
    }

    @Override
    protected void onWaitingForCard() {
        callback.onTransactionStart();
    }

    @Override
    protected void onCardRead(StandInCard card) {
        callback.onCardType(new AFCardType[]{AFCardType.IC_CARD, AFCardType.RF_CARD, AFCardType.MAGNETIC_CARD}[card.type]);
        Map<String, String> map = cardMap(card);
        map.put("ICCARDFLAG", card.type == StandInCard.MAGNETIC ? "00" : "01");
        callback.onTrackData(map);
    }

    @Override
    protected void onPinBlock(String pinBlock) {
        Map<String, String> map = new HashMap<>();
        map.put("PINBLOCK", pinBlock);
        callback.onPinBlock(map);
    }

    @Override
    protected void onError(int code, String message) {
        callback.onError(code);
    }
}
