package com.ixvaza.unionpay.main.ui.activity

import android.support.v7.app.AppCompatActivity

/** TEMPORARY copy (W4 owns): the card-collection screen the recharge hands over to. */
class DectectDeviceActivity : AppCompatActivity()
