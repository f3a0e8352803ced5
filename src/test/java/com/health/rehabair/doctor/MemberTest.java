/*
 * Drives the doctor app's Members tab end to end under Robolectric, against a ClinicServer created
 * fresh for each test and stopped after it. Each test calls openMembersTab to log in and capture
 * the MemberFragment, then reaches a list screen and opens a member's hub through hubFor. hubFor
 * also checks that the engine's config switched its current user to that member, and the tests
 * follow the hub to further screens from there. The row helpers build fresh views from the
 * adapters to read names and tap rows. Server data is read or seeded only while holding the lock
 * on server.data(), and tests that seed members do so before openMembersTab, so the list's first
 * load includes them.
 */
package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.health.client.common.DailyBillsListActivity;
import com.health.client.common.archive.RehabTargetListActivity;
import com.health.client.common.archive.RiskEnterListActivity2;
import com.health.client.common.scheme.RehabSchemeListActivity;
import com.health.rehabair.doctor.activity.EditTextActivity;
import com.health.rehabair.doctor.activity.HospitalMemberListActivity;
import com.health.rehabair.doctor.activity.MedicalRecordNewActivity;
import com.health.rehabair.doctor.activity.MemberInfoCreateActivity;
import com.health.rehabair.doctor.activity.SearchPatientActivity;
import com.health.rehabair.doctor.activity.SelectDoctorActivity;
import com.health.rehabair.doctor.activity.TodayAppointListActivity;
import com.health.rehabair.doctor.activity.UserInfoActivity;
import com.health.rehabair.doctor.activity.UserInfoDetailActivity;
import com.health.rehabair.doctor.activity.UserTransferDetailsActivity;
import com.health.rehabair.doctor.appointment.TableMemberActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.fragment.MemberFragment;
import com.health.rehabair.doctor.im.ConversationActivity;
import com.health.rehabair.doctor.view.SideBar;
import com.jalvofen.health.core.domain.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import stubserver.ClinicServer;

/**
 * The members tab and the screens behind it: doctor 101 logs in, opens the Members
 * tab and works from there. Seed: 101 has 刘建国 (1001), 赵秀兰 (1002) and 马德华 (1007, other
 * hospital, so not in the tab) signed; hospital 1 holds 1001-1006; 101 has bookings today with
 * 1001 and 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Created in setUp for each test, so writes made by one test, such as added or renamed
     * members, never reach the next.
     */
    private ClinicServer server;
    /**
     * The waits, logins and activity hand-offs below all go through this driver, which is built
     * around this test's server.
     */
    private AppDriver driver;
    /**
     * Set by openMembersTab; the list screens reached from the tab are started from this activity.
     */
    private MainActivity main;
    /**
     * Null until openMembersTab finds it, so members(), memberNames() and tapMember need that call
     * first.
     */
    private MemberFragment tab;

    @Before
    public void setUp() {
        server = ClinicServer.start(0);
        driver = new AppDriver(server);
    }

    @After
    public void tearDown() {
        // @After runs after failed tests too, so the server is stopped whatever the outcome.
        server.stop();
    }

    /** Logs doctor 101 in and opens the Members tab; waits for the A–Z list. */
    private void openMembersTab() {
        // Doctor 101's phone; logging in lands on MainActivity.
        main = driver.login("13800000001");
        main.findViewById(R.id.tab_member).performClick();
        // The tab click commits its fragment through the main looper, and only after idling does
        // the loop below see MemberFragment among the fragments.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberFragment) tab = (MemberFragment) f;
        }
        assertNotNull("Members tab shown", tab);
        // The header row alone already makes the count 1, so the wait needs more than one row
        // before any member row can be read.
        driver.waitUntil("my members", () -> members().getAdapter() != null && members().getCount() > 1);
    }

    private ListView members() {
        // Looked up on each call rather than kept, so the helpers always read the fragment's
        // current view.
        return (ListView) tab.getView().findViewById(R.id.lv_member);
    }

    /** The names the A–Z list shows, top to bottom (the header row left out), each after its letter when one shows. */
    private String memberNames() {
        ListView list = members();
        StringBuilder sb = new StringBuilder();
        // Starting at getHeaderViewsCount skips the header row, so only member rows are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // A fresh row from the adapter, not an on-screen child, so rows scrolled out of view
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            TextView letter = (TextView) row.findViewById(R.id.tv_catagory);
            // The letter is visible only on each group's first row; with the base data the result
            // is "L:刘建国 Z:赵秀兰".
            if (letter.getVisibility() == View.VISIBLE) sb.append(letter.getText()).append(':');
            sb.append(((TextView) row.findViewById(R.id.tv_user_name)).getText()).append(' ');
        }
        // trim drops the space after the last name.
        return sb.toString().trim();
    }

    /** Taps the member row showing the name in the A–Z list. */
    private void tapMember(String name) {
        ListView list = members();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Name matched exactly; a name not found in any row ends in the AssertionError below.
            if (name.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) {
                // Position i counts header rows as ListView does, so the click reaches the same
                // item whose name was just read.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no member " + name);
    }

    /** The header row's entry (在院会员 / 今日预约会员). */
    private void tapHeader(int id) {
        // For a header position, the ListView's header-wrapping adapter returns the header view
        // itself, so the click reaches the real entry and its listener.
        members().getAdapter().getView(0, null, members()).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String configUserId() {
        // getUserInfo and getMyUserInfo are joined as "u/mine", with "-" for a missing one; after
        // opening member 1001, both read "1001/1001".
        UserInfo u = MyEngine.singleton().getConfig().getUserInfo();
        UserInfo mine = MyEngine.singleton().getConfig().getMyUserInfo();
        return (u == null ? "-" : u.getUserId()) + "/" + (mine == null ? "-" : mine.getUserId());
    }

    /** The hub the list screen opened, after checking that the member became config's current user. */
    private UserTransferDetailsActivity hubFor(Activity from, String userId, String name) {
        // Asserts the hub was started from the given list screen before any of its views are read.
        UserTransferDetailsActivity hub = driver.nextActivity(from, UserTransferDetailsActivity.class);
        assertEquals(userId + "/" + userId, configUserId());
        assertEquals(name, text(hub, R.id.tv_name));
        return hub;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The member names a RecyclerView list shows, in order. */
    private List<String> shownNames(RecyclerView list) {
        // Only rows the driver returns that have a name view are counted, so summary rows without
        // one are left out.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < driver.rows(list); i++) {
            View row = driver.row(list, i);
            TextView name = row == null ? null : (TextView) row.findViewById(R.id.tv_user_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    private JsonObject member(String field, String value) {
        // Read under the server's lock, and deep-copied so later server writes cannot change the
        // returned object; null when no member matches.
        synchronized (server.data()) {
            JsonObject m = server.find("members", field, value);
            return m == null ? null : m.deepCopy();
        }
    }

    /** A member of doctor 101 in hospital 1, put in the store before the list is loaded. */
    private void seedMember(String userId, String name, String phone) {
        // Fields that place the member in doctor 101's tab, doctorId 101 and hospitalId 1; gender
        // 1, type 2 and openFlag 1 are the same for every seeded member.
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("name", name);
        m.addProperty("phone", phone);
        m.addProperty("gender", 1);
        m.addProperty("type", 2);
        m.addProperty("doctorId", "101");
        m.addProperty("doctorName", "张明");
        m.addProperty("hospitalId", "1");
        m.addProperty("openFlag", 1);
        // The store is shared with the server's request threads, hence the lock while the table
        // changes.
        synchronized (server.data()) {
            server.table("members").add(m);
        }
    }

    /** Types the text into the open EditTextActivity and saves. */
    private void typeAndSave(EditTextActivity edit, String value) {
        ((EditText) edit.findViewById(R.id.et_input)).setText(value);
        // The title bar's tool button acts as save; the result is checked by the caller.
        driver.titleTool(edit);
    }

    // ---------------------------------------------------------------- 1. my members A–Z

    @Test
    public void myMembersAreListedAToZAndTheSideBarJumpsToALetter() {
        // enough members that the list scrolls: M..Y between 刘建国 (L) and 赵秀兰 (Z)
        String[] more = {"马丽", "牛犇", "欧阳明", "彭磊", "钱进", "宋佳", "唐悦", "王芳", "杨帆"};
        // Ids 1101 to 1109 and phones ending in 0 to 8 keep each seeded member distinct from the
        // base data.
        for (int i = 0; i < more.length; i++) {
            seedMember(String.valueOf(1101 + i), more[i], "1370000000" + i);
        }
        // Seeding came first, so the tab's first load holds all eleven members.
        openMembersTab();
        // Groups appear only for letters that have a member: R, U, V and X have none and get no
        // letter.
        assertEquals("L:刘建国 M:马丽 N:牛犇 O:欧阳明 P:彭磊 Q:钱进 S:宋佳 T:唐悦 W:王芳 Y:杨帆 Z:赵秀兰", memberNames());

        ListView list = members();
        // Fetched from the fragment's view, the same as the list.
        SideBar bar = (SideBar) tab.getView().findViewById(R.id.sidebar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Both heights are zero until layout runs; they are needed for the scroll check and for
        // turning a letter into a y position.
        driver.waitUntil("list laid out", () -> list.getHeight() > 0 && bar.getHeight() > 0);
        // A jump can only be seen if the last row is off screen to begin with.
        assertTrue("the list scrolls", list.getLastVisiblePosition() < list.getCount() - 1);
        for (String letter : new String[]{"M", "S"}) {
            // The bar is taken to hold 26 letters plus '#', 27 slots of equal height.
            int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter);
            // The middle of the letter's slot inside the padding: for M, index 12, on a 540-pixel
            // bar with no padding, y = 540 × 12.5 / 27 = 250.
            float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * (index + 0.5f) / 27;
            driver.tapAt(bar, bar.getWidth() / 2f, y);
            // After the jump, the first laid-out child must be the letter's first member; if the
            // header is still first, the message shows "(header)".
            View top = list.getChildAt(0);
            TextView name = top == null ? null : (TextView) top.findViewById(R.id.tv_user_name);
            assertEquals("top row after " + letter, "M".equals(letter) ? "马丽" : "宋佳",
                    name == null ? "(header)" : name.getText().toString());
        }
    }

    // ---------------------------------------------------------------- 2. in-hospital members

    @Test
    public void inHospitalMembersListsTheHospitalsMembersAndOpensOnesHub() {
        openMembersTab();
        // The header's in-hospital entry opens HospitalMemberListActivity from the tab's activity.
        tapHeader(R.id.re_newfriends);
        HospitalMemberListActivity screen = driver.nextActivity(main, HospitalMemberListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_hospital_member_list);
        // The list loads from the server after the screen opens, so rows are waited for before
        // reading.
        driver.waitForRow(list, "刘建国");
        // Hospital 1's six members, 1001 to 1006, in the order the list shows them; 1007 belongs
        // to another hospital and must not appear.
        List<String> expected = new ArrayList<>();
        for (String n : new String[]{"刘建国", "孙浩", "吴志强", "周丽", "赵秀兰", "郑小雨"}) expected.add(n);
        assertEquals(expected, shownNames(list));
        // A summary row counts 3 inpatients and 3 outpatients, six in all, matching the names
        // above; shownNames leaves it out because it has no name view.
        assertTrue(driver.position(list, "住院会员3位,门诊会员3位") >= 0);
        driver.tapRow(list, "孙浩");
        // Tapping a row must make 1003 the config's current user and open its hub.
        hubFor(screen, "1003", "孙浩");
    }

    // ---------------------------------------------------------------- 3. today's booked members

    @Test
    public void todaysBookedMembersListsWhomIHaveBookedToday() {
        openMembersTab();
        // The header's booking entry lists only members booked with doctor 101 today, 1001 and
        // 1002.
        tapHeader(R.id.rl_booking_member_today);
        TodayAppointListActivity screen = driver.nextActivity(main, TodayAppointListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_today_appoint_list);
        driver.waitForRow(list, "刘建国");
        List<String> expected = new ArrayList<>();
        expected.add("刘建国");
        expected.add("赵秀兰");
        assertEquals(expected, shownNames(list));
        driver.tapRow(list, "赵秀兰");
        hubFor(screen, "1002", "赵秀兰");
    }

    // ---------------------------------------------------------------- 4. search

    @Test
    public void searchFindsMembersByPhoneAndByKeywordAndNothingForNoMatch() {
        openMembersTab();
        // The search bar at the top of the tab opens SearchPatientActivity.
        tab.getView().findViewById(R.id.top_search_layout).performClick();
        SearchPatientActivity search = driver.nextActivity(main, SearchPatientActivity.class);
        EditText field = (EditText) search.findViewById(R.id.et_search);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.search_patient_list);

        // A full phone number matches exactly one member, and that row shows the number in its
        // phone view.
        driver.search(field, "13900000002");
        driver.waitForRow(found, "赵秀兰");
        assertEquals(1, driver.rows(found));
        assertEquals("13900000002", ((TextView) driver.row(found, 0).findViewById(R.id.tv_search_phone)).getText().toString());

        // A query matching no one shows a toast and leaves the list empty, with no rows kept from
        // the previous search.
        driver.search(field, "没有这个人");
        driver.waitForToast("该用户不存在");
        assertEquals(0, driver.rows(found));

        // A single character of a name is enough to match; only one member has it.
        driver.search(field, "孙");
        driver.waitForRow(found, "孙浩");
        assertEquals(1, driver.rows(found));
        driver.tapRow(found, "孙浩");
        // The hub opened from search must set the config's current user the same way as the list
        // screens do.
        hubFor(search, "1003", "孙浩");
    }

    // ---------------------------------------------------------------- 5. add a member

    @Test
    public void addMemberSavesTheFilledFormWithTheChosenDoctor() {
        openMembersTab();
        ((ViewGroup) tab.getView().findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        MemberInfoCreateActivity form = driver.nextActivity(main, MemberInfoCreateActivity.class);

        form.findViewById(R.id.view_phone).performClick();
        // Phone and name are typed in an EditTextActivity started for a result; returnResult
        // passes that screen's result back to the form.
        EditTextActivity edit = driver.nextForResult(form, EditTextActivity.class);
        typeAndSave(edit, "13911112222");
        driver.returnResult(form, edit);
        form.findViewById(R.id.view_name).performClick();
        edit = driver.nextForResult(form, EditTextActivity.class);
        typeAndSave(edit, "林小风");
        driver.returnResult(form, edit);
        form.findViewById(R.id.view_gender).performClick();
        // Gender and patient type are chosen from dialogs on the form itself, with no screen in
        // between.
        driver.pickInDialog("女");
        form.findViewById(R.id.view_patient_type_title).performClick();
        driver.pickInDialog("住院");
        form.findViewById(R.id.view_walla_doctor).performClick();
        // The doctor picker loads its choices from the server, so the row is waited for before
        // tapping.
        SelectDoctorActivity picker = driver.nextForResult(form, SelectDoctorActivity.class);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_select);
        driver.waitForRow(grid, "王磊");
        driver.tapRow(grid, "王磊");
        driver.returnResult(form, picker);
        // All five fields must show the picks before the form is saved.
        assertEquals("13911112222|林小风|女|住院|王磊", text(form, R.id.tv_phone) + "|" + text(form, R.id.tv_screen_name)
                + "|" + text(form, R.id.tv_gender) + "|" + text(form, R.id.tv_patient_type) + "|" + text(form, R.id.tv_walla_doctor));

        // Saving through the title tool sends the form, then shows a toast and closes the form.
        driver.titleTool(form);
        driver.waitForToast("添加成功");
        assertTrue(form.isFinishing());
        JsonObject added = member("phone", "13911112222");
        assertNotNull(added);
        // The encoding this test expects in the store: 女 as gender 2, 住院 as type 1, the picked
        // doctor as id 103 with its name, and hospital 1.
        assertEquals("林小风/2/103/王磊/1/1", added.get("name").getAsString() + "/" + added.get("gender").getAsInt() + "/"
                + added.get("doctorId").getAsString() + "/" + added.get("doctorName").getAsString() + "/"
                + added.get("hospitalId").getAsString() + "/" + added.get("type").getAsInt());
    }

    @Test
    public void addMemberAsksForPhoneNameAndDoctorBeforeSaving() {
        openMembersTab();
        ((ViewGroup) tab.getView().findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        MemberInfoCreateActivity form = driver.nextActivity(main, MemberInfoCreateActivity.class);
        // The table size is taken under the server lock before any save attempt, to prove below
        // that no attempt wrote a row.
        int before;
        synchronized (server.data()) {
            before = server.table("members").size();
        }
        // Checks run in the order phone, name, doctor: each save stops at the first missing field,
        // so the toasts come one at a time as fields are filled.
        driver.titleTool(form);
        driver.waitForToast("请输入手机号");

        form.findViewById(R.id.view_phone).performClick();
        EditTextActivity edit = driver.nextForResult(form, EditTextActivity.class);
        // "12345" is refused inside EditTextActivity itself, which stays open, so the form never
        // receives it.
        typeAndSave(edit, "12345");
        driver.waitForToast(form.getString(R.string.str_invalid_phone));
        assertFalse("a bad number is not taken", edit.isFinishing());
        typeAndSave(edit, "13911112222");
        driver.returnResult(form, edit);
        driver.titleTool(form);
        driver.waitForToast("请输入姓名");

        form.findViewById(R.id.view_name).performClick();
        edit = driver.nextForResult(form, EditTextActivity.class);
        typeAndSave(edit, "林小风");
        driver.returnResult(form, edit);
        driver.titleTool(form);
        // Phone and name are now set, so only the missing doctor is reported.
        driver.waitForToast("请选择责任医生");

        // None of the three refused saves closed the form or added a row.
        assertFalse(form.isFinishing());
        synchronized (server.data()) {
            assertEquals(before, server.table("members").size());
        }
    }

    // ---------------------------------------------------------------- 6. the member hub

    @Test
    public void hubOpensEachOfTheMembersScreensForThatMember() {
        openMembersTab();
        // Before the hub opens, only the two base members of hospital 1 signed to 101 are in the
        // tab.
        assertEquals("L:刘建国 Z:赵秀兰", memberNames());
        tapMember("刘建国");
        UserTransferDetailsActivity hub = hubFor(main, "1001", "刘建国");
        // The age field shows the birth date, dotted, not a number of years.
        assertEquals("13900000001|1956.04.10", text(hub, R.id.tv_phone) + "|" + text(hub, R.id.tv_age));
        RecyclerView photos = (RecyclerView) hub.findViewById(R.id.rv_image_list);
        // The hub loads member 1001's latest photos, three of them, after it opens.
        driver.waitUntil("latest photos", () -> driver.rows(photos) == 3);

        // Each hub entry paired with the screen it must start.
        Object[][] entries = {
                {R.id.ll_user_detail, UserInfoActivity.class},
                {R.id.rl_record, MedicalRecordNewActivity.class},
                {R.id.rl_recipe, RiskEnterListActivity2.class},
                {R.id.rl_booking, TableMemberActivity.class},
                {R.id.rl_daily_bill, DailyBillsListActivity.class},
                {R.id.rl_rehab_target, RehabTargetListActivity.class},
                {R.id.rl_rehab_scheme, RehabSchemeListActivity.class},
        };
        for (Object[] entry : entries) {
            hub.findViewById((Integer) entry[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next tap after the frame
            // getNextStartedActivity removes the intent from the hub's queue, so each pass checks
            // only the start its own click caused.
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertNotNull("started from " + entry[1], started);
            assertEquals(new ComponentName(driver.app, (Class<?>) entry[1]), started.getComponent());
            // The config still points at 1001 after each entry, so the screen being started reads
            // that member as current.
            assertEquals(entry[1] + " for 1001", "1001/1001", configUserId());
            if (entry[1] == UserInfoActivity.class) {
                // The basic-info screen is also handed the member itself in the "user_info" extra.
                assertEquals("1001", ((UserInfo) started.getSerializableExtra("user_info")).getUserId());
            } else if (entry[1] == RiskEnterListActivity2.class) {
                assertEquals(1, started.getIntExtra("id", 0)); // the prescription tab
            }
        }
    }

    // ---------------------------------------------------------------- 7. chat

    @Test
    public void chatWithAMemberShowsTheSentText() {
        openMembersTab();
        tapMember("刘建国");
        UserTransferDetailsActivity hub = hubFor(main, "1001", "刘建国");
        // The message button starts the chat by an intent the hub sends out, not by naming
        // ConversationActivity.
        hub.findViewById(R.id.btn_msg).performClick();
        final Intent[] started = new Intent[1];
        // A lambda cannot assign a local, so the started intent is kept in a one-slot array while
        // the wait polls for it.
        driver.waitUntil("chat opened", () -> (started[0] = shadowOf(hub).getNextStartedActivity()) != null);
        // Resolving through the package manager proves the manifest routes this intent to
        // ConversationActivity; Robolectric does not launch it, so it is built by hand from the
        // same intent.
        ResolveInfo target = driver.app.getPackageManager().resolveActivity(started[0], 0);
        assertNotNull("an activity takes " + started[0].getData(), target);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, started[0]).setup().get();
        assertEquals("刘建国", text(chat, R.id.title_bar_title));
        ConversationFragment conversation = chat.getConversationFragment();
        assertEquals("1001", conversation.getTargetId());
        // Counted from RongIM's store before sending, so the check below holds whatever history
        // the conversation already had.
        int before = RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "1001").size();
        conversation.getInputView().setText("明天上午九点来做训练");
        conversation.getSendButton().performClick();
        RecyclerView messages = conversation.getMessageList();
        driver.waitForRow(messages, "明天上午九点来做训练");
        // Exactly one row added, and the input is cleared after sending.
        assertEquals(before + 1, driver.rows(messages));
        assertEquals("", conversation.getInputView().getText().toString());
    }

    // ---------------------------------------------------------------- 8. basic profile

    @Test
    public void profileShowsTheMemberAndAnEditedNameReachesTheServerAndTheList() {
        openMembersTab();
        tapMember("刘建国");
        UserTransferDetailsActivity hub = hubFor(main, "1001", "刘建国");

        // view: 基本信息 opens the member's page, whose avatar opens the profile
        hub.findViewById(R.id.ll_user_detail).performClick();
        // Started from the hub, which still has 1001 as the current member.
        UserInfoActivity page = driver.nextActivity(hub, UserInfoActivity.class);
        ListView timeline = (ListView) page.findViewById(R.id.list);
        driver.waitUntil("member page", () -> timeline.getAdapter() != null);
        // The avatar is in the timeline's first row; a fresh view from the adapter carries its
        // click listener.
        timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.iv_avatar).performClick();
        UserInfoDetailActivity detail = driver.nextActivity(page, UserInfoDetailActivity.class);
        // Name, phone, patient number and type joined by "|".
        assertEquals("刘建国|13900000001|ZY20240001|住院", text(detail, R.id.tv_user_name) + "|" + text(detail, R.id.tv_user_phone)
                + "|" + text(detail, R.id.tv_patient_number) + "|" + text(detail, R.id.tv_patient_type));

        // edit: the member page's 资料 tab holds PersonInfoActivity for the member
        page.findViewById(R.id.tv_tab_profile).performClick();
        // The profile tab's content is an activity hosted by a LocalActivityManager in the private
        // field mActivityManager, read by reflection; "profile" is the id it is kept under.
        final Activity profile = ((LocalActivityManager) ReflectionHelpers.getField(page, "mActivityManager")).getActivity("profile");
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_profile).getVisibility());
        // The profile's seven fields joined by "|", in the order they are read.
        assertEquals("刘建国|男|1956-04-10|住院|3床|张明|4U", text(profile, R.id.tv_screen_name) + "|" + text(profile, R.id.tv_gender)
                + "|" + text(profile, R.id.tv_birth_date) + "|" + text(profile, R.id.tv_patient_type) + "|"
                + text(profile, R.id.tv_bed_id_number) + "|" + text(profile, R.id.tv_walla_doctor) + "|" + text(profile, R.id.tv_curative_count));
        profile.findViewById(R.id.view_name).performClick();
        EditTextActivity edit = driver.nextActivity(profile, EditTextActivity.class);
        // The editor opens holding the current name.
        assertEquals("刘建国", ((EditText) edit.findViewById(R.id.et_input)).getText().toString());
        // 安 files under A, so after the rename the member moves from group L to group A.
        typeAndSave(edit, "安建国");
        driver.waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        // The new name must have been saved on the server, not only shown.
        assertEquals("安建国", member("userId", "1001").get("name").getAsString());
        driver.waitUntil("profile shows the new name", () -> "安建国".equals(text(profile, R.id.tv_screen_name)));
        // Both the profile and the tab must refresh by themselves; a view left with the old name
        // makes its wait fail.
        driver.waitUntil("list shows the new name", () -> memberNames().equals("A:安建国 Z:赵秀兰"));
    }
}
