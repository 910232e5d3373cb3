// Replacement for the alarm service's API, which cannot be reached here: the one endpoint the app
// calls, GET /api/panel/mode/, served on 127.0.0.1 for the mode and bearer token it is given.
package example.alarmservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PanelModeServer implements AutoCloseable {
    private final HttpServer server;

    public PanelModeServer(String mode, String token) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/panel/mode/", exchange -> {
            int status = !"GET".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().equals("/api/panel/mode/") ? 404
                    : ("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
            byte[] body = ("{\"data\":[{\"mode\":\"" + mode + "\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The endpoint's URL, for the app's "panel_mode_url" setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/panel/mode/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
