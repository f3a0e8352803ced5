/*
 * Passes another screen's activity result, with its codes, to a tab.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;

//接收其他界面返回数据的回调接口
public interface OnTabActivityResultListener {
    void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
