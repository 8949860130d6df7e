/*
 * Turns events from the reader library's `a_2` callback interface into updates of one
 * `SwipeCardInfo`, then posts that same object to `RxBus` under "swipe_card_info" after each
 * update. Progress is shown as a swipe state number: 1 from `c()`, 2 with the device serial, 3
 * after key writing succeeds, 4 from `h()`, 5 with card data, 6 with the PIN block, 7 with the
 * MAC, and 9 for any failure, together with an error message. Every post carries the same
 * instance, so fields set by earlier events stay on it. Callbacks that don't post are either empty
 * or only log.
 */
package com.ixvaza.unionpay.kernel.callback;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.a_2;
import com.ixvaza.unionpay.component.common.Constant.CardEntryFlags;
import com.ixvaza.unionpay.component.util.LogUtils2;
import com.ixvaza.unionpay.component.util.RxBus;
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo;

import java.util.ArrayList;
import java.util.Map;

public class BluetoothSwipeCallback implements a_2 {
    /**
     * Created once in the constructor and never replaced, so every post hands subscribers this
     * same reference, now carrying all fields gathered so far.
     */
    private SwipeCardInfo cardInfo;

    /**
     * The amount is set once here and travels with every later update.
     */
    public BluetoothSwipeCallback(String money) {
        cardInfo = new SwipeCardInfo();
        cardInfo.setMoney(money);
    }


    @Override
    public void a(Boolean isScanFinished, String musgExplain) {

    }

    @Override
    public void a() {

    }

    @Override
    public void a(ArrayList<BluetoothIBridgeDevice> arrayList) {

    }

    @Override
    public void b() {

    }

    @Override
    public void b(Boolean boo) {
        // True moves to state 3; false stores the key-write failure message and state 9. Either
        // outcome is posted.
        if (boo) {
            cardInfo.setSwipeState(3);
        } else {
            cardInfo.setErrorMsg("写入密钥失败");
            cardInfo.setSwipeState(9);
        }
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void b(String sn) {
        // Only logs the serial; `cardInfo` is untouched and nothing is posted.
        LogUtils2.debug("fuxin", "swipCardSucess：" + sn);
    }

    @Override
    public void a(Map<String, String> device) {
        // The value under "SN" becomes the POS number, posted with state 2.
        String usbNo = device.get("SN");
        cardInfo.setPosno(usbNo);
        cardInfo.setSwipeState(2);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void b(Map map) {
        // A null map counts as a read error and ends in state 9 with a message.
        if (map != null) {
            String szEntryMode = (String) map.get("SzEntryMode");
            String downgrad = (String) map.get("Downgrad");

            // Entry mode is tested with `contains`, in the order "05", "07", "02", so the first
            // match wins. If none matches, the static `CardEntryFlags` keep whatever the previous
            // transaction left in them.
            if (szEntryMode.contains("05")) {
                // `CardEntryFlags` are static fields that all three callback classes write, so
                // only the latest card read decides them.
                CardEntryFlags.isIcCard = true;
                CardEntryFlags.isContactless = false;
            } else if (szEntryMode.contains("07")) {
                CardEntryFlags.isIcCard = true;
                CardEntryFlags.isContactless = true;
            } else if (szEntryMode.contains("02")) {
                CardEntryFlags.isIcCard = false;
                CardEntryFlags.isContactless = false;
            }
            cardInfo.setCardnum(map.get("PAN").toString());
            // Optional fields are copied only when present and non-empty; otherwise any earlier
            // value on `cardInfo` remains.
            if (map.get("Encrytrack2") != null && !map.get("Encrytrack2").equals("")) {
                cardInfo.setTrack2(map.get("Encrytrack2").toString());
            }
            if (map.get("Encrytrack3") != null && !map.get("Encrytrack3").equals("")) {
                cardInfo.setTrack3(map.get("Encrytrack3").toString());
            }
            if (map.get("ExpireDate") != null && !map.get("ExpireDate").equals("")) {
                // Only the first four characters of the expiry are kept, so a six-character value
                // loses its last two.
                cardInfo.setCardExpire(map.get("ExpireDate").toString().substring(0, 4).toString());
            }
            // A sequence number of "fff" is treated as absent. Unlike the other fields, an empty
            // string is still copied.
            if (map.get("PanSeqNo") != null && !map.get("PanSeqNo").equals("fff")) {
                cardInfo.setSeriaNo(map.get("PanSeqNo").toString());
            }
            if (map.get("Track55") != null && !map.get("Track55").equals("")) {
                cardInfo.setData55(map.get("Track55").toString());
            }

            // A "Downgrad" value of "1" turns the read into failure state 9, although the card
            // fields above have already been filled in. Any other value gives state 5.
            if (downgrad.equals("1")){
                cardInfo.setErrorMsg("不能降级交易，请插入ic卡");
                cardInfo.setSwipeState(9);
            }else {
                cardInfo.setSwipeState(5);

            }

        } else {
            cardInfo.setErrorMsg("读卡错误");
            cardInfo.setSwipeState(9);
        }

        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void c(String pinblock) {
        // An all-F PIN block is stored as an empty string. Every other value is stored as is, with
        // state 6.
        if ("FFFFFFFFFFFFFFFF".equals(pinblock)) {
            pinblock = "";
        }
        cardInfo.setPinblock(pinblock);
        cardInfo.setSwipeState(6);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void c() {
        cardInfo.setSwipeState(1);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }



    @Override
    public void d() {
        // A connection failure is reported as state 9 with a message.
        cardInfo.setErrorMsg("蓝牙连接失败");
        cardInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }


    @Override
    public void a(String mac) {
        // The MAC result is stored and posted as state 7.
        cardInfo.setMac(mac);
        cardInfo.setSwipeState(7);
        RxBus.getInstance().post("swipe_card_info", cardInfo);

    }

    @Override
    public void e() {
        LogUtils2.debug("fuxin", "蓝牙已断开,请重新连接...");
    }

    @Override
    public void f() {

    }

    @Override
    public void g() {

    }

    @Override
    public void h() {
        cardInfo.setSwipeState(4);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void i() {
        LogUtils2.debug("fuxin", "IC卡插入...");
    }

    @Override
    public void a(int errorCode, String desc) {
        LogUtils2.debug("fuxin", desc);
        cardInfo.setErrorMsg(desc);
        cardInfo.setSwipeState(9);
        RxBus.getInstance().post("swipe_card_info", cardInfo);
    }

    @Override
    public void a(Boolean isSuccess) {

    }
}
