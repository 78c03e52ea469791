package backend;

import backend.ApiServer.Err;
import backend.ApiServer.Req;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Sign-in by SMS code, profile, options, push tokens, notifications, addresses and favourites. */
final class AccountApi {
    private static final String[] ADDRESS_FIELDS = {"name", "title", "type", "email", "phone_number", "address",
            "address_description", "latitude", "longitude", "postal_code", "country", "city", "municipality",
            "neighborhood", "building", "floor", "apartment", "more_details"};
    private final Store st;
    private final SecureRandom random = new SecureRandom();

    AccountApi(Store st) { this.st = st; }

    void register(ApiServer s) {
        s.route("POST", "auth/v2/enter_phone_number", this::enterPhone);
        s.route("POST", "auth/v2/send_code", this::sendCode);
        s.route("POST", "auth/v2/verify_code", this::verifyCode);
        // Unlike a real verification service, this route refuses every request with
        // your_phone_could_not_be_verified, whatever the request holds, so sign-in by this route
        // never succeeds here.
        s.route("POST", "auth/v2/verify_via_evtetra", r -> { throw new Err("your_phone_could_not_be_verified"); });
        s.route("GET", "auth/v2/get_user", r -> ApiServer.ok(Json.o("user", st.userView(r.auth())), "user_data"));
        s.route("POST", "auth/logout", this::logout);
        s.route("POST", "auth/update_account", this::updateAccount);
        s.route("POST", "auth/update_phone_number", r -> sendPhoneUpdate(r.auth(), r.p("new_phone_number")));
        s.route("POST", "auth/update_options", this::updateOptions);
        s.route("POST", "tokens/set_token", this::setToken);
        s.route("GET", "notifications", this::notifications);
        s.route("GET", "v2/addresses", r -> ApiServer.ok(Json.page(new JsonObject(), "addresses", st.addressesOf(r.auth()), r.page()), "addresses"));
        s.route("POST", "v2/addresses/create", r -> saveAddress(r, new JsonObject()));
        s.route("POST", "v2/addresses/update", r -> saveAddress(r, address(r.auth(), r.p("address_id").isEmpty() ? r.p("id") : r.p("address_id"))));
        s.route("POST", "v2/addresses/make_default", this::makeDefault);
        s.route("POST", "v2/addresses/delete", this::deleteAddress);
        s.route("GET", "favorites", this::favorites);
        s.route("POST", "favorites/store", this::toggleFavorite);
    }

    /** Sends a new 4-digit code the way an SMS gateway would: printed on stdout. */
    private void sms(String phone, String purpose, JsonObject user) {
        String code = String.format(java.util.Locale.ROOT, "%04d", random.nextInt(10000));
        st.codes.put(phone, Json.o("code", code, "attempts", 0, "purpose", purpose, "user_id", user == null ? null : user.get("id")));
        st.lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private JsonObject enterPhone(Req r) {
        String phone = r.p("phone_number");
        if (phone.isEmpty()) throw new Err("phone_number", "phone_number_is_required");
        JsonObject user = Json.find(st.users, "phone_number", phone);
        sms(phone, "account_verification", null);
        return ApiServer.ok(Json.o("registration_type", user == null ? "register" : "login",
                "user", user == null ? null : st.userView(user)), "code_sent_successfully");
    }

    private JsonObject sendCode(Req r) {
        if (r.p("confirmation_type").equals("phone_number_update")) return sendPhoneUpdate(r.auth(), r.p("new_phone_number"));
        String phone = r.p("phone_number");
        if (phone.isEmpty()) throw new Err("phone_number", "phone_number_is_required");
        sms(phone, r.p("confirmation_type"), Json.find(st.users, "phone_number", phone));
        return ApiServer.ok(new JsonObject(), "code_sent_successfully");
    }

    private JsonObject sendPhoneUpdate(JsonObject user, String newPhone) {
        if (newPhone.isEmpty()) throw new Err("new_phone_number_is_required");
        if (Json.find(st.users, "phone_number", newPhone) != null) throw new Err("phone_number_already_exists");
        sms(newPhone, "phone_number_update", user);
        return ApiServer.ok(new JsonObject(), "code_sent_successfully");
    }

    private JsonObject verifyCode(Req r) {
        boolean update = r.p("confirmation_type").equals("phone_number_update");
        String phone = update ? r.p("new_phone_number") : r.p("phone_number");
        JsonObject pending = st.codes.get(phone);
        if (pending == null) throw new Err("user_not_found");
        int attempts = pending.get("attempts").getAsInt();
        if (attempts >= 5) throw new Err("you_exceeded_the_allowed_number_of_attempts_try_again_later");
        if (!Json.s(pending, "code").equals(r.p("code"))) {
            pending.addProperty("attempts", attempts + 1);
            throw new Err("code_is_not_correct");
        }
        st.codes.remove(phone);
        if (update) {
            JsonObject user = r.auth();
            user.addProperty("phone_number", phone);
            return ApiServer.ok(Json.o("user", st.userView(user)), "phone_number_updated_successfully");
        }
        JsonObject user = Json.find(st.users, "phone_number", phone);
        String result = "logged_in_successfully";
        if (user == null) {
            user = Json.o("id", st.newId(), "name", "", "email", "", "phone_number", phone, "image", "", "type", "CUSTOMER",
                    "online", "1", "notification_mode", "DEFAULT", "receive_notifications", "1", "city", "", "country", "",
                    "sign_up_date", Store.now());
            st.users.add(user);
            result = "account_is_now_verified_go_to_register_view";
        }
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return ApiServer.ok(Json.o("user", st.userView(user)), result);
    }

    private JsonObject logout(Req r) {
        JsonObject user = r.auth();
        user.add("token", null);
        return ApiServer.ok(new JsonObject(), "logged_out_successfully");
    }

    private JsonObject updateAccount(Req r) {
        JsonObject user = r.auth();
        String email = r.p("email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Err("email", "email_is_not_valid");
        JsonObject other = email.isEmpty() ? null : Json.find(st.users, "email", email);
        if (other != null && other != user) throw new Err("email", "email_exists");
        if (r.body.has("name")) user.addProperty("name", r.p("name"));
        if (r.body.has("email")) user.addProperty("email", email);
        return ApiServer.ok(Json.o("user", st.userView(user)), "account_updated_successfully");
    }

    private JsonObject updateOptions(Req r) {
        JsonObject user = r.auth();
        if (!r.p("receive_notifications").matches("[01]")) throw new Err("validation_error");
        user.addProperty("receive_notifications", r.p("receive_notifications"));
        user.addProperty("notification_mode", r.p("notification_mode"));
        return ApiServer.ok(Json.o("user", st.userView(user)), "options_updated_successfully");
    }

    private JsonObject setToken(Req r) {
        if (r.p("token").isEmpty() || r.p("device_id").isEmpty()) throw new Err("validation_error");
        st.deviceTokens.put(r.p("device_id"), r.p("token"));
        st.deviceLocales.put(r.p("device_id"), r.p("locale"));
        return ApiServer.ok(new JsonObject(), "token_saved_successfully");
    }

    private JsonObject notifications(Req r) {
        JsonObject user = r.auth();
        if (!r.p("to_user_id").equals(Json.s(user, "id"))) throw new Err("validation_error");
        List<JsonObject> list = st.notifications.getOrDefault(Json.s(user, "id"), new ArrayList<>());
        return ApiServer.ok(Json.page(new JsonObject(), "notifications", list, r.page()), "notifications");
    }

    private JsonObject address(JsonObject user, String id) {
        for (JsonObject a : st.addressesOf(user)) if (Json.s(a, "id").equals(id)) return a;
        throw new Err("no_such_record");
    }

    private JsonObject saveAddress(Req r, JsonObject a) {
        List<JsonObject> list = st.addressesOf(r.auth());
        if (r.p("latitude").isEmpty() || r.p("longitude").isEmpty()) throw new Err("validation_error");
        for (String k : ADDRESS_FIELDS) a.addProperty(k, r.p(k));
        if (!a.has("id")) {
            a.addProperty("id", st.newId());
            a.add("address_id", a.get("id"));
            a.addProperty("default", list.isEmpty());
            list.add(a);
        }
        a.addProperty("filled", "1");
        a.addProperty("completed", true);
        return ApiServer.ok(Json.o("address", a), "address_saved_successfully");
    }

    private JsonObject makeDefault(Req r) {
        JsonObject user = r.auth();
        JsonObject chosen = address(user, r.p("address_id"));
        for (JsonObject a : st.addressesOf(user)) a.addProperty("default", a == chosen);
        return ApiServer.ok(Json.o("address", chosen), "default_address_changed_successfully");
    }

    private JsonObject deleteAddress(Req r) {
        JsonObject user = r.auth();
        JsonObject gone = address(user, r.p("address_id"));
        List<JsonObject> list = st.addressesOf(user);
        list.remove(gone);
        if (Json.b(gone, "default") && !list.isEmpty()) list.get(0).addProperty("default", true);
        return ApiServer.ok(Json.o("address", gone), "address_deleted_successfully");
    }

    private JsonObject favorites(Req r) {
        JsonObject user = r.auth();
        String type = r.p("type");
        List<JsonObject> list = new ArrayList<>();
        for (String key : st.favoritesOf(user)) {
            String id = key.substring(key.indexOf(':') + 1);
            if (key.startsWith("DISH:") && type.equals("DISH")) list.add(st.dishDetail(st.dish(id), user, null));
            if (key.startsWith("BRANCH:") && type.equals("BRANCH")) list.add(st.branchView(st.branch(id), user, Store.point(st.defaultAddress(user))));
        }
        return ApiServer.ok(Json.page(new JsonObject(), "favorites", list, r.page()), "favorites");
    }

    private JsonObject toggleFavorite(Req r) {
        JsonObject user = r.auth();
        String type = r.p("entity_type"), id = r.p("entity_id");
        if (!(type.equals("DISH") ? st.dish(id) != null : type.equals("BRANCH") && st.branch(id) != null)) throw new Err("no_such_record");
        String key = type + ":" + id;
        boolean removed = st.favoritesOf(user).remove(key);
        if (!removed) st.favoritesOf(user).add(key);
        return ApiServer.ok(new JsonObject(), removed ? "removed_from_favorite_successfully" : "added_to_favorite_successfully");
    }
}
