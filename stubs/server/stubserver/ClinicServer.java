// Stand-in for the app's backend server (the doctor app's REST API), for local runs and tests.
// Plain JDK HttpServer + Gson, in-memory data loaded from a seed JSON file, bound to 127.0.0.1.
//
// Adding an endpoint = one line in registerEndpoints() (or in an *Api class it calls):
//     on("/some/path", r -> Reply.list(...));        // needs a known token, else E00005
//     onOpen("/some/path", r -> Reply.ok());        // no token needed
//     onRaw("/prefix/", (ex, body) -> ...);         // raw bytes outside the mount (e.g. uploads)
// Handlers run one at a time (under the lock on data()), so they may read and change data()
// freely. Tests that change data() while the server runs should synchronize on data() too.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ClinicServer {
    public static final String MOUNT = "/health-doctor/app";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** One endpoint. Return an envelope from Reply (null means Reply.ok()); throw ApiError for errors. */
    public interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    private static final class Route {
        final Handler handler;
        final boolean needsToken;

        Route(Handler handler, boolean needsToken) {
            this.handler = handler;
            this.needsToken = needsToken;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, RawHandler> rawRoutes = new HashMap<>();
    private final JsonObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();   // phone -> latest code
    private final List<String> smsLog = new ArrayList<>();
    private final Random random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    private ClinicServer(JsonObject data) {
        this.data = data;
        registerEndpoints();
    }

    private void registerEndpoints() {
        new CoreApi(this).register();      // auth/system/account/push/IM, doctor info
        new PickerApi(this).register();    // pickers: members, free doctors, depts, rehab catalogue, risks
        new ScheduleApi(this).register();  // schedule grids, appoint/booking/occupancy, task items
        new ArchiveApi(this).register();   // archive: diagnoses, risks, packages, targets, schemes, summaries, task history, prescriptions, ranges
        new MemberApi(this).register();    // members, member timeline, diary/comment/praise, daily bills, OSS token + /oss/ object store
        new WorkApi(this).register();      // doctor workspace, task detail/complete/revoke, portrait/phone, hospital switch, orders
        new WebPages(this).register();     // store and task form pages (stubs/server/pages)
    }

    // ---------------------------------------------------------------- registration

    /** Registers an endpoint that needs a known session token (else E00005). */
    public void on(String api, Handler h) {
        routes.put(api, new Route(h, true));
    }

    /** Registers an endpoint that works without a token. */
    public void onOpen(String api, Handler h) {
        routes.put(api, new Route(h, false));
    }

    /** A handler for raw requests (any method, raw body) that writes its own HTTP reply. */
    public interface RawHandler {
        void handle(HttpExchange ex, byte[] body) throws IOException;
    }

    /** Registers a raw handler for every path under prefix, outside the mount; runs under the lock on data(). */
    public void onRaw(String prefix, RawHandler h) {
        rawRoutes.put(prefix, h);
    }

    // ---------------------------------------------------------------- lifecycle

    public static ClinicServer start(int port) {
        return start(port, DEFAULT_SEED);
    }

    public static ClinicServer start(int port, String seedPath) {
        ClinicServer s = new ClinicServer(loadSeed(seedPath));
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "clinic-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext(MOUNT, s::exchange);
        for (Map.Entry<String, RawHandler> e : s.rawRoutes.entrySet()) {
            RawHandler h = e.getValue();
            s.http.createContext(e.getKey(), ex -> s.raw(ex, h));
        }
        s.http.start();
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + MOUNT;
    }

    /** The live in-memory data (the parsed seed, changed by requests). */
    public JsonObject data() {
        return data;
    }

    /** Every SMS "sent" so far, oldest first, e.g. "[SMS] 13800000001 验证码 1234". */
    public List<String> smsLog() {
        synchronized (data) {
            return new ArrayList<>(smsLog);
        }
    }

    /** Usage: ClinicServer [port (default 8080)] [seed path (default stubs/server/seed.json)] */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ClinicServer s = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("ClinicServer listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    private static JsonObject loadSeed(String path) {
        File f = new File(path);
        try {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + f.getAbsolutePath(), e);
        }
    }

    // ---------------------------------------------------------------- request handling

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String api = path.length() > MOUNT.length() ? path.substring(MOUNT.length()) : "/";
        JsonObject reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (data) {
                Route route = routes.get(api);
                if (route == null) throw new ApiError(Reply.BAD_REQUEST, "未知接口: " + api);
                Req r = new Req(this, ex.getRequestMethod(), api, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders(), body);
                if (route.needsToken && r.session() == null) {
                    throw new ApiError(Reply.TOKEN_INVALID, "用户信息已失效");
                }
                reply = route.handler.handle(r);
                if (reply == null) reply = Reply.ok();
            }
        } catch (ApiError e) {
            reply = Reply.error(e.status, e.descr);
        } catch (Throwable e) {
            e.printStackTrace();
            reply = Reply.error(Reply.UNKNOWN, "服务器内部错误: " + e);
        }
        System.out.println("[HTTP] " + ex.getRequestMethod() + " " + api + " -> " + Json.str(reply, "status"));
        byte[] out = Reply.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void raw(HttpExchange ex, RawHandler h) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (data) {
                h.handle(ex, body);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (ex.getResponseCode() < 0) ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
        System.out.println("[HTTP] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + ex.getResponseCode());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    // ---------------------------------------------------------------- sessions and SMS codes
    // (called from handlers, i.e. under the lock on data)

    Session newSession(JsonObject device) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), device);
        sessions.put(s.token, s);
        return s;
    }

    /** The session of a token, or null. */
    public Session session(String token) {
        synchronized (data) {
            return token == null ? null : sessions.get(token);
        }
    }

    void dropSession(String token) {
        sessions.remove(token);
    }

    /** Makes a new 4-digit code for the phone (latest wins) and "sends" it: smsLog + System.out. */
    String issueCode(String phone) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        String line = "[SMS] " + phone + " 验证码 " + code;
        smsLog.add(line);
        System.out.println(line);
        return code;
    }

    /** True (and the code is used up) when it is the latest code issued for the phone. */
    boolean consumeCode(String phone, String code) {
        if (code == null || !code.trim().equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---------------------------------------------------------------- data helpers

    /** The top-level array `name` of data(), created empty if missing. */
    public JsonArray table(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            data.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** The first object in table whose field (as a string) equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && value.equals(Json.str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject doctor(String doctorId) {
        return find("doctors", "doctorId", doctorId);
    }

    public JsonObject doctorByPhone(String phone) {
        return find("doctors", "phone", phone);
    }

    public JsonObject hospital(String id) {
        return find("hospitals", "id", id);
    }
}
