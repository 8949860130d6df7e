/*
 * Worker started for RF cards: it runs dealPbocTransFull with the controller's workMode and
 * amount, stores the reply in resultMap and posts 1026, which SwipeHandler parses with
 * dealPBOCTransTLV.
 */
package com.zenrebex.pos.library.inter;

import com.zenrebex.pos.library.util.ByteUtil;

class StandardTransTask implements Runnable {
    final SwipeHandler outer;

    StandardTransTask(SwipeHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ByteUtil.logInfo("CAFSwipeController", "dealPBOCStandTrans before..." + outer.controller.workMode);
        outer.controller.resultMap = outer.controller.bluetoothManager.dealPbocTransFull(outer.controller.workMode, outer.controller.amount);
        outer.controller.handler.sendEmptyMessage(1026);
    }
}
