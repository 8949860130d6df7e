package com.ixvaza.unionpay.main.ui.activity;

/** TEMPORARY copy (owner WM). */
public class TradeRecordActivity extends android.app.Activity {
}
