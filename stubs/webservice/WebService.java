// Stand-in for the game's web service (the maker's own server, which can't be had here): a small
// working replacement on the JDK's HttpServer. Start it from the project's root with
//   java stubs/webservice/WebService.java [port]
// (port 8085 by default, where the app looks unless the system property webservice.url says
// otherwise). Apps and their ad ids come from apps.tsv beside this file, their images from images/.
// Each web method takes a posted form and answers {"Message":"","Data":...}; a call that lacks its
// parameters answers [{'Error':'Error'}]. Every call is logged on standard output.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WebService {
    static final Path DIR = Paths.get("stubs", "webservice");
    static final List<String[]> apps = new ArrayList<>();
    static final Map<String, String> devices = new HashMap<>();
    static final Map<String, Integer> appOpens = new HashMap<>();
    static final Map<String, Integer> notificationOpens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("apps.tsv"));
        for (String line : lines.subList(1, lines.size())) {
            apps.add(line.split("\t"));
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", WebService::handle);
        server.start();
        System.out.println("WebService listening on port " + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            Path image = DIR.resolve("images").resolve(Paths.get(path).getFileName().toString());
            byte[] body = Files.exists(image) ? Files.readAllBytes(image) : new byte[0];
            send(exchange, body.length > 0 ? 200 : 404, "image/png", body);
            return;
        }
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        String method = path.substring(1);
        String answer = answer(method, form, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/");
        System.out.println(method + " " + form + " -> " + answer);
        send(exchange, answer == null ? 404 : 200, "application/json", answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The answer of a web method, or null for a method this service does not have.
     */
    static String answer(String method, Map<String, String> form, String imageUrl) {
        String[] needs = method.equals("InsertDeviceID") ? new String[]{"DeviceID", "DeviceType", "AppID"}
                : method.equals("InsertNotificationOpen") ? new String[]{"NotificationID"}
                : new String[]{"AppID"};
        for (String name : needs) {
            if (form.get(name) == null || form.get(name).isEmpty()) return "[{'Error':'Error'}]";
        }
        String appId = form.get("AppID");
        switch (method) {
            case "InsertDeviceID":
                devices.put(form.get("DeviceID"), form.get("DeviceType") + " " + appId);
                return reply("", "{\"Devices\":" + devices.size() + "}");
            case "getAPPList": {
                StringBuilder data = new StringBuilder();
                for (String[] app : apps) {
                    if (app[0].equals(appId)) continue;
                    data.append(data.length() == 0 ? "" : ",").append(String.format(
                            "{\"AppID\":\"%s\",\"AppName\":\"%s\",\"ImagePath\":\"%s\",\"AppURL\":\"%s\"}",
                            app[0], app[1], imageUrl + app[2], app[3]));
                }
                return reply(data.length() == 0 ? "No apps" : "", "[" + data + "]");
            }
            case "getAdvertisementIDs":
                for (String[] app : apps) {
                    if (app[0].equals(appId)) {
                        return reply("", String.format("{\"AdvAppID\":\"%s\",\"AdvBannerID\":\"%s\",\"AdvInterID\":\"%s\"}",
                                app[4], app[5], app[6]));
                    }
                }
                return reply("No ads for this app", "{}");
            case "InsertAppOpen":
                return reply("", "{\"Opens\":" + appOpens.merge(appId, 1, Integer::sum) + "}");
            case "InsertNotificationOpen":
                return reply("", "{\"Opens\":" + notificationOpens.merge(form.get("NotificationID"), 1, Integer::sum) + "}");
            default:
                return null;
        }
    }

    static String reply(String message, String data) {
        return "{\"Message\":\"" + message + "\",\"Data\":" + data + "}";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
