/*
 * Callback interface with two no-argument methods, one for each scroll direction, called by
 * whatever detects the scrolling.
 */
package com.health.rehabair.doctor.view;

public interface OnDetectScrollListener {

    public void onUpScrolling();

    public void onDownScrolling();
}
