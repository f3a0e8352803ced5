/*
 * Shows a user's rehabilitation targets as a timeline-style list and lets the user open one or add
 * a new one. onCreate picks the user from the engine config, asks the rehab-target manager to
 * fetch that user's targets, and then sets up the title bar and RecyclerView. The list is filled
 * only when an API_REHAB_TARGET_SHOW message reports success. At that point updateList reads the
 * manager's current list and builds a fresh adapter for it. The nested adapter maps each target's
 * content, status, type and target date onto a row, and passes row taps back to the activity
 * through its listener.
 */
package com.health.client.common.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.PointDividerView;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabTarget;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 康复目标列表展示
 */
public class RehabTargetListActivity extends BaseListActivity {
    /**
     * Taken from the chosen UserInfo; it is both the key for the list request and the "user_id"
     * extra given to the add screen.
     */
    private String userId;
    private UserInfo myUserInfo;
    /**
     * The same list object is handed to the adapter, so a tapped position indexes exactly the item
     * that row displays.
     */
    private List<RehabTarget> rehabTargetList;
    private RecyclerView recyclerView;
    private ReHabTargetAdapter targetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_target_list);
        initData();
        initView();
    }

    /**
     * Precondition: at least one of the two config user infos must be non-null, or getUserId below
     * throws. The request only starts the fetch, and its result comes back through the message
     * listener registered in onRegisterMsgReceiver.
     */
    private void initData() {
        myUserInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        // Falls back to the general user info when no "my" user info is set.
        if (myUserInfo == null)
            myUserInfo = BaseEngine.singleton().getConfig().getUserInfo();

        userId = myUserInfo.getUserId();
        // The response is not read here; updateList picks up the manager's list when the success
        // message arrives.
        BaseEngine.singleton().getRehabTargetMgr().requestRehabTargetList(userId);
    }

    private void initView() {
        initTitle(getString(R.string.rehab_target));
        // The right-hand title tool is an image button that opens the add-target screen.
        ImageView imageView = (ImageView) mTitleBar.setRightTool(
                TitleBar.TOOL_IMAGE, R.mipmap.ic_add_disease);
        // On the VIP-user client the add button is hidden; a GONE view takes no taps, so the
        // listener below has no effect there.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            imageView.setVisibility(View.GONE);
        }
        // Padding values are raw pixels, not dp, so the touch area changes with screen density.
        imageView.setPadding(60, 10, 40, 10);
        // Passes the current userId under the key "user_id" so the new target is created for the
        // same user whose list is shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RehabTargetListActivity.this, RehabTargetAddActivity.class);
                intent.putExtra("user_id",userId);
                startActivity(intent);

            }
        });
        recyclerView = findViewById(R.id.recycler_view_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 更新列表
     */
    private void updateList() {
        // Runs on each successful list message. It replaces the adapter entirely instead of
        // notifying the old one. A null list leaves the adapter that is already attached, if any.
        rehabTargetList = BaseEngine.singleton().getRehabTargetMgr().getRehabTargetList();
        if (rehabTargetList != null) {
            targetAdapter = new ReHabTargetAdapter(this, rehabTargetList);
            recyclerView.setAdapter(targetAdapter);
            targetAdapter.setOnItemClickListener(new ReHabTargetAdapter.OnItemClickListener() {
                @Override
                public void itemClick(View view, int position) {
                    // position is the value captured when the row was bound.
                    RehabTarget rehabTarget = rehabTargetList.get(position);
                    Intent intent = new Intent(RehabTargetListActivity.this, RehabTargetDetailActivity.class);
                    // The whole RehabTarget goes into the intent under "RehabTarget", which the
                    // putExtra overload requires to be Serializable or Parcelable.
                    intent.putExtra("RehabTarget", rehabTarget);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Empty override, so avatar-load callbacks do nothing on this screen.
     */
    @Override
    protected void onAvatarLoaded(View view, int index, String userid, Bitmap bm) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int count, String url, int index, Bitmap bm) {

    }

    /**
     * Returning null means this screen names no local cache directory.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // On success the list is rebuilt and then the wait dialog is hidden. On error the dialog
        // is hidden and a tip keyed by the message's error_code is shown. A message that is
        // neither OK nor an error changes nothing.
        registerMsgReceiver(CommonAPI.API_REHAB_TARGET_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    updateList();
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(RehabTargetListActivity.this, errCode);
                }
            }
        });
    }

    /**
     * Static nested adapter. It holds the context only to inflate rows and convert dp to pixels
     * for margins.
     */
    private static class ReHabTargetAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private List<RehabTarget> rehabTargetList;

        public ReHabTargetAdapter(Context context, List<RehabTarget> rehabTargetList) {
            this.mContext = context;
            this.rehabTargetList = rehabTargetList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.rehab_target_list_item, parent, false);
            return new ReHabTargetViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ReHabTargetViewHolder viewHolder = (ReHabTargetViewHolder) holder;
            // With a null list, getItemCount is 0, so this guard protects only a direct call. Even
            // then the margin and click setup below still run.
            if (rehabTargetList!=null){
                RehabTarget rehabTarget = rehabTargetList.get(position);
                String content = rehabTarget.getContent();
                String time = rehabTarget.getTargetTime();
                rehabTarget.getCreatedTime();
                Integer type = rehabTarget.getType();
                Integer status = rehabTarget.getStatus();

                if (!TextUtils.isEmpty(content)) {
                    // Each "<![RF]>" token in the content becomes a line break, so "a<![RF]>b"
                    // displays on two lines.
                    content = content.replace("<![RF]>", "\n");
                    viewHolder.tvItemTargetContent.setText(content);
                } else {
                    // Text is cleared explicitly because row holders are recycled and would
                    // otherwise keep the previous target's content.
                    viewHolder.tvItemTargetContent.setText("");
                }
                if (status != null) {
                    viewHolder.ivRehabTargetStatus.setVisibility(View.VISIBLE);
                    // The Integer status is unboxed for each == comparison, so codes are compared
                    // by value. A code that matches none of the three hides the icon.
                    if ((status == BizConsts.RehabTargetStatusEnum.FAIL.getValue())) {
                        viewHolder.ivRehabTargetStatus.setImageResource(R.mipmap.ic_rehab_un_finish);
                    } else if (status == BizConsts.RehabTargetStatusEnum.GOOD.getValue()) {
                        viewHolder.ivRehabTargetStatus.setImageResource(R.mipmap.ic_rehab_finish);
                    } else if (status == BizConsts.RehabTargetStatusEnum.PERFECT.getValue()) {
                        viewHolder.ivRehabTargetStatus.setImageResource(R.mipmap.ic_rehab_overfulfil);
                    } else {
                        viewHolder.ivRehabTargetStatus.setVisibility(View.GONE);
                    }
                }
                if (type != null) {
                    // The type code picks one of three fixed Chinese labels, and an unknown code
                    // clears the label. A null type leaves the label untouched.
                    if (type == BizConsts.RehabTargetTypeEnum.SHORT.getValue()) {
                        viewHolder.tvItemType.setText("短期目标");
                    } else if (type == BizConsts.RehabTargetTypeEnum.LONG.getValue()) {
                        viewHolder.tvItemType.setText("长期目标");
                    } else if (type == BizConsts.RehabTargetTypeEnum.LEAVE.getValue()) {
                        viewHolder.tvItemType.setText("出院目标");
                    } else {
                        viewHolder.tvItemType.setText("");
                    }
                }

                if (!TextUtils.isEmpty(time)) {
                    // The target time is parsed in yyyy-MM-dd form and shown in yyyy.MM.dd form.
                    // SimpleDateFormat instances are not shared, so a new pair is built on each
                    // bind.
                    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy.MM.dd");
                    // Any parse or format failure blanks the date instead of crashing the bind.
                    try {
                        Date rehabTime = parseFormat.parse(time);
                        Date nowDate = new Date();
                        DateUtils.compareDay(rehabTime, nowDate);
                        String timeFormat = displayFormat.format(rehabTime);
                        // With a four-digit year the formatted string is exactly ten characters,
                        // so substring(0, 10) keeps all of it.
                        viewHolder.mTvTime.setText(timeFormat.substring(0, 10));

                    } catch (Exception e) {
                        viewHolder.mTvTime.setText("");
                    }
                } else {
                    viewHolder.mTvTime.setText("");
                }
            }

            // Sets the timeline line's margins in dp. The first row gets a 32dp top margin so the
            // line starts below the top of the list. Every later row gets -7dp, which pulls the
            // line up into the row above. All rows use a 12dp left margin and a -3dp bottom
            // margin.
            if (viewHolder.pvTimeLine != null) {
                if (position == 0) {
                    Utils.setMargins(viewHolder.pvTimeLine, Utils.dp2px(12, mContext), Utils.dp2px(32, mContext), 0, Utils.dp2px(-3, mContext));
                } else {
                    Utils.setMargins(viewHolder.pvTimeLine, Utils.dp2px(12, mContext), Utils.dp2px(-7, mContext), 0, Utils.dp2px(-3, mContext));
                }
            }
            // onItemClickListener must be set before any row is tapped, or this call throws. The
            // activity sets it right after creating the adapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.itemClick(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return rehabTargetList == null ? 0 : rehabTargetList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        OnItemClickListener onItemClickListener;

        /**
         * Only one listener is kept; a second call replaces the first.
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public interface OnItemClickListener {
            public void itemClick(View view, int position);
        }

        /**
         * Inner holder that looks up each row view once, so binds only set content.
         */
        class ReHabTargetViewHolder extends RecyclerView.ViewHolder {

            TextView mTvTime, tvItemType, tvItemTargetContent;

            ImageView ivItemIcon, ivRehabTargetStatus;


            RelativeLayout rlLayout;

            PointDividerView pvTimeLine;


            public ReHabTargetViewHolder(View itemView) {
                super(itemView);
                tvItemType = itemView.findViewById(R.id.tv_item_type);
                tvItemTargetContent = itemView.findViewById(R.id.tv_item_target_content);
                ivRehabTargetStatus = itemView.findViewById(R.id.iv_rehab_target_status);
                mTvTime = itemView.findViewById(R.id.tv_time);
                rlLayout = itemView.findViewById(R.id.rl_layout);
                pvTimeLine = itemView.findViewById(R.id.pv_time_line);
            }


        }
    }
}
