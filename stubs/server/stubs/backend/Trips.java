/*
 * Stand-in for the app's backend (not the real server), written from the app's callers: cities,
 * providers, bus trips (a dated departure per day of each seeded trip), seat maps and holds,
 * prices, promo codes, bookings with their tickets, expiry and cancellation, payment of an order
 * by its payment code, and provider ratings.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static stubs.backend.Store.d;
import static stubs.backend.Store.fail;
import static stubs.backend.Store.obj;
import static stubs.backend.Store.ok;
import static stubs.backend.Store.s;

final class Trips {

    /** One dated departure; its three ids are what the app calls Tripid, tripaction_id and station_id. */
    private static final class Departure {
        final String tripId;
        final String actionId;
        final String stationId;
        final LocalDate date;
        final JsonObject trip;
        /** Seat number to {user id, end of the hold in ms}. */
        final Map<Integer, long[]> holds = new HashMap<>();

        Departure(int n, LocalDate date, JsonObject trip) {
            this.tripId = String.valueOf(1000 + n);
            this.actionId = String.valueOf(5000 + n);
            this.stationId = String.valueOf(9000 + n);
            this.date = date;
            this.trip = trip;
        }
    }

    private static final String BOOKING = "booking_id ticket_id provider_id BookingName OrderKey TripStartTime IssueDate"
            + " IssueTime ListSeat Tripdate ProviderLogo BookingTime TripEndTime ProviderName TripName TotalPassenger"
            + " BookingDate UrlTicketPath Bookeingstatus Ticketstatus TimeAttendance TotalAmount MobileBooker"
            + " TicketSendMethod OfferCode TicketSerial TodayTicket";

    private final Store st;
    private final List<Departure> departures = new ArrayList<>();
    private final List<JsonObject> bookings = new ArrayList<>();

    Trips(Store st, Map<String, Store.Route> m) {
        this.st = st;
        LocalDate today = LocalDate.now();
        for (JsonObject trip : Store.list(st.data, "busTrips")) {
            for (int day = 0; day < d(trip, "Days"); day++) {
                departures.add(new Departure(departures.size() + 1, today.plusDays(day), trip));
            }
        }
        m.put("GetDestinationStart", this::cities);
        m.put("GetProviders", this::providers);
        m.put("TripsFeatures", r -> Store.listReply(items(true, r)));
        m.put("Trips", r -> Store.browse(items(false, r), r, "Tripdate", "StartTime", st.opt("NumViewTripsBus")));
        m.put("GetDetailBusTrips", this::detail);
        m.put("LoadSeat", st.auth(this::seatMap));
        m.put("CheckSeatBookedList", st.auth(this::hold));
        m.put("CancelCheckSeatBookedList", st.auth(this::release));
        m.put("CanceledSeatBookedListTimeOut", st.auth(this::releaseAll));
        m.put("PriceSeatStaionAge", st.auth(this::price));
        m.put("ExcutePromotionalTrip", this::promo);
        m.put("CheckAgentAccessProvider", st.auth(this::agentAccess));
        m.put("BookingBus", st.auth(this::book));
        m.put("ExpiredOrder", st.auth(this::cancel));
        m.put("MyListBooking", st.auth((r, u) -> bookingList(u, "")));
        m.put("GetTicketingListing", st.auth((r, u) -> bookingList(u, "PaidDone")));
        m.put("GetTicketingCanceled", st.auth((r, u) -> bookingList(u, "Canceled Expired")));
        m.put("GetDetailBooking", st.auth((r, u) -> bookingDetail(u, r.str("booking_id"))));
        m.put("GetDetailTicketing", st.auth((r, u) -> bookingDetail(u, r.str("ticket_id"))));
        m.put("GetOrderDetail", st.auth(this::orderDetail));
        m.put("TasdeedOprations", st.auth(this::payOrder));
        m.put("CheckTripIsRating", st.auth(this::ratingDue));
        m.put("CreateRating", st.auth(this::rate));
    }

    // ---- catalogue and search ----

    private JsonObject cities(Store.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Store.list(st.data, "cities")) {
            if (!r.str("type").equals("Local") || Store.yes(c, "Local")) {
                out.add(Store.pick(c, "destination_id destinationName"));
            }
        }
        return Store.listReply(out);
    }

    private JsonObject providers(Store.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Store.list(st.data, "providers")) {
            if (r.str("ProviderType").isEmpty() || s(p, "ProviderType").equals(r.str("ProviderType"))) {
                out.add(Store.pick(p, "provider_id ProviderName ProviderLogo"));
            }
        }
        return Store.listReply(out);
    }

    /**
     * Departures from today on: the featured ones, or those between FromCity and ToCity (0 = any)
     * from Tripdate on ("more" pages on from the first load without its Skipdate, so not that day only).
     */
    private List<JsonObject> items(boolean featured, Store.Req r) {
        LocalDate today = LocalDate.now();
        LocalDate date = Store.date(r.str("Tripdate"));
        List<JsonObject> out = new ArrayList<>();
        for (Departure dep : departures) {
            JsonObject t = dep.trip;
            boolean match = featured ? Store.yes(t, "Featured")
                    : (r.num("FromCity") == 0 || r.str("FromCity").equals(s(t, "from")))
                    && (r.num("ToCity") == 0 || r.str("ToCity").equals(s(t, "to")))
                    && (date == null || !dep.date.isBefore(date));
            if (match && !dep.date.isBefore(today)) {
                out.add(item(dep));
            }
        }
        if (featured) {
            out.sort(Comparator.comparing((JsonObject o) -> s(o, "Tripdate")).thenComparing(o -> s(o, "StartTime")));
            return out.subList(0, Math.min(out.size(), st.opt("NumViewTripsFeaturBus")));
        }
        return out;
    }

    private JsonObject item(Departure dep) {
        JsonObject t = dep.trip;
        JsonObject p = st.provider(s(t, "provider_id"));
        return obj("Tripid", dep.tripId, "tripaction_id", dep.actionId, "provider_id", s(t, "provider_id"),
                "Tripdate", dep.date.toString(), "TripFrom", s(st.city(s(t, "from")), "destinationName"),
                "TripTo", s(st.city(s(t, "to")), "destinationName"), "TripFromID", s(t, "from"), "TripToID", s(t, "to"),
                "TripPrice", s(t, "TripPrice"), "ProviderName", s(p, "ProviderName"), "ProviderLogo", s(p, "ProviderLogo"),
                "availble_seat", String.valueOf((int) d(t, "Seats") - taken(dep).size()),
                "booked_seat_no", String.valueOf(taken(dep).size()), "StartTime", s(t, "StartTime"),
                "EndTime", s(t, "EndTime"), "VehicleType", s(t, "VehicleType"), "TripType", s(t, "TripType"),
                "RatingAverage", st.ratingAverage(s(t, "provider_id")));
    }

    private Departure departure(String key, String id) {
        for (Departure dep : departures) {
            String own = key.equals("Tripid") ? dep.tripId : key.equals("station_id") ? dep.stationId : dep.actionId;
            if (own.equals(id)) {
                return dep;
            }
        }
        return null;
    }

    private JsonObject detail(Store.Req r) {
        Departure dep = departure("Tripid", r.str("Tripid"));
        if (dep == null) {
            return fail("NoData", "الرحلة غير موجودة");
        }
        JsonObject t = dep.trip;
        JsonObject o = item(dep);
        o.addProperty("station_id", dep.stationId);
        for (String f : "Model Color Seats TripNote VechileImage".split(" ")) {
            o.addProperty(f, s(t, f));
        }
        o.addProperty("OrderKey", "");
        o.add("Facilities", Store.wrap(t.getAsJsonArray("Facilities"), "Faciliti"));
        o.add("VechileGallery", Store.wrap(t.getAsJsonArray("Gallery"), "Gallary"));
        o.add("Policy", Store.wrap(t.getAsJsonArray("Policy"), "Polcy"));
        o.add("PeakUPFetch", Store.wrap(t.getAsJsonArray("PickUp"), "PeakUPFetch"));
        o.add("DROPOFFetch", Store.wrap(t.getAsJsonArray("DropOff"), "DROPOFFetch"));
        o.add("ProviderRatingList", st.ratingList(s(t, "provider_id")));
        JsonObject reply = ok("", "");
        JsonArray data = new JsonArray();
        data.add(o);
        reply.add("Data", data);
        return reply;
    }

    // ---- seats ----

    /** Seats of pending or paid bookings of the departure. */
    private Set<Integer> taken(Departure dep) {
        Set<Integer> out = new TreeSet<>();
        for (JsonObject b : bookings) {
            if (s(b, "tripaction_id").equals(dep.actionId) && active(b)) {
                for (JsonElement e : b.getAsJsonArray("Seats")) {
                    out.add(e.getAsInt());
                }
            }
        }
        return out;
    }

    private static boolean active(JsonObject booking) {
        return s(booking, "Bookeingstatus").equals("Pending") || s(booking, "Bookeingstatus").equals("PaidDone");
    }

    private static boolean heldByOther(Departure dep, int seat, JsonObject user) {
        long[] hold = dep.holds.get(seat);
        return hold != null && hold[0] != Store.id(user);
    }

    private JsonObject seatMap(Store.Req r, JsonObject u) {
        Departure dep = departure("tripaction_id", r.str("tripaction_id"));
        if (dep == null) {
            return fail("NoData", "الرحلة غير موجودة");
        }
        Set<Integer> taken = taken(dep);
        List<JsonObject> seats = new ArrayList<>();
        for (int seat = 1; seat <= d(dep.trip, "Seats"); seat++) {
            seats.add(obj("v", seat, "s", taken.contains(seat) || heldByOther(dep, seat, u) ? "1" : "0"));
        }
        return Store.listReply(seats);
    }

    /** Holds a free seat for the user for TimeSelectSeat minutes. */
    private JsonObject hold(Store.Req r, JsonObject u) {
        Departure dep = departure("tripaction_id", r.str("tripaction_id"));
        int seat = (int) r.num("Seat_id");
        if (dep == null || seat < 1 || seat > d(dep.trip, "Seats")) {
            return fail("WrongData", "المقعد غير موجود");
        }
        if (taken(dep).contains(seat) || heldByOther(dep, seat, u)) {
            return fail("NoSeat", "تم حجز هذا المقعد مسبقاً، اختر مقعداً آخر");
        }
        dep.holds.put(seat, new long[]{Store.id(u), System.currentTimeMillis() + st.opt("TimeSelectSeat") * 60000L});
        return ok("", "تم اختيار المقعد");
    }

    private JsonObject release(Store.Req r, JsonObject u) {
        Departure dep = departure("tripaction_id", r.str("tripaction_id"));
        int seat = (int) r.num("Seat_id");
        if (dep == null || !dep.holds.containsKey(seat) || heldByOther(dep, seat, u)) {
            return fail("", "المقعد غير محجوز لك");
        }
        dep.holds.remove(seat);
        return ok("", "تم إلغاء اختيار المقعد");
    }

    /** Drops the user's holds on the seats of SeatBookedList ("12,15,"); Status 0 when none was still held. */
    private JsonObject releaseAll(Store.Req r, JsonObject u) {
        Departure dep = departure("tripaction_id", r.str("tripaction_id"));
        if (dep == null) {
            return fail("NoData", "الرحلة غير موجودة");
        }
        Set<String> seats = Store.ids(r.str("SeatBookedList"));
        if (!dep.holds.entrySet().removeIf(h -> h.getValue()[0] == Store.id(u) && seats.contains(String.valueOf(h.getKey())))) {
            return fail("", "لا توجد مقاعد محجوزة لك");
        }
        return ok("", "انتهت مهلة اختيار المقاعد");
    }

    /** Ends seat holds and unpaid bookings whose time is over. */
    void expire() {
        long now = System.currentTimeMillis();
        for (Departure dep : departures) {
            dep.holds.values().removeIf(h -> h[1] < now);
        }
        for (JsonObject b : bookings) {
            if (s(b, "Bookeingstatus").equals("Pending") && d(b, "Expires") < now) {
                b.addProperty("Bookeingstatus", "Expired");
                st.notify(st.userById((long) d(b, "User_id")), "انتهت مهلة السداد", "تم إلغاء الحجز رقم " + s(b, "OrderKey"), "Booking");
            }
        }
    }

    // ---- price, promo, booking ----

    private double seatPrice(JsonObject trip, String age) {
        boolean child = age.trim().matches("[0-9]+") && Integer.parseInt(age.trim()) < st.opt("AgeChilde");
        return d(trip, child ? "ChildPrice" : "TripPrice");
    }

    /** Totals the fares of AgeList ("30,5,") and issues the key BookingBus must bring. */
    private JsonObject price(Store.Req r, JsonObject u) {
        Departure dep = departure("station_id", r.str("station_id"));
        double total = 0;
        int count = 0;
        for (String age : r.str("AgeList").split(",")) {
            if (!age.trim().isEmpty()) {
                total += dep == null ? 0 : seatPrice(dep.trip, age);
                count++;
            }
        }
        if (dep == null || count == 0) {
            return fail("NoPriceFound", "لا يوجد سعر لهذه الرحلة");
        }
        JsonObject reply = ok("", "");
        reply.addProperty("Transaction_id", st.newKey(u, "Bus", dep.stationId, total));
        reply.addProperty("TotalPrice", Store.money(total));
        return reply;
    }

    private JsonObject promo(Store.Req r) {
        for (JsonObject offer : Store.list(st.data, "offers")) {
            if (!s(offer, "OfferCode").isEmpty() && s(offer, "OfferCode").equalsIgnoreCase(r.str("OfferCode").trim())) {
                JsonObject reply = ok("", "تم تطبيق الخصم");
                reply.addProperty("Discount", s(offer, "Discount"));
                return reply;
            }
        }
        return fail("", "كود الخصم غير صحيح");
    }

    private JsonObject agentAccess(Store.Req r, JsonObject u) {
        if (!s(u, "UserType").equals("Agent") || Store.yes(st.provider(r.str("provider_id")), "AgentAccess")) {
            return ok("", "");
        }
        return fail("NoAutrizedAgnest", "لا تملك صلاحية الحجز لدى هذا المزود");
    }

    /** The passengers of ListSeatData: a JSON array of passenger objects, each sent as JSON text. */
    private static List<JsonObject> passengers(String listSeatData) {
        List<JsonObject> out = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(listSeatData).getAsJsonArray()) {
                out.add(e.isJsonObject() ? e.getAsJsonObject() : new JsonParser().parse(e.getAsString()).getAsJsonObject());
            }
        } catch (RuntimeException e) {
            out.clear();
        }
        return out;
    }

    /**
     * Books the seats for the passengers: chosen seats on a seat map (free or held by this user),
     * else the lowest free ones. Paid from the wallet when the options ask payment of this user
     * type, else left pending for TimeTassdeed minutes under a payment code (OrderKey).
     */
    private JsonObject book(Store.Req r, JsonObject u) {
        if (s(u, "DocumentNo").isEmpty()) {
            return fail("CompleteProfile", "يرجى استكمال بيانات حسابك قبل الحجز");
        }
        Departure dep = departure("tripaction_id", r.str("tripaction_id"));
        JsonObject key = st.key(r.str("TransactionID"), u, "Bus");
        if (dep == null || key == null || !s(key, "ref").equals(dep.stationId)) {
            return fail("TransactionExepire", "انتهت صلاحية العملية، أعد المحاولة");
        }
        double amount = r.dbl("TotalAmount");
        List<JsonObject> passengers = passengers(r.str("ListSeatData"));
        if (amount <= 0 || amount > d(key, "amount") + 0.001 || passengers.isEmpty()) {
            return fail("WrongData", "بيانات الحجز غير صحيحة");
        }
        Set<Integer> taken = taken(dep);
        boolean seatMap = s(dep.trip, "TripType").equals("Yes");
        JsonArray seats = new JsonArray();
        for (JsonObject p : passengers) {
            int seat = seatMap ? (int) d(p, "Seat_Id") : 1;
            while (!seatMap && seat <= d(dep.trip, "Seats") && (taken.contains(seat) || heldByOther(dep, seat, u))) {
                seat++;
            }
            if (seat < 1 || seat > d(dep.trip, "Seats") || taken.contains(seat) || heldByOther(dep, seat, u)) {
                return fail("NoSeat", "المقاعد المطلوبة لم تعد متاحة");
            }
            taken.add(seat);
            seats.add(seat);
        }
        boolean agent = s(u, "UserType").equals("Agent");
        boolean pay = Store.yes(st.options, agent ? "PaymentRequirAgentRegular" : "PaymentRequirCustomerRegular");
        JsonObject wallet = null;
        for (JsonObject w : st.walletsOf(u)) {
            wallet = wallet == null && d(w, "WalletBalance") >= amount ? w : wallet;
        }
        if (pay && wallet == null) {
            return fail("NoBlance", "رصيدك غير كافي لإتمام الحجز");
        }
        st.keys.remove(r.str("TransactionID"));
        dep.holds.values().removeIf(h -> h[0] == Store.id(u));
        JsonObject b = obj("booking_id", String.valueOf(st.nextId()), "OrderKey", st.digits(8), "User_id", Store.id(u),
                "tripaction_id", dep.actionId, "Seats", seats, "TotalAmount", Store.money(amount),
                "TotalPassenger", String.valueOf(passengers.size()), "MobileBooker", r.str("MobileBooker"),
                "TicketSendMethod", r.str("TicketSendMethod"), "BookingDate", Store.today(), "BookingTime", Store.time(),
                "Bookeingstatus", "Pending", "Expires", System.currentTimeMillis() + st.opt("TimeTassdeed") * 60000L);
        JsonArray tickets = new JsonArray();
        for (int i = 0; i < passengers.size(); i++) {
            JsonObject p = passengers.get(i);
            tickets.add(obj("SeatPrice", Store.money(seatPrice(dep.trip, s(p, "Age"))), "Geneder", s(p, "GenederPassenger"),
                    "TicketNumber", s(b, "OrderKey") + "-" + (i + 1), "PassengerAge", s(p, "Age"),
                    "PassngerCardType", s(p, "PassngerCardType"), "SeatNumber", seats.get(i).getAsString(),
                    "PassengerName", s(p, "PassengerName"), "PassengerCard", s(p, "PassengerCard"), "PirththDate", s(p, "PirththDate")));
        }
        b.add("Passengers", tickets);
        bookings.add(b);
        if (pay) {
            JsonObject reply = settle(b, u, wallet);
            reply.addProperty("Action", "SuccesfullyBooking");
            return reply;
        }
        st.notify(u, "حجز بانتظار السداد", "سدّد " + s(b, "TotalAmount") + " برقم السداد " + s(b, "OrderKey")
                + " خلال " + st.opt("TimeTassdeed") + " دقيقة", "Booking");
        JsonObject reply = ok("TassdeedBooking", "تم حجز المقاعد، سدّد مبلغ " + s(b, "TotalAmount") + " برقم السداد خلال "
                + st.opt("TimeTassdeed") + " دقيقة");
        reply.addProperty("Return_id", s(b, "OrderKey"));
        return reply;
    }

    /** Pays a pending booking from the payer's wallet; the reply carries the receipt fields. */
    private JsonObject settle(JsonObject b, JsonObject payer, JsonObject wallet) {
        JsonObject owner = st.userById((long) d(b, "User_id"));
        String tx = st.move(wallet, -d(b, "TotalAmount"), "حجز رحلة", "حجز رقم " + s(b, "OrderKey") + " - " + tripName(b),
                s(owner, "UserShownName"));
        b.addProperty("Bookeingstatus", "PaidDone");
        b.addProperty("Transaction_id", tx);
        b.addProperty("IssueDate", Store.today());
        b.addProperty("IssueTime", Store.time());
        st.notify(owner, "تم إصدار التذاكر", "تم سداد الحجز رقم " + s(b, "OrderKey") + " وإصدار التذاكر", "Booking");
        JsonObject reply = ok("Ticket", "تم السداد وإصدار التذاكر بنجاح");
        for (String[] f : new String[][]{{"Return_id", "OrderKey"}, {"BookingDate", "IssueDate"}, {"BookingTime", "IssueTime"},
                {"Transaction_id", "Transaction_id"}, {"BookingAmount", "TotalAmount"}}) {
            reply.addProperty(f[0], s(b, f[1]));
        }
        reply.addProperty("TypeBooking", "حجز مدفوع");
        reply.addProperty("BookingName", s(owner, "UserShownName"));
        return reply;
    }

    /** Cancels (TypeOpration "Dirct") or expires (timer) the user's unpaid booking. */
    private JsonObject cancel(Store.Req r, JsonObject u) {
        JsonObject b = Store.find(bookings, "OrderKey", r.str("OrderKey"));
        if (b == null || d(b, "User_id") != Store.id(u) || !s(b, "Bookeingstatus").equals("Pending")) {
            return fail("NoData", "لا يوجد حجز بانتظار السداد بهذا الرقم");
        }
        b.addProperty("Bookeingstatus", r.str("TypeOpration").equals("Dirct") ? "Canceled" : "Expired");
        return ok("", "تم إلغاء الحجز");
    }

    // ---- bookings and tickets ----

    private String tripName(JsonObject b) {
        Departure dep = departure("tripaction_id", s(b, "tripaction_id"));
        return st.path(s(dep.trip, "from"), s(dep.trip, "to"));
    }

    /** A booking in the shape of BookingListResponse.BookingItem; My tickets opens paid and cancelled ones by ticket_id. */
    private JsonObject bookingItem(JsonObject b) {
        Departure dep = departure("tripaction_id", s(b, "tripaction_id"));
        JsonObject p = st.provider(s(dep.trip, "provider_id"));
        boolean paid = s(b, "Bookeingstatus").equals("PaidDone");
        StringBuilder seats = new StringBuilder();
        for (JsonElement e : b.getAsJsonArray("Seats")) {
            seats.append(seats.length() == 0 ? "" : ",").append(e.getAsString());
        }
        JsonObject o = Store.pick(b, BOOKING);
        String start = s(dep.trip, "StartTime");
        int minutes = Integer.parseInt(start.substring(0, 2)) * 60 + Integer.parseInt(start.substring(3)) - 30;
        for (Object[] f : new Object[][]{{"ticket_id", s(b, "booking_id")}, {"provider_id", s(p, "provider_id")},
                {"ProviderName", s(p, "ProviderName")}, {"ProviderLogo", s(p, "ProviderLogo")}, {"TripName", tripName(b)},
                {"BookingName", s(st.userById((long) d(b, "User_id")), "UserShownName")}, {"ListSeat", seats},
                {"Tripdate", dep.date}, {"TripStartTime", start}, {"TripEndTime", s(dep.trip, "EndTime")},
                {"TimeAttendance", String.format("%02d:%02d", Math.floorMod(minutes, 1440) / 60, Math.floorMod(minutes, 60))},
                {"Ticketstatus", paid ? "Valid" : s(b, "Bookeingstatus")}, {"TicketSerial", s(b, "OrderKey")},
                {"TodayTicket", dep.date.equals(LocalDate.now()) ? "Yes" : "No"},
                {"UrlTicketPath", s(st.options, "UrlTicketPath") + s(b, "OrderKey")}}) {
            o.addProperty((String) f[0], f[1].toString());
        }
        o.add("Passengers", b.get("Passengers").deepCopy());
        o.add("Info", st.data.getAsJsonArray("ticketInfo").deepCopy());
        return o;
    }

    /** The user's bookings, newest first, with one of the space-separated statuses (all if ""). */
    private JsonObject bookingList(JsonObject u, String statuses) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : bookings) {
            if (d(b, "User_id") == Store.id(u) && (statuses.isEmpty() || (" " + statuses + " ").contains(" " + s(b, "Bookeingstatus") + " "))) {
                out.add(0, bookingItem(b));
            }
        }
        return Store.listReply(out);
    }

    private JsonObject bookingDetail(JsonObject u, String id) {
        JsonObject b = Store.find(bookings, "booking_id", id);
        if (b == null || d(b, "User_id") != Store.id(u)) {
            return fail("NoData", "الحجز غير موجود");
        }
        List<JsonObject> one = new ArrayList<>();
        one.add(bookingItem(b));
        return Store.listReply(one);
    }

    // ---- paying an order by its payment code ----

    /** Any user (an agent for a customer, say) may look up a pending order and get a key to pay it. */
    private JsonObject orderDetail(Store.Req r, JsonObject u) {
        JsonObject b = Store.find(bookings, "OrderKey", r.str("OrderKey").trim());
        if (b == null) {
            return fail("NoData", "رقم السداد غير صحيح");
        }
        if (!s(b, "Bookeingstatus").equals("Pending")) {
            return fail("TransactionExepire", s(b, "Bookeingstatus").equals("PaidDone") ? "تم سداد هذا الطلب مسبقاً" : "انتهت صلاحية هذا الطلب");
        }
        JsonObject owner = st.userById((long) d(b, "User_id"));
        JsonObject reply = ok("", "");
        reply.addProperty("Transaction_id", st.newKey(u, "Order", s(b, "booking_id"), d(b, "TotalAmount")));
        List<JsonObject> one = new ArrayList<>();
        one.add(obj("Order_id", s(b, "booking_id"), "UserType", s(owner, "UserType"), "OrderType", "حجز رحلة باص",
                "NameBooker", s(owner, "UserShownName"), "BookingDate", s(b, "BookingDate"), "BookingTime", s(b, "BookingTime"),
                "TripName", tripName(b), "TotalPassenger", s(b, "TotalPassenger"), "TotalAmount", s(b, "TotalAmount")));
        reply.add("Data", Store.arr(one));
        return reply;
    }

    private JsonObject payOrder(Store.Req r, JsonObject u) {
        JsonObject key = st.key(r.str("TransactionID"), u, "Order");
        JsonObject b = Store.find(bookings, "booking_id", r.str("Order_id"));
        if (key == null || b == null || !s(key, "ref").equals(s(b, "booking_id"))) {
            return fail("TransactionExepire", "انتهت صلاحية العملية، استعلم عن الطلب من جديد");
        }
        if (!s(b, "Bookeingstatus").equals("Pending")) {
            return fail("TransactionExepire", "لم يعد هذا الطلب بانتظار السداد");
        }
        JsonObject wallet = st.wallet(u, r.str("Wallet_id"));
        if (d(wallet, "WalletBalance") < d(b, "TotalAmount")) {
            return fail("NoBlance", "رصيدك غير كافي");
        }
        st.keys.remove(r.str("TransactionID"));
        JsonObject reply = settle(b, u, wallet);
        if (d(b, "User_id") != Store.id(u)) {
            reply.addProperty("Action", "Tassdid");
            reply.addProperty("Message", "تم سداد الطلب رقم " + s(b, "OrderKey") + " بنجاح");
        }
        return reply;
    }

    // ---- ratings ----

    /** "1" while the user has a paid booking with the provider made after the user's last rating of it. */
    private JsonObject ratingDue(Store.Req r, JsonObject u) {
        String provider = r.str("provider_id");
        double lastRating = 0;
        for (JsonObject rating : st.ratings) {
            if (s(rating, "provider_id").equals(provider) && d(rating, "User_id") == Store.id(u)) {
                lastRating = Math.max(lastRating, d(rating, "Rating_id"));
            }
        }
        for (JsonObject b : bookings) {
            Departure dep = departure("tripaction_id", s(b, "tripaction_id"));
            if (d(b, "User_id") == Store.id(u) && s(b, "Bookeingstatus").equals("PaidDone")
                    && s(dep.trip, "provider_id").equals(provider) && d(b, "booking_id") > lastRating) {
                return ok("", "كيف كانت رحلتك مع " + s(st.provider(provider), "ProviderName") + "؟ شاركنا تقييمك");
            }
        }
        return fail("NoRating", "");
    }

    private JsonObject rate(Store.Req r, JsonObject u) {
        if (st.provider(r.str("provider_id")) == null) {
            return fail("WrongData", "المزود غير موجود");
        }
        st.ratings.add(obj("Rating_id", st.nextId(), "provider_id", r.str("provider_id"), "User_id", Store.id(u),
                "UserName", s(u, "UserShownName"), "UserImage", s(u, "UserImage"), "RatingScore", r.str("RatingScore"),
                "RatingContent", r.str("RatingContent"), "RatingDate", Store.today(), "Usertype", s(u, "UserType"),
                "Trip_id", r.str("Trip_id")));
        return ok("", "شكراً لتقييمك");
    }
}
