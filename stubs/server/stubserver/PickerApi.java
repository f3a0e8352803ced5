// Stand-in for the app's backend server: the lists behind the app's pickers (members, doctors,
// the rehab catalogue, recently used items, risks).
//
// Store (data() tables): members, doctors, depts (CoreApi's seed) and
//   rehabCategories {id, name, deptIds? (only doctors of these departments see it; absent = all),
//                    regimenList [{id, name}]}            levels 1 and 2 of the service pickers
//   rehabItems      {id, name, categoryId, categoryName, regimenId, regimenName, serviceDuration,
//                    price, site, descr, paramList, deviceList, sportList}   level 3
//   riskCategories  {id, name};  risks {id, categoryId, name, degree (1 general, 2 high)}
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PickerApi {
    private final ClinicServer s;

    PickerApi(ClinicServer s) {
        this.s = s;
    }

    void register() {
        s.on("/user/hospital/show", this::hospitalMembers);
        s.on("/user/signed/show", this::signedMembers);
        s.on("/user/info/phone_show", this::phoneSearch);
        s.on("/user/info/keyword_show", this::keywordSearch);
        s.on("/doctor/show/by/appoint", this::freeDoctors);
        s.on("/doctor/dept/group/show", this::deptGroups);
        s.on("/rehab/item/category/show", this::categories);
        s.on("/rehab/item/show", this::items);
        s.on("/rehab/item/show/by/name", this::itemsByName);
        s.on("/task/item/nearest/show", this::nearestItems);
        s.on("/risk/category/show", r -> Reply.list(copyAll(s.table("riskCategories"), null, null)));
        s.on("/risk/show", r -> Reply.list(copyAll(s.table("risks"), "categoryId", r.param("categoryId"))));
    }

    // ---------------------------------------------------------------- members

    /** The members of the logged-in doctor's current hospital. */
    private JsonObject hospitalMembers(Req r) {
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        JsonArray out = new JsonArray();
        for (JsonObject m : members()) {
            if (ScheduleApi.eq(hospitalId, Json.str(m, "hospitalId"))) out.add(MemberApi.memberView(m));
        }
        return Reply.list(out);
    }

    /**
     * startIndex, doctorId (default: logged-in doctor), type ("" = all): the members signed to the
     * doctor in the logged-in doctor's current hospital. startIndex "0" or empty lists from the
     * start, else from after that userId.
     */
    private JsonObject signedMembers(Req r) {
        String doctorId = Json.isEmpty(r.param("doctorId")) ? Json.str(r.doctor(), "doctorId") : r.param("doctorId").trim();
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        String type = r.param("type");
        String start = r.param("startIndex");
        boolean on = Json.isEmpty(start) || "0".equals(start.trim());
        JsonArray out = new JsonArray();
        for (JsonObject m : members()) {
            if (!on) {
                on = start.trim().equals(Json.str(m, "userId"));
                continue;
            }
            if (ScheduleApi.eq(doctorId, Json.str(m, "doctorId")) && ScheduleApi.eq(hospitalId, Json.str(m, "hospitalId"))
                    && (Json.isEmpty(type) || ScheduleApi.eq(type, Json.str(m, "type")))) out.add(MemberApi.memberView(m));
        }
        return Reply.list(out);
    }

    /** phone: the members of the doctor's hospital whose phone contains it. */
    private JsonObject phoneSearch(Req r) {
        String phone = r.need("phone");
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        JsonArray out = new JsonArray();
        for (JsonObject m : members()) {
            if (ScheduleApi.eq(hospitalId, Json.str(m, "hospitalId")) && contains(Json.str(m, "phone"), phone)) out.add(MemberApi.memberView(m));
        }
        return Reply.list(out);
    }

    /** keyword: the members of the doctor's hospital whose name, phone or uid contains it. */
    private JsonObject keywordSearch(Req r) {
        String kw = r.need("keyword");
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        JsonArray out = new JsonArray();
        for (JsonObject m : members()) {
            if (ScheduleApi.eq(hospitalId, Json.str(m, "hospitalId"))
                    && (contains(Json.str(m, "name"), kw) || contains(Json.str(m, "phone"), kw) || contains(Json.str(m, "uid"), kw))) {
                out.add(MemberApi.memberView(m));
            }
        }
        return Reply.list(out);
    }

    private List<JsonObject> members() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("members")) out.add(e.getAsJsonObject());
        out.sort((a, b) -> Long.compare(ScheduleApi.num(Json.str(a, "userId")), ScheduleApi.num(Json.str(b, "userId"))));
        return out;
    }

    // ---------------------------------------------------------------- doctors

    /**
     * day, startTime ("HH:mm" or "HH:mm:ss"), duration (min): the doctors of the logged-in doctor's
     * hospital who work that slot there (scheduleTemplates) and have no appointment (not cancelled)
     * or active occupancy overlapping it.
     */
    private JsonObject freeDoctors(Req r) {
        String dayStr = r.need("day");
        LocalDate day = ScheduleApi.parseDay(dayStr);
        if (day == null) throw new ApiError("E00002", "日期格式不正确: " + dayStr);
        int start = ScheduleApi.minutes(r.need("startTime"));
        if (start < 0) throw new ApiError("E00002", "时间格式不正确: " + r.param("startTime"));
        int duration = Json.integer(queryObject(r), "duration", -1);
        if (duration == -1) r.need("duration");
        if (duration <= 0) throw new ApiError(ScheduleApi.DURATION_INVALID, "预约时长不合法");
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("doctors")) {
            JsonObject d = e.getAsJsonObject();
            String id = Json.str(d, "doctorId");
            if (!inHospital(d, hospitalId) || !ScheduleApi.scheduledAt(s, id, hospitalId, day, start, duration)) continue;
            JsonObject probe = new JsonObject();
            probe.addProperty("day", day.toString());
            probe.addProperty("doctorId", id);
            probe.addProperty("userId", "");
            probe.addProperty("startTime", ScheduleApi.hms(start));
            probe.addProperty("duration", duration);
            if (ScheduleApi.conflict(s, probe, null) == null) out.add(doctorInfo(d));
        }
        return Reply.list(out);
    }

    private static JsonObject queryObject(Req r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.query.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    /** DeptInfo{id, name, hospitalId, doctotList [DoctorInfo]} for each department of the doctor's hospital. */
    private JsonObject deptGroups(Req r) {
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("depts")) {
            JsonObject dept = e.getAsJsonObject();
            if (!ScheduleApi.eq(hospitalId, Json.str(dept, "hospitalId"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.str(dept, "id"));
            o.addProperty("name", Json.str(dept, "name"));
            o.addProperty("hospitalId", Json.integer(dept, "hospitalId", 0));
            JsonArray docs = new JsonArray();
            for (JsonElement x : s.table("doctors")) {
                JsonObject d = x.getAsJsonObject();
                if (ScheduleApi.eq(Json.str(dept, "id"), Json.str(d, "deptId"))) docs.add(doctorInfo(d));
            }
            o.add("doctotList", docs);
            out.add(o);
        }
        return Reply.list(out);
    }

    private static boolean inHospital(JsonObject d, String hospitalId) {
        if (ScheduleApi.eq(hospitalId, Json.str(d, "hospitalId"))) return true;
        JsonArray ids = ScheduleApi.arr(d, "hospitalIds");
        if (ids != null) for (JsonElement e : ids) if (ScheduleApi.eq(hospitalId, e.getAsString())) return true;
        return false;
    }

    /** DoctorInfo as CoreApi sends it: the stored doctor plus hospitalName and imUserId. */
    private JsonObject doctorInfo(JsonObject doctor) {
        JsonObject d = doctor.deepCopy();
        JsonObject h = s.hospital(Json.str(d, "hospitalId"));
        if (h != null) d.addProperty("hospitalName", Json.str(h, "name"));
        if (Json.isEmpty(Json.str(d, "imUserId"))) d.addProperty("imUserId", Json.str(d, "doctorId"));
        if (!d.has("portrait")) d.addProperty("portrait", "");
        return d;
    }

    // ---------------------------------------------------------------- rehab catalogue

    /** doctorId?: RehabCategory{id, name, regimenList [{id, name}]} the doctor's department may use. */
    private JsonObject categories(Req r) {
        JsonObject doctor = doctorOrNull(r.param("doctorId"));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("rehabCategories")) {
            JsonObject c = e.getAsJsonObject();
            if (doctor != null && !visible(s, c, doctor)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.str(c, "id"));
            o.addProperty("name", Json.str(c, "name"));
            o.add("regimenList", c.has("regimenList") ? c.get("regimenList").deepCopy() : new JsonArray());
            out.add(o);
        }
        return Reply.list(out);
    }

    /**
     * categoryId?, regimenId?, doctorId?: RehabItemInfo rows. Each id parameter may hold a category
     * or a regimen id (screens mix them up). A regimen id in categoryId wins outright (it is the
     * level-two pick); a category id there narrows to its regimen when regimenId is one of that
     * category's regimens, else lists the whole category. With neither, every item.
     */
    private JsonObject items(Req r) {
        String a = r.param("categoryId"), b = r.param("regimenId");
        String category = null, regimen = null;
        if (isRegimen(a)) {
            regimen = a.trim();
        } else if (isCategory(a)) {
            category = a.trim();
            if (isRegimen(b) && category.equals(categoryOfRegimen(b.trim()))) regimen = b.trim();
        } else if (isRegimen(b)) {
            regimen = b.trim();
        } else if (isCategory(b)) {
            category = b.trim();
        } else if (!Json.isEmpty(a) || !Json.isEmpty(b)) {
            return Reply.list(new JsonArray());
        }
        JsonObject doctor = doctorOrNull(r.param("doctorId"));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("rehabItems")) {
            JsonObject it = e.getAsJsonObject();
            if (regimen != null && !regimen.equals(Json.str(it, "regimenId"))) continue;
            if (category != null && !category.equals(Json.str(it, "categoryId"))) continue;
            if (doctor != null && !visible(s, s.find("rehabCategories", "id", Json.str(it, "categoryId")), doctor)) continue;
            out.add(it.deepCopy());
        }
        return Reply.list(out);
    }

    /** name (or keyword), doctorId?: the items whose name contains it. */
    private JsonObject itemsByName(Req r) {
        String name = Json.isEmpty(r.param("name")) ? r.param("keyword") : r.param("name");
        if (Json.isEmpty(name)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: name");
        JsonObject doctor = doctorOrNull(r.param("doctorId"));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("rehabItems")) {
            JsonObject it = e.getAsJsonObject();
            if (!contains(Json.str(it, "name"), name)) continue;
            if (doctor != null && !visible(s, s.find("rehabCategories", "id", Json.str(it, "categoryId")), doctor)) continue;
            out.add(it.deepCopy());
        }
        return Reply.list(out);
    }

    /** True when the category has no deptIds or lists the doctor's department (null category: true). */
    static boolean visible(ClinicServer s, JsonObject category, JsonObject doctor) {
        JsonArray depts = ScheduleApi.arr(category, "deptIds");
        if (depts == null || depts.size() == 0) return true;
        for (JsonElement e : depts) if (ScheduleApi.eq(e.getAsString(), Json.str(doctor, "deptId"))) return true;
        return false;
    }

    private boolean isCategory(String id) {
        return !Json.isEmpty(id) && s.find("rehabCategories", "id", id.trim()) != null;
    }

    private boolean isRegimen(String id) {
        return !Json.isEmpty(id) && categoryOfRegimen(id.trim()) != null;
    }

    private String categoryOfRegimen(String regimenId) {
        for (JsonElement e : s.table("rehabCategories")) {
            JsonArray l = ScheduleApi.arr(e.getAsJsonObject(), "regimenList");
            if (l == null) continue;
            for (JsonElement x : l) {
                if (regimenId.equals(Json.str(x.getAsJsonObject(), "id"))) return Json.str(e.getAsJsonObject(), "id");
            }
        }
        return null;
    }

    private JsonObject doctorOrNull(String doctorId) {
        if (Json.isEmpty(doctorId)) return null;
        JsonObject d = s.doctor(doctorId.trim());
        if (d == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        return d;
    }

    // ---------------------------------------------------------------- recent items, risks

    /**
     * userId: TaskItemInfo rows the member used most recently: the items of the member's tasks
     * whose appointment (not cancelled) is today or earlier, newest first, one row per rehab item
     * (id), at most 20.
     */
    private JsonObject nearestItems(Req r) {
        String userId = r.need("userId");
        String today = LocalDate.now().toString();
        List<JsonObject> appoints = new ArrayList<>();
        for (JsonObject a : ScheduleApi.activeAppoints(s)) {
            if (userId.equals(Json.str(a, "userId")) && ScheduleApi.nn(Json.str(a, "day")).compareTo(today) <= 0) appoints.add(a);
        }
        ScheduleApi.sort(appoints, "day", "startTime");
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        for (int i = appoints.size() - 1; i >= 0 && seen.size() < 20; i--) {
            JsonObject t = s.find(ScheduleApi.TASKS, "id", Json.str(appoints.get(i), "taskId"));
            JsonArray items = ScheduleApi.arr(t, "taskItemList");
            if (items == null || Json.integer(t, "status", 1) == ScheduleApi.TASK_CANCEL) continue;
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                String key = ScheduleApi.firstNonEmpty(Json.str(it, "id"), Json.str(it, "name"));
                if (key != null && !seen.containsKey(key) && seen.size() < 20) seen.put(key, it.deepCopy());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : seen.values()) out.add(o);
        return Reply.list(out);
    }

    /** Copies of the table's rows, only those whose field equals value when value is non-empty. */
    private static JsonArray copyAll(JsonArray table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table) {
            if (field == null || Json.isEmpty(value) || ScheduleApi.eq(value, Json.str(e.getAsJsonObject(), field))) out.add(e.deepCopy());
        }
        return out;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }
}
