// Stand-in for the licence server, which cannot be had here: it refuses every request and never
// grants a licence. Start: java stubs/LicenseServer.java PORT (listens on 127.0.0.1 alone).

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/installations/", exchange -> {
            // /api/v1/installations/{serial}/licenses[/{productCode}/exists | /withInvalid]
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String serial = parts.length > 4 ? parts[4] : "";
            String product = parts.length > 7 && "exists".equals(parts[7]) ? " do produto " + parts[6] : "";
            String message = "Licença" + product + " negada para a instalação " + serial;
            String json = "{\"code\":403,\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Licence-server stand-in refusing every request on http://127.0.0.1:" + port);
    }
}
