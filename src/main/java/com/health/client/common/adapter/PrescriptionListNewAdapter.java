/*
 * Shows a list of prescription items, one row each, with the item's name, category and regimen,
 * duration with a dosage-period abbreviation, remark, and a collapsible panel of device and
 * therapy parameters laid out in two-column grids. bindView pairs each parameter with the item's
 * prescribed value by comparing the parsed parameter id with paramId, and passes the pairs to
 * nested grid adapters. The isShow flag switches every row between a read-only mode and an edit
 * mode. In edit mode, taps on the edit, duration, remark and delete views reach
 * OnItemClickListener with the row position. An arrow tap expands or collapses the panel by
 * animating its layout height while rotating the arrow.
 */
package com.health.client.common.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.archive.DataBean;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView holders are recycled, so each view state that bindView sets (text, visibility,
 * listeners, compound drawables) has to be set again in every branch, or a reused row keeps the
 * previous item's state.
 */
public class PrescriptionListNewAdapter extends RecyclerView.Adapter<PrescriptionListNewAdapter.ViewHolder> {

    /**
     * Used to inflate rows, to build the nested adapters and grid managers, and to load the edit
     * icon.
     */
    private Context context;
    /**
     * setLists replaces this list by reference and does not copy it. removeData edits it in place,
     * so it must be mutable.
     */
    private List<PrescriptionItemInfo> lists;
    private boolean isOpen;
    private Animation mShowAction;
    private Animation mHiddenAction;
    /**
     * Replaced by a new rotation on each expand or collapse. All rows share it, so it only refers
     * to the latest arrow animation.
     */
    private RotateAnimation rotateAnimator;
    /**
     * Shared by all rows. expand() stores here the slide animator it builds for the row it expands,
     * then starts it.
     */
    private ValueAnimator animator;
    private TranslateAnimation showAnim;
    private TranslateAnimation hideAnim;
    private OnItemClickListener onItemClickListener;
    private int opened = -1;
    private OnScrollListener mOnScrollListener;
    /**
     * true is read-only display, which is the default. false is edit mode, where the delete
     * button, edit icons and tap callbacks are enabled.
     */
    private boolean isShow = true;


    /**
     * The list starts empty, so getItemCount returns 0 until setLists is called. The translate
     * animations are built once here.
     */
    public PrescriptionListNewAdapter(Context context) {
        this.context = context;
        this.lists = new ArrayList<>();
        initAnimations_Two();
    }

    /**
     * Every row is rebound, because visibility, icons and click listeners in bindView all depend
     * on this flag.
     */
    public void isShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
    }


    /**
     * Passing null is allowed for counting, because getItemCount treats null as 0.
     */
    public void setLists(List<PrescriptionItemInfo> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with false applies the parent's layout params without attaching the
        // view. RecyclerView attaches it later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_prescription_list_edit, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // bindView captures this index as pos in its click listeners. A listener therefore reports
        // the position at bind time until the row is rebound.
        viewHolder.bindView(i, lists.get(i));

    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    /**
     * After the removal, notifyDataSetChanged rebinds every row, so the pos values captured by
     * listeners match the shifted indices. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        lists.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }


    /**
     * 收起item
     */
    private void collapse(final LinearLayout llParamContent, ImageView tvArrow) {
        // The current on-screen height is the starting point, so a collapse that interrupts an
        // expand starts from wherever the panel is.
        int finalHeight = llParamContent.getHeight();
        // RotateAnimation takes absolute pixel pivots here, so half the measured size turns the
        // arrow about its center. A 48 px wide arrow gives pivotX 24.
        int pivotX = tvArrow.getMeasuredWidth() / 2;
        int pivotY = tvArrow.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(180f, 0f, pivotX, pivotY);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimator.setInterpolator(lin);
        rotateAnimator.setRepeatCount(0);
        // Without fill-after, the arrow would snap back to its pre-animation angle when the
        // rotation ends.
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(400);
        ValueAnimator mAnimator = slideAnimator(llParamContent, finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE makes the panel take no space and makes isShown false, so the next arrow
                // tap takes the expand branch. The layout height stays at 0 until expand animates
                // it again.
                llParamContent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        tvArrow.startAnimation(rotateAnimator);
        mAnimator.start();
    }


    /**
     * 展开item
     */
    private void expand(final LinearLayout llParamContent, ImageView tvArrow) {
        llParamContent.setVisibility(View.VISIBLE);
        int pivotX = tvArrow.getMeasuredWidth() / 2;
        int pivotY = tvArrow.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(0f, 180f, pivotX, pivotY);
        LinearInterpolator lin = new LinearInterpolator();//这个是用于控制动画的变化速率的，lin是线性均匀速率，也就是不会停顿，已匀速的形式从开始执行到动画结束，我们有很多选择，他是Interpolator的子类。
        rotateAnimator.setInterpolator(lin);
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(400);
        tvArrow.startAnimation(rotateAnimator);
        // UNSPECIFIED specs let the panel report its full natural height, not the fixed height
        // left by an earlier animation. The slide animator runs from 0 to that measured height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        llParamContent.measure(widthSpec, heightSpec);
        animator = slideAnimator(llParamContent, 0, llParamContent.getMeasuredHeight());
        animator.start();
    }

    /**
     * 动画展开或收起
     *
     * @param v
     * @param start
     * @param end
     * @return
     */
    private ValueAnimator slideAnimator(final LinearLayout v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // getLayoutParams is non-null only once the view has params from its parent, as
                // the inflated row panel does.
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
                v.invalidate();
            }
        });
        return animator;
    }

    //动画2
    private void initAnimations_Two() {
    /*
     * 下面的四个TranslateAnimation函数的参数依次为：
     *  fromXType,  fromXValue,  toXType,  toXValue,  fromYType,  fromYValue,  toYType,  toYValue;
     * Value表示相对自身尺寸的移动比率
     */
        //显示Action
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        // RELATIVE_TO_SELF values are fractions of the view's own size. This animation starts one
        // full height above its place and moves down to it, so a 120 px view starts 120 px higher.
        mShowAction.setDuration(500);
        //隐藏Action
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1
        );
        // The reverse of the show action: the view moves up by its own full height over 500 ms.
        mHiddenAction.setDuration(500);
        //从右边滑入
        showAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        // Starts one own width to the right and slides left into place.
        showAnim.setDuration(500);
        //消失在右边
        hideAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        // Moves right by one own width, ending out of its bounds on the right.
        hideAnim.setDuration(500);
    }


    public void setOnScrollListener(PrescriptionListNewAdapter.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public interface ItemClickListener {


        void onExpandChildren(DataBean bean);

        void onHideChildren(DataBean bean);
    }


    public interface OnScrollListener {
        void scrollTo(int position);
    }


    /**
     * Views are looked up once per inflated row and reused each time the holder is bound to
     * another item.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvServiceName;
        TextView tvRemarkContent;
        TextView tvServiceCategorySub;
        TextView tvServiceDurationMin;
        ImageView iv_delete_service4;
        private TextView tv_device_name;
        ImageView ivArrowDown;
        private RelativeLayout rlArrowDownLayout;
        private LinearLayout llParamContent;
        private LinearLayout llRemarkLayout;
        private RecyclerView rvTherapyParamList;
        private RecyclerView rvSportParamList;
        private RecyclerView rvDeviceParamList;
        private RelativeLayout rlTherapyParamContent;
        private RelativeLayout rlDeviceParamContent;
        private TextView tv_edit_therapy_param;
        private TextView tv_edit_device_param;

        public ViewHolder(View itemView) {
            super(itemView);
            llParamContent = itemView.findViewById(R.id.ll_param_content);
            tvServiceName = itemView.findViewById(R.id.tv_service_name);
            tvServiceCategorySub = itemView.findViewById(R.id.tv_service_category_sub);
            tvServiceDurationMin = itemView.findViewById(R.id.tv_service_duration_min);
            rlArrowDownLayout = itemView.findViewById(R.id.rl_arrow_down);
            ivArrowDown = itemView.findViewById(R.id.expandable_view_right_icon);
            rlTherapyParamContent = itemView.findViewById(R.id.rl_therapy_param_content);
            rlDeviceParamContent = itemView.findViewById(R.id.rl_device_param_content);
            tv_edit_therapy_param = itemView.findViewById(R.id.tv_edit_therapy_param);
            tv_edit_device_param = itemView.findViewById(R.id.tv_edit_device_param);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            llRemarkLayout = itemView.findViewById(R.id.ll_remark_content);
            tvRemarkContent = itemView.findViewById(R.id.tv_remark_content);
            iv_delete_service4 = itemView.findViewById(R.id.iv_delete_service);
            rvTherapyParamList = itemView.findViewById(R.id.rv_therapy_param_list);
            rvDeviceParamList = itemView.findViewById(R.id.rv_device_param_list);
            rvSportParamList = itemView.findViewById(R.id.rv_sport_param_list);
        }

        void bindView(final int pos, final PrescriptionItemInfo info) {
            // Stays empty when no dosage range matches, in which case the duration text ends with
            // two trailing spaces.
            String period = "";

            Integer period1 = info.getPeriod();
            String name = info.getName();
            String idName = info.getCategoryName();
            String regimenName = info.getRegimenName();
            Integer serviceDuration = info.getServiceDuration();
            final String descr = info.getDescr();
            // TextUtils.isEmpty also treats null as empty, so a missing description hides the
            // remark block.
            if (TextUtils.isEmpty(descr)) {
                llRemarkLayout.setVisibility(View.GONE);
                tvRemarkContent.setText("");
            } else {
                tvRemarkContent.setText(descr);
                llRemarkLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(name)) {
                tvServiceName.setText(name);
            } else {
                tvServiceName.setText("");
            }
            // The prefix makes the category line read "Category / Regimen". If the category name
            // is empty, the regimen is not shown at all.
            if (!TextUtils.isEmpty(regimenName)) {
                regimenName = " / " + regimenName;
            } else {
                regimenName = "";
            }
            // All dosage ranges are queried from the DAO on every bind.
            List<RehabItemDosageRange> lists = RehabItemDosageRangeDao.getInstance().queryList();

            // 根据周期id查找对应的剂量范围缩写
            if (period1 != null && lists != null && lists.size() > 0) {
                for (int i = 0; i < lists.size(); i++) {
                    RehabItemDosageRange item = lists.get(i);
                    String id = item.getId();
                    // The range id is a String, so it is parsed and compared with the unboxed
                    // period. A non-numeric id throws NumberFormatException. A period of 3
                    // matching a range with id "3" takes that range's abbr.
                    if (period1 == Integer.parseInt(id)) {
                        period = item.getAbbr();
                        break;
                    }
                }
            }


            if (!TextUtils.isEmpty(idName)) {
                tvServiceCategorySub.setText(idName + regimenName);
            } else {
                tvServiceCategorySub.setText("");
            }
            if (serviceDuration != null) {
                // With a duration of 30 and an abbreviation "A", this shows "30min  A". A null
                // duration shows "0 min", which has a space, unlike this branch.
                tvServiceDurationMin.setText(serviceDuration + "min" + "  " + period);
            } else {
                tvServiceDurationMin.setText("0 min");
            }


            List<RehabDeviceInfo> deviceList = info.getDeviceList();
            List<RehabItemParam> paramList = info.getParamList();
            info.getSportList();
            List<PrescriptionItemParam> prescriptionItemParamList = info.getPrescriptionItemParamList();
            String deviceName="";
            // For each non-null device, the section is shown and the name is set, so with several
            // devices the last non-null one is what tv_device_name keeps.
            if (deviceList != null && deviceList.size() > 0) {
                List<DeviceParamItem> deviceParamNameList = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                    if (rehabDeviceInfo != null) {
                        rlDeviceParamContent.setVisibility(View.VISIBLE);

                        deviceName = rehabDeviceInfo.getName();
                        if (!TextUtils.isEmpty(deviceName)) {
                            tv_device_name.setText(deviceName);
                        } else {
                            tv_device_name.setText("");
                        }
                        DeviceParamItem devicePraramItem = new DeviceParamItem("设备名称: " + deviceName, DeviceParamAdapter.TYPE_TITLE);
                        List<RehabItemParam> deviceRehabParamList = rehabDeviceInfo.getParamList();

                        for (int j = 0; j < deviceRehabParamList.size(); j++) {
                            ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                            RehabItemParam rehabItemParam = deviceRehabParamList.get(j);
                            // The first prescription value whose paramId equals the parsed
                            // parameter id is attached. A parameter with no match leaves that
                            // field unset on the bean.
                            if (prescriptionItemParamList != null) {
                                for (int i1 = 0; i1 < prescriptionItemParamList.size(); i1++) {
                                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(i1);
                                    String id = rehabItemParam.getId();
                                    Integer parameId = prescriptionItemParam.getParamId();
                                    if (Integer.parseInt(id) == parameId) {
                                        // setType changes the shared PrescriptionItemParam held by
                                        // info. Because the therapy loop below runs later, a
                                        // paramId present in both lists ends up tagged 1.
                                        prescriptionItemParam.setType(2);//prescriptionItemParam.setType(1)康复参数；prescriptionItemParam.setType(2)设备参数；
                                        serviceParamItemBean.prescriptionItemParam = prescriptionItemParam;
                                        break;
                                    }
                                }
                            }
                            serviceParamItemBean.rehabItemParam = rehabItemParam;
                            DeviceParamItem deviceParamItem = new DeviceParamItem(serviceParamItemBean, DeviceParamAdapter.TYPE_VALUE);
                            deviceParamNameList.add(deviceParamItem);
                        }
                    }
                }

                // A new adapter and layout manager are built on every bind, so a recycled row
                // drops its previous grid entirely.
                DeviceParamAdapter deviceParamAdapter = new DeviceParamAdapter(context,deviceParamNameList );
                final GridLayoutManager manager = new GridLayoutManager(context, 2);
                // Title-type items span both columns of the 2-column grid, and value items take
                // one column.
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        DeviceParamItem item = deviceParamNameList.get(position);
                        if (item.type == DeviceParamAdapter.TYPE_TITLE) {
                            return 2;
                        }
                        return 1;
                    }
                });

                rvDeviceParamList.setLayoutManager(manager);
                rvDeviceParamList.setAdapter(deviceParamAdapter);

            } else {
                rlDeviceParamContent.setVisibility(View.GONE);
            }


            // Same pairing as for devices, but matches are tagged 1 and wrapped as therapy items
            // of type 0.
            if (paramList != null && paramList.size() > 0) {
                List<TherapyParamItem> paramNameItemLists = new ArrayList<>();
                for (int i = 0; i < paramList.size(); i++) {
                    RehabItemParam rehabItemParam = paramList.get(i);
                    if (rehabItemParam != null) {
                        rlTherapyParamContent.setVisibility(View.VISIBLE);
                        ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                        if (prescriptionItemParamList != null) {
                            for (int j = 0; j < prescriptionItemParamList.size(); j++) {
                                PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(j);
                                String id = rehabItemParam.getId();
                                Integer parameId = prescriptionItemParam.getParamId();
                                if (Integer.parseInt(id) == parameId) {
                                    prescriptionItemParam.setType(1);//prescriptionItemParam.setType(1)康复参数；prescriptionItemParam.setType(2)设备参数；
                                    serviceParamItemBean.prescriptionItemParam = prescriptionItemParam;
                                    break;
                                }
                            }
                        }
                        serviceParamItemBean.rehabItemParam = rehabItemParam;

                        TherapyParamItem singleChoosePraramItem = new TherapyParamItem(serviceParamItemBean, 0);
                        paramNameItemLists.add(singleChoosePraramItem);
                    }
                }
                TherapyParamAdapter therapyParamAdapter = new TherapyParamAdapter(context, R.layout.item_simple_param, paramNameItemLists);
                rvTherapyParamList.setLayoutManager(new GridLayoutManager(context, 2));
                rvTherapyParamList.setAdapter(therapyParamAdapter);
                // A tap on a cell calls onItemClick with the row pos and the cell index.
                therapyParamAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, final int index) {

                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(view, pos, index);
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
            } else {
                rlTherapyParamContent.setVisibility(View.GONE);
            }


            // These checks set visibility only from whether the lists are non-empty, overriding
            // the per-entry settings above. A list holding only null entries still shows its
            // section.
            if (deviceList != null && deviceList.size()>0) {
                rlDeviceParamContent.setVisibility(View.VISIBLE);
            } else {
                rlDeviceParamContent.setVisibility(View.GONE);
            }
            if ( paramList != null && paramList.size()>0) {
                rlTherapyParamContent.setVisibility(View.VISIBLE);
            } else {
                rlTherapyParamContent.setVisibility(View.GONE);
            }


            // Edit handlers are attached only if a listener exists at bind time. Call
            // setOnItemClickListener before rows are bound, or those rows get no edit, duration or
            // remark taps until they are rebound.
            if (!isShow) {

                if (onItemClickListener != null) {
                    tv_edit_therapy_param.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both edit buttons use the same callback, and the passed view tells
                            // which one was tapped.
                            onItemClickListener.onItemEditParamClick(v, pos);
                        }
                    });
                    tv_edit_device_param.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListener.onItemEditParamClick(v, pos);
                        }
                    });
                }
                if (onItemClickListener != null) {
                    tvServiceDurationMin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemSelectServiceDurationClick(v, pos);
                            }
                        }
                    });
                }
                if (onItemClickListener != null) {
                    tvRemarkContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemEditRemarkClick(v, pos);
                            }
                        }
                    });
                }


            }

            Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_edit);
            // setCompoundDrawables draws a drawable with the bounds it already has, so the bounds
            // are set to the icon's size first. Without them the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (isShow) {
                // In read-only mode the listeners are cleared explicitly, because a holder
                // recycled from an edit-mode row would otherwise keep them.
                iv_delete_service4.setVisibility(View.GONE);
                tv_edit_device_param.setCompoundDrawables(null, null, null, null);
                tv_edit_therapy_param.setCompoundDrawables(null, null, null, null);
                tv_edit_therapy_param.setOnClickListener(null);
                tv_edit_device_param.setOnClickListener(null);
                tvServiceDurationMin.setOnClickListener(null);
                tvRemarkContent.setOnClickListener(null);
                // Hides the arrow only when both lists are non-null and empty, and shows it
                // otherwise.
                if (deviceList != null&&deviceList.size() == 0 && paramList != null && paramList.size() == 0) {
                    rlArrowDownLayout.setVisibility(View.GONE);
                } else {
                    rlArrowDownLayout.setVisibility(View.VISIBLE);
                }
            } else {
                iv_delete_service4.setVisibility(View.VISIBLE);
                // The remark block is forced visible even when descr is empty, overriding the
                // earlier GONE, so the empty remark text can still receive a tap for
                // onItemEditRemarkClick.
                tvRemarkContent.setVisibility(View.VISIBLE);
                llRemarkLayout.setVisibility(View.VISIBLE);
                rlArrowDownLayout.setVisibility(View.VISIBLE);
                tv_edit_device_param.setCompoundDrawables(null, null, drawable, null);
                tv_edit_therapy_param.setCompoundDrawables(null, null, drawable, null);
            }

            rlArrowDownLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isShown is true only if the panel and all its ancestors are visible. Since
                    // collapse ends by setting GONE, taps alternate between collapsing and
                    // expanding.
                    if (llParamContent.isShown()) {
                        collapse(llParamContent, ivArrowDown);
                    } else {
                        if (!isShow) {
                            // In edit mode, expanding also shows the remark block again and
                            // restores its text from descr.
                            llRemarkLayout.setVisibility(View.VISIBLE);
                            tvRemarkContent.setText(descr);
                        }
                        expand(llParamContent, ivArrowDown);
                    }
                    // One pre-draw listener is added per tap and removed in its first callback, so
                    // it runs once. Measuring with UNSPECIFIED specs gives the full content height
                    // whatever the current fixed height is. The slide animator from 0 to that
                    // height is stored in the shared field. Returning true lets the frame draw.
                    llParamContent.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    llParamContent.getViewTreeObserver().removeOnPreDrawListener(this);
                                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    llParamContent.measure(widthSpec, heightSpec);
                                    //测量其高度
                                    animator = slideAnimator(llParamContent, 0, llParamContent.getMeasuredHeight());
                                    return true;
                                }
                            });

                }
            });


            //删除
            iv_delete_service4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete is wired on every bind in both modes. In read-only mode the button is
                    // simply hidden.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemDeleteServiceClick(v, pos);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns the current index, which can differ from the bound pos
            // after moves. It returns NO_POSITION while a layout update is pending.
            int i = getAdapterPosition();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Delete and therapy-cell taps check the listener at click time. Edit, duration and remark
        // handlers check it at bind time, so they need a rebind after this call.
        this.onItemClickListener = onItemClickListener;
    }

    //item点击事件
    public interface OnItemClickListener {


        void onItemEditParamClick(View view, int position);

        void onItemDeleteServiceClick(View view, int position);

        void onItemSelectServiceDurationClick(View view, int position);

        /**
         * position is the row, and index is the cell's position within that row's therapy grid.
         */
        void onItemClick(View view, int position, int index);

        void onItemEditRemarkClick(View view, int position);

        void onItemExpendViewClick(View view, LinearLayout llparam, int position);
    }
}
