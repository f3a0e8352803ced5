/*
 * Robolectric tests that open each selection screen with an Intent shaped like the one its caller
 * sends, drive it through AppDriver, and check the extras of the result Intent it finishes with.
 * Before each test, setUp starts a ClinicServer and logs in; after each test, tearDown stops it.
 * Lists fill asynchronously, so each test waits for a row to appear before it taps it or counts
 * rows. Small helpers build TaskItemInfo inputs, cast Serializable extras, and flatten returned
 * items into one string, so a single assertEquals checks ids, names, category and regimen in
 * order.
 */
package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.health.client.common.archive.SelectPrescriptionServiceActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.PrescriptionMgr;
import com.health.client.common.item.ServiceItem;
import com.health.rehabair.doctor.activity.MultiSelectOutPatientActivity;
import com.health.rehabair.doctor.activity.MultiSelectServiceActivity;
import com.health.rehabair.doctor.activity.SelectDoctorActivity;
import com.health.rehabair.doctor.activity.SelectFilterDoctorActivity;
import com.health.rehabair.doctor.activity.SelectRiskSymptomActivity;
import com.health.rehabair.doctor.activity.SelectServiceNameActivity;
import com.health.rehabair.doctor.activity.SingleSelectServiceActivity;
import com.health.rehabair.doctor.fragment.FirstFragment;
import com.health.rehabair.doctor.fragment.SecondFragment;
import com.health.rehabair.doctor.search.SearchActivity;
import com.health.rehabair.doctor.search.SearchServiceActivity;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.risk.RiskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.ClinicServer;

/**
 * The pickers, each opened with the extras its caller sends, driven by taps on their rows and
 * their confirm control, against the seed data of the replacement server (doctor 101 logged in).
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * A new server for every test, stopped in tearDown, so each test starts from the same seed
     * data.
     */
    private ClinicServer server;
    /**
     * All waits, taps, row counts and result reads go through this driver, which is built on the
     * current server.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        server = ClinicServer.start(0);
        driver = new AppDriver(server);
        // Runs before any test body, because every picker loads its lists from the server after
        // login.
        driver.login("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Assumes the id names a RecyclerView in the activity's content; any other view type throws
     * ClassCastException.
     */
    private RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Needs the fragment's view to exist already; before that, getView returns null and this
     * throws.
     */
    private RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    /** Taps the row once it shows up. */
    private void pick(RecyclerView list, String text) {
        // The wait comes first because the adapter fills after a server reply, and tapping a row
        // that is not yet bound would fail.
        driver.waitForRow(list, text);
        driver.tapRow(list, text);
    }

    /** The search or save tool on the right of the title bar. */
    private void titleTool(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
    }

    /**
     * Reads the arguments in groups of three (id, name, prescription item id); the i + 2 < length
     * test drops a trailing group of one or two. For example, six arguments give two items and
     * four give one. Category and regimen are never set, so they stay null on items built here.
     */
    private static ArrayList<TaskItemInfo> items(String... idNamePrescriptionItemId) {
        ArrayList<TaskItemInfo> out = new ArrayList<>();
        for (int i = 0; i + 2 < idNamePrescriptionItemId.length; i += 3) {
            TaskItemInfo item = new TaskItemInfo();
            item.setId(idNamePrescriptionItemId[i]);
            item.setName(idNamePrescriptionItemId[i + 1]);
            item.setPrescriptionItemId(idNamePrescriptionItemId[i + 2]);
            out.add(item);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> listExtra(Intent data, String key) {
        // The cast is unchecked, so a wrong T only fails with ClassCastException when an element
        // is read; a missing key returns null.
        return (List<T>) data.getSerializableExtra(key);
    }

    /** Deletes the checked item, which must leave one, saves and describes what the picker returns. */
    private String deleteAndSave(Activity picker, String item) {
        // Finds the row by its text, so the name must be on screen in the checked list.
        RecyclerView checked = list(picker, R.id.rv_checked_list);
        driver.row(checked, driver.position(checked, item)).findViewById(R.id.iv_icon_delete).performClick();
        // With one delete leaving one row, this holds only when exactly two items were checked
        // before the delete.
        assertEquals(1, driver.rows(checked));
        picker.findViewById(R.id.btn_save).performClick();
        // Save finishes the picker; the chosen items come back under the same key the callers use
        // to send them.
        return describe(listExtra(driver.result(picker), "selectDataList"));
    }

    /** "id name/categoryId/regimenId" of each returned TaskItemInfo or RehabItemInfo. */
    private static String describe(List<?> picked) {
        // Every entry ends with "; ", including the last, so the expected strings end that way; an
        // empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (Object o : picked) {
            if (o instanceof TaskItemInfo) {
                TaskItemInfo t = (TaskItemInfo) o;
                sb.append(t.getId()).append(' ').append(t.getName()).append('/').append(t.getCategoryId()).append('/').append(t.getRegimenId());
            } else {
                RehabItemInfo r = (RehabItemInfo) o;
                sb.append(r.getId()).append(' ').append(r.getName()).append('/').append(r.getCategoryId()).append('/').append(r.getRegimenId());
            }
            sb.append("; ");
        }
        return sb.toString();
    }

    /** Why the catalogue pickers cannot be driven yet. */

    @Test
    public void memberPickerListsSearchesKeepsHistoryAndReturnsTheTappedMember() {
        // AddAppointInfoLatestActivity sends only the doctor: the hospital's members
        SearchActivity search = driver.open(SearchActivity.class, new Intent().putExtra("key_doctor_id", "101"));
        RecyclerView hospital = list(search, R.id.rv_hospital_member_list);
        driver.waitForRow(hospital, "郑小雨");
        // Six members in the seed for the hospital list.
        assertEquals(6, driver.rows(hospital));

        EditText field = (EditText) search.findViewById(R.id.et_search);
        RecyclerView found = list(search, R.id.rv_search_patient_list);
        // A name that matches no one shows a toast and leaves the result list empty rather than
        // keeping old rows.
        driver.search(field, "没有这个人");
        driver.waitForToast("该用户不存在");
        assertEquals(0, driver.rows(found));
        driver.search(field, "13900000003");
        driver.waitForRow(found, "孙浩");
        assertEquals(1, driver.rows(found));
        driver.tapRow(found, "孙浩");
        Intent data = driver.result(search);
        assertEquals("1003", data.getStringExtra("select_user_id"));
        assertEquals("孙浩", data.getStringExtra("select_user_name"));
        // The patient type comes back as an int extra; -1 would mean it was missing.
        assertEquals(2, data.getIntExtra("select_patient_type", -1));

        // AddOutPatientAppointInfoActivity (outpatients of the grid's doctor): my members
        SearchActivity mine = driver.open(SearchActivity.class,
                new Intent().putExtra("key_doctor_id", "102").putExtra("patient_type", "2"));
        // With patient_type "2", the hospital-wide list is hidden and only the doctor's own
        // members are shown.
        assertEquals(View.GONE, mine.findViewById(R.id.rv_hospital_member_list).getVisibility());
        ListView history = (ListView) mine.findViewById(R.id.history_list);
        // The two queries typed earlier in this test appear newest first: the phone number,
        // searched second, is at index 0.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("13900000003|没有这个人", AppDriver.text(history.getChildAt(0)) + "|" + AppDriver.text(history.getChildAt(1)));
        RecyclerView members = list(mine, R.id.recycle_view_list);
        pick(members, "周丽");
        // Doctor 102 has two members in the seed.
        assertEquals(2, driver.rows(members));
        data = driver.result(mine);
        assertEquals("1004", data.getStringExtra("select_user_id"));
        assertEquals("周丽", data.getStringExtra("select_user_name"));
    }

    /** The next Monday-Friday at least four days ahead: no seeded booking, 101 and 102 work 08:00-12:00. */
    private static LocalDate freeWorkday() {
        // Four days ahead, then past any weekend, so the result is four to six days away. For
        // example, a Wednesday gives Sunday, which moves on to Monday.
        LocalDate day = LocalDate.now().plusDays(4);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        return day;
    }

    @Test
    public void freeDoctorPickerOffersTheDoctorsFreeInTheSlot() {
        // AddAppointInfoLatestActivity: duration_ is AppointInfo.getDuration(), an Integer
        SelectFilterDoctorActivity picker = driver.open(SelectFilterDoctorActivity.class, new Intent()
                .putExtra("day", freeWorkday().toString()).putExtra("beginTime", "08:00").putExtra("endTime", "08:30")
                .putExtra("duration_", Integer.valueOf(30))
                .putExtra("selectDataList", items("3001", "关节松动训练", null)));
        RecyclerView grid = list(picker, R.id.rv_select);
        driver.waitForRow(grid, "张明");
        // A position of -1 means the row is not listed at all.
        assertEquals(-1, driver.position(grid, "王磊")); // 103 starts at 08:30
        driver.tapRow(grid, "李静");
        Intent data = driver.result(picker);
        assertEquals("102", data.getStringExtra("key_doctor_id"));
        assertEquals("李静", data.getStringExtra("doctor_name"));
        // The flag is read as an int; the -1 default would show it was not sent.
        assertEquals(1, data.getIntExtra("key_doctor_flag", -1));
    }

    @Test
    public void responsibleDoctorPickerReturnsTheTappedDoctor() {
        // MemberInfoCreateActivity sends no extras
        SelectDoctorActivity picker = driver.open(SelectDoctorActivity.class, new Intent());
        RecyclerView grid = list(picker, R.id.rv_select);
        driver.waitForRow(grid, "陈晓燕");
        // The department heading row comes before a doctor listed under it.
        assertTrue(driver.position(grid, "作业治疗科") < driver.position(grid, "王磊"));
        driver.tapRow(grid, "王磊");
        Intent data = driver.result(picker);
        assertEquals("103", data.getStringExtra("key_doctor_id"));
        assertEquals("王磊", data.getStringExtra("doctor_name"));
    }

    @Test
    public void singleSelectReturnsThePickedItemAtOnce() {
        // TaskCompleteNewActivity sends the doctor and an emptied selection
        SingleSelectServiceActivity picker = driver.open(SingleSelectServiceActivity.class, new Intent()
                .putExtra("key_doctor_id", "101").putExtra("selectDataList", new ArrayList<TaskItemInfo>()));
        // The second-level regimen is picked first; only then does the third-level list hold its
        // items.
        pick(list(picker, R.id.rv_select_two), "物理因子治疗");
        pick(list(picker, R.id.rv_select_three), "超声波治疗");
        List<RehabItemInfo> picked = listExtra(driver.result(picker), "selectDataList");
        // A single tap finishes the screen with no save step, and the item comes back with
        // category 21 and regimen 2102 filled in.
        assertEquals("3005 超声波治疗/21/2102; ", describe(picked));
    }

    @Test
    public void multiSelectReturnsTheItemsTickedInTwoRegimens() {
        // AddAppointInfoLatestActivity sends the chosen doctor and the current items
        MultiSelectServiceActivity picker = driver.open(MultiSelectServiceActivity.class, new Intent()
                .putExtra("key_doctor_id", "101").putExtra("selectDataList", new ArrayList<TaskItemInfo>()));
        RecyclerView regimens = list(picker, R.id.rv_select_two);
        RecyclerView items = list(picker, R.id.rv_select_three);
        pick(regimens, "运动疗法");
        pick(items, "关节松动训练");
        pick(regimens, "物理因子治疗");
        pick(items, "低频脉冲电治疗");
        // Switching regimens keeps earlier ticks, so the checked list gathers items across both
        // regimens.
        assertEquals(2, driver.rows(list(picker, R.id.rv_checked_list)));
        picker.findViewById(R.id.btn_save).performClick();
        List<TaskItemInfo> picked = listExtra(driver.result(picker), "selectDataList");
        // Items are returned in the order they were ticked.
        assertEquals("3001 关节松动训练/21/2101; 3004 低频脉冲电治疗/21/2102; ", describe(picked));
    }

    @Test
    public void multiSelectDropsACurrentItemDeletedBeforeAnyRegimenIsOpened() {
        // AddAppointInfoLatestActivity (edit mode) sends the doctor and the booking's items
        MultiSelectServiceActivity picker = driver.open(MultiSelectServiceActivity.class, new Intent()
                .putExtra("key_doctor_id", "101").putExtra("selectDataList", items("3001", "关节松动训练", "", "3004", "低频脉冲电治疗", "")));
        // Waits until the regimen list has loaded, so the delete happens after the screen is ready
        // but before any regimen is opened.
        driver.waitForRow(list(picker, R.id.rv_select_two), "运动疗法");
        // The surviving item is the caller's own object, built by items without category or
        // regimen, so both print as null.
        assertEquals("3004 低频脉冲电治疗/null/null; ", deleteAndSave(picker, "关节松动训练"));
    }

    @Test
    public void outpatientPickerTakesARecentItemAndACatalogueItem() {
        // AddOutPatientAppointInfoActivity (plain mode) sends the doctor and the member
        MultiSelectOutPatientActivity picker = driver.open(MultiSelectOutPatientActivity.class, new Intent()
                .putExtra("key_doctor_id", "101").putExtra("key_user_id", "1001"));
        // Both tab fragments are looked up by class before use; their views must exist before
        // list() is called on them.
        FirstFragment recent = ArchiveTest.fragment(picker, FirstFragment.class);
        SecondFragment catalogue = ArchiveTest.fragment(picker, SecondFragment.class);
        RecyclerView recentItems = list(recent, R.id.rv_checked_list);
        driver.waitForRow(recentItems, "关节松动训练");
        assertEquals(2, driver.rows(recentItems)); // 3001 (today, yesterday), 3004 (two days ago)
        // Tapping a recent item selects it directly; no save is needed before switching tabs.
        driver.tapRow(recentItems, "低频脉冲电治疗");

        ((TabLayout) picker.findViewById(R.id.mTb)).getTabAt(1).view.performClick(); // 更多服务
        pick(list(catalogue, R.id.rv_select_three), "平衡功能训练");
        picker.findViewById(R.id.btn_save).performClick();
        List<TaskItemInfo> picked = listExtra(driver.result(picker), "selectDataList");
        // The recent pick comes before the catalogue pick, in tap order.
        assertEquals("3004 低频脉冲电治疗/21/2102; 3002 平衡功能训练/21/2101; ", describe(picked));
    }

    @Test
    public void outpatientPickerDropsACurrentItemDeletedBeforeAnyCatalogueItemIsTapped() {
        // AddOutPatientAppointInfoActivity (edit mode) also sends the booking's items
        MultiSelectOutPatientActivity picker = driver.open(MultiSelectOutPatientActivity.class, new Intent()
                .putExtra("key_doctor_id", "101").putExtra("key_user_id", "1001")
                .putExtra("selectDataList", items("3001", "关节松动训练", "", "3004", "低频脉冲电治疗", "")));
        SecondFragment catalogue = ArchiveTest.fragment(picker, SecondFragment.class);
        ((TabLayout) picker.findViewById(R.id.mTb)).getTabAt(1).view.performClick(); // 更多服务
        // Waiting on the catalogue list shows the tab has loaded, yet no catalogue item has been
        // tapped before the delete.
        driver.waitForRow(list(catalogue, R.id.rv_select_three), "关节松动训练");
        assertEquals("3004 低频脉冲电治疗/null/null; ", deleteAndSave(picker, "关节松动训练"));
    }

    @Test
    public void outpatientPickerDropsARecentItemDeletedAfterACatalogueTick() {
        // AddOutPatientAppointInfoActivity (edit mode): 3001 is also one of the member's recent items
        MultiSelectOutPatientActivity picker = driver.open(MultiSelectOutPatientActivity.class, new Intent()
                .putExtra("key_doctor_id", "101").putExtra("key_user_id", "1001")
                .putExtra("selectDataList", items("3001", "关节松动训练", "")));
        FirstFragment recent = ArchiveTest.fragment(picker, FirstFragment.class);
        SecondFragment catalogue = ArchiveTest.fragment(picker, SecondFragment.class);
        // Waits for the recent list, since the current item 3001 also appears there, before moving
        // to the catalogue.
        driver.waitForRow(list(recent, R.id.rv_checked_list), "关节松动训练");
        ((TabLayout) picker.findViewById(R.id.mTb)).getTabAt(1).view.performClick(); // 更多服务
        pick(list(catalogue, R.id.rv_select_three), "平衡功能训练");
        // Deleting 3001 removes it even though it is also a recent item, leaving only the
        // catalogue tick.
        assertEquals("3002 平衡功能训练/21/2101; ", deleteAndSave(picker, "关节松动训练"));
    }

    @Test
    public void serviceNamePickerReturnsTheItemOnSave() {
        // AddAppointInfoLatestActivity sends no extras
        SelectServiceNameActivity picker = driver.open(SelectServiceNameActivity.class, new Intent());
        pick(list(picker, R.id.rv_select_two), "运动疗法");
        pick(list(picker, R.id.rv_select_three), "步态训练");
        // Here the title bar tool is the save action that finishes the screen.
        titleTool(picker);
        Intent data = driver.result(picker);
        // The item, its category and its regimen come back as three separate extras, not one list.
        assertEquals("3003", ((RehabItemInfo) data.getSerializableExtra("mRehabItemInfo")).getId());
        assertEquals("21", data.getStringExtra("oneCategoryId"));
        assertEquals("2101", data.getStringExtra("twoRehabRegimenId"));
    }

    @Test
    public void serviceSearchReturnsTheTappedItem() {
        // MultiSelectServiceActivity starts it without extras
        SearchServiceActivity search = driver.open(SearchServiceActivity.class, new Intent());
        RecyclerView found = list(search, R.id.rv_search_result);
        // A one-character query matches every item whose name contains it.
        driver.search((EditText) search.findViewById(R.id.et_search), "电");
        driver.waitForRow(found, "电针治疗");
        assertEquals(2, driver.rows(found)); // 低频脉冲电治疗, 电针治疗
        driver.tapRow(found, "电针治疗");
        RehabItemInfo item = (RehabItemInfo) driver.result(search).getSerializableExtra("data");
        assertEquals("3012", item.getId());
        // The returned item carries its regimen, so the caller can place it without another
        // lookup.
        assertEquals("2401", item.getRegimenId());
    }

    @Test
    public void prescriptionItemPickerReturnsTheTickedItems() {
        // TaskCompleteNewActivity: the member's prescription items, the task's items as checked
        final PrescriptionMgr mgr = BaseEngine.singleton().getPrescriptionMgr();
        // The request is asynchronous; the wait below stops the picker from opening with a null or
        // partly filled list.
        mgr.requestPrescriptionItemListByAppoint("101", "1001");
        driver.waitUntil("prescription items", () -> mgr.getPrescriptionItemListByAppoint() != null
                && mgr.getPrescriptionItemListByAppoint().size() == 2);
        // The manager's list is cast to Serializable only to pick that putExtra overload; the
        // picker gets it through the Intent, not the manager.
        SelectPrescriptionServiceActivity picker = driver.open(SelectPrescriptionServiceActivity.class, new Intent()
                .putExtra("prescriptionItemListByAppoint", (Serializable) mgr.getPrescriptionItemListByAppoint())
                .putExtra("checkedServiceItemList", items("3001", "关节松动训练", "5101")));
        RecyclerView rows = list(picker, R.id.rv_prescription_item_list);
        driver.waitForRow(rows, "低频脉冲电治疗");
        // Row 0 starts checked because its prescription item id, 5101, matches the one checked
        // item passed in.
        assertTrue(((CheckBox) driver.row(rows, 0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(!((CheckBox) driver.row(rows, 1).findViewById(R.id.checkbox)).isChecked());
        driver.tapRow(rows, "低频脉冲电治疗");
        picker.findViewById(R.id.btn_confirm).performClick();
        List<ServiceItem> picked = listExtra(driver.result(picker), "selectDataList");
        // The pre-checked item and the newly tapped one are both returned, in row order: 5101,
        // then 5102.
        assertEquals(2, picked.size());
        assertEquals("5101", picked.get(0).prescriptionItemInfo.getPrescriptionItemId());
        assertEquals("5102", picked.get(1).prescriptionItemInfo.getPrescriptionItemId());
    }

    @Test
    public void riskPickerAddsTappedRisksToTheChosenOnes() {
        // no caller in the tree; risk_list in and out as the screen reads and returns it
        RiskInfo chosen = new RiskInfo();
        chosen.setId("4101");
        chosen.setName("步态不稳");
        ArrayList<RiskInfo> riskList = new ArrayList<>();
        riskList.add(chosen);
        SelectRiskSymptomActivity picker = driver.open(SelectRiskSymptomActivity.class,
                new Intent().putExtra("risk_list", riskList));
        RecyclerView risks = list(picker, R.id.rv_select_two);
        driver.waitForRow(risks, "体位性低血压");
        // A risk passed in through risk_list shows as selected when its row appears.
        assertTrue(driver.row(risks, driver.position(risks, "步态不稳")).isSelected());
        driver.tapRow(risks, "体位性低血压");
        // The tapped risk is added to the one already chosen, not swapped for it.
        assertEquals(2, driver.rows(list(picker, R.id.rv_checked_list)));
        picker.findViewById(R.id.btn_confirm).performClick();
        List<RiskInfo> picked = listExtra(driver.result(picker), "risk_list");
        StringBuilder ids = new StringBuilder();
        // Ids are joined in return order, so the check below also confirms the earlier choice
        // stays first.
        for (RiskInfo r : picked) ids.append(r.getId()).append(' ');
        assertEquals("4101 4102 ", ids.toString());
    }
}
