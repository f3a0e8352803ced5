/*
 * Shows a fixed list of twenty sample diagnoses in a RecyclerView and lets the user delete entries
 * or mark one as primary. The activity and its adapter share one list object, so the adapter's
 * removals and the activity's in-place sorting both change what is drawn. Taps on a row's delete
 * or type icon go through the adapter's listener back into the activity. The activity then edits
 * the items' top flag and type, re-sorts the list with Collections.sort and redraws it. The title
 * bar's two image tools get listeners whose handlers do nothing.
 */
package com.health.client.common.archive;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.health.client.common.item.DiagnosisItem;
import com.health.client.common.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiagnosisEntryActivity extends BaseListActivity {
    /**
     * The adapter receives this same reference, so every change made here or by the adapter is
     * what the list displays.
     */
    private List<DiagnosisItem> mDataList;
    private MyDiagnosisAdapter myDiagnosisAdapter;
    private RecyclerView rvDiagnosisList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_entry);
        initTitle("诊断录入");
        // initData must come before initView, because initView hands mDataList to the adapter; in
        // the other order the adapter would get null and show zero rows.
        initData();
        initView();
    }

    private void initData() {
        mDataList = new ArrayList<>();
        mDataList.clear();
        // Builds twenty items named 诊断0 to 诊断19; only index 0 gets type 1, drawn with the red
        // icon, and the other nineteen get type 2, drawn gray.
        for (int i = 0; i < 20; i++) {
            if (i == 0) {
                mDataList.add(new DiagnosisItem("诊断" + i, 1));
            } else {
                mDataList.add(new DiagnosisItem("诊断" + i, 2));
            }
        }
    }

    private void initView() {
        mTitleBar.setRightTwoTool(TitleBar.TOOL_TWO_IMAGE, R.mipmap.ic_edit, R.mipmap.ic_add_member);
        mTitleBar.setOnClickTwoImageListener(new TitleBar.OnClickTwoImageListener() {
            @Override
            public void onClickImage1(View v) {

            }

            @Override
            public void onClickImage2(View v) {

            }
        });
        rvDiagnosisList = (RecyclerView) findViewById(R.id.rv_diagnosis_list);
        rvDiagnosisList.setLayoutManager(new LinearLayoutManager(this));
        myDiagnosisAdapter = new MyDiagnosisAdapter(this, mDataList);
        rvDiagnosisList.setAdapter(myDiagnosisAdapter);
        myDiagnosisAdapter.setOnItemClickListener(new MyDiagnosisAdapter.OnItemClickListener() {
            @Override
            public void onItemDeleteClick(View view, int position) {
                // For the first row, when another row exists, the item at index 1 is given top 1
                // and type 1, and the list is re-sorted and redrawn before the removal at index 0
                // runs; with a single row it is simply removed, leaving an empty list.
                if (position == 0) {
                    // promote the next item only when one exists
                    if (mDataList.size() > 1) {
                        DiagnosisItem top = mDataList.get(1);
                        top.setTop(1);
                        top.type = 1;
                        refreshView();
                    }

                    myDiagnosisAdapter.removeData(position);
                } else {
                    myDiagnosisAdapter.removeData(position);
                }
            }

            @Override
            public void onItemDiagnosisTypeClick(View view, int position) {
                // Tapping row 0 does nothing. For any other row the current first item gets top 0
                // and type 2 and the tapped item gets top 1 and type 1, then the list is
                // re-sorted. A toast then shows the tapped item's name and its type, which is 1 at
                // that point.
                if (position == 0) {
                    return;
                } else {
                    DiagnosisItem currentTop = mDataList.get(0);
                    currentTop.setTop(0);
                    currentTop.type = 2;

                    DiagnosisItem top = mDataList.get(position);
                    top.setTop(1);
                    top.type = 1;

                    refreshView();
                    Toast.makeText(DiagnosisEntryActivity.this, top.name + " 诊断类型 \n" + top.type, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sorts in place by DiagnosisItem's natural ordering, which the adapter sees because it holds
     * the same list, then rebinds every row since any position may have moved.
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
     * Binds each DiagnosisItem to a row showing its name and a type icon, and wires the row's
     * delete and type icons to report the row position to the listener.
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
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_diagnosis_item_layout, null);
            return new MyDiagnosisViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyDiagnosisViewHolder holder, int position) {
            final DiagnosisItem diagnosisItem = mDataList.get(position);
            holder.tvDiagnosisItemName.setText(diagnosisItem.name);

            int diagnosisType = diagnosisItem.type;
            // Type 1 shows the red icon and type 2 the gray one; any other type sets no image, so
            // the view keeps what it last showed.
            if (diagnosisType == 1) {
                holder.ivDiagnosisType.setImageResource(R.mipmap.ic_primary_diagnosis_red);
            } else if (diagnosisType == 2) {
                holder.ivDiagnosisType.setImageResource(R.mipmap.ic_primary_diagnosis_gray);
            }
            // Handlers are attached only if a listener was set before this bind. position is
            // captured here, so a click reports the index the row had when it was last bound.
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
         * data-change notice makes every row rebind, so the captured positions match the new
         * indexes.
         */
        public void removeData(int position) {
            mDataList.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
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


}
