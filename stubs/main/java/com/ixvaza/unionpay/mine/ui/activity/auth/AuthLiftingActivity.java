package com.ixvaza.unionpay.mine.ui.activity.auth;

/** TEMPORARY copy (owner W9). */
public class AuthLiftingActivity extends android.app.Activity {
}
