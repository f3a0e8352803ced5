/*
 * Shows one store order and lets the user cancel or pay it. After initViews builds the screen, an
 * "/order/info/get" message fills mOrderInfo and calls setInfo, which draws consignee, product
 * rows, order number, creation time and total. setInfo also shows or hides the pay bar and the
 * cancel button based on the order status. Tapping the pay text opens a bottom popup; confirming
 * writes the chosen pay way onto mOrderInfo and asks the order manager for an order signature.
 * payResult closes that popup, marks the order paid on success and redraws through setInfo, so
 * handlers that read mOrderInfo rely on a message having set it first.
 */
package com.health.rehabair.doctor.store;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.TitleBar;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.order.AliPayUtil;
import com.health.rehabair.doctor.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.order.OrderProductInfo;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Implements the pay-result callback so payResult can update this page once a payment finishes.
 */
public class OrderDetailActivity extends BaseActivity implements AliPayUtil.OnPayResultListener {

    private Button mRightView;
    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private TextView mTvLocation;
    private TextView mTvShipping;
    private TextView mTvLeaveWord;
    private TextView mTvOrderId;
    private ImageView mIvCopy;
    private TextView mTvCreateTime;
    private TextView mTvMoneySum;
    private TextView mTvToPay;

    private RelativeLayout mRlBottom;
    private LinearLayout mLlProducts;//商品列表

    private LayoutInflater layoutInflater;

    /**
     * Order currently shown; null until the first successful order-info message, and replaced
     * wholesale by each later one.
     */
    private OrderInfo mOrderInfo;

    private CustomPopWindow mCustomPopWindow;

    /**
     * Keeps its value between taps, so with neither radio button checked the previous choice
     * (initially 0) is sent again.
     */
    private int payType = 0; // 支付方式(0-未支付，1-支付宝，2-微信  Integer)

    /**
     * Used both to parse and to re-format the order time, so a time string that fails to parse
     * leaves the previous creation-time text in place.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Views must exist before any message can call setInfo, so initViews runs before data
        // handling.
        initViews();
        initDatas();
    }

    private void initViews() {
        initTitle("订单详情");
        // The right title-bar button cancels the shown order; setInfo toggles its visibility once
        // the status is known.
        mRightView = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        mRightView.setText("取消订单");
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEngine.singleton().getOrderMgr().requestOrderInfoCancel(mOrderInfo);
            }
        });

        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvShipping = (TextView) findViewById(R.id.tv_shipping);
        mTvLeaveWord = (TextView) findViewById(R.id.tv_leave_word);
        mTvOrderId = (TextView) findViewById(R.id.tv_order_id);
        mIvCopy = (ImageView) findViewById(R.id.iv_copy);
        mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        mTvMoneySum = (TextView) findViewById(R.id.tv_money_sum);
        mTvToPay = (TextView) findViewById(R.id.tv_to_pay);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mLlProducts = (LinearLayout) findViewById(R.id.ll_products);

        mTvToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaySelectedPopWindow(view);
            }
        });
    }

    private void initDatas() {
        // The "id" extra carries the order id set by StoreWebActivity; the order data itself
        // arrives through the message handled in onRegisterMsgReceiver.
        getIntent().getStringExtra("id");
    }

    /**
     * Runs again after each order message and after payment, so every empty field is cleared to ""
     * instead of keeping text from the previous order.
     */
    private void setInfo() {
        if (!TextUtils.isEmpty(mOrderInfo.getConsignee())) {
            mTvUserName.setText(mOrderInfo.getConsignee());
        } else {
            mTvUserName.setText("");
        }
        if (!TextUtils.isEmpty(mOrderInfo.getConsigneePhone())) {
            mTvUserPhone.setText(mOrderInfo.getConsigneePhone());
        } else {
            mTvUserPhone.setText("");
        }
        if (!TextUtils.isEmpty(mOrderInfo.getConsigneeAddress())) {
            mTvLocation.setText(mOrderInfo.getConsigneeAddress());
        } else {
            mTvLocation.setText("");
        }
        if (!TextUtils.isEmpty(mOrderInfo.getDescr())) {
            mTvLeaveWord.setText("买家留言：" + mOrderInfo.getDescr());
        } else {
            mTvLeaveWord.setText("");
        }

        List<OrderProductInfo> productList = mOrderInfo.getOrderProductList();
        // Old product rows are removed first so repeated calls do not duplicate the list; a null
        // or empty product list leaves the container empty.
        mLlProducts.removeAllViews();
        if (productList != null && productList.size() > 0) {
            for (OrderProductInfo oi : productList) {
                View view = getProductView(oi);

                // A null row is treated as an error that stops the page rather than being silently
                // skipped.
                if (view == null) {
                    throw new NullPointerException("productView is null");
                }

                mLlProducts.addView(view);
            }
        }
        if (!TextUtils.isEmpty(mOrderInfo.getOrderId())) {
            mTvOrderId.setText("订单编号：" + mOrderInfo.getOrderId());
        } else {
            mTvOrderId.setText("");
        }
        if (!TextUtils.isEmpty(mOrderInfo.getOrderTime())) {
            try {
                // Parse then re-format with the same pattern, so a value already in yyyy-MM-dd
                // HH:mm:ss form comes back unchanged; a parse exception is swallowed and the old
                // text stays.
                String str = dateFormat.format(dateFormat.parse(mOrderInfo.getOrderTime()));
                mTvCreateTime.setText("创建日期：" + str);
            }catch (Exception e){

            }
        } else {
            mTvCreateTime.setText("");
        }
        // The total is the paid amount inserted into the str_order_money_sum resource string.
        Utils.dynamicSetTextTool(R.string.str_order_money_sum, mOrderInfo.getPaidAmount(), mTvMoneySum);
        // Reattached on every setInfo call; it copies the raw order id, without the label prefix
        // shown in mTvOrderId.
        mIvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mOrderInfo.getOrderId());
                BaseConstant.showTipInfo(OrderDetailActivity.this, "复制成功");
            }
        });

        // 只有待付款的情况下才能取消订单
        if(mOrderInfo.getStatus() == BizConsts.OrderStatusEnum.CONFIRMED.getValue()){
            // Only CONFIRMED shows both the pay bar and the cancel button; any other status,
            // including PAID set by payResult, hides both.
            mRlBottom.setVisibility(View.VISIBLE);
            mRightView.setVisibility(View.VISIBLE);
        }else{
            mRlBottom.setVisibility(View.GONE);
            mRightView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Only a successful message with a non-null InfoRes updates the page; an error message is
        // shown through Constant.showError and the current display stays unchanged.
        registerMsgReceiver("/order/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    InfoRes res = (InfoRes) msg.obj;
                    if (res != null) {
                        // The payload is cast to OrderInfo, so this channel has to carry order
                        // info.
                        mOrderInfo = (OrderInfo) res.getInfo();
                        setInfo();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(OrderDetailActivity.this, msg);
                }
            }
        });
    }

    /**
     * 获取商品view
     */
    private View getProductView(OrderProductInfo oi) {
        // The inflater is created lazily on the first row and reused for every later one.
        if(layoutInflater == null){
            layoutInflater = LayoutInflater.from(this);
        }

        // With a null root the row's XML layout params are not applied; addView in setInfo gives
        // it the container's default params.
        View view = layoutInflater.inflate(R.layout.item_product, null ,false);
        view.setBackgroundColor(Color.WHITE);

        ImageView ivProductPhoto = (ImageView) view.findViewById(R.id.iv_product_photo);
        TextView tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
        TextView tvSpecification = (TextView) view.findViewById(R.id.tv_specification);
        TextView tvProductMoney = (TextView) view.findViewById(R.id.tv_product_money);

        // The divider color fills in while loading, on failure and for an empty URI; images are
        // cached in memory and on disk and decoded as RGB_565, which uses half the bytes per pixel
        // of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorDivider)
                .showImageOnFail(R.color.colorDivider)
                .showImageForEmptyUri(R.color.colorDivider)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(oi.getImage(), ivProductPhoto, options);

        if (!TextUtils.isEmpty(oi.getName())) {
            tvProductName.setText(oi.getName());
        } else {
            tvProductName.setText("");
        }
        // With SKU "Red" and quantity 2 the line reads "Red 数量x2"; with no SKU it is just "数量x2".
        String spec = "";
        if (!TextUtils.isEmpty(oi.getSku())) {
            spec = oi.getSku();
        }
        if (!TextUtils.isEmpty(spec)) {
            spec += " ";
        }
        tvSpecification.setText(spec + "数量x" + oi.getQuantity());
        // The sale price uses the same resource string as the order total.
        Utils.dynamicSetTextTool(R.string.str_order_money_sum, oi.getSalePrice(), tvProductMoney);

        return view;
    }

    /**
     * 显示选择支付popwindow
     */
    private void showPaySelectedPopWindow(View anchorView) {
        // A fresh content view is inflated on each tap, so the radio buttons start from their
        // layout default every time.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_select_pay, null);
        handleLogic(contentView);
        // Kept in mCustomPopWindow so both the close button and payResult can dismiss it.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                }).create().showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);


    }

    /**
     * Binds the popup's controls: the confirm label shows the paid amount, the close icon
     * dismisses, and confirm stores the pay way on mOrderInfo and requests an order signature.
     */
    private void handleLogic(View contentView) {
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
        RadioGroup rgPay = (RadioGroup) contentView.findViewById(R.id.rg_pay);
        RadioButton mRbAliPay = (RadioButton) contentView.findViewById(R.id.rb_alipay);
        RadioButton mRbWeChatPay = (RadioButton) contentView.findViewById(R.id.rb_wechat_pay);

        Button btnSure = (Button) contentView.findViewById(R.id.btn_sure);
        btnSure.setText("确认支付：" + mOrderInfo.getPaidAmount());

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomPopWindow.dissmiss();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mRbAliPay.isChecked()) {
                    payType = 1;
                } else if (mRbWeChatPay.isChecked()) {
                    payType = 2;
                }
                mOrderInfo.setPayWay(payType); // 支付方式(0-未支付，1-支付宝，2-微信  Integer)

                MyEngine.singleton().getOrderMgr().requestOrderInfoSign(mOrderInfo); // 请求订单签名
            }
        });
    }

    /**
     * 支付结果
     */
    @Override
    public void payResult(PayResult result) {
        // Closes the pay popup opened by showPaySelectedPopWindow before reporting the outcome.
        mCustomPopWindow.dissmiss();

        // 支付成功
        if (TextUtils.equals(result.getResultStatus(), "9000")) {
            // Only the status string "9000" counts as success; the order is then marked PAID
            // locally, and the setInfo call below hides the pay bar and cancel button because the
            // status is no longer CONFIRMED.
            mOrderInfo.setStatus(BizConsts.OrderStatusEnum.PAID.getValue());
        } else {
            BaseConstant.showTipInfo(this, "支付失败");
        }
        setInfo();
    }


}
