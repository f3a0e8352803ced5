/*
 * Describes one diary attachment with plain fields; nothing checks that type is 1 or 2, or that
 * width, height and size match the file at url.
 */
package com.jalvofen.health.core.domain.diary;

import java.io.Serializable;

/**
 * A picture or video attached to a diary: its URL, type (1 picture, 2 video), size in pixels and
 * bytes, shooting time and, for a video, its duration.
 */
public class MultimediaInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private Integer type;
    private Integer width;
    private Integer height;
    /**
     * A Long, so byte counts past Integer.MAX_VALUE (2,147,483,647, about 2 GB) still fit.
     */
    private Long size;
    /**
     * Text as received, not parsed into a date.
     */
    private String shootTime;
    /**
     * Boxed and kept as set; nothing here clears it when type marks a picture, and this class does
     * not fix its unit.
     */
    private Integer duration;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getWidth() {
        return this.width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return this.height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getSize() {
        return this.size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getShootTime() {
        return this.shootTime;
    }

    public void setShootTime(String shootTime) {
        this.shootTime = shootTime;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
