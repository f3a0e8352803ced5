package com.health.rehabair.doctor.im.customizemessage;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 商品消息：content 是 SendMessageUtil 写入的 JSON（custom_data 为商品 JSON,
 * customizeMessageType 为 "1"），由 ShopMessageProvider 经 CustomMessageUtil 解析显示。
 * Sent as the JSON object {"content": content} in UTF-8; flag 3 = stored and counted as unread.
 */
@MessageTag(value = "app:ShopMsg", flag = 3)
public class ShopMessage extends MessageContent {
    private static final String TAG = "ShopMessage";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;

    public ShopMessage() {
    }

    /**
     * 从收到的 JSON 字节中解析消息内容; bytes that are not such JSON leave the content null.
     */
    public ShopMessage(byte[] data) {
        super(data);
        try {
            content = new JSONObject(new String(data, UTF_8)).optString("content", null);
        } catch (JSONException | NullPointerException e) {
            Log.d(TAG, "decode: " + e.getMessage());
        }
    }

    public ShopMessage(Parcel in) {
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

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    public static final Creator<ShopMessage> CREATOR = new Creator<ShopMessage>() {
        @Override
        public ShopMessage createFromParcel(Parcel source) {
            return new ShopMessage(source);
        }

        @Override
        public ShopMessage[] newArray(int size) {
            return new ShopMessage[size];
        }
    };
}
