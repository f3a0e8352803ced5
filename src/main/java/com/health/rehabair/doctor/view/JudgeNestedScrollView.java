/*
 * A NestedScrollView that decides whether to take a MOVE gesture from its children. It compares
 * the total horizontal and vertical travel since down, the touch slop and a 300 ms window after
 * down. DOWN, every other action, and any MOVE while setNeedScroll(false) is in effect go to
 * NestedScrollView's own interception.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

public class JudgeNestedScrollView extends NestedScrollView {
    private static final String TAG = "JudgeNestedScrollView";

    public JudgeNestedScrollView(Context context) {
        // This constructor skips the slop lookup, so scaledTouchSlop stays
        // 0. With a slop of 0, the slop test never blocks interception.
        super(context, null);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The platform slop for this context is the minimum vertical travel before interception is
        // considered.
        scaledTouchSlop = configuration.getScaledTouchSlop();
    }


    /**
     * 滑动的距离
     */
    private float xDistance, yDistance;

    /**
     * 滑动最后的 X
     */
    private float xLast;


    /**
     * 滑动最后的 Y
     */
    private float yLast;
    /**
     * 是否需要scrollview 跟随滚动
     */
    private boolean isNeedScroll = true ;

    private long startTime = 0;
    private long endTime = 0;
    private int scaledTouchSlop;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float curX, curY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Travel totals and the start time reset on each new gesture.
                xDistance = yDistance = 0F;
                xLast = ev.getX();
                yLast = ev.getY();
                startTime = System.currentTimeMillis();
                Log.d(TAG, "onInterceptTouchEvent() called with: ev = [" + ev + "]");
                break;

            case MotionEvent.ACTION_MOVE:

                curX = ev.getX();
                curY = ev.getY();
                // Absolute steps add up, so a back-and-forth wobble counts as travel on both axes.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;


                boolean isMoreTouchEvent = xDistance > yDistance;
                boolean isMoreThanTouchSlop = yDistance < scaledTouchSlop;

                // Intercept only when vertical travel is at least horizontal, has reached the
                // slop, and scrolling is enabled.
                boolean shouldIntercept = isMoreTouchEvent || isMoreThanTouchSlop || !isNeedScroll ?
                        false : true;
                // Past 20 px of vertical travel the plain decision is returned, whatever the time.
                if (isNeedScroll && yDistance > 20) {
                    Log.e("ScrollTrace", "xDistance ：" + xDistance + "---yDistance:" + yDistance);
                    return shouldIntercept;
                }

                //按下后短时间内的滑动，反转拦截结果
                if (isNeedScroll) {
                    endTime = System.currentTimeMillis();
                    // Within 300 ms of down the decision is inverted, e.g. 15 px vertical, 2 px
                    // horizontal and slop 8 at 100 ms give true, which returns false. At 400 ms it
                    // would return true.
                    if (endTime - startTime < 300) {
                        return !shouldIntercept;
                    }
                    return shouldIntercept;
                }
                break;

        }

        // DOWN always reaches here, so NestedScrollView's own gesture state is still set up.
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * 设置是否需要跟随滑动
     *
     * @param isNeedScroll
     */
    public void setNeedScroll(boolean isNeedScroll) {
        this.isNeedScroll = isNeedScroll;
    }


}
