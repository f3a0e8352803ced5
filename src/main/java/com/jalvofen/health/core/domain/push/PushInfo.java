/*
 * Carries a push message's payload as four independent fields with plain getters and setters;
 * nothing is checked or defaulted, so an unset field reads back as null.
 */
package com.jalvofen.health.core.domain.push;

import java.io.Serializable;

/**
 * The payload of a push message: type (BizConsts.PushMessageTypeEnum), title, text and ticker text.
 */
public class PushInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so an unset type stays null, and unboxing it to int would throw a
     * NullPointerException.
     */
    private Integer type;
    private String title;
    private String text;
    private String tickerText;

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTickerText() {
        return this.tickerText;
    }

    public void setTickerText(String tickerText) {
        this.tickerText = tickerText;
    }
}
