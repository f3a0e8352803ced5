/*
 * Shows a patient's diagnoses and lets the user add them, delete them or promote one to the main
 * diagnosis. On create it works out the patient id and the doctor id, then asks the diagnosis
 * manager for the list. The API_DIAGNOSIS_USESR_SHOW reply calls updateList, which copies the
 * manager's cached list into mDataList and installs a fresh adapter. The title-bar button opens
 * DiagnosisEntrySearchActivity, and the disease it returns becomes a new DiagnosisInfo that is
 * sent to the server and also appended locally. For specialist clients a long press opens a dialog
 * that edits mDataList in place, re-sorts it and sends the whole list back through
 * requestDiagnosisInfoListUpdate.
 */
package com.health.client.common.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.DiagnosisItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.diagnosis.DiagnosisInfo;
import com.jalvofen.health.core.domain.diagnosis.DiseaseCode;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//诊断录入
public class DiagnosisEntryListActivity extends BaseListActivity {

    /**
     * Request code matched in onActivityResult to recognise the result coming back from the
     * disease search screen.
     */
    private static final int SELECT_DISEASE_CODE_REQUEST_CODE = 1000;
    private RecyclerView rvDiagnosisList;
    /**
     * Rows the adapter shows. Every adapter built here is given this same list instance, so edits
     * made here or through removeData are what the screen draws.
     */
    private List<DiagnosisItem> mDataList;
    /**
     * Last list read from the diagnosis manager in updateList. It stays null until the first list
     * reply arrives, and it is handed to the search screen as it is.
     */
    private List<DiagnosisInfo> diagnosisInfoList;
    private MyDiagnosisListAdapter myDiagnosisListAdapter;
    /**
     * Filled from the cached doctor info in initData and stamped on each new diagnosis; it stays
     * null when no doctor info is cached.
     */
    private String doctorId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_entry_list);
        initTitle("诊断录入");
        // initData must run before initView because the adapter is built around mDataList, which
        // initData creates.
        initData();
        initView();
    }

    private void initData() {
        mDataList = new ArrayList<>();
        // An explicit "patient_id" extra takes priority; otherwise the cached user's id is used.
        // If neither exists, userId stays null and the list request below is still made with it.
        String patientId = getIntent().getStringExtra("patient_id");
        if (TextUtils.isEmpty(patientId)) {
            //用户获取userId直接先从本地缓存中获取
            UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            if (userInfo != null) {
                userId = userInfo.getUserId();
            }
        } else {
            userId = patientId;
        }

        DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        if (doctorInfo != null) {
            doctorId = doctorInfo.getDoctorId();
        }
        //请求网络数据再去判断列表的显示
        BaseEngine.singleton().getDiagnosisMgr().requestDiagnosisInfoList(userId);
    }

    private void initView() {
        ImageView toolButton = (ImageView) mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_add_disease);
        // VIP user clients get no visible add button; the click listener is still attached, but a
        // GONE view cannot be tapped.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            toolButton.setVisibility(View.GONE);
        }
        toolButton.setPadding(40, 0, 60, 0);

        toolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiagnosisEntryListActivity.this, DiagnosisEntrySearchActivity.class);
                // The list read in updateList travels to the search screen; it may still be null
                // if the first list reply has not arrived.
                intent.putExtra("diagnosisInfoList", (Serializable) DiagnosisEntryListActivity.this.diagnosisInfoList);
                startActivityForResult(intent, SELECT_DISEASE_CODE_REQUEST_CODE);
            }
        });


        rvDiagnosisList = (RecyclerView) findViewById(R.id.rv_diagnosis_list);
        rvDiagnosisList.setLayoutManager(new LinearLayoutManager(DiagnosisEntryListActivity.this));
        // The first adapter wraps the still-empty mDataList, and rows appear once a list reply
        // fills it.
        myDiagnosisListAdapter = new MyDiagnosisListAdapter(DiagnosisEntryListActivity.this, mDataList);
        rvDiagnosisList.setAdapter(myDiagnosisListAdapter);
    }

    /**
     * Called from the list reply handler. It rebuilds mDataList from the manager's cache, wrapping
     * each DiagnosisInfo in a DiagnosisItem with type 0. If the cache is null or empty, mDataList
     * and the current adapter are left as they were. The long-press handler is then set on
     * whichever adapter is current, and only for specialist clients.
     */
    private void updateList() {
        diagnosisInfoList = BaseEngine.singleton().getDiagnosisMgr().getDiagnosisInfoList();
        //在这得到数据,当列表数据大于零的时候进行列表显示，等于零就不做处理
        if (diagnosisInfoList != null && diagnosisInfoList.size() > 0) {
            mDataList.clear();
            for (int i = 0; i < diagnosisInfoList.size(); i++) {
                mDataList.add(new DiagnosisItem(diagnosisInfoList.get(i), 0));
            }
            // A new adapter is created instead of notifying the old one; it still shares
            // mDataList. A new adapter starts without a long-press listener, so the listener below
            // is set again on every call.
            myDiagnosisListAdapter = new MyDiagnosisListAdapter(DiagnosisEntryListActivity.this, mDataList);
            rvDiagnosisList.setAdapter(myDiagnosisListAdapter);
        }

        //长按列表出现两个选项
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST) {
            // The menu depends on the row: row 0 is treated as the main diagnosis and gets only
            // delete, while the other rows also get set-as-main.
            myDiagnosisListAdapter.setItemLongClickListener(new MyDiagnosisListAdapter.ItemOnLongClickListener() {
                @Override
                public void itemLongClick(View view, final int position) {
                    String[] strings = null;
                    // position is the row index captured when the row was bound. It indexes
                    // mDataList, the list the adapter shows.
                    DiagnosisInfo diagnosisInfo = mDataList.get(position).diagnosisInfo;
                    if (diagnosisInfo != null) {
                        if (position == 0) {
                            //只有一个删除操作
                            strings = new String[]{"删除"};
                            BaseDialog.showListDialog(DiagnosisEntryListActivity.this, "", strings, true, new BaseDialog.OnDlgListItemClickListener() {
                                @Override
                                public void onListItemClick(int which) {
                                    if (which == 0) {
                                        //删除
                                        //只删除的是代表诊断则设置下一个为代表诊断
                                        if (mDataList == null || mDataList.size() <= 1) {
                                            Toast.makeText(DiagnosisEntryListActivity.this, "请至少保留一条数据", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Row 1 takes over the main flag before row 0 is removed,
                                        // and after the removal it becomes row 0. For example,
                                        // with [A main, B, C], deleting A gives B main flag 1 and
                                        // top 1, and the list becomes [B, C].
                                        DiagnosisItem mainDiagnosisItem = mDataList.get(1);
                                        if (mainDiagnosisItem == null) return;
                                        DiagnosisInfo diagnosisInfo = mainDiagnosisItem.diagnosisInfo;
                                        if (diagnosisInfo != null) {
                                            mainDiagnosisItem.setTop(1);
                                            diagnosisInfo.setMainFlag(1);
                                        }
                                        myDiagnosisListAdapter.removeData(position);
                                    } else {
                                        // Any other choice in this one-item menu also deletes the
                                        // row.
                                        myDiagnosisListAdapter.removeData(position);
                                    }
                                    // Re-sorts mDataList after the removal and notifies the
                                    // adapter; removeData has already taken the row out of the
                                    // shared list.
                                    refreshView();
                                    // The whole remaining list is sent, not just the deleted
                                    // entry, so the server receives exactly what the screen now
                                    // shows.
                                    List<DiagnosisInfo> diagnosisInfoList = new ArrayList<>();
                                    if (mDataList != null && mDataList.size() > 0) {
                                        for (int i = 0; i < mDataList.size(); i++) {
                                            DiagnosisItem diagnosisItem = mDataList.get(i);
                                            diagnosisInfoList.add(diagnosisItem.diagnosisInfo);
                                        }
                                    }
                                    BaseEngine.singleton().getDiagnosisMgr().requestDiagnosisInfoListUpdate(diagnosisInfoList);
                                }
                            });
                            // Returning here stops the second dialog below from also opening for
                            // row 0.
                            return;
                        } else {
                            //删除和设为主要诊断两个选项
                            strings = new String[]{"删除", "设置为主要诊断"};
                        }
                    }
                    // Two-option menu for a row other than the top one.
                    BaseDialog.showListDialog(DiagnosisEntryListActivity.this, "", strings, true, new BaseDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if (which == 0) {
                                //删除
                                if (position == 0) {
                                    //只删除的是代表诊断则设置下一个为代表诊断
                                    if (mDataList != null && mDataList.size() > 1) {
                                        // Hands the main flag to row 1 when one exists, the same
                                        // way the single-option dialog does.
                                        DiagnosisItem mainDiagnosisItem = mDataList.get(1);
                                        if (mainDiagnosisItem == null) return;
                                        DiagnosisInfo diagnosisInfo = mainDiagnosisItem.diagnosisInfo;
                                        if (diagnosisInfo != null) {
                                            mainDiagnosisItem.setTop(1);
                                            diagnosisInfo.setMainFlag(1);
                                        }
                                    }
                                    // Removes the row through the adapter, which edits the shared
                                    // mDataList directly.
                                    myDiagnosisListAdapter.removeData(position);
                                } else {
                                    myDiagnosisListAdapter.removeData(position);
                                }
                                refreshView();
                            } else if (which == 1) {
                                //设为主要诊断
                                if (position != 0) {
                                    //当不等于零的时候需要将原先的位置设置为主要诊断的菜变为普通
                                    //同时将排在下面的设置为主要诊断的位置
                                    //首先得到主要的诊断颜色设置为未选中
                                    DiagnosisItem currItem0 = mDataList.get(0);
                                    // The old main row loses its flag (main flag 0, type 2, top 0)
                                    // and the chosen row gains it (main flag 1, top 1, type 1).
                                    // For example, with [A main, B, C], promoting C at position 2
                                    // sets A's flag to 0 and C's to 1, and refreshView then
                                    // re-sorts by the items' own ordering.
                                    currItem0.diagnosisInfo.setMainFlag(0);
                                    currItem0.type = 2;
                                    currItem0.setTop(0);
                                    DiagnosisItem currItem = mDataList.get(position);
                                    currItem.diagnosisInfo.setMainFlag(1);
                                    currItem.setTop(1);
                                    currItem.type = 1;

                                    refreshView();
                                }
                            }
                            // Runs after either choice, so the full current list is sent to the
                            // server each time the dialog is answered.
                            List<DiagnosisInfo> diagnosisInfoList = new ArrayList<>();
                            if (mDataList != null && mDataList.size() > 0) {
                                for (int i = 0; i < mDataList.size(); i++) {
                                    DiagnosisItem diagnosisItem = mDataList.get(i);
                                    diagnosisInfoList.add(diagnosisItem.diagnosisInfo);
                                }
                            }
                            BaseEngine.singleton().getDiagnosisMgr().requestDiagnosisInfoListUpdate(diagnosisInfoList);
                        }
                    });
                }
            });
        }
    }

    //去掉重复的数据
    public static List removeDuplicate(List<DiagnosisInfo> list) {
        // For each i, scans j from the end down to i+1 and compares ICD codes. On a match, entry j
        // is removed unless its main flag is 1, and entry i is removed unless its main flag is 1.
        // Removing i steps i back and breaks out, so the outer loop re-examines the item that slid
        // into slot i. For example, [X flag 0, Y, X flag 1]: at i=0, j=2 matches, j is kept
        // because it is main, and i is removed, giving [Y, X main]. The list passed in is changed
        // in place and then returned.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                DiagnosisInfo diagnosisInfo1 = list.get(j);
                DiagnosisInfo diagnosisInfo2 = list.get(i);
                if (diagnosisInfo1.getIcdCode().equals(diagnosisInfo2.getIcdCode())){
                    if (diagnosisInfo1.getMainFlag() != 1) {
                        list.remove(j);
                    }
                    if (diagnosisInfo2.getMainFlag() != 1){
                        list.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Sorts mDataList by DiagnosisItem's natural order and then redraws. Callers change the items'
     * flags and top values first and call this afterwards, so the new values decide the order. An
     * adapter is created here only if none exists yet.
     */
    private void refreshView() {
        Collections.sort(mDataList);
        if (myDiagnosisListAdapter != null) {
            myDiagnosisListAdapter.notifyDataSetChanged();
        } else {
            myDiagnosisListAdapter = new MyDiagnosisListAdapter(DiagnosisEntryListActivity.this, mDataList);
            rvDiagnosisList.setAdapter(myDiagnosisListAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK returns early, so data is read only when the search screen
        // reported success.
        if (resultCode != RESULT_OK)return;
        if (requestCode == SELECT_DISEASE_CODE_REQUEST_CODE) {
            // The chosen DiseaseCode is read from the "disease_Code" extra, and its code and
            // Chinese name become the ICD fields of the new diagnosis.
            DiseaseCode diseaseCode = (DiseaseCode) data.getSerializableExtra("disease_Code");
            DiagnosisInfo diagnosisInfo = new DiagnosisInfo();
            diagnosisInfo.setDoctorId(doctorId);
            diagnosisInfo.setUserId(userId);
            diagnosisInfo.setIcdCode(diseaseCode.getCode());
            diagnosisInfo.setIcdName(diseaseCode.getChineseName());
            //判断当前的选择的诊断是第一位置则设置为主要诊断
            if (mDataList != null && mDataList.size() == 0) {
                diagnosisInfo.setMainFlag(1);
            } else {
                diagnosisInfo.setMainFlag(0);
            }

            //请求添加诊断
            BaseEngine.singleton().getDiagnosisMgr().requestDiagnosisInfoAdd(diagnosisInfo);

            //同时更新前台的列表显示，那么前台和后台数据都同样添加了数据
            mDataList.add(new DiagnosisItem(diagnosisInfo, 0));
            List<DiagnosisInfo> diagnosisInfoList = new ArrayList<>();
            if (mDataList != null && mDataList.size() > 0) {
                for (int i = 0; i < mDataList.size(); i++) {
                    DiagnosisItem diagnosisItem = mDataList.get(i);
                    diagnosisInfoList.add(diagnosisItem.diagnosisInfo);
                }
            }
            // The new item is appended and sorted locally before the server confirms it. The add
            // reply then requests the list again, and updateList replaces these rows with the
            // server's copy.
            refreshView();
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // On success, updateList reads from the manager's cache rather than from msg.obj, so the
        // ListRes only has to be non-null. On error, the error code is shown as a tip.
        registerMsgReceiver(CommonAPI.API_DIAGNOSIS_USESR_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Read before the branch with a null default; only the error branch uses it.
                String errorCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                    if (listRes != null) {
                        listRes.getList();
                        updateList();
                    }
                } else if (isMsgError(msg)) {
                    BaseConstant.showTipInfo(DiagnosisEntryListActivity.this, errorCode);
                }
            }
        });

        // On success the list is fetched again so that the local rows match the server. On error
        // the code is shown with a space appended, and string concatenation also turns a null code
        // into text.
        registerMsgReceiver(CommonAPI.API_DIAGNOSIS_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    BaseConstant.showTipInfo(DiagnosisEntryListActivity.this, "添加成功");
                    //重新请求数据到本地库
                    BaseEngine.singleton().getDiagnosisMgr().requestDiagnosisInfoList(userId);
                } else if (isMsgError(msg)) {
                    BaseConstant.showTipInfo(DiagnosisEntryListActivity.this, errorCode + " ");
                }
            }
        });
    }

    /**
     * This screen reports 0 as the base list's more type and null as its cache dir, and the image
     * and avatar load callbacks below do nothing.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onImageLoaded(View view, int index, String url, int downloadState, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int index, String url, Bitmap bitmap) {

    }

    //-----------------------Listview Adapter------------------------

    private static class MyDiagnosisListAdapter extends RecyclerView.Adapter<MyDiagnosisListAdapter.MyDiagnosisViewHolder> {

        private Context mContext;
        /**
         * The same list instance the activity passes in; the adapter reads from it and removes
         * from it directly, so both sides see every change.
         */
        private List<DiagnosisItem> mDataList;
        OnItemClickListener onItemClickListener;
        private ItemOnLongClickListener itemLongClickListener;

        public MyDiagnosisListAdapter(Context mContext, List<DiagnosisItem> mDataList) {
            this.mContext = mContext;
            this.mDataList = mDataList;
        }

        @Override
        public MyDiagnosisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_diagnosis_list_layout, parent, false);
            return new MyDiagnosisViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyDiagnosisViewHolder holder, final int position) {
            // Each row shows the ICD name, with a red icon when the main flag is exactly 1 and a
            // gray icon otherwise, including when the flag is null.
            DiagnosisItem diagnosisItem = mDataList.get(position);
            int type = diagnosisItem.type;
            DiagnosisInfo diagnosisInfo = diagnosisItem.diagnosisInfo;
            String diseaseName = diagnosisInfo.getIcdName();
            holder.tvDiagnosisItemName.setText(diseaseName);
            //不同的颜色状态
            if (diagnosisInfo.getMainFlag() != null && diagnosisInfo.getMainFlag() == 1) {
                holder.ivDiagnosisType.setImageResource(R.mipmap.ic_primary_diagnosis_red);
            } else {
                holder.ivDiagnosisType.setImageResource(R.mipmap.ic_primary_diagnosis_gray);
            }

            // The listener captures the position at bind time, so it is refreshed only when the
            // row is bound again. Returning false leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.itemLongClick(v, position);
                    }
                    return false;
                }
            });

            final OnItemClickListener finalOnItemClickListener = onItemClickListener;
        }


        /**
         * Removes the entry from the shared list, then reports both the single removal and a full
         * change; the full change rebinds every row so the captured positions match the shorter
         * list.
         */
        public void removeData(int position) {
            mDataList.remove(position);
            notifyItemRemoved(position);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mDataList == null ? 0 : mDataList.size();
        }

        /**
         * Holds the name text and main-flag icon found in item_diagnosis_list_layout, so binding
         * does not look them up again.
         */
        class MyDiagnosisViewHolder extends RecyclerView.ViewHolder {
            ImageView ivDiagnosisType;
            TextView tvDiagnosisItemName;

            public MyDiagnosisViewHolder(View itemView) {
                super(itemView);
                tvDiagnosisItemName = (TextView) itemView.findViewById(R.id.tv_diagnosis_item_name);
                ivDiagnosisType = (ImageView) itemView.findViewById(R.id.iv_diagnosis_type);
            }
        }

        /**
         * item长按的listener
         */
        public void setItemLongClickListener(ItemOnLongClickListener itemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener;
        }

        /**
         * item点击的listener
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        interface OnItemClickListener {
            void onItemDiagnosisTypeClick(View v, int position);

            void onItemDeleteClick(View v, int position);
        }

        //长按的点击事件
        public interface ItemOnLongClickListener {
            /**
             * position is the adapter index captured when the row was bound, which indexes the
             * shared list.
             */
            void itemLongClick(View view, int position);
        }
    }

}
