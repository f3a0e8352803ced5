/*
 * Lets the doctor pick a member and hands the choice back to the calling screen as a result
 * intent. The member can come from the doctor's own members, the hospital's members, or a search
 * by phone number or keyword. onCreate binds the views, loads the search history from the local
 * SQLite "records" table, and sends the member-list requests. The replies arrive later through the
 * receivers registered in onRegisterMsgReceiver, and each one builds a RecyclerView adapter.
 * Tapping a row in any list puts the user id, name and type into the result with RESULT_OK and
 * finishes. Each submitted search term is stored once in the history, and the history list is
 * requeried after every insert.
 */
package com.health.rehabair.doctor.search;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.PatientAdapter;
import com.health.rehabair.doctor.adapter.SearchListAdapter;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.dao.RecordDao;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.ValidateUtils;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class SearchActivity extends BaseListActivity {
    private SearchView searchView;

    private RecyclerView mSearchRecyclerView;

    /**
     * Shows the search history rows read by queryData through the cursor adapter below.
     */
    private SearchListView historyListView;
    private TextView tvClear;
    private TextView tvHospitalMembershipTitle;
    private TextView tvDoctorName;
    private RecyclerView mRecyclerView;
    private RecyclerView mRvHospitalMemberList;
    /**
     * Cursor adapter over the history query; queryData replaces it on every call and onDestroy
     * detaches it.
     */
    private SimpleCursorAdapter adapter;
    /**
     * Opens the history database; it must be created before the first queryData call in onCreate.
     */
    private RecordSQLiteOpenHelper helper;
    /**
     * Set only by insertData, which also closes it.
     */
    private SQLiteDatabase db;
    private List<UserInfo> mRecoedInfoList;
    /**
     * Hospital members shown in mRvHospitalMemberList; its click listener indexes this field by
     * row position.
     */
    private List<UserInfo> hospitalMemberList;
    /**
     * The doctor's own members; the grid's click listener indexes this list by row position.
     */
    private List<UserInfo> mInfoList;
    /**
     * Read from the "key_doctor_id" extra and used for the name heading and the patient-list
     * request.
     */
    private String mDoctorId;
    /**
     * This holds the adapter of the doctor's member list.
     */
    private PatientAdapter mPatientAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        historyListView = (SearchListView) findViewById(R.id.history_list);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvHospitalMembershipTitle = (TextView) findViewById(R.id.tv_hospital_membership_title);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        searchView = (SearchView) findViewById(R.id.search_view);
        mRecyclerView = findViewById(R.id.recycle_view_list);
        mRvHospitalMemberList = findViewById(R.id.rv_hospital_member_list);
        mSearchRecyclerView = findViewById(R.id.rv_search_patient_list);

        // The helper has to exist here, because queryData just below opens the database through
        // it.
        helper = new RecordSQLiteOpenHelper(this);
        //查询所有数据
        queryData("");

        // Both lists are only requested here; the adapters are built when the matching messages
        // arrive.
        initHospitalMemberData();
        initPatientData();

        searchView.setOnClickSearch(new ICallBack() {
            @Override
            public void SearchAction(String string) {
                System.out.println("我搜到了" + string);

                // 如果不为空的话
                if (!TextUtils.isEmpty(string)) {

                    MyEngine engine = MyEngine.singleton();
                    // Input that passes the mobile-number check uses the phone search, anything
                    // else the keyword search; both result receivers below lead to updateList.
                    if (ValidateUtils.validateMobileNO(string)) {
                        engine.getUserMgr().requestSearchPhoneList(string);
                    } else {
                        engine.getUserMgr().requestSearchKeyWordList(string);
                    }
                }

                //判断历史记录中是否已存在
                if (!TextUtils.isEmpty(string) && !hasData(string)) {
                    insertData(string);
                    //刷新历史记录
                    queryData("");
                }
            }

            @Override
            public void SearchContent(String text) {
                // Empty text puts the doctor's member grid and heading back; any other text hides
                // them and clears the previous search results until updateList fills them again.
                if (TextUtils.isEmpty(text)) {
                    mRecyclerView.setAdapter(mPatientAdapter);
                    tvDoctorName.setVisibility(View.VISIBLE);
                } else {
                    tvDoctorName.setVisibility(View.GONE);
                    mRecyclerView.setAdapter(null);
                    mSearchRecyclerView.setAdapter(null);
                }
            }
        });
        searchView.setOnClickBack(new bCallBack() {
            @Override
            public void BackAction() {
                finish();
            }
        });
    }

    private void initHospitalMemberData() {
        //医院会员
        MyEngine.singleton().getUserMgr().requestHospitalUserList();
    }

    /**
     * If "patient_type" is missing or empty, no patient-list request is sent and the member grid
     * stays empty.
     */
    private void initPatientData() {
        Intent intent = getIntent();
        mDoctorId = intent.getStringExtra("key_doctor_id");
        String patientType = intent.getStringExtra("patient_type");


        DoctorInfo doctorInfo = DoctorDao.getInstance().queryByDid(mDoctorId);
        if (doctorInfo != null) {
            // The heading becomes the doctor's name followed by "的会员"; if the doctor is not in
            // DoctorDao, the heading keeps its layout text.
            tvDoctorName.setText(doctorInfo.getName() + "的会员");
        }


        if(!TextUtils.isEmpty(patientType)){
            // Type "2" hides the hospital-member section and asks for that type. Any other
            // non-empty type, such as "1", asks with an empty type: getPatientList(mDoctorId, 0,
            // true, ""). The hospital request from onCreate is sent either way.
            if(patientType.equals("2")){
                mRvHospitalMemberList.setVisibility(View.GONE);
                tvHospitalMembershipTitle.setVisibility(View.GONE);
                MyEngine.singleton().getUserMgr().getPatientList(mDoctorId, 0, true,patientType);
            }else{
                MyEngine.singleton().getUserMgr().getPatientList(mDoctorId, 0, true,"");
            }
        }




    }

    /**
     * The list is read again from the user manager, so it replaces whatever the
     * "/user/signed/show" receiver stored in mInfoList just before. A null list returns early and
     * leaves the grid as it was.
     */
    private void handlePatientList() {
        mInfoList = MyEngine.singleton().getUserMgr().getPatientInfoDatas();
        if (mInfoList == null) {
            return;
        }

        mPatientAdapter = new PatientAdapter(SearchActivity.this, R.layout.item_member, mInfoList);
        // Five members per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(SearchActivity.this, 5));
        mRecyclerView.setAdapter(mPatientAdapter);

        mPatientAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                UserInfo userInfo = mInfoList.get(position);
                Intent intent = new Intent();
                intent.putExtra("select_user_id", userInfo.getUserId());  //回调会员的id
                intent.putExtra("select_user_name", userInfo.getName());  //回调会员的name
                intent.putExtra("select_patient_type", userInfo.getType());  //回调会员的type
                // The result has to be set before finish() so the caller receives the selection.
                setResult(RESULT_OK, intent);
                // Marks the tapped row as selected before the screen closes.
                mPatientAdapter.setPosition(position);  //标记选中的位置
                mPatientAdapter.notifyDataSetChanged();
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Builds a vertical list from the search results stored by the user manager; a null or empty
     * result only shows the "该用户不存在" toast.
     */
    private void updateList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSearchRecyclerView.setLayoutManager(layoutManager);

        // Final because the click listener below captures it to look up the tapped row.
        final List<UserInfo> searchPatientList = MyEngine.singleton().getUserMgr().getSearchPatientListData();

        if (searchPatientList != null && searchPatientList.size() > 0) {


            SearchListAdapter searchListAdapter = new SearchListAdapter(SearchActivity.this, R.layout.item_search_list, searchPatientList);
            mSearchRecyclerView.setAdapter(searchListAdapter);

            searchListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    UserInfo userInfo = searchPatientList.get(position);

                    Intent intent = new Intent();
                    intent.putExtra("select_user_id", userInfo.getUserId());  //回调会员的id
                    intent.putExtra("select_user_name", userInfo.getName());  //回调会员的name
                    intent.putExtra("select_patient_type", userInfo.getType());  //回调会员的type
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        } else {
            Toast.makeText(SearchActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * Registers four receivers, one per request path. The two member-list receivers hide the wait
     * dialog and ignore failures. The two search receivers pass the message's "error_code" to
     * Constant.showError when the result is not OK.
     */
    @Override
    public void onRegisterMsgReceiver() {
        //获取医院会员的消息
        registerMsgReceiver("/user/hospital/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                    // handleHospitalMemberList replaces this value with the user manager's copy
                    // straight away.
                    hospitalMemberList = listRes.getList();  //是获取所有的医院会员
                    handleHospitalMemberList();
                }
            }
        });

        //获取签约会员的消息
        registerMsgReceiver("/user/signed/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                    mInfoList = listRes.getList();
                    handlePatientList();
                }
            }
        });

        // 通过姓名／关键词搜索用户的消息
        registerMsgReceiver("/user/info/keyword_show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A null default lets showError get null when the reply carries no code.
                String errorCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    updateList();
                } else {
                    Constant.showError(SearchActivity.this, errorCode, 0);
                }
            }
        });

        //通过手机号搜索用户的消息
        registerMsgReceiver("/user/info/phone_show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    updateList();
                } else {
                    Constant.showError(SearchActivity.this, errorCode, 0);
                }
            }
        });
    }

    /**
     * Same pattern as handlePatientList: it reloads the list from the user manager, returns on
     * null, and uses a five-column grid.
     */
    private void handleHospitalMemberList() {
        hospitalMemberList = MyEngine.singleton().getUserMgr().getAllHospitalUserList();

        if (hospitalMemberList == null) {
            return;
        }

        // Final so the click listener can mark the selected row on this same adapter.
        final PatientAdapter hospitalAdapter = new PatientAdapter(SearchActivity.this, R.layout.item_member, hospitalMemberList);
        mRvHospitalMemberList.setLayoutManager(new GridLayoutManager(SearchActivity.this, 5));
        mRvHospitalMemberList.setAdapter(hospitalAdapter);

        hospitalAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                UserInfo userInfo = hospitalMemberList.get(position);
                Intent intent = new Intent();
                intent.putExtra("select_user_id", userInfo.getUserId());  //回调会员的id
                intent.putExtra("select_user_name", userInfo.getName());  //回调会员的name
                intent.putExtra("select_patient_type", userInfo.getType());  //回调会员的type
                setResult(RESULT_OK, intent);
                hospitalAdapter.setPosition(position);  //标记选中的位置
                hospitalAdapter.notifyDataSetChanged();
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    //查询数据
    private void queryData(String tempName) {
        // Reads every record through RecordDao; the history list itself comes from the raw query
        // below.
        mRecoedInfoList = RecordDao.getInstance().queryAll();

        // The term is wrapped in %…%, so "ab" matches "cab" and "abc". Rows come newest first (id
        // desc), and id is aliased to _id because CursorAdapter needs that column.
        Cursor cursor = helper.getWritableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ",
                new String[]{"%" + tempName + "%"});
        // changeCursor(null) closes the previous cursor before a new adapter takes over.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        //创建adapter适配器对象 装入模糊搜索的结果
        adapter = new SimpleCursorAdapter(SearchActivity.this,
                android.R.layout.simple_list_item_1, cursor, new String[]{"name"},
                new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        historyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        System.out.println(cursor.getCount());
        // The clear label is shown only for the full, non-empty history; a filtered query or an
        // empty table hides it.
        if (!tempName.equals("") || cursor.getCount() == 0) {
            // INVISIBLE(不可见，但是仍然占据一个位置，可以认为是透明的)
            tvClear.setVisibility(View.INVISIBLE);
        } else {
            tvClear.setVisibility(View.VISIBLE);
        }
    }

    //查重方法
    private boolean hasData(String tempName) {
        // 从Records表中查询出name=tempName的id
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?",
                new String[]{tempName});
        //判断是否有下一个
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    @Override
    protected void onDestroy() {
        // Closes the last history cursor before the activity is torn down.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    //插入数据
    private void insertData(String string) {
        // Closing this database is fine, because the next queryData gets a fresh one from the
        // helper.
        db = helper.getWritableDatabase();
        //往Records表中插入数据
        db.execSQL("insert into records(name) values(?)", new Object[]{string});
        db.close();
    }

    /**
     * The image and avatar hooks required by BaseListActivity do nothing on this screen, and
     * getLocalCacheDir returns null.
     */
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
}
