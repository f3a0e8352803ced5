/*
 * Base ListView adapter for one column of the three-level range picker. Subclasses supply the row
 * layout, the two background colour resources and getName. getView colours each row by comparing
 * its position with selectedPosition. A tap stores the new position, redraws the column, then
 * tells the listener. setSelectedPositionNoNotify replaces the rows and the selection together
 * without redrawing.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.health.client.common.R;
import java.util.List;

/**
 * 参数范围三级联动选择中一列的 ListView Adapter: one row layout, the selected row's name in the
 * primary colour, and (when given) a background colour for the selected and the other rows.
 * A tap selects the row and then tells the OnItemClickListener.
 */
public abstract class LevelBaseListViewAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    /** 背景色资源，0 表示不设背景 */
    private final int selectedBackground;
    /**
     * Unselected rows get this colour, and 0 here turns off row backgrounds entirely, even when
     * selectedBackground is set.
     */
    private final int background;
    /**
     * Not final, because setSelectedPositionNoNotify swaps in another column's data.
     */
    private List<T> list;
    /**
     * 选中的行，-1 表示没有
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected LevelBaseListViewAdapter(Context context, List<T> list, int layoutId, int selectedBackground, int background) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
        this.selectedBackground = selectedBackground;
        this.background = background;
    }

    /** 行中显示的名称 */
    protected abstract String getName(T item);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Takes the rows and the selected row without redrawing; call notifyDataSetChanged after.
     */
    public void setSelectedPositionNoNotify(int position, List<T> list) {
        // The position is not tied to the list, so -1 or any position past the end highlights no
        // row.
        this.selectedPosition = position;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows an empty column.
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
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // Each row layout passed in must contain tv_level_name.
        TextView tvName = convertView.findViewById(R.id.tv_level_name);
        tvName.setText(getName(list.get(position)));
        boolean selected = position == selectedPosition;
        // With background 0 the row keeps its layout's own background.
        if (background != 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, selected ? selectedBackground : background));
        }
        tvName.setTextColor(ContextCompat.getColor(context, selected ? R.color.colorPrimary : R.color.text_dark));
        // Set on every bind, so a recycled row reports the position it is showing now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored and the column redrawn before the listener runs, so the
                // listener sees the new selection.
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
