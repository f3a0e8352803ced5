package com.health.client.common.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 从本地视频截取一帧保存为 jpg，用作日记视频的封面。
 */
public class ExtractVideoInfoUtil {

    private final String mVideoPath;

    public ExtractVideoInfoUtil(String videoPath) {
        mVideoPath = videoPath;
    }

    /**
     * Saves the frame at timeMs (milliseconds) as "&lt;video name&gt;_&lt;timeMs&gt;.jpg" in dir, or in the
     * video's own folder when dir is empty, and returns its path; null if the video cannot be
     * read or the file cannot be written.
     */
    public String extractFrames(String dir, long timeMs) {
        if (TextUtils.isEmpty(mVideoPath)) {
            return null;
        }
        File video = new File(mVideoPath);
        File folder = TextUtils.isEmpty(dir) ? video.getParentFile() : new File(dir);
        if (folder == null || (!folder.exists() && !folder.mkdirs())) {
            return null;
        }
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            File out = new File(folder, name + "_" + timeMs + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
