package com.health.client.common.archive;

/**
 * 可展开列表中的一行数据：处方列表的 ItemClickListener 用它告诉调用方展开或收起哪一行的子项。
 * Nothing reads a field of it yet, so it carries none.
 */
public class DataBean {
}
