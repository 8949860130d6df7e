/*
 * Shows the outcome of a trade from the "money", "rescode" and "result" extras read in initData,
 * switching the icon and text between success and failure. The stored code is checked again by the
 * button listener, so code "03" both relabels the button and makes its click open
 * AuthCreditCardActivity before this screen closes.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthCreditCardActivity

/**
 * 交易结果
 */
class ResultOfDealActivity : BaseActivity(){

    /**
     * Kept as a field because initListeners compares it again when the button is tapped.
     */
    private var resCode: String? = null
    private var resultMsg:String? = null

    override fun getLayoutId(): Int = R.layout.activity_result_of

    override fun initData() {

        setLeftButtonIcon(R.drawable.icon_nav_back)
        setCenterTitleText(R.string.text_trade_result)
        val intentMoney = intent.getStringExtra("money")
        resCode = intent.getStringExtra("rescode")
        resultMsg = intent.getStringExtra("result")

        // For money "12.50" the label reads "¥12.50 元".
        findViewById<TextView>(R.id.id_activity_result_trade_money)?.text="¥"+ intentMoney+" 元"

        if(resCode != null && resCode != ""){
            // Parsed as a number, so "0" and "00" both count as success, while "03" falls to the
            // failure branch.
            if(Integer.parseInt(resCode) == 0){
                findViewById<ImageView>(R.id.id_activity_result_image)?.setImageResource(R.drawable.result_success)
                findViewById<TextView>(R.id.id_activity_result_text)?.text = "交易成功"
            }else{
                findViewById<ImageView>(R.id.id_activity_result_image)?.setImageResource(R.drawable.reuslt_failed)
                findViewById<TextView>(R.id.id_activity_result_text)?.text = "交易失败"
                if(resCode == "03"){
                    findViewById<Button>(R.id.id_activity_result_btn)?.text =  resources.getString(R.string.btn_confirm)
                }

                //显示失败信息
                if(resultMsg != null && resultMsg != ""){
                    // The failure message view is made visible only when a non-empty message was
                    // passed.
                    findViewById<TextView>(R.id.id_activity_result_fail_msg_text)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.id_activity_result_fail_msg_text)?.text = resultMsg
                }

            }
        }
    }

    override fun initListeners() {

        findViewById<Button>(R.id.id_activity_result_btn)?.setOnClickListener{
            // Only code "03" opens the card authorisation screen, and every tap finishes this
            // activity afterwards.
            if(resCode == "03"){
                openActivity(AuthCreditCardActivity::class.java)
            }
            finish()
        }

    }

    override fun readExtras() {}


}
