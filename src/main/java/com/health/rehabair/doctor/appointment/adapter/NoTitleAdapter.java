/*
 * Shows DeptDoctorItem entries in a selection list where each entry's type field picks its view.
 * TYPE_TITLE rows are bound but hidden, and TYPE_VALUE rows show their value and respond to taps.
 * A tap marks the tapped row as checked and passes its adapter position to the registered
 * listener. Because hidden title rows keep their places in the list, the reported positions count
 * them too.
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
import com.health.rehabair.doctor.item.DeptDoctorItem;

import java.util.List;

public class NoTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	public static final int TYPE_TITLE = 0;
	public static final int TYPE_VALUE = 1;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	private Context context;
	private final LayoutInflater mLayoutInflater;
	private List<DeptDoctorItem> list;
	
	public NoTitleAdapter(Context context, List<DeptDoctorItem> list) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	public interface OnRecyclerViewItemClickListener {
		void onTitleItemClick(int index);
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
	
	static class TitleViewHolder extends RecyclerView.ViewHolder {
		TextView mTvTitle;

		TitleViewHolder(View itemView) {
			super(itemView);
			mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
		}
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
		if(viewType == TYPE_TITLE){
			return new TitleViewHolder(mLayoutInflater.inflate(R.layout.popwindow_title_select_title_item, parent, false));
		}else if(viewType == TYPE_VALUE){
			return new ValueViewHolder(mLayoutInflater.inflate(R.layout.popwindow_title_select_item, parent,false));
		}
		return null;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if(holder instanceof TitleViewHolder){
			TitleViewHolder titleHolder = (TitleViewHolder) holder;
			titleHolder.mTvTitle.setText(list.get(position).value);
			// The title view is hidden after its text is set, so title entries still occupy
			// positions while showing nothing. With entries title, value, value, tapping the
			// second value reports index 2.
			titleHolder.mTvTitle.setVisibility(View.GONE);
		}else if(holder instanceof ValueViewHolder){
			ValueViewHolder valueHolder = (ValueViewHolder) holder;
			valueHolder.mTvValue.setText(list.get(position).value);
			// Only the tapped view is restyled; the adapter stores no selected position.
			valueHolder.mTvValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ValueViewHolder) holder).mTvValue.setBackgroundResource(R.drawable.window_appoint_item_checked);
					((ValueViewHolder) holder).mTvValue.setTextColor(Color.parseColor("#555555"));
					// The listener is called without a null check, so it must be registered before
					// rows can be tapped.
					mOnItemClickListener.onTitleItemClick(position);
				}
			});
		}
	}


	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the entry's own type; onCreateViewHolder inflates layouts only for TYPE_TITLE
		// and TYPE_VALUE.
		return list.get(position).type;
	}
}
