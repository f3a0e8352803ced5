package com.jalvofen.health.core.domain.common;

/**
 * Response carrying one object in info, next to the status and descr of BaseRes. info is null when
 * the server sends none.
 */
public class InfoRes<T> extends BaseRes {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private T info;

    public T getInfo() {
        return this.info;
    }

    public void setInfo(T info) {
        this.info = info;
    }
}
