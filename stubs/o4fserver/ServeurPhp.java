// Stand-in for the app's server serveur.php (the real one is not available): a small HTTP server on
// the JDK's com.sun.net.httpserver that keeps the users and drinks it is sent, in memory and, when a
// file is named, in that file, and answers the app's calls to /O4F/serveur.php from them.
// Started with `java stubs/o4fserver/ServeurPhp.java PORT [FILE]`, or in-process with
// ServeurPhp.start(port, file) (port 0 picks a free one) and stop(). It listens on the loopback
// address: point the app's URLs at it with the JVM properties http.proxyHost=127.0.0.1 and
// http.proxyPort=PORT.
package o4fserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServeurPhp {
    static final String[] KEYS = {"nom_en", "nom_fr", "nom_es", "nom_nl", "categorie", "login_id", "local_id", "status"};
    static final String[] CATEGORIES = {"soft", "beer", "wine", "hot", "alcohol", "cocktail"};

    private final Map<String, String> users = new LinkedHashMap<>();
    /** login_id + "\n" + local_id -> values in the order of KEYS */
    private final Map<String, String[]> drinks = new LinkedHashMap<>();
    private final File file;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        ServeurPhp s = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        System.out.println("serveur.php stand-in on port " + s.port());
    }

    public static ServeurPhp start(int port, File file) throws IOException {
        ServeurPhp s = new ServeurPhp(file);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    ServeurPhp(File file) throws IOException {
        this.file = file;
        if (file != null && file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                for (int i = 0; i < f.length; i++) f[i] = URLDecoder.decode(f[i], "UTF-8");
                if (f[0].equals("user")) users.put(f[1], f[2]);
                else drinks.put(f[6] + "\n" + f[7], Arrays.copyOfRange(f, 1, 9));
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        if (!ex.getRequestURI().getPath().equals("/O4F/serveur.php")) {
            code = 404;
            body = "not found";
        } else {
            body = answer(query(ex.getRequestURI().getRawQuery()));
            if (body == null) {
                code = 400;
                body = "unknown call";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            q.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    synchronized String answer(Map<String, String> q) throws IOException {
        if (q.containsKey("registerUser")) {
            users.put(q.get("registerUser"), value(q, "source"));
        } else if (q.containsKey("register_new_drink")) {
            String login = value(q, "login_id"), id = value(q, "id");
            drinks.put(login + "\n" + id, new String[]{value(q, "nom_en"), value(q, "nom_fr"), value(q, "nom_es"),
                    value(q, "nom_nl"), value(q, "category"), login, id, "ok"});
        } else if (q.containsKey("modify_drink_id")) {
            String[] d = drinks.get(value(q, "login_id") + "\n" + q.get("modify_drink_id"));
            if (d == null) return "not found";
            d[0] = value(q, "nom_en");
            d[1] = value(q, "nom_fr");
            d[2] = value(q, "nom_es");
            d[3] = value(q, "nom_nl");
            d[4] = value(q, "category");
        } else if (q.containsKey("delete_drink")) {
            if (drinks.remove(value(q, "user_id") + "\n" + q.get("delete_drink")) == null) return "not found";
        } else if (q.containsKey("action")) {
            return ("ini".equals(q.get("action")) ? "ini-" : "not-") + read(value(q, "login_id"), value(q, "cat_id"));
        } else {
            return null;
        }
        save();
        return "ok";
    }

    /** JSON array of the drinks of the login and of those with an empty login_id, of one category (0 to 5) or all. */
    public synchronized String read(String login, String catId) {
        String category = null;
        try {
            int cat = Integer.parseInt(catId);
            if (cat >= 0 && cat < CATEGORIES.length) category = CATEGORIES[cat];
        } catch (NumberFormatException ignored) {
        }
        StringBuilder sb = new StringBuilder("[");
        for (String[] d : drinks.values()) {
            if (!(d[5].equals(login) || d[5].isEmpty()) || (category != null && !category.equals(d[4]))) continue;
            sb.append(sb.length() > 1 ? ",{" : "{");
            for (int i = 0; i < KEYS.length; i++) {
                sb.append(i > 0 ? ",\"" : "\"").append(KEYS[i]).append("\":");
                json(sb, d[i]);
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    public synchronized Map<String, String> users() {
        return new LinkedHashMap<>(users);
    }

    static String value(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v;
    }

    static void json(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    private void save() throws IOException {
        if (file == null) return;
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> u : users.entrySet())
            lines.add("user\t" + enc(u.getKey()) + "\t" + enc(u.getValue()));
        for (String[] d : drinks.values()) {
            StringBuilder sb = new StringBuilder("drink");
            for (String v : d) sb.append('\t').append(enc(v));
            lines.add(sb.toString());
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
