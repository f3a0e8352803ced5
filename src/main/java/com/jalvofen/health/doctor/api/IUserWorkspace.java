package com.jalvofen.health.doctor.api;

/**
 * 用户工作空间的设置
 *
 */
public class IUserWorkspace {

    /**
     * 获取用户的工作空间，获取其最近使用的 N-1 个空间
     */
    public static final String API_USER_WORKSPACE_SHOW = "/user/workspace/show";

}
