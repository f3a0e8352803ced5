/*
 * Shows the prescription items passed in, ticks those already chosen, and lets the user toggle
 * rows before returning the ticked ones. onCreate wraps each item in a ServiceItem, sets its
 * isChecked from the checked list, and hands the list to the adapter. A click toggles both the
 * item's flag and the adapter's static mSelectedPositions entry for that position. Confirm
 * collects only the items whose isChecked is set.
 */
package com.health.client.common.archive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.adapter.SelectPrescriptionItemAdapter;
import com.health.client.common.item.ServiceItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择处方项目: lists the member's prescription items ("prescriptionItemListByAppoint"), ticks the
 * ones already chosen ("checkedServiceItemList", matched by prescription item id), and returns the
 * ticked ones as "selectDataList" (a List of ServiceItem).
 */
public class SelectPrescriptionServiceActivity extends BaseActivity {
    /**
     * Holds the items in the order the adapter shows them, so a click position indexes straight
     * into it.
     */
    private List<ServiceItem> mServiceItemList = new ArrayList<>();
    private SelectPrescriptionItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_prescription_service);
        initTitle("选择处方项目");
        Intent intent = getIntent();
        List<PrescriptionItemInfo> prescriptionItemList = (List<PrescriptionItemInfo>) intent.getSerializableExtra("prescriptionItemListByAppoint");
        List<TaskItemInfo> checkedList = (List<TaskItemInfo>) intent.getSerializableExtra("checkedServiceItemList");
        // Without this extra the list stays empty and confirm returns an empty list.
        if (prescriptionItemList != null) {
            for (PrescriptionItemInfo prescriptionItemInfo : prescriptionItemList) {
                ServiceItem serviceItem = new ServiceItem(prescriptionItemInfo);
                serviceItem.isChecked = isChecked(prescriptionItemInfo, checkedList);
                mServiceItemList.add(serviceItem);
            }
        }
        RecyclerView recyclerView = findViewById(R.id.rv_prescription_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SelectPrescriptionItemAdapter(this, mServiceItemList);
        mAdapter.setOnItemClickListener(new SelectPrescriptionItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ServiceItem serviceItem = mServiceItemList.get(position);
                // A row counts as ticked when either flag is set, and the click flips that state.
                // An item ticked on entry with no map entry turns unticked; clicking it again
                // ticks it. Both flags are then written to the same value.
                boolean checked = !(serviceItem.isChecked || SelectPrescriptionItemAdapter.mSelectedPositions.get(position));
                serviceItem.isChecked = checked;
                SelectPrescriptionItemAdapter.mSelectedPositions.put(position, checked);
                // Only the clicked row is redrawn.
                mAdapter.notifyItemChanged(position);
            }
        });
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ServiceItem> selectDataList = new ArrayList<>();
                for (ServiceItem serviceItem : mServiceItemList) {
                    if (serviceItem.isChecked) {
                        selectDataList.add(serviceItem);
                    }
                }
                Intent data = new Intent();
                // The cast selects the Serializable overload of putExtra; ArrayList is
                // Serializable.
                data.putExtra("selectDataList", (Serializable) selectDataList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private boolean isChecked(PrescriptionItemInfo prescriptionItemInfo, List<TaskItemInfo> checkedList) {
        if (checkedList == null) {
            return false;
        }
        for (TaskItemInfo taskItemInfo : checkedList) {
            String prescriptionItemId = taskItemInfo.getPrescriptionItemId();
            // Items match by prescription item id; checked entries with an empty id never match,
            // and the first match ends the search.
            if (!TextUtils.isEmpty(prescriptionItemId) && prescriptionItemId.equals(prescriptionItemInfo.getPrescriptionItemId())) {
                return true;
            }
        }
        return false;
    }
}
