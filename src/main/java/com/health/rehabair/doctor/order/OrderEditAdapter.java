/*
 * Shows one flat list that mixes OrderInfo and OrderProductInfo objects as an editable order
 * screen. Orders become header rows with id, time, purchase channel and status, and products
 * become content rows with an editable sale price. getItemViewType picks each row's kind from the
 * class of its element, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. Status taps, price edits and footer clicks all go out through one
 * OnRecyclerViewItemClickListener, each with a ViewName and the adapter position. Whether prices
 * can be edited depends on the status of the first element of orderInfos.
 */
package com.health.rehabair.doctor.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.order.OrderProductInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder to choose the
     * layout.
     */
    private int ITEM_HEADER = 1;
    private int ITEM_CONTENT = 2;
    private int ITEM_FOOTER = 3;
    private Context context;
    /**
     * Mixed list of OrderInfo and OrderProductInfo. Its indices are the positions handed to
     * listeners.
     */
    private List<Object> data;
    /**
     * Only element 0 is read, and only for content rows, so it must be non-empty whenever a
     * product row is bound.
     */
    private List<OrderInfo> orderInfos;
    /**
     * Receives every row callback. Each call site checks it for null, so leaving it unset turns
     * callbacks off.
     */
    private OnRecyclerViewItemClickListener mOnOrderItemClickListener = null;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Both lists are stored by reference, so later changes to them show up only after the usual
     * RecyclerView notify calls.
     */
    public OrderEditAdapter(Context context, List<Object> data, List<OrderInfo> orderInfos) {
        this.context = context;
        this.data = data;
        this.orderInfos = orderInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_edit_order_header, parent, false);
            return new MyViewHolderHeader(view);
        } else if (viewType == ITEM_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_edit_order_content, parent, false);
            return new MyViewHolderContent(view);
        } else if (viewType == ITEM_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_order_footer, parent, false);
            return new MyViewHolderFooter(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolderHeader) {
            // This cast holds because getItemViewType gives ITEM_HEADER only for OrderInfo
            // elements.
            OrderInfo orderInfo = (OrderInfo) data.get(position);
            ((MyViewHolderHeader) holder).tvAllOrderItemid.setText("订单编号：" + orderInfo.getOrderId());
            // Keeps the first 16 characters, the length of "yyyy.MM.dd HH:mm", so any seconds are
            // dropped. A missing time is treated as empty text.
            String showTime = orderInfo.getOrderTime();
            showTime = showTime == null ? "" : showTime.substring(0, Math.min(16, showTime.length()));

            // Parsing and then formatting with the same pattern yields the same text for a valid
            // value, such as the first 16 characters of a "yyyy.MM.dd HH:mm:ss" string. If parsing
            // fails, the stack trace is printed and the time label is not updated.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

            try {
                Date date = sf.parse(showTime);
                String s = sf.format(date);
                ((MyViewHolderHeader) holder).tvItemOrderTime.setText("下单时间：" + s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A type of 1 or 2 selects one of the two channel labels, and any other value shows
            // the unknown label.
            if (1 == orderInfo.getType()) {
                ((MyViewHolderHeader) holder).tvItemOrderBuyType.setText("购买类型： APP");
            } else if (2 == orderInfo.getType()) {
                ((MyViewHolderHeader) holder).tvItemOrderBuyType.setText("购买类型： 微信");
            } else {
                ((MyViewHolderHeader) holder).tvItemOrderBuyType.setText("购买类型： 未知");
            }

            ((MyViewHolderHeader) holder).tvAllOrderItemState.setTag(position);
            ((MyViewHolderHeader) holder).tvAllOrderItemState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnOrderItemClickListener != null) {
                        mOnOrderItemClickListener.onClick((TextView) v, ViewName.ITEM_ORDER_STATUS, position);
                    }
                }
            });


            int status = orderInfo.getStatus();
            // The down arrow is set again on each bind so that a holder recycled from a cleared
            // state gets it back. setBounds is needed because setCompoundDrawables, unlike its
            // IntrinsicBounds variant, draws nothing without bounds.
            Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_arrow_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((MyViewHolderHeader) holder).tvAllOrderItemState.setCompoundDrawables(null, null, drawable, null);
            // Only the pending-payment and cancelled states clear the status label's compound
            // drawables. The other states keep the down arrow set above.
            if (status == BizConsts.OrderStatusEnum.CONFIRMED.getValue()) {
                ((MyViewHolderHeader) holder).tvAllOrderItemState.setText("待支付");
                ((MyViewHolderHeader) holder).tvAllOrderItemState.setCompoundDrawables(null, null, null, null);
            } else if (status == BizConsts.OrderStatusEnum.PAID.getValue()) {
                ((MyViewHolderHeader) holder).tvAllOrderItemState.setText("已付款");
            } else if (status == BizConsts.OrderStatusEnum.DELIVERED.getValue()) {
                ((MyViewHolderHeader) holder).tvAllOrderItemState.setText("已发货");
            } else if (status == BizConsts.OrderStatusEnum.RECEIVED.getValue()) {
                ((MyViewHolderHeader) holder).tvAllOrderItemState.setText("已收货");
            } else if (status == BizConsts.OrderStatusEnum.COMPLETED.getValue()) {
                ((MyViewHolderHeader) holder).tvAllOrderItemState.setText("已完成");
            } else if (status == BizConsts.OrderStatusEnum.CLOSED.getValue()) {
                ((MyViewHolderHeader) holder).tvAllOrderItemState.setText("已取消");
                ((MyViewHolderHeader) holder).tvAllOrderItemState.setCompoundDrawables(null, null, null, null);
            }
        } else if (holder instanceof MyViewHolderContent) {
            // Every product row is gated by the first order's status, not by any status of its
            // own.
            int status = orderInfos.get(0).getStatus();
            OrderProductInfo orderProductInfo = (OrderProductInfo) data.get(position);
            ((MyViewHolderContent) holder).tvAllOrderItemPrice.removeTextChangedListener(((MyViewHolderContent) holder).priceWatcher);
            ((MyViewHolderContent) holder).priceWatcher = null;
            ((MyViewHolderContent) holder).tvAllOrderItemPrice.setTag(position);
            ((MyViewHolderContent) holder).tvAllOrderItemPrice.setText(orderProductInfo.getSalePrice() + "");
            ((MyViewHolderContent) holder).tvAllOrderItemTitle.setText(orderProductInfo.getName());
            // Glide loads the product image URL or path into the thumbnail asynchronously.
            String image = orderProductInfo.getImage();
            Glide.with(context).load(image).into(((MyViewHolderContent) holder).ivAllOrderItemPic);
            // The price is editable only while that status value is below 2. In other cases the
            // input type is set to TYPE_NULL, which blocks keyboard entry, and no watcher is
            // attached.
            if (status < 2) {
                ((MyViewHolderContent) holder).priceWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Fires on every edit whenever a listener is set.
                        if (mOnOrderItemClickListener != null) {
                            // The listener gets the EditText itself and reads the new price from
                            // it. The position is the one captured when this watcher was created.
                            mOnOrderItemClickListener.onClick(((MyViewHolderContent) holder).tvAllOrderItemPrice, ViewName.ITEM_ORDER_EDIT_PRICE, position);
                        }
                    }
                };
                ((MyViewHolderContent) holder).tvAllOrderItemPrice.addTextChangedListener(((MyViewHolderContent) holder).priceWatcher);
            } else {
                ((MyViewHolderContent) holder).tvAllOrderItemPrice.setInputType(InputType.TYPE_NULL);
            }

        } else if (holder instanceof MyViewHolderFooter) {

        }
    }


    @Override
    public int getItemViewType(int position) {
        // Row kind comes from the element's runtime class. An element of any other class returns
        // its own position as the view type.
        if (data.get(position) instanceof OrderInfo) {
            return ITEM_HEADER;
        } else if (data.get(position) instanceof OrderProductInfo) {
            return ITEM_CONTENT;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty. A non-null headerView adds one extra row on top of the
        // data size.
        int count = (data == null ? 0 : data.size());
        if (headerView != null) {
            count++;
        }

        return count;
    }

    @Override
    public void onClick(View v) {
        // Each view routed here must carry its position as an Integer tag, because the unboxing
        // and cast run before any other check.
        int position = (Integer) v.getTag();
        if (mOnOrderItemClickListener != null) {
            // Converts the clicked view's resource id into the matching ViewName. Ids not listed
            // here are ignored.
            switch (v.getId()) {
                case R.id.iv_item_order_edit:
                    mOnOrderItemClickListener.onClick(v, ViewName.ITEM_ORDER_EDIT, position);
                    break;
                case R.id.iv_item_order_customer_services:
                    mOnOrderItemClickListener.onClick(v, ViewName.ITEM_ORDER_CUSTOMER_SERVICES, position);
                    break;
                case R.id.iv_item_order_icon:
                    mOnOrderItemClickListener.onClick(v, ViewName.ITEM_ORDER_ICON, position);
                    break;
                case R.id.iv_item_buyer_name:
                    mOnOrderItemClickListener.onClick(v, ViewName.ITEM_ORDER_NAME, position);
                    break;
                case R.id.tv_item_order_state:
                    mOnOrderItemClickListener.onClick(v, ViewName.ITEM_ORDER_STATUS, position);
                    break;
                case R.id.tv_item_order_edit_price:
                    mOnOrderItemClickListener.onClick(v, ViewName.ITEM_ORDER_EDIT_PRICE, position);
                    break;
            }

        }
    }

    /**
     * Binds the footer's views and sends four of them to the adapter's shared onClick. The total
     * and submit views are only looked up, with no listener attached.
     */
    class MyViewHolderFooter extends RecyclerView.ViewHolder {
        private TextView tvAllOrderTotal;
        private TextView tvAllOrderSubmit;
        private final ImageView ivItemOrderIcon;
        private final TextView ivItemBuyerName;
        private final ImageView ivItemOrderCustomerServices;
        private final ImageView ivItemOrderEdit;


        public MyViewHolderFooter(View itemView) {
            super(itemView);
            tvAllOrderTotal = (TextView) itemView.findViewById(R.id.tv_item_order_total);
            tvAllOrderSubmit = (TextView) itemView.findViewById(R.id.tv_item_order_submit);

            ivItemOrderIcon = (ImageView) itemView.findViewById(R.id.iv_item_order_icon);
            ivItemBuyerName = (TextView) itemView.findViewById(R.id.iv_item_buyer_name);
            ivItemOrderCustomerServices = (ImageView) itemView.findViewById(R.id.iv_item_order_customer_services);
            ivItemOrderEdit = (ImageView) itemView.findViewById(R.id.iv_item_order_edit);
            ivItemOrderEdit.setOnClickListener(OrderEditAdapter.this);
            ivItemOrderIcon.setOnClickListener(OrderEditAdapter.this);
            ivItemBuyerName.setOnClickListener(OrderEditAdapter.this);
            ivItemOrderCustomerServices.setOnClickListener(OrderEditAdapter.this);
        }
    }

    /**
     * Caches the header row's id, status, buy-type and time labels so that binding does not repeat
     * findViewById.
     */
    class MyViewHolderHeader extends RecyclerView.ViewHolder {
        private TextView tvAllOrderItemid;
        private TextView tvAllOrderItemState;
        private TextView tvItemOrderBuyType;
        private TextView tvItemOrderTime;

        public MyViewHolderHeader(View itemView) {
            super(itemView);
            tvAllOrderItemid = (TextView) itemView.findViewById(R.id.tv_item_order_order_id);
            tvAllOrderItemState = (TextView) itemView.findViewById(R.id.tv_item_order_state);
            tvItemOrderBuyType = (TextView) itemView.findViewById(R.id.tv_item_order_buy_type);
            tvItemOrderTime = (TextView) itemView.findViewById(R.id.tv_item_order_time);
        }
    }

    /**
     * Caches the product row's views. priceWatcher keeps the watcher attached right now so the
     * next bind can detach it.
     */
    class MyViewHolderContent extends RecyclerView.ViewHolder {
        private LinearLayout llAllOrderItem;
        private ImageView ivAllOrderItemPic;
        private TextView tvAllOrderItemTitle;
        private EditText tvAllOrderItemPrice;
        private TextView tvAllOrderItemNum;
        private TextWatcher priceWatcher;

        public MyViewHolderContent(View itemView) {
            super(itemView);
            llAllOrderItem = (LinearLayout) itemView.findViewById(R.id.ll_item_order);
            ivAllOrderItemPic = (ImageView) itemView.findViewById(R.id.iv_item_order_pic);

            tvAllOrderItemTitle = (TextView) itemView.findViewById(R.id.tv_item_order_title);
            tvAllOrderItemPrice = (EditText) itemView.findViewById(R.id.tv_item_order_edit_price);
            tvAllOrderItemNum = (TextView) itemView.findViewById(R.id.tv_item_order_item_num);
        }
    }

    /**
     * RecyclerView的item的中控件点击监听
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * Called with the view that triggered the event, which control it was, and the adapter
         * position bound at that moment.
         */
        void onClick(View v, ViewName viewName, int position);
    }

    /**
     * Replaces any earlier listener. Passing null stops all row callbacks.
     */
    public void setOnOrderItemClickListener(OnRecyclerViewItemClickListener onOrderItemClickListener) {
        this.mOnOrderItemClickListener = onOrderItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Counted by getItemCount as one extra row whenever it is non-null.
     */
    private View headerView;

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Tells the listener which control in a row produced a callback.
     */
    public enum ViewName {
        ITEM_ORDER_EDIT,//编辑
        ITEM_ORDER_CUSTOMER_SERVICES,//客服咨询
        ITEM_ORDER_ICON,//头像
        ITEM_ORDER_NAME,//姓名
        ITEM_ORDER_ITEM,//卡片
        ITEM_ORDER_STATUS, //状态
        ITEM_ORDER_EDIT_PRICE, //编辑价格
    }

    public interface OnItemClickListener {
        void onItemEditStatusClick(TextView v, int position);

        void onItemEditPriceClick(TextView v, int position);
    }
}
