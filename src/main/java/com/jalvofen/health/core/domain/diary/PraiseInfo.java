package com.jalvofen.health.core.domain.diary;

import java.io.Serializable;

/**
 * A praise of a diary, by the user uid with the display name name.
 */
public class PraiseInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String diaryId;
    private String uid;
    private String name;

    public String getDiaryId() {
        return this.diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
