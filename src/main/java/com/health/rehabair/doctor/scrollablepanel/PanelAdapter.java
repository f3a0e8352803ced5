/*
 * Contract for a two-dimensional panel: subclasses create holders, bind them by row and column,
 * and report grid size.
 */
package com.health.rehabair.doctor.scrollablepanel;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PanelAdapter {

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /**
     * Default: one view type for every cell.
     */
    public int getItemViewType(int row, int column) {
        return 0;
    }
}
