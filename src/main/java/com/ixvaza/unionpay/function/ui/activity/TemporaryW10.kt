// TEMPORARY copies (owner: W10) so that HomePresenter compiles; dropped at merge.
package com.ixvaza.unionpay.function.ui.activity

import android.support.v4.app.FragmentActivity

class ProblemActivity : FragmentActivity()

class RechargeRecordActivity : FragmentActivity()

class RechargeRecordDetailsActivity : FragmentActivity()
