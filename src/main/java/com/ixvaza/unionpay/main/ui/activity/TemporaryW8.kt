// TEMPORARY copy (owner: W8 UrlActivity) so that TransactionDetailsActivity and ItemNodeBinder compile; dropped at merge.
package com.ixvaza.unionpay.main.ui.activity

import android.support.v4.app.FragmentActivity

class UrlActivity : FragmentActivity()
