// Stand-in for PictureSelector 2.x: com.luck.picture.lib.PictureSelector.
// Not the library's code; written from the app's callers only. openGallery(..)...forResult(code)
// opens the system picker; obtainMultipleResult turns the picker's result into LocalMedia items
// (content:// items are copied into the cache folder of PictureFileUtils). The external previews
// show an image pager or a video in a full-screen dialog.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PictureSelector {
    final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    /** The result goes to the fragment's onActivityResult. */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.requireActivity(), fragment);
    }

    /** kind: PictureMimeType.ofAll() or ofImage() (2 for videos only). */
    public PictureSelectionModel openGallery(int kind) {
        return new PictureSelectionModel(this, kind);
    }

    void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    // ---- result ----

    /**
     * The items of a picker result: the selectionMedia of the last forResult first, then each
     * picked uri (getClipData, else getData) that is an image or video of the asked kind, up to
     * maxSelectNum. Images get width/height, cutPath when cropping and compressPath when compressing.
     * The options are used up by this call; without a forResult before it, items get no crop or compression.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // The options come from a static field that the last forResult sets and this line clears.
        // A second call for the same result therefore gets no earlier selection, kind filter,
        // count limit, crop or compression. The library's obtainMultipleResult instead reads the
        // list that its own picker screen put into the result Intent's extras.
        PictureSelectionModel cfg = PictureSelectionModel.last;
        PictureSelectionModel.last = null;
        List<LocalMedia> result = new ArrayList<>();
        if (cfg != null && cfg.selected != null) {
            result.addAll(cfg.selected);
        }
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = cfg != null && cfg.maxSelectNum > 0 ? cfg.maxSelectNum : Integer.MAX_VALUE;
        for (Uri uri : uris) {
            if (result.size() >= max) {
                break;
            }
            LocalMedia media = toMedia(cfg, uri);
            if (media != null && !hasPath(result, media.getPath())) {
                result.add(media);
            }
        }
        return result;
    }

    private static boolean hasPath(List<LocalMedia> list, String path) {
        for (LocalMedia m : list) {
            if (path.equals(m.getPath())) {
                return true;
            }
        }
        return false;
    }

    private static LocalMedia toMedia(PictureSelectionModel cfg, Uri uri) {
        Context ctx = cfg != null ? cfg.context : null;
        String scheme = uri.getScheme();
        File file;
        String mime = null;
        String shootTime = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            file = new File(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme) && ctx != null) {
            ContentResolver cr = ctx.getContentResolver();
            mime = cr.getType(uri);
            String name = null;
            try (Cursor c = cr.query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int n = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = n >= 0 ? c.getString(n) : null;
                    int t = c.getColumnIndex("datetaken");
                    if (t >= 0 && !c.isNull(t) && c.getLong(t) > 0) {
                        shootTime = String.valueOf(c.getLong(t) / 1000);
                    }
                }
            } catch (Exception ignored) {
                // no metadata: the copy's name and time are used
            }
            if (name == null || name.contains("/")) {
                name = uri.getLastPathSegment() != null ? uri.getLastPathSegment().replace('/', '_') : "media";
            }
            file = new File(PictureFileUtils.getCacheDir(ctx), System.currentTimeMillis() + "_" + name);
            try (InputStream in = cr.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    return null;
                }
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; ) {
                    out.write(buf, 0, r);
                }
            } catch (Exception e) {
                file.delete();
                return null;
            }
        } else {
            return null;
        }
        if (!file.isFile()) {
            return null;
        }
        String path = file.getAbsolutePath();
        if (mime == null || mime.equals("application/octet-stream")) {
            mime = mimeFromName(file.getName());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (mime == null || mime.startsWith("image")) {
            BitmapFactory.decodeFile(path, bounds);
            if (mime == null) {
                mime = bounds.outMimeType;
            }
        }
        if (mime == null || !(mime.startsWith("image") || mime.startsWith("video"))) {
            return null;
        }
        int kind = PictureMimeType.pictureToVideo(mime);
        if (cfg != null && cfg.kind != PictureMimeType.ofAll() && cfg.kind != kind) {
            return null;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setPictureType(mime);
        media.setMimeType(kind);
        media.setSize(file.length());
        media.setShootTime(shootTime != null ? shootTime : String.valueOf(file.lastModified() / 1000));
        if (kind == 1) {
            media.setWidth(Math.max(bounds.outWidth, 0));
            media.setHeight(Math.max(bounds.outHeight, 0));
            if (cfg != null && cfg.enableCrop) {
                media.setCutPath(crop(ctx, path, cfg.aspectX, cfg.aspectY));
            }
            if (cfg != null && cfg.compress) {
                String src = media.getCutPath() != null ? media.getCutPath() : path;
                media.setCompressPath(compress(ctx, src, cfg.minimumCompressSizeKb));
            }
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                media.setWidth(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                media.setHeight(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                media.setDuration(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (Exception ignored) {
                // unreadable video: sizes stay 0
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing to free
                }
            }
            long seconds = media.getDuration() / 1000;
            if (cfg != null && media.getDuration() > 0 && (seconds < cfg.videoMinSecond
                    || (cfg.videoMaxSecond > 0 && seconds > cfg.videoMaxSecond))) {
                return null;
            }
        }
        return media;
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String mimeFromName(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
            case "heic":
                return "image/" + ext;
            case "mp4":
            case "webm":
                return "video/" + ext;
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "mov":
                return "video/quicktime";
            case "avi":
                return "video/x-msvideo";
            default:
                return URLConnection.guessContentTypeFromName(name);
        }
    }

    /** Decodes an image, scaled down by powers of two until its long side is at most maxSide. */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    private static String save(Context ctx, Bitmap bitmap, String prefix, int quality) {
        File out = new File(PictureFileUtils.getCacheDir(ctx), prefix + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** The centre part of the image with the aspect ratio x:y (the whole image when no ratio is set). */
    private static String crop(Context ctx, String path, int x, int y) {
        // Cropping here takes the centred x:y part of the image with no screen for the user, for
        // example a 4000x3000 image at 1:1 becomes its middle 3000x3000, and a picture decoded
        // smaller than 2048 on its long side is saved as a JPEG. The library instead lets the user
        // crop each picked image on its own crop screen.
        if (ctx == null || x <= 0 || y <= 0) {
            return path;
        }
        Bitmap b = decode(path, 2048);
        if (b == null) {
            return path;
        }
        int w = b.getWidth();
        int h = b.getHeight();
        int cw = w;
        int ch = (int) ((long) w * y / x);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * x / y);
        }
        Bitmap cut = Bitmap.createBitmap(b, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
        String saved = save(ctx, cut, "crop_", 90);
        return saved != null ? saved : path;
    }

    /** A JPEG re-encode (long side at most 1600 px) of images larger than minKb; smaller ones keep their path. */
    private static String compress(Context ctx, String path, int minKb) {
        if (ctx == null || new File(path).length() <= minKb * 1024L) {
            return path;
        }
        Bitmap b = decode(path, 1600);
        String saved = b != null ? save(ctx, b, "compress_", 80) : null;
        return saved != null ? saved : path;
    }

    // ---- previews ----

    /** Shows the images of the list full screen from the one at position; tap the left/right third to page, the middle to close. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        final List<String> paths = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < medias.size(); i++) {
            LocalMedia m = medias.get(i);
            if (PictureMimeType.pictureToVideo(m.getPictureType()) == 1 && m.getPath() != null) {
                if (i == position) {
                    start = paths.size();
                }
                paths.add(m.getPath());
            }
        }
        if (paths.isEmpty()) {
            return;
        }
        // The images are shown in a full-screen dialog that changes page on a tap in the left or
        // right third and closes on a tap in the middle. The library instead opens its own preview
        // activity, where the user swipes between pages.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        final ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView index = new TextView(activity);
        index.setTextColor(Color.WHITE);
        index.setPadding(0, 24, 0, 0);
        root.addView(index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        final int[] current = {start};
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                Glide.with(activity).load(paths.get(current[0])).into(image);
                index.setText((current[0] + 1) + "/" + paths.size());
            }
        };
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float third = v.getWidth() / 3f;
                    if (event.getX() < third && current[0] > 0) {
                        current[0]--;
                        show.run();
                    } else if (event.getX() > 2 * third && current[0] < paths.size() - 1) {
                        current[0]++;
                        show.run();
                    } else if (event.getX() >= third && event.getX() <= 2 * third) {
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });
        dialog.setContentView(root);
        show.run();
        dialog.show();
    }

    /** Plays the video (file path or URL) full screen with media controls. */
    public void externalPictureVideo(String path) {
        // The video plays in a full-screen dialog with a VideoView, and dismissing the dialog
        // stops playback. The library instead starts its own video player activity.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        final VideoView video = new VideoView(activity);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        MediaController controller = new MediaController(activity);
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                video.start();
            }
        });
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                video.stopPlayback();
            }
        });
        dialog.setContentView(root);
        video.setVideoPath(path);
        dialog.show();
    }
}
