package com.ixvaza.unionpay.main.ui.activity

import android.app.Activity

// TEMPORARY copy for W4 (owner W57).
class SettingAmountActivty : Activity()
