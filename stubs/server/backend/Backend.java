package backend;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Entry point of the backend stand-in: the REST API (ApiService.kt) and the socket.io server
 * (SocketClient.kt), both on free ports of 127.0.0.1, over state seeded from data.json.
 */
public final class Backend {
    private final Store store;
    private final ApiServer api;
    private final SocketServer socket;

    private Backend(Path data) throws IOException {
        store = new Store(data);
        api = new ApiServer(store);
        socket = new SocketServer(store);
        api.start();
        socket.start();
    }

    /** Starts both servers with data.json found from the system property backend.data or stubs/server/backend/ above the working directory. */
    public static Backend start() throws IOException { return start(defaultData()); }

    public static Backend start(Path data) throws IOException { return new Backend(data); }

    private static Path defaultData() {
        String given = System.getProperty("backend.data");
        if (given != null) return Paths.get(given);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/backend/data.json");
            if (Files.exists(p)) return p;
        }
        throw new IllegalStateException("stubs/server/backend/data.json not found; set -Dbackend.data");
    }

    /** The value for BaseApi.url, e.g. http://127.0.0.1:41234/api/ */
    public String apiUrl() { return "http://127.0.0.1:" + api.port() + "/api/"; }

    /** The socket.io server's URL, e.g. http://127.0.0.1:41235 */
    public String socketUrl() { return "http://127.0.0.1:" + socket.port(); }

    public int apiPort() { return api.port(); }

    public int socketPort() { return socket.port(); }

    /** The last code "sent" by SMS to this phone number (as also printed on stdout), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) { return store.lastSms.get(phone); }
    }

    /** The push token last registered for this device and the locale it came with. */
    public String[] pushToken(String deviceId) {
        synchronized (store) { return new String[]{store.deviceTokens.get(deviceId), store.deviceLocales.get(deviceId)}; }
    }

    /** What the restaurant side does: moves an order to PREPARING, READY, DELIVERED or DECLINED and notifies its user. */
    public void setOrderStatus(String orderId, String status) {
        synchronized (store) {
            JsonObject o = Json.find(store.orders, "id", orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            o.addProperty("status", status);
            store.notify(Json.find(store.users, "id", Json.s(o, "user_id")), "Order " + Json.s(o, "code"), "Your order is now " + status + ".");
        }
    }

    /** Sends driver_moved (driver id and position) to the sockets of a signed-in user. */
    public void driverMoved(String userId, String driverId, double lat, double lng) { socket.driverMoved(userId, driverId, lat, lng); }

    /** A short outage of the socket server: every socket is dropped, then it listens again on the same port. */
    public void restartSocket() {
        socket.restart();
    }

    public void stop() {
        api.stop();
        socket.stop();
    }

    public static void main(String[] args) throws IOException {
        Backend b = start();
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println("API:    " + b.apiUrl());
        System.out.println("Socket: " + b.socketUrl());
    }
}
