/*
 * Screen where a user applies to become an agent. The user enters a name and contact, picks a
 * region in a city picker and toggles prior experience. Submitting validates the three text fields
 * in order and hands the values to FunctionPresenter, which holds this screen only through a weak
 * reference and is added as a lifecycle observer in initPresenters. When the presenter reports
 * success through onApplySuccess, a toast is shown and the screen closes. The picker needs the
 * stored city list; while that list is empty, DeviceDetectNavigator runs first.
 */
package com.ixvaza.unionpay.function.ui.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.helper.AppInitializer
import com.ixvaza.unionpay.common.dialog.CityPickerDialog
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.function.contract.FunctionView
import com.ixvaza.unionpay.function.presenter.FunctionPresenter
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.bean.CityBean
import com.ixvaza.unionpay.kernel.network.ResultCallback
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

class ApplyAgentActivity : BaseActivity(), FunctionView {
    private var presenter: FunctionPresenter? = null

    /**
     * Region chosen in the picker, comma-joined as province,city,area. This value, not the label
     * text, is what submitApplication sends.
     */
    var locationName: String? = null
    var locationCode: String? = null

    /**
     * Opens the picker only when the stored city list is non-empty. Otherwise it runs
     * DeviceDetectNavigator and calls itself again when that callback fires, which re-checks the
     * list.
     */
    private fun showCityPicker() {
        if (ValidateUtils.isEmpty2(SettingPreference.getCityList())) {
            AppInitializer.DeviceDetectNavigator.navigate(this, object : ResultCallback<Any> {
                override fun onResult(result: Any) {
                    showCityPicker()
                }
            })
            return
        }

        val title = resources.getString(R.string.text_choice_region)
        CityPickerDialog(this@ApplyAgentActivity,
                title).setOnCityPickedListener(object : CityPickerDialog.OnCityPickedListener {

                    override fun onCityPicked(province: CityBean?, city: CityBean?, area: CityBean?) {
                        // 选择地址
                        locationName = "${province?.name},${city?.name},${area?.name}"
                        locationCode = "${province?.code},${city?.code},${area?.code}"
                        // For province A, city B and area C, the stored name is "A,B,C" while the
                        // label shows "ABC". A null part appears as the text null in both.
                        findViewById<TextView>(R.id.id_activity_apply_agent_location)?.text = "${province?.name}${city?.name}${area?.name}"
                    }

                }).setCityList(SettingPreference.getCityList()).show()
    }

    override fun getLayoutId(): Int = R.layout.activity_apply_agent

    override fun initViews() {
        setCenterTitleText(R.string.apply_agent_text)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {
        findViewById<Button>(R.id.id_activity_apple_agent_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                submitApplication()
            }
        })
        findViewById<TextView>(R.id.id_activity_apply_agent_location)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                showCityPicker()
            }
        })

    }

    override fun initPresenters() {
        // The weak reference lets the presenter reach onApplySuccess without holding this activity
        // strongly. Adding it as an observer ties it to this activity's lifecycle.
        presenter = FunctionPresenter(this, WeakReference<FunctionView>(this))
        lifecycle.addObserver(presenter!!)
    }

    fun submitApplication() {
        val name = findViewById<EditText>(R.id.id_activity_apply_agent_edit_name)?.text.toString()
        val contactUs = findViewById<EditText>(R.id.id_activity_apply_agent_contact_us)?.text.toString()
        val location = findViewById<TextView>(R.id.id_activity_apply_agent_location)?.text.toString()
        val experience = findViewById<Switch>(R.id.id_activity_apply_agent_whether_experience)
        // The experience switch is sent as a code: checked gives "1", unchecked gives "2".
        val wheatherExperience = if (experience!!.isChecked) {
            "1"
        } else {
            "2"
        }

        // Checks run name, then contact, then location. The first blank field shows its own toast,
        // and nothing is sent.
        if (ValidateUtils.isEmpty2(name)) {
            ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_input_name))
            return
        }
        if (ValidateUtils.isEmpty2(contactUs)) {
            ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_input_contact_us))
            return
        }
        if (ValidateUtils.isEmpty2(location)) {
            ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_select_location))
            return
        }

        // Sends locationName rather than the displayed location text. The call is skipped while
        // presenter is still null.
        presenter?.applyAgent(name, contactUs, locationName, wheatherExperience)
    }

    /**
     * Called back by the presenter after the apply request succeeds; finish closes this form.
     */
    override fun onApplySuccess() {
        ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_apply_success))
        finish()
    }
}
