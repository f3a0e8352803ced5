/*
 * Measures and draws the table's column header cells. Titles containing 月 or a dot get the
 * left-column width, all others get the content width, and every header takes the content height.
 * draw may first paint the configured column background, then styles and zooms the shared paint.
 * It then writes the title wrapped by nameMaxWidth, in a highlight color when the title matches
 * today's generated label.
 */
package com.health.rehabair.doctor.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.title.ITitleDrawFormat;
import com.bin.david.form.utils.DrawUtils;
import com.health.client.common.utils.CalendarUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @描述 自定义列标题
 */
public class CustomTitleDrawFormat implements ITitleDrawFormat {

    private Context mContext;

    private boolean isDrawBg;   //是否绘制背景

    private int nameMaxWidth;//一行最多显示的字符宽度,如果单元格里面是多个字符串,以这个宽度进行换行

    public CustomTitleDrawFormat(Context context,int maxWidth){
        mContext = context;
        this.nameMaxWidth = maxWidth;
    }

    @Override
    public int measureWidth(Column column, TableConfig config) {
        String title = column.getColumnName();
        Log.d("CustomTitleDraw 列名: ",title);
        // For example, a title such as 3月 or 3.12 returns config.getLeftColumnWidth(), while a
        // title with neither character returns config.getContentWidth().
        return title.contains("月") || title.contains(".") ? config.getLeftColumnWidth() : config.getContentWidth() ;
    }

    @Override
    public int measureHeight(TableConfig config) {
        return config.getContentHeight();
    }

    //绘制内容
    @Override
    public void draw(Canvas canvas, Column column, Rect rect, TableConfig config) {
        Paint p = config.getPaint();
        // The background is drawn before the paint is restyled so the text lands on top. Its
        // boolean result decides whether the background format may override the text color.
        boolean isDraw = drawBackground(canvas, column, rect, config);
        //样式
        config.getColumnTitleStyle().fillPaint(p);
        ICellBackgroundFormat<Column> bgFormat = config.getColumnCellBackgroundFormat();
        // The zoom is applied after the title style fills the paint, so the style's text size is
        // what gets scaled.
        p.setTextSize(p.getTextSize() * config.getZoom());
        // A text color of 0 means the background format supplies none, and the style's color is
        // kept.
        if (isDraw && bgFormat.getTextColor(column)!=0){
            p.setColor(bgFormat.getTextColor(column));
        }
        drawText(canvas, column, rect, p);
    }

    /**
     * 绘制文字内容
     * @param canvas
     * @param column
     * @param rect
     * @param paint
     */
    private void drawText(Canvas canvas, Column column, Rect rect, Paint paint) {
        if (column.getTitleAlign() != null) {
            paint.setTextAlign(column.getTitleAlign());
        }

        //让 今日一列的文字高亮
        Date now = new Date();
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(now);//把当前时间赋给日历
        CalendarUtil calendarUtil = new CalendarUtil();
        String result = calendarUtil.getWeekFromCalendar(calendar) + "\n"+calendar.get(Calendar.DAY_OF_MONTH)+"日";

        // This is an exact string match, and the highlight replaces any color chosen in draw.
        if(column.getColumnName().equals(result)){
            paint.setColor(Color.parseColor("#ffb858"));
        }

        // The title is split into lines using nameMaxWidth and this paint, and the resulting lines
        // are drawn within rect.
        List<String> list = DrawUtils.StringFormat(column.getColumnName(), nameMaxWidth, paint);
        DrawUtils.drawMultiText(canvas, paint, rect, list, -2);//绘制文字
    }

    /**
     * Returns true only when isDrawBg is set and a column background format exists; draw uses that
     * result to gate the text color override.
     */
    public boolean drawBackground(Canvas canvas, Column column, Rect rect, TableConfig config) {
        ICellBackgroundFormat<Column> bg = config.getColumnCellBackgroundFormat();
        if (isDrawBg && bg != null) {
            bg.drawBackground(canvas, rect, column, config.getPaint());
            return true;
        } else {
            return false;
        }
    }
}
