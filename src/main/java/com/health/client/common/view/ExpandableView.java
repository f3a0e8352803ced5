package com.health.client.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;

/**
 * 可展开的处方服务项：标题行(名称、类别 / 方案、时长和箭头，view_expandable_header)下面是内容区，
 * 点标题行展开或收起内容区。fillData fills the header and empties the content area; the caller
 * then adds the content with addContentView. The duration line (tv_service_duration_min) is left to
 * the caller.
 */
public class ExpandableView extends LinearLayout {

    private final View mHeader;
    private final TextView mTvName;
    private final TextView mTvCategory;
    private final ImageView mIvArrow;
    private final LinearLayout mContent;
    private int mPosition = -1;
    private boolean mExpanded;
    private boolean mExpandable;

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = LayoutInflater.from(context).inflate(R.layout.view_expandable_header, this, false);
        addView(mHeader);
        mTvName = mHeader.findViewById(R.id.tv_service_name);
        mTvCategory = mHeader.findViewById(R.id.tv_service_category);
        mIvArrow = mHeader.findViewById(R.id.iv_expandable_arrow);
        mContent = new LinearLayout(context);
        mContent.setOrientation(VERTICAL);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpandable) {
                    mExpanded = !mExpanded;
                    updateState();
                }
            }
        });
    }

    /**
     * 填充标题行并清空内容区。
     *
     * @param level      indent level of the header, 16dp each
     * @param info       the prescription item shown in the header
     * @param expanded   whether the content starts open; a view rebound for the same position
     *                   keeps what the user chose instead
     * @param position   the row's position in its list
     * @param expandable whether there is content to open; without it the arrow is hidden and the
     *                   content area stays closed
     */
    public void fillData(int level, PrescriptionItemInfo info, boolean expanded, int position, boolean expandable) {
        int pad = mHeader.getPaddingRight();
        mHeader.setPadding(pad + level * dp(16), mHeader.getPaddingTop(), pad, mHeader.getPaddingBottom());
        String name = info == null ? null : info.getName();
        mTvName.setText(name == null ? "" : name);
        String category = info == null ? null : info.getCategoryName();
        String regimen = info == null ? null : info.getRegimenName();
        mTvCategory.setText(TextUtils.isEmpty(category) ? ""
                : TextUtils.isEmpty(regimen) ? category : category + " / " + regimen);
        mContent.removeAllViews();
        if (position != mPosition) {
            mPosition = position;
            mExpanded = expanded;
        }
        mExpandable = expandable;
        updateState();
    }

    /**
     * 向内容区添加一个视图（全宽）
     */
    public void addContentView(View view) {
        mContent.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void updateState() {
        boolean open = mExpandable && mExpanded;
        mContent.setVisibility(open ? VISIBLE : GONE);
        mIvArrow.setVisibility(mExpandable ? VISIBLE : GONE);
        mIvArrow.setRotation(open ? 180 : 0);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
