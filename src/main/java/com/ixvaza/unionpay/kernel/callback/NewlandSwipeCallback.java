/*
 * Adapts `NewlandCallback` events into the same flow as the other readers: each event updates one
 * shared `SwipeCardInfo` and posts it to `RxBus` as "swipe_card_info". The states used are 1 on
 * connect, 2 with device info, 3 when keys are loaded, 4 when card reading starts, 5 with card
 * data, 6 with the PIN block, 7 with the MAC, and 9 on error or cancel. The card-data handler also
 * sets the static `CardEntryFlags` from the card type. `onDisconnected` does nothing.
 */
package com.ixvaza.unionpay.kernel.callback;

import android.util.Log;

import com.newland.mtype.DeviceInfo;
import com.ixvaza.unionpay.component.common.Constant.CardEntryFlags;
import com.ixvaza.unionpay.component.util.LogUtils2;
import com.ixvaza.unionpay.component.util.RxBus;
import com.ixvaza.unionpay.kernel.callback.newland.NewlandCallback;
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo;

import java.util.Map;

public class NewlandSwipeCallback implements NewlandCallback {

    /**
     * One instance lives for this callback's lifetime, and every post sends this same reference.
     */
    private SwipeCardInfo cardInfo;

    public NewlandSwipeCallback(String money) {
        cardInfo = new SwipeCardInfo();
        cardInfo.setMoney(money);
    }


    @Override
    public void onConnected() {
        Log.i("fuxin:swipeState:---", "连接成功");
        cardInfo.setSwipeState(1);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }


    //异常返回
    @Override
    public void onError(int errorCode, String message) {

        LogUtils2.debug("fuxin", message);
        cardInfo.setErrorMsg(message);
        cardInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    //设备信息返回
    @Override
    public void onDeviceInfo(DeviceInfo deviceInfo) {
        // A null device info becomes failure state 9 rather than a thrown exception.
        if (deviceInfo == null) {
            cardInfo.setErrorMsg("获取设备信息失败");
            cardInfo.setSwipeState(9);
        } else {
            Log.i("fuxin:swipeState:---", "获取设备成功");
            // The device's CSN is used as the POS number.
            cardInfo.setPosno(deviceInfo.getCSN());
            cardInfo.setSwipeState(2);
        }
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }


    //刷卡成功返回参数
    @Override
    public void onCardData(Map<String, String> cardData) {

        String cn = cardData.get("CARDNUMBER");
        String track2 = cardData.get("TRACK2");
        String track3 = cardData.get("TRACK3");
        String expired = cardData.get("EXPIRED");
        String isIC = cardData.get("ICCARDFLAG");
        String cardType = cardData.get("CARDTYPE");

        // 是IC卡，获取IC数据域和卡序列号
        if (isIC.endsWith("01")) {
            String icData = cardData.get("ICDATA");
            String cardSeril = cardData.get("CRDSQN");
            cardInfo.setSeriaNo("0" + cardSeril);
            cardInfo.setData55(icData);
        }

        //所有卡类型都有的信息
        cardInfo.setCardnum(cn);
        // Track 2 and expiry are copied whatever their value. The expiry is stored whole, not cut
        // to four characters as in the other callbacks.
        cardInfo.setTrack2(track2);
        cardInfo.setCardExpire(expired);

        //根据不同类型，所持有的数据域不同
        if (cardType.equals("0")) {
            CardEntryFlags.isIcCard = true;
            CardEntryFlags.isContactless = false;

        } else if (cardType.equals("1")) {
            CardEntryFlags.isIcCard = true;
            CardEntryFlags.isContactless = true;
        } else if (cardType.equals("2")) {
            CardEntryFlags.isIcCard = false;
            CardEntryFlags.isContactless = false;

            // Track 3 is kept only for type "2", and only when it is non-empty.
            if (!track3.equals("")) {
                cardInfo.setTrack3(track3);
            }
        }
        // State 5 is posted for every card type once the fields are copied.
        cardInfo.setSwipeState(5);
        RxBus.getInstance().post("swipe_card_info", cardInfo);

    }

    //密码键盘返回
    @Override
    public void onPinEntered(String pinblock) {

        cardInfo.setPinblock(pinblock);
        cardInfo.setSwipeState(6);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    //mac计算返回
    @Override
    public void onMacCalculated(String mac) {

        cardInfo.setMac(mac);
        cardInfo.setSwipeState(7);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    //签到成功
    @Override
    public void onKeysLoaded() {
        cardInfo.setSwipeState(3);
        RxBus.getInstance().post("swipe_card_info", cardInfo);

    }

    @Override
    public void onDisconnected() {
    }


    @Override
    public void onCardReadStart() {
        cardInfo.setSwipeState(4);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    //交易取消时候返回
    @Override
    public void onCardReadStop() {
        // A cancel is reported the same way as an error: a message plus state 9.
        cardInfo.setErrorMsg("交易取消");
        cardInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }
   


}
