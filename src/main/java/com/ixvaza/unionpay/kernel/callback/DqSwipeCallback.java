/*
 * Maps the DQ swiper listener's events onto the same RxBus progress stream as the other swipe
 * callbacks. Handlers that carry data fill one shared SwipeCardInfo, set a swipe state (1
 * connected, 2 device info, 3 key written, 4 waiting for card, 5 card read, 6 PIN block, 7 MAC, 9
 * failure) and post the same object under "swipe_card_info". Earlier fields stay on the object
 * between posts. Many interface methods are left empty, so those events neither change the info
 * nor notify subscribers. Card reads also set the static CardEntryFlags.
 */
package com.ixvaza.unionpay.kernel.callback;

import com.melvelia.mposbasesdk.dq.BleDevice;
import com.melvelia.mpossdk.DQSwiperControllerListener;
import com.ixvaza.unionpay.component.common.Constant.CardEntryFlags;
import com.ixvaza.unionpay.component.util.RxBus;
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo;

import java.util.List;
import java.util.Map;

public class DqSwipeCallback implements DQSwiperControllerListener {
    /**
     * Shared by all handlers and posted repeatedly; the amount from the constructor is set once.
     */
    private SwipeCardInfo swipeInfo = new SwipeCardInfo();

    public DqSwipeCallback(String money) {
        swipeInfo.setMoney(money);
    }

    @Override
    public void onReturnCardInfo(Map<String, String> map) {
//        CARDNUMBER -> 主账号
//        TRACK2 -> 轨道2
//        TRACK3 -> 轨道3
//        EXPIRED -> 过期时间
//        ICCARDFLAG -> ic卡标志位，1-磁条卡；2-ic卡
//        CARDTYPE -> 卡类型，0-接触式，1-非接，2-磁条
//        ICDATA -> 55域数据
        String cardNo = map.get("CARDNUMBER");
        String track2 = map.get("TRACK2");
        String track3 = map.get("TRACK3");
        String cardExpire = map.get("EXPIRED");
        String icFlag = map.get("ICCARDFLAG");
        String CARDTYPE = map.get("CARDTYPE");
        // Here the chip branch is chosen by ICCARDFLAG ending in "01", e.g. "01" matches but "1"
        // does not; it stores field 55 data and "0" plus the sequence number.
        if (icFlag.endsWith("01")) {//是ic卡
            String ic55 = map.get("ICDATA");
            String cdrsq = map.get("CRDSQN");
            swipeInfo.setSeriaNo("0" + cdrsq);
            swipeInfo.setData55(ic55);
        }
        swipeInfo.setCardnum(cardNo);
        swipeInfo.setTrack2(track2);
        swipeInfo.setCardExpire(cardExpire);
        // CARDTYPE "0" is a contact IC card, "1" a contactless IC card, "2" clears both flags; any
        // other value keeps the previous card's flags.
        if (CARDTYPE.equals("0")) {
            CardEntryFlags.isIcCard = true;
            CardEntryFlags.isContactless = false;
        } else if (CARDTYPE.equals("1")) {
            CardEntryFlags.isIcCard = true;
            CardEntryFlags.isContactless = true;
        } else if (CARDTYPE.equals("2")) {
            CardEntryFlags.isIcCard = false;
            CardEntryFlags.isContactless = false;
            // Track 3 is stored only for type "2" and only when not empty.
            if (!track3.equals(""))
                swipeInfo.setTrack3(track3);
        }
        swipeInfo.setSwipeState(5);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onPinMac(String mac, String pinBlock) {
        // Only the MAC is kept here; the PIN block reaches subscribers through onEncryptPin with
        // state 6.
        swipeInfo.setMac(mac);
        swipeInfo.setSwipeState(7);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> map) {
        // The POS number comes from TERMINALSN here, whereas the other swipe callbacks store KSN.
        String terminalSN = map.get("TERMINALSN");//pos编号
        String KSN = map.get("KSN");
        swipeInfo.setPosno(terminalSN);
        swipeInfo.setSwipeState(2);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onError(int i) {
        // The numeric code is appended to the message text, e.g. i = 5 gives a message ending
        // ":5".
        swipeInfo.setErrorMsg("刷卡错误，错误码:" + i);
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onWaitingForCardSwipe() {
        // State 4 is posted so subscribers know the reader is ready for the card.
        swipeInfo.setSwipeState(4);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onEncryptPin(String pinBlock) {
        swipeInfo.setPinblock(pinBlock);
        swipeInfo.setSwipeState(6);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    /**
     * No-op handlers like this one post nothing, so subscribers only learn of these events
     * indirectly.
     */
    @Override
    public void onOTAProgress(float progress) {
    }

    @Override
    public void onDeviceConnected() {
        swipeInfo.setSwipeState(1);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onSetSN(boolean b) {
    }

    @Override
    public void onSetBleName(boolean b) {
    }

    @Override
    public void onUpdateMasterKey(boolean success) {
    }

    @Override
    public void onBackMposHome(boolean result) {
    }

    @Override
    public void onBatteryElectricity(String electricity) {
    }

    @Override
    public void onEncryptionData(String s, String s1, String s2, String s3, String s4) {
    }

    /**
     * A disconnect after a successful connection produces no event for subscribers.
     */
    @Override
    public void onDeviceDisconnected() {
    }

    @Override
    public void onNeedInsertICCard() {
        // The message asks the user to insert the IC card rather than fall back to another read;
        // posted as failure 9.
        swipeInfo.setErrorMsg("不能降级交易，请插入ic卡");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onDetectedCard(int cardType) {
    }

    @Override
    public void onSetPinpadID(boolean b) {
    }

    @Override
    public void onDeviceScanning() {
    }

    @Override
    public void onDevQrcode(boolean result) {
    }

    @Override
    public void onPressCancelKey() {
        // Cancel, timeout and connection failure each end as state 9, differing only in the
        // message text.
        swipeInfo.setErrorMsg("交易取消");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onUpdateWorkingKey(boolean success) {
        // success advances to state 3; failure posts state 9 with the key-write message.
        if (success) {
            swipeInfo.setSwipeState(3);
        } else {
            swipeInfo.setErrorMsg("写入密钥失败");
            swipeInfo.setSwipeState(9);
        }
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onPBOCSecondResult(String s) {
    }

    @Override
    public void onTimeout() {
        swipeInfo.setErrorMsg("交易超时");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void  onDeviceConnectedFailed() {
        swipeInfo.setErrorMsg("蓝牙连接失败");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void onDeviceListRefresh(List<BleDevice> devices) {
    }

    @Override
    public void onDeviceScanStopped() {
    }
}
