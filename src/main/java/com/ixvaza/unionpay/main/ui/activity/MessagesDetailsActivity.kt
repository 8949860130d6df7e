package com.ixvaza.unionpay.main.ui.activity

import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity

/**
 * One message, from the extras "title", "content" and "time".
 */
class MessagesDetailsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_messages_details

    override fun initViews() {
        setCenterTitleText(R.string.text_messages_notify)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        findViewById<TextView>(R.id.id_activity_messages_details_title)?.text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.id_activity_messages_details_time)?.text = intent.getStringExtra("time")
        findViewById<TextView>(R.id.id_activity_messages_details_content)?.text = intent.getStringExtra("content")
    }
}
