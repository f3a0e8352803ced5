package com.health.client.common.item;

import com.jalvofen.health.core.domain.diary.DiaryInfo;

/**
 * 日记列表项，也是本地上传队列(DiaryListDao)的一行。
 * uploadStatus: "1" 正在上传, "2" 上传成功, "3" 上传失败; null or "" for a diary that came from
 * the server and is not in the upload queue.
 */
public class DiaryItem extends BaseItem {
    public DiaryInfo mDiaryInfo;
    /**
     * Owner of the upload row. Null or "" lets DiaryListDao take the diary's own user id, or the
     * selected patient's id when the diary has none. Every caller passes "".
     */
    public String userId;
    public String uploadStatus;

    /**
     * A timeline row, not part of the upload queue.
     */
    public DiaryItem(DiaryInfo diaryInfo, int itemType) {
        super(itemType);
        mDiaryInfo = diaryInfo;
    }

    /**
     * An upload queue row.
     */
    public DiaryItem(DiaryInfo diaryInfo, String userId, String uploadStatus, int itemType) {
        super(itemType);
        mDiaryInfo = diaryInfo;
        this.userId = userId;
        this.uploadStatus = uploadStatus;
    }
}
