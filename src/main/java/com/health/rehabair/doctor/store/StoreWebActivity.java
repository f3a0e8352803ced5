/*
 * Hosts the store web pages in a WebView and mirrors their navigation natively. Page scripts call
 * the "callback" bridge: jump records the page, stores its type in webType and swaps the title-bar
 * button between an order-list shortcut, a share button on product pages, or nothing on the order
 * list; submitOrder keeps the submitted order. back uses webType to choose whether to finish or
 * which URL to reload. Sharing builds a WX webpage message with a thumbnail loaded in the
 * background, and the patient target forwards the product as JSON to PatientListActivity. The pay
 * popup mirrors OrderDetailActivity and, when dismissed, opens that activity for the current
 * order.
 */
package com.health.rehabair.doctor.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.SharePopupWindow;
import com.health.client.common.view.TitleBar;
import com.health.client.common.web.WebActivity;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.PatientListActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.order.MyOrderListActivity;
import com.health.rehabair.doctor.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.product.ProductInfo;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the share target picked in SharePopupWindow through selectShareType.
 */
public class StoreWebActivity extends WebActivity implements SharePopupWindow.OnSelectListener{

    /**
     * Filled by a background task after each product-page jump, so it can lag behind mProductInfo
     * when the share button is tapped.
     */
    private Bitmap mShareBitmap;

    /**
     * Order parsed from the page's submitOrder call; read by the pay popup and by its dismiss
     * handler.
     */
    private OrderInfo mOrderInfo;

    private SharePopupWindow mSharePopupWindow;

    /**
     * Starts as the "data" intent extra and is replaced each time a product page reports its goods
     * JSON.
     */
    private ProductInfo mProductInfo;//商品信息

    /**
     * Pages reported through jump, seeded with the starting page as type 1; entries are only ever
     * added in this class.
     */
    private List<WebViewBean> mWebViewStackList;

    /**
     * Reassigned at every setRightTool call, so it refers to the latest title-bar tool.
     */
    private View mRightView;

    private CustomPopWindow mCustomPopWindow;

    private int payType = 0; // 支付方式(0-未支付，1-支付宝，2-微信  Integer)
    /**
     * Set by jump from the page and stepped back by back(); for example a product page (2) goes
     * back to the home page (1).
     */
    private int webType = 0; // 0-未知, 1->首页，2->商品详情页，3-支付，4->支付下一页（成功），6->我的订单列表

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void init() {
        super.init();
        // Page scripts reach the bridge as callback.jump(...) and similar; only methods marked
        // @JavascriptInterface are exposed to them.
        mWebView.addJavascriptInterface(new StoreJsToAndroid(), "callback");

        // 网页栈
        mWebViewStackList = new ArrayList<>();
        // The first entry records the URL loaded at this point as the home page type.
        mWebViewStackList.add(new WebViewBean(mWebView.getUrl(), 1));

        // The cast gives null when the "data" extra is absent.
        mProductInfo = (ProductInfo)getIntent().getSerializableExtra("data");
        // 加载商城进入，右上角显示商城订单
        mRightView = mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_titlebar_order_list);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreWebActivity.this, MyOrderListActivity.class);
                startActivity(intent);
            }
        });

    }



        /**
         * Runs after the base back handling; when back is true, webType picks the step: home
         * finishes the activity, product detail reloads the store home, pay reloads mProductInfo's
         * detail page, and types 4 and 6 only change webType without loading a URL.
         */
        @Override
    protected void back(boolean back) {
        super.back(back);
        if(back){
            if(webType == 1){
                finish();
            }

            // 商品详情->首页
            if (webType == 2) {
                String token = BaseEngine.singleton().getConfig().getToken();
                String version = Utils.getVersion(this);
                // The store home URL carries the session token under "eslupnek", plus appType=1
                // and the app version.
                String url = Constant.STORE_URL + "?eslupnek=" + token + "&appType=1&version=" + version;
                mWebView.loadUrl(url);
                webType = 1;
            } else if(webType == 3){
                // 支付->商品详情
                String token = BaseEngine.singleton().getConfig().getToken();
                String version = Utils.getVersion(this);
                // Needs mProductInfo, which holds the last product reported by jump or the intent
                // extra.
                String url = Constant.GOODS_DETAIL_URL + "?goodsId=" + mProductInfo.getId() + "&eslupnek=" + token + "&appType=1&version=" + version;
                mWebView.loadUrl(url);
                webType = 2;
            } else if(webType == 4){
                // 支付下一个页面(成功)->支付
                webType = 3;
            } else if(webType == 6){
                // 订单列表 -> 商品详情
                webType = 2;
            }

            // Both branches leave the button visible; off a product page the order-list shortcut
            // is installed again, replacing any share button.
            if(webType == 2){
                mRightView.setVisibility(View.VISIBLE);
            }else{
                mRightView.setVisibility(View.VISIBLE);
                // 加载商城进入，右上角显示商城订单
                mRightView = mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_titlebar_order_list);
                mRightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StoreWebActivity.this, MyOrderListActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, which is why every
     * view change here is posted with runOnUiThread.
     */
    class StoreJsToAndroid extends JsToAndroid{
        /**
         * 接口调用
         * @param type 0-未知, 1->首页，2->商品详情页，3-支付，4->支付下一页（成功），6->我的订单列表
         */
        @JavascriptInterface
        public void jump(final String title, final int type, final String url, String goodsInfo){
            Log.e("StoreWebActivity---", "title:" + title + "--type:" + type + "---url:" + url + "---goodsInfo:" + goodsInfo);
            // Every jump is recorded, including repeats of the same page.
            mWebViewStackList.add(new WebViewBean(url, type));// 跳转页面记录

            if(type == 2){
                // 商品详情页，返回商品信息
                Gson gson = GsonUtil.createGson();
                // goodsInfo is read as ProductInfo JSON; the result replaces mProductInfo for
                // sharing and for back().
                mProductInfo = gson.fromJson(goodsInfo, ProductInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRightView = mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_titlebar_more);
                        mRightView.setVisibility(View.VISIBLE);
                        // 商品详情，右上角显示分享按钮
                        mRightView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                // The share link carries only the product id, without the token
                                // parameters used for in-app loads; the title is the short title
                                // and the description is the price string.
                                webpage.webpageUrl = BaseConstant.GOODS_DETAIL_URL + "?goodsId="+ mProductInfo.getId();
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                String moneyStr = mProductInfo.getPrice();
                                msg.title = mProductInfo.getShortTitle();
                                msg.description = moneyStr;
                                // The thumbnail is scaled and cropped to 150x150 from the image
                                // loaded in the background.
                                Bitmap thumb = ThumbnailUtils.extractThumbnail(mShareBitmap, 150, 150);
                                msg.setThumbImage(thumb);

                                mSharePopupWindow = new SharePopupWindow(mWebView.getContext(), msg);
                                mSharePopupWindow.setOnSelectListener(StoreWebActivity.this);
                                mSharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                            }
                        });
                    }
                });

                // 加载分享用的商品图片
                AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            mShareBitmap = ImageLoader.getInstance().loadImageSync(mProductInfo.getImage());
                        }catch (Exception e){
                        }
                        return null;
                    }
                };
                asyncTask.execute();
            }else if(type == 6){
                // 订单列表页面，隐藏右上角按钮
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRightView.setVisibility(View.GONE);
                    }
                });
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRightView.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Stored last so back() sees the page type the site just reported.
            webType = type;
        }

        /**
         * 提交订单，解析订单信息
         */
        @JavascriptInterface
        public void submitOrder(String orderJson) {
            Log.e("StoreWebActivity---", "orderJson:" + orderJson);

            Gson gson = GsonUtil.createGson();
            // Replaces any earlier order; the pay popup and its dismiss handler read this object.
            mOrderInfo = gson.fromJson(orderJson, OrderInfo.class);
        }


        /**
         * app端返回错误码，并弹出对应的错误提示框
         */
        @JavascriptInterface
        public void errorRes(final String errorCode) {
            //如果是用户登录过期，则退出登录
            if(errorCode.equals("E00005")){
                // Only "E00005" logs out; every other code goes to Constant.showError.
                MyEngine.singleton().getUserMgr().logout();
            }else {
                Constant.showError(StoreWebActivity.this, errorCode, 1);
            }
        }
    }


    /**
     * 显示选择支付popWindow
     */
    private void showPaySelectedPopWindow(View anchorView) {
        // Closing the popup by any route, including after confirming payment, opens
        // OrderDetailActivity for mOrderInfo's id and finishes this page.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_select_pay, null);
        handleLogic(contentView);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f)//控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.bottomAnimation)//设置动画
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Intent intent = new Intent(StoreWebActivity.this, OrderDetailActivity.class);
                        intent.putExtra("id", mOrderInfo.getOrderId());
                        startActivity(intent);
                        finish();
                    }
                })
                .create()
                .showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);


    }

    /**
     * 选择支付方式popWindow逻辑
     */
    private void handleLogic(View contentView){
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
        RadioGroup rgPay= (RadioGroup) contentView.findViewById(R.id.rg_pay);
        final RadioButton mRbAliPay = (RadioButton) contentView.findViewById(R.id.rb_alipay);
        final RadioButton mRbWeChatPay = (RadioButton) contentView.findViewById(R.id.rb_wechat_pay);
        Button btnSure = (Button) contentView.findViewById(R.id.btn_sure);
        // The label shows the paid amount of the order received through submitOrder.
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
                // payType keeps its value between taps, so with no radio checked the previous
                // choice (initially 0) is sent.
                if(mRbAliPay.isChecked()){
                    payType = 1;
                }else if(mRbWeChatPay.isChecked()){
                    payType = 2;
                }
                mOrderInfo.setPayWay(payType); // 支付方式(0-未支付，1-支付宝，2-微信  Integer)

                MyEngine.singleton().getOrderMgr().requestOrderInfoSign(mOrderInfo); // 请求订单签名

            }
        });
    }

    @Override
    public void selectShareType(int shareType) {

        // Only the patient target is handled; any other share type leaves this method without
        // action.
        if(shareType == SharePopupWindow.SHARE_TYPE_PATIENT){
            // 分享给患者
            Gson gson = GsonUtil.createGson();
            // The product travels as JSON under "data", with product_info_share set to true.
            String data = gson.toJson(mProductInfo);

            Intent intent = new Intent(this, PatientListActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("product_info_share", true);
            startActivity(intent);
            Toast.makeText(this, "分享", Toast.LENGTH_SHORT).show();
            mSharePopupWindow.dismiss();
        }
    }

    @Override
    public void onRegisterMsgReceiver() {

    }
}
