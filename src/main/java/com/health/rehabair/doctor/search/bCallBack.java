/*
 * Single hook a search view is given for its back action.
 */
package com.health.rehabair.doctor.search;

public interface bCallBack {
    public void BackAction();
}
