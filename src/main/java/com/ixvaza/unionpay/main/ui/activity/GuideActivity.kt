/*
 * Shows a three-page introduction in a ViewPager under a transparent status bar, then leaves for
 * LoginActivity. onCreate sets the layout and the status bar, builds the three pages into
 * pageViews and binds GuidePagerAdapter, then wires the start button, which sits on the third
 * page. The adapter serves the prebuilt views from pageViews by position instead of inflating new
 * ones. Tapping the start button calls UserPreference.addVersionCode, opens LoginActivity and
 * finishes this activity.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.mine.ui.activity.LoginActivity

class GuideActivity : AppCompatActivity() {
    
    private var viewPager: ViewPager? = null
    private var pagerAdapter: GuidePagerAdapter? = null
    private var startButton: ImageButton? = null
    private var firstPage: View? = null
    private var secondPage: View? = null
    private var thirdPage: View? = null
    /**
     * Holds the pages in display order. The adapter's count and every position come from this
     * list, so it must be filled before the adapter is set.
     */
    private val pageViews: ArrayList<View> = ArrayList()
    
    /**
     * Does nothing below KitKat. From Lollipop on, the app draws the bar background itself, lays
     * content out under the bar and makes the bar transparent. On KitKat only the
     * translucent-status flag is added to the window attributes.
     */
    private fun setTranslucentStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                val decorView = window.decorView
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)//由应用绘制系统栏背景
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE //布局延伸到状态栏下
                window.statusBarColor = Color.TRANSPARENT  //设置状态栏透明
            } else {
                val window = activity.window
                val localLayoutParams = window.attributes
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or localLayoutParams.flags
                window.attributes = localLayoutParams
            }
        }
    }
    
    fun initViews() {
        firstPage = View.inflate(this, R.layout.guide_layout, null)
        secondPage = View.inflate(this, R.layout.guide_layout_two, null)
        thirdPage = View.inflate(this, R.layout.guide_layout_three, null)
        
        // Only the third layout is searched for btnClick. If it is not found, startButton stays
        // null and setupListeners attaches no listener.
        startButton = thirdPage?.findViewById(R.id.btnClick)
        
        // View.inflate returns the inflated root view, so these non-null checks pass. Each page is
        // added once, in display order.
        pageViews.add(firstPage!!)
        pageViews.add(secondPage!!)
        pageViews.add(thirdPage!!)
        
        viewPager = findViewById(R.id.view_pager)
        pagerAdapter = GuidePagerAdapter()
        viewPager?.adapter = pagerAdapter
    }
    
    fun setupListeners() {
        startButton?.setOnClickListener {
            
            // Disabling the button at once keeps a second tap from starting LoginActivity again
            // before finish takes effect.
            startButton?.isClickable = false
            startButton?.isEnabled = false
            UserPreference.addVersionCode()
            val intent = Intent(this@GuideActivity, LoginActivity::class.java)
            startActivity(intent)
            this@GuideActivity.finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_layout)
        setTranslucentStatusBar(this)
        initViews()
        setupListeners()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the page backgrounds on destroy releases each page's reference to its
        // background drawable.
        firstPage?.setBackgroundResource(0)
        secondPage?.setBackgroundResource(0)
        thirdPage?.setBackgroundResource(0)
    }
    
    private inner class GuidePagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return pageViews.size
        }
        
        /**
         * Each page view is also its own key, so a view matches only itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
        
        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
         * rebuild it.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
        
        /**
         * Returning null saves no adapter state, so nothing is restored when the pager is
         * recreated.
         */
        override fun saveState(): Parcelable? {
            return null
        }
        
        override fun destroyItem(collection: View, position: Int, view: Any) {
            (collection as ViewPager).removeView((pageViews[position]))
        }
        
        override fun instantiateItem(collection: View, position: Int): Any {
            (collection as ViewPager).addView(pageViews[position], 0)
            return pageViews[position]
        }
    }
}
