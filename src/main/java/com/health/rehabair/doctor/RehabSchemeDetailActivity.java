/*
 * Shows one rehabilitation scheme, taken from the launching intent, as a fixed four-row list with
 * letters S, O, A and P, where each row nests its own list of entries. Tapping a row opens that
 * section's editor for a result. An OK result puts the returned list back into the same scheme
 * object, redraws that row and asks the scheme manager to update the scheme. A title-bar button
 * asks for confirmation and then requests deletion. Replies to delete and update come back through
 * registered message receivers, which ask for a fresh scheme list for the current user. The
 * objective row builds its two-level tree in static fields that the adapter fills while binding.
 */
package com.health.rehabair.doctor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseConfig;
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
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.adapter.ObjectiveInfoItemAdapter;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.rehab.RehabScheme;
import com.jalvofen.health.core.domain.rehab.SchemeAssessment;
import com.jalvofen.health.core.domain.rehab.SchemeObjective;
import com.jalvofen.health.core.domain.rehab.SchemePlan;
import com.jalvofen.health.core.domain.rehab.SchemeSubjective;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RehabSchemeDetailActivity extends BaseListActivity {
    /**
     * Current user, read in initData; only its id is kept for later use.
     */
    private UserInfo myUserInfo;
    /**
     * Passed to requestRehabSchemeList after a successful delete or update, so the scheme list is
     * refreshed for this user.
     */
    private String userId;

    private RecyclerView mRecyclerView;
    /**
     * Static, so it is shared by every instance of this screen and outlives it. It is rebuilt in
     * place by updateObjectiveList and handed by reference to each ObjectiveInfoItemAdapter made
     * for the objective row.
     */
    private static List<SecondaryListAdapter.DataTree<SubBean, SubBean>> dataList = new ArrayList<>();
    /**
     * The same object is given to ReHabSchemeAdapter, so setters called in onActivityResult show
     * up when a row is redrawn, with no copy to keep in step.
     */
    private RehabScheme rehabScheme;
    private ReHabSchemeAdapter schemeAdapter;
    /**
     * Row that was tapped last; onActivityResult redraws this row when an editor returns.
     */
    private int mPosition;
    private boolean isChangeFlag;
    /**
     * Static input for updateObjectiveList; the objective row assigns it from the scheme just
     * before each rebuild.
     */
    private static List<SchemeObjective> schemeObjectiveList;
    /**
     * Indexed by row position 0 to 3, which matches the fixed item count of the adapter.
     */
    static String titles[] = {"患者主诉信息", "客观评估", "主要问题", "规划"};

    /**
     * Four distinct request codes; onActivityResult uses them to tell which section's list came
     * back.
     */
    public static final int EDIT_SCHEME_SUBJECTIVE_REQUEST_CODE = 2000;
    public static final int EDIT_SCHEME_OBJECTIVE_REQUEST_CODE = 2002;
    public static final int EDIT_SCHEME_ASSESSMENT_REQUEST_CODE = 2004;
    public static final int EDIT_SCHEME_PLAN_REQUEST_CODE = 2006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rehab_scheme_detail);
        // initData must run first, because initView builds the adapter from rehabScheme.
        initData();
        initView();

    }

    private void initData() {
        // Uses the logged-in user, or falls back to the general user info when that is null.
        myUserInfo = com.health.client.common.engine.BaseEngine.singleton().getConfig().getMyUserInfo();
        if (myUserInfo == null) {
            myUserInfo = com.health.client.common.engine.BaseEngine.singleton().getConfig().getUserInfo();
        }
        userId = myUserInfo.getUserId();
        // Stays null if the intent has no such extra; the delete button, the result handling and
        // the adapter all check for null.
        rehabScheme = (RehabScheme) getIntent().getSerializableExtra("RehabScheme");

    }


    private void initView() {
        initTitle(getString(R.string.rehab_scheme));
        // The title bar's right tool is reused as a delete button. It is hidden for the VIP-user
        // client type, but its text, colour and listener are still set.
        TextView tTitle = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            tTitle.setVisibility(View.GONE);
        }
        tTitle.setText(R.string.delete);
        tTitle.setTextColor(Color.parseColor("#FFB858"));
        tTitle.setPadding(60, 10, 40, 10);
        tTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a scheme there is nothing to delete, so the tap is ignored and no dialog
                // opens.
                if (rehabScheme != null) {
                    AlertDialog alertDialog =
                            new AlertDialog.Builder(RehabSchemeDetailActivity.this).create();
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage("您确定要移除吗？");
                    // The negative button only closes the dialog.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (dialog, which) -> {
                    });
                    // Confirming sends the delete request and nothing else. The outcome arrives
                    // later in the API_REHAB_SCHEME_DELETE receiver, which closes this screen on
                    // success.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (dialog, which) -> BaseEngine.singleton().getRehabSchemeMgr().requestRehabSchemeDelete(rehabScheme));
                    alertDialog.show();
                }

            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Vertical list holding the four section rows from ReHabSchemeAdapter.
        mRecyclerView.setLayoutManager(linearLayoutManager);

        schemeAdapter = new ReHabSchemeAdapter(RehabSchemeDetailActivity.this, rehabScheme);
        mRecyclerView.setAdapter(schemeAdapter);
        /* 列表Item项的Click点击响应事件 */
        schemeAdapter.setOnItemClickListener(new ReHabSchemeAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View itemView, int pos) {
                // Stored before the editor starts, so the matching row can be redrawn when the
                // result arrives.
                mPosition = pos;
                // Each row opens its own editor with the whole scheme under a different extra key
                // and its own request code. Any other position does nothing.
                if (pos==0){
                    Intent intent = new Intent(RehabSchemeDetailActivity.this, RehabSchemeAddComplaintInfoActivity.class);
                    intent.putExtra("TreeNode-S", rehabScheme);
                    startActivityForResult(intent, EDIT_SCHEME_SUBJECTIVE_REQUEST_CODE);
                }else if (pos==1){
                    Intent intent = new Intent(RehabSchemeDetailActivity.this, RehabSchemeAddObjectiveInfoActivity.class);
                    intent.putExtra("TreeNode-O", rehabScheme);
                    startActivityForResult(intent, EDIT_SCHEME_OBJECTIVE_REQUEST_CODE);
                }else if (pos==2){
                    Intent intent = new Intent(RehabSchemeDetailActivity.this, RehabSchemeAddAssessInfoActivity.class);
                    intent.putExtra("TreeNode-A", rehabScheme);
                    startActivityForResult(intent, EDIT_SCHEME_ASSESSMENT_REQUEST_CODE);
                }else if (pos==3){
                    Intent intent = new Intent(RehabSchemeDetailActivity.this, RehabSchemeAddPlanInfoActivity.class);
                    intent.putExtra("TreeNode-P", rehabScheme);
                    startActivityForResult(intent, EDIT_SCHEME_PLAN_REQUEST_CODE);
                }
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK leave the scheme unchanged and send no update request.
        if (resultCode == RESULT_OK) {
            isChangeFlag = true;
            switch (requestCode) {
                case EDIT_SCHEME_SUBJECTIVE_REQUEST_CODE:
                    // The editor sends back the full replacement list under "DataList"; it
                    // replaces the scheme's list rather than being merged into it.
                    List<SchemeSubjective> subjectiveList = (List<SchemeSubjective>) data.getSerializableExtra("DataList");
                    if (rehabScheme != null) {
                        rehabScheme.setSubjectiveList(subjectiveList);
                        // Redrawing the row runs onBindViewHolder again, which reads the new list
                        // from the shared scheme object.
                        schemeAdapter.notifyItemChanged(mPosition);
                    }
                    break;

                case EDIT_SCHEME_OBJECTIVE_REQUEST_CODE:
                    List<SchemeObjective> objectiveList = (List<SchemeObjective>) data.getSerializableExtra("DataList");
                    if (rehabScheme != null) {
                        rehabScheme.setObjectiveList(objectiveList);
                        schemeAdapter.notifyItemChanged(mPosition);
                    }
                    break;
                case EDIT_SCHEME_ASSESSMENT_REQUEST_CODE:
                    List<SchemeAssessment> assessmentList = (List<SchemeAssessment>) data.getSerializableExtra("DataList");
                    if (rehabScheme != null) {
                        rehabScheme.setAssessmentList(assessmentList);
                        schemeAdapter.notifyItemChanged(mPosition);
                    }
                    break;
                case EDIT_SCHEME_PLAN_REQUEST_CODE:
                    List<com.jalvofen.health.core.domain.rehab.SchemePlan> planList = (List<com.jalvofen.health.core.domain.rehab.SchemePlan>) data.getSerializableExtra("DataList");
                    if (rehabScheme != null) {
                        rehabScheme.setPlanList(planList);
                        schemeAdapter.notifyItemChanged(mPosition);
                    }
                    break;

                default:
                    break;
            }

            // Runs for every OK result, even when the request code matched no case. The reply is
            // handled by the API_REHAB_SCHEME_UPDATE receiver.
            com.health.client.common.engine.BaseEngine.singleton().getRehabSchemeMgr().requestRehabSchemeUpdate(rehabScheme);
        }
    }

    /**
     * Builds the two-level objective tree in dataList from schemeObjectiveList. Entries of type 1
     * become group heads and entries of type 2 become children. Entries whose type is null or any
     * other value are dropped. Each type-2 entry goes to the nearest head before it, or to the first
     * head when none is before it. For example, types [1, 2, 2, 1] give a group with 2 children
     * and a group with none, and a list with no type-1 entry leaves dataList empty. A null or empty source returns early without clearing
     * dataList, so the previous tree stays in place.
     */
    private static void updateObjectiveList() {
        // Both fields are static, so the tree reflects whichever scheme was bound last.
        if (schemeObjectiveList != null && !schemeObjectiveList.isEmpty()) {
            dataList.clear();
            List<SubBean> subFirst = new ArrayList<>();
            List<SubBean> bodyObjectiveList = new ArrayList<>();
            for (int i = 0; i < schemeObjectiveList.size(); i++) {
                SubBean subBean;
                SchemeObjective schemeObjective = schemeObjectiveList.get(i);

                Integer sType = schemeObjective.getType();
                if (sType != null) {
                    if (sType == 1) {
                        subBean = new SubBean();
                        subBean.setDataType(1);
                        subBean.setSchemeObjective(schemeObjective);
                        subFirst.add(subBean);
                    } else if (sType == 2) {
                        subBean = new SubBean();
                        subBean.setDataType(2);
                        subBean.setSchemeObjective(schemeObjective);
                        bodyObjectiveList.add(subBean);
                    }
                }
            }

            for (int j = 0; j < subFirst.size(); j++) {
                List<SubBean> children = new ArrayList<>();
                SubBean bean1 = subFirst.get(j);
                // A child belongs to the nearest head before it in the source list.
                int from = j == 0 ? 0 : schemeObjectiveList.indexOf(bean1.getSchemeObjective());
                // The end bound is the next head's index, or the list size for the last head. For
                // types [1, 2, 2, 1], head 0 gets range 0 to 3 and keeps indices 1 and 2, while
                // head 1 gets range 3 to 4 and keeps none.
                int to = j + 1 < subFirst.size() ? schemeObjectiveList.indexOf(subFirst.get(j + 1).getSchemeObjective()) : schemeObjectiveList.size();

                for (int i = 0; i < bodyObjectiveList.size(); i++) {
                    SubBean subBean = null;
                    SchemeObjective schemeObjective = bodyObjectiveList.get(i).getSchemeObjective();
                    // indexOf compares with equals, so when entries are equal the position used is
                    // the first match.
                    int index = schemeObjectiveList.indexOf(schemeObjective);
                    // The upper bound is inclusive, but it only ever equals a head's index or the
                    // size, and a type-2 entry can sit at neither.
                    if (index < from || index > to) {
                        continue;
                    }
                    // bodyObjectiveList holds only type-2 entries, so the type-2 branch runs, and
                    // the child bean gets its objective without a data type being set.
                    Integer type = schemeObjective.getType();
                    if (type != null) {
                        if (type == 1) {
                            subBean = new SubBean();
                            subBean.setDataType(1);
                            subBean.setSchemeObjective(schemeObjective);
                        } else if (type == 2) {
                            subBean = new SubBean();
                            subBean.setSchemeObjective(schemeObjective);
                        }
                    }
                    children.add(subBean);
                }

                // One tree node per head, in source order, keeping the head bean made in the first
                // pass.
                SecondaryListAdapter.DataTree listItem = new SecondaryListAdapter.DataTree(bean1, children);
                dataList.add(listItem);
            }


        }

    }

    /**
     * 注册消息接收器.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // On success it asks for a fresh scheme list and then finishes this screen. On error it
        // hides the wait dialog and shows the server's description, if there is one.
        registerMsgReceiver(CommonAPI.API_REHAB_SCHEME_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code");

                // The reply object is cast to BaseRes; its description becomes the error text
                // shown to the user.
                BaseRes baseRes = (BaseRes) msg.obj;
                baseRes.getStatus();
                String errorMsg = baseRes.getDescr();

                // isMsgOK and isMsgError come from the base class; a message matching neither
                // leaves the wait dialog as it is.
                if (isMsgOK(msg)) {
                    com.health.client.common.engine.BaseEngine.singleton().getRehabSchemeMgr().requestRehabSchemeList(userId);
                    RehabSchemeDetailActivity.this.finish();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        BaseConstant.showTipInfo(RehabSchemeDetailActivity.this, errorMsg);
                    }
                }
            }
        });

        // Same handling as delete, except that on success the screen stays open, because the
        // edited scheme is already shown.
        registerMsgReceiver(CommonAPI.API_REHAB_SCHEME_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String errorCode = data.getString("error_code");

                BaseRes baseRes = (BaseRes) msg.obj;
                baseRes.getStatus();
                String errorMsg = baseRes.getDescr();

                if (isMsgOK(msg)) {
                    com.health.client.common.engine.BaseEngine.singleton().getRehabSchemeMgr().requestRehabSchemeList(userId);
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        BaseConstant.showTipInfo(RehabSchemeDetailActivity.this, errorMsg);

                    }
                }
            }
        });

    }

    /**
     * Fixed four-row adapter over one scheme. Each bind builds a new inner layout manager and
     * adapter for that row's section list, so a redrawn row always reflects the scheme's current
     * lists.
     */
    public static class ReHabSchemeAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private RehabScheme mRehabScheme;

        /**
         * Cleared when the objective row binds; nothing in this file adds to it.
         */
        List<SchemeObjectiveBean> objectiveBeanList = new ArrayList<>();
        private ComplaintInfoAdapter complaintInfoAdapter;
        OnItemClickListener onItemClickListener;

        public ReHabSchemeAdapter(Context context, RehabScheme rehabScheme) {
            this.mContext = context;
            this.mRehabScheme = rehabScheme;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same layout; the content is chosen by position in
            // onBindViewHolder.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_first_level, parent, false);
            return new RehabSchemeViewHolder(v);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            RehabSchemeViewHolder rehabSchemeViewHolder = (RehabSchemeViewHolder) holder;
            // With no scheme, rows keep the inflated layout as it is but are still clickable,
            // because the listener is set after this block.
            if (mRehabScheme != null) {
                if (position == 0) {
                    rehabSchemeViewHolder.tvNodeName.setText(titles[position]);
                    rehabSchemeViewHolder.tvItemAcronym.setText("S");
                    List<SchemeSubjective> subjectiveList = mRehabScheme.getSubjectiveList();
                    // A null or empty list hides the inner list and shows the empty view; the same
                    // rule holds in every branch.
                    if (subjectiveList != null && subjectiveList.size() > 0) {
                        rehabSchemeViewHolder.empty_view.setVisibility(View.GONE);

                        // A new LinearLayoutManager is set on each bind, and it replaces the one
                        // set on any earlier bind of a reused holder.
                        rehabSchemeViewHolder.contentRecycleList.setLayoutManager(new LinearLayoutManager(mContext));
                        complaintInfoAdapter = new ComplaintInfoAdapter(mContext, R.layout.item_target_show, subjectiveList);
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(complaintInfoAdapter);
                    } else {
                        // Removing the adapter clears rows left over from a previous bind of this
                        // holder.
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(null);
                        rehabSchemeViewHolder.empty_view.setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {
                    rehabSchemeViewHolder.tvNodeName.setText(titles[position]);
                    rehabSchemeViewHolder.tvItemAcronym.setText("O");
                    // Binding this row is what fills the static fields and rebuilds the tree. When
                    // the list is null or empty, updateObjectiveList leaves the old tree in place,
                    // but the else branch hides the list anyway.
                    schemeObjectiveList = mRehabScheme.getObjectiveList();
                    updateObjectiveList();

                    if (schemeObjectiveList != null && schemeObjectiveList.size() > 0) {
                        objectiveBeanList.clear();

                        rehabSchemeViewHolder.empty_view.setVisibility(View.GONE);
                        rehabSchemeViewHolder.contentRecycleList.setLayoutManager(new LinearLayoutManager(mContext));
                        // Receives the shared static dataList, not a copy, along with the inner
                        // RecyclerView it lists into.
                        ObjectiveInfoItemAdapter objectiveInfoItemAdapter = new ObjectiveInfoItemAdapter(mContext, dataList, rehabSchemeViewHolder.contentRecycleList);
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(objectiveInfoItemAdapter);
                    } else {
                        rehabSchemeViewHolder.contentRecycleList.setAdapter(null);
                        rehabSchemeViewHolder.empty_view.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    rehabSchemeViewHolder.tvNodeName.setText(titles[position]);
                    rehabSchemeViewHolder.tvItemAcronym.setText("A");
                    List<SchemeAssessment> assessments = mRehabScheme.getAssessmentList();
                    if (assessments != null && assessments.size() > 0) {
                        rehabSchemeViewHolder.empty_view.setVisibility(View.GONE);
                        rehabSchemeViewHolder.contentRecycleList.setLayoutManager(new LinearLayoutManager(mContext));
                        AssessInfoAdapter assessInfoAdapter = new AssessInfoAdapter(mContext, R.layout.item_target_show, assessments);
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
                    rehabSchemeViewHolder.tvNodeName.setText("");
                    rehabSchemeViewHolder.tvItemAcronym.setText("");
                }

            }
            // The listener captures the position at bind time. It stays correct because the row
            // count is fixed and rows never move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(v, position);
                    }
                }
            });

        }

        /**
         * Returns the default type for every position, so all four rows share one holder class and
         * layout.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * 点击接口
         */
        interface OnItemClickListener {
            void itemClick(View view, int position);
        }


        @Override
        public int getItemCount() {
            // Fixed at 4, which matches titles and the four position branches in onBindViewHolder
            // and in the activity's click handler.
            return 4;
        }

        /**
         * Looks up the row's views once per holder, so each bind sets text, visibility and adapter
         * without searching again.
         */
        class RehabSchemeViewHolder extends RecyclerView.ViewHolder {
            private TextView empty_view;
            private TextView tvNodeName;
            private TextView tvItemAcronym;
            private ImageView ivItemEdit;
            private RecyclerView contentRecycleList;

            public RehabSchemeViewHolder(@NonNull View itemView) {
                super(itemView);
                // empty_view is shown in place of the inner list when the section has no entries.
                empty_view = itemView.findViewById(R.id.empty_view);
                tvNodeName = (TextView) itemView.findViewById(R.id.node_name_view);
                tvItemAcronym = (TextView) itemView.findViewById(R.id.tv_item_acronym);
                ivItemEdit = (ImageView) itemView.findViewById(R.id.iv_item_edit);
                // Inner list that holds the section entries; its adapter and layout manager are
                // replaced on each bind.
                contentRecycleList = (RecyclerView) itemView.findViewById(R.id.content_recycle_list);

            }
        }


    }

    /**
     * This base-class hook returns null: this screen lists from the scheme passed in, with no
     * cache directory.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    private void updateList() {

    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int imageType, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap bm) {

    }
}
