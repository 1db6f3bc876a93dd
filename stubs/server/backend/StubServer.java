// Stand-in for the app's backend (its real server can't be had here): a small working HTTP server on this machine.
package backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Stand-in for the app's backend (the real server can't be had): serves api/<cmd>, static files, avatars and site pages. */
public final class StubServer {
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final int port;
    private final Path staticDir;
    private final Backend backend;
    private HttpServer server;

    public StubServer(int port) {
        this.port = port;
        Path seed = Path.of(System.getProperty("stub.seed", "stubs/server/seed.json"));
        staticDir = seed.toAbsolutePath().getParent().resolve("static");
        try {
            backend = new Backend(seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Back to the seeded state: users, sessions, codes, uploads and records are dropped. */
    public void reset() { backend.reset(); }

    /** The last SMS code made for the phone (as printed on the console). */
    public String lastCode(String phone) { return backend.lastCode(phone); }

    /** The feedback the user with this phone sent: {contact, content, time} each. */
    public List<String[]> feedback(String phone) { return backend.feedback(phone); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new StubServer(port).start();
        System.out.println("Stub backend listening on http://localhost:" + port + "/api/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "localhost:" + port;
            Backend.Upload upload;
            if (path.startsWith("/api/")) {
                JsonElement reply = backend.call(path.substring(5), request(ex, host));
                if (reply != null) {
                    send(ex, 200, "application/json; charset=utf-8", Backend.G.toJson(reply).getBytes(UTF_8));
                    return;
                }
            } else if (path.matches("/static/[\\w.-]+") && Files.isRegularFile(staticDir.resolve(path.substring(8)))) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(staticDir.resolve(path.substring(8))));
                return;
            } else if ((upload = backend.upload(path)) != null) {
                send(ex, 200, upload.type(), upload.data());
                return;
            } else if (path.equals("/page/agreement") || path.equals("/page/privacy")) {
                boolean agreement = path.endsWith("agreement");
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
                String title = agreement ? "用户协议" : "隐私政策";
                html.append(title).append("</title></head><body><h3>").append(title).append("</h3>");
                backend.site().getAsJsonArray(agreement ? "agreement" : "privacy").forEach(p -> html.append("<p>").append(p.getAsString()).append("</p>"));
                send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(UTF_8));
                return;
            }
            send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** Query string and form body params (UTF-8), or for multipart the fields and the "img" file part. */
    private static Backend.Request request(HttpExchange ex, String host) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), ""), fileName = null;
        byte[] file = null;
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(part), fn = FILE_NAME.matcher(part);
                if (split < 0 || !name.find() || name.start() > split) continue;
                String data = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (fn.find() && fn.start() < split) {
                    if (!name.group(1).equals("img")) continue;
                    fileName = new String(fn.group(1).getBytes(ISO_8859_1), UTF_8);
                    file = data.getBytes(ISO_8859_1);
                } else p.put(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
            }
        } else form(new String(body, UTF_8), p);
        return new Backend.Request(p, ex.getRequestHeaders().getFirst("DeviceId"), host, fileName, file);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }
}
