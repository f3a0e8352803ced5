/*
 * Callback that hands the dialog's view holder to the caller for binding.
 */
package com.health.client.common.view.tdialog.listener;

import com.health.client.common.view.tdialog.base.BindViewHolder;

/**
 * 绑定自定义View的接口
 */

public interface OnBindViewListener {

    void bindView(BindViewHolder viewHolder);
}
