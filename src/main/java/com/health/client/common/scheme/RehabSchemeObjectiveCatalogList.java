/*
 * Screen that loads the rehab scheme's objective catalog, lets the user tick entries and returns
 * the ticked SimpleItems to the caller under "catalog_data". onCreate reads any preselected items
 * from the intent and asks the rehab scheme manager for the catalog. The rows are filled by
 * updateList when the API_REHAB_SCHEME_OBJECTIVE_CATALOG_SHOW message reports success. Tick state
 * is kept in two places that change together: the adapter's static position map, which drives the
 * checkboxes, and selectDatas, which is what gets returned. Preselected items are matched to rows
 * by their value string.
 */
package com.health.client.common.scheme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.SimpleItem;
import com.health.client.common.scheme.treeview.adapter.ObjectiveCatalogItemAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RehabSchemeObjectiveCatalogList extends BaseListActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private ObjectiveCatalogItemAdapter catalogItemAdapter;
    private Button btnSend;
    private EditText editTextMessage;
    private LinearLayout llInputLayout;
    private int editItemPosition;
    /**
     * Row list handed to the adapter by reference; updateList clears and refills this same object,
     * so the adapter sees the new rows after a notify without being replaced.
     */
    private List<SimpleItem> datas;
    private Button btnConfirm;
    /**
     * Ticked rows in the order they were ticked; added and removed alongside each change to the
     * position map, and sent back on confirm.
     */
    private List<SimpleItem> selectDatas = new ArrayList<>();
    /**
     * Items the caller passed under "SimpleItemList". Null when the caller sent none, or once
     * they have been ticked in the loaded catalog.
     */
    private List<SimpleItem> checkedItemList;

    /**
     * 当前类的主方法
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // initData must run before initView, which wraps datas in the adapter and reads
        // checkedItemList.
        super.onCreate(bundle);
        setContentView(R.layout.activity_rehab_scheme_objective_catalog_list);
        initData();
        initView();
    }

    /**
     * 初始化主数据
     */
    private void initData() {
        // Only starts the request; the catalog is applied later by updateList, from the message
        // handler registered in onRegisterMsgReceiver.
        BaseEngine.singleton().getRehabSchemeMgr().requestRehabSchemeObjectiveCatalogList();
        datas = new ArrayList<>();
        // Null when the extra is absent; the cast is unchecked, so the extra must hold SimpleItem
        // objects.
        checkedItemList = (List<SimpleItem>) getIntent().getSerializableExtra("SimpleItemList");
    }

    /**
     * 初始化UI组件
     */
    private void initView() {
        initTitle("添加评估项");
        editTextMessage = findViewById(R.id.editText_message);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        llInputLayout = findViewById(R.id.ll_input_layout);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.objective_catalog_list);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);  //取消item刷新渐变效果
        catalogItemAdapter = new ObjectiveCatalogItemAdapter(this, datas);
        mRecyclerView.setAdapter(catalogItemAdapter);
        // Ticks preselected items that already have a matching row, comparing value strings; each
        // item ticks at most its first matching row.
        SparseBooleanArray mSelectedPositions = ObjectiveCatalogItemAdapter.mSelectedPositions;
        if(checkedItemList!=null){
            for (int i = 0 ; i<checkedItemList.size();i++){
                String value = checkedItemList.get(i).value;
                for (int j = 0 ; j<datas.size(); j++){
                    if(value.equals(datas.get(j).value)){
                        mSelectedPositions.put(j,true);
                        catalogItemAdapter.notifyItemChanged(j);
                        selectDatas.add(datas.get(j));
                        break;
                    }
                }
            }
        }
        // Toggles the clicked row: the position map and selectDatas change together, then only
        // that row is redrawn. Positions never put read as false, so the first click ticks.
        catalogItemAdapter.setOnItemClickListener(new ObjectiveCatalogItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SparseBooleanArray mSelectedPositions = ObjectiveCatalogItemAdapter.mSelectedPositions;
                if (!mSelectedPositions.get(position)) {
                    mSelectedPositions.put(position, true);
                    catalogItemAdapter.notifyItemChanged(position);
                    selectDatas.add(datas.get(position));
                } else {
                    mSelectedPositions.put(position, false);
                    catalogItemAdapter.notifyItemChanged(position);
                    selectDatas.remove(datas.get(position));
                }
            }
        });
    }

    /**
     * 更新评估项列表
     */
    private void updateList() {
        List<String> catalogList = BaseEngine.singleton().getRehabSchemeMgr().getCatalogList();
        // A null or empty catalog leaves the old rows in place, but the view is still refreshed
        // below.
        if(catalogList!=null && !catalogList.isEmpty()){
            datas.clear();;
            for (int i = 0 ; i<catalogList.size();i++){
                SimpleItem item = new SimpleItem(catalogList.get(i),i);
                datas.add(item);
            }
            // Ticks rows whose value equals a preselected item's value. For example, a passed item
            // "B" against catalog ["A","B"] ticks position 1 and adds that row to selectDatas.
            if(checkedItemList!=null){
                SparseBooleanArray mSelectedPositions = ObjectiveCatalogItemAdapter.mSelectedPositions;
                for (SimpleItem checked : checkedItemList){
                    for (int j = 0 ; j<datas.size(); j++){
                        if(checked.value.equals(datas.get(j).value)){
                            mSelectedPositions.put(j,true);
                            selectDatas.add(datas.get(j));
                            break;
                        }
                    }
                }
                // Cleared so that a later catalog message does not tick these rows again and add
                // them to selectDatas a second time.
                checkedItemList = null;
            }
        }
        // notifyDataSetChanged redraws every row, picking up both the new rows and the positions
        // ticked above.
        if (catalogItemAdapter == null) {
            catalogItemAdapter = new ObjectiveCatalogItemAdapter(this, datas);
            mRecyclerView.setAdapter(catalogItemAdapter);
        } else {
            catalogItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 页面按钮点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // With nothing ticked, the screen stays open and only shows a toast.
            if (selectDatas!= null && selectDatas.size() == 0) {
                Toast.makeText(this, "您没有选择评估项", Toast.LENGTH_SHORT).show();
            } else {
                Intent intentSelect = new Intent();
                // selectDatas is an ArrayList, which lets it travel as a Serializable extra; the
                // caller reads it back from the RESULT_OK intent.
                intentSelect.putExtra("catalog_data", (Serializable) selectDatas);
                setResult(RESULT_OK, intentSelect);
                finish();
            }
        }
    }


    /**
     * 列表去重，保留第一个重复的key
     * @return 去重后的列表
     */
    public static List removeDuplicate(List<SimpleItem> list){
        // Keeps the first occurrence of each value and changes the passed list in place, returning
        // the same object. j walks down from the end, so a removal never shifts an index still to
        // be checked. Example: values A,B,A,C,B become A,B,C,B when i is 0, then A,B,C when i is
        // 1.
        for(int i=0;i<list.size()-1;i++)
        {
            for (int j=list.size()-1;j>i;j--)
            {
                if(list.get(j).value.equals(list.get(i).value)||list.get(j).value.equals(list.get(i).value))
                {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * 注册监听器
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // 显示评估项目列表最新的目录
        registerMsgReceiver(CommonAPI.API_REHAB_SCHEME_OBJECTIVE_CATALOG_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    updateList();
                } else {
                    BaseActivity.isMsgError(msg);
                }
            }
        });
    }

    /**
     * The base class's hooks get neutral answers: more-type 0, no cache directory, and image
     * callbacks that do nothing.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int progress, Bitmap bitmap) {

    }
}
