/*
 * Stand-in for the compatibility catalog server, for tests and local use; it is not the real
 * server. It serves GET /catalog.json, a catalog it builds at each request from the folder it is
 * given: every file named <8 hex digits>.json there holds one title's entry (a JSON object with
 * "reports" and "profiles", as the app's CatalogTitle), and is put in verbatim under its upper-case
 * title id. The sequence starts at 1 and grows by one whenever the set of files, their sizes or
 * their modification times change.
 *
 * Run: java stubs/catalog/CatalogServer.java <dir> <port>   (port 0 picks a free one)
 * It listens on 127.0.0.1 only and prints its base address.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public final class CatalogServer {

    private final Path dir;
    private String fingerprint;
    private long sequence;

    private CatalogServer(Path dir) {
        this.dir = dir;
    }

    /** Starts a server for the catalog in dir on 127.0.0.1:port; stop it with HttpServer.stop. */
    public static HttpServer start(Path dir, int port) throws IOException {
        CatalogServer catalog = new CatalogServer(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!"GET".equals(exchange.getRequestMethod()) || !"/catalog.json".equals(exchange.getRequestURI().getPath())) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = catalog.build().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private synchronized String build() throws IOException {
        List<Path> files = new ArrayList<>();
        try (Stream<Path> list = Files.list(dir)) {
            list.filter(p -> p.getFileName().toString().matches("(?i)[0-9a-f]{8}\\.json") && Files.isRegularFile(p))
                .sorted()
                .forEach(files::add);
        }
        StringBuilder print = new StringBuilder();
        StringBuilder titles = new StringBuilder();
        for (Path p : files) {
            String name = p.getFileName().toString();
            print.append(name).append(':').append(Files.size(p)).append(':')
                .append(Files.getLastModifiedTime(p).toMillis()).append('\n');
            if (titles.length() > 0) titles.append(',');
            String id = name.substring(0, 8).toUpperCase(Locale.ROOT);
            titles.append('"').append(id).append("\":").append(Files.readString(p).trim());
        }
        if (!print.toString().equals(fingerprint)) {
            fingerprint = print.toString();
            sequence++;
        }
        return "{\"format\":1,\"sequence\":" + sequence + ",\"titles\":{" + titles + "}}";
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java CatalogServer.java <dir> <port>");
            System.exit(2);
        }
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Catalog stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/ (GET /catalog.json)");
    }
}
