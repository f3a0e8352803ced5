/*
 * Callback that gets the holder, the clicked view and its owning dialog, so the handler can reach
 * other views or close the dialog.
 */
package com.health.client.common.view.tdialog.listener;

import android.view.View;

import com.health.client.common.view.tdialog.TDialog;
import com.health.client.common.view.tdialog.base.BindViewHolder;

/**
 * 自定义View中组件的点击事件监听接口
 */

public interface OnViewClickListener {

    void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog);
}
