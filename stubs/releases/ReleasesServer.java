/*
 * Stand-in for the release servers the app reads, for tests and local use; it is not a real
 * server: the app's update feed and the user's driver sources, both lists of releases in the
 * GitHub Releases shape. It serves a folder of real files: <dir>/<list>/<tag>/<file>. Each
 * GET /<list>/releases is built at the request from <dir>/<list>: one release per tag folder,
 * newest (by the folder's modification time) first, a tag with a '-' (as 0.6.0-beta1) marked as a
 * prerelease, and one asset per file, with its size and its SHA-256 digest computed from the file.
 * GET /<list>/<tag>/<file> downloads a file; GET /<list>/<tag>/ lists the release's files.
 *
 * Run: java stubs/releases/ReleasesServer.java <dir> <port>   (port 0 picks a free one)
 * It listens on 127.0.0.1 only and prints its base address.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ReleasesServer {

    private ReleasesServer() {}

    /** Starts a server for the lists in dir on 127.0.0.1:port; stop it with HttpServer.stop. */
    public static HttpServer start(Path folder, int port) throws IOException {
        Path dir = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            try (exchange) {
                String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
                Path path = dir.resolve(String.join("/", parts)).normalize();
                if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith(dir) || parts[0].isEmpty()) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (parts.length == 2 && "releases".equals(parts[1]) && Files.isDirectory(dir.resolve(parts[0]))) {
                    send(exchange, "application/json; charset=utf-8", releases(dir.resolve(parts[0]), base + parts[0] + "/").getBytes(StandardCharsets.UTF_8));
                } else if (parts.length == 3 && Files.isRegularFile(path)) {
                    send(exchange, "application/octet-stream", Files.readAllBytes(path));
                } else if (parts.length == 2 && Files.isDirectory(path)) {
                    send(exchange, "text/plain; charset=utf-8", String.join("\n", files(path).stream()
                        .map(p -> p.getFileName().toString()).toList()).getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String releases(Path list, String base) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (Path release : sorted(list, Files::isDirectory)) {
            String tag = release.getFileName().toString();
            if (json.length() > 1) json.append(',');
            json.append("{\"tag_name\":").append(quote(tag)).append(",\"name\":").append(quote(tag))
                .append(",\"prerelease\":").append(tag.contains("-"))
                .append(",\"published_at\":").append(quote(Instant.ofEpochMilli(Files.getLastModifiedTime(release).toMillis()).toString()))
                .append(",\"html_url\":").append(quote(base + tag + "/")).append(",\"assets\":[");
            String sep = "";
            for (Path file : files(release)) {
                String name = file.getFileName().toString();
                json.append(sep).append("{\"name\":").append(quote(name)).append(",\"size\":").append(Files.size(file))
                    .append(",\"browser_download_url\":").append(quote(base + tag + "/" + name))
                    .append(",\"digest\":").append(quote("sha256:" + sha256(file))).append('}');
                sep = ",";
            }
            json.append("]}");
        }
        return json.append(']').toString();
    }

    /** The folders of a list, newest first. */
    private static List<Path> sorted(Path dir, java.util.function.Predicate<Path> keep) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(keep).sorted(Comparator.comparing((Path p) -> {
                try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException e) { return 0L; }
            }).thenComparing(p -> p.getFileName().toString()).reversed()).collect(Collectors.toList());
        }
    }

    private static List<Path> files(Path release) throws IOException {
        try (Stream<Path> s = Files.list(release)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static String sha256(Path file) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java ReleasesServer.java <dir> <port>");
            System.exit(2);
        }
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Releases stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/ (GET /<list>/releases)");
    }
}
