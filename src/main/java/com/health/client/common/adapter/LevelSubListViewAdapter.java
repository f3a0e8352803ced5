package com.health.client.common.adapter;

import android.content.Context;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategory;

import java.util.List;

/**
 * 参数范围三级联动选择的第二列（二级分类）ListView Adapter。
 * The selected row shows its name in the primary colour on the page grey, the others on white.
 */
public class LevelSubListViewAdapter extends LevelBaseListViewAdapter<RehabParamRangeCategory> {

    public LevelSubListViewAdapter(Context context, List<RehabParamRangeCategory> list) {
        super(context, list, R.layout.item_level_sub_list, R.color.page_bg, R.color.white);
    }

    @Override
    protected String getName(RehabParamRangeCategory item) {
        return item.getName();
    }
}
