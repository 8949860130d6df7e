package com.ixvaza.unionpay.mine.ui.activity

import android.app.Activity

/** TEMPORARY copy (W8 owns LifeMccTypeActivity.kt): AuthShopActivity opens it by class. */
class LifeMccTypeActivity : Activity()
