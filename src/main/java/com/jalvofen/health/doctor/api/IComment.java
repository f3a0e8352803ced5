package com.jalvofen.health.doctor.api;

/**
 * 评论 API
 *
 */
public class IComment {

    /**
     * 移动端获取消息中心评论的未读列表
     */
    public static final String API_COMMENT_UNREAD_SHOW = "/comment/unread/show";

    /**
     * 移动端获取消息中心评论的历史列表
     */
    public static final String API_COMMENT_HISTORY_SHOW = "/comment/history/show";

    /**
     * 移动端获取消息中心评论的未读数量
     */
    public static final String API_COMMENT_UNREAD_COUNT_GET = "/comment/unread/count/get";

    /**
     * 移动端发布评论
     */
    public static final String API_COMMENT_ADD = "/comment/add";

    /**
     * 删除消息评论
     */
    public static final String API_COMMENT_DELETE = "/comment/delete";

}
