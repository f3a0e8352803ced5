// Stand-in for the app's backend server: the doctor's workspace (home page and future plan), task
// detail / complete / revoke, the doctor's own profile changes (portrait, phone), hospital switch
// and the store's orders.
//
// Store (data() tables; appointments, tasks, occupancies belong to ScheduleApi, rehabPackages to
// ArchiveApi, dailyBills to MemberApi):
//   orders       {orderId, hospitalId (the store), userId, type (1 app, 2 WeChat), status (1 confirmed,
//                 2 paid, 3 delivered, 4 received, 5 completed, 6 closed), payWay (1 Alipay, 2 WeChat),
//                 paidAmount, orderTime, consignee, consigneePhone, consigneeAddress, descr,
//                 orderProductList [{stockId, sku, name, image, quantity, salePrice}]}
//   taskCharges  {taskId, userId, day, money, packageId, days, dose}: what a completion charged
//                 (a daily bill amount = the items' catalogue prices, a package day or dose), undone
//                 by a revoke.
// Status rules: complete = task 2 + appointment 3; revoke = task 4; cancel (ScheduleApi)
// = task 3 + appointment 5.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class WorkApi {
    static final String ORDERS = "orders";
    static final String CHARGES = "taskCharges";
    static final int TYPE_APPOINT = 1, TYPE_OCCUPY = 2;
    static final int TASK_NOSTART = 1, TASK_COMPLETE = 2, TASK_CANCEL = 3, TASK_UPDATING = 4;
    static final int APPOINT_COMPLETE = 3;
    static final int ORDER_CONFIRMED = 1, ORDER_PAID = 2, ORDER_DELIVERED = 3, ORDER_RECEIVED = 4, ORDER_COMPLETED = 5;
    static final String STATUS_WRONG = "E00016";
    static final String BOOKING_FINISHED = "E31009";

    private final ClinicServer s;
    private final ScheduleApi schedule;

    WorkApi(ClinicServer s) {
        this.s = s;
        this.schedule = new ScheduleApi(s);   // for its AppointInfo view and task items (its seed pass is idempotent)
        for (JsonElement e : s.table(ORDERS)) {
            JsonObject o = e.getAsJsonObject();
            String t = MemberApi.offsetStamp(o);
            if (t != null && !o.has("orderTime")) o.addProperty("orderTime", t);
        }
        for (JsonElement e : s.table(CHARGES)) {
            JsonObject c = e.getAsJsonObject();
            String t = MemberApi.offsetStamp(c);
            if (t != null && !c.has("day")) c.addProperty("day", t.substring(0, 10));
        }
    }

    void register() {
        s.on("/workspace/show", this::workspace);
        s.on("/workspace/future/show", this::future);
        s.on("/task/detail/get", r -> Reply.info(taskView(task(r.need("taskId")))));
        s.on("/task/complete", this::complete);
        s.on("/task/revoke", this::revoke);
        s.on("/task/item/param/show", this::itemParams);
        s.on("/task/item/show/by/items", this::itemsFilled);
        s.on("/booking/detail/get", this::bookingDetail);
        s.on("/doctor/head/portrait/update", this::portrait);
        s.on("/doctor/phone/update", this::phone);
        s.on("/hospital/doctor/show", this::hospitals);
        s.on("/account/change", this::switchHospital);
        s.on("/order/show", this::orders);
        s.on("/order/info/get", r -> Reply.info(orderView(order(r.need("orderId")))));
        s.on("/order/price/update", this::orderPrice);
        s.on("/order/status/delivered/update", r -> orderStep(r, ORDER_DELIVERED, ORDER_PAID));
        s.on("/order/status/completed/update", r -> orderStep(r, ORDER_COMPLETED, ORDER_DELIVERED, ORDER_RECEIVED));
    }

    // ---------------------------------------------------------------- workspace

    /**
     * startIndex? (last WorkspaceInfo id; absent = first page): 20 WorkspaceInfo of the logged-in
     * doctor up to today: type 1 = AppointInfo JSON (appointments at the doctor's current hospital,
     * cancelled ones too, each with userInfo and taskInfo{status, ...}), type 2 = OccupancyInfo JSON
     * (active). Today first, then older days; within a day by start time. updateTime = day + start.
     */
    private JsonObject workspace(Req r) {
        JsonObject d = r.doctor();
        String today = LocalDate.now().toString();
        List<JsonObject> all = entries(d, e -> MemberApi.nn(Json.str(e, "updateTime")).substring(0, 10).compareTo(today) <= 0, true);
        all.sort(Comparator.comparing((JsonObject o) -> Json.str(o, "updateTime").substring(0, 10)).reversed()
                .thenComparing(o -> Json.str(o, "updateTime"))
                .thenComparing(o -> Json.integer(o, "type", 0))
                .thenComparingLong(o -> ScheduleApi.num(Json.str(o, "id"))));
        return Reply.list(infos(MemberApi.page(all, "id", r.param("startIndex"), MemberApi.PAGE, o -> o.get("live").getAsBoolean())));
    }

    /**
     * doctorId? (default: logged-in doctor): WorkspaceInfo of the doctor's appointments (not
     * cancelled, current hospital) and active occupancies that start after now, soonest first.
     */
    private JsonObject future(Req r) {
        String doctorId = Json.isEmpty(r.param("doctorId")) ? Json.str(r.doctor(), "doctorId") : r.param("doctorId").trim();
        JsonObject d = s.doctor(doctorId);
        if (d == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        String now = LocalDateTime.now().format(MemberApi.TIME);
        List<JsonObject> all = entries(d, e -> Json.str(e, "updateTime").compareTo(now) > 0, false);
        all.sort(Comparator.comparing((JsonObject o) -> Json.str(o, "updateTime"))
                .thenComparing(o -> Json.integer(o, "type", 0))
                .thenComparingLong(o -> ScheduleApi.num(Json.str(o, "id"))));
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject o : all) if (o.get("live").getAsBoolean()) live.add(o);
        return Reply.list(infos(live));
    }

    /** Timeline rows of the doctor's appointments (at its current hospital) and occupancies passing when. */
    private List<JsonObject> entries(JsonObject d, java.util.function.Predicate<JsonObject> when, boolean cancelledLive) {
        String doctorId = Json.str(d, "doctorId");
        String hospitalId = Json.str(d, "hospitalId");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.table(ScheduleApi.APPOINTS)) {
            JsonObject a = e.getAsJsonObject();
            if (!ScheduleApi.eq(doctorId, Json.str(a, "doctorId")) || !ScheduleApi.eq(hospitalId, Json.str(a, "hospitalId"))) continue;
            boolean live = cancelledLive || Json.integer(a, "status", 1) != ScheduleApi.APPOINT_CANCEL;
            JsonObject row = MemberApi.entry(TYPE_APPOINT, a, "id", Json.str(a, "day") + " " + Json.str(a, "startTime"), live);
            if (when.test(row)) all.add(row);
        }
        for (JsonElement e : s.table(ScheduleApi.OCCUPANCIES)) {
            JsonObject o = e.getAsJsonObject();
            if (!ScheduleApi.eq(doctorId, Json.str(o, "doctorId"))) continue;
            boolean live = Json.integer(o, "status", ScheduleApi.OCCUPY_ACTIVE) != ScheduleApi.OCCUPY_CANCEL;
            JsonObject row = MemberApi.entry(TYPE_OCCUPY, o, "id", Json.str(o, "occupyDay") + " " + Json.str(o, "occupyStartTime"), live);
            if (when.test(row)) all.add(row);
        }
        return all;
    }

    private JsonArray infos(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject src = o.getAsJsonObject("src");
            if (Json.integer(o, "type", 0) == TYPE_APPOINT) {
                out.add(MemberApi.workspaceInfo(o, MemberApi.appointView(schedule, src), "com.jalvofen.health.core.domain.appoint.AppointInfo"));
            } else {
                JsonObject v = src.deepCopy();
                v.remove("status");
                out.add(MemberApi.workspaceInfo(o, v, "com.jalvofen.health.core.domain.occupancy.OccupancyInfo"));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- tasks

    /**
     * Body TaskInfo{id, startTime? (actual start "yyyy-MM-dd HH:mm[:ss]", default the booked start),
     * taskItemList? (default the task's own; each with serviceDuration, taskItemParamList),
     * taskPrepareList?, finishFlag? (default 1), notes?}. Refused: E00006 unknown task; E00009
     * appointment at another hospital than the doctor's current one; E31009 already complete;
     * E00016 cancelled (task 3 or appointment 5); E31019 when an item's duration is not positive,
     * the items' total exceeds the booked duration, or the actual start is not on the booked day
     * (or the end passes midnight). Effects: task status 2 (items timed one after another from the
     * start, endTime, serviceDuration), appointment status 3, the items' catalogue prices added to
     * the member's daily bill of that day, the member's running package one day (type 1, first
     * completion of the day) or one dose (type 2) down (status 2 at zero).
     */
    private JsonObject complete(Req r) {
        JsonObject in = r.body();
        JsonObject t = task(r.need(in, "id"));
        JsonObject a = appointOf(t);
        checkHospital(r, a);
        int st = Json.integer(t, "status", TASK_NOSTART);
        if (st == TASK_COMPLETE) throw new ApiError(BOOKING_FINISHED, "任务已完成");
        if (st == TASK_CANCEL || (a != null && Json.integer(a, "status", 1) == ScheduleApi.APPOINT_CANCEL)) {
            throw new ApiError(STATUS_WRONG, "预约已取消，不能执行");
        }
        JsonArray items = ScheduleApi.arr(in, "taskItemList");
        if (items == null || items.size() == 0) items = ScheduleApi.arr(t, "taskItemList");
        if (items == null || items.size() == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: taskItemList");
        int total = 0;
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            JsonObject cat = s.find("rehabItems", "id", ScheduleApi.firstNonEmpty(Json.str(it, "rehabItemId"), Json.str(it, "id")));
            int dur = Json.integer(it, "serviceDuration", Json.integer(cat, "serviceDuration", 0));
            if (dur <= 0) throw new ApiError(ScheduleApi.DURATION_INVALID, "服务时长不合法: " + MemberApi.nn(ScheduleApi.firstNonEmpty(Json.str(it, "name"), Json.str(cat, "name"))));
            total += dur;
        }
        String day = a != null ? Json.str(a, "day") : MemberApi.nn(Json.str(t, "startTime")).substring(0, 10);
        int booked = a != null ? Json.integer(a, "duration", 0) : Json.integer(t, "serviceDuration", total);
        if (total > booked) {
            throw new ApiError(ScheduleApi.DURATION_INVALID, "服务时长总和(" + total + "分钟)超过预约时长(" + booked + "分钟)");
        }
        String startIn = Json.str(in, "startTime");
        LocalDateTime start = parseStart(Json.isEmpty(startIn) ? (a != null ? day + " " + Json.str(a, "startTime") : Json.str(t, "startTime")) : startIn);
        if (!start.toLocalDate().toString().equals(day)) throw new ApiError(ScheduleApi.DURATION_INVALID, "开始时间不在预约当天(" + day + ")");
        if (!start.plusMinutes(total).toLocalDate().toString().equals(day)) throw new ApiError(ScheduleApi.DURATION_INVALID, "服务结束时间超过当天");

        JsonArray stored = schedule.taskItems(items, t, a != null ? a : t);
        LocalDateTime at = start;
        for (JsonElement e : stored) {
            JsonObject it = e.getAsJsonObject();
            JsonObject cat = s.find("rehabItems", "id", Json.str(it, "id"));
            int dur = Json.integer(it, "serviceDuration", Json.integer(cat, "serviceDuration", 0));
            it.addProperty("serviceDuration", dur);
            it.addProperty("startTime", at.format(MemberApi.TIME));
            at = at.plusMinutes(dur);
            it.addProperty("endTime", at.format(MemberApi.TIME));
        }
        t.add("taskItemList", stored);
        t.addProperty("startTime", start.format(MemberApi.TIME));
        t.addProperty("endTime", at.format(MemberApi.TIME));
        t.addProperty("serviceDuration", total);
        t.addProperty("status", TASK_COMPLETE);
        t.addProperty("finishFlag", Json.integer(in, "finishFlag", 1));
        if (ScheduleApi.arr(in, "taskPrepareList") != null) t.add("taskPrepareList", in.getAsJsonArray("taskPrepareList").deepCopy());
        if (in.has("notes") && !in.get("notes").isJsonNull()) t.addProperty("notes", MemberApi.nn(Json.str(in, "notes")));
        if (!Json.isEmpty(Json.str(in, "rehabPackageId"))) t.addProperty("rehabPackageId", Json.str(in, "rehabPackageId"));
        t.addProperty("modifiedTime", MemberApi.now());
        if (a != null) {
            a.addProperty("status", APPOINT_COMPLETE);
            a.addProperty("modifierName", Json.str(r.doctor(), "name"));
            a.addProperty("modifiedTime", MemberApi.now());
        }
        charge(t, a, day);
        return Reply.ok();
    }

    /**
     * Body TaskInfo{id, ...}: a completed task (status 2) goes to 4 (updating, to be executed
     * again) and what its completion charged is undone; E00016 for any other status, E00009 for
     * another hospital's appointment.
     */
    private JsonObject revoke(Req r) {
        JsonObject t = task(r.need(r.body(), "id"));
        checkHospital(r, appointOf(t));
        if (Json.integer(t, "status", TASK_NOSTART) != TASK_COMPLETE) throw new ApiError(STATUS_WRONG, "只有已完成的任务可以撤销");
        t.addProperty("status", TASK_UPDATING);
        t.addProperty("modifiedTime", MemberApi.now());
        uncharge(Json.str(t, "id"));
        return Reply.ok();
    }

    private void charge(JsonObject t, JsonObject a, String day) {
        String userId = ScheduleApi.firstNonEmpty(Json.str(t, "userId"), Json.str(a, "userId"));
        if (userId == null) return;
        double money = 0;
        for (JsonElement e : t.getAsJsonArray("taskItemList")) {
            JsonObject cat = s.find("rehabItems", "id", Json.str(e.getAsJsonObject(), "id"));
            money += MemberApi.money(Json.str(cat, "price"));
        }
        JsonObject c = new JsonObject();
        c.addProperty("taskId", Json.str(t, "id"));
        c.addProperty("userId", userId);
        c.addProperty("day", day);
        c.addProperty("money", MemberApi.fmt(money));
        if (money > 0) MemberApi.addBill(s, userId, day, money);
        JsonObject p = runningPackage(t, userId);
        if (p != null) {
            c.addProperty("packageId", Json.str(p, "id"));
            int days = Json.integer(p, "type", 1) == 1 && !completedOn(userId, day, Json.str(t, "id")) ? 1 : 0;
            int dose = Json.integer(p, "type", 1) == 2 ? 1 : 0;
            c.addProperty("days", days);
            c.addProperty("dose", dose);
            p.addProperty("surplusCureDays", Math.max(0, Json.integer(p, "surplusCureDays", 0) - days));
            p.addProperty("surplusCureDose", Math.max(0, Json.integer(p, "surplusCureDose", 0) - dose));
            boolean used = Json.integer(p, "type", 1) == 1 ? Json.integer(p, "surplusCureDays", 0) == 0 : Json.integer(p, "surplusCureDose", 0) == 0;
            if (used) p.addProperty("status", ArchiveApi.PKG_COMPLETE);
            p.addProperty("modifiedTime", MemberApi.now());
        }
        s.table(CHARGES).add(c);
    }

    private void uncharge(String taskId) {
        JsonArray charges = s.table(CHARGES);
        for (int i = charges.size() - 1; i >= 0; i--) {
            JsonObject c = charges.get(i).getAsJsonObject();
            if (!taskId.equals(Json.str(c, "taskId"))) continue;
            double money = MemberApi.money(Json.str(c, "money"));
            if (money > 0) {
                JsonObject bill = MemberApi.addBill(s, Json.str(c, "userId"), Json.str(c, "day"), -money);
                if (MemberApi.money(Json.str(bill, "money")) <= 0) removeIdentical(MemberApi.BILLS, bill);
            }
            JsonObject p = s.find(ArchiveApi.PACKAGES, "id", Json.str(c, "packageId"));
            if (p != null) {
                p.addProperty("surplusCureDays", Json.integer(p, "surplusCureDays", 0) + Json.integer(c, "days", 0));
                p.addProperty("surplusCureDose", Json.integer(p, "surplusCureDose", 0) + Json.integer(c, "dose", 0));
                if (Json.integer(p, "status", 0) == ArchiveApi.PKG_COMPLETE) p.addProperty("status", ArchiveApi.PKG_STARTING);
                p.addProperty("modifiedTime", MemberApi.now());
            }
            charges.remove(i);
        }
    }

    /** The task's rehabPackageId package, else the member's running one (status 1), or null. */
    private JsonObject runningPackage(JsonObject t, String userId) {
        JsonObject p = s.find(ArchiveApi.PACKAGES, "id", Json.str(t, "rehabPackageId"));
        if (p != null) return p;
        for (JsonElement e : s.table(ArchiveApi.PACKAGES)) {
            JsonObject x = e.getAsJsonObject();
            if (userId.equals(Json.str(x, "userId")) && Json.integer(x, "status", 0) == ArchiveApi.PKG_STARTING) return x;
        }
        return null;
    }

    /** True when another task of the member on that day was charged a package day already. */
    private boolean completedOn(String userId, String day, String exceptTaskId) {
        for (JsonElement e : s.table(CHARGES)) {
            JsonObject c = e.getAsJsonObject();
            if (userId.equals(Json.str(c, "userId")) && day.equals(Json.str(c, "day")) && !exceptTaskId.equals(Json.str(c, "taskId"))
                    && Json.integer(c, "days", 0) > 0) return true;
        }
        return false;
    }

    private void checkHospital(Req r, JsonObject a) {
        if (a != null && !ScheduleApi.eq(Json.str(a, "hospitalId"), Json.str(r.doctor(), "hospitalId"))) {
            throw new ApiError(MemberApi.DENIED, "没有权限");
        }
    }

    private static LocalDateTime parseStart(String v) {
        String x = MemberApi.nn(v).trim().replace('T', ' ');
        if (x.length() == 16) x += ":00";
        try {
            return LocalDateTime.parse(x, MemberApi.TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError(MemberApi.BAD_PARAM, "时间格式不正确: " + v);
        }
    }

    /** taskItemId: the TaskItemInfo with paramList/deviceList/sportList filled from the catalogue. */
    private JsonObject itemParams(Req r) {
        String id = r.need("taskItemId");
        for (JsonElement e : s.table(ScheduleApi.TASKS)) {
            JsonArray items = ScheduleApi.arr(e.getAsJsonObject(), "taskItemList");
            if (items == null) continue;
            for (JsonElement x : items) {
                if (id.equals(Json.str(x.getAsJsonObject(), "taskItemId"))) return Reply.info(filled(x.getAsJsonObject()));
            }
        }
        throw new ApiError(Reply.NOT_EXIST, "任务项不存在");
    }

    /** Body List<TaskItemInfo>: the same items, in order, filled as in itemParams. */
    private JsonObject itemsFilled(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.bodyList()) {
            if (e.isJsonObject()) out.add(filled(e.getAsJsonObject()));
        }
        return Reply.list(out);
    }

    /**
     * A copy of a TaskItemInfo: names/durations and paramList, deviceList, sportList from the
     * prescription item (prescriptionItemId) or the rehab catalogue (rehabItemId / id) when it has
     * none; taskItemParamList from the prescription item's params when empty; never-null lists.
     */
    private JsonObject filled(JsonObject in) {
        JsonObject it = in.deepCopy();
        JsonObject pre = prescriptionItem(Json.str(it, "prescriptionItemId"));
        String rehabId = ScheduleApi.firstNonEmpty(Json.str(it, "rehabItemId"), Json.str(it, "id"), Json.str(pre, "id"));
        JsonObject cat = s.find("rehabItems", "id", rehabId);
        for (JsonObject src : new JsonObject[]{pre, cat}) {
            if (src == null) continue;
            for (String k : new String[]{"name", "categoryId", "categoryName", "regimenId", "regimenName", "serviceDuration", "site", "paramList", "deviceList", "sportList"}) {
                JsonElement v = it.get(k);
                boolean empty = v == null || v.isJsonNull() || (v.isJsonArray() && v.getAsJsonArray().size() == 0);
                if (empty && src.has(k) && !src.get(k).isJsonNull()) it.add(k, src.get(k).deepCopy());
            }
        }
        if (rehabId != null && Json.isEmpty(Json.str(it, "id"))) it.addProperty("id", rehabId);
        JsonArray params = ScheduleApi.arr(it, "taskItemParamList");
        if ((params == null || params.size() == 0) && ScheduleApi.arr(pre, "prescriptionItemParamList") != null) {
            params = new JsonArray();
            for (JsonElement e : pre.getAsJsonArray("prescriptionItemParamList")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject q = new JsonObject();
                for (String k : new String[]{"id", "paramId", "type", "record", "sequence"}) if (p.has(k)) q.add(k, p.get(k));
                params.add(q);
            }
        }
        it.add("taskItemParamList", params == null ? new JsonArray() : params);
        for (String k : new String[]{"paramList", "deviceList", "sportList"}) if (ScheduleApi.arr(it, k) == null) it.add(k, new JsonArray());
        return it;
    }

    private JsonObject prescriptionItem(String prescriptionItemId) {
        if (Json.isEmpty(prescriptionItemId)) return null;
        for (JsonElement e : s.table(ArchiveApi.PRESCRIPTIONS)) {
            JsonArray items = ScheduleApi.arr(e.getAsJsonObject(), "itemList");
            if (items == null) continue;
            for (JsonElement x : items) {
                if (prescriptionItemId.trim().equals(Json.str(x.getAsJsonObject(), "prescriptionItemId"))) return x.getAsJsonObject();
            }
        }
        return null;
    }

    /** The task with its items filled (see filled), notes never null. */
    private JsonObject taskView(JsonObject t) {
        JsonObject v = t.deepCopy();
        JsonArray items = new JsonArray();
        JsonArray own = ScheduleApi.arr(t, "taskItemList");
        if (own != null) for (JsonElement e : own) items.add(filled(e.getAsJsonObject()));
        v.add("taskItemList", items);
        if (!v.has("notes")) v.addProperty("notes", "");
        if (ScheduleApi.arr(v, "taskPrepareList") == null) v.add("taskPrepareList", new JsonArray());
        return v;
    }

    /** bookingId: RehabPlan{bookingInfo (the appointment with the booking-family aliases), taskInfo}. */
    private JsonObject bookingDetail(Req r) {
        JsonObject a = s.find(ScheduleApi.APPOINTS, "id", r.need("bookingId"));
        if (a == null) throw new ApiError(ScheduleApi.NOT_EXIST, "预约不存在");
        JsonObject plan = new JsonObject();
        plan.add("bookingInfo", MemberApi.appointView(schedule, a));
        JsonObject t = s.find(ScheduleApi.TASKS, "id", Json.str(a, "taskId"));
        if (t != null) plan.add("taskInfo", taskView(t));
        return Reply.info(plan);
    }

    private JsonObject task(String id) {
        JsonObject t = s.find(ScheduleApi.TASKS, "id", id);
        if (t == null) throw new ApiError(Reply.NOT_EXIST, "任务不存在");
        return t;
    }

    private JsonObject appointOf(JsonObject t) {
        JsonObject a = s.find(ScheduleApi.APPOINTS, "id", Json.str(t, "bookingId"));
        return a != null ? a : s.find(ScheduleApi.APPOINTS, "taskId", Json.str(t, "id"));
    }

    // ---------------------------------------------------------------- the doctor's profile

    /** Body HeadPortraitParam{portrait}: the logged-in doctor's portrait URL (E00003 when empty). */
    private JsonObject portrait(Req r) {
        String url = r.need(r.body(), "portrait");
        r.doctor().addProperty("portrait", url);
        return Reply.ok();
    }

    /**
     * Body PhoneParam{zoneCode, phone, checkCode, uid}: phone ^1[3-9]\d{9}$ (E00002), uid (when
     * sent) the logged-in doctor (E00009), not any doctor's phone yet (E00007), checkCode the latest
     * one /account/code/send issued for the new phone (E00010; E00003 when missing).
     */
    private JsonObject phone(Req r) {
        JsonObject in = r.body();
        JsonObject d = r.doctor();
        String phone = r.need(in, "phone");
        if (!MemberApi.PHONE.matcher(phone).matches()) throw new ApiError(MemberApi.BAD_PARAM, "手机号格式不正确");
        if (!Json.isEmpty(Json.str(in, "uid")) && !ScheduleApi.eq(Json.str(in, "uid"), Json.str(d, "doctorId"))) {
            throw new ApiError(MemberApi.DENIED, "没有权限");
        }
        if (s.doctorByPhone(phone) != null) throw new ApiError(Reply.EXIST, "该手机号已被使用");
        String code = r.need(in, "checkCode");
        if (!s.consumeCode(phone, code)) throw new ApiError(Reply.CODE_WRONG, "验证码不正确");
        d.addProperty("phone", phone);
        d.addProperty("zoneCode", Json.isEmpty(Json.str(in, "zoneCode")) ? "86" : Json.str(in, "zoneCode").trim());
        return Reply.ok();
    }

    /** HospitalInfo{id (a number), name} of every hospital the doctor works at (hospitalIds order; the current one first when not listed). */
    private JsonObject hospitals(Req r) {
        JsonObject d = r.doctor();
        List<String> ids = new ArrayList<>();
        JsonArray hs = ScheduleApi.arr(d, "hospitalIds");
        if (hs != null) for (JsonElement e : hs) if (!ids.contains(e.getAsString())) ids.add(e.getAsString());
        if (!ids.contains(Json.str(d, "hospitalId"))) ids.add(0, Json.str(d, "hospitalId"));
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject h = s.hospital(id);
            if (h == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.integer(h, "id", 0));
            o.addProperty("name", Json.str(h, "name"));
            out.add(o);
        }
        return Reply.list(out);
    }

    /**
     * Body HospitalInfo{id, name}: the doctor's current hospital becomes id (E00003 missing, E00006
     * unknown, E00009 not one of the doctor's hospitals). Every list that follows the current
     * hospital (members, workspace, day grids, orders) follows it.
     */
    private JsonObject switchHospital(Req r) {
        JsonObject d = r.doctor();
        String id = r.need(r.body(), "id");
        JsonObject h = s.hospital(id);
        if (h == null) throw new ApiError(Reply.NOT_EXIST, "医院不存在");
        boolean mine = ScheduleApi.eq(id, Json.str(d, "hospitalId"));
        JsonArray hs = ScheduleApi.arr(d, "hospitalIds");
        if (hs != null) for (JsonElement e : hs) mine |= ScheduleApi.eq(id, e.getAsString());
        if (!mine) throw new ApiError(MemberApi.DENIED, "没有该医院的权限");
        d.addProperty("hospitalId", Json.str(h, "id"));
        JsonObject o = Reply.ok();
        o.addProperty("descr", "已切换到" + Json.str(h, "name"));
        return o;
    }

    // ---------------------------------------------------------------- orders

    /** startIndex? (last orderId): 20 OrderInfo of the doctor's current hospital's store, newest first. */
    private JsonObject orders(Req r) {
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table(ORDERS)) {
            JsonObject o = e.getAsJsonObject();
            if (ScheduleApi.eq(hospitalId, Json.str(o, "hospitalId"))) list.add(o);
        }
        list.sort(Comparator.comparing((JsonObject o) -> MemberApi.nn(Json.str(o, "orderTime"))).reversed()
                .thenComparing(Comparator.comparingLong((JsonObject o) -> ScheduleApi.num(Json.str(o, "orderId"))).reversed()));
        JsonArray out = new JsonArray();
        for (JsonObject o : MemberApi.page(list, "orderId", r.param("startIndex"), MemberApi.PAGE, null)) out.add(orderView(o));
        return Reply.list(out);
    }

    /**
     * Body OrderInfo{orderId, orderProductList [{stockId, salePrice}]}: only an unpaid order (status
     * 1, else E00016); each listed stockId's salePrice (> 0, else E00002; unknown stockId E00006)
     * changes, and paidAmount becomes the sum of salePrice * quantity.
     */
    private JsonObject orderPrice(Req r) {
        JsonObject in = r.body();
        JsonObject o = order(r.need(in, "orderId"));
        if (Json.integer(o, "status", 0) != ORDER_CONFIRMED) throw new ApiError(STATUS_WRONG, "订单已支付，不能改价");
        JsonArray products = ScheduleApi.arr(in, "orderProductList");
        if (products == null || products.size() == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: orderProductList");
        JsonArray own = o.getAsJsonArray("orderProductList");
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            String stockId = r.need(p, "stockId");
            double price = MemberApi.money(Json.str(p, "salePrice"));
            if (price <= 0) throw new ApiError(MemberApi.BAD_PARAM, "价格无效: " + Json.str(p, "salePrice"));
            boolean found = false;
            for (JsonElement x : own) found |= stockId.equals(Json.str(x.getAsJsonObject(), "stockId"));
            if (!found) throw new ApiError(Reply.NOT_EXIST, "商品不在订单中: " + stockId);
        }
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement x : own) {
                if (Json.str(p, "stockId").trim().equals(Json.str(x.getAsJsonObject(), "stockId"))) {
                    x.getAsJsonObject().addProperty("salePrice", Double.parseDouble(MemberApi.fmt(MemberApi.money(Json.str(p, "salePrice")))));
                }
            }
        }
        double sum = 0;
        for (JsonElement x : own) sum += MemberApi.money(Json.str(x.getAsJsonObject(), "salePrice")) * Json.integer(x.getAsJsonObject(), "quantity", 1);
        o.addProperty("paidAmount", Double.parseDouble(MemberApi.fmt(sum)));
        return Reply.ok();
    }

    /** Body OrderInfo{orderId}: moves the order to status to when it is in one of from (else E00016). */
    private JsonObject orderStep(Req r, int to, int... from) {
        JsonObject o = order(r.need(r.body(), "orderId"));
        int st = Json.integer(o, "status", 0);
        boolean ok = false;
        for (int f : from) ok |= st == f;
        if (!ok) throw new ApiError(STATUS_WRONG, "订单状态(" + st + ")不能变为" + to);
        o.addProperty("status", to);
        o.addProperty("modifiedTime", MemberApi.now());
        return Reply.ok();
    }

    private JsonObject order(String orderId) {
        JsonObject o = s.find(ORDERS, "orderId", orderId);
        if (o == null) throw new ApiError(Reply.NOT_EXIST, "订单不存在");
        return o;
    }

    /** OrderInfo: the stored order plus userInfo (with imUserId). */
    private JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject m = s.find(MemberApi.MEMBERS, "userId", Json.str(o, "userId"));
        if (m != null) v.add("userInfo", MemberApi.memberView(m));
        return v;
    }

    private void removeIdentical(String table, JsonObject row) {
        JsonArray t = s.table(table);
        for (int i = t.size() - 1; i >= 0; i--) if (t.get(i) == row) t.remove(i);
    }
}
