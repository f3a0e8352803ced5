package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.health.rehabair.doctor.engine.MyEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
}
