// Stand-in for PictureSelector 2.x: com.luck.picture.lib.PictureSelectionModel.
// Not the library's code; written from the app's callers only. Collects the options of one
// PictureSelector.create(..).openGallery(..)...forResult(code) chain; forResult opens the system
// picker (ACTION_GET_CONTENT). The options of the library's own picker screen (theme, span count,
// preview, zoom, glide size, camera button, video recording, rotate/scale while cropping) and the
// minimum count are accepted and have no effect with the system picker; max count, video seconds,
// crop ratio and compression are applied by PictureSelector.obtainMultipleResult.
package com.luck.picture.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelectionModel {
    /** Options of the last chain that reached forResult; read by obtainMultipleResult. */
    static PictureSelectionModel last;

    final PictureSelector selector;
    final Context context;
    final int kind;                  // PictureMimeType.ofAll() 0, ofImage() 1, videos 2
    int maxSelectNum = 9;
    int minSelectNum;
    int selectionMode = 2;           // 1 single, 2 multiple
    boolean compress;
    int minimumCompressSizeKb = 100;
    int videoMinSecond;
    int videoMaxSecond;
    boolean enableCrop;
    int aspectX;
    int aspectY;
    List<LocalMedia> selected;

    PictureSelectionModel(PictureSelector selector, int kind) {
        this.selector = selector;
        this.context = selector.activity.getApplicationContext();
        this.kind = kind;
    }

    public PictureSelectionModel theme(int themeStyleId) { return this; }
    public PictureSelectionModel imageSpanCount(int count) { return this; }
    public PictureSelectionModel previewImage(boolean enable) { return this; }
    public PictureSelectionModel previewVideo(boolean enable) { return this; }
    public PictureSelectionModel isCamera(boolean enable) { return this; }
    public PictureSelectionModel isZoomAnim(boolean enable) { return this; }
    public PictureSelectionModel glideOverride(int width, int height) { return this; }
    public PictureSelectionModel recordVideoSecond(int seconds) { return this; }
    public PictureSelectionModel rotateEnabled(boolean enable) { return this; }
    public PictureSelectionModel scaleEnabled(boolean enable) { return this; }

    public PictureSelectionModel maxSelectNum(int n) { maxSelectNum = n; return this; }
    public PictureSelectionModel minSelectNum(int n) { minSelectNum = n; return this; }
    public PictureSelectionModel selectionMode(int mode) { selectionMode = mode; return this; }
    public PictureSelectionModel compress(boolean enable) { compress = enable; return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { minimumCompressSizeKb = kb; return this; }
    public PictureSelectionModel videoMinSecond(int s) { videoMinSecond = s; return this; }
    public PictureSelectionModel videoMaxSecond(int s) { videoMaxSecond = s; return this; }
    public PictureSelectionModel enableCrop(boolean enable) { enableCrop = enable; return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { aspectX = x; aspectY = y; return this; }

    /** The current selection: the result keeps these items and adds the new picks after them. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> media) { selected = media; return this; }

    /** Opens the system picker; the result comes back to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        last = this;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (kind == PictureMimeType.ofImage()) {
            intent.setType("image/*");
        } else if (kind == 2) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        if (selectionMode != 1 && maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            selector.start(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent pick = new Intent(Intent.ACTION_PICK, kind == 2
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                selector.start(pick, requestCode);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, "No app can pick media", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
