// Stand-in for RongCloud IMKit 2.x: io.rong.imkit.widget.provider.IContainerItemProvider.
// Not the vendor's code; written from the app's callers only. A provider builds and fills the view
// of one chat row; MessageProvider is the base for rows showing one message content class.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    /** Creates the row view. */
    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        /** Fills {@code v} (made by newView) with {@code content}. */
        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** Text that stands for the message in the conversation list. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        /** Long press on a row; does nothing unless overridden. */
        public void onItemLongClick(View view, int position, T content, UIMessage message) {
        }

        /** Entry point for a long press; passes the row's content on to {@link #onItemLongClick}. */
        @SuppressWarnings("unchecked")
        public void onItemLongClickAction(View view, int position, UIMessage data) {
            onItemLongClick(view, position, (T) data.getContent(), data);
        }
    }
}
