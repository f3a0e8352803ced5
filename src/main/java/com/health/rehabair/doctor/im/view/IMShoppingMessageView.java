/*
 * Shows one product as a chat card: its name, its price after a yuan sign, and its image loaded
 * through Universal Image Loader. Child views are looked up in onFinishInflate, so the view has to
 * come from an XML layout and setInfo has to run after inflation. setImLocation sizes the card to
 * 250 dp wide and relies on layout params already being set on it.
 */
package com.health.rehabair.doctor.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.item.ProductItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.product.ProductInfo;

public class IMShoppingMessageView extends RelativeLayout {
    private ImageView mIvImage;
    private TextView mTvName;
    private TextView mTvDetail;

    public IMShoppingMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDetail = (TextView) findViewById(R.id.tv_detail);
    }

    public void setInfo(ProductItem item) {
        if (item == null) {
            return;
        }
        ProductInfo info = item.mProductInfo;
        // Empty values clear the text, so a reused card does not keep the previous product's name
        // or price.
        if (!TextUtils.isEmpty(info.getName())) {
            mTvName.setText(info.getName());
        } else {
            mTvName.setText("");
        }

        if (!TextUtils.isEmpty(info.getPrice())) {
            // A price of "19.90" shows as "￥19.90"; the string is not reformatted.
            mTvDetail.setText("￥" + info.getPrice());
        } else {
            mTvDetail.setText("");
        }
        // The divider color fills the image while loading, on failure and for an empty URI.
        // RGB_565 decoding uses 2 bytes per pixel instead of 4.
        final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorDivider)
                .showImageOnFail(R.color.colorDivider)
                .showImageForEmptyUri(R.color.colorDivider)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(info.getImage(), mIvImage, defaultOptions);
    }

    /**
     * Either value gives a 250 dp width. requestLayout is needed because editing the params in
     * place does not trigger a new layout.
     */
    public void setImLocation(boolean location) {
        if (location) {
            getLayoutParams().width = Utils.dp2px(250, getContext());
            requestLayout();
        } else {
            getLayoutParams().width = Utils.dp2px(250, getContext());
            requestLayout();
        }
    }
}
