/*
 * Lists the rehab appointments for one day, or for every loaded day with a date header before each
 * day's group, on a ListView without click handling. The entries come from the workspace list that
 * the engine's workspace manager holds. updateList keeps only usable type 1 entries and parses
 * each one's JSON content into an AppointInfo. It puts a header String and a RehabPlanItem for
 * each kept entry into mRows, which the inner Adapter reads directly. The list is built once in
 * onCreate and rebuilt on every successful workspace-show message.
 */
package com.health.client.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.view.MainWorkView;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一天的作业：会员时间线上这一天的康复计划(预约)，每项一行(MainWorkView：医生、预期开始、时长、地点、执行状态)。
 * Extra "time" is the day (yyyy-MM-dd) of the tapped timeline row. The plans are the timeline's
 * type 1 workspace entries of that day, grouped by the entry's update day as UserInfoFragment
 * groups them for WorkspaceMgr.setRehabPlanMap. With no day, every loaded day is listed under
 * its date (RecentWorkListActivity).
 */
public class WorkListActivity extends BaseActivity {

    /**
     * Row view types; they must stay within 0 and getViewTypeCount() - 1 for BaseAdapter, and
     * VIEW_WORK is also handed to each RehabPlanItem.
     */
    private static final int VIEW_DAY = 0;
    private static final int VIEW_WORK = 1;

    private ListView mListView;
    private View mEmpty;
    /** A String is a day title, a RehabPlanItem one appointment. */
    private final List<Object> mRows = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Set once in onCreate; null or empty switches updateList into all-days mode with headers.
     */
    private String mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_list);
        // Read before initTitle because the title depends on it; subclasses can override getDay to
        // choose the day.
        mDay = getDay();
        initTitle(TextUtils.isEmpty(mDay) ? "近期工作" : mDay + " 作业");
        mListView = (ListView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.tv_empty);
        mAdapter = new Adapter(this);
        mListView.setAdapter(mAdapter);
        // The first build uses whatever entries the manager holds now; later builds come from the
        // message receiver.
        updateList();
    }

    /** The day to show; null or "" shows all loaded days. */
    protected String getDay() {
        return getIntent().getStringExtra("time");
    }

    @Override
    public void onRegisterMsgReceiver() {
        // The timeline reloads its entries after diary and comment changes.
        registerMsgReceiver(CommonAPI.API_USER_WORKSPACE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A failed message leaves the current rows as they are.
                if (isMsgOK(msg)) {
                    updateList();
                }
            }
        });
    }

    private void updateList() {
        // Rebuilt from scratch each time, so repeated messages never duplicate rows.
        mRows.clear();
        boolean allDays = TextUtils.isEmpty(mDay);
        List<WorkspaceInfo> list = BaseEngine.singleton().getWorkspaceMgr().getWorkspaceInfoList();
        Gson gson = GsonUtil.createGson();
        // A header is added only when the day differs from the previous kept entry's day, so
        // headers follow list order. Days A, A, B give A, plan, plan, B, plan, while A, B, A give
        // three headers.
        String lastDay = null;
        if (list != null) {
            for (WorkspaceInfo info : list) {
                String content = info.getContent();
                // An entry is skipped if its type is not 1, its content is empty or the literal
                // "null", or its update time is missing or shorter than the 10 characters the
                // substring below needs.
                if (info.getType() == null || info.getType() != 1 || TextUtils.isEmpty(content)
                        || "null".equals(content) || info.getUpdateTime() == null
                        || info.getUpdateTime().length() < 10) {
                    continue;
                }
                // The date part of a "yyyy-MM-dd HH:mm:ss" style time, compared as plain text with
                // mDay.
                String day = info.getUpdateTime().substring(0, 10);
                if (!allDays && !day.equals(mDay)) {
                    continue;
                }
                AppointInfo appointInfo;
                // Content that Gson cannot parse skips this entry instead of failing the whole
                // list.
                try {
                    appointInfo = gson.fromJson(content, AppointInfo.class);
                } catch (Exception e) {
                    continue;
                }
                if (appointInfo == null) {
                    continue;
                }
                // Only all-days mode gets headers; a single day's title is already in the action
                // bar.
                if (allDays && !day.equals(lastDay)) {
                    mRows.add(day);
                    lastDay = day;
                }
                mRows.add(new RehabPlanItem(appointInfo, day, 1, VIEW_WORK));
            }
        }
        // The empty view shows when no entry survived the filters, including when the manager's
        // list is null.
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Has no copy of its own; it reads the activity's mRows, so it only changes after updateList
     * calls notifyDataSetChanged.
     */
    private class Adapter extends BaseAdapter {
        private final Context mContext;

        Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position) instanceof String ? VIEW_DAY : VIEW_WORK;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row, header or plan, is disabled, so the list offers no item clicks or
            // selection.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = mRows.get(position);
            if (row instanceof String) {
                // ListView only passes a convertView of the same view type, so a recycled view
                // here is a header TextView.
                TextView tv = (TextView) convertView;
                if (tv == null) {
                    tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_work_day, parent, false);
                }
                tv.setText((String) row);
                return tv;
            }
            // A recycled view here is always a plan row, for the same reason.
            MainWorkView view = (MainWorkView) convertView;
            if (view == null) {
                view = (MainWorkView) LayoutInflater.from(mContext).inflate(R.layout.item_work_list, parent, false);
            }
            // MainWorkView leaves the location as it was when the plan has no task items.
            ((TextView) view.findViewById(R.id.tv_location)).setText("");
            // false: one appointment with its execution tag, not the timeline's "N个作业" summary.
            view.setInfo((RehabPlanItem) row, false);
            return view;
        }
    }
}
