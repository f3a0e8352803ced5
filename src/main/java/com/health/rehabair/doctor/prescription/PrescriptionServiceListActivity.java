/*
 * Shows the services of one prescription in a RecyclerView and lets the doctor expand a row to
 * load its details, pick a service duration, delete a row or edit its parameters. The prescription
 * comes in as the "prescription_info" intent extra, and its id drives a service-list request. The
 * manager's reply message then triggers updateList, which binds the manager's cached list to the
 * adapter. Expanding a row stores its position in viewExpendPosition and sends one of two detail
 * requests, keeping the returned id in requestId; the matching message handler merges the reply
 * into the row at that stored position. Parameter edits and added services come back through
 * onActivityResult, keyed by request code, and are written into prescriptionInfoList before the
 * adapter is notified.
 */
package com.health.rehabair.doctor.prescription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.health.client.common.BaseListActivity;
import com.health.client.common.adapter.PrescriptionListAdapter;
import com.health.client.common.appointment.bean.SelectBean;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.PrescriptionAddActivity;
import com.health.rehabair.doctor.activity.PrescriptionParamEditActivity;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建处方 后 处方列表界面
 */
public class PrescriptionServiceListActivity extends BaseListActivity {

    /**
     * Request code under which a selection screen returns a "selectDataList" of BookingItemInfo;
     * onActivityResult turns each entry into a new row.
     */
    public static final int REQUEST_CODE_SELECT_TYPE = 2000;
    /**
     * Request code for PrescriptionParamEditActivity; its result is written to the row at
     * editParamPosition.
     */
    private final int REQUEST_CODE_EDIT_PARAM = 2002;
    private RecyclerView mRecyclerView;
    private TextView tvSave,tvEdit;
    private PrescriptionListAdapter prescriptionAdapter;
    /**
     * Rows shown by the adapter, filled from the prescription manager in updateList. Every row
     * callback and result handler here indexes into it by adapter position, so it must be loaded
     * before any of them runs.
     */
    private List<PrescriptionItemInfo> prescriptionInfoList;
    private List<PrescriptionItemParam> prescriptionItemParamList;
    /**
     * Last detail reply for a row that has a prescription item id; setServiceInfo reads it from
     * here.
     */
    private InfoRes<PrescriptionItemInfo> prescriptionItemInfo;
    /**
     * Last rehab item detail reply for a row without a prescription item id; setRehabItemInfo
     * reads it from here.
     */
    private InfoRes<RehabItemInfo> rehabItemInfo;
    private PrescriptionItemInfo prescriptionItemInfo1;
    private PrescriptionInfo prescriptionInfo;
    private int requestCode;
    /**
     * Id returned by the most recent detail request. Both detail handlers drop any reply whose
     * "requestId" differs, so only the last expanded row's reply is applied, even if an earlier
     * one arrives later.
     */
    private int requestId;
    /**
     * Picker index preselected by showServiceDurationMin. It starts at -1 and keeps its previous
     * value when the current text matches no option.
     */
    private int checkedIndex = -1;
    private OptionsPickerView pvOptions;
    private boolean flag = false;
    /**
     * Status of the incoming prescription, held as an Integer so that a missing status stays null
     * instead of being unboxed.
     */
    private Integer prescriptionStatus;
    /**
     * -1 until the first expand click.
     */
    private int viewExpendPosition = -1; //  当前view打开的位置
    private int editParamPosition = -1;  //  Row whose params are being edited
    /**
     * Measured height of the last expanded panel. getLongHeight sets it on every expand click, and
     * animateOpen uses it as the target height.
     */
    private int longHeight;  //  下拉框布局高度
    private int opened = -1;  //  默认未打开


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_service_list);

        // initView must run before initData, because initData hides tvSave, which initView creates
        // from the title bar.
        initView();
        initData();

    }

    /**
     * Starts the dosage-range and parameter-range requests with a null argument, then reads the
     * prescription from the intent. Without a "prescription_info" extra, no service-list request
     * is sent and the status stays null.
     */
    private void initData() {

        //  获取康复项目剂量范围列表
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);
        //  获取康复项目参数范围列表
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);
        Intent intent = getIntent();
        intent.getBooleanExtra("IS_ADD_PRESCRIPTION", false);

        prescriptionInfo = (PrescriptionInfo) intent
                .getSerializableExtra("prescription_info");
        if (prescriptionInfo != null) {
            prescriptionStatus = prescriptionInfo.getStatus();
            // 获取服务列表
            String id = prescriptionInfo.getId();
            // A null or empty id skips the service-list request, so updateList is not triggered
            // from here.
            if (!TextUtils.isEmpty(id)) {
                BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionServiceShowList(id);
            }
            // The null check comes first so that a missing status is not unboxed. Status 0 hides
            // the title-bar button, so PrescriptionAddActivity cannot be opened from this screen
            // for such a prescription.
            if (prescriptionStatus != null && prescriptionStatus == 0) {
                tvSave.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the title-bar button, the list with its callbacks and the duration options. The
     * adapter is attached to the RecyclerView only later, in updateList or onActivityResult.
     */
    private void initView() {

        initTitle(getString(R.string.prescription_list));

        prescriptionItemInfo1 = new PrescriptionItemInfo();
        prescriptionItemInfo1.setPrescriptionItemParamList(prescriptionItemParamList);

		// The right-hand title tool is relabelled as an edit button that hands the current
		// prescription to PrescriptionAddActivity.
		tvSave = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
		tvSave.setText("编辑");
		tvSave.setTextColor(Color.parseColor("#333333"));
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 我要开处方
				Intent intent=new Intent(PrescriptionServiceListActivity.this, PrescriptionAddActivity.class);
				intent.putExtra("prescription_info",prescriptionInfo);
				// Launches with request code 2008, the code onActivityResult checks. The
				// transition is suppressed with zero animations, and this screen finishes right
				// after the launch.
				startActivityForResult(intent, 2008);
                PrescriptionServiceListActivity.this.overridePendingTransition(0, 0);
				finish();
			}
		});

        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);
        // A fixed size lets the RecyclerView skip relayout of itself when only row contents
        // change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        prescriptionAdapter = new PrescriptionListAdapter(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        // Rows are separated by the custom divider drawable instead of the default list divider.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // 滑动监听
        prescriptionAdapter
                .setOnScrollListener(new PrescriptionListAdapter.OnScrollListener() {
                    @Override
                    public void scrollTo(int position) {

                    }
                });
        // 删除、编辑监听事件
        prescriptionAdapter
                .setOnItemClickListener(new PrescriptionListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }

                    @Override
                    public void onItemEditParamClick(View view, int position) {
                        // The position comes from the adapter and is used as an index into
                        // prescriptionInfoList, so the adapter and the list must hold the same
                        // rows in the same order.
                        PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                        // Remembered so that the REQUEST_CODE_EDIT_PARAM result is written back to
                        // this row.
                        editParamPosition = position;
                        Intent intent = new Intent(PrescriptionServiceListActivity.this, PrescriptionParamEditActivity.class);
                        intent.putExtra("service_param_info", prescriptionItemInfo);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_PARAM);
                    }

                    @Override
                    public void onItemDeleteServiceClick(View view, int position) {
                        // Removes the row from the backing list first and then notifies only that
                        // position. The rows below shift up with the remove animation instead of a
                        // full rebind.
                        prescriptionInfoList.remove(position);
                        prescriptionAdapter.notifyItemRemoved(position);
                        // Change and move durations of 500 ms are set on the shared item animator,
                        // so they also apply to every later animation in this list.
                        mRecyclerView.getItemAnimator().setChangeDuration(500);
                        mRecyclerView.getItemAnimator().setMoveDuration(500);

                    }

                    @Override
                    public void onItemSelectServiceDurationClick(View view, int position) {

                        // options2Items was filled by getServiceDuration at the end of initView,
                        // so the picker offers 5 to 40 minutes in steps of 5.
                        showServiceDurationMin(options2Items, view, position);
                    }

                    @Override
                    public void onItemExpendViewClick(View view, LinearLayout mLayoutExpend, int position) {

                        PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(position);
                        // Measured on every click, before visibility is toggled, so that
                        // longHeight matches the panel's current content.
                        longHeight = getLongHeight(mLayoutExpend);
                        // The current visibility decides the direction: a GONE panel is opened and
                        // its data requested, while a visible one is only hidden. The panel itself
                        // switches instantly; only the icon animates.
                        if (mLayoutExpend.getVisibility() == View.GONE) {

                            // 打开动画
                            rotationExpandIcon(0, 180, (ImageView) view);
                            mLayoutExpend.setVisibility(View.VISIBLE);
                            // Set on expand, before any request goes out, because both detail
                            // handlers write their result into the row at this position.
                            viewExpendPosition = position;
                            if (prescriptionItemInfo != null) {
                                // A row with a prescription item id is fetched through
                                // requestPrescriptionInfoDetail, and otherwise its plain id goes
                                // to requestRehabItemInfoDetail. In both cases the returned id is
                                // kept in requestId so the reply can be matched. A null row sends
                                // no request but still keeps the panel open.
                                String prescriptionItemId = prescriptionItemInfo.getPrescriptionItemId();
                                if (!TextUtils.isEmpty(prescriptionItemId)) {
                                    // 获取处方服务参数
                                    requestId = BaseEngine
                                            .singleton()
                                            .getPrescriptionMgr()
                                            .requestPrescriptionInfoDetail(
                                                    prescriptionItemId);
                                } else {
                                    // 获取服务
                                    String id = prescriptionItemInfo.getId();
                                    requestId = BaseEngine
                                            .singleton()
                                            .getPrescriptionMgr()
                                            .requestRehabItemInfoDetail(id);
                                    Log.e("处方的服务id ------- >>> ", "" + id);
                                }
                            }
                        } else {
                            // 关闭动画
                            mLayoutExpend.setVisibility(View.GONE);
                            // Closing turns the icon back from 180 to 0 degrees. No request is
                            // sent, and data already merged into the row stays in the list.
                            rotationExpandIcon(180, 0, (ImageView) view);
                        }
                    }
                });

        // Fills options2Items once; the duration picker reuses the same options for every row.
        getServiceDuration();

    }

    /**
     * Reads the service list cached by the prescription manager rather than the message payload. A
     * null or empty list leaves the adapter untouched, so rows from an earlier bind stay on
     * screen.
     */
    private void updateList() {

        prescriptionInfoList = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionInfoServiceList();
        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0) {
            prescriptionAdapter.setLists(prescriptionInfoList);
            // Setting the adapter on each reply also attaches it the first time, since initView
            // never attaches it.
            mRecyclerView.setAdapter(prescriptionAdapter);
            prescriptionAdapter.notifyDataSetChanged();
        }

    }

    private void setServiceInfo() {

        // -1 means no row has been expanded yet, so there is no target row to update.
        if (viewExpendPosition < 0) {
            return;
        }
        PrescriptionItemInfo prescriptionServiceItem = prescriptionInfoList.get(viewExpendPosition);
        // The fetched detail object replaces the row. The row's identity, regimen, category,
        // duration and period are therefore copied onto it first, so that values set in the list,
        // such as a picked duration, survive the replacement.
        PrescriptionItemInfo prescriptionServiceInfo = prescriptionItemInfo.getInfo();
        prescriptionServiceInfo.setPrescriptionId(prescriptionServiceItem.getPrescriptionId());
        prescriptionServiceInfo.setPrescriptionItemId(prescriptionServiceItem.getPrescriptionItemId());
        prescriptionServiceInfo.setName(prescriptionServiceItem.getName());
        prescriptionServiceInfo.setRegimenId(prescriptionServiceItem.getRegimenId());
        prescriptionServiceInfo.setRegimenName(prescriptionServiceItem.getRegimenName());
        prescriptionServiceInfo.setCategoryName(prescriptionServiceItem.getCategoryName());
        prescriptionServiceInfo.setServiceDuration(prescriptionServiceItem.getServiceDuration());
        prescriptionServiceInfo.setPeriod(prescriptionServiceItem.getPeriod());
        prescriptionServiceInfo.setId(prescriptionServiceItem.getId());

        List<RehabItemParam> itemParams = prescriptionServiceInfo.getParamList();
        if (itemParams != null && itemParams.size() > 0) {
            prescriptionServiceInfo.setParamList(itemParams);
        }

        // 处方服务设备
        List<RehabDeviceInfo> deviceInfoList = prescriptionServiceInfo.getDeviceList();
        if (deviceInfoList != null && deviceInfoList.size() > 0) {
            prescriptionServiceInfo.setDeviceList(deviceInfoList);
        }

        // 处方服务运动
        List<RehabSportInfo> sportInfoList = prescriptionServiceInfo.getSportList();
        if (sportInfoList != null && sportInfoList.size() > 0) {
            prescriptionServiceInfo.setSportList(sportInfoList);
        }

        if (prescriptionInfoList != null) {
            // Swaps the row object for the detail object and redraws only this position.
            prescriptionInfoList.set(viewExpendPosition, prescriptionServiceInfo);
        }
        prescriptionAdapter.notifyItemChanged(viewExpendPosition);


    }

    /**
     * 设备和运动参数
     */
    private void setRehabItemInfo() {

        // Unlike setServiceInfo, this keeps the existing row object and only replaces its
        // parameter, device and sport lists. Each list is replaced only when the reply's list is
        // non-empty; a null or empty list leaves the row's current list in place.
        if (viewExpendPosition < 0) {
            return;
        }
        PrescriptionItemInfo prescriptionItemInfo = prescriptionInfoList.get(viewExpendPosition);
        RehabItemInfo rehabItemInfo = this.rehabItemInfo.getInfo();
        List<RehabItemParam> paramList = rehabItemInfo.getParamList();
        if (paramList != null && paramList.size() > 0) {
            prescriptionItemInfo.setParamList(paramList);
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam rehabItemParam = paramList.get(i);
            }
        }

        // 康复项目服务设备
        List<RehabDeviceInfo> deviceList = rehabItemInfo.getDeviceList();
        if (deviceList != null && deviceList.size() > 0) {
            prescriptionItemInfo.setDeviceList(deviceList);
            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                if (rehabDeviceInfo != null) {
                    // 设备参数列表
                    rehabDeviceInfo.getParamList();
                }
            }
        }

        // 康复项目服务运动
        List<RehabSportInfo> sportList = rehabItemInfo.getSportList();
        if (sportList != null && sportList.size() > 0) {
            prescriptionItemInfo.setSportList(sportList);
            for (int i = 0; i < sportList.size(); i++) {
                RehabSportInfo rehabSportInfo = sportList.get(i);
                if (rehabSportInfo != null) {
                    // 运动参数列表
                    rehabSportInfo.getParamList();
                }
            }
        }

        // Change animations stay off, so notifyItemChanged rebinds the expanded row in place
        // without the default crossfade between old and new contents.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        prescriptionAdapter.notifyItemChanged(viewExpendPosition);

        itemAnimator.setSupportsChangeAnimations(false);

    }

    @Override
    protected String getLocalCacheDir() {
        // Returns null, so this screen supplies no local cache directory to the base list
        // activity.
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int position, String url,
                                 int res, Bitmap loadedImage) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url,
                                  Bitmap loadedImage) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code this activity used when launching; results for any other
        // code go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_TYPE) {
            // Appends one new row per selected item, copying category, regimen, id and name;
            // duration, period and parameters stay unset until edited. prescriptionInfoList must
            // be non-null here for the append to proceed.
            if (data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<BookingItemInfo> selectDataList = (ArrayList<BookingItemInfo>) data.getSerializableExtra("selectDataList");
                if (selectDataList != null && selectDataList.size() > 0) {
                    for (int i = 0; i < selectDataList.size(); i++) {
                        // 初始化 服务 数据
                        PrescriptionItemInfo info = new PrescriptionItemInfo();
                        BookingItemInfo item = selectDataList.get(i);
                        info.setCategoryId(item.getCategoryId());
                        info.setCategoryName(item.getCategoryName());
                        info.setRegimenId(item.getRegimenId());
                        info.setId(item.getId());
                        info.setRegimenName(item.getRegimenName());
                        info.setName(item.getName());
                        prescriptionInfoList.add(info);
                    }

                    prescriptionAdapter.setLists(prescriptionInfoList);
                    mRecyclerView.setAdapter(prescriptionAdapter);
                    // Reattaching the adapter makes the RecyclerView reload every row, so no
                    // separate notify call follows here.
                    prescriptionAdapter.isShow(false);
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_PARAM) {
            // Nothing changes when the editor returns no intent. resultCode is not checked, so any
            // returned intent is applied to the row.
            if (data != null) {
                prescriptionItemParamList =
                        (List<PrescriptionItemParam>) data.getSerializableExtra("data");
                Log.d("PrescriptionListActivit", "itemParams.size():" + prescriptionItemParamList.size());
                // The edit result is stored on the row whose edit-param click opened the editor.
                PrescriptionItemInfo item = prescriptionInfoList.get(editParamPosition);
                item.setPrescriptionItemParamList(prescriptionItemParamList);
                prescriptionAdapter.notifyItemChanged(editParamPosition);
            }
        } else if (requestCode == 2008) {
            // Handles the result of the title-bar edit launch. The returned prescription is only
            // read, not merged; the current rows are rebound as they are and fully redrawn.
            if (data != null) {
                PrescriptionInfo prescriptionInfo = (PrescriptionInfo) data.getSerializableExtra("prescription_info");
                if (prescriptionInfo != null) {
                    prescriptionInfo.getItemList();
                }
                prescriptionAdapter.setLists(prescriptionInfoList);
                prescriptionAdapter.notifyDataSetChanged();

            }

        }
    }


    /**
     * 展开图标旋转
     * @param fromDegrees 开始度数
     * @param toDegrees 结束度数
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void rotationExpandIcon(float fromDegrees, float toDegrees, ImageView view) {
        // View rotation needs API level 11, so on older versions the icon is left unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // Animates the angle over 500 ms with deceleration. An open click turns the arrow from
            // 0 to 180 degrees, slowing as it nears 180, and each frame applies the value through
            // setRotation.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromDegrees, toDegrees);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) (animation.getAnimatedValue())).floatValue();

                    view.setRotation(value);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * 列表关闭动画
     */
    private void animateClose(final LinearLayout mLayoutExpend) {
        // Shrinks the panel from its current laid-out height to 0 and only sets GONE once the
        // animation ends, so the collapse is drawn before the view leaves the layout.
        ValueAnimator animator = createDropAnimator(mLayoutExpend, mLayoutExpend.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mLayoutExpend.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * 列表打开动画
     */
    private void animateOpen(LinearLayout v) {
        // VISIBLE is set first so that the growth from 0 to longHeight is drawn. longHeight must
        // already have been measured by getLongHeight; otherwise the value from the last
        // measurement is used.
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = createDropAnimator(v, 0, longHeight);
        animator.start();
    }

    /**
     * 计算mLayoutExpend 控件高度
     */
    public int getLongHeight(View mLayoutExpend) {
        // Measures with the view's current measured width fixed exactly and the height allowed up
        // to 1000 px, then returns the resulting height. For example, a 720-px-wide panel whose
        // content needs 300 px yields 300, while content taller than 1000 px is capped at 1000.
        int width = View.MeasureSpec.makeMeasureSpec(mLayoutExpend.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        mLayoutExpend.measure(width, height);
        return mLayoutExpend.getMeasuredHeight();
    }


    /**
     * 生成下拉动画
     *
     * @param v     下拉的控件
     * @param start 开始高度
     * @param end   结束高度
     * @return 生成的动画
     */
    private ValueAnimator createDropAnimator(final LinearLayout v, int
            start, int end) {
        // Each animation frame writes the current integer into the layout height and reapplies the
        // params, which requests a new layout; from 0 to 300, the panel grows by a frame's worth
        // each time. The cast requires v to sit inside a LinearLayout.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // Service-list reply: the payload is not used directly, because updateList reads the
        // manager's cached list instead. On error, the "error_code" text is shown as a tip and the
        // wait dialog is hidden.
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ITEM_SHOW,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        final Bundle data = msg.getData();
                        final String errorMsg = (String) data.get("error_code");

                        if (isMsgOK(msg)) {
                            final ListRes<PrescriptionItemInfo> res = (ListRes<PrescriptionItemInfo>) msg.obj;
                            res.getList();
                            updateList();
                            hideWaitDialog();
                        } else if (isMsgError(msg)) {
                            hideWaitDialog();
                            BaseConstant.showTipInfo(
                                    PrescriptionServiceListActivity.this, errorMsg);
                        }
                    }
                });

        // 获取详细信息
        registerMsgReceiver(
                CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW,
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {
                        Bundle data = msg.getData();
                        String errorMsg = (String) data.get("error_code");
                        // Replies carry the id of the request they answer. Anything other than the
                        // latest requestId is ignored, including replies for rows that were
                        // expanded earlier.
                        int msgReqId = data.getInt("requestId");
                        if (requestId != msgReqId) {
                            return;
                        }
                        if (isMsgOK(msg)) {
                            // Kept in a field because setServiceInfo reads it from there and
                            // merges it into the row at viewExpendPosition.
                            prescriptionItemInfo = (InfoRes<PrescriptionItemInfo>) msg.obj;
                            // 设置详细信息
                            setServiceInfo();
                            hideWaitDialog();
                        } else if (isMsgError(msg)) {
                            hideWaitDialog();
                            BaseConstant.showTipInfo(
                                    PrescriptionServiceListActivity.this, errorMsg);
                        }
                    }
                });

        // 获取服务参数
        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_INFO_GET,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        final Bundle data = msg.getData();
                        final String errorMsg = (String) data.get("error_code");

                        // Only the reply to the most recent detail request is applied.
                        int msgReqId = data.getInt("requestId");
                        if (requestId != msgReqId) {
                            return;
                        }
                        if (isMsgOK(msg)) {
                            // Kept in a field because setRehabItemInfo reads it from there and
                            // merges its lists into the row at viewExpendPosition.
                            rehabItemInfo = (InfoRes<RehabItemInfo>) msg.obj;
                            // 设备和运动参数
                            setRehabItemInfo();

                            hideWaitDialog();

                        } else if (isMsgError(msg)) {
                            hideWaitDialog();
                            BaseConstant.showTipInfo(PrescriptionServiceListActivity.this, errorMsg);
                        }
                    }
                });

    }

    /**
     * 选择服务时长
     */
    public void showServiceDurationMin(final List<SelectBean> dataBeanList, final View view, final int position) {

        // Finds the option that matches the text currently shown in the clicked view by comparing
        // each option name with the min_unit string appended. For example, a view showing "15"
        // followed by that unit matches index 2. With no match, checkedIndex keeps its previous
        // value.
        for (int i = 0; i < dataBeanList.size(); i++) {
            String pickerName = ((TextView) view).getText().toString();
            String dataPickName = dataBeanList.get(i).getName() + getString(R.string.min_unit);

            if (dataPickName.equals(pickerName)) {
                checkedIndex = i;
                break;
            }
        }

        // 监听确定选择按钮
        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The picked option's picker text is parsed with Integer.parseInt as whole
                // minutes, shown on the clicked view as, for example, "15min", and stored as the
                // service duration of the row at position.
                int id = Integer.parseInt(dataBeanList.get(options1).getPickerViewText());
                ((TextView) view).setText(id + "min");
                // The chosen minutes are stored on the list row at position.
                prescriptionInfoList.get(position).setServiceDuration(id);
            }
        };
        //  显示滚轮布局
        pvOptions = new OptionsPickerView.
                Builder(this, listener)
                //标题文字
                .setTitleText("")
                //设置滚轮文字大小
                .setContentTextSize(20)
                //设置分割线的颜色
                .setDividerColor(Color.DKGRAY)
                // 设置默认选中项
                .setSelectOptions(0)
                //设置整体背景颜色
                .setBgColor(Color.WHITE)
                //设置标题栏的背景色
                .setTitleBgColor(Color.WHITE)
                //设置标题字体颜色
                .setTitleColor(Color.LTGRAY)
                //设置取消按钮的字体颜色
                .setCancelColor(Color.parseColor("#FF555555"))
                //设置确定按钮字体颜色
                .setSubmitColor(Color.parseColor("#FF555555"))
                //滚动条选择字体颜色
                .setTextColorCenter(Color.parseColor("#FF555555"))
                //是否只显示中间选中项的单位
                .isCenterLabel(false)
                // 设置单位标签
                .setLabels("min", "", "")
                // 设置空白部分是否取消对话框
                .setOutSideCancelable(true)
                // 设置行间距
                .setLineSpacingMultiplier(5)
                // 设置分割线
                .setDividerColor(0xff24ad9d)
                .build();

        //设置滚轮选择到哪条数据
        pvOptions.setSelectOptions(checkedIndex);
        // The options are supplied after checkedIndex has replaced the builder's default selection
        // of 0, and the picker is then shown.
        pvOptions.setPicker(dataBeanList);
        pvOptions.show();

    }

    //  服务时长选项
    private ArrayList<SelectBean> options2Items = new ArrayList<>();

    /**
     * 获取服务时间段
     */
    public void getServiceDuration() {
        // Cleared first so that repeated calls do not duplicate the options.
        options2Items.clear();
        int i = 0;
        // Builds eight options. The first argument reads i before ++i increments it, so the pairs
        // run (0, "5"), (1, "10") up to (7, "40"), and the loop stops once ++i has made i equal to
        // 8.
        while (i < 8) {
            SelectBean selectBean = new SelectBean(i, (++i * 5) + "");
            options2Items.add(selectBean);
        }

    }


}
