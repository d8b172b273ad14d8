package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.Server.Call;
import backend.Server.Fail;

import static backend.Server.copy;
import static backend.Server.num;
import static backend.Server.page;
import static backend.Server.str;

/**
 * Stand-in for the app's backend, doctors side: specialities, doctors, their consultation
 * packages, the packages a user bought (what each still allows) and the consultations with their
 * messages. A consultation (a history) is opened when a user first buys a package of a doctor.
 * Doctors sign in with a user name and the MD5 of their password (doctor/login); with that token
 * they read their profile and figures, their patients, and answer in the consultations (their
 * messages cost nothing; post_type 4 suggests products).
 */
class Doctors {

    /**
     * What a message of each post_type (text, image, voice, video) uses up, and the package's
     * allowance it counts against.
     */
    private static final String[] USED = {"record_character", "record_image", "record_voice", "record_video"};
    private static final String[] ALLOWED = {"package_character", "package_image", "package_voice", "package_video"};
    private static final int SUGGEST = 4;
    private static final int PACKAGE_PAYMENT = 1;
    /**
     * The doctor's sign-in and money settings, never sent.
     */
    private static final String[] PRIVATE = {"doctor_username", "doctor_password", "doctor_share", "doctor_paid_out"};

    private final Server server;

    Doctors(Server server) {
        this.server = server;
        server.route("doctorCategory/getList", this::categories);
        server.route("doctor/getList", this::doctors);
        server.route("doctor/getOne", this::doctor);
        server.route("doctor/getMyDoctors", this::myDoctors);
        server.route("doctor/login", this::login);
        server.route("doctor/getProfile", call -> profile(me(call)));
        server.route("doctor/edit", this::edit);
        server.route("doctor/getMyPatients", this::patients);
        server.route("package/getList", this::packages);
        server.route("package/getStats", this::stats);
        server.route("consult/getAll", this::consults);
        server.route("consult/create", this::consult);
        if (server.db.has("doctorFiles"))
            for (JsonObject file : server.rows("doctorFiles"))
                server.files.put(str(file, "name"), java.util.Base64.getDecoder().decode(str(file, "base64")));
    }

    private static boolean inCategory(JsonObject doctor, String id) {
        for (JsonElement item : doctor.getAsJsonArray("categories"))
            if (id.equals(str(item.getAsJsonObject(), "category_id")))
                return true;
        return false;
    }

    /**
     * The doctor with its categories in full.
     */
    private JsonObject doctor(JsonObject doctor) {
        JsonObject out = copy(doctor, PRIVATE);
        JsonArray categories = new JsonArray();
        for (JsonElement item : doctor.getAsJsonArray("categories"))
            categories.add(server.need("doctorCategories", "category_id", str(item.getAsJsonObject(), "category_id")).deepCopy());
        out.add("categories", categories);
        return out;
    }

    /**
     * The doctor signed in with this request's token, or null when the caller is not a doctor.
     */
    private JsonObject doctorOf(Call call) {
        String id = server.tokens.get(call.exchange.getRequestHeaders().getFirst("Authorization"));
        JsonObject doctor = server.find("doctors", "doctor_id", id);
        if (doctor != null)
            doctor.addProperty("latest_activity", System.currentTimeMillis());
        return doctor;
    }

    private JsonObject me(Call call) {
        JsonObject doctor = doctorOf(call);
        if (doctor == null)
            throw new Fail(401, Server.UNAUTHORIZED);
        return doctor;
    }

    private JsonElement categories(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject category : server.rows("doctorCategories")) {
            JsonObject out = category.deepCopy();
            JsonArray doctors = new JsonArray();
            for (JsonObject doctor : server.rows("doctors"))
                if (inCategory(doctor, str(category, "category_id")))
                    doctors.add(doctor(doctor));
            out.add("doctors", doctors);
            items.add(out);
        }
        return page(items, call.body);
    }

    private JsonElement doctors(Call call) {
        String parent = str(call.body, "parent_by");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject doctor : server.rows("doctors"))
            if ((parent == null || inCategory(doctor, parent))
                    && Server.matches(doctor, str(call.body, "search_by"), "doctor_name", "doctor_brief", "doctor_clinic"))
                items.add(doctor(doctor));
        return page(items, call.body);
    }

    /**
     * One doctor (a profile view more), with the caller's consultation with it when there is one.
     */
    private JsonElement doctor(Call call) {
        JsonObject doctor = server.need("doctors", "doctor_id", str(call.body, "doctor_id"));
        doctor.addProperty("doctor_views", (long) num(doctor, "doctor_views", 0) + 1);
        JsonObject out = doctor(doctor);
        JsonObject history = history(call.user, str(doctor, "doctor_id"));
        if (history != null)
            out.add("history", history(history));
        return out;
    }

    private JsonObject history(JsonObject user, String doctorId) {
        for (JsonObject history : server.rows("histories"))
            if (user != null && str(history, "user_id").equals(str(user, "user_id")) && str(history, "doctor_id").equals(doctorId))
                return history;
        return null;
    }

    private List<JsonObject> posts(String recordId) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : server.rows("chats"))
            if (str(post, "record_id").equals(recordId))
                posts.add(post);
        return Server.sorted(posts, "create_at", false);
    }

    /**
     * A consultation as the app reads it: the doctor and the user, the latest message and its
     * time (0 when there is none), the number of messages and how many of the user's the doctor
     * has not read.
     */
    private JsonObject history(JsonObject history) {
        JsonObject out = copy(history, "user_id", "doctor_id");
        out.add("doctor", doctor(server.need("doctors", "doctor_id", str(history, "doctor_id"))));
        JsonObject user = server.need("users", "user_id", str(history, "user_id"));
        JsonObject patient = new JsonObject();
        for (String key : new String[]{"user_id", "username", "user_avatar", "user_profile", "latest_activity"})
            if (user.has(key))
                patient.add(key, user.get(key).deepCopy());
        out.add("user", patient);
        List<JsonObject> posts = posts(str(history, "record_id"));
        JsonObject last = posts.isEmpty() ? null : posts.get(posts.size() - 1);
        if (last != null)
            out.add("record_last", last.deepCopy());
        out.addProperty("record_last_stamp", last == null ? 0 : (long) num(last, "create_at", 0));
        out.addProperty("record_count", posts.size());
        int unread = 0;
        for (JsonObject post : posts)
            if (num(post, "post_owner", 1) == 1 && num(post, "post_status", 0) == 0)
                unread++;
        out.addProperty("record_unread_doctor", unread);
        return out;
    }

    private JsonElement myDoctors(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject history : server.rows("histories"))
            if (str(history, "user_id").equals(str(call.user(), "user_id")))
                items.add(history(history));
        return page(Server.sorted(items, "record_last_stamp", true), call.body);
    }

    /**
     * The doctor's consultations, latest message first, or with search_by those whose patient's
     * name contains the text.
     */
    private JsonElement patients(Call call) {
        JsonObject doctor = me(call);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject history : server.rows("histories"))
            if (str(history, "doctor_id").equals(str(doctor, "doctor_id"))) {
                JsonObject out = history(history);
                if (Server.matches(out.getAsJsonObject("user"), str(call.body, "search_by"), "username"))
                    items.add(out);
            }
        return page(Server.sorted(items, "record_last_stamp", true), call.body);
    }

    /**
     * The password comes as its MD5, as the sign-in screen sends it. The answer's Token header is
     * the session, as for users.
     */
    private JsonElement login(Call call) {
        JsonObject doctor = server.find("doctors", "doctor_username", str(call.body, "username"));
        if (doctor == null || !str(doctor, "doctor_password").equalsIgnoreCase(String.valueOf(str(call.body, "password"))))
            throw new Fail(400, "نام کاربری یا رمز عبور صحیح نیست");
        String token = server.token();
        server.tokens.put(token, str(doctor, "doctor_id"));
        call.exchange.getResponseHeaders().set("Token", token);
        JsonObject auth = new JsonObject();
        auth.addProperty("username", str(doctor, "doctor_username"));
        return auth;
    }

    /**
     * The signed doctor with its figures: patients, the packages sold (paid package payments),
     * its share of them (income), what of it is not paid out yet (wallet), and its unread
     * messages from patients.
     */
    private JsonObject profile(JsonObject doctor) {
        JsonObject out = doctor(doctor);
        String id = str(doctor, "doctor_id");
        long patients = 0, unread = 0;
        for (JsonObject history : server.rows("histories"))
            if (id.equals(str(history, "doctor_id"))) {
                patients++;
                unread += (long) num(history(history), "record_unread_doctor", 0);
            }
        double sells = 0;
        for (JsonObject payment : server.rows("payments"))
            if (num(payment, "payment_type", -1) == PACKAGE_PAYMENT && payment.has("paid") && id.equals(str(payment, "doctor_id")))
                sells += num(payment, "payment_amount", 0);
        long income = Math.round(sells * num(doctor, "doctor_share", 1));
        out.addProperty("doctor_patients", patients);
        out.addProperty("doctor_sells", (long) sells);
        out.addProperty("doctor_income", income);
        out.addProperty("doctor_wallet", income - (long) num(doctor, "doctor_paid_out", 0));
        out.addProperty("doctor_score", (long) num(doctor, "doctor_score", 0));
        out.addProperty("unreadMessages", unread);
        return out;
    }

    /**
     * What a doctor may change of itself: availability and push id.
     */
    private JsonElement edit(Call call) {
        JsonObject doctor = me(call);
        JsonElement available = call.body.get("doctor_availability");
        if (available != null && available.isJsonPrimitive())
            doctor.addProperty("doctor_availability", available.getAsBoolean());
        if (str(call.body, "doctor_pushId") != null)
            doctor.addProperty("doctor_pushId", str(call.body, "doctor_pushId"));
        return profile(doctor);
    }

    private JsonElement packages(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject pack : server.rows("packages"))
            if (str(call.body, "parent_by") == null || str(call.body, "parent_by").equals(str(pack, "doctor_id")))
                items.add(pack);
        return page(items, call.body);
    }

    /**
     * A bought package: the package itself, what has been used of it and when it expires.
     */
    private JsonObject record(JsonObject record) {
        JsonObject out = copy(record, "user_id", "doctor_id", "package_id");
        out.add("sub_package", server.need("packages", "package_id", str(record, "package_id")).deepCopy());
        return out;
    }

    private JsonElement stats(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject record : server.rows("purchases"))
            if (str(record, "user_id").equals(str(call.user(), "user_id")) && str(record, "doctor_id").equals(str(call.body, "doctor_id")))
                items.add(record(record));
        return page(Server.sorted(items, "create_at", true), call.body);
    }

    /**
     * Records a bought package, opening the consultation with its doctor if there is none yet.
     */
    void buy(JsonObject user, JsonObject pack) {
        String userId = str(user, "user_id");
        String doctorId = str(pack, "doctor_id");
        if (history(user, doctorId) == null) {
            JsonObject history = new JsonObject();
            history.addProperty("record_id", "h" + server.nextId());
            history.addProperty("user_id", userId);
            history.addProperty("doctor_id", doctorId);
            server.table("histories").add(history);
        }
        long now = System.currentTimeMillis();
        JsonObject record = new JsonObject();
        record.addProperty("record_id", "r" + server.nextId());
        record.addProperty("user_id", userId);
        record.addProperty("doctor_id", doctorId);
        record.addProperty("package_id", str(pack, "package_id"));
        for (String key : USED)
            record.addProperty(key, 0);
        record.addProperty("create_at", now);
        if (pack.has("package_days"))
            record.addProperty("expire_at", now + (long) num(pack, "package_days", 0) * Server.DAY);
        server.table("purchases").add(record);
    }

    /**
     * The consultation named in the body, when the caller is its user or its doctor.
     */
    private JsonObject own(Call call) {
        JsonObject history = server.need("histories", "record_id", str(call.body, "record_id"));
        JsonObject doctor = call.user == null ? me(call) : null;
        boolean mine = doctor != null ? str(history, "doctor_id").equals(str(doctor, "doctor_id"))
                : str(history, "user_id").equals(str(call.user(), "user_id"));
        if (!mine)
            throw new Fail(404, "مشاوره یافت نشد");
        return history;
    }

    /**
     * The messages of a consultation, oldest first, without the product suggestions; the other
     * side's ones count as read from now on. With post_type "4" the products the doctor suggested
     * in it instead.
     */
    private JsonElement consults(Call call) {
        JsonObject history = own(call);
        int reader = call.user == null ? 0 : 1;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject post : posts(str(history, "record_id"))) {
            if (num(post, "post_type", 0) == SUGGEST) {
                if (String.valueOf(SUGGEST).equals(str(call.body, "post_type")) && post.has("post_suggests"))
                    for (JsonElement id : post.getAsJsonArray("post_suggests"))
                        items.add(server.store.product(server.need("products", "product_id", id.getAsString()), call.user));
                continue;
            }
            if (String.valueOf(SUGGEST).equals(str(call.body, "post_type")))
                continue;
            if (num(post, "post_owner", 1) != reader)
                post.addProperty("post_status", 1);
            items.add(post.deepCopy());
        }
        return page(items, call.body);
    }

    /**
     * Stores a message. A user's is counted against a bought package of that doctor that has not
     * expired and still allows it (a text uses one per character), and the answer is that
     * package. A doctor's costs nothing; its answer is the user's latest package, if any.
     */
    private JsonElement consult(Call call) {
        JsonObject history = own(call);
        boolean doctor = call.user == null;
        int type = (int) num(call.body, "post_type", 0);
        if (type < 0 || type > (doctor ? SUGGEST : USED.length - 1))
            throw new Fail(400, "نوع پیام معتبر نیست");
        String text = str(call.body, "post_message") == null ? "" : str(call.body, "post_message");
        long now = System.currentTimeMillis();
        JsonObject record = null;
        if (doctor) {
            if (type == SUGGEST) {
                JsonArray ids = call.body.has("post_suggests") && call.body.get("post_suggests").isJsonArray()
                        ? call.body.getAsJsonArray("post_suggests") : new JsonArray();
                if (ids.size() == 0)
                    throw new Fail(400, "محصولی انتخاب نشده است");
                for (JsonElement id : ids)
                    server.need("products", "product_id", id.getAsString());
            }
            for (JsonObject item : server.rows("purchases"))
                if (str(item, "user_id").equals(str(history, "user_id")) && str(item, "doctor_id").equals(str(history, "doctor_id")))
                    record = item;
        } else {
            int cost = type == 0 ? text.length() : 1;
            for (JsonObject item : server.rows("purchases")) {
                JsonObject pack = server.need("packages", "package_id", str(item, "package_id"));
                if (str(item, "user_id").equals(str(history, "user_id")) && str(item, "doctor_id").equals(str(history, "doctor_id"))
                        && num(item, "expire_at", Long.MAX_VALUE) > now
                        && num(pack, ALLOWED[type], 0) - num(item, USED[type], 0) >= cost) {
                    record = item;
                    break;
                }
            }
            if (record == null)
                throw new Fail(400, "بسته مشاوره فعالی با اعتبار کافی برای این پیام ندارید");
            record.addProperty(USED[type], (long) num(record, USED[type], 0) + cost);
        }
        JsonObject post = new JsonObject();
        post.addProperty("post_id", "m" + server.nextId());
        post.addProperty("record_id", str(history, "record_id"));
        post.addProperty("user_id", str(history, "user_id"));
        post.addProperty("doctor_id", str(history, "doctor_id"));
        post.addProperty("post_owner", doctor ? 0 : 1);
        post.addProperty("post_type", type);
        post.addProperty("post_message", text);
        if (call.body.has("post_attachment") && call.body.get("post_attachment").isJsonObject()) {
            JsonObject attachment = call.body.getAsJsonObject("post_attachment").deepCopy();
            String link = str(attachment, "link");
            // The file's name, for the one who downloads it, is the last part of its address.
            if (str(attachment, "name") == null && link != null)
                attachment.addProperty("name", link.substring(link.lastIndexOf('/') + 1));
            post.add("post_attachment", attachment);
        }
        if (type == SUGGEST)
            post.add("post_suggests", call.body.get("post_suggests").deepCopy());
        post.addProperty("post_status", 0);
        post.addProperty("create_at", now);
        server.table("chats").add(post);
        return record == null ? JsonNull.INSTANCE : record(record);
    }
}
