package com.ixvaza.unionpay.mine.ui.activity.auth

import android.app.Activity

// TEMPORARY copy for W4 (owner W9).
class AuthCreditCardActivity : Activity()
