/*
 * Shows task tags in a RecyclerView, with each entry's tagsType choosing the row layout.
 * getItemViewType returns tagsType, and onCreateViewHolder inflates the task non-execution layout
 * for types 0, 2 and 4 and the occupy/finish layout for types 1, 3 and 5. Binding writes no data
 * into the views and only logs the type.
 */
package com.health.rehabair.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.TaskEntity;

import java.util.List;

public class MainListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "MainListAdapter";
    private final LayoutInflater mLayoutInflater;
    Context mContext;
    List<TaskEntity.TagsEntity> mEntityList;

    public MainListAdapter(Activity context, List<TaskEntity.TagsEntity> entityList) {
        mEntityList = entityList;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        // A null list is accepted here, and getItemCount then reports zero.
        if (mEntityList != null) {
            for (int i = 0; i < mEntityList.size(); i++) {
                Log.d(TAG, "mEntityList:" + mEntityList.get(i));
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG, "viewType = [" + viewType + "]");
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == 0) {
            // The even types inflate without a parent, while the odd types pass parent with
            // attachToRoot false so the parent can supply layout params without attaching the
            // view.
            view = mLayoutInflater.inflate(R.layout.main_list_item_task_non_execution, null);
            holder = new MyViewHolder(view);
            return holder;
        } else if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.main_list_item_occupy_finish, parent, false);
            holder = new MyOccupyHolder(view);
            return holder;
        } else if (viewType == 2) {
            view = mLayoutInflater.inflate(R.layout.main_list_item_task_non_execution, null);
            holder = new MyViewHolder(view);
            return holder;
        } else if (viewType == 3) {
            view = LayoutInflater.from(mContext).inflate(R.layout.main_list_item_occupy_finish, parent, false);
            holder = new MyOccupyHolder(view);
            return holder;
        } else if (viewType == 4) {
            view = mLayoutInflater.inflate(R.layout.main_list_item_task_non_execution, null);
            holder = new MyViewHolder(view);
            return holder;
        } else if (viewType == 5) {
            view = LayoutInflater.from(mContext).inflate(R.layout.main_list_item_occupy_finish, parent, false);
            holder = new MyOccupyHolder(view);
            return holder;
        }


        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        Log.d(TAG, "viewType:" + itemViewType);
    }

    @Override
    public int getItemCount() {
        return mEntityList == null ? 0 : mEntityList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // tagsType passes through unchanged: cases 0 to 5 assign the same value back and any other
        // value is returned as is, so it must match the types handled in onCreateViewHolder.
        int viewType = mEntityList.get(position).tagsType;
        switch (viewType) {
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
            case 3:
                viewType = 3;
                break;
            case 4:
                viewType = 4;
                break;
            case 5:
                viewType = 5;
                break;
        }
        return viewType;
    }


    /**
     * Both holder classes only wrap the inflated view and look up no child views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class MyOccupyHolder extends RecyclerView.ViewHolder {
        public MyOccupyHolder(View itemView) {
            super(itemView);
        }
    }
}
