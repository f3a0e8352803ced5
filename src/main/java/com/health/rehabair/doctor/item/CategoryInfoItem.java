/*
 * List item that carries one CategoryInfo under the view type passed to BaseItem.
 */
package com.health.rehabair.doctor.item;

import com.health.client.common.item.BaseItem;
import com.jalvofen.health.core.domain.common.CategoryInfo;

public class CategoryInfoItem extends BaseItem {
    public CategoryInfo mCategoryInfo;

    public CategoryInfoItem(CategoryInfo categoryInfo, int itemType) {
        super(itemType);
        mCategoryInfo = categoryInfo;
    }
}
