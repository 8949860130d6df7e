package com.ixvaza.unionpay.main.ui.activity;

/** TEMPORARY copy (owner W4). */
public class DectectDeviceActivity extends android.app.Activity {
}
