// Stand-in for PictureSelector 2.x: com.luck.picture.lib.config.PictureMimeType.
// Not the library's code; written from the app's callers only: media kinds as ints
// (all 0, image 1, video 2, audio 3) and their mapping from MIME type text.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** openGallery kind: images and videos. */
    public static int ofAll() {
        return 0;
    }

    /** openGallery kind: images only. */
    public static int ofImage() {
        return 1;
    }

    /** 2 for "video..." text, 3 for "audio...", 1 for anything else (images). */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null) {
            if (pictureType.startsWith("video")) {
                return 2;
            }
            if (pictureType.startsWith("audio")) {
                return 3;
            }
        }
        return 1;
    }

    /** Same mapping as pictureToVideo: 1 image, 2 video, 3 audio. */
    public static int isPictureType(String pictureType) {
        return pictureToVideo(pictureType);
    }

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video");
    }
}
