package com.ixvaza.unionpay.mine.ui.activity

import android.support.v7.app.AppCompatActivity

/** TEMPORARY copy (W8 owns): AuthPresenter has a constructor for it. */
class AddSettlementCardActivity : AppCompatActivity()
