/*
 * Debug screen that switches the stored network environment among PRODUCT, TEST, DEV and TEST2 and
 * turns log printing on or off. Each button saves its choice in SettingPreference and then calls
 * updateEnvInfo, which rereads the preferences and redraws the environment, BASE_URL and log
 * status text. Environment switches also clear the stored user info and ask the user to kill and
 * reopen the app's processes. The log switch takes effect at once through LogUtils and is also
 * saved.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.NetConfig
import com.ixvaza.unionpay.component.util.LogUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.uikit.widget.ToastUtils

class DebugSettingsActivity : AppCompatActivity() {

    private val tag = "DebugSettings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_settings)
        bindButtons()
        // The channel button only displays the stored channel; no click listener is attached to
        // it.
        findViewById<Button>(R.id.id_activity_debug_CHANNEL)?.apply {
            text = SettingPreference.getChannel()
        }
    }
    /**
     * updateEnvInfo runs first so the labels show the stored settings before any click; every
     * lookup here uses !!, so the layout must contain each id or this throws.
     */
    private fun bindButtons() {
        updateEnvInfo()
        //正式产品
        findViewById<Button>(R.id.id_activity_debug_product)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SettingPreference.setCurrentEnv(NetConfig.Environment.PRODUCT)
                // Stored user info is cleared on every environment switch, even when the current
                // environment is picked again.
                UserPreference.clearUserInfo()
                ToastUtils.showToast(this@DebugSettingsActivity, "环境修改成功,请杀掉" + AppContext.getContext().getString(R.string.app_name)
                        + "和" + AppContext.getContext().getString(R.string.app_name) + "辅助进程，重新打开即可生效")
                updateEnvInfo()
            }
        })
        //沙盒环境
        findViewById<Button>(R.id.id_activity_debug_test)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Button ids and environment names do not match one to one: id_activity_debug_test
                // selects TEST, shown as the sandbox, and id_activity_debug_box selects DEV, shown
                // as the test environment.
                SettingPreference.setCurrentEnv(NetConfig.Environment.TEST)
                UserPreference.clearUserInfo()
                ToastUtils.showToast(this@DebugSettingsActivity, "环境修改成功,请杀掉" + AppContext.getContext().getString(R.string.app_name)
                        + "和" + AppContext.getContext().getString(R.string.app_name) + "辅助进程，重新打开即可生效")
                updateEnvInfo()
            }
        })
        //测试环境
        findViewById<Button>(R.id.id_activity_debug_box)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SettingPreference.setCurrentEnv(NetConfig.Environment.DEV)
                UserPreference.clearUserInfo()
                ToastUtils.showToast(this@DebugSettingsActivity, "环境修改成功,请杀掉" + AppContext.getContext().getString(R.string.app_name)
                        + "和" + AppContext.getContext().getString(R.string.app_name) + "辅助进程，重新打开即可生效")
                updateEnvInfo()
            }
        })
        //测试环境2
        findViewById<Button>(R.id.id_activity_debug_test2)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SettingPreference.setCurrentEnv(NetConfig.Environment.TEST2)
                UserPreference.clearUserInfo()
                ToastUtils.showToast(this@DebugSettingsActivity, "环境修改成功,请杀掉" + AppContext.getContext().getString(R.string.app_name)
                        + "和" + AppContext.getContext().getString(R.string.app_name) + "辅助进程，重新打开即可生效")
                updateEnvInfo()
            }
        })
        //打印日志开启
        findViewById<Button>(R.id.id_activity_debug_open_yes)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The preference keeps the choice across restarts, while setLogEnabled changes
                // logging in the running process right away.
                SettingPreference.setOpenLogPrint(true)
                val logConfig = LogUtils.getConfig()
                logConfig.setLogEnabled(true)
                ToastUtils.showToast(this@DebugSettingsActivity, "打印LOG开启成功")
                updateEnvInfo()
            }
        })
        //打印日志关闭
        findViewById<Button>(R.id.id_activity_debug_open_no)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SettingPreference.setOpenLogPrint(false)
                val logConfig = LogUtils.getConfig()
                logConfig.setLogEnabled(false)
                ToastUtils.showToast(this@DebugSettingsActivity, "打印LOG关闭成功")
                updateEnvInfo()
            }
        })


    }
    //显示当前环境、地址及日志开关状态
    private fun updateEnvInfo() {
        // The current environment is compared with each named one in turn; TEST2 and any other
        // value fall to the last branch, which prints the raw value.
        if (NetConfig.Environment.DEV == SettingPreference.getCurrentEnv()) {
            findViewById<TextView>(R.id.id_activity_debug_ide)!!.text = "当前环境：\n测试环境 \n" + "BASE_URL：\n" + NetConfig.BASE_URL + "\n" +
                    "WEB_BASE_URL：\n" + NetConfig.BASE_URL
        } else if (NetConfig.Environment.TEST == SettingPreference.getCurrentEnv()) {
            findViewById<TextView>(R.id.id_activity_debug_ide)!!.text = "当前环境：\n沙盒环境 \n" + "BASE_URL：\n" + NetConfig.BASE_URL + "\n" +
                    "WEB_BASE_URL：\n" + NetConfig.BASE_URL
        } else if (NetConfig.Environment.PRODUCT == SettingPreference.getCurrentEnv()) {
            findViewById<TextView>(R.id.id_activity_debug_ide)!!.text = "当前环境：\n正式环境 \n" + "BASE_URL：\n" + NetConfig.BASE_URL + "\n" +
                    "WEB_BASE_URL：\n" + NetConfig.BASE_URL
        } else {
            findViewById<TextView>(R.id.id_activity_debug_ide)!!.text = "当前环境：" + SettingPreference.getCurrentEnv() + "\n" +
                    "BASE_URL：\n" + NetConfig.BASE_URL + "\n" +
                    "WEB_BASE_URL：\n" + NetConfig.BASE_URL
        }

        // The label ends in 已开启 or 已关闭 from the saved flag, not from the live LogUtils setting.
        findViewById<TextView>(R.id.id_activity_debug_open_log)!!.text = "是否开启打印Log：已" + (if (SettingPreference.getOpenLogPrint()) "开启" else "关闭")
    }


}
