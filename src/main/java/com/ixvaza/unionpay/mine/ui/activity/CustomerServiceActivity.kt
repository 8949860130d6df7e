/*
 * Shows two customer service phone numbers and a public-account link, all read from
 * SettingPreference under "customerUrl", "customerUrlNew" and "publicnumber"; the phone entries
 * fall back to text_default_customer_service. Tapping a phone row dials through
 * AuthNavigator.BindDeviceDialog.callPhone when CALL_PHONE is already granted. Otherwise the row
 * stores its key in callKey and asks for the permission, and onRequestPermissionsResult uses
 * callKey to dial that row's number after a grant. The public-account row opens the stored link in
 * UrlActivity.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.dialog.AuthNavigator
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import kotlinx.android.synthetic.main.activity_customer_service.*

class CustomerServiceActivity : BaseActivity() {
    // Ties the permission request to its result callback; 101 only has to match in both places.
    private val callPermissionRequestCode = 101
    // The key of the number whose row asked for the permission.
    private var callKey = "customerUrlNew"

    // Returns true when CALL_PHONE is granted; when it is denied this already starts the
    // permission request and returns false.
    private fun checkCallPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), callPermissionRequestCode)
            return false
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_service
    }

    override fun initViews() {
        setCenterTitleText(R.string.text_customer_service)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        // Numbers are shown once at startup, but each click reads the preference again, so a dial
        // uses the stored value at that moment.
        id_activity_customer_service?.text = SettingPreference.get("customerUrl", resources.getString(R.string.text_default_customer_service)).toString()
        id_activity_customer_service_new?.text = SettingPreference.get("customerUrlNew", resources.getString(R.string.text_default_customer_service)).toString()

    }

    override fun initListeners() {

        id_customer_service_layout_new?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Does nothing when the stored number, or the default when none is stored, counts
                // as empty for ValidateUtils.isEmpty2.
                if (ValidateUtils.isEmpty2(SettingPreference.get("customerUrlNew", resources.getString(R.string.text_default_customer_service)).toString())) {
                    return
                }

                if (!checkCallPermission()) {
                    // Set before the result arrives, so that a grant dials the number of this row
                    // and not the other one.
                    callKey = "customerUrlNew"
                    ActivityCompat.requestPermissions(this@CustomerServiceActivity, arrayOf(Manifest.permission.CALL_PHONE), callPermissionRequestCode)
                    return
                }

                AuthNavigator.BindDeviceDialog.callPhone(this@CustomerServiceActivity, SettingPreference.get("customerUrlNew", resources.getString(R.string.text_default_customer_service)).toString())
            }

        })
        id_customer_service_layout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (ValidateUtils.isEmpty2(SettingPreference.get("customerUrl", resources.getString(R.string.text_default_customer_service)).toString())) {
                    return
                }

                if (!checkCallPermission()) {
                    callKey = "customerUrl"
                    ActivityCompat.requestPermissions(this@CustomerServiceActivity, arrayOf(Manifest.permission.CALL_PHONE), callPermissionRequestCode)
                    return
                }

                AuthNavigator.BindDeviceDialog.callPhone(this@CustomerServiceActivity, SettingPreference.get("customerUrl", resources.getString(R.string.text_default_customer_service)).toString())
            }

        })

        id_customer_service_wechat_layout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // This entry has an empty default, so with no stored link the tap does nothing.
                if (ValidateUtils.isEmpty2(SettingPreference.get("publicnumber", "").toString())) {
                    return
                }
                var intent: Intent = Intent(this@CustomerServiceActivity, UrlActivity::class.java)
                intent.putExtra("url", SettingPreference.get("publicnumber", "").toString())
                intent.putExtra("titleName", resources.getString(R.string.text_public_number))
                startActivity(intent)
            }
        })
    }

    override fun initPresenters() {

    }

    // After a grant, this dials the number of the row that asked. Exceptions while dialing are
    // swallowed.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            if (requestCode == callPermissionRequestCode) {
                // grantResults can be empty when the permission dialog is interrupted, so the
                // length check comes before the index.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AuthNavigator.BindDeviceDialog.callPhone(this, SettingPreference.get(callKey, resources.getString(R.string.text_default_customer_service)).toString())
                }
            }
        } catch (e: Exception) {
        }
    }
}
