/*
 * Robolectric tests that drive the doctor app's appointment grids against a stub ClinicServer, the
 * way a user would, and check both what the screens show and what the server stores. Each test
 * gets a fresh server and driver, logs in, and then opens screens through the driver. The inner
 * Grid class re-reads the SmartTable's columns on every query and rebuilds cell geometry from the
 * table's own measure formats. That lets touches land on the point where a cell is drawn. Helpers
 * read the server's JSON store under the store object's lock and return deep copies, which the
 * tests use to derive expected texts and to find records after an action. Tests that add records
 * do so under that same lock before opening the screen that loads them.
 */
package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.lib.WheelView;
import com.bin.david.form.core.SmartTable;
import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.archive.SelectPrescriptionServiceActivity;
import com.health.rehabair.doctor.activity.AddAppointInfoLatestActivity;
import com.health.rehabair.doctor.activity.AddBookingActivity;
import com.health.rehabair.doctor.activity.AddOccupyActivity;
import com.health.rehabair.doctor.activity.AddOutPatientAppointInfoActivity;
import com.health.rehabair.doctor.activity.AppointAndOccupyActivity;
import com.health.rehabair.doctor.activity.DeviceUseTableActivity;
import com.health.rehabair.doctor.activity.MultiSelectServiceActivity;
import com.health.rehabair.doctor.activity.SelectFilterDoctorActivity;
import com.health.rehabair.doctor.appointment.TableMemberActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.search.SearchActivity;
import com.health.rehabair.doctor.table.HospitalizationActivity;
import com.health.rehabair.doctor.table.OutTableActivity;
import com.jalvofen.health.core.domain.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ClinicServer;

/**
 * The appointment grids (in-hospital and outpatient) and the pages they open, driven by touches on
 * the grid at the cells' places, against the seed data of the replacement server (doctor 101, 张明,
 * logged in through the real screens). Days are taken from the columns the server's schedule gives,
 * so the tests do not depend on the weekday they run on.
 */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /**
     * Replaced in setUp before every test; every helper that reads or changes data() synchronizes
     * on that object, so a test's reads do not interleave with the server's own handling of
     * requests.
     */
    private ClinicServer server;
    /**
     * Built on the current server, so it must be recreated whenever the server is.
     */
    private AppDriver driver;

    /**
     * Order matters here: the driver needs the started server, and login must finish before any
     * test opens a screen that asks the server for the doctor's data.
     */
    @Before
    public void setUp() {
        server = ClinicServer.start(0);
        driver = new AppDriver(server);
        driver.login("13800000001");
    }

    // ---------------------------------------------------------------- the grid as the user sees it

    /** A SmartTable grid of Cells: column 0 holds the row times, the others days or members. */
    private final class Grid {
        /**
         * The table is found once by id, but its data is never cached: each query below goes
         * through columns() again, so reloads after an action are seen.
         */
        final SmartTable<Cell> table;

        /**
         * The view is declared as a plain SmartTable in the layout, so the cast to Cell rows
         * cannot be checked at run time.
         */
        @SuppressWarnings("unchecked")
        Grid(Activity screen) {
            table = (SmartTable<Cell>) screen.findViewById(R.id.table);
        }

        /**
         * Gives an empty list while the table has no data yet, so waits that poll before the first
         * load see zero columns instead of failing on null.
         */
        List<Column<Cell>> columns() {
            TableData<Cell> data = table.getTableData();
            return data == null ? new ArrayList<Column<Cell>>() : data.getColumns();
        }

        String title(int col) {
            return columns().get(col).getColumnName();
        }

        /** The text drawn in the cell. */
        String text(int col, int row) {
            // Uses the column's own format, so the result is the drawn string: it can hold several
            // lines such as a member's name and id, which is why callers match with contains.
            return columns().get(col).format(row);
        }

        /**
         * Returns the Cell backing the drawn text, whose status and day the tests read (status 4
         * marks a bookable cell).
         */
        Cell cell(int col, int row) {
            return columns().get(col).getData(row);
        }

        /** The row whose time label (column 0) is "HH:mm", or -1. */
        int row(String time) {
            // Before the first load there is no time column, so no row can match.
            if (columns().isEmpty()) {
                return -1;
            }
            Column<Cell> times = columns().get(0);
            // Linear scan of the time labels. With 15-minute rows from 08:00, "08:00" is row 0 and
            // "08:45" is row 3.
            for (int r = 0; r < times.getRowCount(); r++) {
                if (times.format(r).equals(time)) {
                    return r;
                }
            }
            return -1;
        }

        /** The day column whose title ("周四\n17日") shows the day's date, or -1. */
        int column(LocalDate day) {
            // Starts at 1 so the time column is never taken for a day. Only the day of the month
            // is matched, so the first column wins if two shown dates share that number.
            for (int c = 1; c < columns().size(); c++) {
                // The leading newline keeps short numbers from matching longer ones: for the 2nd,
                // "\n2日" does not match a title ending "\n12日".
                if (title(c).endsWith("\n" + day.getDayOfMonth() + "日")) {
                    return c;
                }
            }
            return -1;
        }

        /** The column whose title is exactly the text (a member's name), or -1. */
        int column(String title) {
            // Starts at 0, unlike the date lookup, because in the member view column 0 holds the
            // date title and members start at 1; callers require a result above 0.
            for (int c = 0; c < columns().size(); c++) {
                if (title(c).equals(title)) {
                    return c;
                }
            }
            return -1;
        }

        /**
         * Only the condition is defined here; all waiting happens in driver.waitUntil, which is
         * handed a description naming the time and expected text.
         */
        void waitForText(final int col, final String time, final String text) {
            driver.waitUntil("grid cell " + time + " showing " + text, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    int r = row(time);
                    // Row and bounds are evaluated afresh on each call, so a column of -1, an
                    // index past a shrunken table, or a missing row gives false rather than an
                    // exception; with col -1 the condition can never hold.
                    return col >= 0 && col < columns().size() && r >= 0 && text(col, r).contains(text);
                }
            });
        }

        // -------- geometry, from the table's config and formats (as the table lays itself out)

        private int width(int col) {
            // A column with a set width uses it as is. Otherwise the width is measured the way the
            // table sizes an automatic column: the widest of the title and every row's text.
            Column<Cell> c = columns().get(col);
            if (c.getWidth() > 0) {
                return c.getWidth();
            }
            TableConfig cfg = table.getConfig();
            // Example: a title 120 wide over rows measuring 90 and 140 gives 140.
            int w = table.getTableData().getTitleDrawFormat().measureWidth(c, cfg);
            for (int r = 0; r < c.getRowCount(); r++) {
                w = Math.max(w, c.getDrawFormat().measureWidth(c, r, cfg));
            }
            return w;
        }

        /**
         * A row is as tall as its tallest cell in any column, so one column with a two-line cell
         * makes the whole row taller.
         */
        private int height(int row) {
            int h = 0;
            for (Column<Cell> c : columns()) {
                h = Math.max(h, c.getDrawFormat().measureHeight(c, row, table.getConfig()));
            }
            return h;
        }

        /**
         * The title band sits above row 0, so every y position starts below it.
         */
        private int titleHeight() {
            return table.getTableData().getTitleDrawFormat().measureHeight(table.getConfig());
        }

        /**
         * Sums only the leading run of fixed columns and stops at the first column that scrolls.
         * That width stays on screen while the rest moves under it, so a cell is only reachable
         * right of it.
         */
        private int fixedWidth() {
            int w = 0;
            // The loop condition, not a break, ends the sum: a fixed column after a scrolling one
            // is not counted.
            for (int c = 0; c < columns().size() && columns().get(c).isFixed(); c++) {
                w += width(c);
            }
            return w;
        }

        /** Centre of the cell in the view's coordinates, at the current scroll position. */
        float[] centre(int col, int row) {
            // Left edge of the column, before scrolling: the sum of all earlier widths. With
            // widths 100 and 80, column 2 starts at x 180.
            int x = 0;
            for (int c = 0; c < col; c++) {
                x += width(c);
            }
            // Rows start below the title band, so y accumulates row heights from there.
            int y = titleHeight();
            for (int r = 0; r < row; r++) {
                y += height(r);
            }
            // Fixed columns stay in place under horizontal scrolling, so only the others are
            // shifted by the table's offset.
            if (!columns().get(col).isFixed()) {
                x -= table.getMatrixHelper().getOffsetX();
            }
            // The vertical offset is applied to every cell, fixed or not.
            y -= table.getMatrixHelper().getOffsetY();
            // Half the cell's own width and height are added to reach its centre. Example: left
            // edge 180 scrolled by 60, width 80, gives x 160.
            return new float[]{x + width(col) / 2f, y + height(row) / 2f};
        }

        /** Drags the table, as a finger does, until the cell is inside the scrolling part. */
        void scrollTo(int col, int row) {
            // Every bound below is compared with the view's size; a table not yet laid out has
            // size 0 and no cell could ever fit.
            assertTrue("grid laid out", table.getWidth() > 0 && table.getHeight() > 0);
            // At most four drags. Each one recomputes the centre from the new offsets and moves it
            // toward the middle of the scrolling area; if it is still outside after four, the
            // error below ends the test.
            for (int i = 0; i < 4; i++) {
                float[] p = centre(col, row);
                float left = fixedWidth();
                float top = titleHeight();
                float midX = (left + table.getWidth()) / 2f;
                float midY = (top + table.getHeight()) / 2f;
                // The whole cell must lie right of the fixed columns and within the view, not just
                // its centre, so a tap near its middle cannot land on a neighbour.
                boolean inX = p[0] - width(col) / 2f >= left && p[0] + width(col) / 2f <= table.getWidth();
                // The vertical check uses the title height as the top edge for the same reason.
                boolean inY = p[1] - height(row) / 2f >= top && p[1] + height(row) / 2f <= table.getHeight();
                if (inX && inY) {
                    return;
                }
                // The drag moves by the distance from the cell's centre to the middle of the free
                // area, and by zero on an axis already inside. Example: middle x 500 and centre
                // 1200 give a drag of -700, to the left.
                driver.dragAt(table, midX, midY, inX ? 0 : midX - p[0], inY ? 0 : midY - p[1]);
            }
            // Reached when four drags could not bring the cell in, for example when the table's
            // scroll limits stop it short.
            throw new AssertionError("cannot scroll cell " + col + "," + row + " into view");
        }

        /**
         * Rows are looked up by time label, so a time with no row fails here with a clear message
         * instead of tapping at row -1.
         */
        void tap(int col, String time) {
            int row = row(time);
            assertTrue("row " + time, row >= 0);
            // The centre is taken after scrolling, because scrolling changes the offsets it
            // depends on.
            scrollTo(col, row);
            float[] p = centre(col, row);
            driver.tapAt(table, p[0], p[1]);
        }

        /** Taps the column's title (the day above the cells). */
        void tapTitle(int col) {
            // Scrolling to row 0 brings the column into the horizontal range; the row itself plays
            // no part in the tap.
            scrollTo(col, 0);
            float[] p = centre(col, 0);
            // The title band does not move with vertical scrolling, so the tap uses the middle of
            // that band rather than the cell's y.
            driver.tapAt(table, p[0], titleHeight() / 2f);
        }

        /**
         * Same steps as tap, ending in a long press that brings up the booking menu on a booked
         * cell.
         */
        void longPress(int col, String time) {
            int row = row(time);
            assertTrue("row " + time, row >= 0);
            scrollTo(col, row);
            float[] p = centre(col, row);
            driver.longPressAt(table, p[0], p[1]);
        }
    }

    // ---------------------------------------------------------------- touches and result hand-back

    // ---------------------------------------------------------------- server data

    /** Active (not cancelled) appointments of the server store, as copies. */
    private List<JsonObject> appointments(String doctorId) {
        // Each entry is deep-copied, so callers can keep reading after the lock is released
        // without seeing later changes the server makes to the same record.
        List<JsonObject> out = new ArrayList<>();
        // The lock is the store object itself, the same one the server's request handling and the
        // seeding helpers use.
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("appointments")) {
                JsonObject a = e.getAsJsonObject();
                // Status 5 is the cancelled state, so those records are dropped. A null doctorId
                // keeps every doctor's bookings.
                if (a.get("status").getAsInt() != 5 && (doctorId == null || doctorId.equals(a.get("doctorId").getAsString()))) {
                    out.add(a.deepCopy());
                }
            }
        }
        return out;
    }

    /**
     * Returns the field of the first member with the id as a string; an unknown id ends the test
     * through the AssertionError below.
     */
    private String member(String userId, String field) {
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("members")) {
                if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) {
                    return e.getAsJsonObject().get(field).getAsString();
                }
            }
        }
        throw new AssertionError("no member " + userId);
    }

    /** Stores an active booking, times as HH:mm; the caller holds server.data()'s lock and adds any other field. */
    private JsonObject addBooking(String id, String userId, String doctorId, String day, String start, String end, int minutes) {
        // The record is appended to the live store and returned live, so the caller, still holding
        // the lock, can add fields such as type or doctorName before the server reads it.
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("userId", userId);
        a.addProperty("doctorId", doctorId);
        a.addProperty("day", day);
        // Times are stored with seconds: "08:00" is written as "08:00:00", the form hhmm and
        // stored rely on.
        a.addProperty("startTime", start + ":00");
        a.addProperty("endTime", end + ":00");
        a.addProperty("duration", minutes);
        // Status 1 is what the tests treat as an active booking.
        a.addProperty("status", 1);
        server.data().getAsJsonArray("appointments").add(a);
        return a;
    }

    /**
     * Keeps the first five characters, so "08:00:00" becomes "08:00", the form of the grid's time
     * labels.
     */
    private static String hhmm(JsonObject a, String field) {
        return a.get(field).getAsString().substring(0, 5);
    }

    // ---------------------------------------------------------------- screens

    /** HomeFragment's 我的预约 button: HospitalizationActivity with no extras. */
    private HospitalizationActivity openHospitalGrid() {
        // An empty Intent means the grid opens with its own defaults, which the tests take to be
        // the logged-in doctor 101.
        return driver.open(HospitalizationActivity.class, new Intent());
    }

    /** Checks every active appointment of doctor 101 whose day has a column: its cell shows the member. */
    private int checkDoctorCells(Grid grid) {
        // Bookings on days without a column are skipped, not failed, because the shown days depend
        // on the weekday the test runs on.
        int shown = 0;
        for (JsonObject a : appointments("101")) {
            int col = grid.column(LocalDate.parse(a.get("day").getAsString()));
            // Days outside the grid's range return -1 from the lookup and are skipped here.
            if (col < 0) {
                continue;
            }
            String name = member(a.get("userId").getAsString(), "name");
            grid.waitForText(col, hhmm(a, "startTime"), name);
            // After the name has appeared, the same cell must also carry the member's uid field.
            assertTrue(grid.text(col, grid.row(hhmm(a, "startTime"))).contains(member(a.get("userId").getAsString(), "uid")));
            shown++;
        }
        return shown;
    }

    // ---------------------------------------------------------------- 1. view the in-hospital grid

    /** Opens the grid and waits until the doctor's days are laid out (and the department list is in). */
    private Grid loadedGrid(Activity screen) {
        // The condition needs more than the time column, the first row labelled "08:00", and the
        // engine's department list loaded. Tests that open the doctor picker afterwards rely on
        // that list.
        final Grid grid = new Grid(screen);
        driver.waitUntil("doctor grid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking row 0 as well as the column count means the time rows are in place
                // before any lookup by time.
                return grid.columns().size() > 1 && grid.row("08:00") == 0
                        && MyEngine.singleton().getDoctorMgr().getDeptInfoList() != null;
            }
        });
        return grid;
    }

    /**
     * Rows run every 15 minutes from 08:00 and the last label is 17:15, the last slot before
     * 17:30.
     */
    @Test
    public void hospitalGridShowsTheDoctorsBookingsAndBlocksByDay() {
        Grid grid = loadedGrid(openHospitalGrid());
        // rows: one per 15 min from 08:00 to the last slot before 17:30
        assertEquals("17:15", grid.text(0, grid.columns().get(0).getRowCount() - 1));
        assertTrue("seeded bookings shown", checkDoctorCells(grid) > 0);
        // occupancy 9001 (+1 day 10:00-11:00, 会议 科室例会) where that day has a column
        int occupied = grid.column(LocalDate.now().plusDays(1));
        // Tomorrow may have no column, for example on a day the doctor does not work, so the
        // seeded block is checked only when it is shown.
        if (occupied >= 0) {
            grid.waitForText(occupied, "10:00", "会议");
            assertTrue(grid.text(occupied, grid.row("10:00")).contains("科室例会"));
        }
    }

    /** Today's (or the given day's) bookings of the hospital, each under its member's column, showing the doctor. */
    private void checkMemberCells(final Grid grid, LocalDate day) {
        // The member view is ready once a particular member's column exists past column 0.
        driver.waitUntil("member grid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.column("刘建国") > 0;
            }
        });
        // Column 0's title in the member view is the date as month and day with two digits each; 5
        // March reads "03.05".
        assertEquals(String.format("%02d.%02d", day.getMonthValue(), day.getDayOfMonth()), grid.title(0));
        // A null doctor id takes every doctor's bookings, because the member view shows the whole
        // hospital's bookings for the day.
        for (JsonObject a : appointments(null)) {
            if (day.toString().equals(a.get("day").getAsString())) {
                // Each booking must sit in the column titled with its member's name and show its
                // doctor's name at its start time.
                int col = grid.column(member(a.get("userId").getAsString(), "name"));
                assertTrue(col > 0);
                grid.waitForText(col, hhmm(a, "startTime"), a.get("doctorName").getAsString());
            }
        }
    }

    /**
     * Opens the grid first and waits for it to load, so the tab switch starts from a filled doctor
     * view.
     */
    @Test
    public void hospitalGridMemberTabShowsTodaysBookingsByMember() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        // btn2 is the member tab of the hospital grid.
        screen.findViewById(R.id.btn2).performClick();
        checkMemberCells(grid, LocalDate.now());
    }

    // ---------------------------------------------------------------- 2. view the outpatient grid

    @Test
    public void outpatientGridShowsBookingsAndOpensOnlyOutpatientWork() {
        // HomeFragment's 门诊预约 button: OutTableActivity with no extras
        OutTableActivity screen = driver.open(OutTableActivity.class, new Intent());
        // The outpatient grid is loaded with the same conditions as the in-hospital one.
        Grid grid = loadedGrid(screen);
        assertTrue("seeded bookings shown", checkDoctorCells(grid) > 0);

        // 101's members are inpatients (type 1): the outpatient grid refuses to open them
        JsonObject booked = null;
        // The loop keeps the first booking of doctor 101 whose day has a column; col ends as that
        // column.
        int col = -1;
        for (JsonObject a : appointments("101")) {
            col = grid.column(LocalDate.parse(a.get("day").getAsString()));
            if (col >= 0) {
                booked = a;
                break;
            }
        }
        assertNotNull(booked);
        // Tapping a booked cell of an inpatient must show a toast and start no activity.
        grid.tap(col, hhmm(booked, "startTime"));
        assertEquals("只能操作门诊会员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a free slot opens the outpatient booking page for that cell
        int free = freeColumn(grid, "08:00");
        grid.tap(free, "08:00");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AddOutPatientAppointInfoActivity.class.getName(), started.getComponent().getClassName());
        // The started page receives the Cell, with its day and time, and the doctor id as extras.
        Cell cell = (Cell) started.getSerializableExtra("key_cell_data");
        assertEquals("08:00", cell.getTime());
        assertEquals(grid.cell(free, 0).getDay(), cell.getDay());
        assertEquals("101", started.getStringExtra("key_doctor_id"));
    }

    // ---------------------------------------------------------------- 3. switch doctor and date

    /** The showing popup window's content (the doctor picker, the copy sheet, the forced-booking list). */
    private View popup() {
        // The popup is read from the application shadow, so it is found whichever screen showed
        // it.
        PopupWindow window = shadowOf(driver.app).getLatestPopupWindow();
        assertNotNull("a popup", window);
        assertTrue("popup showing", window.isShowing());
        return window.getContentView();
    }

    /**
     * btn1 is already selected when the grid opens, which is why a second click is what shows the
     * picker.
     */
    @Test
    public void tappingTheDoctorTabAgainSwitchesTheGridToAnotherDoctor() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        // the tab is already selected: a second tap on it drops the department / doctor picker down
        screen.findViewById(R.id.btn1).performClick();
        RecyclerView doctors = (RecyclerView) popup().findViewById(R.id.rv_select);
        driver.waitForRow(doctors, "李静");
        // The department heading must come before the doctor's row in the list.
        assertTrue(driver.position(doctors, "物理治疗科") < driver.position(doctors, "李静"));
        driver.tapRow(doctors, "李静");
        assertEquals("预约李静", ((TextView) screen.findViewById(R.id.btn1)).getText().toString());
        // the grid now shows 102's bookings (6003 孙浩, 6004 周丽 ... on the days 102 has columns)
        int shown = 0;
        for (JsonObject a : appointments("102")) {
            int col = grid.column(LocalDate.parse(a.get("day").getAsString()));
            if (col >= 0) {
                grid.waitForText(col, hhmm(a, "startTime"), member(a.get("userId").getAsString(), "name"));
                shown++;
            }
        }
        assertTrue(shown > 0);
        // Doctor 101's members may still appear after the switch, but only where the same member
        // has a booking with 102 at the same day and time.
        for (JsonObject a : appointments("101")) {
            int col = grid.column(LocalDate.parse(a.get("day").getAsString()));
            if (col >= 0) {
                // The check reads the cell at each 101 booking's start time, which must now hold
                // 102's data.
                assertTrue(!grid.text(col, grid.row(hhmm(a, "startTime"))).contains(member(a.get("userId").getAsString(), "name"))
                        || isAlsoBookedWith102(a));
            }
        }
    }

    /**
     * True when a 102 booking has the same day, start time and member as the given one.
     */
    private boolean isAlsoBookedWith102(JsonObject a) {
        for (JsonObject b : appointments("102")) {
            // JsonElement equality compares values, so "08:00:00" equals "08:00:00" from another
            // record.
            if (b.get("day").equals(a.get("day")) && b.get("startTime").equals(a.get("startTime"))
                    && b.get("userId").equals(a.get("userId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The picker is set to tomorrow, so the member view must switch to that date's bookings.
     */
    @Test
    public void memberTabDatePickerShowsTheChosenDay() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        screen.findViewById(R.id.btn2).performClick();
        // the calendar tool at the right of the title bar opens the date picker
        ((ViewGroup) screen.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        LocalDate day = LocalDate.now().plusDays(1);
        Dialog picker = latestDialog();
        List<WheelView> wheels = wheels(picker.getWindow().getDecorView());
        // The wheels are set as a year item of year minus 1900, a month item of month minus 1 and
        // a day item of day minus 1; these offsets are what the code expects the picker to use.
        wheels.get(0).setCurrentItem(day.getYear() - 1900);
        wheels.get(1).setCurrentItem(day.getMonthValue() - 1);
        wheels.get(2).setCurrentItem(day.getDayOfMonth() - 1);
        picker.findViewById(R.id.tv_confirm).performClick();
        checkMemberCells(grid, day);
    }

    /**
     * Only a dialog that is still showing counts; a dismissed latest dialog fails the assertion.
     */
    private Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        assertTrue("dialog showing", dialog.isShowing());
        return dialog;
    }

    /** The picker wheels under the view, in layout order (hidden ones included). */
    private static List<WheelView> wheels(View root) {
        // Depth-first search in child order, so the wheels come out left to right as laid out.
        List<WheelView> out = new ArrayList<>();
        // A WheelView is not searched below, since it holds no further wheels.
        if (root instanceof WheelView) {
            out.add((WheelView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(wheels(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Selects the wheel row showing the text (as a finger stopping it there). */
    private static void spin(WheelView wheel, String text) {
        // The first row with exactly that text is chosen; a text on no row ends the test.
        for (int i = 0; i < wheel.getItemsCount(); i++) {
            if (text.equals(wheel.getItemText(i))) {
                wheel.setCurrentItem(i);
                return;
            }
        }
        throw new AssertionError("no wheel row " + text);
    }

    // ---------------------------------------------------------------- 4. add an appointment in a free cell

    /** The activities running the pages of the 预约/占用 host (their views live in the host's ViewPager). */
    private List<Activity> pages(Activity host) {
        // Each ViewPager child holds one page's views. The page is found through the context of
        // its confirm button.
        List<Activity> out = new ArrayList<>();
        ViewGroup pager = (ViewGroup) host.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A child with no confirm button contributes no page.
            View confirm = pager.getChildAt(i).findViewById(R.id.btn_confirm);
            Context c = confirm == null ? null : confirm.getContext();
            // The view's context may be wrapped, for example by a theme wrapper, so wrappers are
            // peeled until an Activity, or the end of the chain, is reached.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c instanceof Activity) {
                out.add((Activity) c);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T page(Activity host, Class<T> page) {
        for (Activity a : pages(host)) {
            if (page.isInstance(a)) {
                return (T) a;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * Opens the 预约/占用 host the grid started. Robolectric's ShadowActivity answers getParent() from a
     * field of its own instead of the parent LocalActivityManager attached, so that field is set to the
     * host for its pages (on a device getParent() of an embedded page is its host).
     */
    private AppointAndOccupyActivity openHost(Activity screen) {
        // The host must be the next activity started from the grid screen.
        AppointAndOccupyActivity host = driver.nextActivity(screen, AppointAndOccupyActivity.class);
        List<Activity> pages = pages(host);
        // The host is expected to show exactly two pages: the booking page and the block page.
        assertEquals(2, pages.size());
        for (Activity page : pages) {
            // Pickers launched by a page go through its parent, so without this the tests would
            // not find them started from the host or be able to return their results there.
            shadowOf(page).setParent(host);
        }
        return host;
    }

    /** Taps the free cell and opens the 预约/占用 host the grid starts for it. */
    private AppointAndOccupyActivity openFreeCell(Activity screen, Grid grid, int col, String time) {
        // Taps first, then expects the grid screen to have started the host for that cell.
        grid.tap(col, time);
        return openHost(screen);
    }

    /** Member from the hospital list of the member picker, answered to the host. */
    private void chooseMember(AppointAndOccupyActivity host, AddAppointInfoLatestActivity add, String name) {
        // The picker is started through the host, because of the parent set in openHost, so it is
        // looked for there and its result is returned to the host.
        add.findViewById(R.id.view_select_member).performClick();
        // Waits for the member list to fill before the named row is tapped.
        SearchActivity search = driver.nextForResult(host, SearchActivity.class);
        RecyclerView members = (RecyclerView) search.findViewById(R.id.rv_hospital_member_list);
        driver.waitForRow(members, name);
        driver.tapRow(members, name);
        // Once the result is delivered, the page must show the chosen member's name.
        driver.returnResult(host, search);
        assertEquals(name, ((TextView) add.findViewById(R.id.tv_select_member_name)).getText().toString());
    }

    /**
     * Same flow as chooseMember, for the doctor picker, ending with the doctor's name on the page.
     */
    private void chooseDoctor(AppointAndOccupyActivity host, AddAppointInfoLatestActivity add, String name) {
        add.findViewById(R.id.rl_doctor_name_layout).performClick();
        SelectFilterDoctorActivity doctors = driver.nextForResult(host, SelectFilterDoctorActivity.class);
        RecyclerView grid = (RecyclerView) doctors.findViewById(R.id.rv_select);
        driver.waitForRow(grid, name);
        driver.tapRow(grid, name);
        driver.returnResult(host, doctors);
        assertEquals(name, ((TextView) add.findViewById(R.id.tv_doctor_name)).getText().toString());
    }

    /** 添加服务: the member's prescription items (doctor task flag 1), the named ones ticked. */
    private void chooseItems(AppointAndOccupyActivity host, AddAppointInfoLatestActivity add, String... names) {
        // Each named row is ticked in order, and each is waited for first since the list loads
        // from the server.
        add.findViewById(R.id.rl_add_service).performClick();
        SelectPrescriptionServiceActivity picker = driver.nextForResult(host, SelectPrescriptionServiceActivity.class);
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.rv_prescription_item_list);
        for (String name : names) {
            driver.waitForRow(rows, name);
            driver.tapRow(rows, name);
        }
        // The picker's own confirm ends the selection before its result goes back through the
        // host.
        picker.findViewById(R.id.btn_confirm).performClick();
        driver.returnResult(host, picker);
    }

    /** The start time and duration picker of the add page. */
    private void chooseDuration(Activity add, String minutes) {
        // In this picker, wheel 1 holds the duration and wheel 0 the start time, as the edit
        // test's use of wheel 0 shows.
        add.findViewById(R.id.tv_time_and_duration).performClick();
        Dialog picker = latestDialog();
        // The minutes must match a wheel row's text exactly, for example "60".
        spin(wheels(picker.getWindow().getDecorView()).get(1), minutes);
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    /** The minutes of one service item row (the row's duration label opens a picker). */
    private void chooseItemMinutes(Activity add, String item, String minutes) {
        // Finds the item's row by its text, and fails if the item was never added.
        RecyclerView items = (RecyclerView) add.findViewById(R.id.recycler_view_list);
        int pos = driver.position(items, item);
        assertTrue("item row " + item, pos >= 0);
        // The duration label inside the row opens a picker whose first wheel holds the minutes.
        driver.row(items, pos).findViewById(R.id.tv_service_duration_u).performClick();
        Dialog picker = latestDialog();
        spin(wheels(picker.getWindow().getDecorView()).get(0), minutes);
        // This picker's confirm is found by its "submit" tag, not by an id.
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
    }

    /** The stored appointment of the member on the day at HH:mm, or null. */
    private JsonObject stored(String userId, String day, String time) {
        // Searches active bookings of all doctors and returns the first with that member, day and
        // start.
        for (JsonObject a : appointments(null)) {
            if (userId.equals(a.get("userId").getAsString()) && day.equals(a.get("day").getAsString())
                    && a.get("startTime").getAsString().startsWith(time)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Looks up the task by the appointment's taskId and returns a copy; no match ends the test.
     */
    private JsonObject task(JsonObject appointment) {
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("tasks")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(appointment.get("taskId").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        throw new AssertionError("no task for " + appointment);
    }

    /** "id:minutes" of the task's items, joined by ",". */
    private static String items(JsonObject task) {
        // Builds a compact signature of the items. Items 3001 and 3004 of 30 minutes each give
        // "3001:30,3004:30".
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : task.getAsJsonArray("taskItemList")) {
            JsonObject it = e.getAsJsonObject();
            // The separator is added before every entry but the first, so one item gives "3001:30"
            // with no comma.
            sb.append(sb.length() > 0 ? "," : "").append(it.get("id").getAsString()).append(':').append(it.get("serviceDuration").getAsInt());
        }
        return sb.toString();
    }

    /**
     * The booking covers member, doctor, duration, two items with per-item minutes and a remark,
     * and the stored record must match each choice.
     */
    @Test
    public void freeCellBooksAMemberWithDoctorItemsAndDuration() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        // Day and column are read from the free 08:00 cell, so the check later looks at the same
        // date the tap chose.
        int col = freeColumn(grid, "08:00");
        String day = grid.cell(col, 0).getDay();
        AppointAndOccupyActivity host = openFreeCell(screen, grid, col, "08:00");
        AddAppointInfoLatestActivity add = page(host, AddAppointInfoLatestActivity.class);
        // The page opens at the tapped time with a 30-minute default.
        assertEquals("08:00  30min", ((TextView) add.findViewById(R.id.tv_time_and_duration)).getText().toString());

        chooseMember(host, add, "刘建国");
        chooseDoctor(host, add, "张明");
        chooseDuration(add, "60");
        assertEquals("08:00  60min", ((TextView) add.findViewById(R.id.tv_time_and_duration)).getText().toString());
        chooseItems(host, add, "关节松动训练", "低频脉冲电治疗");
        chooseItemMinutes(add, "低频脉冲电治疗", "30");
        ((EditText) add.findViewById(R.id.et_remark)).setText("首次评估");
        add.findViewById(R.id.btn_confirm).performClick();

        // The grid must show the new booking, and the host must be closing, after confirm.
        grid.waitForText(col, "08:00", "刘建国");
        assertTrue(host.isFinishing());
        JsonObject a = stored("1001", day, "08:00");
        assertNotNull(a);
        assertEquals("101", a.get("doctorId").getAsString());
        assertEquals(60, a.get("duration").getAsInt());
        assertEquals("首次评估", a.get("descr").getAsString());
        // Both items are stored at 30 minutes each, the second having been changed through its own
        // picker.
        assertEquals("3001:30,3004:30", items(task(a)));
        // the 60 min booking covers the four 15 min rows from 08:00: a tap on 08:45 opens it
        grid.tap(col, "08:45");
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddAppointInfoLatestActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(a.get("id").getAsString(), ((Cell) edit.getSerializableExtra("key_cell_data")).getBookingId());

        assertEquals(60, task(a).get("serviceDuration").getAsInt());
        // The 08:00 cell's text must contain "4U", with the task stored at 60 minutes.
        assertTrue(grid.text(col, 0), grid.text(col, 0).contains("4U"));

        // the next slot: a doctor of the same task flag (李静) keeps the chosen items; 王磊 (task flag 2)
        // takes items from the catalogue, which is opened for him
        AppointAndOccupyActivity next = openFreeCell(screen, grid, col, "09:00");
        AddAppointInfoLatestActivity other = page(next, AddAppointInfoLatestActivity.class);
        chooseMember(next, other, "刘建国");
        chooseItems(next, other, "关节松动训练");
        chooseDoctor(next, other, "李静");
        // After switching to a doctor with the same task flag, the chosen item is still in row 0.
        assertEquals(0, driver.position((RecyclerView) other.findViewById(R.id.recycler_view_list), "关节松动训练"));
        // After switching to a doctor with task flag 2, the add-service button opens the service
        // catalogue instead of the prescription picker.
        chooseDoctor(next, other, "王磊");
        other.findViewById(R.id.rl_add_service).performClick();
        MultiSelectServiceActivity catalogue = driver.nextForResult(next, MultiSelectServiceActivity.class);
        // The catalogue is opened with the chosen doctor's id, 103.
        assertEquals("103", catalogue.getIntent().getStringExtra("key_doctor_id"));
        driver.waitForRow((RecyclerView) catalogue.findViewById(R.id.rv_select_one), "作业治疗");
    }

    // ---------------------------------------------------------------- bookings on the grid

    /** The first active booking of 101 with the minutes (0: any) on a day whose 08:00 slot is bookable, shown. */
    private JsonObject bookingOnWorkday(Grid grid, int minutes) {
        // Delegates with an empty exclusion string and no member left out on purpose.
        return bookingOnWorkday(grid, minutes, "");
    }

    /** Same, of a member other than the given one. */
    private JsonObject bookingOnWorkday(Grid grid, int minutes, String otherThan) {
        // Row 0 of a day is 08:00. A day whose 08:00 cell is bookable is taken as a working day
        // with a free first slot.
        int first = grid.row("08:00");
        for (JsonObject a : appointments("101")) {
            int col = grid.column(LocalDate.parse(a.get("day").getAsString()));
            // The booking must match the minutes (0 accepts any), must not belong to the excluded
            // member, and must not start at 08:00, so moving it to 08:00 later is a real change.
            if (col > 0 && grid.cell(col, first).getStatus() == 4 && (minutes == 0 || a.get("duration").getAsInt() == minutes)
                    && !otherThan.equals(a.get("userId").getAsString())
                    && !hhmm(a, "startTime").equals("08:00")) {
                grid.waitForText(col, hhmm(a, "startTime"), member(a.get("userId").getAsString(), "name"));
                return a;
            }
        }
        throw new AssertionError("no booking of 101 on a working day of the grid");
    }

    /**
     * Column of the booking's day, or -1 when it is not shown.
     */
    private int column(Grid grid, JsonObject a) {
        return grid.column(LocalDate.parse(a.get("day").getAsString()));
    }

    /**
     * Finds the record by id whatever its status, so cancelled bookings can still be checked; a
     * copy is returned.
     */
    private JsonObject storedById(String id) {
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("appointments")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        throw new AssertionError("no appointment " + id);
    }

    /** Long-presses the booking's cell and picks an entry of the 拷贝 / 删除 / 强制预约 menu. */
    private void bookingMenu(Grid grid, JsonObject a, int which) {
        // Long-pressing the booking's start cell brings up the three-entry menu.
        grid.longPress(column(grid, a), hhmm(a, "startTime"));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("booking menu", menu);
        assertTrue(menu.isShowing());
        // The entry order is asserted, so callers' indices mean copy 0, delete 1, forced booking
        // 2.
        assertEquals("拷贝|删除|强制预约", TextUtils.join("|", shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(which);
        // Idling the main looper runs whatever the click posted, such as opening a dialog or
        // starting the host, before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the items of an opened booking are listed (the page asks the server for them). */
    private RecyclerView itemsListed(Activity page) {
        // The list fills only after the page's server request returns, so callers wait here before
        // reading or clicking rows.
        final RecyclerView items = (RecyclerView) page.findViewById(R.id.recycler_view_list);
        driver.waitUntil("booking items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return driver.rows(items) > 0;
            }
        });
        return items;
    }

    // ---------------------------------------------------------------- 5. edit an appointment

    @Test
    public void bookedCellOpensTheBookingAndSavesANewStartAndRemark() {
        // The booking is moved to 08:00 through the start wheel with a new remark, and the cell at
        // its old time must then be empty.
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        JsonObject a = bookingOnWorkday(grid, 30);
        String name = member(a.get("userId").getAsString(), "name");
        int col = column(grid, a);
        grid.tap(col, hhmm(a, "startTime"));
        AddAppointInfoLatestActivity edit = driver.nextActivity(screen, AddAppointInfoLatestActivity.class);
        assertEquals(name, ((TextView) edit.findViewById(R.id.tv_select_member_name)).getText().toString());
        assertEquals("张明", ((TextView) edit.findViewById(R.id.tv_doctor_name)).getText().toString());
        itemsListed(edit);

        // The start and duration label opens the picker; wheel 0 holds the start time.
        edit.findViewById(R.id.tv_time_and_duration).performClick();
        Dialog picker = latestDialog();
        // Moving to 08:00 keeps the 30-minute duration, as the label check below shows.
        spin(wheels(picker.getWindow().getDecorView()).get(0), "08:00");
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("08:00  30min", ((TextView) edit.findViewById(R.id.tv_time_and_duration)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_remark)).setText("改到八点");
        edit.findViewById(R.id.btn_confirm).performClick();

        assertTrue(edit.isFinishing());
        grid.waitForText(col, "08:00", name);
        // The old start cell must no longer carry the member's name.
        assertTrue(!grid.text(col, grid.row(hhmm(a, "startTime"))).contains(name));
        JsonObject moved = storedById(a.get("id").getAsString());
        assertEquals("08:00:00", moved.get("startTime").getAsString());
        assertEquals(30, moved.get("duration").getAsInt());
        assertEquals("改到八点", moved.get("descr").getAsString());
    }

    /**
     * Only the remark changes, and it must still be sent and stored.
     */
    @Test
    public void aRemarkChangedAloneIsSaved() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        JsonObject a = bookingOnWorkday(grid, 30);
        final String id = a.get("id").getAsString();
        grid.tap(column(grid, a), hhmm(a, "startTime"));
        AddAppointInfoLatestActivity edit = driver.nextActivity(screen, AddAppointInfoLatestActivity.class);
        itemsListed(edit);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("带上护膝");
        edit.findViewById(R.id.btn_confirm).performClick();
        // The save happens after the page closes, so the stored record is polled until the new
        // remark appears.
        driver.waitUntil("remark saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonElement descr = storedById(id).get("descr");
                return descr != null && "带上护膝".equals(descr.getAsString());
            }
        });
    }

    /**
     * The booking with two items loses its second item, and the task must keep the first with the
     * booking's whole duration.
     */
    @Test
    public void removingAnItemOfABookingSavesTheRemainingItem() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        JsonObject a = null;
        // No break: the last matching booking wins. It must have exactly two items and a bookable
        // 08:00 cell on its day.
        for (JsonObject b : appointments("101")) {
            if (task(b).getAsJsonArray("taskItemList").size() == 2 && column(grid, b) > 0
                    && grid.cell(column(grid, b), 0).getStatus() == 4) {
                a = b;
            }
        }
        assertNotNull("a booking with two items on a working day", a);
        int col = column(grid, a);
        grid.waitForText(col, hhmm(a, "startTime"), member(a.get("userId").getAsString(), "name"));
        grid.tap(col, hhmm(a, "startTime"));
        AddAppointInfoLatestActivity edit = driver.nextActivity(screen, AddAppointInfoLatestActivity.class);
        RecyclerView items = itemsListed(edit);
        assertEquals(2, driver.rows(items));
        // Row 1, the second item, is deleted.
        driver.row(items, 1).findViewById(R.id.iv_delete_service).performClick();
        edit.findViewById(R.id.btn_confirm).performClick();

        final String id = a.get("id").getAsString();
        // The first item's id and the booking's minutes are read from the copy taken before the
        // edit. An item 3001 in a 30-minute booking must end up as "3001:30".
        final String first = task(a).getAsJsonArray("taskItemList").get(0).getAsJsonObject().get("id").getAsString();
        final int minutes = a.get("duration").getAsInt();
        driver.waitUntil("booking saved with one item", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(task(storedById(id))).equals(first + ":" + minutes);
            }
        });
    }

    // ---------------------------------------------------------------- 6. cancel an appointment

    @Test
    public void longPressDeleteCancelsTheBookingWithTheReason() {
        // Deleting a booking asks for a reason, marks the booking cancelled with that reason, and
        // frees its cell.
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        // 0 minutes accepts a booking of any length.
        JsonObject a = bookingOnWorkday(grid, 0);
        String name = member(a.get("userId").getAsString(), "name");
        // Entry 1 of the menu is delete.
        bookingMenu(grid, a, 1);
        // The reason dialog is an androidx AlertDialog, which is why its positive button is
        // fetched through that class.
        Dialog reason = latestDialog();
        ((EditText) reason.findViewById(R.id.et_cancel_desc)).setText("会员出院");
        ((androidx.appcompat.app.AlertDialog) reason).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final String id = a.get("id").getAsString();
        // Status 5 is the cancelled state the helpers filter out.
        driver.waitUntil("booking cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedById(id).get("status").getAsInt() == 5;
            }
        });
        assertEquals("会员出院", storedById(id).get("reason").getAsString());
        final int col = column(grid, a);
        final String time = hhmm(a, "startTime");
        // The cell must become bookable again (status 4), not just lose the name.
        driver.waitUntil("cell freed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.cell(col, grid.row(time)).getStatus() == 4;
            }
        });
        assertTrue(!grid.text(col, grid.row(time)).contains(name));
    }

    // ---------------------------------------------------------------- 7. force-book over a booking

    @Test
    public void forcedBookingSharesTheSlotAndTheCellListsBoth() {
        // A forced booking puts a second member into an occupied slot; the record must carry
        // forcedFlag 1 and the cell's list must show both members.
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        // 刘建国 (the member with prescription items for 张明) is forced into another member's booking;
        // the in-hospital grid opens inpatients only, so both are inpatients
        JsonObject a = bookingOnWorkday(grid, 0, "1001");
        String time = hhmm(a, "startTime");
        int minutes = a.get("duration").getAsInt();
        // Entry 2 of the menu is the forced booking, which opens the same host as a free cell.
        bookingMenu(grid, a, 2);
        AppointAndOccupyActivity host = openHost(screen);
        // The host is told through the force_appoint extra that this booking is forced.
        assertTrue(host.getIntent().getBooleanExtra("force_appoint", false));
        AddAppointInfoLatestActivity add = page(host, AddAppointInfoLatestActivity.class);
        // The page starts at the existing booking's time with the default 30 minutes.
        assertEquals(time + "  30min", ((TextView) add.findViewById(R.id.tv_time_and_duration)).getText().toString());
        chooseMember(host, add, "刘建国");
        // The forced booking matches the existing one's length: 30 minutes with one item, or 60
        // with two items of 30 each.
        if (minutes == 30) {
            chooseItems(host, add, "关节松动训练");
        } else {
            assertEquals(60, minutes);
            chooseDuration(add, "60");
            chooseItems(host, add, "关节松动训练", "低频脉冲电治疗");
            chooseItemMinutes(add, "低频脉冲电治疗", "30");
        }
        add.findViewById(R.id.btn_confirm).performClick();

        int col = column(grid, a);
        grid.waitForText(col, time, "刘建国");
        JsonObject forced = stored("1001", a.get("day").getAsString(), time);
        assertNotNull(forced);
        // The forced record is the member's booking at the same day and time, with forcedFlag 1.
        assertEquals(1, forced.get("forcedFlag").getAsInt());
        assertEquals("101", forced.get("doctorId").getAsString());
        // the shared cell now lists both bookings
        grid.tap(col, time);
        RecyclerView list = (RecyclerView) popup().findViewById(R.id.rl_appoint_list);
        driver.waitForRow(list, "刘建国");
        // Exactly two rows: the existing booking and the forced one.
        assertEquals(2, driver.rows(list));
        assertTrue(driver.position(list, member(a.get("userId").getAsString(), "name")) >= 0);
    }

    /**
     * Seeds three bookings where the third overlaps only the first, and expects all three listed
     * for the third's cell.
     */
    @Test
    public void bookingOverlappingOnlyTheLongerOfTwoJoinsTheirGroup() {
        // 15:00-16:00, 15:15-15:30 inside it, then 15:45-16:15 that overlaps only the first
        LocalDate d = LocalDate.now().plusDays(7);
        // A weekday a week ahead, stepped past a weekend.
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
            d = d.plusDays(1);
        }
        // Each row gives the member, start, end and minutes of one booking.
        String[][] bookings = {{"1001", "15:00", "16:00", "60"}, {"1002", "15:15", "15:30", "15"}, {"1005", "15:45", "16:15", "30"}};
        synchronized (server.data()) {
            for (int i = 0; i < bookings.length; i++) {
                // Ids come from "690" plus i + 2, so the three bookings are 6902, 6903 and 6904,
                // all of type 1.
                addBooking("690" + (i + 2), bookings[i][0], "101", d.toString(), bookings[i][1], bookings[i][2],
                        Integer.parseInt(bookings[i][3])).addProperty("type", 1);
            }
        }
        // The grid is opened only after seeding, so its first load includes the three bookings.
        Grid grid = loadedGrid(openHospitalGrid());
        int col = grid.column(d);
        grid.waitForText(col, "15:45", member("1005", "name"));
        // Tapping 15:45, where only the third booking starts, must list the whole group of three.
        grid.tap(col, "15:45");
        RecyclerView list = (RecyclerView) popup().findViewById(R.id.rl_appoint_list);
        driver.waitForRow(list, member("1005", "name"));
        assertEquals(3, driver.rows(list));
    }

    // ---------------------------------------------------------------- 8. copy a booking, copy a day

    @Test
    public void copyPutsTheBookingInAnotherSlotAndADayIntoAnotherDay() {
        // A booking is copied to a free slot, then its whole day is copied to an empty working day
        // among the next ten.
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        JsonObject a = bookingOnWorkday(grid, 30);
        String userId = a.get("userId").getAsString();
        String time = hhmm(a, "startTime");
        // Entry 0 of the menu starts copy mode, which shows the copy title bar.
        bookingMenu(grid, a, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_copy_appoint_title_layout).getVisibility());
        // The target is a free cell at the same time, searched from the last column.
        int target = freeColumn(grid, time);
        String targetDay = grid.cell(target, 0).getDay();
        grid.tap(target, time);
        // The tapped cell is only marked as being prepared for the copy; nothing is stored until
        // the copy is confirmed.
        assertTrue(grid.cell(target, grid.row(time)).isPreparingCopy);
        screen.findViewById(R.id.tv_confirm_copy).performClick();

        grid.waitForText(target, time, member(userId, "name"));
        JsonObject copy = stored(userId, targetDay, time);
        assertNotNull(copy);
        assertEquals(30, copy.get("duration").getAsInt());
        // Only the first item's id is compared: splitting on ":" keeps the text before the first
        // colon, so "3001:30" gives "3001".
        assertEquals(items(task(a)).split(":")[0], items(task(copy)).split(":")[0]);

        // a tap on a day's title offers to copy the whole day to one of the next ten days
        LocalDate source = LocalDate.parse(a.get("day").getAsString());
        // Tapping a day's title opens the sheet for copying that day.
        grid.tapTitle(column(grid, a));
        View sheet = popup();
        RecyclerView days = (RecyclerView) sheet.findViewById(R.id.id_recycler_date_list);
        // The sheet lists ten target days.
        assertEquals(10, driver.rows(days));
        LocalDate to = null;
        int pos = -1;
        // Searches from the last row backward and stops at the first row that suits: a shown
        // column with a bookable 08:00 cell, no 101 bookings or blocks that day, and an enabled
        // row and day label.
        for (int i = driver.rows(days) - 1; i >= 0 && to == null; i--) {
            // Row i is taken to be the source day plus i + 1, so row 0 is the day after the
            // source.
            LocalDate d = source.plusDays(i + 1);
            int c = grid.column(d);
            if (c > 0 && grid.cell(c, 0).getStatus() == 4 && dayIsEmpty(d) && driver.row(days, i).isEnabled()
                    && driver.row(days, i).findViewById(R.id.tv_month_of_day).isEnabled()) {
                to = d;
                pos = i;
            }
        }
        assertNotNull("an empty working day among the ten", to);
        View dayText = driver.row(days, pos).findViewById(R.id.tv_month_of_day);
        // The day label shows the day of the month with two digits; the 5th reads "05".
        assertEquals(String.format("%02d", to.getDayOfMonth()), ((TextView) dayText).getText().toString());
        driver.tapAt(dayText, dayText.getWidth() / 2f, dayText.getHeight() / 2f);
        sheet.findViewById(R.id.rb_left_param).performClick(); // 不冲突 (copy type 1)
        sheet.findViewById(R.id.tv_confirm).performClick();

        final LocalDate targetDate = to;
        // The source day's bookings are read from the store after both copies, so the booking
        // copied to the other day is not among them.
        final List<JsonObject> sources = new ArrayList<>();
        for (JsonObject b : appointments("101")) {
            if (source.toString().equals(b.get("day").getAsString())) {
                sources.add(b);
            }
        }
        // Every source booking must appear, for the same member at the same start, on the target
        // day in the store before the grid is checked.
        driver.waitUntil("day copied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject b : sources) {
                    if (stored(b.get("userId").getAsString(), targetDate.toString(), hhmm(b, "startTime")) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (JsonObject b : sources) {
            grid.waitForText(grid.column(targetDate), hhmm(b, "startTime"), member(b.get("userId").getAsString(), "name"));
        }
    }

    /**
     * Picking a day and copy type in one sheet and then cancelling it must not carry those picks
     * into the next sheet.
     */
    @Test
    public void daySheetOpenedAgainDoesNotCopyToTheDaysPickedInTheCancelledOne() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        int source = column(grid, bookingOnWorkday(grid, 0));
        // a target day and the copy type are picked, then the sheet is cancelled
        grid.tapTitle(source);
        View sheet = popup();
        RecyclerView days = (RecyclerView) sheet.findViewById(R.id.id_recycler_date_list);
        View dayText = null;
        // Takes the first row whose day label is enabled.
        for (int i = 0; i < driver.rows(days) && dayText == null; i++) {
            View t = driver.row(days, i).findViewById(R.id.tv_month_of_day);
            dayText = t.isEnabled() ? t : null;
        }
        assertNotNull("a working day among the ten", dayText);
        driver.tapAt(dayText, dayText.getWidth() / 2f, dayText.getHeight() / 2f);
        sheet.findViewById(R.id.rb_left_param).performClick();
        // Cancelling closes the sheet with a day and type already picked.
        sheet.findViewById(R.id.tv_cancel).performClick();
        // the sheet of another day, confirmed without picking anything
        int other = source == 1 ? 2 : 1;
        // The count of active 101 bookings before the second sheet, used to prove nothing was
        // copied. The second sheet is taken from column 2 when the source is column 1, and from
        // column 1 otherwise.
        int stored = appointments("101").size();
        grid.tapTitle(other);
        popup().findViewById(R.id.tv_confirm).performClick();
        // Confirming with nothing picked must only show the toast asking for a target day.
        driver.waitForToast("请选择目标日期");
        assertEquals(stored, appointments("101").size());
    }

    /** No booking of 101 and no block of 101 on the day. */
    private boolean dayIsEmpty(LocalDate day) {
        // Checks active bookings of 101 on the day first, then blocks of 101 in the store.
        for (JsonObject b : appointments("101")) {
            if (day.toString().equals(b.get("day").getAsString())) {
                return false;
            }
        }
        // Blocks are read straight from the store under its lock, with no status filter, so a
        // cancelled block still makes the day not empty.
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("occupancies")) {
                JsonObject o = e.getAsJsonObject();
                if ("101".equals(o.get("doctorId").getAsString()) && day.toString().equals(o.get("occupyDay").getAsString())) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- 9. occupancy blocks

    private JsonObject occupancy(String doctorId, String day, String time) {
        // Unlike appointments(), no status filter: a cancelled block is still found, which the
        // block test relies on to read its status.
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("occupancies")) {
                JsonObject o = e.getAsJsonObject();
                // A prefix match on the start, so "15:00" finds "15:00:00"; the first match is
                // returned as a copy.
                if (doctorId.equals(o.get("doctorId").getAsString()) && day.equals(o.get("occupyDay").getAsString())
                        && o.get("occupyStartTime").getAsString().startsWith(time)) {
                    return o.deepCopy();
                }
            }
        }
        return null;
    }

    /**
     * One block is added on a free cell, then changed in type and remark, then cancelled, all from
     * the grid.
     */
    @Test
    public void blockIsAddedEditedAndCancelledFromTheGrid() {
        HospitalizationActivity screen = openHospitalGrid();
        final Grid grid = loadedGrid(screen);
        // A free column at 15:00; the day is read from that row's cell.
        final int col = freeColumn(grid, "15:00");
        final String day = grid.cell(col, grid.row("15:00")).getDay();
        AppointAndOccupyActivity host = openFreeCell(screen, grid, col, "15:00");
        TabLayout tabs = (TabLayout) host.findViewById(R.id.tabLayout);
        // The second tab of the host is the block page.
        assertEquals("占用", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).view.performClick();
        AddOccupyActivity add = page(host, AddOccupyActivity.class);
        // The block page opens with a 30-minute span from the tapped time.
        assertEquals("15:00 - 15:30", ((TextView) add.findViewById(R.id.tv_select_time)).getText().toString());
        RecyclerView types = (RecyclerView) add.findViewById(R.id.recycle_view_list);
        driver.waitForRow(types, "会议");
        driver.tapRow(types, "会议");
        ((EditText) add.findViewById(R.id.et_remark)).setText("科室会议");
        add.findViewById(R.id.btn_confirm).performClick();

        grid.waitForText(col, "15:00", "会议");
        assertTrue(grid.text(col, grid.row("15:00")).contains("科室会议"));
        JsonObject block = occupancy("101", day, "15:00");
        assertNotNull(block);
        assertEquals("15:30:00", block.get("occupyEndTime").getAsString());
        // The stored block ends at 15:30, and the first type chosen is stored as type 6.
        assertEquals(6, block.get("type").getAsInt());

        // a tap on the block opens it for editing
        grid.tap(col, "15:00");
        AddOccupyActivity edit = driver.nextActivity(screen, AddOccupyActivity.class);
        types = (RecyclerView) edit.findViewById(R.id.recycle_view_list);
        driver.waitForRow(types, "培训");
        driver.tapRow(types, "培训");
        ((EditText) edit.findViewById(R.id.et_remark)).setText("外出培训");
        edit.findViewById(R.id.btn_confirm).performClick();
        grid.waitForText(col, "15:00", "培训");
        block = occupancy("101", day, "15:00");
        // The second type chosen is stored as type 4, with the new remark.
        assertEquals(4, block.get("type").getAsInt());
        assertEquals("外出培训", block.get("descr").getAsString());

        // and cancels it
        grid.tap(col, "15:00");
        AddOccupyActivity cancel = driver.nextActivity(screen, AddOccupyActivity.class);
        // The edit page's cancel button cancels the block, with no reason dialog here.
        cancel.findViewById(R.id.btn_cancel).performClick();
        driver.waitUntil("block freed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.cell(col, grid.row("15:00")).getStatus() == 4;
            }
        });
        // The block stays in the store with status 2, while the cell becomes bookable again.
        assertEquals(2, occupancy("101", day, "15:00").get("status").getAsInt());
    }

    /**
     * A block on a day with no column must not push a neighbouring day's block out of its place.
     */
    @Test
    public void blockOnADayWithoutAColumnLeavesTheNextDaysBlockShown() {
        // 101 works Monday to Saturday: a Sunday has no column in 101's grid
        LocalDate sunday = LocalDate.now().minusDays(3);
        // Starts three days back and steps forward to the first Sunday, so the date falls within
        // three days of today either way.
        while (sunday.getDayOfWeek() != DayOfWeek.SUNDAY) {
            sunday = sunday.plusDays(1);
        }
        // The seeded block on tomorrow at 10:00 is the template; both copies keep its fields apart
        // from those changed.
        JsonObject seeded = occupancy("101", LocalDate.now().plusDays(1).toString(), "10:00");
        synchronized (server.data()) {
            // Copy 9901 is moved to the Sunday.
            JsonObject off = seeded.deepCopy();
            off.addProperty("id", "9901");
            off.addProperty("occupyDay", sunday.toString());
            // Copy 9902 is moved to the Monday after, from 16:00 to 17:00.
            JsonObject next = seeded.deepCopy();
            next.addProperty("id", "9902");
            next.addProperty("occupyDay", sunday.plusDays(1).toString());
            next.addProperty("occupyStartTime", "16:00:00");
            next.addProperty("occupyEndTime", "17:00:00");
            server.data().getAsJsonArray("occupancies").add(off);
            server.data().getAsJsonArray("occupancies").add(next);
        }
        // HomeFragment's 门诊预约 button: OutTableActivity with no extras
        Grid grid = loadedGrid(driver.open(OutTableActivity.class, new Intent()));
        // The Sunday must have no column in the grid, while the Monday's block must still appear
        // at 16:00.
        assertEquals(-1, grid.column(sunday));
        int monday = grid.column(sunday.plusDays(1));
        assertTrue(monday > 0);
        grid.waitForText(monday, "16:00", "科室例会");
    }

    // ---------------------------------------------------------------- 10. device usage of an item

    /** Lays the view out large enough for all its rows and returns its texts. */
    private static String shownText(View view) {
        // Exact 6000-pixel specs give every list room to bind all its rows, so texts off the
        // normal screen are included.
        view.measure(View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure before the views have positions to read.
        view.layout(0, 0, 6000, 6000);
        return AppDriver.text(view);
    }

    /**
     * The device page of a booking's first item must list every booking using that item in the
     * seven days starting at the booking's day.
     */
    @Test
    public void itemOfABookingShowsItsDeviceUseOverTheWeek() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        JsonObject a = bookingOnWorkday(grid, 30);
        grid.tap(column(grid, a), hhmm(a, "startTime"));
        AddAppointInfoLatestActivity edit = driver.nextActivity(screen, AddAppointInfoLatestActivity.class);
        RecyclerView items = itemsListed(edit);
        JsonObject item = task(a).getAsJsonArray("taskItemList").get(0).getAsJsonObject();
        final String name = item.get("name").getAsString();
        driver.row(items, 0).findViewById(R.id.iv_device_occupy).performClick();
        final DeviceUseTableActivity device = driver.nextActivity(edit, DeviceUseTableActivity.class);
        assertEquals(name, ((TextView) device.findViewById(R.id.title_bar_title)).getText().toString());

        // every booking of the hospital using the item in the seven days from the booking's day
        final View panel = device.findViewById(R.id.content_container);
        // The range runs from the booking's day to six days later, both ends included.
        LocalDate from = LocalDate.parse(a.get("day").getAsString());
        int uses = 0;
        for (JsonObject b : appointments(null)) {
            LocalDate d = LocalDate.parse(b.get("day").getAsString());
            // The item is matched by id followed by a colon, so item 30 is not matched by 3001.
            if (!d.isBefore(from) && !d.isAfter(from.plusDays(6)) && items(task(b)).contains(item.get("id").getAsString() + ":")) {
                uses++;
                final String label = name + " " + b.get("doctorName").getAsString();
                // The date is shown as the day of the month followed by 日.
                final String date = d.getDayOfMonth() + "日";
                driver.waitUntil("device use " + label, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        String shown = shownText(panel);
                        return shown.contains(label) && shown.contains(date);
                    }
                });
            }
        }
        assertTrue(uses > 0);
    }

    /**
     * A copy of a booking at 17:45 to 18:15 must still appear on the item's device page.
     */
    @Test
    public void deviceUseRunningPastSixIsShownUpToTheLastColumn() {
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        JsonObject a = bookingOnWorkday(grid, 30);
        JsonObject item = task(a).getAsJsonArray("taskItemList").get(0).getAsJsonObject();
        assertTrue(item.get("serviceDuration").getAsInt() >= 30);
        // the same item again at 17:45 that day, so its use runs past 18:00
        synchronized (server.data()) {
            // The copy keeps the same taskId, so it uses the same items; only id 6901 and the
            // times change.
            JsonObject late = a.deepCopy();
            late.addProperty("id", "6901");
            late.addProperty("startTime", "17:45:00");
            late.addProperty("endTime", "18:15:00");
            server.data().getAsJsonArray("appointments").add(late);
        }
        // The original booking is opened, not the copy, and its first item's device page is read.
        grid.tap(column(grid, a), hhmm(a, "startTime"));
        AddAppointInfoLatestActivity edit = driver.nextActivity(screen, AddAppointInfoLatestActivity.class);
        RecyclerView items = itemsListed(edit);
        driver.row(items, 0).findViewById(R.id.iv_device_occupy).performClick();
        DeviceUseTableActivity device = driver.nextActivity(edit, DeviceUseTableActivity.class);
        final View panel = device.findViewById(R.id.content_container);
        final String label = item.get("name").getAsString() + " " + a.get("doctorName").getAsString();
        driver.waitUntil("device use " + label, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownText(panel).contains(label);
            }
        });
    }

    // ---------------------------------------------------------------- error path: member already booked

    @Test
    public void bookingAMemberAlreadyBookedThenOffersTheForcedBooking() {
        // Booking a member who already has a booking at that time asks for a forced booking;
        // accepting stores it with forcedFlag 1.
        HospitalizationActivity screen = openHospitalGrid();
        Grid grid = loadedGrid(screen);
        int col = freeColumn(grid, "08:00");
        String day = grid.cell(col, 0).getDay();
        // 刘建国 already has a booking with 李静 at that time
        synchronized (server.data()) {
            // The clash is with doctor 102 in the same 08:00 slot, stored as booking 6900.
            addBooking("6900", "1001", "102", day, "08:00", "08:30", 30);
        }
        AppointAndOccupyActivity host = openFreeCell(screen, grid, col, "08:00");
        AddAppointInfoLatestActivity add = page(host, AddAppointInfoLatestActivity.class);
        chooseMember(host, add, "刘建国");
        chooseItems(host, add, "关节松动训练");
        add.findViewById(R.id.btn_confirm).performClick();

        // Waits for the dialog with the expected message text; the message view is checked first
        // because other dialogs may not have one.
        driver.waitUntil("force prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null
                        && "该时间段已有预约，是否强制预约？".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
            }
        });
        // Nothing is stored with 101 until the prompt is accepted.
        assertEquals("nothing booked with 101 yet", 0, bookingsOf("1001", "101", day));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        grid.waitForText(col, "08:00", "刘建国");
        // Exactly one booking with 101 after accepting, not one per try.
        assertEquals(1, bookingsOf("1001", "101", day));
        for (JsonObject b : appointments("101")) {
            if ("1001".equals(b.get("userId").getAsString()) && day.equals(b.get("day").getAsString())) {
                assertEquals(1, b.get("forcedFlag").getAsInt());
            }
        }
    }

    /**
     * Active bookings of the member with the doctor on the day.
     */
    private int bookingsOf(String userId, String doctorId, String day) {
        int n = 0;
        for (JsonObject b : appointments(doctorId)) {
            if (userId.equals(b.get("userId").getAsString()) && day.equals(b.get("day").getAsString())) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- 11. one member's bookings

    /** The grid cells (tv_cell views holding their Cell) laid out in the panel. */
    private static List<TextView> cellViews(View view) {
        // Depth-first search for text views with id tv_cell whose tag is a Cell, in layout order.
        List<TextView> out = new ArrayList<>();
        // A matching view is not searched below; other view groups are.
        if (view instanceof TextView && view.getId() == R.id.tv_cell && view.getTag() instanceof Cell) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(cellViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The laid-out cell view of the day and HH:mm whose Cell has the status, or null. */
    private static TextView cellView(View panel, String day, String time, int status) {
        // Lays the panel out first, so the cell views exist and carry their current tags.
        shownText(panel);
        for (TextView v : cellViews(panel)) {
            Cell c = (Cell) v.getTag();
            if (day.equals(c.getDay()) && time.equals(c.getTime()) && c.getStatus() == status) {
                return v;
            }
        }
        return null;
    }

    /** Opens 刘建国's booking table as his member page does, and lists his bookings from today on. */
    private TableMemberActivity openMemberTable(List<JsonObject> mine) {
        // a member list keeps the member tapped in the config; the
        // member page's 预约 entry then opens the table with no extras
        synchronized (server.data()) {
            // The engine's config is given member 1001, parsed from the store's record with Gson,
            // as a member list would set it before opening the table.
            for (JsonElement e : server.data().getAsJsonArray("members")) {
                if ("1001".equals(e.getAsJsonObject().get("userId").getAsString())) {
                    MyEngine.singleton().getConfig().setUserInfo(new Gson().fromJson(e, UserInfo.class));
                }
            }
        }
        // ISO dates compare as strings in date order, so a day at or after today passes the test
        // below.
        String today = LocalDate.now().toString();
        for (JsonObject a : appointments(null)) {
            // Bookings of every doctor are collected, into the caller's list, not a new one.
            if ("1001".equals(a.get("userId").getAsString()) && a.get("day").getAsString().compareTo(today) >= 0) {
                mine.add(a);
            }
        }
        assertTrue(mine.size() > 0);
        // Opened with an empty Intent, so the table reads its member from the config set above.
        return driver.open(TableMemberActivity.class, new Intent());
    }

    /**
     * Each of the member's bookings from today on must appear in its day and time cell as booked
     * (status 1), showing its doctor.
     */
    @Test
    public void memberBookingTableShowsEachBookingUnderItsDayAndTime() {
        List<JsonObject> mine = new ArrayList<>();
        TableMemberActivity screen = openMemberTable(mine);
        assertEquals("刘建国的预约", ((TextView) screen.findViewById(R.id.title_bar_title)).getText().toString());
        final View panel = screen.findViewById(R.id.content_container);
        for (final JsonObject a : mine) {
            driver.waitUntil("booking " + a.get("id"), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The cell lookup lays out the panel each time, so this keeps working while
                    // the table fills.
                    TextView v = cellView(panel, a.get("day").getAsString(), hhmm(a, "startTime"), 1);
                    return v != null && v.getText().toString().contains(a.get("doctorName").getAsString());
                }
            });
        }
    }

    /** The day header (tv_row_title) above the laid-out cell, or null: the top row's item at the cell column's position. */
    private static String dayHeaderOver(View panel, TextView cell) {
        // The cell's grandparent is the column's item in the horizontal list; its adapter position
        // identifies the day.
        View column = (View) cell.getParent().getParent();
        // That position is matched against the header list's items, not their child index, since
        // recycled children may be shown in any order.
        int x = ((RecyclerView) column.getParent()).getChildAdapterPosition(column);
        List<View> all = new ArrayList<>();
        all.add(panel);
        // Breadth-first walk over the panel, adding each view group's children to the end of the
        // list.
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            // The cell's own list is skipped, so only a header row can answer.
            if (v instanceof RecyclerView && v != column.getParent()) {
                RecyclerView rv = (RecyclerView) v;
                for (int c = 0; c < rv.getChildCount(); c++) {
                    TextView title = rv.getChildAt(c).findViewById(R.id.tv_row_title);
                    if (title != null && rv.getChildAdapterPosition(rv.getChildAt(c)) == x) {
                        return title.getText().toString();
                    }
                }
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    all.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        return null;
    }

    /**
     * After switching to the doctor's table and back, the member's booking must still sit under
     * its own day's header.
     */
    @Test
    public void memberBookingStaysUnderItsDayAfterTheDoctorTableWasShown() {
        List<JsonObject> mine = new ArrayList<>();
        TableMemberActivity screen = openMemberTable(mine);
        // his booking with 张明 and another member's, both on days 张明 works (not Sundays)
        JsonObject booking = null;
        JsonObject other = null;
        // Picks, last match winning, a booking of the member and one of another member with doctor
        // 101, both on non-Sunday days within the next 13 days.
        for (JsonObject b : appointments("101")) {
            LocalDate d = LocalDate.parse(b.get("day").getAsString());
            // Both ends of the range are included: today and today plus 13.
            if (d.getDayOfWeek() != DayOfWeek.SUNDAY && !d.isBefore(LocalDate.now()) && !d.isAfter(LocalDate.now().plusDays(13))) {
                if ("1001".equals(b.get("userId").getAsString())) {
                    booking = b;
                } else {
                    other = b;
                }
            }
        }
        assertNotNull(booking);
        assertNotNull(other);
        final JsonObject a = booking;
        // Waits for the member's booking to show first, so the switch happens after a full load.
        tableCell(screen, a.get("day").getAsString(), hhmm(a, "startTime"), 1);
        // the doctor's table (预约张明), with his schedule days as rows, once it shows the other member's booking
        screen.findViewById(R.id.btn1).performClick();
        // In the doctor's table another member's booking shows with status 3.
        tableCell(screen, other.get("day").getAsString(), hhmm(other, "startTime"), 3);
        // back to his own table
        screen.findViewById(R.id.btn2).performClick();
        final View panel = screen.findViewById(R.id.content_container);
        // The header must end with the day label, for example "\n17日" for the 17th.
        final String dayLabel = "\n" + LocalDate.parse(a.get("day").getAsString()).getDayOfMonth() + "日";
        driver.waitUntil("booking " + a.get("id") + " under " + dayLabel.trim(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView v = cellView(panel, a.get("day").getAsString(), hhmm(a, "startTime"), 1);
                String header = v == null ? null : dayHeaderOver(panel, v);
                return header != null && header.endsWith(dayLabel);
            }
        });
    }

    /**
     * A booking running to 18:00 must fill both its 17:00 and 17:15 cells in the member's table,
     * even though that table's slots end at 17:15.
     */
    @Test
    public void memberBookingTableShowsABookingEndingAfterItsLastSlot() {
        // 刘建国 has a booking with 陈晓燕 (afternoons until 18:00) from 17:00 to 18:00 on her next
        // working day; his own table has 15-minute slots up to 17:15
        LocalDate d = LocalDate.now().plusDays(1);
        // Steps from tomorrow to the next Monday, Wednesday or Friday.
        while (d.getDayOfWeek() != DayOfWeek.MONDAY && d.getDayOfWeek() != DayOfWeek.WEDNESDAY && d.getDayOfWeek() != DayOfWeek.FRIDAY) {
            d = d.plusDays(1);
        }
        String day = d.toString();
        synchronized (server.data()) {
            // Booking 6901 with doctor 104, type 1 and the doctor's name added while the lock is
            // held.
            JsonObject late = addBooking("6901", "1001", "104", day, "17:00", "18:00", 60);
            late.addProperty("doctorName", "陈晓燕");
            late.addProperty("type", 1);
        }
        TableMemberActivity screen = openMemberTable(new ArrayList<JsonObject>());
        // The 17:00 cell is booked and shows the doctor's name.
        assertTrue(tableCell(screen, day, "17:00", 1).getText().toString().contains("陈晓燕"));
        // The 17:15 cell must also be booked, since the booking runs past it.
        tableCell(screen, day, "17:15", 1);
    }

    /** The laid-out cell of the member table's day and HH:mm with the status, once the table shows it. */
    private TextView tableCell(Activity screen, final String day, final String time, final int status) {
        // The content panel is looked up again on each call, so a table opened anew is read from
        // its new views.
        final View panel = screen.findViewById(R.id.content_container);
        // A one-element array carries the found view out of the anonymous Callable, which can only
        // capture final locals.
        final TextView[] cell = new TextView[1];
        driver.waitUntil("table cell " + day + " " + time + " of status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                cell[0] = cellView(panel, day, time, status);
                return cell[0] != null;
            }
        });
        return cell[0];
    }

    /**
     * Taps the middle of the found cell and expects the booking page to start from the table.
     */
    private AddBookingActivity openTableCell(TableMemberActivity screen, String day, String time, int status) {
        TextView cell = tableCell(screen, day, time, status);
        driver.tapAt(cell, cell.getWidth() / 2f, cell.getHeight() / 2f);
        return driver.nextActivity(screen, AddBookingActivity.class);
    }

    /**
     * In the doctor's table, the member is booked on a free cell, an existing booking is moved to
     * 08:00, and then it is cancelled.
     */
    @Test
    public void memberBookingInTheDoctorTableIsAddedMovedAndCancelled() {
        List<JsonObject> mine = new ArrayList<>();
        TableMemberActivity screen = openMemberTable(mine);
        // the doctor's table (预约张明): a free cell books the member, and his booking there is moved, then cancelled
        screen.findViewById(R.id.btn1).performClick();
        JsonObject a = null;
        // The last of the member's bookings with doctor 101 is the one moved and cancelled.
        for (JsonObject b : mine) {
            if ("101".equals(b.get("doctorId").getAsString())) {
                a = b;
            }
        }
        assertNotNull(a);
        // the cell opens the booking once the doctor's bookings have marked it as booked (status 1)
        tableCell(screen, a.get("day").getAsString(), hhmm(a, "startTime"), 1);
        // a free 08:00 cell on a day without bookings of 张明 books the member there
        String day = null;
        // Searches from 13 days ahead back to tomorrow for a day with no 101 bookings or blocks
        // and a free (status 0) 08:00 cell.
        for (LocalDate d = LocalDate.now().plusDays(13); day == null && d.isAfter(LocalDate.now()); d = d.minusDays(1)) {
            // The cell lookup also lays out the panel, so cells of later days are found.
            if (dayIsEmpty(d) && cellView(screen.findViewById(R.id.content_container), d.toString(), "08:00", 0) != null) {
                day = d.toString();
            }
        }
        assertNotNull(day);
        AddBookingActivity add = openTableCell(screen, day, "08:00", 0);
        add.findViewById(R.id.btn_confirm).performClick();
        assertTrue(add.isFinishing());
        final String addedDay = day;
        driver.waitUntil("booking added", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored("1001", addedDay, "08:00") != null;
            }
        });
        JsonObject added = stored("1001", day, "08:00");
        // The new booking is stored with doctor 101 and the default 30 minutes, compared as
        // "101/30".
        assertEquals("101/30", added.get("doctorId").getAsString() + "/" + added.get("duration").getAsInt());

        // his booking opens for editing and is moved to 08:00 with a remark
        AddBookingActivity edit = openTableCell(screen, a.get("day").getAsString(), hhmm(a, "startTime"), 1);
        edit.findViewById(R.id.tv_appoint_start_time).performClick();
        // Wheel 0 of the start picker is set to 08:00 and the dialog confirmed through the driver.
        driver.spinWheel(0, "08:00");
        driver.clickInDialog(R.id.tv_confirm);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("改到八点");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(edit.isFinishing());
        final String id = a.get("id").getAsString();
        driver.waitUntil("booking moved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedById(id).get("startTime").getAsString().equals("08:00:00");
            }
        });
        assertEquals("改到八点", storedById(id).get("descr").getAsString());

        // the table opened again (the member page's 预约) shows both bookings at 08:00; the moved one is cancelled
        screen = openMemberTable(new ArrayList<JsonObject>());
        // The reopened table shows doctor 101's view again; the new booking and the moved one must
        // both be at 08:00.
        screen.findViewById(R.id.btn1).performClick();
        tableCell(screen, day, "08:00", 1);
        tableCell(screen, a.get("day").getAsString(), "08:00", 1);
        // Nothing is left booked at the moved booking's old time.
        assertNull(cellView(screen.findViewById(R.id.content_container), a.get("day").getAsString(), hhmm(a, "startTime"), 1));
        AddBookingActivity cancel = openTableCell(screen, a.get("day").getAsString(), "08:00", 1);
        // A booked cell opens the page with its cancel button shown.
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.btn_cancel).getVisibility());
        cancel.findViewById(R.id.btn_cancel).performClick();
        Dialog reason = latestDialog();
        ((EditText) reason.findViewById(R.id.et_cancel_desc)).setText("改期");
        ((androidx.appcompat.app.AlertDialog) reason).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitUntil("booking cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedById(id).get("status").getAsInt() == 5;
            }
        });
        assertEquals("改期", storedById(id).get("reason").getAsString());
    }

    /** The last day column whose cell at the time is bookable (status 4): far from the seeded days. */
    private int freeColumn(Grid grid, String time) {
        // Scans from the last column down to column 1, so the chosen day lies as far as possible
        // from the seeded days near today.
        int row = grid.row(time);
        // Column 0 holds times and is never returned.
        for (int c = grid.columns().size() - 1; c > 0; c--) {
            Cell cell = grid.cell(c, row);
            // A missing Cell is skipped; only status 4, bookable, counts.
            if (cell != null && cell.getStatus() == 4) {
                return c;
            }
        }
        throw new AssertionError("no free cell at " + time);
    }
}
