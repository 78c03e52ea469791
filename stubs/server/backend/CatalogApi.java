package backend;

import backend.ApiServer.Err;
import backend.ApiServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/** Restaurants, markets, dishes, categories, offers, blog, pages, reviews, trending searches, neighbourhoods. */
final class CatalogApi {
    private final Store st;

    CatalogApi(Store st) { this.st = st; }

    void register(ApiServer s) {
        s.route("GET", "restaurants/v2", this::restaurants);
        s.route("GET", "restaurants", this::restaurants);
        s.route("GET", "dishes", this::dishes);
        s.route("GET", "dishes/dishes_by_restaurants", this::dishesByRestaurants);
        s.route("GET", "dishes/v2", r -> menu(r, branch(r), "", "", r.page()));
        s.route("GET", "dishes/grecory_products", r -> menu(r, branch(r), r.p("parent_category_id"), r.p("category_id"), r.page()));
        s.route("GET", "dishes/categories", r -> ApiServer.ok(Json.o("categories", cats(branch(r), "")), "categories"));
        s.route("GET", "dishes/show", this::dish);
        s.route("GET", "v2/offers", r -> ApiServer.ok(Json.o("offers", offers(at(r, r.user()))), "offers"));
        s.route("GET", "contents/index/blog", r -> ApiServer.ok(Json.page(new JsonObject(), "contents", Json.list(Json.arr(st.data, "blog")), r.page()), "contents"));
        s.route("GET", "contents/show", this::page);
        s.route("GET", "restaurants/get_branch_reviews", this::reviews);
        s.route("GET", "v2/index/trending_searches", this::trending);
        s.route("GET", "restaurants/get_all_neighborhoods_by_municipality", this::neighborhoods);
        s.route("POST", "restaurants/suggest_restaurant", this::suggest);
        s.route("GET", "restaurants/get_area_information", this::area);
    }

    /** Where the list is for: the user's address_id, else latitude/longitude, else nowhere in particular. */
    double[] at(Req r, JsonObject user) {
        if (user != null && !r.p("address_id").isEmpty())
            for (JsonObject a : st.addressesOf(user)) if (Json.s(a, "id").equals(r.p("address_id"))) return Store.point(a);
        return Store.point(Json.o("latitude", r.p("latitude"), "longitude", r.p("longitude")));
    }

    static String type(Req r) { return r.header("Application-Type").equals("grocery") ? "market" : "restaurant"; }

    private String search(Req r) {
        String q = r.p("search").trim();
        if (!q.isEmpty()) st.searches.merge(q.toLowerCase(Locale.ROOT), 1, Integer::sum);
        return q;
    }

    private JsonObject branch(Req r) {
        JsonObject b = st.branch(r.p("branch_id"));
        if (b == null) throw new Err("no_such_record");
        return b;
    }

    private JsonObject restaurants(Req r) {
        JsonObject user = r.user();
        double[] at = at(r, user);
        String q = search(r), id = r.p("branch_id"), city = r.p("city_name");
        List<String> kitchens = r.all("category_id[]");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : Json.list(st.branches)) {
            if (!id.isEmpty()) {
                if (Json.s(b, "id").equals(id)) found.add(b);
                continue;
            }
            boolean ok = Json.s(b, "type").equals(type(r)) && Json.contains(Json.s(b, "title") + " " + Json.s(b, "description"), q)
                    && (!r.p("delivery_service").equals("1") || Json.s(b, "delivery_service").equals("1") && Store.delivers(b, at))
                    && (!r.p("takeaway_service").equals("1") || Json.s(b, "takeaway_service").equals("1"))
                    && (at == null || Store.kmTo(b, at) <= Store.NEAR_KM) && (city.isEmpty() || city.equalsIgnoreCase(Json.s(b, "city")))
                    && (kitchens.isEmpty() || Json.strings(Json.arr(b, "kitchens")).stream().anyMatch(kitchens::contains));
            if (ok) found.add(b);
        }
        found.sort(Comparator.comparingDouble(b -> Store.kmTo(b, at)));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject b : found) views.add(st.branchView(b, user, at));
        JsonObject data = Json.page(new JsonObject(), "restaurants", views, r.page());
        if (id.isEmpty() && r.page() == 1) {
            data.add("sponsored_restaurants", Json.el(views.stream().filter(v -> Json.b(v, "sponsored")).collect(Collectors.toList())));
            data.add("has_offers_restaurants", Json.el(views.stream().filter(v -> !Json.s(v, "offers_amount").equals("0")).collect(Collectors.toList())));
            data.add("categories_data", type(r).equals("market") ? marketCategories() : Json.arr(st.data, "kitchens"));
            data.add("banner", Json.find(Json.arr(st.data, "banners"), "type", type(r)));
        }
        return ApiServer.ok(data, "restaurants");
    }

    private JsonObject dishes(Req r) {
        JsonObject user = r.user();
        double[] at = at(r, user);
        String q = search(r);
        List<JsonObject> rows = new ArrayList<>();
        Set<String> types = new LinkedHashSet<>();
        for (JsonObject d : Json.list(st.dishes)) {
            JsonObject b = st.branch(Json.s(d, "branch_id"));
            if (Json.contains(Json.s(d, "title") + " " + Json.s(d, "description"), q) && Store.delivers(b, at)
                    && (r.p("branch_id").isEmpty() || Json.s(b, "id").equals(r.p("branch_id"))) && inCategory(d, r.p("category_id"))) {
                JsonObject row = st.dishRow(d, user);
                rows.add(row);
                types.add(Json.s(row, "dish_category"));
            }
        }
        JsonArray dishTypes = new JsonArray();
        for (String t : types) dishTypes.add(Json.o("type", t, "checked", false));
        return ApiServer.ok(Json.page(Json.o("dish_types", dishTypes), "dishes", rows, r.page()), "dishes");
    }

    private boolean inCategory(JsonObject d, String catId) {
        if (catId.isEmpty()) return true;
        for (String c : Json.strings(Json.arr(d, "categories")))
            if (c.equals(catId) || Json.s(Json.find(st.categories, "id", c), "parent_id").equals(catId)) return true;
        return false;
    }

    private JsonObject dishesByRestaurants(Req r) {
        JsonObject user = r.user();
        double[] at = Store.point(user == null ? null : st.defaultAddress(user));
        String q = search(r);
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject b : Json.filter(st.branches, b -> Json.s(b, "type").equals("market"))) {
            JsonArray found = new JsonArray();
            for (JsonObject d : Json.filter(st.dishes, d -> Json.s(d, "branch_id").equals(Json.s(b, "id"))))
                if (Json.contains(Json.s(d, "title"), q) && inCategory(d, r.p("category_id")) && inCategory(d, r.p("parent_category_id")))
                    found.add(st.dishDetail(d, user, null));
            if (found.size() == 0) continue;
            JsonObject v = st.branchView(b, user, at);
            v.add("dishes", found);
            views.add(v);
        }
        return ApiServer.ok(Json.page(Json.o("categories_data", marketCategories()), "restaurants", views, r.page()), "restaurants");
    }

    /** The top-level product categories of all markets, as {id, image, title}. */
    private JsonArray marketCategories() {
        JsonArray cats = new JsonArray();
        for (JsonObject c : Json.filter(st.categories, c -> Json.s(c, "parent_id").isEmpty()
                && Json.s(st.branch(Json.s(c, "branch_id")), "type").equals("market"))) cats.add(Json.pick(c, "id", "image", "title"));
        return cats;
    }

    /** Categories of a branch under a parent ("" = top level), as {id, image, title}. */
    private List<JsonObject> cats(JsonObject b, String parent) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : Json.filter(st.categories, c -> Json.s(c, "branch_id").equals(Json.s(b, "id")) && Json.s(c, "parent_id").equals(parent)))
            l.add(Json.pick(c, "id", "image", "title"));
        return l;
    }

    /**
     * A branch's menu as DishesListResultV2: without a parent, one group per top-level category; with a
     * parent (markets), one group of that parent's products, its sub-categories as dish_types, paged by six.
     */
    private JsonObject menu(Req r, JsonObject b, String parent, String category, int page) {
        JsonObject user = r.user();
        List<JsonObject> tops = cats(b, "");
        JsonObject data = new JsonObject();
        JsonArray groups = new JsonArray(), types = new JsonArray(), parents = new JsonArray();
        boolean market = Json.s(b, "type").equals("market");
        if (!market) {
            for (JsonObject c : tops) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject d : Json.filter(st.dishes, d -> Json.s(d, "branch_id").equals(Json.s(b, "id")) && inCategory(d, Json.s(c, "id"))))
                    rows.add(st.dishRow(d, user));
                if (rows.isEmpty()) continue;
                groups.add(Json.o("id", c.get("id"), "type", c.get("title"), "dishes", rows));
                types.add(Json.o("id", c.get("id"), "type", c.get("title"), "checked", types.size() == 0));
            }
            data.addProperty("more_available", "0");
        } else {
            String chosen = parent.isEmpty() && !tops.isEmpty() ? Json.s(tops.get(0), "id") : parent;
            for (JsonObject c : tops)
                parents.add(Json.o("id", c.get("id"), "type", c.get("title"), "checked", Json.s(c, "id").equals(chosen), "index", parents.size()));
            for (JsonObject c : cats(b, chosen))
                types.add(Json.o("id", c.get("id"), "type", c.get("title"), "checked", Json.s(c, "id").equals(category)));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : Json.filter(st.dishes, d -> Json.s(d, "branch_id").equals(Json.s(b, "id")) && inCategory(d, chosen) && inCategory(d, category)))
                rows.add(st.dishRow(d, user));
            JsonObject group = Json.page(Json.o("id", chosen, "type", Json.s(Json.find(st.categories, "id", chosen), "title")), "dishes", rows, page, 6);
            data.add("more_available", group.remove("more_available"));
            groups.add(group);
        }
        data.add("dishes", groups);
        data.add("dish_types", types);
        data.add("dish_parents_types", parents);
        return ApiServer.ok(data, "dishes");
    }

    private JsonObject dish(Req r) {
        JsonObject d = st.dish(r.p("dish_id"));
        if (d == null || !Json.s(d, "branch_id").equals(r.p("branch_id"))) throw new Err("no_such_record");
        return ApiServer.ok(Json.o("dish", st.dishDetail(d, r.user(), null)), "dish");
    }

    /** Offers still valid, near the given point when there is one, with the object each one points at. */
    List<JsonObject> offers(double[] at) {
        String today = LocalDate.now().toString();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : Json.list(st.offers)) {
            JsonObject b = st.branch(Json.s(o, "branch_id"));
            if (Json.s(o, "valid_to").compareTo(today) < 0 || b != null && at != null && Store.kmTo(b, at) > Store.NEAR_KM) continue;
            JsonObject v = Json.copy(o);
            JsonObject c = st.coupon(Json.s(o, "coupon_id"));
            double km = b == null ? -1 : Store.kmTo(b, at);
            v.add("related_obj", Json.o("type", o.get("related_type"), "branch_id", o.get("branch_id"), "dish_id", o.get("dish_id"),
                    "coupon_id", o.get("coupon_id"), "coupon_code", c == null ? null : c.get("code"), "status", "ACTIVE",
                    "distance", km < 0 ? null : Math.round(km * 100) / 100.0, "latitude", b == null ? null : b.get("latitude"),
                    "longitude", b == null ? null : b.get("longitude"), "city_name", b == null ? null : b.get("city")));
            l.add(v);
        }
        return l;
    }

    private JsonObject page(Req r) {
        JsonObject p = Json.find(Json.arr(st.data, "pages"), "id", r.path.substring(r.path.lastIndexOf('/') + 1));
        if (p == null) throw new Err("no_such_record");
        return ApiServer.ok(Json.o("content", p), "content");
    }

    private JsonObject reviews(Req r) {
        List<JsonObject> l = st.reviewsOf(Json.s(branch(r), "id"));
        java.util.Collections.reverse(l);
        return ApiServer.ok(Json.page(new JsonObject(), "reviews", l, r.page()), "reviews");
    }

    private JsonObject trending(Req r) {
        List<JsonObject> l = new ArrayList<>();
        st.searches.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10)
                .forEach(e -> l.add(Json.o("keyword", e.getKey(), "count", e.getValue())));
        return ApiServer.ok(Json.o("keywords", l), "keywords");
    }

    private JsonObject neighborhoods(Req r) {
        String q = r.p("search");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : Json.list(Json.arr(st.data, "neighborhoods")))
            if (Json.s(n, "city_name").equalsIgnoreCase(r.p("city_name")) && Json.s(n, "municipality_name").equalsIgnoreCase(r.p("municipality_name"))
                    && Json.contains(Json.s(n, "neighborhood_name"), q)) {
                JsonObject v = Json.copy(n);
                v.addProperty("text", Json.s(n, "neighborhood_name"));
                v.add("polygons", new JsonArray());
                l.add(v);
            }
        if (l.isEmpty()) throw new Err("no_such_record");
        return ApiServer.ok(Json.page(new JsonObject(), "area_information", l, r.page()), "area_information");
    }

    /** Whether some branch delivers to the point: the app then takes the area from its geocoder, else the user picks it. */
    private JsonObject area(Req r) {
        double[] at = at(r, null);
        if (at == null || Json.filter(st.branches, b -> Store.delivers(b, at)).isEmpty()) throw new Err("no_such_record");
        return ApiServer.ok(new JsonObject(), "area_information");
    }

    private JsonObject suggest(Req r) {
        if (r.p("title").trim().isEmpty()) throw new Err("validation_error");
        JsonObject user = r.user();
        st.suggestions.add(Json.o("title", r.p("title"), "phone", r.p("phone"), "notes", r.p("notes"), "address", r.p("address"),
                "latitude", r.p("latitude"), "longitude", r.p("longitude"), "user_id", user == null ? null : user.get("id")));
        return ApiServer.ok(new JsonObject(), "suggestion_sent_successfully");
    }
}
