// Stand-in for the app's backend server: the response envelope.
//   {"status":"E00000","descr":"ok"}                 BaseRes
//   {"status":"E00000","descr":"ok","info":...}      InfoRes<T>
//   {"status":"E00000","descr":"ok","list":[...]}    ListRes<T>
// Special shapes: start from ok() and add members (e.g. DoctorInitRes).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public final class Reply {
    public static final String OK = "E00000";
    public static final String UNKNOWN = "E00001";
    public static final String PARAM_MISSING = "E00003";
    public static final String TOKEN_INVALID = "E00005";
    public static final String NOT_EXIST = "E00006";
    public static final String EXIST = "E00007";
    public static final String CODE_WRONG = "E00010";
    public static final String BAD_REQUEST = "E00011";
    public static final String VERSION_LOW = "E00015";

    static final Gson GSON = new Gson();

    private Reply() {
    }

    public static JsonObject ok() {
        return error(OK, "ok");
    }

    public static JsonObject info(Object info) {
        JsonObject o = ok();
        o.add("info", tree(info));
        return o;
    }

    /** list: a JsonArray, a Collection or an array of POJOs / JsonObjects. */
    public static JsonObject list(Object list) {
        JsonObject o = ok();
        o.add("list", tree(list));
        return o;
    }

    public static JsonObject error(String status, String descr) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("descr", descr);
        return o;
    }

    public static JsonElement tree(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        return GSON.toJsonTree(value);
    }
}
