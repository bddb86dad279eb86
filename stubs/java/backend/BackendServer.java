/*
 * The constructor reads the device catalogue resource and generates a solid-colour picture for
 * every image name in it, plus the default head and a placeholder package. It then binds the HTTP
 * server on daemon threads, so the server does not keep the JVM alive. Each request goes through
 * handle, which passes api/ paths to Api with a base URL built from the Host header. Other paths
 * go to files, the HTML pages, the stub/code and stub/statUpdate helpers, or a 404 reply.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's HTTP backend: answers the app's API calls with JSON computed from in-memory
 * state (see {@link Api}) and serves the shop and agreement pages, the files under /files/ (generated
 * placeholders and uploads) and two test-only helpers. Listens on 127.0.0.1 only.
 */
public final class BackendServer {

    static final String DEFAULT_HEAD = "head-default.png";
    static final String APK = "leji.apk";
    private static final Gson GSON = new Gson();
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Api.Device> catalogue;
    private final Api api;
    private final int port;

    private BackendServer(int port) throws IOException, InterruptedException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/catalogue.json")) {
            catalogue = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<List<Api.Device>>() { }.getType());
        }
        for (Api.Device d : catalogue) {
            files.put(d.snapImage, picture("png", d.snapImage));
            for (Api.Gif g : d.gifList) {
                files.put(g.gifImage, picture("gif", g.gifImage));
            }
        }
        files.put(DEFAULT_HEAD, picture("png", DEFAULT_HEAD));
        files.put(APK, apk());
        api = new Api(catalogue, this);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        this.port = server.getAddress().getPort();
        // The server's dispatcher thread takes its daemon status from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Starts a server for the app on an ephemeral port unless "leji.host" is already set; returns the base URL. */
    public static synchronized String startForApp() {
        String host = System.getProperty("leji.host");
        if (host == null || host.isEmpty()) {
            host = "http://127.0.0.1:" + start(0).port + "/";
            System.setProperty("leji.host", host);
        }
        return host;
    }

    /** Runs the server on the port given as the first argument (default 8080) until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("[backend] listening on http://127.0.0.1:" + start(port).port + "/");
        Thread.currentThread().join();
    }

    private static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new BackendServer(port);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the backend", e);
        }
    }

    void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port : host) + "/";
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Map<String, Object> answer = null;
            if (path.equals("api/user/editHeadImage")) {
                Map<String, Multipart.Part> parts = Multipart.parse(body, ex.getRequestHeaders().getFirst("Content-Type"));
                Multipart.Part token = parts.get("token");
                Multipart.Part image = parts.get("headImage");
                answer = api.editHeadImage(token == null ? null : new String(token.data, StandardCharsets.UTF_8), image == null ? null : image.fileName,
                        image == null ? new byte[0] : image.data, base);
            } else if (path.startsWith("api/")) {
                answer = api.call(path, form(new String(body, StandardCharsets.UTF_8)), base);
            }
            if (answer != null) {
                send(ex, 200, JSON, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
                send(ex, 200, contentType(path), files.get(path.substring(6)));
            } else if (path.equals("shop") || path.equals("shop/2")) {
                send(ex, 200, HTML, shopPage(path.equals("shop") ? 1 : 2).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("agreement")) {
                send(ex, 200, HTML, page("用户协议", "<p>欢迎使用本应用。使用本应用即表示您同意本协议。</p>"
                        + "<p>您的手机号码仅用于登录和找回账号，不会提供给第三方。</p>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("stub/code")) {
                String code = api.code(query.get("phoneNo"));
                send(ex, code == null ? 404 : 200, TEXT, (code == null ? "no code" : code).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("stub/statUpdate")) {
                String count = String.valueOf(api.downloads(String.valueOf(query.get("apkId"))));
                send(ex, 200, TEXT, count.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private String shopPage(int number) {
        StringBuilder body = new StringBuilder("<ul>");
        for (int i = (number - 1) * 3; i < Math.min(number * 3, catalogue.size()); i++) {
            body.append("<li>").append(catalogue.get(i).name).append("（")
                    .append(catalogue.get(i).hardwareCode).append("）</li>");
        }
        body.append("</ul>").append(number == 1 ? "<a href=\"/shop/2\">下一页</a>" : "<a href=\"/shop\">上一页</a>");
        return page("商城", body.toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
    }

    /** A small picture in one solid colour chosen from the name, encoded as "png" or "gif". */
    private static byte[] picture(String format, String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A placeholder package: a zip holding one text entry. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("placeholder package\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
