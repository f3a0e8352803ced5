/*
 * Sends HTTP requests to the host from BaseConfig on a shared pool of four worker threads and
 * parses each reply with Gson into the Type the caller gives. The outcome is reduced to an int
 * code and the server's status string. The listener's onResponse runs on the worker, then deliver
 * posts to the main thread, where afterResponse runs first. After that, the result is pushed
 * through the BaseMsgLooper as a Message under the API path, preceded by a command message when
 * the token is invalid or expired or the version is too low. A cancelled id is checked on both
 * threads, and the first check that finds it removes it and stops the request there.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 与app服务器通讯的HTTP命令：请求在工作线程中发送，结果解析为调用者给出的类型。
 * onResponse 在工作线程中执行；afterResponse 与以API路径为键的消息在主线程中执行。
 */
public class HttpCommand {
    private static final String TAG = HttpCommand.class.getSimpleName();

    /**
     * These are values of the reply's top-level "status" field. Only E00000 turns into CODE_OK.
     */
    private static final String STATUS_OK = "E00000";
    private static final String STATUS_TOKEN_INVALID = "E00004";
    private static final String STATUS_TOKEN_EXPIRED = "E00005";
    private static final String STATUS_VERSION_LOW = "E00015";

    // 与 doctor ErrorCode 的取值一致
    private static final int CODE_OK = 0;
    /**
     * These codes reach the listener and Message.arg1. CODE_NETWORK_ERROR is 200, which must not
     * be confused with HTTP status 200.
     */
    private static final int CODE_INVALID_PARAMETER = 102;
    private static final int CODE_NETWORK_ERROR = 200;
    private static final int CODE_NETWORK_TIMEOUT = 201;
    private static final int CODE_SERVER_EXCEPTION = 202;

    /**
     * Both timeouts are in milliseconds: 15 s to connect and 30 s to read.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /** 请求ID在所有实例间唯一，且从不为0(BaseConstant.INVALID_REQUEST_ID) */
    private static final AtomicInteger sRequestId = new AtomicInteger(0);

    /**
     * At most four requests run at once and any others wait in the queue. The threads are daemon
     * threads, so they do not keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpCommand-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String mTaskName;
    /**
     * The Handler is bound to the main looper, so deliver runs on the main thread whichever thread
     * called run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds ids cancelled but not yet checked. It is shared by the worker and main threads, hence
     * the synchronized set.
     */
    private final Set<Integer> mCancelled = Collections.synchronizedSet(new HashSet<Integer>());

    public interface OnResponseListener {
        /** 工作线程中执行，在afterResponse之前 */
        void onResponse(int requestId, int code, Object response);

        /** 主线程中执行，在消息发送给界面之前，无论成功与否 */
        void afterResponse(int requestId, int code, Object response, Bundle args);
    }

    public HttpCommand(String taskName) {
        mTaskName = taskName;
    }

    /** 请求不需要Context：地址、令牌和版本在每次请求时从配置读取 */
    public void init(Context context) {
    }

    public void uninit() {
    }

    /** 取消的请求不再通知监听者和界面 */
    public void cancel(int requestId) {
        // This only marks the id; an HTTP exchange already under way still finishes. The mark
        // takes effect at the next check, before onResponse or before afterResponse.
        mCancelled.add(requestId);
    }

    /**
     * The args Bundle, when given, is the one passed to afterResponse, and a copy of it becomes
     * the message data.
     */
    public int runGet(String api, HashMap<String, Object> params, Type type, OnResponseListener listener, Bundle args) {
        return run("GET", api, params, null, type, listener, args);
    }

    /**
     * POST passes no args, so its messages carry only the request id and status.
     */
    public int runPost(String api, HashMap<String, Object> params, Object body, Type type, OnResponseListener listener) {
        return run("POST", api, params, body, type, listener, null);
    }

    private int run(final String method, final String api, final HashMap<String, Object> params, final Object body,
                    final Type type, final OnResponseListener listener, Bundle args) {
        // The id is taken on the calling thread and returned right away, before the request has
        // even started.
        final int requestId = sRequestId.incrementAndGet();
        final Bundle bundle = args != null ? args : new Bundle();
        // Host, token and version are read on the calling thread when run is called. A token
        // changed afterwards does not affect a request already queued.
        final BaseConfig config = BaseEngine.singleton().getConfig();
        final String host = config != null ? config.getHost() : null;
        final String token = config != null ? config.getToken() : null;
        final String version = config != null ? config.getVersionName() : null;

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object response = null;
                String status = null;
                int code;
                // A missing api or host gives code 102 without any network call, and the result is
                // still delivered.
                if (TextUtils.isEmpty(api) || TextUtils.isEmpty(host)) {
                    code = CODE_INVALID_PARAMETER;
                } else {
                    try {
                        // The URL is host, then api, then the query. For example, host H, api
                        // "/appoint/x" and params {userId: u1} give "H/appoint/x?userId=u1".
                        String json = send(method, host + api + query(params), body, token, version);
                        Gson gson = GsonUtil.createGson();
                        // The body is parsed once into a tree, so the status can be read and the
                        // same tree converted without parsing twice.
                        JsonElement element = JsonParser.parseString(json);
                        if (element.isJsonObject()) {
                            JsonObject object = element.getAsJsonObject();
                            if (object.has("status") && !object.get("status").isJsonNull()) {
                                status = object.get("status").getAsString();
                            }
                        }
                        // The body is converted whatever the status, so a listener gets the parsed
                        // reply even when the code is 202.
                        response = gson.fromJson(element, type);
                        code = STATUS_OK.equals(status) ? CODE_OK : CODE_SERVER_EXCEPTION;
                    } catch (SocketTimeoutException e) {
                        code = CODE_NETWORK_TIMEOUT;
                    } catch (IOException e) {
                        Log.w(TAG, mTaskName + " " + api + ": " + e);
                        code = CODE_NETWORK_ERROR;
                    } catch (RuntimeException e) {
                        Log.w(TAG, mTaskName + " " + api + ": " + e);
                        code = CODE_SERVER_EXCEPTION;
                    }
                }
                // This first check skips both callbacks and the messages. remove also clears the
                // mark.
                if (mCancelled.remove(requestId)) {
                    return;
                }
                if (listener != null) {
                    try {
                        // An exception thrown by the listener is logged and does not stop delivery
                        // to the main thread.
                        listener.onResponse(requestId, code, response);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "onResponse " + api, e);
                    }
                }
                deliver(requestId, api, code, status, response, listener, bundle);
            }
        });
        return requestId;
    }

    private void deliver(final int requestId, final String api, final int code, final String status,
                         final Object response, final OnResponseListener listener, final Bundle args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The second check catches a cancel that arrived after the worker finished but
                // before this runnable ran.
                if (mCancelled.remove(requestId)) {
                    return;
                }
                if (listener != null) {
                    try {
                        listener.afterResponse(requestId, code, response, args);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "afterResponse " + api, e);
                    }
                }
                BaseMsgLooper looper = BaseEngine.singleton().getMsgLooper();
                if (looper == null) {
                    return;
                }
                // Copying the Bundle means the caller's args are not changed by the keys added
                // below.
                Bundle data = new Bundle(args);
                data.putInt(BaseConstant.KEY_REQUEST_ID, requestId);
                // This key carries the server status string, for example "E00004", or null when
                // the reply had none; the numeric code is in arg1.
                data.putString(BaseConstant.KEY_ERROR_CODE, status);
                // 令牌失效先通知(登出)，再把结果交给界面
                if (STATUS_TOKEN_INVALID.equals(status) || STATUS_TOKEN_EXPIRED.equals(status)) {
                    looper.push(BaseConstant.CMD_INVALID_TOKEN, obtain(requestId, code, response, new Bundle(data)));
                } else if (STATUS_VERSION_LOW.equals(status)) {
                    looper.push(BaseConstant.CMD_VERSION_LOW, obtain(requestId, code, response, new Bundle(data)));
                }
                // The message under the API path is always sent, after any command message.
                looper.push(api, obtain(requestId, code, response, data));
            }
        });
    }

    /**
     * Field mapping in the Message: what holds the request id, arg1 the code, and obj the parsed
     * reply.
     */
    private static Message obtain(int requestId, int code, Object response, Bundle data) {
        Message msg = new Message();
        msg.what = requestId;
        msg.arg1 = code;
        msg.obj = response;
        msg.setData(data);
        return msg;
    }

    /**
     * Entries with null values are skipped. If all of them are null the result is "", and the
     * entry order follows the HashMap.
     */
    private static String query(HashMap<String, Object> params) throws IOException {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(sb.length() == 0 ? '?' : '&');
            // URLEncoder encodes keys and values as form data, so a value such as "a b" becomes
            // "a+b".
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String send(String method, String url, Object body, String token, String version) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Accept", "application/json");
            if (token != null) {
                conn.setRequestProperty(BaseConstant.REQUEST_HEAD_TOKEN, token);
            }
            if (version != null) {
                conn.setRequestProperty(BaseConstant.REQUEST_HEAD_VERSIONCODE, version);
            }
            // The timestamp is the current time in milliseconds, taken when the request is
            // actually sent rather than when run was called.
            conn.setRequestProperty(BaseConstant.REQUEST_HEAD_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            conn.setRequestProperty("appType", String.valueOf(BaseConfig.APP_CLIENT_TYPE));
            if ("POST".equals(method)) {
                // The body is serialized to JSON and encoded as UTF-8 first, so the declared
                // length counts bytes, not characters.
                byte[] bytes = GsonUtil.createGson().toJson(body).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // A fixed-length mode sends the body without buffering it whole, and exactly
                // bytes.length bytes must then be written.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int httpCode = conn.getResponseCode();
            // Any status other than 200, for example HTTP 500, becomes an IOException and so ends
            // up as CODE_NETWORK_ERROR.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + httpCode);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                // Reads the whole reply in 8 KB chunks before decoding it as UTF-8.
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // The connection is released whether the exchange succeeded or threw.
            conn.disconnect();
        }
    }
}
