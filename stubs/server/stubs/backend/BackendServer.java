/*
 * Stand-in for the app's backend (not the real server), written from the app's callers: every
 * call is a JSON POST to API.php whose "RouteOpration" field picks the operation. It listens on
 * 127.0.0.1 only and keeps its state in memory, seeded from stubs/backend-data.json (or the file
 * named by -Dbackend.data). Tests start it in-process and point Urls.URL at url().
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class BackendServer {

    private final Gson gson = new Gson();
    private final Map<String, Store.Route> routes = new HashMap<>();
    private final Store store;
    private final Trips trips;
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("backend.data", "stubs/backend-data.json")),
                StandardCharsets.UTF_8)) {
            store = new Store(gson.fromJson(in, JsonObject.class));
        }
        new Accounts(store, routes);
        trips = new Trips(store, routes);
        new Cars(store, routes);
        new Wallets(store, routes);
        new Sadad(store, routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL to put into Urls.URL, e.g. "http://127.0.0.1:8089/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Sets one of the application options that ApplicationOptions sends, as the operator would. */
    public void option(String name, String value) {
        synchronized (store) {
            store.options.addProperty(name, value);
        }
    }

    /** The last PIN made for this mobile (registration, password reset or device change), or null. */
    public String lastPin(String mobile) {
        synchronized (store) {
            return store.lastPins.get(mobile);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject reply;
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().endsWith("/API.php")) {
            code = 404;
            reply = Store.fail("WrongPath", "Not found");
        } else {
            try (Reader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonObject body = gson.fromJson(in, JsonObject.class);
                String name = Store.s(body, "RouteOpration");
                Store.Route route = routes.get(name);
                synchronized (store) {
                    trips.expire();
                    reply = route == null ? Store.fail("WrongPath", "عملية غير معروفة: " + name) : route.run(new Store.Req(body));
                }
                System.out.println(name + " -> " + Store.s(reply, "Status") + " " + Store.s(reply, "Action"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                reply = Store.fail("WrongData", String.valueOf(e));
            }
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on " + server.url());
    }
}
