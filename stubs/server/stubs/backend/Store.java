/*
 * Stand-in for the app's backend (not the real server), written from the app's callers: the
 * in-memory state shared by the route groups, seeded from stubs/backend-data.json, and the
 * helpers they use to read requests and build replies in the shape of the app's model classes.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {

    /** One operation: the request body in, the reply body out. */
    interface Route {
        JsonObject run(Req r);
    }

    /** An operation done for the user whose session sent it. */
    interface UserRoute {
        JsonObject run(Req r, JsonObject user);
    }

    /** The request body; ids and amounts come as numbers in some calls and as strings in others. */
    static final class Req {
        final JsonObject body;

        Req(JsonObject body) {
            this.body = body;
        }

        String str(String key) {
            return s(body, key);
        }

        long num(String key) {
            return (long) dbl(key);
        }

        double dbl(String key) {
            return d(body, key);
        }
    }

    /** A device's session: the token ApplicationOptions gives it and the user logged in on it. */
    static final class Session {
        final String token;
        final String imei;
        long userId;

        Session(String token, String imei) {
            this.token = token;
            this.imei = imei;
        }
    }

    static final String PROFILE = "UserShownName UserFullName GOUserID UserImage Mobile MobileWhatsapp UserPhone UserFax"
            + " UserEmail UserBox UserAddress UserType IsOnline GpsLong GpsLat JobId UserBusinessType UserBusiness UserGender"
            + " FireBaseUser_id PrithPlace PrithDate Natialty_id DocumentType DocumentNo ExpireDate ReleaseDate ReleasePlace"
            + " UserFacebook UserTwitter UserInstgram UserClosestPersonName UserClosestPersonRelated UserClosestPersonMobile"
            + " DocumentImage DocumentImageBack";

    final JsonObject data;
    final JsonObject options;
    final List<JsonObject> users;
    final List<JsonObject> wallets = new ArrayList<>();
    final List<JsonObject> walletTx = new ArrayList<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> ratings;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> deviceTokens = new HashMap<>();
    /** Pending PIN per mobile: code, purpose (verify, reset, device) and the device it was asked from. */
    final Map<String, JsonObject> pins = new HashMap<>();
    final Map<String, String> lastPins = new HashMap<>();
    /** One-use operation keys (TransactionID): owner, purpose, what they are for, amount. */
    final Map<String, JsonObject> keys = new HashMap<>();
    final Random random = new Random();
    private long seq = 10000;

    Store(JsonObject data) {
        this.data = data;
        options = data.getAsJsonObject("options");
        ratings = list(data, "ratings");
        for (JsonObject r : ratings) {
            r.addProperty("Rating_id", nextId());
        }
        users = list(data, "users");
        for (JsonObject u : users) {
            JsonArray balances = u.getAsJsonArray("Balances");
            addWallets(u, balances.get(0).getAsDouble(), balances.get(1).getAsDouble());
        }
    }

    long nextId() {
        return ++seq;
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        b.append(1 + random.nextInt(9));
        while (b.length() < n) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    // ---- reading JSON ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean yes(JsonObject o, String key) {
        return s(o, key).equals("Yes");
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = o.getAsJsonArray(key);
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    int opt(String name) {
        return (int) d(options, name);
    }

    // ---- building replies ----

    /** An object from name/value pairs: strings and numbers as given, JSON as is, null as "". */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.add((String) kv[i], new JsonPrimitive((Number) v));
            } else {
                o.addProperty((String) kv[i], v == null ? "" : v.toString());
            }
        }
        return o;
    }

    /** A copy of o holding each named field (space separated) as text, "" where o lacks it. */
    static JsonObject pick(JsonObject o, String fields) {
        JsonObject out = new JsonObject();
        for (String f : fields.split(" ")) {
            out.addProperty(f, s(o, f));
        }
        return out;
    }

    static JsonArray arr(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** Each string of a seed list wrapped as {key: text}, the shape of the app's one-field item classes. */
    static JsonArray wrap(JsonArray texts, String key) {
        JsonArray a = new JsonArray();
        if (texts != null) {
            for (JsonElement e : texts) {
                a.add(obj(key, e.getAsString()));
            }
        }
        return a;
    }

    static JsonObject reply(String status, String action, String message) {
        return obj("Status", status, "Action", action, "Message", message);
    }

    static JsonObject ok(String action, String message) {
        return reply("1", action, message);
    }

    static JsonObject fail(String action, String message) {
        return reply("0", action, message);
    }

    /** Status "1" with the items as Data; the message is what list screens show when Data is empty. */
    static JsonObject listReply(List<JsonObject> items) {
        JsonObject r = ok("", items.isEmpty() ? "لا توجد بيانات" : "");
        r.add("Data", arr(items));
        return r;
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ---- dates ----

    static String today() {
        return LocalDate.now().toString();
    }

    static String time() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** A date as the app sends it: yyyy-M-d or d-M-yyyy. Null if it is neither. */
    static LocalDate date(String text) {
        String[] p = text.trim().split("[-/ ]");
        try {
            if (p.length == 3) {
                boolean yearFirst = p[0].length() == 4;
                return LocalDate.of(Integer.parseInt(yearFirst ? p[0] : p[2]), Integer.parseInt(p[1]),
                        Integer.parseInt(yearFirst ? p[2] : p[0]));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    // ---- lists the app browses: provider filter, sort, pages ----

    /** Ids of "3,7," or "0" or "null,": the numbers other than 0. */
    static Set<String> ids(String list) {
        Set<String> out = new LinkedHashSet<>();
        for (String p : list.split(",")) {
            if (p.trim().matches("[0-9]+") && Long.parseLong(p.trim()) != 0) {
                out.add(String.valueOf(Long.parseLong(p.trim())));
            }
        }
        return out;
    }

    /**
     * Keeps the items of the providers in ListProvider, sorts them by day (OrderByDate or Order),
     * then price (OrderByPrice), then time, and cuts the page asked for. Pageno counts from 1,
     * except after ReadMore, where it counts the pages already shown after the first load.
     */
    static JsonObject browse(List<JsonObject> items, Req r, String dayKey, String timeKey, int pageSize) {
        Set<String> providers = ids(r.str("ListProvider"));
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject o : items) {
            if (providers.isEmpty() || providers.contains(s(o, "provider_id"))) {
                kept.add(o);
            }
        }
        Comparator<JsonObject> byDay = Comparator.comparing(o -> s(o, dayKey));
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(o -> d(o, "TripPrice"));
        boolean dayDesc = r.str("OrderByDate").equals("DESC") || r.str("Order").equals("DESC");
        kept.sort((dayDesc ? byDay.reversed() : byDay)
                .thenComparing(r.str("OrderByPrice").equals("DESC") ? byPrice.reversed() : byPrice)
                .thenComparing(o -> s(o, timeKey)));
        long page = r.num("Pageno") - (r.str("ReadMore").equals("Yes") ? 0 : 1);
        int from = (int) Math.max(0, page) * Math.max(1, pageSize);
        List<JsonObject> shown = kept.subList(Math.min(from, kept.size()), Math.min(from + Math.max(1, pageSize), kept.size()));
        JsonObject reply = listReply(shown);
        if (shown.isEmpty()) {
            reply.addProperty("Message", "لا توجد رحلات مطابقة");
        }
        return reply;
    }

    // ---- catalogue ----

    JsonObject city(String id) {
        return find(list(data, "cities"), "destination_id", id);
    }

    String path(String from, String to) {
        return s(city(from), "destinationName") + " - " + s(city(to), "destinationName");
    }

    JsonObject provider(String id) {
        return find(list(data, "providers"), "provider_id", id);
    }

    float ratingAverage(String providerId) {
        double sum = 0;
        int n = 0;
        for (JsonObject r : ratings) {
            if (s(r, "provider_id").equals(providerId)) {
                sum += d(r, "RatingScore");
                n++;
            }
        }
        return n == 0 ? 0f : (float) (sum / n);
    }

    JsonArray ratingList(String providerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : ratings) {
            if (s(r, "provider_id").equals(providerId)) {
                out.add(pick(r, "Rating_id Usertype RatingDate UserName UserImage RatingScore RatingContent"));
            }
        }
        return arr(out);
    }

    // ---- users and sessions ----

    JsonObject userById(long id) {
        return find(users, "User_id", String.valueOf(id));
    }

    JsonObject userByMobile(String mobile) {
        return find(users, "Mobile", mobile.trim());
    }

    static long id(JsonObject user) {
        return (long) d(user, "User_id");
    }

    JsonObject profile(JsonObject user) {
        JsonObject p = pick(user, PROFILE);
        p.addProperty("User_id", id(user));
        return p;
    }

    /** The session of a device, made on its first ApplicationOptions call (or first login). */
    Session session(String imei) {
        String token = deviceTokens.get(imei);
        if (token == null) {
            token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            deviceTokens.put(imei, token);
            sessions.put(token, new Session(token, imei));
        }
        return sessions.get(token);
    }

    Route auth(UserRoute route) {
        return auth(route, "WrongAuthriztion");
    }

    /**
     * The route for the user logged in on the session of Token, sent from that session's device;
     * a User_id in the request must be that user. Otherwise Status 0 with the given Action.
     */
    Route auth(UserRoute route, String deniedAction) {
        return r -> {
            Session s = sessions.get(r.str("Token"));
            JsonObject u = s == null || !s.imei.equals(r.str("IMEI")) ? null : userById(s.userId);
            long asked = r.num("User_id");
            if (u == null || asked != 0 && asked != id(u)) {
                return fail(deniedAction, "انتهت صلاحية الجلسة، يرجى تسجيل الدخول من جديد");
            }
            if (yes(u, "Blocked")) {
                return fail("Blocked", "تم إيقاف حسابك، تواصل مع خدمة العملاء");
            }
            return route.run(r, u);
        };
    }

    /** Makes a PIN for a mobile; there is no SMS, so it goes to the log and stays readable for tests. */
    void newPin(String mobile, String purpose, String imei) {
        String code = digits(6);
        pins.put(mobile, obj("code", code, "purpose", purpose, "imei", imei));
        lastPins.put(mobile, code);
        System.out.println("PIN " + mobile + " " + code);
    }

    String newKey(JsonObject user, String purpose, String ref, double amount) {
        String key = digits(9);
        keys.put(key, obj("User_id", id(user), "purpose", purpose, "ref", ref, "amount", amount));
        return key;
    }

    /** The unused key of this user and purpose, or null; the caller removes it once used. */
    JsonObject key(String key, JsonObject user, String purpose) {
        JsonObject k = keys.get(key);
        return k != null && d(k, "User_id") == id(user) && s(k, "purpose").equals(purpose) ? k : null;
    }

    void notify(JsonObject user, String title, String content, String ref) {
        notifications.add(obj("User_id", id(user), "Idopration", nextId(), "Reffrence", ref, "NotiffcationSender", "الإدارة",
                "NotiffcationConent", content, "NotiffcationIcon", "/images/notify.png", "NotiffcationTitle", title,
                "DateTime", today() + " " + time()));
    }

    // ---- wallets ----

    /** Two wallets per user: the first numbered by the mobile, the second by the mobile and "2". */
    void addWallets(JsonObject user, double first, double second) {
        double[] balances = {first, second};
        for (int i = 0; i < 2; i++) {
            JsonObject w = obj("Wallet_id", nextId(), "User_id", id(user), "WalletNumber", s(user, "Mobile") + (i == 0 ? "" : "2"),
                    "WalletBalance", 0.0, "AreaLocation", s(user, "UserAddress"), "WalletName", i == 0 ? "المحفظة الرئيسية" : "محفظة السداد");
            wallets.add(w);
            if (balances[i] > 0) {
                move(w, balances[i], "إيداع", "إيداع رصيد افتتاحي", "");
            }
        }
    }

    List<JsonObject> walletsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : wallets) {
            if (d(w, "User_id") == id(user)) {
                out.add(w);
            }
        }
        return out;
    }

    /** The user's wallet with this id, else the user's first wallet. */
    JsonObject wallet(JsonObject user, String id) {
        for (JsonObject w : walletsOf(user)) {
            if (s(w, "Wallet_id").equals(id)) {
                return w;
            }
        }
        return walletsOf(user).get(0);
    }

    /** Adds amount (negative: takes it) to a wallet and records the movement; returns its id. */
    String move(JsonObject wallet, double amount, String reference, String description, String counterpart) {
        wallet.addProperty("WalletBalance", d(wallet, "WalletBalance") + amount);
        String id = String.valueOf(nextId());
        walletTx.add(obj("Transaction_id", id, "Wallet_id", (long) d(wallet, "Wallet_id"), "WalletName", s(wallet, "WalletName"),
                "TransactionType", amount < 0 ? "مدين" : "دائن", "TransactionAmount", money(Math.abs(amount)),
                "TransactionDate", today(), "TransactionTime", time(), "method_id", "Wallet", "Refernce_type", reference,
                "TransactionDescription", description, "TransactionUser", counterpart));
        return id;
    }

    JsonObject walletReply(JsonObject user) {
        JsonObject r = ok("", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : walletsOf(user)) {
            list.add(obj("Wallet_id", (long) d(w, "Wallet_id"), "WalletBalance", d(w, "WalletBalance"),
                    "WalletNumber", s(w, "WalletNumber"), "AreaLocation", s(w, "AreaLocation")));
        }
        JsonObject single = list.get(0).deepCopy();
        single.remove("AreaLocation");
        r.add("DataWalletSingle", single);
        r.add("DataWallet", arr(list));
        return r;
    }
}
