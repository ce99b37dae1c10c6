// Stand-in for the post API server and the media host behind it, on 127.0.0.1. It answers
// GET /1.1/statuses/show/ID.json (with a bearer authorization header) from the file ID.json of a
// folder, and any other GET path as a file of that folder. Run by hand:
//   java stubs/server/com/dalrotro/stubs/PostApiServer.java FOLDER PORT
package com.dalrotro.stubs;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PostApiServer {

    private static final Pattern POST = Pattern.compile("/1\\.1/statuses/show/(\\d+)\\.json");

    private final Path folder;
    private final HttpServer server;

    public PostApiServer(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base url that GetPostTask's setting takes, e.g. http://127.0.0.1:8080. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher post = POST.matcher(path);
        String auth = exchange.getRequestHeaders().getFirst("authorization");
        if (!exchange.getRequestMethod().equals("GET")) {
            send(exchange, 405, "application/json", error("Only GET is served."));
        } else if (post.matches() && (auth == null || !auth.startsWith("Bearer "))) {
            send(exchange, 401, "application/json", error("Bearer token required."));
        } else {
            // A status comes only from the ID.json file in the folder, so a missing file gives the
            // 404 below and not stored post data.
            Path file = folder.resolve(post.matches() ? post.group(1) + ".json" : path.substring(1)).normalize();
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                send(exchange, 200, post.matches() ? "application/json" : Files.probeContentType(file), Files.readAllBytes(file));
            } else {
                send(exchange, 404, "application/json", error(post.matches() ? "No status found with that ID." : "Not found."));
            }
        }
    }

    private static byte[] error(String message) {
        return ("{\"errors\":[{\"message\":\"" + message + "\"}]}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PostApiServer server = new PostApiServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at " + server.url());
    }
}
