/*
 * Shows a list of cards in one of three modes taken from the "type" intent extra, which initViews
 * stores in listType; the mode picks the title, how the adapter is built, and how taps and the
 * header views behave. UserPresenter loads the list and reports back through the CardListView
 * callbacks (showCardList, showCard, finishRefresh), and pull-to-refresh asks it again.
 * ShopPresenter receives card selections and answers through ShopView's openLotteryUrl. The card
 * given to showCard is kept in currentCard, and both header click listeners read it. Both
 * presenters are registered as lifecycle observers of this activity.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import com.ixvaza.unionpay.mine.view.CardListView
import com.ixvaza.unionpay.mine.adapter.CardListAdapter
import com.ixvaza.unionpay.mine.presenter.UserPresenter
import com.ixvaza.unionpay.mine.repository.bean.CardList
import com.ixvaza.unionpay.shop.view.ShopView
import com.ixvaza.unionpay.shop.presenter.ShopPresenter
import kotlinx.android.synthetic.main.activity_card_list.*
import java.lang.ref.WeakReference

class CardListActivity : BaseActivity(), OnItemClickListener<CardList>, CardListView, CardListAdapter.OnItemActionListener<CardList>,
    ShopView {
    /**
     * Built in initViews with listType, so it stays null until then and any earlier setData call
     * through the safe call is dropped.
     */
    private var adapter: CardListAdapter? = null

    private var userPresenter: UserPresenter? = null

    private var shopPresenter: ShopPresenter? = null
    /**
     * Last card passed to showCard, possibly null; the banner row and the drag view open its ad
     * page.
     */
    private var currentCard: CardList? = null


    // 1-我的卡 2-认证记录 3-设置中奖卡
    private var listType = 1

    /**
     * Handles OnItemClickListener taps: only the card id goes to ShopPresenter.selectCard, and
     * nothing changes locally.
     */
    override fun onItemClick(position: Int, data: CardList) {
        shopPresenter?.selectCard(data.id)

    }


    /**
     * Rows with type 1 are ad rows: they open UrlActivity with adHref and adTitle when adImgUrl is
     * not empty, then return either way, so an ad row never reaches the mode branch below.
     */
    override fun onItemClick(view: View?, position: Int, list: CardList?) {

        if (list?.type == 1) {
            if (!ValidateUtils.isEmpty2(list.adImgUrl)) {
                var intent: Intent = Intent(this@CardListActivity, UrlActivity::class.java)
                intent.putExtra("url", list.adHref)
                intent.putExtra("titleName", list.adTitle)
                startActivity(intent)
            }
            return
        }
        // Only mode 1 reacts, and only for a card with isdefault == 1, which opens
        // SettlementActivity with the whole CardList as the "data" extra; in modes 2 and 3 a tap
        // on a normal row does nothing.
        when (listType) {
            1 ->
                if (list?.isdefault == 1) {
                    val intent = Intent(this@CardListActivity, SettlementActivity::class.java)
                    intent.putExtra("data", list)
                    startActivity(intent)
                }
        }
    }

    /**
     * Always stores the card, but only mode 1 updates the views; a null card counts as empty
     * content, so the banner row is hidden and the drag view is hidden too.
     */
    override fun showCard(e: CardList?) {
        currentCard = e

        if(listType == 1){
            if (TextUtils.isEmpty(e?.content)) {
                id_activity_bank_card_ll?.visibility = View.GONE
            }else{
                id_activity_bank_card_tv?.text = e?.content
                id_activity_bank_card_ll?.visibility = View.VISIBLE
            }

            if (e != null) {
                id_activity_apply_dragview?.visibility = View.VISIBLE
                // Glide gets either the drawable id icon_apply_card (when adImgUrl is empty) or
                // the image URL string.
                Glide.with(AppContext.getContext()).load(if (TextUtils.isEmpty(e?.adImgUrl)) R.drawable.icon_apply_card else e?.adImgUrl).into(id_activity_apply_card)
            }else{
                id_activity_apply_dragview?.visibility = View.GONE
            }
        }



    }

    /**
     * Stops the refresh indicator first, then hands the list to the adapter; outside mode 1 the
     * drag view is hidden, because showCard only manages it in mode 1.
     */
    override fun showCardList(list: MutableList<CardList>) {
        id_activity_bank_card_smart_refresh_layout?.finishRefresh()
        adapter?.setData(list)
        if(listType!=1){
            id_activity_apply_dragview?.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_card_list
    }

    /**
     * Opens the URL from ShopPresenter in UrlActivity under the fixed text_winning_lottery title;
     * a null URL is passed on as it is.
     */
    override fun openLotteryUrl(s: String?) {
        var intent: Intent = Intent(this@CardListActivity, UrlActivity::class.java)
        intent.putExtra("url", s)
        intent.putExtra("titleName", AppContext.getContext().resources.getString(R.string.text_winning_lottery))

        startActivity(intent)
    }

    override fun initViews() {
        setLeftButtonIcon(R.drawable.icon_nav_back)
        // A missing extra gives 2, the auth history mode; a value outside 1 to 3 sets no title but
        // still reaches the adapter.
        listType = intent.getIntExtra("type", 2)
        when (listType) {
            1 -> {
                setCenterTitleText(R.string.text_my_card)
                setRightButtonText(resources.getString(R.string.text_add))
                // Only mode 1 gets the right-hand add button, which opens
                // AddSettlementCardActivity.
                setRightButtonListener(View.OnClickListener {
                    this@CardListActivity.openActivity(AddSettlementCardActivity::class.java)  })
            }
            2 -> setCenterTitleText(R.string.text_auth_history)
            3 -> setCenterTitleText(R.string.text_setting_lottery_card)
        }
        adapter = CardListAdapter(this@CardListActivity, this, listType)
        id_activity_bank_card_recycler_view?.layoutManager = LinearLayoutManager(this@CardListActivity, LinearLayoutManager.VERTICAL, false)
        id_activity_bank_card_recycler_view?.adapter = adapter
    }

    override fun initListeners() {
        // A pull-to-refresh reloads the list for the same listType that was read in initViews.
        id_activity_bank_card_smart_refresh_layout?.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                userPresenter?.getCardList(listType)
            }
        })

        // Banner row and drag view open the same page from currentCard, and only when its adImgUrl
        // is not empty, so with a null currentCard a tap does nothing.
        id_activity_bank_card_ll?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(p0: View?) {
                if (!ValidateUtils.isEmpty2(currentCard?.adImgUrl)) {
                    var intent: Intent = Intent(this@CardListActivity, UrlActivity::class.java)
                    intent.putExtra("url", currentCard?.adHref)
                    intent.putExtra("titleName", currentCard?.adTitle)
                    startActivity(intent)
                }
            }

        })

        id_activity_apply_dragview?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(p0: View?) {
                if (!ValidateUtils.isEmpty2(currentCard?.adImgUrl)) {
                    var intent: Intent = Intent(this@CardListActivity, UrlActivity::class.java)
                    intent.putExtra("url", currentCard?.adHref)
                    intent.putExtra("titleName", currentCard?.adTitle)
                    startActivity(intent)
                }
            }
        })
    }

    override fun onNoData() {


    }

    override fun initPresenters() {
        userPresenter = UserPresenter(this, WeakReference(this))
        // The first load starts here, which relies on initViews having already set listType.
        userPresenter?.getCardList(listType)
        // Both presenters watch this activity's lifecycle; the !! is only on values assigned just
        // above.
        lifecycle.addObserver(userPresenter!!)

        shopPresenter = ShopPresenter(this, WeakReference(this))
        lifecycle.addObserver(shopPresenter!!)


    }

    /**
     * Lets the presenter stop the pull-to-refresh indicator without supplying a list.
     */
    override fun finishRefresh() {
        id_activity_bank_card_smart_refresh_layout?.finishRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only userPresenter gets an explicit release; shopPresenter is tied to the activity only
        // through the lifecycle observer.
        userPresenter?.release()
    }

}
