/*
 * Binds a list of orders to order cards in a RecyclerView, one card per OrderInfo in the list
 * given to the constructor. Each bind writes the order number, a normalized order time, the
 * purchase channel, the buyer's avatar and name and a status label. It then builds a fresh
 * ProductAdapter for the card's nested product list. Clicks on the chat and edit icons go to the
 * OnRecyclerViewItemListener with the position captured at bind time. The list is held by
 * reference, so any change to it must be followed by a notify call on this adapter before the
 * cards reflect it.
 */
package com.health.rehabair.doctor.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.order.OrderProductInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.MyViewHolder> {
     private Context mContext;
     /**
      * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
      * must not be null.
      */
     private List<OrderInfo> mData;
     private OnRecyclerViewItemListener listener;

     /**
      * The listener is read only while binding, so rows already bound keep whatever click handlers
      * they got then until they are bound again.
      */
     public void setOnRecyclerViewListener(OnRecyclerViewItemListener listener) {
             this.listener = listener;
     }

     public BusinessAdapter(Context mContext, List<OrderInfo> list) {
             this.mContext = mContext;
             mData = list;
     }

     @Override
     public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // 加载R.layout.item_order_info布局，这就是我们写的每一个条目的布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_info, parent, false);
        // 初始化自定义的ViewHolder
        return new MyViewHolder(view);
     }

     @Override
     public void onBindViewHolder(MyViewHolder holder, final int position) {
         // 绑定数据，数据从mData中传过来，根据条目位置时间布局中的数据
         OrderInfo orderInfo = mData.get(position);
         // A missing order id still writes the bare label, so a recycled card never keeps the
         // previous order's number.
         String orderId = orderInfo.getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            holder.tvOrderId.setText("订单编号：" + orderId);
        } else {
            holder.tvOrderId.setText("订单编号：");
        }
        String orderTime = orderInfo.getOrderTime();
        // The first 19 characters of the order time must match the "yyyy-MM-dd HH:mm:ss" pattern,
        // which is exactly 19 characters, so any trailing part is cut off first. A missing time is
        // treated as empty text.
        orderTime = orderTime == null ? "" : orderTime.substring(0, Math.min(19, orderTime.length()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime;
        // Parsing and then formatting with the same pattern normalizes the text; an empty or
        // malformed time throws ParseException, and the catch shows the label with no time.
        try {
            dateTime = sdf.format(sdf.parse(orderTime));
            holder.tvOrderTime.setText("下单时间：" + dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tvOrderTime.setText("下单时间：");
        }

        // Only the APP and WECHAT values get a channel name; every other type value shows 未知.
        int orderType = orderInfo.getType();
        if (orderType == BizConsts.OrderTypeEnum.APP.getValue()) {
            holder.tvOrderBuyType.setText("购买类型: " + "APP");
        } else if (orderType == BizConsts.OrderTypeEnum.WECHAT.getValue()) {
            holder.tvOrderBuyType.setText("购买类型: " + "微信");
        } else {
            holder.tvOrderBuyType.setText("购买类型: " + "未知");
        }

        // Both branches write the avatar and name, so a recycled card never shows the previous
        // buyer.
        UserInfo userInfo = orderInfo.getUserInfo();
        // The avatar and name are reset to defaults when user info is missing.
        if (userInfo != null) {
           Utils.loadImage(userInfo.getPortrait(), holder.ivIcon,
                   R.mipmap.ic_launcher_round,
                   R.mipmap.ic_launcher_round,
                   R.mipmap.ic_launcher_round,
                   6);
           holder.tvName.setText(userInfo.getName());
        } else {
           holder.ivIcon.setImageResource(R.mipmap.ic_launcher_round);
           holder.tvName.setText("");
        }

        // A status that matches none of these enum values clears the status text.
        int status = orderInfo.getStatus();
        if (status == BizConsts.OrderStatusEnum.CONFIRMED.getValue()) {
            holder.tvOrderStatus.setText("待支付");
        } else if (status == BizConsts.OrderStatusEnum.PAID.getValue()) {
            holder.tvOrderStatus.setText("已付款");
        } else if (status == BizConsts.OrderStatusEnum.DELIVERED.getValue()) {
            holder.tvOrderStatus.setText("已发货");
        } else if (status == BizConsts.OrderStatusEnum.RECEIVED.getValue()) {
            holder.tvOrderStatus.setText("已收货");
        } else if (status == BizConsts.OrderStatusEnum.COMPLETED.getValue()) {
            holder.tvOrderStatus.setText("已完成");
        } else if (status == BizConsts.OrderStatusEnum.CLOSED.getValue()) {
            holder.tvOrderStatus.setText("已取消");
        } else {
            holder.tvOrderStatus.setText("");
        }

        // A new ProductAdapter and layout manager are built on every bind, so the nested list
        // shows this order's products even in a recycled card. The product list must not be null,
        // because ProductAdapter counts it directly.
        List<OrderProductInfo> productList = orderInfo.getOrderProductList();
        ProductAdapter adapter = new ProductAdapter(mContext, productList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_divide_line));
        // 复用的ViewHolder已经带有分割线，避免重复添加
        if (holder.productList.getItemDecorationCount() == 0) {
            holder.productList.addItemDecoration(divider);
        }
        holder.productList.setLayoutManager(mLayoutManager);
        holder.productList.setAdapter(adapter);
        holder.productList.setVisibility(View.VISIBLE);

        // Each handler captures the position passed to this bind, and handlers are attached only
        // when a listener is already set.
        if (listener != null) {
            holder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOrderChatImgClick(v, position);
                }
            });

            holder.ivEditOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOrderEditClick(v, position);
                }
            });
        }

        // These callbacks receive the position inside this order's product list, not the position
        // of the order card.
        adapter.setOnRecyclerViewListener(new ProductAdapter.OnRecyclerViewListener() {
            @Override
            public void onBusinessNameClick(View view, int position) {
                OrderProductInfo info = productList.get(position);

            }

            @Override
            public void onBusinessImgClick(View view, int position) {
                OrderProductInfo info = productList.get(position);
            }
        });

     }

     @Override
     public int getItemCount() {
         // 返回数据内容的长度，这个方法很重要，正确返回才能显示数据
         return mData.size();
     }

     class MyViewHolder extends RecyclerView.ViewHolder {
        // 在这里和R.layout.item_order_info布局进行绑定，根据名字找到里面的控件，然后下面我们可以直接引用，不需要在findviewbyid，
        // 这样写还有一个好处就是把这些数据封装在ViewHolder里，外面无法操作和访问，有封装的效果。
         private final TextView tvOrderStatus;
         private final TextView tvName;
         private final ImageView ivIcon;
         private final TextView tvOrderTime;
         private final TextView tvOrderBuyType;
         private TextView tvOrderId;
         ImageView ivChat;
         ImageView ivEditOrder;
         RecyclerView productList;
         public MyViewHolder(View itemView) {
             super(itemView);
             tvOrderId = (TextView) itemView.findViewById(R.id.tv_order_id);
             tvOrderStatus = itemView.findViewById(R.id.tv_order_status);
             tvOrderBuyType = itemView.findViewById(R.id.tv_item_order_buy_type);
             tvOrderTime = itemView.findViewById(R.id.tv_item_order_time);
             ivIcon =  itemView.findViewById(R.id.iv_icon);
             tvName =  itemView.findViewById(R.id.tv_name);
             ivChat =  itemView.findViewById(R.id.iv_im_chat);
             ivEditOrder =  itemView.findViewById(R.id.iv_edit_order);
             productList = (RecyclerView) itemView.findViewById(R.id.productRv);
         }
     }

     /**
      * Both callbacks get the clicked icon and the order position captured when the card was
      * bound.
      */
     public interface OnRecyclerViewItemListener{
         void onOrderChatImgClick(View view, int position);
         void onOrderEditClick(View view, int position);
     }

}
