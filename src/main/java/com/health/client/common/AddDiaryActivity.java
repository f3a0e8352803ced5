/*
 * Lets the user create or edit a rehabilitation diary entry with text, a time and up to 16 photos
 * or videos, then sends it to the server through the diary manager. The upload button runs
 * checkResult. checkResult checks the text, fills the shared DiaryInfo and adds a cover frame when
 * the only item is a video. It then either sends the diary at once (no media) or calls
 * UploadUtil.initOss, and stores a JSON copy in a WorkspaceInfo that is broadcast and returned to
 * the caller. With media, the CommonAPI.API_OSS_TOKEN_GET reply runs updateFiles, which queues
 * each file not yet under the diary OSS folders and counts it in needUploadCount. uploadSuccess
 * gathers the resulting URLs into mMultimediaList and sends the add or update request once
 * uploadSuccessCount reaches that count, while uploadFail resets the counters and rebuilds the
 * list from local paths.
 */
package com.health.client.common;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.health.client.common.adapter.GridImageAdapter;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.utils.ExtractVideoInfoUtil;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.FullyGridLayoutManager;
import com.health.client.common.view.TitleBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日记,康复功能添加
 */

public class AddDiaryActivity extends BaseActivity implements UploadUtil.OnUploadListener {

    private static final String TAG = AddDiaryActivity.class.getSimpleName();

    private Button mLeftView;      //title left button
    private Button mRightView;   //title right button
    /**
     * True when the screen was opened to modify an existing diary (extra edit_flag); it chooses
     * between update and add requests and changes how the date and media are prefilled.
     */
    private boolean editFlag = false;
    /**
     * Owner id sent with the diary and used in upload file names; taken from the id extra, or from
     * the loaded DiaryInfo in updateFiles when editing without one.
     */
    private String userId = "";
    /**
     * Local copy of the entry for the workspace list: type 2, content class DiaryInfo, and content
     * set to the diary's JSON at the end of checkResult.
     */
    private WorkspaceInfo mWorkspaceInfo; //模型对象
    /**
     * The diary being built or edited; checkResult, the upload callbacks and onActivityResult all
     * change it, and it is what is finally sent.
     */
    private DiaryInfo mDiaryInfo;
    private long itemId;
    private String workId;

    private TextView mTvDate;
    private EditText mEtContent;

    private RecyclerView mRecyclerView;

    private GridImageAdapter adapter;
    /**
     * Media shown in the grid and uploaded; picker results replace it, and checkResult may append
     * a generated cover image to it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private int maxSelectNum = 16;
    /**
     * Time read from the EXIF data of a picked photo and handed to the date screen as its data
     * extra; null until such a photo is picked.
     */
    private String photoTime;
    /**
     * Upload bookkeeping: needUploadCount rises once per file queued in updateFiles,
     * uploadSuccessCount once per finished upload, and the diary request goes out when they are
     * equal.
     */
    private int uploadSuccessCount = 0;
    private int needUploadCount = 0;
    UploadUtil uploadUtil;
    int requestId = 0;
    /**
     * Parses the EXIF DateTime attribute, which uses colons in the date part; serverformat then
     * rewrites the value with dashes.
     */
    SimpleDateFormat sysPhotoTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    SimpleDateFormat dayformat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display and server timestamp format, used for the date label, the happen time and the
     * created and modified times.
     */
    SimpleDateFormat serverformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Server-side media entries collected while uploading; files already on OSS are added in
     * updateFiles, uploaded ones in uploadSuccess.
     */
    private List<MultimediaInfo> mMultimediaList;
    /**
     * Extension, dot included, of the last local video queued; it is appended to that video's
     * hashed upload name.
     */
    private String fileFormat;
    /**
     * Hashed base name of the last local video queued; the generated cover reuses it, so the video
     * and its cover share a name, e.g. abc.mp4 and abc.jpg.
     */
    private String encodeFileName;
    /**
     * Set when the video cover is queued, cleared when a video is queued or its upload finishes;
     * while set, uploadSuccess neither records the result nor checks for completion.
     */
    boolean isUploadCover = false;
    /**
     * The cover image checkResult extracted from a local video; updateFiles compares items to it
     * by reference to pick the cover's upload name.
     */
    private LocalMedia coverMedia;

    /**
     * 页面创建的时候执行
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_add);
        initViews();
    }

    /**
     * 数据返回的时候执行处理
     */
    @Override
    public void onRegisterMsgReceiver() {
        // Reply to the OSS token request that follows UploadUtil.initOss in checkResult, so it
        // only matters for a diary with media.
        registerMsgReceiver(CommonAPI.API_OSS_TOKEN_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Queues the uploads and closes the screen right after, so the diary request
                    // itself is sent from uploadSuccess, not from here.
                    updateFiles();
                    finish();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // On token failure the diary is given to the diary manager again with status
                    // "3" instead of the "1" set by the upload button, and action.upload listeners
                    // are told before the screen closes.
                    DiaryItem m = new DiaryItem(mDiaryInfo,
                            "", "3", 0);
                    BaseEngine.singleton().getDiaryMgr()
                            .setUploadDiary(m);

                    Intent intent = new Intent();
                    intent.setAction("action.upload");
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 页面UI展示类
     */
    private void initViews() {
        initTitle("康复记录");

        // 标题栏设置
        mLeftView = (Button) mTitleBar.setLeftTool(TitleBar.TOOL_PREVIOUS);
        mLeftView.setText("取消");
        mLeftView.setTextColor(Color.parseColor("#333333"));
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRightView = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        mRightView.setText("上传");
        mRightView.setTextColor(Color.parseColor("#FFB857"));
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //信息检验
                boolean result = checkResult();
                // When checkResult returns true it has already sent the diary (no media) or called
                // initOss (media); the rest only publishes the local copy.
                if (result) {
                    // Status "1" is recorded with the diary manager before any upload finishes;
                    // the token-failure branch later replaces it with status "3".
                    DiaryItem m = new DiaryItem(mDiaryInfo,
                            "", "1", 0);
                    BaseEngine.singleton().getDiaryMgr()
                            .setUploadDiary(m);

                    BaseEngine.singleton().getWorkspaceMgr()
                            .setWorkspaceInfo(mWorkspaceInfo);
                    Intent intent = new Intent();
                    intent.putExtra("data", mWorkspaceInfo);
                    intent.setAction("action.upload");
                    sendBroadcast(intent);
                    // RESULT_OK with the WorkspaceInfo lets the calling screen show the entry
                    // without waiting for the server.
                    setResult(RESULT_OK, intent);
                    if (selectList.isEmpty()) {
                        finish(); // with media: once /oss/token/get has answered (receiver above)
                    }
                }
                Log.e(TAG, "上传数据检验结果：" + result);
            }
        });

        //接收传递数据
        Intent intent = getIntent();
        // Intent extras: edit_flag, data (the DiaryInfo to edit), work_id (workspace id used when
        // editing) and id (user id).
        editFlag = intent.getBooleanExtra("edit_flag", false);
        mDiaryInfo = (DiaryInfo) intent.getSerializableExtra("data");
        workId = intent.getStringExtra("work_id");
        userId = intent.getStringExtra("id");
        // A missing data extra gives an empty diary, so later setters never act on null, even in
        // edit mode.
        if (mDiaryInfo == null) {
            mDiaryInfo = new DiaryInfo();
        }
        // A fresh WorkspaceInfo is built each time; in edit mode it also takes work_id as its id
        // below.
        mWorkspaceInfo = new WorkspaceInfo();
        mWorkspaceInfo.setContentClass(DiaryInfo.class.getSimpleName());//媒体类型
        mWorkspaceInfo.setType(2);
        mMultimediaList = new ArrayList<>();
        mTvDate = findViewById(R.id.tv_date);
        mEtContent = findViewById(R.id.et_content);
        mRecyclerView = findViewById(R.id.recycler);
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("data", photoTime);
                intent.putExtra("time", mTvDate.getText().toString());
                intent.putExtra("edit_flag", editFlag);
                intent.setClass(AddDiaryActivity.this, SelectDateActivity.class);
                // Request code REQUEST_CODE_SELECT_DATE must match the case in onActivityResult.
                startActivityForResult(intent, BaseConstant.REQUEST_CODE_SELECT_DATE);
            }
        });
        //获取系统时间
        setDateTime();
        // setDateTime has just shown the current time; in edit mode the stored happen time
        // overwrites it, so this block must stay after that call.
        if (editFlag) {
            mTitleBar.setTitle("康复记录修改");
            if (mDiaryInfo != null) {
                try {
                    mWorkspaceInfo.setId(workId);
                    // Parsing and reformatting normalises the stored time to yyyy-MM-dd HH:mm:ss;
                    // a parse failure jumps to the catch, leaving the current time, an empty text
                    // box and no media.
                    mTvDate.setText(serverformat.format(serverformat.parse(mDiaryInfo.getHappenTime())));
                    String content = mDiaryInfo.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        mEtContent.setText(content);
                        mEtContent.setSelection(content.length());
                    } else {
                        mEtContent.setText("");
                    }
                    List<MultimediaInfo> infos = mDiaryInfo.getMultimediaList();
                    for (int i = 0; i < infos.size(); i++) {
                        // A list holding a single entry without a URL counts as no media; every
                        // other entry becomes a LocalMedia whose path is the remote URL, which
                        // later marks it as already uploaded.
                        if (infos.size() == 1 && infos.get(0).getUrl() == null) {
                        } else {
                            MultimediaInfo info = infos.get(i);
                            LocalMedia media = new LocalMedia();
                            media.setPath(info.getUrl());
                            media.setWidth(info.getWidth());
                            media.setHeight(info.getHeight());
                            media.setShootTime(info.getShootTime());
                            media.setSize(info.getSize());
                            // Any exception in this loop ends the prefill silently, keeping only
                            // the items already added.
                            media.setDuration(info.getDuration().intValue());
                            Integer type = info.getType();
                            // Server type 1 maps to image/jpeg and 2 to video/mp4, which preview
                            // and upload later read back through PictureMimeType; other types get
                            // no picture type.
                            if (type == 1) {
                                media.setPictureType("image/jpeg");
                            } else if (type == 2) {
                                media.setPictureType("video/mp4");
                            }
                            media.setMimeType(type);
                            selectList.add(media);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // This activity receives upload results; UploadUtil reports through uploadSuccess and
        // uploadFail.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
        // Four columns; the adapter caps the grid at maxSelectNum (16) items and is given
        // onAddPicClickListener for adding media.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // pictureToVideo gives 1 for images and 2 for videos; any other value opens no
                    // preview.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(AddDiaryActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(AddDiaryActivity.this).externalPictureVideo(media.getPath());
                            break;
                    }
                }
            }
        });
        // When storage permission is granted, the picker's cache folder is cleared; when refused,
        // only a toast is shown.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(AddDiaryActivity.this);
                        } else {
                            Toast.makeText(AddDiaryActivity.this,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 设置系统时间
     */
    private void setDateTime() {
        // Shows the current time; a new diary starts with timeType 2, which a photo with an EXIF
        // time changes to 1 and the date screen changes to its returned type.
        Date now = new Date();
        String timeStr = serverformat.format(now);
        mTvDate.setText(timeStr);
        if (!editFlag) {
            mDiaryInfo.setTimeType(2);
        }
    }

    /**
     * 上传文件操作
     */
    private void updateFiles() {
        // Walks selectList in order, so a lone video at index 0 sets encodeFileName before its
        // cover at index 1 is named; cover naming depends on that order.
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia media = selectList.get(i);
            if (editFlag) {
                if (mDiaryInfo != null) {
                    // When editing without an id extra, the diary's own user id feeds the upload
                    // file names.
                    if (TextUtils.isEmpty(userId)) {
                        userId = mDiaryInfo.getUserId();
                    }
                }
            }
            // isPictureType gives 1 for an image and 2 for a video; any other value falls to the
            // last branch and is recorded without upload.
            int checked = PictureMimeType.isPictureType(media.getPictureType());
            if (checked == 1) {// 判断是否是图片 判断是否已经上传过oss
                // A path that already contains the diary photo folder means the file is on OSS (an
                // edited entry's URL or a cover built from one), so it is only recorded.
                if (!media.getPath().contains(BaseConstant.OSS_URL_DIARY_PHOTO)) {
                    needUploadCount++;
                    // Name seed is user id + current millis + index, e.g. "u1", 1000 and 2 give
                    // "u110002", which is MD5-hashed for the file name.
                    String photoUrl = userId + System.currentTimeMillis() + i;
                    Log.i("pictures----", photoUrl);
                    boolean videoP = PictureMimeType.isVideo(selectList.get(0).getPictureType());
                    // Only the cover added for a lone video takes the video's hashed name; the
                    // video check uses the first item, which is that video.
                    if (media == coverMedia && videoP) {
                        isUploadCover = true;
                        String coverName = encodeFileName + ".jpg";
                        Log.d(TAG, "-- 图片 " + encodeFileName);
                        Log.d(TAG, "-- 图片");
                        uploadUtil.uploadFileToOss(this, BaseConstant.OSS_URL_DIARY_PHOTO, coverName,
                                media.getCompressPath(), media);
                    } else {
                        // Photos upload their compress path, so a picked photo or a generated
                        // cover must have one set.
                        String photoName = MD5Util.MD5Encode(photoUrl) + ".jpg";
                        uploadUtil.uploadFileToOss(this, BaseConstant.OSS_URL_DIARY_PHOTO,
                                photoName, media.getCompressPath(), media);
                    }

                } else {
                    // Already-uploaded image: its stored metadata is reused, and no upload is
                    // counted.
                    MultimediaInfo multimediaInfo = new MultimediaInfo();
                    multimediaInfo.setUrl(media.getPath());
                    multimediaInfo.setType(checked);
                    multimediaInfo.setHeight(media.getHeight());
                    multimediaInfo.setWidth(media.getWidth());
                    multimediaInfo.setSize(media.getSize());
                    multimediaInfo.setShootTime(media.getShootTime());
                    multimediaInfo.setDuration((int) media.getDuration());
                    mMultimediaList.add(multimediaInfo);
                }
            } else if (checked == 2) {// 判断是否是视频 判断是否已经上传过oss
                // Videos upload the original path, not a compressed copy, and queuing one clears
                // isUploadCover.
                String compressPath = media.getPath();
                isUploadCover = false;
                if (!media.getPath().contains(BaseConstant.OSS_URL_DIARY_VIDEO)) {
                    needUploadCount++;
                    String photoUrl = userId + System.currentTimeMillis() + i;
                    Log.i("video ----", photoUrl);
                    if (!TextUtils.isEmpty(compressPath)) {
                        // Extension from the last dot, e.g. /sdcard/a.b/clip.mp4 gives .mp4; an
                        // empty path keeps the previous fileFormat.
                        fileFormat = compressPath.substring(compressPath.lastIndexOf("."));
                    }
                    encodeFileName = MD5Util.MD5Encode(photoUrl);
                    Log.d(TAG, "-- 视频 " + encodeFileName);
                    Log.d(TAG, "-- 视频");
                    String videoName = encodeFileName + fileFormat;
                    uploadUtil.uploadFileToOss(this, BaseConstant.OSS_URL_DIARY_VIDEO, videoName,
                            compressPath, media);
                } else {

                    MultimediaInfo multimediaInfo = new MultimediaInfo();
                    multimediaInfo.setUrl(media.getPath());
                    multimediaInfo.setType(checked);
                    multimediaInfo.setHeight(media.getHeight());
                    multimediaInfo.setWidth(media.getWidth());
                    multimediaInfo.setShootTime(media.getShootTime());
                    multimediaInfo.setSize(media.getSize());
                    multimediaInfo.setDuration((int) media.getDuration());
                    mMultimediaList.add(multimediaInfo);
                }
            } else {
                MultimediaInfo multimediaInfo = new MultimediaInfo();
                multimediaInfo.setUrl(media.getPath());
                multimediaInfo.setType(checked);
                multimediaInfo.setHeight(media.getHeight());
                multimediaInfo.setWidth(media.getWidth());
                // Other media: shoot time is read as seconds since the epoch and multiplied by
                // 1000, so it must be a numeric string.
                multimediaInfo.setShootTime(DateUtils.timeStamp2Date(Long.parseLong(media.getShootTime()) * 1000, "yyyy-MM-dd HH:mm:ss"));
                multimediaInfo.setSize(media.getSize());
                multimediaInfo.setDuration((int) media.getDuration());
                mMultimediaList.add(multimediaInfo);
            }
        }
        // Editing with every file already on OSS means no upload callback will come, so the update
        // with the reused entries is sent here.
        if (editFlag && needUploadCount == 0) {
            mDiaryInfo.setMultimediaList(mMultimediaList);
            BaseEngine.singleton().getDiaryMgr().requestDiaryUpdate(mDiaryInfo);
        }
    }

    /**
     * 信息检验
     */
    private boolean checkResult() {
        // The label text becomes the happen time, whether it came from the clock, EXIF, the date
        // screen or the edited diary.
        String happenTime = mTvDate.getText().toString();
        mDiaryInfo.setHappenTime(happenTime);
        String content = mEtContent.getText().toString();
        // Empty text blocks the upload whether or not media is attached.
        if (TextUtils.isEmpty(content) && (selectList == null || selectList.size() == 0)) {
            BaseConstant.showTipInfo(this, "内容不能为空");
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            BaseConstant.showTipInfo(this, "内容不能为空");
            return false;
        }

        // 图片和视频同时存在时，类型以最后一项为准
        for (int i = 0; i < selectList.size(); i++) {
            String pictureType = selectList.get(i).getPictureType();
            int checked = PictureMimeType.isPictureType(pictureType);
            mDiaryInfo.setType(checked);
        }
        // firstMedia is null for an empty list, so the video checks below only run when there is
        // media.
        LocalMedia firstMedia = selectList.size() > 0 ? selectList.get(0) : null;
        boolean videoPic = firstMedia != null && PictureMimeType.isVideo(firstMedia.getPictureType());
        String mediaPath = firstMedia != null ? firstMedia.getPath() : null;
        // A single video gets a cover frame appended as a second image item, so selectList grows
        // to two. updateFiles knows that item as coverMedia and names it after the video.
        if (selectList != null && selectList.size() == 1 && videoPic) {
            // Edited diary: a video still on the device needs a fresh cover, while one already on
            // OSS gets a cover entry pointing into the photo folder under the same base name,
            // which updateFiles records without uploading.
            if (editFlag) {
                if (!firstMedia.getPath().contains(BaseConstant.OSS_URL_DIARY_VIDEO)) {
                    ExtractVideoInfoUtil inf = new ExtractVideoInfoUtil(mediaPath);
                    // Grabs a frame into the capture temp folder; the returned path serves as both
                    // path and compress path of the cover.
                    String coverPath = inf.extractFrames(BaseConfig.CAPTURE_TEMP_DIR, 1000);
                    LocalMedia local = new LocalMedia();
                    local.setPath(coverPath);
                    local.setWidth(firstMedia.getWidth());
                    local.setHeight(firstMedia.getHeight());
                    local.setPictureType("image/jpeg");
                    local.setMimeType(1);
                    local.setCompressPath(coverPath);
                    local.setSize(firstMedia.getSize());
                    selectList.add(local);
                    coverMedia = local;

                } else {
                    // Base name between the last slash and the last dot, e.g. .../abc.mp4 gives
                    // abc, so the cover URL ends in the photo folder plus abc.jpg.
                    String coverName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.lastIndexOf("."));
                    String coverPath = BaseConstant.OSS_URL_HEAD + BaseConstant.OSS_URL_DIARY_PHOTO + coverName + ".jpg";
                    LocalMedia local = new LocalMedia();
                    local.setPath(coverPath);
                    local.setWidth(firstMedia.getWidth());
                    local.setHeight(firstMedia.getHeight());
                    local.setPictureType("image/jpeg");
                    local.setMimeType(1);
                    local.setCompressPath(coverPath);
                    local.setSize(firstMedia.getSize());
                    selectList.add(local);
                }
            } else {
                ExtractVideoInfoUtil inf = new ExtractVideoInfoUtil(mediaPath);
                String coverPath = inf.extractFrames(BaseConfig.CAPTURE_TEMP_DIR, 1000);
                LocalMedia local = new LocalMedia();
                local.setPath(coverPath);
                local.setWidth(firstMedia.getWidth());
                local.setHeight(firstMedia.getHeight());
                local.setPictureType("image/jpeg");
                local.setMimeType(1);
                local.setCompressPath(coverPath);
                local.setSize(firstMedia.getSize());
                selectList.add(local);
                coverMedia = local;
            }
        }

        if (!TextUtils.isEmpty(content)) {
            mDiaryInfo.setContent(content);
        }
        mDiaryInfo.setUserId(userId);
        // With media, sending waits for the OSS token reply; without media, the add or update
        // request goes out now.
        if (selectList != null && selectList.size() > 0) {
            UploadUtil.initOss(this);
        } else {
            if (editFlag) {
                BaseEngine.singleton().getDiaryMgr().requestDiaryUpdate(mDiaryInfo);
            } else {
                BaseEngine.singleton().getDiaryMgr().requestDiaryAdd(mDiaryInfo);
            }
        }

        // 构造服务器返回的workinfo
        Gson gson = GsonUtil.createGson();
        // From here the local copy for mWorkspaceInfo is built; created and modified times come
        // from the device clock.
        mDiaryInfo.setUserId(userId);
        mDiaryInfo.setCreatedTime(serverformat.format(new Date()));
        mDiaryInfo.setModifiedTime(serverformat.format(new Date()));
        mWorkspaceInfo.setUpdateTime(mDiaryInfo.getHappenTime());
        mWorkspaceInfo.setType(2);
        List<MultimediaInfo> mImageList = new ArrayList<>();
        // These entries carry local paths; on the upload path, updateFiles or uploadSuccess later
        // sets mMultimediaList on the diary before the request.
        if (selectList != null && selectList.size() > 0) {
            for (LocalMedia media : selectList) {
                MultimediaInfo multimediaInfo = new MultimediaInfo();
                multimediaInfo.setUrl(media.getPath());
                multimediaInfo.setHeight(media.getHeight());
                multimediaInfo.setWidth(media.getWidth());
                multimediaInfo.setSize(media.getSize());
                multimediaInfo.setDuration(Integer.parseInt(media.getDuration() + ""));
                multimediaInfo.setShootTime(media.getShootTime());
                multimediaInfo.setType(PictureMimeType.pictureToVideo(media.getPictureType()));
                mImageList.add(multimediaInfo);
            }
            mDiaryInfo.setMultimediaList(mImageList);
        }

        // The diary, these local media entries included, is stored as JSON in the workspace
        // content that the upload button broadcasts.
        mWorkspaceInfo.setContent(gson.toJson(mDiaryInfo, DiaryInfo.class));
        return true;
    }


    /**
     * 添加图片返回（点击Item触发回调）
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Opens the picker for images and videos, 1 to 16 items, videos of 1 to 60 seconds,
            // with the current selection preselected; results arrive in onActivityResult under
            // request code 188.
            PictureSelector.create(AddDiaryActivity.this)
                    .openGallery(PictureMimeType.ofAll())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(R.style.picture_default_style)// 主题样式设置
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(2)// 多选
                    .previewImage(true)// 是否可预览图片
                    .previewVideo(true)// 是否可预览视频
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩 true or false
                    .glideOverride(160, 160)// int glide 加载宽高
                    .selectionMedia(selectList)// 是否传入已选图片
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .videoMinSecond(1)
                    .videoMaxSecond(60)
                    .recordVideoSecond(60)//录制视频秒数
                    .forResult(188);//结果回调onActivityResult code
        }
    };


    @Override
    public void uploadSuccess(String urlHead, String urlPath, Object object) {

        // Counts every finished upload, the cover included, even when the result is not recorded
        // below.
        uploadSuccessCount++;
        int successCount = uploadSuccessCount;
        LocalMedia media = (LocalMedia) object;
        MultimediaInfo multimediaInfo = new MultimediaInfo();
        // Stored URL is the OSS host prefix followed by the folder and file name reported by
        // UploadUtil.
        multimediaInfo.setUrl(BaseConstant.OSS_URL_HEAD + urlHead + urlPath);
        int type = PictureMimeType.pictureToVideo(media.getPictureType());
        multimediaInfo.setType(type);
        multimediaInfo.setWidth(media.getWidth());
        multimediaInfo.setHeight(media.getHeight());
        multimediaInfo.setSize(media.getSize());
        String shootTime = media.getShootTime();

        // A video sets the diary type to 2 and clears isUploadCover, while an image sets it to 1,
        // so with mixed uploads the last callback decides.
        if (type == 2) {
            mDiaryInfo.setType(2);
            isUploadCover = false;
            // Shoot time is taken as seconds since the epoch when positive; an empty or zero value
            // falls back to the diary's happen time.
            if (!TextUtils.isEmpty(shootTime)) {
                Long shoot = Long.parseLong(shootTime);
                if (shoot > 0) {
                    multimediaInfo.setShootTime(DateUtils.timeStamp2Date(Long.parseLong(shootTime) * 1000, "yyyy-MM-dd HH:mm:ss"));
                } else {
                    multimediaInfo.setShootTime(mDiaryInfo.getHappenTime());
                }
            } else {
                multimediaInfo.setShootTime(mDiaryInfo.getHappenTime());
            }
        } else {
            mDiaryInfo.setType(1);
        }
        multimediaInfo.setDuration((int) media.getDuration());
        // While isUploadCover is set, the result is dropped and completion is not checked in this
        // callback.
        if (!isUploadCover) {
            mMultimediaList.add(multimediaInfo);
            // Sends once all queued uploads have finished, e.g. three local photos give
            // needUploadCount 3 and the third callback sends the add or update.
            if (uploadSuccessCount == needUploadCount) {
                mDiaryInfo.setMultimediaList(mMultimediaList);
                if (editFlag) {
                    BaseEngine.singleton().getDiaryMgr().requestDiaryUpdate(mDiaryInfo);
                } else {
                    BaseEngine.singleton().getDiaryMgr().requestDiaryAdd(mDiaryInfo);
                }
            }
        }

    }

    /**
     * 插入失败的数据
     */
    private void insertFailData() {
    }

    @Override
    public void uploadFail() {
        // Resets the counters and rebuilds the diary's media list from local paths, then hands
        // over to insertFailData.
        uploadSuccessCount = 0;
        needUploadCount = 0;
        mMultimediaList = new ArrayList<>();
        for (LocalMedia media : selectList) {
            MultimediaInfo multimediaInfo = new MultimediaInfo();
            multimediaInfo.setUrl(media.getPath());
            multimediaInfo.setWidth(media.getWidth());
            multimediaInfo.setHeight(media.getHeight());
            String typeStr = media.getMimeType() + "";
            // Type comes from the stored mime number through getMediaType rather than from the
            // picture type string.
            int currentType = getMediaType(typeStr);
            multimediaInfo.setType(currentType);
            multimediaInfo.setSize(media.getSize());
            // Shoot time is again read as seconds since the epoch, so it must be a numeric string
            // here.
            multimediaInfo.setShootTime(DateUtils.timeStamp2Date(Long.parseLong(media.getShootTime()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            multimediaInfo.setDuration((int) media.getDuration());
            mMultimediaList.add(multimediaInfo);
        }
        mDiaryInfo.setMultimediaList(mMultimediaList);
        insertFailData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    if (Utils.isDebug()) Log.i(TAG, "onActivityResult:" + selectList.size());
                    for (LocalMedia localMedia : selectList) {
                        int picType = PictureMimeType.isPictureType(localMedia.getPictureType());
                        if (picType == 1) {
                            try {
                                // Reads the photo's EXIF DateTime; any failure is only logged, and
                                // the loop goes on.
                                String exifDateTime = new ExifInterface(localMedia.getPath()).getAttribute(ExifInterface.TAG_DATETIME);
                                //exifDateTime  format is "yyyy:MM:dd HH:mm:ss"
                                if (!TextUtils.isEmpty(exifDateTime)) {
                                    photoTime = serverformat.format(sysPhotoTime.parse(exifDateTime));
                                    mDiaryInfo.setTimeType(1);
                                    mTvDate.setText(photoTime);
                                    // The first image with an EXIF date sets the time (timeType 1)
                                    // and returns, so later items in the result, videos included,
                                    // are not processed.
                                    return;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "exifInterface-error:" + e.toString());
                            }
                        } else if (picType == 2) {
                            localMedia.getShootTime();
                            String videoPath = localMedia.getPath();
                            // Makes a thumbnail and extracts a frame for each picked video; the
                            // returned paths are not kept here.
                            Utils.createVideoThumbnail(videoPath);
                            ExtractVideoInfoUtil inf = new ExtractVideoInfoUtil(videoPath);
                            inf.extractFrames(BaseConfig.CAPTURE_TEMP_DIR, 1000);

                        }
                    }
                    break;
                case BaseConstant.REQUEST_CODE_SELECT_DATE:
                    // The date screen returns the chosen time in data and its kind in type; an
                    // empty time keeps the label, but type is always applied, defaulting to 0.
                    String dateTime = data.getStringExtra("data");
                    int type = data.getIntExtra("type", 0);
                    if (!TextUtils.isEmpty(dateTime)) {
                        mTvDate.setText(dateTime);
                    }
                    mDiaryInfo.setTimeType(type);
                    break;
            }
        }
    }

    /**
     * Maps a stored mime number ("1" or "2") to the server media type; a non-numeric string throws
     * NumberFormatException.
     */
    private int getMediaType(String typeStr) {
        // "1","2"
        if (Integer.parseInt(typeStr) == 2) {
            // "2" becomes "video2" so pictureToVideo gets a string starting with video; "1" is
            // passed unchanged.
            typeStr = "video" + typeStr;
        }
        Integer type = PictureMimeType.pictureToVideo(typeStr);
        // Results 1 and 2 are kept as they are, and any other value is also returned unchanged.
        switch (type) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
        }
        return type;
    }
}
