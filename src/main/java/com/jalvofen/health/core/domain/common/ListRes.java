package com.jalvofen.health.core.domain.common;

import java.util.List;

/**
 * Response carrying a list in list, next to the status and descr of BaseRes. list is null, not
 * empty, when the server sends none.
 */
public class ListRes<T> extends BaseRes {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private List<T> list;

    public List<T> getList() {
        return this.list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
