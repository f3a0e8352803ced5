/*
 * Holds one comment of a diary thread as plain fields, with getters and setters that store and
 * return values unchanged. diaryId ties the comment to its diary and pid to the comment it
 * answers, while the two People objects give who wrote it and who was answered. This class does
 * not build the thread from pid or check that the links match.
 */
package com.jalvofen.health.core.domain.diary;

import com.jalvofen.health.core.domain.common.People;

import java.io.Serializable;

/**
 * A comment on a diary, or a reply to another comment (pid). reviewerInfo is the author;
 * previewerInfo is the person replied to, null for a plain comment.
 */
public class CommentInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String diaryId;
    /**
     * Id of the parent comment; nothing here checks that the parent belongs to the same diary.
     */
    private String pid;
    /**
     * Boxed and null until set, so unboxing it before then throws NullPointerException.
     */
    private Integer type;
    private String content;
    /**
     * Kept as the server's text and never parsed here, so any ordering by it is string order
     * unless the caller parses it.
     */
    private String modifiedTime;
    private People reviewerInfo;
    private People previewerInfo;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiaryId() {
        return this.diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getPid() {
        return this.pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public People getReviewerInfo() {
        return this.reviewerInfo;
    }

    public void setReviewerInfo(People reviewerInfo) {
        this.reviewerInfo = reviewerInfo;
    }

    public People getPreviewerInfo() {
        return this.previewerInfo;
    }

    public void setPreviewerInfo(People previewerInfo) {
        this.previewerInfo = previewerInfo;
    }
}
