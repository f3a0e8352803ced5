/*
 * Drives the doctor app's member archive under Robolectric against a stub clinic server, covering
 * the weekly medical-record grid, a member's past task records and the prescription editor. setUp
 * logs in and picks member 1001. Each test then opens a screen with the extras its caller would
 * send, acts on its views, and checks both the shown text and the rows the server stored. The
 * static helpers of ArchiveTest do the member choice, fragment and list lookups and table copies.
 * The prescription helpers must run in order: openPrescription, then addItem, then setDuration,
 * which works on the new top row.
 */
package com.health.rehabair.doctor;

import static com.health.rehabair.doctor.ArchiveTest.chooseMember;
import static com.health.rehabair.doctor.ArchiveTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.client.common.NoteActivity;
import com.health.client.common.archive.RiskEnterListActivity2;
import com.health.client.common.fragment.PrescriptionFragment;
import com.health.client.common.richtext.TaskPastRecordListActivity;
import com.health.rehabair.doctor.activity.MedicalRecordNewActivity;
import com.health.rehabair.doctor.activity.PrescriptionListAddAndEditActivity;
import com.health.rehabair.doctor.activity.PrescriptionParamEditNewActivity;
import com.health.rehabair.doctor.activity.SingleSelectServiceActivity;
import com.health.rehabair.doctor.engine.MyEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import stubserver.ClinicServer;

/**
 * The member archive, second part: the medical-record grid, past task
 * records and prescriptions, for member 1001 chosen as the member hub does.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivePrescriptionTest {
    private ClinicServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        // Each test gets its own server instance, started here and stopped in tearDown.
        server = ClinicServer.start(0);
        driver = new AppDriver(server);
        driver.login("13800000001");
        // chooseMember runs after login and sets the config's user info, so the config holds
        // member 1001 when later screens open.
        chooseMember(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View root(Activity screen) {
        // The decor view spans the whole window, so findViewById from it reaches the activity's
        // views and those of its fragments alike.
        return screen.getWindow().getDecorView();
    }

    private static String day(int daysAgo, String pattern) {
        // Dates are relative to the run day, so expectations follow the clock; e.g. day(1,
        // "yyyy-MM-dd") is yesterday in full form.
        return LocalDate.now().minusDays(daysAgo).format(java.time.format.DateTimeFormatter.ofPattern(pattern));
    }

    /** Lays the view out wide and tall enough that lists inside it bind all their rows. */
    private static String wideText(View view) {
        // EXACTLY specs force the 6000 by 3000 size whatever the layout params ask for, and layout
        // then gives the children bounds to bind into.
        view.measure(View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 6000, 3000);
        // Line breaks become "/", so a multi-line cell reads as one string such as
        // time/duration/name.
        return AppDriver.text(view).replace("\n", "/");
    }

    // ---------------------------------------------------------------- 8. medical-record grid

    @Test
    public void medicalRecordGridShowsTheWeeksCompletedItemsByDay() {
        final MedicalRecordNewActivity record = driver.open(MedicalRecordNewActivity.class, new Intent());
        final View grid = record.findViewById(R.id.content_container);
        driver.waitUntil("grid filled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No "min" shows until some day's entry has been bound, so this waits out the
                // grid's load.
                return wideText(grid).contains("min");
            }
        });
        String shown = wideText(grid);
        StringBuilder days = new StringBuilder();
        // Builds the seven day headers oldest first, six days ago down to today, joined by "||"
        // with none after the last.
        for (int i = 6; i >= 0; i--) {
            days.append(day(i, "MM-dd")).append(i == 0 ? "" : "||");
        }
        assertTrue(shown, shown.contains(days));
        assertTrue(shown, shown.contains("关节松动训练|上午||低频脉冲电治疗|下午"));
        // two days ago 14:00 with 李静 (20 min), yesterday 09:00 with 张明 (30 min); per-day totals in 15-min units
        assertTrue(shown, shown.contains("14:00/20min/ 李静") && shown.contains("09:00/30min/ 张明"));
        // The earlier day's entry must come first, matching the oldest-first column order.
        assertTrue(shown, shown.indexOf("14:00/20min/ 李静") < shown.indexOf("09:00/30min/ 张明"));
        // Seven per-day totals in header order: the 20 min entry two days ago counts as 1U, the 30
        // min entry yesterday as 2U, and every other day 0U.
        assertTrue(shown, shown.contains("0U||0U||0U||0U||1U||2U||0U"));
    }

    // ---------------------------------------------------------------- 9. past task records

    @Test
    public void pastRecordsListTheMembersTasksAndOpenTheirNotes() {
        // The member comes from the patient_id extra; the same screen is opened again below for
        // member 1004.
        TaskPastRecordListActivity past = driver.open(TaskPastRecordListActivity.class, new Intent().putExtra("patient_id", "1001"));
        RecyclerView rows = list(root(past), R.id.recycle_view_list);
        driver.waitForRow(rows, "低频脉冲电治疗");
        assertEquals(2, driver.rows(rows));
        // Row 0 must read yesterday's date with its 09:00 - 09:30 span and the item name.
        assertEquals(day(1, "yyyy-MM-dd") + " 09:00 - 09:30|关节松动训练|", AppDriver.text(driver.row(rows, 0)));
        driver.tapRow(rows, "关节松动训练");
        NoteActivity note = driver.nextActivity(past, NoteActivity.class);
        // The past-records list opens its note with flag 1; the summaries list in ArchiveTest
        // sends 3.
        assertEquals(1, note.getIntent().getIntExtra("flag", 0));
        assertEquals("关节松动训练", AppDriver.text(note.findViewById(R.id.tv_note_title)));
        assertEquals("左肩关节松动II级手法，活动度较前改善，无明显疼痛", AppDriver.text(note.findViewById(R.id.tv_note_content)));

        // member 1004 has none: the empty note shows
        TaskPastRecordListActivity none = driver.open(TaskPastRecordListActivity.class, new Intent().putExtra("patient_id", "1004"));
        final View empty = none.findViewById(R.id.tv_empty);
        driver.waitUntil("empty note", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waited for rather than asserted, since the list loads asynchronously like the
                // ones above.
                return empty.getVisibility() == View.VISIBLE;
            }
        });
    }

    // ---------------------------------------------------------------- 10. prescriptions

    /** From the archive's prescription tab to the editor of the member's only prescription, in edit mode. */
    private PrescriptionListAddAndEditActivity openPrescription() {
        while (shadowOf(driver.app).getNextStartedActivity() != null) {
            // screens started earlier (for a result) are still queued; the next one must come from here
        }
        // The archive is opened with the id extra 1 and its prescription tab fragment is looked up
        // among its fragments.
        RiskEnterListActivity2 archive = driver.open(RiskEnterListActivity2.class, new Intent().putExtra("id", 1));
        RecyclerView prescriptions = list(ArchiveTest.fragment(archive, PrescriptionFragment.class).getView(), R.id.recycle_list);
        // Matches on the item-count suffix, so it finds the row whatever the count is: 2 at first,
        // 3 after the first test's save.
        driver.waitForRow(prescriptions, "个服务项");
        driver.tapRow(prescriptions, "个服务项");
        PrescriptionListAddAndEditActivity edit = driver.nextActivity(archive, PrescriptionListAddAndEditActivity.class);
        // Waiting for an existing item row makes sure the editor's list has loaded before edit
        // mode is switched on.
        driver.waitForRow(list(root(edit), R.id.recycle_view_list), "低频脉冲电治疗");
        driver.titleTool(edit); // 编辑
        return edit;
    }

    /** The add control, 运动疗法 / the item in the single-select picker; waits for the new top row with its params. */
    private void addItem(final PrescriptionListAddAndEditActivity edit, String item) {
        final RecyclerView items = list(root(edit), R.id.recycle_view_list);
        // Row count before the add; the wait below needs exactly one more row.
        final int before = driver.rows(items);
        edit.findViewById(R.id.ll_add_service).performClick();
        SingleSelectServiceActivity picker = driver.nextForResult(edit, SingleSelectServiceActivity.class);
        RecyclerView regimens = list(root(picker), R.id.rv_select_two);
        driver.waitForRow(regimens, "运动疗法");
        driver.tapRow(regimens, "运动疗法");
        RecyclerView services = list(root(picker), R.id.rv_select_three);
        driver.waitForRow(services, item);
        driver.tapRow(services, item);
        // Delivers the picker's result back to the editor.
        driver.answer(edit, picker);
        driver.waitUntil("new item with its catalogue params", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = driver.row(items, 0);
                // "0 min" marks the new item, which has no duration yet, in row 0; setDuration
                // relies on added items landing at the top.
                return driver.rows(items) == before + 1 && row != null && AppDriver.text(row).contains("0 min");
            }
        });
    }

    /** The duration control of the top row: dose period and minutes on the two wheels. */
    private void setDuration(PrescriptionListAddAndEditActivity edit, String period, String minutes) {
        RecyclerView items = list(root(edit), R.id.recycle_view_list);
        // Only row 0 is touched, so this must follow addItem.
        driver.row(items, 0).findViewById(R.id.tv_service_duration_min).performClick();
        // Wheel 0 takes the dose period and wheel 1 the minutes; e.g. 每日两次 and 30 make the row
        // read "30min  bid".
        driver.spinWheel(0, period);
        driver.spinWheel(1, minutes);
        driver.clickInDialog(R.id.tv_confirm);
    }

    private void tapParam(RecyclerView params, String name) {
        // Finds the row by the parameter's name and clicks its value cell, which opens that
        // parameter's dialog.
        driver.row(params, driver.position(params, name)).findViewById(R.id.tv_param_value).performClick();
    }

    @Test
    public void prescriptionGetsANewItemWithItsParametersSet() {
        // what the member hub does when it opens: the range tree goes into the app's tables
        MyEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeAllShow(null);
        // The wait makes sure the range tree is held by the manager before the editor and its 治疗部位
        // picker open.
        driver.waitUntil("range tree", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyEngine.singleton().getPrescriptionMgr().getParamRangeAllInfo() != null;
            }
        });
        PrescriptionListAddAndEditActivity edit = openPrescription();
        RecyclerView items = list(root(edit), R.id.recycle_view_list);
        addItem(edit, "关节松动训练");
        setDuration(edit, "每日两次", "30");
        assertTrue(AppDriver.text(driver.row(items, 0)).contains("30min  bid"));

        // the item's parameters: a number, a range from the list, a leaf of the range tree
        driver.row(items, 0).findViewById(R.id.tv_edit_therapy_param).performClick();
        PrescriptionParamEditNewActivity params = driver.nextForResult(edit, PrescriptionParamEditNewActivity.class);
        RecyclerView therapy = list(root(params), R.id.rv_therapy_param);
        // Before any input, each parameter shows its name, 请输入 and its unit: 次 for 次数, none for
        // the other two.
        assertEquals("次数|请输入|次||手法分级|请输入|||治疗部位|请输入|||", AppDriver.text(therapy));
        tapParam(therapy, "次数");
        ((EditText) driver.dialogView().findViewById(R.id.editText)).setText("10");
        driver.clickInDialog("确定");
        tapParam(therapy, "手法分级");
        driver.spinWheel("II级");
        driver.clickInDialog(R.id.tv_confirm);
        tapParam(therapy, "治疗部位");
        driver.clickInDialog("右肩"); // 上肢 / 肩关节 are the first of their columns
        driver.clickInDialog(R.id.tv_confirm);
        assertEquals("次数|10|次||手法分级|II级|||治疗部位|右肩|||", AppDriver.text(therapy));
        // The title tool confirms the parameters, and answer returns them to the editor's row.
        driver.titleTool(params);
        driver.answer(edit, params);
        assertTrue(AppDriver.text(driver.row(items, 0)).contains("次数:|10次||手法分级:|II级||治疗部位:|右肩"));

        driver.titleTool(edit); // 完成
        driver.waitForToast("保存成功");
        assertTrue(edit.isFinishing());
        // The member's prescription is still the table's first row after the save and keeps id
        // 5001.
        JsonObject first = ArchiveTest.table(server, "prescriptions").get(0).getAsJsonObject();
        assertEquals("5001", first.get("id").getAsString());
        JsonArray saved = first.getAsJsonArray("itemList");
        // The two items it had before plus the new one, which is saved first, just as it was shown
        // on top.
        assertEquals(3, saved.size());
        JsonObject added = saved.get(0).getAsJsonObject();
        // Read as id/serviceDuration/period: service 3001, 30 minutes, and period 11 after 每日两次
        // was picked.
        assertEquals("3001/30/11", added.get("id").getAsString() + "/" + added.get("serviceDuration").getAsString()
                + "/" + added.get("period").getAsString());
        StringBuilder records = new StringBuilder();
        for (JsonElement e : added.getAsJsonArray("prescriptionItemParamList")) {
            records.append(e.getAsJsonObject().get("paramId").getAsString()).append('=')
                    .append(e.getAsJsonObject().get("record").getAsString()).append(' ');
        }
        // Each record is written as paramId=record plus a space, so the expected string ends with
        // one; 次数 keeps the typed 10, 治疗部位 its label, and 手法分级 a number rather than II级.
        assertEquals("101=10 109=1002 110=右肩 ", records.toString());

        // an item without a duration is refused with a tip; once it has one, 完成 saves.
        PrescriptionListAddAndEditActivity again = openPrescription();
        addItem(again, "关节松动训练");
        driver.titleTool(again); // 完成
        // The save is refused and the editor stays open, so the same item can get a duration and
        // 完成 can be pressed again.
        driver.waitForToast("请输入服务时长");
        setDuration(again, "每日一次", "20");
        driver.titleTool(again); // 完成
        driver.waitForToast("保存成功");
        // Three items from the first save plus this one make four.
        assertEquals(4, ArchiveTest.table(server, "prescriptions").get(0).getAsJsonObject().getAsJsonArray("itemList").size());
    }

    @Test
    public void aParameterSetTwiceIsSavedOnce() {
        PrescriptionListAddAndEditActivity edit = openPrescription();
        RecyclerView items = list(root(edit), R.id.recycle_view_list);
        addItem(edit, "关节松动训练");
        setDuration(edit, "每日两次", "30");
        driver.row(items, 0).findViewById(R.id.tv_edit_therapy_param).performClick();
        PrescriptionParamEditNewActivity params = driver.nextForResult(edit, PrescriptionParamEditNewActivity.class);
        RecyclerView therapy = list(root(params), R.id.rv_therapy_param);
        // 次数 is entered twice through the same dialog, 10 and then 12.
        for (String count : new String[]{"10", "12"}) {
            tapParam(therapy, "次数");
            ((EditText) driver.dialogView().findViewById(R.id.editText)).setText(count);
            driver.clickInDialog("确定");
        }
        driver.titleTool(params);
        driver.answer(edit, params);
        driver.titleTool(edit); // 完成
        driver.waitForToast("保存成功");
        JsonObject added = ArchiveTest.table(server, "prescriptions").get(0).getAsJsonObject().getAsJsonArray("itemList").get(0).getAsJsonObject();
        JsonArray records = added.getAsJsonArray("prescriptionItemParamList");
        // Only one record for 次数 is left, and it holds the later value 12.
        assertEquals(1, records.size());
        assertEquals("101=12", records.get(0).getAsJsonObject().get("paramId").getAsString() + "=" + records.get(0).getAsJsonObject().get("record").getAsString());
    }

    @Test
    public void aMemberWithoutAPrescriptionGetsAFirstOne() {
        chooseMember(server, "1007"); // 马德华 has none: the tab shows the add prompt
        RiskEnterListActivity2 archive = driver.open(RiskEnterListActivity2.class, new Intent().putExtra("id", 1));
        final View prompt = ArchiveTest.fragment(archive, PrescriptionFragment.class).getView().findViewById(R.id.ll_add_prescription);
        driver.waitUntil("add prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown also needs every parent to be visible, unlike ArchiveTest's check on the
                // view's own visibility.
                return prompt.isShown();
            }
        });
        prompt.performClick();
        PrescriptionListAddAndEditActivity add = driver.nextActivity(archive, PrescriptionListAddAndEditActivity.class);
        driver.titleTool(add); // 编辑
        addItem(add, "关节松动训练");
        setDuration(add, "每日一次", "20");
        driver.titleTool(add); // 完成
        driver.waitForToast("保存成功");
        JsonObject saved = null;
        // Scans the whole table and keeps the last row whose userId is 1007, which is the
        // prescription just made.
        for (JsonElement e : ArchiveTest.table(server, "prescriptions")) {
            if ("1007".equals(e.getAsJsonObject().get("userId").getAsString())) {
                saved = e.getAsJsonObject();
            }
        }
        JsonObject item = saved.getAsJsonArray("itemList").get(0).getAsJsonObject();
        // Service 3001 with 20 minutes and period 10 after 每日一次.
        assertEquals("3001/20/10", item.get("id").getAsString() + "/" + item.get("serviceDuration").getAsString()
                + "/" + item.get("period").getAsString());
    }
}
