/*
 * Binds each UserInfo to a search-result row through CommonAdapter's convert callback, writing the
 * name and the phone into their text views.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SearchListAdapter extends CommonAdapter<UserInfo> {

    public SearchListAdapter(Context context, int layoutId, List<UserInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, UserInfo userInfo, int position) {
        String name = userInfo.getName();
        // An empty name is written as an empty string instead of being skipped, because recycled
        // rows would otherwise keep the previous user's name.
        if(!TextUtils.isEmpty(name)){
            holder.setText(R.id.tv_search_name,name);
        }else{
            holder.setText(R.id.tv_search_name,"");
        }
        String phone = userInfo.getPhone();
        if(!TextUtils.isEmpty(phone)){
            holder.setText(R.id.tv_search_phone,phone);
        }else{
            // A missing or empty phone shows the fixed placeholder text instead of a blank.
            holder.setText(R.id.tv_search_phone,"暂无");
        }
    }
}
