/*
 * Shows the doctor's orders from the shared OrderMgr in a list and lets the doctor open a chat
 * about an order or edit it. On creation it reads the cached order list and then asks OrderMgr for
 * a fresh one with requestOrderShow("0"). The "/order/show" reply rebuilds the adapter from
 * OrderMgr's list. Replies to delivered, completed and price updates each trigger another
 * requestOrderShow("0"), so the list follows changes made in OrderContentEditActivity.
 */
package com.health.rehabair.doctor.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.view.EmptyRecyclerView;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.engine.OrderMgr;
import com.health.rehabair.doctor.im.customizemessage.OrderInfoInsertMessage;
import com.health.rehabair.doctor.im.customizemessage.OrderInfoMessage;
import com.health.rehabair.doctor.order.adapter.BusinessAdapter;
import com.health.rehabair.doctor.utils.Constant;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 订单列表
 */
public class MyOrderListActivity extends BaseActivity {
    private static final String TAG = "MyOrderListActivity";
    private EmptyRecyclerView emptyRecyclerView;
    private View mEmptyView;
    private BusinessAdapter businessAdapter;
    private OrderMgr orderMgr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list);
        initView();
        initData();
    }
    private void initView() {
        initTitle("订单列表");
        mEmptyView = findViewById(R.id.tv_empty);
        emptyRecyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * When the cache already holds orders, only the empty view is attached here and the adapter is
     * bound later by the "/order/show" reply; an empty or null cache binds the adapter at once
     * through updateList.
     */
    protected void initData() {
        orderMgr= MyEngine.singleton().getOrderMgr();
        List<OrderInfo> orderList=orderMgr.getOrderList();
        if (orderList!=null && orderList.size()>0){
            emptyRecyclerView.setEmptyView(mEmptyView);
        }else {
            updateList();
        }
        // Sent in both cases; its answer arrives through the "/order/show" receiver.
        orderMgr.requestOrderShow("0");
    }
    private void updateList(){
        // The click listener below indexes into this exact list, so positions refer to the orders
        // the adapter was built with, not to any later list.
        final List<OrderInfo> orderList=orderMgr.getOrderList();
        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new layout manager and adapter are created on every call, replacing the previous ones.
        businessAdapter=new BusinessAdapter(this,orderList);
        emptyRecyclerView.setAdapter(businessAdapter);
        businessAdapter.notifyDataSetChanged();
        businessAdapter.setOnRecyclerViewListener(new BusinessAdapter.OnRecyclerViewItemListener() {
            @Override
            public void onOrderChatImgClick(View view, int position) {
                OrderInfo orderInfo1=orderList.get(position);
                Gson gson = GsonUtil.createGson();
                // The order is serialized to JSON with the shared Gson setup so it can travel as
                // message content.
                String orderInfo = gson.toJson(orderInfo1);
                UserInfo userInfo = orderInfo1.getUserInfo();
                // Nothing happens when the order has no user or the user has no IM id.
                if (userInfo!=null) {
                    String imUserId = userInfo.getImUserId();
                    if (!TextUtils.isEmpty(imUserId)) {
                        // Opens a private RongIM chat with the order's user and then inserts the
                        // order JSON as a local message into that same conversation, with the user
                        // id given as both target and sender.
                        RongIM.getInstance().startPrivateChat(MyOrderListActivity.this, imUserId, userInfo.getName());
                        OrderInfoMessage obtain = OrderInfoMessage.obtain(orderInfo);
                        OrderInfoInsertMessage orderInfoInsertMessage = new OrderInfoInsertMessage();
                        orderInfoInsertMessage.setContent( orderInfo );
                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, imUserId, imUserId, orderInfoInsertMessage);
                    }
                }
            }

            @Override
            public void onOrderEditClick(View view, int position) {
                OrderInfo orderInfo = orderList.get(position);
                Intent intent = new Intent(MyOrderListActivity.this, OrderContentEditActivity.class);
                // OrderContentEditActivity reads this object back with getSerializableExtra under
                // the same "order_info" key.
                intent.putExtra("order_info",orderInfo);
                startActivity(intent);
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver("/order/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Any reply to the list request closes the wait dialog, whether it succeeded or
                // not.
                hideWaitDialog();
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    final ListRes<OrderInfo> res = (ListRes<OrderInfo>) msg.obj;
                    List<OrderInfo> orderInfos = res.getList();
                    // A null list leaves the screen unchanged; a non-null one, even empty,
                    // rebuilds the adapter from OrderMgr's current list rather than from this
                    // reply.
                    if (orderInfos != null) {
                        updateList();
                    }
                } else {
                    // On failure the error_code from the message data is shown as a tip, and it
                    // may be null.
                    Constant.showTipInfo(MyOrderListActivity.this,error_code);
                }
            }
        });
        // A delivered or completed order is shown with its new status.
        BaseMsgLooper.OnMsgListener statusListener = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    MyEngine.singleton().getOrderMgr().requestOrderShow("0");
                }
            }
        };
        // The same listener serves both status replies, so either one refreshes the list.
        registerMsgReceiver("/order/status/delivered/update", statusListener);
        registerMsgReceiver("/order/status/completed/update", statusListener);
        registerMsgReceiver("/order/price/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                String error_code = data.getString("error_code", null);
                if (isMsgOK(msg)) {
                    // A successful price change refreshes the list like the status updates; a
                    // failure shows the error_code tip.
                    MyEngine.singleton().getOrderMgr().requestOrderShow("0");
                    final BaseRes res = (BaseRes) msg.obj;
                    String descr = res.getDescr();
                    String status = res.getStatus();
                } else {
                    Constant.showTipInfo(MyOrderListActivity.this,error_code);
                }
            }
        });
    }
}
