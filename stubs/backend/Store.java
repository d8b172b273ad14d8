package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Server.Call;
import backend.Server.Fail;

import static backend.Server.copy;
import static backend.Server.num;
import static backend.Server.page;
import static backend.Server.str;

/**
 * Stand-in for the app's backend, store and money side: categories, brands, banners, products
 * and favourites, and payments (0 wallet charge, 1 consultation package, 2 subscription, 3 store
 * order) with the wallet and the transactions. Packages and subscriptions are settled from the
 * wallet when it covers them; anything else waits for the payment page, which only setPaid makes
 * succeed.
 */
class Store {

    private static final int CHARGE = 0, PACKAGE = 1, SUBSCRIPTION = 2, ORDER = 3;
    private static final int SUBSCRIPTION_DAYS = 30;

    private final Server server;

    Store(Server server) {
        this.server = server;
        server.route("productCategory/getList", this::categories);
        server.route("brand/getList", call -> page(server.rows("brands"), call.body));
        server.route("banner/getList", this::banners);
        server.route("product/getList", this::products);
        server.route("product/getOne", this::product);
        server.route("product/setFavorite", call -> server.toggle(call, "product", "products", "product_id", "product_favorites"));
        server.route("product/getFavorites", this::favorites);
        server.route("payment/create", this::create);
        server.route("payment/getTransactions", this::transactions);
    }

    /**
     * The root categories with their children, or with filter_by "children" the child
     * categories themselves.
     */
    private JsonElement categories(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject root : server.rows("productCategories"))
            if ("children".equals(str(call.body, "filter_by")))
                for (JsonElement child : root.getAsJsonArray("children"))
                    items.add(child.getAsJsonObject());
            else
                items.add(root);
        return page(items, call.body);
    }

    private JsonObject category(String id) {
        for (JsonObject root : server.rows("productCategories")) {
            if (id.equals(str(root, "category_id")))
                return root;
            for (JsonElement child : root.getAsJsonArray("children"))
                if (id.equals(str(child.getAsJsonObject(), "category_id")))
                    return child.getAsJsonObject();
        }
        return null;
    }

    /**
     * True when one of the product's categories is the given one or a child of it.
     */
    private boolean inCategory(JsonObject product, String id) {
        JsonObject parent = category(id);
        for (JsonElement item : product.getAsJsonArray("categories")) {
            String own = str(item.getAsJsonObject(), "category_id");
            if (own.equals(id))
                return true;
            if (parent != null && parent.has("children"))
                for (JsonElement child : parent.getAsJsonArray("children"))
                    if (own.equals(str(child.getAsJsonObject(), "category_id")))
                        return true;
        }
        return false;
    }

    /**
     * The product as the app reads it: its brand and categories in full and the caller's stat.
     */
    JsonObject product(JsonObject product, JsonObject user) {
        JsonObject out = product.deepCopy();
        if (product.has("brand"))
            out.add("brand", server.need("brands", "brand_id", str(product.getAsJsonObject("brand"), "brand_id")).deepCopy());
        JsonArray categories = new JsonArray();
        for (JsonElement item : product.getAsJsonArray("categories"))
            categories.add(copy(category(str(item.getAsJsonObject(), "category_id")), "children"));
        out.add("categories", categories);
        out.add("stat", Server.stat(server.favorites(user, "product").contains(str(product, "product_id"))));
        return out;
    }

    /**
     * Filtered by category (parent_by), brand (filter_by: one id, or the list screen's "[a, b]"),
     * any of product_categories, and search text.
     */
    private JsonElement products(Call call) {
        String parent = str(call.body, "parent_by");
        String brandsText = str(call.body, "filter_by");
        List<String> brands = new ArrayList<>();
        if (brandsText != null)
            for (String id : brandsText.replace("[", "").replace("]", "").split(","))
                if (!id.trim().isEmpty())
                    brands.add(id.trim());
        JsonArray categories = call.body.has("product_categories") ? call.body.getAsJsonArray("product_categories") : new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject product : server.rows("products")) {
            if (parent != null && !inCategory(product, parent))
                continue;
            if (!brands.isEmpty() && !brands.contains(str(product.getAsJsonObject("brand"), "brand_id")))
                continue;
            boolean inAny = categories.size() == 0;
            for (JsonElement id : categories)
                inAny |= inCategory(product, id.getAsString());
            if (inAny && Server.matches(product, str(call.body, "search_by"), "product_title", "product_brief"))
                items.add(product(product, call.user));
        }
        return page(items, call.body);
    }

    /**
     * One product, with the others that share a category as similar items.
     */
    private JsonElement product(Call call) {
        JsonObject product = server.need("products", "product_id", str(call.body, "product_id"));
        product.addProperty("product_views", (long) num(product, "product_views", 0) + 1);
        JsonObject out = product(product, call.user);
        JsonArray similar = new JsonArray();
        for (JsonObject other : server.rows("products")) {
            boolean near = false;
            for (JsonElement item : product.getAsJsonArray("categories"))
                near |= inCategory(other, str(item.getAsJsonObject(), "category_id"));
            if (near && other != product)
                similar.add(product(other, call.user));
        }
        out.add("similar", similar);
        return out;
    }

    private JsonElement favorites(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : server.favorites(call.user(), "product"))
            items.add(product(server.need("products", "product_id", id), call.user));
        return page(items, call.body);
    }

    /**
     * Banners of one type (filter_by "0" store, "1" doctors) and, when asked, one root
     * category, with their brand or product in full.
     */
    private JsonElement banners(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject banner : server.rows("banners")) {
            if (str(call.body, "filter_by") != null && num(banner, "banner_type", -1) != num(call.body, "filter_by", -1))
                continue;
            if (str(call.body, "parent_by") != null && !str(call.body, "parent_by").equals(str(banner, "category_id")))
                continue;
            JsonObject out = banner.deepCopy();
            if (banner.has("brand"))
                out.add("brand", server.need("brands", "brand_id", str(banner.getAsJsonObject("brand"), "brand_id")).deepCopy());
            if (banner.has("product"))
                out.add("product", product(server.need("products", "product_id", str(banner.getAsJsonObject("product"), "product_id")), call.user));
            items.add(out);
        }
        return page(items, call.body);
    }

    private JsonElement create(Call call) {
        JsonObject user = call.user();
        JsonObject body = call.body;
        int type = (int) num(body, "payment_type", -1);
        String id = server.nextId();
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_id", id);
        payment.addProperty("payment_tag", id);
        payment.addProperty("payment_type", type);
        payment.addProperty("user_id", str(user, "user_id"));
        payment.addProperty("create_at", System.currentTimeMillis());
        double amount;
        switch (type) {
            case CHARGE:
                amount = num(body, "payment_amount", 0);
                if (amount <= 0)
                    throw new Fail(400, "مبلغ وارد شده معتبر نیست");
                payment.addProperty("payment_description", "افزایش اعتبار کیف پول");
                break;
            case PACKAGE:
                JsonObject pack = server.find("packages", "package_id", str(body, "subPackage_id"));
                if (pack == null)
                    throw new Fail(404, "بسته مشاوره یافت نشد");
                JsonObject doctor = server.need("doctors", "doctor_id", str(pack, "doctor_id"));
                amount = num(pack, "package_sell_price", 0);
                payment.addProperty("subPackage_id", str(pack, "package_id"));
                payment.addProperty("doctor_id", str(doctor, "doctor_id"));
                if (body.has("payment_detail"))
                    payment.add("payment_detail", body.get("payment_detail").deepCopy());
                payment.addProperty("payment_description", "خرید " + str(pack, "package_name") + " از " + str(doctor, "doctor_name"));
                break;
            case SUBSCRIPTION:
                amount = num(server.db.getAsJsonObject("handshake"), "subscription_sell_price", 0);
                payment.addProperty("payment_description", "اشتراک ماهیانه");
                break;
            case ORDER:
                amount = order(body, payment);
                break;
            default:
                throw new Fail(400, "نوع پرداخت معتبر نیست");
        }
        payment.addProperty("payment_amount", amount);
        server.table("payments").add(payment);
        server.lastPaymentId = id;
        long wallet = (long) num(user, "user_wallet", 0);
        if ((type == PACKAGE || type == SUBSCRIPTION) && wallet >= amount) {
            user.addProperty("user_wallet", wallet - (long) amount);
            settle(payment);
        } else
            payment.addProperty("payment_url", server.base() + "pay/" + id);
        return copy(payment, "user_id", "paid");
    }

    /**
     * Checks the basket against the stock and fills the payment as the order and transaction
     * screens read it. The total is what the basket showed: the items at their sell price, plus
     * the delivery cost outside Tehran.
     */
    private double order(JsonObject body, JsonObject payment) {
        JsonArray basket = body.has("payment_detail") && body.get("payment_detail").isJsonArray()
                ? body.getAsJsonArray("payment_detail") : new JsonArray();
        if (basket.size() == 0)
            throw new Fail(400, "سبد خرید شما خالی است");
        if (!body.has("address") || !body.get("address").isJsonObject())
            throw new Fail(400, "آدرس تحویل را انتخاب کنید");
        JsonArray items = new JsonArray();
        double sum = 0;
        for (JsonElement element : basket) {
            JsonObject product = server.need("products", "product_id", str(element.getAsJsonObject(), "product_id"));
            int count = (int) num(element.getAsJsonObject(), "product_quantity", 0);
            if (count < 1 || count > num(product, "product_quantity", 0))
                throw new Fail(400, "موجودی «" + str(product, "product_title") + "» کافی نیست");
            JsonObject item = new JsonObject();
            for (String key : Arrays.asList("product_id", "product_title", "product_sell_price", "product_cover"))
                item.add(key, product.get(key));
            item.addProperty("product_quantity", count);
            items.add(item);
            sum += count * num(product, "product_sell_price", 0);
        }
        JsonObject address = body.getAsJsonObject("address").deepCopy();
        JsonObject city = address.has("record_city") ? address.getAsJsonObject("record_city") : null;
        if (num(city, "ID", 0) != 1 || num(city, "ProvincesID", 0) != 1)
            sum += num(server.db.getAsJsonObject("handshake"), "delivery_cost", 0);
        payment.add("payment_detail", items);
        payment.add("products", items.deepCopy());
        payment.add("payment_address", address);
        payment.addProperty("order_state", 0);
        payment.addProperty("payment_description", "خرید از فروشگاه");
        return sum;
    }

    /**
     * Applies a paid payment: the wallet charged, the package bought, the subscription extended
     * or the order placed. It then shows among the transactions.
     */
    private void settle(JsonObject payment) {
        JsonObject user = server.need("users", "user_id", str(payment, "user_id"));
        long now = System.currentTimeMillis();
        switch ((int) num(payment, "payment_type", -1)) {
            case CHARGE:
                user.addProperty("user_wallet", (long) num(user, "user_wallet", 0) + (long) num(payment, "payment_amount", 0));
                break;
            case PACKAGE:
                server.doctors.buy(user, server.need("packages", "package_id", str(payment, "subPackage_id")));
                break;
            case SUBSCRIPTION:
                long from = Math.max(now, (long) num(user, "subscription_until", 0));
                user.addProperty("subscription_until", from + SUBSCRIPTION_DAYS * Server.DAY);
                break;
            case ORDER:
                for (JsonElement item : payment.getAsJsonArray("payment_detail")) {
                    JsonObject product = server.need("products", "product_id", str(item.getAsJsonObject(), "product_id"));
                    long left = (long) (num(product, "product_quantity", 0) - num(item.getAsJsonObject(), "product_quantity", 0));
                    product.addProperty("product_quantity", Math.max(0, left));
                }
                break;
        }
        payment.addProperty("paid", true);
        payment.addProperty("create_at", now);
    }

    void setPaid(String id) {
        JsonObject payment = server.find("payments", "payment_id", id);
        if (payment == null)
            throw new IllegalArgumentException("no payment " + id);
        if (!payment.has("paid"))
            settle(payment);
    }

    /**
     * The caller's paid payments, oldest first, or newest first with sort_by "des".
     */
    private JsonElement transactions(Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject payment : server.rows("payments"))
            if (payment.has("paid") && str(payment, "user_id").equals(str(call.user(), "user_id")))
                items.add(copy(payment, "user_id", "paid", "payment_url"));
        return page(Server.sorted(items, "create_at", "des".equals(str(call.body, "sort_by"))), call.body);
    }
}
