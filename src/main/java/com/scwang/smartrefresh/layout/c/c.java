/*
 * Attaches the given listener to each direct AppBarLayout child of a CoordinatorLayout, so every
 * offset change reports whether the bar is at either end of its travel.
 */
package com.scwang.smartrefresh.layout.c;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.b.a_2;

/**
 * AppBarLayout - 助手
 */
public class c {

	/**
	 * 绑定offset事件
	 */
	public static void a(View layout, i refreshKernel, final a_2 listener){
		// Catching Throwable means any error or exception here leaves the layout unbound without
		// reaching the caller. Other view types are ignored.
		try {
			if (layout instanceof CoordinatorLayout) {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) layout;
                refreshKernel.a().e(false);
                a(coordinatorLayout, listener);
            }
		}catch (Throwable ignored){
		}
	}

	private static void a(ViewGroup viewGroup, final a_2 listener) {
		int childCount = viewGroup.getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof AppBarLayout) {
				((AppBarLayout)view).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
					@Override
					public void onOffsetChanged(AppBarLayout appBarLayout, int state) {
						// Offset 0 makes the first flag true. With a scroll range of 200, offset
						// -200 gives 0 <= 0, so the second flag is true.
						listener.a(state >= 0, state + appBarLayout.getTotalScrollRange() <= 0);
					}
				});
			}
		}
	}

}
