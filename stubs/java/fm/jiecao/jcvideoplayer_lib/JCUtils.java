// Stand-in for JCVideoPlayer 4.x: fm.jiecao.jcvideoplayer_lib.JCUtils.
// Not the library's code; written from the app's callers only.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

public class JCUtils {
    /** The AppCompatActivity the context is or wraps, or null. */
    public static AppCompatActivity getAppCompActivity(Context context) {
        while (context != null) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
