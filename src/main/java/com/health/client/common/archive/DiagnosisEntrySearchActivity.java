/*
 * Lets the user type a search term, asks the diagnosis manager for matching disease codes and
 * returns the one the user picks to the calling screen. The caller passes its current diagnoses as
 * the "diagnosisInfoList" extra. Pressing search calls requestSearchDiseaseList, and the reply
 * arrives as an API_DISEASE_SHOW message whose success path calls updateList to read and show the
 * manager's disease code list. Tapping a row checks its code against the caller's ICD codes: a
 * match only shows a toast, otherwise the code goes back under "disease_Code" with RESULT_OK and
 * the screen closes. Any edit to the search box clears the shown results.
 */
package com.health.client.common.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.DiagnosisItem;
import com.health.client.common.utils.BaseConstant;
import com.jalvofen.health.core.domain.diagnosis.DiagnosisInfo;
import com.jalvofen.health.core.domain.diagnosis.DiseaseCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述  诊断条目搜索页面
 */

public class DiagnosisEntrySearchActivity extends BaseListActivity implements View.OnClickListener {
    ImageView ivTitleBack;
    EditText etSearchView;
    TextView tvCancel;
    private List<DiagnosisItem> mDataList;
    RecyclerView rvSearchList;
    private MySearchAdapter mySearchAdapter;
    /**
     * Diagnoses already on the caller's list, read once from the intent; it is null if the caller
     * sent none, which the row click handler allows for.
     */
    private List<DiagnosisInfo> diagnosisInfoList;
    /**
     * Created anew for each shown result set and filled from diagnosisInfoList on each row tap,
     * then used to spot codes the caller already has.
     */
    private List<String> icdCodeList;
    /**
     * Latest search box text, refreshed after every edit and when the box is clicked; the editor
     * action reads this field rather than the view.
     */
    private String searchStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_search);
        initData();
        initView();
    }

    private void initData() {
        mDataList = new ArrayList<>();
        diagnosisInfoList = (List<DiagnosisInfo>) getIntent().getSerializableExtra("diagnosisInfoList");
    }

    private void initView() {
        ivTitleBack = findViewById(R.id.iv_title_back);
        etSearchView = findViewById(R.id.et_search_view);
        tvCancel = findViewById(R.id.tv_cancel);
        rvSearchList = findViewById(R.id.rv_search_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvSearchList.setLayoutManager(linearLayoutManager);

        ivTitleBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etSearchView.setOnClickListener(this);
        etSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change removes the adapter so results for the previous term never stay on
                // screen while typing; the list is only rebuilt when a new search reply arrives.
                clearList();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saved after the edit is applied so the search action sends the final text.
                searchStr = etSearchView.getText().toString();
                if (TextUtils.isEmpty(editable)) {
                    clearList();
                }
            }
        });
        etSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_SEARCH covers the soft keyboard's search key and the Enter check
                // covers hardware keys, where event is non-null; returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(searchStr)) {
                        // The request runs asynchronously; its results are read later in
                        // updateList once the API_DISEASE_SHOW message arrives.
                        BaseEngine.singleton().getDiagnosisMgr().requestSearchDiseaseList(searchStr);
                    }else {
                        Toast.makeText(DiagnosisEntrySearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void updateList() {
        // Whatever list the manager stored for the most recently completed search.
        final List<DiseaseCode> diseaseCodeList = BaseEngine.singleton().getDiagnosisMgr().getDiseaseCodeList();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvSearchList.setLayoutManager(linearLayoutManager);
        if (diseaseCodeList != null && diseaseCodeList.size() > 0) {
            // A fresh list per result set, so codes collected for an earlier search are not
            // carried over.
            icdCodeList = new ArrayList<>();
            mySearchAdapter = new MySearchAdapter(this, diseaseCodeList);
            rvSearchList.setAdapter(mySearchAdapter);
            mySearchAdapter.setOnItemClickListener(new MySearchAdapter.OnItemClickListener() {

                @Override
                public void onItemNameClick(View v, int pos) {
                    // pos is the position captured when the row was bound, and it indexes the same
                    // list the adapter displays.
                    DiseaseCode diseaseCode = diseaseCodeList.get(pos);
                    String code = diseaseCode.getCode();

                    if (diseaseCode != null) {
                        // Copies every ICD code of the caller's diagnoses; e.g. if the caller
                        // holds codes A and B, tapping a row with code B only shows a toast and
                        // the screen stays open, while a row with code C returns C.
                        if (diagnosisInfoList != null && diagnosisInfoList.size() > 0) {
                            for (int i = 0; i < diagnosisInfoList.size(); i++) {
                                DiagnosisInfo diagnosisInfo = diagnosisInfoList.get(i);
                                String icdCode = diagnosisInfo.getIcdCode();
                                icdCodeList.add(icdCode);
                            }
                        }
                        if (icdCodeList.contains(code)) {
                            Toast.makeText(DiagnosisEntrySearchActivity.this, "诊断列表中已存在", Toast.LENGTH_SHORT).show();
                        }else {
                            Intent intent = new Intent();
                            // The caller reads the chosen DiseaseCode from the result intent under
                            // the "disease_Code" key.
                            intent.putExtra("disease_Code", diseaseCode);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            });
        } else {
            // A null or empty result only shows a toast; the adapter is left as it was.
            Toast.makeText(this, "没有搜索出来数据", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_DISEASE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Read before the branch; it is null when the message bundle has no error_code
                // entry.
                String error_code = msg.getData().getString("error_code", null);
                // Success is judged by BaseActivity.isMsgOK; on failure the error code is passed
                // to showTipInfo instead of refreshing the list.
                if (BaseActivity.isMsgOK(msg)) {
                    updateList();
                } else {
                    BaseConstant.showTipInfo(DiagnosisEntrySearchActivity.this, error_code, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected String getLocalCacheDir() {
        // Returns null, so no local cache directory is supplied to BaseListActivity.
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.iv_title_back) {
            finish();
        } else if (id == R.id.et_search_view) {
            // Clicking the box also refreshes searchStr from the current text.
            searchStr = etSearchView.getText().toString();
        }
    }

    @Override
    protected void onImageLoaded(View mItemView, int mIndex, String key, int position, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View mItemView, int mIndex, String key, Bitmap bitmap) {

    }

    private void clearList() {
        if (null != rvSearchList) {
            // A null adapter empties the visible list while keeping the layout manager.
            rvSearchList.setAdapter(null);
        }
    }

    private void refreshView() {
        // Collections.sort relies on DiagnosisItem's natural ordering, after which the current
        // adapter is told to redraw.
        Collections.sort(mDataList);

        mySearchAdapter.notifyDataSetChanged();
    }

    /**
     * Shows each DiseaseCode's Chinese name in one row and forwards row taps, with their position,
     * to the registered listener.
     */
    private static class MySearchAdapter extends RecyclerView.Adapter<MySearchAdapter.MyDiagnosisViewHolder> {

        interface OnItemClickListener {
            void onItemNameClick(View v, int pos);
        }

        OnItemClickListener onItemClickListener;

        private Context mContext;
        /**
         * Keeps the reference it was given, so removeData changes the same list the activity's
         * click handler indexes.
         */
        private List<DiseaseCode> mDataList;

        public MySearchAdapter(Context context, List<DiseaseCode> dataList) {
            this.mContext = context;
            this.mDataList = dataList;
        }

        @Override
        public MyDiagnosisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_diagnosis_search_layout, parent, false);
            return new MyDiagnosisViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyDiagnosisViewHolder holder, final int position) {
            DiseaseCode diagnosisInfo = mDataList.get(position);
            holder.tvDiagnosisItemName.setText(diagnosisInfo.getChineseName());
            // A new listener is set on every bind so a recycled row view reports the position it
            // is currently showing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes a listener was set; updateList sets one right after attaching the
                    // adapter, before any row can be tapped.
                    onItemClickListener.onItemNameClick(v, position);
                }
            });
        }

        public void removeData(int position) {
            mDataList.remove(position);
            notifyItemRemoved(position);
            // The full refresh also rebinds the remaining rows, so positions captured by their
            // click listeners shift down after the removal.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mDataList == null ? 0 : mDataList.size();
        }

        class MyDiagnosisViewHolder extends RecyclerView.ViewHolder {
            TextView tvDiagnosisItemName;

            public MyDiagnosisViewHolder(View itemView) {
                super(itemView);
                tvDiagnosisItemName = itemView.findViewById(R.id.tv_diagnosis_item_name);
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }
}
