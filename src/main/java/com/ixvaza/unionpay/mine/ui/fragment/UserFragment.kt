/*
 * Builds the account screen: it shows the merchant's profile, collection totals, balance and
 * verification state, and sends taps on each row to a screen or to a missing verification step.
 * UserPresenter data reaches showUserInfo, which caches the LoginResult, writes the user back to
 * UserPreference and fills the views. The click handlers later read that cached result and
 * UserPreference to choose a destination. balanceVisible is shared by the eye toggle,
 * updateAmountViews and showUserInfo, so amounts stay masked the same way after a refresh.
 * initPresenters creates both presenters, and onVisible and onResume start refreshes.
 */
package com.ixvaza.unionpay.mine.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.dialog.AuthNavigator
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseFragment
import com.ixvaza.unionpay.component.util.DateUtils
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.main.ui.activity.TradeRecordActivity
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import com.ixvaza.unionpay.mine.view.ActionCallback
import com.ixvaza.unionpay.mine.view.UserView
import com.ixvaza.unionpay.mine.presenter.UserPresenter
import com.ixvaza.unionpay.mine.repository.bean.response.LoginResult
import com.ixvaza.unionpay.mine.ui.activity.BalanceActivity
import com.ixvaza.unionpay.mine.ui.activity.CardListActivity
import com.ixvaza.unionpay.mine.ui.activity.CustomerServiceActivity
import com.ixvaza.unionpay.mine.ui.activity.MyRateActivity
import com.ixvaza.unionpay.mine.ui.activity.SettingActivity
import com.ixvaza.unionpay.mine.ui.activity.UserInfoActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthFaceActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthLiftingActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthShopActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.BindSettlementCardActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.RealAuthentication
import com.ixvaza.unionpay.shop.view.ShopView
import com.ixvaza.unionpay.shop.presenter.ShopPresenter
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.iosdoalog.listener.DialogButtonListener
import com.ixvaza.unionpay.uikit.widget.iosdoalog.widget.NormalDialog
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Implements both UserView and ShopView so this one fragment can be handed to both presenters as
 * their view, and acts as the shared click listener for the real-auth row and the status label.
 */
class UserFragment : BaseFragment(), View.OnClickListener, UserView, ShopView {
    /**
     * Created in initPresenters and added as a lifecycle observer; it is null until then, so every
     * call goes through ?. and does nothing before that point.
     */
    private var userPresenter: UserPresenter? = null
    /**
     * Last result passed to showUserInfo; updateAmountViews and the balance row read it, falling
     * back to placeholders or passing null before the first load.
     */
    private var loginResult: LoginResult? = null
    private var shopPresenter: ShopPresenter? = null
    /**
     * Set in onPause and checked in onResume, so coming back from another screen re-runs
     * onVisible; the first resume, before any pause, skips it.
     */
    private var paused = false
    /**
     * Whether amounts are shown; false replaces sum, count and balance with "***". Starts true, so
     * the first load shows real figures.
     */
    private var balanceVisible = true

    /**
     * Returns true only when vipTime parses with DateUtils' format to a moment later than now;
     * empty or null input returns false before parsing. For example, a due time one day ahead
     * gives true, and one a second in the past gives false.
     */
    private fun isVipValid(vipTime: String?): Boolean {
        if (ValidateUtils.isEmpty2(vipTime)) {
            return false
        }

        val format = DateUtils.getDateFormat()
        val due = format.parse(vipTime)
        return due.time > System.currentTimeMillis()
    }

    // Shows the configured user notice at most once a day.
    private fun showDailyNotice() {
        // Today's stamp as eight digits, year then month then day, compared by string equality
        // with the day stored under key "2".
        val today = DateUtils.formatDateWithPattern(Date(), "yyyyMMdd")
        if (SettingPreference.getSaveDay("2") == today) {
            return
        }
        val config = SettingPreference.getUserConfig()
        // When there is no notice text, nothing shows and the day is not recorded, so a notice
        // configured later the same day still appears.
        if (ValidateUtils.isEmpty2(config?.content)) {
            return
        }
        // The day is stored before the dialog opens, so the notice counts as shown even if the
        // user closes it at once.
        SettingPreference.setDay("2", today)
        AuthNavigator.showUserConfigDialog(
            mActivity,
            SettingPreference.getUserConfig(),
            object : ActionCallback {
                // Re-reads the config when the action fires; only a non-empty href opens
                // UrlActivity, with hrefName as the page title.
                override fun onAction() {
                    if (!ValidateUtils.isEmpty2(SettingPreference.getUserConfig()?.href)) {
                        val intent = android.content.Intent(mActivity, UrlActivity::class.java)
                        intent.putExtra("url", SettingPreference.getUserConfig()?.href)
                        intent.putExtra("titleName", SettingPreference.getUserConfig()?.hrefName)
                        startActivity(intent)
                    }
                }
            }
        )
    }

    /**
     * Wires each tappable area of the layout; every lookup goes through view?., so nothing is
     * bound while there is no view. Several rows share one gate: without real-name auth, merStatus
     * 3 shows a message and any other status starts real auth.
     */
    private fun bindClickListeners() {
        view?.findViewById<ImageView>(R.id.id_fragment_user_title_right_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(SettingActivity::class.java)
            }
        })
        // The real-auth row and the status label both use this fragment's own onClick, which
        // routes by merStatus.
        view?.findViewById<RelativeLayout>(R.id.id_fragment_user_real_auth_layout)
            ?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.id_fragment_user_auth_status)
            ?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.icon_fragment_user_head_sculpture)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The avatar opens the profile only while isAuthRealIn is true; otherwise the
                    // tap does nothing.
                    if (UserPreference.isAuthRealIn()) {
                        val intent = android.content.Intent(mActivity, UserInfoActivity::class.java)
                        intent.putExtra("merNo", UserPreference.getUser().merno)
                        startActivity(intent)
                    }
                }
            })
        view?.findViewById<RelativeLayout>(R.id.id_fragment_user_promote_auth_layout)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Upgrade row: without real auth, status 3 gets a message dialog and every
                    // other status goes to real auth.
                    if (!UserPreference.isAuthReal()) {
                        val merStatus = UserPreference.getUser().merStatus
                        if (merStatus != null && merStatus == 3) {
                            AuthNavigator.showMessageDialog(
                                mActivity,
                                AppContext.getContext().resources.getString(R.string.text_please_auth_real_success)
                            )
                            return
                        }
                        AuthNavigator.navigateToRealAuth(mActivity)
                        return
                    }

                    // With card auth done, the URL stored under "senior" opens in UrlActivity, and
                    // an empty setting makes the tap do nothing. Without card auth the user goes
                    // to AuthLiftingActivity.
                    if (UserPreference.isAuthCard()) {
                        if (ValidateUtils.isEmpty2(
                                SettingPreference.get(
                                    "senior",
                                    ""
                                ).toString()
                            )
                        ) return
                        val intent = android.content.Intent(mActivity, UrlActivity::class.java)
                        intent.putExtra(
                            "url",
                            SettingPreference.get("senior", "").toString()
                        )
                        intent.putExtra("titleName", resources.getString(R.string.text_senior))
                        startActivity(intent)
                    } else {
                        openActivity(AuthLiftingActivity::class.java)
                    }
                }
            })
        view?.findViewById<RelativeLayout>(R.id.id_fragment_user_my_card_layout)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The card list needs real auth only; it passes type 1 to CardListActivity,
                    // while the bind-card dialog passes type 3.
                    if (!UserPreference.isAuthReal()) {
                        val merStatus = UserPreference.getUser().merStatus
                        if (merStatus == null || merStatus != 3) {
                            AuthNavigator.navigateToRealAuth(mActivity)
                            return
                        }
                        AuthNavigator.showMessageDialog(
                            mActivity,
                            AppContext.getContext().resources.getString(R.string.text_please_auth_real_success)
                        )
                        return
                    }
                    val intent = android.content.Intent(mActivity, CardListActivity::class.java)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
            })
        view?.findViewById<RelativeLayout>(R.id.id_fragment_user_rate_information_layout)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The rate screen checks real auth, then card auth, then device binding, and
                    // stops at the first step that is missing, sending the user to complete it.
                    if (!UserPreference.isAuthReal()) {
                        val merStatus = UserPreference.getUser().merStatus
                        if (merStatus == null || merStatus != 3) {
                            AuthNavigator.navigateToRealAuth(mActivity)
                            return
                        }
                        AuthNavigator.showMessageDialog(
                            mActivity,
                            AppContext.getContext().resources.getString(R.string.text_please_auth_real_success)
                        )
                        return
                    }
                    if (!UserPreference.isAuthCard()) {
                        AuthNavigator.navigateToCardAuth(mActivity)
                        return
                    }
                    if (!UserPreference.isBindDevice()) {
                        AuthNavigator.navigateToBindDevice(mActivity)
                        return
                    }
                    openActivity(MyRateActivity::class.java)
                }
            })
        view?.findViewById<ImageView>(R.id.id_fragment_user_bill_money_switch)
            ?.setOnClickListener {
                // Flips masking and redraws only the toggle icon and the three amount texts from
                // the cached loginResult, without reloading anything.
                balanceVisible = !balanceVisible
                updateAmountViews()
            }
        view?.findViewById<TextView>(R.id.id_fragment_usser_trade_bill)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openActivity(TradeRecordActivity::class.java)
                }
            })
        view?.findViewById<RelativeLayout>(R.id.id_fragment_user_balance_layout)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The balance row needs real and card auth, then passes the cached balance
                    // string, which is null before the first showUserInfo.
                    if (!UserPreference.isAuthReal()) {
                        val merStatus = UserPreference.getUser().merStatus
                        if (merStatus == null || merStatus != 3) {
                            AuthNavigator.navigateToRealAuth(mActivity)
                            return
                        }
                        AuthNavigator.showMessageDialog(
                            mActivity,
                            AppContext.getContext().resources.getString(R.string.text_please_auth_real_success)
                        )
                        return
                    }
                    if (!UserPreference.isAuthCard()) {
                        AuthNavigator.navigateToCardAuth(mActivity)
                        return
                    }
                    val intent = android.content.Intent(mActivity, BalanceActivity::class.java)
                    intent.putExtra("balance", loginResult?.merMoney?.balance)
                    startActivity(intent)
                }
            })
        view?.findViewById<RelativeLayout>(R.id.id_fragment_user_winning_lottery_layout)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only asks shopPresenter to load; this handler opens nothing itself and does
                    // nothing while shopPresenter is null.
                    shopPresenter?.loadWinningLottery()
                }
            })
        view?.findViewById<RelativeLayout>(R.id.id_fragment_user_customer_service_layout)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openActivity(CustomerServiceActivity::class.java)
                }
            })
    }

    /**
     * Repeats the amount part of showUserInfo. When balanceVisible is true the fields show sum,
     * count and balance, falling back to "0.00", "0" and "0"; when false each shows "***". The
     * toggle switches between the show and hide drawables.
     */
    private fun updateAmountViews() {
        val toggle = view?.findViewById<ImageView>(R.id.id_fragment_user_bill_money_switch)
        if (toggle != null) {
            if (balanceVisible) {
                toggle.setImageResource(R.drawable.icon_stats_show)
            } else {
                toggle.setImageResource(R.drawable.icon_stats_hide)
            }
        }

        val sumView = view?.findViewById<TextView>(R.id.id_activity_user_total_collection_money)
        if (sumView != null) {
            // The Elvis operator sits inside the true branch, so a missing merMoney or sumMoney
            // yields "0.00" only when amounts are visible.
            sumView.text = if (balanceVisible) loginResult?.merMoney?.sumMoney ?: "0.00" else "***"
        }

        val countView = view?.findViewById<TextView>(R.id.id_activity_user_total_collection_number)
        if (countView != null) {
            countView.text = if (balanceVisible) loginResult?.merMoney?.counts ?: "0" else "***"
        }

        val balanceView = view?.findViewById<TextView>(R.id.id_fragment_user_balance_text)
        if (balanceView != null) {
            balanceView.text = if (balanceVisible) loginResult?.merMoney?.balance ?: "0" else "***"
        }
    }

    /**
     * Receives fresh login data, stores it, copies top-level fields onto the user before saving
     * it, then refreshes every label from the result and from UserPreference.
     */
    override fun showUserInfo(loginResult: LoginResult?) {
        this.loginResult = loginResult
        if (loginResult?.user != null) {
            // creditCard, posCount and balance arrive at the top level of the result. Copying them
            // onto user and merMoney before putUser means the saved user and the balance row carry
            // them. If merMoney is null, the balance copy is skipped.
            loginResult.user?.creditCard = loginResult.creditCard
            loginResult.user?.posCount = loginResult.posCount
            loginResult.merMoney?.balance = loginResult.balance
            UserPreference.putUser(loginResult.user)
        }
        view?.findViewById<TextView>(R.id.icon_fragment_user_phone)
            ?.setText(loginResult?.user?.merno)
        view?.findViewById<TextView>(R.id.icon_fragment_user_name)
            ?.setText(loginResult?.user?.merName ?: this.resources.getString(R.string.text_unreal_auth))
        // Upgrade status starts as not verified and becomes verified below only when both real
        // auth and card auth hold.
        view?.findViewById<TextView>(R.id.id_fragment_user_promote_auth_status_text)
            ?.setText(this.resources.getString(R.string.text_not_auth))

        // Uses the same masking as updateAmountViews, so a refresh keeps the toggle state the user
        // chose.
        view?.findViewById<TextView>(R.id.id_activity_user_total_collection_money)?.setText(if (balanceVisible) (loginResult?.merMoney?.sumMoney ?: "0.00") else "***")
        view?.findViewById<TextView>(R.id.id_activity_user_total_collection_number)?.setText(if (balanceVisible) (loginResult?.merMoney?.counts ?: "0") else "***")
        view?.findViewById<TextView>(R.id.id_fragment_user_balance_text)?.setText(if (balanceVisible) (loginResult?.merMoney?.balance ?: "0") else "***")

        // The labels follow the first true check among isAuthReal, isAuthRealIn and isAuditFail,
        // and fall back to the not-verified labels. Inside isAuthReal, isAuthCard picks the senior
        // or the primary label. These read UserPreference, which putUser has just updated when a
        // user was present.
        if (UserPreference.isAuthReal()) {
            if (UserPreference.isAuthCard()) {
                view?.findViewById<TextView>(R.id.id_fragment_user_auth_status)
                    ?.setText(resources.getString(R.string.text_senior_auth_status))
                view?.findViewById<TextView>(R.id.id_fragment_user_promote_auth_status_text)
                    ?.setText(this.resources.getString(R.string.text_already_auth))
            } else {
                view?.findViewById<TextView>(R.id.id_fragment_user_promote_auth_status_text)
                    ?.setText(this.resources.getString(R.string.text_not_auth))
                view?.findViewById<TextView>(R.id.id_fragment_user_auth_status)
                    ?.setText(resources.getString(R.string.text_primary_auth_status))
            }
            view?.findViewById<TextView>(R.id.id_fragment_user_auth_status_text)
                ?.setText(resources.getString(R.string.text_already_auth))
        } else if (UserPreference.isAuthRealIn()) {
            view?.findViewById<TextView>(R.id.id_fragment_user_auth_status_text)
                ?.setText(resources.getString(R.string.text_auth_in))
            view?.findViewById<TextView>(R.id.id_fragment_user_auth_status)
                ?.setText(resources.getString(R.string.text_auth_in))
        } else if (UserPreference.isAuditFail()) {
            view?.findViewById<TextView>(R.id.id_fragment_user_auth_status_text)
                ?.setText(resources.getString(R.string.text_auth_fail))
            view?.findViewById<TextView>(R.id.id_fragment_user_auth_status)
                ?.setText(resources.getString(R.string.text_auth_fail))
        } else {
            view?.findViewById<TextView>(R.id.id_fragment_user_auth_status)
                ?.setText(resources.getString(R.string.text_not_auth_status))
            view?.findViewById<TextView>(R.id.id_fragment_user_auth_status_text)
                ?.setText(resources.getString(R.string.text_not_auth))
        }

        // The membership line is hidden when vipStatus is empty. When shown, a future date fills
        // text_fragment_user_tips with that date, and a past date shows the overdue text.
        view?.findViewById<TextView>(R.id.id_fragment_user_member_open_status)
            ?.setVisibility(if (ValidateUtils.isEmpty2(loginResult?.user?.vipStatus)) View.GONE else View.VISIBLE)
        view?.findViewById<TextView>(R.id.id_fragment_user_member_open_status)
            ?.setText(if (isVipValid(loginResult?.user?.vipStatus)) this.resources.getString(
                R.string.text_fragment_user_tips,
                loginResult?.user?.vipStatus ?: ""
            ) else this.resources.getString(R.string.text_fragment_user_member_overdue_tips))
    }

    override fun getLayoutId(): Int = R.layout.fragment_user_layout

    /**
     * Shows the daily notice before binding the click listeners.
     */
    override fun initViews(root: View) {
        showDailyNotice()
        bindClickListeners()
    }

    /**
     * Passes this fragment as the lifecycle owner and, weakly referenced, as the view. If the
     * fragment is already visible and its view is built, setUserVisibleHint(true) is replayed so
     * the visibility path runs now that the presenters exist.
     */
    override fun initPresenters() {
        userPresenter = UserPresenter(this, WeakReference(this))
        this.lifecycle.addObserver(userPresenter!!)
        shopPresenter = ShopPresenter(this, WeakReference(this))
        this.lifecycle.addObserver(userPresenter!!)
        if (isVisibleToUser && isViewCreated) setUserVisibleHint(true)
    }

    /**
     * Opens the given URL in UrlActivity, titled with the winning-lottery string; a null mActivity
     * means nothing starts.
     */
    override fun openLotteryUrl(url: String?) {
        val intent = android.content.Intent(mActivity, UrlActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("titleName", AppContext.getContext().resources.getString(R.string.text_winning_lottery))
        mActivity?.startActivity(intent)
    }

    override fun onVisible() {
        super.onVisible()
        // Refreshes user data only while the view exists and the fragment is visible; a null
        // presenter skips the refresh.
        if (isViewCreated && isVisibleToUser) userPresenter?.refreshUserInfo()
    }

    /**
     * Prompts the user to bind a bank card for prize payout. A touch outside the dialog doesn't
     * close it; the left button only dismisses, and the right one dismisses and then opens
     * CardListActivity with type 3.
     */
    override fun showBindCardDialog() {
        val normalDialog = NormalDialog(mActivity)
        normalDialog.isTitleShow(false)
            .content("系统检测到您还未绑定派奖银行卡，请先完成绑卡，成功后重新进入“中奖彩票”完成兑奖操作")
            .contentTextSize(15f)
            .btnText(arrayOf("稍后再说", "立即绑卡"))
            .btnTextSize(floatArrayOf(15f, 15f))
            .btnTextColor(intArrayOf(Color.parseColor("#333333"), Color.parseColor("#FFA800")))
        normalDialog.setCanceledOnTouchOutside(false)
        // Listeners are given in button order, matching the two entries of btnText.
        normalDialog.setOnButtonClickListeners(arrayOf(DismissListener(normalDialog), object : DialogButtonListener {
            override fun onDismissClick() {
                normalDialog.dismiss()
                val intent = android.content.Intent(mActivity, CardListActivity::class.java)
                intent.putExtra("type", 3)
                startActivity(intent)
            }
        }))
        normalDialog.show()
    }

    /**
     * Shared handler for the real-auth row and the status label. When isAuthRealIn is true it
     * opens the profile. Otherwise merStatus 2, 6, 7 and 8 open RealAuthentication,
     * BindSettlementCardActivity, AuthShopActivity and AuthFaceActivity. Status 4 uses the first
     * element of pictureStatus to pick a screen opened with authType 2, and any other status does
     * nothing.
     */
    override fun onClick(v: View?) {
        if (UserPreference.isAuthRealIn()) {
            val intent = android.content.Intent(mActivity, UserInfoActivity::class.java)
            intent.putExtra("merNo", UserPreference.getUser().merno)
            startActivity(intent)
            return
        }

        val targetActivity: Class<*>?
        if (UserPreference.getUser().merStatus != null && UserPreference.getUser().merStatus == 2) {
            targetActivity = RealAuthentication::class.java
        } else if (UserPreference.getUser().merStatus != null && UserPreference.getUser().merStatus == 6) {
            targetActivity = BindSettlementCardActivity::class.java
        } else if (UserPreference.getUser().merStatus != null && UserPreference.getUser().merStatus == 7) {
            targetActivity = AuthShopActivity::class.java
        } else if (UserPreference.getUser().merStatus != null && UserPreference.getUser().merStatus == 8) {
            targetActivity = AuthFaceActivity::class.java
        } else {
            if (UserPreference.getUser().merStatus == null || UserPreference.getUser().merStatus != 4) return
            val pictureStatus = UserPreference.getUser().pictureStatus
            val intent = android.content.Intent()
            var openFlag = true
            // A null pictureStatus becomes "0". Any value that matches no branch clears openFlag,
            // so a toast shows and nothing opens.
            targetActivity = when (pictureStatus?.get(0) ?: "0") {
                "1" -> RealAuthentication::class.java
                "2" -> BindSettlementCardActivity::class.java
                "3" -> AuthShopActivity::class.java
                else -> { openFlag = false; null }
            }
            if (!openFlag) {
                ToastUtils.showToast(AppContext.getContext(), "打回信息解析有误")
                return
            }
            // targetActivity is non-null here, because openFlag stays true only in the three
            // matched branches.
            intent.setClass(mActivity, targetActivity!!)
            intent.putExtra("authType", 2)
            startActivity(intent)
            return
        }
        openActivity(targetActivity)
    }

    /**
     * Button listener that only closes its dialog; it serves the left button of the bind-card
     * prompt.
     */
    private class DismissListener(private val dialog: NormalDialog) : DialogButtonListener {
        override fun onDismissClick() {
            dialog.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // Records the pause so the next onResume triggers a refresh.
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // Only a resume that follows a pause calls onVisible, which still refreshes only when the
        // view exists and the fragment is visible.
        if (paused) onVisible()
    }
}
