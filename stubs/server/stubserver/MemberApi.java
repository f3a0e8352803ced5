// Stand-in for the app's backend server: members (add, update, get, lists), a member's timeline
// (rehab-plan days from appointments + diary entries), diaries, comments, praise, daily bills and
// the OSS stand-in (token + object store).
//
// Store (data() tables; members, appointments and tasks belong to PickerApi/ScheduleApi):
//   diaries     {id, userId, type (0 text, 1 photos, 2 video), timeType (1 photo time, 2 system time,
//                else picked), content, happenTime, createdTime, modifiedTime,
//                creatorInfo People{id, name, portrait, type (1 member, 2 doctor)},
//                multimediaList [MultimediaInfo{url, type 1 photo / 2 video, width, height, size,
//                shootTime, duration}], deleted (true once deleted: kept so timeline cursors resolve)}
//   comments    {id, diaryId, pid, type (1 comment, 2 reply), content, modifiedTime,
//                reviewerInfo (the author), previewerInfo (the one replied to), readBy [doctorId]}
//   praises     {diaryId, uid, name}
//   dailyBills  {id, userId, day, money "0.00"}    userAccounts {userId, deposit}
//   ossObjects  {key, size, contentType, time, data (base64)}   objects stored by the OSS stand-in
// Seed rows may give "dayOffset" (+ "clock" "HH:mm:ss") instead of dates; turned into dates at start.
//
// OSS stand-in: /oss/token/get hands out STS-like credentials; the bytes go to this same server
// outside the mount (ClinicServer.onRaw):  PUT|POST <endpoint>/<objectKey>  with header
// "x-oss-security-token: <token>" (or query ?securityToken=<token>) and optionally an OSS-style
// "Authorization: OSS <accessKeyId>:<signature>" (checked when sent, see ossObject), and come back
// with  GET <urlHead><objectKey>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

final class MemberApi {
    static final String MEMBERS = "members";
    static final String DIARIES = "diaries";
    static final String COMMENTS = "comments";
    static final String PRAISES = "praises";
    static final String BILLS = "dailyBills";
    static final String ACCOUNTS = "userAccounts";
    static final String OSS_OBJECTS = "ossObjects";
    static final String BAD_PARAM = "E00002";
    static final String DENIED = "E00009";
    static final int PAGE = 20;
    static final int TYPE_APPOINT = 1, TYPE_DIARY = 2;
    static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String OSS_PREFIX = "/oss/";
    static final String OSS_BUCKET = "rehabair";
    static final long OSS_TTL_MS = 60 * 60 * 1000L;

    private final ClinicServer s;
    private final ScheduleApi schedule;
    /** securityToken -> {expiry millis, accessKeyId, accessKeySecret} handed out by /oss/token/get. */
    private final Map<String, String[]> ossTokens = new HashMap<>();

    MemberApi(ClinicServer s) {
        this.s = s;
        this.schedule = new ScheduleApi(s);   // for its AppointInfo view (its seed pass is idempotent)
        normalizeSeed();
    }

    void register() {
        s.on("/user/workspace/show", this::timeline);
        s.on("/diary/add", this::diaryAdd);
        s.on("/diary/update", this::diaryUpdate);
        s.on("/diary/delete", this::diaryDelete);
        s.on("/diary/info/get", this::diaryInfo);
        s.on("/diary/user/photo/show", this::photos);
        s.on("/comment/add", this::commentAdd);
        s.on("/comment/delete", this::commentDelete);
        s.on("/comment/unread/count/get", r -> Reply.info(unread(r.doctor()).size()));
        s.on("/comment/unread/show", this::unreadShow);
        s.on("/comment/history/show", this::commentHistory);
        s.on("/praise/add", this::praiseAdd);
        s.on("/praise/delete", this::praiseDelete);
        s.on("/oss/token/get", this::ossToken);
        s.onRaw(OSS_PREFIX, this::ossObject);
        s.on("/daily/bill/page/query", this::bills);
        s.on("/daily/bill/user/money/show", this::billMoney);
        s.on("/user/today/appoint/show", this::todayMembers);
        s.on("/user/info/add", this::memberAdd);
        s.on("/user/info/update", this::memberUpdate);
        s.on("/user/info/get", r -> Reply.info(memberView(member(r.need("userId")))));
        s.on("/user/show", this::allMembers);
    }

    // ---------------------------------------------------------------- timeline

    /**
     * userId (E00003 without), startIndex (last WorkspaceInfo id; empty/"0" = first page): 20
     * WorkspaceInfo{id, type 1 = AppointInfo JSON / 2 = DiaryInfo JSON, contentClass, updateTime}
     * newest first. Type 1: the member's appointments (not cancelled) up to today, updateTime =
     * day + start; type 2: the member's diaries (with comments and praise), updateTime =
     * happenTime. Ids: see wsId().
     */
    private JsonObject timeline(Req r) {
        JsonObject m = member(r.need("userId"));
        String userId = Json.str(m, "userId");
        String today = LocalDate.now().toString();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.table(ScheduleApi.APPOINTS)) {
            JsonObject a = e.getAsJsonObject();
            if (!userId.equals(Json.str(a, "userId")) || nn(Json.str(a, "day")).compareTo(today) > 0) continue;
            boolean live = Json.integer(a, "status", 1) != ScheduleApi.APPOINT_CANCEL;
            all.add(entry(TYPE_APPOINT, a, "id", Json.str(a, "day") + " " + Json.str(a, "startTime"), live));
        }
        for (JsonElement e : s.table(DIARIES)) {
            JsonObject d = e.getAsJsonObject();
            if (userId.equals(Json.str(d, "userId"))) all.add(entry(TYPE_DIARY, d, "id", Json.str(d, "happenTime"), !deleted(d)));
        }
        all.sort(Comparator.comparing((JsonObject o) -> nn(Json.str(o, "updateTime"))).reversed()
                .thenComparing(o -> Json.integer(o, "type", 0))
                .thenComparingLong(o -> ScheduleApi.num(Json.str(o, "id"))));
        JsonArray out = new JsonArray();
        for (JsonObject o : page(all, "id", r.param("startIndex"), PAGE, o -> o.get("live").getAsBoolean())) {
            JsonObject src = o.getAsJsonObject("src");
            boolean appoint = Json.integer(o, "type", 0) == TYPE_APPOINT;
            out.add(workspaceInfo(o, appoint ? appointView(schedule, src) : diaryView(src, null),
                    appoint ? "com.jalvofen.health.core.domain.appoint.AppointInfo" : "com.jalvofen.health.core.domain.diary.DiaryInfo"));
        }
        return Reply.list(out);
    }

    /** AppointInfo as ScheduleApi shows it, with a taskInfo whose status is never null. */
    static JsonObject appointView(ScheduleApi schedule, JsonObject a) {
        JsonObject v = schedule.view(a);
        if (!v.has("taskInfo")) v.add("taskInfo", new JsonObject());
        JsonObject t = v.getAsJsonObject("taskInfo");
        if (!t.has("status") || t.get("status").isJsonNull()) {
            int st = Json.integer(a, "status", 1);
            t.addProperty("status", st == ScheduleApi.APPOINT_CANCEL ? 3 : st == 3 ? 2 : 1);
        }
        return v;
    }

    /** A sortable timeline row: {id (wsId), type, updateTime, live, src}. */
    static JsonObject entry(int type, JsonObject src, String idField, String updateTime, boolean live) {
        JsonObject o = new JsonObject();
        o.addProperty("id", wsId(type, Json.str(src, idField)));
        o.addProperty("type", type);
        o.addProperty("updateTime", updateTime);
        o.addProperty("live", live);
        o.add("src", src);
        return o;
    }

    /**
     * A WorkspaceInfo id, unique over both entry kinds and numeric (the screens parse it with
     * Long.parseLong): type * 1,000,000,000 + the entity id, e.g. appointment 6001 -> 1000006001,
     * diary 16001 -> 2000016001 (occupancy 9001 in the doctor's workspace -> 2000009001).
     */
    static String wsId(int type, String entityId) {
        long n = ScheduleApi.num(entityId);
        return n < 1_000_000_000L ? String.valueOf(type * 1_000_000_000L + n) : type + nn(entityId);
    }

    static JsonObject workspaceInfo(JsonObject entry, JsonObject content, String contentClass) {
        JsonObject w = new JsonObject();
        w.addProperty("id", Json.str(entry, "id"));
        w.addProperty("type", Json.integer(entry, "type", 0));
        w.addProperty("content", Reply.GSON.toJson(content));
        w.addProperty("contentClass", contentClass);
        w.addProperty("updateTime", Json.str(entry, "updateTime"));
        return w;
    }

    /**
     * Up to size rows of sorted after the row whose idField equals cursor (from the start when the
     * cursor is empty or "0"; none when it matches no row). Rows failing keep are skipped but still
     * found as cursors.
     */
    static List<JsonObject> page(List<JsonObject> sorted, String idField, String cursor, int size, Predicate<JsonObject> keep) {
        int from = 0;
        if (!Json.isEmpty(cursor) && !"0".equals(cursor.trim())) {
            from = -1;
            for (int i = 0; i < sorted.size(); i++) {
                if (cursor.trim().equals(Json.str(sorted.get(i), idField))) {
                    from = i + 1;
                    break;
                }
            }
            if (from < 0) return new ArrayList<>();
        }
        List<JsonObject> out = new ArrayList<>();
        for (int i = from; i < sorted.size() && out.size() < size; i++) {
            if (keep == null || keep.test(sorted.get(i))) out.add(sorted.get(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- diaries

    /**
     * Body DiaryInfo{userId, type, timeType, content, happenTime, multimediaList}: needs a known
     * member (E00003/E00006) and content or media (E00003); happenTime "yyyy-MM-dd HH:mm[:ss]"
     * (default now, else E00002). The creator is the logged-in doctor. info = the new id.
     */
    private JsonObject diaryAdd(Req r) {
        JsonObject in = r.body();
        JsonObject m = member(r.need(in, "userId"));
        JsonArray media = ScheduleApi.arr(in, "multimediaList");
        if (Json.isEmpty(Json.str(in, "content")) && (media == null || media.size() == 0)) {
            throw new ApiError(Reply.PARAM_MISSING, "缺少参数: content");
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", ScheduleApi.nextId(s, DIARIES, "id", 16001));
        d.addProperty("userId", Json.str(m, "userId"));
        d.addProperty("content", nn(Json.str(in, "content")));
        d.addProperty("happenTime", Json.isEmpty(Json.str(in, "happenTime")) ? now() : stamp(Json.str(in, "happenTime")));
        d.addProperty("timeType", Json.integer(in, "timeType", 2));
        d.add("multimediaList", media == null ? new JsonArray() : media.deepCopy());
        d.addProperty("type", Json.integer(in, "type", mediaType(d.getAsJsonArray("multimediaList"))));
        d.add("creatorInfo", people(r.doctor()));
        d.addProperty("createdTime", now());
        d.addProperty("modifiedTime", now());
        s.table(DIARIES).add(d);
        return Reply.info(Json.str(d, "id"));
    }

    /** Body DiaryInfo{id, + changed members}: only its creator may change it (E00009). */
    private JsonObject diaryUpdate(Req r) {
        JsonObject in = r.body();
        JsonObject d = ownDiary(r, r.need(in, "id"));
        if (in.has("content") && !in.get("content").isJsonNull()) d.addProperty("content", nn(Json.str(in, "content")));
        if (!Json.isEmpty(Json.str(in, "happenTime"))) d.addProperty("happenTime", stamp(Json.str(in, "happenTime")));
        if (in.has("timeType") && !in.get("timeType").isJsonNull()) d.addProperty("timeType", Json.integer(in, "timeType", 2));
        JsonArray media = ScheduleApi.arr(in, "multimediaList");
        if (media != null) d.add("multimediaList", media.deepCopy());
        d.addProperty("type", Json.integer(in, "type", mediaType(d.getAsJsonArray("multimediaList"))));
        if (Json.isEmpty(Json.str(d, "content")) && d.getAsJsonArray("multimediaList").size() == 0) {
            throw new ApiError(Reply.PARAM_MISSING, "缺少参数: content");
        }
        d.addProperty("modifiedTime", now());
        return Reply.ok();
    }

    /** Body DiaryInfo{id}: only its creator may delete it (E00009); its comments and praise go too. */
    private JsonObject diaryDelete(Req r) {
        JsonObject d = ownDiary(r, r.need(r.body(), "id"));
        d.addProperty("deleted", true);
        d.addProperty("modifiedTime", now());
        String id = Json.str(d, "id");
        removeWhere(COMMENTS, c -> id.equals(Json.str(c, "diaryId")));
        removeWhere(PRAISES, p -> id.equals(Json.str(p, "diaryId")));
        return Reply.ok();
    }

    /** diaryId: the DiaryInfo with commentList (oldest first) and praiseList; its comments count as read. */
    private JsonObject diaryInfo(Req r) {
        JsonObject d = liveDiary(r.need("diaryId"));
        return Reply.info(diaryView(d, Json.str(r.doctor(), "doctorId")));
    }

    /** DiaryInfo plus commentList and praiseList; marks the comments read by readerId (when given). */
    JsonObject diaryView(JsonObject d, String readerId) {
        JsonObject v = d.deepCopy();
        v.remove("deleted");
        for (JsonElement m : v.getAsJsonArray("multimediaList")) { // seed media: served by this OSS stand-in
            String url = Json.str(m.getAsJsonObject(), "url");
            if (url != null && url.startsWith("http://oss.example/")) {
                m.getAsJsonObject().addProperty("url", "http://127.0.0.1:" + s.getPort() + OSS_PREFIX + url.substring(19));
            }
        }
        String id = Json.str(d, "id");
        List<JsonObject> cs = new ArrayList<>();
        for (JsonElement e : s.table(COMMENTS)) {
            JsonObject c = e.getAsJsonObject();
            if (!id.equals(Json.str(c, "diaryId"))) continue;
            cs.add(c);
            if (readerId != null) markRead(c, readerId);
        }
        cs.sort(Comparator.comparing((JsonObject c) -> nn(Json.str(c, "modifiedTime"))).thenComparingLong(c -> ScheduleApi.num(Json.str(c, "id"))));
        JsonArray comments = new JsonArray();
        for (JsonObject c : cs) comments.add(commentView(c));
        v.add("commentList", comments);
        JsonArray praises = new JsonArray();
        for (JsonElement e : s.table(PRAISES)) {
            if (id.equals(Json.str(e.getAsJsonObject(), "diaryId"))) praises.add(e.getAsJsonObject().deepCopy());
        }
        v.add("praiseList", praises);
        return v;
    }

    /**
     * userId? (default: the members signed to the logged-in doctor): the MultimediaInfo rows of
     * their diaries (photos and videos), newest diary first, at most 20.
     */
    private JsonObject photos(Req r) {
        Set<String> users = new HashSet<>();
        if (!Json.isEmpty(r.param("userId"))) {
            users.add(Json.str(member(r.param("userId")), "userId"));
        } else {
            for (JsonElement e : s.table(MEMBERS)) {
                JsonObject m = e.getAsJsonObject();
                if (ScheduleApi.eq(Json.str(m, "doctorId"), Json.str(r.doctor(), "doctorId"))) users.add(Json.str(m, "userId"));
            }
        }
        List<JsonObject> ds = new ArrayList<>();
        for (JsonElement e : s.table(DIARIES)) {
            JsonObject d = e.getAsJsonObject();
            if (!deleted(d) && users.contains(Json.str(d, "userId"))) ds.add(d);
        }
        ds.sort(Comparator.comparing((JsonObject d) -> nn(Json.str(d, "happenTime"))).reversed()
                .thenComparing(Comparator.comparingLong((JsonObject d) -> ScheduleApi.num(Json.str(d, "id"))).reversed()));
        JsonArray out = new JsonArray();
        for (JsonObject d : ds) {
            for (JsonElement e : d.getAsJsonArray("multimediaList")) {
                if (out.size() < PAGE) out.add(e.deepCopy());
            }
        }
        return Reply.list(out);
    }

    private JsonObject ownDiary(Req r, String id) {
        JsonObject d = liveDiary(id);
        JsonObject creator = ScheduleApi.obj(d, "creatorInfo");
        if (Json.integer(creator, "type", 2) != 2 || !ScheduleApi.eq(Json.str(creator, "id"), Json.str(r.doctor(), "doctorId"))) {
            throw new ApiError(DENIED, "只能修改自己创建的记录");
        }
        return d;
    }

    private JsonObject liveDiary(String id) {
        JsonObject d = s.find(DIARIES, "id", id);
        if (d == null || deleted(d)) throw new ApiError(Reply.NOT_EXIST, "记录不存在");
        return d;
    }

    private static boolean deleted(JsonObject d) {
        return d.has("deleted") && d.get("deleted").getAsBoolean();
    }

    /** 2 when any media is a video, 1 when there is any media, else 0 (text only). */
    private static int mediaType(JsonArray media) {
        int t = 0;
        for (JsonElement e : media) t = Math.max(t, Json.integer(e.getAsJsonObject(), "type", 1) == 2 ? 2 : 1);
        return t;
    }

    // ---------------------------------------------------------------- comments and praise

    /**
     * Body CommentInfo{diaryId, pid?, type?, content, previewerInfo?}: the author is the logged-in
     * doctor. A reply (type 2, or a pid, or a previewerInfo) names whom it answers: previewerInfo,
     * else the author of comment pid (E00006 when unknown). info = the new id (a String).
     */
    private JsonObject commentAdd(Req r) {
        JsonObject in = r.body();
        JsonObject d = liveDiary(r.need(in, "diaryId"));
        String content = r.need(in, "content");
        JsonObject me = r.doctor();
        JsonObject c = new JsonObject();
        c.addProperty("id", ScheduleApi.nextId(s, COMMENTS, "id", 19001));
        c.addProperty("diaryId", Json.str(d, "id"));
        JsonObject previewer = ScheduleApi.obj(in, "previewerInfo");
        String pid = Json.str(in, "pid");
        if (!Json.isEmpty(pid)) {
            JsonObject parent = s.find(COMMENTS, "id", pid);
            if (parent == null || !ScheduleApi.eq(Json.str(parent, "diaryId"), Json.str(d, "id"))) {
                throw new ApiError(Reply.NOT_EXIST, "回复的评论不存在");
            }
            c.addProperty("pid", pid.trim());
            if (previewer == null || Json.isEmpty(Json.str(previewer, "id"))) previewer = ScheduleApi.obj(parent, "reviewerInfo");
        }
        boolean reply = Json.integer(in, "type", 1) == 2 || !Json.isEmpty(pid) || (previewer != null && !Json.isEmpty(Json.str(previewer, "id")));
        if (reply && (previewer == null || Json.isEmpty(Json.str(previewer, "id")))) {
            throw new ApiError(Reply.PARAM_MISSING, "缺少参数: previewerInfo");
        }
        c.addProperty("type", reply ? 2 : 1);
        c.addProperty("content", content);
        c.addProperty("modifiedTime", now());
        c.add("reviewerInfo", people(me));
        if (reply) c.add("previewerInfo", previewer.deepCopy());
        JsonArray readBy = new JsonArray();
        readBy.add(Json.str(me, "doctorId"));
        c.add("readBy", readBy);
        s.table(COMMENTS).add(c);
        return Reply.info(Json.str(c, "id"));
    }

    /** Body CommentInfo{id}: only its author may delete it (E00009). */
    private JsonObject commentDelete(Req r) {
        String id = r.need(r.body(), "id");
        JsonObject c = s.find(COMMENTS, "id", id);
        if (c == null) throw new ApiError(Reply.NOT_EXIST, "评论不存在");
        if (!ScheduleApi.eq(Json.str(ScheduleApi.obj(c, "reviewerInfo"), "id"), Json.str(r.doctor(), "doctorId"))) {
            throw new ApiError(DENIED, "只能删除自己的评论");
        }
        removeWhere(COMMENTS, x -> x == c);
        return Reply.ok();
    }

    /** The unread comments, newest first; they count as read afterwards. */
    private JsonObject unreadShow(Req r) {
        String me = Json.str(r.doctor(), "doctorId");
        List<JsonObject> list = unread(r.doctor());
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            out.add(commentView(c));
            markRead(c, me);
        }
        return Reply.list(out);
    }

    /** startIndex (last comment id; empty = first page): 20 comments of the doctor's circle, newest first. */
    private JsonObject commentHistory(Req r) {
        List<JsonObject> list = circleComments(r.doctor(), true);
        JsonArray out = new JsonArray();
        for (JsonObject c : page(list, "id", r.param("startIndex"), PAGE, null)) out.add(commentView(c));
        return Reply.list(out);
    }

    /**
     * Comments by others on the diaries of the doctor's circle (diaries of members signed to the
     * doctor, or created by the doctor) plus replies to the doctor, not yet read by the doctor;
     * newest first.
     */
    private List<JsonObject> unread(JsonObject doctor) {
        String me = Json.str(doctor, "doctorId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : circleComments(doctor, false)) {
            if (!readBy(c, me)) out.add(c);
        }
        return out;
    }

    /** The circle's comments (see unread), newest first; own comments only when withOwn. */
    private List<JsonObject> circleComments(JsonObject doctor, boolean withOwn) {
        String me = Json.str(doctor, "doctorId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(COMMENTS)) {
            JsonObject c = e.getAsJsonObject();
            JsonObject d = s.find(DIARIES, "id", Json.str(c, "diaryId"));
            if (d == null || deleted(d)) continue;
            boolean own = ScheduleApi.eq(me, Json.str(ScheduleApi.obj(c, "reviewerInfo"), "id"));
            if (own && !withOwn) continue;
            JsonObject m = s.find(MEMBERS, "userId", Json.str(d, "userId"));
            boolean circle = (m != null && ScheduleApi.eq(me, Json.str(m, "doctorId")))
                    || ScheduleApi.eq(me, Json.str(ScheduleApi.obj(d, "creatorInfo"), "id"))
                    || ScheduleApi.eq(me, Json.str(ScheduleApi.obj(c, "previewerInfo"), "id"));
            if (circle) out.add(c);
        }
        out.sort(Comparator.comparing((JsonObject c) -> nn(Json.str(c, "modifiedTime"))).reversed()
                .thenComparing(Comparator.comparingLong((JsonObject c) -> ScheduleApi.num(Json.str(c, "id"))).reversed()));
        return out;
    }

    private static JsonObject commentView(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("readBy");
        return v;
    }

    private static boolean readBy(JsonObject c, String doctorId) {
        JsonArray a = ScheduleApi.arr(c, "readBy");
        if (a != null) for (JsonElement e : a) if (ScheduleApi.eq(doctorId, e.getAsString())) return true;
        return false;
    }

    private static void markRead(JsonObject c, String doctorId) {
        if (readBy(c, doctorId)) return;
        if (ScheduleApi.arr(c, "readBy") == null) c.add("readBy", new JsonArray());
        c.getAsJsonArray("readBy").add(doctorId);
    }

    /** Body PraiseInfo{diaryId, uid?, name?} (uid default: the logged-in doctor); twice is E00007. */
    private JsonObject praiseAdd(Req r) {
        JsonObject in = r.body();
        JsonObject d = liveDiary(r.need(in, "diaryId"));
        JsonObject me = r.doctor();
        String uid = Json.isEmpty(Json.str(in, "uid")) ? Json.str(me, "doctorId") : Json.str(in, "uid").trim();
        if (findPraise(Json.str(d, "id"), uid) != null) throw new ApiError(Reply.EXIST, "已经赞过了");
        String name = Json.str(in, "name");
        if (Json.isEmpty(name)) name = ScheduleApi.eq(uid, Json.str(me, "doctorId")) ? Json.str(me, "name") : nameOfMember(uid);
        JsonObject p = new JsonObject();
        p.addProperty("diaryId", Json.str(d, "id"));
        p.addProperty("uid", uid);
        p.addProperty("name", nn(name));
        s.table(PRAISES).add(p);
        return Reply.ok();
    }

    /** Body PraiseInfo{diaryId, uid?}: E00006 when there is no such praise. */
    private JsonObject praiseDelete(Req r) {
        JsonObject in = r.body();
        String diaryId = r.need(in, "diaryId");
        String uid = Json.isEmpty(Json.str(in, "uid")) ? Json.str(r.doctor(), "doctorId") : Json.str(in, "uid").trim();
        JsonObject p = findPraise(diaryId.trim(), uid);
        if (p == null) throw new ApiError(Reply.NOT_EXIST, "没有赞过");
        removeWhere(PRAISES, x -> x == p);
        return Reply.ok();
    }

    private JsonObject findPraise(String diaryId, String uid) {
        for (JsonElement e : s.table(PRAISES)) {
            JsonObject p = e.getAsJsonObject();
            if (diaryId.equals(Json.str(p, "diaryId")) && uid.equals(Json.str(p, "uid"))) return p;
        }
        return null;
    }

    private String nameOfMember(String userId) {
        JsonObject m = s.find(MEMBERS, "userId", userId);
        return m == null ? "" : Json.str(m, "name");
    }

    /** People{id, name, portrait, type 2 (doctor)} of a doctor. */
    private static JsonObject people(JsonObject doctor) {
        JsonObject p = new JsonObject();
        p.addProperty("id", Json.str(doctor, "doctorId"));
        p.addProperty("name", Json.str(doctor, "name"));
        p.addProperty("portrait", nn(Json.str(doctor, "portrait")));
        p.addProperty("type", 2);
        return p;
    }

    // ---------------------------------------------------------------- OSS stand-in

    /**
     * InfoRes<{accessKeyId, accessKeySecret, securityToken, expiration "yyyy-MM-dd HH:mm:ss",
     * bucket (= bucketName), endpoint "http://127.0.0.1:port/oss", urlHead "http://127.0.0.1:port/oss/"}>:
     * credentials good for one hour for PUT/POST endpoint + "/" + objectKey.
     */
    private JsonObject ossToken(Req r) {
        long now = System.currentTimeMillis();
        ossTokens.entrySet().removeIf(e -> Long.parseLong(e.getValue()[0]) < now);
        String token = s.randomToken();
        String keyId = "STS." + s.randomToken().substring(0, 16);
        String secret = s.randomToken();
        ossTokens.put(token, new String[]{String.valueOf(now + OSS_TTL_MS), keyId, secret});
        String base = "http://127.0.0.1:" + s.getPort() + "/oss";
        JsonObject o = new JsonObject();
        o.addProperty("accessKeyId", keyId);
        o.addProperty("accessKeySecret", secret);
        o.addProperty("securityToken", token);
        o.addProperty("expiration", LocalDateTime.now().plusSeconds(OSS_TTL_MS / 1000).format(TIME));
        o.addProperty("bucket", OSS_BUCKET);
        o.addProperty("bucketName", OSS_BUCKET);
        o.addProperty("endpoint", base);
        o.addProperty("urlHead", base + "/");
        return Reply.info(o);
    }

    /**
     * Raw /oss/<objectKey>: PUT or POST stores the body (needs a live securityToken in header
     * "x-oss-security-token" or query "securityToken", else 403; an "Authorization: OSS id:sig"
     * header must carry that token's accessKeyId and base64(hmac-sha1(secret, METHOD + "\n" +
     * Content-MD5 + "\n" + Content-Type + "\n" + Date + "\n" + "x-oss-security-token:" + token +
     * "\n" + "/" + bucket + "/" + objectKey)), else 403) and answers
     * {status, descr, info{key, url, size}}; GET/HEAD serve the bytes (404 when unknown);
     * DELETE removes the object (token needed).
     */
    private void ossObject(HttpExchange ex, byte[] body) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String key = ex.getRequestURI().getPath().substring(OSS_PREFIX.length());
        if (key.isEmpty() || key.contains("..")) {
            rawJson(ex, 400, Reply.error(BAD_PARAM, "对象名无效"));
            return;
        }
        JsonObject stored = s.find(OSS_OBJECTS, "key", key);
        if ("GET".equals(method) || "HEAD".equals(method)) {
            if (stored == null) {
                rawJson(ex, 404, Reply.error(Reply.NOT_EXIST, "对象不存在: " + key));
                return;
            }
            byte[] data = Base64.getDecoder().decode(nn(Json.str(stored, "data")));
            ex.getResponseHeaders().set("Content-Type", nn(Json.str(stored, "contentType")));
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
            return;
        }
        if (!"PUT".equals(method) && !"POST".equals(method) && !"DELETE".equals(method)) {
            rawJson(ex, 405, Reply.error(Reply.BAD_REQUEST, "不支持的方法: " + method));
            return;
        }
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        if (Json.isEmpty(token)) token = queryParam(ex.getRequestURI().getRawQuery(), "securityToken");
        String[] cred = token == null ? null : ossTokens.get(token.trim());
        if (cred == null || Long.parseLong(cred[0]) < System.currentTimeMillis()) {
            rawJson(ex, 403, Reply.error(Reply.TOKEN_INVALID, "OSS凭证无效或已过期"));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!Json.isEmpty(auth) && !auth.trim().equals("OSS " + cred[1] + ":" + signature(ex, method, token.trim(), cred[2], key))) {
            rawJson(ex, 403, Reply.error("E00012", "OSS签名不正确"));
            return;
        }
        if ("DELETE".equals(method)) {
            if (stored == null) {
                rawJson(ex, 404, Reply.error(Reply.NOT_EXIST, "对象不存在: " + key));
                return;
            }
            removeWhere(OSS_OBJECTS, o -> o == stored);
            rawJson(ex, 200, Reply.ok());
            return;
        }
        JsonObject o = stored != null ? stored : new JsonObject();
        o.addProperty("key", key);
        o.addProperty("size", body.length);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean media = type != null && (type.startsWith("image/") || type.startsWith("video/") || type.startsWith("audio/"));
        o.addProperty("contentType", media ? type : contentType(key));
        o.addProperty("time", now());
        o.addProperty("data", Base64.getEncoder().encodeToString(body));
        if (stored == null) s.table(OSS_OBJECTS).add(o);
        JsonObject info = new JsonObject();
        info.addProperty("key", key);
        info.addProperty("url", "http://127.0.0.1:" + s.getPort() + OSS_PREFIX + key);
        info.addProperty("size", body.length);
        rawJson(ex, 200, Reply.info(info));
    }

    private static String signature(HttpExchange ex, String method, String token, String secret, String key) {
        com.sun.net.httpserver.Headers h = ex.getRequestHeaders();
        String toSign = method + "\n" + nn(h.getFirst("Content-MD5")) + "\n" + nn(h.getFirst("Content-Type")) + "\n"
                + nn(h.getFirst("Date")) + "\n" + "x-oss-security-token:" + token + "\n" + "/" + OSS_BUCKET + "/" + key;
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void rawJson(HttpExchange ex, int code, JsonObject reply) throws IOException {
        byte[] out = Reply.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String queryParam(String raw, String name) {
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    static String contentType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- daily bills

    /**
     * userId? (default: every member of the doctor's current hospital), startIndex? (last bill id):
     * 20 DailyBill{id, day, money, userInfo} newest day first.
     */
    private JsonObject bills(Req r) {
        Set<String> users = billUsers(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table(BILLS)) {
            JsonObject b = e.getAsJsonObject();
            if (users.contains(Json.str(b, "userId"))) list.add(b);
        }
        list.sort(Comparator.comparing((JsonObject b) -> nn(Json.str(b, "day"))).reversed()
                .thenComparing(Comparator.comparingLong((JsonObject b) -> ScheduleApi.num(Json.str(b, "id"))).reversed()));
        JsonArray out = new JsonArray();
        for (JsonObject b : page(list, "id", r.param("startIndex"), PAGE, null)) {
            JsonObject v = b.deepCopy();
            JsonObject m = s.find(MEMBERS, "userId", Json.str(b, "userId"));
            if (m != null) v.add("userInfo", memberView(m));
            out.add(v);
        }
        return Reply.list(out);
    }

    /** userId? (as above): [UserBill{billMoney = sum of bills, deposit, spareMoney = deposit - billMoney}]. */
    private JsonObject billMoney(Req r) {
        Set<String> users = billUsers(r);
        double billed = 0, deposit = 0;
        for (JsonElement e : s.table(BILLS)) {
            JsonObject b = e.getAsJsonObject();
            if (users.contains(Json.str(b, "userId"))) billed += money(Json.str(b, "money"));
        }
        for (JsonElement e : s.table(ACCOUNTS)) {
            JsonObject a = e.getAsJsonObject();
            if (users.contains(Json.str(a, "userId"))) deposit += money(Json.str(a, "deposit"));
        }
        JsonObject o = new JsonObject();
        o.add("billMoney", decimal(billed));
        o.add("deposit", decimal(deposit));
        o.add("spareMoney", decimal(deposit - billed));
        JsonArray out = new JsonArray();
        out.add(o);
        return Reply.list(out);
    }

    private Set<String> billUsers(Req r) {
        Set<String> users = new HashSet<>();
        if (!Json.isEmpty(r.param("userId"))) {
            users.add(Json.str(member(r.param("userId")), "userId"));
            return users;
        }
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        for (JsonElement e : s.table(MEMBERS)) {
            JsonObject m = e.getAsJsonObject();
            if (ScheduleApi.eq(hospitalId, Json.str(m, "hospitalId"))) users.add(Json.str(m, "userId"));
        }
        return users;
    }

    /** Adds delta to the member's bill of that day (creating the row); returns the row. */
    static JsonObject addBill(ClinicServer s, String userId, String day, double delta) {
        JsonObject row = null;
        for (JsonElement e : s.table(BILLS)) {
            JsonObject b = e.getAsJsonObject();
            if (userId.equals(Json.str(b, "userId")) && day.equals(Json.str(b, "day"))) row = b;
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", ScheduleApi.nextId(s, BILLS, "id", 17001));
            row.addProperty("userId", userId);
            row.addProperty("day", day);
            row.addProperty("money", "0.00");
            s.table(BILLS).add(row);
        }
        row.addProperty("money", fmt(money(Json.str(row, "money")) + delta));
        return row;
    }

    static double money(String v) {
        try {
            return Json.isEmpty(v) ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0);
    }

    private static JsonElement decimal(double v) {
        return new com.google.gson.JsonPrimitive(new java.math.BigDecimal(fmt(v)));
    }

    // ---------------------------------------------------------------- members

    /** Distinct members with an appointment (not cancelled) today with the logged-in doctor at the current hospital. */
    private JsonObject todayMembers(Req r) {
        JsonObject d = r.doctor();
        String today = LocalDate.now().toString();
        List<String> ids = new ArrayList<>();
        List<JsonObject> appoints = ScheduleApi.activeAppoints(s);
        ScheduleApi.sort(appoints, "day", "startTime");
        for (JsonObject a : appoints) {
            if (today.equals(Json.str(a, "day")) && ScheduleApi.eq(Json.str(d, "doctorId"), Json.str(a, "doctorId"))
                    && ScheduleApi.eq(Json.str(d, "hospitalId"), Json.str(a, "hospitalId")) && !ids.contains(Json.str(a, "userId"))) {
                ids.add(Json.str(a, "userId"));
            }
        }
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject m = s.find(MEMBERS, "userId", id);
            if (m != null) out.add(memberView(m));
        }
        return Reply.list(out);
    }

    /**
     * doctorId? (only the members signed to that doctor), startIndex? ("0" or empty lists from the
     * start, else from after that userId): the members of every hospital the logged-in doctor works
     * at (hospitalId + hospitalIds), by userId.
     */
    private JsonObject allMembers(Req r) {
        JsonObject d = r.doctor();
        Set<String> hospitals = new HashSet<>();
        hospitals.add(nn(Json.str(d, "hospitalId")));
        JsonArray hs = ScheduleApi.arr(d, "hospitalIds");
        if (hs != null) for (JsonElement e : hs) hospitals.add(e.getAsString());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table(MEMBERS)) {
            JsonObject m = e.getAsJsonObject();
            if (hospitals.contains(nn(Json.str(m, "hospitalId")))) list.add(m);
        }
        list.sort(Comparator.comparingLong(m -> ScheduleApi.num(Json.str(m, "userId"))));
        String doctorId = r.param("doctorId");
        JsonArray out = new JsonArray();
        for (JsonObject m : page(list, "userId", r.param("startIndex"), Integer.MAX_VALUE,
                o -> Json.isEmpty(doctorId) || ScheduleApi.eq(doctorId, Json.str(o, "doctorId")))) out.add(memberView(m));
        return Reply.list(out);
    }

    /**
     * Body UserInfo{name, phone, doctorId (required: E00003), gender, birthday, zoneCode, uid, bedNum,
     * address, type, doctorName, complaint, descr, cureMaxAmount}. Phone ^1[3-9]\d{9}$ (E00002),
     * unique among members (E00007); uid unique in the hospital (E00007); the doctor must exist
     * (E00006); birthday yyyy-MM-dd (E00002). The member joins the logged-in doctor's current
     * hospital. info = the new userId.
     */
    private JsonObject memberAdd(Req r) {
        JsonObject in = r.body();
        String phone = r.need(in, "phone");
        String name = r.need(in, "name");
        JsonObject doctor = s.doctor(r.need(in, "doctorId"));
        if (doctor == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
        String hospitalId = Json.str(r.doctor(), "hospitalId");
        checkPhone(phone, null);
        checkUid(Json.str(in, "uid"), hospitalId, null);
        JsonObject m = new JsonObject();
        m.addProperty("userId", ScheduleApi.nextId(s, MEMBERS, "userId", 1001));
        m.addProperty("uid", nn(Json.str(in, "uid")).trim());
        m.addProperty("name", name);
        if (in.has("gender") && !in.get("gender").isJsonNull()) m.addProperty("gender", Json.integer(in, "gender", 0));
        if (!Json.isEmpty(Json.str(in, "birthday"))) m.addProperty("birthday", day(Json.str(in, "birthday")));
        m.addProperty("phone", phone);
        m.addProperty("zoneCode", Json.isEmpty(Json.str(in, "zoneCode")) ? "86" : Json.str(in, "zoneCode").trim());
        m.addProperty("portrait", nn(Json.str(in, "portrait")));
        m.addProperty("type", Json.integer(in, "type", 2));
        m.addProperty("doctorId", Json.str(doctor, "doctorId"));
        m.addProperty("doctorName", Json.str(doctor, "name"));
        m.addProperty("hospitalId", hospitalId);
        for (String k : new String[]{"bedNum", "address", "complaint", "descr"}) m.addProperty(k, nn(Json.str(in, k)));
        if (Json.integer(in, "cureMaxAmount", 0) > 0) m.addProperty("cureMaxAmount", Json.integer(in, "cureMaxAmount", 0));
        m.addProperty("openFlag", Json.integer(in, "openFlag", 1));
        s.table(MEMBERS).add(m);
        return Reply.info(Json.str(m, "userId"));
    }

    /**
     * Body UserInfo{userId + the changed members}: null/absent members stay; phone/uid/doctorId/
     * birthday follow the add rules; gender, type, cureMaxAmount must be positive (E00002).
     */
    private JsonObject memberUpdate(Req r) {
        JsonObject in = r.body();
        JsonObject m = member(r.need(in, "userId"));
        String userId = Json.str(m, "userId");
        JsonObject patch = new JsonObject();
        if (!Json.isEmpty(Json.str(in, "phone"))) {
            checkPhone(Json.str(in, "phone").trim(), userId);
            patch.addProperty("phone", Json.str(in, "phone").trim());
        }
        if (!Json.isEmpty(Json.str(in, "uid"))) {
            checkUid(Json.str(in, "uid"), Json.str(m, "hospitalId"), userId);
            patch.addProperty("uid", Json.str(in, "uid").trim());
        }
        if (!Json.isEmpty(Json.str(in, "doctorId"))) {
            JsonObject doctor = s.doctor(Json.str(in, "doctorId").trim());
            if (doctor == null) throw new ApiError(Reply.NOT_EXIST, "医生不存在");
            patch.addProperty("doctorId", Json.str(doctor, "doctorId"));
            patch.addProperty("doctorName", Json.str(doctor, "name"));
        }
        if (!Json.isEmpty(Json.str(in, "birthday"))) patch.addProperty("birthday", day(Json.str(in, "birthday")));
        for (String k : new String[]{"gender", "type", "cureMaxAmount", "openFlag"}) {
            if (!in.has(k) || in.get(k).isJsonNull()) continue;
            int v = Json.integer(in, k, -1);
            if (v < ("openFlag".equals(k) ? 0 : 1)) throw new ApiError(BAD_PARAM, "参数无效: " + k);
            patch.addProperty(k, v);
        }
        for (String k : new String[]{"name", "bedNum", "address", "complaint", "descr", "portrait", "zoneCode"}) {
            if (in.has(k) && !in.get(k).isJsonNull()) patch.addProperty(k, nn(Json.str(in, k)).trim());
        }
        if (patch.has("name") && Json.isEmpty(Json.str(patch, "name"))) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: name");
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) m.add(e.getKey(), e.getValue());
        return Reply.ok();
    }

    private void checkPhone(String phone, String selfUserId) {
        if (!PHONE.matcher(phone).matches()) throw new ApiError(BAD_PARAM, "手机号格式不正确");
        JsonObject other = s.find(MEMBERS, "phone", phone);
        if (other != null && !ScheduleApi.eq(selfUserId, Json.str(other, "userId"))) throw new ApiError(Reply.EXIST, "该手机号的会员已存在");
    }

    private void checkUid(String uid, String hospitalId, String selfUserId) {
        if (Json.isEmpty(uid)) return;
        for (JsonElement e : s.table(MEMBERS)) {
            JsonObject m = e.getAsJsonObject();
            if (uid.trim().equals(Json.str(m, "uid")) && ScheduleApi.eq(hospitalId, Json.str(m, "hospitalId"))
                    && !ScheduleApi.eq(selfUserId, Json.str(m, "userId"))) {
                throw new ApiError(Reply.EXIST, "会员编号已存在");
            }
        }
    }

    private static String day(String v) {
        LocalDate d = ScheduleApi.parseDay(v);
        if (d == null) throw new ApiError(BAD_PARAM, "日期格式不正确: " + v);
        return d.toString();
    }

    /** UserInfo as the lists send it: the stored member plus imUserId (= userId when unset). */
    static JsonObject memberView(JsonObject m) {
        JsonObject v = m.deepCopy();
        if (Json.isEmpty(Json.str(v, "imUserId"))) v.addProperty("imUserId", Json.str(m, "userId"));
        return v;
    }

    private JsonObject member(String userId) {
        JsonObject m = s.find(MEMBERS, "userId", userId == null ? null : userId.trim());
        if (m == null) throw new ApiError(Reply.NOT_EXIST, "会员不存在");
        return m;
    }

    // ---------------------------------------------------------------- seed and helpers

    /** dayOffset (+ clock) -> happenTime/createdTime (diaries), modifiedTime (comments), day (bills). */
    private void normalizeSeed() {
        for (JsonElement e : s.table(DIARIES)) {
            JsonObject d = e.getAsJsonObject();
            String t = offsetStamp(d);
            if (t != null && !d.has("happenTime")) d.addProperty("happenTime", t);
            if (!d.has("createdTime")) d.addProperty("createdTime", nn(Json.str(d, "happenTime")));
            if (!d.has("modifiedTime")) d.addProperty("modifiedTime", nn(Json.str(d, "createdTime")));
            if (!d.has("multimediaList")) d.add("multimediaList", new JsonArray());
            if (!d.has("type")) d.addProperty("type", mediaType(d.getAsJsonArray("multimediaList")));
            if (!d.has("timeType")) d.addProperty("timeType", 2);
        }
        for (JsonElement e : s.table(COMMENTS)) {
            JsonObject c = e.getAsJsonObject();
            String t = offsetStamp(c);
            if (t != null && !c.has("modifiedTime")) c.addProperty("modifiedTime", t);
        }
        for (JsonElement e : s.table(BILLS)) {
            JsonObject b = e.getAsJsonObject();
            String t = offsetStamp(b);
            if (t != null && !b.has("day")) b.addProperty("day", t.substring(0, 10));
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" of the row's dayOffset + clock (default 09:00:00), removing both; null without dayOffset. */
    static String offsetStamp(JsonObject o) {
        if (!o.has("dayOffset")) return null;
        String clock = Json.isEmpty(Json.str(o, "clock")) ? "09:00:00" : ScheduleApi.hms(ScheduleApi.minutes(Json.str(o, "clock")));
        String t = LocalDate.now().plusDays(Json.integer(o, "dayOffset", 0)) + " " + clock;
        o.remove("dayOffset");
        o.remove("clock");
        return t;
    }

    /** A "yyyy-MM-dd HH:mm[:ss]" stamp normalized to seconds; E00002 when it does not parse. */
    static String stamp(String v) {
        String x = v.trim().replace('T', ' ');
        if (x.length() == 16) x += ":00";
        try {
            return LocalDateTime.parse(x, TIME).format(TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError(BAD_PARAM, "时间格式不正确: " + v);
        }
    }

    private void removeWhere(String table, Predicate<JsonObject> p) {
        JsonArray t = s.table(table);
        for (int i = t.size() - 1; i >= 0; i--) {
            if (p.test(t.get(i).getAsJsonObject())) t.remove(i);
        }
    }

    static String nn(String v) {
        return v == null ? "" : v;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
