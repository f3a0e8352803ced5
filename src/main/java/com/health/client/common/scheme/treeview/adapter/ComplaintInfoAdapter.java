/*
 * Binds each SchemeSubjective in the caller's list to a row of the caller's layout: its content
 * goes into tv_content, tv_copy_content is hidden and iv_delete is shown. The raw List must hold
 * SchemeSubjective objects.
 */
package com.health.client.common.scheme.treeview.adapter;

import android.content.Context;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.rehab.SchemeSubjective;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ComplaintInfoAdapter extends CommonAdapter<SchemeSubjective> {


    public ComplaintInfoAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, SchemeSubjective t, int position) {
        holder.setVisible(R.id.tv_copy_content,false);
        holder.setVisible(R.id.iv_delete,true);
        holder.setText(R.id.tv_content,t.getContent());
    }
}
