// Stand-in for RongCloud IMLib 2.x: io.rong.imlib.model.MessageContent.
// Not the vendor's code; written from the app's callers only. Base of every message body: a
// subclass encodes itself to bytes with encode(), decodes in its (byte[]) constructor, and is
// Parcelable (subclasses write and read their own fields).
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    /** For subclasses built from fields or from a Parcel. */
    protected MessageContent() {
    }

    /**
     * For subclasses built from received bytes. The base class keeps no fields, so the subclass
     * decodes {@code data} itself.
     */
    public MessageContent(byte[] data) {
    }

    /** The message body as bytes to send. */
    public abstract byte[] encode();
}
