/*
 * Fills a compact order card from an OrderSummary, showing the first detail item's name, total
 * price and picture. Child views are found in onFinishInflate, so setInfo has to run after
 * inflation. The values are held in fields that carry over between calls. setImLocation fixes the
 * card at 250 by 90 dp.
 */
package com.health.rehabair.doctor.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.order.OrderGoodsItem;
import com.health.rehabair.doctor.order.OrderSummary;

import java.util.List;

public class ImProductInfoItemView extends LinearLayout {
    private Context context;
    ImageView iv_item_order_pic;
    TextView tv_item_order_title;
    TextView tv_item_order_item_price;
    private String productName;
    private Double productPrice;
    private String productPic;

    String mImUserId = "7eb7c2eef5adb60728110e2843c0a1648acaf184";

    public ImProductInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_item_order_pic = (ImageView) findViewById(R.id.iv_item_order_pic);
        tv_item_order_title = (TextView) findViewById(R.id.tv_item_order_title);
        tv_item_order_item_price = (TextView) findViewById(R.id.tv_item_order_item_price);
    }

    public void setInfo(OrderSummary item) {
        if (item != null) {
            GsonUtil.createGson().toJson(item);

            List<OrderGoodsItem> goods = item.getOrderDetailList();
            // Only the first detail item is shown; a null or empty list leaves the values from the
            // previous call in place.
            if (goods != null && goods.size() > 0) {
                OrderGoodsItem goodsItem = goods.get(0);

                productName = goodsItem.getProductName();
                productPrice = goodsItem.getTotalPrice();
                productPic = goodsItem.getProductPic();
            }
            // Resetting to the launcher icon first keeps a reused card from showing the previous
            // picture when the new item has no URL.
            iv_item_order_pic.setImageResource(R.mipmap.ic_launcher);
            if (!TextUtils.isEmpty(productPic)) {
                Utils.loadImage(productPic, iv_item_order_pic, R.mipmap.ic_launcher_round, R.mipmap.ic_launcher_round, 0, 6);
            }
            // A null name shows as empty text. The price uses Double's plain text, so 12.5 appears
            // as "12.5" and null as empty.
            tv_item_order_title.setText(productName);
            tv_item_order_item_price.setText(productPrice == null ? "" : "" + productPrice);


        }
    }

    /**
     * Either value gives the same size, and requestLayout makes the edited params take effect.
     */
    public void setImLocation(boolean location) {
        if (location) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = DisplayUtil.dip2px(getContext(), 250);
            layoutParams.height = DisplayUtil.dip2px(getContext(), 90);
            requestLayout();
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = DisplayUtil.dip2px(getContext(), 250);
            layoutParams.height = DisplayUtil.dip2px(getContext(), 90);
            requestLayout();
        }
    }

}
