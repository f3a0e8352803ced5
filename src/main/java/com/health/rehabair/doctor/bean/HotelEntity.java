package com.health.rehabair.doctor.bean;

import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * allTagsList starts as an empty list, not null, so entries can be added right after construction.
 */
public class HotelEntity {
    public List<TagsEntity> allTagsList = new ArrayList<>();

    /**
     * One tag group: its name, its type and the workspace entries listed under it. The accessors
     * read and write the public mWorkspaceInfos field.
     */
    public static class TagsEntity {
        public String tagsName;
        public int tagsType;
        public List<WorkspaceInfo> mWorkspaceInfos;

        public List<WorkspaceInfo> getWorkspaceInfos() {
            return mWorkspaceInfos;
        }

        public void setWorkspaceInfos(List<WorkspaceInfo> workspaceInfos) {
            this.mWorkspaceInfos = workspaceInfos;
        }
    }
}
