/*
 * Binds each RehabItemInfo to a search-result row: the item name, and a catalog line built from
 * the category name and the regimen name.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SearchServiceListAdapter extends CommonAdapter<RehabItemInfo> {

    public SearchServiceListAdapter(Context context, int layoutId, List<RehabItemInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, RehabItemInfo regimenInfo, int position) {
        String name = regimenInfo.getName();
        if(!TextUtils.isEmpty(name)){
            holder.setText(R.id.tv_search_name,name);
        }else{
            // An empty name is still written, so a recycled row does not keep old text.
            holder.setText(R.id.tv_search_name,"");
        }
        String categoryName = regimenInfo.getCategoryName();
        String regimenName = regimenInfo.getRegimenName();
        // Category "A" with regimen "B" shows "A / B"; category "A" with an empty regimen shows
        // "A".
        if(!TextUtils.isEmpty(regimenName)){
            regimenName = " / "+regimenName;
        }else{
            regimenName = "";
        }
        if(!TextUtils.isEmpty(categoryName)){
            holder.setText(R.id.tv_search_catalog,categoryName+regimenName);
        }else{
            // Without a category the catalog line is blank, even when a regimen name exists.
            holder.setText(R.id.tv_search_catalog,"");
        }
    }
}
