/*
 * Searches rehab service items by name and returns the chosen item to the calling screen. The edit
 * box's text is kept in searchStr. Pressing the keyboard search action or Enter sends the name
 * request, and the "/rehab/item/show/by/name" receiver then calls updateList to build the list
 * from the appointment manager's stored results. Any edit clears the results shown. Tapping a row
 * returns the whole RehabItemInfo under "data" with RESULT_OK; the back and cancel controls finish
 * with no result set.
 */
package com.health.rehabair.doctor.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.SearchServiceListAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.ValidateUtils;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class SearchServiceActivity extends BaseListActivity implements View.OnClickListener {

    private RecyclerView mSearchRecyclerView;
    private TextView mTvCancel;
    private ImageView mIvBack;
    private EditText mEtSearch;
    private SearchServiceListAdapter mSearchListAdapter;
    /**
     * Search results shown in the list; the click listener indexes this field by position.
     */
    private List<RehabItemInfo> mRehabItemInfoList;
    /**
     * The text last read from the edit box; the search action sends this value rather than reading
     * the view again.
     */
    private String searchStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach_service);

        initViews();


    }

    private void initViews() {
        mSearchRecyclerView = findViewById(R.id.rv_search_result);
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);

        mEtSearch = findViewById(R.id.et_search);
        // Tapping the box also refreshes searchStr.
        mEtSearch.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mSearchRecyclerView.setLayoutManager(layoutManager);

        //设置编辑框输入过程的监听
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every edit clears the current results, so old results are never shown beside new
            // text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearList();
            }

            public void afterTextChanged(Editable s) {
                //记录输入的内容
                searchStr = mEtSearch.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    clearList();
                }
            }
        });

        //设置点击软键盘搜索的功能
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action or an Enter key event starts a search. The event may
                // be null for IME actions, so it is checked before use. Other actions return false
                // and are left to the system.
                if (actionId != EditorInfo.IME_ACTION_SEARCH &&
                        (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                //处理事件

                // 如果不为空的话
                if (!TextUtils.isEmpty(searchStr)) {

                    MyEngine engine = MyEngine.singleton();
                    // Both branches send the same name request, with an empty second argument.
                    if (ValidateUtils.validateMobileNO(searchStr)) {
                        engine.getAppointMgr().requestRehabItemByName(searchStr, "");
                    } else {
                        engine.getAppointMgr().requestRehabItemByName(searchStr, "");
                    }


                }
                return true;
            }
        });
    }

    private void clearList() {
        if (mSearchRecyclerView != null) {
            mSearchRecyclerView.setAdapter(null);
        }
    }

    /**
     * A null or empty result clears the list and shows the "没有相关服务" toast.
     */
    private void updateList() {

        mRehabItemInfoList = MyEngine.singleton().getAppointMgr().getSearchRehabList();

        if (mRehabItemInfoList != null && mRehabItemInfoList.size() > 0) {
            mSearchListAdapter = new SearchServiceListAdapter(SearchServiceActivity.this, R.layout.item_search_service_list, mRehabItemInfoList);
            mSearchRecyclerView.setAdapter(mSearchListAdapter);

            mSearchListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    RehabItemInfo rehabItemInfo = mRehabItemInfoList.get(position);

                    Intent data = new Intent();
                    // The item is passed whole under the key "data", which the caller reads from
                    // the result intent.
                    data.putExtra("data", rehabItemInfo);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        } else {
            clearList();
            Toast.makeText(SearchServiceActivity.this, "没有相关服务", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    public void onRegisterMsgReceiver() {
        //通过服务名称查找服务的消息
        registerMsgReceiver("/rehab/item/show/by/name", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    updateList();
                }
            }
        });
    }

    @Override
    protected void onImageLoaded(View view, int what, String imagePath, int progress, Bitmap bitmap) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onAvatarLoaded(View view, int what, String url, Bitmap bitmap) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and cancel both finish without calling setResult, so the caller gets
            // RESULT_CANCELED.
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.et_search:
                searchStr = mEtSearch.getText().toString();
                break;
            default:
                break;
        }
    }
}
