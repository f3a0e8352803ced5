/*
 * Wraps android.util.Log so each level is written only when its bit is set in the Utils.LOG_LEVEL
 * mask, optionally appending the caller's class, method, file and line; debug output also needs
 * Utils.isDebug(). It also shows short toasts through one shared Toast, so a new message replaces
 * the previous one instead of queuing behind it.
 */
package com.health.rehabair.doctor.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class PTLog {

	/**
	 * Bit flags tested against Utils.LOG_LEVEL; a mask of 0x1014 enables INFO and ERROR with
	 * caller location and silences the other levels.
	 */
	private final static int DEBUG = 0x0002;
	private final static int VERBOSE = 0x0001;
	private final static int INFO = 0x0004;
	private final static int WARN = 0x0008;
	private final static int ERROR = 0x0010;

	//附加调用位置信息
	private final static int TRACE_INFO = 0x1000;

	//获得输出log的定位类  
	public static String getTraceInfo() {
		StringBuffer sb = new StringBuffer();

		// Index 0 is this method and index 1 the PTLog level method, so index 2 is the code that
		// called PTLog; when this is called directly, index 2 is the caller's caller instead.
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		int stackLen = stacks.length;
		if (stackLen <= 2) {
			return "";
		}

		sb.append("   {");
		sb.append("at ").append(stacks[2].getClassName()).append(".")
				.append(stacks[2].getMethodName()).append("("+stacks[2].getFileName()+":")
				.append(stacks[2].getLineNumber());
		sb.append(")}");
		return sb.toString();
	}
	
	public static void i(String tag, String msg) { 
		if ((Utils.LOG_LEVEL & INFO) != INFO) {
			return;
		};
		if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
			Log.i(tag, msg + getTraceInfo());  
		} else { 
			Log.i(tag, msg);
		} 
	}
	
	public static void d(String tag, String msg) { 
		if(!Utils.isDebug()) {
			return;
		}
		if ((Utils.LOG_LEVEL & DEBUG) != DEBUG) {
			return;
		};
		
		if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
			Log.d(tag, msg + getTraceInfo());
		} else { 
			Log.d(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if ((Utils.LOG_LEVEL & VERBOSE) != VERBOSE) {
			return;
		};
		if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
			Log.v(tag, msg + getTraceInfo());
		} else { 
			Log.v(tag, msg);
		}
		
	}
	
	public static void e(String tag, String msg) {
		if ((Utils.LOG_LEVEL & ERROR) != ERROR) {
			return;
		};
		if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
			Log.e(tag, msg + getTraceInfo());
		} else { 
			Log.e(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if ((Utils.LOG_LEVEL & WARN) != WARN) {
			return;
		};
		if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
			Log.w(tag, msg + getTraceInfo());
		} else { 
			Log.w(tag, msg);
		}
	}

    /**
     * Must run on a thread with a Looper, normally the main thread, because Toast.makeText
     * requires one.
     */
    public static void showToast(final Context context, final String str){
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            toast.show();
    }

    /**
     * 单个实例 实现多次弹出后后面的覆盖前面的，避免长时间等待 只需将这个单个实例的地方其他地方是创建方式改为PTLog.showToast(this,"xxxx")
     */
    private static Toast toast;
}
