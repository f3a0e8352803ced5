/*
 * Binds patient names into rows and highlights one of them: the row whose index matches the value
 * given to setPosition gets the checked-item drawable, and every other row gets a transparent
 * background, which also clears a highlight left on a recycled view. The default of -1 matches no
 * row, so nothing is highlighted until setPosition is called and the list is refreshed.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PatientAdapter extends CommonAdapter<UserInfo> {
    private int mPosition = -1;
    public PatientAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, UserInfo personInfo, int position) {

        holder.setText(R.id.tv_member_item, personInfo.getName());

        if (mPosition == position) {
            Drawable background = holder.itemView.getContext().getResources().getDrawable(R.drawable.window_appoint_item_checked);
            holder.getConvertView().setBackground(background);
        }else{

            holder.getConvertView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
