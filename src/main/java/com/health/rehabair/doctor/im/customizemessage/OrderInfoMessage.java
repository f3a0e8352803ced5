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
 * 订单消息：content 是订单的 JSON，由 OrderInfoMessageProvider 解析为 OrderSummary 显示成订单卡片。
 * Sent as the JSON object {"content": content} in UTF-8; flag 3 = stored and counted as unread.
 */
@MessageTag(value = "app:OrderInfoMsg", flag = 3)
public class OrderInfoMessage extends MessageContent {
    private static final String TAG = "OrderInfoMessage";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;

    private OrderInfoMessage() {
    }

    /**
     * 用订单 JSON 生成一条订单消息
     */
    public static OrderInfoMessage obtain(String content) {
        OrderInfoMessage message = new OrderInfoMessage();
        message.content = content;
        return message;
    }

    /**
     * 从收到的 JSON 字节中解析消息内容; bytes that are not such JSON leave the content null.
     */
    public OrderInfoMessage(byte[] data) {
        super(data);
        try {
            content = new JSONObject(new String(data, UTF_8)).optString("content", null);
        } catch (JSONException | NullPointerException e) {
            Log.d(TAG, "decode: " + e.getMessage());
        }
    }

    public OrderInfoMessage(Parcel in) {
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

    public static final Creator<OrderInfoMessage> CREATOR = new Creator<OrderInfoMessage>() {
        @Override
        public OrderInfoMessage createFromParcel(Parcel source) {
            return new OrderInfoMessage(source);
        }

        @Override
        public OrderInfoMessage[] newArray(int size) {
            return new OrderInfoMessage[size];
        }
    };
}
