/*
 * Shows each DoctorInfo name as one row of a selection list built from a single layout. Tapping a
 * row marks it as checked and reports its position to the registered listener. The list reference
 * is kept as passed in, so later changes to it show only after the adapter is notified.
 */
package com.health.rehabair.doctor.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;

import java.util.List;

public class DoctorItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private OnRecyclerViewItemClickListener mOnDoctorItemClickListener = null;
	private Context context;
	private final LayoutInflater mLayoutInflater;
	private List<DoctorInfo> list;
	
	public DoctorItemAdapter(Context context, List<DoctorInfo> list) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public interface OnRecyclerViewItemClickListener {
		void onTitleItemClick(int index);
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnDoctorItemClickListener = listener;
	}


	static class ValueViewHolder extends RecyclerView.ViewHolder {
		TextView mTvValue;

		ValueViewHolder(View itemView) {
			super(itemView);
			mTvValue = (TextView) itemView.findViewById(R.id.tv_value);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ValueViewHolder(mLayoutInflater.inflate(R.layout.popwindow_title_select_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		ValueViewHolder valueHolder = (ValueViewHolder) holder;
		valueHolder.mTvValue.setText(list.get(position).getName());
		// Only the tapped view is restyled; the adapter stores no selected position.
		valueHolder.mTvValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ValueViewHolder) holder).mTvValue.setBackgroundResource(R.drawable.window_appoint_item_checked);
				((ValueViewHolder) holder).mTvValue.setTextColor(Color.WHITE);
				// The listener is called without a null check, so setOnItemClickListener must be
				// called before any row can be tapped.
				mOnDoctorItemClickListener.onTitleItemClick(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

}
