/*
 * Runs the launch sequence: it makes the status bar transparent, checks runtime permissions on a
 * background thread, loads basic configuration through SplashPresenter, and routes to the next
 * screen two seconds after that load answers. The permission check either opens
 * PermissionsActivity or starts the load at once through retryLoad. Depending on the result,
 * onActivityResult then finishes this activity or starts the load. onBasicsInfoLoaded copies the
 * response into NetConfig.urls, Constant.config and SettingPreference before navigateNext chooses
 * the next screen. The pending handler task and the subscription are both cleared in onDestroy.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.NetConfig
import com.ixvaza.unionpay.component.util.JsonUtils
import com.ixvaza.unionpay.component.util.NetworkUtils
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.kernel.data.storage.bean.Insurance
import com.ixvaza.unionpay.main.view.SplashView
import com.ixvaza.unionpay.main.presenter.SplashPresenter
import com.ixvaza.unionpay.main.repository.bean.response.BasicsInfoResponse
import com.ixvaza.unionpay.main.ui.MainActivity
import com.ixvaza.unionpay.mine.ui.activity.GestureActivity
import com.ixvaza.unionpay.mine.ui.activity.LoginActivity
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * 闪屏页
 */
class SplashActivity : AppCompatActivity(), SplashView {

    private var presenter: SplashPresenter? = null
    /**
     * Holds the permission-check subscription so that onDestroy can dispose it if it is still
     * running.
     */
    private var disposable: Disposable? = null

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        Constant.ActionPrefixHolder.prefix = "com.ixvaza.unionpay"

        setTransparentStatusBar(this)

        requestPermissions()

        // The presenter is created after the permission check starts but before that check can
        // answer. onNext is delivered through the main-thread scheduler, so it runs only after
        // onCreate returns, when presenter is already set.
        initPresenter()

    }

    /**
     * On API 21 and above, the window draws the system bar background, lays content out behind the
     * status bar and makes the bar transparent. On API 19 and 20 the translucent-status flag is
     * set instead. Below API 19 nothing changes.
     */
    private fun setTransparentStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                val decorView = window.decorView

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                window.statusBarColor = Color.TRANSPARENT
            } else {
                val window = activity.window
                val localLayoutParams = window.attributes
                localLayoutParams.flags = localLayoutParams.flags or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS

                window.attributes = localLayoutParams
            }
        }
    }

    private fun initPresenter() {
        this.presenter = SplashPresenter(
                this,
                WeakReference<SplashView>(this))

        lifecycle.addObserver(this.presenter!!)
    }

    /**
     * Passed to the hasPermissions check and sent to PermissionsActivity as its extra.
     */
    private val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    )


    /**
     * 请求运行时权限
     */
    private fun requestPermissions() {
        // hasPermissions runs on an IO thread, and its single Boolean is delivered on the main
        // thread.
        Observable.create<Boolean> { emitter ->
            emitter.onNext(NetworkUtils.hasPermissions(this@SplashActivity, *permissions))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(result: Boolean) {
                        // On API 17 and below no permission screen opens and the load starts
                        // directly.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // A true result opens PermissionsActivity for a result under
                            // PERMISSION_REQUEST_CODE; a false result starts the load directly.
                            if (result) {
                                val intent = Intent(AppContext.getContext(), PermissionsActivity::class.java)
                                intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions)
                                ActivityCompat.startActivityForResult(this@SplashActivity, intent, Constant.PERMISSION_REQUEST_CODE, null)
                            } else
                                retryLoad()
                        } else
                            retryLoad()
                    }
                })
    }

    /**
     * Asks the presenter to load; onBasicsInfoLoaded is the SplashView callback that takes the
     * loaded response.
     */
    fun retryLoad() {
        this.presenter?.loadBasicsInfo()
    }

    /**
     * A null response only sets welfareTips to the bundled string. A non-null one also fills
     * NetConfig.urls, Constant.config and SettingPreference. In both cases navigation follows
     * after 2000 ms.
     */
    override fun onBasicsInfoLoaded(response: BasicsInfoResponse?) {
        if (response != null) {
            // Each h5Entity field is copied even when null, overwriting any earlier value in
            // NetConfig.urls.
            NetConfig.urls.customerUrl = response.h5Entity?.customerUrl
            NetConfig.urls.newPhone = response.h5Entity?.newPhone
            NetConfig.urls.registrationUrl = response.h5Entity?.registrationUrl
            NetConfig.urls.policy = response.h5Entity?.policy
            NetConfig.urls.aboutUs = response.h5Entity?.aboutUs
            NetConfig.urls.tradingRule = response.h5Entity?.tradingRule
            NetConfig.urls.senior = response.h5Entity?.senior
            NetConfig.urls.memberRule = response.h5Entity?.memberRule
            NetConfig.urls.memberExplain = response.h5Entity?.memberExplain
            NetConfig.urls.xuZhi = response.h5Entity?.xuZhi
            NetConfig.urls.tiaoLi = response.h5Entity?.tiaoLi
            NetConfig.urls.liPei = response.h5Entity?.liPei
            NetConfig.urls.gyUrl = response.h5Entity?.gyUrl
            NetConfig.urls.publicNumber = response.h5Entity?.publicNumber


            // Falls back to the welfare_tips string resource when the response has none.
            Constant.config.welfareTips = response.welfareTips ?: AppContext.getContext().getString(R.string.welfare_tips)

            Constant.config.huaShu = JsonUtils.toJson(response.huaShu)
            Constant.config.pointsUrl = response.pointsUrl ?: ""

            // A missing smallAmount is stored as 0.0.
            SettingPreference.setSmallAmount(response.smallAmount ?: 0.0)

            SettingPreference.setUserConfig(response.userDialog)

            if (!ValidateUtils.isEmpty2(response.paiZhao))
                // paiZhao is multiplied by 1000 before storage, so 5 becomes 5000L. When isEmpty2
                // reports it empty, the earlier paiZhaoMillis is kept.
                Constant.config.paiZhaoMillis = ((response.paiZhao ?: 0) * 1000).toLong()

            // A non-empty insuranceList is cast to List<Insurance> and stored; otherwise an empty
            // ArrayList is stored.
            SettingPreference.setInsuranceDate(if (!ValidateUtils.isEmpty2(response.insuranceList))
                response.insuranceList as List<Insurance>
            else
                ArrayList())

            // basics_welfare is written for every non-null response, as gyUrl or an empty string.
            // The keys below are written only when their value is not empty, so an empty value
            // leaves any saved one untouched.
            SettingPreference.put("basics_welfare", if (!ValidateUtils.isEmpty2(NetConfig.urls.gyUrl)) NetConfig.urls.gyUrl else "")
            if (!ValidateUtils.isEmpty2(NetConfig.urls.customerUrl))
                SettingPreference.put("customerUrl", NetConfig.urls.customerUrl)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.newPhone))
                // The hotline: its own key, read by the customer service screen.
                SettingPreference.put("customerUrlNew", NetConfig.urls.newPhone)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.publicNumber))
                SettingPreference.put("publicnumber", NetConfig.urls.publicNumber)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.registrationUrl))
                SettingPreference.put("registrationUrl", NetConfig.urls.registrationUrl)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.policy))
                SettingPreference.put("registrationPOLICY", NetConfig.urls.policy)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.aboutUs))
                SettingPreference.put("aboutUsUrl", NetConfig.urls.aboutUs)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.tradingRule))
                SettingPreference.put("tradingRuleUrl", NetConfig.urls.tradingRule)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.senior))
                SettingPreference.put("senior", NetConfig.urls.senior)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.memberRule))
                SettingPreference.put("memberRule", NetConfig.urls.memberRule)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.memberExplain))
                SettingPreference.put("memberExplain", NetConfig.urls.memberExplain)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.xuZhi))
                SettingPreference.put("xuZhi", NetConfig.urls.xuZhi)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.tiaoLi))
                SettingPreference.put("tiaoLi", NetConfig.urls.tiaoLi)
            if (!ValidateUtils.isEmpty2(NetConfig.urls.liPei))
                SettingPreference.put("liPei", NetConfig.urls.liPei)

        } else Constant.config.welfareTips = AppContext.getContext().getString(R.string.welfare_tips)



        // onDestroy removes this delayed task if the activity goes away before the 2000 ms pass.
        handler.postDelayed({
            navigateNext()
        }, 2000)
    }

    /**
     * The checks run in a fixed order and the first match wins. A changed version clears user info
     * and opens GuideActivity, even for a logged-in user. Next, a set gesture opens
     * GestureActivity with validateType 1. Next, a login opens MainActivity. Otherwise
     * LoginActivity opens. This activity finishes after starting the chosen screen.
     */
    fun navigateNext() {
        val intent: Intent
        if (UserPreference.isVersionChanged()) {
            UserPreference.clearUserInfo()
            intent = Intent(this, GuideActivity::class.java)
        } else if (UserPreference.getSettingGesture()) {
            intent = Intent(this, GestureActivity::class.java)
            intent.putExtra("validateType", 1)
        } else if (UserPreference.isLogin())
            intent = Intent(this, MainActivity::class.java)
        else
            intent = Intent(this, LoginActivity::class.java)

        startActivity(intent)

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the permission request code together with resultCode 1 closes this screen. Any
        // other result, including other request codes, starts the load.
        if (requestCode == Constant.PERMISSION_REQUEST_CODE && resultCode == 1)
            finish()
        else
            retryLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback, including the delayed navigateNext.
        handler.removeCallbacksAndMessages(null)
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
    }
}
