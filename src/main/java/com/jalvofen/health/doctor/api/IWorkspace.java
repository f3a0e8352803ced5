package com.jalvofen.health.doctor.api;

/**
 * 医生工作空间 API
 *
 */
public class IWorkspace {

    /**
     * 按天展示工作空间
     */
    public static final String API_WORKSPACE_SHOW = "/workspace/show";

    /**
     * 未来天展示工作空间
     */
    public static final String API_WORKSPACE_FUTURE_SHOW = "/workspace/future/show";

}
