/*
 * Holds one diary entry as plain fields, with getters and setters that store and return each value
 * unchanged, including the three lists. The lists are kept by reference, so a caller that adds to
 * the list from getCommentList or getPraiseList changes this entry. Each list stays null, not
 * empty, until it is set. creatorInfo and the People inside each CommentInfo give the people shown
 * with the entry.
 */
package com.jalvofen.health.core.domain.diary;

import com.jalvofen.health.core.domain.common.People;

import java.io.Serializable;
import java.util.List;

/**
 * A diary entry of a patient, with its text, its pictures or videos, and the comments and praises
 * it received. Times are plain Strings as the server sends them.
 */
public class DiaryInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    /**
     * type and timeType are boxed Integers, null until set; unboxing either before then throws
     * NullPointerException.
     */
    private Integer type;
    private Integer timeType;
    private String content;
    /**
     * happenTime, createdTime and modifiedTime are separate strings; none is parsed or compared
     * with the others here.
     */
    private String happenTime;
    private String createdTime;
    private String modifiedTime;
    private People creatorInfo;
    /**
     * Pictures and videos stay in the order they were set; this class never sorts or filters them.
     */
    private List<MultimediaInfo> multimediaList;
    /**
     * Holds the comments and replies together in one flat list; the pid of each CommentInfo is
     * what links a reply to its parent.
     */
    private List<CommentInfo> commentList;
    private List<PraiseInfo> praiseList;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getTimeType() {
        return this.timeType;
    }

    public void setTimeType(Integer timeType) {
        this.timeType = timeType;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHappenTime() {
        return this.happenTime;
    }

    public void setHappenTime(String happenTime) {
        this.happenTime = happenTime;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public People getCreatorInfo() {
        return this.creatorInfo;
    }

    public void setCreatorInfo(People creatorInfo) {
        this.creatorInfo = creatorInfo;
    }

    public List<MultimediaInfo> getMultimediaList() {
        return this.multimediaList;
    }

    public void setMultimediaList(List<MultimediaInfo> multimediaList) {
        this.multimediaList = multimediaList;
    }

    public List<CommentInfo> getCommentList() {
        return this.commentList;
    }

    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }

    public List<PraiseInfo> getPraiseList() {
        return this.praiseList;
    }

    /**
     * Replaces the whole list instead of merging, so any praises held before are dropped.
     */
    public void setPraiseList(List<PraiseInfo> praiseList) {
        this.praiseList = praiseList;
    }
}
