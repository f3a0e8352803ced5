package com.health.client.common.adapter;

import android.content.Context;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategory;

import java.util.List;

/**
 * 参数范围三级联动选择的第一列（一级分类）ListView Adapter。
 * The selected row is white with its name in the primary colour, the others sit on the page grey.
 */
public class LevelListViewAdapter extends LevelBaseListViewAdapter<RehabParamRangeCategory> {

    public LevelListViewAdapter(Context context, List<RehabParamRangeCategory> list) {
        super(context, list, R.layout.item_level_list, R.color.white, R.color.page_bg);
    }

    @Override
    protected String getName(RehabParamRangeCategory item) {
        return item.getName();
    }
}
