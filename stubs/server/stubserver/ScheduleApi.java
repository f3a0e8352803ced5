// Stand-in for the app's backend server: schedule grids, appointments (the "appoint" and the old
// "booking" families share one store), occupancy blocks and the task items of appointments.
//
// Store (data() tables):
//   appointments  {id, userId, doctorId, doctorName, hospitalId, day "yyyy-MM-dd", startTime/endTime
//                  "HH:mm:ss", duration (min), type, status (1 nostart .. 3 complete, 5 cancel),
//                  forcedFlag, descr, reason, modifierName, taskId, createdTime, modifiedTime}
//   tasks         {id, bookingId, userId, doctorId, startTime/endTime "yyyy-MM-dd HH:mm:ss",
//                  serviceDuration, status (1 nostart, 2 complete, 3 cancel), finishFlag, rehabPackageId,
//                  taskItemList [TaskItemInfo: id = rehab item id, taskItemId = own id, ...]}
//   occupancies   {id, doctorId, type 1-7, occupyDay, occupyStartTime, occupyEndTime, occupyDuration,
//                  descr, status (1 active, 2 cancelled)}
//   scheduleTemplates {doctorId, hospitalId, weekdays [1=Mon..7=Sun], amPeriodTime, pmPeriodTime}
//   scheduleWindow {pastDays, futureDays}: the "nearest" window around today.
// Seed rows may give "dayOffset" (days from today) instead of a day; it is turned into a date
// when the server starts (normalizeSeed).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ScheduleApi {
    static final String APPOINTS = "appointments";
    static final String TASKS = "tasks";
    static final String OCCUPANCIES = "occupancies";
    static final int APPOINT_NOSTART = 1;
    static final int APPOINT_CANCEL = 5;
    static final int TASK_NOSTART = 1;
    static final int TASK_CANCEL = 3;
    static final int OCCUPY_ACTIVE = 1;
    static final int OCCUPY_CANCEL = 2;
    static final String TIME_OCCUPIED = "E31007";
    static final String TIME_USED = "E31012";
    static final String NOT_EXIST = "E31004";
    static final String DURATION_INVALID = "E31019";

    private final ClinicServer s;

    ScheduleApi(ClinicServer s) {
        this.s = s;
        normalizeSeed(s);
    }

    void register() {
        s.on("/schedule/doctor/show", this::doctorSchedule);
        s.on("/schedule/work/rest/show", r -> Reply.info(workRest(s, Json.str(r.doctor(), "doctorId"))));
        s.on("/appoint/doctor/nearest/show", this::doctorNearest);
        s.on("/appoint/hospital/user/day/show", this::hospitalDay);
        s.on("/appoint/user/nearest/show", this::userNearest);
        s.on("/appoint/sign/user/day/show", this::signedDay);
        s.on("/appoint/detail/get", r -> Reply.info(view(existing(r.need("appointId"), true))));
        s.on("/appoint/add", r -> add(r, r.body()));
        s.on("/appoint/update", r -> update(r, r.body()));
        s.on("/appoint/cancel", r -> cancel(r, r.body()));
        s.on("/appoint/batch/copy", this::batchCopy);
        s.on("/appoint/day/copy", this::dayCopy);
        s.on("/booking/add", r -> add(r, fromBooking(r.body())));
        s.on("/booking/update", r -> update(r, fromBooking(r.body())));
        s.on("/booking/cancel", r -> cancel(r, r.body()));
        s.on("/occupancy/doctor/nearest/show", this::occupancyNearest);
        s.on("/occupancy/add", r -> saveOccupancy(r, false));
        s.on("/occupancy/update", r -> saveOccupancy(r, true));
        s.on("/occupancy/cancel", this::cancelOccupancy);
        s.on("/task/item/show", this::taskItems);
        s.on("/task/item/device/nearest/show", this::deviceNearest);
        s.on("/prescription/item/show/by/appoint", this::prescriptionItems);
    }

    // ---------------------------------------------------------------- schedule

    /** SchedulesRes{workRestInfo, scheduleList: one SchedulesInfo per working day of the window}. */
    private JsonObject doctorSchedule(Req r) {
        String doctorId = doctorParam(r);
        JsonObject o = Reply.ok();
        o.add("workRestInfo", workRest(s, doctorId));
        JsonArray list = new JsonArray();
        LocalDate[] w = window(s);
        for (LocalDate d = w[0]; !d.isAfter(w[1]); d = d.plusDays(1)) {
            JsonObject t = scheduleOf(s, doctorId, d);
            if (t == null) continue;
            JsonObject day = new JsonObject();
            day.addProperty("day", d.toString());
            day.addProperty("hospitalId", Json.integer(t, "hospitalId", 0));
            day.addProperty("amPeriodTime", nn(Json.str(t, "amPeriodTime")));
            day.addProperty("pmPeriodTime", nn(Json.str(t, "pmPeriodTime")));
            list.add(day);
        }
        o.add("scheduleList", list);
        return o;
    }

    /** The doctor's WorkRestInfo {amStartTime, amEndTime, pmStartTime, pmEndTime, intervalTime}. */
    static JsonObject workRest(ClinicServer s, String doctorId) {
        JsonObject w = s.find("workRests", "doctorId", doctorId);
        if (w == null) throw new ApiError(Reply.NOT_EXIST, "医生未设置作息时间");
        JsonObject o = w.deepCopy();
        o.addProperty("intervalTime", Json.integer(w, "intervalTime", 15));
        return o;
    }

    static int interval(ClinicServer s, String doctorId) {
        JsonObject w = s.find("workRests", "doctorId", doctorId);
        return Math.max(1, Json.integer(w, "intervalTime", 15));
    }

    /** The schedule template row of the doctor that covers the date's weekday, or null (rest day). */
    static JsonObject scheduleOf(ClinicServer s, String doctorId, LocalDate d) {
        int wd = d.getDayOfWeek().getValue();
        for (JsonElement e : s.table("scheduleTemplates")) {
            JsonObject t = e.getAsJsonObject();
            if (!eq(doctorId, Json.str(t, "doctorId")) || !t.has("weekdays")) continue;
            for (JsonElement x : t.getAsJsonArray("weekdays")) {
                if (x.getAsInt() == wd) return t;
            }
        }
        return null;
    }

    /** True when [start, start+duration) lies inside the am or pm period of the doctor's day at hospitalId. */
    static boolean scheduledAt(ClinicServer s, String doctorId, String hospitalId, LocalDate d, int start, int duration) {
        JsonObject t = scheduleOf(s, doctorId, d);
        if (t == null || (hospitalId != null && !eq(hospitalId, Json.str(t, "hospitalId")))) return false;
        return inPeriod(Json.str(t, "amPeriodTime"), start, duration) || inPeriod(Json.str(t, "pmPeriodTime"), start, duration);
    }

    private static boolean inPeriod(String period, int start, int duration) {
        if (Json.isEmpty(period) || !period.contains("-")) return false;
        String[] p = period.split("-");
        int a = minutes(p[0]), b = minutes(p[1]);
        return a >= 0 && b >= 0 && start >= a && start + duration <= b;
    }

    /** {first day, last day} of the "nearest" window: today - pastDays .. today + futureDays. */
    static LocalDate[] window(ClinicServer s) {
        JsonObject w = s.data().has("scheduleWindow") ? s.data().getAsJsonObject("scheduleWindow") : null;
        LocalDate today = LocalDate.now();
        return new LocalDate[]{today.minusDays(Json.integer(w, "pastDays", 0)), today.plusDays(Json.integer(w, "futureDays", 13))};
    }

    // ---------------------------------------------------------------- appointment lists

    private JsonObject doctorNearest(Req r) {
        String doctorId = doctorParam(r);
        LocalDate[] w = window(s);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : activeAppoints(s)) {
            LocalDate d = parseDay(Json.str(a, "day"));
            if (eq(doctorId, Json.str(a, "doctorId")) && d != null && !d.isBefore(w[0]) && !d.isAfter(w[1])) out.add(a);
        }
        return views(out);
    }

    /** day [+ doctorId]: the appointments of the logged-in doctor's hospital on that day. */
    private JsonObject hospitalDay(Req r) {
        String day = dayParam(r, "day");
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        String doctorId = r.param("doctorId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : activeAppoints(s)) {
            if (day.equals(Json.str(a, "day")) && eq(hospitalId, Json.str(a, "hospitalId"))
                    && (Json.isEmpty(doctorId) || eq(doctorId, Json.str(a, "doctorId")))) out.add(a);
        }
        return views(out);
    }

    /** userId: the member's appointments from today on. */
    private JsonObject userNearest(Req r) {
        String userId = r.need("userId");
        String today = LocalDate.now().toString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : activeAppoints(s)) {
            if (userId.equals(Json.str(a, "userId")) && nn(Json.str(a, "day")).compareTo(today) >= 0) out.add(a);
        }
        return views(out);
    }

    /** doctorId (default: logged-in doctor) + day: appointments of the members signed to that doctor. */
    private JsonObject signedDay(Req r) {
        String doctorId = doctorParam(r);
        String day = dayParam(r, "day");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : activeAppoints(s)) {
            JsonObject m = s.find("members", "userId", Json.str(a, "userId"));
            if (day.equals(Json.str(a, "day")) && m != null && eq(doctorId, Json.str(m, "doctorId"))) out.add(a);
        }
        return views(out);
    }

    private JsonObject views(List<JsonObject> list) {
        sort(list, "day", "startTime");
        JsonArray arr = new JsonArray();
        for (JsonObject a : list) arr.add(view(a));
        return Reply.list(arr);
    }

    /**
     * AppointInfo / MyAppointInfoNew as the app reads it: the stored row plus userInfo, taskInfo,
     * appointInfoId (= id), firstFlag (1 on the member's first appointment) and the booking-family
     * aliases bookDay, bookStartTime, bookEndTime, bookDuration, serviceDuration, bookingItemList.
     */
    JsonObject view(JsonObject a) {
        JsonObject v = a.deepCopy();
        String id = Json.str(a, "id");
        v.addProperty("appointInfoId", id);
        JsonObject m = s.find("members", "userId", Json.str(a, "userId"));
        if (m != null) v.add("userInfo", m.deepCopy());
        JsonObject t = s.find(TASKS, "id", Json.str(a, "taskId"));
        if (t != null) v.add("taskInfo", t.deepCopy());
        v.addProperty("firstFlag", isFirst(a) ? 1 : 0);
        v.addProperty("bookDay", Json.str(a, "day"));
        v.addProperty("bookStartTime", Json.str(a, "startTime"));
        v.addProperty("bookEndTime", Json.str(a, "endTime"));
        v.addProperty("bookDuration", Json.integer(a, "duration", 0));
        if (t != null) {
            v.addProperty("serviceDuration", Json.integer(t, "serviceDuration", 0));
            v.add("bookingItemList", t.get("taskItemList").deepCopy());
        }
        return v;
    }

    private boolean isFirst(JsonObject a) {
        String key = Json.str(a, "day") + " " + Json.str(a, "startTime");
        for (JsonObject o : activeAppoints(s)) {
            if (o != a && eq(Json.str(o, "userId"), Json.str(a, "userId"))
                    && (Json.str(o, "day") + " " + Json.str(o, "startTime")).compareTo(key) < 0) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- add / update / cancel

    /** Body AppointInfo (or a BookingInfo turned into one). info = the new appointment id. */
    private JsonObject add(Req r, JsonObject p) {
        JsonObject a = candidate(r, p, null);
        boolean forced = Json.integer(p, "forcedFlag", 0) == 1;
        String[] c = conflict(s, a, null);
        applyConflict(a, c, forced);
        JsonObject taskIn = obj(p, "taskInfo");
        store(r, a, taskIn);
        return Reply.info(Json.str(a, "id"));
    }

    /** Body AppointInfo with id; only the members sent change. Re-checks the rules without itself. */
    private JsonObject update(Req r, JsonObject p) {
        JsonObject old = existing(r.need(p, "id"), false);
        JsonObject a = candidate(r, p, old);
        boolean forced = Json.integer(p, "forcedFlag", Json.integer(old, "forcedFlag", 0)) == 1;
        applyConflict(a, conflict(s, a, Json.str(old, "id")), forced);
        for (String k : new String[]{"userId", "doctorId", "doctorName", "hospitalId", "day", "startTime",
                "endTime", "duration", "type", "descr", "forcedFlag"}) {
            if (a.has(k)) old.add(k, a.get(k));
        }
        old.addProperty("modifiedTime", now());
        old.addProperty("modifierName", Json.str(r.doctor(), "name"));
        JsonObject task = s.find(TASKS, "id", Json.str(old, "taskId"));
        JsonObject taskIn = obj(p, "taskInfo");
        if (task == null) {
            task = newTask(old);
            old.addProperty("taskId", Json.str(task, "id"));
        }
        fillTask(task, old, taskIn);
        return Reply.info(Json.str(old, "id"));
    }

    /** Body {id, reason}: status 5 (cancel), its task status 3. */
    private JsonObject cancel(Req r, JsonObject p) {
        JsonObject a = existing(r.need(p, "id"), true);
        if (Json.integer(a, "status", APPOINT_NOSTART) != APPOINT_CANCEL) {
            a.addProperty("status", APPOINT_CANCEL);
            if (!Json.isEmpty(Json.str(p, "reason"))) a.addProperty("reason", Json.str(p, "reason"));
            a.addProperty("modifierName", Json.str(r.doctor(), "name"));
            a.addProperty("modifiedTime", now());
            JsonObject t = s.find(TASKS, "id", Json.str(a, "taskId"));
            if (t != null) t.addProperty("status", TASK_CANCEL);
        }
        return Reply.ok();
    }

    /**
     * AppointTarget{appointInfo? (source; the grids whose targets carry their own member, duration
     * and tasks send none), targetAppointlist [{day, startTime, duration?, doctorId?, userId?,
     * taskInfo?, forcedFlag?}], targetDoctorId}: one copy per target slot, all or nothing.
     */
    private JsonObject batchCopy(Req r) {
        JsonObject t = r.body();
        JsonObject src = obj(t, "appointInfo");
        JsonObject base = src == null ? new JsonObject() : src.deepCopy();
        JsonObject stored = Json.isEmpty(Json.str(base, "id")) ? null : s.find(APPOINTS, "id", Json.str(base, "id"));
        if (stored != null) {
            for (String k : new String[]{"userId", "doctorId", "duration", "type", "descr"}) {
                if (!base.has(k) || base.get(k).isJsonNull()) base.add(k, stored.get(k));
            }
            JsonObject task = s.find(TASKS, "id", Json.str(stored, "taskId"));
            if (obj(base, "taskInfo") == null && task != null) base.add("taskInfo", task.deepCopy());
        }
        JsonArray targets = arr(t, "targetAppointlist");
        if (targets == null || targets.size() == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: targetAppointlist");
        List<JsonObject> made = new ArrayList<>();
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : targets) {
            JsonObject tg = e.getAsJsonObject();
            JsonObject p = base.deepCopy();
            p.remove("id");
            p.remove("endTime");
            for (String k : new String[]{"userId", "day", "startTime", "endTime", "duration", "type", "descr"}) {
                if (tg.has(k) && !tg.get(k).isJsonNull() && !Json.isEmpty(Json.str(tg, k))) p.add(k, tg.get(k));
            }
            if (tg.has("endTime") && !tg.has("duration")) p.remove("duration");
            String doctorId = firstNonEmpty(Json.str(tg, "doctorId"), Json.str(t, "targetDoctorId"), Json.str(base, "doctorId"));
            p.addProperty("doctorId", doctorId);
            p.remove("doctorName");
            JsonObject a = candidate(r, p, null);
            boolean forced = Json.integer(tg, "forcedFlag", 0) == 1;
            applyConflict(a, conflict(s, a, null, made), forced);
            made.add(a);
            JsonObject tin = obj(tg, "taskInfo");
            tasks.add(tin != null && arr(tin, "taskItemList") != null ? tin : obj(base, "taskInfo"));
        }
        JsonArray ids = new JsonArray();
        for (int i = 0; i < made.size(); i++) {
            store(r, made.get(i), tasks.get(i));
            ids.add(Json.str(made.get(i), "id"));
        }
        JsonObject o = Reply.info(ids);
        o.addProperty("descr", "已复制" + ids.size() + "条预约");
        return o;
    }

    /**
     * AppointTarget{appointInfo{doctorId, day}, targetDays [], copyType, targetDoctorId}: copies every
     * appointment of the doctor on that day to each target day. copyType 1 (NOCONFLICT) skips the
     * copies that would conflict; 2 (MERGE) adds overlapping copies as forced ones and skips only
     * slots blocked by an occupancy. info = {copied, skipped, ids}.
     */
    private JsonObject dayCopy(Req r) {
        JsonObject t = r.body();
        JsonObject src = obj(t, "appointInfo");
        if (src == null) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: appointInfo");
        String doctorId = firstNonEmpty(Json.str(src, "doctorId"), Json.str(r.doctor(), "doctorId"));
        String day = r.need(src, "day");
        if (parseDay(day) == null) throw new ApiError("E00002", "日期格式不正确: " + day);
        JsonArray days = arr(t, "targetDays");
        if (days == null || days.size() == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: targetDays");
        int copyType = Json.integer(t, "copyType", 0);
        if (copyType == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: copyType");
        if (copyType != 1 && copyType != 2) throw new ApiError("E00002", "copyType 无效: " + copyType);
        String targetDoctorId = firstNonEmpty(Json.str(t, "targetDoctorId"), doctorId);
        if (s.doctor(targetDoctorId) == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        List<JsonObject> sources = new ArrayList<>();
        for (JsonObject a : activeAppoints(s)) {
            if (day.equals(Json.str(a, "day")) && eq(doctorId, Json.str(a, "doctorId"))) sources.add(a);
        }
        sort(sources, "startTime", "id");
        int copied = 0, skipped = 0;
        JsonArray ids = new JsonArray();
        for (JsonElement de : days) {
            String target = de.getAsString();
            if (parseDay(target) == null) throw new ApiError("E00002", "日期格式不正确: " + target);
            for (JsonObject a : sources) {
                JsonObject p = new JsonObject();
                for (String k : new String[]{"userId", "startTime", "duration", "type", "descr"}) p.add(k, a.get(k));
                p.addProperty("day", target);
                p.addProperty("doctorId", targetDoctorId);
                JsonObject c = candidate(r, p, null);
                String[] conflict = conflict(s, c, null);
                if (conflict != null && (copyType == 1 || TIME_OCCUPIED.equals(conflict[0]))) {
                    skipped++;
                    continue;
                }
                c.addProperty("forcedFlag", conflict == null ? 0 : 1);
                store(r, c, s.find(TASKS, "id", Json.str(a, "taskId")));
                ids.add(Json.str(c, "id"));
                copied++;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("copied", copied);
        info.addProperty("skipped", skipped);
        info.add("ids", ids);
        JsonObject o = Reply.info(info);
        o.addProperty("descr", "已复制" + copied + "条预约，跳过" + skipped + "条");
        return o;
    }

    /**
     * Builds a new appointment row from a request body (members not sent come from old). Checks the
     * member, doctor, day, start time and duration; does not store it.
     */
    private JsonObject candidate(Req r, JsonObject p, JsonObject old) {
        JsonObject a = new JsonObject();
        String userId = firstNonEmpty(Json.str(p, "userId"), Json.str(old, "userId"));
        if (Json.isEmpty(userId)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: userId");
        JsonObject m = s.find("members", "userId", userId);
        if (m == null) throw new ApiError(Reply.NOT_EXIST, "会员不存在");
        String doctorId = firstNonEmpty(Json.str(p, "doctorId"), Json.str(old, "doctorId"), Json.str(r.doctor(), "doctorId"));
        JsonObject d = s.doctor(doctorId);
        if (d == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        String day = firstNonEmpty(Json.str(p, "day"), Json.str(old, "day"));
        if (Json.isEmpty(day)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: day");
        if (parseDay(day) == null) throw new ApiError("E00002", "日期格式不正确: " + day);
        String startStr = firstNonEmpty(Json.str(p, "startTime"), Json.str(old, "startTime"));
        if (Json.isEmpty(startStr)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: startTime");
        int start = minutes(startStr);
        if (start < 0) throw new ApiError("E00002", "时间格式不正确: " + startStr);
        int duration = Json.integer(p, "duration", -1);
        if (duration < 0 && !Json.isEmpty(Json.str(p, "endTime")) && minutes(Json.str(p, "endTime")) >= 0) {
            duration = minutes(Json.str(p, "endTime")) - start;
        }
        if (duration < 0 && old != null) duration = Json.integer(old, "duration", -1);
        if (duration == -1) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: duration");
        if (duration <= 0 || start + duration > 24 * 60) throw new ApiError(DURATION_INVALID, "预约时长不合法");
        a.addProperty("userId", userId);
        a.addProperty("doctorId", doctorId);
        a.addProperty("doctorName", Json.str(d, "name"));
        a.addProperty("hospitalId", Json.integer(d, "hospitalId", 0));
        a.addProperty("day", parseDay(day).toString());
        a.addProperty("startTime", hms(start));
        a.addProperty("endTime", hms(start + duration));
        a.addProperty("duration", duration);
        a.addProperty("type", Json.integer(p, "type", Json.integer(old, "type", Json.integer(m, "type", 1))));
        String descr = p.has("descr") ? Json.str(p, "descr") : Json.str(old, "descr");
        if (descr != null) a.addProperty("descr", descr);
        return a;
    }

    /** Throws the conflict unless it is E31012 and forced; sets forcedFlag (1 only when forced through). */
    private static void applyConflict(JsonObject a, String[] c, boolean forced) {
        if (c != null && (TIME_OCCUPIED.equals(c[0]) || !forced)) throw new ApiError(c[0], c[1]);
        a.addProperty("forcedFlag", c != null ? 1 : 0);
    }

    /**
     * The first rule the slot breaks, as {status, descr}, or null: E31007 when an active occupancy
     * of the doctor overlaps it; E31012 when the member, or the doctor, already has an appointment
     * (not cancelled) overlapping it. excludeId = the appointment being updated.
     */
    static String[] conflict(ClinicServer s, JsonObject a, String excludeId) {
        return conflict(s, a, excludeId, new ArrayList<JsonObject>());
    }

    static String[] conflict(ClinicServer s, JsonObject a, String excludeId, List<JsonObject> more) {
        String day = Json.str(a, "day"), doctorId = Json.str(a, "doctorId"), userId = Json.str(a, "userId");
        int start = minutes(Json.str(a, "startTime"));
        int end = start + Json.integer(a, "duration", 0);
        for (JsonObject o : activeOccupancies(s)) {
            if (eq(doctorId, Json.str(o, "doctorId")) && day.equals(Json.str(o, "occupyDay"))
                    && overlaps(start, end, minutes(Json.str(o, "occupyStartTime")), occupyEnd(o))) {
                return new String[]{TIME_OCCUPIED, "该时段已被占用(" + occupyName(Json.integer(o, "type", 7)) + ")"};
            }
        }
        List<JsonObject> all = activeAppoints(s);
        all.addAll(more);
        String[] doctorClash = null;
        for (JsonObject o : all) {
            if (eq(excludeId, Json.str(o, "id")) || !day.equals(Json.str(o, "day"))) continue;
            int os = minutes(Json.str(o, "startTime"));
            if (!overlaps(start, end, os, os + Json.integer(o, "duration", 0))) continue;
            if (eq(userId, Json.str(o, "userId"))) {
                return new String[]{TIME_USED, "该会员在此时间段已有预约(" + Json.str(o, "startTime").substring(0, 5) + ")"};
            }
            if (eq(doctorId, Json.str(o, "doctorId")) && doctorClash == null) {
                doctorClash = new String[]{TIME_USED, "该时间段已被其他会员预约"};
            }
        }
        return doctorClash;
    }

    /** Stores a checked candidate with a new id and its task (items from taskIn, a TaskInfo). */
    private void store(Req r, JsonObject a, JsonObject taskIn) {
        a.addProperty("id", nextId(s, APPOINTS, "id", 6001));
        a.addProperty("status", APPOINT_NOSTART);
        a.addProperty("createdTime", now());
        a.addProperty("modifiedTime", now());
        a.addProperty("modifierName", Json.str(r.doctor(), "name"));
        if (!a.has("forcedFlag")) a.addProperty("forcedFlag", 0);
        s.table(APPOINTS).add(a);
        JsonObject task = newTask(a);
        a.addProperty("taskId", Json.str(task, "id"));
        fillTask(task, a, taskIn);
    }

    private JsonObject newTask(JsonObject a) {
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId(s, TASKS, "id", 7001));
        t.addProperty("status", TASK_NOSTART);
        t.add("taskItemList", new JsonArray());
        s.table(TASKS).add(t);
        return t;
    }

    /** Sets the task's links and times from the appointment and, when given, its items from taskIn. */
    private void fillTask(JsonObject t, JsonObject a, JsonObject taskIn) {
        t.addProperty("bookingId", Json.str(a, "id"));
        t.addProperty("userId", Json.str(a, "userId"));
        t.addProperty("doctorId", Json.str(a, "doctorId"));
        t.addProperty("startTime", Json.str(a, "day") + " " + Json.str(a, "startTime"));
        t.addProperty("endTime", Json.str(a, "day") + " " + Json.str(a, "endTime"));
        if (taskIn != null) {
            if (!Json.isEmpty(Json.str(taskIn, "rehabPackageId"))) t.addProperty("rehabPackageId", Json.str(taskIn, "rehabPackageId"));
            JsonArray in = arr(taskIn, "taskItemList");
            if (in != null) t.add("taskItemList", taskItems(in, t, a));
            int sd = Json.integer(taskIn, "serviceDuration", -1);
            if (sd > 0) t.addProperty("serviceDuration", sd);
            else if (in != null) t.addProperty("serviceDuration", itemsDuration(t, Json.integer(a, "duration", 0)));
        }
        if (!t.has("serviceDuration")) t.addProperty("serviceDuration", itemsDuration(t, Json.integer(a, "duration", 0)));
    }

    /** Copies TaskItemInfo rows for task t: id = rehab item id, new taskItemId, names filled from the catalogue. */
    JsonArray taskItems(JsonArray in, JsonObject t, JsonObject a) {
        JsonArray out = new JsonArray();
        int seq = 1;
        for (JsonElement e : in) {
            if (!e.isJsonObject()) continue;
            JsonObject it = e.getAsJsonObject().deepCopy();
            String rehabId = firstNonEmpty(Json.str(it, "rehabItemId"), Json.str(it, "id"));
            JsonObject cat = s.find("rehabItems", "id", rehabId);
            if (cat != null) {
                for (String k : new String[]{"name", "categoryId", "categoryName", "regimenId", "regimenName", "serviceDuration", "site"}) {
                    if (!it.has(k) || it.get(k).isJsonNull()) it.add(k, cat.get(k));
                }
            }
            if (rehabId != null) {
                it.addProperty("id", rehabId);
                it.addProperty("rehabItemId", rehabId);
            }
            if (!ownItem(t, Json.str(it, "taskItemId"))) it.addProperty("taskItemId", nextItemId(s, out));
            it.addProperty("taskId", Json.str(t, "id"));
            it.addProperty("userId", Json.str(a, "userId"));
            it.addProperty("doctorName", Json.str(a, "doctorName"));
            if (!it.has("sequence") || it.get("sequence").isJsonNull()) it.addProperty("sequence", seq);
            seq++;
            out.add(it);
        }
        return out;
    }

    /** True when the task already holds an item with this taskItemId (an edit resending it). */
    private static boolean ownItem(JsonObject t, String taskItemId) {
        if (Json.isEmpty(taskItemId) || arr(t, "taskItemList") == null) return false;
        for (JsonElement e : t.getAsJsonArray("taskItemList")) {
            if (taskItemId.equals(Json.str(e.getAsJsonObject(), "taskItemId"))) return true;
        }
        return false;
    }

    private static int itemsDuration(JsonObject t, int def) {
        int sum = 0;
        for (JsonElement e : t.getAsJsonArray("taskItemList")) sum += Json.integer(e.getAsJsonObject(), "serviceDuration", 0);
        return sum > 0 ? sum : def;
    }

    /** BookingInfo{bookDay, bookStartTime, bookEndTime, bookDuration, serviceDuration, bookingItemList...} as an AppointInfo body. */
    static JsonObject fromBooking(JsonObject b) {
        JsonObject p = b.deepCopy();
        rename(p, "bookDay", "day");
        rename(p, "bookStartTime", "startTime");
        rename(p, "bookEndTime", "endTime");
        rename(p, "bookDuration", "duration");
        if (p.has("bookingItemList") || p.has("serviceDuration")) {
            JsonObject task = new JsonObject();
            if (p.has("bookingItemList")) task.add("taskItemList", p.get("bookingItemList"));
            if (p.has("serviceDuration")) task.add("serviceDuration", p.get("serviceDuration"));
            p.add("taskInfo", task);
        }
        return p;
    }

    private static void rename(JsonObject p, String from, String to) {
        if (p.has(from) && !p.get(from).isJsonNull() && (!p.has(to) || p.get(to).isJsonNull())) p.add(to, p.get(from));
    }

    /** The stored appointment; E31004 when missing (or cancelled and !allowCancelled). */
    private JsonObject existing(String id, boolean allowCancelled) {
        JsonObject a = s.find(APPOINTS, "id", id);
        if (a == null || (!allowCancelled && Json.integer(a, "status", 1) == APPOINT_CANCEL)) {
            throw new ApiError(NOT_EXIST, "预约不存在");
        }
        return a;
    }

    static List<JsonObject> activeAppoints(ClinicServer s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(APPOINTS)) {
            JsonObject a = e.getAsJsonObject();
            if (Json.integer(a, "status", APPOINT_NOSTART) != APPOINT_CANCEL) out.add(a);
        }
        return out;
    }

    // ---------------------------------------------------------------- occupancy

    private JsonObject occupancyNearest(Req r) {
        String doctorId = doctorParam(r);
        LocalDate[] w = window(s);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : activeOccupancies(s)) {
            LocalDate d = parseDay(Json.str(o, "occupyDay"));
            if (eq(doctorId, Json.str(o, "doctorId")) && d != null && !d.isBefore(w[0]) && !d.isAfter(w[1])) out.add(o);
        }
        sort(out, "occupyDay", "occupyStartTime");
        JsonArray arr = new JsonArray();
        for (JsonObject o : out) arr.add(o.deepCopy());
        return Reply.list(arr);
    }

    /**
     * Body OccupancyInfo. E31007 when the block overlaps another active block or an appointment
     * (not cancelled) of the doctor. info = the id.
     */
    private JsonObject saveOccupancy(Req r, boolean update) {
        JsonObject p = r.body();
        JsonObject old = null;
        if (update) {
            old = s.find(OCCUPANCIES, "id", r.need(p, "id"));
            if (old == null || Json.integer(old, "status", OCCUPY_ACTIVE) == OCCUPY_CANCEL) {
                throw new ApiError(Reply.NOT_EXIST, "占用不存在");
            }
        }
        String doctorId = firstNonEmpty(Json.str(p, "doctorId"), Json.str(old, "doctorId"), Json.str(r.doctor(), "doctorId"));
        if (s.doctor(doctorId) == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        String day = firstNonEmpty(Json.str(p, "occupyDay"), Json.str(old, "occupyDay"));
        if (Json.isEmpty(day)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: occupyDay");
        if (parseDay(day) == null) throw new ApiError("E00002", "日期格式不正确: " + day);
        String startStr = firstNonEmpty(Json.str(p, "occupyStartTime"), Json.str(old, "occupyStartTime"));
        if (Json.isEmpty(startStr)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: occupyStartTime");
        int start = minutes(startStr);
        if (start < 0) throw new ApiError("E00002", "时间格式不正确: " + startStr);
        int end = minutes(Json.str(p, "occupyEndTime"));
        if (end < 0 && Json.integer(p, "occupyDuration", -1) > 0) end = start + Json.integer(p, "occupyDuration", 0);
        if (end < 0 && old != null) end = start + Json.integer(old, "occupyDuration", 0);
        if (end < 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: occupyEndTime");
        if (end <= start || end > 24 * 60) throw new ApiError(DURATION_INVALID, "占用时长不合法");
        String oid = old == null ? null : Json.str(old, "id");
        for (JsonObject o : activeOccupancies(s)) {
            if (!eq(oid, Json.str(o, "id")) && eq(doctorId, Json.str(o, "doctorId")) && parseDay(day).toString().equals(Json.str(o, "occupyDay"))
                    && overlaps(start, end, minutes(Json.str(o, "occupyStartTime")), occupyEnd(o))) {
                throw new ApiError(TIME_OCCUPIED, "该时段已被占用(" + occupyName(Json.integer(o, "type", 7)) + ")");
            }
        }
        for (JsonObject a : activeAppoints(s)) {
            int as = minutes(Json.str(a, "startTime"));
            if (eq(doctorId, Json.str(a, "doctorId")) && parseDay(day).toString().equals(Json.str(a, "day"))
                    && overlaps(start, end, as, as + Json.integer(a, "duration", 0))) {
                throw new ApiError(TIME_OCCUPIED, "该时段已有预约，不能占用");
            }
        }
        JsonObject o = old != null ? old : new JsonObject();
        if (old == null) {
            o.addProperty("id", nextId(s, OCCUPANCIES, "id", 9001));
            o.addProperty("status", OCCUPY_ACTIVE);
            o.addProperty("createdTime", now());
            s.table(OCCUPANCIES).add(o);
        }
        o.addProperty("doctorId", doctorId);
        o.addProperty("type", Json.integer(p, "type", Json.integer(old, "type", 7)));
        o.addProperty("occupyDay", parseDay(day).toString());
        o.addProperty("occupyStartTime", hms(start));
        o.addProperty("occupyEndTime", hms(end));
        o.addProperty("occupyDuration", end - start);
        if (p.has("descr")) o.add("descr", p.get("descr"));
        o.addProperty("modifiedTime", now());
        return Reply.info(Json.str(o, "id"));
    }

    private JsonObject cancelOccupancy(Req r) {
        JsonObject o = s.find(OCCUPANCIES, "id", r.need(r.body(), "id"));
        if (o == null) throw new ApiError(Reply.NOT_EXIST, "占用不存在");
        o.addProperty("status", OCCUPY_CANCEL);
        o.addProperty("modifiedTime", now());
        return Reply.ok();
    }

    static List<JsonObject> activeOccupancies(ClinicServer s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(OCCUPANCIES)) {
            JsonObject o = e.getAsJsonObject();
            if (Json.integer(o, "status", OCCUPY_ACTIVE) != OCCUPY_CANCEL) out.add(o);
        }
        return out;
    }

    private static int occupyEnd(JsonObject o) {
        int end = minutes(Json.str(o, "occupyEndTime"));
        return end >= 0 ? end : minutes(Json.str(o, "occupyStartTime")) + Json.integer(o, "occupyDuration", 0);
    }

    private static String occupyName(int type) {
        String[] n = {"调休", "年假", "外出", "培训", "文案", "会议", "其它"};
        return type >= 1 && type <= 7 ? n[type - 1] : n[6];
    }

    // ---------------------------------------------------------------- tasks and prescriptions

    /** taskId: the task's TaskItemInfo list. */
    private JsonObject taskItems(Req r) {
        JsonObject t = s.find(TASKS, "id", r.need("taskId"));
        if (t == null) throw new ApiError(Reply.NOT_EXIST, "任务不存在");
        return Reply.list(t.get("taskItemList").deepCopy());
    }

    /**
     * rehabItemId?, startDay? (default today): RehabItemDevice{day, startTime, duration, name,
     * doctorName} for each use of the item in appointments (not cancelled) of the doctor's hospital
     * on startDay .. startDay+6. Items of one appointment run one after another from its start.
     */
    private JsonObject deviceNearest(Req r) {
        String rehabItemId = r.param("rehabItemId");
        LocalDate from = Json.isEmpty(r.param("startDay")) ? LocalDate.now() : parseDay(r.param("startDay"));
        if (from == null) throw new ApiError("E00002", "日期格式不正确: " + r.param("startDay"));
        String to = from.plusDays(6).toString();
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : activeAppoints(s)) {
            String day = Json.str(a, "day");
            if (day.compareTo(from.toString()) < 0 || day.compareTo(to) > 0 || !eq(hospitalId, Json.str(a, "hospitalId"))) continue;
            JsonObject t = s.find(TASKS, "id", Json.str(a, "taskId"));
            if (t == null) continue;
            int at = minutes(Json.str(a, "startTime"));
            for (JsonElement e : t.getAsJsonArray("taskItemList")) {
                JsonObject it = e.getAsJsonObject();
                int d = Json.integer(it, "serviceDuration", 0);
                if (d <= 0) d = Json.integer(a, "duration", 0);
                if (Json.isEmpty(rehabItemId) || rehabItemId.equals(Json.str(it, "rehabItemId")) || rehabItemId.equals(Json.str(it, "id"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("day", day);
                    row.addProperty("startTime", hms(at));
                    row.addProperty("duration", d);
                    row.addProperty("name", Json.str(it, "name"));
                    row.addProperty("doctorName", Json.str(a, "doctorName"));
                    rows.add(row);
                }
                at += d;
            }
        }
        sort(rows, "day", "startTime");
        JsonArray arr = new JsonArray();
        for (JsonObject o : rows) arr.add(o);
        return Reply.list(arr);
    }

    /**
     * userId?, doctorId?: the PrescriptionItemInfo rows of the member's active prescriptions
     * (status 1), newest prescription first; with doctorId only the items whose category the
     * doctor's department may use (PickerApi.visible).
     */
    private JsonObject prescriptionItems(Req r) {
        String userId = r.param("userId");
        String doctorId = r.param("doctorId");
        JsonObject doctor = Json.isEmpty(doctorId) ? null : s.doctor(doctorId);
        if (!Json.isEmpty(doctorId) && doctor == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        List<JsonObject> ps = new ArrayList<>();
        for (JsonElement e : s.table("prescriptions")) {
            JsonObject p = e.getAsJsonObject();
            if ((Json.isEmpty(userId) || userId.equals(Json.str(p, "userId"))) && Json.integer(p, "status", 1) == 1) ps.add(p);
        }
        ps.sort(Comparator.comparing((JsonObject p) -> nn(Json.str(p, "createdTime"))).reversed());
        JsonArray arr = new JsonArray();
        for (JsonObject p : ps) {
            JsonArray items = arr(p, "itemList");
            if (items == null) continue;
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                if (doctor != null && !PickerApi.visible(s, s.find("rehabCategories", "id", Json.str(it, "categoryId")), doctor)) continue;
                JsonObject o = it.deepCopy();
                o.addProperty("prescriptionId", Json.str(p, "id"));
                arr.add(o);
            }
        }
        return Reply.list(arr);
    }

    // ---------------------------------------------------------------- seed

    /**
     * Turns seed "dayOffset" members into dates (appointments.day, occupancies.occupyDay) and fills
     * the derived members of seed rows: endTime, doctorName, hospitalId, status, forcedFlag of
     * appointments; bookingId, userId, doctorId, times, serviceDuration and item ids of tasks.
     * Runs once per start; rows that already have the members keep them.
     */
    static void normalizeSeed(ClinicServer s) {
        LocalDate today = LocalDate.now();
        for (JsonElement e : s.table(APPOINTS)) {
            JsonObject a = e.getAsJsonObject();
            offsetDay(a, "day", today);
            int start = minutes(Json.str(a, "startTime"));
            if (start >= 0) a.addProperty("startTime", hms(start));
            if (!a.has("endTime") && start >= 0) a.addProperty("endTime", hms(start + Json.integer(a, "duration", 0)));
            JsonObject d = s.doctor(Json.str(a, "doctorId"));
            if (!a.has("doctorName") && d != null) a.addProperty("doctorName", Json.str(d, "name"));
            if (!a.has("hospitalId") && d != null) a.addProperty("hospitalId", Json.integer(d, "hospitalId", 0));
            JsonObject m = s.find("members", "userId", Json.str(a, "userId"));
            if (!a.has("type") && m != null) a.addProperty("type", Json.integer(m, "type", 1));
            if (!a.has("status")) a.addProperty("status", APPOINT_NOSTART);
            if (!a.has("forcedFlag")) a.addProperty("forcedFlag", 0);
        }
        for (JsonElement e : s.table(OCCUPANCIES)) {
            JsonObject o = e.getAsJsonObject();
            offsetDay(o, "occupyDay", today);
            int start = minutes(Json.str(o, "occupyStartTime"));
            if (start >= 0) o.addProperty("occupyStartTime", hms(start));
            if (!o.has("occupyEndTime") && start >= 0) o.addProperty("occupyEndTime", hms(start + Json.integer(o, "occupyDuration", 0)));
            if (!o.has("occupyDuration") && start >= 0) o.addProperty("occupyDuration", occupyEnd(o) - start);
            if (!o.has("status")) o.addProperty("status", OCCUPY_ACTIVE);
        }
        int next = 8001;
        for (JsonElement e : s.table(TASKS)) {
            for (JsonElement x : e.getAsJsonObject().has("taskItemList") ? e.getAsJsonObject().getAsJsonArray("taskItemList") : new JsonArray()) {
                next = Math.max(next, Json.integer(x.getAsJsonObject(), "taskItemId", 0) + 1);
            }
        }
        for (JsonElement e : s.table(TASKS)) {
            JsonObject t = e.getAsJsonObject();
            JsonObject a = s.find(APPOINTS, "id", Json.str(t, "bookingId"));
            if (a == null) a = findBy(s, APPOINTS, "taskId", Json.str(t, "id"));
            if (a != null) {
                if (!a.has("taskId")) a.addProperty("taskId", Json.str(t, "id"));
                if (!t.has("bookingId")) t.addProperty("bookingId", Json.str(a, "id"));
                if (!t.has("userId")) t.addProperty("userId", Json.str(a, "userId"));
                if (!t.has("doctorId")) t.addProperty("doctorId", Json.str(a, "doctorId"));
                if (!t.has("startTime")) t.addProperty("startTime", Json.str(a, "day") + " " + Json.str(a, "startTime"));
                if (!t.has("endTime")) t.addProperty("endTime", Json.str(a, "day") + " " + Json.str(a, "endTime"));
            }
            if (!t.has("status")) t.addProperty("status", TASK_NOSTART);
            if (!t.has("taskItemList")) t.add("taskItemList", new JsonArray());
            int seq = 1;
            for (JsonElement x : t.getAsJsonArray("taskItemList")) {
                JsonObject it = x.getAsJsonObject();
                JsonObject cat = s.find("rehabItems", "id", firstNonEmpty(Json.str(it, "rehabItemId"), Json.str(it, "id")));
                if (cat != null) {
                    for (String k : new String[]{"name", "categoryId", "categoryName", "regimenId", "regimenName", "serviceDuration", "site"}) {
                        if (!it.has(k)) it.add(k, cat.get(k));
                    }
                    it.addProperty("rehabItemId", Json.str(cat, "id"));
                }
                if (!it.has("taskItemId")) it.addProperty("taskItemId", String.valueOf(next++));
                it.addProperty("taskId", Json.str(t, "id"));
                if (!it.has("userId")) it.addProperty("userId", Json.str(t, "userId"));
                if (!it.has("doctorName") && a != null) it.addProperty("doctorName", Json.str(a, "doctorName"));
                if (!it.has("sequence")) it.addProperty("sequence", seq);
                seq++;
            }
            if (!t.has("serviceDuration")) t.addProperty("serviceDuration", itemsDuration(t, a == null ? 0 : Json.integer(a, "duration", 0)));
        }
    }

    private static void offsetDay(JsonObject o, String field, LocalDate today) {
        if (o.has("dayOffset") && !o.has(field)) {
            o.addProperty(field, today.plusDays(Json.integer(o, "dayOffset", 0)).toString());
        }
        o.remove("dayOffset");
    }

    // ---------------------------------------------------------------- helpers

    /** The doctorId parameter, or the logged-in doctor's id. */
    private static String doctorParam(Req r) {
        String id = r.param("doctorId");
        return Json.isEmpty(id) ? Json.str(r.doctor(), "doctorId") : id.trim();
    }

    private static String dayParam(Req r, String name) {
        String day = r.need(name);
        LocalDate d = parseDay(day);
        if (d == null) throw new ApiError("E00002", "日期格式不正确: " + day);
        return d.toString();
    }

    static LocalDate parseDay(String s) {
        if (Json.isEmpty(s) || s.trim().length() < 10) return null;
        try {
            return LocalDate.parse(s.trim().substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Minutes since midnight of "HH:mm", "HH:mm:ss" or "yyyy-MM-dd HH:mm[:ss]"; -1 when invalid. */
    static int minutes(String t) {
        if (Json.isEmpty(t)) return -1;
        String x = t.trim();
        if (x.contains(" ")) x = x.substring(x.lastIndexOf(' ') + 1);
        String[] p = x.split(":");
        try {
            int h = Integer.parseInt(p[0]), m = p.length > 1 ? Integer.parseInt(p[1]) : 0;
            return h < 0 || h > 24 || m < 0 || m > 59 ? -1 : h * 60 + m;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String hms(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d:00", minutes / 60, minutes % 60);
    }

    static boolean overlaps(int s1, int e1, int s2, int e2) {
        return s1 < e2 && s2 < e1;
    }

    static boolean eq(String a, String b) {
        return a != null && b != null && a.trim().equals(b.trim());
    }

    static String firstNonEmpty(String... v) {
        for (String x : v) if (!Json.isEmpty(x)) return x.trim();
        return null;
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static JsonObject findBy(ClinicServer s, String table, String field, String value) {
        return s.find(table, field, value);
    }

    /** Sorts by the string members k1 then k2, then numerically by id. */
    static void sort(List<JsonObject> list, String k1, String k2) {
        list.sort(Comparator.comparing((JsonObject o) -> nn(Json.str(o, k1)))
                .thenComparing(o -> nn(Json.str(o, k2)))
                .thenComparingLong(o -> num(Json.str(o, "id"))));
    }

    static long num(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            return Long.MAX_VALUE;
        }
    }

    /** One more than the largest numeric field value in the table, at least base. */
    static String nextId(ClinicServer s, String table, String field, long base) {
        long max = base - 1;
        for (JsonElement e : s.table(table)) {
            long n = num(Json.str(e.getAsJsonObject(), field));
            if (n != Long.MAX_VALUE) max = Math.max(max, n);
        }
        return String.valueOf(max + 1);
    }

    /** A task item id unused by every stored task and by the rows in pending. */
    private static String nextItemId(ClinicServer s, JsonArray pending) {
        long max = 8000;
        List<JsonArray> lists = new ArrayList<>();
        for (JsonElement e : s.table(TASKS)) {
            JsonArray l = arr(e.getAsJsonObject(), "taskItemList");
            if (l != null) lists.add(l);
        }
        lists.add(pending);
        for (JsonArray l : lists) {
            for (JsonElement x : l) {
                long n = num(Json.str(x.getAsJsonObject(), "taskItemId"));
                if (n != Long.MAX_VALUE) max = Math.max(max, n);
            }
        }
        return String.valueOf(max + 1);
    }

    static String nn(String s) {
        return s == null ? "" : s;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
