/*
 * Shows each RiskRemindItem as a single TextView row carrying its RiskInfo name, with degree 2
 * drawn in a highlighted style. Each holder remembers the TextView's layout-defined background and
 * text colors when it is created, and every bind puts those back before styling, so recycling
 * never carries a highlight to another row. A null list counts as empty.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;
import com.health.client.common.item.RiskRemindItem;
import com.jalvofen.health.core.domain.risk.RiskInfo;

import java.util.List;

/**
 * 风险因素列表适配器
 *
 */
public class RiskRemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mLayoutInflater;
    private Context context;
    private List<RiskRemindItem> list;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //define interface
    public interface OnRecyclerViewItemClickListener {

    }

    //setting method
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    public RiskRemindAdapter(Context context, List<RiskRemindItem> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is inflated whatever viewType getItemViewType returns.
        return new RiskViewHolder(mLayoutInflater.inflate(R.layout.risk_remind_item, parent, false));
    }

    static class RiskViewHolder extends RecyclerView.ViewHolder {
        TextView mTvContent;
        final Drawable mDefaultBackground;
        final ColorStateList mDefaultTextColors;

        RiskViewHolder(View itemView) {
            super(itemView);
            // The inflated root is itself the TextView, so risk_remind_item must have a TextView
            // as its root view or this cast fails.
            mTvContent = (TextView) itemView;
            // Captured once from the freshly inflated view, before any bind changes it, to serve
            // as the default that onBindViewHolder restores.
            mDefaultBackground = mTvContent.getBackground();
            mDefaultTextColors = mTvContent.getTextColors();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RiskRemindItem riskRemindItem = list.get(position);
        // The default style is restored first, so a recycled view keeps nothing from the row it
        // showed before. Items with no mRiskInfo show empty text.
        ((RiskViewHolder) holder).mTvContent.setBackground(((RiskViewHolder) holder).mDefaultBackground);
        ((RiskViewHolder) holder).mTvContent.setTextColor(((RiskViewHolder) holder).mDefaultTextColors);
        if (riskRemindItem.mRiskInfo == null) {
            ((RiskViewHolder) holder).mTvContent.setText("");
            return;
        }
        RiskInfo riskInfo = riskRemindItem.mRiskInfo;
        // Degree decides the style below; any value other than 2, including 1, keeps the restored
        // default.
        int degree = riskInfo.getDegree();
        if (!TextUtils.isEmpty(riskInfo.getName())) {
            ((RiskViewHolder) holder).mTvContent.setText(riskInfo.getName());
            // Only degree 2 changes the style, to the selected background and red text. The default
            // style was restored above when the view was rebound.
            switch (degree) {
                case 1:
                    break;

                case 2:
                    ((RiskViewHolder) holder).mTvContent.setBackgroundResource(R.drawable.bg_risk_remind_selected);
                    ((RiskViewHolder) holder).mTvContent.setTextColor(Color.parseColor("#FF505B"));
            }
        } else {
            ((RiskViewHolder) holder).mTvContent.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so RecyclerView makes no bind or getItemViewType call for
        // it.
        return list == null ? 0 : list.size();
    }

    public int getItemViewType(int position) {
        // Returns the item's own type field; here it only separates the recycling pools, since
        // onCreateViewHolder inflates one layout for every type.
        RiskRemindItem riskRemindItem = list.get(position);
        return riskRemindItem.type;
    }
}
