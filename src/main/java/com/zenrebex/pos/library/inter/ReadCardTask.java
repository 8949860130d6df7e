/*
 * Worker started for magnetic cards: it stores BlueManager's card reading in resultMap, then posts
 * 1022 so SwipeHandler parses it.
 */
package com.zenrebex.pos.library.inter;

class ReadCardTask implements Runnable {
    final SwipeHandler outer;

    ReadCardTask(SwipeHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.controller.resultMap = outer.controller.bluetoothManager.getCardNumber();
        outer.controller.handler.sendEmptyMessage(1022);
    }
}
