package com.ixvaza.unionpay.main.ui.activity;

// TEMPORARY copy for W4 (owner W8); the first-commit file stays excluded here.
public class UrlActivity extends android.app.Activity {
}
