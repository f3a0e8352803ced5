/*
 * Shows the doctor's patients as a list sorted by initial letter, with a letter side bar, two
 * header rows that open other screens and a footer counting inpatient and outpatient members.
 * initViews reads the intent extras and builds the views, then initData asks UserMgr for the
 * patient list, and onResume asks again each time the screen returns. The rows are only built in
 * updateList, which runs when a "/user/signed/show" message arrives with an OK result. Tapping a
 * patient does one of two things. When started with product_info_share, it sends the "data" extra
 * as a private IM shopping message. Otherwise it stores the patient in both engine configs and
 * opens the transfer details screen.
 */
package com.health.rehabair.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.adapter.SortAdapter;
import com.health.rehabair.doctor.bean.EaseUser;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.UserMgr;
import com.health.rehabair.doctor.utils.PinyinUtils;
import com.health.rehabair.doctor.utils.SendMessageUtil;
import com.health.rehabair.doctor.view.ContactSortModel;
import com.health.rehabair.doctor.view.EditTextWithDel;
import com.health.rehabair.doctor.view.SideBar;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 就诊人
@SuppressWarnings("unused")
public class PatientListActivity extends BaseListActivity
        implements View.OnClickListener {
    private RelativeLayout searchLayout;
    private UserMgr mUserMgr;
    private List<UserInfo> mPatientList;
    private UserInfo mInfo;
    /**
     * Taken from the "product_info_share" extra and false by default; when true, tapping a row
     * sends a share message instead of opening the patient's details.
     */
    private boolean isShareProductInfo;
    /**
     * The "data" extra, passed unchanged to sendP2PShoppingMessage when sharing.
     */
    private String data;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_patient_list);
        initViews();
    }

    private void initViews() {

        initTitle(getString(R.string.member_list));
        Intent intent = getIntent();
        isShareProductInfo = intent.getBooleanExtra("product_info_share", false);
        data = intent.getStringExtra("data");
        searchLayout = (RelativeLayout) findViewById(R.id.top_search_layout);
        searchLayout.setOnClickListener(this);
        // Image tool on the right of the title bar; tapping it opens MemberInfoCreateActivity.
        ImageView addButton = (ImageView) mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_add_member);
        addButton.setPadding(40, 0, 60, 0);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PatientListActivity.this, MemberInfoCreateActivity.class);
                startActivity(intent);
            }
        });
        // Footer inflated without a parent; updateList writes the inpatient and outpatient counts
        // into its tv_total view.
        View number = LayoutInflater.from(this).inflate(R.layout.item_contact_list_footer, null);
        tvTotalMember = (TextView) number.findViewById(R.id.tv_total);
        // The header takes list position 0, so every adapter position is one less than its
        // ListView position; its two rows are handled in onClick.
        View header = LayoutInflater.from(this).inflate(R.layout.item_contact_list_header, null);
        header.findViewById(R.id.re_newfriends).setOnClickListener(this);
        header.findViewById(R.id.rl_booking_member_today).setOnClickListener(this);
        mEtSearchName = (EditTextWithDel) findViewById(R.id.et_search);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (ListView) findViewById(R.id.lv_member);
        // The header and footer are added here, before updateList sets any adapter.
        sortListView.addHeaderView(header);
        sortListView.addFooterView(number);

        initData();
        // Needs sideBar, sortListView and mEtSearchName, which are found above, so this call must
        // stay after those lookups.
        initSideListener();
    }


    private void initSideListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter can be touched before the first updateList has created the adapter.
                if (mSortAdapter == null) return;
                //该字母首次出现的位置
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // The +1 skips the header row. For example, if "B" first appears at adapter
                    // position 3, the list selects row 4.
                    sortListView.setSelection(position + 1);// 将SortAdapter的selection指向按下的字母的位置
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Header and footer rows carry no item data, so model is checked for null before
                // each use below.
                UserInfo model = (UserInfo) sortListView.getItemAtPosition(position);
                if (isShareProductInfo) {
                    if (model != null) {
                        // A patient without an IM user id cannot receive the message, so a toast
                        // is shown and the screen stays open.
                        if (!TextUtils.isEmpty(model.getImUserId())) {
                            new SendMessageUtil(PatientListActivity.this).sendP2PShoppingMessage(data, model.getImUserId(), Conversation.ConversationType.PRIVATE);
                            finish();
                        } else {
                            Toast.makeText(PatientListActivity.this, R.string.login_APP_can_send_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (model != null) {
                    Intent intent = new Intent(PatientListActivity.this, UserTransferDetailsActivity.class);
                    intent.putExtra("user_info", model);
                    // The tapped patient becomes the current user in both engine configs and is
                    // also passed as the "user_info" extra.
                    MyEngine.singleton().getConfig().setUserInfo(model);
                    BaseEngine.singleton().getConfig().setUserInfo(model);
                    BaseEngine.singleton().getConfig().setMyUserInfo(model);
                    startActivity(intent);
                }
            }
        });


        //根据输入框输入值的改变来过滤搜索
        mEtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The inline search field stays hidden; searching is done through top_search_layout, which
        // opens SearchPatientActivity.
        mEtSearchName.setVisibility(View.GONE);
    }

    private void initData() {

        String doctorId = MyEngine.singleton().getConfig().getDoctorID();
        mUserMgr = MyEngine.singleton().getUserMgr();
        // This only starts the request. The rows are filled later by updateList, which runs from
        // the receiver registered in onRegisterMsgReceiver.
        mUserMgr.getPatientList2(doctorId, 0, true); // 获取病人列表

        // updateList clears memberList first, so it must exist before any message is handled.
        memberList = new ArrayList<EaseUser>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_search_layout:
                Intent intent = new Intent(this, SearchPatientActivity.class);
                startActivity(intent);
                break;
            case R.id.re_newfriends:
                Intent intent1 = new Intent(this, HospitalMemberListActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_booking_member_today:
                Intent intent2 = new Intent(this, TodayAppointListActivity.class);
                startActivity(intent2);
                break;
        }
    }

    protected List<EaseUser> outPatientMemberList = new ArrayList<>();
    protected List<EaseUser> inHospatialMemberList = new ArrayList<>();
    protected List<EaseUser> memberList;

    private EditTextWithDel mEtSearchName;

    /**
     * 向用户展示就诊人
     */
    private void updateList() {
        // Cleared so that each new message rebuilds the list instead of appending to it.
        memberList.clear();
        List<EaseUser> patientData = mUserMgr.getPatientInfoDatas2();
        // With null or empty data, an empty adapter still replaces the old rows, but the footer
        // count is left as it was.
        if (patientData == null || patientData.size() == 0) {
            mSortAdapter = new SortAdapter(this, memberList);
            sortListView.setAdapter(mSortAdapter);
            return;
        }
        sideBar.setTextView(dialog);
        int len = patientData.size();
        for (int i = 0; i < len; ++i) {
            EaseUser user = patientData.get(i);
            // Sets the initial letter that the comparator below relies on.
            PinyinUtils.setUserInitialLetter(user);
            memberList.add(user);
        }
        //根据a-z进行排序
        //排序之后，从A-Z，然后是#
        Log.d("HospitalMemberList", "SystemClock.uptimeMillis()1: " + SystemClock.uptimeMillis());

        // Users with the same initial letter are ordered by name, "#" always sorts last, and the
        // other letters compare as strings. For example, initials B, #, A come out as A, B, #.
        Collections.sort(memberList, new Comparator<EaseUser>() {

            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getName().compareTo(rhs.getName());
                } else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
            }
        });
        Log.d("HospitalMemberList", "SystemClock.uptimeMillis()2: " + SystemClock.uptimeMillis());

        // Always true here, because the empty case has already returned.
        if (patientData != null && patientData.size() > 0) {
            mSortAdapter = new SortAdapter(this, memberList);
            sortListView.setAdapter(mSortAdapter);
            outPatientMemberList.clear();
            inHospatialMemberList.clear();
            // The counts come from patientData, which holds the same users as memberList. Type 1
            // counts as inpatient and type 2 as outpatient; a null or any other type is counted in
            // neither.
            for (len = 0; len < patientData.size(); ++len) {
                EaseUser u = patientData.get(len);
                Integer type = u.getType();
                if (type != null) {
                    if (type == 1) {
                        inHospatialMemberList.add(u);
                    } else if (type == 2) {
                        outPatientMemberList.add(u);
                    }
                }

            }
            // For example, 3 users of type 1 and 5 of type 2 give "住院会员3位,门诊会员5位".
            tvTotalMember.setText("住院会员" + inHospatialMemberList.size() + "位," + "门诊会员" + outPatientMemberList.size() + "位");
        }
    }

    /**
     * 根据输入框中的值来过滤数据
     */
    private void filterData(String filterStr) {
        List<ContactSortModel> filterDateList = new ArrayList<ContactSortModel>();

        // Empty text keeps the whole source list. Otherwise a name matches if it contains the
        // text, ignoring case, or if its pinyin starts with it; for example, "zh" matches a name
        // whose pinyin begins with "ZH".
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sourceDateList;
        } else {
            filterDateList.clear();
            for (ContactSortModel sortModel : sourceDateList) {
                String name = sortModel.getName();
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1 || PinyinUtils.getPingYin(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
    }

    @Override
    protected String getLocalCacheDir() {
        // Hooks required by BaseListActivity; this screen gives no local cache directory and a
        // more-type of 0.
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * The image and avatar load callbacks from BaseListActivity do nothing on this screen.
     */
    @Override
    protected void onImageLoaded(View imageView, int position, String picPath, int loadResult, Bitmap bm) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String avatarPath, Bitmap bm) {

    }

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter mSortAdapter;
    private List<ContactSortModel> sourceDateList;
    private TextView tvTotalMember;

    /**
     * 为ListView填充数据
     */
    private List<ContactSortModel> filledData(List<UserInfo> date) {
        // Makes one ContactSortModel per user, in input order, and also gathers the distinct A–Z
        // initials for the side bar index.
        List<ContactSortModel> mSortList = new ArrayList<ContactSortModel>();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < date.size(); i++) {
            ContactSortModel sortModel = new ContactSortModel();
            String name = date.get(i).getName();
            sortModel.setName(name);
            String pinyin = PinyinUtils.getPingYin(name);
            String sortString = pinyin.substring(0, 1).toUpperCase();//首字母

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                if (!list.contains(sortString)) {
                    list.add(sortString);
                }
            }
            mSortList.add(sortModel);
        }
        // The side bar index is alphabetical. For example, names with pinyin Wang, Li and Lu give
        // [L, W].
        Collections.sort(list);
        sideBar.setIndexText(list);
        return mSortList;
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/user/signed/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The wait dialog is hidden for every result, but the list is rebuilt only when
                // isMsgOK accepts the message.
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    updateList();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String doctorId = MyEngine.singleton().getConfig().getDoctorID();
        // Runs on first start as well as on every return to the screen, so at launch this request
        // follows the getPatientList2 request made in initData.
        mUserMgr.getPatientList(doctorId, 0, true, ""); // 获取病人列表
    }

}
