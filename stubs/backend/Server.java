package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (the server behind Api.API, which can't be had here): a small
 * HTTP server on 127.0.0.1 with its state in memory, loaded fresh from /backend/seed.json for each
 * instance. Every endpoint is a POST of a JSON body (file/upload is multipart) answered with 200
 * and {"data": ...}, or with 4xx and {"message": ...}. After user/verify the app sends the
 * session token it got in the "Token" response header as "Authorization". GET files/NAME serves
 * uploads, and a one-colour placeholder for an image the data names; GET pay/ID is the payment
 * page, a billing stand-in that only a test's setPaid makes succeed.
 */
public class Server {

    static final Gson GSON = new Gson();
    static final long DAY = 24L * 60 * 60 * 1000;
    static final String UNAUTHORIZED = "برای ادامه وارد حساب کاربری خود شوید";

    /**
     * The seed, and from then on the live state: one array per table.
     */
    final JsonObject db;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final Store store;
    final Doctors doctors;
    String lastPaymentId;

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Account account;
    private final HttpServer http;
    private final String base;
    private int sequence = 1000;

    interface Endpoint {
        JsonElement call(Call call);
    }

    /**
     * A failed request: the status code and the text the app shows.
     */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One request: its JSON body (empty when there is none), its raw bytes and the signed user,
     * if any.
     */
    static class Call {
        final HttpExchange exchange;
        final byte[] raw;
        final JsonObject body;
        final JsonObject user;

        Call(HttpExchange exchange, byte[] raw, JsonObject body, JsonObject user) {
            this.exchange = exchange;
            this.raw = raw;
            this.body = body;
            this.user = user;
        }

        JsonObject user() {
            if (user == null)
                throw new Fail(401, UNAUTHORIZED);
            return user;
        }
    }

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        InputStream in = Server.class.getResourceAsStream("/backend/seed.json");
        String seed = new String(read(in), StandardCharsets.UTF_8).replace("{base}", base);
        db = JsonParser.parseString(seed).getAsJsonObject();
        for (String table : new String[]{"addresses", "payments", "histories", "purchases", "chats"})
            if (!db.has(table))
                db.add(table, new JsonArray());
        account = new Account(this);
        store = new Store(this);
        doctors = new Doctors(this);
        new Media(this);
        http.createContext("/", this::handle);
    }

    public static Server start(int port) {
        try {
            Server server = new Server(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.base());
    }

    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String codeFor(String phone) {
        return account.sent.get(phone);
    }

    public synchronized void setPaid(String paymentId) {
        store.setPaid(paymentId);
    }

    public synchronized String lastPaymentId() {
        return lastPaymentId;
    }

    /**
     * The stored payment with this id as JSON, or null: what a test checks the app asked for.
     */
    public synchronized String payment(String id) {
        JsonObject payment = find("payments", "payment_id", id);
        return payment == null ? null : GSON.toJson(payment);
    }

    /**
     * The version the launch screen compares with its own 1087, and the first version that must
     * update.
     */
    public synchronized void setLastVersion(int last, int forceFrom) {
        JsonObject handshake = db.getAsJsonObject("handshake");
        handshake.addProperty("last_version", last);
        handshake.addProperty("force_update_from", forceFrom);
    }

    /**
     * Adds a row to a table, for a test that needs more data than the seed holds.
     */
    public synchronized void insert(String table, String json) {
        table(table).add(JsonParser.parseString(json.replace("{base}", base)));
    }

    void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        JsonObject answer = new JsonObject();
        try {
            synchronized (this) {
                if (path.startsWith("files/") || path.startsWith("pay/")) {
                    get(exchange, path);
                    return;
                }
                Endpoint endpoint = routes.get(path);
                if (endpoint == null)
                    throw new Fail(404, "درخواست نامعتبر است");
                byte[] raw = read(exchange.getRequestBody());
                JsonObject body = new JsonObject();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/json") && raw.length > 0) {
                    JsonElement parsed = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    if (parsed.isJsonObject())
                        body = parsed.getAsJsonObject();
                }
                JsonObject user = find("users", "user_id", tokens.get(exchange.getRequestHeaders().getFirst("Authorization")));
                if (user != null)
                    user.addProperty("latest_activity", System.currentTimeMillis());
                answer.add("data", endpoint.call(new Call(exchange, raw, body, user)));
            }
        } catch (Fail fail) {
            code = fail.code;
            answer = message(fail.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = message("خطایی در سرور رخ داد، دوباره تلاش کنید");
        }
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET files/NAME gives back an upload or an image placeholder; GET pay/ID sends the browser
     * on to the app's result link: success only once the payment is paid, failure otherwise.
     */
    private void get(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1);
        if (path.startsWith("files/")) {
            byte[] file = files.containsKey(name) ? files.get(name) : placeholder(name);
            if (file == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(name);
            send(exchange, 200, type != null ? type : "application/octet-stream", file);
            return;
        }
        JsonObject payment = find("payments", "payment_id", name);
        if (payment == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        boolean paid = payment.has("paid") && payment.get("paid").getAsBoolean();
        exchange.getResponseHeaders().set("Location", "marham://" + (paid ? "success" : "failure") + "?id=" + name);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    /**
     * For an image the data names that no one uploaded: a plain square of one colour, its hue
     * taken from the name so that neighbouring images differ. Null for any other name.
     */
    private byte[] placeholder(String name) throws IOException {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null || !type.startsWith("image/") || !db.toString().contains(base + "files/" + name + "\""))
            return null;
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.8f));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, type.endsWith("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        in.close();
        return out.toByteArray();
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    String nextId() {
        return String.valueOf(++sequence);
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    List<JsonObject> rows(String name) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(name))
            rows.add(row.getAsJsonObject());
        return rows;
    }

    /**
     * The first row of the table whose key holds the value, or null.
     */
    JsonObject find(String name, String key, String value) {
        if (value == null)
            return null;
        for (JsonObject row : rows(name))
            if (value.equals(str(row, key)))
                return row;
        return null;
    }

    JsonObject need(String name, String key, String value) {
        JsonObject row = find(name, key, value);
        if (row == null)
            throw new Fail(404, "مورد درخواستی یافت نشد");
        return row;
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    static double num(JsonObject object, String key, double otherwise) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsDouble() : otherwise;
    }

    static JsonObject copy(JsonObject object, String... drop) {
        JsonObject copy = object.deepCopy();
        for (String key : drop)
            copy.remove(key);
        return copy;
    }

    /**
     * True when the text is empty or one of the keys contains it, ignoring case.
     */
    static boolean matches(JsonObject item, String text, String... keys) {
        if (text == null || text.trim().isEmpty())
            return true;
        for (String key : keys) {
            String value = str(item, key);
            if (value != null && value.toLowerCase().contains(text.trim().toLowerCase()))
                return true;
        }
        return false;
    }

    /**
     * The page the filter asks for: offset_by is the page number (the list screen counts its
     * pages 0, 1, 2 ... in it) and limit_by the page size; no limit gives everything.
     */
    static JsonArray page(List<JsonObject> items, JsonObject filter) {
        int limit = (int) num(filter, "limit_by", 0);
        int from = limit > 0 ? (int) num(filter, "offset_by", 0) * limit : 0;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < items.size() && (limit <= 0 || i < from + limit); i++)
            page.add(items.get(i));
        return page;
    }

    /**
     * Sorted by the key; among equal keys (made in the same millisecond) the later one comes
     * first when descending.
     */
    static List<JsonObject> sorted(List<JsonObject> items, final String key, final boolean descending) {
        if (descending)
            java.util.Collections.reverse(items);
        items.sort((a, b) -> Double.compare(num(a, key, 0), num(b, key, 0)) * (descending ? -1 : 1));
        return items;
    }

    /**
     * The ids the user marked in one kind (product, blog, media), newest first.
     */
    List<String> favorites(JsonObject user, String kind) {
        List<String> ids = new ArrayList<>();
        JsonObject all = user == null ? null : user.getAsJsonObject("favorites");
        if (all != null && all.has(kind))
            for (JsonElement id : all.getAsJsonArray(kind))
                ids.add(0, id.getAsString());
        return ids;
    }

    static JsonObject stat(boolean favorite) {
        JsonObject stat = new JsonObject();
        stat.addProperty("record_favorite", favorite);
        return stat;
    }

    /**
     * Marks or unmarks one row as the caller's favourite and moves its counter, if it has one,
     * by one. The answer is the new stat.
     */
    JsonElement toggle(Call call, String kind, String table, String key, String counter) {
        JsonObject user = call.user();
        JsonObject item = need(table, key, str(call.body, key));
        if (!user.has("favorites"))
            user.add("favorites", new JsonObject());
        JsonObject all = user.getAsJsonObject("favorites");
        if (!all.has(kind))
            all.add(kind, new JsonArray());
        JsonArray ids = all.getAsJsonArray(kind);
        boolean favorite = !ids.remove(item.get(key));
        if (favorite)
            ids.add(item.get(key));
        if (counter != null)
            item.addProperty(counter, Math.max(0, (long) num(item, counter, 0) + (favorite ? 1 : -1)));
        return stat(favorite);
    }
}
