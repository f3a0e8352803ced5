/*
 * Searches patients by typed text and lists the matches. A text watcher keeps searchStr in step
 * with the field. The keyboard's search or enter action sends either a phone search or a keyword
 * search through the user manager, depending on whether the text passes mobile-number validation.
 * Replies arrive as messages registered in onRegisterMsgReceiver, and on success updateList builds
 * a new adapter from the user manager's cached result list. Editing the text clears the shown
 * results. Tapping a result stores that user in both engine configs and opens the transfer details
 * screen.
 */
package com.health.rehabair.doctor.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.SearchListAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.ValidateUtils;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class SearchPatientActivity extends BaseListActivity implements View.OnClickListener {
    private EditText mETSearch;
    private TextView mTVCancel;
    /**
     * The last text read from the search field. When it is null or empty, the editor action sends
     * no request.
     */
    private String searchStr;
    private RecyclerView mSearchRecyclerView;
    private SearchListAdapter mSearchListAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_patient);
        initView();


    }
    private void initView(){

        mSearchRecyclerView = findViewById(R.id.search_patient_list);

        mTVCancel =  findViewById(R.id.cancel);
        mTVCancel.setOnClickListener(this);

        mETSearch =  findViewById(R.id.et_search);
        mETSearch.setOnClickListener(this);
        mETSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the list on every character change, so results from the previous query
                // disappear as soon as the text is edited.
                clearList();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit, so searchStr always matches the field when the editor
                // action fires.
                searchStr = mETSearch.getText().toString();
                if(TextUtils.isEmpty(s)){
                    clearList();
                }
            }
        });
        mETSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME search action or a hardware enter key. The event is
                // null-checked because IME actions can arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if(!TextUtils.isEmpty(searchStr)){
                        // Text that passes ValidateUtils.validateMobileNO goes to the phone
                        // search; any other non-empty text goes to the keyword search.
                        if(ValidateUtils.validateMobileNO(searchStr)) {
                            MyEngine.singleton().getUserMgr().requestSearchPhoneList(searchStr);
                        }else {
                            MyEngine.singleton().getUserMgr().requestSearchKeyWordList(searchStr);
                        }
                    }
                    // The action is consumed even when the text is empty and no request is sent.
                    return true;
                }
               return false;
            }
        });

    }

    private void clearList(){
        if(mSearchRecyclerView !=null){
            // Setting a null adapter empties the RecyclerView without discarding its layout
            // manager.
            mSearchRecyclerView.setAdapter(null);
       }
    }
    private void updateList(){
        // A new vertical layout manager is installed on every update, before the results are
        // checked.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSearchRecyclerView.setLayoutManager(layoutManager);
        // Reads the list the user manager cached from the last search reply. It is captured as
        // final so the click handler indexes the same list the adapter shows.
        final List<UserInfo> searchPatientList = MyEngine.singleton().getUserMgr().getSearchPatientListData();

        // A null or empty result shows a toast and leaves the list empty, because the watcher
        // already cleared it.
        if(searchPatientList !=null && searchPatientList.size()>0) {
            mSearchListAdapter = new SearchListAdapter(this, R.layout.item_search_list, searchPatientList);

            mSearchRecyclerView.setAdapter(mSearchListAdapter);


            mSearchListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                    // position indexes the captured list directly, which holds because the adapter
                    // was built from that same list.
                    UserInfo mUserInFo =  searchPatientList.get(position);
                    Intent intent = new Intent(SearchPatientActivity.this, UserTransferDetailsActivity.class);
                    intent.putExtra("user_info", mUserInFo);
                    // Both engine configs receive the same user before the details screen starts,
                    // so either config can be read there.
                    MyEngine.singleton().getConfig().setUserInfo(mUserInFo);
                    BaseEngine.singleton().getConfig().setMyUserInfo(mUserInFo);
                    startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                    // Returning false leaves long clicks unhandled.
                    return false;
                }
            });
        }else {
            Toast.makeText(SearchPatientActivity.this,"该用户不存在",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onAvatarLoaded(View v, int position, String url, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View v, int position, String url, int count, Bitmap bitmap) {

    }

    /**
     * These BaseListActivity hooks return fixed defaults, and the image callbacks above do
     * nothing.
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
    public void onRegisterMsgReceiver() {

        registerMsgReceiver("/user/signed/show", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                // Hides the wait dialog on any reply to this request, whether it succeeded or
                // failed.
                hideWaitDialog();

                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                }
            }
        });

        registerMsgReceiver("/user/info/keyword_show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
               // The error code is null when the reply carries none. It is passed to
               // Constant.showError only on failure.
               String error_code = msg.getData().getString("error_code", null);

                if (isMsgOK(msg)) {
                    updateList();
                } else {
                    Constant.showError(SearchPatientActivity.this, error_code, 0);
                }
            }
        });

        registerMsgReceiver("/user/info/phone_show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String error_code = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    // Phone and keyword replies both rebuild from getSearchPatientListData, so
                    // either reply refreshes the same list.
                    updateList();
                } else {
                    Constant.showError(SearchPatientActivity.this, error_code, 0);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.et_search:
                // Tapping the field re-reads its text into searchStr.
                searchStr = mETSearch.getText().toString();

                break;
            case R.id.cancel:

                finish();
                break;
        }
    }



}
