/*
 * Runs the identity verification screen. The user captures the front and back of an ID card,
 * either with the on-device card recognizer through recCallback or through handlePhotoResult, and
 * then takes a photo holding the card after a guide screen. Recognized name, ID number and expiry
 * date are kept in fields and shown in the text inputs. submitAuth checks the inputs and the three
 * photo paths before handing them to AuthPresenter. onSubmitSuccess then updates the stored user
 * and opens the next screen according to authType, while dispatchStep resumes a button press that
 * had to wait for isStepChecked.
 */
package com.ixvaza.unionpay.mine.ui.activity.auth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.util.BitmapUtils
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.PhotoUtils
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.mine.view.AuthStepHandler
import com.ixvaza.unionpay.mine.view.AuthSubmitListener
import com.ixvaza.unionpay.mine.view.AuthView
import com.ixvaza.unionpay.mine.presenter.AuthFlowPresenter
import com.ixvaza.unionpay.mine.presenter.AuthPresenter
import com.ixvaza.unionpay.mine.repository.bean.response.IdCardOCRResult
import com.ixvaza.unionpay.mine.ui.activity.GuideAuthHoldActivity
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import dalravex.cardrec.CardInfo
import dalravex.cardrec.RecCardManager
import dalravex.cardrec.Status
import dalravex.engine.DataCallBack
import dalravex.engine.EngineManager
import java.io.File
import java.lang.ref.WeakReference

/**
 * <b>功能描述：</b>实名认证 \n
 */
class RealAuthentication : AuthBaseActivity(), AuthView, AuthStepHandler, AuthSubmitListener {
    /**
     * Empty means no front image yet. submitAuth refuses to submit until this holds a path, and
     * resetPhoto or a failed save sets it back to empty.
     */
    var positivePhotoPath = "" //正面照路径

    var backPhotoPath = "" //反面照路径

    /**
     * Set just before the camera is launched for the holding photo. It is cleared whenever that
     * capture is cancelled, throws or cannot be resaved.
     */
    private var holdPhotoPath = "" //手持照路径

    var authPresenter: AuthPresenter? = null //认证相关业务

    var flowPresenter: AuthFlowPresenter? = null //认证流程相关业务

    /**
     * Written only when isStepChecked() returns false, so dispatchStep knows which action to
     * replay. With 0, dispatchStep does nothing.
     */
    private var step = 0 //流程步骤: 1上传正面照, 2上传反面照, 3拍摄手持照, 4扫描

    /**
     * Created lazily by findViewCached and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Request code for the camera capture of the holding photo. onActivityResult uses it to tell
     * this result apart from the guide screen's result.
     */
    private val holdRequestCode = 1 //手持照请求码

    /**
     * Used as the request code for GuideAuthHoldActivity. A RESULT_OK under this code makes
     * onActivityResult start the camera for the holding photo.
     */
    val scanRequestCode = 34 //手持照引导页请求码

    /**
     * Name and ID number as recognized from the front side. submitAuth compares the typed values
     * against them to decide changeIdFront.
     */
    var cardholderName: String? = "" //持卡人姓名

    var idCardNumber: String? = "" //持卡人身份证号

    /**
     * Set only from back-side recognition. When ValidateUtils.isEmpty2 treats it as empty,
     * submitAuth also sends changeIdFront as "2".
     */
    var expiryDate: String? = ""   //身份证有效期

    /**
     * Read from the "authType" extra in initData, defaulting to 1. onSubmitSuccess branches on 2
     * versus any other value.
     */
    private var authType = 1 //认证类型

    /**
     * 按钮点击事件(四个拍照/扫描按钮共用一个监听器)
     * 步骤检查未完成时只记录步骤, 检查完成后由 dispatchStep 继续
     */
    private val clickListener = object : DebouncedClickListener() {
        override fun onSingleClick(view: View?) {
            when (view?.id) {
                R.id.id_activity_auth_idcard_positive //上传正面照
                -> {
                    // Each button maps to a recognizer side: the front is 1, the back 2 and the
                    // scan button 0. These match the values dispatchStep passes later.
                    if (isStepChecked()) {
                        flowPresenter?.startRecognize(1)
                    } else {
                        step = 1
                    }
                }
                R.id.id_activity_auth_idcard_back //上传反面照
                -> {
                    if (isStepChecked()) {
                        flowPresenter?.startRecognize(2)
                    } else {
                        step = 2
                    }
                }
                R.id.id_activity_auth_idcard_hold //拍摄手持照
                -> {
                    // The holding photo takes two hops: first the guide screen, then, on its
                    // RESULT_OK, the camera started from onActivityResult.
                    if (isStepChecked()) {

                        //手持照是强制要求拍摄
                        startForResult(GuideAuthHoldActivity::class.java, scanRequestCode)
                    } else {
                        step = 3
                    }
                }
                R.id.id_activity_auth_scan_code //扫描
                -> {
                    if (isStepChecked()) {
                        flowPresenter?.startRecognize(0)
                    } else {
                        step = 4
                    }
                }
            }
        }
    }

    /**
     * ocr 识别回调
     */
    val recCallback = object : DataCallBack {
        // Results go to flowPresenter first. Fields and views are filled here only when the status
        // is SCAN_SUCCESS.
        override fun onRecSuccess(status: Status?, info: CardInfo?) {
            //把扫描结果显示在画面上
            flowPresenter?.onRecSuccess(status, info)

            if (status == Status.SCAN_SUCCESS) {
                if (info?.pageType == 1) {//正面信息
                    //姓名
                    //公民身份号码
                    info.itemArray.forEach {
                        // Items are matched by their keyword text, and the last matching item of
                        // each kind wins. A field keeps its earlier value when no item matches.
                        if (it?.KeyWord == "姓名") {
                            cardholderName = it.OCRText
                        } else if (it?.KeyWord == "公民身份号码") {
                            idCardNumber = it.OCRText
                        }
                    }
                    (findViewCached(R.id.id_activity_auth_cardholder_name) as? EditText)?.setText(cardholderName)
                    (findViewCached(R.id.id_activity_auth_cardholder_idcard) as? EditText)?.setText(idCardNumber)
                    //显示图片
                    info.cardImg?.let {
                        // A timestamped name keeps earlier files from being overwritten; for
                        // example, millis 12345 gives PHOTO_DIR + "sz_12345.jpg". If saving fails,
                        // the path is cleared so submitAuth keeps asking for the front photo.
                        positivePhotoPath = Constant.PHOTO_DIR + String.format("sz_%d.jpg", System.currentTimeMillis())
                        if (!BitmapUtils.saveBitmap(info.cardImg, positivePhotoPath)) {
                            positivePhotoPath = ""
                        } else {
                            (findViewCached(R.id.id_activity_auth_idcard_positive) as? ImageView)?.setImageBitmap(info.cardImg)
                        }
                    }

                } else if (info?.pageType == 2) { //反面信息
                    //显示图片
                    info.cardImg?.let {
                        // Follows the same save-or-clear rule as the front image, using the "sf_"
                        // prefix. On failure the image view keeps whatever it showed.
                        backPhotoPath = Constant.PHOTO_DIR + String.format("sf_%d.jpg", System.currentTimeMillis())
                        if (!BitmapUtils.saveBitmap(info.cardImg, backPhotoPath)) {
                            backPhotoPath = ""
                        } else {
                            (findViewCached(R.id.id_activity_auth_idcard_back) as? ImageView)?.setImageBitmap(info.cardImg)
                        }
                    }
                    //身份证有效期
                    for (item in info.itemArray) {
                        // Only the first validity-date item is used, because the loop stops there.
                        if (item?.KeyWord == "有效日期") {
                            expiryDate = item.OCRText
                            break
                        }
                    }

                }
            }
        }

        // Camera denial, partial success, cancellation and failure are not handled here. Each is
        // passed straight to flowPresenter.
        override fun onCameraDenied() {
            flowPresenter?.onCameraDenied()
        }

        override fun onRecParticularSuccess(addrinfos: Status?, seniorInfo: Parcelable?) {
            flowPresenter?.onRecParticularSuccess(addrinfos, seniorInfo)
        }

        override fun onRecCanceled(addrinfos: Status?) {
            flowPresenter?.onRecCanceled(addrinfos)
        }

        override fun onRecFailed(addrinfos: Status?, warnings: Bitmap?) {
            flowPresenter?.onRecFailed(addrinfos, warnings)
        }
    }

    private fun initRecognizer() {
        // The engine started here is released by finishEngine in onDestroy. Logo and photo display
        // are switched off, and scanning runs in high image mode.
        EngineManager.getInstance().initEngine(this)
        RecCardManager.getInstance().setShowLogo(false)
        RecCardManager.getInstance().setShowPhoto(false)
        //设置识别速度模式
        RecCardManager.getInstance().setScanMode(RecCardManager.scanMode.IMAGEMODE_HIGH)
    }

    /**
     * 图片上传拍照或扫描成功, 上传图片
     */
    fun handlePhotoResult(side: Int, uploadPhotoPath: String) {
        // A side of 1 means the front and any other value means the back. The file is shown with
        // rotation applied and its path is stored. It is then passed to recognizeIdCard with a
        // flag that is true only for the front.
        val file = File(uploadPhotoPath)
        //回显图片
        val bitmap = BitmapUtils.decodeRotatedFile(file)
        if (side == 1) {
            positivePhotoPath = uploadPhotoPath
            (findViewCached(R.id.id_activity_auth_idcard_positive) as? ImageView)?.setImageBitmap(bitmap)
        } else {
            backPhotoPath = uploadPhotoPath
            (findViewCached(R.id.id_activity_auth_idcard_back) as? ImageView)?.setImageBitmap(bitmap)
        }
        (findViewCached(R.id.id_activity_auth_idcard_positive) as? ImageView)?.scaleType = ImageView.ScaleType.FIT_XY

        //扫描识别
        authPresenter?.recognizeIdCard(file, side == 1)
    }

    override fun onCountdownTick(seconds: Long) {
        flowPresenter?.onCountdown(seconds)
    }

    override fun onOcrResult(result: IdCardOCRResult?, isFrontResult: Boolean) {
        // Recognized values replace the fields even when empty. The text inputs are overwritten
        // only when a value is present, so anything the user typed stays, and the mismatch makes
        // submitAuth send changeIdFront as "2".
        if (isFrontResult) {
            cardholderName = result?.name
            idCardNumber = result?.idNum
            if (!ValidateUtils.isEmpty2(result?.name)) (findViewCached(R.id.id_activity_auth_cardholder_name) as? EditText)?.setText(cardholderName)
            if (!ValidateUtils.isEmpty2(result?.idNum)) (findViewCached(R.id.id_activity_auth_cardholder_idcard) as? EditText)?.setText(idCardNumber)
        } else {
            expiryDate = result?.expiryDate
        }
    }

    override fun onOcrFailed(isFrontResult: Boolean) {
        // Clearing the front values means a submitted name, which must be non-empty, can no longer
        // match. changeIdFront is then sent as "2".
        if (isFrontResult) {
            cardholderName = ""
            idCardNumber = ""
        } else {
            expiryDate = ""
        }
    }

    /**
     * 重置证件照为默认图片
     */
    fun resetPhoto(side: Int) {
        // Restores the placeholder and clears the path, so submitAuth again blocks until that side
        // is supplied.
        if (side == 1) {
            (findViewCached(R.id.id_activity_auth_idcard_positive) as? ImageView)?.setImageResource(R.drawable.icon_auth_idcard_positive)
            positivePhotoPath = ""
        } else {
            (findViewCached(R.id.id_activity_auth_idcard_back) as? ImageView)?.setImageResource(R.drawable.icon_auth_idcard_back)
            backPhotoPath = ""
        }
    }

    override fun initData() {
        authType = intent.getIntExtra("authType", 1)

        flowPresenter = AuthFlowPresenter(this)

        //检测相机权限
        if (ContextCompat.checkSelfPermission(this as Context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Permission is requested here with request code 1. The recognizer is initialized
            // right after, whatever the answer turns out to be.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        }
        //ocr
        initRecognizer()
    }

    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        val view = viewCache!![viewId]
        // A missing entry triggers a fresh findViewById, and so does an id whose earlier lookup
        // returned null. Views not yet present are therefore retried on later calls.
        if (view == null) {
            val findView = findViewById<View>(viewId)
            viewCache!![viewId] = findView
            return findView
        }
        return view
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_auth_authentication
    }

    override fun getAuthType(): Int {
        // Returns 1 regardless of the authType extra.
        return 1
    }

    override fun initPresenters() {
        // The presenter receives this activity through weak references for its three callback
        // roles. It is registered as a lifecycle observer so it receives this activity's lifecycle
        // events.
        authPresenter = AuthPresenter(this, WeakReference<AuthView>(this), WeakReference<AuthSubmitListener>(this), WeakReference<AuthStepHandler>(this))
        lifecycle.addObserver(authPresenter!!)
    }

    override fun initListeners() {
        (findViewCached(R.id.id_activity_auth_idcard_positive) as? ImageView)?.setOnClickListener(clickListener)
        (findViewCached(R.id.id_activity_auth_idcard_back) as? ImageView)?.setOnClickListener(clickListener)
        (findViewCached(R.id.id_activity_auth_idcard_hold) as? ImageView)?.setOnClickListener(clickListener)
        (findViewCached(R.id.id_activity_auth_scan_code) as? ImageView)?.setOnClickListener(clickListener)

        (findViewCached(R.id.id_activity_auth_authentication_button) as? Button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                submitAuth()
            }
        }) //四要素认证
    }

    override fun onViewResume() {
        flowPresenter?.onViewResume()
    }

    override fun onViewPause() {
        flowPresenter?.onViewPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == holdRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The captured file is downsampled to 640 by 960 and written back over itself
                    // before it is shown. If that save fails, the path is cleared and the
                    // placeholder restored.
                    if (!BitmapUtils.saveBitmap(BitmapUtils.decodeSampledFile(holdPhotoPath, 640, 960), holdPhotoPath)) {
                        holdPhotoPath = ""
                        (findViewCached(R.id.id_activity_auth_idcard_hold) as? ImageView)?.setImageResource(R.drawable.icon_auth_idcard_hold)
                        return
                    }
                    val bitmap = BitmapUtils.decodeRotatedFile(File(holdPhotoPath))

                    (findViewCached(R.id.id_activity_auth_idcard_hold) as? ImageView)?.setImageBitmap(bitmap)
                    (findViewCached(R.id.id_activity_auth_idcard_hold) as? ImageView)?.scaleType = ImageView.ScaleType.FIT_XY
                    // Returning here skips the placeholder reset below, which every other outcome
                    // for this request code reaches.
                    return
                } catch (e: Exception) {
                    // Any exception while resaving or decoding drops the path, so submitAuth will
                    // ask for the holding photo again.
                    holdPhotoPath = ""
                }
            } else if (requestCode == holdRequestCode) {
                holdPhotoPath = ""
            }
            (findViewCached(R.id.id_activity_auth_idcard_hold) as? ImageView)?.setImageResource(R.drawable.icon_auth_idcard_hold)

        } else if (requestCode == scanRequestCode && resultCode == Activity.RESULT_OK) {
            // The holding photo path is chosen before the camera launches so the holdRequestCode
            // result knows which file to read, for example "sc_12345.jpg" under PHOTO_DIR.
            val fileName = String.format("sc_%d.jpg", System.currentTimeMillis())
            holdPhotoPath = File(Constant.PHOTO_DIR, fileName).path
            PhotoUtils.takePhoto(this, Constant.PHOTO_DIR, fileName, holdRequestCode)
        } else {
            // Every other result goes to flowPresenter, including a guide screen result that is
            // not RESULT_OK.
            flowPresenter?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with initEngine in initRecognizer.
        EngineManager.getInstance().finishEngine()
    }

    /**
     * 第一次步骤检查后续操作
     */
    override fun dispatchStep() {
        // Called once the step check completes. It replays the button the user pressed, using the
        // same side mapping as clickListener.
        when (step) {
            1, 2 -> //拍照或扫描
                flowPresenter?.startRecognize(step)
            3 -> //打开手持照拍摄
                startForResult(GuideAuthHoldActivity::class.java, scanRequestCode) //引导页面
            4 -> //扫描
                flowPresenter?.startRecognize(0)
        }
    }

    /**
     * 四要素认证
     */
    fun submitAuth() {
        // The name and ID number are read from the inputs, not from the recognized fields, so any
        // edits by the user are what gets submitted.
        val nameInput = (findViewCached(R.id.id_activity_auth_cardholder_name) as? EditText)?.text.toString() //账户姓名
        val idCard = (findViewCached(R.id.id_activity_auth_cardholder_idcard) as? EditText)?.text.toString() //账户身份证号
        // Checks run in order and only the first failure is shown as a toast. Nothing is submitted
        // until there is a name, an ID number that validateIdCard accepts with 0, and all three
        // photo paths.
        when {
            TextUtils.isEmpty(nameInput) -> ToastUtils.showToast(AppContext.getContext(), R.string.text_please_input_real_name)
            TextUtils.isEmpty(idCard) -> ToastUtils.showToast(AppContext.getContext(), R.string.text_please_input_id_card)
            ValidateUtils.validateIdCard(idCard) != 0 -> //身份证校验
                ToastUtils.showToast(AppContext.getContext(), R.string.text_please_input_correct_idcard)
            ValidateUtils.isEmpty2(positivePhotoPath) -> ToastUtils.showToast(AppContext.getContext(), R.string.text_please_upload_positive_idcard)
            ValidateUtils.isEmpty2(backPhotoPath) -> ToastUtils.showToast(AppContext.getContext(), R.string.text_please_upload_opposite_idcard)
            ValidateUtils.isEmpty2(holdPhotoPath) -> ToastUtils.showToast(AppContext.getContext(), R.string.text_please_upload_hold_idcard) //要求提交手持照
            else -> {
                val photoList = ArrayList<File>()
                photoList.add(File(positivePhotoPath))
                photoList.add(File(backPhotoPath))
                photoList.add(File(holdPhotoPath))
                // For example, a typed name and ID equal to the recognized ones, plus an expiry
                // date that was read, gives "". Editing either field or lacking a date gives "2".
                val changeIdFront = if (nameInput == cardholderName && idCard == idCardNumber && !ValidateUtils.isEmpty2(expiryDate)) "" else "2" //姓名或身份证号与识别结果不一致, 或没有有效期时传2
                // Photos are sent in front, back, holding order.
                authPresenter?.submitMerchantInfo(nameInput, idCard, authType, changeIdFront, expiryDate, photoList)
            }
        }
    }

    override fun onSubmitSuccess() {
        // With authType 2, the stored pictureStatus list decides the next screen. Any other value
        // marks the user and goes to card binding.
        if (authType == 2) {
            //以下为新认证
            //储存本地
            val user = UserPreference.getUser()
            val statusList = UserPreference.getUser().pictureStatus

            if (ValidateUtils.isEmpty2(statusList)) {
                ToastUtils.showToast(AppContext.getContext(), "打回信息解析有误")
                return
            }

            // For example, ["1","2","3"] becomes ["2","3"], which is joined as ",2,3". The leading
            // comma is then stripped, so "2,3" is stored in merPictureStatus.
            statusList?.remove("1")
            var status = StringBuffer()
            statusList?.forEach {
                status.append("," + it)
            }
            user?.merPictureStatus = status.toString().replaceFirst(",", "")
            UserPreference.putUser(user)

            // If removing "1" empties the list, there is nothing left to redo, so only the success
            // toast is shown before finish.
            if (ValidateUtils.isEmpty2(statusList)) {
                ToastUtils.showToast(AppContext.getContext(), R.string.text_apply_success)
            } else {
                // The first remaining status picks the next screen: "2" opens
                // BindSettlementCardActivity and "3" opens AuthShopActivity. Anything else shows
                // the parse-error toast and returns without finishing.
                if (statusList?.get(0) == "2") {
                    startActivity(Intent(this, BindSettlementCardActivity::class.java).apply {
                        putExtra("authType", 2)
                    })
                } else if (statusList?.get(0) == "3") {
                    startActivity(Intent(this, AuthShopActivity::class.java).apply {
                        putExtra("authType", 2)
                    })
                } else {
                    ToastUtils.showToast(AppContext.getContext(), "打回信息解析有误")
                    return

                }
            }

        } else {
            //以下为新签
            //储存是否实名完成本地
            val user = UserPreference.getUser()
            // merStatus 6 is saved before moving on to card binding, which receives the same
            // authType.
            user?.merStatus = 6
            UserPreference.putUser(user)

            ToastUtils.showToast(AppContext.getContext(), R.string.text_auth_add_success)
            startActivity(Intent(this, BindSettlementCardActivity::class.java).apply {
                putExtra("authType", authType)
            })
        }
        // Reached on every success path except the two parse-error returns, which keep this screen
        // open.
        finish()
    }
}
