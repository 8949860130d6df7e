package com.ixvaza.unionpay.mine.ui.activity;

/** TEMPORARY copy (owner W3): only the type UserPresenter's constructor names. */
public class RegisterActivity extends android.support.v4.app.FragmentActivity {
}
