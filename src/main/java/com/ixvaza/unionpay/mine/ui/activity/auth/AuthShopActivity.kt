/*
 * Runs the shop authentication form: a shop name, a business type picked in LifeMccTypeActivity, a
 * region picked in CityPickerDialog, an address and a set of photo slots shown in a two-column
 * grid. Tapping a slot stores it in currentPhoto, and launchCamera and onActivityResult both act
 * on that same slot, so it must be set before the camera opens. submitShopInfo validates the
 * fields and passes the files of taken photos to AuthPresenter. onSubmitResult then either just
 * confirms, or updates the cached user and moves on to AuthFaceActivity.
 */
package com.ixvaza.unionpay.mine.ui.activity.auth

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.helper.AppInitializer
import com.ixvaza.unionpay.common.dialog.CityPickerDialog
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.util.BitmapUtils
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.PhotoUtils
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.kernel.data.storage.bean.CityBean
import com.ixvaza.unionpay.kernel.data.storage.bean.User
import com.ixvaza.unionpay.kernel.network.ResultCallback
import com.ixvaza.unionpay.mine.view.AuthResultView
import com.ixvaza.unionpay.mine.view.AuthShopView
import com.ixvaza.unionpay.mine.adapter.UploadUserPhotoAdapter
import com.ixvaza.unionpay.mine.presenter.AuthPresenter
import com.ixvaza.unionpay.mine.repository.bean.LifeMccList
import com.ixvaza.unionpay.mine.repository.bean.UploadUserPhoto
import com.ixvaza.unionpay.mine.ui.activity.LifeMccTypeActivity
import com.ixvaza.unionpay.uikit.widget.ToastUtils

import kotlinx.android.synthetic.main.activity_auth_shop.*

import java.io.File
import java.lang.ref.WeakReference

class AuthShopActivity : AuthBaseActivity(), OnItemClickListener<UploadUserPhoto>, AuthShopView,
        AuthResultView {

    /**
     * When no city list is stored yet, DeviceDetectNavigator runs and its callback calls this
     * method again, so the picker opens only once a list exists. Picking names A, B, C with codes
     * 1, 2, 3 gives regionNames "A,B,C" and regionCodes "1,2,3", and the field shows "ABC".
     */
    private fun showRegionPicker(){
        if (ValidateUtils.isEmpty2(SettingPreference.getCityList())){
            AppInitializer.DeviceDetectNavigator.navigate(this, object : ResultCallback<Any>{
                override fun onResult(param: Any?) {
                    showRegionPicker()
                }
            })
            return
        }
        val title = resources.getString(R.string.text_choice_region)
        CityPickerDialog(this, title).setOnCityPickedListener(object : CityPickerDialog.OnCityPickedListener{
            override fun onCityPicked(pro: CityBean?, city: CityBean?, area: CityBean?) {
                regionNames = "${pro?.name},${city?.name},${area?.name}"
                regionCodes = "${pro?.code},${city?.code},${area?.code}"
                id_activity_auth_shop_regist_region?.text = "${pro?.name}${city?.name}${area?.name}"
            }
        }).setCityList(SettingPreference.getCityList()).show()
    }

    // the business types
    private var mccInfo: LifeMccList? = null
    /**
     * Set only by the region picker and sent unchanged with the submission.
     */
    var regionNames: String? = null
    var regionCodes: String? = null
    // the data and presenter for uploading the shop photos
    private var currentPhoto: UploadUserPhoto? = null
    private var photoAdapter: UploadUserPhotoAdapter? = null
    private var presenter: AuthPresenter? = null
    // the request code of camera
    private val cameraRequestCode = 1
    // the request code of the business type
    var mccRequestCode = 2
    // the authenticate type
    private var authType = 1

    /**
     * Returns 3 whatever authType extra initData reads.
     */
    override fun getAuthType(): Int = 3

    override fun getLayoutId(): Int = R.layout.activity_auth_shop

    override fun initData() {
        // When the extra is missing this defaults to 1; a value of 2 makes onSubmitResult skip the
        // user update and the face step.
        authType = intent.getIntExtra("authType", 1)
        photoAdapter = UploadUserPhotoAdapter(this)
        id_activity_add_photo_recycler_view?.layoutManager = GridLayoutManager(this, 2)
        id_activity_add_photo_recycler_view?.adapter = photoAdapter
    }

    override fun initListeners() {
        // submit the shop information
        id_activity_auth_shop_button?.setOnClickListener(object : DebouncedClickListener(){
            override fun onSingleClick(v: View?) {
                submitShopInfo()
            }
        })
        // regist region
        id_activity_auth_shop_regist_region?.setOnClickListener(object : DebouncedClickListener(){
            override fun onSingleClick(v: View?) {
                showRegionPicker()
            }
        })
        // the business type
        id_activity_add_personal_industry_cc?.setOnClickListener {
            startForResult(LifeMccTypeActivity::class.java, mccRequestCode)
        }
    }

    override fun initPresenters() {
        presenter = AuthPresenter(this, WeakReference(this), WeakReference(this))
        // Requests the photo slots before the presenter is registered as a lifecycle observer.
        presenter?.requestShopPhotos()
        lifecycle.addObserver(presenter!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On a non-OK result only the camera request is handled. The current slot's path and
        // bitmap are cleared, so a cancelled shot is neither shown nor submitted. A cancelled type
        // picker keeps the earlier choice.
        if (resultCode != Activity.RESULT_OK){
            when(requestCode){
                cameraRequestCode -> {
                    // no photo was taken
                    currentPhoto?.path = ""
                    currentPhoto?.bitmap = null
                    photoAdapter?.notifyDataSetChanged()
                }
            }
            return
        }
        when (requestCode) {
            cameraRequestCode -> {
                try {
                    // The camera's file is decoded with sampling against 640 by 960 and saved back
                    // over the same path, so the reduced image is the one uploaded. The bitmap the
                    // grid shows is then decoded again from that file.
                    val bitmap = BitmapUtils.decodeSampledFile(currentPhoto?.path, 640, 960)
                    val isSaved = BitmapUtils.saveBitmap(bitmap, currentPhoto?.path)
                    // Clearing the path drops this slot from the file list that submitShopInfo
                    // builds.
                    if (!isSaved) {
                        currentPhoto?.path = ""
                        return
                    }
                    currentPhoto?.bitmap = BitmapUtils.decodeRotatedFile(File(currentPhoto?.path))
                    photoAdapter?.notifyDataSetChanged()
                } catch (exception: Exception) {
                    // Any error while decoding or saving empties the slot and refreshes the grid.
                    currentPhoto?.path = ""
                    currentPhoto?.bitmap = null
                    photoAdapter?.notifyDataSetChanged()
                }
            }
            mccRequestCode -> {
                // The chosen type supplies the fineClass and mccNum sent on submission. Its name
                // fills the field that submitShopInfo checks for emptiness.
                mccInfo = data?.getSerializableExtra("mccData") as LifeMccList?
                id_activity_add_personal_industry_cc?.text = mccInfo?.mccName
            }
        }
    }

    fun submitShopInfo(){
        val shopName = id_activity_auth_cardholder_name?.text.toString()
        val businessCC = id_activity_add_personal_industry_cc?.text.toString()
        val registRegion = id_activity_auth_shop_regist_region?.text.toString()
        val shopAddress = id_activity_auth_shop_address?.text.toString()
        // Fields are checked in the order name, type, region, address; the first empty one shows
        // its prompt and stops the submission.
        if (ValidateUtils.isEmpty2(shopName)){
            ToastUtils.showToast(this, R.string.text_please_input_shop_name)
            return
        }
        if (ValidateUtils.isEmpty2(businessCC)){
            ToastUtils.showToast(AppContext.getContext(), R.string.text_please_switch_mcc)
            return
        }
        if (ValidateUtils.isEmpty2(registRegion)){
            ToastUtils.showToast(AppContext.getContext(), R.string.text_please_select_shop_region)
            return
        }
        if (ValidateUtils.isEmpty2(shopAddress)){
            ToastUtils.showToast(this, R.string.text_please_input_shop_address)
            return
        }
        // collect all taken photos
        val fileList: MutableList<UploadUserPhoto> = photoAdapter?.data as MutableList<UploadUserPhoto>
        // Only slots with a non-empty path become files, so slots never shot or since cleared are
        // skipped. For example, four slots with two photos taken send two files.
        val files: MutableList<File> = mutableListOf()
        fileList.forEach {
            if (!ValidateUtils.isEmpty2(it.path))
                files.add(File(it.path))
        }
        presenter?.submitShopAuth(shopName, shopAddress, authType, regionCodes, regionNames, mccInfo?.fineClass,
                mccInfo?.mccNum, files)
    }

    override fun launchCamera() {
        // The file name is the slot's alias plus the current time in milliseconds, so alias shop
        // at time 123 gives shop_123.jpg. The path is stored on the slot before the camera starts,
        // so onActivityResult reads the same file.
        val format = "${currentPhoto?.alias}_%d.jpg"
        val filename = String.format(format, System.currentTimeMillis())
        currentPhoto?.path = File(Constant.PHOTO_DIR, filename).path
        PhotoUtils.takePhoto(this, Constant.PHOTO_DIR, filename, cameraRequestCode)
    }

    /**
     * Replaces the grid's slots with the list given.
     */
    override fun updatePhotoList(list: MutableList<UploadUserPhoto>) {
        photoAdapter?.setData(list)
    }

    /**
     * Makes the tapped slot the target of the next photo; the camera opens only if the permission
     * check passes.
     */
    override fun onItemClick(holder: View?, position: Int, data: UploadUserPhoto?) {
        this.currentPhoto = data
        if (checkCameraPermission()){
            launchCamera()
        }
    }

    override fun onSubmitResult(status: String?) {
        // A status of "2" or an authType of 2 only shows the application-success message.
        // Otherwise the cached user's merStatus is set to 8 and stored, and AuthFaceActivity is
        // opened. Either way this screen then closes.
        if (status == "2" || authType == 2){
            ToastUtils.showToast(AppContext.getContext(), R.string.text_apply_success)
        } else {
            // change the user's authenticate status in the local storage
            val user: User? = UserPreference.getUser()
            user?.merStatus = 8
            UserPreference.putUser(user)
            ToastUtils.showToast(AppContext.getContext(), R.string.text_auth_add_success)
            openActivity(AuthFaceActivity::class.java)
        }
        finish()
    }

}
