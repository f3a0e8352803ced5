/*
 * Files are uploaded to object storage with an HTTP PUT, signed when the server has issued
 * credentials. initOss sends a GET through the engine's HttpCommand, and its listener stores the
 * returned token in the static sToken and may replace BaseConstant.OSS_URL_HEAD. Each later
 * uploadFileToOss call reads that token and runs put on one background thread. put picks the URL
 * and streams the file, and when a token exists sign adds the date and authorization headers. The
 * token is read when the upload is requested, so initOss must already have succeeded for that
 * upload to be signed.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.HttpCommand;
import com.jalvofen.health.core.domain.common.InfoRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对象存储(OSS)上传。initOss 向服务器请求上传凭证(CommonAPI.API_OSS_TOKEN_GET)，回复以该路径为键
 * 发给界面；界面收到成功回复后调用 uploadFileToOss，把文件 PUT 到 endpoint + 目录 + 文件名，即之后
 * 读取它的地址(BaseConstant.OSS_URL_HEAD + 目录 + 文件名，endpoint 为空时就用它)。
 * Results come back through OnUploadListener on the main thread.
 */
public class UploadUtil {

    private static final String TAG = UploadUtil.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 上传一个接一个地进行 */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper when the class loads, so the upload thread can post to it.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** 最近一次成功取得的凭证；没有时上传不带签名 */
    private static volatile OssToken sToken;

    /**
     * This is read once per uploadFileToOss call, so changing it later does not affect uploads
     * already queued.
     */
    private OnUploadListener mOnUploadListener;

    public interface OnUploadListener {
        /**
         * The file is stored at OSS_URL_HEAD + bucketKeyHead + objKey; objExtend is what was
         * passed to uploadFileToOss.
         */
        void uploadSuccess(String bucketKeyHead, String objKey, Object objExtend);

        void uploadFail();
    }

    /**
     * 上传凭证，/oss/token/get 回复的 info。endpoint is the base URL that object keys are appended
     * to; bucket only enters the signature. With accessKeyId and accessKeySecret the upload is
     * signed the OSS way ("Authorization: OSS id:signature", securityToken in
     * x-oss-security-token).
     */
    public static class OssToken {
        /**
         * Used as the upload base when not empty; otherwise put falls back to
         * BaseConstant.OSS_URL_HEAD.
         */
        public String endpoint;
        public String bucket;
        /**
         * Both keys are needed: if either is empty, sign still sends Date and the security token
         * but no Authorization header.
         */
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        public String expiration;
        /**
         * When not empty, a good token reply copies it into BaseConstant.OSS_URL_HEAD, which
         * changes both the read address and the fallback endpoint.
         */
        public String urlHead;
    }

    public void setOnUploadListener(OnUploadListener listener) {
        mOnUploadListener = listener;
    }

    /**
     * Requests an upload token and returns the request id (BaseConstant.INVALID_REQUEST_ID when
     * the engine is not ready). A good reply is kept for the following uploads before the
     * screens get the message.
     */
    public static int initOss(Context context) {
        HttpCommand command = BaseEngine.singleton().getHttpCommand();
        if (command == null) {
            return BaseConstant.INVALID_REQUEST_ID;
        }
        // onResponse is empty, so all handling of the reply happens in afterResponse.
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object response, Bundle args) {
                // Only code 0 with an InfoRes whose info is an OssToken replaces sToken; any other
                // reply leaves the previous token in place.
                if (code == 0 && response instanceof InfoRes) {
                    Object info = ((InfoRes<?>) response).getInfo();
                    if (info instanceof OssToken) {
                        // The token is stored even when it has no urlHead, in which case
                        // OSS_URL_HEAD keeps its current value.
                        sToken = (OssToken) info;
                        if (!TextUtils.isEmpty(sToken.urlHead)) {
                            BaseConstant.OSS_URL_HEAD = sToken.urlHead;
                        }
                    }
                }
            }
        };
        return command.runGet(CommonAPI.API_OSS_TOKEN_GET, null,
                new TypeToken<InfoRes<OssToken>>() {}.getType(), listener, null);
    }

    /**
     * Uploads the local file filePath as bucketKeyHead + objKey (e.g. "health/album/photo/" +
     * "abc.jpg") and reports to the listener; a missing file or any HTTP status other than 2xx is
     * a failure.
     */
    public void uploadFileToOss(Context context, final String bucketKeyHead, final String objKey,
                                final String filePath, final Object objExtend) {
        // Listener and token are captured here on the calling thread, so a later
        // setOnUploadListener call or token refresh does not touch this upload.
        final OnUploadListener listener = mOnUploadListener;
        final OssToken token = sToken;
        // The single thread runs queued uploads one at a time, so a slow one delays every upload
        // after it for up to the timeouts set in put.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // No separator is inserted, so bucketKeyHead must carry its own trailing slash if
                // one is wanted.
                final boolean ok = put(token, bucketKeyHead + objKey, filePath);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener the result is dropped, although the upload has already
                        // run.
                        if (listener == null) {
                            return;
                        }
                        if (ok) {
                            listener.uploadSuccess(bucketKeyHead, objKey, objExtend);
                        } else {
                            listener.uploadFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the upload thread and blocks on the network. Every failure becomes false instead of
     * an exception, so the caller only needs the boolean.
     */
    private static boolean put(OssToken token, String objectKey, String filePath) {
        // isFile rejects directories and missing paths before any connection is opened.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            Log.w(TAG, "no file to upload: " + filePath);
            return false;
        }
        File file = new File(filePath);
        // With no token or an empty endpoint, the read address serves as the upload base.
        String endpoint = token != null && !TextUtils.isEmpty(token.endpoint) ? token.endpoint : BaseConstant.OSS_URL_HEAD;
        // Adds a slash only when one is missing, so the object key always starts a new path
        // segment.
        if (!endpoint.endsWith("/")) {
            endpoint += "/";
        }
        // Guessed from the file extension, so a .jpg name gives image/jpeg. The same value is both
        // sent and signed, so the two always agree.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(endpoint + objectKey).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // Allows 15 s to connect and 60 s between reads of the reply.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(60 * 1000);
            // Content-Length is taken from the file size and the body is streamed without
            // buffering. If the file length changes during the upload, the write fails and the
            // upload counts as failed.
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Content-Type", contentType);
            // Headers must be set before getOutputStream is called, which is why signing happens
            // at this point.
            if (token != null) {
                sign(conn, token, contentType, objectKey);
            }
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The streams are closed even when a write throws; the exception then reaches the
                // catch and the result is false.
                in.close();
                out.close();
            }
            // getResponseCode completes the exchange. Dividing by 100 keeps the hundreds digit, so
            // 200 and 204 pass while 403 gives 4 and fails.
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                Log.w(TAG, "upload " + objectKey + ": HTTP " + status);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "upload " + objectKey + ": " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sets Date, x-oss-security-token and, with a key pair, the OSS header signature:
     * base64(hmac-sha1(secret, "PUT\n\n" + type + "\n" + date + "\n" + oss headers + "/bucket/key")).
     */
    private static void sign(HttpURLConnection conn, OssToken token, String contentType, String objectKey) throws Exception {
        // Locale.US keeps English day and month names whatever the device language. The date is
        // formatted once because the same string goes into both the header and the signed text.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        conn.setRequestProperty("Date", date);
        // The security token is the only x-oss header that is signed, and it is included only when
        // present, followed by a newline.
        String ossHeaders = "";
        if (!TextUtils.isEmpty(token.securityToken)) {
            conn.setRequestProperty("x-oss-security-token", token.securityToken);
            ossHeaders = "x-oss-security-token:" + token.securityToken + "\n";
        }
        if (TextUtils.isEmpty(token.accessKeyId) || TextUtils.isEmpty(token.accessKeySecret)) {
            return;
        }
        // With bucket "b" and key "k/a.jpg" the resource is "/b/k/a.jpg"; with no bucket it is
        // "/k/a.jpg".
        String resource = "/" + (TextUtils.isEmpty(token.bucket) ? "" : token.bucket + "/") + objectKey;
        // No Content-MD5 header is sent, so its slot between PUT and the content type stays empty.
        String toSign = "PUT\n\n" + contentType + "\n" + date + "\n" + ossHeaders + resource;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(token.accessKeySecret.getBytes(UTF8), "HmacSHA1"));
        // NO_WRAP keeps the base64 on one line, because a line break inside a header value would
        // corrupt the request.
        String signature = Base64.encodeToString(mac.doFinal(toSign.getBytes(UTF8)), Base64.NO_WRAP);
        conn.setRequestProperty("Authorization", "OSS " + token.accessKeyId + ":" + signature);
    }
}
