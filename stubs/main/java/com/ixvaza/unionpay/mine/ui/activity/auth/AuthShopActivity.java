package com.ixvaza.unionpay.mine.ui.activity.auth;

/** TEMPORARY copy (owner W9). */
public class AuthShopActivity extends android.app.Activity {
}
