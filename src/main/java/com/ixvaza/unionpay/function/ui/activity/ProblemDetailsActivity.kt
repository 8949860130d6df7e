/*
 * Activity showing one common question. initViews sets the title bar and back icon, and initData
 * reads the Messages extra and fills the title and content views.
 */
package com.ixvaza.unionpay.function.ui.activity

import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.main.repository.bean.Messages

/**
 * One common question with its answer, as ProblemActivity passes it under "data".
 */
class ProblemDetailsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_problem_details

    override fun initViews() {
        setCenterTitleText(R.string.text_common_problem)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initData() {
        // With no intent or no "data" extra, it returns and leaves both views as laid out. An
        // extra of another Serializable type throws on the cast.
        val messages = intent?.getSerializableExtra("data") as Messages? ?: return
        findViewById<TextView>(R.id.id_activity_problem_details_title)?.text = messages.title
        findViewById<TextView>(R.id.id_activity_problem_details_content)?.text = messages.content
    }
}
