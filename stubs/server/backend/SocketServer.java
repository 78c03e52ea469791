package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

/** socket.io (Engine.IO 3) stand-in for SocketClient: send_user_info answers get_user_info; driver_moved is pushed. */
final class SocketServer {
    private SocketIOServer server;
    private final Store store;
    private final int port;

    SocketServer(Store store) throws IOException {
        this.store = store;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) { port = probe.getLocalPort(); }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = create(config);
    }

    private SocketIOServer create(Configuration config) {
        SocketIOServer server = new SocketIOServer(config);
        server.addEventListener("send_user_info", Object.class, (client, data, ack) -> {
            String text = data instanceof String ? (String) data : Json.GSON.toJson(data);
            JsonObject user;
            synchronized (store) { user = Json.find(store.users, "id", Json.s(Json.parse(text).getAsJsonObject(), "user_id")); }
            if (user == null) {
                client.sendEvent("get_user_info");
                return;
            }
            client.joinRoom(room(Json.s(user, "id")));
            client.sendEvent("get_user_info", Map.of("user_id", Json.s(user, "id"), "name", Json.s(user, "name")));
        });
        return server;
    }

    private static String room(String userId) { return "user:" + userId; }

    void start() { server.start(); }

    void stop() { server.stop(); }

    /** Drops every socket, as a short network loss does, then listens again on the same port (a stopped server cannot start again). */
    void restart() {
        server.stop();
        server = create(server.getConfiguration());
        server.start();
    }

    int port() { return port; }

    /** Pushes a driver's position to every socket of the user, as LocationFromProvider reads it. */
    void driverMoved(String userId, String driverId, double lat, double lng) {
        server.getRoomOperations(room(userId)).sendEvent("driver_moved",
                Map.of("driver_id", driverId, "lat", String.valueOf(lat), "long", String.valueOf(lng)));
    }
}
