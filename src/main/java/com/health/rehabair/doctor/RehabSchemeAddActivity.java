/*
 * Builds a new rehab scheme for one patient from four sections: subjective complaints, objective
 * assessments, main problems and plan. Each section is edited in its own screen and shown as one
 * row of a fixed four-row list. initData creates the RehabScheme and stamps it with the patient id
 * and the current doctor's details; initView then wires the list and the two buttons. Tapping a
 * row launches the matching editor with the whole scheme, and onActivityResult stores the returned
 * list back into the scheme and refreshes only that row. Confirm validates the scheme and sends an
 * add request, whose reply arrives through the listener registered in onRegisterMsgReceiver.
 */
package com.health.rehabair.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.scheme.RehabSchemeAddAssessInfoActivity;
import com.health.client.common.scheme.RehabSchemeAddComplaintInfoActivity;
import com.health.client.common.scheme.RehabSchemeAddObjectiveInfoActivity;
import com.health.client.common.scheme.RehabSchemeAddPlanInfoActivity;
import com.health.client.common.scheme.treeview.adapter.AssessInfoAdapter;
import com.health.client.common.scheme.treeview.adapter.ComplaintInfoAdapter;
import com.health.client.common.scheme.treeview.adapter.PlanInfoAdapter;
import com.health.client.common.scheme.treeview.adapter.SchemeObjectiveBean;
import com.health.client.common.scheme.treeview.adapter.SecondaryListAdapter;
import com.health.client.common.scheme.treeview.adapter.SubBean;
import com.health.client.common.scheme.treeview.helper.TreeNode;
import com.health.client.common.scheme.treeview.helper.TreeView;
import com.health.client.common.scheme.treeview.helper.TreeViewAdapter;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.doctor.adapter.ObjectiveInfoItemAdapter;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.rehab.RehabScheme;
import com.jalvofen.health.core.domain.rehab.SchemeAssessment;
import com.jalvofen.health.core.domain.rehab.SchemeObjective;
import com.jalvofen.health.core.domain.rehab.SchemePlan;
import com.jalvofen.health.core.domain.rehab.SchemeSubjective;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends BaseListActivity; the cache-dir, load-more and image-loading hooks it requires get
 * default or empty answers further down.
 */
public class RehabSchemeAddActivity extends BaseListActivity {
    //Current Activity Request Code
    //主诉请求码
    public static final int EDIT_SCHEME_SUBJECTIVE_REQUEST_CODE = 2000;
    //客观评估请求码
    public static final int EDIT_SCHEME_OBJECTIVE_REQUEST_CODE = 2002;
    //主要问题请求码
    public static final int EDIT_SCHEME_ASSESSMENT_REQUEST_CODE = 2004;
    //规划请求码
    public static final int EDIT_SCHEME_PLAN_REQUEST_CODE = 2006;
    /**
     * The single scheme being edited. The adapter is given this same reference, so setters called
     * on it in onActivityResult show up in the adapter the next time a row is bound.
     */
    RehabScheme rehabScheme = null;
    /**
     * Set to true whenever any section editor returns RESULT_OK.
     */
    boolean isChangeFlag = false;
    /**
     * Row headings indexed by adapter position 0 to 3. The array is static so the static nested
     * adapter can read it.
     */
    static String[] titles = {"患者主诉信息", "客观评估", "主要问题", "规划"};
    /**
     * Cached from the scheme at init. checkDataResult and the adapter read the lists fresh from
     * rehabScheme rather than from these fields.
     */
    private List<SchemeSubjective> subjectivetList;
    /**
     * Static so that static updateObjectiveList can read it. The adapter writes it from the scheme
     * each time the objective row is bound.
     */
    private static List<SchemeObjective> schemeObjectiveList;
    private List<SchemeObjective> objectiveList;
    private List<SchemeAssessment> assessmentList;
    private List<SchemePlan> planList;

    RecyclerView mRecyclerView;
    Button btnCancel;
    Button btnConfirm;
    private String userId;
    private int requestCode;
    private TreeViewAdapter treeViewAdapter;
    private TreeView treeView;
    private TreeNode root;
    private TreeNode mTreeNode;
    private ReHabSchemeAdapter schemeAdapter;
    /**
     * Index of the row last tapped. It must be set before the editor starts, because
     * onActivityResult refreshes exactly this row when the editor returns.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up before the layout is inflated and views are looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_scheme_add);
        // initData must run before initView. The adapter is built with rehabScheme, and with a
        // null scheme onBindViewHolder skips all row content and attaches only the click listener.
        initData();
        initView();
    }

    private void initData() {
        // Patient id from the "user_id" extra, null if absent. It is stored on the scheme and
        // reused to reload that patient's scheme list after a successful save.
        userId = getIntent().getStringExtra("user_id");
        // Both branches cache the same four lists; a new RehabScheme is created only when none is
        // set yet.
        if (rehabScheme == null) {
            rehabScheme = new RehabScheme();
            subjectivetList = rehabScheme.getSubjectiveList();
            objectiveList = rehabScheme.getObjectiveList();
            assessmentList = rehabScheme.getAssessmentList();
            planList = rehabScheme.getPlanList();
        }else {
            subjectivetList = rehabScheme.getSubjectiveList();
            objectiveList = rehabScheme.getObjectiveList();
            assessmentList = rehabScheme.getAssessmentList();
            planList = rehabScheme.getPlanList();
        }
        //获取当前医生信息
        DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        if (doctorInfo != null) {
            String doctor_id = doctorInfo.getDoctorId();
            String doctorName = doctorInfo.getName();
            Integer doctorHospitalId = doctorInfo.getHospitalId();
            rehabScheme.setDoctorId(doctor_id);
            rehabScheme.setDoctorName(doctorName);
            rehabScheme.setHospitalId(doctorHospitalId);
        }
        // The patient id is set whether or not doctor info was found.
        rehabScheme.setUserId(userId);
    }

    private void initView() {
        initTitle(getString(R.string.add_rehab_scheme));
        mRecyclerView = findViewById(R.id.recycle_list);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is asynchronous, so the screen stays open until the
                // API_REHAB_SCHEME_ADD reply reaches the listener registered below. Failed
                // validation shows a toast and sends nothing.
                if (checkDataResult()) {
                    BaseEngine.singleton().getRehabSchemeMgr().requestRehabSchemeAdd(rehabScheme);
                }
            }
        });
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without sending anything.
                finish();
            }
        });
        Arrays.asList(titles);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the activity's scheme object rather than a copy of its lists.
        schemeAdapter = new ReHabSchemeAdapter(this, rehabScheme);
        mRecyclerView.setAdapter(schemeAdapter);
        schemeAdapter.setOnItemClickListener(new ReHabSchemeAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, final int position) {
                // The row index is recorded first so the result handler can refresh the row that
                // launched the editor.
                mPosition = position;
                if (position == 0) {//S:患者主诉>>>>>>>>>>
                    //跳转主诉界面
                    Intent intent = new Intent(RehabSchemeAddActivity.this, RehabSchemeAddComplaintInfoActivity.class);
                    // Each editor receives the whole scheme under its own key ("TreeNode-S", "-O",
                    // "-A" or "-P"). Its result is read back from the "DataList" extra under the
                    // matching request code.
                    intent.putExtra("TreeNode-S", rehabScheme);
                    startActivityForResult(intent, EDIT_SCHEME_SUBJECTIVE_REQUEST_CODE);
                } else if (position == 1) {//O:客观评估>>>>>>>>>>
                    //跳转客观评估界面
                    Intent intent = new Intent(RehabSchemeAddActivity.this, RehabSchemeAddObjectiveInfoActivity.class);
                    intent.putExtra("TreeNode-O", rehabScheme);
                    startActivityForResult(intent, EDIT_SCHEME_OBJECTIVE_REQUEST_CODE);
                }else if (position == 2) {//A:主要问题>>>>>>>>>>
                    //跳转主要问题界面
                    Intent intent = new Intent(RehabSchemeAddActivity.this, RehabSchemeAddAssessInfoActivity.class);
                    intent.putExtra("TreeNode-A", rehabScheme);
                    startActivityForResult(intent, EDIT_SCHEME_ASSESSMENT_REQUEST_CODE);
                }else if (position == 3) {//P:规划>>>>>>>>>>
                    Intent intent = new Intent(RehabSchemeAddActivity.this, RehabSchemeAddPlanInfoActivity.class);
                    intent.putExtra("TreeNode-P", rehabScheme);
                    startActivityForResult(intent, EDIT_SCHEME_PLAN_REQUEST_CODE);
                }
            }
        });
    }

    //数据检查结果
    private boolean checkDataResult() {
        // Sections are checked in S, O, A, P order, and the first null or empty list shows its own
        // toast and returns false. For example, with complaints filled in but no objective items,
        // only the objective message appears and the check stops there.
        if (rehabScheme != null) {
            List<SchemeSubjective> subjectivetList = rehabScheme.getSubjectiveList();
            List<SchemeObjective> objectiveList = rehabScheme.getObjectiveList();
            List<SchemeAssessment> assessmentList = rehabScheme.getAssessmentList();
            List<SchemePlan> planList = rehabScheme.getPlanList();

            if (subjectivetList == null) {
                Toast.makeText(RehabSchemeAddActivity.this, "患者主诉信息未录入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (subjectivetList.isEmpty()) {
                Toast.makeText(RehabSchemeAddActivity.this, "患者主诉信息未录入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (objectiveList == null) {
                Toast.makeText(RehabSchemeAddActivity.this, "客观评估项未录入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (objectiveList.isEmpty()) {
                Toast.makeText(RehabSchemeAddActivity.this, "客观评估项未录入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (assessmentList == null) {
                Toast.makeText(RehabSchemeAddActivity.this, "主要问题项未录入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (assessmentList.isEmpty()) {
                Toast.makeText(RehabSchemeAddActivity.this, "主要问题项未录入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (planList == null) {
                Toast.makeText(RehabSchemeAddActivity.this, "规划未录入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (planList.isEmpty()) {
                Toast.makeText(RehabSchemeAddActivity.this, "规划未录入内容", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Reached only when all four lists are non-null and non-empty.
            return true;
        } else {
            // A null scheme gets a generic "nothing entered" toast.
            Toast.makeText(RehabSchemeAddActivity.this, "未录入内容", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    //返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as RESULT_CANCELED from the back key, leaves the scheme
        // untouched, and data is only read in the OK case.
        if (resultCode == RESULT_OK) {
            isChangeFlag = true;
            switch (requestCode) {
                //主诉
                case EDIT_SCHEME_SUBJECTIVE_REQUEST_CODE:
                    // The extra is cast without a type check. A missing extra stores null, which
                    // the adapter shows as an empty row and checkDataResult rejects.
                    List<SchemeSubjective> ssList = (List<SchemeSubjective>) data.getSerializableExtra("DataList");
                    if (rehabScheme != null) {
                        rehabScheme.setSubjectiveList(ssList);
                        // Only the row that launched the editor is rebound; that rebind rebuilds
                        // its nested list from the list just stored.
                        schemeAdapter.notifyItemChanged(mPosition);
                    }
                    break;
                //客观评估
                case EDIT_SCHEME_OBJECTIVE_REQUEST_CODE:
                    List<SchemeObjective> soList = (List<SchemeObjective>) data.getSerializableExtra("DataList");
                    if (rehabScheme != null) {
                        rehabScheme.setObjectiveList(soList);
                        schemeAdapter.notifyItemChanged(mPosition);
                    }
                    break;
                //主要问题
                case EDIT_SCHEME_ASSESSMENT_REQUEST_CODE:
                    List<SchemeAssessment> saList = (List<SchemeAssessment>) data.getSerializableExtra("DataList");
                    if (rehabScheme != null) {
                        rehabScheme.setAssessmentList(saList);
                        schemeAdapter.notifyItemChanged(mPosition);
                    }
                    break;
                //规划
                case EDIT_SCHEME_PLAN_REQUEST_CODE:
                    List<SchemePlan> splList = (List<SchemePlan>) data.getSerializableExtra("DataList");
                    if (rehabScheme != null) {
                        rehabScheme.setPlanList(splList);
                        schemeAdapter.notifyItemChanged(mPosition);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        /**
         * Bind event listener
         */
        registerMsgReceiver(CommonAPI.API_REHAB_SCHEME_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String err_code = (String) msg.getData().get("error_code");
                // msg.obj is cast to BaseRes before checking success or error, so the reply is
                // expected to carry a BaseRes. Its description is what gets shown on error.
                BaseRes retMsg = (BaseRes) msg.obj;
                retMsg.getStatus();
                String retDesc = retMsg.getDescr();
                // On success, a fresh scheme list is requested for the same patient before
                // closing, so that patient's scheme list can pick up the new entry.
                if (isMsgOK(msg)) {
                    //请求数据
                    BaseEngine.singleton().getRehabSchemeMgr().requestRehabSchemeList(userId);
                    finish();
                } else if (isMsgError(msg)) {
                    // An error with an empty description is dropped with no message to the user.
                    if (!TextUtils.isEmpty(retDesc)) {
                        //显示错误信息
                        BaseConstant.showTipInfo(RehabSchemeAddActivity.this, retDesc);
                    }
                }
            }
        });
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
    protected void onAvatarLoaded(View container, int position, String key, Bitmap bmp) {

    }

    @Override
    protected void onImageLoaded(View container, int position, String key, int index, Bitmap bmp) {

    }

    /**
     * 创建客观评估的多级列表数据
     */
    private static void updateObjectiveList() {
        if (schemeObjectiveList != null && !schemeObjectiveList.isEmpty()) {
            // dataList is rebuilt from scratch on each call. It is shared with the adapter, so
            // clearing it here empties the previous contents.
            dataList.clear();
            // 创建一个List保存所有的父节点数据
            List<SubBean> parentList = new ArrayList<SubBean>();
            // 创建一个List保存所有的子节点数据
            List<SubBean> subList = new ArrayList<SubBean>();
            // 按类型拆分父节点和子节点数据
            for (int i = 0; i < schemeObjectiveList.size(); i++) {
                SchemeObjective objective = schemeObjectiveList.get(i);
                Integer type = objective.getType();
                if (type != null) {
                    if (type == 1) {
                        SubBean dataTree = new SubBean();
                        dataTree.setDataType(1);
                        dataTree.setSchemeObjective(objective);
                        parentList.add(dataTree);
                    } else if (type == 2) {
                        SubBean dataTree = new SubBean();
                        dataTree.setDataType(2);
                        dataTree.setSchemeObjective(objective);
                        subList.add(dataTree);
                    }
                }
            }
            //遍历一级父节点列表
            for (int i = 0; i < parentList.size(); i++) {
                // Each parent gets a new child list, so groups never share entries.
                List<SubBean> subBeanList = new ArrayList<>();
                SubBean parentDataTree = parentList.get(i);
                // A child belongs to the nearest parent before it in the source list.
                int from = i == 0 ? 0 : schemeObjectiveList.indexOf(parentDataTree.getSchemeObjective());
                // indexOf matches by equals and returns the first hit, so equal duplicate items
                // are all placed by their first position.
                int to = i + 1 < parentList.size() ? schemeObjectiveList.indexOf(parentList.get(i + 1).getSchemeObjective()) : schemeObjectiveList.size();
                for (int j = 0; j < subList.size(); j++) {
                    SchemeObjective schemeObjective = subList.get(j).getSchemeObjective();
                    int index = schemeObjectiveList.indexOf(schemeObjective);
                    // Both window bounds are inclusive; any child outside the window is left for
                    // another parent.
                    if (index < from || index > to) {
                        continue;
                    }
                    // subList holds only type 2 entries, so the type 2 branch below is the one
                    // taken here.
                    Integer type = schemeObjective.getType();
                    SubBean subDataTree = null;
                    if (type != null) {
                        if (type == 1) {
                            subDataTree = new SubBean();
                            subDataTree.setDataType(1);
                            subDataTree.setSchemeObjective(schemeObjective);
                        } else if (type == 2) {
                            subDataTree = new SubBean();
                            subDataTree.setSchemeObjective(schemeObjective);
                        }
                    }
                    subBeanList.add(subDataTree);

                }
                // Pairs the parent with its children; groups are appended in the same order as the
                // parents.
                SecondaryListAdapter.DataTree<SubBean, SubBean> subBeanDataTree = new SecondaryListAdapter.DataTree<>(parentDataTree, subBeanList);
                dataList.add(subBeanDataTree);
            }
        }
    }

    /**
     * Static list shared by updateObjectiveList and the objective row's ObjectiveInfoItemAdapter,
     * which is handed this same list object.
     */
    private static List<SecondaryListAdapter.DataTree<SubBean, SubBean>> dataList = new ArrayList<>();

    /**
     * Shows exactly four rows with one layout, each row hosting a nested RecyclerView for one
     * section. Tapping a row is forwarded to the listener with the row index.
     */
    public static class ReHabSchemeAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private RehabScheme mRehabScheme;
        private ComplaintInfoAdapter complaintInfoAdapter;

        /**
         * Keeps a reference to the scheme, so each bind reads the section lists as they are at
         * that moment.
         */
        public ReHabSchemeAdapter(Context mContext, RehabScheme mRehabScheme) {
            this.mContext = mContext;
            this.mRehabScheme = mRehabScheme;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since RecyclerView attaches the item view itself.
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_first_level, parent, false);
            return new RehabSchemeViewHolder(inflate);
        }

        List<SchemeObjectiveBean> objectiveBeanList = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates RehabSchemeViewHolder.
            final RehabSchemeViewHolder rehabSchemeViewHolder = (RehabSchemeViewHolder) holder;
            if (mRehabScheme != null) {
                if (position == 0) {
                    rehabSchemeViewHolder.tvNodeName.setText(titles[position]);
                    rehabSchemeViewHolder.tvItemAcronym.setText("S");
                    List<SchemeSubjective> subjectivetList = mRehabScheme.getSubjectiveList();
                    if (subjectivetList != null && subjectivetList.size() > 0) {
                        rehabSchemeViewHolder.empty_view.setVisibility(View.GONE);
                        // A new layout manager and adapter are built on every bind, so
                        // notifyItemChanged fully redraws the nested list from the current section
                        // list.
                        rehabSchemeViewHolder.contentRecycleList.setLayoutManager(new LinearLayoutManager(mContext));
                        complaintInfoAdapter = new ComplaintInfoAdapter(mContext, R.layout.item_target_show, subjectivetList);
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(complaintInfoAdapter);
                    } else {
                        // Clearing the adapter removes old content when a recycled holder is
                        // reused for an empty section.
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(null);
                        rehabSchemeViewHolder.empty_view.setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {
                    rehabSchemeViewHolder.tvNodeName.setText(titles[position]);
                    rehabSchemeViewHolder.tvItemAcronym.setText("O");
                    // The static list is written before updateObjectiveList runs, because that
                    // method reads it to rebuild dataList. dataList is then passed to the nested
                    // adapter.
                    schemeObjectiveList = mRehabScheme.getObjectiveList();
                    updateObjectiveList();
                    if (schemeObjectiveList != null && schemeObjectiveList.size() > 0) {
                        objectiveBeanList.clear();

                        rehabSchemeViewHolder.empty_view.setVisibility(View.GONE);
                        rehabSchemeViewHolder.contentRecycleList.setLayoutManager(new LinearLayoutManager(mContext));
                        // The nested adapter also receives the nested RecyclerView along with the
                        // grouped dataList.
                        ObjectiveInfoItemAdapter objectiveInfoItemAdapter = new ObjectiveInfoItemAdapter(mContext, dataList, rehabSchemeViewHolder.contentRecycleList);
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(objectiveInfoItemAdapter);

                    } else {
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(null);
                        rehabSchemeViewHolder.empty_view.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    rehabSchemeViewHolder.tvNodeName.setText(titles[position]);
                    rehabSchemeViewHolder.tvItemAcronym.setText("A");
                    List<SchemeAssessment> assessmentList = mRehabScheme.getAssessmentList();
                    if (assessmentList != null && assessmentList.size() > 0) {
                        rehabSchemeViewHolder.empty_view.setVisibility(View.GONE);
                        rehabSchemeViewHolder.contentRecycleList.setLayoutManager(new LinearLayoutManager(mContext));
                        AssessInfoAdapter assessInfoAdapter = new AssessInfoAdapter(mContext, R.layout.item_target_show, assessmentList);
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(assessInfoAdapter);
                    } else {
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(null);
                        rehabSchemeViewHolder.empty_view.setVisibility(View.VISIBLE);
                    }
                } else if (position == 3) {
                    rehabSchemeViewHolder.tvNodeName.setText(titles[position]);
                    rehabSchemeViewHolder.tvItemAcronym.setText("P");
                    List<SchemePlan> planList = mRehabScheme.getPlanList();
                    if (planList != null && planList.size() > 0) {
                        rehabSchemeViewHolder.empty_view.setVisibility(View.GONE);
                        rehabSchemeViewHolder.contentRecycleList.setLayoutManager(new LinearLayoutManager(mContext));
                        PlanInfoAdapter planInfoAdapter = new PlanInfoAdapter(mContext, R.layout.item_target_show, planList);
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(planInfoAdapter);
                    } else {
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(null);
                        rehabSchemeViewHolder.empty_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Positions beyond 3 do not occur while getItemCount returns 4.
                    rehabSchemeViewHolder.tvNodeName.setText("");
                    rehabSchemeViewHolder.tvItemAcronym.setText("");
                }
            }
            // The listener captures the position at bind time. That value stays the row's index
            // because the row count is fixed and rows never move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(v, position);
                    }
                }
            });

        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so every row shares one view type and one holder class.
            return super.getItemViewType(position);
        }

        OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            // The four sections (S, O, A, P) are always shown, even when a section has no data.
            return 4;
        }

        /**
         * Receives the tapped row's view and its position (0 to 3), which the activity maps to a
         * section editor.
         */
        interface OnItemClickListener {
            void itemClick(View view, int position);
        }

        /**
         * Looks up the row's views once so each bind only updates text, visibility and the nested
         * adapter.
         */
        class RehabSchemeViewHolder extends RecyclerView.ViewHolder {
            private TextView empty_view;
            private TextView tvNodeName;
            private TextView tvItemAcronym;
            private ImageView ivItemEdit;
            private RecyclerView contentRecycleList;

            public RehabSchemeViewHolder(@NonNull View itemView) {
                super(itemView);
                empty_view = itemView.findViewById(R.id.empty_view);
                tvNodeName = itemView.findViewById(R.id.node_name_view);
                tvItemAcronym = itemView.findViewById(R.id.tv_item_acronym);
                ivItemEdit = itemView.findViewById(R.id.iv_item_edit);
                contentRecycleList = itemView.findViewById(R.id.content_recycle_list);
            }

        }
    }


}
