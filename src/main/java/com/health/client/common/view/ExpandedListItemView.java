/*
 * Renders one prescription item as an inflated card with three sections: a remark text, a
 * two-column grid of device parameters grouped under device headers, and a two-column grid of
 * therapy parameters. Every constructor inflates the layout and binds the child views in init.
 * After that, setInfo fills each section from a PrescriptionItemInfo and shows or hides it. For
 * each device or therapy parameter, setInfo searches the item's prescription parameter list for an
 * entry whose paramId equals the parameter's numeric id. It tags that match with a type code and
 * pairs the two in a ServiceParamItemBean that it hands to the adapters.
 */
package com.health.client.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.adapter.DeviceParamAdapter;
import com.health.client.common.adapter.TherapyParamAdapter;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;

import java.util.ArrayList;
import java.util.List;

public class ExpandedListItemView extends LinearLayout {
    private LinearLayout mRoot;

    private View mViewSeparator;

    /**
     * These views are looked up in init from the inflated layout and stay null until it runs, and
     * setInfo dereferences them without checks.
     */
    private RelativeLayout rlTherapyParamContent;
    private RelativeLayout rlDeviceParamContent;
    private LinearLayout llRemarkContent;
    private RecyclerView rvTherapyParamList;
    private RecyclerView rvDeviceParamList;
    private TextView tvEditDeviceParam;
    private TextView tvEditTherapyParam;
    private TextView tvInputRemark;
    private TextView tvDeviceName;

    private TextView tv_edit_device_param;

    private TextView tv_input_remark;

    private TextView tv_device_name;

    private RelativeLayout ll_remark_content;

    public ExpandedListItemView(Context context) {
        super(context);
        init();
    }

    public ExpandedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandedListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setText(String upper, boolean hide) {
    }

    /**
     * A null info returns at once, leaving whatever an earlier call showed. Each call builds new
     * item lists and adapters, so calling it again replaces the grids rather than appending to
     * them. The hide flag only governs the remark views.
     */
    public void setInfo(PrescriptionItemInfo info, Context context, boolean hide) {
        if (info == null) {
            return;
        }
        if (hide) {
            llRemarkContent.setVisibility(GONE);
            tvInputRemark.setVisibility(GONE);
        } else {
            llRemarkContent.setVisibility(VISIBLE);
            tvInputRemark.setVisibility(VISIBLE);
        }
        // This check runs after the hide branch, so it decides llRemarkContent. An empty
        // description hides it even when hide is false, and a non-empty one shows it only when
        // hide is false.
        String descr = info.getDescr();
        if (TextUtils.isEmpty(descr)) {
            llRemarkContent.setVisibility(GONE);
            tvInputRemark.setText("");
        } else {
            tvInputRemark.setText(descr);
            llRemarkContent.setVisibility(hide ? GONE : VISIBLE);
        }
        List<RehabDeviceInfo> deviceList = info.getDeviceList();
        List<RehabItemParam> paramList = info.getParamList();
        List<PrescriptionItemParam> prescriptionItemParamList = info.getPrescriptionItemParamList();
        // The section is hidden first and made visible once a non-null device is found. A list
        // holding only null entries therefore leaves it hidden, though the grid still receives an
        // adapter with no items.
        if (deviceList != null && deviceList.size() > 0) {
            rlDeviceParamContent.setVisibility(GONE);
            List deviceParamNameList = new ArrayList<>();
            for (int i = 0; i < deviceList.size(); i++) {
                RehabDeviceInfo deviceInfo = deviceList.get(i);
                if (deviceInfo == null) {
                    continue;
                }
                rlDeviceParamContent.setVisibility(VISIBLE);
                String name = deviceInfo.getName();
                deviceParamNameList.add(new DeviceParamItem("设备名称: " + name, DeviceParamAdapter.TYPE_TITLE));
                // This list must be non-null, because the loop below reads its size directly. Each
                // device adds a header row with its name after a fixed label, then one value row
                // per parameter.
                List<RehabItemParam> deviceParamList = deviceInfo.getParamList();
                for (int j = 0; j < deviceParamList.size(); j++) {
                    ServiceParamItemBean bean = new ServiceParamItemBean();
                    RehabItemParam param = deviceParamList.get(j);
                    // The search is linear: the first prescription parameter with a matching id
                    // wins and ends the search. A parameter with no match keeps a null
                    // prescriptionItemParam in its bean.
                    if (prescriptionItemParamList != null) {
                        for (int k = 0; k < prescriptionItemParamList.size(); k++) {
                            PrescriptionItemParam prescriptionParam = prescriptionItemParamList.get(k);

                            String id = param.getId();
                            Integer paramId = prescriptionParam.getParamId();
                            // The parameter id must parse as an int, or this throws
                            // NumberFormatException. paramId must be non-null, since == here
                            // unboxes it. For example, id "12" matches paramId 12.
                            if (Integer.parseInt(id) == paramId) {
                                // Code 2 is written onto the shared prescription object itself.
                                // The therapy pass below writes 1, so an object matched in both
                                // passes ends with 1.
                                prescriptionParam.setType(2);
                                bean.prescriptionItemParam = prescriptionParam;
                                break;
                            }
                        }
                    }
                    bean.rehabItemParam = param;
                    deviceParamNameList.add(new DeviceParamItem(bean, DeviceParamAdapter.TYPE_VALUE));
                }
            }
            DeviceParamAdapter adapter = new DeviceParamAdapter(context, deviceParamNameList);
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            // Device name headers span the full row, parameters take one column each
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, items title, value, value, value lay out as one full-width
                    // header row, then a row of two values, then one value alone.
                    int type = ((DeviceParamItem) deviceParamNameList.get(position)).type;
                    if (type == DeviceParamAdapter.TYPE_TITLE) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            rvDeviceParamList.setLayoutManager(manager);
            rvDeviceParamList.setAdapter(adapter);
        } else {
            rlDeviceParamContent.setVisibility(GONE);
        }
        // This uses the same hide-then-reveal pattern as the device section, but the items are
        // flat with no headers. Every item gets type 0, and the plain two-column grid puts each in
        // one column.
        if (paramList != null && paramList.size() > 0) {
            rlTherapyParamContent.setVisibility(GONE);
            List<TherapyParamItem> therapyParamItems = new ArrayList<>();
            for (int i = 0; i < paramList.size(); i++) {
                RehabItemParam param = paramList.get(i);
                if (param == null) {
                    continue;
                }
                rlTherapyParamContent.setVisibility(VISIBLE);
                ServiceParamItemBean bean = new ServiceParamItemBean();
                if (prescriptionItemParamList != null) {
                    for (int k = 0; k < prescriptionItemParamList.size(); k++) {
                        PrescriptionItemParam prescriptionParam = prescriptionItemParamList.get(k);

                        String id = param.getId();
                        Integer paramId = prescriptionParam.getParamId();
                        if (Integer.parseInt(id) == paramId) {
                            prescriptionParam.setType(1);
                            bean.prescriptionItemParam = prescriptionParam;
                            break;
                        }
                    }
                }
                bean.rehabItemParam = param;
                therapyParamItems.add(new TherapyParamItem(bean, 0));
            }
            TherapyParamAdapter adapter = new TherapyParamAdapter(context, R.layout.item_simple_param, therapyParamItems);
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            rvTherapyParamList.setLayoutManager(manager);
            rvTherapyParamList.setAdapter(adapter);
        } else {
            rlTherapyParamContent.setVisibility(GONE);
        }
    }

    /**
     * All three constructors call this, so the views are bound before setInfo can run. Inflating
     * with this as parent attaches the layout to this view and returns it, so root.findViewById
     * and findViewById search the same tree.
     */
    private void init() {
        View root = inflate(getContext(), R.layout.expandable_list_item_view, this);
        mRoot = (LinearLayout) findViewById(R.id.expandable_list_item_view_root);

        rlTherapyParamContent = (RelativeLayout) findViewById(R.id.rl_therapy_param_content);
        rlDeviceParamContent = (RelativeLayout) findViewById(R.id.rl_device_param_content);
        llRemarkContent = (LinearLayout) findViewById(R.id.ll_remark_content);

        tvEditDeviceParam = (TextView) findViewById(R.id.tv_edit_device_param);
        tvEditTherapyParam = (TextView) findViewById(R.id.tv_edit_therapy_param);
        tvInputRemark = (TextView) findViewById(R.id.tv_input_remark);
        tvDeviceName = (TextView) findViewById(R.id.tv_device_name);

        rvTherapyParamList = (RecyclerView) root.findViewById(R.id.rv_therapy_param_list);
        rvDeviceParamList = (RecyclerView) root.findViewById(R.id.rv_device_param_list);
        // Setting a listener makes mRoot clickable, so it consumes taps on itself instead of
        // letting them pass up to its parent.
        mRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
}
