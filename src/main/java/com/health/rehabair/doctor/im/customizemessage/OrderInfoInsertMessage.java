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
 * 插入会话的订单提示：content 是 OrderInfo 的 JSON，由 OrderInfoInsertMessageProvider 居中显示，
 * 可从卡片再把订单发给患者。Stored as the JSON object {"content": content} in UTF-8; flag 1 = stored
 * but not counted as unread, since it is only inserted on this device.
 */
@MessageTag(value = "app:OrderInfoInsertMsg", flag = 1)
public class OrderInfoInsertMessage extends MessageContent {
    private static final String TAG = "OrderInfoInsertMessage";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;

    public OrderInfoInsertMessage() {
    }

    /**
     * 从 JSON 字节中解析消息内容; bytes that are not such JSON leave the content null.
     */
    public OrderInfoInsertMessage(byte[] data) {
        super(data);
        try {
            content = new JSONObject(new String(data, UTF_8)).optString("content", null);
        } catch (JSONException | NullPointerException e) {
            Log.d(TAG, "decode: " + e.getMessage());
        }
    }

    public OrderInfoInsertMessage(Parcel in) {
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

    public static final Creator<OrderInfoInsertMessage> CREATOR = new Creator<OrderInfoInsertMessage>() {
        @Override
        public OrderInfoInsertMessage createFromParcel(Parcel source) {
            return new OrderInfoInsertMessage(source);
        }

        @Override
        public OrderInfoInsertMessage[] newArray(int size) {
            return new OrderInfoInsertMessage[size];
        }
    };
}
