/*
 * A RelativeLayout that keeps the context from its attribute-set constructor and holds an
 * OnMoveListener for x/y moves, which callers set through setOnMoveListener.
 */
package com.health.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class AppointViewAll extends RelativeLayout {

	public void setOnMoveListener(OnMoveListener l) {
		mOnMoveListener = l;
	}
	
	private OnMoveListener mOnMoveListener;
	private Context mContext;
	private int lastX;
	private int lastY;
    /**
     * This constructor leaves mContext null, because only the attribute-set constructor stores it.
     */
    public AppointViewAll(Context context) {
        super(context);

    }

    public AppointViewAll(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public interface OnMoveListener {
    	void move(int x, int y);
    }

}
