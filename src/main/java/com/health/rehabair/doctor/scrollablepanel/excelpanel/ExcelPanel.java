/*
 * Builds a grid from one adapter and keeps its pieces aligned while scrolling. setAdapter
 * registers an observer, so each data change runs refresh. refresh rebinds the left column and the
 * corners directly and tells the three row recyclers to rebind through their Part adapters. It
 * also flags two jobs for later: the next onMeasure gives one shared width to the left side, and
 * the next onLayout brings the header rows back to the cells' horizontal offset. One scroll
 * listener, shared by the three rows, copies each horizontal scroll onto the other two, while the
 * scroll view moves left headers and cells vertically together; both movements reach
 * OnMoveListener except inside fastScrollTo.
 */
package com.health.rehabair.doctor.scrollablepanel.excelpanel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.view.excelpanel.BaseExcelPanelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable table filled from a {@link BaseExcelPanelAdapter}: a top-left corner, a top header
 * row, a left header column, an optional bottom row and the cells. The cells are a horizontal
 * RecyclerView of columns (one per top item, each holding one cell per left item) placed with the
 * left column inside one vertical NestedScrollView, so rows and left headers scroll together. The
 * top and bottom rows are horizontal RecyclerViews kept at the same horizontal offset as the
 * cells. The left column's width is also given to the corners so the columns line up.
 * com.health.rehabair.doctor.view.excelpanel.ExcelPanel extends this class, so a panel declared
 * in a layout can be cast to either.
 */
public class ExcelPanel extends LinearLayout {

    /**
     * Told how far the cells moved on screen after a user scroll (the opposite of the scroll).
     * Not called for {@link #fastScrollTo(int, int)}.
     */
    public interface OnMoveListener {
        /**
         * Example: a scroll of the cells with dx = 40 px is reported as onMove(-40, 0).
         */
        void onMove(int dx, int dy);
    }

    /**
     * Kinds of Part adapter: they decide which recycler a Part feeds and which adapter methods it
     * calls.
     */
    private static final int TOP = 0;
    private static final int BODY = 1;
    private static final int BOTTOM = 2;

    private FrameLayout mTopLeftBox;
    private FrameLayout mBottomLeftBox;
    private LinearLayout mBottomRow;
    private LinearLayout mLeftColumn;
    private NestedScrollView mScrollView;
    private RecyclerView mTopRecycler;
    private RecyclerView mBodyRecycler;
    private RecyclerView mBottomRecycler;
    /**
     * Left header holders, where index y matches child y of mLeftColumn; only fillColumn and
     * setAdapter change either, which keeps the two in step.
     */
    private final List<RecyclerView.ViewHolder> mLeftHolders = new ArrayList<>();

    private BaseExcelPanelAdapter<?, ?, ?, ?> mAdapter;
    private OnMoveListener mOnMoveListener;
    /**
     * True while this class itself scrolls rows to mirror another; onScrolled calls caused by
     * those scrolls return at once, so a scroll is neither copied back and forth nor reported
     * twice.
     */
    private boolean mSyncing;
    /**
     * Set only inside fastScrollTo, so the synchronous scroll callbacks it triggers report no
     * move.
     */
    private boolean mFastScrolling;
    /**
     * True at start and after each refresh, so the next measure pass recomputes the left width;
     * cleared there, so ordinary re-measures keep the last width.
     */
    private boolean mGutterDirty = true;
    /**
     * Set by refresh so the next layout pass realigns the header rows with the cells.
     */
    private boolean mNeedSync;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    private final RecyclerView.OnScrollListener mHorizontalSync = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            // When the user starts dragging one row, a fling still running in another row is
            // stopped; otherwise the two would push against each other through the mirroring
            // below.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                for (RecyclerView other : rows()) {
                    if (other != rv) {
                        other.stopScroll();
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // RecyclerView also calls onScrolled with dx 0 after a layout; those calls and the
            // mirrored scrolls are skipped.
            if (dx == 0 || mSyncing) {
                return;
            }
            mSyncing = true;
            for (RecyclerView other : rows()) {
                if (other != rv) {
                    // scrollBy clamps at each row's ends, so a row narrower than the cells can
                    // stop short.
                    other.scrollBy(dx, 0);
                }
            }
            mSyncing = false;
            // Reported once per scroll, from the row that moved first, with the sign flipped to
            // give the content's movement.
            dispatchMove(-dx, 0);
        }
    };

    public ExcelPanel(Context context) {
        this(context, null);
    }

    public ExcelPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExcelPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        LinearLayout topRow = new LinearLayout(context);
        mTopLeftBox = new FrameLayout(context);
        mTopRecycler = newRow(context);
        topRow.addView(mTopLeftBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Zero width with weight 1: the row takes the space left beside the corner, whose width
        // onMeasure fixes later.
        topRow.addView(mTopRecycler, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mScrollView = new NestedScrollView(context);
        LinearLayout middle = new LinearLayout(context);
        mLeftColumn = new LinearLayout(context);
        mLeftColumn.setOrientation(VERTICAL);
        mBodyRecycler = newRow(context);
        // The horizontal cell recycler does not pass nested scroll events up to the
        // NestedScrollView around it.
        mBodyRecycler.setNestedScrollingEnabled(false);
        middle.addView(mLeftColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // WRAP_CONTENT height makes the recycler as tall as its tallest column, so vertical
        // scrolling is done by the scroll view. Left headers and cells sit in separate layouts, so
        // a row lines up only when its left view and its cells have the same height; nothing here
        // matches them.
        middle.addView(mBodyRecycler, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mScrollView.addView(middle, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1: the scroll area gets the height left between the top and
        // bottom rows.
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int x, int y, int oldX, int oldY) {
                if (y != oldY) {
                    // Example: scrolling from y 0 to y 30 reports onMove(0, -30).
                    dispatchMove(0, oldY - y);
                }
            }
        });

        mBottomRow = new LinearLayout(context);
        mBottomLeftBox = new FrameLayout(context);
        mBottomRecycler = newRow(context);
        mBottomRow.addView(mBottomLeftBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mBottomRow.addView(mBottomRecycler, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Stays hidden until refresh finds bottom items.
        mBottomRow.setVisibility(GONE);
        addView(mBottomRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private RecyclerView newRow(Context context) {
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setItemAnimator(null);
        rv.setOverScrollMode(OVER_SCROLL_NEVER);
        // Every row shares this one listener, so a scroll in any of them is mirrored to the
        // others.
        rv.addOnScrollListener(mHorizontalSync);
        return rv;
    }

    private RecyclerView[] rows() {
        return new RecyclerView[]{mTopRecycler, mBodyRecycler, mBottomRecycler};
    }

    /**
     * Shows the adapter's data; later adapter.notifyDataSetChanged() calls refresh the panel.
     */
    public void setAdapter(BaseExcelPanelAdapter<?, ?, ?, ?> adapter) {
        if (mAdapter != null) {
            // Detached from the old adapter so its later changes no longer refresh this panel.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // The left holders came from the old adapter and are rebuilt from scratch; fresh Part
        // adapters make each recycler drop its old holders too.
        mLeftHolders.clear();
        mLeftColumn.removeAllViews();
        mTopRecycler.setAdapter(new Part(TOP));
        mBodyRecycler.setAdapter(new Part(BODY));
        mBottomRecycler.setAdapter(new Part(BOTTOM));
        // With a null adapter every count is 0, so the panel empties.
        refresh();
    }

    public BaseExcelPanelAdapter<?, ?, ?, ?> getAdapter() {
        return mAdapter;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        mOnMoveListener = listener;
    }

    /**
     * Scrolls the table by x and y pixels (clamped at the edges) without calling the
     * OnMoveListener.
     */
    public void fastScrollTo(int x, int y) {
        mFastScrolling = true;
        // Only the cells are scrolled here; the shared listener copies the movement to the header
        // rows, and the vertical scroll carries the left column. Both listeners fire during these
        // calls, while the flag is still set.
        mBodyRecycler.scrollBy(x, 0);
        mScrollView.scrollBy(0, y);
        mFastScrolling = false;
    }

    private void dispatchMove(int dx, int dy) {
        if (!mFastScrolling && mOnMoveListener != null) {
            mOnMoveListener.onMove(dx, dy);
        }
    }

    private void refresh() {
        // A corner exists only with its row: with no top items the adapter's top-left factory is
        // not called at all.
        boolean hasTop = mAdapter != null && mAdapter.getTopItemCount() > 0;
        boolean hasBottom = mAdapter != null && mAdapter.getBottomItemCount() > 0;
        // x = -1 binds this column as left headers.
        fillColumn(mLeftColumn, mLeftHolders, mAdapter == null ? 0 : mAdapter.getLeftItemCount(), -1);
        // Corner views are requested anew on every refresh and replace the previous ones.
        setCorner(mTopLeftBox, hasTop ? mAdapter.onCreateTopLeftView() : null);
        setCorner(mBottomLeftBox, hasBottom ? mAdapter.onCreateBottomLeftView() : null);
        mBottomRow.setVisibility(hasBottom ? VISIBLE : GONE);
        for (RecyclerView rv : rows()) {
            if (rv.getAdapter() != null) {
                // Each Part rebinds its items; in the body this runs fillColumn for every bound
                // column.
                rv.getAdapter().notifyDataSetChanged();
            }
        }
        mGutterDirty = true;
        mNeedSync = true;
        requestLayout();
    }

    /**
     * Makes the column hold count holders, bound as left headers (x < 0) or as the cells of
     * column x.
     */
    private void fillColumn(LinearLayout column, List<RecyclerView.ViewHolder> holders, int count, int x) {
        // New holders are created with view type 0.
        while (holders.size() < count) {
            RecyclerView.ViewHolder holder = x < 0
                    ? mAdapter.onCreateLeftViewHolder(column, 0) : mAdapter.onCreateCellViewHolder(column, 0);
            // A null holder becomes a Blank: an empty view that keeps its row's index and is never
            // bound.
            if (holder == null) {
                holder = new Blank(column.getContext());
            }
            holders.add(holder);
            column.addView(holder.itemView);
        }
        // Extra rows are dropped from the end of both lists; a count going from 5 to 3 removes
        // rows 4 and 3.
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
            column.removeViewAt(column.getChildCount() - 1);
        }
        // Every holder is bound again on each call, not only new ones, so reused rows show changed
        // data.
        for (int y = 0; y < count; y++) {
            RecyclerView.ViewHolder holder = holders.get(y);
            if (holder instanceof Blank) {
                continue;
            }
            if (x < 0) {
                mAdapter.onBindLeftViewHolder(holder, y);
            } else {
                // x is the top item, which is the column, and y is the left item, which is the
                // row.
                mAdapter.onBindCellViewHolder(holder, x, y);
            }
        }
    }

    private static void setCorner(FrameLayout box, View view) {
        box.removeAllViews();
        if (view != null) {
            // A view that still has a parent cannot be added again, so a corner view the adapter
            // reuses across refreshes is first taken out of its old parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            box.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mGutterDirty) {
            mGutterDirty = false;
            // The left column and both corners get the widest natural width among them.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int width = 0;
            View[] parts = {mLeftColumn, mTopLeftBox.getChildAt(0), mBottomLeftBox.getChildAt(0)};
            for (View part : parts) {
                if (part != null && part.getVisibility() != GONE) {
                    // UNSPECIFIED yields the natural width. For example, a 120 px left column, a
                    // 90 px top-left view and no bottom corner give all three 120 px; missing
                    // corners are null and skipped.
                    part.measure(unspecified, unspecified);
                    width = Math.max(width, part.getMeasuredWidth());
                }
            }
            // Set before super.onMeasure, so this same pass already uses the new widths.
            mLeftColumn.getLayoutParams().width = width;
            mTopLeftBox.getLayoutParams().width = width;
            mBottomLeftBox.getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The rows lay out their new items in super.onLayout, so offsets are read only after it.
        super.onLayout(changed, l, t, r, b);
        if (mNeedSync) {
            // Header rows that were empty or hidden may have lost the cells' horizontal offset.
            mNeedSync = false;
            // The cells are the reference: with the cells at 300 px and a top row back at 0 after
            // being empty, the top row scrolls by 300.
            int offset = mBodyRecycler.computeHorizontalScrollOffset();
            // The guard is on, so these catch-up scrolls neither move the cells nor report a move.
            mSyncing = true;
            mTopRecycler.scrollBy(offset - mTopRecycler.computeHorizontalScrollOffset(), 0);
            mBottomRecycler.scrollBy(offset - mBottomRecycler.computeHorizontalScrollOffset(), 0);
            mSyncing = false;
        }
    }

    /** Stands in for a holder the adapter did not create. */
    private static class Blank extends RecyclerView.ViewHolder {
        Blank(Context context) {
            super(new View(context));
        }
    }

    /** One cell column: a vertical LinearLayout with one cell per left item. */
    private class ColumnHolder extends RecyclerView.ViewHolder {
        /**
         * Cell holders of this column, where index y matches child y of the column view;
         * fillColumn keeps them, and they stay with the holder when RecyclerView reuses it for
         * another column.
         */
        final List<RecyclerView.ViewHolder> cells = new ArrayList<>();

        ColumnHolder(LinearLayout column) {
            super(column);
        }
    }

    /** Adapter of the top row, the cell columns or the bottom row. */
    private class Part extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int kind;

        Part(int kind) {
            this.kind = kind;
        }

        @Override
        public int getItemCount() {
            if (mAdapter == null) {
                return 0;
            }
            // The top row and the body both count top items: one cell column sits under each top
            // header.
            return kind == BOTTOM ? mAdapter.getBottomItemCount() : mAdapter.getTopItemCount();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // viewType is always 0, because Part does not override getItemViewType.
            if (kind == BODY) {
                LinearLayout column = new LinearLayout(parent.getContext());
                column.setOrientation(VERTICAL);
                // A wrapped width makes each column as wide as its widest cell, so a column lines
                // up with its top header only when the two are equally wide.
                column.setLayoutParams(new RecyclerView.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                holder = new ColumnHolder(column);
            } else if (kind == TOP) {
                holder = mAdapter.onCreateTopViewHolder(parent, viewType);
            } else {
                holder = mAdapter.onCreateBottomViewHolder(parent, viewType);
            }
            // Only a null top or bottom holder becomes Blank; the body always builds its own.
            return holder == null ? new Blank(parent.getContext()) : holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof Blank) {
                return;
            }
            if (kind == BODY) {
                ColumnHolder column = (ColumnHolder) holder;
                // A reused column may have been bound to another position; fillColumn adds or
                // drops cells to match the current left count and rebinds all of them for this
                // column.
                fillColumn((LinearLayout) column.itemView, column.cells, mAdapter.getLeftItemCount(), position);
            } else if (kind == TOP) {
                mAdapter.onBindTopViewHolder(holder, position);
            } else {
                mAdapter.onBindBottomViewHolder(holder, position);
            }
        }
    }
}
