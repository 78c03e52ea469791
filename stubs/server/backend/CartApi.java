package backend;

import backend.ApiServer.Err;
import backend.ApiServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Cart, coupons, nav badge, orders (create, list, reorder, cancel) and order reviews. */
final class CartApi {
    private final Store st;
    private final CatalogApi catalog;

    CartApi(Store st, CatalogApi catalog) { this.st = st; this.catalog = catalog; }

    void register(ApiServer s) {
        s.route("GET", "v2/cart", this::cart);
        s.route("GET", "v2/cart/get_item", this::item);
        s.route("POST", "v2/cart/add", this::add);
        s.route("POST", "v2/cart/update_item", this::updateItem);
        s.route("POST", "v2/cart/change_quantity", this::changeQuantity);
        s.route("POST", "v2/cart/delete", this::delete);
        s.route("GET", "v2/coupons", r -> coupons(r, false));
        s.route("GET", "v2/cart/suitable_coupons", r -> coupons(r, true));
        s.route("POST", "v2/coupons/get_coupon", this::claimCoupon);
        s.route("GET", "v2/index/nav", this::nav);
        s.route("GET", "v2/index/home", this::home);
        s.route("POST", "v2/orders/create", this::createOrder);
        s.route("GET", "v2/orders", this::orders);
        s.route("GET", "v2/orders/reorder", this::reorder);
        s.route("POST", "orders/cancel", this::cancel);
        s.route("POST", "reviews/rate_order", this::rate);
    }

    private JsonArray items(JsonObject cart) { return Json.arr(cart, "items"); }

    private JsonObject line(JsonObject user, String cartDishId) {
        JsonObject l = Json.find(items(st.cartOf(user)), "cart_dish_id", cartDishId);
        if (l == null) throw new Err("no_such_record");
        return l;
    }

    private static JsonObject cartDish(JsonObject line) {
        return Json.o("cart_dish", Json.o("id", line.get("cart_dish_id"), "quantity", Json.s(line, "quantity")));
    }

    private double linePrice(JsonObject line) {
        JsonObject d = st.dish(Json.s(line, "dish_id"));
        double each = st.cost(d);
        List<String> sides = Json.strings(Json.arr(line, "side_dishes"));
        for (JsonObject s : Json.list(Json.arr(d, "side_dishes")))
            for (JsonObject v : Json.list(Json.arr(s, "values"))) if (sides.contains(Json.s(v, "id"))) each += Json.d(v, "price");
        return each * line.get("quantity").getAsInt();
    }

    private List<JsonObject> userCoupons(JsonObject user) {
        Set<String> claimed = st.claimedCoupons.computeIfAbsent(Json.s(user, "id"), k -> new java.util.HashSet<>());
        String today = LocalDate.now().toString();
        return Json.filter(st.coupons, c -> Json.s(c, "valid_to").compareTo(today) >= 0
                && (Json.s(c, "type").equals("PUBLIC") || claimed.contains(Json.s(c, "id"))));
    }

    private static boolean forBranch(JsonObject coupon, String branchId) {
        return Json.s(coupon, "branch_id").isEmpty() || Json.s(coupon, "branch_id").equals(branchId);
    }

    /** subtotal, discount, fee and total of a cart, as numbers. */
    private double[] totals(JsonObject user, JsonObject cart) {
        double sub = 0;
        for (JsonObject l : Json.list(items(cart))) sub += linePrice(l);
        JsonObject c = st.coupon(Json.s(cart, "coupon_id"));
        double off = 0;
        if (c != null) {
            off = Json.s(c, "discount_type").equals("PERCENTAGE") ? sub * Json.d(c, "discount") / 100 : Json.d(c, "discount");
            if (Json.d(c, "max_allowed_discount") > 0) off = Math.min(off, Json.d(c, "max_allowed_discount"));
            off = Math.min(off, sub);
        }
        JsonObject b = st.branch(Json.s(cart, "branch_id"));
        double fee = b != null && Json.s(cart, "delivery_type").equals("DELIVERY") && sub < Json.d(b, "free_delivery_limit") ? Json.d(b, "delivery_fee") : 0;
        return new double[]{sub, off, fee, sub - off + fee};
    }

    private void requireItems(JsonObject cart) { if (items(cart).size() == 0) throw new Err("cart_is_empty"); }

    private JsonObject cart(Req r) {
        JsonObject user = r.auth(), cart = st.cartOf(user);
        requireItems(cart);
        if (r.p("delivery_type").matches("DELIVERY|TAKEAWAY")) cart.addProperty("delivery_type", r.p("delivery_type"));
        if (r.p("special_flag").matches("[01]")) cart.addProperty("special_flag", Integer.parseInt(r.p("special_flag")));
        if (r.p("discount_method_type").matches("0|NONE")) cart.add("coupon_id", null);
        if (r.p("discount_method_type").equals("COUPON")) {
            JsonObject c = Json.find(Json.el(userCoupons(user)).getAsJsonArray(), "id", r.p("discount_method_id"));
            if (c == null || !forBranch(c, Json.s(cart, "branch_id"))) throw new Err("the_provided_coupon_is_not_valid");
            if (totals(user, cart)[0] < Json.d(c, "minimum_order")) throw new Err("did_not_reach_the_minimum_order");
            cart.addProperty("coupon_id", Json.s(c, "id"));
        }
        JsonObject b = st.branch(Json.s(cart, "branch_id"));
        boolean delivers = Store.delivers(b, Store.point(st.defaultAddress(user))) && st.defaultAddress(user) != null;
        double[] t = totals(user, cart);
        JsonArray rows = new JsonArray(), suggested = new JsonArray();
        for (JsonObject l : Json.list(items(cart))) {
            JsonObject d = st.dish(Json.s(l, "dish_id"));
            List<String> words = new ArrayList<>(), kept = Json.strings(Json.arr(l, "options")), sides = Json.strings(Json.arr(l, "side_dishes"));
            for (JsonObject s : Json.list(Json.arr(d, "side_dishes")))
                for (JsonObject v : Json.list(Json.arr(s, "values"))) if (sides.contains(Json.s(v, "id"))) words.add(Json.s(v, "title"));
            for (JsonObject o : Json.list(Json.arr(d, "options"))) if (!kept.contains(Json.s(o, "id"))) words.add("- " + Json.s(o, "text"));
            rows.add(Json.o("cart_dish_id", l.get("cart_dish_id"), "item_total", Json.money(linePrice(l)), "narrative", String.join(", ", words),
                    "quantity", l.get("quantity"), "dish_maximum_order", d.get("dish_maximum_order"),
                    "dish_minimum_order", d.get("dish_minimum_order"), "available", Json.b(d, "available"), "title", d.get("title")));
        }
        for (JsonObject d : Json.filter(st.dishes, d -> Json.s(d, "branch_id").equals(Json.s(b, "id")) && Json.b(d, "available")
                && Json.find(items(cart), "dish_id", Json.s(d, "id")) == null))
            if (suggested.size() < 3) suggested.add(Json.o("side_dish_id", d.get("id"), "title", d.get("title"), "image", d.get("image"),
                    "price", Json.money(Json.d(d, "price")), "discount", d.get("discount"), "cost", Json.money(st.cost(d))));
        JsonObject c = st.coupon(Json.s(cart, "coupon_id"));
        JsonObject restaurant = Json.o("delivery_time", b.get("delivery_time"), "min_order", b.get("minimun_order"), "restaurant_id", b.get("id"),
                "title", b.get("title"), "logo", b.get("logo"), "free_delivery_limit", b.get("free_delivery_limit"), "open", Json.b(b, "open"),
                "types", Json.el(List.of(Json.o("key", "TAKEAWAY", "fee", "0", "selectable", Json.b(b, "takeaway_service")),
                        Json.o("key", "DELIVERY", "fee", Json.s(cart, "delivery_type").equals("DELIVERY") && t[2] == 0 ? "0" : Json.s(b, "delivery_fee"),
                                "selectable", Json.b(b, "delivery_service") && delivers))),
                "delivers_to_location", delivers, "is_a_supporting_bank_card", Json.b(b, "accept_bankcard"));
        return ApiServer.ok(Json.o("cart", Json.o("delivery_type", cart.get("delivery_type"), "special_flag", cart.get("special_flag"), "dishes", rows),
                "coupon", c == null ? null : Json.o("coupon_id", c.get("id"), "title", c.get("title"), "code", c.get("code")),
                "restaurant", restaurant, "subtotal", Json.money(t[0]), "discount", Json.money(t[1]), "total", Json.money(t[3]),
                "special_flag_text", Json.s(b, "special_flag_text"), "suggested_side_dishes", suggested), "cart");
    }

    /** Checks the options, side dishes and quantity asked for against the dish, then stores them in the line. */
    private void fill(JsonObject line, JsonObject d, Req r, int quantity) {
        List<String> options = new ArrayList<>(), values = new ArrayList<>();
        for (JsonObject o : Json.list(Json.arr(d, "options"))) options.add(Json.s(o, "id"));
        for (JsonObject s : Json.list(Json.arr(d, "side_dishes"))) for (JsonObject v : Json.list(Json.arr(s, "values"))) values.add(Json.s(v, "id"));
        List<String> kept = Json.strings(Json.arr(r.body, "options")), sides = Json.strings(Json.arr(r.body, "side_dishes"));
        if (quantity < 1 || !options.containsAll(kept) || !values.containsAll(sides)) throw new Err("validation_error");
        if (quantity > Json.d(d, "dish_maximum_order")) throw new Err("exceeded_the_dish_maximum_order");
        line.add("options", Json.el(kept));
        line.add("side_dishes", Json.el(sides));
        line.addProperty("quantity", quantity);
    }

    private static int quantity(Req r) {
        try { return r.p("quantity").isEmpty() ? 1 : Integer.parseInt(r.p("quantity")); } catch (NumberFormatException e) { throw new Err("validation_error"); }
    }

    /** Checks that the branch can take an order of this type for the user's default address now. */
    private void checkBranch(JsonObject user, JsonObject b, String type) {
        if (!Json.b(b, "open")) throw new Err("the_selected_restaurant_is_not_currently_available_please_try_again_later_or_choose_a_different_one");
        if (!type.equals("DELIVERY")) return;
        if (st.defaultAddress(user) == null) throw new Err("user_has_no_addresses");
        if (!Store.delivers(b, Store.point(st.defaultAddress(user)))) throw new Err("the_selected_restaurant_does_not_deliver_to_your_location");
    }

    private JsonObject item(Req r) {
        JsonObject user = r.auth(), line = line(user, r.p("cart_dish_id"));
        return ApiServer.ok(Json.o("dish", st.dishDetail(st.dish(Json.s(line, "dish_id")), user, line)), "dish");
    }

    private JsonObject add(Req r) {
        JsonObject user = r.auth(), d = st.dish(r.p("dish_id")), cart = st.cartOf(user);
        if (d == null) throw new Err("validation_error");
        if (!Json.b(d, "available")) throw new Err("this_dish_is_not_currently_available");
        JsonObject b = st.branch(Json.s(d, "branch_id"));
        if (items(cart).size() > 0 && !Json.s(cart, "branch_id").equals(Json.s(b, "id"))) throw new Err("cart_already_has_dishes_from_another_restaurant");
        String type = r.p("delivery_type").isEmpty() ? Json.s(cart, "delivery_type") : r.p("delivery_type");
        checkBranch(user, b, type);
        JsonObject line = Json.o("cart_dish_id", st.newId(), "dish_id", Json.s(d, "id"));
        fill(line, d, r, quantity(r));
        for (JsonObject same : Json.list(items(cart)))
            if (same.get("dish_id").equals(line.get("dish_id")) && same.get("options").equals(line.get("options")) && same.get("side_dishes").equals(line.get("side_dishes"))) {
                fill(same, d, r, same.get("quantity").getAsInt() + quantity(r));
                return ApiServer.ok(cartDish(same), "added_to_cart_successfully");
            }
        cart.addProperty("branch_id", Json.s(b, "id"));
        cart.addProperty("delivery_type", type);
        items(cart).add(line);
        return ApiServer.ok(cartDish(line), "added_to_cart_successfully");
    }

    private JsonObject updateItem(Req r) {
        JsonObject user = r.auth(), line = line(user, r.p("cart_dish_id"));
        fill(line, st.dish(Json.s(line, "dish_id")), r, quantity(r));
        return ApiServer.ok(cartDish(line), "item_updated_successfully");
    }

    private JsonObject changeQuantity(Req r) {
        JsonObject user = r.auth(), line = line(user, r.p("cart_dish_id"));
        int q = quantity(r);
        if (q <= 0) return delete(r);
        JsonObject d = st.dish(Json.s(line, "dish_id"));
        if (q > Json.d(d, "dish_maximum_order")) throw new Err("exceeded_the_dish_maximum_order");
        line.addProperty("quantity", q);
        return ApiServer.ok(cartDish(line), "quantity_changed_successfully");
    }

    private JsonObject delete(Req r) {
        JsonObject user = r.auth(), cart = st.cartOf(user);
        if (r.p("delete_type").equals("all")) Json.clear(items(cart));
        else items(cart).remove(line(user, r.p("cart_dish_id")));
        if (items(cart).size() == 0) {
            cart.add("branch_id", null);
            cart.add("coupon_id", null);
        }
        return ApiServer.ok(new JsonObject(), "deleted_successfully");
    }

    private JsonObject coupons(Req r, boolean suitableOnly) {
        JsonObject user = r.auth(), cart = st.cartOf(user);
        double sub = totals(user, cart)[0];
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : userCoupons(user)) {
            boolean suitable = items(cart).size() > 0 && forBranch(c, Json.s(cart, "branch_id")) && sub >= Json.d(c, "minimum_order");
            if (suitableOnly && (items(cart).size() == 0 || !forBranch(c, Json.s(cart, "branch_id")))) continue;
            JsonObject v = Json.copy(c);
            v.addProperty("coupon_code", Json.s(c, "code"));
            v.addProperty("suitable", suitable);
            list.add(v);
        }
        if (list.isEmpty()) throw new Err("you_have_no_coupons");
        return ApiServer.ok(Json.page(new JsonObject(), "coupons", list, r.page()), "coupons");
    }

    private JsonObject claimCoupon(Req r) {
        JsonObject user = r.auth();
        JsonObject c = null;
        for (JsonObject x : Json.list(st.coupons)) if (Json.s(x, "code").equalsIgnoreCase(r.p("code").trim())) c = x;
        if (c == null || Json.s(c, "valid_to").compareTo(LocalDate.now().toString()) < 0) throw new Err("this_coupon_is_either_invalid_or_no_longer_available");
        if (userCoupons(user).contains(c)) throw new Err("you_already_have_this_coupon");
        st.claimedCoupons.computeIfAbsent(Json.s(user, "id"), k -> new java.util.HashSet<>()).add(Json.s(c, "id"));
        return ApiServer.ok(new JsonObject(), "coupon_added_successfully");
    }

    private JsonObject nav(Req r) {
        JsonObject user = r.header("Authorization").isEmpty() ? null : r.auth();
        int count = 0;
        String total = "0 TL"; // shown as it is in the cart bar, which hides on "0 TL"
        if (user != null) {
            JsonObject cart = st.cartOf(user);
            for (JsonObject l : Json.list(items(cart))) count += l.get("quantity").getAsInt();
            if (count > 0) total = Json.money(totals(user, cart)[3]) + " TL";
        }
        int offers = catalog.offers(Store.point(user == null ? null : st.defaultAddress(user))).size();
        return ApiServer.ok(Json.o("cart_items_count", count, "offers_count", offers, "cart_total", total), "nav");
    }

    /** Home: slides, discounted dishes, delivered orders, kitchens and nearby branches of the app's current type. */
    private JsonObject home(Req r) {
        JsonObject user = r.user();
        String type = CatalogApi.type(r);
        double[] at = catalog.at(r, user);
        List<JsonObject> slides = Json.filter(Json.arr(st.data, "banners"), b -> Json.s(b, "type").equals(type));
        slides.addAll(catalog.offers(at));
        List<JsonObject> near = new ArrayList<>(), dishes = new ArrayList<>(), recent = new ArrayList<>(), kitchens = new ArrayList<>();
        for (JsonObject b : Json.filter(st.branches, b -> Json.s(b, "type").equals(type) && Store.delivers(b, at)))
            near.add(st.branchView(b, user, at));
        near.sort(java.util.Comparator.comparingDouble(v -> Json.d(v, "distance")));
        for (JsonObject d : Json.list(st.dishes)) {
            JsonObject b = st.branch(Json.s(d, "branch_id"));
            if (Json.d(d, "discount") > 0 && Json.s(b, "type").equals(type) && Store.delivers(b, at)) {
                JsonObject row = st.dishRow(d, user);
                row.add("restaurant_logo", b.get("logo"));
                row.add("open", b.get("open"));
                dishes.add(row);
            }
        }
        if (user != null) for (JsonObject o : Json.list(st.orders))
            if (Json.s(o, "user_id").equals(Json.s(user, "id")) && Json.s(o, "status").equals("DELIVERED")) recent.add(0, orderView(o));
        for (JsonObject k : Json.list(Json.arr(st.data, "kitchens"))) {
            long count = near.stream().filter(v -> Json.strings(Json.arr(v, "kitchens")).contains(Json.s(k, "id"))).count();
            if (count > 0) kitchens.add(Json.o("id", k.get("id"), "image", k.get("image"), "title", k.get("title"), "branches_count", String.valueOf(count)));
        }
        return ApiServer.ok(Json.o("slides", slides, "dishes", Json.o("dishes", dishes), "recent_orders", recent,
                "food_types", kitchens, "nearby_restaurants", near), "home");
    }

    private JsonObject createOrder(Req r) {
        JsonObject user = r.auth(), cart = st.cartOf(user);
        requireItems(cart);
        if (!r.p("payment_method").matches("CASH|BANKCARD")) throw new Err("validation_error");
        JsonObject b = st.branch(Json.s(cart, "branch_id"));
        String type = Json.s(cart, "delivery_type");
        checkBranch(user, b, type);
        JsonArray dishes = new JsonArray();
        for (JsonObject l : Json.list(items(cart))) {
            JsonObject d = st.dish(Json.s(l, "dish_id"));
            if (!Json.b(d, "available")) throw new Err("this_dish_is_not_currently_available");
            JsonArray options = new JsonArray();
            for (JsonObject o : Json.list(Json.arr(d, "options")))
                options.add(Json.o("text", o.get("text"), "status", Json.strings(Json.arr(l, "options")).contains(Json.s(o, "id"))));
            dishes.add(Json.o("quantity", l.get("quantity"), "item_total", Json.money(linePrice(l)), "options", Json.arr(l, "options"),
                    "side_dishes", Json.arr(l, "side_dishes"), "dish", Json.o("id", d.get("id"), "title", d.get("title"),
                            "description", d.get("description"), "narrative", null, "options", options)));
        }
        double[] t = totals(user, cart);
        JsonObject c = st.coupon(Json.s(cart, "coupon_id"));
        if (t[0] < Json.d(b, "minimun_order") || c != null && t[0] < Json.d(c, "minimum_order")) throw new Err("did_not_reach_the_minimum_order");
        String id = st.newId();
        JsonObject view = st.branchView(b, user, null);
        JsonObject order = Json.o("id", id, "user_id", user.get("id"), "code", "JO-" + id, "created_at", Store.now(), "created_date", LocalDate.now().toString(),
                "due_date", LocalDateTime.now().plusMinutes((long) Json.d(b, "delivery_time")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                "time_to_prepare", b.get("delivery_time"), "payment_method", r.p("payment_method"), "order_type", type,
                "delivery_fee", Json.money(t[2]), "address", type.equals("DELIVERY") ? Json.copy(st.defaultAddress(user)) : null,
                "customer_notes", r.p("customer_notes"), "restaurant_notes", "", "order_agent", r.p("order_agent"),
                "price", Json.money(t[0] + t[2]), "discount", Json.money(t[1]), "discount_method_amount", Json.money(t[1]),
                "cost", Json.money(t[3]), "status", "PENDING", "rating", null, "rating_count", "0",
                "restaurant", Json.pick(view, "id", "title", "logo", "categories"), "branch", Json.o("branch_id", b.get("id")), "dishes", dishes);
        boolean delivered = !Json.filter(st.orders, o -> Json.s(o, "user_id").equals(Json.s(user, "id")) && Json.s(o, "status").equals("DELIVERED")).isEmpty();
        st.orders.add(order);
        Json.clear(items(cart));
        cart.add("branch_id", null);
        cart.add("coupon_id", null);
        st.notify(user, "Order received", "Your order " + Json.s(order, "code") + " from " + Json.s(b, "title") + " was received.");
        return ApiServer.ok(Json.o("order_id", Integer.parseInt(id), "rating", delivered), "order_created_successfully");
    }

    private JsonObject order(JsonObject user, String id) {
        JsonObject o = Json.find(st.orders, "id", id);
        if (o == null || !Json.s(o, "user_id").equals(Json.s(user, "id"))) throw new Err("no_such_record");
        return o;
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject v = Json.copy(o);
        boolean orderable = true;
        for (JsonObject l : Json.list(Json.arr(o, "dishes"))) orderable &= Json.b(st.dish(Json.s(l.getAsJsonObject("dish"), "id")), "available");
        v.addProperty("orderable", orderable);
        if (Json.s(o, "status").equals("DELIVERED") && Json.s(o, "rating").isEmpty()) v.addProperty("rating", "0.0");
        v.add("restaurant", Json.pick(st.branchView(st.branch(Json.s(o.getAsJsonObject("branch"), "branch_id")), null, null),
                "id", "title", "logo", "categories", "food_rating", "service_rating", "speed_rating"));
        return v;
    }

    private JsonObject orders(Req r) {
        JsonObject user = r.auth();
        List<JsonObject> list = new ArrayList<>();
        if (!r.p("order_id").isEmpty()) list.add(orderView(order(user, r.p("order_id"))));
        else for (JsonObject o : Json.list(st.orders)) if (Json.s(o, "user_id").equals(Json.s(user, "id"))) list.add(0, orderView(o));
        return ApiServer.ok(Json.page(new JsonObject(), "orders", list, r.page()), "orders");
    }

    private JsonObject reorder(Req r) {
        JsonObject user = r.auth(), o = order(user, r.p("order_id")), cart = st.cartOf(user);
        if (items(cart).size() > 0) throw new Err("you_have_existing_items_in_cart");
        for (JsonObject l : Json.list(Json.arr(o, "dishes"))) {
            String dishId = Json.s(l.getAsJsonObject("dish"), "id");
            if (Json.b(st.dish(dishId), "available"))
                items(cart).add(Json.o("cart_dish_id", st.newId(), "dish_id", dishId, "options", Json.arr(l, "options").deepCopy(),
                        "side_dishes", Json.arr(l, "side_dishes").deepCopy(), "quantity", l.get("quantity")));
        }
        if (items(cart).size() == 0) throw new Err("this_dish_is_not_currently_available");
        cart.add("branch_id", o.getAsJsonObject("branch").get("branch_id"));
        cart.add("delivery_type", o.get("order_type"));
        return ApiServer.ok(new JsonObject(), "added_to_cart_successfully");
    }

    private JsonObject cancel(Req r) {
        JsonObject user = r.auth(), o = order(user, r.p("order_id"));
        if (!Json.s(o, "status").equals("PENDING")) throw new Err("this_order_can_no_longer_be_canceled");
        o.addProperty("status", "CANCELED");
        st.notify(user, "Order canceled", "Your order " + Json.s(o, "code") + " was canceled.");
        return ApiServer.ok(Json.o("order", orderView(o), "status", "CANCELED"), "order_canceled_successfully");
    }

    private JsonObject rate(Req r) {
        JsonObject user = r.auth(), o = Json.find(st.orders, "id", r.p("order_id"));
        if (o == null || !Json.s(o, "user_id").equals(Json.s(user, "id")) || !Json.s(o, "status").equals("DELIVERED"))
            throw new Err("you_do_not_have_permission_to_do_this");
        JsonObject review = Json.o("id", Integer.parseInt(st.newId()), "branch_id", Json.s(o.getAsJsonObject("branch"), "branch_id"),
                "order_id", o.get("id"), "comment", r.p("comment"), "review_by", user.get("name"),
                "review_by_hidden", Json.s(user, "name").replaceAll("(?<=.)[^ ]", "*"), "created_at", Store.now());
        try {
            for (String k : new String[]{"rating", "food_rating", "service_rating", "speed_rating"})
                review.addProperty(k, Math.round(Float.parseFloat(r.p(k))));
        } catch (NumberFormatException e) {
            throw new Err("validation_error");
        }
        if (!Json.s(o, "rating").isEmpty()) throw new Err("validation_error");
        JsonArray images = new JsonArray();
        for (String name : r.all("images[]")) images.add(Json.o("id", images.size() + 1, "image", name));
        review.add("images", images);
        st.reviews.add(review);
        o.add("rating", review.get("rating"));
        o.addProperty("rating_count", "1");
        return ApiServer.ok(new JsonObject(), "review_added_successfully");
    }
}
