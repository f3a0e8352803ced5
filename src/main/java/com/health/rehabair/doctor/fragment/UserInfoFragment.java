/*
 * Shows one user's workspace feed as a pull-to-zoom list: a header with profile and upload status,
 * then for each day a date row, an optional rehab-plan summary row and that day's diary entries,
 * with praise and comment actions driven from a bottom input box that follows the soft keyboard. A
 * workspace request sent from initData comes back to the API_USER_WORKSPACE_SHOW receiver, which
 * either rebuilds the whole list through updateList or appends a page through onMoreInfos when the
 * reply carries the stored paging request id. The fields mItems, rehabPlanMap, rehabPlanList and
 * the oldDay/newDay and oldDayView/newDayView strings carry the day grouping from one page to the
 * next. Each successful diary, comment or praise change requests a full reload. The
 * "action.upload" receiver registered in initView refreshes the upload row and is unregistered in
 * onDestroy.
 */
package com.health.rehabair.doctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.health.client.common.AddDiaryActivity;
import com.health.client.common.BaseListFragment;
import com.health.client.common.DiaryDetailActivity;
import com.health.client.common.RecentWorkListActivity;
import com.health.client.common.UploadListActivity;
import com.health.client.common.WorkListActivity;
import com.health.client.common.archive.RiskEnterListActivity2;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.CommentConfig;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.TimeItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonUtils;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.DiaryCommentView;
import com.health.client.common.view.MainDiaryView;
import com.health.client.common.view.MainTimeView;
import com.health.client.common.view.MainWorkView;
import com.health.client.common.view.PullToZoomListView;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.UserInfoDetailActivity;
import com.health.rehabair.doctor.appointment.TableMemberActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.diary.CommentInfo;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.PraiseInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Receives button clicks, pull-to-refresh and scroll callbacks from the list, and diary row option
 * callbacks (comment, praise, praiser tap); the rows themselves are the BaseItem objects in the
 * inherited mItems.
 */
public class UserInfoFragment extends BaseListFragment implements View.OnClickListener, PullToZoomListView.OnRefreshOrMoreListener, MainDiaryView.OnOptionClickListener {
    /**
     * Serve both as BaseItem.type and as the adapter's view type, so they must stay within 0 to 3:
     * a ListView only accepts view types from 0 up to getViewTypeCount minus one.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_DIARY = 2;
    public static final int TYPE_MORE = 3;

    /**
     * Must equal the number of TYPE_ constants above, because getViewTypeCount returns it.
     */
    private final int listViewTypeCount = 4;
    private Adapter mAdapter;
    private TitleBar mMainTitleBar;
    private TextView mTvTitle;
    private View headView;
    /**
     * Set by refreshing() and cleared by refreshFinished(), so a finished pull reloads only when a
     * pull actually started.
     */
    private boolean isLoading = false;
    private View mViewTop;
    private ImageView mIvTopImage;
    private ImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvAgeSex;
    private UserInfo userInfo;
    private RelativeLayout mRlUpload;
    private ImageView mIvUpload;
    private TextView mTvUpload;
    private Gson mGson = GsonUtil.createGson();
    private ImageView mIvAdd;
    /**
     * Scroll distance (120dp in pixels) over which pullScroll fades the title bar in; set in
     * setupHead.
     */
    private int baseHeight;
    private RelativeLayout bodyLayout;
    private RelativeLayout edittextbody;
    private EditText mEtCommentValue;
    private ImageView mIvSend;
    private boolean isClickComment = false;
    private CommentConfig commentConfig;
    /**
     * This field and the next four are written by the global layout listener and by
     * measureCircleItemHighAndCommentItemOffset, then read by getListviewOffset to place the
     * selected row above the input box.
     */
    private int screenHeight;
    private int editTextBodyHeight;
    private int currentKeyboardH;
    private int selectCircleItemH;
    private int selectCommentItemOffset;
    private CommentInfo mCommentInfo;
    private PraiseInfo mPraiseInfo;
    private String uId;
    private String userName;
    private UserInfo myUserInfo;
    private int optionPosition;
    /**
     * The pattern is 10 characters long, the same length as the updateTime prefix used as the day
     * key throughout.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * oldDay and newDay track day changes while rehab plans are grouped into rehabPlanMap. They
     * are not reset in onMoreInfos, so grouping continues across pages.
     */
    String oldDay = "";
    String newDay = "";
    /**
     * oldDayView and newDayView track where date rows were inserted. Because they carry over
     * between pages, a page that continues the previous day adds no second date row for it.
     */
    String oldDayView = "";
    String newDayView = "";
    /**
     * Day key mapped to the plans (workspace entries of type 1) recorded on that day. It is
     * rebuilt by updateList, extended by onMoreInfos and passed to the workspace manager after
     * each.
     */
    private HashMap<String, List<AppointInfo>> rehabPlanMap;
    /**
     * Plans of the day currently being grouped, not yet stored in rehabPlanMap.
     */
    List<AppointInfo> rehabPlanList = new ArrayList<>();
    /**
     * Bottom of the visible window frame; the keyboard listener compares it with the root height
     * to choose its keyboard-closed threshold.
     */
    int usableHeightNow = 0;
    int startIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // An empty cursor asks for the first page; onMore passes mLastId instead. The reply
        // arrives at the API_USER_WORKSPACE_SHOW receiver.
        BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout's list must be a PullToZoomListView, since the casts below and in setupHead
        // depend on it.
        mListView = (ListView) findViewById(R.id.list);
        ((PullToZoomListView) mListView).setOnScrollListener(this);
        ((PullToZoomListView) mListView).setOnRefreshOrMoreListener(this);
        // While the comment box is open, a touch on the list closes it and is consumed, so that
        // tap neither scrolls nor reaches a row.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (edittextbody.getVisibility() == View.VISIBLE) {
                    updateEditTextBodyVisible(View.GONE, null);
                    return true;
                }
                return false;
            }
        });
        //初始化navigationBar
        mMainTitleBar = (TitleBar) findViewById(R.id.main_title_bar);
        // Background, title and top strip all start fully transparent; pullScroll raises their
        // alpha as the header scrolls away.
        mMainTitleBar.setBackgroundColor(Color.parseColor("#FEA33F"));
        mMainTitleBar.getBackground().setAlpha(0);
        mMainTitleBar.setTitle(R.string.app_name);
        mTvTitle = (TextView) mMainTitleBar.getTitleView();
        mTvTitle.setTextColor(Color.WHITE);
        mTvTitle.setAlpha(0);
        mTvTitle = (TextView) mMainTitleBar.getTitleView();
        mTvTitle.setTextColor(Color.WHITE);
        mMainTitleBar.findViewById(R.id.view_title_bottom).setAlpha(0);
        ((ImageView) mMainTitleBar.setLeftTool(TitleBar.TOOL_BACK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mViewTop = findViewById(R.id.view_top);
        mViewTop.setAlpha(0);
        //加号
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mIvAdd.setOnClickListener(this);

        edittextbody = (RelativeLayout) findViewById(R.id.editTextBodyLl);
        mEtCommentValue = (EditText) findViewById(R.id.et_comment_value);
        mIvSend = (ImageView) findViewById(R.id.iv_send);
        mIvSend.setOnClickListener(this);
        // The current account's id and doctor name become the praiser fields of the PraiseInfo
        // built in clickPraise.
        uId = BaseEngine.singleton().getConfig().getUID();
        DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        if (doctorInfo != null) {
            userName = doctorInfo.getName();
        }
        // setupHead has to run first: it finds the upload views used by updateUpload and adds the
        // header, which the list needs before an adapter is set. updateList then creates mAdapter,
        // which the next lines set again.
        setupHead();
        updateList();
        updateUserInfo();
        mListView.setAdapter(mAdapter);
        setViewTreeObserver();
        // Measured once here and again in onResume, so the keyboard threshold reflects the window
        // as it is now.
        usableHeightNow = computeUsableHeight(mActivity.findViewById(android.R.id.content));
        updateUpload();
        // Upload progress is broadcast as "action.upload"; each broadcast recounts the upload
        // lists through updateUpload.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.upload");
        mActivity.registerReceiver(mBroadcastReceiver,filter);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Closes any keyboard left open when another screen returns here, and measures the visible
        // frame again.
        CommonUtils.hideSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        usableHeightNow = computeUsableHeight(mActivity.findViewById(android.R.id.content));
    }

    /**
     * Picks one status for the upload row by priority: entries with status "1" show a spinning
     * "uploading N" message, then "3" shows a failure count, then "2" shows success, and when all
     * counts are 0 the row is hidden. For example, 0 uploading and 2 failed gives the failure icon
     * with the text for 2 failed records. A non-null but empty "1" list leaves i at 0 and falls
     * through to the next check.
     */
    private void updateUpload() {
        int i = 0;
        List<DiaryItem> mDiaryItems = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus("1");
        if (mDiaryItems != null) {
            i = mDiaryItems.size();
            mRlUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText("正在上传" + i + "条数据");
            mIvUpload.setImageResource(R.mipmap.ic_main_uploading);
            Animation rotatedAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
            if (rotatedAnim != null) {
                mIvUpload.startAnimation(rotatedAnim);
            } else {
                mIvUpload.setAnimation(rotatedAnim);
                mIvUpload.startAnimation(rotatedAnim);
            }
        }
        if (i == 0) {
            List<DiaryItem> diaryItemList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus("3");
            i = diaryItemList.size();
            mRlUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText(i + "条记录上传失败");
            mIvUpload.setImageResource(R.mipmap.ic_main_upload_fail);
            mIvUpload.clearAnimation();
            uploadAuto(diaryItemList);
        }
        if (i == 0) {
            List<DiaryItem> diaryItemList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus("2");
            i = diaryItemList.size();
            mRlUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText("记录上传成功");
            mIvUpload.setImageResource(R.mipmap.ic_main_upload_success);
            mIvUpload.clearAnimation();
        }
        if (i == 0) {
            mRlUpload.setVisibility(View.GONE);
        }
    }

    private void uploadAuto(List<DiaryItem> diaryItemList) {
        for (DiaryItem item : diaryItemList) {
        }
    }

    /**
     * Returns the bottom edge of the window's visible display frame, which moves up when the soft
     * keyboard covers the lower part of the window.
     */
    private int computeUsableHeight(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Handles every workspace reply. The add icon is changed back from the spinner set in
        // refreshing(), and the state goes back to GET_FINISH so pullScroll can request another
        // page.
        registerMsgReceiver(CommonAPI.API_USER_WORKSPACE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                //刷新未读评论数
                BaseEngine.singleton().getDiaryMgr().requestCommentUnreadCount();
                mIvAdd.setImageResource(R.mipmap.ic_main_camera);
                mIvAdd.clearAnimation();
                Bundle data = msg.getData();
                setState(BaseConstant.GET_FINISH, false, false);
                int requestId = data.getInt("requestId", 0);
                // A reply counts as a paging reply only when its requestId equals the nonzero id
                // stored by onMore. For example, with mMoreRequestId 7, a reply with requestId 7
                // is appended, while a pull-to-refresh reply carries a different id and rebuilds
                // the list.
                boolean more = mMoreRequestId != 0 && mMoreRequestId == requestId;
                if (isMsgOK(msg)) {
                    List<WorkspaceInfo> list = null;
                    boolean hasMore = false;
                    if (more) {
                        ListRes listRes = (ListRes) msg.obj;
                        if (listRes != null) {
                            list = listRes.getList();
                        }
                        // A page that comes back full is taken to have more after it. With count
                        // 20, a 20-entry page sets hasMore and a 15-entry page marks the end.
                        int count = data.getInt("count", 0);
                        if (list != null && list.size() >= count) {
                            hasMore = true;
                        }
                    }
                    if (more) {
                        onMoreInfos(list, hasMore);
                    } else {
                        // A full refresh does not read msg.obj; updateList takes the list cached
                        // by the workspace manager.
                        updateList();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
                //刷新未读评论数
                BaseEngine.singleton().getDiaryMgr().requestCommentUnreadCount();
            }
        });
        // Each of the following diary, comment and praise receivers reloads the first page on
        // success, so counts and comments are redrawn from the server data rather than patched
        // locally.
        registerMsgReceiver(CommonAPI.API_DIARY_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
                    updateEditTextBodyVisible(View.GONE, null);
                } else {
                    BaseConstant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_DIARY_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_DIARY_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_COMMENT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    //刷新日记信息
                    BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
                    //隐藏发送评论框
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_COMMENT_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    //刷新日记信息
                    BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_PRAISE_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    //刷新日记信息
                    BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
                    //隐藏发送评论框
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_PRAISE_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    //刷新日记信息
                    BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        // Only the non-null reply is checked. The rows are re-bound so they can redraw whatever
        // unread figure they show.
        registerMsgReceiver(CommonAPI.API_COMMENT_UNREAD_COUNT_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    InfoRes infoRes = (InfoRes) msg.obj;
                    if (infoRes != null && mItems != null && mItems.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
    }

    private void setupHead() {
        // Added below as a non-selectable header, the header takes list position 0. Row positions
        // in the ListView are therefore one more than their mItems index, which is why
        // circlePosition + 1 is used later.
        headView = LayoutInflater.from(mActivity).inflate(R.layout.main_list_head_new, null);
        headView.findViewById(R.id.tv_main_booking).setOnClickListener(this);
        headView.findViewById(R.id.tv_main_report).setOnClickListener(this);
        headView.findViewById(R.id.tv_main_work).setOnClickListener(this);
        headView.findViewById(R.id.tv_main_summary).setOnClickListener(this);
        mIvTopImage = (ImageView) headView.findViewById(R.id.iv_top_image);
        mIvAvatar = (ImageView) headView.findViewById(R.id.iv_avatar);
        mIvAvatar.setOnClickListener(this);
        mTvName = (TextView) headView.findViewById(R.id.tv_name);
        mTvAgeSex = (TextView) headView.findViewById(R.id.tv_age_sex);

        RelativeLayout rl_top = (RelativeLayout) headView.findViewById(R.id.rl_top);
        mTvUpload = (TextView) headView.findViewById(R.id.tv_upload);
        mRlUpload = (RelativeLayout) headView.findViewById(R.id.rl_upload);
        mIvUpload = (ImageView) headView.findViewById(R.id.iv_upload);
        // 120dp in pixels: scrolling the header by this distance brings the title bar to full
        // opacity.
        baseHeight = Utils.dp2px(120, mActivity);
        ((PullToZoomListView)mListView).setHeaderImage(mIvTopImage);
        mListView.addHeaderView(headView, null, false);
        mRlUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,UploadListActivity.class);
                // Leaving the upload list after a success message hides the row, but the upload
                // list still opens.
                if (mTvUpload.getText().equals("记录上传成功")) {
                    mRlUpload.setVisibility(View.GONE);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 刷新头部用户信息
     */
    private void updateUserInfo() {
        // Fills the header from the cached account info and does nothing when none is cached. The
        // birthday is converted to an age. A gender of 1 or 2 selects the male or female icon, and
        // null or any other value shows no icon.
        userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        if (userInfo != null) {
            Utils.setValue(userInfo.getName(), mTvName);
            if (!TextUtils.isEmpty(userInfo.getBirthday())) {
                mTvAgeSex.setText("" + Utils.birthdayToAge(userInfo.getBirthday()));
            } else {
                mTvAgeSex.setText("");
            }
            int gender = 0;
            if (userInfo.getGender() != null) {
                gender = userInfo.getGender();
            }
            if (gender == 1) {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_main_male, 0);
            } else if (gender == 2) {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_main_female, 0);
            } else {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default_avatar)
                    .showImageOnFail(R.mipmap.ic_default_avatar)
                    .showImageForEmptyUri(R.mipmap.ic_default_avatar)
                    .displayer(new CircleBitmapDisplayer(30))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // The same default image is used while loading, on failure and for an empty URL; 30 is
            // passed alongside it.
            Utils.loadImage(userInfo.getPortrait(), mIvAvatar,
                    R.mipmap.ic_default_avatar, R.mipmap.ic_default_avatar, R.mipmap.ic_default_avatar, 30);
        }
    }
    /**
     * 刷新数据列表
     */
    private void updateList() {
        // Rebuilds mItems from the manager's current list. Empty entries are removed, the last id
        // is kept as the paging cursor, and 20 or more entries means more pages. The first pass
        // groups plans by day into rehabPlanMap, and the second pass emits date, plan-summary and
        // diary rows.
        List<WorkspaceInfo> list = MyEngine.singleton().getWorkspaceMgr().getWorkspaceInfoList();
        List<BaseItem> items = new ArrayList<>();
        //最后一条日记
        DiaryInfo diaryInfo = null;
        dayFormat.format(new Date());

        // A fresh map, plan list and day markers, so nothing from an earlier build leaks into this
        // grouping.
        rehabPlanList = new ArrayList<>();
        rehabPlanMap = new HashMap<>();
        //重新分组前清空上次记录的日期
        oldDay = "";
        newDay = "";
        oldDayView = "";
        newDayView = "";
        boolean hasMore = false;
        if (list != null && list.size() > 0) {
            //去掉内容为空的条目
            for (int i = 0; i < list.size(); i++) {
                WorkspaceInfo workspaceInfo = list.get(i);
                String content = workspaceInfo.getContent();
                if ("null".equals(content) || TextUtils.isEmpty(content)) {
                    list.remove(workspaceInfo);
                    i--;
                }
            }
            if (list.size() > 0) {
                // The id of the last kept entry becomes the cursor for the next page; an id that
                // is not a number would throw here.
                mLastId = Long.parseLong(list.get(list.size() - 1).getId());
            }
            if (list.size() >= 20) {
                hasMore = true;
            }
            // First pass. Example: days A(plan), A(diary), B(plan), B(plan). Reaching the first B
            // entry stores A's list [plan] under A and starts a new list. After the loop, B's two
            // plans are still waiting in rehabPlanList.
            for (WorkspaceInfo workspaceInfo :list) {
                String content = workspaceInfo.getContent();
                if (!"null".equals(content) && !TextUtils.isEmpty(content)) {
                    //newDay改变，将上一天的康复计划添加到map中
                    newDay = workspaceInfo.getUpdateTime().substring(0,10);
                    //前后天不同，则将列表中计划添加到map
                    if (!TextUtils.isEmpty(oldDay) && !oldDay.equals(newDay)) {
                        rehabPlanMap.put(oldDay,rehabPlanList);
                        rehabPlanList = new ArrayList<>();
                    }
                    oldDay = workspaceInfo.getUpdateTime().substring(0,10);
                    if (workspaceInfo.getType() == 1) {
                        //康复计划
                        AppointInfo appointInfo = mGson.fromJson(workspaceInfo.getContent(), AppointInfo.class);
                        rehabPlanList.add(appointInfo);
                    }
                }
            }
            // The last day's plans are stored only when no page follows. When one does, that day
            // may continue on the next page, so its list and oldDay stay pending for onMoreInfos.
            if (!hasMore && list.size() > 0) {
                if (newDay.equals(list.get(list.size() - 1).getUpdateTime().substring(0,10))) {
                    rehabPlanMap.put(newDay,rehabPlanList);
                }
            }
            //遍历列表，日期变化时插入日期项及当天的康复计划
            if (list != null && list.size() > 0) {
                for (WorkspaceInfo workspaceInfo : list) {
                    String content = workspaceInfo.getContent();
                    if (!"null".equals(content) && !TextUtils.isEmpty(content)) {
                        newDayView = workspaceInfo.getUpdateTime().substring(0, 10);
                        // oldDayView was reset to "", so the first entry's 10-character day
                        // always differs.
                        //当newDayView与oldDayView不同时
                        if (!oldDayView.equals(newDayView)) {
                            items.add(new TimeItem(newDayView, TYPE_TIME));
                            List<AppointInfo> planList = rehabPlanMap.get(newDayView);
                            if (planList != null && planList.size() > 0) {
                                items.add(new RehabPlanItem(planList.get(0), newDayView, planList.size(), TYPE_WORK));
                            }
                        }
                        oldDayView = workspaceInfo.getUpdateTime().substring(0,10);
                        if (workspaceInfo.getType() == 2) {
                            diaryInfo = mGson.fromJson(workspaceInfo.getContent(), DiaryInfo.class);

                            items.add(new DiaryItem(diaryInfo, TYPE_DIARY));
                        }
                    }
                }

            }
        }

        // Hands the grouping to the workspace manager, which keeps it.
        BaseEngine.singleton().getWorkspaceMgr().setRehabPlanMap(rehabPlanMap);

        // The more row is appended only to a non-empty list that has more pages; pullScroll asks
        // for the next page when this row is last and visible.
        if (items.size() > 0 && hasMore) {
            items.add(mMoreItem);
        }
        mItems = items;
        // The adapter reads mItems directly, so after the first build a change notification is
        // enough.
        if (mAdapter == null) {
            mAdapter = new Adapter(mActivity);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }
    /**
     * 加载更多时刷新数据列表
     */
    private void onMoreInfos(List<WorkspaceInfo> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            int size = mItems.size();
            for (int i = size - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.type == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null && list.size() > 0) {
            // Moves the paging cursor to the last entry of this page. Unlike updateList, this page
            // is not filtered first; empty entries are only skipped in the loops.
            mLastId = Long.parseLong(list.get(list.size() - 1).getId());
            for (WorkspaceInfo workspaceInfo :list) {
                String content = workspaceInfo.getContent();
                if (!"null".equals(content) && !TextUtils.isEmpty(content)) {
                    //newDay改变，将上一天的康复计划添加到map中
                    newDay = workspaceInfo.getUpdateTime().substring(0,10);
                    // Ends the day left pending by the previous page. Example: the previous page
                    // ended inside day B. The first entry from day C stores B's accumulated plans
                    // under B and starts C's list.
                    if (!oldDay.equals(newDay)) {
                        rehabPlanMap.put(oldDay,rehabPlanList);
                        rehabPlanList = new ArrayList<>();
                    }
                    oldDay = workspaceInfo.getUpdateTime().substring(0,10);
                    if (workspaceInfo.getType() == 1) {
                        //康复计划
                        AppointInfo appointInfo = mGson.fromJson(workspaceInfo.getContent(), AppointInfo.class);
                        rehabPlanList.add(appointInfo);
                    }
                }
            }
            // As in updateList, the final day is stored only when no further page can extend it.
            if (!hasMore&&newDay.equals(list.get(list.size() - 1).getUpdateTime().substring(0,10)))
            {
                rehabPlanMap.put(newDay,rehabPlanList);
            }
            // Covers a previous page that ended on a date row alone, for example day B with only
            // plans. B's plans have just been stored, so its plan row is added straight after that
            // date row.
            if (mItems.get(mItems.size() - 1).type == TYPE_TIME) {
                List<AppointInfo> planList = rehabPlanMap.get(newDayView);
                if (planList != null && planList.size() > 0) {
                    mItems.add(new RehabPlanItem(planList.get(0), newDayView, planList.size(), TYPE_WORK));
                }
            }
            //遍历列表，日期变化时插入日期项及当天的康复计划
            if (list != null && list.size() > 0) {
                // Since oldDayView still holds the previous page's last day, entries continuing
                // that day add no duplicate date row.
                for (WorkspaceInfo workspaceInfo : list) {
                    String content = workspaceInfo.getContent();
                    if (!"null".equals(content) && !TextUtils.isEmpty(content)) {
                        newDayView = workspaceInfo.getUpdateTime().substring(0,10);
                        if (!oldDayView.equals(newDayView)) {
                            mItems.add(new TimeItem(newDayView, TYPE_TIME));
                            List<AppointInfo> planList = rehabPlanMap.get(newDayView);
                            if (planList != null && planList.size() > 0) {
                                mItems.add(new RehabPlanItem(planList.get(0), newDayView, planList.size(), TYPE_WORK));
                            }
                        }
                        oldDayView = workspaceInfo.getUpdateTime().substring(0,10);
                        if (workspaceInfo.getType() == 2) {
                            DiaryInfo diaryInfo = mGson.fromJson(workspaceInfo.getContent(), DiaryInfo.class);
                            mItems.add(new DiaryItem(diaryInfo, TYPE_DIARY));
                        }
                    }
                }

            }
        }

        BaseEngine.singleton().getWorkspaceMgr().setRehabPlanMap(rehabPlanMap);

        // Restores the more row removed at the start when the server reports further pages.
        if (hasMore) {
            mItems.add(mMoreItem);
        }

        if (mAdapter == null) {
            mAdapter = new Adapter(mActivity);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                startActivity(new Intent(mActivity, UserInfoDetailActivity.class));
                break;
            case R.id.iv_add:
                Intent intent = new Intent(mActivity,AddDiaryActivity.class);
                // Both this and the summary case read userInfo, which updateInfo fills only when
                // cached account info exists.
                intent.putExtra("id",userInfo.getUserId());
                startActivity(intent);
                break;
            case R.id.iv_send:
                if (!TextUtils.isEmpty(mEtCommentValue.getText().toString())) {
                    mCommentInfo.setContent(mEtCommentValue.getText().toString());
                    BaseEngine.singleton().getDiaryMgr().requestCommentAdd(mCommentInfo);
                }
                break;
            case R.id.tv_main_booking:
                startActivity(new Intent(mActivity, TableMemberActivity.class));
                break;
            case R.id.tv_main_summary:
                Intent intent2 = new Intent(mActivity, RiskEnterListActivity2.class);
                intent2.putExtra("patient_id", userInfo.getUserId());
                startActivity(intent2);
                break;
            case R.id.tv_main_work:
                startActivity(new Intent(mActivity, RecentWorkListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void clickComment(CommentConfig commentConfig, CommentInfo commentInfo,boolean isReply) {
        mCommentInfo = commentInfo;
        if (isReply) {
            if (commentInfo.getType() == BizConsts.CommentTypeEnum.REPLY.getValue()) {
                People previewer = commentInfo.getPreviewerInfo();
                if (previewer != null)
                    mEtCommentValue.setHint("回复" + previewer.getName() +"：");
            } else if (commentInfo.getType() == BizConsts.CommentTypeEnum.COMMENT.getValue()) {
                mEtCommentValue.setHint("发表评论");
            }
            updateEditTextBodyVisible(View.VISIBLE, commentConfig);
        } else {
            updateEditTextBodyVisible(View.GONE, commentConfig);
            BaseEngine.singleton().getDiaryMgr().requestCommentDelete(commentInfo);
        }
        mEtCommentValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Either the keyboard's search action or an Enter key event submits. Returning
                // true consumes the action so the keyboard does not handle it again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(mEtCommentValue.getText().toString())) {
                        mCommentInfo.setContent(mEtCommentValue.getText().toString());
                        BaseEngine.singleton().getDiaryMgr().requestCommentAdd(mCommentInfo);
                    } else {
                        Toast.makeText(mActivity,"评论内容不能为空",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void clickPraise(int position, boolean clickPraise) {
        optionPosition = position;
        DiaryItem dataItem = (DiaryItem) mItems.get(position);
        if (dataItem != null && dataItem.mDiaryInfo != null) {
            DiaryInfo mDiaryInfo = dataItem.mDiaryInfo;
            mPraiseInfo = new PraiseInfo();
            mPraiseInfo.setDiaryId(mDiaryInfo.getId());
            mPraiseInfo.setUid(uId);
            mPraiseInfo.setName(userName);
            if (clickPraise) {
                BaseEngine.singleton().getDiaryMgr().requestPraiseAdd(mPraiseInfo);
            } else {
                BaseEngine.singleton().getDiaryMgr().requestPraiseDelete(mPraiseInfo);
            }
        }
    }
    @Override
    public void clickPraiseItem(PraiseInfo praiseInfo) {

        Intent intent = null;
        if (praiseInfo.getUid().equals(userInfo.getUserId())) {
            intent = new Intent();
            intent.setClass(mActivity, UserInfoDetailActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public void pullScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headView != null) {
            float alpha = 0.8f;
            int abs = Math.abs(headView.getTop());
            if (abs < baseHeight) {
                alpha = abs * 0.8f / (baseHeight * 1.0f);
            }
            mMainTitleBar.getBackground().setAlpha((int) (alpha * 100 * 2.55));
            mViewTop.setAlpha(alpha);
            mTvTitle.setAlpha(alpha);
        }

        // The next page is requested only when the last row is on screen, no request is running,
        // and that last row is the more row.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && mState == BaseConstant.GET_FINISH) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item != null && item.type == getMoreType()) {
                    onMore();
                }
            }
        }
    }
    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

    /**
     * GET_FOR_MORE stops further scroll events from sending duplicate requests until the reply
     * sets GET_FINISH again. The returned id lets the receiver recognize this reply as a page.
     */
    private void onMore() {
        if (mState == BaseConstant.GET_FINISH) {
            setState(BaseConstant.GET_FOR_MORE, false, false);
            mMoreRequestId = MyEngine.singleton().getWorkspaceMgr().requestWorkspaceShow(mLastId + "",false);
        }
    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int total, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap bitmap) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public void refreshFinished() {
        if (isLoading) {
            //下拉刷新，刷新列表
            BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("",false);
            isLoading = false;
        }
    }

    @Override
    public void refreshing() {
        isLoading = true;
        mIvAdd.setImageResource(R.mipmap.ic_main_loading);
        Animation rotatedAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        if (rotatedAnim != null) {
            mIvAdd.startAnimation(rotatedAnim);
        } else {
            mIvAdd.setAnimation(rotatedAnim);
            mIvAdd.startAnimation(rotatedAnim);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 测量选中条目的高度及评论条目的偏移
     *
     * @param commentConfig
     */
    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {
        // 回复评论的高度测量
        if (commentConfig == null)
            return;
        // ListView children cover only the visible rows, so the child index is the list position
        // minus the first visible position. The +1 skips the header. Example: circlePosition 3 and
        // first visible position 2 give child 2; an off-screen row gives null.
        int firstPosition = mListView.getFirstVisiblePosition();
        //只能返回当前可见区域（列表可滚动）的子项
        View selectCircleItem = mListView.getChildAt(commentConfig.circlePosition + 1 - firstPosition);

        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }
        if (commentConfig.commentType == CommentConfig.Type.REPLY) { //判断是否是回复评论
            DiaryCommentView commentLv = (DiaryCommentView) selectCircleItem.findViewById(R.id.tv_diary_comment);
            if (commentLv == null)
                return;
            // 得到要更新的item的view
            View selectCommentItem = commentLv.getChildAt(
                    commentConfig.commentPosition);
            if (selectCommentItem != null) {
                // 选择的commentItem距选择的CircleItem底部的距离
                selectCommentItemOffset = 0;
                View parentView;
                // Walks up from the comment view to the diary row, adding the gap below each view
                // inside its parent, which gives the distance from the comment's bottom to the
                // row's bottom. Example: comment bottom 80 in a 100px list is 20; list bottom 400
                // in a 450px row is 50; total 70.
                do {
                    int subItemBottom = selectCommentItem.getBottom();
                    parentView = (View) selectCommentItem.getParent();
                    if (parentView != null) {
                        selectCommentItemOffset += (parentView.getHeight() - subItemBottom);
                    }
                    selectCommentItem = parentView;
                } while (parentView != null && parentView != selectCircleItem);
            }
        }
    }

    /**
     * 更新可输入的评论框状态
     *
     * @param visibility
     * @param commentConfig
     */
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        // The stored config is what the keyboard listener scrolls to. A null config, used on every
        // hide path, makes the measuring step return at once.
        this.commentConfig = commentConfig;
        edittextbody.setVisibility(visibility);

        measureCircleItemHighAndCommentItemOffset(commentConfig);
        if (View.VISIBLE == visibility) {
            mEtCommentValue.requestFocus();
            //弹出键盘
            CommonUtils.showSoftInput(mEtCommentValue.getContext(), mEtCommentValue);

        } else if (View.GONE == visibility) {
            //隐藏键盘
            CommonUtils.hideSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        }
    }

    /**
     * 对于整个布局加载键盘的处理
     */
    private void setViewTreeObserver() {
        bodyLayout = (RelativeLayout) findViewById(R.id.bodyLayout);
        final ViewTreeObserver swipeRefreshLayoutVTO = bodyLayout
                .getViewTreeObserver();
        swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                bodyLayout.getWindowVisibleDisplayFrame(r);

                int statusBarH= Utils.getStatusBarHeight(mActivity);//状态栏高度
                //获取屏幕的高度
                int screenH = bodyLayout.getRootView().getHeight();
                if (r.top != statusBarH) {
                    r.top = statusBarH;
                }
                //计算软键盘高度
                int keyboardH = screenH - (r.bottom - r.top);
                // Layout passes that leave the keyboard height unchanged return here, so the box
                // is not re-closed and the list is not re-scrolled on each pass.
                if (keyboardH == currentKeyboardH) {//防止重复渲染
                    return;
                }

                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight();
                // The threshold is 200px when the visible frame ended above the root's bottom at
                // the last measurement, and 150px otherwise.
                if (keyboardH < (usableHeightNow < screenH? 200:150)) {//说明是隐藏键盘的情况
                    updateEditTextBodyVisible(View.GONE, null);
                    return;
                }

                //软键盘已经显示
                if (mListView != null && commentConfig != null) {
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelectionFromTop(commentConfig.circlePosition + 1, getListviewOffset(commentConfig));//选择要回复的item
                        }
                    }, 100);
                }

            }

        });
    }

    /**
     * 测量偏移量
     * 只有当 commentType 为 REPLY 时才加上评论条目的偏移
     * @param commentConfig
     * @return
     */
    private int getListviewOffset(CommentConfig commentConfig) {
        if (commentConfig == null) {
            return 0;
        }
        // Places the top of the selected row so that its bottom sits just above the input box.
        // Example: screen 2000, row 500, keyboard 860, box 120, 20dp = 60 gives 580. A reply adds
        // the comment offset, such as 70, giving 650, so the chosen comment rather than the row
        // bottom lines up with the box.
        int listViewOffset = (screenHeight -
                selectCircleItemH - currentKeyboardH - editTextBodyHeight) + Utils.dp2px(20,mActivity);
        if (commentConfig != null && commentConfig.commentType == CommentConfig.Type.REPLY) {
            //如果是回复评论,需要再加上选择的commentItem距选择的CircleItem底部的距离
            listViewOffset += selectCommentItemOffset;
        }
        Log.i("MainFragment", "listViewOffset : " + listViewOffset);
        return listViewOffset;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Draws mItems directly, one layout per item type. New data only needs mItems replaced or
     * changed and a change notification.
     */
    private class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }

            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's own type, which must be one of the four TYPE_ constants for view
            // recycling to work.
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return listViewTypeCount;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);

            if (baseItem == null) {
                return null;
            }

            View view = convertView;

            // Inflates only when no recycled view is given. The ListView recycles views only
            // between rows of the same type, so a convertView already has the layout this type
            // needs. Rows are re-bound on every call.
            if (view == null) {
                if (baseItem.type == TYPE_TIME) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.main_list_time, parent, false);
                } else if (baseItem.type == TYPE_WORK) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.main_list_work, parent, false);
                } else if (baseItem.type == TYPE_DIARY) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.main_list_diary, parent, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    BaseConstant.MoreItemHolder holder = new BaseConstant.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }
            if (baseItem.type == TYPE_TIME) {
                TimeItem timeItem = (TimeItem) baseItem;
                // The root views of the time, work and diary layouts must be MainTimeView,
                // MainWorkView and MainDiaryView, or these casts fail.
                MainTimeView mainTimeView = (MainTimeView) view;
                mainTimeView.setInfo(timeItem,position);
            } else if (baseItem.type == TYPE_WORK) {
                final RehabPlanItem rehabPlanItem = (RehabPlanItem) baseItem;
                MainWorkView mainWorkView = (MainWorkView) view;
                mainWorkView.setInfo(rehabPlanItem,true);
                // The listener is set again on every bind so that it captures the item now shown
                // in a recycled view. It passes the row's day key as "time".
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WorkListActivity.class);
                        intent.putExtra("time",rehabPlanItem.date);
                        startActivity(intent);
                    }
                });
            } else if (baseItem.type == TYPE_DIARY) {
                final DiaryItem diaryItem = (DiaryItem) baseItem;
                MainDiaryView mainDiaryView = (MainDiaryView) view;
                mainDiaryView.setInfo(diaryItem,position);
                // Routes the diary row's comment, praise and praiser callbacks to this fragment;
                // the row gets its mItems position from setInfo above.
                mainDiaryView.setOnOptionClickListener(UserInfoFragment.this);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, DiaryDetailActivity.class);
                        intent.putExtra("data", diaryItem.mDiaryInfo);
                        // Opens the diary detail with request code 102; onActivityResult here only
                        // passes results on to the superclass.
                        startActivityForResult(intent, 102);
                    }
                });

            }
            return view;
        }
    }


    /**
     * Registered in initView for the "action.upload" action, so every upload broadcast refreshes
     * the header's upload row.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action.upload")) {
                updateUpload();
            }
        }
    };
}
