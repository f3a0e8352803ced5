package com.health.rehabair.doctor.view.excelpanel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Feeds an {@link ExcelPanel}. T is a top header item (one per column), L a left header item (one
 * per row), M a cell and B a bottom row item (one per column). Cells are held as
 * majorData.get(x).get(y): x is the column (top item index), y the row (left item index).
 * Subclasses create and bind the views; the bottom row is optional and shown only when bottom
 * data is not empty.
 */
public abstract class BaseExcelPanelAdapter<T, L, M, B> {

    protected Context mContext;
    protected List<T> topData;
    protected List<L> leftData;
    protected List<List<M>> majorData;
    protected List<B> bottomData;
    /**
     * Title view of the top-left corner, set by subclasses in {@link #onCreateTopLeftView()}.
     */
    protected TextView mTvTitle;

    private boolean mMemberAppoint;
    private boolean mHeaderEnabled = true;
    private boolean mFooterEnabled = true;
    private final DataSetObservable mObservable = new DataSetObservable();

    public BaseExcelPanelAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces all data and refreshes the panel. Any list may be null, which counts as empty.
     *
     * @param memberAppoint only stored (see {@link #isMemberAppoint()}); the layout ignores it
     */
    public void setAllData(List<L> leftData, List<T> topData, List<List<M>> majorData,
                           List<B> bottomData, boolean memberAppoint) {
        this.leftData = leftData;
        this.topData = topData;
        this.majorData = majorData;
        this.bottomData = bottomData;
        this.mMemberAppoint = memberAppoint;
        notifyDataSetChanged();
    }

    public boolean isMemberAppoint() {
        return mMemberAppoint;
    }

    /**
     * Rebinds every header and cell of the panels showing this adapter.
     */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * The panel has no load-more header or footer; these flags are only kept for callers.
     */
    public void disableHeader() {
        mHeaderEnabled = false;
    }

    public void disableFooter() {
        mFooterEnabled = false;
    }

    public boolean isHeaderEnabled() {
        return mHeaderEnabled;
    }

    public boolean isFooterEnabled() {
        return mFooterEnabled;
    }

    public int getTopItemCount() {
        return topData == null ? 0 : topData.size();
    }

    public int getLeftItemCount() {
        return leftData == null ? 0 : leftData.size();
    }

    public int getBottomItemCount() {
        return bottomData == null ? 0 : bottomData.size();
    }

    /** Returns null when the position is out of range. */
    public T getTopItem(int position) {
        return item(topData, position);
    }

    public L getLeftItem(int position) {
        return item(leftData, position);
    }

    public B getBottomItem(int position) {
        return item(bottomData, position);
    }

    /**
     * Cell of column x (top item index) and row y (left item index), or null when out of range.
     */
    public M getMajorItem(int x, int y) {
        return item(item(majorData, x), y);
    }

    private static <E> E item(List<E> list, int position) {
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    /**
     * @param horizontalPosition column, the top item index
     * @param verticalPosition   row, the left item index
     */
    public abstract void onBindCellViewHolder(RecyclerView.ViewHolder holder, int horizontalPosition, int verticalPosition);

    public abstract RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Called on each refresh while there is at least one top item; the returned view fills the
     * top-left corner.
     */
    public abstract View onCreateTopLeftView();

    /** Bottom row holder; only asked for while there is bottom data. */
    public RecyclerView.ViewHolder onCreateBottomViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindBottomViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /** Bottom-left corner view, or null for an empty corner. */
    public View onCreateBottomLeftView() {
        return null;
    }
}
