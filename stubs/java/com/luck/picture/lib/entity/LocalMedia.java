// Stand-in for PictureSelector 2.x: com.luck.picture.lib.entity.LocalMedia.
// Not the library's code; written from the app's callers only: one picked image or video.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;
    private String cutPath;
    private String pictureType;   // MIME type, e.g. "image/jpeg", "video/mp4"
    private int mimeType;         // PictureMimeType.ofImage() = 1, ofVideo() = 2
    private long duration;        // ms, videos only
    private int width;
    private int height;
    private long size;            // bytes
    private String shootTime;     // seconds since the epoch, as text

    public LocalMedia() {
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }
    public String getCutPath() { return cutPath; }
    public void setCutPath(String cutPath) { this.cutPath = cutPath; }
    public String getPictureType() { return pictureType; }
    public void setPictureType(String pictureType) { this.pictureType = pictureType; }
    public int getMimeType() { return mimeType; }
    public void setMimeType(int mimeType) { this.mimeType = mimeType; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getShootTime() { return shootTime; }
    public void setShootTime(String shootTime) { this.shootTime = shootTime; }
}
