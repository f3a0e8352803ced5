/*
 * Edits a patient's diagnosis list passed in through the launching Intent: the user can delete
 * diagnoses, choose which one is primary, and save the result. Each row's text and icon come from
 * the DiagnosisInfo inside its item. A primary change is therefore written both to the item (top
 * flag and type) and to DiagnosisInfo's mainFlag. The activity and its adapter share one list,
 * which is re-sorted in place with Collections.sort after each change of primary. Save collects
 * the DiagnosisInfo of every remaining item in current list order and passes them to the diagnosis
 * manager from BaseEngine.singleton().
 */
package com.health.client.common.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.DiagnosisItem;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.diagnosis.DiagnosisInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiagnosisEntryEditActivity extends BaseListActivity {
    /**
     * Set from the Intent in initData and shared by reference with the adapter, so deletions and
     * sorting done by either side are seen by both.
     */
    private List<DiagnosisItem> mDataList;
    private MyDiagnosisAdapter myDiagnosisAdapter;
    private RecyclerView rvDiagnosisList;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_entry);
        initTitle("编辑诊断");
        // initData has to run before initView, which builds the adapter around mDataList.
        initData();
        initView();
    }

    private void initData() {
        mDataList = new ArrayList<>();
        mDataList.clear();
        Intent intent = getIntent();
        // Replaces the new empty list with the one from the DiagnosisItemList extra.
        // getSerializableExtra returns null when the extra is missing, so mDataList is then null:
        // the adapter shows zero rows and a save sends an empty list.
        mDataList = (List<DiagnosisItem>) intent.getSerializableExtra("DiagnosisItemList");
        userId = intent.getStringExtra("patient_id");
    }

    private void initView() {
        // The title bar's right tool (TOOL_NEXT) returns a TextView that is turned into the save
        // button.
        TextView textView = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        textView.setText(getString(R.string.save));
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setPadding(40, 0, 60, 0);
        mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // Builds the update in displayed order, one entry per item; an item with no
                // DiagnosisInfo adds a null entry. With three rows left, the list holds their
                // three DiagnosisInfo objects in the same order.
                List<DiagnosisInfo> list = new ArrayList<>();
                if (mDataList != null && mDataList.size() > 0) {
                    for (int i = 0; i < mDataList.size(); i++) {
                        DiagnosisItem diagnosisItem = mDataList.get(i);
                        DiagnosisInfo diagnosisInfo = diagnosisItem.diagnosisInfo;
                        list.add(diagnosisInfo);
                    }
                }

                // The request is sent even when the list is empty, for example after every row was
                // deleted.
                BaseEngine.singleton().getDiagnosisMgr().requestDiagnosisInfoListUpdate(list);
            }
        });

        rvDiagnosisList = (RecyclerView) findViewById(R.id.rv_diagnosis_list);
        rvDiagnosisList.setLayoutManager(new LinearLayoutManager(this));
        myDiagnosisAdapter = new MyDiagnosisAdapter(this, mDataList);
        rvDiagnosisList.setAdapter(myDiagnosisAdapter);
        myDiagnosisAdapter.setOnItemClickListener(new MyDiagnosisAdapter.OnItemClickListener() {
            @Override
            public void onItemDeleteClick(View view, int position) {
                // For the first row, the item at index 1 is promoted and the list re-sorted before
                // index 0 is removed. If that item is null the handler returns and nothing is
                // deleted. If it has no DiagnosisInfo it is not promoted, but the sort and removal
                // still run.
                if (position == 0) {

                    if (mDataList != null && mDataList.size() > 1) {
                        DiagnosisItem diagnosisItem = mDataList.get(1);
                        if (diagnosisItem == null) {
                            return;
                        }
                        DiagnosisInfo diagnosisInfo = diagnosisItem.diagnosisInfo;
                        if (diagnosisInfo != null) {
                            diagnosisItem.setTop(1);
                            // Rows take their icon from mainFlag, so setting it to 1 makes this
                            // row draw with the red icon.
                            diagnosisInfo.setMainFlag(1);
                        }
                        refreshView();
                    }
                    myDiagnosisAdapter.removeData(position);
                } else {
                    myDiagnosisAdapter.removeData(position);
                }
            }

            @Override
            public void onItemDiagnosisTypeClick(View view, int position) {
                // Row 0 is ignored. Otherwise the first item loses primary status (mainFlag 0,
                // type 2, top 0) and the tapped item gains it (mainFlag 1, top 1, type 1). Both
                // items need a DiagnosisInfo, since it is dereferenced without a check.
                if (position != 0) {
                    DiagnosisItem currentTop = mDataList.get(0);
                    currentTop.diagnosisInfo.setMainFlag(0);
                    currentTop.type = 2;
                    currentTop.setTop(0);

                    DiagnosisItem top = mDataList.get(position);
                    top.diagnosisInfo.setMainFlag(1);
                    top.setTop(1);
                    top.type = 1;

                    refreshView();
                }
            }
        });
    }

    /**
     * Sorts the shared list in place by DiagnosisItem's natural ordering, then rebinds every row
     * because any position may have changed.
     */
    private void refreshView() {
        Collections.sort(mDataList);
        myDiagnosisAdapter.notifyDataSetChanged();
    }

    /**
     * These BaseListActivity overrides supply a null cache directory and a more-type of 0, and
     * ignore avatar and image load callbacks.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String imgCode, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View view, int visibility, String imgCode, int position, Bitmap bitmap) {

    }

    /**
     * Rows show the DiagnosisInfo's ICD name and choose their icon from its mainFlag; the item's
     * own name and type are not read when binding.
     */
    private static class MyDiagnosisAdapter extends RecyclerView.Adapter<MyDiagnosisAdapter.MyDiagnosisViewHolder> {
        private Context mContext;
        private List<DiagnosisItem> mDataList;

        public MyDiagnosisAdapter(Context context, List<DiagnosisItem> mDataList) {
            this.mContext = context;
            this.mDataList = mDataList;
        }

        @Override
        public MyDiagnosisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false gives the row layout parameters from the
            // RecyclerView, which attaches the view itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_diagnosis_item_layout, parent, false);
            return new MyDiagnosisViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyDiagnosisViewHolder holder, int position) {
            // Every item must hold a DiagnosisInfo, because its name and mainFlag are read here
            // without a null check.
            final DiagnosisItem diagnosisItem = mDataList.get(position);
            DiagnosisInfo diagnosisInfo = diagnosisItem.diagnosisInfo;
            Integer mainFlag = diagnosisInfo.getMainFlag();
            holder.tvDiagnosisItemName.setText(diagnosisInfo.getIcdName());

            // A mainFlag of 1 gets the red icon and any other value, including null, gets gray.
            if (mainFlag != null && mainFlag == 1) {
                holder.ivDiagnosisType.setImageResource(R.mipmap.ic_primary_diagnosis_red);
            } else {
                holder.ivDiagnosisType.setImageResource(R.mipmap.ic_primary_diagnosis_gray);
            }
            // Handlers are attached only if a listener was set before this bind. position is
            // captured at bind time, so a click reports the index the row had when last bound.
            if (onItemClickListener != null) {
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemDeleteClick(v, position);
                    }
                });
                holder.ivDiagnosisType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemDiagnosisTypeClick(v, position);
                    }
                });
            }
        }

        /**
         * Removing from the shared list also shrinks the activity's mDataList. The full
         * data-change notice rebinds every row so that captured positions match the new indexes.
         */
        public void removeData(int position) {
            mDataList.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list, as when the Intent lacked the extra, counts as zero rows.
            return mDataList == null ? 0 : mDataList.size();
        }

        class MyDiagnosisViewHolder extends RecyclerView.ViewHolder {
            ImageView ivDelete;
            TextView tvDiagnosisItemName;
            ImageView ivDiagnosisType;

            public MyDiagnosisViewHolder(View itemView) {
                super(itemView);
                ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
                tvDiagnosisItemName = (TextView) itemView.findViewById(R.id.tv_diagnosis_item_name);
                ivDiagnosisType = (ImageView) itemView.findViewById(R.id.iv_diagnosis_type);
            }
        }

        OnItemClickListener onItemClickListener;

        interface OnItemClickListener {
            /**
             * 删除诊断
             *
             * @param v
             * @param position
             */
            void onItemDeleteClick(View v, int position);

            /**
             * 修改诊断类型
             *
             * @param v
             * @param position
             */
            void onItemDiagnosisTypeClick(View v, int position);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    /**
     * 手动注册广播接收者
     */
    @Override
    public void onRegisterMsgReceiver() {
        // Adds nothing to the inherited registration.
        super.onRegisterMsgReceiver();
    }
}
