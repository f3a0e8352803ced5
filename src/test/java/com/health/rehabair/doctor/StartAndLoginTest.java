/*
 * Drives the app's start path under Robolectric against a ClinicServer that each test starts in
 * setUp and stops in tearDown. Every test goes through an AppDriver built on that server and
 * checks the result in the config held by the MyEngine singleton, which the activities share.
 * Server replies arrive asynchronously, so each test polls with driver.waitUntil instead of
 * asserting at once. Toasts, dialogs and started activities are read back through Robolectric
 * shadows.
 */
package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.web.WebActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.ClinicServer;

/** The start path: Launcher, token, version check, login by SMS code, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    /**
     * A phone the server knows as a doctor, unlike the unknown number in the wrong-input test, so
     * logging in with it succeeds.
     */
    private static final String PHONE = "13800000001";

    private ClinicServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        // Port 0 is passed to the server start; the driver is built on this server so the app's
        // requests reach it.
        server = ClinicServer.start(0);
        driver = new AppDriver(server);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so this one must be stopped before the next begins.
        server.stop();
    }

    /**
     * Read through the engine singleton on every call, because the activities write the token, UID
     * and logout flag into that same config object.
     */
    private BaseConfig config() {
        return MyEngine.singleton().getConfig();
    }

    @Test
    public void firstStartWithoutTokenGetsOneAndLandsOnLogin() {
        // Precondition: with no stored token, the Launcher has to ask the server for one before it
        // shows login.
        assertNull(config().getToken());
        Launcher launcher = driver.startLauncher();
        driver.nextActivity(launcher, LoginActivity.class);
        // The token the Launcher stored must name a session on the server, which proves it came
        // from the server and was not made up on the device.
        assertNotNull(server.session(config().getToken()));
    }

    @Test
    public void loginWithIssuedCodeLandsOnMainAndNextStartSkipsLogin() {
        // Runs the whole code login through the driver, from requesting the code to landing on
        // MainActivity.
        driver.login(PHONE);
        assertEquals(PHONE, config().getDoctorInfo().getPhone());
        // The UID stored after login is the doctor's id, not the phone number.
        assertEquals(config().getDoctorInfo().getDoctorId(), config().getUID());
        assertFalse(config().isLogout());
        // The IM user info arrives after login completes, so it is polled rather than asserted at
        // once.
        driver.waitUntil("IM user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return config().getIMUserInfo() != null;
            }
        });

        // A second start with the stored token and logout flag off must go straight to
        // MainActivity.
        driver.nextActivity(driver.startLauncher(), MainActivity.class);
    }

    @Test
    public void wrongCodeAndUnknownPhoneShowTheirMessages() {
        final LoginActivity login = driver.nextActivity(driver.startLauncher(), LoginActivity.class);
        String code = driver.requestCode(login, PHONE);
        // Chooses a code that is sure to differ from the issued one: "2222" if the issued code is
        // "1111", otherwise "1111".
        driver.enterCodeAndLogin(login, code.equals("1111") ? "2222" : "1111");
        waitForToast("验证码不正确！");

        ((EditText) login.findViewById(R.id.user_edittext)).setText("13900000009");
        // Same screen with a correct code, but for a phone the server has no user for, so only the
        // unknown-user message can appear.
        driver.enterCodeAndLogin(login, code);
        waitForToast("该用户不存在");
        // A failed login leaves the config in the logged-out state.
        assertTrue(config().isLogout());
    }

    @Test
    public void privacyLinkOpensTheWebPage() {
        LoginActivity login = driver.nextActivity(driver.startLauncher(), LoginActivity.class);
        login.findViewById(R.id.tv_privacy).performClick();
        WebActivity web = driver.nextActivity(login, WebActivity.class);
        // The WebView's last loaded URL, as the shadow records it, must be the privacy URL.
        assertEquals(Constant.PRIVACY_URL, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void rejectedTokenLogsTheUserOut() {
        // Fakes a logged-in state whose token the server never issued, so the server rejects it
        // during the Launcher's checks.
        config().setToken("token-the-server-never-issued");
        config().setUID("101");
        config().setLogout(false);

        Launcher launcher = driver.startLauncher();
        driver.nextActivity(launcher, LoginActivity.class);
        waitForToast("用户信息已失效，请重新登录！");
        assertTrue(config().isLogout());
        // The token is cleared after the toast appears, so the test waits for it.
        driver.waitUntil("token dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return config().getToken() == null;
            }
        });
        // Logging out resets the UID to an empty string, not to null.
        assertEquals("", config().getUID());
    }

    @Test
    public void updateFlagThreeShowsTheForcedUpdate() {
        // Edits the version entry while holding the lock on server.data(), the lock these tests
        // use for all access to that data.
        synchronized (server.data()) {
            JsonObject version = server.data().getAsJsonObject("appVersion");
            version.addProperty("version", "9.0.0");
            // Flag 3 is the case this test covers; the dialog it should bring up is checked below.
            version.addProperty("updateFlag", 3);
        }
        final Launcher launcher = driver.startLauncher();
        driver.waitUntil("update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        // The update dialog cannot be dismissed.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // The Launcher started no activity, so the app stays on the update dialog.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /**
     * Compares only the latest toast, so a later toast with other text makes this wait fail even
     * if the expected one appeared first.
     */
    private void waitForToast(final String text) {
        driver.waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
