package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * A node of the parameter value tree: pid is the parent node, paramId the parameter it belongs to.
 * modifiedTime drives the incremental sync.
 */
public class RehabParamRangeCategory implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String pid;
    private String name;
    private Integer paramId;
    private Integer status;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return this.pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getParamId() {
        return this.paramId;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
