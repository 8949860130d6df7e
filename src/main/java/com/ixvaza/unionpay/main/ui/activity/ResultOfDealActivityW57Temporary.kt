package com.ixvaza.unionpay.main.ui.activity

import android.support.v7.app.AppCompatActivity

// TEMPORARY (W57): W4's ResultOfDealActivity, started by the QR screen.
class ResultOfDealActivity : AppCompatActivity()
