// Stand-in for the app's backend server: an error reply. Throw it from a handler; the server
// turns it into {"status":<status>,"descr":<descr>} (still HTTP 200).
package stubserver;

public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final String status;
    public final String descr;

    public ApiError(String status, String descr) {
        super(status + " " + descr);
        this.status = status;
        this.descr = descr;
    }
}
