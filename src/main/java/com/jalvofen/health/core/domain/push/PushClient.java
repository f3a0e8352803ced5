package com.jalvofen.health.core.domain.push;

import java.io.Serializable;

/**
 * Request body binding a user to a push channel: the push platform (SysConsts.PushPlatformTypeEnum)
 * and the client id that platform gave the device.
 */
public class PushClient implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private Integer platform;
    private String clientId;

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getPlatform() {
        return this.platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
