package com.ixvaza.unionpay.main.ui.activity;

import android.app.Activity;

// TEMPORARY copy for W3 (owner: W8): RegisterActivity names it; the first-commit file is still excluded.
public class UrlActivity extends Activity {
}
