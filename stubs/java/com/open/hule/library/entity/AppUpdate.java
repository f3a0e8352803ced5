// Stand-in for the hule AppUpdate library: com.open.hule.library.entity.AppUpdate.
// Not the library's code; written from the app's callers only. Holds what an update offer shows.
package com.open.hule.library.entity;

public class AppUpdate {

    private final String newVersionUrl;
    private final String updateInfo;
    private final int forceUpdate;
    private final boolean silentMode;

    private AppUpdate(Builder builder) {
        newVersionUrl = builder.newVersionUrl;
        updateInfo = builder.updateInfo;
        forceUpdate = builder.forceUpdate;
        silentMode = builder.silentMode;
    }

    /** Where the new version can be downloaded. */
    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    /** Text describing the new version. */
    public String getUpdateInfo() {
        return updateInfo;
    }

    /** 1 when the user may not skip the update, 0 otherwise. */
    public int getForceUpdate() {
        return forceUpdate;
    }

    /** True when the update should not be offered in a dialog. */
    public boolean isSilentMode() {
        return silentMode;
    }

    public static class Builder {

        private String newVersionUrl;
        private String updateInfo;
        private int forceUpdate;
        private boolean silentMode;

        public Builder() {
        }

        public Builder newVersionUrl(String url) {
            newVersionUrl = url;
            return this;
        }

        public Builder updateInfo(String info) {
            updateInfo = info;
            return this;
        }

        /** 1 forces the update; any other value leaves it optional. */
        public Builder forceUpdate(int force) {
            forceUpdate = force;
            return this;
        }

        public Builder isSilentMode(boolean silent) {
            silentMode = silent;
            return this;
        }

        public AppUpdate build() {
            return new AppUpdate(this);
        }
    }
}
