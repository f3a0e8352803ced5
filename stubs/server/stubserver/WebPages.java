// Stand-in for the clinic's web pages: serves the store pages and the task form pages from stubs/server/pages
// (outside the API mount), e.g. GET /health-store/index.html and /health-user/task/beforeTask.html.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class WebPages {
    static final String DIR = "stubs/server/pages";
    private final ClinicServer s;

    WebPages(ClinicServer s) {
        this.s = s;
    }

    void register() {
        s.onRaw("/health-store/", this::page);
        s.onRaw("/health-user/", this::page);
    }

    private void page(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        Path file = Paths.get(DIR, path).normalize();
        boolean found = !path.contains("..") && Files.isRegularFile(file);
        byte[] bytes = found ? Files.readAllBytes(file) : "not found".getBytes("UTF-8");
        String type = path.endsWith(".js") ? "application/javascript" : "text/html";
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(found ? 200 : 404, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
