/*
 * Renders one diary entry in a list: the space owner's name, the text, an upload-status badge, a
 * grid of at most nine thumbnails, and delete, retry and cancel buttons. onFinishInflate caches
 * the child views. setInfo(diaryItem, position) fills those views and rebinds every click listener
 * with the row's position, so it must be called after inflation and again each time the row shows
 * another item. Delete, retry and cancel report the position through OnOptionClickListener, which
 * must be set first because it is called without a null check. Tapping an uploaded thumbnail opens
 * ImagePagerActivity on the full URL list.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.ImagePagerActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DiaryListItemView extends RelativeLayout {
    private Context mContext;
    private TextView mTvName;
    private RecyclerView mRvPhotos;
    private TextView mTvContent;
    private TextView mTvStatus;
    private ImageView mIvStatus;
    private TextView mTvDelete;
    private TextView mTvUploadAgain;
    private TextView mTvCancel;
    /**
     * Holds the URLs of every attachment in list order, including those past the ninth and null
     * ones. It is rebuilt by each setInfo and passed whole to the image pager.
     */
    private ArrayList<String> urlList;
    /**
     * Holds the grid column count that setInfo derives from the attachment count.
     */
    private int column;
    private OnOptionClickListener mOnOptionClickListener;

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        mOnOptionClickListener = listener;
    }

    public DiaryListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvName = (TextView) findViewById(R.id.tv_name);
        mRvPhotos = (RecyclerView) findViewById(R.id.rv_photos);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvStatus = (TextView) findViewById(R.id.tv_upload_status);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvUploadAgain = (TextView) findViewById(R.id.tv_upload_again);
        mIvStatus = (ImageView) findViewById(R.id.iv_upload_status);
    }

    public void setInfo(DiaryItem diaryItem, int position) {
        if (diaryItem != null) {
            final DiaryInfo diaryInfo = diaryItem.mDiaryInfo;
            if (diaryInfo != null) {
                // The creator's name is used first. Only a diary without a creator falls back to
                // the logged-in user from the engine config; if that user is absent, the name view
                // keeps its old text.
                if (diaryInfo.getCreatorInfo() != null) {
                    People creatorInfo = diaryInfo.getCreatorInfo();
                    mTvName.setText("来自" + creatorInfo.getName() + "的空间");
                } else {
                    UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
                    if (userInfo != null) {
                        if (!TextUtils.isEmpty(userInfo.getName())) {
                            mTvName.setText("来自" + userInfo.getName() + "的空间");
                        } else {
                            mTvName.setText("");
                        }
                    }
                }
                if (!TextUtils.isEmpty(diaryInfo.getContent())) {
                    mTvContent.setText(diaryInfo.getContent());
                    mTvContent.setVisibility(VISIBLE);
                } else {
                    mTvContent.setVisibility(GONE);
                }

                // Status "1" means uploading, "2" means success and "3" means failure. Any other
                // non-empty value changes none of the status views, while a null or empty status
                // is shown as success.
                if (!TextUtils.isEmpty(diaryItem.uploadStatus)) {
                    String uploadStatus = diaryItem.uploadStatus;
                    if (uploadStatus.equals("1")) {
                        mTvStatus.setText("正在上传");
                        mIvStatus.setImageResource(R.mipmap.ic_uploading);
                        mTvDelete.setVisibility(VISIBLE);
                        mTvUploadAgain.setVisibility(GONE);
                        mTvCancel.setVisibility(GONE);
                        // The uploading icon spins with the rotate animation. The success and
                        // failure branches call clearAnimation so a reused row stops spinning.
                        Animation anim1 = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
                        if (anim1 != null) {
                            mIvStatus.startAnimation(anim1);
                        } else {
                            mIvStatus.setAnimation(anim1);
                            mIvStatus.startAnimation(anim1);
                        }
                    } else if (uploadStatus.equals("2")) {
                        mTvStatus.setText("上传成功");
                        mIvStatus.setImageResource(R.mipmap.ic_upload_success);
                        mIvStatus.clearAnimation();
                        mTvDelete.setVisibility(VISIBLE);
                        mTvUploadAgain.setVisibility(GONE);
                        mTvCancel.setVisibility(GONE);
                    } else if (uploadStatus.equals("3")) {
                        mTvStatus.setText("上传失败");
                        mIvStatus.clearAnimation();
                        mIvStatus.setImageResource(R.mipmap.ic_upload_fail);
                        mTvDelete.setVisibility(VISIBLE);
                        // Only the failed state shows the retry button. Cancel is hidden in every
                        // state this method sets.
                        mTvUploadAgain.setVisibility(VISIBLE);
                        mTvCancel.setVisibility(GONE);
                    }
                } else {
                    mTvStatus.setText("上传成功");
                    mIvStatus.clearAnimation();
                    mIvStatus.setImageResource(R.mipmap.ic_upload_success);
                    mTvDelete.setVisibility(VISIBLE);
                    mTvUploadAgain.setVisibility(GONE);
                    mTvCancel.setVisibility(GONE);
                }


                final List<MultimediaInfo> multimediaInfoList = diaryInfo.getMultimediaList();
                // A fresh list is made on every bind, so the pager and the retry check read this
                // item's URLs and not the previous item's.
                urlList = new ArrayList<>();
                if (multimediaInfoList != null && multimediaInfoList.size() > 0) {
                    // A single attachment with a null URL counts as no photos: the grid is hidden,
                    // and the retry handler also treats such a urlList as a diary without images.
                    if (multimediaInfoList.size() == 1 && multimediaInfoList.get(0).getUrl() == null) {
                        mRvPhotos.setVisibility(GONE);
                    } else {
                        mRvPhotos.setVisibility(VISIBLE);
                    }

                    for (MultimediaInfo multimediaInfo : multimediaInfoList) {
                        urlList.add(multimediaInfo.getUrl());
                    }
                    // The column count works like this: 1 image gives 1 column, 2 or 4 images give
                    // 2 columns (4 makes a 2x2 square), and 3, or 5 and more, give 3 columns.
                    if (multimediaInfoList.size() == 1) {
                        column = 1;
                    } else if (multimediaInfoList.size() == 2 || multimediaInfoList.size() == 4) {
                        column = 2;
                    } else {
                        column = 3;
                    }

                    // At most nine thumbnails are shown; the ninth shows how many more there are
                    List<MultimediaInfo> subList = new ArrayList<>();
                    // For example, with 14 attachments the adapter gets items 0 to 8, and the cell
                    // at index 8 carries the "+5" overlay.
                    if (multimediaInfoList.size() > 9) {
                        subList.addAll(multimediaInfoList.subList(0, 9));
                    } else {
                        subList.addAll(multimediaInfoList);
                    }
                    mRvPhotos.setLayoutManager(new GridLayoutManager(mContext, column));
                    // Nested scrolling is turned off so the grid does not take scroll gestures
                    // away from the list around it.
                    mRvPhotos.setNestedScrollingEnabled(false);
                    GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(column, getResources().getDimensionPixelSize(R.dimen.padding_middle), true);
                    mRvPhotos.setAdapter(new CommonAdapter<MultimediaInfo>(mContext, R.layout.item_image, subList) {

                        @Override
                        public void convert(ViewHolder holder, final MultimediaInfo multimediaInfo, final int i) {
                            ImageView iv = holder.getView(R.id.iv_image);
                            final TextView tvCount = holder.getView(R.id.cover);

                            if (multimediaInfo.getUrl().contains("http")) {
                                ImageLoader.getInstance().displayImage(multimediaInfo.getUrl() + BaseConstant.OSS_IMAGE_PROCESS_RESIZE, iv);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + multimediaInfo.getUrl(), iv);
                            }
                            Utils.setMargins(iv, Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext));
                            // Index 8 is the ninth cell. With 12 attachments, it shows "+3" for
                            // the three that are not displayed.
                            if (multimediaInfoList.size() > 9 && i == 8) {
                                tvCount.setVisibility(VISIBLE);
                                tvCount.setText("+" + (multimediaInfoList.size() - 9));
                            } else {
                                tvCount.setVisibility(GONE);
                            }

                            iv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A local image is still being uploaded, so a tip is shown and
                                    // the pager is not opened.
                                    if (!multimediaInfo.getUrl().contains("http")) {
                                        BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                                        return;
                                    }
                                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                    // i always falls within the first nine items. Because urlList
                                    // keeps the same order, i points to the same image inside the
                                    // full list the pager receives.
                                    intent.putExtra("image_index", i);
                                    intent.putExtra("image_urls", urlList);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    });
                } else {
                    mRvPhotos.setVisibility(GONE);
                }

                // The listeners are replaced on every setInfo, so the position they report matches
                // the item currently bound.
                mTvDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnOptionClickListener.clickDelete(position);
                    }
                });
                mTvUploadAgain.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is reported before any retry request is made.
                        mOnOptionClickListener.clickPosition(position);
                        // When there are no usable image URLs, a diary with an empty id is sent
                        // with requestDiaryAdd and one with an id with requestDiaryUpdate. When
                        // there are images, only UploadUtil.initOss is called here.
                        if (urlList == null || urlList.size() == 0 || (urlList.size() == 1 && urlList.get(0) == null)) {
                            if (TextUtils.isEmpty(diaryInfo.getId())) {
                                BaseEngine.singleton().getDiaryMgr().requestDiaryAdd(diaryInfo);
                            } else {
                                BaseEngine.singleton().getDiaryMgr().requestDiaryUpdate(diaryInfo);
                            }
                        } else {
                            UploadUtil.initOss(mContext);
                        }
                    }
                });
                mTvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only reports the position; no request is made here.
                        mOnOptionClickListener.clickPosition(position);
                    }
                });
            }
        }
    }

    /**
     * clickPosition is fired by retry and cancel, and clickDelete by delete. Both carry the
     * position that was passed to setInfo.
     */
    public interface OnOptionClickListener {
        void clickPosition(int position);

        void clickDelete(int position);
    }
}
