/*
 * Runs a state machine: STATE_NORMAL to PULL and RELEASE while dragging, then REFRESHING, and back
 * to NORMAL. onInterceptTouchEvent decides when to take a downward drag away from the content.
 * onTouchEvent maps finger travel to the header's top margin and the matching state.
 * animateHeaderTo slides the margin to either -mHeaderHeight (hidden) or 0 (shown). mState,
 * mDragging and mAnimator are shared by the touch handlers and by finishRefresh, which the owner
 * calls when the data has arrived.
 */
package com.health.client.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.health.client.common.R;

/**
 * 下拉刷新容器：包住一个列表(布局中的子视图，如 ListView)，列表已滚到顶部时向下拖动会拉出刷新头，
 * 拉过刷新头的高度后松手即进入刷新状态并回调 RefreshListener.onDoRefresh；数据到达后调用 finishRefresh 收起。
 * <p>
 * 刷新头在构造时加在最前面，以负的 topMargin 藏在容器上方；拖动时按手指位移的一半改变 topMargin。
 */
public class RefreshableView extends LinearLayout {

    /** 松手时已拉出整个刷新头，开始刷新 */
    public interface RefreshListener {
        void onDoRefresh(RefreshableView view);
    }

    private static final int STATE_NORMAL = 0;      // 刷新头隐藏
    private static final int STATE_PULL = 1;        // 正在下拉，未到刷新高度
    private static final int STATE_RELEASE = 2;     // 已到刷新高度，松手即刷新
    private static final int STATE_REFRESHING = 3;  // 刷新中，刷新头停在顶部

    /** 手指位移与刷新头位移之比 */
    private static final float PULL_RATIO = 0.5f;
    /**
     * Margin animation duration in milliseconds.
     */
    private static final long ANIM_DURATION = 250;

    private View mHeader;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    /**
     * Header height in px: a margin of -mHeaderHeight hides the header, and 0 shows it fully.
     */
    private int mHeaderHeight;

    private RefreshListener mRefreshListener;
    private int mState = STATE_NORMAL;

    private final int mTouchSlop;
    /**
     * Reset to the point where dragging starts, so the header moves from there rather than jumping
     * by the touch slop.
     */
    private float mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
        mHeader = LayoutInflater.from(context).inflate(R.layout.refreshable_view_header, this, false);
        mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.refresh_header_progress);
        mHeaderText = (TextView) mHeader.findViewById(R.id.refresh_header_text);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        lp.topMargin = -mHeaderHeight;
        // 布局中的子视图在构造之后才加入，刷新头始终是第一个
        addView(mHeader, 0, lp);
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /** 刷新结束：收起刷新头。不在刷新中时也可调用 */
    public void finishRefresh() {
        if (mState == STATE_NORMAL) {
            return;
        }
        // The state is left as it is; the up handler then either collapses the header or starts a
        // refresh.
        if (mDragging) {
            // 手指仍在拖动，松手时自己收起
            return;
        }
        updateState(STATE_NORMAL);
        animateHeaderTo(-mHeaderHeight);
    }

    /** 刷新头下面的内容视图 */
    private View getContent() {
        // Index 1 because the header always occupies index 0; only the first view after it is
        // checked.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** 内容已在顶部，不能再向上滚动 */
    private boolean isContentAtTop() {
        View content = getContent();
        // canScrollVertically(-1) false means the content cannot scroll further up. No content
        // counts as being at the top.
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag is taken only past the touch slop, downward, with the content at the
                // top and no refresh running. Returning true from here sends the rest of the
                // gesture to onTouchEvent.
                if (!mDragging && mState != STATE_REFRESHING
                        && ev.getY() - mDownY > mTouchSlop && isContentAtTop()) {
                    // Stops a running collapse so it does not fight the finger.
                    stopAnimation();
                    mDownY = ev.getY();
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 没有子视图接收的按下：在顶部时由本视图处理后续拖动
                mDownY = ev.getY();
                // Returning true asks for the later events of this gesture.
                return mState != STATE_REFRESHING && isContentAtTop();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // While refreshing, or under the slop, moves are consumed without moving the
                    // header.
                    if (mState == STATE_REFRESHING || ev.getY() - mDownY <= mTouchSlop) {
                        return true;
                    }
                    stopAnimation();
                    mDownY = ev.getY();
                    mDragging = true;
                }
                // For a 100px header: 150px of travel gives offset 75, margin -25 and PULL; 240px
                // gives offset 120, margin 20 and RELEASE. Offsets are clamped to 0 to 200.
                int offset = (int) ((ev.getY() - mDownY) * PULL_RATIO);
                if (offset < 0) {
                    offset = 0;
                } else if (offset > mHeaderHeight * 2) {
                    offset = mHeaderHeight * 2;
                }
                setHeaderMargin(offset - mHeaderHeight);
                updateState(offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Only a release past the header height refreshes; otherwise the header slides
                    // back up.
                    if (mState == STATE_RELEASE) {
                        startRefresh();
                    } else {
                        updateState(STATE_NORMAL);
                        animateHeaderTo(-mHeaderHeight);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startRefresh() {
        updateState(STATE_REFRESHING);
        // Margin 0 keeps the whole header visible for the duration of the refresh.
        animateHeaderTo(0);
        if (mRefreshListener != null) {
            mRefreshListener.onDoRefresh(this);
        }
    }

    private void updateState(int state) {
        // Repeated moves within the same state skip the view updates.
        if (mState == state) {
            return;
        }
        mState = state;
        switch (state) {
            case STATE_RELEASE:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.refresh_release);
                break;
            case STATE_REFRESHING:
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText(R.string.refresh_refreshing);
                break;
            default:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.refresh_pull);
                break;
        }
    }

    private int getHeaderMargin() {
        return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
    }

    private void setHeaderMargin(int margin) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        if (lp.topMargin != margin) {
            lp.topMargin = margin;
            mHeader.setLayoutParams(lp);
        }
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateHeaderTo(int margin) {
        stopAnimation();
        int from = getHeaderMargin();
        // Already at the target, so no animator is created.
        if (from == margin) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, margin);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderMargin((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops further margin updates once the view has left the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
