/*
 * A DialogFragment whose settings are plain instance fields, written directly by its Builder. The
 * Builder owns a single dialog from the start, and create() hands that same object over. show()
 * adds the dialog to the stored FragmentManager. The fragment then runs three steps in order:
 * onCreate checks that a layout was given, onCreateView inflates it, wires the click ids and calls
 * the bind listener, and onStart applies the size, gravity and cancel rules to the window.
 */
package com.health.client.common.view.tdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.health.client.common.view.tdialog.base.BindViewHolder;
import com.health.client.common.view.tdialog.listener.OnBindViewListener;
import com.health.client.common.view.tdialog.listener.OnViewClickListener;

/**
 * 自定义布局的对话框（DialogFragment），用 Builder 创建：
 * new TDialog.Builder(getSupportFragmentManager()).setLayoutRes(..).addOnClickListener(ids..)
 * .setOnViewClickListener(..).create().show().
 * Clicks on the views named by addOnClickListener go to the OnViewClickListener, which dismisses
 * the dialog itself when it should close. Width and height are pixels, WRAP_CONTENT when unset.
 * A dialog restored by the system after its activity was recreated has lost its builder settings,
 * so it closes at once.
 */
public class TDialog extends DialogFragment {
    /**
     * Fragment tag that show() uses when it adds the dialog.
     */
    private static final String TAG = "TDialog";

    /**
     * Only show() reads it; the Builder constructor sets it.
     */
    private FragmentManager fragmentManager;
    private int layoutRes;
    /**
     * Pixels; show applies it only when it is above zero, so passing MATCH_PARENT (-1) gives
     * WRAP_CONTENT. For full width, use setScreenWidthAspect with 1.0.
     */
    private int width;
    private int height;
    private int gravity = Gravity.CENTER;
    private boolean cancelableOutside = true;
    private boolean backCancelable = true;
    /**
     * The exact array passed to addOnClickListener; a later call replaces it and does not add to
     * it.
     */
    private int[] clickIds;
    private OnBindViewListener onBindViewListener;
    private OnViewClickListener onViewClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built; theme 0 keeps the default
        // theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A layout of 0 means no Builder set one, as happens in a dialog the system restores.
        if (layoutRes == 0) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While the dismiss from onCreate takes effect, the dialog gets no content.
        if (layoutRes == 0) {
            return null;
        }
        View view = inflater.inflate(layoutRes, container, false);
        final BindViewHolder viewHolder = new BindViewHolder(view);
        if (clickIds != null) {
            for (int id : clickIds) {
                View clickView = viewHolder.getView(id);
                // Ids that are not in the layout are skipped, because getView returns null for
                // them.
                if (clickView == null) {
                    continue;
                }
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onViewClickListener != null) {
                            // The listener receives the holder, the clicked view and this dialog,
                            // so closing is its decision.
                            onViewClickListener.onViewClick(viewHolder, v, TDialog.this);
                        }
                    }
                });
            }
        }
        // The bind listener runs after the click wiring, so a click listener it sets on one of
        // those ids replaces the dialog's own.
        if (onBindViewListener != null) {
            onBindViewListener.bindView(viewHolder);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the fragment has no dialog window, onStart changes nothing.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(cancelableOutside);
        // 返回键不能关闭时吃掉返回键，点外部关闭仍由 cancelableOutside 决定
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of back when back may not
                // close the dialog. Any other key, or back when it is allowed, falls through to
                // normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK && !backCancelable;
            }
        });
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own background and shape show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: setScreenWidthAspect(ctx, 0.8f) on a 1080 px wide screen stores 864, so the
        // window is 864 px wide; a width of 0 becomes WRAP_CONTENT.
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        window.setAttributes(params);
    }

    /**
     * Adds the dialog to the FragmentManager given to the Builder.
     */
    public TDialog show() {
        // The fragment is added without a back stack entry. Allowing state loss avoids the
        // exception a commit throws after the activity's state is saved, but a dialog added then
        // can be lost if that state is restored.
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
        return this;
    }

    public static class Builder {
        /**
         * The dialog exists before any setter is called, and each setter writes straight into its
         * fields.
         */
        private final TDialog dialog = new TDialog();

        public Builder(FragmentManager fragmentManager) {
            dialog.fragmentManager = fragmentManager;
        }

        public Builder setLayoutRes(int layoutRes) {
            dialog.layoutRes = layoutRes;
            return this;
        }

        /**
         * Width as a fraction of the screen width, 1.0 for the full width.
         */
        public Builder setScreenWidthAspect(Context context, float widthAspect) {
            // The product is truncated to an int; for example, 1080 × 0.75 gives 810.
            dialog.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthAspect);
            return this;
        }

        public Builder setWidth(int width) {
            dialog.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            dialog.height = height;
            return this;
        }

        public Builder setGravity(int gravity) {
            dialog.gravity = gravity;
            return this;
        }

        /**
         * Whether a touch outside the dialog closes it (default true).
         */
        public Builder setCancelableOutside(boolean cancelableOutside) {
            dialog.cancelableOutside = cancelableOutside;
            return this;
        }

        /**
         * Whether the back key closes the dialog (default true).
         */
        public Builder setCancelable(boolean cancelable) {
            // Only the back key is affected; outside touches follow setCancelableOutside.
            dialog.backCancelable = cancelable;
            return this;
        }

        /**
         * Views of the layout whose clicks go to the OnViewClickListener.
         */
        public Builder addOnClickListener(int... ids) {
            // The varargs array is stored as it is; a second call replaces the ids from the first.
            dialog.clickIds = ids;
            return this;
        }

        public Builder setOnBindViewListener(OnBindViewListener listener) {
            dialog.onBindViewListener = listener;
            return this;
        }

        public Builder setOnViewClickListener(OnViewClickListener listener) {
            dialog.onViewClickListener = listener;
            return this;
        }

        /**
         * Each call returns the same instance, so calling create twice does not make two dialogs.
         */
        public TDialog create() {
            return dialog;
        }
    }
}
