/*
 * Turns the device library's callbacks into progress events for one card payment. Each handler
 * writes into the single SwipeCardInfo, sets a numeric swipe state and posts that same object on
 * RxBus under "swipe_card_info". Because the object is reused, values from earlier steps stay on
 * it, so subscribers tell steps apart by the state number: 1 from c(), 2 from the KSN map, 3 after
 * a true key result, 4 from g(), 5 with card data, 6 with a PIN block, 7 with a MAC, and 9 for any
 * failure with an error message. Card handling also sets the static CardEntryFlags that other code
 * reads.
 */
package com.ixvaza.unionpay.kernel.callback;

import com.zaldalia.ldlib.model.DcBlueDevice;
import com.ixvaza.unionpay.component.common.Constant.CardEntryFlags;
import com.ixvaza.unionpay.component.util.RxBus;
import com.ixvaza.unionpay.component.util.ValidateUtils;
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo;

import java.util.Map;

/**
 * 刷卡设备的回调处理
 */
public class DcSwipeCallback extends com.zaldalia.ldlib.inter.b.b {
    /**
     * One instance is shared by every handler and posted each time, so the amount from the
     * constructor travels with every event.
     */
    private SwipeCardInfo swipeInfo = new SwipeCardInfo();

    public DcSwipeCallback(String money) {
        swipeInfo.setMoney(money);
    }

    @Override
    public void a(DcBlueDevice dcBlueDevice) {
        com.zaldalia.ldlib.a.b.b("onDeviceListRefresh....");
    }

    @Override
    public void a(String s) {
        com.zaldalia.ldlib.a.b.b("onReturnPin....");
        // An empty string is reported as failure state 9 instead of being stored, so state 6 is
        // only posted with a non-empty PIN block.
        if (ValidateUtils.isEmpty2(s)) {
            swipeInfo.setErrorMsg("请输入密码");
            swipeInfo.setSwipeState(9);
        } else {
            swipeInfo.setPinblock(s);
            swipeInfo.setSwipeState(6);
        }
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void b(Map<String, String> map) {
        com.zaldalia.ldlib.a.b.b("onReturnCardInfo....");
//        CARDNUMBER -> 主账号
//        TRACK2 -> 轨道2
//        TRACK3 -> 轨道3
//        EXPIRED -> 过期时间
//        ICCARDFLAG -> ic卡标志位，1-磁条卡；2-ic卡
//        CARDTYPE -> 卡类型，0-接触式，1-非接，2-磁条
//        ICDATA -> 55域数据
//        TAG59
        String cardNo = map.get("CARDNUMBER");
        String track2 = map.get("TRACK2");
        String track3 = map.get("TRACK3");
        String cardExpire = map.get("EXPIRED");
        String icFlag = map.get("ICCARDFLAG");
        String CARDTYPE = map.get("CRADTYPE");
        String tag59 = map.get("TAG59");
        // The card type comes from key "CRADTYPE"; a value ending in "0" takes the chip branch,
        // which copies field 55 data and prefixes the sequence number with "0", e.g. "01" becomes
        // "001".
        if (CARDTYPE.endsWith("0")) {//是ic卡
            String ic55 = map.get("ICDATA");
            String cdrsq = map.get("CRDSQN");
            swipeInfo.setSeriaNo("0" + cdrsq);
            swipeInfo.setData55(ic55);
        }
        swipeInfo.setCardnum(cardNo);
        swipeInfo.setTrack2(track2);
        swipeInfo.setCardExpire(cardExpire);
        // Flag "2" and "3" both mark an IC card, "3" also contactless; "1" clears both flags. Any
        // other value leaves the flags as the previous card set them.
        if (icFlag.equals("2")) {
            CardEntryFlags.isIcCard = true;
            CardEntryFlags.isContactless = false;
        } else if (icFlag.equals("3")) {
            CardEntryFlags.isIcCard = true;
            CardEntryFlags.isContactless = true;
        } else if (icFlag.equals("1")) {
            CardEntryFlags.isIcCard = false;
            CardEntryFlags.isContactless = false;
            // Track 3 is kept only when present and non-empty, and only on the "1" branch.
            if (null != track3 && !track3.equals(""))
                swipeInfo.setTrack3(track3);
        }
        // State 5 is posted after the flags are set, so a subscriber reading CardEntryFlags on
        // this event sees this card.
        swipeInfo.setSwipeState(5);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void a() {
        com.zaldalia.ldlib.a.b.b("onDeviceScanning....");
    }

    @Override
    public void b(boolean result) {
        com.zaldalia.ldlib.a.b.b("onImportWorkingKey....是否成功" + result);
        // true moves on to state 3; false ends in failure state 9 with the key-write message.
        if (result) {
            swipeInfo.setSwipeState(3);
        } else {
            swipeInfo.setErrorMsg("写入密钥失败");
            swipeInfo.setSwipeState(9);
        }
        RxBus.getInstance().post("swipe_card_info", swipeInfo);

    }

    @Override
    public void d() {
        com.zaldalia.ldlib.a.b.b("onDeviceConnectedFailed....");
        swipeInfo.setErrorMsg("蓝牙连接失败");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void e() {
        com.zaldalia.ldlib.a.b.b("onDeviceDisconnected....");
    }

    @Override
    public void b() {
        com.zaldalia.ldlib.a.b.b("onDeviceScanStopped....");
    }

    /**
     * The code i only reaches the call above; subscribers get the text s with state 9.
     */
    @Override
    public void a(int i, String s) {
        com.zaldalia.ldlib.a.b.b("错误码：：：：：：：" + i);
        swipeInfo.setErrorMsg(s);
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void a(boolean result) {
        // Unlike b(boolean), this handler posts nothing whatever the result.
        com.zaldalia.ldlib.a.b.b("onImportMainKey....是否成功" + result);
    }

    @Override
    public void b(String s) {
        com.zaldalia.ldlib.a.b.b("onReturnCalcMac...." + s);
        swipeInfo.setMac(s);
        swipeInfo.setSwipeState(7);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void a(Map<String, String> map) {
        // The KSN value is stored as the POS number before state 2 is posted.
        String terminalSN = map.get("KSN");
        swipeInfo.setPosno(terminalSN);
        swipeInfo.setSwipeState(2);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void c() {
        com.zaldalia.ldlib.a.b.b("onDeviceConnected....");
        swipeInfo.setSwipeState(1);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void g() {
        swipeInfo.setSwipeState(4);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }

    @Override
    public void h() {
        // Posted as a failure, state 9, with the transaction-cancelled message.
        swipeInfo.setErrorMsg("交易取消");
        swipeInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", swipeInfo);
    }
}
