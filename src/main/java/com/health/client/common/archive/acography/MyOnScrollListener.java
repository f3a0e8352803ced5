package com.health.client.common.archive.acography;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 联动滚动用的监听：只在用户拖动某一行时挂在那一行上，滚动停止后自动移除自己。
 * Subclasses pass each scroll delta on to the other rows; because the listener is gone once the
 * row is idle, the rows they scroll do not echo the movement back.
 */
public class MyOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this);
        }
    }
}
