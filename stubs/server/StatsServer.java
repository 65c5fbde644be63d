// Stand-in for the app's stats, icon, heartbeat and review server, which cannot be had here.
// Run from the project's root with the JDK alone: java stubs/server/StatsServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatsServer {
    static final Path DIR = Path.of("stubs", "server");
    static final Pattern ICON = Pattern.compile("/ic/(\\d+)/([\\w]+)\\.png");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String route = "127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/u/scripts/stats.php", ex -> {
            Map<String, String> form = form(ex);
            if (!form.containsKey("app_id") || !form.containsKey("app_key")) {
                answer(ex, 400, "missing app_id or app_key\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String settings = Files.readString(DIR.resolve("settings.properties"))
                    + "route=" + route + "\nstat_url=http://" + route + "/u/scripts/hc.php\n";
            answer(ex, 200, settings.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/ic/", ex -> {
            Matcher m = ICON.matcher(ex.getRequestURI().getPath());
            Path icon = m.matches() ? DIR.resolve("ic").resolve(m.group(2) + ".png") : null;
            if (icon == null || !Files.isRegularFile(icon)) {
                answer(ex, 404, "no such icon\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            System.out.println("icon " + m.group(2) + " at size " + m.group(1));
            answer(ex, 200, Files.readAllBytes(icon));
        });
        server.createContext("/u/scripts/hc.php", ex -> {
            System.out.println(LocalTime.now() + " heartbeat hc=" + form(ex).get("hc"));
            answer(ex, 200, "ok\n".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/u/scripts/send_review.php", ex -> {
            Map<String, String> form = form(ex);
            System.out.println("review app_id=" + form.get("app_id") + " chosen_stars=" + form.get("chosen_stars")
                    + " msg=" + form.get("msg"));
            answer(ex, 200, "ok\n".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("stats server stand-in on " + route);
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
