/*
 * Paints a nine-patch drawable resource as a background into the rectangle passed to
 * drawBackground. The patch is inset 5dp from that rectangle's top and bottom. It runs across the
 * whole screen width less 5dp on each side. The resource is decoded again on every call.
 */
package com.health.rehabair.doctor.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.format.bg.IBackgroundFormat;
import com.bin.david.form.utils.DensityUtils;
import com.health.rehabair.doctor.R;

public class CustomCountBackgroundFormat implements IBackgroundFormat {

    private Context mContext;
    public CustomCountBackgroundFormat(Context context){
        mContext = context;
    }

    @Override
    public void drawBackground(Canvas canvas, Rect rect, Paint paint) {
        //绘制背景九宫格
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Nothing is cached between calls, so each draw decodes the bitmap afresh.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.bg_table_item_count, options);
        // Only a bitmap that carries nine-patch chunk data is drawn; without it the call paints
        // nothing.
        if (bitmap.getNinePatchChunk() != null) {
            // key详解：设置相关参数
            NinePatch patch = new NinePatch(bitmap, bitmap.getNinePatchChunk(),
                    null);
            // 注意：这里一定要重新定义一个rect，不然原Rect参数一旦改变，绘制的背景图也会跟着改变
            Rect newRect = new Rect();
            // The horizontal extent ignores the rect's left and right. For example, on a
            // 1080px-wide screen where 5dp is 15px, the patch spans 15 to 1065 whatever the cell's
            // x position.
            newRect.left = DensityUtils.dp2px(5);
            newRect.top = rect.top+DensityUtils.dp2px(5);
            newRect.right = DensityUtils.getScreenWidth() - DensityUtils.dp2px(5);
            newRect.bottom = rect.bottom-DensityUtils.dp2px(5);
            //绘制
            patch.draw(canvas, newRect);
        }
    }
}
