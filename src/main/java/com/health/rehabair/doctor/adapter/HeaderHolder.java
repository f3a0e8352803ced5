/*
 * Holds the views of one section header row of a RecyclerView, looking up its title text and
 * open/close image once here so that binding only sets them.
 */
package com.health.rehabair.doctor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;

/**
 * 工作台分组列表的分组标题(hotel_title_item)：标题文字和折叠/展开按钮。
 * HotelEntityAdapter shows the button only on the today-plan section.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView openView;

    /**
     * itemView must be the inflated header layout that contains both ids.
     */
    public HeaderHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_section_title);
        openView = itemView.findViewById(R.id.iv_section_open);
    }
}
