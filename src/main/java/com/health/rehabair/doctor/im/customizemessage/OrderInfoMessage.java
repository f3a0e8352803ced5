package com.health.rehabair.doctor.im.customizemessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 订单消息：content 是订单的 JSON，由 OrderInfoMessageProvider 解析为 OrderSummary 显示成订单卡片。
 * Sent as the JSON object {"content": content} in UTF-8; flag 3 = stored and counted as unread.
 */
@MessageTag(value = "app:OrderInfoMsg", flag = 3)
public class OrderInfoMessage extends JsonContentMessage {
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

    public OrderInfoMessage(byte[] data) {
        super(data);
    }

    public OrderInfoMessage(Parcel in) {
        super(in);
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
