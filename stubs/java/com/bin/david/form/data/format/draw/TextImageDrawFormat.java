// Stand-in for the SmartTable library: com.bin.david.form.data.format.draw.TextImageDrawFormat.
// Not the library's code; written from the app's callers only.
// Draws a cell's text together with images named by getResourceID (0 = no image).
// direction LEFT/TOP/RIGHT/BOTTOM: the first image, imageWidth x imageHeight, sits on that side of
// the text, drawPadding px away. Any other direction (the app passes 4): the images lie under the
// text; the first fills the cell as its background, the others are drawn at their own size
// (at most imageWidth x imageHeight) in the top-left and top-right corners, in that order.
package com.bin.david.form.data.format.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.utils.DrawUtils;

public abstract class TextImageDrawFormat<T> implements IDrawFormat<T> {
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    private final int imageWidth;
    private final int imageHeight;
    private final int direction;
    private final int drawPadding;
    private final SparseArray<Drawable> cache = new SparseArray<>();
    private final Rect tmp = new Rect();

    public TextImageDrawFormat(int imageWidth, int imageHeight, int direction, int drawPadding) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.direction = direction;
        this.drawPadding = drawPadding;
    }

    public TextImageDrawFormat(int imageWidth, int imageHeight) {
        this(imageWidth, imageHeight, LEFT, 0);
    }

    protected abstract Context getContext();

    protected abstract int[] getResourceID(T t, String value, int position);

    private boolean beside() {
        return direction >= LEFT && direction <= BOTTOM;
    }

    @Override
    public int measureWidth(Column<T> column, int position, TableConfig config) {
        Paint p = config.getPaint();
        config.getContentStyle().fillPaint(p);
        int text = DrawUtils.getTextWidth(p, column.format(position)) + 2 * config.getHorizontalPadding();
        if (!beside()) {
            return Math.max(text, imageWidth);
        }
        return direction == LEFT || direction == RIGHT ? text + imageWidth + drawPadding : Math.max(text, imageWidth);
    }

    @Override
    public int measureHeight(Column<T> column, int position, TableConfig config) {
        Paint p = config.getPaint();
        config.getContentStyle().fillPaint(p);
        int text = DrawUtils.getTextHeight(p, column.format(position), 0) + 2 * config.getVerticalPadding();
        if (!beside()) {
            return Math.max(text, imageHeight);
        }
        return direction == TOP || direction == BOTTOM ? text + imageHeight + drawPadding : Math.max(text, imageHeight);
    }

    @Override
    public void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config) {
        int[] ids = cellInfo.data == null ? null : getResourceID(cellInfo.data, cellInfo.value, cellInfo.row);
        Rect textRect = new Rect(rect);
        if (ids != null && beside()) {
            Drawable d = ids.length > 0 ? drawable(ids[0]) : null;
            if (d != null) {
                int cx = rect.centerX();
                int cy = rect.centerY();
                switch (direction) {
                    case LEFT:
                        tmp.set(rect.left, cy - imageHeight / 2, rect.left + imageWidth, cy + imageHeight / 2);
                        textRect.left = tmp.right + drawPadding;
                        break;
                    case RIGHT:
                        tmp.set(rect.right - imageWidth, cy - imageHeight / 2, rect.right, cy + imageHeight / 2);
                        textRect.right = tmp.left - drawPadding;
                        break;
                    case TOP:
                        tmp.set(cx - imageWidth / 2, rect.top, cx + imageWidth / 2, rect.top + imageHeight);
                        textRect.top = tmp.bottom + drawPadding;
                        break;
                    default:
                        tmp.set(cx - imageWidth / 2, rect.bottom - imageHeight, cx + imageWidth / 2, rect.bottom);
                        textRect.bottom = tmp.top - drawPadding;
                        break;
                }
                d.setBounds(tmp);
                d.draw(c);
            }
        } else if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                Drawable d = drawable(ids[i]);
                if (d == null) {
                    continue;
                }
                if (i == 0) {
                    d.setBounds(rect);
                } else {
                    int w = d.getIntrinsicWidth() > 0 ? Math.min(d.getIntrinsicWidth(), imageWidth) : imageWidth / 4;
                    int h = d.getIntrinsicHeight() > 0 ? Math.min(d.getIntrinsicHeight(), imageHeight) : imageHeight / 4;
                    w = Math.min(w, rect.width());
                    h = Math.min(h, rect.height());
                    if (i % 2 == 1) {
                        d.setBounds(rect.left, rect.top, rect.left + w, rect.top + h);
                    } else {
                        d.setBounds(rect.right - w, rect.top, rect.right, rect.top + h);
                    }
                }
                d.draw(c);
            }
        }
        Paint p = config.getPaint();
        config.getContentStyle().fillPaint(p);
        p.setTextSize(p.getTextSize() * config.getZoom());
        DrawUtils.drawText(c, p, textRect, cellInfo.value);
    }

    private Drawable drawable(int id) {
        if (id == 0) {
            return null;
        }
        Drawable d = cache.get(id);
        if (d == null) {
            try {
                d = getContext().getResources().getDrawable(id);
            } catch (RuntimeException e) {
                return null;
            }
            cache.put(id, d);
        }
        return d;
    }
}
