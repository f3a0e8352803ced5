package com.health.client.common.utils;

import android.content.Context;

import com.open.hule.library.entity.AppUpdate;

/**
 * 版本更新提示. Takes the raw reply of /system/app/version/newest/get (update flag, description,
 * download URL) and shows the same update dialog as the common SystemMgr and Launcher, through
 * the hule library's UpdateManager.
 */
public class UpdateManager {

    /** 可选更新 */
    public static final int FLAG_OPTIONAL = 2;
    /** 强制更新 */
    public static final int FLAG_FORCE = 3;

    private final Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * updateFlag 2 offers an optional update and 3 a forced one (the dialog cannot be dismissed
     * without updating). Any other flag, null included, or an empty URL shows nothing.
     */
    public void checkUpdateInfo(Integer updateFlag, String descr, String updateUrl) {
        if (updateFlag == null || updateUrl == null || updateUrl.length() == 0) {
            return;
        }
        if (updateFlag != FLAG_OPTIONAL && updateFlag != FLAG_FORCE) {
            return;
        }
        AppUpdate.Builder builder = new AppUpdate.Builder()
                .newVersionUrl(updateUrl)
                .updateInfo(descr == null ? "" : descr)
                .isSilentMode(false);
        if (updateFlag == FLAG_FORCE) {
            builder.forceUpdate(1);
        }
        new com.open.hule.library.utils.UpdateManager().startUpdate(mContext, builder.build());
    }
}
