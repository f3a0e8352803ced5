/*
 * Defines a chat message type tagged "app:custom" whose whole payload is one content string,
 * carried as a UTF-8 JSON object with a "content" key. encode builds that object when the message
 * goes out. The byte-array constructor reads it back, and keeps the string passed in whenever the
 * JSON has no such key or parsing throws JSONException.
 */
package com.health.rehabair.doctor.im.customizemessage;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:custom", flag = 3)
@SuppressLint("ParcelCreator")
public class CustomizeMessage extends MessageContent {
    /**
     * Payload text. Android's JSONObject.put drops a key whose value is null, so a null content
     * encodes as {}.
     */
    private String content;

    /**
     * 将消息内容编码为 UTF-8 的 JSON 字节
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();

        try {
            json.put("content", content);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            return json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从收到的 JSON 字节中解析消息内容
     */
    public CustomizeMessage(byte[] data, String cont) {
        super(data);
        this.content = cont;

        String st = null;
        try {
            st = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            JSONObject jsonObj = new JSONObject(st);
            // For example, data {"content":"hi"} with cont "x" yields "hi", while data {} keeps
            // "x".
            if (jsonObj.has("content")) this.content = jsonObj.optString("content");

        } catch (JSONException e) {
            Log.d("CustomizeMessage", e.getMessage());
        }

    }

    /**
     * 从 Parcel 中读取消息内容
     */
    public CustomizeMessage(Parcel in) {
        // Reads only the content string from the parcel.
        content = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


}
