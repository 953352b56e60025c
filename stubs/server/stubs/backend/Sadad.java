/*
 * Stand-in for the app's backend (not the real server), written from the app's callers: bill
 * payment ("Sadad") for five networks with their services and packages. The networks' billing
 * systems are not rebuilt: a subscriber is a small record (line type, loan, balance, active
 * packages) that payments change; payments and packages debit the wallet and are logged.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.Store.d;
import static stubs.backend.Store.fail;
import static stubs.backend.Store.obj;
import static stubs.backend.Store.ok;
import static stubs.backend.Store.s;

final class Sadad {

    private static final String[] PAYMENTS = {"DoPayment", "AddOffer", "AddOfferFromC", "RemoveOffer", "AddSabafonOffer",
            "CASTOMAddSabafonOffer", "AddMTNOffer", "CASTOMAddMTNOffer"};

    private final Store st;
    private final List<JsonObject> networks;
    /** "NetWork_id:number" to the subscriber's record. */
    private final Map<String, JsonObject> subscribers = new HashMap<>();
    private final List<JsonObject> log = new ArrayList<>();

    Sadad(Store st, Map<String, Store.Route> m) {
        this.st = st;
        networks = Store.list(st.data, "networks");
        for (JsonObject sub : Store.list(st.data, "subscribers")) {
            subscribers.put(s(sub, "NetWork_id") + ":" + s(sub, "Subscriber"), sub);
        }
        m.put("LoadNetWorkList", st.auth(this::networks));
        m.put("LoadServiceList", st.auth(this::services));
        m.put("QuerySubsBalance", st.auth((r, u) -> query(r, false)));
        m.put("QuerySubsOffers", st.auth((r, u) -> query(r, true)));
        for (String route : PAYMENTS) {
            m.put(route, st.auth(this::payment, "Relogin"));
        }
        m.put("GetSadadTransaction", st.auth(this::history));
    }

    private JsonObject network(Store.Req r) {
        return Store.find(networks, "NetWork_id", String.valueOf(r.num("NetWork_id")));
    }

    private static JsonObject service(JsonObject net, long id) {
        return Store.find(Store.list(net, "services"), "Service_id", String.valueOf(id));
    }

    /** The subscriber's record, made from the network's defaults the first time the number is used. */
    private JsonObject subscriber(JsonObject net, String number) {
        String key = s(net, "NetWork_id") + ":" + number;
        if (!subscribers.containsKey(key)) {
            JsonObject sub = net.getAsJsonObject("Subscriber").deepCopy();
            sub.add("Offers", new JsonArray());
            subscribers.put(key, sub);
        }
        return subscribers.get(key);
    }

    private JsonObject networks(Store.Req r, JsonObject u) {
        JsonObject reply = st.walletReply(u);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject net : networks) {
            list.add(Store.pick(net, "NetWorkName NetWorkStatus NetWorkKey AllowCheckBalance CanQueryOffer HasPackage HasOffer"));
            for (String f : "NetWork_id PreifxNumber ConversionFactor UnitPriceCustomer UnitPriceAgent".split(" ")) {
                list.get(list.size() - 1).add(f, net.get(f));
            }
        }
        reply.add("DataNetWork", Store.arr(list));
        return reply;
    }

    private JsonObject transAction(JsonObject u) {
        return obj("TransactionID", Long.parseLong(st.newKey(u, "Sadad", "", 0)), "created_code_at", Store.today() + " " + Store.time());
    }

    /** The network's services (top-up first, then packages) and a fresh payment key. */
    private JsonObject services(Store.Req r, JsonObject u) {
        JsonObject net = network(r);
        if (net == null) {
            return fail("NotSupported", "الشبكة غير موجودة");
        }
        JsonObject reply = ok("", "");
        reply.add("Data", net.get("services").deepCopy());
        reply.addProperty("Provider_id", (long) d(net, "Provider_id"));
        reply.add("TransAction", transAction(u));
        return reply;
    }

    /** A subscriber number must start with the network's prefix (0 for ADSL and fixed lines). */
    private static boolean numberOf(JsonObject net, String number) {
        return number.matches("[0-9]{8,}") && number.startsWith(String.valueOf((long) d(net, "PreifxNumber")));
    }

    private JsonObject query(Store.Req r, boolean offers) {
        JsonObject net = network(r);
        String number = r.str("Subscriber").trim();
        boolean known = net != null && numberOf(net, number);
        JsonObject sub = known ? subscriber(net, number) : new JsonObject();
        JsonObject data = Store.pick(sub, "MobileType TypeCard LoanStatus LoanStatusTitle ExpireDate Param5 Param6");
        data.addProperty("Balance", Store.money(d(sub, "Balance")));
        data.addProperty("BalanceAvailable", Store.money(d(sub, "Balance")));
        data.addProperty("Balance2", "0");
        JsonArray active = new JsonArray();
        for (JsonElement code : known ? sub.getAsJsonArray("Offers") : new JsonArray()) {
            JsonObject pack = null;
            for (JsonObject service : Store.list(net, "services")) {
                pack = pack != null ? pack : Store.find(Store.list(service, "ItemList"), "Code_id", code.getAsString());
            }
            active.add(obj("Code_id", code.getAsLong(), "PackageName", s(pack, "PackageName")));
        }
        if (offers) {
            data.add("OffersList", active);
        }
        JsonObject reply = known ? ok("", "") : fail("WrongFormatMobile", "رقم المشترك غير صحيح");
        reply.add("Data", data);
        return reply;
    }

    /** Every payment reply carries the key for the next payment, whatever its outcome. */
    private JsonObject payment(Store.Req r, JsonObject u) {
        JsonObject reply = pay(r, u);
        reply.add("TransAction", transAction(u));
        return reply;
    }

    /**
     * DoPayment tops up Amount; the offer routes buy (or, RemoveOffer, drop) the package Code_id of
     * Service_id at its Price. Both debit the wallet Wallet_id and credit the subscriber.
     */
    private JsonObject pay(Store.Req r, JsonObject u) {
        String route = r.str("RouteOpration");
        JsonObject net = network(r);
        JsonObject service = net == null ? null : service(net, r.num("Service_id"));
        String number = r.str("Subscriber").trim();
        if (st.key(r.str("TransactionID"), u, "Sadad") == null) {
            return fail("TransactionExepire", "انتهت صلاحية العملية، أعد المحاولة");
        }
        if (service == null || !s(net, "NetWorkStatus").equals("Active") || !s(service, "ServiceStatus").equals("Active")) {
            return fail("StopService", "الخدمة متوقفة حالياً");
        }
        if (!numberOf(net, number)) {
            return fail("WrongFormatMobile", "رقم المشترك غير صحيح");
        }
        JsonObject sub = subscriber(net, number);
        JsonObject pack = Store.find(Store.list(service, "ItemList"), "Code_id", String.valueOf(r.num("Code_id")));
        boolean topUp = route.equals("DoPayment");
        boolean remove = route.equals("RemoveOffer");
        if (!topUp && pack == null) {
            return fail("NoPriceFound", "الباقة غير موجودة");
        }
        JsonArray offers = sub.getAsJsonArray("Offers");
        JsonPrimitive code = new JsonPrimitive(r.num("Code_id"));
        if (!topUp && offers.contains(code) != remove) {
            return fail("FalidOperation", remove ? "الباقة غير مفعّلة لهذا الرقم" : "الباقة مفعّلة مسبقاً لهذا الرقم");
        }
        double amount = topUp ? r.dbl("Amount") : remove ? 0 : d(pack, "Price");
        if (topUp && amount < d(service, "MinAmount")) {
            return fail("OfferLess", "المبلغ أقل من الحد الأدنى " + Store.money(d(service, "MinAmount")));
        }
        JsonObject wallet = st.wallet(u, r.str("Wallet_id"));
        if (amount > d(wallet, "WalletBalance")) {
            return fail("NoBallance", "رصيدك غير كافي");
        }
        st.keys.remove(r.str("TransactionID"));
        String what = topUp ? "تعبئة " + Store.money(amount) : (remove ? "إلغاء " : "اشتراك ") + s(pack, "PackageName");
        String tid = amount > 0 ? st.move(wallet, -amount, "سداد " + s(net, "NetWorkName"), what + " للرقم " + number, number)
                : String.valueOf(st.nextId());
        if (topUp) {
            sub.addProperty("Balance", d(sub, "Balance") + amount);
            sub.addProperty("ExpireDate", LocalDate.now().plusDays(30).toString());
        } else if (remove) {
            offers.remove(code);
        } else {
            offers.add(code);
        }
        log.add(obj("User_id", Store.id(u), "Desc", what, "NetN", s(net, "NetWorkName"), "Amount", Store.money(amount),
                "NumSub", number, "TID", tid, "PackN", topUp ? "" : s(pack, "PackageName"), "ServN", s(service, "ServiceName"),
                "TLand", topUp ? s(sub, "MobileType") : s(pack, "TypeLand"), "Date", Store.today(), "Time", Store.time()));
        st.notify(u, "عملية سداد ناجحة", what + " للرقم " + number + " عبر " + s(net, "NetWorkName"), "Sadad");
        JsonObject reply = ok("Success", "تمت العملية بنجاح: " + what + " للرقم " + number);
        reply.addProperty("BalanceAvailable", Store.money(d(wallet, "WalletBalance")));
        return reply;
    }

    private JsonObject history(Store.Req r, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : log) {
            if (d(row, "User_id") == Store.id(u)) {
                out.add(0, Store.pick(row, "Desc NetN Amount NumSub TID PackN ServN TLand Date Time"));
            }
        }
        return Store.listReply(out);
    }
}
