/*
 * Lets a caller hand a fragment one data object or the list of already-chosen rehab items.
 */
package com.health.rehabair.doctor.fragment;

import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

import java.util.List;

public interface onActivity1FragmentListener {
    void onDataAction(Object model);
    void onPassDataListAction(List<RehabItemInfo> dataList);
}
