package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.doctor.engine.MyEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ClinicServer;

/**
 * Drives the app as a user would, against the replacement server: starts Launcher from the launcher
 * intent, grants the permissions it asks for, types and clicks on the login screen. Replies arrive
 * on a worker thread and are delivered on the main looper, so every wait idles that looper.
 */
public class AppDriver {
    private static final long TIMEOUT_MS = 15000;

    public final ClinicServer server;
    public final Application app;

    public AppDriver(ClinicServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
        // the setting that points the app at this machine; the host named in Config is never called
        MyEngine.singleton().getConfig().setHost(server.baseUrl());
        sandboxActivityCheckOff();
        // the web pages and stored files the app opens are served by the replacement server as well
        String web = "http://127.0.0.1:" + server.getPort();
        BaseConstant.STORE_URL = web + "/health-store/index.html#/GoodsList";
        BaseConstant.GOODS_DETAIL_URL = web + "/health-store/index.html#/GoodsDetail";
        BaseConstant.TYPE_TASK_BEFORE_EDIT_URL = web + "/health-user/task/beforeTask.html";
        BaseConstant.TYPE_TASK_AFTER_EDIT_URL = web + "/health-user/task/afterTask.html";
        BaseConstant.TYPE_TASK_BEFORE_READ_URL = web + "/health-user/task/beforeTaskReadonly.html";
        BaseConstant.TYPE_TASK_AFTER_READ_URL = web + "/health-user/task/afterTaskReadonly.html";
        BaseConstant.OSS_URL_HEAD = web + "/oss/";
    }

    public void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts Launcher as the launcher icon does and grants what it asks for. */
    public Launcher startLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Launcher.class);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        if (request != null) {
            shadowOf(launcher).getNextStartedActivity(); // the system's permission dialog
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return launcher;
    }

    /** Waits until the activity starts another one, checks its class and opens it. */
    public <T extends Activity> T nextActivity(final Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitUntil(expected.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(new ComponentName(app, expected), started[0].getComponent());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Asks for a code for the phone and returns the one the server's SMS gateway logged. */
    public String requestCode(LoginActivity login, final String phone) {
        final int before = server.smsLog().size();
        ((EditText) login.findViewById(R.id.user_edittext)).setText(phone);
        login.findViewById(R.id.click_identifying_code_Tv).performClick();
        waitUntil("SMS to " + phone, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.smsLog().size() > before;
            }
        });
        List<String> log = server.smsLog();
        String line = log.get(log.size() - 1);
        Matcher m = Pattern.compile(phone + "\\D+(\\d{4})").matcher(line);
        if (!m.find()) {
            throw new AssertionError("no code in " + line);
        }
        return m.group(1);
    }

    public void enterCodeAndLogin(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.identifying_code_edittext)).setText(code);
        login.findViewById(R.id.tv_login).performClick();
    }

    /** From a fresh start to MainActivity with the doctor of this phone. */
    public MainActivity login(String phone) {
        LoginActivity login = nextActivity(startLauncher(), LoginActivity.class);
        enterCodeAndLogin(login, requestCode(login, phone));
        return nextActivity(login, MainActivity.class);
    }

    /** Starts the activity with the intent's extras, as a caller's startActivityForResult does. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /** The result the finished activity handed back with RESULT_OK. */
    public Intent result(Activity activity) {
        assertTrue("finished", activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Types into the field and presses the keyboard's search key. */
    public void search(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out tall enough for all its rows and returns the view of row pos (null if none). */
    public View row(RecyclerView list, int pos) {
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        return holder == null ? null : holder.itemView;
    }

    /** The texts of all TextViews under the view, joined by "|". */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(text(group.getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }

    /** The position of the first row showing the text, or -1. */
    public int position(RecyclerView list, String text) {
        for (int i = 0; i < rows(list); i++) {
            View row = row(list, i);
            if (row != null && text(row).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    public void waitForRow(final RecyclerView list, final String text) {
        waitUntil("row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(list, text) >= 0;
            }
        });
    }

    /** Taps the middle of the row showing the text, as a finger does: the view under it gets the click. */
    public void tapRow(RecyclerView list, String text) {
        int pos = position(list, text);
        assertTrue("no row " + text, pos >= 0);
        View row = row(list, pos);
        float x = row.getWidth() / 2f;
        float y = row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        row.dispatchTouchEvent(down);
        row.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitForToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // ---------------------------------------------------------------- touches on custom views (gridtest)

    /** A finger down and up at (x, y) in the view's own coordinates, after the view is laid out. */
    public void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, now, MotionEvent.ACTION_DOWN, x, y);
        touch(view, now + 50, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held at (x, y) past the long-press timeout, then lifted. */
    public void longPressAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, now, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x, y) and dragged by (dx, dy) in four steps before it is lifted. */
    public void dragAt(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        touch(view, now, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(view, now + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        touch(view, now + 60, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The intent of the last activity that nextForResult opened, to hand its result back. */
    private Intent lastForResult;

    /** Waits until the activity starts another one for a result, checks its class and opens it. */
    public <T extends Activity> T nextForResult(final Activity from, Class<T> expected) {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil(expected.getSimpleName() + " for a result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the recorded starts are shared by all activities (newest first) and include plain
                // startActivity calls (request code -1) and the system's permission request: skipped
                ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
                while (next != null && (next.requestCode < 0 || next.intent.getComponent() == null)) {
                    next = shadowOf(from).getNextStartedActivityForResult();
                }
                started[0] = next;
                return next != null;
            }
        });
        assertEquals(new ComponentName(app, expected), started[0].intent.getComponent());
        lastForResult = started[0].intent;
        return Robolectric.buildActivity(expected, started[0].intent).setup().get();
    }

    /** Hands the finished picker's RESULT_OK data to the activity that started it (its onActivityResult). */
    public void returnResult(Activity from, Activity picker) {
        shadowOf(from).receiveResult(lastForResult, Activity.RESULT_OK, result(picker));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- title bar, list dialogs (archivetest)

    /**
     * Like returnResult, for screens opened one inside another: the request is found from the
     * picker's own intent (same component), not from the last one nextForResult opened.
     */
    public void answer(Activity from, Activity picker) {
        shadowOf(from).receiveResult(picker.getIntent(), Activity.RESULT_OK, result(picker));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the tool on the right of the activity's title bar (add, save, search ...). */
    public void titleTool(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry showing the text in the list of the dialog on top (an AlertDialog with items). */
    public void pickInDialog(String item) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        android.widget.ListView list = findList(dialog.getWindow().getDecorView());
        assertTrue("the dialog has a list", list != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + item + " in the dialog");
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views of the dialog on top, after checking one is showing. */
    public View dialogView() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            // not laid out yet: lay it out at screen width so its lists have rows
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        }
        return decor;
    }

    /** Clicks the view with the id in the dialog on top. */
    public void clickInDialog(int id) {
        View v = dialogView().findViewById(id);
        assertTrue("no view " + id + " in the dialog", v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing exactly the text (a button, a text row) in the dialog on top. */
    public void clickInDialog(String text) {
        View v = viewWithText(dialogView(), text);
        assertTrue("no " + text + " in the dialog", v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root whose text is exactly the text, or null. */
    public static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Turns the n-th wheel (from 0, left to right) of the picker dialog on top to the entry showing the text. */
    public void spinWheel(int n, String text) {
        List<com.bigkoo.pickerview.lib.WheelView> wheels = new java.util.ArrayList<>();
        collectWheels(dialogView(), wheels);
        assertTrue("wheel " + n, n < wheels.size());
        com.bigkoo.pickerview.lib.WheelView w = wheels.get(n);
        for (int i = 0; i < w.getItemsCount(); i++) {
            if (text.equals(w.getItemText(i))) {
                w.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text + " on wheel " + n);
    }

    /** Turns the wheel of the picker dialog on top that holds the text to that entry (as a swipe does). */
    public void spinWheel(String text) {
        List<com.bigkoo.pickerview.lib.WheelView> wheels = new java.util.ArrayList<>();
        collectWheels(dialogView(), wheels);
        for (com.bigkoo.pickerview.lib.WheelView w : wheels) {
            for (int i = 0; i < w.getItemsCount(); i++) {
                if (text.equals(w.getItemText(i))) {
                    w.setCurrentItem(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no wheel entry " + text);
    }

    private static void collectWheels(View view, List<com.bigkoo.pickerview.lib.WheelView> out) {
        if (view instanceof com.bigkoo.pickerview.lib.WheelView) {
            out.add((com.bigkoo.pickerview.lib.WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Robolectric cannot launch an activity through LocalActivityManager on SDK 35: for the SDK-sandbox
     * check in ActivityThread.performLaunchActivity (behind the aconfig flag
     * sandboxActivitySdkBasedContext) it has no system context and its PackageManager does not answer
     * getSdkSandboxPackageName. The 预约/占用 host AppointAndOccupyActivity and the member page UserInfoActivity run their pages that way,
     * so the flag is turned off here (an app never starts SDK-sandbox activities; a device answers the
     * check with false for them).
     */
    static void sandboxActivityCheckOff() {
        final Object real = ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
        if (real != null && Proxy.isProxyClass(real.getClass())) {
            return;
        }
        Object flags = Proxy.newProxyInstance(com.android.sdksandbox.flags.FeatureFlags.class.getClassLoader(),
                new Class<?>[]{com.android.sdksandbox.flags.FeatureFlags.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("sandboxActivitySdkBasedContext") || real == null) {
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }
                        return method.invoke(real, args);
                    }
                });
        ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
    }
}
