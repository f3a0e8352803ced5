// Stand-in for RongCloud IMKit 2.x: io.rong.imkit.widget.provider.TextMessageItemProvider.
// Not the library's code; written from the app's callers only. Draws a TextMessage row as a
// rounded bubble (green when sent, white when received); RongIM registers it by itself.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Unlike the IMKit provider, which inflates its own row layout and handles emoji and links, this
 * stub builds a plain TextView in code with a flat rounded bubble.
 */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        float dp = context.getResources().getDisplayMetrics().density;
        view.setPadding((int) (12 * dp), (int) (8 * dp), (int) (12 * dp), (int) (8 * dp));
        view.setMaxWidth((int) (260 * dp));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(Color.BLACK);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(6 * dp);
        view.setBackground(bubble);
        return view;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        TextView view = (TextView) v;
        view.setText(content.getContent());
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        ((GradientDrawable) view.getBackground()).setColor(sent ? 0xFFA8E27A : Color.WHITE);
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
