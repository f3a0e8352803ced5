/*
 * Shows selectable member names: each row's ChoiceItemLayout checked state follows the member's
 * isChecked flag, and the one row whose index equals the value given to setPosition gets the
 * highlighted background. The highlight moves only after setPosition is called and the adapter is
 * refreshed.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.MemberInfo;
import com.health.rehabair.doctor.view.ChoiceItemLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MemberAdapter extends CommonAdapter<MemberInfo> {
    /**
     * -1 matches no adapter position, so no row is highlighted at first.
     */
    private int mPosition = -1;

    public MemberAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MemberInfo personInfo, int position) {

        holder.setText(R.id.tv_member_item, personInfo.getName());
        ChoiceItemLayout itemView = (ChoiceItemLayout) holder.itemView;
        itemView.setChecked(personInfo.isChecked());

        if (mPosition == position) {
            Drawable background = holder.itemView.getContext().getResources().getDrawable(R.drawable.window_appoint_item_checked);
            holder.getConvertView().setBackground(background);
        } else {
            // Clearing the background on every other row stops a recycled view from keeping an
            // earlier highlight.
            holder.getConvertView().setBackground(null);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
