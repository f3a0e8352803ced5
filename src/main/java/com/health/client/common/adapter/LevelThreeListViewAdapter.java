package com.health.client.common.adapter;

import android.content.Context;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;

import java.util.List;

/**
 * 参数范围三级联动选择的第三列（参数范围）ListView Adapter。
 * The selected row shows its name in the primary colour; all rows are white.
 */
public class LevelThreeListViewAdapter extends LevelBaseListViewAdapter<RehabItemParamRange> {

    public LevelThreeListViewAdapter(Context context, List<RehabItemParamRange> list) {
        super(context, list, R.layout.item_level_three_list, 0, 0);
    }

    @Override
    protected String getName(RehabItemParamRange item) {
        return item.getName();
    }
}
