// Stand-in for FlycoTabLayout's SlidingTabLayout (not served): the support library's TabLayout with Flyco's setViewPager.
package com.flyco.tablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A tab strip with one tab per page of the pager, titled by the adapter's page titles.
 */
public class SlidingTabLayout extends TabLayout {

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        // A null pager, or one without an adapter, is accepted in this stub, unlike Flyco's
        // SlidingTabLayout, which throws IllegalStateException.
        setupWithViewPager(viewPager);
    }
}
