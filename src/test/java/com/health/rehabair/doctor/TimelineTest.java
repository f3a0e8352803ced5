/*
 * Tests a member's timeline and the screens reached from it: adding and editing records with
 * photos, the diary detail screen, comments and praise, the photo pager and video player, the
 * upload queue, work lists and paged daily bills. Each test runs against its own ClinicServer,
 * with the doctor already logged in and the seed member parsed in setUp. The UI is read through
 * list children after a forced tall layout and through AppDriver helpers. Server tables are read
 * as deep copies taken under the lock on server.data(), so no assertion ever sees a table while it
 * is changing. Results follow asynchronous server replies, so checks poll with driver.waitUntil,
 * and clicks idle the main looper so the work they post runs before the next step.
 */
package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.client.common.AddDiaryActivity;
import com.health.client.common.DailyBillsDetailActivity;
import com.health.client.common.DailyBillsListActivity;
import com.health.client.common.DiaryDetailActivity;
import com.health.client.common.ImagePagerActivity;
import com.health.client.common.PictureVideoPlayActivity2;
import com.health.client.common.RecentWorkListActivity;
import com.health.client.common.SelectDateActivity;
import com.health.client.common.UploadListActivity;
import com.health.client.common.WorkListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.DiaryCommentView;
import com.health.client.common.view.MainDiaryView;
import com.health.client.common.view.MainTimeView;
import com.health.client.common.view.MainWorkView;
import com.health.rehabair.doctor.activity.UserInfoActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ClinicServer;

/**
 * The member timeline and what hangs off it: doctor 101 logged in, member
 * 1001 opened as UserTransferDetailsActivity does (extra user_info, the seed's member row).
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /** A 1x1 PNG, as the seed's OSS objects hold. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Started fresh for each test, so changes to the seed data in one test do not carry into the
     * next.
     */
    private ClinicServer server;
    private AppDriver driver;
    /**
     * The seed member with userId 1001, parsed in setUp; it is both the timeline's subject and the
     * owner of the daily bills.
     */
    private UserInfo member;

    @Before
    public void setUp() {
        server = ClinicServer.start(0);
        driver = new AppDriver(server);
        // Every screen here needs a logged-in doctor, so the full login runs before each test.
        driver.login("13800000001");
        BaseDialog.setIsShowing(false); // a list dialog left open by an earlier test must not swallow this test's
        synchronized (server.data()) {
            // Parsed under the lock so the row is not read while a server thread changes it.
            member = new Gson().fromJson(server.find("members", "userId", "1001"), UserInfo.class);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- helpers

    private UserInfoActivity openTimeline() {
        // Waiting for a seed diary row means the timeline's data has arrived and been bound;
        // without it, the callers' row lookups would race the load.
        UserInfoActivity timeline = driver.open(UserInfoActivity.class, new Intent().putExtra("user_info", member));
        waitForRow(timeline, "早晨主动要求下床");
        return timeline;
    }

    /** The timeline's rows (day, plan, diary) after laying the list out tall enough for all of them. */
    private static List<View> rows(Activity timeline) {
        // The list is laid out here on every call, so rows reflect the adapter's latest data.
        ListView list = (ListView) timeline.findViewById(R.id.list);
        // A ListView only creates children for rows that fit its height, so the tall layout is
        // what makes every row a child.
        layOut(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            // Any other child view is skipped, so callers see only day, plan and diary rows, in
            // screen order.
            if (c instanceof MainTimeView || c instanceof MainWorkView || c instanceof MainDiaryView) {
                out.add(c);
            }
        }
        return out;
    }

    private static View row(Activity timeline, String text) {
        for (View r : rows(timeline)) {
            if (AppDriver.text(r).contains(text)) {
                return r;
            }
        }
        // Null when no row contains the text; callers either wait until it is non-null or assert
        // on it.
        return null;
    }

    private void waitForRow(final Activity timeline, final String text) {
        // Rows appear only after the server answers, so the lookup is repeated, with a fresh
        // layout each time, until it matches.
        driver.waitUntil("timeline row " + text, () -> row(timeline, text) != null);
    }

    private static void layOut(View v) {
        // EXACTLY specs force a 1080 by 20000 size whatever the content is, and the layout call
        // then places the children inside that rectangle.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    private static void click(View v) {
        assertNotNull(v);
        v.performClick();
        // Runs the tasks the click posted to the main thread, such as listeners and started
        // activities, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The comment line of a diary row (DiaryCommentView child) showing the text. */
    private static View commentLine(View diaryRow, String text) {
        // Each comment line is a direct child of the row's DiaryCommentView, so matching a child
        // gives the view to click for a reply or a delete.
        DiaryCommentView comments = (DiaryCommentView) diaryRow.findViewById(R.id.tv_diary_comment);
        for (int i = 0; i < comments.getChildCount(); i++) {
            if (AppDriver.text(comments.getChildAt(i)).contains(text)) {
                return comments.getChildAt(i);
            }
        }
        return null;
    }

    /** Like driver.nextActivity, but hands back the controller so the test can end the screen as the system does. */
    private <T extends Activity> ActivityController<T> nextScreen(final Activity from, Class<T> expected, final boolean forResult) {
        // A one-element array, so the lambda can hand back the intent it found.
        final Intent[] started = new Intent[1];
        // Each poll takes the next started intent off the shadow's queue, from the for-result
        // queue or the plain one, as the caller asks.
        driver.waitUntil(expected.getSimpleName(), () -> {
            if (forResult) {
                ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
                started[0] = r == null ? null : r.intent;
            } else {
                started[0] = shadowOf(from).getNextStartedActivity();
            }
            return started[0] != null;
        });
        // The started intent must name the expected class before an activity is built from it.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // The intent the app sent is used to build and set up the activity, so it sees the same
        // extras as in the app.
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** Two small PNG files in the app's files folder, as a gallery would hand them over. */
    private List<Uri> twoPhotos() throws Exception {
        List<Uri> uris = new ArrayList<>();
        for (String name : new String[]{"ward1.png", "ward2.png"}) {
            File f = new File(driver.app.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(Base64.decode(PNG, Base64.DEFAULT));
            }
            uris.add(Uri.fromFile(f));
        }
        return uris;
    }

    /** Taps the grid's "+" cell and answers the system picker (ACTION_GET_CONTENT) with the files. */
    private void pickPhotos(AddDiaryActivity add, List<Uri> uris) {
        RecyclerView grid = (RecyclerView) add.findViewById(R.id.recycler);
        // The last grid cell is the "+" cell, so its index is the row count minus one.
        click(driver.row(grid, driver.rows(grid) - 1));
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The first URI forms the ClipData and each later one is added as an item, which is how a
        // multi-select picker returns its choice.
        ClipData clip = ClipData.newRawUri("", uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers the result against the intent the screen started, so it reaches the screen's
        // onActivityResult as a picker's answer would.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the record's time in SelectDateActivity to yesterday 20:00 and confirms. */
    private void pickYesterdayEvening(AddDiaryActivity add) {
        click(add.findViewById(R.id.tv_date));
        SelectDateActivity date = driver.nextForResult(add, SelectDateActivity.class);
        // DatePicker counts months from 0, hence the minus one: for March, getMonthValue gives 3
        // and 2 is passed.
        LocalDate day = LocalDate.now().minusDays(1);
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        TimePicker time = (TimePicker) date.findViewById(R.id.time_picker);
        time.setCurrentHour(20);
        time.setCurrentMinute(0);
        click(date.findViewById(R.id.btn_confirm));
        // Hands the date screen's result back to the add screen, which then fills in tv_date.
        driver.returnResult(add, date);
        // LocalDate prints as yyyy-MM-dd, so the expected text is yesterday's date followed by "
        // 20:00:00".
        assertEquals(day + " 20:00:00", ((TextView) add.findViewById(R.id.tv_date)).getText().toString());
    }

    private JsonArray table(String name) {
        synchronized (server.data()) {
            // A deep copy taken under the lock lets callers iterate freely while server threads go
            // on changing the live table.
            return server.table(name).deepCopy();
        }
    }

    /**
     * The first diary whose content equals the text exactly, or null; tests poll for non-null to
     * know that a request reached the server.
     */
    private JsonObject diaryWith(String content) {
        for (JsonElement e : table("diaries")) {
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** How MainTimeView names a day before yesterday. */
    private static String dayLabel(LocalDate day) {
        // The year is shown only outside the current year; for a day in the current year in month
        // 3, day 5, the label is 03月05日.
        return (day.getYear() == LocalDate.now().getYear() ? "" : day.getYear() + "年")
                + String.format("%02d月%02d日", day.getMonthValue(), day.getDayOfMonth());
    }

    private String banner(Activity timeline) {
        // Text of the upload banner, which reports how many records failed or that the upload
        // succeeded.
        return ((TextView) timeline.findViewById(R.id.tv_upload)).getText().toString();
    }

    // ---------------------------------------------------------------- 1. the timeline

    @Test
    public void timelineShowsPlanDaysAndDiaries() {
        UserInfoActivity timeline = openTimeline();
        assertEquals("刘建国", ((TextView) timeline.findViewById(R.id.tv_name)).getText().toString());
        // Builds a compact transcript: day labels in brackets, "plan" for a plan row showing one
        // task (else "plan?"), and the first four characters of each diary's content.
        StringBuilder seen = new StringBuilder();
        for (View r : rows(timeline)) {
            if (r instanceof MainTimeView) {
                seen.append('[').append(((TextView) r.findViewById(R.id.tv_time)).getText()).append("] ");
            } else if (r instanceof MainWorkView) {
                seen.append(AppDriver.text(r).contains("1个作业") ? "plan " : "plan? ");
            } else {
                // append with 0 and 4 takes the first four characters and throws if the content is
                // shorter than that.
                seen.append(((TextView) r.findViewById(R.id.tv_content)).getText().toString(), 0, 4).append(' ');
            }
        }
        String day2 = dayLabel(LocalDate.now().minusDays(2));
        String day3 = dayLabel(LocalDate.now().minusDays(3));
        // Newest day first; each of the three most recent days has a plan row before its diaries,
        // and the oldest day has a diary only.
        assertEquals("[今天] plan 早晨主动 [昨天] plan 今天在康 [" + day2 + "] plan 家属记录 [" + day3 + "] 平衡训练 ",
                seen.toString());
        View diary = row(timeline, "今天在康复师指导下");
        // The seed gives this diary two photos, so its photo grid binds two cells.
        assertEquals(2, driver.rows((RecyclerView) diary.findViewById(R.id.rv_photos)));
        // Praisers are listed after a heart, separated by commas.
        assertEquals("♥ 李静, 刘建国", ((TextView) diary.findViewById(R.id.tv_diary_praise)).getText().toString());
        assertNotNull(commentLine(diary, "刘建国: 谢谢张医生！老人今天特别高兴"));
        // A reply is shown as "replier 回复 addressee: text", while a plain comment is "author:
        // text".
        assertNotNull(commentLine(diary, "张明 回复 刘建国: 继续加油，明天练习扶站5分钟"));
    }

    @Test
    public void twoDiariesOnTheOldestDayShareOneDayRow() {
        synchronized (server.data()) {
            // Copies seed diary 16004 under a new id so the new entry lands on the same day as the
            // one it was copied from.
            JsonObject d = server.find("diaries", "id", "16004").deepCopy();
            d.addProperty("id", "16006");
            d.addProperty("content", "下午站立训练，扶床站立1分钟");
            // The first 10 characters of happenTime are the yyyy-MM-dd date, so only the time
            // changes, to 15:30:00.
            d.addProperty("happenTime", d.get("happenTime").getAsString().substring(0, 10) + " 15:30:00");
            d.addProperty("type", 0);
            d.add("multimediaList", new JsonArray());
            server.table("diaries").add(d);
        }
        UserInfoActivity timeline = openTimeline();
        // openTimeline only waits for a different seed row, so the added diary needs its own wait.
        waitForRow(timeline, "下午站立训练");
        String day3 = dayLabel(LocalDate.now().minusDays(3));
        int dayRows = 0;
        for (View r : rows(timeline)) {
            // contentEquals compares the label with the TextView's CharSequence without converting
            // it to a String.
            if (r instanceof MainTimeView && day3.contentEquals(((TextView) r.findViewById(R.id.tv_time)).getText())) {
                dayRows++;
            }
        }
        // Two diaries on one day must share a single day row.
        assertEquals(1, dayRows);
    }

    // ---------------------------------------------------------------- 2. add a record, then edit it

    /**
     * Taps 上传 and, once the screen has finished, ends it as the system does. A screen that finishes
     * in the click is ended before the answers to its requests are handed out.
     */
    private void publish(final ActivityController<AddDiaryActivity> screen) {
        ((ViewGroup) screen.get().findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        // A screen that already finished inside the click needs no wait.
        if (!screen.get().isFinishing()) {
            driver.waitUntil("the screen to finish", () -> screen.get().isFinishing());
        }
        // Robolectric does not end a finishing activity on its own, so the remaining lifecycle
        // calls are made here in order.
        screen.pause().stop().destroy();
    }

    @Test
    public void addRecordWithTwoPhotosThenEditIt() throws Exception {
        UserInfoActivity timeline = openTimeline();
        // Counted before the test so the photo uploads can be checked as exactly two new objects.
        int objects = table("ossObjects").size();
        click(timeline.findViewById(R.id.iv_add));
        // The timeline starts the add screen without expecting a result, so the plain
        // started-activity queue is read.
        ActivityController<AddDiaryActivity> screen = nextScreen(timeline, AddDiaryActivity.class, false);
        AddDiaryActivity add = screen.get();
        ((EditText) add.findViewById(R.id.et_content)).setText("扶助行器在走廊行走20米");
        pickPhotos(add, twoPhotos());
        assertEquals(3, driver.rows((RecyclerView) add.findViewById(R.id.recycler))); // two photos and "+"
        publish(screen);
        // The uploads and the add request run after the screen has closed, so the record shows up
        // on the server later.
        driver.waitUntil("the record on the server", () -> diaryWith("扶助行器在走廊行走20米") != null);
        JsonArray media = diaryWith("扶助行器在走廊行走20米").getAsJsonArray("multimediaList");
        assertEquals(2, media.size());
        assertEquals(objects + 2, table("ossObjects").size());
        for (JsonElement m : media) { // where the OSS stand-in serves them (/oss/token/get urlHead)
            String url = m.getAsJsonObject().get("url").getAsString();
            // Each URL starts with the local server's address and port, so the app built it from
            // what this server returned.
            assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/oss/health/album/photo/"));
        }
        waitForRow(timeline, "扶助行器在走廊行走20米");
        View diary = row(timeline, "扶助行器在走廊行走20米");
        assertEquals(2, driver.rows((RecyclerView) diary.findViewById(R.id.rv_photos)));

        click(diary);
        // Opening a diary starts the detail screen for a result, so the detail can report an edit
        // back to the timeline.
        DiaryDetailActivity detail = driver.nextForResult(timeline, DiaryDetailActivity.class);
        driver.titleTool(detail);
        // The title tool opens a choice dialog, and 编辑 starts the edit screen from the detail
        // screen.
        driver.pickInDialog("编辑");
        ActivityController<AddDiaryActivity> editScreen = nextScreen(detail, AddDiaryActivity.class, true);
        AddDiaryActivity edit = editScreen.get();
        // The edit screen reuses AddDiaryActivity but shows the edit title and the existing text.
        assertEquals("康复记录修改", ((TextView) edit.findViewById(R.id.title_bar_title)).getText().toString());
        EditText text = (EditText) edit.findViewById(R.id.et_content);
        assertEquals("扶助行器在走廊行走20米", text.getText().toString());
        text.setText("扶助行器在走廊行走30米");
        publish(editScreen);
        // Delivers the edit screen's result to the detail screen, which finishes in response, as
        // the next assertion checks.
        driver.answer(detail, edit);
        assertTrue(detail.isFinishing());
        driver.waitUntil("the change on the server", () -> diaryWith("扶助行器在走廊行走30米") != null);
        // The edit keeps the media list exactly as it was first stored.
        assertEquals(media, diaryWith("扶助行器在走廊行走30米").getAsJsonArray("multimediaList"));
        assertEquals(objects + 2, table("ossObjects").size()); // nothing uploaded twice
        waitForRow(timeline, "扶助行器在走廊行走30米");
    }

    /** Error path: a record without text is refused with the tip AddDiaryActivity shows. */
    @Test
    public void emptyRecordIsRefused() {
        // Counted first, so the check below can show that no diary was added.
        UserInfoActivity timeline = openTimeline();
        int diaries = table("diaries").size();
        click(timeline.findViewById(R.id.iv_add));
        AddDiaryActivity add = driver.nextActivity(timeline, AddDiaryActivity.class);
        // Taps the title bar's action with the content box still empty.
        driver.titleTool(add);
        driver.waitForToast("内容不能为空");
        assertFalse(add.isFinishing());
        assertEquals(diaries, table("diaries").size());
        // The refused record is never queued, so the upload banner on the timeline stays hidden.
        assertEquals(View.GONE, timeline.findViewById(R.id.rl_upload).getVisibility());
    }

    // ---------------------------------------------------------------- 3. a diary entry's own screen

    @Test
    public void diaryDetailTakesACommentAndAPraise() {
        final UserInfoActivity timeline = openTimeline();
        click(row(timeline, "早晨主动要求下床"));
        final DiaryDetailActivity detail = driver.nextForResult(timeline, DiaryDetailActivity.class);
        // The detail screen shows the whole content, not a shortened form.
        assertEquals("早晨主动要求下床，扶助行器在病房内行走10米", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        RecyclerView photos = (RecyclerView) detail.findViewById(R.id.rv_photos);
        // The seed diary has one photo, and its drawable is set only after the image has loaded,
        // so both are awaited.
        driver.waitUntil("the seed photo", () -> driver.rows(photos) == 1 && ((ImageView) driver.row(photos, 0).findViewById(R.id.iv_image)).getDrawable() != null);
        // Tapping the comment icon brings up the comment box this test fills in.
        click(detail.findViewById(R.id.iv_comment));
        ((EditText) detail.findViewById(R.id.et_comment_value)).setText("走得很稳，明天加到15米");
        click(detail.findViewById(R.id.iv_send));
        // The new comment appears under the logged-in doctor's name.
        driver.waitUntil("the comment", () -> AppDriver.text(detail.findViewById(R.id.tv_diary_comment)).contains("张明: 走得很稳，明天加到15米"));
        click(detail.findViewById(R.id.iv_zan));
        driver.waitUntil("the praise", () -> "♥ 张明".equals(((TextView) detail.findViewById(R.id.tv_diary_praise)).getText().toString()));
        boolean stored = false;
        for (JsonElement e : table("comments")) {
            JsonObject c = e.getAsJsonObject();
            // Only a stored comment with the same diary id, the same text and reviewer 101, the
            // logged-in doctor, counts.
            stored |= "16001".equals(c.get("diaryId").getAsString()) && "走得很稳，明天加到15米".equals(c.get("content").getAsString())
                    && "101".equals(c.getAsJsonObject("reviewerInfo").get("id").getAsString());
        }
        assertTrue(stored);
        // Matches the JSON text, so it relies on diaryId and uid being the first two fields of a
        // stored praise.
        assertTrue(table("praises").toString().contains("{\"diaryId\":\"16001\",\"uid\":\"101\""));
        // the timeline behind it took them in too
        driver.waitUntil("both on the timeline", () -> {
            String shown = AppDriver.text(row(timeline, "早晨主动要求下床"));
            return shown.contains("张明: 走得很稳，明天加到15米") && shown.contains("♥ 张明");
        });
    }

    // ---------------------------------------------------------------- 4. comments and praise on the timeline

    @Test
    public void timelineRepliesToACommentAndDeletesOwnCommentAndPraise() {
        UserInfoActivity timeline = openTimeline();
        // Tapping another person's comment enters reply mode instead of offering a delete.
        click(commentLine(row(timeline, "今天在康复师指导下"), "刘建国: 谢谢张医生"));
        EditText box = (EditText) timeline.findViewById(R.id.et_comment_value);
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.editTextBodyLl).getVisibility());
        // The hint names the person being replied to.
        assertEquals("回复刘建国：", String.valueOf(box.getHint()));
        box.setText("不客气，注意休息");
        click(timeline.findViewById(R.id.iv_send));
        driver.waitUntil("the reply", () -> commentLine(row(timeline, "今天在康复师指导下"), "张明 回复 刘建国: 不客气，注意休息") != null);
        JsonObject reply = null;
        for (JsonElement e : table("comments")) {
            if ("不客气，注意休息".equals(e.getAsJsonObject().get("content").getAsString())) reply = e.getAsJsonObject();
        }
        // Checks four fields at once: diary 16002, comment type 2, sent by doctor 101 to member
        // 1001.
        assertEquals("16002/2/101/1001", reply.get("diaryId").getAsString() + "/" + reply.get("type").getAsInt() + "/"
                + reply.getAsJsonObject("reviewerInfo").get("id").getAsString() + "/" + reply.getAsJsonObject("previewerInfo").get("id").getAsString());

        click(commentLine(row(timeline, "今天在康复师指导下"), "继续加油")); // 19002, the doctor's own reply
        // A tap on the doctor's own comment offers a delete in the dialog.
        driver.pickInDialog("删除");
        driver.waitUntil("reply 19002 gone", () -> commentLine(row(timeline, "今天在康复师指导下"), "继续加油") == null);
        // The id no longer appears anywhere in the comments table.
        assertFalse(table("comments").toString().contains("\"19002\""));

        View own = row(timeline, "平衡训练第一次"); // praised by 张明 (101) only
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_diary_praise).getVisibility());
        // Tapping the heart on a diary the doctor already praised takes the praise back, and with
        // no praisers left the praise line hides.
        click(own.findViewById(R.id.iv_zan));
        driver.waitUntil("the praise withdrawn", () -> row(timeline, "平衡训练第一次").findViewById(R.id.tv_diary_praise).getVisibility() == View.GONE);
        // The stored praise of doctor 101 for diary 16004 is gone.
        assertFalse(table("praises").toString().contains("{\"diaryId\":\"16004\",\"uid\":\"101\""));
    }

    // ---------------------------------------------------------------- 5. photos and video full screen

    /** The page the pager shows: its ImageView once Glide has put the picture in, else null. */
    private static ImageView shownPicture(ImagePagerActivity pager) {
        // The current page is the non-decor child whose left edge equals the pager's scroll
        // offset; pages kept off screen are skipped.
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) page.getLayoutParams();
            ImageView image = (ImageView) page.findViewById(R.id.iv_image);
            // A null drawable means the picture is still loading, so the caller keeps waiting.
            if (!lp.isDecor && page.getLeft() == pages.getScrollX() && image.getDrawable() != null) {
                return image;
            }
        }
        return null;
    }

    @Test
    public void photosOpenInThePager() {
        UserInfoActivity timeline = openTimeline();
        RecyclerView photos = (RecyclerView) row(timeline, "今天在康复师指导下").findViewById(R.id.rv_photos);
        // The photo tapped decides the page the pager opens on: index 1 here, shown in the
        // indicator as "2/2".
        click(driver.row(photos, 1).findViewById(R.id.iv_image)); // the second photo
        final ImagePagerActivity pager = driver.nextActivity(timeline, ImagePagerActivity.class);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        TextView indicator = (TextView) pager.findViewById(R.id.indicator);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("2/2", indicator.getText().toString());
        driver.waitUntil("the second photo on screen", () -> shownPicture(pager) != null);
        pages.setCurrentItem(0);
        // Runs the page-change callbacks so the indicator is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", indicator.getText().toString());
        driver.waitUntil("the first photo on screen", () -> shownPicture(pager) != null);
    }

    @Test
    public void videoPlaysFullScreen() {
        UserInfoActivity timeline = openTimeline();
        // a record with a video, sent as AddDiaryActivity sends it once the file is on OSS
        String video = "http://127.0.0.1:" + server.getPort() + "/oss/health/album/video/walk.mp4";
        // Type 2 is set on both the diary and its media item, which is what makes the cell below
        // show the play icon.
        DiaryInfo d = new DiaryInfo();
        d.setUserId("1001");
        d.setContent("走廊行走视频");
        d.setType(2);
        MultimediaInfo m = new MultimediaInfo();
        m.setUrl(video);
        m.setType(2);
        d.setMultimediaList(Collections.singletonList(m));
        // Sent through the engine directly, with no screen, so no real video file has to be
        // uploaded.
        BaseEngine.singleton().getDiaryMgr().requestDiaryAdd(d);
        waitForRow(timeline, "走廊行走视频"); // the timeline reloads on /diary/add
        View cell = driver.row((RecyclerView) row(timeline, "走廊行走视频").findViewById(R.id.rv_photos), 0);
        // Only a video cell shows the play icon over its thumbnail.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ic_play_video).getVisibility());
        click(cell.findViewById(R.id.iv_image));
        PictureVideoPlayActivity2 player = driver.nextActivity(timeline, PictureVideoPlayActivity2.class);
        List<VideoView> videos = new ArrayList<>();
        // The player's layout is searched as a whole, because the VideoView's place in it is not
        // fixed by an id.
        collect(player.findViewById(android.R.id.content), VideoView.class, videos);
        boolean playing = false;
        for (VideoView v : videos) {
            // One visible VideoView must have the diary's URL as its path; hidden ones do not
            // count.
            playing |= v.isShown() && video.equals(shadowOf(v).getVideoPath());
        }
        assertTrue("a full-screen player plays " + video, playing);
    }

    /**
     * A depth-first walk that also tests the starting view itself, collecting every match in tree
     * order.
     */
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    // ---------------------------------------------------------------- 6. the upload queue

    @Test
    public void uploadQueueShowsAFailedRecordAndSendsItAgain() {
        final UserInfoActivity timeline = openTimeline();
        // Kept so the real host can be restored before the retry.
        String host = MyEngine.singleton().getConfig().getHost();
        MyEngine.singleton().getConfig().setHost("http://127.0.0.1:1"); // the network is down
        click(timeline.findViewById(R.id.iv_add));
        AddDiaryActivity add = driver.nextActivity(timeline, AddDiaryActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText("晚饭后床边抬腿练习");
        pickYesterdayEvening(add);
        driver.titleTool(add);
        // The screen closes even though the send fails, because the record waits in the upload
        // queue.
        assertTrue(add.isFinishing());
        driver.waitUntil("banner: failed", () -> "1条记录上传失败".equals(banner(timeline)));
        // Restored before the retry, so the resend reaches the server.
        MyEngine.singleton().getConfig().setHost(host);
        // The failed attempt stored nothing on the server.
        assertEquals(null, diaryWith("晚饭后床边抬腿练习"));

        click(timeline.findViewById(R.id.rl_upload));
        UploadListActivity queue = driver.nextActivity(timeline, UploadListActivity.class);
        final ListView list = (ListView) queue.findViewById(R.id.list);
        layOut(list);
        assertEquals(1, list.getChildCount());
        View failed = list.getChildAt(0);
        // The first 19 characters are exactly the "from the member's space" line and the content,
        // each followed by '|', so the rest of the row text is not compared.
        assertEquals("来自刘建国的空间|晚饭后床边抬腿练习|", AppDriver.text(failed).substring(0, 19));
        assertEquals("上传失败", ((TextView) failed.findViewById(R.id.tv_upload_status)).getText().toString());
        // The retry button is shown only for a failed entry.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_upload_again).getVisibility());

        click(failed.findViewById(R.id.tv_upload_again)); // 重新上传
        driver.waitUntil("sent again", () -> {
            // The row is rebound after its status changes, so the list is laid out again on each
            // poll before child 0 is read.
            layOut(list);
            return "上传成功".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_upload_status)).getText().toString());
        });
        // After a successful send the retry button hides.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_upload_again).getVisibility());
        // The queued record keeps the time picked on the date screen: yesterday's date with
        // 20:00:00.
        assertEquals(LocalDate.now().minusDays(1) + " 20:00:00", diaryWith("晚饭后床边抬腿练习").get("happenTime").getAsString());
        driver.waitUntil("banner: done", () -> "记录上传成功".equals(banner(timeline)));
        waitForRow(timeline, "晚饭后床边抬腿练习");
    }

    // ---------------------------------------------------------------- 7. work lists

    @Test
    public void dayWorkListAndRecentWork() {
        UserInfoActivity timeline = openTimeline();
        List<View> rows = rows(timeline);
        // The index of the last row whose text contains 昨天, that is, yesterday's day row.
        int yesterday = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (AppDriver.text(rows.get(i)).contains("昨天")) {
                yesterday = i;
            }
        }
        // The plan row sits directly below its day row, so the row after the day row is tapped.
        click(rows.get(yesterday + 1)); // the plan row under 昨天
        WorkListActivity day = driver.nextActivity(timeline, WorkListActivity.class);
        // The day list's title is the day's yyyy-MM-dd date followed by " 作业".
        assertEquals(LocalDate.now().minusDays(1) + " 作业", ((TextView) day.findViewById(R.id.title_bar_title)).getText().toString());
        ListView list = (ListView) day.findViewById(R.id.list);
        layOut(list);
        assertEquals(1, list.getChildCount());
        String plan = AppDriver.text(list.getChildAt(0));
        // One task, showing the doctor's name, a 09:00 planned start and a 30-minute planned
        // length.
        assertTrue(plan, plan.contains("张明") && plan.contains("预期开始：09:00") && plan.contains("预期时长：30min"));

        // The header's work entry opens the recent list, which covers several days.
        click(timeline.findViewById(R.id.tv_main_work)); // header: 作业
        WorkListActivity recent = driver.nextActivity(timeline, RecentWorkListActivity.class);
        list = (ListView) recent.findViewById(R.id.list);
        layOut(list);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Plan rows add their planned start, and every other row adds its whole text, which
            // here is the date.
            seen.append(r instanceof MainWorkView ? ((TextView) r.findViewById(R.id.tv_start_time_plan)).getText() : AppDriver.text(r)).append("; ");
        }
        // Newest day first: today and yesterday plan 09:00, the day before 14:00.
        assertEquals(LocalDate.now() + "; 预期开始：09:00; " + LocalDate.now().minusDays(1) + "; 预期开始：09:00; "
                + LocalDate.now().minusDays(2) + "; 预期开始：14:00; ", seen.toString());
    }

    // ---------------------------------------------------------------- 8. daily bills

    /** UserTransferDetailsActivity opens the bills without extras, for the member the member list put in config. */
    private DailyBillsListActivity openBills() {
        // Both config slots are set, because the bills screen receives no extras and gets the
        // member from the config.
        MyEngine.singleton().getConfig().setUserInfo(member);
        MyEngine.singleton().getConfig().setMyUserInfo(member);
        DailyBillsListActivity bills = driver.open(DailyBillsListActivity.class, new Intent());
        final ListView list = (ListView) bills.findViewById(R.id.list);
        // A first page of 20 bills between a header and a load-more row makes 22 adapter items.
        driver.waitUntil("first page", () -> list.getAdapter().getCount() == 1 + 20 + 1); // header, 20 bills, more row
        return bills;
    }

    @Test
    public void dailyBillsShowTotalsAndOpenABill() {
        final DailyBillsListActivity bills = openBills();
        double sum = 0;
        // Sums every bill of member 1001 in the whole table, including those not yet paged in,
        // because the balance covers them all.
        for (JsonElement e : table("dailyBills")) {
            if ("1001".equals(e.getAsJsonObject().get("userId").getAsString())) {
                sum += e.getAsJsonObject().get("money").getAsDouble();
            }
        }
        driver.waitUntil("totals", () -> "押金总额：10000.00".equals(((TextView) bills.findViewById(R.id.tv_deposit_value)).getText().toString()));
        // Balance is the deposit minus that sum with two decimals; bills totalling 3000.5 would
        // give 6999.50.
        assertEquals(String.format("%.2f", 10000 - sum), ((TextView) bills.findViewById(R.id.tv_spareMoney_value)).getText().toString());
        ListView list = (ListView) bills.findViewById(R.id.list);
        layOut(list);
        // Child 0 is the header, so child 1 is the newest bill.
        View first = list.getChildAt(1);
        assertEquals("刘建国|" + LocalDate.now().minusDays(1) + "|60.00|", AppDriver.text(first));
        click(first);
        DailyBillsDetailActivity detail = driver.nextActivity(bills, DailyBillsDetailActivity.class);
        // Name, day, amount with 元, and bill id 17030, each from its own field on the detail
        // screen.
        assertEquals("刘建国 " + LocalDate.now().minusDays(1) + " 60.00 元 17030",
                ((TextView) detail.findViewById(R.id.tv_bill_member)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_bill_day)).getText()
                        + " " + ((TextView) detail.findViewById(R.id.tv_bill_money)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_bill_id)).getText());
    }

    @Test
    public void dailyBillsPageOnFromTheLastId() {
        DailyBillsListActivity bills = openBills();
        final ListView list = (ListView) bills.findViewById(R.id.list);
        driver.waitUntil("the second page", () -> {
            // Each layout brings the load-more row on screen, which starts the next page; after
            // the last page that row is gone.
            layOut(list); // scrolled to the end: the more row is on screen
            return list.getAdapter().getCount() == 1 + 30; // header and 30 bills, no more row
        });
        layOut(list);
        assertEquals("刘建国|" + LocalDate.now().minusDays(21) + "|170.00|", AppDriver.text(list.getChildAt(21))); // 17010, after 17011
        // Child 30 is the last of the 30 bills, dated 30 days back.
        assertEquals("刘建国|" + LocalDate.now().minusDays(30) + "|225.00|", AppDriver.text(list.getChildAt(30)));
    }
}
