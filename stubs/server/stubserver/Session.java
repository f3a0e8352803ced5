// Stand-in for the app's backend server: one client session, keyed by the token that
// /oauth/token/get issued (header "eslupnek").
package stubserver;

import com.google.gson.JsonObject;

public class Session {
    public final String token;
    /** The DeviceInfo posted to /oauth/token/get. */
    public final JsonObject device;
    public final long createdAt = System.currentTimeMillis();
    /** The doctor bound by /account/login, or null. */
    public String doctorId;
    /** The IM token handed out for this session (made on first use). */
    public String imToken;

    public Session(String token, JsonObject device) {
        this.token = token;
        this.device = device;
    }
}
