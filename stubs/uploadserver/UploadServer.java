// Stand-in for the recording library's upload backend, which cannot be had: a small HTTP server on
// this machine. It answers the settings request of the api keys it was given with the settings file
// it was given, refuses other keys, and writes each uploaded chunk at its offset into a file of the
// same name under its output folder.
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadServer {
    private final HttpServer server;
    private final byte[] settings;
    private final File outputDir;
    private final List<String> apiKeys;

    private UploadServer(int port, File settingsFile, File outputDir, String... apiKeys) throws IOException {
        this.settings = Files.readAllBytes(settingsFile.toPath());
        this.outputDir = outputDir;
        this.apiKeys = Arrays.asList(apiKeys);
        outputDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/settings", exchange -> handle(exchange, false));
        server.createContext("/upload", exchange -> handle(exchange, true));
        server.start();
    }

    public static UploadServer start(int port, File settingsFile, File outputDir, String... apiKeys) throws IOException {
        return new UploadServer(port, settingsFile, outputDir, apiKeys);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getOutputDir() {
        return outputDir;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean upload) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (!upload) {
                if (apiKeys.contains(query.get("key"))) {
                    reply(exchange, 200, settings);
                } else {
                    reply(exchange, 403, "{\"error\":\"unknown api key\"}".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            byte[] chunk = exchange.getRequestBody().readAllBytes();
            long offset = Long.parseLong(query.get("offset"));
            long length = Long.parseLong(query.get("length"));
            String name = new File(query.get("name")).getName();
            try (RandomAccessFile file = new RandomAccessFile(new File(outputDir, name), "rw")) {
                file.seek(offset);
                file.write(chunk);
            }
            long received = offset + chunk.length;
            String answer = "{\"name\":\"" + name + "\",\"received\":" + received + ",\"complete\":" + (received >= length) + "}";
            reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(exchange, 400, ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /** Arguments: [port (8080)] [settings file] [output folder] [api key ...] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File settingsFile = new File(args.length > 1 ? args[1] : "stubs/uploadserver/settings.json");
        File outputDir = new File(args.length > 2 ? args[2] : "target/uploads");
        String[] keys = args.length > 3 ? Arrays.copyOfRange(args, 3, args.length) : new String[] {"recording-api-key"};
        UploadServer server = start(port, settingsFile, outputDir, keys);
        System.out.println("Upload server stand-in on http://localhost:" + server.getPort() + "/, writing to " + outputDir);
    }
}
