/*
 * Serializable holder for one written summary: its id, the patient's userId, the writing doctor's
 * name, a title, the content and the creation time. All six fields are Strings, stored and
 * returned as given. The getters appear in a different order from the fields, which has no effect
 * on behaviour.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

/**
 * A summary written for a patient's task.
 */
public class RehabSummary implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    /**
     * Only the doctor's name is kept, with no doctor id, so this object alone cannot match a
     * summary to a doctor record by id.
     */
    private String doctorName;
    private String title;
    private String content;
    private String createdTime;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDoctorName() {
        return this.doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }
}
