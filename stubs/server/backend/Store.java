package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** In-memory state of the backend stand-in, seeded from data.json, and the views the handlers share. */
final class Store {
    static final double NEAR_KM = 25;
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    final JsonObject data;
    final JsonArray branches, categories, dishes, coupons, offers, reviews;
    final JsonArray users = new JsonArray(), orders = new JsonArray();
    final Map<String, List<JsonObject>> addresses = new HashMap<>(), notifications = new HashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>(), claimedCoupons = new HashMap<>();
    final Map<String, JsonObject> carts = new HashMap<>(), codes = new HashMap<>();
    final Map<String, String> deviceTokens = new HashMap<>(), deviceLocales = new HashMap<>();
    final List<JsonObject> suggestions = new ArrayList<>();
    final Map<String, Integer> searches = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    private int nextId = 100;

    Store(Path dataFile) throws IOException {
        data = Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        branches = Json.arr(data, "branches");
        categories = Json.arr(data, "categories");
        dishes = Json.arr(data, "dishes");
        coupons = Json.arr(data, "coupons");
        offers = Json.arr(data, "offers");
        reviews = Json.arr(data, "reviews");
        for (JsonObject t : Json.list(Json.arr(data, "trending"))) searches.put(Json.s(t, "keyword"), t.get("count").getAsInt());
    }

    String newId() { return String.valueOf(nextId++); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

    JsonObject userByToken(String header) {
        String t = header.startsWith("Bearer ") ? header.substring(7) : header;
        return t.isEmpty() ? null : Json.find(users, "token", t);
    }

    JsonObject branch(String id) { return Json.find(branches, "id", id); }

    JsonObject dish(String id) { return Json.find(dishes, "id", id); }

    JsonObject coupon(String id) { return Json.find(coupons, "id", id); }

    List<JsonObject> addressesOf(JsonObject user) { return addresses.computeIfAbsent(Json.s(user, "id"), k -> new ArrayList<>()); }

    Set<String> favoritesOf(JsonObject user) {
        return user == null ? new LinkedHashSet<>() : favorites.computeIfAbsent(Json.s(user, "id"), k -> new LinkedHashSet<>());
    }

    JsonObject defaultAddress(JsonObject user) {
        for (JsonObject a : addressesOf(user)) if (Json.b(a, "default")) return a;
        return null;
    }

    void notify(JsonObject user, String title, String body) {
        notifications.computeIfAbsent(Json.s(user, "id"), k -> new ArrayList<>())
                .add(0, Json.o("id", newId(), "title", title, "body", body, "created_at", now()));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance from a point given as {latitude, longitude} strings; -1 when the point is unknown. */
    static double kmTo(JsonObject b, double[] at) {
        return at == null ? -1 : km(at[0], at[1], Json.d(b, "latitude"), Json.d(b, "longitude"));
    }

    static boolean delivers(JsonObject b, double[] at) {
        return at == null || kmTo(b, at) <= Json.d(b, "covered_area_diameter");
    }

    static double[] point(JsonObject o) {
        return o == null || Json.s(o, "latitude").isEmpty() ? null : new double[]{Json.d(o, "latitude"), Json.d(o, "longitude")};
    }

    double cost(JsonObject dish) { return Json.d(dish, "price") * (100 - Json.d(dish, "discount")) / 100; }

    List<JsonObject> reviewsOf(String branchId) { return Json.filter(reviews, r -> Json.s(r, "branch_id").equals(branchId)); }

    /** A branch as RestaurantList.Data.Restaurant (and DishesByRestaurants.Data.Restaurant) reads it. */
    JsonObject branchView(JsonObject b, JsonObject user, double[] at) {
        JsonObject v = Json.copy(b);
        JsonArray cats = new JsonArray();
        for (String k : Json.strings(Json.arr(b, "kitchens"))) {
            JsonObject kitchen = Json.find(Json.arr(data, "kitchens"), "id", k);
            if (kitchen != null) cats.add(Json.pick(kitchen, "id", "title"));
        }
        v.add("categories", cats);
        v.add("kitchen_categories", cats.deepCopy());
        for (String day : DAYS) {
            v.addProperty(day + "_opening_time", Json.s(b, "opening_time"));
            v.addProperty(day + "_closing_time", Json.s(b, "closing_time"));
        }
        double km = kmTo(b, at);
        v.addProperty("distance", km < 0 ? "" : Json.money(km));
        v.addProperty("area_delivery", delivers(b, at));
        v.addProperty("online", Json.s(b, "open"));
        v.addProperty("favorite", favoritesOf(user).contains("BRANCH:" + Json.s(b, "id")) ? "1" : "0");
        List<JsonObject> rs = reviewsOf(Json.s(b, "id"));
        for (String k : new String[]{"rating", "speed_rating", "service_rating", "food_rating"}) {
            double sum = 0;
            for (JsonObject r : rs) sum += Json.d(r, k);
            v.addProperty(k, rs.isEmpty() ? "0.0" : String.format(java.util.Locale.ENGLISH, "%.1f", sum / rs.size()));
        }
        v.addProperty("rating_count", String.valueOf(rs.size()));
        v.addProperty("total_reviews", String.valueOf(rs.size()));
        long offersAmount = Json.filter(offers, o -> Json.s(o, "branch_id").equals(Json.s(b, "id"))).size();
        v.addProperty("offers_amount", String.valueOf(offersAmount));
        return v;
    }

    /** A dish as the flat DishesListResult.Data.Dishe row reads it, with the user's cart line if any. */
    JsonObject dishRow(JsonObject d, JsonObject user) {
        JsonObject b = branch(Json.s(d, "branch_id"));
        JsonObject cat = Json.find(categories, "id", Json.strings(Json.arr(d, "categories")).get(0));
        JsonObject parent = cat == null ? null : Json.find(categories, "id", Json.s(cat, "parent_id"));
        JsonObject top = parent != null ? parent : cat;
        JsonObject line = cartLineOf(user, Json.s(d, "id"));
        return Json.o("dish_id", d.get("id"), "dish_title", d.get("title"), "dish_description", d.get("description"),
                "dish_image", d.get("image"), "price", Json.money(Json.d(d, "price")), "cost", Json.money(cost(d)),
                "discount", d.get("discount"), "discount_type", "PERCENTAGE", "available", Json.b(d, "available") ? "1" : "0",
                "dish_maximum_order", d.get("dish_maximum_order"), "dish_minimum_order", d.get("dish_minimum_order"),
                "estimated_time_to_prepare", d.get("estimated_time_to_prepare"), "calories", d.get("calories"),
                "dish_category", cat == null ? null : cat.get("title"), "dish_category_id", cat == null ? null : cat.get("id"),
                "parent_category_id", top == null ? null : top.get("id"), "parent_category_title", top == null ? null : top.get("title"),
                "branch_id", b.get("id"), "restaurant_id", b.get("id"), "restaurant_title", b.get("title"),
                "branch_title", b.get("title"), "branch_description", b.get("description"), "is_open", Json.s(b, "open"),
                "currency", b.get("currency"), "delivery_fee", b.get("delivery_fee"), "delivery_time", b.get("delivery_time"),
                "minimun_order", b.get("minimun_order"), "latitude", b.get("latitude"), "longitude", b.get("longitude"),
                "address", b.get("address"), "type", b.get("type"),
                "cart_dish", line == null ? Json.o("id", "", "quantity", "") : Json.o("id", line.get("cart_dish_id"), "quantity", Json.s(line, "quantity")));
    }

    /** A dish as DealsList.Data.Dishe reads it; a cart line marks the options and side dishes it holds. */
    JsonObject dishDetail(JsonObject d, JsonObject user, JsonObject line) {
        JsonObject v = Json.copy(d);
        JsonObject b = branch(Json.s(d, "branch_id"));
        v.addProperty("price", Json.money(Json.d(d, "price")));
        v.addProperty("cost", Json.money(cost(d)));
        v.addProperty("is_open", Json.s(b, "open"));
        v.addProperty("is_favorite", favoritesOf(user).contains("DISH:" + Json.s(d, "id")) ? "1" : "0");
        v.add("restaurant", Json.pick(b, "id", "title", "logo", "currency", "type"));
        List<String> kept = line == null ? null : Json.strings(Json.arr(line, "options"));
        for (JsonObject o : Json.list(Json.arr(v, "options")))
            o.addProperty("is_included", kept == null || kept.contains(Json.s(o, "id")));
        List<String> sides = line == null ? new ArrayList<>() : Json.strings(Json.arr(line, "side_dishes"));
        for (JsonObject s : Json.list(Json.arr(v, "side_dishes")))
            for (JsonObject val : Json.list(Json.arr(s, "values"))) val.addProperty("status", sides.contains(Json.s(val, "id")));
        if (line != null) v.addProperty("quantity", Json.s(line, "quantity"));
        return v;
    }

    JsonObject cartOf(JsonObject user) {
        return carts.computeIfAbsent(Json.s(user, "id"), k -> Json.o("branch_id", null, "delivery_type", "DELIVERY",
                "special_flag", 0, "coupon_id", null, "items", new JsonArray()));
    }

    JsonObject cartLineOf(JsonObject user, String dishId) {
        return user == null ? null : Json.find(Json.arr(cartOf(user), "items"), "dish_id", dishId);
    }

    /** The user as ActivationResult / RegisterResult User reads it, with the default address filled in. */
    JsonObject userView(JsonObject u) {
        JsonObject v = Json.copy(u);
        JsonObject a = defaultAddress(u);
        v.add("address", a == null ? null : Json.copy(a));
        v.add("default_address", a == null ? null : Json.copy(a));
        v.addProperty("has_address", addressesOf(u).isEmpty() ? "0" : "1");
        List<JsonObject> own = Json.filter(orders, o -> Json.s(o, "user_id").equals(Json.s(u, "id")));
        v.addProperty("count_of_purchased_orders", String.valueOf(own.size()));
        v.addProperty("last_order_date", own.isEmpty() ? null : Json.s(own.get(own.size() - 1), "created_at"));
        return v;
    }
}
