package com.health.client.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that measures every row, so a RecyclerView inside a ScrollView is as tall
 * (or, horizontally, as wide) as all its items together and the outer view does the scrolling.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    private final Rect mDecorInsets = new Rect();

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    /**
     * Adds up the rows along the orientation and takes the widest (tallest) one across it,
     * plus padding. An EXACTLY spec still wins.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            int[] size = measureRow(recycler, i, widthSpec, heightSpec);
            if (getOrientation() == VERTICAL) {
                width = Math.max(width, size[0]);
                height += size[1];
            } else {
                width += size[0];
                height = Math.max(height, size[1]);
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) {
            width = View.MeasureSpec.getSize(widthSpec);
        }
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Measures the row at position with its margins and item decorations; {width, height}.
     */
    private int[] measureRow(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec) {
        View view = recycler.getViewForPosition(position);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        calculateItemDecorationsForChild(view, mDecorInsets);
        int horizontal = lp.leftMargin + lp.rightMargin + mDecorInsets.left + mDecorInsets.right;
        int vertical = lp.topMargin + lp.bottomMargin + mDecorInsets.top + mDecorInsets.bottom;
        int childWidthSpec = getChildMeasureSpec(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getMode(widthSpec),
                getPaddingLeft() + getPaddingRight() + horizontal, lp.width, canScrollHorizontally());
        int childHeightSpec = getChildMeasureSpec(View.MeasureSpec.getSize(heightSpec), View.MeasureSpec.getMode(heightSpec),
                getPaddingTop() + getPaddingBottom() + vertical, lp.height, canScrollVertically());
        view.measure(childWidthSpec, childHeightSpec);
        int[] size = {view.getMeasuredWidth() + horizontal, view.getMeasuredHeight() + vertical};
        recycler.recycleView(view);
        return size;
    }
}
