/*
 * List item that carries one ProductInfo under the view type given to BaseItem.
 */
package com.health.rehabair.doctor.item;

import com.health.client.common.item.BaseItem;
import com.jalvofen.health.core.domain.product.ProductInfo;

public class ProductItem extends BaseItem {
    public ProductInfo mProductInfo;

    public ProductItem(ProductInfo productInfo, int itemType) {
        super(itemType);
        mProductInfo = productInfo;
    }
}
