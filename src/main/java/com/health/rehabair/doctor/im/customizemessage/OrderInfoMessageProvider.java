/*
 * Draws OrderInfoMessage items as order cards with the provider tag's default display options.
 * bindView parses the content string with Gson into an OrderSummary, fills the
 * ImProductInfoItemView that newView inflated, and tells it whether the message was received. The
 * conversation summary is the fixed label "[ 商品消息 ]", a tap only shows a short toast, and the
 * long-press action does nothing.
 */
package com.health.rehabair.doctor.im.customizemessage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.im.view.ImProductInfoItemView;
import com.health.rehabair.doctor.order.OrderSummary;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = OrderInfoMessage.class)
public class OrderInfoMessageProvider extends IContainerItemProvider.MessageProvider<OrderInfoMessage>{

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.im_order_custom_layout, null);
    }

    @Override
    public void bindView(View v, int position, OrderInfoMessage content, UIMessage message) {
        String dataInfo = content.getContent();
        // Gson fills the OrderSummary fields whose names match the JSON keys and ignores any other
        // keys.
        OrderSummary orderSummary = new Gson().fromJson(dataInfo, OrderSummary.class);
        ImProductInfoItemView itemImProductInfoItemView = (ImProductInfoItemView) v;
        itemImProductInfoItemView.setInfo(orderSummary);
        // The flag is true for incoming messages; ImProductInfoItemView.setImLocation sets 250 by
        // 90 dp for either value.
        itemImProductInfoItemView.setImLocation(message.getMessageDirection()== Message.MessageDirection.RECEIVE);
    }



    @Override
    public Spannable getContentSummary(OrderInfoMessage data) {
        return new SpannableString("[ 商品消息 ]");
    }

    @Override
    public void onItemClick(View view, int position, OrderInfoMessage content, UIMessage message) {
        Toast.makeText(view.getContext(), "我是商品信息 点我我就跳转出去了", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemLongClickAction(View view, int position, UIMessage data) {
    }
}
