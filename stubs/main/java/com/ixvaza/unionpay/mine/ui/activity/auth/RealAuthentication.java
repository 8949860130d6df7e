package com.ixvaza.unionpay.mine.ui.activity.auth;

/** TEMPORARY copy (owner W9). */
public class RealAuthentication extends android.app.Activity {
}
