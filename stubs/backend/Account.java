package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Server.Call;
import backend.Server.Fail;

import static backend.Server.copy;
import static backend.Server.num;
import static backend.Server.page;
import static backend.Server.str;

/**
 * Stand-in for the app's backend, account side: settings, sign-in by a code sent to the phone
 * (the SMS gateway's stand-in prints "SMS to PHONE: CODE"), the profile, the admin inbox,
 * delivery addresses, social links and file uploads.
 */
class Account {

    private static final String[] PROFILE = {"user_id", "username", "phone", "user_avatar", "user_share_id",
            "user_profile", "user_wallet", "user_invite_wallet", "user_invites", "user_purchased_invites", "latest_activity"};

    /**
     * The last code sent to each phone, and the codes still waiting for user/verify.
     */
    final Map<String, String> sent = new HashMap<>();
    private final Map<String, String> waiting = new HashMap<>();
    private final Server server;

    Account(Server server) {
        this.server = server;
        server.route("setting/getRepo", call -> server.db.getAsJsonObject("handshake").deepCopy());
        server.route("setting/getInfo", call -> server.db.getAsJsonObject("handshake").deepCopy());
        server.route("social/getList", call -> server.table("socials").deepCopy());
        server.route("user/register", this::register);
        server.route("user/login", this::login);
        server.route("user/verify", this::verify);
        server.route("user/getProfile", call -> profile(call.user()));
        server.route("user/edit", this::edit);
        server.route("message/getAll", this::messages);
        server.route("message/readAll", this::readAll);
        server.route("address/getList", this::addresses);
        server.route("address/create", this::createAddress);
        server.route("address/update", this::updateAddress);
        server.route("address/delete", this::deleteAddress);
        server.route("file/upload", this::upload);
    }

    private static String phone(Call call) {
        String phone = str(call.body, "phone");
        if (phone == null || !phone.matches("09\\d{9}"))
            throw new Fail(400, "شماره موبایل معتبر نیست");
        return phone;
    }

    private JsonElement register(Call call) {
        String phone = phone(call);
        String name = str(call.body, "username");
        if (name == null || name.trim().isEmpty())
            throw new Fail(400, "نام و نام خانوادگی را وارد کنید");
        if (server.find("users", "phone", phone) == null) {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", "u" + server.nextId());
            user.addProperty("username", name.trim());
            user.addProperty("phone", phone);
            user.addProperty("user_share_id", server.token().substring(0, 6).toUpperCase());
            user.add("user_profile", new JsonObject());
            for (String key : new String[]{"user_wallet", "user_invite_wallet", "user_invites", "user_purchased_invites"})
                user.addProperty(key, 0);
            server.table("users").add(user);
        }
        return sendCode(phone);
    }

    private JsonElement login(Call call) {
        String phone = phone(call);
        if (server.find("users", "phone", phone) == null)
            throw new Fail(404, "حساب کاربری با این شماره یافت نشد، ابتدا ثبت نام کنید");
        return sendCode(phone);
    }

    /**
     * The code has 4 digits, as many as the app's code field takes. It goes to the phone only;
     * the answer does not carry it.
     */
    private JsonElement sendCode(String phone) {
        String code = String.format("%04d", server.random.nextInt(10000));
        sent.put(phone, code);
        waiting.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        JsonObject auth = new JsonObject();
        auth.addProperty("phone", phone);
        return auth;
    }

    private JsonElement verify(Call call) {
        String phone = str(call.body, "phone");
        String code = waiting.get(phone);
        if (code == null)
            throw new Fail(400, "ابتدا کد تایید را دریافت کنید");
        if (!code.equals(str(call.body, "captcha")))
            throw new Fail(400, "کد تایید وارد شده صحیح نیست");
        waiting.remove(phone);
        JsonObject user = server.find("users", "phone", phone);
        String token = server.token();
        server.tokens.put(token, str(user, "user_id"));
        call.exchange.getResponseHeaders().set("Token", token);
        return profile(user);
    }

    /**
     * What the app stores as its user: the stored fields plus the days left of the content
     * subscription, whether a consultation was bought and the unread inbox count.
     */
    JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String key : PROFILE)
            if (user.has(key))
                profile.add(key, user.get(key).deepCopy());
        long left = (long) num(user, "subscription_until", 0) - System.currentTimeMillis();
        profile.addProperty("remainSubscription", left > 0 ? (left + Server.DAY - 1) / Server.DAY : 0);
        profile.addProperty("hasCoach", server.find("histories", "user_id", str(user, "user_id")) != null);
        int unread = 0;
        for (JsonObject message : messages(user))
            if (message.get("message_state").getAsInt() == 0)
                unread++;
        profile.addProperty("unreadMessages", unread);
        return profile;
    }

    /**
     * Takes what the user may change (name, avatar, profile, push id); the rest of the body is
     * the app echoing the stored user back. A name sent blank is refused, as at sign-up.
     */
    private JsonElement edit(Call call) {
        JsonObject user = call.user();
        String name = str(call.body, "username");
        if (name != null && name.trim().isEmpty())
            throw new Fail(400, "نام و نام خانوادگی را وارد کنید");
        if (name != null)
            user.addProperty("username", name.trim());
        for (String key : new String[]{"user_avatar", "user_pushId"})
            if (str(call.body, key) != null)
                user.addProperty(key, str(call.body, key));
        if (str(call.body, "user_pushId") != null)
            System.out.println("push id of " + str(user, "phone") + ": " + str(user, "user_pushId"));
        if (call.body.has("user_profile") && call.body.get("user_profile").isJsonObject())
            user.add("user_profile", call.body.getAsJsonObject("user_profile").deepCopy());
        return profile(user);
    }

    /**
     * The inbox of users (message_category 0), newest first, each read or not by this user.
     */
    private List<JsonObject> messages(JsonObject user) {
        JsonArray read = user.has("read_messages") ? user.getAsJsonArray("read_messages") : new JsonArray();
        List<JsonObject> inbox = new ArrayList<>();
        for (JsonObject message : server.rows("messages"))
            if (num(message, "message_category", 0) == 0) {
                JsonObject item = message.deepCopy();
                item.addProperty("message_state", read.contains(message.get("message_id")) ? 1 : 0);
                inbox.add(item);
            }
        return Server.sorted(inbox, "create_at", true);
    }

    private JsonElement messages(Call call) {
        return page(messages(call.user()), call.body);
    }

    private JsonElement readAll(Call call) {
        JsonObject user = call.user();
        JsonArray read = new JsonArray();
        for (JsonObject message : server.rows("messages"))
            read.add(message.get("message_id"));
        user.add("read_messages", read);
        return page(messages(user), call.body);
    }

    private JsonElement addresses(Call call) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject address : server.rows("addresses"))
            if (str(address, "user_id").equals(str(call.user(), "user_id")))
                mine.add(copy(address, "user_id"));
        return page(mine, call.body);
    }

    private JsonObject address(Call call) {
        JsonObject address = server.need("addresses", "record_id", str(call.body, "record_id"));
        if (!str(address, "user_id").equals(str(call.user(), "user_id")))
            throw new Fail(404, "آدرس یافت نشد");
        return address;
    }

    private static void fill(JsonObject address, JsonObject body) {
        String text = str(body, "address_description");
        if (text == null || text.trim().isEmpty())
            throw new Fail(400, "متن آدرس را وارد کنید");
        for (String key : body.keySet())
            if (!key.equals("record_id") && !key.equals("user_id"))
                address.add(key, body.get(key).deepCopy());
    }

    private JsonElement createAddress(Call call) {
        JsonObject address = new JsonObject();
        address.addProperty("record_id", "a" + server.nextId());
        address.addProperty("user_id", str(call.user(), "user_id"));
        fill(address, call.body);
        server.table("addresses").add(address);
        return copy(address, "user_id");
    }

    private JsonElement updateAddress(Call call) {
        JsonObject address = address(call);
        fill(address, call.body);
        return copy(address, "user_id");
    }

    private JsonElement deleteAddress(Call call) {
        JsonObject address = address(call);
        server.table("addresses").remove(address);
        return copy(address, "user_id");
    }

    /**
     * Keeps the file part of a multipart/form-data body and answers its address.
     */
    private JsonElement upload(Call call) {
        call.user();
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary="))
            throw new Fail(400, "فایلی ارسال نشده است");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        byte[] raw = call.raw;
        for (int start = indexOf(raw, boundary, 0); start >= 0; ) {
            int next = indexOf(raw, boundary, start + boundary.length);
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (next < 0 || headEnd < 0 || headEnd > next)
                break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            int at = head.indexOf("filename=\"");
            if (at >= 0) {
                String file = head.substring(at + 10, head.indexOf('"', at + 10));
                String name = server.nextId() + "-" + file.replaceAll("[^A-Za-z0-9._-]", "_");
                byte[] data = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(raw, headEnd + 4, data, 0, data.length);
                server.files.put(name, data);
                return new JsonPrimitive(server.base() + "files/" + name);
            }
            start = next;
        }
        throw new Fail(400, "فایلی ارسال نشده است");
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
