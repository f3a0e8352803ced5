/*
 * Draws OrderInfoInsertMessage items in the chat list as horizontally centered cards without a
 * portrait. newView inflates the card layout and stores the context. bindView parses the message's
 * content string with Gson into an OrderInfo, hands it to the inflated
 * ImProductInfoItemInsertView, and gives the card a 10 dp margin on each side. The conversation
 * summary is an empty string, and taps and long presses do nothing.
 */
package com.health.rehabair.doctor.im.customizemessage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.health.client.common.utils.DisplayUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.im.view.ImProductInfoItemInsertView;
import com.jalvofen.health.core.domain.order.OrderInfo;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = OrderInfoInsertMessage.class, showPortrait = false, centerInHorizontal = true)
public class OrderInfoInsertMessageProvider extends IContainerItemProvider.MessageProvider<OrderInfoInsertMessage>{
    private static final String TAG = "OrderInfoInsertMessageProvider";
    /**
     * Overwritten on each newView call; bindView takes its context from the view instead.
     */
    Context context;
    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        return LayoutInflater.from(context).inflate(R.layout.item_order_im_insert_content, null);
    }

    @Override
    public void bindView(View v, int position, OrderInfoInsertMessage content, UIMessage message) {
        String dataInfo = content.getContent();
        OrderInfo orderSummary = new Gson().fromJson(dataInfo, OrderInfo.class);
        // The cast holds only while item_order_im_insert_content has an
        // ImProductInfoItemInsertView as its root; any other root throws ClassCastException.
        ImProductInfoItemInsertView itemImProductInfoItemInsertView = (ImProductInfoItemInsertView) v;
        itemImProductInfoItemInsertView.setInfo(orderSummary);
        int dm = DisplayUtil.dip2px(v.getContext(), 10);
        DisplayUtil.setMargins(v, dm, dm, dm, dm);
        Log.d("OrderInfoInsertMessageP", "orderSummary:" + orderSummary.toString());
    }



    @Override
    public Spannable getContentSummary(OrderInfoInsertMessage data) {
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int position, OrderInfoInsertMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, OrderInfoInsertMessage content, UIMessage message) {

    }


}
