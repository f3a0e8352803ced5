package com.health.client.common.view.tdialog.base;

import android.util.SparseArray;
import android.view.View;

/**
 * TDialog 自定义布局的 ViewHolder：按 id 找到并缓存布局里的 View。
 */
public class BindViewHolder {
    private final View bindView;
    private final SparseArray<View> views = new SparseArray<>();

    public BindViewHolder(View bindView) {
        this.bindView = bindView;
    }

    /**
     * The view with this id in the dialog's layout, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = bindView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
