package com.health.client.common.scheme.treeview.adapter;

import com.jalvofen.health.core.domain.rehab.SchemeObjective;

import java.io.Serializable;

/**
 * 客观评估树的一个节点：一级目录或二级内容，数据在 schemeObjective。
 * dataType 2 marks the "添加内容" row that asks for a new entry; content is only set on such
 * placeholder rows, so an empty content means a real entry. Serializable, so the whole tree can
 * travel in intent extras.
 */
public class SubBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 显示用的文字，只有占位行有
     */
    private String content;
    /**
     * 1 目录, 2 添加内容, 0 内容
     */
    private int dataType;
    /**
     * 节点标识（示例数据用序号）
     */
    private String id;
    private SchemeObjective schemeObjective;

    public SubBean() {
    }

    public SubBean(String content, int dataType, String id) {
        this.content = content;
        this.dataType = dataType;
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public SchemeObjective getSchemeObjective() {
        return schemeObjective;
    }

    public void setSchemeObjective(SchemeObjective schemeObjective) {
        this.schemeObjective = schemeObjective;
    }
}
