// Stand-in for the app's backend server: one parsed request as a handler sees it.
// GET params come from the query string; a POST body is JSON (a POJO or a list), and any POST
// params are in the query string too.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final ClinicServer server;
    public final String method;
    /** The path below the mount point, e.g. "/account/login". */
    public final String api;
    public final Map<String, String> query;
    public final Headers headers;
    public final JsonElement json;
    private final Session session;

    Req(ClinicServer server, String method, String api, String rawQuery, Headers headers, byte[] body) {
        this.server = server;
        this.method = method;
        this.api = api;
        this.headers = headers;
        this.query = parseQuery(rawQuery);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            this.json = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        } catch (JsonSyntaxException e) {
            throw new ApiError("E00002", "请求体不是合法的JSON");
        }
        this.session = server.session(token());
    }

    /** Header value (case-insensitive name), or null. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The session token: header "eslupnek", else the query parameter of the same name. */
    public String token() {
        String t = header("eslupnek");
        return Json.isEmpty(t) ? query.get("eslupnek") : t.trim();
    }

    /** The app's versionName from the "version" header, or null. */
    public String version() {
        return header("version");
    }

    /** The session of a known token, or null (endpoints registered with on() never see null). */
    public Session session() {
        return session;
    }

    /** The doctor bound to this session; E00005 when none is logged in. */
    public JsonObject doctor() {
        JsonObject d = session == null || session.doctorId == null ? null : server.doctor(session.doctorId);
        if (d == null) throw new ApiError(Reply.TOKEN_INVALID, "用户未登录");
        return d;
    }

    /** A query parameter, or null. */
    public String param(String name) {
        return query.get(name);
    }

    /** A non-empty query parameter; E00003 when missing. */
    public String need(String name) {
        return need(name, query.get(name));
    }

    /** A non-empty member of a body object; E00003 when missing. */
    public String need(JsonObject body, String name) {
        return need(name, Json.str(body, name));
    }

    private static String need(String name, String value) {
        if (Json.isEmpty(value)) throw new ApiError(Reply.PARAM_MISSING, "缺少参数: " + name);
        return value.trim();
    }

    /** The body as an object (an empty one when there is none). */
    public JsonObject body() {
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** The body as a list (an empty one when there is none). */
    public JsonArray bodyList() {
        return json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
