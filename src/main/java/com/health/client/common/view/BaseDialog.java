/*
 * Static helpers that build and show standard Android dialogs and pass the user's choices to small
 * callback interfaces. The confirm, multi-choice and list dialogs share one process-wide
 * sIsShowing guard. Each of these returns at once while the guard is set, builds an AlertDialog,
 * wires cancel and click handlers that clear the guard, shows the dialog, attaches sClearOnDetach
 * to its window, and only then sets the guard. The date and time pickers skip the guard, so they
 * can open over another dialog or over each other.
 */
package com.health.client.common.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.health.client.common.R;

public class BaseDialog {
    /**
     * Cleared when a shown dialog's window is removed, and also by the cancel listeners, button
     * handlers and list item handler below, or by setIsShowing.
     */
    protected static boolean sIsShowing = false;  // Prevent dialog nested.

    /**
     * One static instance is attached to every dialog these helpers show and keeps no reference to
     * any of them. Detaching the decor view clears the guard on every path that closes the window,
     * including ones that bypass the button and cancel handlers.
     */
    private static final View.OnAttachStateChangeListener sClearOnDetach = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            sIsShowing = false;
        }
    };

    /**
     * Lets callers force the guard. Setting it to true blocks every guarded show method until
     * something clears it.
     */
    public static void setIsShowing(boolean isShowing) {
        sIsShowing = isShowing;
    }

    /**
     *
     * @param context
     * @param titleId  0 shows no title
     * @param msgId 0 shows no message
     * @param customView null is not use
     * @param isCancelable
     * @param positiveBtnTextId 0 is not show
     * @param negativeBtnTextId 0 is not show
     * @param dlgClickListener may be null
     */
    public static void showCommonDialog(Context context, int titleId, int msgId, View customView, boolean isCancelable, int positiveBtnTextId, int negativeBtnTextId, final OnDlgClickListener dlgClickListener) {
        // A request made while another guarded dialog is up is dropped silently, and no listener
        // is called.
        if (sIsShowing) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Any id of zero or below is skipped, not only 0.
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        if (msgId > 0) {
            builder.setMessage(msgId);
        }
        if (customView != null) {
            builder.setView(customView);
        }
        builder.setCancelable(isCancelable);
        // Cancel comes from back or an outside touch when isCancelable is true. It clears the
        // guard but tells dlgClickListener nothing, so callers see neither onPositiveClick nor
        // onNegativeClick.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        if (positiveBtnTextId > 0) {
            builder.setPositiveButton(positiveBtnTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The guard is cleared before the callback runs, so the callback can open
                    // another dialog through this class without being rejected.
                    sIsShowing = false;
                    dialog.dismiss();
                    if (dlgClickListener != null) dlgClickListener.onPositiveClick();
                }
            });
        } else {
            // Null text and no listener means the dialog has no positive button.
            builder.setPositiveButton(null, null);
        }
        if (negativeBtnTextId > 0) {
            builder.setNegativeButton(negativeBtnTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sIsShowing = false;
                    dialog.dismiss();
                    if (dlgClickListener != null) dlgClickListener.onNegativeClick();
                }
            });
        } else {
            builder.setNegativeButton(null, null);
        }
        // show() returns the created dialog, whose decor view gets the detach listener. The guard
        // is set only after show() returns, so if show() throws the guard stays clear.
        builder.show().getWindow().getDecorView().addOnAttachStateChangeListener(sClearOnDetach);
        sIsShowing = true;
    }

    /**
     * Same flow as the resource-id version, but the message is a String. Only null skips it, while
     * the String-title helpers below also skip an empty title through TextUtils.isEmpty.
     */
    public static void showCommonDialog(Context context, int titleId, String msg, View customView, boolean isCancelable, int positiveBtnTextId, int negativeBtnTextId, final OnDlgClickListener dlgClickListener) {
        if (sIsShowing) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (customView != null) {
            builder.setView(customView);
        }
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        if (positiveBtnTextId > 0) {
            builder.setPositiveButton(positiveBtnTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sIsShowing = false;
                    dialog.dismiss();
                    if (dlgClickListener != null) dlgClickListener.onPositiveClick();
                }
            });
        } else {
            builder.setPositiveButton(null, null);
        }
        if (negativeBtnTextId > 0) {
            builder.setNegativeButton(negativeBtnTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sIsShowing = false;
                    dialog.dismiss();
                    if (dlgClickListener != null) dlgClickListener.onNegativeClick();
                }
            });
        } else {
            builder.setNegativeButton(null, null);
        }
        builder.show().getWindow().getDecorView().addOnAttachStateChangeListener(sClearOnDetach);
        sIsShowing = true;
    }

    public static void showMultiChoiceDialog(Context context, String title, String[] items, boolean[] checkedItems, boolean isCancelable, final OnDlgMultiChoiceClickListener onDlgMultiChoiceClickListener) {
        if (sIsShowing) return;

        // With a null or empty item array nothing is shown and the guard is left untouched.
        if (items == null || items.length == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        // Each toggle is forwarded with its index and new checked state, and the dialog stays
        // open.
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (onDlgMultiChoiceClickListener != null) {
                    onDlgMultiChoiceClickListener.onClick(which, isChecked);
                }
            }
        });
        // Confirm only closes the dialog and sends no callback. Callers must collect the selection
        // from the toggle callbacks as they arrive.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        builder.show().getWindow().getDecorView().addOnAttachStateChangeListener(sClearOnDetach);
        sIsShowing = true;
    }

    /**
     * Here items is an array resource id, and unlike the String[] version there is no emptiness
     * check.
     */
    public static void showMultiChoiceDialog(Context context, int titleId, int items, boolean[] checkedItems, boolean isCancelable, final OnDlgMultiChoiceClickListener onDlgMultiChoiceClickListener) {
        if (sIsShowing) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (onDlgMultiChoiceClickListener != null) {
                    onDlgMultiChoiceClickListener.onClick(which, isChecked);
                }
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        builder.show().getWindow().getDecorView().addOnAttachStateChangeListener(sClearOnDetach);
        sIsShowing = true;
    }


    /**
     * Lists the items with no buttons. The dialog closes on an item tap, or on cancel when
     * isCancelable is true.
     */
    public static void showListDialog(Context context, int titleId, String[] items, boolean isCancelable, final OnDlgListItemClickListener onDlgListItemClickListener) {
        if (sIsShowing) return;

        if (items == null || items.length == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        // A tap clears the guard, dismisses the dialog, then reports the tapped index, e.g. 2 for
        // the third entry.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
                if (onDlgListItemClickListener != null) {
                    onDlgListItemClickListener.onListItemClick(which);
                }
            }
        });
        builder.show().getWindow().getDecorView().addOnAttachStateChangeListener(sClearOnDetach);
        sIsShowing = true;
    }

    /**
     * Same as the version above, except the title is a String and is skipped when null or empty.
     */
    public static void showListDialog(Context context, String title, String[] items, boolean isCancelable, final OnDlgListItemClickListener onDlgListItemClickListener) {
        if (sIsShowing) return;

        if (items == null || items.length == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
                if (onDlgListItemClickListener != null) {
                    onDlgListItemClickListener.onListItemClick(which);
                }
            }
        });
        builder.show().getWindow().getDecorView().addOnAttachStateChangeListener(sClearOnDetach);
        sIsShowing = true;
    }


    /**
     * Opens a DatePickerDialog outside the sIsShowing guard. monthOfYear follows DatePicker's
     * zero-based months, and maxDate is in epoch milliseconds and caps which dates can be picked.
     */
    public static void showDatePickerDialog(Context context, int year, int monthOfYear, int dayOfMonth,long maxDate, final OnDlgDatePickerListener datePickerListener) {

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (datePickerListener != null) {
                    datePickerListener.onDateSeted(view, year, monthOfYear, dayOfMonth);
                }
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener, year, monthOfYear, dayOfMonth);
        // The cap is set on the picker before the dialog is shown.
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();

    }

    /**
     * Opens a TimePickerDialog outside the guard. The picked hour and minute are reported only
     * when the user confirms.
     */
    public static void showTimePickerDialog(Context context, int hourOfDay, int minute, boolean is24HourView, final OnDlgTimePickerListener timePickerListener) {

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (timePickerListener != null) {
                    timePickerListener.onTimeSeted(view ,hourOfDay, minute);
                }
            }
        };
        new TimePickerDialog(context, onTimeSetListener, hourOfDay, minute, is24HourView).show();
    }

    /**
     * onNegativeClick fires only from the negative button, never on cancel.
     */
    public interface OnDlgClickListener{

        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * which is the zero-based position of the tapped entry.
     */
    public interface OnDlgListItemClickListener{

        void onListItemClick(int which);
    }

    /**
     * Called on each toggle while the dialog stays open, with the entry's index and its new state.
     */
    public interface OnDlgMultiChoiceClickListener{

        void onClick(int which, boolean isChecked);
    }

    /**
     * Receives the picker's values unchanged, including its zero-based month.
     */
    public interface OnDlgDatePickerListener {

        void onDateSeted(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Receives the hour and minute confirmed in the time picker.
     */
    public interface OnDlgTimePickerListener {

        void onTimeSeted(TimePicker view ,int hourOfDay, int minute);
    }
}
