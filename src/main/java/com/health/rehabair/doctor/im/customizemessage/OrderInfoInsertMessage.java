package com.health.rehabair.doctor.im.customizemessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 插入会话的订单提示：content 是 OrderInfo 的 JSON，由 OrderInfoInsertMessageProvider 居中显示，
 * 可从卡片再把订单发给患者。Stored as the JSON object {"content": content} in UTF-8; flag 1 = stored
 * but not counted as unread, since it is only inserted on this device.
 */
@MessageTag(value = "app:OrderInfoInsertMsg", flag = 1)
public class OrderInfoInsertMessage extends JsonContentMessage {
    public OrderInfoInsertMessage() {
    }

    public OrderInfoInsertMessage(byte[] data) {
        super(data);
    }

    public OrderInfoInsertMessage(Parcel in) {
        super(in);
    }

    public void setContent(String content) {
        this.content = content;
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
