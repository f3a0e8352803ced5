// Stand-in for JCVideoPlayer 4.x: fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.
// Not the library's code; written from the app's callers only. A FrameLayout with a VideoView, a
// thumbnail over it and a start button; the start button plays the url given to setUp (only one
// player plays at a time), a tap on a playing video pauses it. startFullscreen puts a new player
// over the whole activity; backPress takes it away again.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class JCVideoPlayer extends FrameLayout {
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    private static JCVideoPlayer playingPlayer;
    private static JCVideoPlayer fullscreenPlayer;

    public ImageView thumbImageView;
    public ImageView startButton;
    protected final VideoView videoView;
    protected String url;
    protected int currentScreen;
    protected Object[] objects;
    private boolean prepared;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingPlayer == JCVideoPlayer.this && prepared) {
                    videoView.start();
                    startButton.setVisibility(GONE);
                } else {
                    startVideo();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingPlayer == JCVideoPlayer.this && videoView.isPlaying()) {
                    videoView.pause();
                    startButton.setVisibility(VISIBLE);
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playingPlayer == JCVideoPlayer.this) {
                    videoView.start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                return true;
            }
        });
    }

    /** Keeps the url, the screen kind and the extra objects (the first one is the title); false for an empty url. */
    public boolean setUp(String url, int screen, Object... objects) {
        release();
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        return !TextUtils.isEmpty(url);
    }

    /** Plays the url; the player that was playing stops. */
    protected void startVideo() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playingPlayer != null && playingPlayer != this) {
            playingPlayer.release();
        }
        playingPlayer = this;
        prepared = false;
        thumbImageView.setVisibility(GONE);
        startButton.setVisibility(GONE);
        videoView.setVideoPath(url);
    }

    /** Stops playback and shows the thumbnail and start button again. */
    protected void release() {
        videoView.stopPlayback();
        prepared = false;
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        if (playingPlayer == this) {
            playingPlayer = null;
        }
    }

    /** A new player of the given class over the whole activity, playing url at once. */
    public static void startFullscreen(Context context, Class playerClass, String url, Object... objects) {
        Activity activity = JCUtils.getAppCompActivity(context);
        for (Context c = context; activity == null && c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                activity = (Activity) c;
            }
        }
        if (activity == null) {
            return;
        }
        JCVideoPlayer player;
        try {
            player = (JCVideoPlayer) playerClass.getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + playerClass, e);
        }
        quitFullscreen();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(player, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenPlayer = player;
        player.setUp(url, SCREEN_WINDOW_FULLSCREEN, objects);
        player.startVideo();
    }

    /** Closes the full-screen player if there is one; true when it did. */
    public static boolean backPress() {
        return quitFullscreen();
    }

    private static boolean quitFullscreen() {
        JCVideoPlayer player = fullscreenPlayer;
        if (player == null) {
            return false;
        }
        fullscreenPlayer = null;
        player.release();
        if (player.getParent() instanceof ViewGroup) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        return true;
    }

    /** Stops the playing player and the full-screen one. */
    public static void releaseAllVideos() {
        if (playingPlayer != null) {
            playingPlayer.release();
        }
        if (fullscreenPlayer != null) {
            fullscreenPlayer.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (playingPlayer == this) {
            release();
        }
        if (fullscreenPlayer == this) {
            fullscreenPlayer = null;
        }
        super.onDetachedFromWindow();
    }
}
