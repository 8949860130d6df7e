package standin.reader;

import com.welvimex.mposlib.model.DeviceConfig;
import com.welvimex.mposlib.model.PosCallback;
import com.welvimex.mposlib.model.TransactionData;

/**
 * Stands in for the MP reader SDK under PosCallback.
 * The in-tree PosTerminal stays out: its device command layer and connection are missing. The
 * callback names are used as PosTerminal uses them: onStart when connected, onConnected when the
 * keys are loaded, onTimeout when waiting for the card, onMessage for the PIN block, onPrompt for
 * the MAC.
 */
public class MpReader extends StandInReader {
    private final PosCallback callback;

    public MpReader(PosCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onConnected() {
        callback.onStart();
    }

    @Override
    protected void onDeviceInfo(String serial) {
        DeviceConfig config = new DeviceConfig();
        config.setLabel(serial);
        callback.onInfo(config);
    }

    @Override
    protected void onKeysLoaded(boolean ok) {
        if (ok) callback.onConnected();
        else callback.onError(8, "写入密钥失败");
    }

    @Override
    protected void onWaitingForCard() {
        callback.onTimeout();
    }

    @Override
    protected void onCardRead(StandInCard card) {
        TransactionData data = new TransactionData();
        data.setType(new int[]{1, 2, 0}[card.type]);
        data.setCardNumber(card.pan);
        data.setTrack2(card.track2);
        data.setTrack3(card.track3);
        data.setExpired(card.expiry);
        data.setCardSequenceNumber(card.seqNo);
        data.setIccData(card.icData);
        callback.onResult(data);
    }

    @Override
    protected void onPinBlock(String pinBlock) {
        callback.onMessage(pinBlock);
    }

    @Override
    protected void onMac(String mac) {
        callback.onPrompt(mac);
    }

    @Override
    protected void onError(int code, String message) {
        callback.onError(code, message);
    }
}
