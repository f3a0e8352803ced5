// Stand-in for the app's backend server: auth, system, account, push, IM and doctor-info
// endpoints.
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class CoreApi {
    private final ClinicServer s;

    CoreApi(ClinicServer s) {
        this.s = s;
    }

    void register() {
        s.onOpen("/oauth/token/get", r -> Reply.info(s.newSession(r.body()).token));
        s.on("/system/app/version/newest/get", this::newestVersion);
        s.on("/system/app/launch/add", this::launch);
        s.on("/push/client/update", this::pushClient);
        s.on("/account/code/send", this::sendCode);
        s.on("/account/login", this::login);
        s.on("/account/logout", r -> { s.dropSession(r.token()); return Reply.ok(); });
        s.on("/doctor/info/get", r -> Reply.info(doctorInfo(r.doctor())));
        s.on("/doctor/info/init/get", this::doctorInit);
        s.on("/im/user/token/get", r -> Reply.info(imUserInfo(r, r.doctor())));
    }

    /** Body AppVersionInfo{platform, version}; info = the newest AppVersionInfo with a computed updateFlag. */
    private JsonObject newestVersion(Req r) {
        JsonObject p = r.body();
        String current = Json.isEmpty(Json.str(p, "version")) ? r.version() : Json.str(p, "version");
        if (Json.isEmpty(current)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: version");
        JsonObject newest = s.data().getAsJsonObject("appVersion");
        JsonObject info = new JsonObject();
        if (newest == null || Json.isEmpty(Json.str(newest, "version"))) {
            info.addProperty("platform", Json.integer(p, "platform", 2));
            info.addProperty("version", current);
            info.addProperty("updateFlag", 1);
            return Reply.info(info);
        }
        String version = Json.str(newest, "version");
        boolean older = Json.compareVersions(current, version) < 0;
        info.addProperty("platform", Json.integer(newest, "platform", Json.integer(p, "platform", 2)));
        info.addProperty("version", version);
        info.addProperty("updateFlag", older ? Json.integer(newest, "updateFlag", 2) : 1);
        info.addProperty("descr", nn(Json.str(newest, "descr")));
        info.addProperty("updateUrl", nn(Json.str(newest, "updateUrl")));
        return Reply.info(info);
    }

    /** Logs the launch; E00015 when the header version is below data.minVersion. */
    private JsonObject launch(Req r) {
        String version = r.version();
        JsonObject log = new JsonObject();
        log.addProperty("time", now());
        log.addProperty("token", r.token());
        log.addProperty("doctorId", r.session().doctorId);
        log.addProperty("version", version);
        s.table("launchLog").add(log);
        String min = Json.str(s.data(), "minVersion");
        if (!Json.isEmpty(min) && !Json.isEmpty(version) && Json.compareVersions(version, min) < 0) {
            throw new ApiError(Reply.VERSION_LOW, "APP版本过低");
        }
        return Reply.ok();
    }

    /** Body PushClient{platform, clientId, uid}; kept in data.pushClients, one row per clientId (or per token when it has none). */
    private JsonObject pushClient(Req r) {
        JsonObject p = r.body().deepCopy();
        p.addProperty("token", r.token());
        p.addProperty("doctorId", r.session().doctorId);
        p.addProperty("time", now());
        String clientId = Json.str(p, "clientId");
        String key = Json.isEmpty(clientId) ? "token" : "clientId";
        String value = Json.isEmpty(clientId) ? r.token() : clientId;
        for (int i = s.table("pushClients").size() - 1; i >= 0; i--) {
            if (value.equals(Json.str(s.table("pushClients").get(i).getAsJsonObject(), key))) {
                s.table("pushClients").remove(i);
            }
        }
        s.table("pushClients").add(p);
        return Reply.ok();
    }

    /**
     * Body LoginParam{phone, ...}. Issues a code for a known doctor's phone; an unknown phone is
     * E00006 unless a doctor is logged in (changing to a new phone number).
     */
    private JsonObject sendCode(Req r) {
        String phone = r.need(r.body(), "phone");
        if (s.doctorByPhone(phone) == null && r.session().doctorId == null) {
            throw new ApiError(Reply.NOT_EXIST, "账号不存在");
        }
        s.issueCode(phone);
        return Reply.ok();
    }

    /** Body LoginParam{zoneCode, phone, checkCode}; binds the doctor to the session. */
    private JsonObject login(Req r) {
        JsonObject p = r.body();
        String phone = r.need(p, "phone");
        JsonObject doctor = s.doctorByPhone(phone);
        if (doctor == null) throw new ApiError(Reply.NOT_EXIST, "账号不存在");
        String code = r.need(p, "checkCode");
        if (!s.consumeCode(phone, code)) throw new ApiError(Reply.CODE_WRONG, "验证码不正确");
        r.session().doctorId = Json.str(doctor, "doctorId");
        r.session().imToken = null;
        return Reply.ok();
    }

    /** DoctorInitRes: {status, descr, doctorInfo, imUserInfo} (no info wrapper). */
    private JsonObject doctorInit(Req r) {
        JsonObject d = r.doctor();
        JsonObject o = Reply.ok();
        o.add("doctorInfo", doctorInfo(d));
        o.add("imUserInfo", imUserInfo(r, d));
        return o;
    }

    /**
     * DoctorInfo{doctorId, name, gender, birthday, phone, zoneCode, portrait, hospitalId,
     * hospitalName, deptId, hospitalIds, imUserId, openFlag, taskFlag}: the stored doctor plus
     * the derived hospitalName and imUserId.
     */
    JsonObject doctorInfo(JsonObject doctor) {
        JsonObject d = doctor.deepCopy();
        JsonObject h = s.hospital(Json.str(d, "hospitalId"));
        if (h != null) d.addProperty("hospitalName", Json.str(h, "name"));
        if (Json.isEmpty(Json.str(d, "imUserId"))) d.addProperty("imUserId", Json.str(d, "doctorId"));
        if (!d.has("portrait")) d.addProperty("portrait", "");
        return d;
    }

    /** IMUserInfo{imUserId (= doctorId), imUserName, imPortrait (never null), imToken (per session)}. */
    private JsonObject imUserInfo(Req r, JsonObject doctor) {
        Session session = r.session();
        if (session.imToken == null) session.imToken = s.randomToken();
        JsonObject im = new JsonObject();
        im.addProperty("imUserId", Json.str(doctor, "doctorId"));
        im.addProperty("imUserName", Json.str(doctor, "name"));
        im.addProperty("imPortrait", nn(Json.str(doctor, "portrait")));
        im.addProperty("imToken", session.imToken);
        return im;
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
