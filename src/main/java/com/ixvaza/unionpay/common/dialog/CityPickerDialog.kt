package com.ixvaza.unionpay.common.dialog

import android.app.Activity
import android.app.Dialog
import com.ixvaza.unionpay.kernel.data.storage.bean.CityBean

/** TEMPORARY copy (W9 owns). */
class CityPickerDialog(activity: Activity, title: String) : Dialog(activity) {

    interface OnCityPickedListener {
        fun onCityPicked(province: CityBean?, city: CityBean?, area: CityBean?)
    }

    fun setOnCityPickedListener(listener: OnCityPickedListener): CityPickerDialog = this

    fun setCityList(list: List<CityBean>?): CityPickerDialog = this
}
