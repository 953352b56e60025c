/*
 * Stand-in for the app's backend (not the real server), written from the app's callers: car
 * trips (featured, searched, filtered by provider, details), vehicle types, the user's car bookings (seed
 * data only: the app has no route that makes one), car requests and trip orders.
 */
package stubs.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.backend.Store.d;
import static stubs.backend.Store.fail;
import static stubs.backend.Store.ok;
import static stubs.backend.Store.s;

final class Cars {

    private static final String CAR = "VehicleType BookCar_id provider_id tripcar_id ProviderLogo ProviderName SeatCount"
            + " TotalAmount TripName PiadAmount TripNote TripPath OffersAvailable TripRefound CarTripDate TripPiadAmount"
            + " TripNetAmount CarTripTime TripPickUp Bookeingstatus BookingDate BookingTime VechileImage TripPrice";
    private static final String CAR_DETAIL = "BookCar_id tripcar_id ProviderLogo ProviderName VehicleType SeatCount TripName"
            + " TripNote TripPath OffersAvailable TripRefound CarTripDate TripPiadAmount TripNetAmount DriverName TripPickUp"
            + " PassengerName Bookeingstatus DriverAddress Model PassengerAddress Color BookingDate BookingTime PlateNumber"
            + " PassngerMobile DoorNo VechileImage DriverMobile TripPrice OrderKey vehicles_id";

    /** Car requests and trip orders: the same life (made with a Transport key, then listed by status) under other names. */
    private static final class Kind {
        final List<JsonObject> items;
        final String id;
        final String from;
        final String to;
        final String path;
        final String status;
        final String initial;
        final String sent;
        final String shown;

        Kind(List<JsonObject> items, String... names) {
            this.items = items;
            id = names[0];
            from = names[1];
            to = names[2];
            path = names[3];
            status = names[4];
            initial = names[5];
            sent = names[6];
            shown = names[7];
        }
    }

    private final Store st;
    private final List<JsonObject> trips;
    private final List<JsonObject> bookings;

    Cars(Store st, Map<String, Store.Route> m) {
        this.st = st;
        LocalDate today = LocalDate.now();
        trips = Store.list(st.data, "carTrips");
        for (JsonObject t : trips) {
            t.addProperty("CarTripDate", today.plusDays((long) d(t, "day")).toString());
            t.addProperty("TripPath", st.path(s(t, "from"), s(t, "to")));
        }
        bookings = Store.list(st.data, "carBookings");
        for (JsonObject b : bookings) {
            b.addProperty("BookingDate", today.plusDays((long) d(b, "day")).toString());
        }
        Kind requests = new Kind(Store.list(st.data, "carRequests"), "Request_id", "RequestFrom", "RequestTo", "RequestPath",
                "RequestStatus", "Wait", "VehicleName RequestFrom RequestTo RequesterName RequesterMobile RequesterAddress"
                + " RequestDate RequestTime RequestTimeEnd RNumberPassnger RNumberBags RequestNote",
                "Request_id RequesterName RequesterMobile RequesterAddress RequestDate RequestTime RequestTimeEnd VehicleName"
                + " RNumberPassnger RNumberBags RequestPath OfferPrice OfferContent CustomerAgree RequestStatus");
        Kind orders = new Kind(Store.list(st.data, "randomOrders"), "Order_id", "FromPoint", "ToPoint", "OrderPath",
                "OrderStatus", "New", "FavoriteCar FromPoint ToPoint OrderName OrderMobile OrderDate OrderTimeStart OrderTimeEnd OrderNote",
                "Order_id OrderName OrderMobile OrderDate OrderTimeStart OrderTimeEnd OrderNote FavoriteCar OrderPath OrderStatus");
        for (Kind k : new Kind[]{requests, orders}) {
            for (JsonObject o : k.items) {
                o.addProperty(k.path, st.path(s(o, k.from), s(o, k.to)));
            }
        }
        m.put("CarTripsFeatures", r -> Store.listReply(items(true, r)));
        m.put("CarTrips", r -> Store.browse(items(false, r), r, "CarTripDate", "CarTripTime", st.opt("NumViewTripsCar")));
        m.put("TripCarFiltersByProvider", m.get("CarTrips"));
        m.put("GetVehiclesType", r -> Store.listReply(Store.list(st.data, "vehicleTypes")));
        m.put("GetListCarTicketing", st.auth(this::bookingList));
        m.put("GetCarDetailBooking", st.auth(this::bookingDetail));
        m.put("GetDetailCarTrips", this::tripDetail);
        m.put("RequestCar", st.auth((r, u) -> create(requests, r, u)));
        m.put("GetListRequestCar", st.auth((r, u) -> list(requests, r, u)));
        m.put("GetDetailRequestCar", st.auth((r, u) -> detail(requests, r, u)));
        m.put("OrderRandom", st.auth((r, u) -> create(orders, r, u)));
        m.put("GetListRandomOrder", st.auth((r, u) -> list(orders, r, u)));
        m.put("GetDetailRandomOrder", st.auth((r, u) -> detail(orders, r, u)));
    }

    // ---- car trips and car bookings ----

    /** A car trip, with a booking's fields over it when one is given, in the named fields. */
    private JsonObject car(JsonObject trip, JsonObject booking, String fields) {
        JsonObject o = trip.deepCopy();
        JsonObject p = st.provider(s(trip, "provider_id"));
        o.addProperty("ProviderName", s(p, "ProviderName"));
        o.addProperty("ProviderLogo", s(p, "ProviderLogo"));
        o.addProperty("TripName", s(trip, "TripPath"));
        o.addProperty("TotalAmount", s(trip, "TripPrice"));
        o.addProperty("PiadAmount", s(trip, "TripPiadAmount"));
        if (booking != null) {
            for (String f : booking.keySet()) {
                o.add(f, booking.get(f));
            }
        }
        JsonObject out = Store.pick(o, fields);
        if (fields.equals(CAR)) {
            out.addProperty("RatingAverage", st.ratingAverage(s(trip, "provider_id")));
        }
        return out;
    }

    /** Car trips from today on: the featured ones, or those between FromCity and ToCity from Tripdate on, as for buses. */
    private List<JsonObject> items(boolean featured, Store.Req r) {
        String today = LocalDate.now().toString();
        LocalDate date = Store.date(r.str("Tripdate"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : trips) {
            boolean match = featured ? Store.yes(t, "Featured")
                    : (r.num("FromCity") == 0 || r.str("FromCity").equals(s(t, "from")))
                    && (r.num("ToCity") == 0 || r.str("ToCity").equals(s(t, "to")))
                    && (date == null || s(t, "CarTripDate").compareTo(date.toString()) >= 0);
            if (match && s(t, "CarTripDate").compareTo(today) >= 0) {
                out.add(car(t, null, CAR));
            }
        }
        return featured ? out.subList(0, Math.min(out.size(), st.opt("NumViewTripsFeaturCar"))) : out;
    }

    private JsonObject bookingList(Store.Req r, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : bookings) {
            if (d(b, "User_id") == Store.id(u) && s(b, "Bookeingstatus").equals(r.str("Bookeingstatus"))) {
                out.add(car(Store.find(trips, "tripcar_id", s(b, "tripcar_id")), b, CAR));
            }
        }
        return Store.listReply(out);
    }

    private JsonObject bookingDetail(Store.Req r, JsonObject u) {
        JsonObject b = Store.find(bookings, "BookCar_id", r.str("BookCar_id"));
        if (b == null || d(b, "User_id") != Store.id(u)) {
            return fail("NoData", "الحجز غير موجود");
        }
        return tripReply(Store.find(trips, "tripcar_id", s(b, "tripcar_id")), b);
    }

    /** A car trip's details, as a car booking's without the booking. */
    private JsonObject tripDetail(Store.Req r) {
        JsonObject trip = Store.find(trips, "tripcar_id", r.str("tripcar_id"));
        return trip == null ? fail("NoData", "الرحلة غير موجودة") : tripReply(trip, null);
    }

    private JsonObject tripReply(JsonObject trip, JsonObject b) {
        JsonObject o = car(trip, b, CAR_DETAIL);
        o.add("VechileGallery", Store.wrap(trip.getAsJsonArray("Gallery"), "Gallary"));
        o.add("Facilities", trip.get("Facilities").deepCopy());
        o.add("Policy", Store.wrap(trip.getAsJsonArray("Policy"), "Polcy"));
        o.add("ProviderRatingList", st.ratingList(s(trip, "provider_id")));
        List<JsonObject> one = new ArrayList<>();
        one.add(o);
        JsonObject reply = Store.listReply(one);
        reply.addProperty("Transaction_id", "");
        return reply;
    }

    // ---- car requests and trip orders ----

    private JsonObject create(Kind k, Store.Req r, JsonObject u) {
        if (st.key(r.str("TransactionID"), u, "Transport") == null) {
            return fail("TransactionExepire", "انتهت صلاحية العملية، أعد فتح الصفحة");
        }
        if (r.str(k.from).equals(r.str(k.to)) || st.city(r.str(k.from)) == null || st.city(r.str(k.to)) == null) {
            return fail("WrongData", "اختر مدينتين مختلفتين");
        }
        st.keys.remove(r.str("TransactionID"));
        JsonObject o = Store.pick(r.body, k.sent);
        o.addProperty(k.id, String.valueOf(st.nextId()));
        o.addProperty("User_id", Store.id(u));
        o.addProperty(k.path, st.path(r.str(k.from), r.str(k.to)));
        o.addProperty(k.status, k.initial);
        k.items.add(o);
        st.notify(u, "تم استلام طلبك", "طلبك رقم " + s(o, k.id) + " (" + s(o, k.path) + ") قيد المراجعة", k.id);
        return ok("", "تم إرسال طلبك رقم " + s(o, k.id) + " بنجاح، وسيتم التواصل معك قريباً");
    }

    private JsonObject list(Kind k, Store.Req r, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : k.items) {
            if (d(o, "User_id") == Store.id(u) && s(o, k.status).equals(r.str(k.status))) {
                out.add(0, Store.pick(o, k.shown));
            }
        }
        return Store.listReply(out);
    }

    private JsonObject detail(Kind k, Store.Req r, JsonObject u) {
        JsonObject o = Store.find(k.items, k.id, r.str(k.id));
        if (o == null || d(o, "User_id") != Store.id(u)) {
            return fail("NoData", "الطلب غير موجود");
        }
        List<JsonObject> one = new ArrayList<>();
        one.add(Store.pick(o, k.shown));
        return Store.listReply(one);
    }
}
