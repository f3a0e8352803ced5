/*
 * Hooks a search view is given: one runs a search, one reacts to its text.
 */
package com.health.rehabair.doctor.search;

public interface ICallBack {
    public void SearchAction(String string);
    public void SearchContent(String key);
}
