/*
 * Shows the doctor's workspace as a scrolling home screen: a collapsing header with a parallax
 * image, shortcut buttons that open other screens, and a grouped list of appointment and occupancy
 * entries requested through DoctorMgr. initData and pull-to-refresh request the first page with
 * cursor "0", and load-more requests the page after the last loaded id. Each "/workspace/show"
 * reply goes through updateList, which sorts the entries into time-based groups held in
 * mAllTagsList and gives them to HotelEntityAdapter. Row actions send cancel or diagnosis-check
 * requests whose replies reach the receivers registered in onRegisterMsgReceiver. Those receivers
 * find the row again through a group and child index saved in SPUtils, rewrite its JSON content in
 * place and redraw it.
 */
package com.health.rehabair.doctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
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
import java.util.Arrays;
import java.util.List;

/**
 * Uses findViewById, mActivity, setState, registerMsgReceiver and the isMsg checks without
 * defining them here, so they come from BaseListFragment. It also acts as the click listener for
 * the four shortcut buttons and the week-plan row.
 */
public class WeiBoDemoFragment extends BaseListFragment implements View.OnClickListener {

    private static final String TAG = "WeiBoDemoFragment";
    /*
     * 微博Demo可以上下滑动交互效果
     */
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapse;
    private ButtonBarLayout buttonBarLayout;
    private ImageView ivHeader;
    private RecyclerView mRecyclerView;

    private NestedScrollView scrollView;
    private SmartRefreshLayout refreshLayout;
    private Button tvMyMember;
    private Button tvAppointSchedule;
    private Button btnInHospitalAppointment;
    private Button btnOutpatientAppointment;
    private Button btnMall;

    private NormalRecyclerViewAdapter adapter;
    /**
     * Half of the refresh header's pull offset in pixels. The header image is always translated by
     * mOffset - mScrollY, so whichever of pulling or scrolling changed last, the other value still
     * counts.
     */
    private int mOffset = 0;
    /**
     * Scroll distance clamped to the 170dp fade range, so it stays between 0 and that height in
     * pixels. Both the scroll listener and the pull callbacks read it.
     */
    private int mScrollY = 0;
    private Toolbar mToolbar;
    private TextView mToolbarUsername;

    /**
     * Titles for the placeholder list shown before the first workspace reply arrives. The same
     * object is handed to NormalRecyclerViewAdapter.
     */
    private List<String> bookList;

    /**
     * Last list taken from a successful "/workspace/show" reply. It is left unchanged when a reply
     * carries a null ListRes, so updateList then receives the previous list again.
     */
    private List<WorkspaceInfo> list;
    /**
     * 自定义PopupWindow
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * 拒绝预约原因的集合
     */
    private List<String> reasonList = new ArrayList<>();
    private ArrayList<String> mDataList;
    private NormalRecyclerViewAdapter mAdapter;
    /**
     * Id of the latest cancel or diagnosis-check request. Both flows overwrite it, and the
     * matching receivers drop any reply whose id differs, so only the most recent of those
     * requests is acted on.
     */
    private int requestId;
    private int requestOssId;
    private TextView toolbar_username;

    private double mExitTime;
    /**
     * 本周计划
     */
    private RelativeLayout rlWeekPlan;
    private ImageView icThisWeekPlan;
    private TextView tvWeekPlanTitle;

    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private LinearLayout mProgress;
    private FrameLayout mRoot;
    private int toolBarPositionY = 0;
    private ImageView mIvAdd;
    private TextView mTvEmpty;
    private List<String> mList = new ArrayList<>();
    private List<String> mList2 = new ArrayList<>();
    /**
     * Set to false by pull-to-refresh and to true inside the load-more runnable just before it is
     * tested.
     */
    private boolean isRefresh = true;
    private HotelEntityAdapter entityAdapter;
    /**
     * Groups currently shown, in the order today, in progress, happened, with empty groups left
     * out. Every click and reply handler turns a group and child index back into a WorkspaceInfo
     * through this list.
     */
    private List<HotelEntity.TagsEntity> mAllTagsList;
    HotelEntityAdapter.OnItemClickListener onItemClickListener;
    HotelEntityAdapter.OnItemLongClickListener onItemLongClickListener;

    /**
     * Flat list last given to updateList. The load-more cursor is the id of its last element.
     */
    private List<WorkspaceInfo> workSpaceInfoList;

    /**
     * Scratch values for the entry being sorted in updateList. They are reset at the start of each
     * loop pass. A null taskInfo is one of the conditions for a booking to count as in progress.
     */
    private TaskInfo taskInfo;
    private Integer taskInfoStatus;
    /**
     * 执行预约时，执行预约的预约对象
     */
    private AppointInfo executeAppointInfo;
    /**
     * Child and group index of the row whose execute button was pressed. The diagnosis reply
     * copies them to the "position" and "section" keys before opening the edit page.
     */
    private int executePosition;
    private int executeSection;

    private UploadUtil uploadUtil;

    /**
     * 头像文件
     */
    private String mAvatarFile;
    /**
     * 医生详情信息
     */
    private DoctorInfo mDoctorInfo;
    /**
     * 是否是顶部刷新
     */
    private boolean isPullRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Asks for the first page with cursor "0". Pull-to-refresh repeats exactly this call,
        // while load-more passes the last id with true.
        MyEngine.singleton().getDoctorMgr().requestWorkspaceListShow("0", false);
        bookList = new ArrayList<>();
        // Arrays.asList wraps the resource array in a fixed-size list backed by that array. The
        // ArrayList created on the line above is replaced at once.
        bookList = Arrays.asList(getResources().getStringArray(R.array.Book_List));
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_wei_bo_demo;
    }

    @Override
    protected void initView() {
        super.initView();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarCompat.translucentStatusBar(mActivity, false);
        StatusBarUtil.immersive(mActivity);
        StatusBarUtil.setPaddingSmart(mActivity, mToolbar);

        ivHeader = (ImageView) findViewById(R.id.parallax_image);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_wei_bo_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The title adapter is only a placeholder: the first updateList call puts
        // HotelEntityAdapter on the same RecyclerView. It keeps bookList by reference, and if
        // bookList is still null here it reports zero rows.
        adapter = new NormalRecyclerViewAdapter(mActivity, bookList);
        mRecyclerView.setAdapter(adapter);
        // With nested scrolling off, the surrounding NestedScrollView does all the scrolling, and
        // that scrolling is what the scroll listener below measures.
        mRecyclerView.setNestedScrollingEnabled(false);
        toolbar_username = (TextView) findViewById(R.id.toolbar_username);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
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

        // Pull and release move the header image and fade the toolbar. Refresh reloads from the
        // start, and load-more pages on from the last id.
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                            @Override
                            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                                // Example: a 200px pull gives mOffset 100. With mScrollY 0 the
                                // image moves down 100px, half as far as the pull.
                                mOffset = offset / 2;
                                ivHeader.setTranslationY(mOffset - mScrollY);
                                // percent is the pull progress toward the refresh point. At 0.4
                                // the toolbar is 0.6 opaque, and from 1 upward it is fully hidden,
                                // because min caps the value at 1.
                                mToolbar.setAlpha(1 - Math.min(percent, 1));
                                Log.d("refreshLayout", "--- onHeaderPulling");
                            }

                            @Override
                            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                                // Release runs the same mapping in reverse, so the image and the
                                // toolbar return as the header springs back.
                                mOffset = offset / 2;
                                ivHeader.setTranslationY(mOffset - mScrollY);
                                mToolbar.setAlpha(1 - Math.min(percent, 1));
                                Log.d("WeiBoDemoFragment", "onHeaderReleasing() called with: header = [" + header + "], percent = [" + percent + "], offset = [" + offset + "], bottomHeight = [" + bottomHeight + "], extendHeight = [" + extendHeight + "]");
                                Log.d("refreshLayout", "--- onHeaderReleasing");
                            }

                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                super.onRefresh(refreshLayout);
                                // Pull-to-refresh requests from cursor "0", and the reply handler
                                // rebuilds the whole grouped list from what it receives.
                                isPullRefresh = true;
                                isRefresh = false;
                                MyEngine.singleton().getDoctorMgr().requestWorkspaceListShow("0", false);
                                Log.d("refreshLayout", "--- onRefresh");
                            }

                            @Override
                            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                                Log.d("refreshLayout", "--- onLoadmore");
                                // Posting with zero delay runs the body later on the UI thread,
                                // outside this callback. The layout's own load-more state stays in
                                // place until finishLoadmore or the reply ends it.
                                refreshLayout.getLayout().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRefresh = true;
                                        if (isRefresh) {
                                            // The id of the last loaded workspace item is the
                                            // cursor for the next page. An empty or unloaded
                                            // list ends the load-more without a request, and a
                                            // non-numeric id makes parseLong throw.
                                            if (workSpaceInfoList == null || workSpaceInfoList.isEmpty()) {
                                                refreshLayout.finishLoadmore();
                                                return;
                                            }
                                            int size = workSpaceInfoList.size();
                                            String workspaceId = workSpaceInfoList.get(size - 1).getId();
                                            mLastId = Long.parseLong(workspaceId);
                                            String workspaceIdRShip = String.valueOf(mLastId);
                                            MyEngine.singleton().getDoctorMgr().requestWorkspaceListShow(workspaceIdRShip, true);
                                        } else {
                                            Toast.makeText(mActivity, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                                            refreshLayout.finishLoadmoreWithNoMoreData();//将不会再次触发加载更多事件
                                        }

                                    }
                                }, 0);

                            }
                        }

        );

        // Fades in the toolbar background and the button bar over the first 170dp of scroll, and
        // moves the header image up with the content.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int lastScrollY = 0;
            // Fade distance in pixels. At a density of 2 it is 340.
            int h = DensityUtil.dp2px(170);
            // Masking with 0x00ffffff keeps the RGB of main_bg and clears its alpha byte, so the
            // alpha can be OR-ed in from the scroll position.
            int color = ContextCompat.getColor(mActivity.getApplicationContext(), R.color.main_bg) & 0x00ffffff;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Updates run only while the previous position was below h. Once a pass has
                // clamped to h, later events beyond h are skipped. Because lastScrollY then holds
                // the raw position, updates resume one event after scrolling back under h.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    buttonBarLayout.setAlpha(1f * mScrollY / h);
                    // Example with h = 340: mScrollY 85 gives 255*85/340 = 63 (0x3F) in the top
                    // byte, about a quarter opaque. At 340 the alpha reaches 255.
                    mToolbar.setBackgroundColor(((255 * mScrollY / h) << 24) | color);
                    ivHeader.setTranslationY(mOffset - mScrollY);
                }
                lastScrollY = scrollY;
            }
        });

        // Starts fully transparent to match mScrollY 0. Only scrolling changes these values
        // afterwards.
        buttonBarLayout.setAlpha(0);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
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
     * Builds the row listener that updateList passes to HotelEntityAdapter. The adapter is created
     * with whatever this field holds at the first updateList call, and later calls do not pass it
     * again.
     */
    private void initListener() {

        onItemClickListener = new HotelEntityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int groupPosition, int childPosition) {
                // groupPosition indexes mAllTagsList, so its meaning depends on which groups are
                // non-empty. For example, with no in-progress entries, group 1 is the happened
                // group.
                HotelEntity.TagsEntity tagsEntity = mAllTagsList.get(groupPosition);
                List<WorkspaceInfo> workspaceInfoList = tagsEntity.mWorkspaceInfos;
                WorkspaceInfo workspaceInfoChild = workspaceInfoList.get(childPosition);
                int workspaceInfoType = workspaceInfoChild.getType();
                // Only booking rows open the detail page; taps on occupancy rows do nothing.
                if (workspaceInfoType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                    // 点击了预约的项目需要跳转到预约详情页面，进行操作
                    Intent intent = new Intent(mActivity, TaskBeforeAfterDetailActivity.class);
                    intent.putExtra("work_info", workspaceInfoChild);
                    // The API_TASK_REVOKE receiver reads these revocation keys to find the row it
                    // marks as revoked.
                    SPUtils.put(mActivity, "revocation_position", childPosition);
                    SPUtils.put(mActivity, "revocation_section", groupPosition);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemCancelClick(View view, int groupPosition, int childPosition) {
                // 点击取消按钮，弹出对话框供用户选择拒绝预约理由
                reasonList.clear();
                // The three fixed reasons are rebuilt after a clear on each tap, so repeated
                // cancels cannot pile up duplicates in the shared reasonList.
                reasonList.add("会员放弃");
                reasonList.add("处方调整");
                reasonList.add("医生原因");
                // These are the same "position" and "section" keys the execute flow writes. The
                // "/appoint/cancel" reply therefore updates whichever row last wrote them.
                SPUtils.put(view.getContext(), "position", childPosition);
                SPUtils.put(view.getContext(), "section", groupPosition);
                showCancelTaskDialog(view, reasonList, groupPosition, childPosition);
            }

            @Override
            public void onItemNameViewClick(View view, int groupPosition, int childPosition) {

            }
        };
    }


    /**
     * 显示拒绝预约原因的弹出框
     *
     * @param anchorView   参考View
     * @param reasonList   选择原因列表
     * @param groupPosition 父项
     * @param childPosition 子项
     */
    private void showCancelTaskDialog(View anchorView, List<String> reasonList, int groupPosition, int childPosition) {
        // Inflated without a parent because it becomes the popup's whole content.
        // handleCancelReasonList wires its views before the popup is shown.
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_cancel_task, null);
        // 处理各种事件逻辑
        handleCancelReasonList(contentView, reasonList, groupPosition, childPosition);

        // Builds a 300 by 420dp focusable popup centred over a darkened background. It is kept in
        // mCustomPopWindow so the close, cancel and confirm handlers can dismiss it.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(mActivity)
                .setView(contentView)
                .setBgDarkAlpha(0.7f) // 控制亮度
                .enableBackgroundDark(true) // 背景设置变暗
                .size(DisplayUtil.dip2px(mActivity, 300), DisplayUtil.dip2px(mActivity, 420))
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .setAnimationStyle(R.style.bottomAnimation)
                .setFocusable(true)
                .create()
                .showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        // The close icon only dismisses the popup. Nothing is sent and the row stays as it was.
        ImageView iv_title_close = (ImageView) contentView.findViewById(R.id.iv_title_close);
        iv_title_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCustomPopWindow && mCustomPopWindow.isShow()) {
                    // 关闭对话框
                    mCustomPopWindow.dissmiss();
                }
            }
        });

    }

    /**
     * 处理取消预约的逻辑处理
     * 点击确认按钮的监听事件
     *
     * @param contentView  内容 View
     * @param reasonList   拒绝原因列表
     * @param groupPosition 父项
     * @param childPosition 子项
     */
    private void handleCancelReasonList(View contentView, List<String> reasonList, int groupPosition, int childPosition) {
        // 修改数据
        HotelEntity.TagsEntity tagsEntity = mAllTagsList.get(groupPosition);
        // The AppointInfo is parsed once from the row's JSON when the dialog opens. The text
        // watcher and the confirm handler both write to this copy, and confirm sends it.
        List<WorkspaceInfo> workspaceInfoList = tagsEntity.mWorkspaceInfos;
        WorkspaceInfo workspaceInfoChild = workspaceInfoList.get(childPosition);
        int type = workspaceInfoChild.getType();
        int bookingType = BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue();
        Gson gson = new Gson();
        final AppointInfo appointInfo = gson.fromJson(workspaceInfoChild.getContent(), AppointInfo.class);
        //输入文本框事件
        EditText tvRemark = (EditText) contentView.findViewById(R.id.et_add_remark);

        tvRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit overwrites the reason on the parsed copy. Confirm puts the reasons
                // chosen in the grid before the text present at that time.
                appointInfo.setReason(editable.toString());
            }
        });

        //选择拒绝的原因
        final RecyclerView rvReasonList = (RecyclerView) contentView.findViewById(R.id.rv_reason_list);
        // Reasons are laid out two per row. The adapter gets the shared reasonList that
        // onItemCancelClick has just refilled.
        rvReasonList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        final MyReasonAdapter adapter = new MyReasonAdapter(getActivity(), reasonList);
        rvReasonList.setAdapter(adapter);
        //条目监听事件
        adapter.setOnItemClickListener(new MyReasonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Each tap flips the flag for that position in the adapter's own selection map and
                // rebinds just that row, so any number of reasons can be selected at once.
                SparseBooleanArray selectedPositions = adapter.mSelectedPositions;
                if (!selectedPositions.get(position)) {
                    selectedPositions.put(position, true);
                    adapter.notifyItemChanged(position);
                } else {
                    selectedPositions.put(position, false);
                    adapter.notifyItemChanged(position);
                }
            }
        });


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_confirm: // 点击了拒绝确认按钮
                        // A typed remark is required; reasons chosen in the grid are not enough on
                        // their own. Whitespace-only text counts as empty, so the popup stays
                        // open.
                        if (TextUtils.isEmpty(tvRemark.getText().toString().trim())) {
                            Toast.makeText(getActivity(), "请输入说明原因", Toast.LENGTH_SHORT).show();
                        } else {
                            if (null != mCustomPopWindow && mCustomPopWindow.isShow()) {
                                // 关闭对话框
                                mCustomPopWindow.dissmiss();
                            }

                            // Selected reasons are joined in list order, each followed by a
                            // full-width comma, and the remark is appended last. Example: first
                            // and third selected plus remark "x" gives the first reason, comma,
                            // the third reason, comma, then "x".
                            String reasons = "";
                            for (int i = 0; i < reasonList.size(); i++) {
                                if (adapter.mSelectedPositions.get(i)) {
                                    reasons += reasonList.get(i) + "，";
                                }
                            }
                            appointInfo.setReason(reasons + tvRemark.getText().toString());
                            // The returned id replaces requestId, so a diagnosis reply that is
                            // still pending is ignored from now on. The cancel receiver acts only
                            // on the reply carrying this id.
                            requestId = BaseEngine.singleton().getAppointMgrNew().requestAppointInfoCancel(appointInfo);
                            // The edited copy is stored under "appointInfo" so the cancel receiver
                            // can mark it cancelled and write it back into the row.
                            ObjectSaveUtil.saveObject(mActivity, "appointInfo", appointInfo);
                        }
                        break;
                    case R.id.tv_cancel: // 点击了取消
                        if (null != mCustomPopWindow && mCustomPopWindow.isShow()) {
                            // 关闭对话框
                            mCustomPopWindow.dissmiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Confirm and cancel share one listener that switches on the view id.
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(listener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(listener);

    }


    @Override
    public void onClick(View v) {
        // Each case only builds an Intent. An id that matches no case leaves it null, and nothing
        // is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_my_member:
                // 跳转至会员列表
                intent = new Intent(mActivity, PatientListActivity.class);
                break;
            case R.id.btn_appoint_schedule:
                // 跳转入院预约
                intent = new Intent(mActivity, HospitalizationActivity.class);
                break;
            case R.id.btn_outpatient_appointment:
                // 跳转门诊预约
                intent = new Intent(mActivity, OutTableActivity.class);
                break;
            case R.id.btn_mall:
                // 跳转商城首页
                intent = new Intent(mActivity, StoreWebActivity.class);
                String token = BaseEngine.singleton().getConfig().getToken();
                String versionName = Utils.getVersion(mActivity);
                // The store page receives the session token, appType 1 and the app version as
                // query parameters. web_type 1 is passed in a separate extra.
                String storeUrl = Constant.STORE_URL + "?eslupnek=" + token + "&appType=1&version=" + versionName;
                Log.d(TAG,"商城url: " + Constant.STORE_URL);
                intent.putExtra("web_url", storeUrl);
                intent.putExtra("web_type", 1);
                break;
            case R.id.rl_week_plan:
                // 跳转本周计划列表
                intent = new Intent(mActivity, RecentPlanActivity.class);
                break;
            default:
                break;
        }

        if (null != intent) {
            startActivity(intent);
        }
    }

    /**
     * 列表重绘
     *
     * @param workspaceInfos
     */
    private void updateList(List<WorkspaceInfo> workspaceInfos) {
        HotelEntity tagsEntity = new HotelEntity();
        DoctorMgr doctorMgr = MyEngine.singleton().getDoctorMgr();
        // A null argument means the reply carried no list, so the data DoctorMgr currently holds
        // is used instead.
        if (null != workspaceInfos) {
            workSpaceInfoList = workspaceInfos;
        } else {
            workSpaceInfoList = doctorMgr.getWorkspaceInfoData();
        }

        List<WorkspaceInfo> todayList = null;
        List<WorkspaceInfo> progressList = null;
        List<WorkspaceInfo> hasHappenList = null;
        // With no entries, the three group lists stay null, no group is added, and the adapter
        // receives an empty group list.
        if (workSpaceInfoList != null && workSpaceInfoList.size() > 0) {
            //分割list
            List<HotelEntity.TagsEntity> subEntitySetList1 = new ArrayList<HotelEntity.TagsEntity>();
            List<HotelEntity.TagsEntity> subEntitySetList2 = new ArrayList<HotelEntity.TagsEntity>();
            List<HotelEntity.TagsEntity> subEntitySetList3 = new ArrayList<HotelEntity.TagsEntity>();

            todayList = new ArrayList<WorkspaceInfo>();
            progressList = new ArrayList<WorkspaceInfo>();
            hasHappenList = new ArrayList<WorkspaceInfo>();
            HotelEntity.TagsEntity subHotelEntity = new HotelEntity.TagsEntity();
            String startTimeStr = null;
            String endTimeStr = null;
            // Entries that are null, or whose content is empty or the literal text "null", are
            // skipped and appear in no group.
            for (int i = 0; i < workSpaceInfoList.size(); i++) {
                WorkspaceInfo workspaceInfo = workSpaceInfoList.get(i);
                if (null == workspaceInfo) {
                    continue;
                }
                String content = workspaceInfo.getContent();
                if (TextUtils.isEmpty(content) || "null".equals(content)) {
                    continue;
                }
                int type = workspaceInfo.getType();
                // Reset on each pass so that an entry is never judged by the previous entry's task
                // or status.
                taskInfo = null;
                taskInfoStatus = null;
                if (!TextUtils.isEmpty(content)) {
                    AppointInfo appointInfo = null;
                    OccupancyInfo occupancyInfo = null;
                    if (type == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                        // Booking entries carry AppointInfo JSON. The start is the day and start
                        // time joined by a space, and the end time is only computed when a
                        // duration is present.
                        appointInfo = GsonUtils.GsonToBean(content, AppointInfo.class);
                        taskInfo = appointInfo.getTaskInfo();
                        // 0 未提交 1 预约成功  2 执行完成  3 取消 4 已撤销 5 已失效
                        String day = appointInfo.getDay();
                        String startTime = appointInfo.getStartTime();
                        Integer duration = appointInfo.getDuration();
                        if (taskInfo != null) {
                            taskInfoStatus = taskInfo.getStatus();
                        }
                        startTimeStr = day + " " + startTime;
                        if (null != duration) {
                            endTimeStr = TimeUtil.addMinute(startTimeStr, duration);
                        }

                    } else if (type == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                        // Occupancy entries carry OccupancyInfo JSON with their own day, start and
                        // duration fields, combined in the same way.
                        occupancyInfo = GsonUtils.GsonToBean(content, OccupancyInfo.class);
                        if (occupancyInfo != null) {
                            Log.d(TAG, "mOccupancyInfo:=" + occupancyInfo);
                            String occupyDay = occupancyInfo.getOccupyDay();
                            String occupyStartTime = occupancyInfo.getOccupyStartTime();
                            Integer occupyDuration = occupancyInfo.getOccupyDuration();
                            startTimeStr = occupyDay + " " + occupyStartTime;
                            endTimeStr = TimeUtil.addMinute(startTimeStr, occupyDuration);
                        }
                    }
                    String mCurrentTime = TimeUtil.getTodayShortFormat();
                    long timeDiffSecond = TimeUtil.getTimeDifference(mCurrentTime, startTimeStr);
                    Log.d(TAG, "timeDiffSecond : " + timeDiffSecond + "秒钟");
                    // Integer division truncates: 930 and 959 seconds both give 15 minutes and
                    // fail the > 15 test, while 960 gives 16 and passes.
                    long timeDiffMinute = timeDiffSecond / 60;
                    Log.d(TAG, "timeDiffSecond : " + timeDiffMinute + "分钟");
                    // The answer for the end time, together with the 15-minute test and whether
                    // task info exists, decides whether an entry counts as in progress.
                    boolean compareNowTimeFlag = TimeUtil.compareNowTime(endTimeStr);
                    // 对各种时间进行判断
                    if (timeDiffMinute > 15) {
                        // 大于15分钟，是今日计划
                        // 当前的workspaceInfo加入到这个TagsEntity里面
                        subHotelEntity.tagsName = "今日计划";
                        // tagsType codes are 0 and 1 for today's booking and occupancy, 2 and 3
                        // for in progress, 4 and 5 for happened, and 6 for a booking whose task is
                        // cancelled in any group.
                        if (type == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            subHotelEntity.tagsType = 0;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                subHotelEntity.tagsType = 6;
                            }
                        } else if (type == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            subHotelEntity.tagsType = 1;
                        }
                        todayList.add(workspaceInfo);
                        subHotelEntity.setWorkspaceInfos(todayList);
                        subEntitySetList1.add(subHotelEntity);
                    } else if (timeDiffMinute <= 15 && !compareNowTimeFlag && taskInfo == null) {
                        // 不超过15分钟、未到结束时间且任务未执行，是正在进行
                        subHotelEntity.tagsName = "正在进行";
                        if (type == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            subHotelEntity.tagsType = 2;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                subHotelEntity.tagsType = 6;
                            }
                        } else if (type == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            subHotelEntity.tagsType = 3;

                        }
                        // A booking that already has task info never lands in this group, whatever
                        // its times.
                        progressList.add(workspaceInfo);
                        subHotelEntity.setWorkspaceInfos(progressList);
                        subEntitySetList2.add(subHotelEntity);

                    } else {
                        // 其他情况，已发生
                        subHotelEntity.tagsName = "已发生";
                        if (type == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            subHotelEntity.tagsType = 4;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                subHotelEntity.tagsType = 6;
                            }
                        } else if (type == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            subHotelEntity.tagsType = 5;

                        }
                        // Everything else ends up here, including entries within 15 minutes whose
                        // end-time check is true and bookings that have task info.
                        hasHappenList.add(workspaceInfo);
                        subHotelEntity.setWorkspaceInfos(hasHappenList);
                        subEntitySetList3.add(subHotelEntity);

                    }
                }
            }
        }
        // The groups given to the adapter are new entities holding only a name and their list.
        // They are added in the fixed order today, in progress, happened, and each only when its
        // list is non-empty.
        if (todayList != null && todayList.size() > 0) {
            HotelEntity.TagsEntity subHotelEntity = new HotelEntity.TagsEntity();
            subHotelEntity.tagsName = "今日计划";
            subHotelEntity.setWorkspaceInfos(todayList);
            tagsEntity.allTagsList.add(subHotelEntity);
        }

        if (progressList != null && progressList.size() > 0) {
            HotelEntity.TagsEntity subHotelEntity = new HotelEntity.TagsEntity();
            subHotelEntity.tagsName = "正在进行";
            subHotelEntity.setWorkspaceInfos(progressList);
            tagsEntity.allTagsList.add(subHotelEntity);
        }
        if (hasHappenList != null && hasHappenList.size() > 0) {
            HotelEntity.TagsEntity subHotelEntity = new HotelEntity.TagsEntity();
            subHotelEntity.tagsName = "已发生";
            subHotelEntity.setWorkspaceInfos(hasHappenList);
            tagsEntity.allTagsList.add(subHotelEntity);
        }

        // Replacing mAllTagsList changes what every stored group and child index refers to.
        // Positions saved in SPUtils before a refresh are read against the new grouping.
        mAllTagsList = tagsEntity.allTagsList;

        // Set on every call because the first call also replaces the placeholder adapter that
        // initView installed.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        //  实例化adapter
        if (entityAdapter == null) {
            // The adapter is created once, together with the row listener. Later calls only hand
            // it the new groups.
            entityAdapter = new HotelEntityAdapter(mActivity, onItemClickListener, null);
            entityAdapter.setData(mAllTagsList);
            mRecyclerView.setAdapter(entityAdapter);
        } else {
            entityAdapter.setData(mAllTagsList);
        }
        // An execute tap starts the diagnosis check, and the reply in "/diagnosis/user/isExist"
        // decides which page opens.
        entityAdapter.setOnItemExecuteClickListener(new HotelEntityAdapter.OnItemExecuteClickListener() {
            @Override
            public void onItemExecuteClick(View v, int groupPosition, int childPosition) {
                //当点击执行预约后，查询这个会员是否有诊断数据
                Log.d(TAG, "onItemExecuteClick() called with: view = [" + v + "], section = [" + groupPosition + "], position = [" + childPosition + "]");
                HotelEntity.TagsEntity tagsEntity = mAllTagsList.get(groupPosition);
                List<WorkspaceInfo> workspaceInfoList = tagsEntity.mWorkspaceInfos;
                WorkspaceInfo workspaceInfo = workspaceInfoList.get(childPosition);
                // 预约
                int type = workspaceInfo.getType();
                int bookingType = BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue();
                if (type == bookingType) {
                    String content = workspaceInfo.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        Gson gson = new Gson();
                        // The parsed appointment and its indexes are kept in fields because the
                        // reply arrives later through the message receiver.
                        executeAppointInfo = gson.fromJson(content, AppointInfo.class);
                        executePosition = childPosition;
                        executeSection = groupPosition;
                        // Overwrites requestId, so a cancel reply still pending is ignored after
                        // this point.
                        requestId = BaseEngine.singleton().getDiagnosisMgr().requestDiagnosisInfoIsExist(executeAppointInfo.getUserId());
                    }else {
                        Toast.makeText(mActivity, "获取预约信息为空", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    @Override
    public void onRegisterMsgReceiver() {
        // Each receiver handles one server path. The diagnosis and cancel receivers compare the
        // reply's requestId with the field, and a reply without one reads as 0.
        registerMsgReceiver("/diagnosis/user/isExist", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = (String) data.get("error_code");
                int requestId1 = data.getInt("requestId", 0);
                if (requestId != requestId1) {
                    return;
                }
                if (isMsgOK(msg)) {
                    // The info is an Integer flag. A value of 1 opens the pre-task edit page, any
                    // other non-null value sends the doctor to diagnosis entry first, and null
                    // does nothing.
                    Integer diagnosisFlag = (Integer) ((InfoRes) msg.obj).getInfo();
                    if (null != diagnosisFlag) {
                        if (diagnosisFlag == 1) {
                            //  有诊断数据，转跳至作业前编辑页
                            List<TaskPrepareParam> dataListAppoint = SPUtils.getListData(mActivity, "param_list_" + executeAppointInfo.getId(), TaskPrepareParam.class);
                            Intent intent2 = new Intent(mActivity, TaskBeforeWebActivity.class);
                            intent2.putExtra("isRead", false);
                            Gson gson = GsonUtil.createGson();
                            String jsonList = null;
                            if (null != dataListAppoint) {
                                jsonList = gson.toJson(dataListAppoint);
                            }
                            String webUrl = BaseConstant.TYPE_TASK_BEFORE_EDIT_URL + "?paramList=" + jsonList + "&type=" + executeAppointInfo.getType();
                            Log.d(TAG, "作业前编辑 url: " + webUrl);
                            intent2.putExtra("web_url", webUrl);
                            intent2.putExtra("data", executeAppointInfo);
                            intent2.putExtra("web_type", 2);
                            intent2.putExtra("booking_info", executeAppointInfo);
                            intent2.putExtra("show_start_time", true);
                            // These are the same keys the cancel flow uses. The API_TASK_COMPLETE
                            // receiver reads them to mark this row complete.
                            SPUtils.put(mActivity, "position", executePosition);
                            SPUtils.put(mActivity, "section", executeSection);
                            mActivity.startActivity(intent2);
                        } else {
                            // 没有数据进行添加动作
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
        // 取消预约的接口
        registerMsgReceiver("/appoint/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = (String) data.get("error_code");
                int requestId1 = data.getInt("requestId", 0);
                if (requestId != requestId1) {
                    return;
                }
                if (isMsgOK(msg)) {
                    // The indexes come from the keys the cancel tap wrote, with -1 as the default
                    // for an absent key.
                    int pPosition = (int) SPUtils.get(mActivity, "position", -1);
                    int ppSection = (int) SPUtils.get(mActivity, "section", -1);
                    // The saved copy already carries the chosen reason. Only its task status
                    // changes before it replaces the row's content.
                    AppointInfo appointInfo = (AppointInfo) ObjectSaveUtil.readObject(mActivity, "appointInfo");

                    WorkspaceInfo workspaceInfo = mAllTagsList.get(ppSection).getWorkspaceInfos().get(pPosition);
                    Gson gson = new Gson();
                    String appointInfoJson;
                    if (null != appointInfo) {
                        //设置预约任务的状态为取消
                        TaskInfo taskInfo = appointInfo.getTaskInfo();
                        if (null == taskInfo) {
                            taskInfo = new TaskInfo();
                        }
                        // A booking without task info gets a new TaskInfo so the cancelled status
                        // can be stored. It is the same status that updateList checks when it
                        // chooses tagsType 6.
                        taskInfo.setStatus(BizConsts.TaskStatusEnum.CANCEL.getValue());
                        appointInfo.setTaskInfo(taskInfo);
                    }
                    appointInfoJson = gson.toJson(appointInfo);
                    if (null != workspaceInfo) {
                        workspaceInfo.setContent(appointInfoJson);
                    }
                    // The same group list object is handed back, so the adapter sees the row's
                    // rewritten content. The child index is then passed to notifyItemChanged.
                    entityAdapter.setData(mAllTagsList);
                    entityAdapter.notifyItemChanged(pPosition);
                } else {
                    Constant.showTipInfo(mActivity, error_code);
                }
            }
        });

        // 更新工作台列表
        registerMsgReceiver("/workspace/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                // setState is called before the status check, so it runs for failed replies too.
                // The list is rebuilt only on success.
                setState(BaseConstant.GET_FINISH, false, false);
                if (isMsgOK(msg)) {
                    ListRes listRes = (ListRes) msg.obj;
                    if (null != listRes) {
                        list = listRes.getList();
                    }
                    // A success with a null ListRes rebuilds from the previous list. A null list
                    // inside the reply makes updateList fall back to DoctorMgr's data.
                    updateList(list);
                }
            }
        });
        // 撤销预约
        registerMsgReceiver(CommonAPI.API_TASK_REVOKE, new BaseMsgLooper.OnMsgListener() {
            // Unlike the diagnosis and cancel receivers, this one does not check requestId, and it
            // does nothing without a BaseRes. On success it updates the row saved under the
            // revocation keys.
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code");

                BaseRes baseInfoRes = (BaseRes) msg.obj;
                if (null != baseInfoRes) {
                    String descr = baseInfoRes.getDescr();
                    String status = baseInfoRes.getStatus();
                    if (isMsgOK(msg)) {
                        int pPosition = (int) SPUtils.get(mActivity, "revocation_position", -1);
                        int ppSection = (int) SPUtils.get(mActivity, "revocation_section", -1);
                        TaskInfo taskInfoRe = (TaskInfo) ObjectSaveUtil.readObject(mActivity, "taskInfo");
                        WorkspaceInfo workspaceInfo = mAllTagsList.get(ppSection).getWorkspaceInfos().get(pPosition);
                        Gson gson = new Gson();
                        AppointInfo appointInfo = null;
                        if (null != workspaceInfo) {
                            // The parsed task info is used directly, so the row must already have
                            // one. Its status is set to UPDATING.
                            AppointInfo appointInfo1 = gson.fromJson(workspaceInfo.getContent(), AppointInfo.class);
                            // 已撤销
                            appointInfo1.getTaskInfo().setStatus(BizConsts.TaskStatusEnum.UPDATING.getValue());
                            appointInfo = appointInfo1;
                        }
                        String appointInfoJson = gson.toJson(appointInfo);
                        if (null != workspaceInfo) {
                            workspaceInfo.setContent(appointInfoJson);
                        }
                        entityAdapter.setData(mAllTagsList);
                        entityAdapter.notifyItemChanged(pPosition);
                        // The message is the server description, followed by its status and the
                        // text "成功".
                        BaseConstant.showTipInfo(mActivity, descr + status + "成功");

                    } else if (isMsgError(msg)) {
                        BaseConstant.showTipInfo(mActivity, descr);
                    }

                }

            }
        });
        // Also not checked against requestId. It reads the "position" and "section" keys, last
        // written by the execute or cancel flow, and a TaskInfo stored under "taskInfo".
        registerMsgReceiver(CommonAPI.API_TASK_COMPLETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    int pPosition = (int) SPUtils.get(mActivity, "position", -1);
                    int ppSection = (int) SPUtils.get(mActivity, "section", -1);
                    TaskInfo taskInfoRe = (TaskInfo) ObjectSaveUtil.readObject(mActivity, "taskInfo");

                    WorkspaceInfo workspaceInfo = mAllTagsList.get(ppSection).getWorkspaceInfos().get(pPosition);
                    Gson gson = new Gson();
                    AppointInfo appointInfo = null;
                    if (null != workspaceInfo) {
                        // The stored TaskInfo, set to COMPLETE, replaces the row's task info. If
                        // none was stored, the row's task info becomes null.
                        appointInfo = gson.fromJson(workspaceInfo.getContent(), AppointInfo.class);
                        if (null != taskInfoRe) {
                            TaskInfo taskInfo = taskInfoRe;
                            // 执行完成
                            taskInfo.setStatus(BizConsts.TaskStatusEnum.COMPLETE.getValue());
                        }
                        appointInfo.setTaskInfo(taskInfoRe);
                    }
                    String appointInfoJson = gson.toJson(appointInfo);
                    if (null != workspaceInfo) {
                        workspaceInfo.setContent(appointInfoJson);
                    }
                    entityAdapter.setData(mAllTagsList);
                    entityAdapter.notifyItemChanged(pPosition);
                    BaseConstant.showTipInfo(mActivity, "执行成功");
                } else {
                    BaseRes baseInfoRes = (BaseRes) msg.obj;
                    if (null != baseInfoRes) {
                        String descr = baseInfoRes.getDescr();
                        String status = baseInfoRes.getStatus();
                        // Status "E31019" gets a long toast showing the server description. Other
                        // failures use the shared tip display.
                        if ("E31019".equals(status)) {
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
     * 去除集合中重复的对象
     *
     * @param list 传入待去重的集合
     * @return 返回去重后的集合
     */

    public static List removeDuplicate(List<WorkspaceInfo> list) {
        // Keeps the first element for each id and removes later ones in place, returning the same
        // list object. The inner loop walks down from the end to i+1, so a removal only shifts
        // elements already checked. Example: ids [5, 7, 5, 5] lose indexes 3 and 2 while i is 0,
        // leaving [5, 7]. Ids must be non-null because equals is called on them, and the work
        // grows with the square of the size.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId())) {
                    list.remove(j);
                }
            }
        }
        return list;

    }

    private List<String> getData() {

        // Fills bookList again from the same string array that initData reads, and returns the
        // field itself rather than a copy.
        String[] str = getResources().getStringArray(R.array.Book_List);
        bookList.clear();
        for (int i = 0; i < str.length; i++) {
            bookList.add(str[i]);
        }
        return bookList;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int imageIndex, String tag, int whichTag, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int index, String url, Bitmap bitmap) {

    }

    /**
     * Adapter with one text row per string, used here for the placeholder titles.
     */
    public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {

        private final LayoutInflater mLayoutInflater;
        private final Context mContext;
        private List<String> mBookList;

        public NormalRecyclerViewAdapter(Context context, List<String> bookList) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            // Keeps the caller's list itself, not a copy. loadMore and refresh therefore change
            // bookList too.
            this.mBookList = bookList;
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NormalTextViewHolder(mLayoutInflater.inflate(
                    R.layout.main_listview, parent, false));
        }

        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, int position) {
            String title = mBookList.get(position);
            holder.textView.setText(title);
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of failing.
            return mBookList == null ? 0 : mBookList.size();
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            NormalTextViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.item_tv);
            }
        }

        /**
         * 加载更多
         *
         * @param moreList
         */
        public void loadMore(List<String> moreList) {
            // Appends in order and then redraws every row.
            mBookList.addAll(moreList);
            notifyDataSetChanged();
        }

        /**
         * 下拉刷新
         *
         * @param newList
         */
        public void refresh(List<String> newList) {
            // Clears the list and then copies newList into it. Passing the adapter's own list
            // empties both, so it ends up empty.
            if (mBookList != null) {
                mBookList.clear();
                mBookList.addAll(newList);
                notifyDataSetChanged();
            }
        }
    }


    /**
     * 选择取消原因的适配器
     * mSelectedPositions 保存着外层列表项的点击为选中状态
     */
    private static class MyReasonAdapter extends RecyclerView.Adapter {

        private List<String> reasonList;
        private Context context;
        private OnItemClickListener mOnItemClickListener;

        /**
         * Selection flags keyed by row position. The field is public so handleCancelReasonList can
         * toggle entries and read them on confirm.
         */
        public SparseBooleanArray mSelectedPositions = new SparseBooleanArray();


        public MyReasonAdapter(Context context, List<String> reasonList) {
            this.reasonList = reasonList;
            this.context = context;
            init();
        }

        /**
         * Every row starts unselected. A read of a missing key would also return false.
         */
        private void init() {
            for (int i = 0; i < reasonList.size(); i++) {
                mSelectedPositions.put(i, false);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_checked_reason, null);
            return new MyReasonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The radio button's checked state and the row's selected state both mirror
            // mSelectedPositions, so notifyItemChanged after a toggle redraws the row correctly.
            String reason = reasonList.get(position);
            final MyReasonViewHolder viewHolder1 = (MyReasonViewHolder) viewHolder;
            viewHolder1.radioButton.setText(reason);
            Boolean clickFlag = mSelectedPositions.get(position);
            viewHolder1.radioButton.setChecked(clickFlag);
            viewHolder1.itemView.setSelected(clickFlag);
            // A click listener is attached only if one is set when this row is bound.
            // handleCancelReasonList sets it right after setAdapter.
            if (mOnItemClickListener != null) {
                viewHolder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(viewHolder1.itemView, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return reasonList == null ? 0 : reasonList.size();
        }


        public class MyReasonViewHolder extends RecyclerView.ViewHolder {
            RadioButton radioButton;

            public MyReasonViewHolder(View itemView) {
                super(itemView);
                radioButton = (RadioButton) itemView.findViewById(R.id.rb_param);
            }
        }

        /**
         * 外部点击监听接口模式
         */
        public interface OnItemClickListener {
            /**
             * 点击监听回调
             *
             * @param v        点击的条目对象
             * @param position 索引
             */
            void onItemClick(View v, int position);
        }

        /**
         * 设置点击条目监听
         *
         * @param onItemClickListener 监听
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }
    }
}
