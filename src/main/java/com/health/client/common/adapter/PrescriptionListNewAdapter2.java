/*
 * Binds a list of PrescriptionItemInfo items into item_prescription_name cards for a RecyclerView.
 * For each row, bindView builds a duration line from the item's service duration and a dosage
 * abbreviation. It finds that abbreviation by matching the item's period against the
 * RehabItemDosageRange records that RehabItemDosageRangeDao returns. The row's ExpandableView is
 * then filled with the item. When the adapter-wide isShow flag is true, one ExpandedListItemView
 * is also attached as the card's content. The item list and isShow are shared by all rows, and
 * changing either through setLists or isShow(boolean) triggers a full rebind.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.archive.DataBean;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.view.ExpandableView;
import com.health.client.common.view.ExpandedListItemView;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionListNewAdapter2 extends RecyclerView.Adapter<PrescriptionListNewAdapter2.ViewHolder> {

    private Context context;
    private List<PrescriptionItemInfo> lists;

    private RecyclerView rvTherapyParamList;
    private RecyclerView rvSportParamList;
    private RecyclerView rvDeviceParamList;
    private OnScrollListener mOnScrollListener;

    private RelativeLayout rlParamTitleLayout;
    private RelativeLayout rlRemarkLayout;
    private ImageView ivEditParam;
    private ImageView ivEditRemark;
    ImageView ivEditDeviceParam;
    ImageView ivEditTherapyParam;
    ImageView ivExpendParam;
    ImageView ivExpendRemark;
    ImageView iv_delete_service4;
    LinearLayout llParamContent;
    LinearLayout llTherapyParamContent;
    LinearLayout llSportParamContent;
    LinearLayout llDeviceParamContent;

    TextView tvRemarkContent;

    private OnItemClickListener onItemClickListener;

    View view_left;


    private Animation mHiddenAction, mShowAction;
    private int opened = -1;
    private boolean isOpen;

    private TranslateAnimation showAnim;
    private TranslateAnimation hideAnim;
    /**
     * Shared by every row: it is passed to fillData and decides whether addContentView attaches
     * expanded content. It starts true, so content is shown until isShow(false) is called.
     */
    private boolean isShow = true;
    private ExpandableView expandableViewLevel;


    /**
     * Replaces the shared flag and refreshes the whole list, so every visible card is rebound with
     * the new value rather than only newly scrolled-in rows.
     */
    public void isShow(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    /**
     * Starts with an empty list so getItemCount is 0 before setLists, and builds the four slide
     * animations once, up front.
     */
    public PrescriptionListNewAdapter2(Context context) {
        this.context = context;
        lists = new ArrayList<>();
        expandableViewLevel = new ExpandableView(context);
        initAnimations_Two();
    }

    /**
     * Keeps the caller's list by reference, so later changes to it appear only after a notify
     * call. A null list is accepted because getItemCount treats it as empty and no row is bound.
     */
    public void setLists(List<PrescriptionItemInfo> lists) {
        this.lists = lists;
        expandableViewLevel = new ExpandableView(context);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PrescriptionListNewAdapter2.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prescription_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PrescriptionListNewAdapter2.ViewHolder holder, int position) {
        // Position and item both come from the current list, so the list must still hold the entry
        // at this position when RecyclerView binds.
        holder.bindView(position, lists.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return lists == null ? 0 : lists.size() ;
    }


    /**
     * Removes the entry from the backing list before notifying, so the count reported afterwards
     * already matches. The full refresh that follows rebinds every remaining row with its shifted
     * position. A position outside the list throws IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        lists.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }



    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ExpandableView rl_service_name_layout;

        TextView tvServiceName;
        TextView tvServiceCategorySub;
        TextView tvServiceDurationMin;
        private int vId;

        public ViewHolder(@NonNull View view) {
            super(view);
            rl_service_name_layout = view.findViewById(R.id.rl_service_name_layout);
            tvServiceName = view.findViewById(R.id.tv_service_name);
            tvServiceCategorySub = view.findViewById(R.id.tv_service_category);
            tvServiceDurationMin = view.findViewById(R.id.tv_service_duration_min);

        }

        /**
         * Builds the duration text from the item, then hands the item to the row's ExpandableView
         * and adds its expanded content. The adapter position is passed on to fillData.
         */
        void bindView(int position, PrescriptionItemInfo serviceInfo) {
            String serviceName = "";
            String serviceCategorySub;
            Integer period = serviceInfo.getPeriod();
            String name = serviceInfo.getName();
            String categoryName = serviceInfo.getCategoryName();
            String regimenName = serviceInfo.getRegimenName();
            Integer serviceDuration = serviceInfo.getServiceDuration();
            String descr = serviceInfo.getDescr();
            serviceName = TextUtils.isEmpty(regimenName) ? name : serviceName + " / " + regimenName;
            // Starts empty and is replaced only when a dosage range id equals the period.
            serviceCategorySub = period == null ? "" : "";
            // Look up the dosage abbreviation matching the item's period
            List<RehabItemDosageRange> rehabItemDosageRangeList = RehabItemDosageRangeDao.getInstance().queryList();
            // Runs only with a non-null period and a non-empty range list, and the DAO list is
            // queried again on every bind. Ranges are scanned in order and the first whose id
            // parses to the period wins, e.g. period 3 matches the range with id "3". A
            // non-numeric id throws NumberFormatException.
            if (period != null && rehabItemDosageRangeList != null && rehabItemDosageRangeList.size() > 0) {
                for (int i = 0; i < rehabItemDosageRangeList.size(); i++) {
                    RehabItemDosageRange rehabItemDosageRange = rehabItemDosageRangeList.get(i);
                    String id = rehabItemDosageRange.getId();
                    // period is unboxed for this comparison, so values are compared, not Integer
                    // identity.
                    if (period == Integer.parseInt(id)) {
                        serviceCategorySub = rehabItemDosageRange.getAbbr();
                        break;
                    }
                }
            }

            // A duration of 30 gives "30min  " followed by the matched abbreviation; with no match
            // the text ends in two spaces. A null duration shows "0 min" and drops the
            // abbreviation entirely.
            if (serviceDuration != null) {
                tvServiceDurationMin.setText(serviceDuration + "min  " + serviceCategorySub);
            } else {
                tvServiceDurationMin.setText("0 min");
            }

            rl_service_name_layout.fillData(0, serviceInfo, true, position, isShow);

            // Content is added after fillData has received the item; with isShow false nothing is
            // attached.
            addContentView(rl_service_name_layout, serviceInfo, isShow);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
        }
    }


    /**
     * The loop body runs exactly once, so each call builds one ExpandedListItemView and always
     * calls setInfo on it. The view is attached to mContainer only when isShow is true; otherwise
     * it is discarded.
     */
    private void addContentView(ExpandableView mContainer, PrescriptionItemInfo dataBean, boolean isShow) {
        for (int i = 0; i < 1; i++) {
            ExpandedListItemView mListItemView = new ExpandedListItemView(context);
            mListItemView.setInfo(dataBean, context, isShow);
            if (isShow) {
                mContainer.addContentView(mListItemView);
            }
        }
    }


    /**
     * Builds four 500 ms translate animations measured in the view's own size. mShowAction moves Y
     * from -1.0 (one full height above) to 0, and mHiddenAction moves it from 0 to -1.0. showAnim
     * moves X from 1.0 (one full width to the right) to 0, and hideAnim moves it from 0 to 1.0.
     */
    private void initAnimations_Two() {
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);

        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);

        //初始化展开动画
        showAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnim.setDuration(500);
        //初始化收起动画
        hideAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        hideAnim.setDuration(500);
    }

    public interface ItemClickListener {
        void onExpandChildren(DataBean dataBean);

        void onHideChildren(DataBean dataBean);
    }


    public interface OnScrollListener {

        void scrollTo(int position);
    }

    /**
     * Keeps one scroll callback; a later call replaces the earlier one.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.mOnScrollListener = listener;
    }


    /**
     * Keeps one row callback; a later call replaces the earlier one, and passing null clears it.
     */
    public void setOnItemClickListener(PrescriptionListNewAdapter2.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Each callback receives the tapped view and the row's adapter position. onItemExpendViewClick
     * also receives the parameter container layout.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemDeleteServiceClick(View view, int position);

        void onItemSelectServiceDurationClick(View view, int position);

        void onItemExpendViewClick(View view, LinearLayout ll_param_content, int position);

        void onItemEditRemarkClick(View view, int position);

        void onItemEditParamClick(View view, int position);

    }


}
