/*
 * Exercises the Mine tab and the screens reached from it, along with the mall, orders, WeChat
 * sharing and push notifications, logged in as doctor 101 before every test against a fresh
 * ClinicServer. Tests act through the app's views, then check both sides: the server's store, read
 * under the lock on server.data() by doctorField and orderOnServer, and the app's cached config
 * from MyEngine. Screens that Robolectric does not launch by itself, such as chats opened by a
 * rong intent or WeChat's callback, are resolved or built by hand from the intent the app started.
 * showProductPage and page play the mall page's part by calling its JavaScript bridge on a
 * separate thread while the main looper keeps running.
 */
package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.web.WebActivity;
import com.health.rehabair.doctor.activity.PatientListActivity;
import com.health.rehabair.doctor.activity.UpdatePhoneActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.fragment.HomeFragment;
import com.health.rehabair.doctor.fragment.MineFragment;
import com.health.rehabair.doctor.im.ConversationActivity;
import com.health.rehabair.doctor.im.customizemessage.OrderInfoInsertMessage;
import com.health.rehabair.doctor.im.customizemessage.ShopMessage;
import com.health.rehabair.doctor.order.MyOrderListActivity;
import com.health.rehabair.doctor.order.OrderContentEditActivity;
import com.health.rehabair.doctor.push.MyXMReceiver;
import com.health.rehabair.doctor.store.StoreWebActivity;
import com.health.rehabair.doctor.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import stubserver.ClinicServer;

/**
 * The Mine tab, settings, phone change, logout, the mall with its product sharing (IM and WeChat),
 * orders and their chats, and the booking push, driven as doctor 101 (hospitals 1 and 2) against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Doctor 101's login phone; the profile and the phone-change screen must also show it.
     */
    private static final String PHONE = "13800000001";
    /**
     * The goods entry a member's product card carries in custom_data; its id, name and price match
     * product 50011 as the mall shows it.
     */
    private static final String GOODS_JSON = "{\"id\":\"50011\",\"name\":\"膝关节固定支具\",\"shortTitle\":\"膝关节支具\","
            + "\"image\":\"http://oss.example/health/product/50011.png\",\"price\":\"268.00\"}";

    /**
     * Created for each test in setUp and stopped in tearDown.
     */
    private ClinicServer server;
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() {
        server = ClinicServer.start(0);
        driver = new AppDriver(server);
        // Every test starts logged in, on MainActivity.
        main = driver.login(PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void profileShowsMyDetails() {
        View mine = openMine().getView();
        // Age computed from the seeded birth date up to today, so the expected value stays right
        // as years pass.
        int age = Period.between(LocalDate.parse("1980-03-12"), LocalDate.now()).getYears();
        assertEquals("张明", text(mine, R.id.tv_name));
        assertEquals(age + "岁", text(mine, R.id.tv_age));
        assertEquals(PHONE, text(mine, R.id.tv_phone));
        assertEquals("华康康复医院", text(mine, R.id.tv_hospital_name));
        android.widget.ImageView sex = (android.widget.ImageView) mine.findViewById(R.id.iv_doctor_sex);
        assertEquals(View.VISIBLE, sex.getVisibility());
        // The male icon is checked through the resource id the drawable was created from.
        assertEquals(R.mipmap.ic_male, shadowOf(sex.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void changeAvatarUploadsThePictureAndUpdatesThePortrait() throws Exception {
        File png = new File(driver.app.getCacheDir(), "avatar.png");
        // A small real PNG, so the upload has decodable image content.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        // this deployment's public OSS address (the app's read-back head), like the API host AppDriver sets
        String head = BaseConstant.OSS_URL_HEAD;
        // The static read-back head is pointed at this server's /oss/ path, so the portrait URL
        // the app saves can be fetched below.
        BaseConstant.OSS_URL_HEAD = "http://127.0.0.1:" + server.getPort() + "/oss/";
        try {
            openMine().getView().findViewById(R.id.iv_doctor_avatar).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // The picker's result is handed straight back to MainActivity as a file Uri, as if a
            // gallery app had returned it.
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

            driver.waitUntil("portrait on the server", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // doctorField returns empty text until the server has a portrait.
                    return !doctorField("portrait").isEmpty();
                }
            });
        } finally {
            // The field is static and would otherwise carry this server's port into later tests
            // run in the same JVM.
            BaseConstant.OSS_URL_HEAD = head;
        }
        final String url = doctorField("portrait");
        // Built from the port directly, after the head has been restored, so this check does not
        // depend on the static field.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/oss/" + BaseConstant.OSS_URL_PATIENT_PORTRAIT));
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals("the portrait URL serves the uploaded picture", 200, get.getResponseCode());
        // At least one byte must come back, not only a 200 status.
        assertTrue(get.getInputStream().read() >= 0);
        get.disconnect();
        driver.waitUntil("portrait in the cached profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cached profile catches up after the upload, so a plain assertion could run
                // too early.
                return url.equals(config().getDoctorInfo().getPortrait());
            }
        });
    }

    @Test
    public void switchHospitalReloadsMembersAndWorkspace() {
        final RecyclerView work = (RecyclerView) fragment(HomeFragment.class).getView().findViewById(R.id.rv_list);
        // Hospital 1's work must be showing first, so its absence later proves a reload and not an
        // empty start.
        driver.waitForRow(work, "刘建国");

        MineFragment mine = openMine();
        mine.getView().findViewById(R.id.rl_hospital).performClick();
        waitForDialog();
        // Picks the second hospital in the wheel dialog, then confirms it.
        driver.spinWheel("华康康复医院东院区");
        driver.clickInDialog(R.id.tv_confirm);
        driver.waitUntil("switched on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server records the switch as hospitalId "2".
                return "2".equals(doctorField("hospitalId"));
            }
        });
        assertEquals("华康康复医院东院区", text(mine.getView(), R.id.tv_hospital_name));
        driver.waitUntil("cached hospital", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "华康康复医院东院区".equals(config().getDoctorInfo().getHospitalName());
            }
        });

        main.findViewById(R.id.tab_home).performClick();
        // Member 1007 belongs to hospital 2, so its row replacing 1001's proves the home list was
        // reloaded for the new hospital.
        driver.waitForRow(work, "马德华");
        assertEquals("hospital 1's work is gone", -1, driver.position(work, "刘建国"));

        main.findViewById(R.id.tab_member).performClick();
        driver.waitUntil("member list of hospital 2 only", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up through main on each poll, because the list view exists only once the
                // Members tab is shown; the adapter's items are read, not row views.
                ListView members = (ListView) main.findViewById(R.id.lv_member);
                return members != null && listShows(members, "马德华") && !listShows(members, "刘建国");
            }
        });
    }

    @Test
    public void checkForAnUpdateByHand() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_update).performClick();
        // The app's own version matches the server's at first, so a manual check reports it is up
        // to date.
        driver.waitForToast("当前已是最新版本");

        synchronized (server.data()) {
            // Raising the server's version above the app's makes the same tap show an update
            // dialog with the release notes.
            server.data().getAsJsonObject("appVersion").addProperty("version", "1.0.1");
        }
        settings.findViewById(R.id.tv_update).performClick();
        waitForDialog();
        assertTrue(AppDriver.text(driver.dialogView()).contains("优化预约排班表显示"));
    }

    @Test
    public void changePhoneWithSmsCodeThenLogsOut() {
        // Kept so the test can check below that the server closed this exact session.
        String token = config().getToken();
        UpdatePhoneActivity change = driver.nextActivity(openSettingsAnd(R.id.tv_change_phone), UpdatePhoneActivity.class);
        assertEquals("您当前的手机号：" + PHONE, text(change.getWindow().getDecorView(), R.id.current_phone));

        ((EditText) change.findViewById(R.id.et_number)).setText("13800000099");
        // tap refuses a disabled button, so the code request must be allowed for the new number.
        tap(change, R.id.btn_getcode);
        ((EditText) change.findViewById(R.id.et_code)).setText(smsCode("13800000099"));
        tap(change, R.id.btn_changephone);

        driver.waitForToast("更换成功");
        // A successful change logs the doctor out: the logout flag is set and the token is
        // cleared.
        driver.waitUntil("logged out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return config().isLogout() && config().getToken() == null;
            }
        });
        assertEquals("13800000099", doctorField("phone"));
        // The server no longer knows the old token.
        assertNull("the old session is closed", server.session(token));
        // Leaving goes through Launcher, which hands on to LoginActivity.
        driver.nextActivity(driver.nextActivity(main, Launcher.class), LoginActivity.class);
    }

    @Test
    public void invalidPhoneIsRefused() {
        UpdatePhoneActivity change = driver.nextActivity(openSettingsAnd(R.id.tv_change_phone), UpdatePhoneActivity.class);
        ((EditText) change.findViewById(R.id.et_number)).setText("12345678901");
        tap(change, R.id.btn_getcode);
        ((EditText) change.findViewById(R.id.et_code)).setText(smsCode("12345678901"));
        tap(change, R.id.btn_changephone);

        driver.waitForToast("请输入正确的手机号");
        // Nothing changed: same phone on the server, still logged in, screen still open.
        assertEquals(PHONE, doctorField("phone"));
        assertFalse(config().isLogout());
        assertFalse(change.isFinishing());
    }

    @Test
    public void logOutAndTheNextStartLandsOnLogin() {
        String token = config().getToken();
        openSettingsAnd(R.id.tv_logout);
        // Tapping logout only asks; nothing changes until the positive button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.waitUntil("logged out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Logout also clears the UID to empty text, not to null.
                return config().isLogout() && config().getToken() == null && "".equals(config().getUID());
            }
        });
        assertNull(server.session(token));
        // the app leaves for the login screen, and so does the next start
        driver.nextActivity(driver.nextActivity(main, Launcher.class), LoginActivity.class);
        // A new start after logout also lands on login, so the logged-out state outlives the
        // running activities.
        driver.nextActivity(driver.startLauncher(), LoginActivity.class);
    }

    @Test
    public void shareAProductFromTheMallToAMemberByIm() throws Exception {
        // The store opens on the mall URL with the session token, and the product page is then
        // opened through the bridge.
        StoreWebActivity store = openStore();
        showProductPage(store);
        tapRightTool(store);
        // The title tool's popup holds the share entries; this one opens the member picker.
        latestPopup().getContentView().findViewById(R.id.tv_share_patient).performClick();
        PatientListActivity members = driver.nextActivity(store, PatientListActivity.class);
        // Messages already stored with 1002 are counted before sharing.
        int before = chat("1002").size();
        tapMember((ListView) members.findViewById(R.id.lv_member), "赵秀兰");
        driver.waitForToast("发送成功");
        assertTrue(members.isFinishing());
        List<Message> chat = chat("1002");
        assertEquals(before + 1, chat.size());
        ShopMessage card = (ShopMessage) chat.get(chat.size() - 1).getContent();
        // The card's content text must carry the goods id and name.
        assertTrue(card.getContent(), card.getContent().contains("50011") && card.getContent().contains("膝关节固定支具"));
    }

    @Test
    public void shareAProductFromTheMallToWeChat() throws Exception {
        // The SDK sees WeChat installed only after this, so it must run before sharing.
        installWeChat();
        StoreWebActivity store = openStore();
        showProductPage(store);
        tapRightTool(store);
        latestPopup().getContentView().findViewById(R.id.tv_share_wechat).performClick();
        // Other activity starts made by the store are skipped; only the one addressed to WeChat's
        // package is read.
        Intent toWeChat = startedIn(store, "com.tencent.mm");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the request from the extras the app sent, the way WeChat would read them.
        req.fromBundle(toWeChat.getExtras());
        // The title comes from the goods' shortTitle, the description from its price and the link
        // from its id.
        assertEquals("膝关节支具", req.message.title);
        assertEquals("268.00", req.message.description);
        assertEquals(BaseConstant.GOODS_DETAIL_URL + "?goodsId=50011", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // WeChat answers on the app's callback screen
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The response carries the request's transaction back, as a real reply does.
        resp.transaction = req.transaction;
        // Built directly because WeChat would start this screen from outside the app.
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
        driver.waitForToast("分享成功");
        assertTrue(callback.isFinishing());
    }

    @Test
    public void ordersOpenTheBuyersChatWithTheOrderCard() {
        // Order 18001's buyer is member 1002.
        ConversationActivity chat = openOrderChat("18001");
        assertEquals("赵秀兰", text(chat.getWindow().getDecorView(), R.id.title_bar_title));
        List<Message> messages = chat("1002");
        // Opening the chat from the order puts an order card last in the conversation.
        assertTrue(messages.get(messages.size() - 1).getContent() instanceof OrderInfoInsertMessage);
        RecyclerView list = chat.getConversationFragment().getMessageList();
        driver.waitForRow(list, "发送商品链接");
        // The last row of the list shows the ordered product.
        assertTrue(AppDriver.text(driver.row(list, driver.rows(list) - 1)).contains("膝关节固定支具"));
    }

    @Test
    public void changeAnUnpaidOrdersPrice() {
        MyOrderListActivity orders = openOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView);
        OrderContentEditActivity edit = editOrder(orders, list, "18001");
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.id_recycler_view_edit_order);
        driver.waitForRow(rows, "膝关节固定支具");
        ((EditText) driver.row(rows, driver.position(rows, "膝关节固定支具")).findViewById(R.id.tv_item_order_edit_price)).setText("238");
        driver.titleTool(edit);
        waitFinished(edit);
        // the knee brace 268 -> 238, plus two bands at 44
        assertEquals(238.0, orderOnServer("18001").getAsJsonArray("orderProductList").get(0)
                .getAsJsonObject().get("salePrice").getAsDouble(), 0.001);
        // 238 + 2 × 44 = 326.
        assertEquals(326.0, orderOnServer("18001").get("paidAmount").getAsDouble(), 0.001);
        // The list row must show the new price once it reloads.
        waitForOrder(list, "18001", "¥ 238");
    }

    @Test
    public void markAPaidOrderDelivered() {
        MyOrderListActivity orders = openOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView);
        OrderContentEditActivity edit = editOrder(orders, list, "18002");
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.id_recycler_view_edit_order);
        driver.waitForRow(rows, "已付款");
        // The state view on the first row opens a popup listing the next status steps.
        driver.row(rows, 0).findViewById(R.id.tv_item_order_state).performClick();
        ListView steps = (ListView) latestPopup().getContentView().findViewById(R.id.listView);
        assertEquals("已发货", steps.getAdapter().getItem(0));
        // A null view still reaches the list's item listener with position 0, "已发货".
        steps.performItemClick(null, 0, 0);
        driver.titleTool(edit);
        waitFinished(edit);
        // The status goes from 2, paid, to 3, delivered.
        assertEquals(3, orderOnServer("18002").get("status").getAsInt());
        waitForOrder(list, "18002", "已发货");
    }

    @Test
    public void closingTheStatusPopupWithoutAPickKeepsAPaidOrderPaid() {
        MyOrderListActivity orders = openOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView);
        // Final because the anonymous Callable below reads it.
        final OrderContentEditActivity edit = editOrder(orders, list, "18002");
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.id_recycler_view_edit_order);
        driver.waitForRow(rows, "已付款");
        driver.row(rows, 0).findViewById(R.id.tv_item_order_state).performClick();
        // Closing the popup leaves the status as it was.
        latestPopup().getContentView().findViewById(R.id.tv_close).performClick();
        driver.titleTool(edit);
        // the save sends the paid order's prices, which the server refuses (E00016, shown by the list)
        driver.waitUntil("the answer to the save", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait; what the test checks is the order's status on the
                // server.
                return edit.isFinishing() || "E00016".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // 2 is paid; the closed popup must not have moved it.
        assertEquals(2, orderOnServer("18002").get("status").getAsInt());
    }

    @Test
    public void productCardFromAMemberOpensTheProductPage() {
        // 赵秀兰 (IM user 1002) sends the doctor a product from her app
        ShopMessage card = new ShopMessage();
        // The card's content is JSON with the goods under custom_data and a type of "1".
        JsonObject content = new JsonObject();
        content.addProperty("custom_data", GOODS_JSON);
        content.addProperty("customizeMessageType", "1");
        card.setContent(content.toString());
        // Inserted into the local store before the chat opens, so it is among the messages shown.
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "1002", "1002", card);

        // Order 18001 belongs to 1002, so its chat is the one holding the card.
        ConversationActivity chat = openOrderChat("18001");
        RecyclerView list = chat.getConversationFragment().getMessageList();
        driver.waitForRow(list, "膝关节固定支具");
        // The card's row is found by its price text, "268.00" shown after the full-width yen sign.
        tapCard(list, driver.position(list, "￥268.00"));
        WebActivity page = driver.nextActivity(chat, WebActivity.class);
        // The query carries the goods id, the session token under eslupnek, appType 1 and the
        // app's version.
        assertEquals(BaseConstant.GOODS_DETAIL_URL + "?goodsId=50011&eslupnek=" + config().getToken() + "&appType=1&version=1.0.0",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void bookingPushShowsANotificationAndItsTapOpensTheApp() throws Exception {
        // Payload of type 1 with title, text and ticker text.
        Intent push = new Intent().putExtra("payload", "{\"type\":1,\"title\":\"新预约\","
                + "\"text\":\"赵秀兰预约了明天10:00的康复训练\",\"tickerText\":\"新预约\"}");
        // The receiver is called directly with the push's intent.
        new MyXMReceiver().onReceive(driver.app, push);

        NotificationManager nm = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under tag "1" and id 0.
        Notification n = shadowOf(nm).getNotification("1", 0);
        assertNotNull("booking notification", n);
        assertEquals("新预约", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("赵秀兰预约了明天10:00的康复训练", n.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent is what tapping the notification does.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), open.getComponent().getClassName());
        // Launcher gets the PushJumpFlag extra set to true, then hands on to MainActivity.
        assertTrue(open.getBooleanExtra("PushJumpFlag", false));
        Launcher launcher = Robolectric.buildActivity(Launcher.class, open).setup().get();
        driver.nextActivity(launcher, MainActivity.class);
    }

    // ---------------------------------------------------------------- screens

    private static BaseConfig config() {
        // The engine's shared config, read fresh on each call.
        return MyEngine.singleton().getConfig();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Idling first lets a pending tab switch commit its fragment before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private MineFragment openMine() {
        // Tab click then fragment lookup; the fragment's view is ready once fragment() returns.
        main.findViewById(R.id.tab_mine).performClick();
        return fragment(MineFragment.class);
    }

    private SettingActivity openSettings() {
        // Opened from MainActivity, the activity the settings entry starts from.
        openMine().getView().findViewById(R.id.rl_setting).performClick();
        return driver.nextActivity(main, SettingActivity.class);
    }

    private SettingActivity openSettingsAnd(int id) {
        SettingActivity settings = openSettings();
        settings.findViewById(id).performClick();
        // Idling lets dialogs and activity starts caused by the click happen before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private MyOrderListActivity openOrders() {
        openMine().getView().findViewById(R.id.rl_order).performClick();
        return driver.nextActivity(main, MyOrderListActivity.class);
    }

    private OrderContentEditActivity editOrder(MyOrderListActivity orders, RecyclerView list, String orderId) {
        // Rows are found by the order-number label, which the list shows after loading.
        driver.waitForRow(list, "订单编号：" + orderId);
        driver.row(list, driver.position(list, "订单编号：" + orderId)).findViewById(R.id.iv_edit_order).performClick();
        return driver.nextActivity(orders, OrderContentEditActivity.class);
    }

    private void waitForOrder(final RecyclerView list, final String orderId, final String shows) {
        driver.waitUntil("order " + orderId + " showing " + shows, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows rebind after a save, so the row's text is read again on each poll.
                int pos = driver.position(list, "订单编号：" + orderId);
                return pos >= 0 && AppDriver.text(driver.row(list, pos)).contains(shows);
            }
        });
    }

    /** The order list's chat icon on the order: RongIM opens the buyer's chat with a rong:// VIEW intent. */
    private ConversationActivity openOrderChat(String orderId) {
        MyOrderListActivity orders = openOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView);
        driver.waitForRow(list, "订单编号：" + orderId);
        driver.row(list, driver.position(list, "订单编号：" + orderId)).findViewById(R.id.iv_im_chat).performClick();
        // The chat icon starts a VIEW intent with a rong data Uri instead of naming the class.
        Intent view = shadowOf(orders).getNextStartedActivity();
        assertEquals("rong", view.getData().getScheme());
        // Resolving through the package manager proves the manifest routes that Uri to
        // ConversationActivity.
        assertEquals(ConversationActivity.class.getName(),
                driver.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, view).setup().get();
        // Idling lets the chat's initial work, such as inserting messages, run before callers read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** From the Home tab's mall button. */
    private StoreWebActivity openStore() {
        main.findViewById(R.id.tab_home).performClick();
        fragment(HomeFragment.class).getView().findViewById(R.id.btn_mall).performClick();
        StoreWebActivity store = driver.nextActivity(main, StoreWebActivity.class);
        // The loaded URL carries the session token under eslupnek, appType 1 and version 1.0.0.
        assertEquals(BaseConstant.STORE_URL + "?eslupnek=" + config().getToken() + "&appType=1&version=1.0.0",
                shadowOf((WebView) store.findViewById(R.id.web_view)).getLastLoadedUrl());
        return store;
    }

    /** The mall page opens a product: it tells the app through callback.jump(title, 2, url, goodsInfo), goodsInfo being the page's goods entry. */
    private void showProductPage(StoreWebActivity store) throws Exception {
        // The WebView's JavaScript object named callback is the app's side of the bridge.
        Object bridge = shadowOf((WebView) store.findViewById(R.id.web_view)).getJavascriptInterface("callback");
        assertNotNull("JS bridge 'callback'", bridge);
        // Reads the mall page's source from the working directory and takes the goods object
        // starting at id 50011; the lazy match ends at the first closing brace, so the entry must
        // hold no nested object.
        Matcher goods = Pattern.compile("\\{id: \"50011\".*?}").matcher(new String(Files.readAllBytes(new File("stubs/server/pages/health-store/index.html").toPath()), "UTF-8"));
        assertTrue("goods 50011 on the store page", goods.find());
        // JsonParser.parseString is lenient and accepts the page's unquoted keys; toString turns
        // the entry into standard JSON before it is passed as goodsInfo.
        page(bridge, "jump", "商品详情", 2, BaseConstant.GOODS_DETAIL_URL + "?goodsId=50011", JsonParser.parseString(goods.group()).toString());
    }

    /** Calls a @JavascriptInterface method on the page's thread (WebView's JavaBridge thread, not the main one). */
    private void page(final Object bridge, String name, final Object... args) throws Exception {
        Method method = null;
        // Public methods are scanned; if several overloads carry the name and the annotation, the
        // last one found is used.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                method = m;
            }
        }
        assertNotNull("bridge method " + name, method);
        method.setAccessible(true);
        final Method call = method;
        // A one-slot array so the thread can hand its failure back to the test thread.
        final Throwable[] failure = new Throwable[1];
        // Named JavaBridge so code checking the current thread sees the name WebView's bridge
        // uses.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.invoke(bridge, args);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        }, "JavaBridge");
        t.start();
        // While the call runs, the main looper is idled every 20 ms, so work the method posts to
        // the main thread runs and a call waiting for it cannot hang.
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(20);
        }
        // One more idle for anything posted just before the thread ended.
        shadowOf(Looper.getMainLooper()).idle();
        // Failures from the method arrive wrapped in InvocationTargetException and are rethrown as
        // an assertion failure.
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    private static void tapRightTool(Activity activity) {
        // The first child of the title bar's right area, which must be visible to be tapped.
        View tool = ((android.view.ViewGroup) activity.findViewById(R.id.title_bar_right)).getChildAt(0);
        assertEquals(View.VISIBLE, tool.getVisibility());
        tool.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupWindow latestPopup() {
        // Robolectric keeps the latest popup for the application; it must still be showing.
        PopupWindow popup = shadowOf(driver.app).getLatestPopupWindow();
        assertTrue("a popup is showing", popup != null && popup.isShowing());
        return popup;
    }

    private void waitForDialog() {
        driver.waitUntil("dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The most recent dialog any code showed, which must still be showing.
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
    }

    private void waitFinished(final Activity activity) {
        driver.waitUntil(activity.getClass().getSimpleName() + " closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true once the activity calls finish, before it is destroyed.
                return activity.isFinishing();
            }
        });
    }

    /** Clicks a view only when a finger could: it must be enabled and clickable. */
    private static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        // The message names the view by its resource entry name, which helps when the wrong button
        // is disabled.
        assertTrue("clickable " + activity.getResources().getResourceEntryName(id), v.isEnabled() && v.isClickable());
        v.performClick();
        // Idling runs what the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapMember(final ListView list, final String name) {
        // The list may still be loading, so the wait comes before the search.
        driver.waitUntil("member " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listShows(list, name);
            }
        });
        // Positions come from getItemAtPosition, which counts header rows the same way
        // performItemClick does.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.jalvofen.health.core.domain.user.UserInfo
                    && name.equals(((com.jalvofen.health.core.domain.user.UserInfo) item).getName())) {
                // A null view is passed; the item listener gets the position and id.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static boolean listShows(ListView list, String name) {
        // The adapter check is in the loop condition, so a list with no adapter yet reads as not
        // showing the name.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.jalvofen.health.core.domain.user.UserInfo
                    && name.equals(((com.jalvofen.health.core.domain.user.UserInfo) item).getName())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the message content of the chat row (the provider's view gets the click). */
    private void tapCard(RecyclerView list, int position) {
        View row = driver.row(list, position);
        ((android.view.ViewGroup) row).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- outside world

    private static String text(View root, int id) {
        // Works on any view root, so it also serves fragments and decor views.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String doctorField(String field) {
        synchronized (server.data()) {
            JsonObject d = server.doctor("101");
            // Missing and JSON-null fields both read as empty text, which the waits treat as not
            // yet set.
            return d.has(field) && !d.get(field).isJsonNull() ? d.get(field).getAsString() : "";
        }
    }

    private JsonObject orderOnServer(String orderId) {
        synchronized (server.data()) {
            // Deep-copied under the lock, so later server writes do not change what the test
            // reads.
            return server.find("orders", "orderId", orderId).deepCopy();
        }
    }

    /** The SMS code the server's gateway logged for the phone. */
    private String smsCode(final String phone) {
        // The code is sent on another thread, so the log is polled until a line mentions the
        // phone.
        driver.waitUntil("SMS to " + phone, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : server.smsLog()) {
                    if (line.contains(phone)) {
                        return true;
                    }
                }
                return false;
            }
        });
        List<String> log = server.smsLog();
        // Scanned newest first, so a later code for the same phone wins.
        for (int i = log.size() - 1; i >= 0; i--) {
            // The phone, then non-digits, then four digits: in a line like "13800000099: code
            // 4821" the group is "4821".
            Matcher m = Pattern.compile(phone + "\\D+(\\d{4})").matcher(log.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("no code for " + phone);
    }

    private static List<Message> chat(String imUserId) {
        // RongIM's stored messages for the private conversation with that IM user.
        return RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, imUserId);
    }

    /** The first intent the activity started towards the package (other starts are skipped). */
    private Intent startedIn(Activity from, String pkg) {
        Intent i;
        // Each call removes the intent from the queue, so starts skipped here cannot be read
        // again.
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            // Intents without an explicit component are skipped.
            if (i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())) {
                return i;
            }
        }
        throw new AssertionError("nothing started in " + pkg);
    }

    /** WeChat signed with its certificate, which the SDK checks before it shares (WXApiImplComm.validateAppSignature). */
    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // WECHAT_CERT is the package's only signature.
        info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Registered with Robolectric's package manager, so the SDK finds the package as
        // installed.
        shadowOf(driver.app.getPackageManager()).installPackage(info);
    }

    /** The intent WeChat starts the app's callback screen with: the response plus WeChat's signed envelope. */
    private Intent fromWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response writes its own fields into the bundle; the extras added below form the
        // sender's envelope.
        resp.toBundle(extras);
        // The content text names the app's WeChat app id.
        String content = "weixin://sendresp?appid=" + BaseConstant.APPID_WECHAT;
        int sdkVersion = 0x27000D00;
        // Addressed to WXEntryActivity by class, so Robolectric can build the activity from this
        // intent.
        return new Intent().setClass(driver.app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    /**
     * Hex text read by the Signature(String) constructor in installWeChat; changing any character
     * changes the installed package's signature.
     */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
