package com.health.rehabair.doctor.im.customizemessage;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 自定义消息的共同部分：一个 content 字符串，编码为 UTF-8 的 JSON 对象 {"content": content}，
 * 在 Parcel 中只写 content. Each subclass carries its own @MessageTag and CREATOR.
 */
public abstract class JsonContentMessage extends MessageContent {
    private static final String TAG = "JsonContentMessage";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected String content;

    protected JsonContentMessage() {
    }

    /**
     * 从收到的 JSON 字节中解析消息内容; bytes that are not such JSON leave the content null.
     */
    protected JsonContentMessage(byte[] data) {
        super(data);
        try {
            content = new JSONObject(new String(data, UTF_8)).optString("content", null);
        } catch (JSONException | NullPointerException e) {
            Log.d(TAG, "decode: " + e.getMessage());
        }
    }

    protected JsonContentMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            Log.e(TAG, "encode: " + e.getMessage());
        }
        return json.toString().getBytes(UTF_8);
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }
}
