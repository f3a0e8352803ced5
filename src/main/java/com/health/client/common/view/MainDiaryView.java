/*
 * Binds one diary entry into a feed row: author avatar and name, time, text, a photo grid or a
 * single video tile, and a praise and comment area below. After inflation has run onFinishInflate,
 * the host calls setInfo on every bind; it fills the header and media, installs click handlers,
 * then calls updateList for praises and comments. Praise, comment and comment-item clicks only
 * build CommentConfig and CommentInfo objects and pass them to the OnOptionClickListener, so the
 * listener must be set before any click. The diaryId and shareBitmap fields are shared with a
 * background thread that loads the first photo as the share thumbnail.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.ImagePagerActivity;
import com.health.client.common.PictureVideoPlayActivity2;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.CommentConfig;
import com.health.client.common.item.CommentItem;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.diary.CommentInfo;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.diary.PraiseInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Custom row layout whose child views come from XML, so it is meant to be inflated, not built in
 * code; the constructor only keeps the Context and onFinishInflate looks up every child.
 */
public class MainDiaryView extends RelativeLayout {

    private Context mContext;

    private ImageView mIvAvatar, mIvZan, mIvComment, mIvShare, mIvTriange;

    private TextView mTvName, mTvTime, mTvContent;

    private RecyclerView mRvPhotos;

    private DiaryCommentView mDiaryCommentList;
    private DiaryPraiseView mTvDiaryPraise;
    private LinearLayout mLlComment;
    /**
     * Grid column count for the photo list, recomputed on each setInfo from the number of media
     * items.
     */
    private int column;
    /**
     * Volatile because the share-thumbnail thread reads it to check whether the row still shows
     * the diary it started loading; an empty id also makes every click handler show the
     * still-uploading tip instead of acting.
     */
    private volatile String diaryId;
    /**
     * Current user's id and display name, read from the engine config on each bind and copied into
     * new comments and replies as the reviewer.
     */
    private String userId;
    private String userName;
    /**
     * Thumbnail source for the share message, written by the background loader and read on the UI
     * thread when share is tapped; volatile so the click sees the loader's write.
     */
    private volatile Bitmap shareBitmap;

    /**
     * Item kinds for CommentItem; only TYPE_COMMENT is used when comments are wrapped in
     * updateList.
     */
    public static final int TYPE_PRAISE = 0;
    public static final int TYPE_COMMENT = 1;
    /**
     * Urls of every media item of the current diary, not capped at nine, passed whole to the image
     * pager and the video player.
     */
    private ArrayList<String> urlList;
    /**
     * sf1 parses the server's happen time and sf2 formats it as hours and minutes, so a value
     * ending in 14:05:30 is shown as 14:05.
     */
    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");
    /**
     * Field written by the url2BitMap download thread and returned by that method.
     */
    Bitmap bitmap;
    Bitmap netVideoBitmap;

    private OnOptionClickListener mOnOptionClickListener;

    /**
     * mOnOptionClickListener is dereferenced with no null check in every click handler, so this
     * must be called before the row can be tapped.
     */
    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        mOnOptionClickListener = onOptionClickListener;
    }

    /**
     * Two-argument constructor, the one layout inflation uses for views declared in XML.
     */
    public MainDiaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mRvPhotos = (RecyclerView) findViewById(R.id.rv_photos);
        mTvContent = (TextView) findViewById(R.id.tv_content);

        mIvZan = (ImageView) findViewById(R.id.iv_zan);

        mIvComment = (ImageView) findViewById(R.id.iv_comment);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvTriange = (ImageView) findViewById(R.id.iv_triangle);

        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mTvDiaryPraise = (DiaryPraiseView) findViewById(R.id.tv_diary_praise);
        mDiaryCommentList = (DiaryCommentView) findViewById(R.id.tv_diary_comment);
    }

    /**
     * Callbacks to the host for actions the row cannot finish itself; dataPosition and
     * circlePosition identify the diary row and commentPosition the comment inside it.
     */
    public interface OnOptionClickListener {
        void clickPraise(int dataPosition, boolean praised);

        void clickPraiseItem(PraiseInfo praiseInfo);

        /**
         * allowSend is true when the host should open input for a new comment or a reply, and
         * false for the delete request raised from the user's own comment.
         */
        void clickComment(CommentConfig config, CommentInfo commentInfo, boolean allowSend);
    }

    /**
     * Rebinds the row to dataItem; since rows are recycled, each field is either set or cleared
     * here so nothing from the previous diary stays visible, except where noted below.
     */
    public void setInfo(final DiaryItem dataItem, final int dataPosition) {
        // Runs before the null check, so the specialist client hides share even for an empty item;
        // nothing in this class makes it visible again.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST) {
            mIvShare.setVisibility(GONE);
        }
        // A null item or diary returns before any field is touched, so the row keeps the previous
        // diary's content and handlers.
        if (dataItem == null || dataItem.mDiaryInfo == null) {
            return;
        }
        final DiaryInfo diaryInfo = dataItem.mDiaryInfo;
        diaryId = diaryInfo.getId();
        // Cleared on every bind so a share tapped before the new thumbnail arrives sends no image
        // rather than the previous diary's.
        shareBitmap = null;
        userId = BaseEngine.singleton().getConfig().getUID();
        // The reviewer name comes from the user profile in the member client and from the doctor
        // profile in every other client type; a missing profile leaves the name from an earlier
        // bind.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            if (userInfo != null) {
                userName = userInfo.getName();
            }
        } else {
            DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            if (doctorInfo != null) {
                userName = doctorInfo.getName();
            }
        }
        People creatorInfo = diaryInfo.getCreatorInfo();
        if (creatorInfo != null) {
            // Avatar shows the default image while loading, on failure and for an empty uri, with
            // 4-pixel rounded corners and RGB_565 to halve memory per pixel compared with
            // ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_diary_default_avatar)
                    .showImageOnFail(R.mipmap.ic_diary_default_avatar)
                    .showImageForEmptyUri(R.mipmap.ic_diary_default_avatar)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(4))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(creatorInfo.getPortrait(), mIvAvatar, options);
            Utils.setValue(creatorInfo.getName(), mTvName);
        } else {
            // Without a creator only the name is cleared; the avatar image view is not reset.
            mTvName.setText("");
        }
        if (!TextUtils.isEmpty(diaryInfo.getHappenTime())) {
            // A happen time that fails to parse is ignored, so the time text from the previous
            // bind stays in place.
            try {
                String modificatTime = sf2.format(sf1.parse(diaryInfo.getHappenTime()));
                mTvTime.setText(modificatTime);
            } catch (Exception e) {
            }
        } else {
            mTvTime.setText("");
        }
        if (!TextUtils.isEmpty(diaryInfo.getContent())) {
            mTvContent.setText(diaryInfo.getContent());
        } else {
            mTvContent.setText("");
        }
        mIvZan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(diaryId)) {
                    BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                } else {
                    // updateList sets the tag on every bind to the plain or the clicked icon id;
                    // the flag sent is true when the icon is in the plain state, meaning the
                    // current user's id was not found in the praise list.
                    boolean hasPraised = mIvZan.getTag().equals(R.mipmap.ic_diary_zan);
                    mOnOptionClickListener.clickPraise(dataPosition, hasPraised);
                }
            }
        });
        mIvComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(diaryId)) {
                    BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                } else {
                    // Builds a public comment on this diary with the current user as reviewer; the
                    // host uses circlePosition to find the row to update.
                    CommentConfig commentConfig = new CommentConfig();
                    commentConfig.commentType = CommentConfig.Type.PUBLIC;
                    commentConfig.circlePosition = dataPosition;
                    CommentInfo commentInfo = new CommentInfo();
                    commentInfo.setDiaryId(diaryInfo.getId());
                    commentInfo.setType(BizConsts.CommentTypeEnum.COMMENT.getValue());
                    People reviewer = new People();
                    reviewer.setId(userId);
                    reviewer.setName(userName);
                    commentInfo.setReviewerInfo(reviewer);
                    mOnOptionClickListener.clickComment(commentConfig, commentInfo, true);
                }
            }
        });
        mIvShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(diaryId)) {
                    BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                } else {
                    //提供给微信消息
                    String url = "";
                    try {
                        // The diary id is DES-encrypted before going into the share link; an
                        // exception is swallowed and the link is built with whatever url holds.
                        url = MD5Util.encryptByDES(diaryInfo.getId(), "<DES_KEY>");
                    } catch (Exception e) {

                    }
                    // The share link carries the encrypted id as the diaryId query parameter.
                    String reRUL = "https://share.example:7082/health/diary/share.html?diaryId=" + url;
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = reRUL;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "康复日记";
                    // Takes the first ten characters of the created time, the date part of a
                    // yyyy-MM-dd style value, and wraps it in hash signs ahead of the diary text;
                    // a created time shorter than ten characters would throw here.
                    String create = diaryInfo.getCreatedTime().substring(0, 10);
                    String description = "#" + create + "# ";
                    if (!TextUtils.isEmpty(diaryInfo.getContent())) {
                        description += diaryInfo.getContent();
                    }
                    msg.description = description;
                    // Read once into a local so the null check and the thumbnail use the same
                    // value even if the loader thread writes shareBitmap meanwhile.
                    Bitmap currentShare = shareBitmap;
                    if (currentShare != null) {
                        // Scales and center-crops the first photo to 150 by 150 pixels for the
                        // message thumbnail.
                        Bitmap thumb = ThumbnailUtils.extractThumbnail(currentShare, 150, 150);
                        msg.setThumbImage(thumb);
                    }
                    // Opens the share popup anchored to the bottom of the window, with the in-app
                    // message share option hidden.
                    SharePopupWindow sharePopupWindow = new SharePopupWindow(mContext, msg);
                    sharePopupWindow.setIMShareShow(View.GONE);
                    sharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        //图片
        final List<MultimediaInfo> multimediaInfoList = diaryInfo.getMultimediaList();
        // An absent or empty media list hides the media area; otherwise the type of the first item
        // decides between the photo grid (type 1) and the video tile (type 2).
        if (multimediaInfoList != null && multimediaInfoList.size() > 0) {
            urlList = new ArrayList<>();
            //日记图片集合
            for (MultimediaInfo multimediaInfo : multimediaInfoList) {
                urlList.add(multimediaInfo.getUrl());
            }
            for (int i = 0; i < multimediaInfoList.size(); i++) {
                MultimediaInfo data = multimediaInfoList.get(0);
                Integer type = data.getType();
                if (type == 1) {
                    // A single photo with no url hides the grid and skips the thumbnail load.
                    if (multimediaInfoList.size() == 1 && multimediaInfoList.get(0).getUrl() == null) {
                        mRvPhotos.setVisibility(GONE);
                    } else {
                        mRvPhotos.setVisibility(VISIBLE);
                        //第一张图片用于分享
                        final String loadDiaryId = diaryId;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // loadImageSync blocks, which is why it runs on its own thread
                                // rather than the UI thread.
                                Bitmap loaded = ImageLoader.getInstance().loadImageSync(multimediaInfoList.get(0).getUrl());
                                if (TextUtils.equals(loadDiaryId, diaryId)) {
                                    shareBitmap = loaded;
                                }
                            }
                        }).start();
                    }
                    // One photo fills one column, two or four make a square-looking 2-column grid,
                    // and any other count uses 3 columns; for example 5 photos give 3 columns over
                    // 2 rows.
                    int count = multimediaInfoList.size();
                    if (count == 1) {
                        column = 1;
                    } else if (count == 2 || count == 4) {
                        column = 2;
                    } else {
                        column = 3;
                    }
                    final List<MultimediaInfo> photoList = new ArrayList<>();
                    // At most nine cells are shown; with 12 photos the first nine are listed and
                    // the ninth cell carries the overflow label.
                    if (multimediaInfoList.size() > 9) {
                        photoList.addAll(multimediaInfoList.subList(0, 9));
                    } else {
                        photoList.addAll(multimediaInfoList);
                    }
                    mRvPhotos.setLayoutManager(new GridLayoutManager(mContext, column));
                    mRvPhotos.setNestedScrollingEnabled(false);
                    RecyclerView.ItemDecoration itemDecoration = new GridSpacingItemDecoration(column,
                            getResources().getDimensionPixelSize(R.dimen.padding_middle), true);
                    mRvPhotos.setAdapter(new CommonAdapter<MultimediaInfo>(mContext, R.layout.item_image, photoList) {

                        @Override
                        public void convert(ViewHolder holder, MultimediaInfo dataItem, final int dataPosition) {
                            ImageView imageView = holder.getView(R.id.iv_image);
                            TextView cover = holder.getView(R.id.cover);
                            if (dataItem.getUrl().contains("http")) {
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.mipmap.ic_diary_default_photo)
                                        .showImageOnFail(R.mipmap.ic_diary_default_photo)
                                        .showImageForEmptyUri(R.mipmap.ic_diary_default_photo)
                                        .cacheInMemory(true).cacheOnDisk(true)
                                        .displayer(new SimpleBitmapDisplayer())
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .build();
                                ImageLoader.getInstance().displayImage(dataItem.getUrl() + BaseConstant.OSS_IMAGE_PROCESS_RESIZE, imageView, options);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + dataItem.getUrl(), imageView);
                            }
                            // Applies a 3dp margin on every side of each cell.
                            Utils.setMargins(imageView, Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext));
                            // Only the ninth cell (position 8) of an overflowing list shows the
                            // cover, labelled with the hidden count; 12 photos give +3.
                            if (multimediaInfoList.size() > 9 && dataPosition == 8) {
                                cover.setVisibility(VISIBLE);
                                cover.setText("+" + (multimediaInfoList.size() - 9));
                            } else {
                                cover.setVisibility(GONE);
                            }
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(diaryId)) {
                                        BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                                    } else {
                                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                        // The pager receives the full url list, so a tapped cell
                                        // at position i opens the photo at the same index i of
                                        // that list.
                                        intent.putExtra("image_index", dataPosition);
                                        intent.putExtra("image_urls", urlList);
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                } else if (type == 2) {
                    // A video diary shows only the first media item in a single-column grid, with
                    // the play button made visible over its cell.
                    final List<MultimediaInfo> photo = new ArrayList<>();
                    final String videoUrl = multimediaInfoList.get(0).getUrl();
                    photo.add(multimediaInfoList.get(0));
                    mRvPhotos.setLayoutManager(new GridLayoutManager(mContext, 1));
                    mRvPhotos.setNestedScrollingEnabled(false);
                    mRvPhotos.setAdapter(new CommonAdapter<MultimediaInfo>(mContext, R.layout.item_image, photo) {

                        @Override
                        public void convert(ViewHolder holder, MultimediaInfo dataItem, final int dataPosition) {
                            ImageView imageView = holder.getView(R.id.iv_image);
                            ImageView playBtn = holder.getView(R.id.ic_play_video);
                            playBtn.setVisibility(VISIBLE);
                            TextView cover = holder.getView(R.id.cover);
                            if (dataItem.getUrl().contains("http")) {
                                String url = dataItem.getUrl();
                                String imgPath = url + BaseConstant.OSS_IMAGE_PROCESS_RESIZE;
                                String s = url + BaseConstant.OSS_VIDEO_FRAME_FIRST;
                                Bitmap bitmap = url2BitMap(s);
                                // The file name between the last slash and the last dot, e.g. abc
                                // for a url ending in abc.mp4, used only to build the logged path.
                                String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                                String endPath = BaseConstant.OSS_URL_HEAD + BaseConstant.OSS_URL_DIARY_PHOTO + name + ".jpg";
                                Log.e("视频缩略图:MainDiaryView", "" + endPath);
                                Log.d("视频缩略图:MainDiaryView", s);
                                // The tile image is the url with its extension replaced by .jpg,
                                // so a url ending in abc.mp4 loads abc.jpg next to it.
                                String path = url.substring(0, url.lastIndexOf(".")) + ".jpg";
                                ImageLoader.getInstance().displayImage(path, imageView);
                            } else {
                                String filePath = "file://" + dataItem.getUrl();
                            }
                            Utils.setMargins(imageView, Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext));
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(diaryId)) {
                                        BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                                    } else {
                                        // Opens the player with the cell index, the full url list
                                        // and the first item's url as the video path.
                                        Intent intent = new Intent(mContext, PictureVideoPlayActivity2.class);
                                        intent.putExtra("image_index", dataPosition);
                                        intent.putExtra("image_urls", urlList);
                                        intent.putExtra("video_path", videoUrl);
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else {
            mRvPhotos.setVisibility(GONE);
        }
        // Praise and comment rendering runs for every non-null diary, with or without media.
        updateList(diaryInfo, dataPosition);
    }

    /**
     * Starts a thread that opens an HTTP connection to url, decodes the response body into the
     * bitmap field and closes the stream and connection in its finally block; the method returns
     * the bitmap field's value at the moment the thread is started.
     */
    public Bitmap url2BitMap(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    // A malformed url leaves myFileUrl null after the catch above, so this call
                    // would throw a NullPointerException, which the IOException handler does not
                    // catch.
                    conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
        return bitmap;
    }

    /**
     * Reads one frame of a network video through MediaMetadataRetriever with an empty header map;
     * getFrameAtTime with no argument lets the retriever choose a representative frame.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl, new HashMap());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * Shows the triangle pointer and the comment container when either list has entries, then
     * fills the praise row and the comment list independently; it also sets the praise icon tag
     * that the praise click handler depends on.
     */
    private void updateList(final DiaryInfo diaryInfo, final int dataPosition) {
        final List<CommentInfo> commentList = diaryInfo.getCommentList();
        final List<PraiseInfo> praiseInfoList = diaryInfo.getPraiseList();
        if ((commentList != null && commentList.size() != 0) || (praiseInfoList != null && praiseInfoList.size() != 0)) {
            mIvTriange.setVisibility(VISIBLE);
            mLlComment.setVisibility(VISIBLE);
        } else {
            mIvTriange.setVisibility(GONE);
            mLlComment.setVisibility(GONE);
        }
        if (praiseInfoList != null && praiseInfoList.size() > 0) {
            mTvDiaryPraise.setVisibility(VISIBLE);
            mTvDiaryPraise.setDatas(praiseInfoList);
            // Starts from the plain icon and switches to the clicked one on the first praise whose
            // uid equals the current user's id; praise uids must be non-null for the equals call.
            mIvZan.setTag(R.mipmap.ic_diary_zan);
            mIvZan.setImageResource(R.mipmap.ic_diary_zan);
            for (int i = 0; i < praiseInfoList.size(); i++) {
                PraiseInfo praiseInfo = praiseInfoList.get(i);
                if (praiseInfo.getUid().equals(BaseEngine.singleton().getConfig().getUID())) {
                    mIvZan.setImageResource(R.mipmap.ic_diary_zan_clicked);
                    mIvZan.setTag(R.mipmap.ic_diary_zan_clicked);
                    break;
                }
            }
            mTvDiaryPraise.setOnItemClickListener(new DiaryPraiseView.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The position reported by the praise view is used directly as an index into
                    // the same list passed to setDatas.
                    PraiseInfo praiseInfo = praiseInfoList.get(position);
                    mOnOptionClickListener.clickPraiseItem(praiseInfo);
                }
            });
        } else {
            mIvZan.setImageResource(R.mipmap.ic_diary_zan);
            mIvZan.setTag(R.mipmap.ic_diary_zan);
            mTvDiaryPraise.setVisibility(GONE);
        }

        if (commentList != null && commentList.size() > 0) {
            // Each comment is wrapped as a TYPE_COMMENT item for the comment view.
            List<CommentItem> list = new ArrayList<>();
            for (int i = 0; i < commentList.size(); i++) {
                CommentInfo commentInfo = commentList.get(i);
                CommentItem commentItem = new CommentItem(commentInfo, TYPE_COMMENT);
                list.add(commentItem);
            }
            mDiaryCommentList.setVisibility(VISIBLE);
            mDiaryCommentList.setDatas(list);
            mDiaryCommentList.setOnItemClickListener(new DiaryCommentView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int commentPosition, final CommentInfo commentInfo) {
                    final People reviewer = commentInfo.getReviewerInfo();
                    // Comments without a reviewer do nothing when tapped.
                    if (reviewer == null) {
                        return;
                    }
                    // Tapping your own comment offers a delete-only dialog; tapping anyone else's
                    // starts a reply through updateSendData.
                    if (reviewer.getId().equals(BaseEngine.singleton().getConfig().getUID())) {
                        String[] oper = {"删除"};
                        BaseDialog.showListDialog(getContext(), "操作", oper, true,
                                new BaseDialog.OnDlgListItemClickListener() {
                                    @Override
                                    public void onListItemClick(int position) {
                                        // Index 0 is the single delete option; the host gets the
                                        // comment's and the row's positions with allowSend false,
                                        // and no comment type is set.
                                        if (position == 0) {
                                            CommentConfig commentConfig = new CommentConfig();
                                            commentConfig.commentPosition = commentPosition;
                                            commentConfig.circlePosition = dataPosition;
                                            mOnOptionClickListener.clickComment(commentConfig, commentInfo, false);
                                        }
                                    }
                                });
                    } else {
                        updateSendData(commentPosition, commentInfo, dataPosition);
                    }
                }
            });
        } else {
            mDiaryCommentList.setVisibility(GONE);
        }
    }

    /**
     * Builds a REPLY addressed to the author of the tapped comment: the current user becomes the
     * reviewer and the tapped comment's reviewer becomes the previewer, on the same diary. The
     * caller has already checked that the tapped comment has a reviewer.
     */
    private void updateSendData(final int commentPosition, CommentInfo commentInfo, final int dataPosition) {
        final People reviewer = commentInfo.getReviewerInfo();
        CommentConfig commentConfig = new CommentConfig();
        commentConfig.commentType = CommentConfig.Type.REPLY;
        commentConfig.commentPosition = commentPosition;
        commentConfig.circlePosition = dataPosition;
        CommentInfo commentInfo2 = new CommentInfo();
        commentInfo2.setDiaryId(commentInfo.getDiaryId());
        People reviewerFrom = new People();
        reviewerFrom.setId(userId);
        reviewerFrom.setName(userName);
        People previewer = new People();
        previewer.setId(reviewer.getId());
        previewer.setName(reviewer.getName());
        commentInfo2.setReviewerInfo(reviewerFrom);
        commentInfo2.setPreviewerInfo(previewer);
        commentInfo2.setType(BizConsts.CommentTypeEnum.REPLY.getValue());
        mOnOptionClickListener.clickComment(commentConfig, commentInfo2, true);
    }
}
