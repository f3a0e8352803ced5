/*
 * Edits one order passed in as the "order_info" extra, either changing product sale prices or
 * moving the order to its next status. onCreate must run initData before initRecyclerView:
 * initData reads the extra and flattens it with OrderDataHelper into mAllOrderList, and
 * initRecyclerView then reads the order's status and takes the first flattened element as info.
 * Price edits are written into info's product list, and a status pick in the bottom popup sets
 * statusFlag. Save sends a completed or delivered update for orderInfo, or a price update for info
 * when statusFlag is still -1. A successful reply to any of the three requests closes the screen.
 */
package com.health.rehabair.doctor.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.order.OrderProductInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 订单 编辑
 */
public class OrderContentEditActivity extends BaseActivity {
    private static final String TAG = "OrderContentEditActivit";
    private RecyclerView recyclerViewEditOrder;
    /**
     * Flattened rows from OrderDataHelper; the code assumes element 0 is an OrderInfo and casts
     * other positions to OrderProductInfo.
     */
    private List<Object> mAllOrderList = new ArrayList<>();
    private OrderInfo orderInfo;
    /**
     * Status captured once when the list is built; later status picks do not change it.
     */
    private int orderInfoStatus;
    /**
     * The OrderInfo at row 0, which collects edited prices and is the object sent by the price
     * update.
     */
    private OrderInfo info;
    private List<OrderInfo> resultList;
    private OrderEditAdapter mAllOrderAdapter;
    private CustomPopWindow mCustomPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_content_edit);
        initData();
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerViewEditOrder = findViewById(R.id.id_recycler_view_edit_order);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.bg_divide_line));
        recyclerViewEditOrder.addItemDecoration(dividerItemDecoration);

        recyclerViewEditOrder.setLayoutManager(new LinearLayoutManager(this));
        // resultList holds the single order read from the intent in initData.
        mAllOrderAdapter = new OrderEditAdapter(this, mAllOrderList, resultList);
        recyclerViewEditOrder.setAdapter(mAllOrderAdapter);
        mAllOrderAdapter.notifyDataSetChanged();

        orderInfoStatus = orderInfo.getStatus();
        // Throws if the flattened list is empty, since nothing is checked before taking element 0.
        info = (OrderInfo) mAllOrderList.get(0);
        mAllOrderAdapter.setOnOrderItemClickListener(new OrderEditAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onClick(final View v, OrderEditAdapter.ViewName viewName, int position) {
                switch (v.getId()) {
                    case R.id.tv_item_order_state:
                        // The status popup opens only when the captured status is 2 or more.
                        if (orderInfoStatus >= 2){
                            TextView tvChangePrice = (TextView) v;
                            showOrderStatusBottomPopWindow(tvChangePrice);
                        }
                        break;
                    case R.id.tv_item_order_edit_price:
                        // The position is read as an OrderProductInfo row, so price edits belong
                        // to product rows only.
                        OrderProductInfo orderProductInfo = (OrderProductInfo) mAllOrderList.get(position);
                        EditText etEditprice = (EditText) v;
                        // At status 2 or more the price field is locked and nothing is written to
                        // info.
                        if (orderInfoStatus >= 2){
                            etEditprice.setClickable(false);
                            etEditprice.setFocusable(false);
                            etEditprice.setEnabled(false);
                            etEditprice.setCursorVisible(false);
                            etEditprice.clearFocus();
                        } else {
                            // An empty field is ignored without a message.
                            String trim = etEditprice.getText().toString();
                            List<OrderProductInfo> orderProductList = info.getOrderProductList();
                            if (!TextUtils.isEmpty(trim)) {
                                boolean isPrice = isDoubleOrFloat(trim);
                                // The pattern accepts an optional sign followed by any mix of
                                // digits and dots, so "-5" passes it and is refused here, while
                                // "+5" goes on and parses to 5.0.
                                if (isPrice && !trim.startsWith("-")) {

                                } else {
                                    Toast.makeText(OrderContentEditActivity.this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                double price;
                                try {
                                    price = Double.parseDouble(trim);
                                } catch (NumberFormatException e) {
                                    // the pattern also lets through inputs such as "."
                                    Toast.makeText(OrderContentEditActivity.this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A price of exactly 0, such as "0" or "0.00", is refused with the
                                // empty-price toast.
                                if (price != 0) {
                                    // Every product in info whose stock id equals the clicked
                                    // row's stock id gets the new price, so duplicated stock ids
                                    // all change together.
                                    for (int i = 0; i < orderProductList.size(); i++) {
                                        OrderProductInfo orderProductInfo1 = orderProductList.get(i);
                                        String stockId = orderProductInfo1.getStockId();
                                        String stockId1 = orderProductInfo.getStockId();
                                        if (stockId.equals(stockId1)) {
                                            orderProductInfo1.setSalePrice(price);
                                            orderProductInfo1.getQuantity();
                                        }
                                    }
                                    info.setOrderProductList(orderProductList);
                                    // Leaves the switch once the price is stored; the list is sent
                                    // to the server only when Save is pressed.
                                    break;
                                } else {
                                    Toast.makeText(OrderContentEditActivity.this, "输入价格不能为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        break;
                    case R.id.et_item_order_edit_price_count:
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Matches "12.50" and "-3", but also the empty string and "1.2.3"; the caller relies on
     * Double.parseDouble to reject the malformed cases.
     */
    public static boolean isDoubleOrFloat(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    private void initData() {
        initTitle("编辑订单");
        // TOOL_NEXT: button tool on the right of the title bar
        Button buttonSave = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        buttonSave.setText(R.string.save);
        buttonSave.setTextColor(Color.parseColor("#FF333333"));
        buttonSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // statusFlag is set when an entry in the popup list is tapped.
                // While it is -1, Save sends the price update of info.
                if (statusFlag==0){
                    MyEngine.singleton().getOrderMgr().requestOrderStatusCompletedUpdate(orderInfo);
                }else if (statusFlag==1){
                    MyEngine.singleton().getOrderMgr().requestOrderStatusDeliveredUpdate(orderInfo);
                }else {
                    MyEngine.singleton().getOrderMgr().requestOrderInfoPriceUpdate(info);
                }
            }
        });
        // Must run before initRecyclerView, which reads orderInfo's status and the rows built from
        // it.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("order_info");
        resultList = new ArrayList<>();
        resultList.add(orderInfo);
        // The order is wrapped in a one-element list because the helper takes a list of orders.
        List<Object> allOrderListData = OrderDataHelper.getDataAfterHandle2(resultList);
        mAllOrderList.addAll(allOrderListData);
    }

    /**
     * 商品状态弹窗
     */
    private void showOrderStatusBottomPopWindow(TextView tvChangePrice) {
        // handleLogic fills the popup's list before the window is built, and it needs
        // mCustomPopWindow to have been assigned when a list entry or the close label is tapped.
        View contentView = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_layout, null);
        handleLogic(tvChangePrice, contentView);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) //显示大小
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(tvChangePrice, Gravity.BOTTOM, 0, 0);
    }

    private List<String> itemList;
    /**
     * Default -1 means no status pick, so Save sends the price update; 1 selects delivered and 0
     * selects completed.
     */
    int statusFlag= -1;
    private void handleLogic(final TextView tvChangePrice, View contentView) {
        final ListView listView = contentView.findViewById(R.id.listView);
        TextView title = (TextView) contentView.findViewById(R.id.tv_close);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomPopWindow.dissmiss();
            }
        });
        // The list is rebuilt on every popup: a PAID order offers "已发货" with pickFlag 1, a
        // DELIVERED order offers "已完成" with pickFlag 0, and any other status leaves it empty with
        // pickFlag -1.
        itemList = new ArrayList<>();
        final int pickFlag;
        if (orderInfoStatus== BizConsts.OrderStatusEnum.PAID.getValue()) {
            itemList.add("已发货");
            pickFlag=1;
        } else if (orderInfoStatus== BizConsts.OrderStatusEnum.DELIVERED.getValue()) {
            itemList.add("已完成");
            pickFlag=0;
        } else {
            pickFlag=-1;
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_text, itemList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 exists, because the list never holds more than one entry.
                switch (position) {
                    case 0:
                        // Copying pickFlag makes the next Save send the matching status request
                        // for orderInfo.
                        statusFlag=pickFlag;
                        if (statusFlag==1) {

                        }else if (statusFlag==0) {
                            // For the completed pick, info ends with COMPLETED, since the second
                            // call overwrites the first.
                            info.setStatus( BizConsts.OrderStatusEnum.DELIVERED.getValue());
                            info.setStatus( BizConsts.OrderStatusEnum.COMPLETED.getValue());
                        }
                        // The tapped text replaces the status label in the row that opened the
                        // popup.
                        tvChangePrice.setText(itemList.get(position));
                        mCustomPopWindow.dissmiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // Each of the three update replies closes this screen on success; on failure the
        // error_code is read but nothing is shown and the screen stays open.
        registerMsgReceiver("/order/price/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    finish();
                    final BaseRes res = (BaseRes) msg.obj;
                    String descr = res.getDescr();
                    String status = res.getStatus();
                }
            }
        });
        registerMsgReceiver("/order/status/delivered/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    finish();
                    final BaseRes res = (BaseRes) msg.obj;
                    String descr = res.getDescr();
                    String status = res.getStatus();
                }
            }
        });
        registerMsgReceiver("/order/status/completed/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    finish();
                    final BaseRes res = (BaseRes) msg.obj;
                    String descr = res.getDescr();
                    String status = res.getStatus();
                }
            }
        });
    }
}
