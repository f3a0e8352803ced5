/*
 * Plays one video, whose path comes from the "video_path" intent extra, in a full-screen player.
 * onCreate hides the status bar and makes the window full screen, prepares the embedded player
 * with the path and a thumbnail loaded by Glide, then opens the player's full-screen mode and
 * presses its start button so playback begins without a tap. Back goes to the player first, and
 * pausing the screen releases all players.
 */
package com.health.client.common;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class PictureVideoPlayActivity2 extends AppCompatActivity implements View.OnClickListener {
    private ImageView picture_thumb;
    private VideoView mVideoView;
    private MediaController mMediaController;
    private int mPositionWhenPaused = -1;
    private ProgressBar iv_progress;
    private ImageView iv_play;
    private ImageView picture_left_back;
    String videoUrl = "https://txmov2.a.yximgs.com/upic/2017/06/22/23/BMjAxNzA2MjIyMzEyMThfNzAyMzQ4Ml8yNDU3OTA1MjA1XzJfMw==_b.mp4";
    String video_path = "";
    private JCVideoPlayerStandard mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent status bar needs API 21, so the layout flags and colour are set only
        // from that version on; the window-level full-screen flag below applies on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        JCUtils.getAppCompActivity(this).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.picture_activity_video_play2);

        video_path = getIntent().getStringExtra("video_path");

        mPlayer = (JCVideoPlayerStandard) findViewById(R.id.player_list_video);
        // The thumbnail is loaded only if setUp accepted the path.
        boolean setUp = mPlayer.setUp(video_path, 0, "");
        if (setUp) {
            Glide.with(this).load(video_path).into(mPlayer.thumbImageView);
        }

        JCVideoPlayerStandard.startFullscreen(this, JCVideoPlayerStandard.class, video_path, "");
        mPlayer.startButton.performClick();

    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the key itself, such as by leaving full
        // screen, and the activity then stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback once the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button's id comes from the picture library's resources, so only a view carrying
        // that library id closes the screen.
        if (id == com.luck.picture.lib.R.id.picture_left_back) {
            finish();
        }
    }
}
