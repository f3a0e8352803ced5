package com.health.client.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategory;

import java.util.List;

/**
 * 参数范围三级联动选择的第一列（一级分类）ListView Adapter。
 * The selected row is white with its name in the primary colour, the others sit on the page grey.
 * A tap selects the row and then tells the OnItemClickListener.
 */
public class LevelListViewAdapter extends BaseAdapter {
    private final Context context;
    private List<RehabParamRangeCategory> list;
    /**
     * 选中的行，-1 表示没有
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public LevelListViewAdapter(Context context, List<RehabParamRangeCategory> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Takes the rows and the selected row without redrawing; call notifyDataSetChanged after.
     */
    public void setSelectedPositionNoNotify(int position, List<RehabParamRangeCategory> list) {
        this.selectedPosition = position;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_level_list, parent, false);
        }
        TextView tvName = convertView.findViewById(R.id.tv_level_name);
        tvName.setText(list.get(position).getName());
        boolean selected = position == selectedPosition;
        convertView.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.page_bg));
        tvName.setTextColor(ContextCompat.getColor(context, selected ? R.color.colorPrimary : R.color.text_dark));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return convertView;
    }
}
