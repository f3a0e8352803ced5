package com.health.client.common;

/**
 * 近期工作：会员时间线已加载的全部康复计划，按天分组，最近的在前(时间线头部“作业”入口，无 extra)。
 * RecentHomeworkActivity ("将来作业") is not used: its list is AppointMgr's booking plan cache,
 * which nothing in this app fills, so it would always be empty.
 */
public class RecentWorkListActivity extends WorkListActivity {

    @Override
    protected String getDay() {
        return null;
    }
}
