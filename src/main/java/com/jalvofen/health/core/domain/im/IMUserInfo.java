package com.jalvofen.health.core.domain.im;

import java.io.Serializable;

/**
 * The instant-messaging account of the logged-in user: IM user id, display name, portrait and the
 * token that connects to the IM server.
 */
public class IMUserInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String imUserId;
    private String imUserName;
    private String imPortrait;
    private String imToken;

    public String getImUserId() {
        return this.imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getImUserName() {
        return this.imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getImPortrait() {
        return this.imPortrait;
    }

    public void setImPortrait(String imPortrait) {
        this.imPortrait = imPortrait;
    }

    public String getImToken() {
        return this.imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }
}
