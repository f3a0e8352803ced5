// Stand-in for the SmartTable library: com.bin.david.form.core.SmartTable.
// Not the library's code; written from the app's callers only.
// A plain Canvas-drawn table View. From its TableData it lays out a title row (column names) and
// the cells, merges the cells of the data's CellRanges, keeps leading fixed columns and the title
// row in view while the table scrolls, and reports taps.
// Sizes: each column is as wide as the widest of its title/cells (from the data's title and draw
// formats, or Column.getWidth()), each row as high as its highest cell. The view measures itself
// to the whole table (or what its parent allows) and scrolls itself when it is smaller (drag, or
// getMatrixHelper().moveTo).
// Listener indexes: row is the data row (position in a column's data, -1 = the title row) and col
// the column index (position in TableData.getColumns()). A tap inside a merged range reports the
// range's first row and first column. OnItemClickListener.onClick(row, col) is called for title and
// content taps, OnItemLongClickListener.onLongClick(row, col) for a long press on a content cell,
// OnScrollListener.onScroll(row, col) with the first row and first non-fixed column in view
// whenever scrolling changes them. The TableData's own OnItemClickListener gets content taps too.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.CellRange;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.form.Form;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.format.selected.BaseSelectFormat;
import com.bin.david.form.data.format.title.ITitleDrawFormat;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.utils.DrawUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmartTable<T> extends View {

    public interface OnItemClickListener {
        void onClick(int row, int col);
    }

    public interface OnItemLongClickListener {
        void onLongClick(int row, int col);
    }

    public interface OnScrollListener {
        void onScroll(int row, int col);
    }

    /** Scroll position of the table content, in px. */
    public class MatrixHelper {
        /** Scrolls so content point (x, y) is at the top left of the scrolling part. */
        public void moveTo(int x, int y) {
            scrollContentTo(x, y);
        }

        public int getOffsetX() { return offX; }

        public int getOffsetY() { return offY; }
    }

    private final TableConfig config;
    private final MatrixHelper matrixHelper = new MatrixHelper();
    private final BaseGridFormat defaultGrid = new BaseGridFormat();
    private final ITitleDrawFormat defaultTitleFormat = new TextTitleFormat();
    private final IDrawFormat<T> defaultDrawFormat = new TextCellFormat();
    private final CellInfo<T> cellInfo = new CellInfo<>();
    private final Rect rect = new Rect();
    private final int touchSlop;

    private TableData<T> tableData;
    private BaseSelectFormat selectFormat;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnScrollListener onScrollListener;

    // Layout: colX[c] is the left edge of column c in content px (colX[n] = table width), rowY[r]
    // the top of row r below the title row (rowY[rows] = height of all rows).
    private boolean dirty = true;
    private int[] colX = new int[1];
    private int[] rowY = new int[1];
    private int titleH;
    private int countH;
    private int fixedCount;
    private int offX;
    private int offY;
    private int selRow = -2;
    private int selCol = -1;
    private int lastScrollRow = -1;
    private int lastScrollCol = -1;

    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private boolean longPressed;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            int[] hit = hitTest(downX, downY);
            if (hit != null && hit[0] >= 0 && onItemLongClickListener != null) {
                onItemLongClickListener.onLongClick(hit[0], hit[1]);
            }
        }
    };

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        config = new TableConfig(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public TableConfig getConfig() { return config; }

    public MatrixHelper getMatrixHelper() { return matrixHelper; }

    public TableData<T> getTableData() { return tableData; }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        lastScrollRow = -1;
        lastScrollCol = -1;
        notifyDataChanged();
    }

    /** Re-measures and redraws after the data (cells, names, ranges) changed. */
    public void notifyDataChanged() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    public void setSelectFormat(BaseSelectFormat selectFormat) {
        this.selectFormat = selectFormat;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener l) { onItemClickListener = l; }

    public void setOnItemLongClickListener(OnItemLongClickListener l) { onItemLongClickListener = l; }

    public void setOnScrollListener(OnScrollListener l) { onScrollListener = l; }

    public void setZoom(float zoom) {
        config.setZoom(zoom);
        notifyDataChanged();
    }

    // ---------------------------------------------------------------- layout

    private List<Column<T>> columns() {
        return tableData == null || tableData.getColumns() == null
                ? Collections.<Column<T>>emptyList() : tableData.getColumns();
    }

    private int rowCount() {
        int n = 0;
        for (Column<T> c : columns()) {
            n = Math.max(n, c.getRowCount());
        }
        return n;
    }

    private ITitleDrawFormat titleFormat() {
        ITitleDrawFormat f = tableData == null ? null : tableData.getTitleDrawFormat();
        return f != null ? f : defaultTitleFormat;
    }

    private IDrawFormat<T> drawFormat(Column<T> column) {
        return column.getDrawFormat() != null ? column.getDrawFormat() : defaultDrawFormat;
    }

    private boolean showCount() {
        if (tableData == null) {
            return false;
        }
        boolean show = tableData.isShowCountU();
        for (Column<T> c : columns()) {
            show |= c.isAutoCount();
        }
        return show;
    }

    private void ensureMeasured() {
        if (!dirty) {
            return;
        }
        dirty = false;
        List<Column<T>> cols = columns();
        int n = cols.size();
        int rows = rowCount();
        colX = new int[n + 1];
        rowY = new int[rows + 1];
        boolean showTitle = tableData != null && tableData.isShowColumnTitle() && n > 0;
        ITitleDrawFormat tf = titleFormat();
        titleH = showTitle ? tf.measureHeight(config) : 0;
        int[] widths = new int[n];
        int total = 0;
        for (int c = 0; c < n; c++) {
            Column<T> col = cols.get(c);
            int w = col.getWidth();
            if (w <= 0) {
                w = showTitle ? tf.measureWidth(col, config) : 0;
                IDrawFormat<T> f = drawFormat(col);
                for (int r = 0; r < col.getRowCount(); r++) {
                    w = Math.max(w, f.measureWidth(col, r, config));
                }
            }
            widths[c] = w;
            total += w;
        }
        if (n > 0 && total < config.getMinTableWidth()) {
            int extra = config.getMinTableWidth() - total;
            for (int c = 0; c < n; c++) {
                widths[c] += extra / n + (c < extra % n ? 1 : 0);
            }
        }
        for (int c = 0; c < n; c++) {
            colX[c + 1] = colX[c] + widths[c];
        }
        for (int r = 0; r < rows; r++) {
            int h = 0;
            for (Column<T> col : cols) {
                if (r < col.getRowCount()) {
                    h = Math.max(h, drawFormat(col).measureHeight(col, r, config));
                }
            }
            rowY[r + 1] = rowY[r] + h;
        }
        Paint p = config.getPaint();
        config.getContentStyle().fillPaint(p);
        countH = showCount() ? DrawUtils.getTextHeight(p, "0", 0) + 2 * config.getVerticalPadding() : 0;
        fixedCount = 0;
        while (fixedCount < n && cols.get(fixedCount).isFixed()) {
            fixedCount++;
        }
    }

    private int tableWidth() { return colX[colX.length - 1]; }

    private int tableHeight() { return titleH + rowY[rowY.length - 1] + countH; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureMeasured();
        setMeasuredDimension(resolveSize(tableWidth(), widthMeasureSpec),
                resolveSize(tableHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollContentTo(offX, offY);
    }

    private int maxOffX() { return getWidth() == 0 ? Integer.MAX_VALUE : Math.max(0, tableWidth() - getWidth()); }

    private int maxOffY() { return getHeight() == 0 ? Integer.MAX_VALUE : Math.max(0, tableHeight() - getHeight()); }

    private void scrollContentTo(int x, int y) {
        ensureMeasured();
        x = Math.max(0, Math.min(x, maxOffX()));
        y = Math.max(0, Math.min(y, maxOffY()));
        if (x != offX || y != offY) {
            offX = x;
            offY = y;
            invalidate();
        }
        fireScroll();
    }

    private void fireScroll() {
        if (onScrollListener == null || tableData == null) {
            return;
        }
        int n = colX.length - 1;
        int rows = rowY.length - 1;
        int col = fixedCount;
        int x = offX + colX[fixedCount];
        while (col < n - 1 && colX[col + 1] <= x) {
            col++;
        }
        int row = 0;
        while (row < rows - 1 && rowY[row + 1] <= offY) {
            row++;
        }
        if (col >= n) {
            return;
        }
        if (row != lastScrollRow || col != lastScrollCol) {
            lastScrollRow = row;
            lastScrollCol = col;
            onScrollListener.onScroll(row, col);
            invalidate();
        }
    }

    /** Left edge of column c in view px. */
    private int left(int c) {
        return c < fixedCount ? colX[c] : colX[c] - offX;
    }

    private void cellRect(int firstRow, int lastRow, int firstCol, int lastCol, Rect out) {
        out.set(left(firstCol), titleH + rowY[firstRow] - offY,
                left(lastCol) + colX[lastCol + 1] - colX[lastCol], titleH + rowY[lastRow + 1] - offY);
    }

    /** The data's merged ranges that lie inside the table. */
    private List<CellRange> ranges() {
        List<CellRange> out = new ArrayList<>();
        List<CellRange> in = tableData == null ? null : tableData.getUserCellRange();
        if (in == null) {
            return out;
        }
        int n = colX.length - 1;
        int rows = rowY.length - 1;
        for (CellRange r : new ArrayList<>(in)) {
            if (r != null && r.getFirstRow() >= 0 && r.getFirstCol() >= 0 && r.getLastRow() < rows
                    && r.getLastCol() < n && r.getFirstRow() <= r.getLastRow() && r.getFirstCol() <= r.getLastCol()) {
                out.add(r);
            }
        }
        return out;
    }

    private CellRange rangeAt(List<CellRange> ranges, int row, int col) {
        for (CellRange r : ranges) {
            if (r.contains(row, col)) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- drawing

    private Paint resetPaint() {
        Paint p = config.getPaint();
        p.reset();
        p.setAntiAlias(true);
        return p;
    }

    /**
     * This stub draws no table title and no row or column sequence headers, which SmartTable can
     * draw from its config.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) {
            return;
        }
        ensureMeasured();
        int w = getWidth();
        int h = getHeight();
        int n = colX.length - 1;
        int rows = rowY.length - 1;
        int fixedW = colX[fixedCount];
        List<CellRange> ranges = ranges();
        CellRange[] cover = new CellRange[n * rows];
        for (CellRange r : ranges) {
            for (int c = r.getFirstCol(); c <= r.getLastCol(); c++) {
                for (int row = r.getFirstRow(); row <= r.getLastRow(); row++) {
                    cover[c * rows + row] = r;
                }
            }
        }
        canvas.save();
        canvas.clipRect(fixedW, titleH, w, h);
        drawCells(canvas, fixedCount, n, cover, h);
        drawCountRow(canvas, fixedCount, n, w);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, titleH, fixedW, h);
        drawCells(canvas, 0, fixedCount, cover, h);
        drawCountRow(canvas, 0, fixedCount, w);
        canvas.restore();
        if (selectFormat != null && selRow >= 0 && selCol >= 0 && selCol < n && selRow < rows) {
            CellRange r = rangeAt(ranges, selRow, selCol);
            if (r != null) {
                cellRect(r.getFirstRow(), r.getLastRow(), r.getFirstCol(), r.getLastCol(), rect);
            } else {
                cellRect(selRow, selRow, selCol, selCol, rect);
            }
            if (rect.intersect(selCol < fixedCount ? 0 : fixedW, titleH, w, h)) {
                canvas.save();
                canvas.clipRect(rect);
                selectFormat.draw(canvas, new Rect(rect), config);
                canvas.restore();
            }
        }
        if (titleH > 0) {
            canvas.save();
            canvas.clipRect(fixedW, 0, w, titleH);
            drawTitles(canvas, fixedCount, n);
            canvas.restore();
            canvas.save();
            canvas.clipRect(0, 0, fixedW, titleH);
            drawTitles(canvas, 0, fixedCount);
            canvas.restore();
        }
    }

    private void drawCells(Canvas canvas, int from, int to, CellRange[] cover, int viewH) {
        List<Column<T>> cols = columns();
        int rows = rowY.length - 1;
        BaseGridFormat grid = config.getTableGridFormat() != null ? config.getTableGridFormat() : defaultGrid;
        for (int c = from; c < to; c++) {
            Column<T> col = cols.get(c);
            for (int r = 0; r < rows; r++) {
                CellRange range = cover[c * rows + r];
                if (range != null) {
                    if (range.getFirstRow() != r || range.getFirstCol() != c) {
                        continue;
                    }
                    cellRect(r, range.getLastRow(), c, range.getLastCol(), rect);
                } else {
                    cellRect(r, r, c, c, rect);
                }
                if (rect.bottom <= titleH || rect.top >= viewH || rect.right <= 0 || rect.left >= getWidth()
                        || rect.width() <= 0 || rect.height() <= 0) {
                    continue;
                }
                cellInfo.set(col, col.getData(r), col.format(r), c, r);
                canvas.save();
                canvas.clipRect(rect);
                resetPaint();
                drawFormat(col).draw(canvas, new Rect(rect), cellInfo, config);
                canvas.restore();
                Paint p = resetPaint();
                config.getContentGridStyle().fillPaint(p);
                grid.drawContentGrid(canvas, c, r, rect, cellInfo, p);
            }
        }
    }

    private void drawCountRow(Canvas canvas, int from, int to, int viewW) {
        int top = titleH + rowY[rowY.length - 1] - offY;
        if (countH <= 0 || top >= getHeight() || top + countH <= titleH) {
            return;
        }
        if (config.getCountBackground() != null) {
            rect.set(0, top, viewW, top + countH);
            config.getCountBackground().drawBackground(canvas, new Rect(rect), resetPaint());
        }
        List<Column<T>> cols = columns();
        for (int c = from; c < to; c++) {
            Column<T> col = cols.get(c);
            int count = 0;
            for (int r = 0; r < col.getRowCount(); r++) {
                if (col.format(r).length() > 0) {
                    count++;
                }
            }
            rect.set(left(c), top, left(c) + colX[c + 1] - colX[c], top + countH);
            if (rect.right <= 0 || rect.left >= viewW) {
                continue;
            }
            Paint p = resetPaint();
            config.getContentStyle().fillPaint(p);
            DrawUtils.drawText(canvas, p, rect, String.valueOf(count));
        }
    }

    private void drawTitles(Canvas canvas, int from, int to) {
        List<Column<T>> cols = columns();
        ITitleDrawFormat tf = titleFormat();
        for (int c = from; c < to; c++) {
            rect.set(left(c), 0, left(c) + colX[c + 1] - colX[c], titleH);
            if (rect.right <= 0 || rect.left >= getWidth() || rect.width() <= 0) {
                continue;
            }
            canvas.save();
            canvas.clipRect(rect);
            resetPaint();
            tf.draw(canvas, cols.get(c), new Rect(rect), config);
            canvas.restore();
            Paint p = resetPaint();
            config.getContentGridStyle().fillPaint(p);
            defaultGrid.drawContentGrid(canvas, c, -1, rect, null, p);
        }
    }

    // ---------------------------------------------------------------- touch

    /** {row, col} under view point (x, y), merged ranges resolved to their first cell; null if none. */
    private int[] hitTest(float x, float y) {
        if (tableData == null) {
            return null;
        }
        ensureMeasured();
        int n = colX.length - 1;
        int rows = rowY.length - 1;
        int row;
        if (y < titleH) {
            row = -1;
        } else {
            float cy = y - titleH + offY;
            row = -2;
            for (int r = 0; r < rows; r++) {
                if (cy >= rowY[r] && cy < rowY[r + 1]) {
                    row = r;
                    break;
                }
            }
            if (row == -2) {
                return null;
            }
        }
        int fixedW = colX[fixedCount];
        int col = -1;
        int from = x < fixedW ? 0 : fixedCount;
        int to = x < fixedW ? fixedCount : n;
        float cx = x < fixedW ? x : x + offX;
        for (int c = from; c < to; c++) {
            if (cx >= colX[c] && cx < colX[c + 1]) {
                col = c;
                break;
            }
        }
        if (col < 0) {
            return null;
        }
        if (row >= 0) {
            CellRange r = rangeAt(ranges(), row, col);
            if (r != null) {
                row = r.getFirstRow();
                col = r.getFirstCol();
            }
        }
        return new int[]{row, col};
    }

    private void onTap(float x, float y) {
        int[] hit = hitTest(x, y);
        if (hit == null) {
            return;
        }
        int row = hit[0];
        int col = hit[1];
        selRow = row;
        selCol = col;
        invalidate();
        if (onItemClickListener != null) {
            onItemClickListener.onClick(row, col);
        }
        TableData.OnItemClickListener<T> l = tableData.getOnItemClickListener();
        if (row >= 0 && l != null) {
            Column<T> column = columns().get(col);
            l.onClick(column, column.format(row), column.getData(row), col, row);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                longPressed = false;
                removeCallbacks(longPress);
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    dragging = true;
                    removeCallbacks(longPress);
                    boolean sideways = Math.abs(x - downX) > Math.abs(y - downY);
                    ViewParent parent = getParent();
                    if (parent != null && (sideways ? maxOffX() > 0 : maxOffY() > 0)) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Content follows the finger one to one and stops when it is lifted, with no
                    // fling, unlike SmartTable, which keeps scrolling after a fast release.
                    scrollContentTo(offX - (int) (x - lastX), offY - (int) (y - lastY));
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (!dragging && !longPressed) {
                    performClick();
                    onTap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(longPress);
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- default formats

    /** Column names as centred text (wrapped at '\n'), in the column title style. */
    private class TextTitleFormat implements ITitleDrawFormat {
        @Override
        public int measureWidth(Column column, TableConfig config) {
            Paint p = config.getPaint();
            config.getColumnTitleStyle().fillPaint(p);
            return DrawUtils.getTextWidth(p, column.getColumnName()) + 2 * config.getColumnTitleHorizontalPadding();
        }

        @Override
        public int measureHeight(TableConfig config) {
            Paint p = config.getPaint();
            config.getColumnTitleStyle().fillPaint(p);
            int h = DrawUtils.getTextHeight(p, "", 0);
            for (Column<T> c : columns()) {
                h = Math.max(h, DrawUtils.getTextHeight(p, c.getColumnName(), 0));
            }
            return h + 2 * config.getColumnTitleVerticalPadding();
        }

        @Override
        public void draw(Canvas canvas, Column column, Rect rect, TableConfig config) {
            Paint p = config.getPaint();
            config.getColumnTitleStyle().fillPaint(p);
            if (column.getTitleAlign() != null) {
                p.setTextAlign(column.getTitleAlign());
            }
            DrawUtils.drawMultiText(canvas, p, rect, DrawUtils.StringFormat(column.getColumnName(), 0, p), 0);
        }
    }

    /** Cell text in the content style, wrapped to the cell; a Form's alignment is honoured. */
    private class TextCellFormat implements IDrawFormat<T> {
        private int wrapWidth(Column<T> column, TableConfig config) {
            return column.getWidth() > 0 ? Math.max(1, column.getWidth() - 2 * config.getHorizontalPadding()) : 0;
        }

        @Override
        public int measureWidth(Column<T> column, int position, TableConfig config) {
            Paint p = config.getPaint();
            config.getContentStyle().fillPaint(p);
            return DrawUtils.getTextWidth(p, column.format(position)) + 2 * config.getHorizontalPadding();
        }

        @Override
        public int measureHeight(Column<T> column, int position, TableConfig config) {
            Paint p = config.getPaint();
            config.getContentStyle().fillPaint(p);
            return DrawUtils.getTextHeight(p, column.format(position), wrapWidth(column, config))
                    + 2 * config.getVerticalPadding();
        }

        @Override
        public void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config) {
            Paint p = config.getPaint();
            config.getContentStyle().fillPaint(p);
            p.setTextSize(p.getTextSize() * config.getZoom());
            Rect r = new Rect(rect.left + config.getHorizontalPadding(), rect.top,
                    rect.right - config.getHorizontalPadding(), rect.bottom);
            if (cellInfo.data instanceof Form && ((Form) cellInfo.data).getAlign() != null) {
                Paint.Align align = ((Form) cellInfo.data).getAlign();
                p.setTextAlign(align);
                if (align == Paint.Align.LEFT) {
                    r.left = rect.left + config.getTextLeftOffset();
                }
            }
            DrawUtils.drawMultiText(c, p, r, DrawUtils.StringFormat(cellInfo.value, r.width(), p), 0);
        }
    }
}
