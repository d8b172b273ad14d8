package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.Server.Call;

import static backend.Server.num;
import static backend.Server.page;
import static backend.Server.str;

/**
 * Stand-in for the app's backend, reading and watching side: news posts (blog) and videos
 * (media: free or VIP videos, podcasts, stories) with their categories and the caller's
 * favourites.
 */
class Media {

    /**
     * What plays a video: a VIP video (media_type other than 1) gives them only to a caller with
     * subscription days left.
     */
    private static final String[] LINKS = {"media_320_link", "media_480_link", "media_720_link", "media_1080_link", "media_audio_link"};

    private final Server server;

    Media(Server server) {
        this.server = server;
        server.route("blogCategory/getList", call -> page(server.rows("blogCategories"), call.body));
        server.route("blog/getList", call -> list(call, "blogs", "blog", "blog_views"));
        server.route("blog/setFavorite", call -> server.toggle(call, "blog", "blogs", "blog_id", null));
        server.route("blog/getFavorites", call -> favorites(call, "blogs", "blog", "blog_id"));
        server.route("mediaCategory/getList", call -> page(server.rows("mediaCategories"), call.body));
        server.route("media/getList", call -> list(call, "medias", "media", "media_views"));
        server.route("media/getOne", this::video);
        server.route("media/setFavorite", call -> server.toggle(call, "media", "medias", "media_id", "media_favorites"));
        server.route("media/getFavorites", call -> favorites(call, "medias", "media", "media_id"));
    }

    /**
     * The item with the caller's stat.
     */
    private JsonObject item(JsonObject item, String kind, JsonObject user) {
        JsonObject out = item.deepCopy();
        out.add("stat", Server.stat(server.favorites(user, kind).contains(str(item, kind + "_id"))));
        if (kind.equals("media") && locked(item, user))
            for (String link : LINKS)
                out.remove(link);
        return out;
    }

    private static boolean locked(JsonObject video, JsonObject user) {
        return num(video, "media_type", 0) != 1 && num(user, "subscription_until", 0) <= System.currentTimeMillis();
    }

    /**
     * Posts newest first and videos in their own order, or most viewed first when order_by names
     * the views; filtered by category (parent_by) and search text.
     */
    private JsonElement list(Call call, String table, String kind, String views) {
        String parent = str(call.body, "parent_by");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : server.rows(table)) {
            String category = kind.equals("blog") ? str(item, "category_id") : str(item.getAsJsonObject("category"), "category_id");
            if ((parent == null || parent.equals(category))
                    && Server.matches(item, str(call.body, "search_by"), kind + "_title", kind + "_brief"))
                items.add(item(item, kind, call.user));
        }
        if (views.equals(str(call.body, "order_by")))
            Server.sorted(items, views, true);
        else if (kind.equals("blog"))
            Server.sorted(items, "create_at", true);
        return page(items, call.body);
    }

    private JsonElement favorites(Call call, String table, String kind, String key) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : server.favorites(call.user(), kind))
            items.add(item(server.need(table, key, id), kind, call.user));
        return page(items, call.body);
    }

    private JsonElement video(Call call) {
        JsonObject video = server.need("medias", "media_id", str(call.body, "media_id"));
        if (locked(video, call.user))
            throw new Server.Fail(403, "برای دیدن این ویدیو اشتراک ماهیانه تهیه کنید");
        video.addProperty("media_views", (long) num(video, "media_views", 0) + 1);
        return item(video, "media", call.user);
    }
}
