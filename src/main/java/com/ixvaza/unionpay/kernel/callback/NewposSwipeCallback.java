/*
 * Adapts mposlib's `PosCallback` into the shared `SwipeCardInfo` flow, posting the one instance to
 * `RxBus` as "swipe_card_info" after each update. Callback names don't match the states they set:
 * `onStart` posts 1, `onInfo` 2, `onConnected` 3, `onTimeout` 4, `onResult` 5, `onMessage` 6 with
 * the PIN block, `onPrompt` 7 with the MAC, and `onError` 9. `onDisconnected` and `onCancel` only
 * log. `onResult` also sets the static `CardEntryFlags` from the card type.
 */
package com.ixvaza.unionpay.kernel.callback;

import android.util.Log;

import com.welvimex.mposlib.model.DeviceConfig;
import com.welvimex.mposlib.model.PosCallback;
import com.welvimex.mposlib.model.TransactionData;
import com.ixvaza.unionpay.component.common.Constant.CardEntryFlags;
import com.ixvaza.unionpay.component.util.RxBus;
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo;

public class NewposSwipeCallback implements PosCallback {

    /**
     * Created in the constructor; every post hands out this same reference.
     */
    private SwipeCardInfo cardInfo;

    public NewposSwipeCallback(String money) {
        cardInfo = new SwipeCardInfo();
        cardInfo.setMoney(money);
    }

    @Override
    public void onConnected() {
        Log.i("fuxin", "onUpdateWorkingKeySuccess");
        // State 3 here is the value the other callbacks post after keys are written.
        cardInfo.setSwipeState(3);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void onDisconnected() {
        Log.i("fuxin", "IC卡插入...");
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.i("fuxin", "onReceiveErrorCode:" + message);
        cardInfo.setErrorMsg(message);
        cardInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void onCancel() {
        Log.i("fuxin", "蓝牙已断开,请重新连接...");

    }

    @Override
    public void onStart() {
        Log.i("fuxin", "onDeviceConnected");
        cardInfo.setSwipeState(1);
        RxBus.getInstance().post("swipe_card_info", cardInfo);

    }


    @Override
    public void onInfo(DeviceConfig deviceConfig) {
        Log.i("fuxin", "onGetDeviceInfo");
        // The device config label becomes the POS number, posted with state 2.
        String usbNo = deviceConfig.getLabel();
        cardInfo.setPosno(usbNo);
        cardInfo.setSwipeState(2);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void onResult(TransactionData transData) {
        Log.i("fuxin", "onGetReadCardInfo");
        if (transData != null) {
            // Type 1 sets IC only, type 2 sets IC and contactless, and any other type clears both.
            // So unlike the other callbacks, an unknown type never leaves flags from an earlier
            // read.
            int cardType = transData.getType();
            if (cardType == 1) {
                CardEntryFlags.isIcCard = true;
                CardEntryFlags.isContactless = false;
            } else if (cardType == 2) {
                CardEntryFlags.isIcCard = true;
                CardEntryFlags.isContactless = true;
            } else {
                CardEntryFlags.isIcCard = false;
                CardEntryFlags.isContactless = false;
            }
            cardInfo.setCardnum(transData.getCardNumber());
            // Optional fields are copied only when non-null and non-empty, so missing ones keep
            // earlier values.
            if (transData.getTrack2() != null && !"".equals(transData.getTrack2())) {
                cardInfo.setTrack2(transData.getTrack2());
            }
            if (transData.getTrack3() != null && !"".equals(transData.getTrack3())) {
                cardInfo.setTrack3(transData.getTrack3());
            }
            // `"".equals(null)` is false, so the null check after it still protects `substring`,
            // which keeps the first four characters.
            if (!"".equals(transData.getExpired()) && transData.getExpired() != null) {
                cardInfo.setCardExpire(transData.getExpired().substring(0, 4));
            }

            if (transData.getCardSequenceNumber() != null && !"".equals(transData.getCardSequenceNumber())) {
                cardInfo.setSeriaNo(transData.getCardSequenceNumber());
            }
            if (transData.getIccData() != null && !"".equals(transData.getIccData())) {
                cardInfo.setData55(transData.getIccData());
            }
            // State 5 is set as soon as data is present; there is no downgrade check here.
            cardInfo.setSwipeState(5);

        } else {
            // A null result becomes a read error with state 9.
            cardInfo.setErrorMsg("读卡错误");
            cardInfo.setSwipeState(9);
        }

        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void onMessage(String pinblock) {
        Log.i("fuxin", "onGetReadInputInfo");

        // The PIN block is stored exactly as received, with no all-F replacement.
        cardInfo.setPinblock(pinblock);
        cardInfo.setSwipeState(6);
        RxBus.getInstance().post("swipe_card_info", cardInfo);

    }

    @Override
    public void onPrompt(String msg) {
        Log.i("fuxin", "onGetCalcMacResult");
        // The string from `onPrompt` is stored as the MAC and posted as state 7.
        cardInfo.setMac(msg);
        cardInfo.setSwipeState(7);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void onTimeout() {
        Log.i("fuxin", "onWaitCard...");
        cardInfo.setSwipeState(4);
        RxBus.getInstance().post("swipe_card_info", cardInfo);

    }


}
