/*
 * Pairs one CommentInfo with its list view type, which goes straight to BaseItem; the comment
 * object is stored as given.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.diary.CommentInfo;

/**
 * 日记评论列表项：一条评论或回复(commentInfo.type 1 评论, 2 回复)。
 */
public class CommentItem extends BaseItem {

    public CommentInfo commentInfo;

    public CommentItem(CommentInfo commentInfo, int itemType) {
        super(itemType);
        this.commentInfo = commentInfo;
    }
}
