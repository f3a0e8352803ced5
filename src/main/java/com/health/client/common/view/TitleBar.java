package com.health.client.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.utils.PTLog;

/**
 * Title bar with a centred title and one left and one right tool group. Tools are inflated on
 * demand, and each setter clears its group first, so a side holds only the last tool set.
 */
public class TitleBar extends RelativeLayout {
    private static final String TAG = TitleBar.class.getName();

    /**
     * The type decides which addTool overload handles it. Types 1, 2, 3 and 5 use the one-argument
     * form, 4 and 6 take an image, and 7 and 8 take two resource ids. A type passed to a form that
     * does not list it adds nothing, and the call returns null.
     */
    public static final int TOOL_BACK = 1;
    public static final int TOOL_NEXT = 2;
    public static final int TOOL_USER = 3;
    public static final int TOOL_MSG = 4;  //带有未读消息的消息通知
    public static final int TOOL_PREVIOUS = 5;
    public static final int TOOL_IMAGE = 6;  //图片按钮
    public static final int TOOL_TWO_IMAGE = 7;  //两个图片按钮
    public static final int TOOL_TEXT_IMAGE = 8;  //文本图片

    private TextView mTextTitle;
    private ViewGroup mGroupLeft, mGroupRight;

    private OnBackListener mOnBackListener = null;
    private OnNextListener mOnNextListener = null;
    private OnUserListener mOnUserListener = null;
    private OnMsgListener mOnMsgListener = null;
    private OnPreviousListener mOnPreviousListener = null;
    private OnClickImageListener mOnclickImageListener = null;
    private OnClickTitleListener mOnClickTitleListener = null;
    private OnClickTwoImageListener mOnClickTwoImageListener = null;
    private OnClickTextImageListener mOnClickTextImageListener = null;

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Requires a layout with title_bar_title, title_bar_left and title_bar_right. Setters that use
     * these fields only work after inflation, since a TitleBar built in code leaves them null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        try {
            mTextTitle = (TextView) findViewById(R.id.title_bar_title);
            // The listener field is read at click time, so setOnClickTitleListener may be called
            // before or after inflation.
            mTextTitle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mOnClickTitleListener) {
                        mOnClickTitleListener.onClickTitle(v);
                    }
                }
            });
            mGroupLeft = (ViewGroup) findViewById(R.id.title_bar_left);
            mGroupRight = (ViewGroup) findViewById(R.id.title_bar_right);
        } catch (Resources.NotFoundException e) {
            PTLog.e(TAG, "Can't find necessary layout elements for TitleBar");
        }
    }

    public void setOnBackListener(OnBackListener listener) {
        mOnBackListener = listener;
    }

    public void setOnNextListener(OnNextListener listener) {
        mOnNextListener = listener;
    }

    public void setOnUserListener(OnUserListener listener) {
        mOnUserListener = listener;
    }

    public void setOnMsgListener(OnMsgListener listener) {
        mOnMsgListener = listener;
    }

    public void setOnPreviousListener(OnPreviousListener listener) {
        mOnPreviousListener = listener;
    }

    public void setOnClickImageListener(OnClickImageListener listener) {
        mOnclickImageListener = listener;
    }

    public void setOnClickTitleListener(OnClickTitleListener listener) {
        mOnClickTitleListener = listener;
    }

    public void setOnClickTwoImageListener(OnClickTwoImageListener listener) {
        mOnClickTwoImageListener = listener;
    }

    public void setOnClickTextImageListener(OnClickTextImageListener listener) {
        mOnClickTextImageListener = listener;
    }

    public void setTitle(int resourceId) {
        mTextTitle.setText(resourceId);
    }

    public void setTitle(CharSequence title) {
        mTextTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTextTitle.setTextColor(color);
    }

    public void setTitleImg(int start, int top, int end, int bottom, int margin) {
        mTextTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        mTextTitle.setCompoundDrawablePadding(margin);
    }

    public View getTitleView() {
        return mTextTitle;
    }

    /**
     * Returns null when the title text cannot be read.
     */
    public String getTitle() {
        String title = null;
        try {
            title = mTextTitle.getText().toString();
        } catch (Exception e) {
        }
        return title;
    }

    /**
     * Returns the added tool view, or null when the type is not handled by this form.
     */
    public View setLeftTool(int type) {
        mGroupLeft.removeAllViews();

        return addTool(mGroupLeft, type);
    }

    public View setRightTool(int type) {
        mGroupRight.removeAllViews();

        return addTool(mGroupRight, type);
    }

    public View setRightTool(int type, int image) {
        mGroupRight.removeAllViews();

        return addTool(mGroupRight, type, image);
    }

    /**
     * textResId is passed as image1. For TOOL_TEXT_IMAGE it reaches addTextImage as the text id,
     * but for TOOL_TWO_IMAGE both ids are treated as images.
     */
    public View setRightTextImageTool(int type, int textResId, int imageResId) {
        mGroupRight.removeAllViews();

        return addTool(mGroupRight, type, textResId, imageResId);
    }

    public View setRightTwoTool(int type, int image1, int image2) {
        mGroupRight.removeAllViews();

        return addTool(mGroupRight, type, image1, image2);
    }

    private View addTool(ViewGroup vg, int type) {
        View tool = null;

        switch (type) {
            case TOOL_NEXT:
                tool = addNext(vg);
                break;
            case TOOL_BACK:
                tool = addBack(vg);
                break;
            case TOOL_USER:
                tool = addUser(vg);
                break;
            case TOOL_PREVIOUS:
                tool = addPrevious(vg);
                break;
        }

        return tool;
    }

    private View addTool(ViewGroup vg, int type, int image) {
        View tool = null;

        switch (type) {
            case TOOL_MSG:
                tool = addMsg(vg, image);
                break;
            case TOOL_IMAGE:
                tool = addImage(vg, image);
                break;
        }

        return tool;
    }

    private View addTool(ViewGroup vg, int type, int image1, int image2) {
        View tool = null;

        switch (type) {
            case TOOL_TWO_IMAGE:
                tool = addImage(vg, image1, image2);
                break;
            case TOOL_TEXT_IMAGE:
                tool = addTextImage(vg, image1, image2);
                break;
        }

        return tool;
    }

    /**
     * Inflating with attachToRoot false still applies vg's layout params. The view is then added
     * explicitly, and its tag holds the tool type so callers can tell tools apart.
     */
    private View addNext(ViewGroup vg) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_next, vg, false);

        // Single-tool callbacks receive the TitleBar itself, not the clicked tool view.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNextListener != null) {
                    mOnNextListener.onNext(TitleBar.this);
                }
            }
        });

        view.setTag(TOOL_NEXT);

        vg.addView(view);

        return view;
    }

    private View addBack(ViewGroup vg) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_back, vg, false);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackListener != null) {
                    mOnBackListener.onBack(TitleBar.this);
                }
            }
        });

        view.setTag(TOOL_BACK);

        vg.addView(view);

        return view;
    }

    private View addUser(ViewGroup vg) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_user, vg, false);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnUserListener != null) {
                    mOnUserListener.onUser(TitleBar.this);
                }
            }
        });

        view.setTag(TOOL_USER);

        vg.addView(view);

        return view;
    }

    /**
     * The count sets the badge: 1 to 99 shows the number (5 shows "5"), 100 or more shows
     * im_many_unread_number (150 shows that string), and 0 or below hides it. INVISIBLE keeps the
     * badge's space in the layout.
     */
    private View addMsg(ViewGroup vg, int count) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_msg, vg, false);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMsgListener != null) {
                    mOnMsgListener.onMsg(TitleBar.this);
                }
            }
        });

        TextView textCount = (TextView) view.findViewById(R.id.tv_unread_count);

        if (count > 0) {
            textCount.setVisibility(View.VISIBLE);

            if (count < 100) {
                textCount.setText(count + "");
            } else {
                textCount.setText(R.string.im_many_unread_number);
            }
        } else {
            textCount.setVisibility(View.INVISIBLE);
        }

        view.setTag(TOOL_MSG);

        vg.addView(view);

        return view;
    }

    private View addPrevious(ViewGroup vg) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_previous, vg, false);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPreviousListener != null) {
                    mOnPreviousListener.onPrevious(TitleBar.this);
                }
            }
        });

        view.setTag(TOOL_PREVIOUS);

        vg.addView(view);

        return view;
    }

    private View addImage(ViewGroup vg, int image) {
        // The root of title_bar_image must be an ImageView, or this cast throws.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_image, vg, false);
        ((ImageView) view).setImageResource(image);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnclickImageListener != null) {
                    mOnclickImageListener.onClickImage(TitleBar.this);
                }
            }
        });

        view.setTag(TOOL_IMAGE);

        vg.addView(view);

        return view;
    }

    /**
     * The root of title_bar_two_image must be a RelativeLayout with iv_image1 and iv_image2. Each
     * image has its own callback, which receives the clicked ImageView rather than the TitleBar.
     */
    private View addImage(ViewGroup vg, int image1, int image2) {
        RelativeLayout groupView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_two_image, vg, false);

        ImageView imageView1 = (ImageView) groupView.findViewById(R.id.iv_image1);
        ImageView imageView2 = (ImageView) groupView.findViewById(R.id.iv_image2);

        imageView1.setImageResource(image1);
        imageView2.setImageResource(image2);

        imageView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTwoImageListener != null) {
                    mOnClickTwoImageListener.onClickImage1(v);
                }
            }
        });

        imageView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTwoImageListener != null) {
                    mOnClickTwoImageListener.onClickImage2(v);
                }
            }
        });

        groupView.setTag(TOOL_TWO_IMAGE);

        vg.addView(groupView);

        return groupView;
    }

    private View addTextImage(ViewGroup vg, int textResId, int imageResId) {
        RelativeLayout groupView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_text_image, vg, false);

        TextView textView = (TextView) groupView.findViewById(R.id.tv_text);
        ImageView imageView = (ImageView) groupView.findViewById(R.id.iv_image);

        // -1 means no text, and the label is cleared instead.
        if (textResId != -1) {
            textView.setText(textResId);
        } else {
            textView.setText("");
        }

        imageView.setImageResource(imageResId);

        // The text and the image report separately through onClickText and onClickImage. Each
        // passes the clicked child view.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTextImageListener != null) {
                    mOnClickTextImageListener.onClickText(v);
                }
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTextImageListener != null) {
                    mOnClickTextImageListener.onClickImage(v);
                }
            }
        });

        groupView.setTag(TOOL_TEXT_IMAGE);

        vg.addView(groupView);

        return groupView;
    }

    public interface OnBackListener {
        void onBack(View v);
    }

    public interface OnNextListener {
        void onNext(View v);
    }

    public interface OnUserListener {
        void onUser(View v);
    }

    public interface OnMsgListener {
        void onMsg(View v);
    }

    public interface OnPreviousListener {
        void onPrevious(View v);
    }

    public interface OnClickImageListener {
        void onClickImage(View v);
    }

    public interface OnClickTitleListener {
        void onClickTitle(View v);
    }

    public interface OnClickTwoImageListener {
        void onClickImage1(View v);

        void onClickImage2(View v);
    }

    public interface OnClickTextImageListener {
        void onClickText(View v);

        void onClickImage(View v);
    }
}
