package com.health.client.common.item;

/**
 * 评论输入的上下文：在哪条日记(circlePosition，列表中的位置)下评论，回复时还有被回复的评论
 * (commentPosition，在该日记评论列表中的位置)。The timeline uses it to scroll the row above the
 * comment box; only a REPLY also adds the offset of the comment row.
 * A config built only to delete a comment has no commentType.
 */
public class CommentConfig {

    public enum Type {
        /** 评论日记 */
        PUBLIC,
        /** 回复一条评论 */
        REPLY
    }

    /**
     * 日记在列表中的位置; -1 when not set
     */
    public int circlePosition = -1;
    /**
     * 评论在日记评论列表中的位置; -1 when not set
     */
    public int commentPosition = -1;
    public Type commentType;
}
