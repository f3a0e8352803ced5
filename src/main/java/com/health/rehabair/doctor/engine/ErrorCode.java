/*
 * Integer result codes shared by the download and request code. 0 means success, negative values
 * mark outcomes such as cancellation or cached data, and positive values are errors grouped by
 * hundreds: 1xx general, 2xx network, 3xx SNS.
 */
package com.health.rehabair.doctor.engine;

public class ErrorCode {

	/**
	 * NONE and OK are both 0, so either reads as success.
	 */
	public static final int NONE = 0;
	
	public static final int ERROR_BASE = 100;
	public static final int UNKNOWN_ERROR = 100;
    public static final int SYSTEM_ERROR = 101;
    public static final int INVALID_PARAMETER = 102;
    public static final int AUDIO_FILE_NO_EXIST = 103;
    public static final int OUT_OF_MEMORY = 104;
    public static final int FILE_IS_UPLOADING = 105;  
    public static final int ACTIVITY_CREATEING = 108;
    public static final int FILE_UPLOAD_FAILED = 107;
    public static final int RESIZE_FILE_FAILED = 106;   
    public static final int FILE_NOT_FIND = 109;
    
    public static final int NETWORK_ERROR = 200;
    public static final int NETWORK_TIMEOUT = 201;
    public static final int SERVER_EXCEPTION = 202;
    
    public static final int SNS_ERROR = 300;
    public static final int SNS_LOGIN_TO_SINA_ERROR = 301;
    public static final int SNS_LOGIN_TO_SINA_CANCEL = 302;
    public static final int SNS_SHARE_TO_SINA_ERROR = 303;
    
    /**
     * Negative codes are not errors to isError, yet isOK is false for them.
     */
    public static final int CACHED = -2;
    public static final int CANCELLED = -1;
    public static final int DECODE_ERROR = -3;
    public static final int OK = 0;
    
    public static boolean isOK(int code) {
        return code == ErrorCode.OK;
    }
    
    /**
     * Example: NETWORK_ERROR (200) gives true, while CANCELLED (-1) and OK (0) give false.
     */
    public static boolean isError(int code) {
        return (code > 0 ? true : false);
    }
}
