/*
 * Checks under Robolectric that two requests sent to a host with nothing listening each come back
 * to the registered listener as an error message. Each message carries its own request id and no
 * error code.
 */
package com.health.client.common.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.health.client.common.BaseActivity;
import com.health.rehabair.doctor.engine.MyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How replies reach screens when the server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class HttpCommandTest {

    @Test
    public void unreachableServerIsDeliveredAsAnErrorWithoutStatusUnderTheApiPath() throws Exception {
        // nothing listens on port 1 of this machine
        MyEngine.singleton().getConfig().setHost("http://127.0.0.1:1/health-doctor/app");
        // The listener runs on this thread when the main looper is idled, so a plain list is
        // enough.
        final List<Message> received = new ArrayList<Message>();
        // The listener is registered before any request is sent, so a failure that comes back
        // quickly is not missed.
        BaseEngine.singleton().getMsgLooper().registerMsgReceiver(CommonAPI.API_SYSTEM_APP_LAUNCH_ADD,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        received.add(msg);
                    }
                });

        // Each call returns a request id, which must be nonzero and distinct so that each reply
        // can be matched to its call.
        int first = MyEngine.singleton().getSystemMgr().systemAppUseingOpen();
        int second = MyEngine.singleton().getSystemMgr().systemAppUseingOpen();
        assertNotEquals(0, first);
        assertNotEquals(first, second);

        // Replies are posted to the main looper, so the loop idles it until both replies arrive or
        // 15 s pass.
        long end = System.currentTimeMillis() + 15000;
        while (received.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, received.size());
        for (Message msg : received) {
            assertTrue(BaseActivity.isMsgError(msg));
            // A missing error_code marks a failed connection rather than a status sent by a
            // server.
            assertNull(msg.getData().getString("error_code"));
            // Defaulting to 0 makes a reply without an id fail, because first and second are
            // nonzero.
            int id = msg.getData().getInt("requestId", 0);
            assertTrue(id == first || id == second);
        }
    }
}
