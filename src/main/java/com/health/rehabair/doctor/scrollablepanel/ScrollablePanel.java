package com.health.rehabair.doctor.scrollablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维滚动表格：由 PanelAdapter 提供行列和单元格。Row 0 (the header) stays on top and column 0
 * stays on the left; the other cells scroll both ways. Cell (0, 0) is fixed in the corner, the rest
 * of row 0 is {@link #headerRecyclerView}, and every other row is one line of the vertical list:
 * its column-0 cell followed by a horizontal list of its cells. All horizontal lists (the header
 * and every row) move together, whichever of them is scrolled or repositioned.
 */
public class ScrollablePanel extends LinearLayout {

    /**
     * Row 0 without its corner cell: columns 1.. of the header. Scrolling it (for example with
     * scrollToPosition) scrolls every row with it.
     */
    public RecyclerView headerRecyclerView;
    private final RecyclerView recyclerView;
    private final FrameLayout firstItemView;
    private RecyclerView.ViewHolder firstItemHolder;
    private int firstItemType;

    private PanelAdapter panelAdapter;
    private CellAdapter headerAdapter;
    private PanelLineAdapter panelLineAdapter;

    /**
     * The horizontal lists on screen; they share the scroll position below.
     */
    private final List<RecyclerView> horizontalLists = new ArrayList<>();
    private int firstPosition;
    private int firstOffset;
    private boolean syncing;

    public ScrollablePanel(Context context) {
        this(context, null);
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        firstItemView = new FrameLayout(context);
        header.addView(firstItemView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerRecyclerView = newHorizontalList(context);
        header.addView(headerRecyclerView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        horizontalLists.add(headerRecyclerView);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private RecyclerView newHorizontalList(Context context) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.addOnScrollListener(syncListener);
        return list;
    }

    /**
     * 设置数据源并显示。resetScroll true goes back to the first row and column; false keeps the
     * current scroll position, for a refresh of the same table.
     */
    public void setPanelAdapter(PanelAdapter adapter, boolean resetScroll) {
        panelAdapter = adapter;
        if (panelLineAdapter == null) {
            headerAdapter = new CellAdapter();
            headerRecyclerView.setAdapter(headerAdapter);
            panelLineAdapter = new PanelLineAdapter();
            recyclerView.setAdapter(panelLineAdapter);
        }
        if (resetScroll) {
            firstPosition = 0;
            firstOffset = 0;
            recyclerView.scrollToPosition(0);
            ((LinearLayoutManager) headerRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds every cell, the header included, after the adapter's data changed.
     */
    public void notifyDataSetChanged() {
        if (panelAdapter == null || panelLineAdapter == null) {
            return;
        }
        bindFirstItem();
        headerAdapter.notifyDataSetChanged();
        panelLineAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the row below the header at {@code position}, i.e. panel row position + 1.
     */
    public void notifyItemChanged(int position) {
        if (panelLineAdapter != null) {
            panelLineAdapter.notifyItemChanged(position);
        }
    }

    private void bindFirstItem() {
        if (panelAdapter.getRowCount() <= 0 || panelAdapter.getColumnCount() <= 0) {
            firstItemView.removeAllViews();
            firstItemHolder = null;
            return;
        }
        firstItemHolder = bindFixedCell(firstItemView, firstItemHolder, firstItemType, 0);
        firstItemType = panelAdapter.getItemViewType(0, 0);
    }

    /**
     * Binds cell (row, 0) into its fixed container, creating a new holder when there is none or
     * the cell's view type changed.
     */
    private RecyclerView.ViewHolder bindFixedCell(FrameLayout container, RecyclerView.ViewHolder holder, int holderType, int row) {
        int type = panelAdapter.getItemViewType(row, 0);
        if (holder == null || holderType != type) {
            holder = panelAdapter.onCreateViewHolder(container, type);
            container.removeAllViews();
            container.addView(holder.itemView);
        }
        panelAdapter.onBindViewHolder(holder, row, 0);
        return holder;
    }

    /**
     * Keeps every horizontal list at the scroll position of the one that moved: a drag or fling
     * is copied step by step, a jump (scrollToPosition, a new layout) by position and offset.
     */
    private final RecyclerView.OnScrollListener syncListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // A new drag takes over from a fling still running in another row.
                for (RecyclerView other : horizontalLists) {
                    if (other != rv) {
                        other.stopScroll();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (syncing || !horizontalLists.contains(rv)) {
                return;
            }
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            int pos = lm.findFirstVisibleItemPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            View first = lm.findViewByPosition(pos);
            int offset = first == null ? 0 : lm.getDecoratedLeft(first) - rv.getPaddingLeft();
            if (dx == 0 && pos == firstPosition && offset == firstOffset) {
                return;
            }
            firstPosition = pos;
            firstOffset = offset;
            if (dx == 0) {
                // A jump is reported from inside a layout pass, where new layout requests of the
                // other lists could be dropped; they follow right after it instead.
                removeCallbacks(syncJump);
                post(syncJump);
                return;
            }
            syncing = true;
            for (RecyclerView other : new ArrayList<>(horizontalLists)) {
                if (other != rv) {
                    other.scrollBy(dx, 0);
                }
            }
            syncing = false;
        }
    };

    private final Runnable syncJump = new Runnable() {
        @Override
        public void run() {
            for (RecyclerView list : new ArrayList<>(horizontalLists)) {
                LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
                View first = lm.findViewByPosition(firstPosition);
                if (lm.findFirstVisibleItemPosition() != firstPosition || first == null
                        || lm.getDecoratedLeft(first) - list.getPaddingLeft() != firstOffset) {
                    syncList(list);
                }
            }
        }
    };

    /**
     * Puts a list at the shared scroll position.
     */
    private void syncList(RecyclerView list) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(firstPosition, firstOffset);
    }

    /**
     * The cells of one panel row from column 1 on.
     */
    private class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int row;

        @Override
        public int getItemCount() {
            return panelAdapter == null ? 0 : Math.max(0, panelAdapter.getColumnCount() - 1);
        }

        @Override
        public int getItemViewType(int position) {
            return panelAdapter.getItemViewType(row, position + 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return panelAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            panelAdapter.onBindViewHolder(holder, row, position + 1);
        }
    }

    /**
     * 表格的行（表头以下）：position p shows panel row p + 1, its column-0 cell fixed on the left
     * and its other cells in a horizontal list.
     */
    public class PanelLineAdapter extends RecyclerView.Adapter<PanelLineAdapter.LineHolder> {

        @Override
        public int getItemCount() {
            return panelAdapter == null ? 0 : Math.max(0, panelAdapter.getRowCount() - 1);
        }

        @Override
        public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout first = new FrameLayout(context);
            line.addView(first, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            RecyclerView cells = newHorizontalList(context);
            line.addView(cells, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return new LineHolder(line, first, cells);
        }

        @Override
        public void onBindViewHolder(LineHolder holder, int position) {
            int row = position + 1;
            holder.firstHolder = bindFixedCell(holder.firstContainer, holder.firstHolder, holder.firstType, row);
            holder.firstType = panelAdapter.getItemViewType(row, 0);
            holder.cellAdapter.row = row;
            holder.cellAdapter.notifyDataSetChanged();
            syncList(holder.cells);
        }

        @Override
        public void onViewAttachedToWindow(LineHolder holder) {
            horizontalLists.add(holder.cells);
            // A line kept in the list's cache comes back without a rebind and may lag behind.
            syncList(holder.cells);
        }

        @Override
        public void onViewDetachedFromWindow(LineHolder holder) {
            horizontalLists.remove(holder.cells);
            holder.cells.stopScroll();
        }

        class LineHolder extends RecyclerView.ViewHolder {
            final FrameLayout firstContainer;
            final RecyclerView cells;
            final CellAdapter cellAdapter = new CellAdapter();
            RecyclerView.ViewHolder firstHolder;
            int firstType;

            LineHolder(View itemView, FrameLayout firstContainer, RecyclerView cells) {
                super(itemView);
                this.firstContainer = firstContainer;
                this.cells = cells;
                cells.setAdapter(cellAdapter);
            }
        }
    }
}
