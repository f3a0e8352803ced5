/*
 * Shows the doctor's upcoming booking and occupied workspace entries in a pull-to-refresh list. On
 * create it draws whatever list DoctorMgr already holds and then always asks DoctorMgr for fresh
 * data. The reply comes back as the "/workspace/future/show" message, whose listener marks loading
 * finished and, on success, rebuilds mItems from DoctorMgr's list. The inner adapter reads the
 * inherited mItems directly, so replacing mItems and notifying the adapter is all a refresh needs.
 * A pull gesture starts a new request only while the state is GET_FINISH, so requests never
 * overlap.
 */
package com.health.rehabair.doctor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.RefreshableView;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.DoctorMgr;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;
import com.health.rehabair.doctor.view.MainListOccupyItemView;
import com.health.rehabair.doctor.view.RecentPlanListItemView;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.ArrayList;
import java.util.List;

public class RecentPlanActivity extends BaseListActivity implements RefreshableView.RefreshListener {
    /**
     * These values are both the type stored in each AppointPlanInfoItem and the adapter's view
     * type, so they must stay below getViewTypeCount() (3).
     */
    public final static int TYPE_APPOINT = 0;
    public final static int TYPE_OCCUPY = 1;

    private DoctorMgr mDoctorMgr;
    private String mDoctorID;

    private MainAdapter mMainAdapter;
    /**
     * Snapshot of DoctorMgr's future list, re-read on every updateList call.
     */
    private List<WorkspaceInfo> mInfoPlanFutureList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_plan);
        // initView must run first because initData may call updateList, which sets the adapter on
        // mListView.
        initView();
        initData();
    }

    private void initView() {
        initTitle("近期工作");
        mListView = (ListView) findViewById(R.id.list);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
    }

    private void initData(){
        mDoctorMgr = MyEngine.singleton().getDoctorMgr();

        // With no cached entries the screen waits in GET_FOR_FIRST; otherwise cached entries are
        // shown at once and the state is GET_FINISH, which lets pull-to-refresh work before the
        // first reply.
        List<WorkspaceInfo> list = mDoctorMgr.getSchedulesInfoPlanFutureList();
        if (list == null || list.isEmpty()) {
            setState(BaseConstant.GET_FOR_FIRST,    //
                    false, true);
        } else {
            updateList();
            setState(BaseConstant.GET_FINISH,    //
                    false, false);
        }
        mDoctorID = MyEngine.singleton().getConfig().getDoctorID();;
        // The request is sent even when cached data was shown; its result is handled by the
        // listener registered in onRegisterMsgReceiver.
        mDoctorMgr.getDoctorSchedulePlanFutureListShow(mDoctorID);
    }

    private void updateList(){
        Log.d("recent", "updateList() called");
        mInfoPlanFutureList =  MyEngine.singleton().getDoctorMgr().getSchedulesInfoPlanFutureList();
        List<BaseItem> items = new ArrayList<BaseItem>();
        // Only the first element is null-checked here; an empty or null list leaves items empty.
        if(mInfoPlanFutureList != null && mInfoPlanFutureList.size() > 0 && mInfoPlanFutureList.get(0) != null ){
            int cnt = mInfoPlanFutureList.size();
            for (int i = 0; i < cnt; i++) {
                WorkspaceInfo info = mInfoPlanFutureList.get(i);
                Gson gson = new Gson();
                // Entries whose type is neither BOOKING nor OCCUPY are dropped, e.g. types
                // BOOKING, other, OCCUPY give two rows.
                if(info.getType() == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()){    //Appoint Plan
                    items.add(new AppointPlanInfoItem(info, TYPE_APPOINT));
                }else if(info.getType() == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()){  //Occupy Plan
                    items.add(new AppointPlanInfoItem(info, TYPE_OCCUPY));
                }

            }
        }
        mItems = items;

        // The adapter is created once; later calls only notify it, since it reads mItems at draw
        // time.
        if (mMainAdapter == null) {
            mMainAdapter = new MainAdapter(this);
            mListView.setAdapter(mMainAdapter);
        } else {
            mMainAdapter.notifyDataSetChanged();
        }

        boolean b = true;
        if (mItems == null || mItems.size() <= 0) b = false;
        setEmptyVisible(false, false);
    }


    @Override
    public void onDoRefresh(RefreshableView view) {
        // In any other state a request is already running, so the gesture is ignored;
        // GET_FOR_REFRESH then blocks further pulls until the reply sets GET_FINISH.
        if (mState == BaseConstant.GET_FINISH) {
            mDoctorMgr.getDoctorSchedulePlanFutureListShow(mDoctorID );
            setState(BaseConstant.GET_FOR_REFRESH, true, false);
        }
    }

    class MainAdapter extends BaseAdapter {
        private Context mContext;

        public MainAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return null == mItems ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (null != mItems && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (null == item) return null;
            // Reused views match the item's layout because getItemViewType returns item.type, so
            // the list only offers a convertView inflated for the same type.
            if (null == convertView) {
                if (item.type == TYPE_APPOINT) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.recent_plan_list_item, parent, false);
                } else if (item.type == TYPE_OCCUPY) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_item_occupy, parent, false);
                } else {
                    convertView = null;
                }
            }
            // Every item built in updateList is an AppointPlanInfoItem, so this cast holds for
            // both types.
            AppointPlanInfoItem info = (AppointPlanInfoItem) item;
            if (item.type == TYPE_APPOINT) {
                ((RecentPlanListItemView) convertView).setInfo(info,position);
            } else if (item.type == TYPE_OCCUPY) {
                ((MainListOccupyItemView) convertView).setInfo(info);
            }

            return convertView;
        }
    }


    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/workspace/future/show", new BaseMsgLooper.OnMsgListener() {


            @Override
            public void onMsg(Message msg) {
                // The state is set to GET_FINISH before the result check, so a failed reply still
                // re-enables refresh but leaves the shown list unchanged.
                setState(BaseConstant.GET_FINISH, false, false);
                if(BaseActivity.isMsgOK(msg)){
                    updateList();
                }
            }
        });
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String msg, Bitmap bitmap) {
    }

    @Override
    protected void onImageLoaded(View view, int position, String msg, int column, Bitmap bitmap) {
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }
}
