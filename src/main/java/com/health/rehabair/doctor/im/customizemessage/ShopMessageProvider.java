/*
 * Draws ShopMessage items as product cards and opens the product's detail page when one is tapped.
 * Both bindView and onItemClick decode the message content through CustomMessageUtil into a
 * BaseItem, which has to be a ProductItem. Binding fills an IMShoppingMessageView and tells it
 * whether this side sent the message. A tap builds a goods-detail URL from the product id, the
 * engine config's token and the app version, then launches WebActivity with that URL, the product
 * and a page type. The conversation summary is the fixed label "[商品信息]".
 */
package com.health.rehabair.doctor.im.customizemessage;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.Utils;
import com.health.client.common.web.WebActivity;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.im.view.IMShoppingMessageView;
import com.health.rehabair.doctor.item.ProductItem;
import com.health.rehabair.doctor.utils.CustomMessageUtil;
import com.jalvofen.health.core.domain.product.ProductInfo;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = ShopMessage.class)
public class ShopMessageProvider extends IContainerItemProvider.MessageProvider<ShopMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.im_shop_message_item, null);
    }

    @Override
    public void bindView(View v, int position, ShopMessage shopMessage, UIMessage message) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem item = customMessageUtil.getBaseItemFromContent(shopMessage.getContent());
        // Any exception while binding, including ClassCastException when the content is not a
        // ProductItem, is printed, and the card keeps its earlier contents.
        try {
            ProductItem productItem = (ProductItem) item;
            IMShoppingMessageView imShoppingMessageView = (IMShoppingMessageView) v;
            imShoppingMessageView.setInfo(productItem);
            // The flag is true for messages sent from this side, the opposite sense from the order
            // provider.
            imShoppingMessageView.setImLocation(message.getMessageDirection() == Message.MessageDirection.SEND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(ShopMessage shopMessage) {
        return new SpannableString("[商品信息]");
    }

    @Override
    public void onItemClick(View view, int position, ShopMessage shopMessage, UIMessage message) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        // Content that does not decode to a ProductItem leaves the click doing nothing, as the
        // cast and field read below sit outside any try.
        BaseItem item = customMessageUtil.getBaseItemFromContent(shopMessage.getContent());
        if (!(item instanceof ProductItem)) {
            return;
        }
        ProductItem productItem = (ProductItem) item;
        ProductInfo productInfo = productItem.mProductInfo;
        // Without a product or an id there is no detail page to open, so the tap is ignored.
        if(productInfo==null){
            return;
        }
        if (TextUtils.isEmpty(productInfo.getId())) {
            return;
        }

        Intent intent = new Intent(view.getContext(), WebActivity.class);
        // The token and version are read at tap time, so the URL carries the values current at
        // that moment.
        String token = MyEngine.singleton().getConfig().getToken();
        String version = Utils.getVersion(view.getContext());
        // For id "42" this gives GOODS_DETAIL_URL + "?goodsId=42&eslupnek=" + token +
        // "&appType=1&version=" + version, joined as plain strings.
        String url = BaseConstant.GOODS_DETAIL_URL + "?goodsId=" + productInfo.getId() + "&eslupnek=" + token + "&appType=1" + "&version=" + version;
        intent.putExtra("web_url", url);
        intent.putExtra("data", productInfo);
        intent.putExtra("web_type", 1);
        view.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, ShopMessage shopMessage, UIMessage message) {

    }
}
