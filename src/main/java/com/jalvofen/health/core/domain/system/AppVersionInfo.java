/*
 * Reports the newest version for one platform as five plain fields; the class compares and decides
 * nothing itself, it only carries the values set on it.
 */
package com.jalvofen.health.core.domain.system;

import java.io.Serializable;

/**
 * The newest app version for a platform (SysConsts.ClientOSEnum): updateFlag says whether to
 * update, updateUrl where to download and descr what changed.
 */
public class AppVersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer platform;
    /**
     * Kept as text, so comparing two versions as strings would put 1.10 before 1.9.
     */
    private String version;
    /**
     * An Integer rather than a boolean, so it can be null when unset; a caller testing it must
     * check for null before unboxing.
     */
    private Integer updateFlag;
    private String updateUrl;
    private String descr;

    public Integer getPlatform() {
        return this.platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getUpdateFlag() {
        return this.updateFlag;
    }

    public void setUpdateFlag(Integer updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getUpdateUrl() {
        return this.updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
