/*
 * Maps an item view and a view type to the binder that fills it.
 */
package com.health.client.common.scheme.treeview.base;

import android.view.View;

public abstract class BaseNodeViewFactory {

    public abstract BaseNodeViewBinder getNodeViewBinder(View view, int viewType);
}
