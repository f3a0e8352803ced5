/*
 * Subclasses pass their view type, which adapters read from the public field.
 */
package com.health.client.common.item;

/**
 * 列表项基类：type 决定列表中该项使用的视图
 */
public class BaseItem {

    public int type;

    public BaseItem(int type) {
        this.type = type;
    }
}
