/*
 * Decides whether a view, or the view under a touch point inside it, can still scroll up or down.
 * The single-view checks use canScrollVertically on API 14 and later, and list or scrollY tests
 * before that. The point-based checks recurse into the child under the point, shifting the point
 * into child space and restoring it afterwards.
 */
package com.scwang.smartrefresh.layout.c;

import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Scroll Helper
 */
public class d {

    /**
     * True means the content can still scroll up. Below API 14, a list qualifies when its first
     * visible position is past 0 or its first child's top sits above the top padding.
     */
    public static boolean a(@NonNull View contentView) {// must be @NonNull
        if (Build.VERSION.SDK_INT < 14) {
            if (contentView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) contentView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || (absListView.getChildAt(0).getTop()) < absListView.getPaddingTop());
            } else {
                return (contentView.getScrollY() > 0);
            }
        } else {
            return contentView.canScrollVertically(-1);
        }
    }

    public static boolean a(@NonNull View frameLayout, PointF downPoint) {
        // A visible view that can still scroll up ends the search with false. Otherwise the
        // last-drawn child holding the point decides, and a miss or a non-group view gives true.
        if (a(frameLayout) && frameLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (frameLayout instanceof ViewGroup && downPoint != null) {
            final ViewGroup viewGroup = ((ViewGroup) frameLayout);
            int count = viewGroup.getChildCount();
            final PointF offset = new PointF();
            for (; count > 0; count--) {
                View child = viewGroup.getChildAt(count - 1);
                if (a(viewGroup, child, downPoint.x, downPoint.y, offset)) {
                    downPoint.offset(offset.x, offset.y);
                    boolean value = a(child, downPoint);
                    // Undoing the shift leaves the caller's PointF as it was passed in.
                    downPoint.offset(-offset.x, -offset.y);
                    return value;
                }
            }
        }
        return true;
    }

    public static boolean a(@NonNull View listContent, PointF downPoint, boolean checkAllMode) {
        if (b(listContent) && listContent.getVisibility() == View.VISIBLE) {
            return false;
        }
        // Children are searched first to last, and only when e.b(listContent) is false. If none
        // holds the point, checkAllMode true gives true; otherwise the upward check a(listContent)
        // decides.
        if (listContent instanceof ViewGroup && downPoint != null && !e.b(listContent)) {
            final ViewGroup viewGroup = ((ViewGroup) listContent);
            int count = viewGroup.getChildCount();
            final PointF offset = new PointF();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (a(viewGroup, child, downPoint.x, downPoint.y, offset)) {
                    downPoint.offset(offset.x, offset.y);
                    boolean value = a(child, downPoint, checkAllMode);
                    downPoint.offset(-offset.x, -offset.y);
                    return value;
                }
            }
        }
        return checkAllMode || a(listContent);
    }

    /**
     * 根据坐标是否落在此 View 上
     */
    public static boolean a(@NonNull View group, @NonNull View child, float x, float y, PointF point) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        float[] localXY = {x, y};
        // Adding the parent's scroll and subtracting the child's edge moves the point into child
        // space. For x 50, scrollX 0 and left 30, this gives 20, which is a hit if the width
        // exceeds 20; point then holds -30.
        localXY[0] += group.getScrollX() - child.getLeft();
        localXY[1] += group.getScrollY() - child.getTop();
        boolean isInView = localXY[0] >= 0 && localXY[1] >= 0 && localXY[0] < child.getWidth() && localXY[1] < child.getHeight();
        if (isInView && point != null) {
            point.set(localXY[0] - x, localXY[1] - y);
        }
        return isInView;
    }

    /**
     * Downward counterpart of the upward check, using canScrollVertically(1) on API 14 and later.
     */
    public static boolean b(@NonNull View contentView) {// must be @NonNull
        if (Build.VERSION.SDK_INT < 14) {
            if (contentView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) contentView;
                final int count = absListView.getChildCount();
                return count > 0
                        && (absListView.getLastVisiblePosition() < count - 1
                        || (absListView.getChildAt(count - 1).getBottom()) > absListView.getPaddingBottom());
            } else {
                return (contentView.getScrollY() < 0);
            }
        } else {
            return contentView.canScrollVertically(1);
        }
    }

}
