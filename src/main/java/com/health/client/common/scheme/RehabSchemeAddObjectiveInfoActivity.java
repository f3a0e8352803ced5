/*
 * Lets the user build and edit a two-level list of scheme objectives, with catalog entries (type
 * 1) as groups and content entries (type 2) as their children. Objectives from the RehabScheme in
 * the launching intent are split by type and assembled into DataTree pairs in `datas`, which
 * ObjectiveInfoAdapter displays. Adapter callbacks delete, add or edit entries: text goes through
 * a bottom input row and the soft keyboard, and tables go through another package's activity for
 * result. The shared fields mGroupIndex, mSubPosition and isEditFlag carry an edit's target from
 * the click callback to the send button or result handler, so that callback must run first.
 * Confirm flattens the tree back into objectiveList and returns it only when isChangeFlag was set.
 */
package com.health.client.common.scheme;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.item.SimpleItem;
import com.health.client.common.scheme.treeview.adapter.ObjectiveInfoAdapter;
import com.health.client.common.scheme.treeview.adapter.SecondaryListAdapter;
import com.health.client.common.scheme.treeview.adapter.SubBean;
import com.health.client.common.utils.SoftKeyBoardListener;
import com.jalvofen.health.core.domain.rehab.RehabScheme;
import com.jalvofen.health.core.domain.rehab.SchemeObjective;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The four overrides that follow satisfy BaseListActivity by returning null or zero, or by doing
 * nothing.
 */
public class RehabSchemeAddObjectiveInfoActivity extends BaseListActivity implements View.OnClickListener {
    Button btnConfirm, btnCancel;

    // 编辑目录请求码
    public final static int SELECT_CATALOG_DATA_REQUEST_CODE = 1004;
    // 编辑栏信息内容请求码
    public final static int EDIT_GRID_DATA_REQUEST_CODE = 1006;

    /**
     * Message code posted 250 ms after an edit is sent; the handler takes no action for it.
     */
    public final static int MSG_WHAT_SCROLL_TO_POSITION = 1000;

    /**
     * Message code posted 250 ms after an add or a send with no mode; the handler hides the input
     * row and keyboard when it arrives.
     */
    public final static int MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE = 1002;
    /**
     * Last table objective returned by the external editor, kept here before it replaces the
     * sub-item at mGroupIndex/mSubPosition.
     */
    private SchemeObjective schemeObjectiveTable;

    /**
     * Row that opens the catalog picker; hidden while the keyboard is up and shown again 300 ms
     * after it goes down.
     */
    LinearLayout addItemContent;

    private EditText editTextMessage;
    private Button btnSend;
    /**
     * Row holding editTextMessage and btnSend; showInputBoxAndKeyboard shows it, while keyboard
     * hide, the back key and hideSoftInput hide it.
     */
    private LinearLayout llInputLayout;

    // 当前滚动到的位置
    private int editItemPosition;
    private boolean isChangeFlag = false;  // 数据修改标志位
    /**
     * Flat list of objectives; taken from the incoming scheme when one is given, appended to by
     * catalog picks and sends, and rebuilt from datas on confirm.
     */
    private List<SchemeObjective> objectiveList;
    private ObjectiveInfoAdapter objectiveInfoAdapter;
    
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int load_flag, String url, int cacheSize, Bitmap icon_img) {

    }

    @Override
    protected void onAvatarLoaded(View view, int load_flag, String url, Bitmap icon_img) {

    }

    /**
     * Passed to the catalog picker as its SimpleItemList extra; nothing in this class adds to it.
     */
    List<SimpleItem> simpleItemList = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Tree model shared with the adapter: each DataTree pairs a type-1 group SubBean with its list
     * of sub-items, and the group and sub indices passed to callbacks index into this list and
     * those sub-lists.
     */
    private List<SecondaryListAdapter.DataTree<SubBean, SubBean>> datas = new ArrayList<>();
    /**
     * Delayed messages let the keyboard and layout settle before acting; only
     * MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE leads to any work.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE:
                    hideSoftInput(RehabSchemeAddObjectiveInfoActivity.this, editTextMessage);
                    break;
                case MSG_WHAT_SCROLL_TO_POSITION:
                    break;
            }
        }
    };
    /**
     * 编辑类型（0：无，1：编辑，2：新增）
     */
    private int isEditFlag = 0;

    /**
     * 内筒体List组索引
     */
    private int mGroupIndex;
    /**
     * 内筒体List组索引中的子下标
     */
    private int mSubPosition;

    {
        for (int i = 0; i < 5; i++) {
            List<SubBean> subBeanList = new ArrayList<>();
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    SchemeObjective objective = new SchemeObjective();
                    objective.setContent("内容");
                    objective.setType(2);
                    SubBean subBean = new SubBean("添加内容", 2, j + "");
                    subBean.setSchemeObjective(objective);
                } else {
                    SchemeObjective objective = new SchemeObjective();
                    objective.setContent("目录");
                    objective.setType(1);
                    SubBean subBean = new SubBean("内筒体" + j, 1, j + "");
                    subBean.setSchemeObjective(objective);
                }
            }
        }
    }

    /**
     * initView must run before initData, because updateDataList calls setData on the adapter that
     * initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_scheme_add_objective_info);

        initView();
        initData();
    }

    /**
     * Starts with an empty list so later appends work even when no scheme or objective list
     * arrived, then swaps in the scheme's list from the TreeNode-O extra and builds the tree from
     * it.
     */
    private void initData() {
        objectiveList = new ArrayList<>();

        Intent intent = getIntent();
        RehabScheme rehabScheme = (RehabScheme) intent.getSerializableExtra("TreeNode-O");

        if (rehabScheme != null) {
            List<SchemeObjective> schemeObjectiveList = rehabScheme.getObjectiveList();
            if (schemeObjectiveList != null) {
                objectiveList = schemeObjectiveList;

                updateDataList();
            }
        }
    }

    /**
     * Rebuilds datas from objectiveList in two passes: first split objectives into groups (type 1)
     * and content (type 2), dropping those whose type is null or any other value, then attach a
     * child list to each group. On a null or empty list it returns at once and leaves datas
     * unchanged.
     */
    private void updateDataList() {
        if (objectiveList != null && !objectiveList.isEmpty()) {
            datas.clear();

            List<SubBean> pSubBeanList = new ArrayList<>();
            List<SubBean> cSubBeanList = new ArrayList<>();
            for (int i = 0; i < objectiveList.size(); i++) {
                SchemeObjective schemeObjective = objectiveList.get(i);

                Integer subType = schemeObjective.getType();

                if (subType != null) {
                    if (subType == 1) {
                        SubBean subBean = new SubBean();
                        subBean.setDataType(1);
                        subBean.setSchemeObjective(schemeObjective);
                        pSubBeanList.add(subBean);
                    } else if (subType == 2) {
                        SubBean subBean = new SubBean();
                        subBean.setDataType(2);
                        subBean.setSchemeObjective(schemeObjective);
                        cSubBeanList.add(subBean);
                    }
                }
            }

            // 拼接树形数据结构
            for (int i = 0; i < pSubBeanList.size(); i++) {
                SubBean subBean = pSubBeanList.get(i);

                List<SubBean> list = new ArrayList<>();
                // With no content objectives at all, each group still gets a lone placeholder
                // entry so the adapter has an add row to show.
                if (cSubBeanList.isEmpty()) {
                    SchemeObjective objective = new SchemeObjective();
                    objective.setContent("添加内容");
                    objective.setType(2);
                    SubBean subBean1 = new SubBean("添加内容", 2, "");
                    subBean1.setSchemeObjective(objective);
                    list.add(subBean1);
                } else {
                    // flag makes the placeholder go in exactly once, ahead of the first real
                    // child; for example, with two content objectives c1 and c2 the list becomes
                    // [placeholder, c1, c2].
                    boolean flag = true;
                    for (int j = 0; j < cSubBeanList.size(); j++) {
                        SchemeObjective subBeanSchemeObjective = cSubBeanList.get(j).getSchemeObjective();

                        Integer subBeanSchemeObjectiveSubType = subBeanSchemeObjective.getType();

                        SubBean subBean2 = null;
                        if (subBeanSchemeObjectiveSubType != null) {
                            if (subBeanSchemeObjectiveSubType == 1) {
                                subBean2 = new SubBean();
                                subBean2.setDataType(1);
                                subBean2.setSchemeObjective(subBeanSchemeObjective);
                            } else if (subBeanSchemeObjectiveSubType == 2) {
                                subBean2 = new SubBean();
                                subBean2.setSchemeObjective(subBeanSchemeObjective);
                            }
                        }

                        if (flag) {
                            SchemeObjective objective = new SchemeObjective();
                            objective.setContent("添加内容");
                            objective.setType(2);
                            SubBean subBean1 = new SubBean("添加内容", 2, "");
                            subBean1.setSchemeObjective(objective);
                            list.add(subBean1);

                            flag = false;
                        }

                        list.add(subBean2);
                    }
                }

                // Pairs the group entry with the child list just built; groups keep the order of
                // their type-1 objectives in objectiveList.
                SecondaryListAdapter.DataTree<SubBean, SubBean> dataTree = new SecondaryListAdapter.DataTree<>(subBean, list);
                datas.add(dataTree);
            }

            objectiveInfoAdapter.setData(datas);
        }
    }

    /**
     * Binds views and listeners; the adapter is created here over the still-empty datas so the
     * RecyclerView already has an adapter when initData fills it.
     */
    private void initView() {
        initTitle("客观信息");

        addItemContent = findViewById(R.id.add_item_content);
        addItemContent.setOnClickListener(this);

        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        editTextMessage = findViewById(R.id.editText_message);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        llInputLayout = findViewById(R.id.ll_input_layout);

        recyclerView = findViewById(R.id.recycle_view_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);

        objectiveInfoAdapter = new ObjectiveInfoAdapter(this);
        objectiveInfoAdapter.setData(datas);
        recyclerView.setAdapter(objectiveInfoAdapter);

        // 子Item项的触发事件
        objectiveInfoAdapter.setOnItemClickListener(new ObjectiveInfoAdapter.OnItemClickListener() {
            // Asks for confirmation first; the negative button only dismisses, and the positive
            // one removes the sub-item at position from group groupIndex and marks the screen as
            // changed.
            @Override
            public void onItemSubItemDeleteClick(View view, int groupIndex, int position) {
                final AlertDialog mDialog = new AlertDialog.Builder(RehabSchemeAddObjectiveInfoActivity.this).create();
                mDialog.setTitle("提示");
                mDialog.setMessage("您确定要移除吗？");
                mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // 修改标识
                        isChangeFlag = true;
                        // Only checks that datas has entries; groupIndex and position are used as
                        // the adapter reported them.
                        if (datas != null && datas.size() > 0) {
                            datas.get(groupIndex).getSubItems().remove(position);
                            objectiveInfoAdapter.setData(datas);
                        }
                    }
                });
                mDialog.show();
            }

            // Records the target group and index and switches to add mode; nothing is inserted
            // until btn_send is pressed.
            @Override
            public void onItemSubItemAddClick(View view, int groupIndex, int position) {
                mSubPosition = position;
                mGroupIndex = groupIndex;
                isEditFlag = 2;
                showInputBoxAndKeyboard(RehabSchemeAddObjectiveInfoActivity.this, editTextMessage);
            }

            // Same bookkeeping in edit mode, then opens the input row and pre-fills it with the
            // current content, with the cursor placed after the last character so typing appends.
            @Override
            public void onItemSubItemUpdateClick(View view, int groupIndex, int position) {
                mSubPosition = position;
                mGroupIndex = groupIndex;
                isEditFlag = 1;
                if (!datas.isEmpty()) {
                    SecondaryListAdapter.DataTree<SubBean, SubBean> dataTree = datas.get(groupIndex);

                    SubBean subBean = dataTree.getSubItems().get(position);
                    SchemeObjective schemeObjective = subBean.getSchemeObjective();
                    // 显示键盘，编辑状态
                    showInputBoxAndKeyboard(RehabSchemeAddObjectiveInfoActivity.this, editTextMessage);

                    if (schemeObjective != null) {
                        String content = schemeObjective.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            editTextMessage.setText(content);
                            editTextMessage.setSelection(content.length());

                            handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
                        }
                    }

                }
            }

            // Confirmed removal drops the whole group at groupIndex together with all its
            // sub-items.
            @Override
            public void onItemGroupItemDeleteClick(View view, int groupIndex) {
                final AlertDialog mDialog = new AlertDialog.Builder(RehabSchemeAddObjectiveInfoActivity.this).create();
                mDialog.setTitle("提示");
                mDialog.setMessage("您确定要移除吗？");
                mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // 修改标识
                        isChangeFlag = true;
                        if (datas != null && datas.size() > 0) {
                            datas.remove(groupIndex);
                            objectiveInfoAdapter.setData(datas);
                        }
                    }
                });
                mDialog.show();
            }

            // Hands the sub-item's objective to an activity in a separate package named explicitly
            // by ComponentName; its result comes back in onActivityResult under
            // EDIT_GRID_DATA_REQUEST_CODE and is written to the mGroupIndex/mSubPosition recorded
            // here.
            @Override
            public void onItemSubItemEditTableClick(View view, int groupIndex, int position) {
                mSubPosition = position;
                mGroupIndex = groupIndex;
                isEditFlag = 1;

                SubBean subBean = datas.get(groupIndex).getSubItems().get(position);
                SchemeObjective schemeObjective = subBean.getSchemeObjective();

                // 发送数据到 RehabSchemeTableActivity 里面去
                ComponentName cn = new ComponentName("com.health.rehabair.doctor", "com.health.rehabair.doctor.activity.RehabSchemeTableActivity");
                Intent intent = new Intent();
                intent.setComponent(cn);
                intent.putExtra("SchemeObjectiveTable", schemeObjective);
                startActivityForResult(intent, EDIT_GRID_DATA_REQUEST_CODE);
            }
        });

        // While the keyboard is up, confirm and add-catalog are hidden; when it goes down, the
        // input row closes, confirm reappears at once and add-catalog reappears after 300 ms.
        SoftKeyBoardListener.setKeyBoardListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // 输入键盘弹出
                btnConfirm.setVisibility(View.GONE);
                addItemContent.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                llInputLayout.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addItemContent.setVisibility(View.VISIBLE);
                    }
                }, 300);

            }
        });
    }



    /**
     * Dispatches on view id among cancel, confirm, add-catalog and send.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel finishes without setting a result, so the caller gets RESULT_CANCELED and no
        // data.
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_confirm) {
            Intent intent = new Intent();
            // Without any change, confirm also just finishes with no result set, which the caller
            // sees as RESULT_CANCELED.
            if (isChangeFlag) {

                if (datas != null && datas.size() > 0) {
                    // Clears the flat list first so it holds nothing from before, then refills it
                    // in tree order, with each group's objective followed by the kept children of
                    // that group.
                    objectiveList.clear();

                    for (int i = 0; i < datas.size(); i++) {
                        SecondaryListAdapter.DataTree<SubBean, SubBean> dataTree = datas.get(i);
                        if (dataTree != null) {
                            // 添加父项数据
                            SchemeObjective fSubBeanObjective = dataTree.getGroupItem().getSchemeObjective();
                            objectiveList.add(fSubBeanObjective);

                            List<SubBean> subItems = dataTree.getSubItems();
                            if (subItems != null && subItems.size() > 0) {
                                // 只添加没有显示文本的子项
                                for (int j = 0; j < subItems.size(); j++) {
                                    SubBean cSubBean = subItems.get(j);
                                    String content = cSubBean.getContent();
                                    if (!TextUtils.isEmpty(content)) {
                                        continue;
                                    } else {
                                        SchemeObjective subBeanSchemeObjective = cSubBean.getSchemeObjective();
                                        objectiveList.add(subBeanSchemeObjective);
                                    }
                                }
                            }
                        }
                    }
                }

                // Returns both the flat list and the tree itself; putExtra needs Serializable, so
                // both lists and everything in them must serialize.
                intent.putExtra("DataList", (Serializable) objectiveList);
                intent.putExtra("SourceDataList", (Serializable) datas);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        } else if (id == R.id.add_item_content) {
            // Opens the catalog picker; the chosen items come back in onActivityResult under
            // SELECT_CATALOG_DATA_REQUEST_CODE.
            Intent intent1 = new Intent(this, RehabSchemeObjectiveCatalogList.class);
            intent1.putExtra("SimpleItemList", (Serializable) simpleItemList);
            startActivityForResult(intent1, SELECT_CATALOG_DATA_REQUEST_CODE);
        } else if (id == R.id.btn_send) {
            // Trimmed input that is empty or only whitespace is refused with a toast, leaving the
            // mode and the recorded target unchanged.
            String content = editTextMessage.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            // 发出修改标识
            isChangeFlag = true;

            // Clears the field before applying the text so the input row is empty the next time it
            // opens.
            editTextMessage.setText("");

            // 编辑内容
            if (isEditFlag == 1) {
                if (datas != null && datas.size() > 0) {
                    SecondaryListAdapter.DataTree<SubBean, SubBean> dataTree = datas.get(mGroupIndex);
                    SubBean cSubBean = dataTree.getSubItems().get(mSubPosition);
                    SchemeObjective objective = cSubBean.getSchemeObjective();
                    objective.setContent(content);
                    objective.setType(2);
                    objectiveList.add(objective);

                    objectiveInfoAdapter.setData(datas);
                }
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
            } else if (isEditFlag == 2) {
                SubBean cSubBean = new SubBean();
                SchemeObjective objective = new SchemeObjective();
                objective.setContent(content);
                objective.setType(2);
                cSubBean.setSchemeObjective(objective);
                objectiveList.add(objective);

                if (datas != null && datas.size() > 0) {
                    datas.get(mGroupIndex).getSubItems().add(mSubPosition, cSubBean);
                    objectiveInfoAdapter.setData(datas);
                }
                // 延迟收起输入框和键盘
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);
            } else {
                // 延迟收起输入框和键盘
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);
            }

            // Resets the mode so a later send that no callback preceded takes the plain hide
            // branch.
            isEditFlag = 0;
        }
    }

    /**
     * Shows the input row before focusing the field and asking for the keyboard, so the keyboard
     * opens over a visible field.
     */
    private void showInputBoxAndKeyboard(Context context, final EditText mEditText) {
        llInputLayout.setVisibility(View.VISIBLE);

        mEditText.requestFocus();
        showSoftInput(context, mEditText);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("RehabTargetEditProgress", "dispatchKeyEvent " + event.getAction());
        // On back-key release the input row is hidden and the key is consumed, so the screen
        // stays open.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) { // 按返回键
            if (llInputLayout != null && llInputLayout.getVisibility() == View.VISIBLE) {
                llInputLayout.setVisibility(View.GONE);
                return true;
            }
        }
        // Other keys, and back while the input row is already hidden, fall through to the default
        // handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 弹出软键盘
     */
    public void showSoftInput(Context context, final View v) {
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, as hideSoftInput
        // does.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput(Context context, View v) {
        // Hides the input row as well as the keyboard, so callers need not hide it separately; the
        // window token comes from the given view, which must be attached.
        llInputLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Results other than RESULT_OK, such as a child closed with back, are ignored and leave the
     * tree untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_CATALOG_DATA_REQUEST_CODE:
                    // 拿到从RehabSchemeObjectiveCatalogList中返回的数据列表
                    List<SimpleItem> simpleItems = (List<SimpleItem>) data.getSerializableExtra("catalog_data");

                    List<SubBean> tempSubBeanList = new ArrayList<>();
                    tempSubBeanList.clear();

                    if (simpleItems != null) {
                        // 修改标识
                        isChangeFlag = true;

                        // 更新RecyclerView数据
                        for (int i = 0; i < simpleItems.size(); i++) {
                            SchemeObjective objective = new SchemeObjective();
                            objective.setContent(simpleItems.get(i).value);
                            objective.setType(1);
                            objectiveList.add(objective);

                            SubBean s = new SubBean();
                            s.setSchemeObjective(objective);

                            // 更新树状结构
                            tempSubBeanList.add(s);
                        }

                        for (int j = 0; j < tempSubBeanList.size(); j++) {
                            SubBean fSubBean = tempSubBeanList.get(j);

                            // Each new group starts with only the placeholder child, matching the
                            // groups that updateDataList builds.
                            List<SubBean> cSubBeanList = new ArrayList<>();
                            SchemeObjective objective = new SchemeObjective();
                            objective.setContent("添加内容");
                            objective.setType(2);
                            SubBean subBean1 = new SubBean("添加内容", 2, "");
                            subBean1.setSchemeObjective(objective);
                            cSubBeanList.add(subBean1);

                            SecondaryListAdapter.DataTree<SubBean, SubBean> dataTree = new SecondaryListAdapter.DataTree<>(fSubBean, cSubBeanList);
                            datas.add(dataTree);
                        }

                        objectiveInfoAdapter.setData(datas);
                    }

                    break;
                case EDIT_GRID_DATA_REQUEST_CODE:
                    // A returned table replaces the whole SchemeObjective of the sub-item at
                    // mGroupIndex/mSubPosition, which onItemSubItemEditTableClick set before
                    // launching the editor.
                    schemeObjectiveTable = (SchemeObjective) data.getSerializableExtra("SchemeObjectiveTable");
                    if (schemeObjectiveTable != null) {
                        isChangeFlag = true;
                        if (datas != null && datas.size() > 0) {
                            SecondaryListAdapter.DataTree<SubBean, SubBean> dataTree = datas.get(mGroupIndex);
                            SubBean cSubBean = dataTree.getSubItems().get(mSubPosition);
                            cSubBean.setSchemeObjective(schemeObjectiveTable);
                            objectiveInfoAdapter.setData(datas);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * 自定义的RecyclerView的Adapter
     */
    public static class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {

        /**
         * Callbacks receive the adapter position that was captured when the row was bound.
         */
        public interface OnItemClickListener {
            void itemClick(View view, int position);

            void itemDeleteClick(View view, int position);

            void itemCopyClick(View view, int position);
        }

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        /**
         * Kept by reference, so changes the caller makes to this list show after the next rebind.
         */
        private List<SchemeObjective> mSubjectiveList;
        public OnItemClickListener onItemClickListener;

        public NormalRecyclerViewAdapter(Context context, List<SchemeObjective> subjectiveList) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            mSubjectiveList = subjectiveList;
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_content, parent, false);
            return new NormalTextViewHolder(view);
        }

        /**
         * Sets the row text only when the list has entries; click and delete listeners are
         * attached only if a listener was set before binding.
         */
        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, int position) {

            if (mSubjectiveList != null && mSubjectiveList.size() > 0) {
                String content = mSubjectiveList.get(position).getContent();
                holder.textView.setText(content);
            }

            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.itemClick(v, position);
                    }
                });

                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.itemDeleteClick(v, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mSubjectiveList == null ? 0 : mSubjectiveList.size();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Looks up the text view and delete icon once for each inflated row so binding does not
         * search the view tree again.
         */
        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            ImageView ivDelete;
            TextView textView;

            public NormalTextViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.tv_item_content);
                ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            }
        }
    }
}
