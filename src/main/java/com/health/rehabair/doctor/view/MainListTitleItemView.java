/*
 * Section header for the main list. setInfo shows the item's title and shows the fold icon only
 * for the exact title "今日计划". That icon's clicks go to the listener registered through
 * setOpenDataListener. The click handler reads the listener field when clicked, so the listener
 * can be registered before or after setInfo.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.AppointPlanInfoItem;

public class MainListTitleItemView extends LinearLayout {

    private TextView mTvTitle;
    private ImageView mIvFold;
    Context mContext;

    private OnOpenDataListener mOnOpenDataListener;


    private boolean isOpen = false;

    public MainListTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvFold = (ImageView) findViewById(R.id.iv_fold);
    }

    public void setInfo(AppointPlanInfoItem node) {
        AppointPlanInfoItem mAppointPlanInfoItem = node;
        if (mAppointPlanInfoItem != null) {
            String mTitleStr = mAppointPlanInfoItem.mTitle;
            // Needs a non-null mTitle, since equals is called on it. The match is exact and
            // case-sensitive.
            if (mTitleStr.equals("今日计划")) {
                mIvFold.setVisibility(View.VISIBLE);
                mIvFold.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnOpenDataListener != null) {
                            // Passes the icon itself so the listener can act on it. The page
                            // argument is always 0.
                            mOnOpenDataListener.onItemClick(mIvFold,0);
                        }
                    }
                });
            } else {
                // Hidden for every other title. Both branches set visibility, so a reused header
                // doesn't keep the icon from an earlier title.
                mIvFold.setVisibility(View.GONE);
            }
            mTvTitle.setText(mTitleStr);
        }
    }

    public void setOpenDataListener(OnOpenDataListener onOpenData) {
        mOnOpenDataListener = onOpenData;
    }

    /**
     * Callback for clicks on the fold icon. It receives the icon view and a page index.
     */
    public interface OnOpenDataListener {
        void onItemClick(ImageView mImageView, int mPage);
    }
}
