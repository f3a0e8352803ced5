/*
 * Fills an order card from an OrderInfo and wires a link that sends the order's first product to
 * the order's user as a shopping message. setInfo copies the user's IM id and the product's name,
 * sale price, image and JSON form into fields, then draws them. It also sets a click listener that
 * reads those fields only when tapped. Child views come from onFinishInflate, so setInfo has to
 * run after inflation. setTextFontSize draws the price with a larger font for part of the integer
 * digits.
 */
package com.health.rehabair.doctor.im.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.utils.SendMessageUtil;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.order.OrderProductInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Locale;

/**
 * 显示订单中首个商品的条目，可发送商品链接
 */

public class ImProductInfoItemInsertView extends RelativeLayout {
    private Context context;
    ImageView iv_item_order_pic;
    TextView tv_item_order_title;
    TextView tv_item_order_item_price;
    TextView tv_send_goods_link;
    /**
     * These are kept between setInfo calls: an order with no products leaves them as the previous
     * call set them, and they are null on a fresh view.
     */
    private String productName;
    private Double productPrice;
    private String productPic;
    private String infoData;

    /**
     * Recipient of the send link. It is set only when the order has user info; otherwise it keeps
     * its earlier value.
     */
    String mImUserId = "";

    public ImProductInfoItemInsertView(Context context, AttributeSet attrs) {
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
        tv_send_goods_link = (TextView) findViewById(R.id.tv_send_goods_link);

    }

    public void setInfo(OrderInfo item) {
        if (item != null) {
            final UserInfo userInfo = item.getUserInfo();
            if (userInfo != null) {
                mImUserId = userInfo.getImUserId();
            }

            List<OrderProductInfo> goods = item.getOrderProductList();
            if (goods != null && goods.size() > 0) {
                OrderProductInfo goodsItem = goods.get(0);

                productName = goodsItem.getName();
                productPrice = goodsItem.getSalePrice();
                productPic = goodsItem.getImage();
                // This JSON of the whole product is the payload the send link delivers.
                infoData = GsonUtil.createGson().toJson(goodsItem);
            }

            // With no image URL the picture is not touched, so it keeps whatever it showed before.
            if (!TextUtils.isEmpty(productPic)) {
                Utils.loadImage(productPic, iv_item_order_pic, R.mipmap.ic_launcher_round, R.mipmap.ic_launcher_round, 0, 6);
            }
            tv_item_order_title.setText(productName);
            // Without a price the label is left as it is, because setTextFontSize parses the
            // string back into a double.
            if (productPrice != null) {
                setTextFontSize(productPrice + "", tv_item_order_item_price);
            }
            tv_send_goods_link.setText("发送商品链接");

            // The listener is replaced on every setInfo and reads infoData and mImUserId when
            // tapped, so it sends the values from the latest bind.
            tv_send_goods_link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendMessageUtil sendMessageUtil = new SendMessageUtil(context);
                    // The product is sent in a private conversation with the order's user.
                    sendMessageUtil.sendP2PShoppingMessage(infoData, mImUserId, Conversation.ConversationType.PRIVATE);
                }
            });
        }
    }

    /**
     * Either value gives a 250 dp width, followed by a 15 dp margin on each side.
     */
    public void setImLocation(boolean location) {
        int margin_dm = DisplayUtil.dip2px(getContext(), 15);
        if (location) {
            ScreenUtils.getScreenWidth(context);
            getLayoutParams().width = DisplayUtil.dip2px(getContext(), 250);
            requestLayout();
        } else {
            getLayoutParams().width = DisplayUtil.dip2px(getContext(), 250);
            requestLayout();
        }
        DisplayUtil.setMargins(this, margin_dm, margin_dm, margin_dm, margin_dm);
    }

    /**
     * Formats a numeric string to two decimals and applies three size spans: 14 sp on the first
     * character, 24 sp from there up to the decimal point, and 14 sp on the point and the
     * decimals. For "12.5" the text is "12.50" and the point is at index 2, so "1" is 14 sp, "2"
     * is 24 sp and ".50" is 14 sp. Input that does not parse as a double throws
     * NumberFormatException.
     */
    public static void setTextFontSize(String str,TextView textView) {
        String priceStr = String.format(Locale.US, "%.2f", Double.parseDouble(str));
        SpannableString spannableString = new SpannableString(priceStr);
        // The span bounds rely on format writing a '.' separator, which Locale.US guarantees.
        int width = priceStr.indexOf(".");
        AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(14, true);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(24, true);
        spannableString.setSpan(absoluteSizeSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(absoluteSizeSpan, 1, width, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(14, true), width, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps the spans, so the yuan sign and the space are added unstyled in
        // front of the number.
        textView.setText(TextUtils.concat("￥ ", spannableString));
    }

}
