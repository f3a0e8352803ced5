/*
 * A bottom sheet whose content view is inflated from popwindow_share, with a click handler on each
 * of the four choices. A click on a share choice runs one fixed sequence in bind(): send to WeChat
 * when the choice is a WeChat one, then tell the listener, then close. The constructor, the click
 * handlers and shareToWeChat all use the same message and listener fields, and the listener may be
 * set at any time before the click. The patient choice can be hidden after construction.
 */
package com.health.client.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.health.client.common.R;
import com.health.client.common.utils.BaseConstant;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 底部分享菜单：微信好友、朋友圈、分享给患者(应用内，可用 setIMShareShow 隐藏)、取消。
 * The two WeChat choices send the message given to the constructor through the WeChat SDK
 * (BaseConstant.APPID_WECHAT); the result comes back to WXEntryActivity. Every choice except
 * cancel is also reported to the OnSelectListener, and then the window closes.
 */
public class SharePopupWindow extends PopupWindow {

    /** 分享给患者(应用内) */
    public static final int SHARE_TYPE_PATIENT = 1;
    /**
     * Reported to the listener for WeChat friends; bind() maps it to WXSceneSession.
     */
    public static final int SHARE_TYPE_WECHAT = 2;
    /**
     * Reported for Moments; bind() maps it to WXSceneTimeline.
     */
    public static final int SHARE_TYPE_WECHAT_MOMENTS = 3;

    public interface OnSelectListener {
        void selectShareType(int shareType);
    }

    private final Context mContext;
    /**
     * The same message object goes into every WeChat request this window sends.
     */
    private final WXMediaMessage mMessage;
    /**
     * Kept so setIMShareShow can change the choice's visibility after construction.
     */
    private final View mPatientView;
    private OnSelectListener mOnSelectListener;

    public SharePopupWindow(Context context, WXMediaMessage message) {
        // The fourth argument makes the popup focusable, so it receives key events such as back.
        super(LayoutInflater.from(context).inflate(R.layout.popwindow_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        mMessage = message;
        // A background drawable is set so that setOutsideTouchable can close the window on outside
        // touches; some older platform versions ignore that setting when there is no background.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.bottomAnimation);
        View root = getContentView();
        mPatientView = root.findViewById(R.id.tv_share_patient);
        bind(root.findViewById(R.id.tv_share_wechat), SHARE_TYPE_WECHAT);
        bind(root.findViewById(R.id.tv_share_moments), SHARE_TYPE_WECHAT_MOMENTS);
        // Hiding this view with setIMShareShow only removes it from sight; its click binding stays
        // in place.
        bind(mPatientView, SHARE_TYPE_PATIENT);
        // Cancel only closes the window; the listener is not told.
        root.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * Visibility (View.VISIBLE / GONE) of the "分享给患者" choice; it is shown by default.
     */
    public void setIMShareShow(int visibility) {
        mPatientView.setVisibility(visibility);
    }

    private void bind(View view, final int shareType) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The patient choice makes no SDK call and only reaches the listener.
                if (shareType == SHARE_TYPE_WECHAT || shareType == SHARE_TYPE_WECHAT_MOMENTS) {
                    shareToWeChat(shareType == SHARE_TYPE_WECHAT_MOMENTS
                            ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
                }
                // The listener runs even when shareToWeChat returned early because WeChat is
                // missing, so it learns the choice, not whether anything was sent.
                if (mOnSelectListener != null) {
                    mOnSelectListener.selectShareType(shareType);
                }
                dismiss();
            }
        });
    }

    private void shareToWeChat(int scene) {
        // A new API object is made for each share; the third argument turns on the SDK's signature
        // check.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, BaseConstant.APPID_WECHAT, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mContext, R.string.share_wechat_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The app is registered under the same id before the request is sent.
        api.registerApp(BaseConstant.APPID_WECHAT);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each request's transaction tag distinct, and the SDK returns that
        // tag with the response.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = mMessage;
        req.scene = scene;
        api.sendReq(req);
    }
}
