// Stand-in for the hule AppUpdate library: com.open.hule.library.utils.UpdateManager.
// Not the library's code; written from the app's callers only. There is no in-app downloader here:
// the update is offered in a plain dialog whose "update" button hands the download URL to the
// browser (ACTION_VIEW). An optional update can be put off; a forced one (forceUpdate == 1) keeps
// the dialog up. The DialogCallback's startThread() is called once the app may go on.
package com.open.hule.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.open.hule.library.entity.AppUpdate;

public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /** Told when the app may carry on (the update was handed over, put off or cannot be shown). */
    public interface DialogCallback {
        void startThread();
    }

    private DialogCallback mDialogCallback;
    private boolean mContinued;

    public UpdateManager() {
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        mDialogCallback = dialogCallback;
    }

    /** Offers {@code appUpdate} to the user; {@code context} must be a running Activity to show the dialog. */
    public void startUpdate(final Context context, final AppUpdate appUpdate) {
        mContinued = false;
        if (appUpdate == null) {
            Log.e(TAG, "startUpdate: no update given");
            continueApp();
            return;
        }
        final boolean force = appUpdate.getForceUpdate() == 1;
        if (appUpdate.isSilentMode()) {
            // Silent mode shows nothing, and there is no background downloader in this stand-in.
            Log.i(TAG, "silent update to " + appUpdate.getNewVersionUrl() + " skipped (no downloader)");
            continueApp();
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Log.w(TAG, "startUpdate: no running activity to show the update dialog");
            if (!force) {
                continueApp();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(TextUtils.isEmpty(appUpdate.getUpdateInfo()) ? "有新版本可以更新" : appUpdate.getUpdateInfo())
                .setCancelable(!force)
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDownload(context, appUpdate.getNewVersionUrl());
                        // A forced update keeps the dialog, so the old version cannot be used.
                        if (!force) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        if (!force) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    continueApp();
                }
            });
        }
        dialog.show();
    }

    private void openDownload(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app can open " + url, e);
            Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
        }
    }

    private void continueApp() {
        if (mContinued) {
            return;
        }
        mContinued = true;
        if (mDialogCallback != null) {
            mDialogCallback.startThread();
        }
    }
}
