/*
 * Adapts the swiper callback interface to the shared RxBus progress stream used by the other swipe
 * callbacks. Data-carrying events fill one SwipeCardInfo, set a swipe state and post the same
 * object under "swipe_card_info"; failures post state 9 with a message. Card kind is split across
 * two events: onCardType sets the contactless flag and onTrackData sets the IC flag, both in the
 * static CardEntryFlags.
 */
package com.ixvaza.unionpay.kernel.callback;

import com.zenrebex.pos.library.inter.AFCardType;
import com.zenrebex.pos.library.inter.AFDevice;
import com.ixvaza.unionpay.component.common.Constant.CardEntryFlags;
import com.ixvaza.unionpay.component.util.RxBus;
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo;

import java.util.List;
import java.util.Map;

/**
 * 刷卡的回调处理
 */
public class PosSwipeCallback implements com.zenrebex.pos.library.inter.SwiperCallback {
    private SwipeCardInfo swipeInfo = new SwipeCardInfo();

    public PosSwipeCallback(String money) {
        swipeInfo.setMoney(money);
    }

    @Override
    public void onDevicesFound(List<AFDevice> devices) {
    }

    @Override
    public void onTransactionStart() {
        // Transaction start posts state 4, the same step other callbacks post when waiting for a
        // card.
        swipeInfo.setSwipeState(4);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onDeviceInfo(Map<String, String> map) {
        // The KSN value becomes the POS number, as in the other callbacks.
        String SN = map.get("KSN");
        swipeInfo.setPosno(SN);
        swipeInfo.setSwipeState(2);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onPinBlock(Map<String, String> map) {
        // The PIN block is taken from the PINBLOCK key of the map.
        String pinBlock = map.get("PINBLOCK");
        swipeInfo.setPinblock(pinBlock);
        swipeInfo.setSwipeState(6);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onCardData(int i, Map<String, String> map, String s) {
    }

    @Override
    public void onDataResult(String s) {
    }

    @Override
    public void onCardType(AFCardType afCardType) {
        // Only isContactless is set here, true for an RF card; isIcCard is left to onTrackData.
        CardEntryFlags.isContactless = afCardType == AFCardType.RF_CARD;
    }

    @Override
    public void onStatusCode(int i) {
        // Every status code, whatever its value, is reported with the timeout message and state 9;
        // the code itself is not kept.
        swipeInfo.setErrorMsg("交易超时");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onSignature(String s) {
    }

    @Override
    public void onTrackData(Map<String, String> map) {
        /*
        *  CARDNUMBER -> 主账号
        *  TRACK2 -> 轨道2
        *  TRACK3 -> 轨道3
        * */
        String cardNo = map.get("CARDNUMBER");
        String track2 = map.get("TRACK2");
        String track3 = map.get("TRACK3");
        String cardExpire = map.get("EXPIRED");
        String icFlag = map.get("ICCARDFLAG");
        // Reset first so a previous IC card does not carry over; only ICCARDFLAG exactly "01" sets
        // it back and stores field 55 plus "0" followed by the sequence number.
        CardEntryFlags.isIcCard = false;
        if (null != icFlag && "01".equals(icFlag)) {//是ic卡
            CardEntryFlags.isIcCard = true;
            String ic55 = map.get("ICDATA");
            String cdrsq = map.get("CRDSQN");
            swipeInfo.setSeriaNo("0" + cdrsq);
            swipeInfo.setData55(ic55);
        }
        swipeInfo.setCardnum(cardNo);
        swipeInfo.setTrack2(track2);
        // Track 3 is stored on every read, even when null or empty.
        swipeInfo.setTrack3(track3);
        swipeInfo.setCardExpire(cardExpire);
        swipeInfo.setSwipeState(5);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onError(int i) {
        swipeInfo.setErrorMsg("刷卡错误，错误码:" + i);
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onCancelled() {
        swipeInfo.setErrorMsg("交易取消");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onSwipeCancelled() {
        // Both cancel callbacks produce the same failure event.
        swipeInfo.setErrorMsg("交易取消");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onConnected() {
        swipeInfo.setSwipeState(1);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onConnectFailed() {
        swipeInfo.setErrorMsg("蓝牙连接失败");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onNotReady() {
        // Not-ready is reported with the insert-IC-card message.
        swipeInfo.setErrorMsg("不能降级交易，请插入ic卡");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onResponse() {
    }

    @Override
    public void onScanOver() {
    }

    /**
     * Timeouts reach subscribers only through onStatusCode; this handler posts nothing.
     */
    @Override
    public void onTimeout() {
    }

    @Override
    public void onDisconnected() {
    }
}
