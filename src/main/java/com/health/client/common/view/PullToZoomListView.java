/*
 * Tracks a drag in two touch callbacks. onInterceptTouchEvent records where the finger went down.
 * onTouchEvent turns downward travel into extra image height once the header is fully shown.
 * startZoom saves the image's original sizes, and setHeaderImageHeight writes each new height into
 * the layout params. On release, animateBack runs the rebound and finally restores the saved
 * layout height. The drag state lives in mZooming, mCurrentHeight and mLastY, and mBackAnimator
 * lets a new pull take over a running rebound. Scroll events are fanned out from onScroll to both
 * listeners.
 */
package com.health.client.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 头部图片可下拉放大的 ListView：列表在顶部时向下拖动，头部图片(setHeaderImage，位于列表的头部视图中)
 * 随之变高；松手后图片回弹到原高度。拉伸超过刷新距离时松手回调 OnRefreshOrMoreListener.refreshing，
 * 每次回弹结束回调 refreshFinished。每次滚动都回调 pullScroll，由监听者判断是否加载下一页。
 * <p>
 * setOnScrollListener 设置的外部监听照常收到滚动事件(本类自己占用 ListView 的滚动监听)。
 */
public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshOrMoreListener {
        /** 列表滚动，参数同 OnScrollListener.onScroll */
        void pullScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        /** 拉伸超过刷新距离后松手，开始刷新 */
        void refreshing();

        /** 头部图片回弹结束 */
        void refreshFinished();
    }

    /** 手指位移与图片增高之比 */
    private static final float PULL_RATIO = 0.5f;
    /** 刷新距离(dp)：图片增高超过它时松手即刷新 */
    private static final int REFRESH_DISTANCE_DP = 60;
    /**
     * Rebound duration in milliseconds.
     */
    private static final long BACK_DURATION = 300;

    private ImageView mHeaderImage;
    /** 图片未拉伸时的高度 */
    private int mHeaderHeight;
    /** 图片布局参数中原来的高度，回弹结束后还原 */
    private int mHeaderLayoutHeight;
    /** 拉伸中图片的当前高度 */
    private int mCurrentHeight;
    private boolean mZooming;
    /**
     * -1 means no finger position is known for the current gesture.
     */
    private float mLastY = -1;
    private int mRefreshDistance;

    private OnScrollListener mOnScrollListener;
    private OnRefreshOrMoreListener mOnRefreshOrMoreListener;
    private ValueAnimator mBackAnimator;

    public PullToZoomListView(Context context) {
        super(context);
        init();
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // dp to px, rounded to nearest; at density 3 this gives 180px.
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density + 0.5f);
        // The overridden setOnScrollListener only stores the caller's listener, so the list itself
        // is registered through super.
        super.setOnScrollListener(this);
    }

    /** 下拉时放大的图片，须在列表的第一个头部视图中；按 centerCrop 显示，放大时裁切保持比例 */
    public void setHeaderImage(ImageView imageView) {
        mHeaderImage = imageView;
        if (mHeaderImage != null) {
            mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void setOnRefreshOrMoreListener(OnRefreshOrMoreListener listener) {
        mOnRefreshOrMoreListener = listener;
    }

    /** 外部滚动监听，与本类自己的滚动处理并存 */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mOnRefreshOrMoreListener != null) {
            mOnRefreshOrMoreListener.pullScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here too, because a child may consume the down event and it would then
            // never reach onTouchEvent.
            mLastY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderImage == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getRawY();
                // With no recorded start, the first move only sets the reference point and yields
                // zero travel.
                if (mLastY < 0) {
                    mLastY = y;
                }
                // Half the finger travel, truncated: 25px becomes 12. mLastY is advanced only when
                // dy is nonzero, so 1px moves add up instead of being lost.
                int dy = (int) ((y - mLastY) * PULL_RATIO);
                if (dy == 0) {
                    break;
                }
                mLastY = y;
                // A zoom starts only on a downward pull with the header fully shown. Once zooming,
                // upward moves shrink the image instead of scrolling the list.
                if (mZooming || (dy > 0 && isHeaderFullyShown())) {
                    if (!mZooming && !startZoom()) {
                        break;
                    }
                    int height = mCurrentHeight + dy;
                    // Capped at twice the original height, e.g. 600px for a 300px image.
                    int max = mHeaderHeight * 2;
                    if (height > max) {
                        height = max;
                    }
                    // Restoring the saved layout value, which may be WRAP_CONTENT, rather than the
                    // pixel height lets the image size itself again. Falling through to super
                    // hands later moves back to the list.
                    if (height <= mHeaderHeight) {
                        // 推回原高度：结束拉伸，之后的移动照常滚动列表
                        setHeaderImageHeight(mHeaderLayoutHeight);
                        mZooming = false;
                        break;
                    }
                    mCurrentHeight = height;
                    setHeaderImageHeight(height);
                    // Consumed, so the list does not scroll while the image grows.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mZooming) {
                    mZooming = false;
                    int height = mCurrentHeight;
                    // For example, with a 300px image and a 180px distance, releasing at 490px
                    // stretches 190px and triggers refreshing before the rebound starts.
                    if (height - mHeaderHeight >= mRefreshDistance && mOnRefreshOrMoreListener != null) {
                        mOnRefreshOrMoreListener.refreshing();
                    }
                    animateBack(height);
                    // 取消列表可能已开始的点击或长按
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The list never saw these moves, so a pending click or long press would
                    // otherwise fire.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 头部视图完整显示在顶部 */
    private boolean isHeaderFullyShown() {
        if (getFirstVisiblePosition() != 0 || getChildCount() == 0) {
            return false;
        }
        // The first row's top has not moved above the padding, so nothing of the header is
        // scrolled off.
        return getChildAt(0).getTop() >= getPaddingTop();
    }

    /** 开始拉伸：记下图片原高度；图片尚未布局时不拉伸 */
    private boolean startZoom() {
        if (mBackAnimator != null) {
            // 回弹中又被拉伸：从当前高度接着拉，原高度不变
            mBackAnimator.cancel();
            mBackAnimator = null;
            // The animator wrote pixel heights into the layout params, so this is the current
            // height. mHeaderHeight and mHeaderLayoutHeight keep their values from the first pull.
            mCurrentHeight = mHeaderImage.getLayoutParams().height;
            mZooming = true;
            return true;
        }
        // Before layout the height is 0 and there is no base to stretch from.
        if (mHeaderImage.getHeight() <= 0) {
            return false;
        }
        mHeaderHeight = mHeaderImage.getHeight();
        mHeaderLayoutHeight = mHeaderImage.getLayoutParams().height;
        mCurrentHeight = mHeaderHeight;
        mZooming = true;
        return true;
    }

    private void setHeaderImageHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
        // Skips setLayoutParams, and the layout pass it requests, when the height is unchanged.
        if (lp.height != height) {
            lp.height = height;
            mHeaderImage.setLayoutParams(lp);
        }
    }

    /** 图片回弹到原高度，结束后还原布局参数并回调 refreshFinished */
    private void animateBack(int from) {
        // Animates down to the original pixel height. The layout value is restored only in
        // onAnimationEnd.
        mBackAnimator = ValueAnimator.ofInt(from, mHeaderHeight);
        mBackAnimator.setDuration(BACK_DURATION);
        mBackAnimator.setInterpolator(new DecelerateInterpolator());
        mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderImageHeight((Integer) animation.getAnimatedValue());
            }
        });
        mBackAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() also delivers onAnimationEnd, and this flag tells the two apart.
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared so that startZoom does not treat a finished rebound as running.
                mBackAnimator = null;
                if (mCanceled) {
                    // 回弹中又被拉伸：由新的拉伸接着处理
                    return;
                }
                setHeaderImageHeight(mHeaderLayoutHeight);
                if (mOnRefreshOrMoreListener != null) {
                    mOnRefreshOrMoreListener.refreshFinished();
                }
            }
        });
        mBackAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling skips refreshFinished because of the cancel flag. The height is restored here
        // so a reattached view is not left mid-rebound.
        if (mBackAnimator != null) {
            mBackAnimator.cancel();
            mBackAnimator = null;
            setHeaderImageHeight(mHeaderLayoutHeight);
        }
        super.onDetachedFromWindow();
    }
}
