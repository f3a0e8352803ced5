// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.SmartRefreshLayout.
// Not the library's code; written from the app's callers only. A FrameLayout around the content:
// pulling down where the content cannot scroll up reveals a text header and, released past the
// header height, calls onRefresh; pulling up where the content cannot scroll down reveals a footer
// and calls onLoadmore. A refresh or load-more the app does not finish ends by itself after 3 s.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final long AUTO_FINISH_MS = 3000;

    private final TextView headerView;
    private final TextView footerView;
    private final RefreshHeader header;
    private final int headerHeight;
    private final int footerHeight;
    private final int maxDrag;
    private final int touchSlop;
    private OnMultiPurposeListener listener;
    private int offset;            // > 0: header shown, < 0: footer shown
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private int dragMode;          // 0 none, 1 header, -1 footer
    private float downX;
    private float downY;
    private float lastY;
    private float dragRaw;         // finger distance since the drag began
    private ValueAnimator animator;

    private final Runnable autoFinish = new Runnable() {
        @Override
        public void run() {
            finishRefresh();
            finishLoadmore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        footerHeight = (int) (50 * density);
        maxDrag = headerHeight * 5 / 2;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header and footer here are fixed grey text bars that nothing can swap out, unlike
        // the library's RefreshLayout, which accepts any header or footer through setRefreshHeader
        // and setRefreshFooter.
        headerView = makeBar(context, headerHeight, Gravity.TOP, "下拉刷新");
        footerView = makeBar(context, footerHeight, Gravity.BOTTOM, "上拉加载更多");
        // Listener callbacks get this wrapper, which answers only getView; the library's
        // RefreshHeader also carries state, colour and animation callbacks, and this stub's
        // interface omits them.
        header = new RefreshHeader() {
            @Override
            public View getView() {
                return headerView;
            }

            @Override
            public String toString() {
                return "RefreshHeader[" + headerView.getText() + "]";
            }
        };
        addView(headerView);
        addView(footerView);
        applyOffset();
    }

    private TextView makeBar(Context context, int height, int gravity, String text) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(14);
        tv.setText(text);
        return tv;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            removeCallbacks(autoFinish);
            headerView.setText("刷新完成");
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (loading) {
            loading = false;
            removeCallbacks(autoFinish);
            footerView.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmoreWithNoMoreData() {
        noMoreData = true;
        footerView.setText("没有更多数据了");
        return finishLoadmore();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    tryStartDrag(ev);
                }
                break;
            default:
                break;
        }
        return dragMode != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true; // keep the gesture when no child takes it
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    tryStartDrag(ev);
                }
                if (dragMode != 0) {
                    dragRaw += ev.getY() - lastY;
                    lastY = ev.getY();
                    int target = dragMode > 0
                            ? (int) Math.min(Math.max(dragRaw, 0) / 2, maxDrag)
                            : (int) Math.max(Math.min(dragRaw, 0) / 2, -maxDrag);
                    setOffset(target, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != 0) {
                    release();
                }
                dragMode = 0;
                return true;
            default:
                return true;
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = downY;
        dragMode = 0;
    }

    private void tryStartDrag(MotionEvent ev) {
        if (refreshing || loading) {
            return;
        }
        float dy = ev.getY() - downY;
        if (dy > touchSlop && !contentCanScroll(-1, downX, downY)) {
            dragMode = 1;
        } else if (dy < -touchSlop && !noMoreData && !contentCanScroll(1, downX, downY)) {
            dragMode = -1;
        }
        if (dragMode != 0) {
            if (animator != null) {
                animator.cancel();
            }
            lastY = ev.getY();
            dragRaw = offset * 2;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void release() {
        if (dragMode > 0 && offset >= headerHeight) {
            refreshing = true;
            headerView.setText("正在刷新...");
            animateTo(headerHeight);
            postDelayed(autoFinish, AUTO_FINISH_MS);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (dragMode < 0 && -offset >= footerHeight) {
            loading = true;
            footerView.setText("正在加载...");
            animateTo(-footerHeight);
            postDelayed(autoFinish, AUTO_FINISH_MS);
            if (listener != null) {
                listener.onLoadmore(this);
            }
        } else {
            animateTo(0);
        }
    }

    // ---- offset ----

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.start();
    }

    private void setOffset(int value, boolean pulling) {
        int old = offset;
        offset = value;
        applyOffset();
        if (value > 0 && !refreshing) {
            headerView.setText(value >= headerHeight ? "释放立即刷新" : "下拉刷新");
        } else if (value < 0 && !loading && !noMoreData) {
            footerView.setText(-value >= footerHeight ? "释放立即加载" : "上拉加载更多");
        }
        // Only header movement reaches the listener in this stub; footer pulls and releases are
        // never reported. The library's OnMultiPurposeListener also has footer-pulling,
        // footer-releasing and state-change callbacks.
        if (listener != null && (value > 0 || old > 0)) {
            int headerOffset = Math.max(value, 0);
            float percent = headerOffset / (float) headerHeight;
            if (pulling) {
                listener.onHeaderPulling(header, percent, headerOffset, headerHeight, maxDrag - headerHeight);
            } else {
                listener.onHeaderReleasing(header, percent, headerOffset, headerHeight, maxDrag - headerHeight);
            }
        }
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                child.setTranslationY(offset - headerHeight);
                child.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            } else if (child == footerView) {
                child.setTranslationY(footerHeight + offset);
                child.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            } else {
                child.setTranslationY(offset);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != headerView && child != footerView) {
            child.setTranslationY(offset);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        removeCallbacks(autoFinish);
        super.onDetachedFromWindow();
    }

    // ---- can the content under the finger scroll? ----

    private boolean contentCanScroll(int direction, float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView && hit(child, x, y)) {
                return canScroll(child, direction, x - child.getLeft() - child.getTranslationX(),
                        y - child.getTop() - child.getTranslationY());
            }
        }
        return false;
    }

    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            float gx = x + group.getScrollX();
            float gy = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (hit(child, gx, gy)) {
                    return canScroll(child, direction, gx - child.getLeft() - child.getTranslationX(),
                            gy - child.getTop() - child.getTranslationY());
                }
            }
        }
        return false;
    }

    private static boolean hit(View child, float x, float y) {
        float tx = child.getTranslationX();
        float ty = child.getTranslationY();
        return child.getVisibility() == VISIBLE
                && x >= child.getLeft() + tx && x < child.getRight() + tx
                && y >= child.getTop() + ty && y < child.getBottom() + ty;
    }
}
