/*
 * Shows the upload queue of the member held in the config, as DiaryMgr returns it, and reloads the
 * whole list on every "action.upload" broadcast. Row views call clickPosition to retry or cancel
 * and clickDelete to remove an entry. Both change the queue through DiaryMgr and then send the
 * same broadcast, which this screen's receiver catches to reload. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.health.client.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.DiaryMgr;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.DiaryListItemView;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传列表：所选会员的康复记录上传队列(DiaryListDao)，每行显示上传状态，可删除、重新上传。
 * Opened from the timeline's upload banner. Status "1" uploading, "2" done, "3" failed. The list is
 * read again on every "action.upload" broadcast, which DiaryMgr sends when an upload answers.
 */
public class UploadListActivity extends BaseActivity implements DiaryListItemView.OnOptionClickListener {

    private ListView mListView;
    private View mEmpty;
    /**
     * The adapter reads this list directly. updateList clears and refills it in place, so the
     * adapter always sees the same instance.
     */
    private final List<DiaryItem> mItems = new ArrayList<>();
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);
        initTitle("上传列表");
        mListView = (ListView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.tv_empty);
        mAdapter = new Adapter(this);
        mListView.setAdapter(mAdapter);
        // The first fill happens here, because broadcasts sent before the receiver is registered
        // below are not received.
        updateList();
        IntentFilter filter = new IntentFilter("action.upload");
        // Android 13+ wants the flag on receivers registered at run time; the app's own broadcasts
        // still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without it, the receiver would outlive the
        // screen.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void updateList() {
        // Cleared before the member check, so with no member the screen shows the empty view.
        mItems.clear();
        // DiaryMgr reads the member from config.getUserInfo() and fails without one.
        if (BaseEngine.singleton().getConfig().getUserInfo() != null) {
            List<DiaryItem> list = BaseEngine.singleton().getDiaryMgr().getUploadDiaryList();
            if (list != null) {
                mItems.addAll(list);
            }
        }
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Tells the timeline banner and this list that the queue changed. */
    private void notifyChanged() {
        // The broadcast reaches this screen's own receiver too, so the list reloads through
        // updateList rather than being patched by hand.
        sendBroadcast(new Intent("action.upload"));
    }

    /**
     * Retry (a failed row) or cancel (an uploading row). The row view sends a diary without media
     * again itself; a diary whose media are all on OSS already is sent again here.
     */
    @Override
    public void clickPosition(int position) {
        // Ignores a position that no longer fits the reloaded list.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        DiaryItem item = mItems.get(position);
        DiaryInfo diaryInfo = item.mDiaryInfo;
        DiaryMgr diaryMgr = BaseEngine.singleton().getDiaryMgr();
        // Failed row, so retry. A media URL that does not start with "http" is still local. In
        // that case the tip shows and the status stays "3". When every URL is remote, a diary with
        // no id is sent as an add and one with an id as an update.
        if ("3".equals(item.uploadStatus)) {
            List<MultimediaInfo> media = diaryInfo.getMultimediaList();
            if (media != null && !media.isEmpty()) {
                for (MultimediaInfo info : media) {
                    if (info.getUrl() != null && !info.getUrl().startsWith("http")) {
                        BaseConstant.showTipInfo(this, "图片或视频未上传完成，请删除后重新添加记录");
                        return;
                    }
                }
                if (TextUtils.isEmpty(diaryInfo.getId())) {
                    diaryMgr.requestDiaryAdd(diaryInfo);
                } else {
                    diaryMgr.requestDiaryUpdate(diaryInfo);
                }
            }
            // Set to uploading for every retry, including a diary with no media that the row view
            // sends itself.
            item.uploadStatus = "1";
        } else if ("1".equals(item.uploadStatus)) {
            // Cancel only marks the row as failed; no request is stopped here.
            item.uploadStatus = "3";
        } else {
            // Finished rows ("2") and any other status have no action.
            return;
        }
        // Hands the changed item back to DiaryMgr before the broadcast triggers a reload.
        diaryMgr.setUploadDiryClicked(item);
        notifyChanged();
    }

    @Override
    public void clickDelete(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        // Captured as final so the dialog acts on the tapped row even if the list reloads before
        // the user confirms.
        final DiaryItem item = mItems.get(position);
        new AlertDialog.Builder(this)
                .setMessage("确定删除这条上传记录？")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is passed to DiaryMgr by the diary's happen time, not by its
                        // position in the list.
                        BaseEngine.singleton().getDiaryMgr().delete(item.mDiaryInfo.getHappenTime());
                        notifyChanged();
                    }
                })
                .show();
    }

    /**
     * The receiver is assigned when the activity is constructed, so it already exists when
     * onCreate registers it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    private class Adapter extends BaseAdapter {
        private final Context mContext;

        Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it is not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Assumes the root of item_upload_diary is a DiaryListItemView; a recycled view is
            // cast the same way.
            DiaryListItemView view = (DiaryListItemView) convertView;
            if (view == null) {
                view = (DiaryListItemView) LayoutInflater.from(mContext)
                        .inflate(R.layout.item_upload_diary, parent, false);
            }
            // The listener and position are set on every bind, because a recycled view still holds
            // the previous row's position.
            view.setOnOptionClickListener(UploadListActivity.this);
            view.setInfo(mItems.get(position), position);
            return view;
        }
    }
}
