/*
 * Looks up the views of one prescription service row once, then fills them from a
 * PrescriptionItemInfo on each bind. bind builds three parameter lists (therapy, device and sport)
 * by pairing each catalogue parameter with the prescribed value whose paramId matches it. It shows
 * each list in a two-column grid and hides any section that ends up empty. The duration line joins
 * the service duration with a dosage abbreviation read from the local dosage range table.
 * ExpandedRows keeps the set of open positions and shifts them as rows are inserted or removed, so
 * the caller's expanded flag stays with the same item.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The views of one item_prescription_service row, shared by PrescriptionListAdapter and
 * PrescriptionEditAdapter, and the binding of a prescription item into them.
 */
final class PrescriptionServiceRow {
    /**
     * These six views are package-visible so code elsewhere in the package can reach them; the
     * rest are private and are set only by bind.
     */
    final ImageView ivDelete;
    final ImageView ivArrow;
    final ImageView ivExpendFlag;
    final LinearLayout llContainer;
    final TextView tvDuration;
    final TextView tvEditParam;
    private final TextView tvName;
    private final TextView tvCategory;
    private final TextView tvEmpty;
    private final TextView tvRemark;
    private final View llTherapy;
    private final View llDevice;
    private final View llSport;
    private final View llRemark;
    private final RecyclerView rvTherapy;
    private final RecyclerView rvDevice;
    private final RecyclerView rvSport;

    /**
     * Each lookup runs once per row view, so bind calls no findViewById; an id missing from the
     * layout leaves its field null.
     */
    PrescriptionServiceRow(View itemView) {
        ivDelete = itemView.findViewById(R.id.iv_delete_service);
        ivArrow = itemView.findViewById(R.id.iv_expend_arrow);
        ivExpendFlag = itemView.findViewById(R.id.iv_expend_flag);
        llContainer = itemView.findViewById(R.id.ll_container_expend);
        tvDuration = itemView.findViewById(R.id.tv_service_duration_min);
        tvEditParam = itemView.findViewById(R.id.tv_edit_param);
        tvName = itemView.findViewById(R.id.tv_service_name);
        tvCategory = itemView.findViewById(R.id.tv_service_category_sub);
        tvEmpty = itemView.findViewById(R.id.tv_param_empty);
        tvRemark = itemView.findViewById(R.id.tv_remark_content);
        llTherapy = itemView.findViewById(R.id.ll_therapy_param);
        llDevice = itemView.findViewById(R.id.ll_device_param);
        llSport = itemView.findViewById(R.id.ll_sport_param);
        llRemark = itemView.findViewById(R.id.ll_remark_content);
        rvTherapy = itemView.findViewById(R.id.rv_therapy_param_list);
        rvDevice = itemView.findViewById(R.id.rv_device_param_list);
        rvSport = itemView.findViewById(R.id.rv_sport_param_list);
    }

    /**
     * Fills the row from info. Every view is set in both states, since rows are recycled.
     * editable shows the delete button and the edit-parameter link; expanded shows the parameter
     * area with its flag and turns the arrow up.
     */
    void bind(Context context, PrescriptionItemInfo info, boolean editable, boolean expanded) {
        tvName.setText(info.getName() == null ? "" : info.getName());
        // Category "A" with regimen "B" shows as "A / B"; without a category nothing shows.
        String category = info.getCategoryName();
        String regimen = info.getRegimenName();
        tvCategory.setText(TextUtils.isEmpty(category) ? ""
                : TextUtils.isEmpty(regimen) ? category : category + " / " + regimen);
        tvDuration.setText(durationText(info));
        ivDelete.setVisibility(editable ? View.VISIBLE : View.GONE);
        tvEditParam.setVisibility(editable ? View.VISIBLE : View.GONE);

        llContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        ivExpendFlag.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // Rotation is set back to 0 explicitly because a recycled row may still carry 180 from an
        // earlier expanded item.
        ivArrow.setRotation(expanded ? 180 : 0);

        // values may be null; paramBean then leaves every parameter without a prescribed value,
        // and the grids still list the catalogue parameters.
        List<PrescriptionItemParam> values = info.getPrescriptionItemParamList();
        List<TherapyParamItem> therapyItems = new ArrayList<>();
        if (info.getParamList() != null) {
            for (RehabItemParam param : info.getParamList()) {
                if (param != null) {
                    // Null entries in the catalogue list are skipped.
                    therapyItems.add(new TherapyParamItem(paramBean(param, values), 0));
                }
            }
        }
        // Declared final because the span lookup below reads it after bind returns, whenever the
        // grid lays out.
        final List<DeviceParamItem> deviceItems = new ArrayList<>();
        if (info.getDeviceList() != null) {
            for (RehabDeviceInfo device : info.getDeviceList()) {
                if (device == null) {
                    continue;
                }
                String name = device.getName() == null ? "" : device.getName();
                // Each device adds one title row followed by one value row per non-null parameter;
                // a device with no parameter list still adds its title, and that title alone keeps
                // the device section visible.
                deviceItems.add(new DeviceParamItem("设备名称: " + name, DeviceParamAdapter.TYPE_TITLE));
                if (device.getParamList() != null) {
                    for (RehabItemParam param : device.getParamList()) {
                        if (param != null) {
                            deviceItems.add(new DeviceParamItem(paramBean(param, values), DeviceParamAdapter.TYPE_VALUE));
                        }
                    }
                }
            }
        }
        List<TherapyParamItem> sportItems = new ArrayList<>();
        if (info.getSportList() != null) {
            for (RehabSportInfo sport : info.getSportList()) {
                // A sport without a parameter list adds nothing; sports add no title rows, unlike
                // devices.
                if (sport != null && sport.getParamList() != null) {
                    for (RehabItemParam param : sport.getParamList()) {
                        if (param != null) {
                            sportItems.add(new TherapyParamItem(paramBean(param, values), 0));
                        }
                    }
                }
            }
        }

        llTherapy.setVisibility(therapyItems.isEmpty() ? View.GONE : View.VISIBLE);
        if (!therapyItems.isEmpty()) {
            // A new layout manager and adapter are set on each bind, so a recycled row shows only
            // this item's parameters; when the list is empty the section is hidden instead.
            rvTherapy.setLayoutManager(new GridLayoutManager(context, 2));
            rvTherapy.setAdapter(new TherapyParamAdapter(context, R.layout.item_simple_param, therapyItems));
        }
        llDevice.setVisibility(deviceItems.isEmpty() ? View.GONE : View.VISIBLE);
        if (!deviceItems.isEmpty()) {
            // Device name rows take both columns of the grid.
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For a device with two parameters the items are title, value, value, giving
                    // spans 2, 1, 1: the title fills one line and the two values share the next.
                    return deviceItems.get(position).type == DeviceParamAdapter.TYPE_TITLE ? 2 : 1;
                }
            });
            rvDevice.setLayoutManager(manager);
            rvDevice.setAdapter(new DeviceParamAdapter(context, deviceItems));
        }
        llSport.setVisibility(sportItems.isEmpty() ? View.GONE : View.VISIBLE);
        if (!sportItems.isEmpty()) {
            rvSport.setLayoutManager(new GridLayoutManager(context, 2));
            rvSport.setAdapter(new TherapyParamAdapter(context, R.layout.item_simple_param, sportItems));
        }
        String remark = info.getDescr();
        llRemark.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        // The text is set even when the remark block is hidden, so no earlier item's remark stays
        // in the view.
        tvRemark.setText(remark == null ? "" : remark);
        // Until the item's details arrive (requested when the row is first expanded) nothing is
        // there to show.
        boolean empty = therapyItems.isEmpty() && deviceItems.isEmpty() && sportItems.isEmpty()
                && TextUtils.isEmpty(remark);
        // The empty hint shows only when all three lists and the remark are empty; a device title
        // on its own counts as content.
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * A catalogue parameter with the prescribed value whose paramId is its id, if any.
     */
    private static ServiceParamItemBean paramBean(RehabItemParam param, List<PrescriptionItemParam> values) {
        // bean.prescriptionItemParam stays unset when values is null, when the parameter has no
        // id, or when no value matches.
        ServiceParamItemBean bean = new ServiceParamItemBean();
        bean.rehabItemParam = param;
        if (values != null && param.getId() != null) {
            for (PrescriptionItemParam value : values) {
                // paramId is turned into a string before comparing, so a paramId of 12 matches a
                // parameter id of "12"; the first match wins and later duplicates are ignored.
                if (value != null && value.getParamId() != null
                        && param.getId().equals(String.valueOf(value.getParamId()))) {
                    bean.prescriptionItemParam = value;
                    break;
                }
            }
        }
        return bean;
    }

    /**
     * "30min  qd": the duration and the abbreviation of the dosage range whose id is the item's
     * period; "0 min" without a duration.
     */
    private static String durationText(PrescriptionItemInfo info) {
        Integer duration = info.getServiceDuration();
        if (duration == null) {
            return "0 min";
        }
        String abbr = "";
        Integer period = info.getPeriod();
        // The dosage range table is queried only when the item has a period. With duration 30 and
        // no period the result is "30min  " with its trailing spaces; with period 2 and a range
        // whose id is "2", that range's abbreviation is appended.
        List<RehabItemDosageRange> ranges = period == null ? null : RehabItemDosageRangeDao.getInstance().queryList();
        if (ranges != null) {
            for (RehabItemDosageRange range : ranges) {
                // Range ids are strings, so period is compared through String.valueOf; no match,
                // or a null abbreviation, leaves abbr empty.
                if (range != null && String.valueOf(period).equals(range.getId())) {
                    abbr = range.getAbbr() == null ? "" : range.getAbbr();
                    break;
                }
            }
        }
        return duration + "min  " + abbr;
    }

    /**
     * The positions of the expanded rows. Registered on its adapter, it follows rows moved by
     * notifyItemRemoved / notifyItemInserted, so a row stays open while rows above it come and go.
     */
    static final class ExpandedRows extends RecyclerView.AdapterDataObserver {
        /**
         * Not final because shift replaces the whole set rather than editing it in place.
         */
        private Set<Integer> mPositions = new HashSet<>();

        boolean contains(int position) {
            return mPositions.contains(position);
        }

        /**
         * Expanding the same position twice keeps one entry, since the set holds each position
         * once.
         */
        void set(int position, boolean expanded) {
            if (expanded) {
                mPositions.add(position);
            } else {
                mPositions.remove(position);
            }
        }

        /**
         * Only range inserts and removes are followed; other changes, such as a full data reset,
         * leave the positions untouched, and clear() is the way to drop them.
         */
        void clear() {
            mPositions.clear();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            shift(positionStart, itemCount, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            shift(positionStart, itemCount, -itemCount);
        }

        /**
         * Removed rows (delta < 0) are dropped; rows from positionStart on move by delta.
         */
        private void shift(int positionStart, int itemCount, int delta) {
            Set<Integer> moved = new HashSet<>();
            // Positions {1, 3, 5} with one row removed at 3 become {1, 4}: 1 is kept, 3 is dropped
            // and 5 moves to 4. Inserting two rows at 2 instead gives {1, 5, 7}.
            for (int p : mPositions) {
                if (p < positionStart) {
                    moved.add(p);
                } else if (delta > 0 || p >= positionStart + itemCount) {
                    // When delta is above 0, every position at or after positionStart moves
                    // forward, positionStart included, since an insert pushes the old row down.
                    moved.add(p + delta);
                }
            }
            mPositions = moved;
        }
    }
}
