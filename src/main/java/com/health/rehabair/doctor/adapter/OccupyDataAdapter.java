/*
 * Lists occupy types as checkable rows, where each row's checked state follows the type's
 * isChecked flag. The row at the position given to setPosition gets the highlighted background,
 * and every other row gets back the background its view had when first bound.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.OccupyType;
import com.health.rehabair.doctor.view.ChoiceItemLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class OccupyDataAdapter extends CommonAdapter<OccupyType> {
    private int mPosition = -1;

    public OccupyDataAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    public void setPosition(int position) {
        mPosition = position;

    }

    @Override
    protected void convert(ViewHolder holder, OccupyType occupyType, int position) {

        holder.setText(R.id.tv_member_item, occupyType.getTypeName());
        ChoiceItemLayout itemView = (ChoiceItemLayout) holder.itemView;
        itemView.setChecked(occupyType.isChecked());

        View convertView = holder.getConvertView();
        // The view's first background is stored once in a tag keyed by tv_member_item, so later
        // binds can restore it after a highlight replaced it; wrapping it in an array keeps a null
        // background distinct from a tag that was never set.
        if (convertView.getTag(R.id.tv_member_item) == null) {
            convertView.setTag(R.id.tv_member_item, new Drawable[]{convertView.getBackground()});
        }
        Drawable originalBackground = ((Drawable[]) convertView.getTag(R.id.tv_member_item))[0];
        if (mPosition == position) {
            Drawable background = holder.itemView.getContext().getResources().getDrawable(R.drawable.window_appoint_item_checked);
            holder.getConvertView().setBackground(background);
        } else {
            convertView.setBackground(originalBackground);
        }
    }
}
