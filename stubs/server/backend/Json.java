package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The one JSON helper of the backend stand-in: building, reading, copying and paging Gson trees. */
final class Json {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int PAGE_SIZE = 10;

    private Json() {}

    /** An object from key/value pairs; values may be JsonElements, Strings, Numbers, Booleans or null. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(el(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonElement parse(String s) {
        return s == null || s.isEmpty() ? new JsonObject() : JsonParser.parseString(s);
    }

    /** A field as text: "" when missing or null. */
    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        try { return v.isEmpty() ? 0 : Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return v.equals("true") || v.equals("1");
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) if (!e.isJsonNull()) l.add(e.getAsString());
        return l;
    }

    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), k).equals(v)) return e.getAsJsonObject();
        return null;
    }

    static List<JsonObject> filter(JsonArray a, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : list(a)) if (p.test(x)) l.add(x);
        return l;
    }

    static void clear(JsonArray a) {
        while (a.size() > 0) a.remove(0);
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** Copies the named fields of src into a new object (missing ones as null). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) ? src.get(k).deepCopy() : JsonNull.INSTANCE);
        return o;
    }

    static String money(double v) {
        return String.format(java.util.Locale.ENGLISH, "%.2f", v);
    }

    /** One page (1-based) of items into data[key], with more_available "1" or "0". */
    static <T> JsonObject page(JsonObject data, String key, List<T> items, int page) { return page(data, key, items, page, PAGE_SIZE); }

    static <T> JsonObject page(JsonObject data, String key, List<T> items, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        int to = Math.min(items.size(), from + size);
        data.add(key, el(from < to ? items.subList(from, to) : new ArrayList<T>()));
        data.addProperty("more_available", to < items.size() ? "1" : "0");
        return data;
    }

    static boolean contains(String text, String search) {
        return search.isEmpty() || text.toLowerCase(java.util.Locale.ROOT).contains(search.toLowerCase(java.util.Locale.ROOT));
    }
}
