/*
 * Tests the doctor app's member archive screens under Robolectric against a stub clinic server:
 * the archive menu and prescription tab, diagnoses, risks, rehab packages, summaries, targets and
 * SOAP schemes. setUp logs in and makes member 1001 the config's user. Each test then opens a
 * screen with the extras its caller sends, acts on its views, and waits for toasts, list rows or
 * finished screens. Results are checked on screen and in the server's store through rows, which
 * renders chosen fields of matching table rows as one string. The static helpers here are shared
 * with ArchivePrescriptionTest.
 */
package com.health.rehabair.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.client.common.NoteActivity;
import com.health.client.common.archive.DiagnosisEntryListActivity;
import com.health.client.common.archive.DiagnosisEntrySearchActivity;
import com.health.client.common.archive.EditRehabPackageActivity;
import com.health.client.common.archive.PackageManagementListActivity;
import com.health.client.common.archive.RehabTargetAddActivity;
import com.health.client.common.archive.RehabTargetDetailActivity;
import com.health.client.common.archive.RehabTargetEditDetailActivity;
import com.health.client.common.archive.RehabTargetListActivity;
import com.health.client.common.archive.RiskEnterListActivity2;
import com.health.client.common.archive.RiskListManageActivity;
import com.health.client.common.fragment.OverviewFragment;
import com.health.client.common.fragment.PrescriptionFragment;
import com.health.client.common.richtext.SummaryCreateActivity;
import com.health.client.common.richtext.TaskSummaryListActivity;
import com.health.client.common.scheme.RehabSchemeAddAssessInfoActivity;
import com.health.client.common.scheme.RehabSchemeAddComplaintInfoActivity;
import com.health.client.common.scheme.RehabSchemeAddObjectiveInfoActivity;
import com.health.client.common.scheme.RehabSchemeAddPlanInfoActivity;
import com.health.client.common.scheme.RehabSchemeListActivity;
import com.health.client.common.scheme.RehabSchemeObjectiveCatalogList;
import com.health.rehabair.doctor.activity.PrescriptionListAddAndEditActivity;
import com.health.rehabair.doctor.activity.RehabSchemeTableActivity;
import com.health.rehabair.doctor.activity.SelectRiskSymptomActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;
import com.jalvofen.health.core.domain.rehab.SchemeObjective;
import com.jalvofen.health.core.domain.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.ClinicServer;

/**
 * The member archive: doctor 101 logged in, member 1001 chosen as the member
 * hub does (config user info), each screen opened with the extras its caller sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    private ClinicServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        // Each test gets its own server instance, started here and stopped in tearDown.
        server = ClinicServer.start(0);
        driver = new AppDriver(server);
        driver.login("13800000001");
        // Screens opened later take their member from the config, so this must run before any of
        // them.
        chooseMember(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the member hub does before it opens the archive: the member becomes the config's user. */
    static UserInfo chooseMember(ClinicServer server, String userId) {
        UserInfo u;
        // Reads under the same lock that table and scheme take before touching the store.
        synchronized (server.data()) {
            // Gson maps the stored member JSON onto UserInfo by field name.
            u = new Gson().fromJson(server.find("members", "userId", userId), UserInfo.class);
        }
        // Both config slots get the same member; it is also returned for callers that need its
        // fields.
        MyEngine.singleton().getConfig().setUserInfo(u);
        MyEngine.singleton().getConfig().setMyUserInfo(u);
        return u;
    }

    /** A copy of the store's table, read under the server's lock. */
    static JsonArray table(ClinicServer server, String name) {
        synchronized (server.data()) {
            // deepCopy lets callers iterate and read after the lock is released, without seeing
            // later changes.
            return server.table(name).deepCopy();
        }
    }

    /** The rows of the table whose field equals value, as "a/b/c" of the given fields, joined by "; ". */
    static String rows(ClinicServer server, String name, String field, String value, String... show) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : table(server, name)) {
            JsonObject o = e.getAsJsonObject();
            // Rows lacking the field are skipped; the match is on the field's string form, so a
            // numeric field compares by its text, such as "1001".
            if (!o.has(field) || !value.equals(o.get(field).getAsString())) {
                continue;
            }
            for (int i = 0; i < show.length; i++) {
                JsonElement v = o.get(show[i]);
                // A missing field prints "-", a primitive its plain value, and an array or object
                // its JSON text; e.g. riskIds renders as ["4201","4301"].
                sb.append(i == 0 ? "" : "/").append(v == null ? "-" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            // Each matching row ends with "; ", so one row gives e.g. "I63.9/1; ", and no match
            // gives the empty string that the deletion checks expect.
            sb.append("; ");
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        // Returns the first fragment of the type in the activity's own fragment manager; child
        // managers are not searched.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Fails the test with the missing fragment's name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    // ---------------------------------------------------------------- 1. archive menu, prescription tab

    @Test
    public void archiveMenuOpensItsScreensAndPrescriptionTabListsTheMembersPrescriptions() {
        RiskEnterListActivity2 archive = driver.open(RiskEnterListActivity2.class, new Intent());
        RecyclerView menu = list(fragment(archive, OverviewFragment.class).getView(), R.id.recycle_list);
        // The overview menu has six entries, with 康复方案 last.
        assertEquals(6, driver.rows(menu));
        assertTrue(AppDriver.text(driver.row(menu, 5)).contains("康复方案"));
        driver.tapRow(menu, "诊断录入");
        driver.nextActivity(archive, DiagnosisEntryListActivity.class);

        ((TabLayout) archive.findViewById(R.id.tabLayout)).getTabAt(1).select();
        final PrescriptionFragment tab = fragment(archive, PrescriptionFragment.class);
        RecyclerView prescriptions = list(tab.getView(), R.id.recycle_list);
        driver.waitForRow(prescriptions, "2个服务项");
        assertEquals(1, driver.rows(prescriptions));
        assertTrue(AppDriver.text(driver.row(prescriptions, 0)).contains("2024-03-01"));
        driver.tapRow(prescriptions, "2个服务项");
        PrescriptionListAddAndEditActivity edit = driver.nextActivity(archive, PrescriptionListAddAndEditActivity.class);
        // The tapped prescription reaches the editor as a serializable extra, and its id must be
        // the member's 5001.
        assertEquals("5001", ((PrescriptionInfo) edit.getIntent().getSerializableExtra("prescription_info")).getId());

        // member 1002 has none: the tab shows the add prompt, which opens the editor in add mode
        chooseMember(server, "1002");
        // Opened with the id extra 1, the same way ArchivePrescriptionTest opens the archive.
        RiskEnterListActivity2 other = driver.open(RiskEnterListActivity2.class, new Intent().putExtra("id", 1));
        final View add = fragment(other, PrescriptionFragment.class).getView().findViewById(R.id.ll_add_prescription);
        driver.waitUntil("add prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.getVisibility() == View.VISIBLE;
            }
        });
        add.performClick();
        Intent started = driver.nextActivity(other, PrescriptionListAddAndEditActivity.class).getIntent();
        // Add mode is signalled by IS_ADD_PRESCRIPTION; the default false makes a missing extra
        // fail the check.
        assertTrue(started.getBooleanExtra("IS_ADD_PRESCRIPTION", false));
    }

    // ---------------------------------------------------------------- 2. diagnoses

    /** From the diagnosis list: the add tool, a search, a tap on the result; the pick goes back to the list. */
    private void addDiagnosis(DiagnosisEntryListActivity diagnoses, String keyword, String disease) {
        driver.titleTool(diagnoses);
        // The search is started for a result, so the pick can be handed back to the list.
        DiagnosisEntrySearchActivity search = driver.nextForResult(diagnoses, DiagnosisEntrySearchActivity.class);
        RecyclerView results = list(search.getWindow().getDecorView(), R.id.rv_search_list);
        driver.search((EditText) search.findViewById(R.id.et_search_view), keyword);
        driver.waitForRow(results, disease);
        driver.tapRow(results, disease);
        // returnResult hands the pick to the list screen, whose add then shows the 添加成功 toast.
        driver.returnResult(diagnoses, search);
        driver.waitForToast("添加成功");
    }

    @Test
    public void diagnosesAreAddedThroughTheDiseaseSearchMadePrimaryAndDeleted() {
        DiagnosisEntryListActivity diagnoses = driver.open(DiagnosisEntryListActivity.class, new Intent());
        RecyclerView rows = list(diagnoses.getWindow().getDecorView(), R.id.rv_diagnosis_list);
        driver.waitForRow(rows, "偏瘫");

        // the search refuses an empty keyword and a disease the member already has
        driver.titleTool(diagnoses);
        DiagnosisEntrySearchActivity search = driver.nextForResult(diagnoses, DiagnosisEntrySearchActivity.class);
        driver.search((EditText) search.findViewById(R.id.et_search_view), "");
        // Read without a wait, so the empty-keyword refusal must already be shown when search
        // returns.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        RecyclerView results = list(search.getWindow().getDecorView(), R.id.rv_search_list);
        driver.search((EditText) search.findViewById(R.id.et_search_view), "脑");
        driver.waitForRow(results, "脑出血");
        // "脑" yields three diseases, one of which the member already has.
        assertEquals(3, driver.rows(results));
        driver.tapRow(results, "脑梗死");
        // Tapping a disease already listed shows a toast and keeps the search open, so it is
        // closed by hand before the real adds.
        assertEquals("诊断列表中已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        search.finish();

        addDiagnosis(diagnoses, "脑", "脑出血");
        addDiagnosis(diagnoses, "M51", "腰椎间盘突出症");
        // the new rows show at once; the add's re-list brings the stored list
        driver.waitUntil("re-listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyEngine.singleton().getDiagnosisMgr().getDiagnosisInfoList().size() == 4;
            }
        });
        // Store order: the two seeded diagnoses with I63.9 primary, then the two adds with
        // mainFlag 0 in the order they were added.
        assertEquals("I63.9/1; G81.9/0; I61.9/0; M51.2/0; ", rows(server, "diagnoses", "userId", "1001", "icdCode", "mainFlag"));

        longPress(rows, "腰椎间盘突出症");
        driver.pickInDialog("设置为主要诊断");
        // M51.2 moves to the front with flag 1 and I63.9's flag drops to 0, so there is still a
        // single primary.
        driver.waitUntil("M51.2 primary", stored("diagnoses", "userId", "1001",
                "M51.2/1; I63.9/0; G81.9/0; I61.9/0; ", "icdCode", "mainFlag"));
        // The shown list also puts the new primary in row 0.
        assertTrue(AppDriver.text(driver.row(rows, 0)).contains("腰椎间盘突出症"));

        longPress(rows, "偏瘫");
        driver.pickInDialog("删除");
        // Deleting G81.9 removes only its row; the others keep their order and flags.
        driver.waitUntil("G81.9 deleted", stored("diagnoses", "userId", "1001",
                "M51.2/1; I63.9/0; I61.9/0; ", "icdCode", "mainFlag"));
        assertEquals(3, driver.rows(rows));
        // position gives -1 for text that no row shows.
        assertEquals(-1, driver.position(rows, "偏瘫"));
    }

    @Test
    public void aDiagnosisJustAddedCanBeLongPressedBeforeTheListComesBack() {
        DiagnosisEntryListActivity diagnoses = driver.open(DiagnosisEntryListActivity.class, new Intent());
        RecyclerView rows = list(diagnoses.getWindow().getDecorView(), R.id.rv_diagnosis_list);
        driver.waitForRow(rows, "偏瘫");
        driver.titleTool(diagnoses);
        DiagnosisEntrySearchActivity search = driver.nextForResult(diagnoses, DiagnosisEntrySearchActivity.class);
        RecyclerView results = list(search.getWindow().getDecorView(), R.id.rv_search_list);
        driver.search((EditText) search.findViewById(R.id.et_search_view), "脑");
        driver.waitForRow(results, "脑出血");
        driver.tapRow(results, "脑出血");
        // the pick comes back and its row is long-pressed before the looper runs the add's reply
        shadowOf(diagnoses).receiveResult(search.getIntent(), Activity.RESULT_OK, driver.result(search));
        longPress(rows, "脑出血");
        driver.pickInDialog("设置为主要诊断");
        // The add still completes after the primary choice made on its row.
        driver.waitForToast("添加成功");
    }

    /** Long-presses the row. */
    private void longPress(RecyclerView list, String text) {
        int pos = driver.position(list, text);
        // A missing row fails here with its text instead of with an index error further on.
        assertTrue("no row " + text, pos >= 0);
        driver.row(list, pos).performLongClick();
        // Running the main looper lets the option dialog show before pickInDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once rows(...) of the store equals the expected text. */
    private Callable<Boolean> stored(final String table, final String field, final String value,
                                     final String expected, final String... show) {
        // Rebuilds rows on every call, so waitUntil sees the store as it changes.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(rows(server, table, field, value, show));
            }
        };
    }

    // ---------------------------------------------------------------- 3. risk management

    @Test
    public void riskManagementEditsTheMembersRisksInTheRiskPicker() {
        RiskListManageActivity risks = driver.open(RiskListManageActivity.class, new Intent());
        RecyclerView rows = list(risks.getWindow().getDecorView(), R.id.rv_risk_list);
        driver.waitForRow(rows, "高血压");
        // Member 1001 starts with two risks.
        assertEquals(2, driver.rows(rows));

        driver.titleTool(risks);
        SelectRiskSymptomActivity picker = driver.nextForResult(risks, SelectRiskSymptomActivity.class);
        RecyclerView chosen = list(picker.getWindow().getDecorView(), R.id.rv_checked_list);
        // The picker opens with the member's current two risks already chosen.
        assertEquals(2, driver.rows(chosen));
        RecyclerView categories = list(picker.getWindow().getDecorView(), R.id.rv_select_one);
        RecyclerView categoryRisks = list(picker.getWindow().getDecorView(), R.id.rv_select_two);
        driver.waitForRow(categories, "皮肤风险");
        driver.tapRow(categories, "皮肤风险");
        driver.waitForRow(categoryRisks, "压疮");
        // Picking 压疮 adds a third chosen risk.
        driver.tapRow(categoryRisks, "压疮");
        // drop 体位性低血压 with its delete mark in the chosen grid
        driver.row(chosen, driver.position(chosen, "体位性低血压")).findViewById(R.id.iv_icon_delete).performClick();
        // Back to two: one risk added and one removed.
        assertEquals(2, driver.rows(chosen));
        picker.findViewById(R.id.btn_confirm).performClick();
        driver.returnResult(risks, picker);
        driver.waitForToast("保存成功");
        driver.waitForRow(rows, "压疮");
        // A risk in the list is drawn in #FF505B.
        assertEquals(Color.parseColor("#FF505B"), ((TextView) driver.row(rows, driver.position(rows, "压疮"))).getCurrentTextColor());
        assertEquals(-1, driver.position(rows, "体位性低血压"));
        // The stored riskIds array holds the two ids left after the edit.
        assertEquals("[\"4201\",\"4301\"]; ", rows(server, "userRisks", "userId", "1001", "riskIds"));

        // member 1002 has none: the empty note shows, and the picker will not confirm nothing
        chooseMember(server, "1002");
        final RiskListManageActivity none = driver.open(RiskListManageActivity.class, new Intent());
        driver.waitUntil("empty note", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE;
            }
        });
        driver.titleTool(none);
        SelectRiskSymptomActivity empty = driver.nextForResult(none, SelectRiskSymptomActivity.class);
        empty.findViewById(R.id.btn_confirm).performClick();
        // An empty choice is refused with a toast, and the picker stays open.
        driver.waitForToast("请选择具体风险类型");
        assertFalse(empty.isFinishing());
    }

    // ---------------------------------------------------------------- 4. rehab packages

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The add tool of the package list, then 住院 in the type sheet, name and total days typed. */
    private EditRehabPackageActivity addInHospitalPackage(PackageManagementListActivity packages) {
        driver.titleTool(packages);
        // The title tool opens a type sheet whose 住院 entry leads to the editor.
        driver.clickInDialog(R.id.tv_package_in_hospital);
        EditRehabPackageActivity add = driver.nextActivity(packages, EditRehabPackageActivity.class);
        // The editor is told the in-hospital kind through rehab_package_flag.
        assertTrue(add.getIntent().getBooleanExtra("rehab_package_flag", false));
        type(add, R.id.tv_name, "二期住院套餐");
        type(add, R.id.tv_day_number, "20");
        return add;
    }

    @Test
    public void packagesAreListedAddedOnlyWhenNoneRunsAndEdited() {
        PackageManagementListActivity packages = driver.open(PackageManagementListActivity.class, new Intent());
        RecyclerView rows = list(packages.getWindow().getDecorView(), R.id.recycle_view_package_list);
        driver.waitForRow(rows, "门诊理疗套餐");
        assertEquals(2, driver.rows(rows));

        // the name is required; and while 12001 runs the server refuses another running package
        EditRehabPackageActivity add = addInHospitalPackage(packages);
        type(add, R.id.tv_name, "");
        driver.titleTool(add);
        driver.waitForToast("请填写套餐名称");
        type(add, R.id.tv_name, "二期住院套餐");
        driver.titleTool(add);
        // The refusal leaves the editor open; the back key below then closes it without a save.
        driver.waitForToast("存在正在执行中的套餐,请执行完成后,再次进行添加!");
        assertFalse(add.isFinishing());
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(add.isFinishing());

        // edit the running one: no days left, so it completes
        driver.tapRow(rows, "住院康复套餐");
        EditRehabPackageActivity edit = driver.nextActivity(packages, EditRehabPackageActivity.class);
        assertEquals("住院康复套餐", ((EditText) edit.findViewById(R.id.tv_name)).getText().toString());
        // The editor loads the running package's 18 remaining days, and 0 is typed in their place.
        assertEquals("18", ((EditText) edit.findViewById(R.id.tv_remain_day_number)).getText().toString());
        type(edit, R.id.tv_remain_day_number, "0");
        driver.titleTool(edit);
        waitFinished(driver, edit);
        // Both packages now read status 2 with 0 days left.
        assertEquals("住院康复套餐/2/0; 门诊理疗套餐/2/0; ", rows(server, "rehabPackages", "userId", "1001", "name", "status", "surplusCureDays"));

        // now the add goes through
        EditRehabPackageActivity again = addInHospitalPackage(packages);
        driver.titleTool(again);
        waitFinished(driver, again);
        // The new package is stored last with status 1 and its 20 typed days.
        assertEquals("住院康复套餐/2/0; 门诊理疗套餐/2/0; 二期住院套餐/1/20; ",
                rows(server, "rehabPackages", "userId", "1001", "name", "status", "surplusCureDays"));
        driver.waitForRow(rows, "二期住院套餐");
        // The list reloads to three rows.
        assertEquals(3, driver.rows(rows));
    }

    static void waitFinished(AppDriver driver, final Activity screen) {
        // The wait's description carries the screen's class name, so a timeout names the screen.
        driver.waitUntil(screen.getClass().getSimpleName() + " finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    // ---------------------------------------------------------------- 5. rehab summaries

    @Test
    public void summariesAreListedWrittenAndRead() {
        TaskSummaryListActivity summaries = driver.open(TaskSummaryListActivity.class, new Intent());
        RecyclerView rows = list(summaries.getWindow().getDecorView(), R.id.id_task_list);
        driver.waitForRow(rows, "2024-03-08 17:00:00");
        // One seeded summary.
        assertEquals(1, driver.rows(rows));
        driver.tapRow(rows, "2024-03-08 17:00:00");
        NoteActivity read = driver.nextActivity(summaries, NoteActivity.class);
        // Reading a summary opens NoteActivity with flag 3; writing one below uses flag 2.
        assertEquals(3, read.getIntent().getIntExtra("flag", 0));
        assertEquals("第一周康复小结：左肩活动度改善，坐位平衡提高", AppDriver.text(read.findViewById(R.id.tv_note_content)));

        driver.titleTool(summaries);
        SummaryCreateActivity write = driver.nextActivity(summaries, SummaryCreateActivity.class);
        assertEquals(2, write.getIntent().getIntExtra("flag", 0));
        write.findViewById(R.id.btn_save).performClick();
        // Saving with nothing typed is refused with a toast.
        driver.waitForToast("请输入内容");
        type(write, R.id.et_title, "第二周小结");
        type(write, R.id.et_content, "站立平衡改善，可独立站立3分钟");
        write.findViewById(R.id.btn_save).performClick();
        waitFinished(driver, write);
        driver.waitForToast("添加成功");
        // SERVER FAULT (stubs/server/stubserver/ArchiveApi.java summaryAdd/summaryUpdate): the
        // RehabSummary's title is not stored, so the list row shows 无标题 and the note no title.
        assertEquals("第二周小结/站立平衡改善，可独立站立3分钟/张明/101; ",
                rows(server, "rehabSummaries", "id", "15002", "title", "content", "doctorName", "doctorId"));
        driver.waitForRow(rows, "第二周小结");
        driver.tapRow(rows, "第二周小结");
        NoteActivity note = driver.nextActivity(summaries, NoteActivity.class);
        // The note shows both the typed title and the typed content.
        assertEquals("第二周小结", AppDriver.text(note.findViewById(R.id.tv_note_title)));
        assertEquals("站立平衡改善，可独立站立3分钟", AppDriver.text(note.findViewById(R.id.tv_note_content)));
    }

    // ---------------------------------------------------------------- 6. rehab targets

    /** Opens the input bar with the add control, types the line and sends it. */
    private void addLine(Activity screen, int addControl, String line) {
        // The add control opens the input bar, and the send button adds the typed line.
        screen.findViewById(addControl).performClick();
        type(screen, R.id.editText_message, line);
        screen.findViewById(R.id.btn_send).performClick();
        // Idle so the new line is bound before callers look for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row, turns the wheel of the picker it opens to the entry and confirms. */
    private void choose(Activity screen, int row, String entry) {
        screen.findViewById(row).performClick();
        driver.spinWheel(entry);
        driver.clickInDialog(R.id.tv_confirm);
    }

    @Test
    public void targetsAreListedAddedShownEditedAndDeleted() {
        RehabTargetListActivity targets = driver.open(RehabTargetListActivity.class, new Intent());
        final RecyclerView rows = list(targets.getWindow().getDecorView(), R.id.recycler_view_list);
        driver.waitForRow(rows, "独立步行100米");
        assertEquals(2, driver.rows(rows));

        driver.titleTool(targets);
        RehabTargetAddActivity add = driver.nextActivity(targets, RehabTargetAddActivity.class);
        // The add screen gets the member through the user_id extra.
        assertEquals("1001", add.getIntent().getStringExtra("user_id"));
        addLine(add, R.id.tv_add_target_detalis, "独立完成床椅转移");
        add.findViewById(R.id.btn_confirm).performClick();
        // Confirming without a target type is refused.
        assertEquals("请选择目标类型", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.rl_stage_target, "出院目标");
        assertEquals("出院目标", AppDriver.text(add.findViewById(R.id.tv_stage_target)));
        type(add, R.id.et_input_remark, "出院前完成");
        add.findViewById(R.id.btn_confirm).performClick();
        waitFinished(driver, add);
        // The new target 13003 is stored as type 3 after 出院目标, with the line as content, the
        // remark as descr, and status 1.
        assertEquals("3/独立完成床椅转移/出院前完成/1; ", rows(server, "rehabTargets", "id", "13003", "type", "content", "descr", "status"));
        driver.waitForRow(rows, "独立完成床椅转移");

        driver.tapRow(rows, "独立步行100米");
        RehabTargetDetailActivity detail = driver.nextActivity(targets, RehabTargetDetailActivity.class);
        assertEquals("长期目标", AppDriver.text(detail.findViewById(R.id.tv_stage_target)));
        assertEquals("2024-05-31", AppDriver.text(detail.findViewById(R.id.tv_target_date)));
        assertEquals("未完成", AppDriver.text(detail.findViewById(R.id.tv_target_status)));

        detail.findViewById(R.id.tv_edit_target_detail).performClick();
        RehabTargetEditDetailActivity edit = driver.nextActivity(detail, RehabTargetEditDetailActivity.class);
        edit.findViewById(R.id.btn_confirm).performClick();
        // The edit screen will not confirm before a progress line is added.
        assertEquals("请添加状态细节", ShadowToast.getTextOfLatestToast());
        addLine(edit, R.id.tv_add_target_progress, "可独立步行50米");
        choose(edit, R.id.rl_target_status, "已完成");
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFinished(driver, edit);
        // Status becomes 2 after 已完成, and the added line is stored as targetProgress JSON.
        assertEquals("2/{\"content\":\"可独立步行50米\"}; ", rows(server, "rehabTargets", "id", "13002", "status", "targetProgress"));

        driver.titleTool(detail);
        // The title tool asks for confirmation, and 确定 deletes the target.
        driver.clickInDialog("确定");
        waitFinished(driver, detail);
        // An empty result means no row with id 13002 is left in the store.
        assertEquals("", rows(server, "rehabTargets", "id", "13002", "id"));
        driver.waitUntil("list without 13002", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows: the other seeded target and the new 13003.
                return driver.rows(rows) == 2;
            }
        });
        assertEquals(-1, driver.position(rows, "独立步行100米"));
    }

    // ---------------------------------------------------------------- 7. SOAP schemes

    /** Clicks the row showing the text (its own click, not a finger on a nested list). */
    private void clickRow(RecyclerView list, String text) {
        driver.waitForRow(list, text);
        driver.row(list, driver.position(list, text)).performClick();
        // Idle so whatever the click opens or changes is bound before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One of the S, A, P editors: the add control, one line typed and sent, confirmed back to the caller. */
    private void writeSection(Activity caller, int section, Class<? extends Activity> editor, String line) {
        // The add screen keeps its sections in recycle_list and the detail screen in
        // recycler_view_list; as used below, indices 0, 2 and 3 are the S, A and P rows.
        RecyclerView sections = list(caller.getWindow().getDecorView(), caller instanceof RehabSchemeAddActivity ? R.id.recycle_list : R.id.recycler_view_list);
        driver.row(sections, section).performClick();
        Activity e = driver.nextForResult(caller, editor);
        addLine(e, R.id.add_item_content, line);
        e.findViewById(R.id.btn_confirm).performClick();
        // Hands the editor's result back to the caller.
        driver.answer(caller, e);
    }

    @Test
    public void schemesAreListedAddedInSoapFormShownEditedAndDeleted() {
        RehabSchemeListActivity schemes = driver.open(RehabSchemeListActivity.class, new Intent());
        RecyclerView rows = list(schemes.getWindow().getDecorView(), R.id.scheme_recycler_list);
        // The list row shows the scheme's assessment lines joined by "; ".
        driver.waitForRow(rows, "左侧偏瘫; 平衡功能障碍");
        assertEquals(1, driver.rows(rows));
        driver.tapRow(rows, "左侧偏瘫; 平衡功能障碍");
        RehabSchemeDetailActivity given = driver.nextActivity(schemes, RehabSchemeDetailActivity.class);
        // Row 1 of the detail is the O section, and its nested list holds the headings.
        RecyclerView objectives = list(driver.row(list(given.getWindow().getDecorView(), R.id.recycler_view_list), 1), R.id.content_recycle_list);
        driver.waitForRow(objectives, "肌力评定"); // each heading holds only the line after it
        // The first heading has exactly one child line.
        assertEquals(1, list(driver.row(objectives, 0), R.id.child_view_list).getAdapter().getItemCount());
        given.finish();

        driver.titleTool(schemes);
        RehabSchemeAddActivity add = driver.nextActivity(schemes, RehabSchemeAddActivity.class);
        add.findViewById(R.id.btn_confirm).performClick();
        // Confirming an empty scheme is refused, naming the missing complaint.
        assertEquals("患者主诉信息未录入内容", ShadowToast.getTextOfLatestToast());
        writeSection(add, 0, RehabSchemeAddComplaintInfoActivity.class, "右手握力下降两周");

        // O: a heading from the catalogue, a line under it, and a 2x2 grid for that line
        RecyclerView sections = list(add.getWindow().getDecorView(), R.id.recycle_list);
        driver.row(sections, 1).performClick();
        RehabSchemeAddObjectiveInfoActivity objective = driver.nextForResult(add, RehabSchemeAddObjectiveInfoActivity.class);
        objective.findViewById(R.id.add_item_content).performClick();
        RehabSchemeObjectiveCatalogList catalog = driver.nextForResult(objective, RehabSchemeObjectiveCatalogList.class);
        RecyclerView names = list(catalog.getWindow().getDecorView(), R.id.objective_catalog_list);
        driver.waitForRow(names, "吞咽功能");
        // The catalogue lists nine assessment headings.
        assertEquals(9, driver.rows(names));
        catalog.findViewById(R.id.btn_confirm).performClick();
        // Confirming with no heading picked is refused.
        assertEquals("您没有选择评估项", ShadowToast.getTextOfLatestToast());
        driver.tapRow(names, "肌力评定");
        catalog.findViewById(R.id.btn_confirm).performClick();
        driver.answer(objective, catalog);
        RecyclerView tree = list(objective.getWindow().getDecorView(), R.id.recycle_view_list);
        // Clicking the heading row opens it, so its 添加内容 row appears.
        clickRow(tree, "肌力评定");
        driver.waitForRow(tree, "添加内容");
        driver.row(tree, driver.position(tree, "添加内容")).findViewById(R.id.rl_sub_content).performClick();
        type(objective, R.id.editText_message, "右上肢肌力4级");
        objective.findViewById(R.id.btn_send).performClick();
        driver.waitForRow(tree, "右上肢肌力4级");
        driver.row(tree, driver.position(tree, "右上肢肌力4级")).findViewById(R.id.iv_item_table).performClick();
        RehabSchemeTableActivity grid = driver.nextForResult(objective, RehabSchemeTableActivity.class);
        grid.findViewById(R.id.tv_column_value).performClick();
        // Both wheels set to 2 make a 2 by 2 grid, and the row count then shows 2.
        driver.spinWheel(0, "2");
        driver.spinWheel(1, "2");
        driver.clickInDialog(R.id.tv_confirm);
        assertEquals("2", AppDriver.text(grid.findViewById(R.id.tv_row_value)));
        View table = grid.findViewById(R.id.table);
        driver.tapAt(table, 5, table.getHeight() - 5); // the bottom left cell
        // In row-major order the bottom-left cell is index 2: row 1 times 2 columns plus column 0.
        type(grid, R.id.editText_message, "4级");
        grid.findViewById(R.id.btn_send).performClick();
        grid.findViewById(R.id.btn_confirm).performClick();
        driver.answer(objective, grid);
        objective.findViewById(R.id.btn_confirm).performClick();
        driver.answer(add, objective);

        writeSection(add, 2, RehabSchemeAddAssessInfoActivity.class, "右上肢肌力下降");
        writeSection(add, 3, RehabSchemeAddPlanInfoActivity.class, "肌力训练 每日一次");
        add.findViewById(R.id.btn_confirm).performClick();
        waitFinished(driver, add);
        JsonObject added = scheme("14002");
        assertEquals("[{\"content\":\"右手握力下降两周\"}]", added.get("subjectiveList").toString());
        // The heading is stored as type 1 and the line as type 2, with its grid as nested JSON:
        // col 2 and four cells, only index 2 filled.
        assertEquals("[{\"type\":1,\"content\":\"肌力评定\"},{\"type\":2,\"gridData\":\"{\\\"col\\\":2,\\\"list\\\":[\\\"\\\",\\\"\\\",\\\"4级\\\",\\\"\\\"]}\",\"content\":\"右上肢肌力4级\"}]",
                added.get("objectiveList").toString());
        assertEquals("[{\"content\":\"右上肢肌力下降\"}]", added.get("assessmentList").toString());
        assertEquals("[{\"content\":\"肌力训练 每日一次\"}]", added.get("planList").toString());

        // detail: edit the plan (saved at once), then delete the scheme
        driver.waitForRow(rows, "右上肢肌力下降");
        driver.tapRow(rows, "右上肢肌力下降");
        RehabSchemeDetailActivity detail = driver.nextActivity(schemes, RehabSchemeDetailActivity.class);
        RecyclerView shown = list(detail.getWindow().getDecorView(), R.id.recycler_view_list);
        assertTrue(AppDriver.text(driver.row(shown, 0)).contains("右手握力下降两周"));
        // A section written from the detail is saved straight away; the wait below sees planList
        // grow from one line to two.
        writeSection(detail, 3, RehabSchemeAddPlanInfoActivity.class, "握力训练 每日两次");
        driver.waitUntil("plan saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scheme("14002").getAsJsonArray("planList").size() == 2;
            }
        });
        driver.titleTool(detail);
        driver.clickInDialog("确定");
        waitFinished(driver, detail);
        // Only the deleted scheme is gone; the seeded 14001 remains.
        assertNull(scheme("14002"));
        assertNotNull(scheme("14001"));
    }

    @Test
    public void complaintLineBeingEditedIsSavedAfterTheLastLineIsDeleted() {
        RehabSchemeAddComplaintInfoActivity s = driver.open(RehabSchemeAddComplaintInfoActivity.class, new Intent());
        addLine(s, R.id.add_item_content, "右手握力下降两周");
        addLine(s, R.id.add_item_content, "夜间疼痛");
        RecyclerView lines = list(s.getWindow().getDecorView(), R.id.recycle_view_list);
        // Clicking the first line makes it the line being edited.
        clickRow(lines, "右手握力下降两周");
        // Row 1, the second line, is deleted while the first is still being edited.
        driver.row(lines, 1).findViewById(R.id.iv_delete).performClick();
        driver.clickInDialog("确定");
        type(s, R.id.editText_message, "右手握力下降三周");
        s.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One row is left, and it holds the edited text in place of the old first line.
        assertEquals(1, driver.rows(lines));
        assertEquals("右手握力下降三周", AppDriver.text(driver.row(lines, 0).findViewById(R.id.tv_item_content)));
    }

    @Test
    public void aGridKeepsItsTypedCellsWhenItGrows() {
        SchemeObjective line = new SchemeObjective();
        // Two columns and four cells: a and b on the first row, c and d on the second.
        line.setGridData("{\"col\":2,\"list\":[\"a\",\"b\",\"c\",\"d\"]}");
        RehabSchemeTableActivity grid = driver.open(RehabSchemeTableActivity.class, new Intent().putExtra("SchemeObjectiveTable", line));
        View table = grid.findViewById(R.id.table);
        driver.tapAt(table, 5, table.getHeight() - 5); // the bottom left cell, c
        type(grid, R.id.editText_message, "4级");
        grid.findViewById(R.id.btn_send).performClick();
        grid.findViewById(R.id.tv_row_value).performClick();
        // Wheels 2 and 3 give 2 columns by 3 rows, which is six cells.
        driver.spinWheel(0, "2");
        driver.spinWheel(1, "3");
        driver.clickInDialog(R.id.tv_confirm);
        grid.findViewById(R.id.btn_confirm).performClick();
        // The result intent is read straight from the shadow, without handing it to a caller.
        SchemeObjective saved = (SchemeObjective) shadowOf(grid).getResultIntent().getSerializableExtra("SchemeObjectiveTable");
        // The typed cells keep their places, and the two new cells are empty: a, b, 4级, d, then ""
        // and "".
        assertEquals("{\"col\":2,\"list\":[\"a\",\"b\",\"4级\",\"d\",\"\",\"\"]}", saved.getGridData());
    }

    private JsonObject scheme(String id) {
        synchronized (server.data()) {
            JsonObject o = server.find("rehabSchemes", "id", id);
            // Null when no scheme has the id; otherwise a copy made under the lock.
            return o == null ? null : o.deepCopy();
        }
    }
}
