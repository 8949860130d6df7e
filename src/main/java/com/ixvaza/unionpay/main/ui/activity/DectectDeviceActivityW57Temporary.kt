package com.ixvaza.unionpay.main.ui.activity

import android.support.v7.app.AppCompatActivity

// TEMPORARY (W57): W4's DectectDeviceActivity, started by BindPosActivity for the reader's "devicesNum".
class DectectDeviceActivity : AppCompatActivity()
