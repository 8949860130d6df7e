package com.ixvaza.unionpay.main.ui.activity

import android.app.Activity

/** TEMPORARY copy (W8 owns UrlActivity.java): AuthLiftingActivity opens it by class. */
class UrlActivity : Activity()
