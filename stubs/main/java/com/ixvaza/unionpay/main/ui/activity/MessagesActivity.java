package com.ixvaza.unionpay.main.ui.activity;

// TEMPORARY copy for W4 (owner WM); the first-commit file stays excluded here.
public class MessagesActivity extends android.app.Activity {
}
