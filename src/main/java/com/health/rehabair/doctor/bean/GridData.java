package com.health.rehabair.doctor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A table of texts in row order: col is the number of columns and list holds the cells.
 */
public class GridData implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private int col;
    private List<String> list;

    public int getCol() {
        return this.col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public List<String> getList() {
        return this.list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
