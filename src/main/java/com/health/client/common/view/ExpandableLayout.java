/*
 * Animates its own height between zero and its content's full height. expand, collapse and
 * setExpanded choose a target fraction, then either jump there or run a ValueAnimator whose frames
 * and end all go through setExpansion. setExpansion stores fraction and state, requests layout and
 * notifies the listener; onMeasure then turns the fraction into the height. The animator field is
 * non-null only while a run is active.
 */
package com.health.client.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * 可展开/收起的布局：高度在 0 和内容高度之间变化，可带动画。
 * Starts collapsed. The expansion fraction goes from 0 (collapsed) to 1 (expanded); an
 * overshooting interpolator may take it past either end for a moment. Children are clipped to the
 * current height.
 */
public class ExpandableLayout extends FrameLayout {
    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    private static final int DURATION = 300;

    /**
     * 展开过程中每一帧都会回调
     */
    public interface OnExpansionUpdateListener {
        /**
         * @param expansionFraction 0 收起 … 1 展开
         * @param state             COLLAPSED, COLLAPSING, EXPANDING or EXPANDED
         */
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private float expansion;
    private int state = COLLAPSED;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured at full size, then the height is scaled, e.g. 200px at 0.5 gives
        // 100px; the max stops an undershoot below 0 giving a negative height.
        int height = Math.max(0, Math.round(getMeasuredHeight() * expansion));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public boolean isExpanded() {
        // True from the moment expanding starts, so it tells the direction rather than whether the
        // view is fully open.
        return state == EXPANDING || state == EXPANDED;
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void collapse() {
        setExpanded(false, true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        // Skips a repeat: same direction, and either a run is already heading there or the
        // fraction is at the target, e.g. collapse() on a fully collapsed layout does nothing.
        if (expand == isExpanded() && (animator != null || expansion == (expand ? 1 : 0))) {
            return;
        }
        float target = expand ? 1 : 0;
        if (animator != null) {
            // Cancelling sets the old run's canceled flag, so its end callback cannot overwrite
            // the new target or state.
            animator.cancel();
            animator = null;
        }
        if (animate) {
            animateTo(target);
        } else {
            setExpansion(target, expand ? EXPANDED : COLLAPSED);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    private void animateTo(final float target) {
        final int movingState = target == 1 ? EXPANDING : COLLAPSING;
        // Starts from the current fraction, so reversing at 0.4 while expanding collapses from 0.4
        // to 0 over the full 300ms.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(expansion, target);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((float) animation.getAnimatedValue(), movingState);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only an uncancelled run clears the animator and reports the exact target with
                // the final state.
                if (!canceled) {
                    animator = null;
                    setExpansion(target, target == 1 ? EXPANDED : COLLAPSED);
                }
            }
        });
        animator = valueAnimator;
        // Set before start so isExpanded already reflects the new direction.
        state = movingState;
        valueAnimator.start();
    }

    private void setExpansion(float expansion, int state) {
        this.expansion = expansion;
        this.state = state;
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(expansion, state);
        }
    }
}
