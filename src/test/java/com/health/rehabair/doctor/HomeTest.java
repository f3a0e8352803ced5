/*
 * Robolectric tests that drive the doctor app's Home tab and the task screens it opens, against a
 * ClinicServer running in the same JVM, and then check both the views and the JSON rows the server
 * stored. Each test calls boot first, which fixes the device zone and starts the server and
 * driver, then login (or driver.login), and only then the helpers that read the Home list. Tests
 * change seed data with addBooking or by editing server tables directly, holding the server.data()
 * lock while they do. The recursive shown() joins visible TextView texts with "|", so most
 * assertions compare against such joined strings. tearDown stops the server and restores the zone
 * the JVM started with.
 */
package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.client.common.archive.DiagnosisEntryListActivity;
import com.health.client.common.archive.SelectPrescriptionServiceActivity;
import com.health.client.common.richtext.SummaryCreateActivity;
import com.health.client.common.richtext.TaskPastRecordListActivity;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.SPUtils;
import com.health.rehabair.doctor.activity.PatientListActivity;
import com.health.rehabair.doctor.activity.RecentPlanActivity;
import com.health.rehabair.doctor.activity.SingleSelectServiceActivity;
import com.health.rehabair.doctor.activity.TaskCompleteNewActivity;
import com.health.rehabair.doctor.activity.TaskParamEditActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.fragment.HomeFragment;
import com.health.rehabair.doctor.store.StoreWebActivity;
import com.health.rehabair.doctor.table.HospitalizationActivity;
import com.health.rehabair.doctor.table.OutTableActivity;
import com.health.rehabair.doctor.task.TaskAfterWebActivity;
import com.health.rehabair.doctor.task.TaskBeforeAfterDetailActivity;
import com.health.rehabair.doctor.task.TaskBeforeWebActivity;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubserver.ClinicServer;

/**
 * The Home tab (today's workspace) and the task screens reached from it, doctor 101 logged in.
 * Home sorts rows by the device clock (今日计划 more than 15 min ahead, 已发生 started), so each
 * test first puts the device (and the replacement server, same JVM) in a time zone where the local
 * hour is in a chosen range: 2-8 h keeps 6001 (09:00) and 6002 (10:00) ahead, 12-18 h puts them
 * among the started rows that carry 执行 / 取消.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Captured when the test instance is built, before boot changes the JVM-wide default zone, so
     * tearDown can put it back and later tests in the same JVM are not run in a shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set only by boot; it stays null if boot throws before any zone matches, which is why
     * tearDown checks it.
     */
    private ClinicServer server;
    private AppDriver driver;
    /**
     * The activity returned by the driver's login; home() and every Home helper read their
     * fragment from it, so it must be set before they run.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Guards against boot having thrown its AssertionError before a server was started.
        if (server != null) server.stop();
        TimeZone.setDefault(zone);
    }

    // ---------------------------------------------------------------- set-up

    /** Device zone with the local hour now in [from, to); the server starts with its seed. */
    private void boot(int from, int to) {
        // Only Etc/GMT ids are considered because they are fixed offsets with no daylight saving,
        // so the hour computed here stays valid for the test. The first id in getAvailableIDs
        // order whose local hour is in [from, to) wins. Example: at 20:00 UTC, Etc/GMT-8 (POSIX
        // sign convention, UTC+8) gives hour 4, which falls in [2, 8).
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.startsWith("Etc/GMT")) {
                int h = ZonedDateTime.now(ZoneId.of(id)).getHour();
                if (h >= from && h < to) {
                    // The default zone is set before the server starts, so the app and the server
                    // both see the same local day and hour.
                    TimeZone.setDefault(TimeZone.getTimeZone(id));
                    server = ClinicServer.start(0);
                    driver = new AppDriver(server);
                    return;
                }
            }
        }
        // Reached only when no Etc/GMT zone's current hour lies in [from, to), for example when
        // from >= to.
        throw new AssertionError("no zone at " + from + "-" + to + " h");
    }


    private void login() {
        main = driver.login("13800000001");
        // Waits for a seeded member's row so callers start with Home already loaded. Tests whose
        // seed no longer has that row call driver.login directly instead.
        driver.waitForRow(list(), "赵秀兰");
    }

    /** A booking of doctor 101 at hospital 1 (and its task with the items), as the server stores one. */
    private void addBooking(String id, String userId, LocalDate day, String start, int minutes, int status, String... items) {
        // Holds the same lock the tests take whenever they touch server tables, so the booking and
        // its task are added together under that lock.
        synchronized (server.data()) {
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("userId", userId);
            a.addProperty("doctorId", "101");
            a.addProperty("doctorName", "张明");
            a.addProperty("hospitalId", 1);
            a.addProperty("day", day.toString());
            a.addProperty("startTime", start);
            // Example: start "08:00:00" and 30 minutes give LocalTime 08:30. LocalTime.toString
            // drops zero seconds and prints "08:30", so ":00" is appended to make "08:30:00". This
            // assumes start has zero seconds.
            a.addProperty("endTime", LocalTime.parse(start).plusMinutes(minutes).toString() + ":00");
            a.addProperty("duration", minutes);
            // userId must match a seeded member. The member's type is stored as a string and is
            // parsed to an int for the booking.
            a.addProperty("type", Integer.parseInt(server.find("members", "userId", userId).get("type").getAsString()));
            a.addProperty("status", status);
            a.addProperty("forcedFlag", 0);
            // The task id is the booking id with "7" in front, e.g. booking 6101 gives task 7101.
            // The tests use the same pairing for seeded rows (6001/7001, 6002/7002).
            a.addProperty("taskId", "7" + id);
            server.table("appointments").add(a);
            JsonObject t = new JsonObject();
            t.addProperty("id", "7" + id);
            t.addProperty("bookingId", id);
            t.addProperty("userId", userId);
            t.addProperty("doctorId", "101");
            // A booking with status 3 gets a task with status 2, and any other booking status gets
            // a task with status 1. This matches what a completed booking looks like after the
            // completion test (appointment 3, task 2).
            t.addProperty("status", status == 3 ? 2 : 1);
            // LocalDate.toString yields ISO "yyyy-MM-dd", so the task start reads like "2024-05-01
            // 11:00:00".
            t.addProperty("startTime", day + " " + start);
            t.addProperty("serviceDuration", minutes);
            JsonArray list = new JsonArray();
            for (int i = 0; i < items.length; i++) {
                // deepCopy keeps the catalogue entry in rehabItems unchanged when the per-task
                // fields below are added to it.
                JsonObject it = server.find("rehabItems", "id", items[i]).deepCopy();
                it.addProperty("rehabItemId", items[i]);
                // Item ids are "9", the booking id and the item index, e.g. booking 6101's first
                // item gets "961010".
                it.addProperty("taskItemId", "9" + id + i);
                it.addProperty("taskId", "7" + id);
                it.addProperty("userId", userId);
                list.add(it);
            }
            t.add("taskItemList", list);
            server.table("tasks").add(t);
        }
    }

    /**
     * Returns a copy made under the lock, so the caller can read it later while the server keeps
     * changing the live row.
     */
    private JsonObject stored(String table, String id) {
        synchronized (server.data()) {
            return server.find(table, "id", id).deepCopy();
        }
    }

    private int status(String table, String id) {
        return stored(table, id).get("status").getAsInt();
    }

    // ---------------------------------------------------------------- what the user sees

    private HomeFragment home() {
        // Looks the fragment up on every call rather than caching it. It throws if main has no
        // HomeFragment attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no Home tab");
    }

    private RecyclerView list() {
        return (RecyclerView) home().getView().findViewById(R.id.rv_list);
    }

    /** Texts of the shown TextViews under the view, joined by "|". */
    private static String shown(View v) {
        // GONE and INVISIBLE subtrees add nothing. TextView is checked before ViewGroup, so
        // buttons and edit fields, which are TextViews, add their text too. Example: visible texts
        // "A" and "B" beside a hidden "C" give "A|B|".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The shown text of every Home row, one line each (headers are the section names). */
    private String homeRows() {
        StringBuilder sb = new StringBuilder();
        // Each row ends with a newline, so a section header reads like "今日计划|\n".
        for (int i = 0; i < driver.rows(list()); i++) sb.append(shown(driver.row(list(), i))).append('\n');
        return sb.toString();
    }

    /** The first Home row showing the text (today's booking comes before older ones). */
    private View homeRow(String text) {
        int pos = driver.position(list(), text);
        // On a miss the failure message includes every Home row, to show what was on screen
        // instead.
        assertTrue("no Home row " + text + "\n" + homeRows(), pos >= 0);
        return driver.row(list(), pos);
    }

    private void click(View v) {
        // performClick also fires on hidden views, so visibility is asserted first to keep a test
        // from tapping something the user could not see. Idling the main looper then runs whatever
        // the click posted.
        assertEquals("shown", View.VISIBLE, v.getVisibility());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int tag(View row) {
        // Robolectric's shadow drawable records the resource it was inflated from, so a row's
        // state tag can be compared with R.mipmap constants.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_tag)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Same format as homeRows, but for any RecyclerView passed in.
     */
    private String rows(RecyclerView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < driver.rows(l); i++) sb.append(shown(driver.row(l, i))).append('\n');
        return sb.toString();
    }

    /** The web page finishes loading, the title tool runs its script and the page's function returns json (a string). */
    private void pageReturns(Activity web, String script, String json) {
        WebView view = (WebView) web.findViewById(R.id.web_view);
        ShadowWebView w = shadowOf(view);
        // Fires onPageFinished by hand with the last loaded URL, since no page really loads under
        // Robolectric. The title tool is tapped only after this.
        w.getWebViewClient().onPageFinished(view, w.getLastLoadedUrl());
        driver.titleTool(web);
        // Checks that the title tool evaluated exactly the expected script (e.g.
        // "javascript:next()") before answering it.
        assertEquals(script, w.getLastEvaluatedJavascript());
        // evaluateJavascript hands back a JSON-encoded value, so a string result arrives quoted
        // and escaped. Gson.toJson on the String reproduces that, e.g. [{"type":1}] becomes
        // "[{\"type\":1}]". Idling afterwards runs what the callback posted.
        w.getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pop-up window shown last (the cancel-reason window). */
    private View lastWindow() {
        List<View> views = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // Takes the newest window view. This assumes the cancel-reason pop-up is the most recent
        // window added.
        return views.get(views.size() - 1);
    }

    /**
     * Controllers for activities built by next(), keyed by instance, so leave() can drive their
     * lifecycle. Screens from driver.nextActivity or forResult are not added here, so leave()
     * works only on screens opened through next().
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** Like driver.nextActivity, keeping the screen's controller so that leave() can close it as Back does. */
    private <T extends Activity> T next(final Activity from, Class<T> cls) {
        // A one-slot array, because the lambda can only capture effectively final locals but has
        // to hand the intent back.
        final Intent[] started = new Intent[1];
        // Each check pops one start off the plain queue and keeps it. The condition is met as soon
        // as any start is found.
        driver.waitUntil(cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // No start is skipped: the first one popped must be for cls, or the test fails.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible with the captured
        // intent.
        ActivityController<T> c = Robolectric.buildActivity(cls, started[0]).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /**
     * The screen the activity started for a result (Robolectric's shared queue also holds plain
     * starts, which are skipped; the start is taken off the plain queue too); answer it with
     * driver.answer(from, screen).
     */
    private <T extends Activity> T forResult(final Activity from, final Class<T> cls) {
        final Intent[] started = new Intent[1];
        driver.waitUntil(cls.getSimpleName() + " for a result", () -> {
            ShadowActivity.IntentForResult r;
            // Drains the for-result queue. Entries that do not match are thrown away: plain starts
            // (negative request code) or starts of other classes.
            while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (r.requestCode >= 0 && r.intent.getComponent() != null && cls.getName().equals(r.intent.getComponent().getClassName())) {
                    started[0] = r.intent;
                    return true;
                }
            }
            return false;
        });
        // Empties the whole plain-start queue, not just the matching entry, so later next() calls
        // on the same activity see only newer starts.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the plain queue holds the same start
        }
        // Not registered in screens, so such a screen is answered through driver.answer rather
        // than closed with leave().
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    private void leave(Activity a) {
        // finish() first marks the activity as finishing; then its controller is walked through
        // pause, stop and destroy, as pressing Back would do.
        a.finish();
        screens.get(a).pause().stop().destroy();
    }

    /** Home 执行 on the member's row: diagnosis check, pre-task form (its next() gives one before-task param), completion screen. */
    private TaskCompleteNewActivity executeToCompletion(String member) {
        // Requires the member to have a diagnosis. For a member without one, the diagnosis list
        // opens instead (see executingChecksTheDiagnosisThenOpensThePreTaskForm).
        click(homeRow(member).findViewById(R.id.btn_execute));
        TaskBeforeWebActivity before = driver.nextActivity(main, TaskBeforeWebActivity.class);
        pageReturns(before, "javascript:next()", "[{\"type\":1}]");
        // Opened through next() so a test can later close this completion screen with leave().
        final TaskCompleteNewActivity complete = next(before, TaskCompleteNewActivity.class);
        // Waits until the completion list shows at least one item, so callers can address row 0.
        driver.waitUntil("task items", () -> driver.rows((RecyclerView) complete.findViewById(R.id.recycle_view_list)) > 0);
        return complete;
    }

    /** 添加服务项 on an inpatient's completion screen: tick the prescription item and confirm. */
    private RecyclerView addFromPrescription(TaskCompleteNewActivity complete, String item) {
        click(complete.findViewById(R.id.ll_add_service));
        SelectPrescriptionServiceActivity pick = forResult(complete, SelectPrescriptionServiceActivity.class);
        RecyclerView rows = (RecyclerView) pick.findViewById(R.id.rv_prescription_item_list);
        driver.waitForRow(rows, item);
        driver.tapRow(rows, item);
        click(pick.findViewById(R.id.btn_confirm));
        // Delivers the picker's result back to the completion screen, since nothing returns it
        // automatically under Robolectric.
        driver.answer(complete, pick);
        final RecyclerView items = (RecyclerView) complete.findViewById(R.id.recycle_view_list);
        driver.waitUntil("prescribed item", () -> rows(items).contains(item));
        return items;
    }

    /** An item of 物理因子治疗 added from the catalogue (SingleSelectServiceActivity); returns the completion rows. */
    private RecyclerView addFromCatalogue(TaskCompleteNewActivity complete, String item) {
        click(complete.findViewById(R.id.ll_add_service));
        SingleSelectServiceActivity catalogue = forResult(complete, SingleSelectServiceActivity.class);
        // Picking is two-level: a regimen in the second column, then an item in the third. There
        // is no confirm button, so the result is answered straight after the item is tapped.
        RecyclerView regimens = (RecyclerView) catalogue.findViewById(R.id.rv_select_two);
        driver.waitForRow(regimens, "物理因子治疗");
        driver.tapRow(regimens, "物理因子治疗");
        RecyclerView catalogueItems = (RecyclerView) catalogue.findViewById(R.id.rv_select_three);
        driver.waitForRow(catalogueItems, item);
        driver.tapRow(catalogueItems, item);
        driver.answer(complete, catalogue);
        // Returns without waiting for the new item; callers wait for its text themselves.
        return (RecyclerView) complete.findViewById(R.id.recycle_view_list);
    }

    /** 次数 of the first completion row set to n through TaskParamEditActivity. */
    private void setCount(TaskCompleteNewActivity complete, RecyclerView items, String n) {
        click(driver.row(items, 0).findViewById(R.id.tv_edit_therapy_param));
        TaskParamEditActivity edit = forResult(complete, TaskParamEditActivity.class);
        RecyclerView params = (RecyclerView) edit.findViewById(R.id.rv_therapy_param);
        // Finds the 次数 row by its text and taps its value field, which shows the input dialog.
        click(driver.row(params, driver.position(params, "次数")).findViewById(R.id.tv_param_value)); // 请输入
        // The newest dialog is the one the tap just opened.
        androidx.appcompat.app.AlertDialog input = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editText)).setText(n);
        click(input.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // Also checks that 次数 is the first param row. Example: n "12" gives "次数|12|次|".
        assertEquals("次数|" + n + "|次|", shown(driver.row(params, 0)));
        // The title tool saves the params, and answer then hands them back to the completion
        // screen.
        driver.titleTool(edit);
        driver.answer(complete, edit);
    }

    /**
     * From Home to the post-task form of 刘建国's booking 6001. His scheduled item 3001 asks for 治疗部位,
     * which cannot be picked from this path (see theScheduledItemsBodyPartCanBePicked), so the
     * prescribed version (5101, no params required) replaces it, with its 次数 set to 12.
     */
    private TaskAfterWebActivity toAfterForm() {
        TaskCompleteNewActivity complete = executeToCompletion("刘建国");
        setCount(complete, addFromPrescription(complete, "关节松动训练"), "12");
        // After the prescribed item is added and its count set, the title tool moves on to the
        // post-task form.
        driver.titleTool(complete); // 下一步
        TaskAfterWebActivity after = driver.nextActivity(complete, TaskAfterWebActivity.class);
        // type=1 and the edit URL mean an editable post-task form.
        assertEquals(BaseConstant.TYPE_TASK_AFTER_EDIT_URL + "?type=1", shadowOf((WebView) after.findViewById(R.id.web_view)).getLastLoadedUrl());
        return after;
    }

    /** Taps a Home row (not its buttons): the booking's task detail. */
    private TaskBeforeAfterDetailActivity detail(String rowText) {
        // Clicks the row itself, not its execute or cancel buttons.
        click(homeRow(rowText));
        final TaskBeforeAfterDetailActivity d = driver.nextActivity(main, TaskBeforeAfterDetailActivity.class);
        driver.waitUntil("task detail", () -> driver.rows((RecyclerView) d.findViewById(R.id.recycler)) > 0);
        return d;
    }

    /** Drags the Home list: down from the top (refresh) or up from the bottom (load more). */
    private void pull(boolean down) {
        View refresh = home().getView().findViewById(R.id.refreshLayout);
        NestedScrollView scroll = (NestedScrollView) home().getView().findViewById(R.id.scrollView);
        // Forces a layout pass and idles so the views have real sizes before scrolling and
        // measuring.
        main.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls to 0 for a pull down, or to the content height for a pull up, so the drag starts
        // at the matching edge.
        scroll.scrollTo(0, down ? 0 : scroll.getChildAt(0).getHeight());
        float h = refresh.getHeight();
        // Example with a height of 800: a pull down starts at y 200 with a drag of +400, and a
        // pull up starts at y 600 with a drag of −400; x is always the middle of the width.
        driver.dragAt(refresh, refresh.getWidth() / 2f, down ? h / 4 : h * 3 / 4, 0, down ? h / 2 : -h / 2);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void todaysWorkShowsAheadAndStartedSectionsAndLoadsMore() {
        boot(2, 8);
        LocalDate today = LocalDate.now();
        // Adds 17 completed bookings (ids 6210 to 6226, 4 to 20 days back, status 3). The oldest
        // belongs to member 1006, so its row turns up only after load-more.
        for (int i = 0; i < 17; i++) { // older done bookings: 21 rows in all, one more than a page
            addBooking("62" + (10 + i), i == 16 ? "1006" : "1005", today.minusDays(4 + i), "08:00:00", 30, 3, "3011");
        }
        login();
        // 今日计划 (folded: its first row) and 已发生 (yesterday's 6011, 6013 three days ago, then the older ones)
        assertEquals(21, driver.rows(list()));
        assertEquals("今日计划|", shown(driver.row(list(), 0)));
        assertTrue(shown(driver.row(list(), 1)).contains("刘建国|1|预期开始：09:00|预期时长：30min|"));
        assertEquals("已发生|", shown(driver.row(list(), 2)));
        assertTrue(shown(driver.row(list(), 3)).contains("|刘建国|1|预期开始：09:00|"));
        assertTrue(shown(driver.row(list(), 4)).contains("赵秀兰|1|预期开始：10:00|预期时长：30min|"));
        assertEquals(-1, driver.position(list(), "郑小雨"));

        // Unfolding 今日计划 shows its second booking, raising the count from 21 to 22.
        click(driver.row(list(), 0).findViewById(R.id.iv_section_open)); // unfold 今日计划
        assertEquals(22, driver.rows(list()));
        assertTrue(shown(driver.row(list(), 2)).contains("赵秀兰|2|预期开始：10:00|预期时长：60min|"));

        // The first pull up fetches the next page, which adds the oldest booking as row 23. The
        // second pull up finds nothing more and shows the all-loaded toast.
        pull(false);
        driver.waitForRow(list(), "郑小雨");
        assertEquals(23, driver.rows(list()));
        pull(false);
        driver.waitForToast("数据全部加载完毕");
    }

    @Test
    public void pullingUpAnEmptyHomeEndsTheLoadMore() {
        boot(12, 18);
        // Removes every booking and occupancy of doctor 101 so Home starts empty.
        synchronized (server.data()) { // doctor 101 has nothing booked or occupied
            for (String table : new String[]{"appointments", "occupancies"}) {
                JsonArray rows = server.table(table);
                // Walks backwards so removing row i does not shift rows not yet visited.
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if ("101".equals(rows.get(i).getAsJsonObject().get("doctorId").getAsString())) rows.remove(i);
                }
            }
        }
        // driver.login is called directly, since login() would wait for a seeded row that is now
        // gone.
        main = driver.login("13800000001");
        pull(false);
        // the refresh layout's footer (its second child) reads 上拉加载更多 again once the load-more is finished
        final TextView footer = (TextView) ((ViewGroup) home().getView().findViewById(R.id.refreshLayout)).getChildAt(1);
        driver.waitUntil("load-more ended", () -> "上拉加载更多".equals(footer.getText().toString()));
        assertEquals(0, driver.rows(list()));
    }

    @Test
    public void pullingDownReloadsTodaysWork() {
        boot(12, 18);
        login();
        // The booking is changed on the server after Home loaded, so only a reload can show the
        // cancellation.
        synchronized (server.data()) { // the front desk cancels 6002 meanwhile
            JsonObject a = server.find("appointments", "id", "6002");
            // Booking status 5 together with task status 3 is the same pair the in-app cancel
            // produces (see the next test).
            a.addProperty("status", 5);
            a.addProperty("reason", "会员临时有事");
            a.addProperty("modifierName", "李静");
            server.find("tasks", "id", "7002").addProperty("status", 3);
        }
        pull(true);
        driver.waitUntil("reloaded", () -> shown(homeRow("赵秀兰")).contains("原因：会员临时有事|"));
    }

    @Test
    public void cancellingAnAppointmentWithAReasonTakesItOutOfThePlan() {
        boot(12, 18);
        login();
        click(homeRow("赵秀兰").findViewById(R.id.btn_cancel_execute));
        View popup = lastWindow();
        RecyclerView reasons = (RecyclerView) popup.findViewById(R.id.rv_reason_list);
        // Three preset reasons, in this order.
        assertEquals("会员放弃|处方调整|医生原因|", shown(reasons));
        driver.tapRow(reasons, "会员放弃");
        assertTrue(((android.widget.RadioButton) driver.row(reasons, 0).findViewById(R.id.rb_param)).isChecked());
        click(popup.findViewById(R.id.btn_confirm));
        // Confirming with a reason but no remark is refused with a toast, and nothing reaches the
        // server.
        driver.waitForToast("请输入说明原因");
        ((EditText) popup.findViewById(R.id.et_add_remark)).setText("家属来电改期");
        click(popup.findViewById(R.id.btn_confirm));

        driver.waitUntil("cancelled on the server", () -> status("appointments", "6002") == 5);
        assertEquals(3, status("tasks", "7002"));
        // The stored reason is the chosen preset and the remark, joined by a full-width comma.
        assertEquals("会员放弃，家属来电改期", stored("appointments", "6002").get("reason").getAsString());
        driver.waitUntil("cancelled row", () -> shown(homeRow("赵秀兰")).contains("原因：会员放弃，家属来电改期|"));
        View row = homeRow("赵秀兰");
        assertTrue(shown(row).contains("取消者：张明|"));
        assertEquals(R.mipmap.iv_tag_cancel, tag(row));
        // After cancellation the execute button is not just hidden: the row has no such view at
        // all.
        assertEquals(null, row.findViewById(R.id.btn_execute));
    }

    @Test
    public void upcomingWorkListsTheComingBookingsAndOccupanciesSoonestFirst() {
        boot(12, 18);
        login();
        click(home().getView().findViewById(R.id.rl_week_plan));
        RecentPlanActivity plan = driver.nextActivity(main, RecentPlanActivity.class);
        final ListView rows = (ListView) plan.findViewById(R.id.list);
        // Waits for the adapter to be set and to hold five entries, bookings and occupancies
        // together.
        driver.waitUntil("plan", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        String[] expected = {"平衡功能训练|刘建国|预期开始：09:00|预期时长：30min|", "占用(会议)|备注：|科室例会|",
                "日常生活能力训练|吴志强|预期开始：14:00|预期时长：60min|", "关节松动训练|赵秀兰|预期开始：10:00|预期时长：30min|",
                "占用(外出)|备注：|外院会诊|"};
        for (int i = 0; i < expected.length; i++) {
            // getView with a null convertView builds a fresh view for each position, so the
            // expected order is checked one position at a time.
            assertTrue(i + ": " + expected[i], shown(rows.getAdapter().getView(i, null, rows)).contains(expected[i]));
        }
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        boot(12, 18);
        login();
        View home = home().getView();
        click(home.findViewById(R.id.tv_my_member));
        driver.nextActivity(main, PatientListActivity.class);
        click(home.findViewById(R.id.btn_appoint_schedule));
        driver.nextActivity(main, HospitalizationActivity.class);
        click(home.findViewById(R.id.btn_outpatient_appointment));
        driver.nextActivity(main, OutTableActivity.class);
        click(home.findViewById(R.id.rl_week_plan));
        driver.nextActivity(main, RecentPlanActivity.class);
        click(home.findViewById(R.id.btn_mall));
        StoreWebActivity mall = driver.nextActivity(main, StoreWebActivity.class);
        String url = mall.getIntent().getStringExtra("web_url");
        // The shop URL carries the engine's token and appType=1. The version value at the end is
        // not checked.
        assertTrue(url, url.startsWith(BaseConstant.STORE_URL + "?eslupnek=" + MyEngine.singleton().getConfig().getToken() + "&appType=1&version="));
        assertEquals(1, mall.getIntent().getIntExtra("web_type", -1));
    }

    @Test
    public void taskDetailShowsRiskRemindersItemsAndTheirParams() {
        boot(12, 18);
        login();
        TaskBeforeAfterDetailActivity d = detail("刘建国");
        assertTrue(shown(d.getWindow().getDecorView()).contains("刘建国的作业|"));
        final RecyclerView risks = (RecyclerView) d.findViewById(R.id.rv_risk_remind);
        // Two risk reminders are loaded before the section is expanded.
        driver.waitUntil("risks", () -> driver.rows(risks) == 2);
        // Tapping the header expands the risk list.
        click(d.findViewById(R.id.rl_risk_remind));
        assertEquals(View.VISIBLE, risks.getVisibility());
        assertTrue(rows(risks), rows(risks).contains("体位性低血压") && rows(risks).contains("高血压"));

        final RecyclerView items = (RecyclerView) d.findViewById(R.id.recycler);
        assertEquals(1, driver.rows(items));
        String item = rows(items);
        // The single scheduled item lists its count and body-part params.
        assertTrue(item, item.startsWith("关节松动训练|物理治疗 / 运动疗法|30min|治疗参数|次数:|") && item.contains("|治疗部位:|"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_task_execute).getVisibility());
        // A task that is not yet done offers execute but no revoke.
        assertEquals(View.GONE, d.findViewById(R.id.tv_task_revocation).getVisibility());
    }

    @Test
    public void executingChecksTheDiagnosisThenOpensThePreTaskForm() {
        boot(12, 18);
        login();
        // 赵秀兰 (1002) has no diagnosis: her diagnosis list opens
        click(homeRow("赵秀兰").findViewById(R.id.btn_execute));
        // Member 1002 has no diagnosis, so execution stops with a toast and the diagnosis list
        // opens for her.
        driver.waitForToast("没有诊断数据,请添加");
        DiagnosisEntryListActivity diagnoses = driver.nextActivity(main, DiagnosisEntryListActivity.class);
        assertEquals("1002", diagnoses.getIntent().getStringExtra("patient_id"));

        // 刘建国 (1001) has: the pre-task form; its page hands its params back through next()
        click(homeRow("刘建国").findViewById(R.id.btn_execute));
        TaskBeforeWebActivity before = driver.nextActivity(main, TaskBeforeWebActivity.class);
        // paramList=null because nothing has been saved for this booking yet.
        assertEquals(BaseConstant.TYPE_TASK_BEFORE_EDIT_URL + "?paramList=null&type=1",
                shadowOf((WebView) before.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("下一步|", shown(before.findViewById(R.id.title_bar_right)));
        pageReturns(before, "javascript:next()", "[{\"type\":1}]");
        // Returning from next() starts the completion screen. The intent carries booking 6001,
        // whose task now holds the type-1 param.
        Intent started = shadowOf(before).getNextStartedActivity();
        assertEquals(TaskCompleteNewActivity.class.getName(), started.getComponent().getClassName());
        AppointInfo booking = (AppointInfo) started.getSerializableExtra("booking_info");
        assertEquals("6001", booking.getId());
        assertEquals(Integer.valueOf(1), booking.getTaskInfo().getTaskPrepareList().get(0).getType());
        // The params are also kept under a key built from the booking id, here "param_list_6001".
        assertEquals(1, SPUtils.getListData(before, "param_list_6001", TaskPrepareParam.class).size());
        assertTrue(before.isFinishing());
    }

    @Test
    public void completionItemsComeFromThePrescriptionOrTheCatalogueAndTheirParamsCanBeEdited() {
        boot(12, 18);
        // Adds an outpatient booking 6101 for member 1003 today at 11:00, for 60 minutes, with
        // item 3010, still open (status 1).
        addBooking("6101", "1003", LocalDate.now(), "11:00:00", 60, 1, "3010"); // an outpatient's booking
        login();
        // outpatient 孙浩: the catalogue
        TaskCompleteNewActivity complete = executeToCompletion("孙浩");
        final RecyclerView items = addFromCatalogue(complete, "超声波治疗");
        driver.waitUntil("catalogue item", () -> rows(items).contains("超声波治疗") && rows(items).contains("功率"));
        // The booking's own item stays first, and the catalogue item is appended after it.
        assertTrue(rows(items).startsWith("针刺治疗|"));
        assertTrue(shown(complete.findViewById(R.id.tv_service_count)).contains("2个服务"));
        // Closes the first completion screen as Back would, before a second one is built for
        // booking 6001.
        leave(complete);

        // inpatient 刘建国: his prescription, then 次数 of the prescribed item
        complete = executeToCompletion("刘建国");
        RecyclerView mine = addFromPrescription(complete, "关节松动训练");
        setCount(complete, mine, "12");
        // The prescribed item's count shows as "12次" in the completion row.
        assertTrue(rows(mine), rows(mine).contains("次数:|12次|"));
    }

    @Test
    public void aDeviceModeChangedWhenTheParamsAreEditedAgainIsKept() {
        boot(12, 18);
        addBooking("6101", "1003", LocalDate.now(), "11:00:00", 60, 1, "3010"); // an outpatient's booking
        login();
        TaskCompleteNewActivity complete = executeToCompletion("孙浩");
        final RecyclerView items = addFromCatalogue(complete, "低频脉冲电治疗");
        driver.waitUntil("catalogue item", () -> rows(items).contains("输出模式"));

        // the first edit sets every param, the second only changes the device's 输出模式
        TaskParamEditActivity edit = editParams(complete, items);
        RecyclerView therapy = (RecyclerView) edit.findViewById(R.id.rv_therapy_param);
        RecyclerView devices = (RecyclerView) edit.findViewById(R.id.rv_device_param);
        typeParam(therapy, "强度", "10");
        pickParam(therapy, "波形", "方波");
        typeParam(devices, "频率", "50");
        pickParam(devices, "输出模式", "连续");
        driver.titleTool(edit);
        driver.answer(complete, edit);
        assertTrue(rows(items), rows(items).contains("输出模式:|连续"));

        // Reopens the same item's params; the later assertion checks that the new mode replaces
        // the old one.
        edit = editParams(complete, items);
        pickParam((RecyclerView) edit.findViewById(R.id.rv_device_param), "输出模式", "间断");
        driver.titleTool(edit);
        driver.answer(complete, edit);
        assertTrue(rows(items), rows(items).contains("输出模式:|间断"));
    }

    private TaskParamEditActivity editParams(TaskCompleteNewActivity complete, RecyclerView items) {
        // Finds the item by its name rather than by its index, since the catalogue item is not the
        // first row.
        click(driver.row(items, driver.position(items, "低频脉冲电治疗")).findViewById(R.id.tv_edit_therapy_param));
        return forResult(complete, TaskParamEditActivity.class);
    }

    private void typeParam(RecyclerView params, String name, String value) {
        click(driver.row(params, driver.position(params, name)).findViewById(R.id.tv_param_value));
        // The newest dialog is the text input the tap opened.
        androidx.appcompat.app.AlertDialog input = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editText)).setText(value);
        click(input.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    private void pickParam(RecyclerView params, String name, String option) {
        click(driver.row(params, driver.position(params, name)).findViewById(R.id.tv_param_value));
        // Picks the option on the wheel dialog and confirms it with its confirm view.
        driver.spinWheel(option);
        driver.clickInDialog(R.id.tv_confirm);
    }

    @Test
    public void aDurationPickedForAPrescribedItemGoesToThePostTaskForm() {
        boot(12, 18);
        login();
        TaskCompleteNewActivity complete = executeToCompletion("刘建国");
        RecyclerView items = addFromPrescription(complete, "关节松动训练");
        // Tapping the item's duration opens a wheel; 25 is picked and confirmed.
        click(driver.row(items, 0).findViewById(R.id.tv_service_duration_min));
        driver.spinWheel("25");
        driver.clickInDialog("确定");
        driver.titleTool(complete); // 下一步
        TaskAfterWebActivity after = driver.nextActivity(complete, TaskAfterWebActivity.class);
        AppointInfo data = (AppointInfo) after.getIntent().getSerializableExtra("data");
        // The picked 25 minutes travel in the "data" extra to the post-task form, on the first
        // task item.
        assertEquals(Integer.valueOf(25), data.getTaskInfo().getTaskItemList().get(0).getServiceDuration());
    }

    @Test
    public void theScheduledItemsBodyPartCanBePicked() {
        boot(12, 18);
        login();
        TaskCompleteNewActivity complete = executeToCompletion("刘建国");
        RecyclerView items = (RecyclerView) complete.findViewById(R.id.recycle_view_list);
        click(driver.row(items, 0).findViewById(R.id.tv_edit_therapy_param));
        TaskParamEditActivity edit = forResult(complete, TaskParamEditActivity.class);
        RecyclerView params = (RecyclerView) edit.findViewById(R.id.rv_therapy_param);
        // 治疗部位 is picked from a list dialog, not typed.
        click(driver.row(params, driver.position(params, "治疗部位")).findViewById(R.id.tv_param_value));
        ListView parts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_continent);
        // Two body parts are offered, and the first one shows 上肢.
        assertEquals(2, parts.getAdapter().getCount());
        assertTrue(shown(parts.getAdapter().getView(0, null, parts)).contains("上肢"));
    }

    @Test
    public void completingFromThePostTaskFormMarksTheRowDone() {
        boot(12, 18);
        login();
        TaskAfterWebActivity after = toAfterForm();
        assertEquals("完成|", shown(after.findViewById(R.id.title_bar_right)));
        // The post-task page returns one type-2 param through finish().
        pageReturns(after, "javascript:finish()", "[{\"type\":2}]");
        driver.waitUntil("completed on the server", () -> status("tasks", "7001") == 2);
        // Completion sets the task to 2 and the booking to 3.
        assertEquals(3, status("appointments", "6001"));
        JsonObject task = stored("tasks", "7001");
        // Two prepare entries: one type-1 from the pre-task form and one type-2 from the post-task
        // form.
        assertEquals(2, task.getAsJsonArray("taskPrepareList").size());
        JsonObject item = task.getAsJsonArray("taskItemList").get(0).getAsJsonObject();
        assertEquals("5101", item.get("prescriptionItemId").getAsString());
        // The "12" set through setCount is stored as the first param's record of the prescribed
        // item 5101.
        assertEquals("12", item.getAsJsonArray("taskItemParamList").get(0).getAsJsonObject().get("record").getAsString());
        driver.waitForToast("执行成功");
        View row = homeRow("刘建国");
        assertEquals(View.GONE, row.findViewById(R.id.btn_execute).getVisibility());
        // A done row hides execute and shows the execute tag.
        assertEquals(R.mipmap.iv_tag_execute, tag(row));
    }

    @Test
    public void aCompletionRefusedWithE31019ShowsTheServersTip() {
        boot(12, 18);
        login();
        TaskAfterWebActivity after = toAfterForm();
        synchronized (server.data()) { // the desk shortened the booking meanwhile
            // Cuts the booking to 20 minutes after the form was filled, so the 30 minutes of items
            // now exceed it.
            server.find("appointments", "id", "6001").addProperty("duration", 20);
        }
        pageReturns(after, "javascript:finish()", "[{\"type\":2}]");
        // The server's tip is shown as is, with both totals: 30 for the items and 20 for the
        // booking.
        driver.waitForToast("服务时长总和(30分钟)超过预约时长(20分钟)");
        // The refused completion leaves the task open (status 1), and execute stays on the row.
        assertEquals(1, status("tasks", "7001"));
        assertEquals(View.VISIBLE, homeRow("刘建国").findViewById(R.id.btn_execute).getVisibility());
    }

    @Test
    public void revokingACompletedTaskPutsItBackToExecute() {
        boot(12, 18);
        login();
        // Yesterday's done booking 6011 is found by its "昨天 09:00" text.
        final TaskBeforeAfterDetailActivity d = detail("昨天 09:00");
        driver.waitUntil("revoke shown", () -> d.findViewById(R.id.tv_task_revocation).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.btn_task_execute).getVisibility());
        click(d.findViewById(R.id.tv_task_revocation));
        // Revoking sets task 7011 to status 4 and closes the detail screen.
        driver.waitUntil("revoked on the server", () -> status("tasks", "7011") == 4);
        driver.waitUntil("detail closed", d::isFinishing);
        assertTrue(ShadowToast.showedToast("撤回成功"));
        View row = homeRow("昨天 09:00");
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_execute).getVisibility());
        // The revoked row offers execute again and shows the editing tag.
        assertEquals(R.mipmap.iv_tag_editing, tag(row));
    }

    @Test
    public void theBeforeAndAfterFormsOpenReadOnly() {
        boot(12, 18);
        // what the two forms of 6011 handed in, one {type} per ticked step: two on 作业前, one on 作业后
        String beforeAnswers = "[{\"type\":1},{\"type\":1}]", afterAnswers = "[{\"type\":2}]";
        synchronized (server.data()) {
            // Stores three prepare entries on task 7011: two of type 1 followed by one of type 2.
            JsonArray prepared = new Gson().fromJson(beforeAnswers, JsonArray.class);
            prepared.addAll(new Gson().fromJson(afterAnswers, JsonArray.class));
            server.find("tasks", "id", "7011").add("taskPrepareList", prepared);
        }
        login();
        final TaskBeforeAfterDetailActivity d = detail("昨天 09:00");
        driver.waitUntil("task detail", () -> d.findViewById(R.id.tv_task_revocation).getVisibility() == View.VISIBLE);
        click(d.findViewById(R.id.tv_task_before));
        TaskBeforeWebActivity before = driver.nextActivity(d, TaskBeforeWebActivity.class);
        // The before form receives only the type-1 entries, passed in its URL to the read URL.
        assertEquals(BaseConstant.TYPE_TASK_BEFORE_READ_URL + "?paramList=" + beforeAnswers,
                shadowOf((WebView) before.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Read-only forms have an empty title tool.
        assertEquals("", shown(before.findViewById(R.id.title_bar_right)));
        click(d.findViewById(R.id.tv_task_after));
        TaskAfterWebActivity after = driver.nextActivity(d, TaskAfterWebActivity.class);
        // The after form receives only the type-2 entry.
        assertEquals(BaseConstant.TYPE_TASK_AFTER_READ_URL + "?paramList=" + afterAnswers,
                shadowOf((WebView) after.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("", shown(after.findViewById(R.id.title_bar_right)));
    }

    @Test
    public void notesWrittenForATaskCanBeEditedRightAway() {
        boot(12, 18);
        login();
        TaskBeforeAfterDetailActivity d = detail("刘建国");
        assertEquals("添加说明|", shown(d.findViewById(R.id.tv_work_desc)));
        click(d.findViewById(R.id.tv_work_desc));
        SummaryCreateActivity write = forResult(d, SummaryCreateActivity.class);
        ((EditText) write.findViewById(R.id.et_content)).setText("松动训练后左肩活动度改善");
        // The note is sent as soon as it is saved, while the task is still open.
        click(write.findViewById(R.id.btn_save));
        driver.waitUntil("saved", write::isFinishing);
        driver.answer(d, write);
        // Notes are stored URL-encoded, so they are decoded before comparing.
        assertEquals("松动训练后左肩活动度改善", java.net.URLDecoder.decode(stored("tasks", "7001").get("notes").getAsString()));
        // Once a note exists, the label changes from 添加说明 to 作业说明.
        assertEquals("作业说明|", shown(d.findViewById(R.id.tv_work_desc)));
        click(d.findViewById(R.id.tv_work_desc));
        SummaryCreateActivity edit = forResult(d, SummaryCreateActivity.class);
        // Reopening the editor shows the text just saved.
        assertEquals("松动训练后左肩活动度改善", ((EditText) edit.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void theNotesOfADoneTaskCanBeEdited() {
        boot(12, 18);
        login();
        TaskBeforeAfterDetailActivity d = detail("昨天 09:00");
        assertEquals("作业说明|", shown(d.findViewById(R.id.tv_work_desc)));
        click(d.findViewById(R.id.tv_work_desc));
        SummaryCreateActivity edit = forResult(d, SummaryCreateActivity.class);
        EditText content = (EditText) edit.findViewById(R.id.et_content);
        // The editor opens with the done task's seeded note.
        assertEquals("左肩关节松动II级手法，活动度较前改善，无明显疼痛", content.getText().toString());
        content.setText("左肩关节松动III级手法，活动度明显改善");
        click(edit.findViewById(R.id.btn_save));
        driver.waitUntil("saved", edit::isFinishing);
        assertEquals("左肩关节松动III级手法，活动度明显改善",
                java.net.URLDecoder.decode(stored("tasks", "7011").get("notes").getAsString()));
        // The result handed back to the detail screen also carries the new text, URL-encoded.
        assertTrue(java.net.URLDecoder.decode(driver.result(edit).getStringExtra("content")).startsWith("左肩关节松动III级"));
    }

    @Test
    public void pastRecordsListTheMembersDoneTasks() {
        boot(12, 18);
        login();
        TaskBeforeAfterDetailActivity d = detail("刘建国");
        click(d.findViewById(R.id.tv_last_record));
        TaskPastRecordListActivity past = driver.nextActivity(d, TaskPastRecordListActivity.class);
        assertEquals("1001", past.getIntent().getStringExtra("patient_id"));
        final RecyclerView records = (RecyclerView) past.findViewById(R.id.recycle_view_list);
        // Two done tasks of member 1001: 7011 from yesterday and 7012 from two days ago, newest
        // first.
        driver.waitUntil("records", () -> driver.rows(records) == 2); // 7011 yesterday, 7012 by 李静 two days ago
        // Each record reads the date, the start and end times and the item name.
        assertEquals(LocalDate.now().minusDays(1) + " 09:00 - 09:30|关节松动训练|\n"
                + LocalDate.now().minusDays(2) + " 14:00 - 14:30|低频脉冲电治疗|\n", rows(records));
        driver.tapRow(records, "关节松动训练");
        Intent note = shadowOf(past).getNextStartedActivity();
        assertEquals(com.health.client.common.NoteActivity.class.getName(), note.getComponent().getClassName());
        // Tapping a record opens the note screen for that task, 7011.
        assertEquals("7011", ((TaskInfo) note.getSerializableExtra("task_info")).getId());
    }
}
