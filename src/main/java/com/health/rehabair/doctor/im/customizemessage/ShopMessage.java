package com.health.rehabair.doctor.im.customizemessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 商品消息：content 是 SendMessageUtil 写入的 JSON（custom_data 为商品 JSON,
 * customizeMessageType 为 "1"），由 ShopMessageProvider 经 CustomMessageUtil 解析显示。
 * Sent as the JSON object {"content": content} in UTF-8; flag 3 = stored and counted as unread.
 */
@MessageTag(value = "app:ShopMsg", flag = 3)
public class ShopMessage extends JsonContentMessage {
    public ShopMessage() {
    }

    public ShopMessage(byte[] data) {
        super(data);
    }

    public ShopMessage(Parcel in) {
        super(in);
    }

    public void setContent(String content) {
        this.content = content;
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
