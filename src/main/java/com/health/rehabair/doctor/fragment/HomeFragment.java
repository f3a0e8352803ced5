/*
 * Drives a doctor's home screen: a collapsing header that reacts to pull-to-refresh and scrolling,
 * shortcut buttons that open other screens, and a paged list of workspace entries (bookings and
 * occupancies) grouped into today's plan, in progress and happened sections. Pages are requested
 * through DoctorMgr and arrive as "/workspace/show" messages. That handler uses the isPullRefresh
 * and isRefresh flags to replace or extend workSpaceInfoList, then updateList regroups it on a
 * single worker thread and hands the sections to the adapter on the UI thread. Row actions (open
 * details, cancel with reasons, execute) save the row's section and position in SPUtils and start
 * a request or screen, and the matching reply handler finds the row again through mAllTagsList,
 * rewrites its JSON content and refreshes it. Cancel and the diagnosis check share requestId, so
 * only the reply to the newest of those two requests is acted on.
 */
package com.health.rehabair.doctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.health.client.common.BaseListFragment;
import com.health.client.common.archive.DiagnosisEntryListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.ObjectSaveUtil;
import com.health.client.common.utils.SPUtils;
import com.health.client.common.utils.StatusBarUtil;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.PatientListActivity;
import com.health.rehabair.doctor.activity.RecentPlanActivity;
import com.health.rehabair.doctor.adapter.HotelEntityAdapter;
import com.health.rehabair.doctor.bean.HotelEntity;
import com.health.rehabair.doctor.engine.DoctorMgr;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.store.StoreWebActivity;
import com.health.rehabair.doctor.table.HospitalizationActivity;
import com.health.rehabair.doctor.table.OutTableActivity;
import com.health.rehabair.doctor.task.TaskBeforeAfterDetailActivity;
import com.health.rehabair.doctor.task.TaskBeforeWebActivity;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.GsonUtil;
import com.health.rehabair.doctor.utils.GsonUtils;
import com.health.rehabair.doctor.utils.TimeUtil;
import com.health.rehabair.doctor.view.JudgeNestedScrollView;
import com.health.rehabair.doctor.view.statusbar.StatusBarCompat;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rows are addressed as a (section, position) pair: section indexes mAllTagsList and position
 * indexes that section's workspace list. The reply handlers read that pair back from SPUtils, so
 * each flow saves it when its row is tapped.
 */
public class HomeFragment extends BaseListFragment implements View.OnClickListener {
    private static final String TAG = "HomeFragment";
    private Button tvMyMember;
    private TextView toolbar_username;
    private Button tvAppointSchedule;
    private Button btnInHospitalAppointment;
    private JudgeNestedScrollView scrollView;
    private RecyclerView mRecyclerView;
    private RelativeLayout rlWeekPlan;
    private Button btnOutpatientAppointment;
    private Toolbar mToolbar;
    private CollapsingToolbarLayout collapse;
    private ImageView ivHeader;
    private TextView tvWeekPlanTitle;
    private Button btnMall;
    /**
     * Last list taken from a successful "/workspace/show" reply; it keeps its previous value when
     * the reply carries no ListRes.
     */
    private List<WorkspaceInfo> list;
    private ImageView icThisWeekPlan;
    private ButtonBarLayout buttonBarLayout;
    private ArrayList<String> mDataList;
    private String mAvatarFile;
    /**
     * Every loaded item in server order. Pages are appended here, and the id of its last item is
     * the load-more cursor.
     */
    private List<WorkspaceInfo> workSpaceInfoList;
    private LinearLayout mProgress;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private FrameLayout mRoot;
    private TextView mTvEmpty;
    private UploadUtil uploadUtil;
    private DoctorInfo mDoctorInfo;
    /** 向上滑动的距离 */
    private int mOffset = 0;
    /** 滚动的Y */
    private int mScrollY = 0;
    /** toolbar 离顶部的距离 */
    private int toolBarPositionY = 0;
    private List<String> mList = new ArrayList<>();
    private List<String> mList2 = new ArrayList<>();
    /** true正常刷新，false数据已全部加载 */
    private boolean isRefresh = true;
    /**
     * Set by a pull refresh and cleared once the next list reply has been handled.
     */
    private boolean isPullRefresh = false;
    private CustomPopWindow mCustomPopWindow;
    private List<String> reasonList = new ArrayList<>();                //原因
    /**
     * Id of the newest cancel or diagnosis-check request. Both reply handlers drop messages whose
     * requestId differs, so starting one kind of request makes a still pending reply of the other
     * kind be ignored.
     */
    private int requestId;
    /**
     * Written by the list worker for each booking item while regrouping, and read in the same pass
     * to choose the in-progress group and the cancelled marker.
     */
    private TaskInfo taskInfo;
    private Integer taskInfoStatus;
    private int requestOssId;
    /**
     * Built on the first regroup and reused afterwards. The reply handlers call it directly, so
     * they rely on at least one regroup having reached the UI thread.
     */
    private HotelEntityAdapter entityAdapter;
    private int executePosition;                                        //执行点击的条目位置
    private int executeSection;                                         //执行点击的条目类型
    /**
     * Booking parsed when Execute is tapped. The "/diagnosis/user/isExist" reply reads it to build
     * the next screen, so a second Execute before that reply replaces what the reply will use.
     */
    private AppointInfo executeAppointInfo;
    /**
     * Sections currently shown, in the order today, in progress, happened, with empty sections
     * left out. It is replaced as a whole on the UI thread after each regroup, and the reply
     * handlers index it with saved (section, position) pairs.
     */
    private List<HotelEntity.TagsEntity> mAllTagsList;
    private SmartRefreshLayout refreshLayout;
    HotelEntityAdapter.OnItemClickListener onItemClickListener;
    HotelEntityAdapter.OnItemLongClickListener onItemLongClickListener;
    List<HotelEntity.TagsEntity> todayPlanList = null;
    List<HotelEntity.TagsEntity> underWayPlanList = null;
    List<HotelEntity.TagsEntity> happenedPlanList = null;
    /**
     * Worker-thread scratch lists: list1 collects today's plan, list2 in progress and list3
     * happened. They are recreated at the start of a regroup only when the snapshot has items, and
     * the final sections are built from them.
     */
    List<WorkspaceInfo> list1 = null;
    List<WorkspaceInfo> list2 = null;
    List<WorkspaceInfo> list3 = null;
    /**
     * Static single-thread executor shared by every instance, so regroupings never overlap and
     * finish in the order they were submitted; their posts to the UI thread then run in that same
     * order.
     */
    private static final ExecutorService LIST_EXECUTOR = Executors.newSingleThreadExecutor();

    private double mExitTime;

    @Override protected int setLayoutResourceId() {
        return R.layout.fragment_home_new;
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Asks for the first page with cursor "0" and false as the second argument, the same call a
     * pull refresh makes; load-more passes true instead.
     */
    @Override protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        MyEngine.singleton().getDoctorMgr().requestWorkspaceListShow("0", false);
    }

    /**
     * Binds views and listeners. The header translation depends on mOffset, set by the refresh
     * listener, and mScrollY, set by the scroll listener. Both listeners compute it as mOffset -
     * mScrollY, so whichever fires last still places the header correctly.
     */
    @Override protected void initView() {
        super.initView();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarCompat.translucentStatusBar(mActivity, false);
        //沉浸式状态栏
        StatusBarUtil.immersive(mActivity);
        //这个是listview添加头部的宽高
        StatusBarUtil.setPaddingSmart(mActivity, mToolbar);

        ivHeader = (ImageView) findViewById(R.id.iv_header);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // The list does not take part in nested scrolling, so scroll gestures are handled by the
        // surrounding scroll view rather than by the list itself.
        mRecyclerView.setNestedScrollingEnabled(false);

        toolbar_username = (TextView) findViewById(R.id.toolbar_username);

        scrollView = (JudgeNestedScrollView) findViewById(R.id.scrollView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        buttonBarLayout = (ButtonBarLayout) findViewById(R.id.buttonBarLayout);

        tvMyMember = (Button) findViewById(R.id.tv_my_member);
        tvMyMember.setOnClickListener(this);
        btnInHospitalAppointment = (Button) findViewById(R.id.btn_appoint_schedule);
        btnInHospitalAppointment.setOnClickListener(this);
        btnOutpatientAppointment = (Button) findViewById(R.id.btn_outpatient_appointment);
        btnOutpatientAppointment.setOnClickListener(this);
        btnMall = (Button) findViewById(R.id.btn_mall);
        btnMall.setOnClickListener(this);

        icThisWeekPlan = (ImageView) findViewById(R.id.ic_this_week_plan);
        tvWeekPlanTitle = (TextView) findViewById(R.id.tv_week_plan_title);
        rlWeekPlan = (RelativeLayout) findViewById(R.id.rl_week_plan);
        rlWeekPlan.setOnClickListener(this);

        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override public void onHeaderPulling(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                // The header image moves by half the pull distance. A 200px pull gives mOffset
                // 100, and with mScrollY 0 the image shifts down 100px.
                mOffset = offset / 2;
                ivHeader.setTranslationY(mOffset - mScrollY);
                // The toolbar fades as the header is pulled: percent 0.4 gives alpha 0.6. The
                // clamp keeps alpha at 0 instead of negative once percent goes past 1.
                mToolbar.setAlpha(1 - Math.min(percent, 1));
            }

            @Override public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                // Mirrors onHeaderPulling while the header springs back, so the image and the
                // toolbar return to rest as offset and percent fall to zero.
                mOffset = offset / 2;
                ivHeader.setTranslationY(mOffset - mScrollY);
                mToolbar.setAlpha(1 - Math.min(percent, 1));
                Log.d("HomeFragment", "onHeaderReleasing() called with: header = [" + header + "], percent = [" + percent + "], offset = [" + offset + "], bottomHeight = [" + bottomHeight + "], extendHeight = [" + extendHeight + "]");
            }

            // Asks for the first page; its "/workspace/show" reply then replaces the list instead of
            // appending to it. While isRefresh is false, a load-more ends with the no-more-data
            // state.
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                isPullRefresh = true;
                isRefresh = false;
                MyEngine.singleton().getDoctorMgr().requestWorkspaceListShow("0", false);
                Log.d("refreshLayout", "--- onRefresh");
            }

            // Paging uses the id of the last loaded item as the cursor, so its ids must be numeric
            // for parseLong; an empty or unloaded list ends the load-more without a request. The
            // zero delay runs the request on the next pass of the layout's message queue.
            @Override public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override public void run() {
                        if (workSpaceInfoList == null || workSpaceInfoList.isEmpty()) {
                            refreshLayout.finishLoadmore();
                        } else if (isRefresh) {
                            int size = workSpaceInfoList.size();
                            String id = workSpaceInfoList.get(size - 1).getId();
                            mLastId = Long.parseLong(id);
                            String lastId = String.valueOf(mLastId);
                            MyEngine.singleton().getDoctorMgr().requestWorkspaceListShow(lastId, true);
                        } else {
                            // Reached when a load-more is triggered while paging is off, either
                            // because the last page held fewer than 20 items or because a pull
                            // refresh is still waiting for its reply.
                            Toast.makeText(mActivity, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            refreshLayout.finishLoadmoreWithNoMoreData();//将不会再次触发加载更多事件
                        }
                    }
                }, 0);
            }
        });

        // lastScrollY, h and color belong to this listener and are computed once, when it is
        // created.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int lastScrollY = 0;
            // Fade distance: the toolbar and the button bar reach full opacity once the content
            // has scrolled 170dp.
            int h = DensityUtil.dp2px(170);
            // Keeps only the RGB bits of main_bg, so the alpha byte can be supplied separately on
            // each scroll event.
            int color = ContextCompat.getColor(mActivity.getApplicationContext(), R.color.main_bg) & 0x00ffffff;

            @Override public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int[] scrollViewLocation = new int[2];
                scrollView.getLocationOnScreen(scrollViewLocation);
                int y = scrollViewLocation[1];
                // toolBarPositionY stays 0 in this class, so setNeedScroll(true) is called
                // whenever the scroll view's top lies below the screen's top edge; nothing here
                // sets it back to false.
                if (y > toolBarPositionY) {
                    scrollView.setNeedScroll(true);
                }

                // Updates run only while the previous position was under h. The first event past h
                // still runs with scrollY clamped to h, which leaves full opacity, and later
                // events are skipped until the previous position drops below h again. Example with
                // h = 510px: scrollY 255 gives mScrollY 255 and a button bar alpha of 0.5.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    buttonBarLayout.setAlpha(1f * mScrollY / h);
                    // Multiplication and division bind tighter than the shift, and the shift
                    // tighter than OR: mScrollY 255 with h 510 gives 127, which is shifted into
                    // the alpha byte as 0x7F000000 and ORed with the masked color.
                    mToolbar.setBackgroundColor(255 * mScrollY / h << 24 | color);
                    ivHeader.setTranslationY(mOffset - mScrollY);
                }
                lastScrollY = scrollY;
            }
        });

        // Starts with the toolbar fully transparent and the button bar hidden, which matches
        // mScrollY 0 until the first scroll event.
        buttonBarLayout.setAlpha(0);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);

        // Must run before the first regroup reaches the UI thread, because the adapter is created
        // with onItemClickListener and would otherwise receive null.
        initListener();

        toolbar_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEngine.singleton().getConfig().getUserInfo();
                new Intent(getActivity(), HospitalizationActivity.class);
            }
        });

    }

    /**
     * Creates the row click listener handed to the adapter. Its callbacks read the row from
     * mAllTagsList with the adapter's (section, position), so they depend on the adapter showing
     * the same sections.
     */
    private void initListener() {
        onItemClickListener = new HotelEntityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int section, int position) {
                WorkspaceInfo workspaceInfo = mAllTagsList.get(section).mWorkspaceInfos.get(position);
                // Only booking rows open the detail page; taps on occupancy rows do nothing.
                if (workspaceInfo.getType() == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                    Intent intent = new Intent(mActivity, TaskBeforeAfterDetailActivity.class);           //作业前后详情页面
                    intent.putExtra("work_info", workspaceInfo);
                    // Saved under the revocation keys so the revoke reply handler can find this
                    // row later.
                    SPUtils.put(mActivity, "revocation_position", position);
                    SPUtils.put(mActivity, "revocation_section", section);
                    startActivity(intent);
                }
            }
            @Override
            public void onItemCancelClick(View view, int section, int position) {
                // The shared reasonList is cleared first, so reopening the dialog does not repeat
                // the three fixed reasons. The grid shows them in this order, which also sets
                // their order in the submitted text.
                reasonList.clear();
                reasonList.add("会员放弃");
                reasonList.add("处方调整");
                reasonList.add("医生原因");
                // Saved under the cancel keys, which the "/appoint/cancel" reply reads back to
                // locate the row it marks as cancelled.
                SPUtils.put(view.getContext(), "cancel_position", position);
                SPUtils.put(view.getContext(), "cancel_section", section);
                showCancelTaskDialog(view, reasonList, section, position);
            }

            @Override
            public void onItemNameViewClick(View view, int section, int position) {

            }
        };
    }

    /**
     * Builds the cancel dialog. The content view is wired first, then a focusable 300x420dp popup
     * with a dimmed background is shown centred over the window of the tapped view. The popup is
     * kept in mCustomPopWindow, which the close icon and both dialog buttons dismiss.
     */
    private void showCancelTaskDialog(View view, List<String> reasonList, int section, int position) {
        View popupWindowView = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_cancel_task, null);
        handleCancelReasonList(popupWindowView, reasonList, section, position);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(mActivity)
                .setView(popupWindowView)                //显示的布局，还可以通过设置一个View
                .setBgDarkAlpha(0.7f)                    // 控制亮度
                .enableBackgroundDark(true)
                .size(DisplayUtil.dip2px(mActivity, 300), DisplayUtil.dip2px(mActivity, 420))        //设置显示的宽高
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override public void onDismiss() {
                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)            //设置动画
                .setFocusable(true)                                //是否获取焦点
                .create()                                        //创建PopupWindow
                .showAtLocation(view, Gravity.CENTER, 0, 0);        //显示PopupWindow
        // Closing without confirming sends nothing. The cancel keys saved by the caller stay in
        // SPUtils until the next cancel overwrites them.
        ImageView ivCloseSuccess = (ImageView) popupWindowView.findViewById(R.id.iv_title_close);
        ivCloseSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null) {
                    if (mCustomPopWindow.isShow()) {
                        mCustomPopWindow.dissmiss();
                    }
                }
            }
        });
    }

    /**
     * Binds the dialog's reason input, reason grid and buttons for the row at (section, position).
     * One AppointInfo, freshly parsed from that row's content, is shared by the text watcher and
     * the confirm button, so the row's own content stays untouched until the cancel reply arrives.
     */
    private void handleCancelReasonList(View view, List<String> reasonList, int section, int position) {
        WorkspaceInfo workspaceInfo = mAllTagsList.get(section).mWorkspaceInfos.get(position);
        int workSpaceType = workspaceInfo.getType();
        int bookType = BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue();
        Gson gson = new Gson();
        AppointInfo appointInfo = gson.fromJson(workspaceInfo.getContent(), AppointInfo.class);
        //调整原因
        EditText etReason = (EditText) view.findViewById(R.id.et_add_remark);
        etReason.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable editable) {
                // Every edit overwrites the reason on the appointment that will be submitted.
                // Confirm puts the reasons chosen in the grid before it.
                appointInfo.setReason(editable.toString());
            }
        });

        //显示调整原因列表
        RecyclerView rvReasonList = (RecyclerView) view.findViewById(R.id.rv_reason_list);
        // Two columns, so the three reasons fill one full row and half of a second.
        rvReasonList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        MyReasonAdapter reasonAdapter = new MyReasonAdapter(getActivity(), reasonList);
        rvReasonList.setAdapter(reasonAdapter);

        //条目点击事件
        reasonAdapter.setOnItemClickListener(new MyReasonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                SparseBooleanArray mSelectedPositions;
                mSelectedPositions = reasonAdapter.mSelectedPositions;
                // Toggles the tapped reason. Every index starts as false, so the first tap selects
                // and the next one clears, and only that item is rebound.
                if (!mSelectedPositions.get(position)) {
                    mSelectedPositions.put(position, true);
                    reasonAdapter.notifyItemChanged(position);
                } else {
                    mSelectedPositions.put(position, false);
                    reasonAdapter.notifyItemChanged(position);
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_confirm:
                        // Typed text is required even when grid reasons are selected, and
                        // whitespace alone counts as empty.
                        if (TextUtils.isEmpty(etReason.getText().toString().trim())) {
                            Toast.makeText(getActivity(), "请输入说明原因", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mCustomPopWindow != null) {
                            if (mCustomPopWindow.isShow()) {
                                mCustomPopWindow.dissmiss();
                            }
                        }
                        // Selected reasons come first, each followed by a full-width comma, then
                        // the typed text. Example: with the first and third reasons selected and
                        // the text "abc", the reason becomes "会员放弃，医生原因，abc".
                        String reasons = "";
                        for (int i = 0; i < reasonList.size(); i++) {
                            if (reasonAdapter.mSelectedPositions.get(i)) {
                                reasons += reasonList.get(i) + "，";
                            }
                        }
                        appointInfo.setReason(reasons + etReason.getText().toString());
                        // The returned id is kept so that the cancel reply handler ignores replies
                        // to any other request.
                        requestId = BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(appointInfo);
                        // Stored so the reply handler can rebuild the row's content from the same
                        // object that was sent.
                        ObjectSaveUtil.saveObject(mActivity, "appointInfo", appointInfo);
                        break;
                    case R.id.tv_cancel:
                        if (mCustomPopWindow != null) {
                            if (mCustomPopWindow.isShow()) {
                                mCustomPopWindow.dissmiss();
                            }
                        }
                        break;
                }
            }
        };
        Button btnCancelSubmit = (Button) view.findViewById(R.id.btn_confirm);
        btnCancelSubmit.setOnClickListener(listener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }

    /**
     * Grid adapter for the cancel reasons that keeps multi-select state per position; the dialog
     * reads mSelectedPositions directly when it builds the reason text.
     */
    private static class MyReasonAdapter extends RecyclerView.Adapter {
        private List<String> reasonList;
        private Context context;
        private OnItemClickListener mOnItemClickListener;
        public SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
        public MyReasonAdapter(Context context, List<String> reasonList) {
            this.reasonList = reasonList;
            this.context = context;
            init();
        }

        /**
         * Fills an explicit false for every position, so each reason starts unselected.
         */
        private void init() {
            for (int i = 0; i < reasonList.size(); i++) {
                mSelectedPositions.put(i,false);
            }
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout attributes of the item's root are ignored
            // and the layout manager supplies default parameters.
            View view = LayoutInflater.from(context).inflate(R.layout.item_checked_reason, null);
            return new MyReasonViewHolder(view);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String reason = reasonList.get(position);
            final MyReasonViewHolder viewHolder = (MyReasonViewHolder) holder;
            viewHolder.radioButton.setText(reason);
            // SparseBooleanArray.get returns false for a missing key, so the boxed value is never
            // null here.
            Boolean selected = mSelectedPositions.get(position);
            viewHolder.radioButton.setChecked(selected);
            viewHolder.itemView.setSelected(selected);
            // The click listener is attached at bind time only if one is set. The dialog sets it
            // before the popup is shown, which is before the grid is laid out and binds its rows.
            if (mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        mOnItemClickListener.onItemClick(viewHolder.itemView, position);
                    }
                });
            }
        }

        @Override public int getItemCount() {
            // A null list gives an empty grid.
            return reasonList == null ? 0 : reasonList.size();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public class MyReasonViewHolder extends RecyclerView.ViewHolder {
            RadioButton radioButton;
            public MyReasonViewHolder(View itemView) {
                super(itemView);
                radioButton = (RadioButton) itemView.findViewById(R.id.rb_param);
            }
        }
    }

    /**
     * Opens the screen for the tapped shortcut; ids not listed leave intent null, and then nothing
     * is started.
     */
    @Override public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_my_member:
                intent = new Intent(mActivity, PatientListActivity.class);
                break;
            case R.id.btn_appoint_schedule:
                intent = new Intent(mActivity, HospitalizationActivity.class);
                break;
            case R.id.btn_outpatient_appointment:
                intent = new Intent(mActivity, OutTableActivity.class);
                break;
            case R.id.rl_week_plan:
                intent = new Intent(mActivity, RecentPlanActivity.class);
                break;
            case R.id.btn_mall:
                intent = new Intent(mActivity, StoreWebActivity.class);
                String token = BaseEngine.singleton().getConfig().getToken();
                String version = Utils.getVersion(mActivity);
                // The store page receives the session token, an app type of 1 and the app version
                // as query parameters.
                String storeUrl = Constant.STORE_URL + "?eslupnek=" + token + "&appType=1" + "&version=" + version;
                // Only the base address is logged, not the full URL that holds the token.
                Log.d(TAG, "商城url: " + Constant.STORE_URL);
                intent.putExtra("web_url", storeUrl);
                intent.putExtra("web_type", 1);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Regrouping runs on a worker thread. Only the swap of mAllTagsList and the adapter update go
     * back to the UI thread. A null argument falls back to the list cached in DoctorMgr.
     * workSpaceInfoList is reassigned on the calling thread, and the worker regroups a copy of it.
     */
    private void updateList(final List<WorkspaceInfo> list) {
        DoctorMgr doctorMgr = MyEngine.singleton().getDoctorMgr();
        if (list != null) {
            workSpaceInfoList = list;
        } else {
            workSpaceInfoList = doctorMgr.getWorkspaceInfoData();
        }
        // The copy lets workSpaceInfoList be appended to on the UI thread while the worker is
        // still iterating.
        final List<WorkspaceInfo> snapshot = workSpaceInfoList != null ? new ArrayList<>(workSpaceInfoList) : null;
        LIST_EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                HotelEntity allTagsListEntity = new HotelEntity();
                List<WorkspaceInfo> workSpaceInfoList = snapshot;
                // Grouping runs only for a non-empty snapshot; otherwise list1 to list3 are not
                // recreated, and the section-building step below reads them as they are.
                if (workSpaceInfoList != null && workSpaceInfoList.size() > 0) {
                    todayPlanList = new ArrayList<>();
                    underWayPlanList = new ArrayList<>();
                    happenedPlanList = new ArrayList<>();
                    list1 = new ArrayList<>();
                    list2 = new ArrayList<>();
                    list3 = new ArrayList<>();
                    HotelEntity.TagsEntity planListEntity = new HotelEntity.TagsEntity();
                    String taskStartTime = null;
                    String taskEndTime = null;
                    for (int i = 0; i < workSpaceInfoList.size(); i++) {
                        WorkspaceInfo workspaceInfo = workSpaceInfoList.get(i);
                        if (workspaceInfo != null) {
                            String content = workspaceInfo.getContent();
                            // Skips items whose content is empty or the literal text "null", which
                            // is what Gson writes for a null object.
                            if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
                                int workSpaceType = workspaceInfo.getType();
                                if (TextUtils.isEmpty(content)) {
                                    //content为空，不走逻辑
                                } else {
                                    if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                                        // Bookings carry a day, a start time and a duration in
                                        // their JSON. Their task info, when present, supplies the
                                        // status used for the cancelled marker.
                                        AppointInfo appointInfo = GsonUtils.GsonToBean(content, AppointInfo.class);
                                        taskInfo = appointInfo.getTaskInfo();
                                        String taskDay = appointInfo.getDay();
                                        String taskStartTimeOnly = appointInfo.getStartTime();
                                        Integer taskDuration = appointInfo.getDuration();
                                        taskInfoStatus = null;
                                        if (taskInfo != null) {
                                            taskInfoStatus = taskInfo.getStatus();
                                        }
                                        // The start is the day and the time joined by a single
                                        // space before TimeUtil parses it, and the end adds the
                                        // duration in minutes to that start.
                                        taskStartTime = taskDay + " " + taskStartTimeOnly;
                                        if (taskDuration != null) {
                                            taskEndTime = TimeUtil.addMinute(taskStartTime, taskDuration);
                                        }

                                    } else if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                                        // Occupancies carry their own day, start time and
                                        // duration, combined the same way as for bookings.
                                        OccupancyInfo mOccupancyInfo = GsonUtils.GsonToBean(content, OccupancyInfo.class);
                                        if (mOccupancyInfo != null) {
                                            Log.d(TAG, "mOccupancyInfo:=" + mOccupancyInfo);
                                            String occupyDay = mOccupancyInfo.getOccupyDay();
                                            String occupyStartTimeOnly = mOccupancyInfo.getOccupyStartTime();
                                            Integer occupyDuration = mOccupancyInfo.getOccupyDuration();
                                            taskStartTime = occupyDay + " " + occupyStartTimeOnly;
                                            taskEndTime = TimeUtil.addMinute(taskStartTime, occupyDuration);
                                        }
                                    }

                                    // The difference in seconds becomes whole minutes by integer
                                    // division: 959 seconds gives 15 and stays out of today's
                                    // plan, while 960 gives 16 and goes in.
                                    long timeDiffSecond = TimeUtil.getTimeDifference(TimeUtil.getTodayShortFormat(), taskStartTime);
                                    Log.d(TAG, "timeDiffSecond : " + timeDiffSecond + "秒钟");
                                    long timeDfMinute = timeDiffSecond / 60;
                                    Log.d(TAG, "timeDiffSecond : " + timeDfMinute + "分钟");
                                    // bool is TimeUtil.compareNowTime on the end time and only
                                    // matters when the minutes are 15 or fewer.
                                    boolean bool = TimeUtil.compareNowTime(taskEndTime);
                                    //大于15分钟，判断是否为今日计划
                                    if (timeDfMinute > 15) {
                                        planListEntity.tagsName = "今日计划";
                                        if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                                            planListEntity.tagsType = 0;
                                            // A cancelled booking gets tagsType 6 in any group,
                                            // overriding that group's booking type.
                                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus.intValue()) {
                                                planListEntity.tagsType = 6;                    //今日取消状态作业
                                            }
                                        } else if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                                            planListEntity.tagsType = 1;
                                        }
                                        list1.add(workspaceInfo);
                                        planListEntity.setWorkspaceInfos(list1);
                                        todayPlanList.add(planListEntity);
                                        //小于15分钟，判断是否为正在进行
                                    } else if (timeDfMinute <= 15 && bool == false && taskInfo == null) {
                                        planListEntity.tagsName = "正在进行";
                                        if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                                            planListEntity.tagsType = 2;
                                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus.intValue()) {
                                                planListEntity.tagsType = 6;                    //取消状态作业
                                            }
                                        } else if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                                            planListEntity.tagsType = 3;
                                        }
                                        list2.add(workspaceInfo);
                                        planListEntity.setWorkspaceInfos(list2);
                                        underWayPlanList.add(planListEntity);
                                        //其余归为已发生
                                    } else {
                                        planListEntity.tagsName = "已发生";
                                        if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                                            planListEntity.tagsType = 4;
                                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus.intValue()) {
                                                planListEntity.tagsType = 6;                    //已发生取消状态作业
                                            }
                                        } else if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                                            planListEntity.tagsType = 5;
                                        }
                                        list3.add(workspaceInfo);
                                        planListEntity.setWorkspaceInfos(list3);
                                        happenedPlanList.add(planListEntity);
                                    }

                                }
                            }
                        }
                    }
                }
                // Sections are added in the fixed order today, in progress, happened, and only
                // when they are non-empty, so section numbers shift: when there are no items for
                // today, section 0 is in progress.
                if (list1 != null && list1.size() > 0) {
                    HotelEntity.TagsEntity todayPlan = new HotelEntity.TagsEntity();
                    todayPlan.tagsName = "今日计划";
                    todayPlan.setWorkspaceInfos(list1);
                    allTagsListEntity.allTagsList.add(todayPlan);
                }
                if (list2 != null && list2.size() > 0) {
                    HotelEntity.TagsEntity underWayPlan = new HotelEntity.TagsEntity();
                    underWayPlan.tagsName = "正在进行";
                    underWayPlan.setWorkspaceInfos(list2);
                    allTagsListEntity.allTagsList.add(underWayPlan);
                }
                if (list3 != null && list3.size() > 0) {
                    HotelEntity.TagsEntity happenedPlan = new HotelEntity.TagsEntity();
                    happenedPlan.tagsName = "已发生";
                    happenedPlan.setWorkspaceInfos(list3);
                    allTagsListEntity.allTagsList.add(happenedPlan);
                }
                // The adapter and mAllTagsList are touched only on the UI thread, after the worker
                // has finished building the new sections.
                mActivity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        mAllTagsList = allTagsListEntity.allTagsList;
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                        // The adapter is created once, with the row click listener; later regroups
                        // just hand it the new sections and redraw.
                        if (entityAdapter == null) {
                            entityAdapter = new HotelEntityAdapter(mActivity, onItemClickListener, null);
                            entityAdapter.setData(mAllTagsList);
                            mRecyclerView.setAdapter(entityAdapter);
                        } else {
                            entityAdapter.setData(mAllTagsList);
                            entityAdapter.notifyDataSetChanged();
                        }

                        //点击执行时的事件
                        entityAdapter.setOnItemExecuteClickListener(new HotelEntityAdapter.OnItemExecuteClickListener() {
                            @Override
                            public void onItemExecuteClick(View view, int section, int position) {
                                Log.d(TAG, "onItemExecuteClick() called with: view = [" + view + "], section = [" + section + "], position = [" + position + "]");
                                WorkspaceInfo workspaceInfo = mAllTagsList.get(section).mWorkspaceInfos.get(position);
                                int workSpaceType = workspaceInfo.getType();
                                // Execute acts only on bookings; taps on occupancy rows are
                                // ignored.
                                if (workSpaceType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                                    String appointInfoContent = workspaceInfo.getContent();
                                    if (!TextUtils.isEmpty(appointInfoContent)) {
                                        // The parsed booking and its (section, position) are kept
                                        // in fields because the diagnosis reply handler, not this
                                        // callback, opens the next screen.
                                        executeAppointInfo = new Gson().fromJson(appointInfoContent, AppointInfo.class);
                                        executePosition = position;
                                        executeSection = section;
                                        //1. 作业前编辑需要检查是否有诊断数据
                                        //2. 检查后再跳作业前编辑画面
                                        requestId = BaseEngine.singleton().getDiagnosisMgr().requestDiagnosisInfoIsExist(executeAppointInfo.getUserId());
                                    } else {
                                        Toast.makeText(mActivity, "获取预约信息为空", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Registers handlers for six message paths. Each runs when the matching reply or event is
     * delivered and uses the state saved by the flow that sent the request.
     */
    @Override public void onRegisterMsgReceiver() {
        registerMsgReceiver("/diagnosis/user/isExist", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = (String) bundle.get("error_code");
                int requestId = bundle.getInt("requestId", 0);
                // Replies to older or other requests are dropped; the default of 0 applies when
                // the bundle has no requestId.
                if (HomeFragment.this.requestId != requestId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    InfoRes infoRes = (InfoRes) msg.obj;
                    Integer diagnosisExist = (Integer) infoRes.getInfo();
                    if (diagnosisExist != null) {
                        // A value of 1 opens the pre-task edit page. Any other non-null value
                        // opens diagnosis entry for the patient, and null does nothing.
                        if (diagnosisExist == 1) {
                            Intent intent = new Intent(mActivity, TaskBeforeWebActivity.class);
                            // Parameters saved per appointment, under "param_list_" plus its id,
                            // are passed to the page as URL-encoded JSON.
                            List<TaskPrepareParam> paramList = SPUtils.getListData(mActivity, "param_list_" + executeAppointInfo.getId(), TaskPrepareParam.class);
                            intent.putExtra("isRead", false);
                            String jsonStr = null;
                            Gson gson = GsonUtil.createGson();
                            if (paramList != null) {
                                // Without saved parameters jsonStr stays null, and string
                                // concatenation then writes the text "null" into the query.
                                jsonStr = Uri.encode(gson.toJson(paramList));
                            }
                            String prepareEditUrl = BaseConstant.TYPE_TASK_BEFORE_EDIT_URL +
                                    "?paramList=" + jsonStr + "&type=" + executeAppointInfo.getType();
                            Log.d(TAG, "作业前编辑 url: " + prepareEditUrl);
                            intent.putExtra("web_url", prepareEditUrl);
                            intent.putExtra("data", executeAppointInfo);
                            intent.putExtra("web_type", 2);
                            intent.putExtra("booking_info", executeAppointInfo);
                            intent.putExtra("show_start_time", true);
                            // Saved under "position" and "section" so the task-complete reply can
                            // find this row.
                            SPUtils.put(mActivity, "position", executePosition);
                            SPUtils.put(mActivity, "section", executeSection);
                            mActivity.startActivity(intent);
                        } else {
                            //请先添加诊断数据
                            Toast.makeText(mActivity, "没有诊断数据,请添加", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mActivity, DiagnosisEntryListActivity.class);
                            intent.putExtra("patient_id", executeAppointInfo.getUserId());
                            mActivity.startActivity(intent);
                        }
                    }
                } else {
                    isMsgError(msg);
                }
            }
        });

        registerMsgReceiver("/appoint/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = (String) bundle.get("error_code");
                int requestId = bundle.getInt("requestId", 0);
                if (HomeFragment.this.requestId != requestId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    // -1 is the default when no cancel was recorded. mAllTagsList.get(-1) would
                    // throw, so this handler relies on the dialog having saved both keys.
                    int position = (int) SPUtils.get(mActivity, "cancel_position", -1);
                    int section = (int) SPUtils.get(mActivity, "cancel_section", -1);
                    AppointInfo appointInfo = (AppointInfo) ObjectSaveUtil.readObject(mActivity, "appointInfo");
                    WorkspaceInfo workspaceInfo = mAllTagsList.get(section).getWorkspaceInfos().get(position);
                    Gson gson = new Gson();
                    if (appointInfo != null) {
                        TaskInfo taskInfo = appointInfo.getTaskInfo();
                        if (taskInfo == null) {
                            taskInfo = new TaskInfo();
                        }
                        // The stored request object is marked cancelled, and a task info is
                        // created when it had none. Sections hold the same WorkspaceInfo objects
                        // as workSpaceInfoList, so the rewritten content also shows after the next
                        // regroup.
                        taskInfo.setStatus(BizConsts.TaskStatusEnum.CANCEL.getValue());
                        appointInfo.setTaskInfo(taskInfo);
                    }
                    String content = gson.toJson(appointInfo);
                    if (workspaceInfo != null) {
                        workspaceInfo.setContent(content);
                    }
                    entityAdapter.setData(mAllTagsList);
                    entityAdapter.notifyItemChanged(position);
                } else {
                    // On failure the error code from the bundle is shown as a tip.
                    Constant.showTipInfo(mActivity, errorCode);
                }
            }
        });

        // One response serves three cases. After a pull refresh, the list is replaced. While more
        // pages are expected (isRefresh, which is also true on first load), the page is appended
        // and de-duplicated; on first load workSpaceInfoList is still null, so the list is used as
        // it is. Otherwise the list is replaced.
        // After a switch of hospital the next workspace reply replaces the list.
        registerMsgReceiver("/account/change", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    isPullRefresh = true;
                }
            }
        });
        registerMsgReceiver("/workspace/show", new BaseMsgLooper.OnMsgListener() {
            @Override public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                // Called before the reply is checked, so it runs on success and on failure alike.
                setState(BaseConstant.GET_FINISH, false, false);
                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                    if (listRes != null) {
                        list = listRes.getList();
                    }
                    if (isPullRefresh == true) {
                        updateList(list);
                        refreshLayout.finishRefresh();
                        isRefresh = true;
                        isPullRefresh = false;
                    } else if (isRefresh) {
                        if (workSpaceInfoList != null) {
                            workSpaceInfoList.addAll(list);
                            // A short page ends paging. A page of 20 keeps isRefresh true for the
                            // next load-more, while a page of 12 sets it false, so the next
                            // load-more shows the all-loaded toast.
                            if (list.size() < 20) {
                                isRefresh = false;
                            }
                            Log.d("tag_time", "SystemClock.uptimeMillis()1: " + SystemClock.uptimeMillis());
                            // De-duplication keeps the first item for each id, so when pages
                            // overlap the earlier copy and its place are kept. The timing logs
                            // bracket this step and the regroup submission.
                            workSpaceInfoList = removeDuplicate(workSpaceInfoList);
                            Log.d("tag_time", "SystemClock.uptimeMillis()2: " + SystemClock.uptimeMillis());
                            updateList(workSpaceInfoList);
                            Log.d("tag_time", "SystemClock.uptimeMillis()3: " + SystemClock.uptimeMillis());
                        } else {
                            updateList(list);
                        }
                        refreshLayout.finishLoadmore();
                    } else {
                        updateList(list);
                    }
                } else if (isPullRefresh) {
                    isRefresh = true;
                    isPullRefresh = false;
                    refreshLayout.finishRefresh();
                }
            }
        });

        // On success the row saved under the revocation keys has its booking task set to UPDATING,
        // is written back and is redrawn. On failure a tip is shown only when isMsgError returns
        // true, and nothing happens when the message carries no BaseRes.
        registerMsgReceiver(CommonAPI.API_TASK_REVOKE, new BaseMsgLooper.OnMsgListener() {
            @Override public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code");
                BaseRes baseRes = (BaseRes) msg.obj;
                if (baseRes != null) {
                    String descr = baseRes.getDescr();
                    String status = baseRes.getStatus();
                    if (isMsgOK(msg)) {
                        // Uses the revocation keys saved when the detail page was opened. They are
                        // kept apart from "position" and "section", which the execute flow
                        // overwrites.
                        int position = (int) SPUtils.get(mActivity, "revocation_position", -1);
                        int section = (int) SPUtils.get(mActivity, "revocation_section", -1);
                        TaskInfo taskInfo = (TaskInfo) ObjectSaveUtil.readObject(mActivity, "taskInfo");
                        WorkspaceInfo workspaceInfo = mAllTagsList.get(section).getWorkspaceInfos().get(position);
                        Gson gson = new Gson();
                        AppointInfo appointInfo = null;
                        if (workspaceInfo != null) {
                            appointInfo = gson.fromJson(workspaceInfo.getContent(), AppointInfo.class);
                            // The row content must parse to a booking with task info, since the
                            // status is set directly on getTaskInfo().
                            appointInfo.getTaskInfo().setStatus(BizConsts.TaskStatusEnum.UPDATING.getValue());
                        }
                        String content = gson.toJson(appointInfo);
                        if (workspaceInfo != null) {
                            workspaceInfo.setContent(content);
                        }
                        entityAdapter.setData(mAllTagsList);
                        entityAdapter.notifyItemChanged(position);
                        // The tip combines the response description and status with "成功"
                        // (success).
                        BaseConstant.showTipInfo(mActivity, descr + status + "成功");
                    } else {
                        if (isMsgError(msg)) {
                            BaseConstant.showTipInfo(mActivity, descr);
                        }
                    }
                }

            }
        });

        // On success the row saved by the execute flow gets the stored task info, marked COMPLETE,
        // as its booking's task info, and is redrawn.
        registerMsgReceiver(CommonAPI.API_TASK_COMPLETE, new BaseMsgLooper.OnMsgListener() {
            @Override public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                String errorCode = bundle.getString("error_code", null);
                if (isMsgOK(msg)) {
                    // "position" and "section" are written by the execute flow. The cancel dialog
                    // keeps its row under separate keys.
                    int position = (int) SPUtils.get(mActivity, "position", -1);
                    int section = (int) SPUtils.get(mActivity, "section", -1);
                    TaskInfo taskInfo = (TaskInfo) ObjectSaveUtil.readObject(mActivity, "taskInfo");
                    WorkspaceInfo workspaceInfo = mAllTagsList.get(section).getWorkspaceInfos().get(position);
                    Gson gson = new Gson();
                    AppointInfo appointInfo = null;
                    if (workspaceInfo != null) {
                        appointInfo = gson.fromJson(workspaceInfo.getContent(), AppointInfo.class);
                        // When nothing is stored under "taskInfo", the row's booking gets a null
                        // task info instead of a completed one.
                        if (taskInfo != null) {
                            taskInfo.setStatus(BizConsts.TaskStatusEnum.COMPLETE.getValue());
                        }
                        appointInfo.setTaskInfo(taskInfo);
                    }
                    String content = gson.toJson(appointInfo);
                    if (workspaceInfo != null) {
                        workspaceInfo.setContent(content);
                    }
                    entityAdapter.setData(mAllTagsList);
                    entityAdapter.notifyItemChanged(position);
                    BaseConstant.showTipInfo(mActivity, "执行成功");
                } else {
                    BaseRes baseRes = (BaseRes) msg.obj;
                    if (baseRes != null) {
                        String descr = baseRes.getDescr();
                        // Status E31019 is shown as a long toast; any other failure with a BaseRes
                        // goes through showTipInfo.
                        if ("E31019".equals(baseRes.getStatus())) {
                            Toast.makeText(mActivity, descr, Toast.LENGTH_LONG).show();
                        } else {
                            BaseConstant.showTipInfo(mActivity, descr);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes later items whose id equals an earlier one, in place, and returns the same list. j
     * runs backwards so that a removal never skips an unchecked index, and every id must be
     * non-null. Example with ids [5, 7, 5, 9, 7]: i = 0 removes the second 5, giving [5, 7, 9, 7];
     * i = 1 removes the last 7, giving [5, 7, 9]; the loop then ends.
     */
    public static List removeDuplicate(List<WorkspaceInfo> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }
    /**
     * The image callbacks from the base class do nothing on this screen.
     */
    @Override
    protected void onAvatarLoaded(View view, int position, String fullUriName, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View view, int position, String fullUriName, int state, Bitmap bm) {

    }

    /**
     * No extra list type is used here; 0 is returned to the base class.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * This screen gives the base class no local cache directory.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }
}
