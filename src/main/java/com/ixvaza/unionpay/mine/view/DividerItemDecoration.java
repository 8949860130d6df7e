/*
 * Draws the theme's listDivider drawable after each visible child of a RecyclerView. In vertical
 * mode it goes below each child; otherwise it goes to the right. getItemOffsets loads the drawable
 * from the theme on its first call and reserves matching space after each item. onDraw then paints
 * the dividers into that space. The orientation field starts at 0, which equals
 * LinearLayoutManager.HORIZONTAL, and no shown code assigns it, so the horizontal branches run.
 */
package com.ixvaza.unionpay.mine.view;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single attribute looked up in the context's theme; index 0 of the resulting TypedArray is
     * the divider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Null until getItemOffsets first runs, and both draw methods use it without a null check.
     */
    private Drawable divider;

    private int orientation;

    /**
     * Each divider spans the list's width inside its padding. It starts at the child's bottom plus
     * its bottom margin. For example, a child bottom of 200, a margin of 8 and a divider height of
     * 2 give top 208 and bottom 210.
     */
    public void drawVertical(Canvas canvas, RecyclerView recyclerView) {
        final int left = recyclerView.getPaddingLeft();
        final int right = recyclerView.getWidth() - recyclerView.getPaddingRight();

        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);

            new RecyclerView(recyclerView.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;

            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);

        }
    }

    /**
     * Each divider fills the list's height inside its padding. It starts at the child's right edge
     * plus its right margin.
     */
    public void drawHorizontal(Canvas canvas, RecyclerView recyclerView) {
        final int top = recyclerView.getPaddingTop();
        final int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();

        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (divider == null) {
            final TypedArray a = parent.getContext().obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            // The TypedArray must be recycled once the drawable has been read.
            a.recycle();
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }


    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
