// Stand-in for JCVideoPlayer 4.x: fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard.
// Not the library's code; written from the app's callers only: the player with a title line (the
// first of setUp's objects, when it is text) at the top.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {
    public TextView titleTextView;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleTextView.setPadding(pad, pad, pad, pad);
        addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        boolean ok = super.setUp(url, screen, objects);
        CharSequence title = objects != null && objects.length > 0 && objects[0] instanceof CharSequence
                ? (CharSequence) objects[0] : null;
        titleTextView.setText(title);
        titleTextView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        return ok;
    }
}
