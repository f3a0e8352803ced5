/*
 * Implemented by SecondFragment so its host can send one dropped item or the already-chosen item
 * list.
 */
package com.health.rehabair.doctor.fragment;

import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

import java.util.List;

public interface onActivity2FragmentListener {
    void onDataAction(Object model);

    void onPassDataListAction(List<RehabItemInfo> dataList);
}
