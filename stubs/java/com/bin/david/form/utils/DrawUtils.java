// Stand-in for the SmartTable library: com.bin.david.form.utils.DrawUtils.
// Not the library's code; written from the app's callers only.
// Text helpers: split text into lines that fit a width, and draw lines centred vertically in a rect.
package com.bin.david.form.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class DrawUtils {

    /** Default wrap width (px) for column titles. */
    public static int showTitleWidth = DensityUtils.dp2px(60);

    /** Splits text at '\n', then wraps each part by characters so no line is wider than maxWidth. */
    public static List<String> StringFormat(String text, int maxWidth, Paint paint) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        for (String part : text.split("\n", -1)) {
            if (maxWidth <= 0 || paint.measureText(part) <= maxWidth) {
                lines.add(part);
                continue;
            }
            int start = 0;
            while (start < part.length()) {
                int n = paint.breakText(part, start, part.length(), true, maxWidth, null);
                if (n <= 0) {
                    n = 1;
                }
                lines.add(part.substring(start, start + n));
                start += n;
            }
        }
        return lines;
    }

    /**
     * Draws the lines as a block centred vertically in rect, spacing px apart (may be negative).
     * x follows the paint's alignment: the left edge, the centre or the right edge of rect.
     */
    public static void drawMultiText(Canvas canvas, Paint paint, Rect rect, List<String> lines, int spacing) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float total = lines.size() * lineHeight + (lines.size() - 1) * spacing;
        float top = rect.centerY() - total / 2;
        float x;
        if (paint.getTextAlign() == Paint.Align.LEFT) {
            x = rect.left;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            x = rect.right;
        } else {
            x = rect.centerX();
        }
        for (int i = 0; i < lines.size(); i++) {
            float baseline = top + i * (lineHeight + spacing) - fm.ascent;
            canvas.drawText(lines.get(i), x, baseline, paint);
        }
    }

    /** Wraps text to the width of rect and draws it centred vertically. */
    public static void drawText(Canvas canvas, Paint paint, Rect rect, String text) {
        drawMultiText(canvas, paint, rect, StringFormat(text, rect.width(), paint), 0);
    }

    /** Height of text wrapped to maxWidth. */
    public static int getTextHeight(Paint paint, String text, int maxWidth) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int lines = Math.max(1, StringFormat(text, maxWidth, paint).size());
        return (int) Math.ceil(lines * (fm.descent - fm.ascent));
    }

    /** Width of the widest '\n'-separated line of text. */
    public static int getTextWidth(Paint paint, String text) {
        float w = 0;
        if (text != null) {
            for (String part : text.split("\n")) {
                w = Math.max(w, paint.measureText(part));
            }
        }
        return (int) Math.ceil(w);
    }
}
