// Stand-in for the app's backend server: the patient archive (diagnoses, risks, rehab packages,
// targets, SOAP schemes, summaries, task history and notes, the medical-record grid,
// prescriptions and the rehab item parameter ranges).
//
// Store (data() tables; CoreApi/PickerApi/ScheduleApi own members, doctors, rehabItems, risks,
// appointments, tasks, prescriptions):
//   diseases        {code, chineseName}                                    the ICD catalogue
//   diagnoses       {id, userId, doctorId, icdCode, icdName, chineseName, mainFlag 0/1, sequence}
//   userRisks       {userId, riskIds [risk id], modifiedTime}
//   rehabPackages   {id, userId, name, type (1 in-hospital/days, 2 outpatient/dose), status (0 nostart,
//                    1 starting, 2 complete, 3 cancel), startDate, totalCureDays, totalCureDose,
//                    surplusCureDays, surplusCureDose, maxCureDose, createdTime, modifiedTime}
//   rehabTargets    {id, userId, doctorId, type 1-3, content, descr, status 1-3, targetTime,
//                    createdTime, modifiedTime, targetProgress {content}}
//   rehabSchemes    {id, userId, doctorId, doctorName, hospitalId, descr, createdTime, modifiedTime,
//                    subjectiveList [{content}], objectiveList [{type 1 catalogue / 2 content, content,
//                    gridData}], assessmentList [{content}], planList [{content}]}
//   schemeObjectiveCatalog [String]                                        objective catalogue names
//   rehabSummaries  {id, userId, taskId, doctorId, doctorName, content, createdTime, modifiedTime}
//   rehabItemDosageRanges     {id, abbr, descr, modifiedTime}              (a prescription item's period = an id)
//   rehabItemParamRanges      {id, paramId, name, descr, status (1 on, 2 off), modifiedTime}
//   rehabParamRangeCategories {id, pid (absent on top level), name, paramId, status, modifiedTime}
//   rehabParamRangeCategoryRels {rangeId, categoryId, modifiedTime}
// Records without an id in the app's domain classes (package, scheme, summary) are found by id,
// else by userId + createdTime, which the app sends back unchanged.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ArchiveApi {
    static final String DISEASES = "diseases";
    static final String DIAGNOSES = "diagnoses";
    static final String USER_RISKS = "userRisks";
    static final String PACKAGES = "rehabPackages";
    static final String TARGETS = "rehabTargets";
    static final String SCHEMES = "rehabSchemes";
    static final String CATALOG = "schemeObjectiveCatalog";
    static final String SUMMARIES = "rehabSummaries";
    static final String DOSAGES = "rehabItemDosageRanges";
    static final String RANGES = "rehabItemParamRanges";
    static final String RANGE_CATEGORIES = "rehabParamRangeCategories";
    static final String RANGE_RELS = "rehabParamRangeCategoryRels";
    static final String PRESCRIPTIONS = "prescriptions";
    static final int PKG_NOSTART = 0, PKG_STARTING = 1, PKG_COMPLETE = 2, PKG_CANCEL = 3;
    static final int TASK_COMPLETE = 2;
    static final String BAD_PARAM = "E00002";

    private final ClinicServer s;

    ArchiveApi(ClinicServer s) {
        this.s = s;
    }

    void register() {
        s.on("/diagnosis/user/show", this::diagnosisShow);
        s.on("/diagnosis/user/isExist", this::diagnosisExists);
        s.on("/diagnosis/add", this::diagnosisAdd);
        s.on("/diagnosis/update", this::diagnosisUpdate);
        s.on("/disease/show", this::diseases);
        s.on("/risk/user/show", this::userRisks);
        s.on("/risk/user/update", this::userRisksUpdate);
        s.on("/rehab/package/show", this::packages);
        s.on("/rehab/package/add", r -> savePackage(r, false));
        s.on("/rehab/package/update", r -> savePackage(r, true));
        s.on("/rehab/target/show", r -> Reply.list(newestFirst(ofMember(TARGETS, member(r.need("userId"))))));
        s.on("/rehab/target/add", r -> saveTarget(r, false));
        s.on("/rehab/target/update", r -> saveTarget(r, true));
        s.on("/rehab/target/delete", this::deleteTarget);
        s.on("/rehab/scheme/show", r -> Reply.list(newestFirst(ofMember(SCHEMES, member(r.need("userId"))))));
        s.on("/rehab/scheme/add", this::schemeAdd);
        s.on("/rehab/scheme/update", this::schemeUpdate);
        s.on("/rehab/scheme/delete", this::schemeDelete);
        s.on("/rehab/scheme/objective/catalog/show", r -> Reply.list(s.table(CATALOG).deepCopy()));
        s.on("/rehab/summary/history/show", r -> Reply.list(newestFirst(ofMember(SUMMARIES, member(r.need("userId"))))));
        s.on("/rehab/summary/add", this::summaryAdd);
        s.on("/rehab/summary/update", this::summaryUpdate);
        s.on("/task/history/show", this::taskHistory);
        s.on("/task/notes/update", this::taskNotes);
        s.on("/task/acography/list/get", this::acography);
        s.on("/prescription/show", this::prescriptions);
        s.on("/prescription/add", this::prescriptionAdd);
        s.on("/prescription/item/show", this::prescriptionItems);
        s.on("/prescription/item/param/show", this::prescriptionItem);
        s.on("/rehab/item/info/get", r -> Reply.info(rehabItem(r.need("rehabItemId")).deepCopy()));
        s.on("/rehab/item/dosage/range/show", r -> Reply.list(changedSince(s.table(DOSAGES), since(r), null)));
        s.on("/rehab/item/param/range/show", r -> Reply.list(changedSince(s.table(RANGES), since(r), null)));
        s.on("/rehab/item/param/range/all/show", this::rangeTree);
    }

    // ---------------------------------------------------------------- diagnoses, diseases

    /** userId: DiagnosisInfo rows, the main diagnosis first, then by sequence. */
    private JsonObject diagnosisShow(Req r) {
        return Reply.list(copies(diagnoses(Json.str(member(r.need("userId")), "userId"))));
    }

    /** userId: info 1 when the member has at least one diagnosis, else 0. */
    private JsonObject diagnosisExists(Req r) {
        return Reply.info(diagnoses(Json.str(member(r.need("userId")), "userId")).isEmpty() ? 0 : 1);
    }

    /**
     * Body DiagnosisInfo{userId, doctorId?, icdCode, icdName?, mainFlag?}. icdName defaults to the
     * catalogue name (E00006 when the code is unknown and no name is sent); E00007 when the member
     * already has the code. The member's first diagnosis, or one sent with mainFlag 1, becomes
     * the main one (the others drop to 0). info = the new id.
     */
    private JsonObject diagnosisAdd(Req r) {
        JsonObject p = r.body();
        String userId = Json.str(member(r.need(p, "userId")), "userId");
        String code = r.need(p, "icdCode");
        List<JsonObject> mine = diagnoses(userId);
        for (JsonObject d : mine) {
            if (code.equalsIgnoreCase(Json.str(d, "icdCode"))) throw new ApiError(Reply.EXIST, "该诊断已存在");
        }
        JsonObject d = diagnosisRow(p, userId, code, null, r);
        d.addProperty("id", ScheduleApi.nextId(s, DIAGNOSES, "id", 11001));
        boolean main = mine.isEmpty() || Json.integer(p, "mainFlag", 0) == 1;
        d.addProperty("mainFlag", main ? 1 : 0);
        d.addProperty("sequence", main ? 0 : mine.size() + 1);
        if (main) for (JsonObject o : mine) o.addProperty("mainFlag", 0);
        s.table(DIAGNOSES).add(d);
        renumber(userId);
        return Reply.info(Json.str(d, "id"));
    }

    /**
     * Body List<DiagnosisInfo>: the member's whole new list, in order (deletions and a changed
     * main diagnosis included). The member comes from the items (or query userId). Duplicated
     * codes are kept once; exactly one stays main (the first with mainFlag 1, else the first).
     * An empty list with a userId clears the member's list; without one it changes nothing.
     */
    private JsonObject diagnosisUpdate(Req r) {
        JsonArray in = r.bodyList();
        String userId = Json.isEmpty(r.param("userId")) ? null : r.param("userId").trim();
        for (JsonElement e : in) {
            if (!e.isJsonObject()) throw new ApiError(BAD_PARAM, "诊断格式不正确");
            String u = Json.str(e.getAsJsonObject(), "userId");
            if (Json.isEmpty(u)) continue;
            if (userId != null && !userId.equals(u.trim())) throw new ApiError(BAD_PARAM, "诊断属于不同会员");
            userId = u.trim();
        }
        if (userId == null) {
            if (in.size() > 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: userId");
            return Reply.ok();
        }
        member(userId);
        Map<String, JsonObject> old = new LinkedHashMap<>();
        for (JsonObject d : diagnoses(userId)) old.put(Json.str(d, "icdCode").toUpperCase(Locale.ROOT), d);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        String mainCode = null;
        for (JsonElement e : in) {
            JsonObject p = e.getAsJsonObject();
            String code = r.need(p, "icdCode");
            String key = code.toUpperCase(Locale.ROOT);
            if (mainCode == null && Json.integer(p, "mainFlag", 0) == 1) mainCode = key;
            if (rows.containsKey(key)) continue;
            rows.put(key, diagnosisRow(p, userId, code, old.get(key), r));
        }
        if (mainCode == null && !rows.isEmpty()) mainCode = rows.keySet().iterator().next();
        long next = ScheduleApi.num(ScheduleApi.nextId(s, DIAGNOSES, "id", 11001));
        removeWhere(DIAGNOSES, "userId", userId);
        int seq = 2;
        for (Map.Entry<String, JsonObject> e : rows.entrySet()) {
            JsonObject d = e.getValue();
            boolean main = e.getKey().equals(mainCode);
            d.addProperty("mainFlag", main ? 1 : 0);
            d.addProperty("sequence", main ? 1 : seq++);
            if (Json.isEmpty(Json.str(d, "id"))) d.addProperty("id", String.valueOf(next++));
            s.table(DIAGNOSES).add(d);
        }
        renumber(userId);
        return Reply.ok();
    }

    /** A diagnosis row from a sent DiagnosisInfo: id kept from the stored row of the same code. */
    private JsonObject diagnosisRow(JsonObject p, String userId, String code, JsonObject old, Req r) {
        JsonObject disease = disease(code);
        String name = ScheduleApi.firstNonEmpty(Json.str(p, "icdName"), Json.str(old, "icdName"), Json.str(disease, "chineseName"));
        if (name == null) throw new ApiError(Reply.NOT_EXIST, "疾病编码不存在: " + code);
        JsonObject d = new JsonObject();
        if (old != null) d.addProperty("id", Json.str(old, "id"));
        d.addProperty("userId", userId);
        String doctorId = ScheduleApi.firstNonEmpty(Json.str(p, "doctorId"), Json.str(old, "doctorId"), Json.str(me(r), "doctorId"));
        if (doctorId != null) d.addProperty("doctorId", doctorId);
        d.addProperty("icdCode", disease != null ? Json.str(disease, "code") : code);
        d.addProperty("icdName", name);
        d.addProperty("chineseName", disease != null ? Json.str(disease, "chineseName") : name);
        return d;
    }

    /** The member's diagnoses, main first, then by sequence and id. */
    private List<JsonObject> diagnoses(String userId) {
        List<JsonObject> out = rows(DIAGNOSES, "userId", userId);
        out.sort(Comparator.comparingInt((JsonObject d) -> -Json.integer(d, "mainFlag", 0))
                .thenComparingInt(d -> Json.integer(d, "sequence", 0))
                .thenComparingLong(d -> ScheduleApi.num(Json.str(d, "id"))));
        return out;
    }

    private void renumber(String userId) {
        int i = 1;
        for (JsonObject d : diagnoses(userId)) d.addProperty("sequence", i++);
    }

    private JsonObject disease(String code) {
        for (JsonElement e : s.table(DISEASES)) {
            if (code.trim().equalsIgnoreCase(Json.str(e.getAsJsonObject(), "code"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** keyword (or name)?: DiseaseCode rows whose code or Chinese name contains it, at most 50. */
    private JsonObject diseases(Req r) {
        String kw = ScheduleApi.firstNonEmpty(r.param("keyword"), r.param("name"));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table(DISEASES)) {
            JsonObject d = e.getAsJsonObject();
            if (out.size() >= 50) break;
            if (kw == null || contains(Json.str(d, "code"), kw) || contains(Json.str(d, "chineseName"), kw)) out.add(d.deepCopy());
        }
        return Reply.list(out);
    }

    // ---------------------------------------------------------------- risks

    /** userId: the member's RiskInfo rows {id, categoryId, name, degree}, in the stored order. */
    private JsonObject userRisks(Req r) {
        JsonObject row = s.find(USER_RISKS, "userId", Json.str(member(r.need("userId")), "userId"));
        JsonArray out = new JsonArray();
        JsonArray ids = ScheduleApi.arr(row, "riskIds");
        if (ids != null) {
            for (JsonElement e : ids) {
                JsonObject risk = s.find("risks", "id", e.getAsString());
                if (risk != null) out.add(risk.deepCopy());
            }
        }
        return Reply.list(out);
    }

    /**
     * Replaces the member's risk list. Body {userId, riskIds [id]} or {userId, riskList [RiskInfo]},
     * or a list of RiskInfo (or ids) with userId in the query. An empty list clears it; an unknown
     * risk id is E00006.
     */
    private JsonObject userRisksUpdate(Req r) {
        JsonObject p = r.body();
        String userId = ScheduleApi.firstNonEmpty(Json.str(p, "userId"), r.param("userId"));
        if (userId == null) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: userId");
        member(userId);
        JsonArray in = r.json.isJsonArray() ? r.bodyList()
                : ScheduleApi.arr(p, "riskIds") != null ? ScheduleApi.arr(p, "riskIds") : ScheduleApi.arr(p, "riskList");
        if (in == null) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: riskIds");
        JsonArray ids = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : in) {
            String id = e.isJsonObject() ? Json.str(e.getAsJsonObject(), "id") : e.isJsonPrimitive() ? e.getAsString() : null;
            if (Json.isEmpty(id)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: 风险id");
            if (s.find("risks", "id", id.trim()) == null) throw new ApiError(Reply.NOT_EXIST, "风险不存在: " + id);
            if (seen.add(id.trim())) ids.add(id.trim());
        }
        removeWhere(USER_RISKS, "userId", userId);
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.add("riskIds", ids);
        row.addProperty("modifiedTime", ScheduleApi.now());
        s.table(USER_RISKS).add(row);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- rehab packages

    /** userId: the member's RehabPackage rows, newest first, with their status brought up to date. */
    private JsonObject packages(Req r) {
        List<JsonObject> list = ofMember(PACKAGES, member(r.need("userId")));
        for (JsonObject p : list) p.addProperty("status", packageStatus(p, Json.integer(p, "status", PKG_NOSTART)));
        return Reply.list(newestFirst(list));
    }

    /**
     * Body RehabPackage. Add needs userId, name, type (1 needs totalCureDays > 0, 2 needs
     * totalCureDose > 0); surplus values default to the totals, startDate to today. Update finds
     * the package by id (else userId + createdTime) and changes only the members sent. The status
     * follows the data: 3 when cancelled (sent), 2 when the surplus of its kind is used up, 0
     * before startDate, else 1. E00007 when the result would be running while another package of
     * the member is running. info = the id.
     */
    private JsonObject savePackage(Req r, boolean update) {
        JsonObject in = r.body();
        JsonObject old = update ? findRecord(r, PACKAGES, in, "套餐") : null;
        JsonObject p = old == null ? new JsonObject() : old.deepCopy();
        String userId = old != null ? Json.str(old, "userId") : Json.str(member(r.need(in, "userId")), "userId");
        for (String k : new String[]{"name", "type", "startDate", "totalCureDays", "totalCureDose",
                "surplusCureDays", "surplusCureDose", "maxCureDose"}) {
            if (in.has(k) && !in.get(k).isJsonNull()) p.add(k, in.get(k));
        }
        if (Json.isEmpty(Json.str(p, "name"))) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: name");
        int type = Json.integer(p, "type", 0);
        if (type == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: type");
        if (type != 1 && type != 2) throw new ApiError(BAD_PARAM, "套餐类型不正确: " + type);
        if (old == null && type == 1 && Json.integer(p, "totalCureDays", 0) <= 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: totalCureDays");
        if (old == null && type == 2 && Json.integer(p, "totalCureDose", 0) <= 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: totalCureDose");
        if (Json.isEmpty(Json.str(p, "startDate"))) p.addProperty("startDate", LocalDate.now().toString());
        if (packageDay(Json.str(p, "startDate")) == null) throw new ApiError(BAD_PARAM, "日期格式不正确: " + Json.str(p, "startDate"));
        for (String k : new String[]{"totalCureDays", "totalCureDose", "maxCureDose"}) p.addProperty(k, Json.integer(p, k, 0));
        p.addProperty("surplusCureDays", Json.integer(p, "surplusCureDays", Json.integer(p, "totalCureDays", 0)));
        p.addProperty("surplusCureDose", Json.integer(p, "surplusCureDose", Json.integer(p, "totalCureDose", 0)));
        boolean cancelled = Json.integer(in, "status", -1) == PKG_CANCEL || Json.integer(old, "status", -1) == PKG_CANCEL;
        int status = packageStatus(p, cancelled ? PKG_CANCEL : PKG_NOSTART);
        if (status == PKG_STARTING) {
            for (JsonObject o : rows(PACKAGES, "userId", userId)) {
                if (o != old && packageStatus(o, Json.integer(o, "status", PKG_NOSTART)) == PKG_STARTING) {
                    throw new ApiError(Reply.EXIST, "存在正在执行中的套餐");
                }
            }
        }
        p.addProperty("status", status);
        p.addProperty("userId", userId);
        p.addProperty("modifiedTime", ScheduleApi.now());
        if (old == null) {
            p.addProperty("id", ScheduleApi.nextId(s, PACKAGES, "id", 12001));
            p.addProperty("createdTime", createdTime(PACKAGES, userId));
            s.table(PACKAGES).add(p);
        } else {
            for (Map.Entry<String, JsonElement> e : p.entrySet()) old.add(e.getKey(), e.getValue());
        }
        return Reply.info(Json.str(p, "id"));
    }

    /** The status a package has now: cancel and complete (current) stay; used up = 2; before startDate = 0; else 1. */
    private static int packageStatus(JsonObject p, int current) {
        if (current == PKG_CANCEL || current == PKG_COMPLETE) return current;
        int type = Json.integer(p, "type", 1);
        String total = type == 2 ? "totalCureDose" : "totalCureDays";
        String left = type == 2 ? "surplusCureDose" : "surplusCureDays";
        if (Json.integer(p, total, 0) > 0 && Json.integer(p, left, 0) <= 0) return PKG_COMPLETE;
        LocalDate start = packageDay(Json.str(p, "startDate"));
        return start != null && start.isAfter(LocalDate.now()) ? PKG_NOSTART : PKG_STARTING;
    }

    /** "yyyy-MM-dd" or the app's date-picker form "yyyy.MM.dd". */
    private static LocalDate packageDay(String d) {
        return d == null ? null : ScheduleApi.parseDay(d.trim().replace('.', '-').replace('/', '-'));
    }

    // ---------------------------------------------------------------- rehab targets

    /**
     * Body RehabTarget. Add needs userId, type (1 short, 2 long, 3 discharge) and content; status
     * defaults to 1 (not reached), targetTime to today, doctorId to the logged-in doctor. Update
     * needs id and changes the members sent. Bad type/status values are E00002. info = the id.
     */
    private JsonObject saveTarget(Req r, boolean update) {
        JsonObject in = r.body();
        JsonObject old = null;
        if (update) {
            old = s.find(TARGETS, "id", r.need(in, "id"));
            if (old == null) throw new ApiError(Reply.NOT_EXIST, "目标不存在");
        }
        JsonObject t = old == null ? new JsonObject() : old.deepCopy();
        if (old == null) t.addProperty("userId", Json.str(member(r.need(in, "userId")), "userId"));
        for (String k : new String[]{"type", "content", "descr", "status", "targetTime", "targetProgress", "doctorId"}) {
            if (in.has(k) && !in.get(k).isJsonNull()) t.add(k, in.get(k));
        }
        int type = Json.integer(t, "type", 0);
        if (type == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: type");
        if (type < 1 || type > 3) throw new ApiError(BAD_PARAM, "目标类型不正确: " + type);
        if (Json.isEmpty(Json.str(t, "content"))) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: content");
        int status = Json.integer(t, "status", 1);
        if (status < 1 || status > 3) throw new ApiError(BAD_PARAM, "目标状态不正确: " + status);
        t.addProperty("status", status);
        if (Json.isEmpty(Json.str(t, "targetTime"))) t.addProperty("targetTime", LocalDate.now().toString());
        if (Json.isEmpty(Json.str(t, "doctorId")) && me(r) != null) t.addProperty("doctorId", Json.str(me(r), "doctorId"));
        t.addProperty("modifiedTime", ScheduleApi.now());
        if (old == null) {
            t.addProperty("id", ScheduleApi.nextId(s, TARGETS, "id", 13001));
            t.addProperty("createdTime", ScheduleApi.now());
            s.table(TARGETS).add(t);
        } else {
            for (Map.Entry<String, JsonElement> e : t.entrySet()) old.add(e.getKey(), e.getValue());
        }
        return Reply.info(Json.str(t, "id"));
    }

    private JsonObject deleteTarget(Req r) {
        String id = r.need(r.body(), "id");
        if (s.find(TARGETS, "id", id) == null) throw new ApiError(Reply.NOT_EXIST, "目标不存在");
        removeWhere(TARGETS, "id", id);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- SOAP schemes

    private static final String[] SCHEME_LISTS = {"subjectiveList", "objectiveList", "assessmentList", "planList"};

    /**
     * Body RehabScheme{userId, doctorId?, descr?, subjectiveList, objectiveList, assessmentList,
     * planList}: all four lists must have entries (E00003). Objective entries are type 1 (a
     * catalogue heading) or 2 (content, gridData = a table as JSON); other types are E00002.
     * doctorName and hospitalId come from the doctor. info = the id.
     */
    private JsonObject schemeAdd(Req r) {
        JsonObject in = r.body();
        JsonObject m = member(r.need(in, "userId"));
        JsonObject sc = new JsonObject();
        sc.addProperty("id", ScheduleApi.nextId(s, SCHEMES, "id", 14001));
        sc.addProperty("userId", Json.str(m, "userId"));
        JsonObject doctor = Json.isEmpty(Json.str(in, "doctorId")) ? r.doctor() : s.doctor(Json.str(in, "doctorId").trim());
        if (doctor == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        sc.addProperty("doctorId", Json.str(doctor, "doctorId"));
        sc.addProperty("doctorName", Json.str(doctor, "name"));
        sc.addProperty("hospitalId", Json.integer(doctor, "hospitalId", 0));
        if (!Json.isEmpty(Json.str(in, "descr"))) sc.addProperty("descr", Json.str(in, "descr"));
        for (String k : SCHEME_LISTS) {
            JsonArray l = ScheduleApi.arr(in, k);
            if (l == null || l.size() == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: " + k);
            sc.add(k, schemeList(k, l));
        }
        sc.addProperty("createdTime", createdTime(SCHEMES, Json.str(m, "userId")));
        sc.addProperty("modifiedTime", ScheduleApi.now());
        s.table(SCHEMES).add(sc);
        return Reply.info(Json.str(sc, "id"));
    }

    /** Body RehabScheme (found by id, else userId + createdTime): replaces each of the four lists sent, and descr. */
    private JsonObject schemeUpdate(Req r) {
        JsonObject in = r.body();
        JsonObject sc = findRecord(r, SCHEMES, in, "康复方案");
        List<JsonArray> lists = new ArrayList<>();
        for (String k : SCHEME_LISTS) {
            JsonArray l = ScheduleApi.arr(in, k);
            lists.add(l == null ? null : schemeList(k, l));
        }
        for (int i = 0; i < SCHEME_LISTS.length; i++) if (lists.get(i) != null) sc.add(SCHEME_LISTS[i], lists.get(i));
        if (in.has("descr")) sc.add("descr", in.get("descr"));
        sc.addProperty("modifiedTime", ScheduleApi.now());
        return Reply.info(Json.str(sc, "id"));
    }

    private JsonObject schemeDelete(Req r) {
        JsonObject sc = findRecord(r, SCHEMES, r.body(), "康复方案");
        s.table(SCHEMES).remove(sc);
        return Reply.ok();
    }

    /** The entries of one SOAP list, checked: objects with content (objective: type 1/2, gridData kept). */
    private static JsonArray schemeList(String name, JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (!e.isJsonObject()) throw new ApiError(BAD_PARAM, name + " 格式不正确");
            JsonObject o = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            if ("objectiveList".equals(name)) {
                int type = Json.integer(o, "type", 0);
                if (type != 1 && type != 2) throw new ApiError(BAD_PARAM, "客观信息类型不正确: " + Json.str(o, "type"));
                c.addProperty("type", type);
                if (!Json.isEmpty(Json.str(o, "gridData"))) c.addProperty("gridData", Json.str(o, "gridData"));
            }
            c.addProperty("content", Json.str(o, "content") == null ? "" : Json.str(o, "content"));
            out.add(c);
        }
        return out;
    }

    // ---------------------------------------------------------------- summaries

    /**
     * Body RehabSummary{userId, content, taskId?, doctorName?}: taskId must be a task of the member
     * (E00006 / E00002); doctorId and doctorName default to the logged-in doctor. info = the id.
     */
    private JsonObject summaryAdd(Req r) {
        JsonObject in = r.body();
        String userId = Json.str(member(r.need(in, "userId")), "userId");
        String content = r.need(in, "content");
        JsonObject sm = new JsonObject();
        sm.addProperty("id", ScheduleApi.nextId(s, SUMMARIES, "id", 15001));
        sm.addProperty("userId", userId);
        String taskId = Json.str(in, "taskId");
        if (!Json.isEmpty(taskId)) {
            JsonObject t = s.find(ScheduleApi.TASKS, "id", taskId.trim());
            if (t == null) throw new ApiError(Reply.NOT_EXIST, "任务不存在");
            if (!userId.equals(taskUser(t))) throw new ApiError(BAD_PARAM, "任务不属于该会员");
            sm.addProperty("taskId", taskId.trim());
        }
        JsonObject doctor = me(r);
        if (doctor != null) sm.addProperty("doctorId", Json.str(doctor, "doctorId"));
        String name = ScheduleApi.firstNonEmpty(Json.str(in, "doctorName"), Json.str(doctor, "name"));
        if (name != null) sm.addProperty("doctorName", name);
        sm.addProperty("content", content);
        if (!Json.isEmpty(Json.str(in, "title"))) sm.addProperty("title", Json.str(in, "title"));
        sm.addProperty("createdTime", createdTime(SUMMARIES, userId));
        sm.addProperty("modifiedTime", ScheduleApi.now());
        s.table(SUMMARIES).add(sm);
        return Reply.info(Json.str(sm, "id"));
    }

    /** Body RehabSummary (found by id, else userId + createdTime) with content. */
    private JsonObject summaryUpdate(Req r) {
        JsonObject in = r.body();
        JsonObject sm = findRecord(r, SUMMARIES, in, "小结");
        sm.addProperty("content", r.need(in, "content"));
        if (!Json.isEmpty(Json.str(in, "title"))) sm.addProperty("title", Json.str(in, "title"));
        if (!Json.isEmpty(Json.str(in, "doctorName"))) sm.addProperty("doctorName", Json.str(in, "doctorName"));
        sm.addProperty("modifiedTime", ScheduleApi.now());
        return Reply.info(Json.str(sm, "id"));
    }

    // ---------------------------------------------------------------- tasks

    /**
     * userId: the member's completed tasks (status 2), newest first: TaskInfo plus day and
     * doctorName from the appointment.
     */
    private JsonObject taskHistory(Req r) {
        String userId = Json.str(member(r.need("userId")), "userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(ScheduleApi.TASKS)) {
            JsonObject t = e.getAsJsonObject();
            if (!userId.equals(taskUser(t)) || Json.integer(t, "status", 1) != TASK_COMPLETE) continue;
            JsonObject v = t.deepCopy();
            JsonObject a = appointOf(t);
            if (a != null) {
                v.addProperty("day", Json.str(a, "day"));
                v.addProperty("doctorName", Json.str(a, "doctorName"));
            }
            if (!v.has("notes")) v.addProperty("notes", "");
            out.add(v);
        }
        out.sort(Comparator.comparing((JsonObject t) -> ScheduleApi.nn(Json.str(t, "startTime")))
                .thenComparingLong(t -> ScheduleApi.num(Json.str(t, "id"))).reversed());
        return Reply.list(copies(out));
    }

    /** Body TaskInfo{id, notes}: stores the notes (empty clears them). */
    private JsonObject taskNotes(Req r) {
        JsonObject in = r.body();
        JsonObject t = s.find(ScheduleApi.TASKS, "id", r.need(in, "id"));
        if (t == null) throw new ApiError(Reply.NOT_EXIST, "任务不存在");
        String notes = Json.str(in, "notes");
        t.addProperty("notes", notes == null ? "" : notes);
        t.addProperty("modifiedTime", ScheduleApi.now());
        return Reply.ok();
    }

    /**
     * userId, startTime?, endTime? (days, inclusive): AcographyDay{day, taskItemList} for each day
     * with completed tasks (status 2) of the member's appointments (not cancelled), oldest day
     * first. Each TaskItemInfo gets startTime/endTime "yyyy-MM-dd HH:mm:ss" (its own, else the
     * items run one after another from the task's start), serviceDuration and doctorName.
     */
    private JsonObject acography(Req r) {
        String userId = Json.str(member(r.need("userId")), "userId");
        LocalDate from = day(r, "startTime"), to = day(r, "endTime");
        Map<String, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject a : ScheduleApi.activeAppoints(s)) {
            LocalDate d = ScheduleApi.parseDay(Json.str(a, "day"));
            if (!userId.equals(Json.str(a, "userId")) || d == null) continue;
            if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
            JsonObject t = s.find(ScheduleApi.TASKS, "id", Json.str(a, "taskId"));
            JsonArray items = ScheduleApi.arr(t, "taskItemList");
            if (items == null || Json.integer(t, "status", 1) != TASK_COMPLETE) continue;
            int at = Math.max(0, ScheduleApi.minutes(ScheduleApi.firstNonEmpty(Json.str(t, "startTime"), Json.str(a, "startTime"))));
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject().deepCopy();
                int dur = Json.integer(it, "serviceDuration", 0);
                if (dur <= 0) dur = Json.integer(a, "duration", 0);
                if (Json.isEmpty(Json.str(it, "startTime"))) it.addProperty("startTime", d + " " + ScheduleApi.hms(at));
                if (Json.isEmpty(Json.str(it, "endTime"))) it.addProperty("endTime", d + " " + ScheduleApi.hms(at + dur));
                it.addProperty("serviceDuration", dur);
                if (Json.isEmpty(Json.str(it, "doctorName"))) it.addProperty("doctorName", Json.str(a, "doctorName"));
                days.computeIfAbsent(d.toString(), k -> new ArrayList<>()).add(it);
                at += dur;
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : days.entrySet()) {
            List<JsonObject> items = e.getValue();
            items.sort(Comparator.comparing((JsonObject o) -> ScheduleApi.nn(Json.str(o, "startTime"))));
            JsonObject o = new JsonObject();
            o.addProperty("day", e.getKey());
            o.add("taskItemList", copies(items));
            out.add(o);
        }
        return Reply.list(out);
    }

    private String taskUser(JsonObject t) {
        String u = Json.str(t, "userId");
        if (!Json.isEmpty(u)) return u.trim();
        return Json.str(appointOf(t), "userId");
    }

    private JsonObject appointOf(JsonObject t) {
        JsonObject a = s.find(ScheduleApi.APPOINTS, "id", Json.str(t, "bookingId"));
        return a != null ? a : s.find(ScheduleApi.APPOINTS, "taskId", Json.str(t, "id"));
    }

    private static LocalDate day(Req r, String name) {
        String v = r.param(name);
        if (Json.isEmpty(v)) return null;
        LocalDate d = ScheduleApi.parseDay(v);
        if (d == null) throw new ApiError(BAD_PARAM, "日期格式不正确: " + v);
        return d;
    }

    // ---------------------------------------------------------------- prescriptions

    /** userId (an empty one is E00003): PrescriptionInfo rows of the member, newest first, with itemNum. */
    private JsonObject prescriptions(Req r) {
        String userId = Json.str(member(r.need("userId")), "userId");
        List<JsonObject> list = rows(PRESCRIPTIONS, "userId", userId);
        list.sort(Comparator.comparing((JsonObject p) -> ScheduleApi.nn(Json.str(p, "createdTime")))
                .thenComparingLong(p -> ScheduleApi.num(Json.str(p, "id"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject p : list) out.add(prescriptionView(p));
        return Reply.list(out);
    }

    private static JsonObject prescriptionView(JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonArray items = ScheduleApi.arr(v, "itemList");
        if (items == null) v.add("itemList", items = new JsonArray());
        for (JsonElement e : items) e.getAsJsonObject().addProperty("prescriptionId", Json.str(p, "id"));
        v.addProperty("itemNum", items.size());
        return v;
    }

    /**
     * Body PrescriptionInfo{id? (edit), userId, doctorId?, itemList [PrescriptionItemInfo{id = rehab
     * item id, prescriptionItemId?, serviceDuration, period?, descr?, prescriptionItemParamList
     * [{paramId, record, type?, id?, sequence?}]}]}. Upsert: a sent id must exist (E00006) and
     * belong to the member. E00003 when the user, the items, an item's rehab id or serviceDuration,
     * or a parameter's paramId/record is missing; E00006 for an unknown rehab item; E00002 for a
     * duration <= 0 or a paramId the rehab item does not have. Items get names and
     * param/device/sport lists from the catalogue, sequence = position, and keep their
     * prescriptionItemId on edit. info = the prescription id.
     */
    private JsonObject prescriptionAdd(Req r) {
        JsonObject in = r.body();
        String userId = Json.str(member(r.need(in, "userId")), "userId");
        JsonObject old = null;
        if (!Json.isEmpty(Json.str(in, "id"))) {
            old = s.find(PRESCRIPTIONS, "id", Json.str(in, "id").trim());
            if (old == null) throw new ApiError(Reply.NOT_EXIST, "处方不存在");
            if (!userId.equals(Json.str(old, "userId"))) throw new ApiError(BAD_PARAM, "处方不属于该会员");
        }
        JsonArray itemsIn = ScheduleApi.arr(in, "itemList");
        if (itemsIn == null || itemsIn.size() == 0) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: itemList");
        JsonObject doctor = Json.isEmpty(Json.str(in, "doctorId")) ? r.doctor() : s.doctor(Json.str(in, "doctorId").trim());
        if (doctor == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        String pid = old != null ? Json.str(old, "id") : ScheduleApi.nextId(s, PRESCRIPTIONS, "id", 5001);
        Set<String> ownItemIds = new HashSet<>();
        for (JsonElement e : arrOrEmpty(old, "itemList")) ownItemIds.add(Json.str(e.getAsJsonObject(), "prescriptionItemId"));
        long nextItemId = nextPrescriptionItemId();
        JsonArray items = new JsonArray();
        int seq = 1;
        for (JsonElement e : itemsIn) {
            if (!e.isJsonObject()) throw new ApiError(BAD_PARAM, "服务项格式不正确");
            JsonObject it = e.getAsJsonObject().deepCopy();
            String rehabId = Json.str(it, "id");
            if (Json.isEmpty(rehabId)) throw new ApiError(Reply.PARAM_MISSING, "服务项参数缺失: id");
            JsonObject cat = rehabItem(rehabId);
            if (Json.isEmpty(Json.str(it, "serviceDuration"))) throw new ApiError(Reply.PARAM_MISSING, "服务项参数缺失: serviceDuration");
            if (Json.integer(it, "serviceDuration", 0) <= 0) throw new ApiError(BAD_PARAM, "服务时长不正确");
            for (String k : new String[]{"name", "categoryId", "categoryName", "regimenId", "regimenName", "paramList", "deviceList", "sportList"}) {
                if (!it.has(k) || it.get(k).isJsonNull()) it.add(k, cat.has(k) ? cat.get(k).deepCopy() : new JsonArray());
            }
            it.addProperty("id", Json.str(cat, "id"));
            String itemId = Json.str(it, "prescriptionItemId");
            if (Json.isEmpty(itemId) || !ownItemIds.contains(itemId.trim())) itemId = String.valueOf(nextItemId++);
            it.addProperty("prescriptionItemId", itemId.trim());
            it.addProperty("prescriptionId", pid);
            it.addProperty("sequence", seq++);
            Set<String> paramIds = paramIds(cat);
            JsonArray params = new JsonArray();
            int pseq = 1;
            for (JsonElement x : arrOrEmpty(it, "prescriptionItemParamList")) {
                JsonObject pa = x.getAsJsonObject().deepCopy();
                String paramId = Json.str(pa, "paramId");
                if (Json.isEmpty(paramId)) throw new ApiError(Reply.PARAM_MISSING, "服务项参数缺失: paramId");
                if (Json.isEmpty(Json.str(pa, "record"))) throw new ApiError(Reply.PARAM_MISSING, "服务项参数缺失: record");
                if (!paramIds.contains(String.valueOf(Json.integer(pa, "paramId", -1)))) {
                    throw new ApiError(BAD_PARAM, "服务项没有该参数: " + paramId);
                }
                pa.addProperty("paramId", Json.integer(pa, "paramId", 0));
                pa.addProperty("prescriptionItemId", itemId.trim());
                if (Json.isEmpty(Json.str(pa, "sequence"))) pa.addProperty("sequence", pseq);
                pseq++;
                params.add(pa);
            }
            it.add("prescriptionItemParamList", params);
            items.add(it);
        }
        JsonObject p = old != null ? old : new JsonObject();
        if (old == null) {
            p.addProperty("id", pid);
            p.addProperty("status", 1);
            p.addProperty("createdTime", ScheduleApi.now());
            s.table(PRESCRIPTIONS).add(p);
        }
        p.addProperty("userId", userId);
        p.addProperty("doctorId", Json.str(doctor, "doctorId"));
        p.addProperty("doctorName", Json.str(doctor, "name"));
        p.addProperty("hospitalId", Json.integer(doctor, "hospitalId", 0));
        if (in.has("descr") && !in.get("descr").isJsonNull()) p.add("descr", in.get("descr"));
        p.add("itemList", items);
        p.addProperty("modifiedTime", ScheduleApi.now());
        return Reply.info(pid);
    }

    /** prescriptionId: the prescription's PrescriptionItemInfo rows in sequence order. */
    private JsonObject prescriptionItems(Req r) {
        JsonObject p = s.find(PRESCRIPTIONS, "id", r.need("prescriptionId"));
        if (p == null) throw new ApiError(Reply.NOT_EXIST, "处方不存在");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : prescriptionView(p).getAsJsonArray("itemList")) items.add(e.getAsJsonObject());
        items.sort(Comparator.comparingInt(o -> Json.integer(o, "sequence", 0)));
        return Reply.list(copies(items));
    }

    /** prescriptionItemId: the PrescriptionItemInfo with its parameter records and param/device/sport lists. */
    private JsonObject prescriptionItem(Req r) {
        String id = r.need("prescriptionItemId");
        for (JsonElement e : s.table(PRESCRIPTIONS)) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement x : arrOrEmpty(p, "itemList")) {
                JsonObject it = x.getAsJsonObject();
                if (!id.equals(Json.str(it, "prescriptionItemId"))) continue;
                JsonObject v = it.deepCopy();
                v.addProperty("prescriptionId", Json.str(p, "id"));
                JsonObject cat = s.find("rehabItems", "id", Json.str(it, "id"));
                for (String k : new String[]{"paramList", "deviceList", "sportList", "prescriptionItemParamList"}) {
                    if (!v.has(k) || v.get(k).isJsonNull()) v.add(k, cat != null && cat.has(k) ? cat.get(k).deepCopy() : new JsonArray());
                }
                return Reply.info(v);
            }
        }
        throw new ApiError(Reply.NOT_EXIST, "处方项不存在");
    }

    private long nextPrescriptionItemId() {
        long max = 5100;
        for (JsonElement e : s.table(PRESCRIPTIONS)) {
            for (JsonElement x : arrOrEmpty(e.getAsJsonObject(), "itemList")) {
                long n = ScheduleApi.num(Json.str(x.getAsJsonObject(), "prescriptionItemId"));
                if (n != Long.MAX_VALUE) max = Math.max(max, n);
            }
        }
        return max + 1;
    }

    /** Every param id of a catalogue item: paramList, and the paramLists of its devices and sports. */
    private static Set<String> paramIds(JsonObject item) {
        Set<String> ids = new HashSet<>();
        List<JsonArray> lists = new ArrayList<>();
        lists.add(arrOrEmpty(item, "paramList"));
        for (String k : new String[]{"deviceList", "sportList"}) {
            for (JsonElement e : arrOrEmpty(item, k)) lists.add(arrOrEmpty(e.getAsJsonObject(), "paramList"));
        }
        for (JsonArray l : lists) {
            for (JsonElement e : l) {
                JsonObject o = e.getAsJsonObject();
                ids.add(String.valueOf(Json.integer(o, "paramId", Json.integer(o, "id", -1))));
                ids.add(String.valueOf(Json.integer(o, "id", -1)));
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- rehab items, ranges

    private JsonObject rehabItem(String id) {
        JsonObject it = s.find("rehabItems", "id", id.trim());
        if (it == null) throw new ApiError(Reply.NOT_EXIST, "康复项目不存在: " + id);
        return it;
    }

    /**
     * startTime?: RehabParamRangeAll{rehabParamRangeCategoryList, rehabItemParamRangeList (the
     * ranges some category links to), rehabParamRangeCategoryRelList}, each only the rows
     * changed after startTime (all when it is empty).
     */
    private JsonObject rangeTree(Req r) {
        String since = since(r);
        Set<String> linked = new HashSet<>();
        for (JsonElement e : s.table(RANGE_RELS)) linked.add(Json.str(e.getAsJsonObject(), "rangeId"));
        JsonObject info = new JsonObject();
        info.add("rehabParamRangeCategoryList", changedSince(s.table(RANGE_CATEGORIES), since, null));
        info.add("rehabItemParamRangeList", changedSince(s.table(RANGES), since, linked));
        info.add("rehabParamRangeCategoryRelList", changedSince(s.table(RANGE_RELS), since, null));
        return Reply.info(info);
    }

    private static final Pattern STAMP = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?:[ T](\\d{2}:\\d{2})(:\\d{2})?(\\.\\d{1,3})?)?");

    /** The startTime parameter as a comparable stamp, or null (no filter); E00002 when malformed. */
    private static String since(Req r) {
        String v = r.param("startTime");
        if (Json.isEmpty(v) || "null".equals(v.trim())) return null;
        String st = stamp(v);
        if (st == null) throw new ApiError(BAD_PARAM, "时间格式不正确: " + v);
        return st;
    }

    /** "yyyy-MM-dd[ HH:mm[:ss[.SSS]]]" as "yyyy-MM-dd HH:mm:ss.SSS", or null. */
    private static String stamp(String v) {
        if (v == null) return null;
        Matcher m = STAMP.matcher(v.trim());
        if (!m.matches()) return null;
        String ms = m.group(4) == null ? ".000" : (m.group(4) + "00").substring(0, 4);
        return m.group(1) + " " + (m.group(2) == null ? "00:00" : m.group(2)) + (m.group(3) == null ? ":00" : m.group(3)) + ms;
    }

    /** Copies of the rows whose modifiedTime is after since (all when since is null), only ids in onlyIds when given. */
    private static JsonArray changedSince(JsonArray table, String since, Set<String> onlyIds) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table) {
            JsonObject o = e.getAsJsonObject();
            if (onlyIds != null && !onlyIds.contains(Json.str(o, "id"))) continue;
            String t = stamp(Json.str(o, "modifiedTime"));
            if (since == null || (t != null && t.compareTo(since) > 0)) out.add(o.deepCopy());
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** The member; E00006 when unknown. */
    private JsonObject member(String userId) {
        JsonObject m = s.find("members", "userId", userId.trim());
        if (m == null) throw new ApiError(Reply.NOT_EXIST, "会员不存在");
        return m;
    }

    /** The logged-in doctor, or null. */
    private JsonObject me(Req r) {
        return r.session() == null || r.session().doctorId == null ? null : s.doctor(r.session().doctorId);
    }

    /**
     * The stored record of a body: by id, else by userId + createdTime (E00003 when the body has
     * neither, E00006 when nothing matches).
     */
    private JsonObject findRecord(Req r, String table, JsonObject in, String what) {
        String id = Json.str(in, "id");
        JsonObject o = null;
        if (!Json.isEmpty(id)) {
            o = s.find(table, "id", id.trim());
        } else {
            String userId = Json.str(in, "userId"), created = Json.str(in, "createdTime");
            if (Json.isEmpty(userId) || Json.isEmpty(created)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: id");
            for (JsonObject x : rows(table, "userId", userId.trim())) {
                if (created.trim().equals(Json.str(x, "createdTime"))) o = x;
            }
        }
        if (o == null) throw new ApiError(Reply.NOT_EXIST, what + "不存在");
        return o;
    }

    /**
     * Now ("yyyy-MM-dd HH:mm:ss"), moved on by whole seconds past the member's newest createdTime
     * in the table, so userId + createdTime stays a key (findRecord).
     */
    private String createdTime(String table, String userId) {
        LocalDateTime t = LocalDateTime.now().withNano(0);
        for (JsonObject o : rows(table, "userId", userId)) {
            String c = Json.str(o, "createdTime");
            try {
                LocalDateTime x = LocalDateTime.parse(c.trim(), TIME);
                if (!t.isAfter(x)) t = x.plusSeconds(1);
            } catch (RuntimeException ignored) {
                // a stored time in another form cannot collide with this one
            }
        }
        return t.format(TIME);
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            if (ScheduleApi.eq(value, Json.str(e.getAsJsonObject(), field))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<JsonObject> ofMember(String table, JsonObject member) {
        return rows(table, "userId", Json.str(member, "userId"));
    }

    private void removeWhere(String table, String field, String value) {
        JsonArray t = s.table(table);
        for (int i = t.size() - 1; i >= 0; i--) {
            if (ScheduleApi.eq(value, Json.str(t.get(i).getAsJsonObject(), field))) t.remove(i);
        }
    }

    /** Copies sorted by createdTime, then id, newest first. */
    private static JsonArray newestFirst(List<JsonObject> list) {
        List<JsonObject> l = new ArrayList<>(list);
        l.sort(Comparator.comparing((JsonObject o) -> ScheduleApi.nn(Json.str(o, "createdTime")))
                .thenComparingLong(o -> ScheduleApi.num(Json.str(o, "id"))).reversed());
        return copies(l);
    }

    private static JsonArray copies(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    private static JsonArray arrOrEmpty(JsonObject o, String k) {
        JsonArray a = ScheduleApi.arr(o, k);
        return a == null ? new JsonArray() : a;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }
}
