/*
 * Feeds a scrollable schedule grid through BaseExcelPanelAdapter. The top header shows one date
 * per column, the left header shows one time per row, and each body cell is a Cell styled by its
 * status and patient type. Body cells and top headers are given the same computed width, so five
 * columns fill the screen and line up with their headers. Each bound cell carries its Cell as the
 * view tag and sends clicks to the listener given to the constructor, which can read the tag back.
 * The top-left corner shows the year and month of the first column, and no bottom row or
 * bottom-left view is built.
 */
package com.health.rehabair.doctor.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.ColTitle;
import com.health.client.common.appointment.bean.RowTitle;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.view.excelpanel.BaseExcelPanelAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomMemberAdapter extends BaseExcelPanelAdapter<RowTitle, ColTitle, Cell, String> {

	/**
	 * Divisor for both the body-cell width and the top-header width, so changing it resizes both
	 * together and keeps columns aligned.
	 */
	int mNumberOfVisibleDays=5;//每周显示的天数

	private Context context;
	private View.OnClickListener blockListener;
	/**
	 * Read once at construction, so every computed column width is based on the screen width at
	 * that moment.
	 */
	private final int screenWidth;
	
	public CustomMemberAdapter(Context context,View.OnClickListener listener) {
		super(context);
		this.context=context;
		this.blockListener=listener;
		screenWidth = ScreenUtils.getScreenWidth(context);
	}


	static class CellHolder extends RecyclerView.ViewHolder {
		public TextView mTvCell;
		public View mViewBottom;
		public View mViewRight;
		
		public CellHolder(View itemView) {
			super(itemView);
			mTvCell = (TextView) itemView.findViewById(R.id.tv_cell);
			mViewBottom = itemView.findViewById(R.id.view_bottom);
			mViewRight = itemView.findViewById(R.id.view_right);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		
		// The screen width, less a 32 dp margin, is shared by the visible days with integer
		// division. On a 1080 px screen where 32 dp comes to 96 px, each cell is (1080 - 96) / 5 =
		// 196 px, and the remainder is dropped.
		int cellWidth = (screenWidth - Utils.dp2px(32, context))/mNumberOfVisibleDays;
		
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_cell, parent, false);
		//强制计算的宽度	
		itemView.getLayoutParams().width = cellWidth;
		
		return new CellHolder(itemView);
	}

	/**
	 * A foreign holder or a missing cell returns at once and leaves the recycled view as it was.
	 * Otherwise the tag and listener are set before any styling, so cells of every status stay
	 * clickable, and the styling is then chosen by status.
	 */
	@Override
	public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int vPosition, int hPosition) {
		Cell cell = getMajorItem(vPosition, hPosition);
		
		if(holder == null || !(holder instanceof CellHolder) || cell == null){
			return;
		}
		CellHolder cellHolder = (CellHolder) holder;

		cellHolder.mTvCell.setTag(cell);
		cellHolder.mTvCell.setOnClickListener(blockListener);
        Integer patientType = cell.getPatientType();
		// The strip color and the text margins are reset before branching because holders are
		// recycled and the patient-type branches below change both. Without this reset, a plain
		// cell could inherit a colored strip or an inset from an earlier block.
		cellHolder.mViewBottom.setBackgroundColor(ContextCompat.getColor(context, R.color.grid_line));
		Utils.setMargins(cellHolder.mTvCell, 0, 0, 0, 0);

        if(cell.getStatus() == 0){
			cellHolder.mTvCell.setText("");
			cellHolder.mTvCell.setBackgroundColor(ContextCompat.getColor(context, R.color.white)); 
		}else if(cell.getStatus() == 1){
            // With status 1 and a null patient type, the cell is left blank and white.
            cellHolder.mTvCell.setText("");
            cellHolder.mTvCell.setBackgroundColor(Color.WHITE);
            if (patientType != null) {
                // A block with a doctor name is drawn as a run of cells. Only the cell with
                // isFirst set gets the 2 dp margins, the framed background and the name; the
                // following cells are flat fills in the strip's color, so the run reads as one
                // block. Patient types other than 1 and 2 leave the cell white with the default
                // strip.
                if (!TextUtils.isEmpty(cell.getDoctorName())) {//有医生名的格子（文本显示）
                    if ((cell.getPatientType()) == 1) {
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#FFF7EE"));
                        if (cell.isFirst()) {
                            Utils.setMargins(cellHolder.mTvCell, Utils.dp2px(2, context), Utils.dp2px(2, context), Utils.dp2px(2, context), 0);
                            cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell);
                            cellHolder.mTvCell.setText((cell.getDoctorName()));
                        } else {
                            cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#FFF7EE"));
                            cellHolder.mTvCell.setText("");
                        }
                    } else if ((cell.getPatientType()) == 2) {
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#E8F6F3"));
                        if (cell.isFirst()) {//是第一个，显示带背景的文本框
                            Utils.setMargins(cellHolder.mTvCell, Utils.dp2px(2, context), Utils.dp2px(2, context), Utils.dp2px(2, context), 0);
                            cellHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_green);
                            cellHolder.mTvCell.setText((cell.getDoctorName()));
                        } else {//不是第一个，仅仅添加底部颜色块进行连接
                            cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#E8F6F3"));
                            cellHolder.mTvCell.setText("");
                        }
                    }
                }else {
                    // Without a doctor name, the cell and its strip are filled solid according to
                    // patient type. Only the first cell of a run gets the 2 dp text margins, but
                    // the strip gets 2 dp margins on every cell of the run.
                    if (cell.isFirst()) {
                        Utils.setMargins(cellHolder.mTvCell, Utils.dp2px(2, context), Utils.dp2px(2, context), Utils.dp2px(2, context), 0);
                    }

                    if (patientType == 2) {
                        cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#5ABE93"));
                        cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#5ABE93"));
                    } else if (patientType == 1) {
                        cellHolder.mTvCell.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
                        cellHolder.mViewBottom.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
                    }
                    Utils.setMargins(cellHolder.mViewBottom, Utils.dp2px(2, context), 0, Utils.dp2px(2, context), 0);
                }
            }
        }else if(cell.getStatus() == 2){
			cellHolder.mTvCell.setText("");
			cellHolder.mTvCell.setBackgroundResource(R.mipmap.ic_table_have_do);
		}else if(cell.getStatus() == 3){
			cellHolder.mTvCell.setText("");
			cellHolder.mTvCell.setBackgroundColor(Color.parseColor("#CED7DE"));
			cellHolder.mViewBottom.setBackgroundColor(Color.parseColor("#CED7DE"));
		}
		else {
			cellHolder.mTvCell.setBackgroundColor(Color.WHITE);
		}
	}


	static class TopHolder extends RecyclerView.ViewHolder {
		public TextView mTvRowTitle;
		
		public TopHolder(View itemView) {
			super(itemView);
			mTvRowTitle = (TextView) itemView.findViewById(R.id.tv_row_title);
			
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_top_header_item, parent, false);
		
		// Uses the same width formula as the body cells, so each date header sits exactly over its
		// column.
		int cellWidth = (screenWidth - Utils.dp2px(32, context))/mNumberOfVisibleDays;
		//强制计算的宽度	
		itemView.getLayoutParams().width = cellWidth;
		return new TopHolder(itemView);
	}

	@Override
	public void onBindTopViewHolder(RecyclerView.ViewHolder holder, int hPosition) {
		RowTitle rowTitle = getTopItem(hPosition);
		if(holder == null || !(holder instanceof TopHolder) || rowTitle == null){
			return;
		}

		TopHolder topHolder = (TopHolder) holder;
		topHolder.mTvRowTitle.setText(rowTitle.getDateValue());
		
		// Today's date is formatted as yyyy-MM-dd and compared by plain string equality, so
		// getDateString must use exactly that form to be highlighted. Both branches set a color,
		// so a recycled header never keeps the highlight from another day.
		String dateString = rowTitle.getDateString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String format = sdf.format(new Date());
		
		// 当天日期高亮
		if(format.equals(dateString)){
			topHolder.mTvRowTitle.setTextColor(context.getResources().getColor(R.color.main_bg));
		}else{
			topHolder.mTvRowTitle.setTextColor(Color.parseColor("#333333"));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateBottomViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindBottomViewHolder(RecyclerView.ViewHolder holder, int vPosition) {
		
	}

	static class LeftHolder extends RecyclerView.ViewHolder {
		public final View root;
		public final TextView mTvColTitle;

		public LeftHolder(View itemView) {
			super(itemView);
			root = itemView.findViewById(R.id.root);
			mTvColTitle = (TextView) itemView.findViewById(R.id.tv_col_title);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_left_header_item, parent, false);
		return new LeftHolder(itemView);
	}

	@Override
	public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position) {
		ColTitle colTitle = getLeftItem(position);
		if(holder == null || !(holder instanceof LeftHolder) || colTitle == null){
			return;
		}

		LeftHolder leftHolder = (LeftHolder) holder;
		
		String time = colTitle.getTime();
		
		// Only a non-empty time is written; an empty or null time leaves whatever text the view
		// already had.
		if(!(TextUtils.isEmpty(time))){
			String minute = time.split(":")[1];
			leftHolder.mTvColTitle.setText(time);
		}
		
	}

	@Override
	public View onCreateTopLeftView() {
		View view = LayoutInflater.from(context).inflate(R.layout.table_top_header_item, null);
		mTvTitle = (TextView) view.findViewById(R.id.tv_row_title);
		
		RowTitle rowTitle = getTopItem(0);
		
		// The first column's yyyy-MM-dd date is parsed again and shown as the year, a line break,
		// then the month followed by 月. A null first title or a null or malformed date throws
		// inside the try and leaves the title blank.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy\nMM月");
			String format = sdf1.format(sdf.parse(rowTitle.getDateString()));
			mTvTitle.setText(format);
		} catch (Exception e) {
			mTvTitle.setText("");
		}
		
		return view;
	}

	@Override
	public View onCreateBottomLeftView() {
		return null;
	}

}
