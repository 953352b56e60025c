/*
 * Drives the screens for bookings, tickets and car trips against the stub backend and checks their
 * rows, statuses and details. Bookings are made by posting JSON straight to API.php. call builds a
 * body from the logged-in session's IMEI, token and user id, post sends it, and book chains the
 * price request into BookingBus. Every test that books must therefore log in through startLoggedIn
 * first. The screens load these records over the app's own client, so each check on them waits
 * through waitUntil or rows. Car trips are not created here; the backend already holds them.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrivel.goyemen.activity.BookingMyActivity;
import com.zenrivel.goyemen.activity.CarMyActivity;
import com.zenrivel.goyemen.activity.DetailsBookingActivity;
import com.zenrivel.goyemen.activity.DetailsCarBookingActivity;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 20-23: my bookings, my tickets, booking and ticket details, my car trips. */
public class BookingsTest extends AppTest {

    /** The same two POSTs the seat screen sends (price, then BookingBus) for one adult on the given seat of today's first trip. */
    private JsonObject book(String name, int seat) throws Exception {
        // The price request comes first because its TotalPrice and Transaction_id feed the
        // BookingBus request, so the order cannot change. AgeList holds one age, matching the
        // single passenger.
        JsonObject price = post(call("PriceSeatStaionAge", "station_id", "9001", "AgeList", "30,"));
        JsonObject passenger = new JsonObject();
        passenger.addProperty("Seat_Id", String.valueOf(seat));
        passenger.addProperty("PassengerCard", "01010999888");
        passenger.addProperty("GenederPassenger", "Male");
        passenger.addProperty("PassengerName", name);
        passenger.addProperty("PirththDate", "1994-01-01");
        passenger.addProperty("Age", "30");
        passenger.addProperty("PassngerCardType", "IDCard");
        JsonArray list = new JsonArray();
        // The passenger goes in as a serialized string rather than a nested object. ListSeatData
        // is therefore a JSON array of strings, itself sent as one string field, such as an array
        // holding the single string {"Seat_Id":"5",...} for seat 5.
        list.add(passenger.toString());
        JsonObject reply = post(call("BookingBus", "TotalPassenger", "1", "ListSeatData", list.toString(), "Tripid", "1001",
                "station_id", "9001", "tripaction_id", "5001", "TotalAmount", price.get("TotalPrice").getAsString(),
                "OfferCode", "", "DiscountAmount", "", "MobileBooker", "777000111", "TicketSendMethod", "SMS",
                "TransactionID", price.get("Transaction_id").getAsString()));
        // Status "1" is the only accepted reply, and the whole reply is used as the failure
        // message. Callers read Return_id from it as the order key that the screens show.
        assertEquals(reply.toString(), "1", reply.get("Status").getAsString());
        return reply;
    }

    /** A request of the logged-in session, as the app builds it. */
    private static JsonObject call(String route, String... fields) {
        // This reads the session the app keeps after login: MainActivity.token, the first stored
        // user and the device id. It therefore only works after startLoggedIn.
        Context context = RuntimeEnvironment.getApplication();
        JsonObject o = new JsonObject();
        o.addProperty("RouteOpration", route);
        o.addProperty("IMEI", AppUtils.getDeviceID(context));
        o.addProperty("Token", MainActivity.token);
        o.addProperty("User_id", new UserInfo(context).getUsers().get(0).id);
        // fields alternates names and values. For example, call("ExpiredOrder", "OrderKey", k,
        // "TypeOpration", "Dirct") adds OrderKey=k and TypeOpration=Dirct. An odd count throws
        // when fields[i + 1] runs past the end.
        for (int i = 0; i < fields.length; i += 2) {
            o.addProperty(fields[i], fields[i + 1]);
        }
        return o;
    }

    private JsonObject post(JsonObject body) throws Exception {
        // This posts with HttpURLConnection, not the app's OkHttp client, so AppTest.replies does
        // not track it. The call blocks until the reply has been read. An HTTP error status makes
        // getInputStream throw, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "API.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** Waits for the list to show the given number of rows and lays them out. */
    private static RecyclerView rows(View root, int count) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // This waits for an exact count, so a list still loading, or one with extra rows, keeps it
        // waiting until waitUntil times out.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // The list is laid out at 1080 by 1920, so getChildAt(0) is the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void selectTab(View root, int position) {
        TabLayout tabs = root.findViewById(R.id.tabs);
        // Idling after the select lets the tab switch run before anything is checked.
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View fragmentView(MainActivity main, String tag) {
        // The fragment is found by the tag it was added with, such as "booking" for the bookings
        // tab.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        return fragment.getView();
    }

    @Test
    public void myBookingsListBusAndCarBookings() throws Exception {
        MainActivity main = startLoggedIn(CUSTOMER);
        // Seat 5 is booked through the API as the customer. Return_id is the order key that the
        // details screen must come to show.
        String orderKey = book("سعيد علي", 5).get("Return_id").getAsString();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_booking);
        // The idle lets the bottom-navigation switch add the bookings fragment before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        View booking = fragmentView(main, "booking");

        // The first tab holds the bus booking just made, with status Pending.
        View row = rows(booking, 1).getChildAt(0);
        assertEquals("Pending", text(row, R.id.tv_status));
        row.findViewById(R.id.lyt_parent).performClick();
        DetailsBookingActivity details = next(DetailsBookingActivity.class);
        // Details load from the server after the screen opens, so the order key is waited for
        // rather than read at once.
        waitUntil(() -> text(details, R.id.tv_sadad_id).equals(orderKey));
        assertEquals("777000111", text(details, R.id.tv_phone_booker));
        assertEquals("1", text(details, R.id.tv_num));

        // The second tab lists car bookings. The one shown, with id 70000001 and its driver, comes
        // from the backend's own data, not from this test.
        selectTab(booking, 1);
        row = rows(booking, 1).getChildAt(0);
        assertEquals("NoAccept", text(row, R.id.tv_status));
        row.findViewById(R.id.lyt_parent).performClick();
        DetailsCarBookingActivity car = next(DetailsCarBookingActivity.class);
        waitUntil(() -> text(car, R.id.tv_sadad_id).equals("70000001"));
        assertEquals("صالح أحمد", text(car, R.id.tv_name_driver));
    }

    @Test
    public void loggedOutBookingsAskToLogIn() {
        MainActivity main = startApp();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_booking);
        shadowOf(Looper.getMainLooper()).idle();
        View booking = fragmentView(main, "booking");
        // When logged out, the bookings tab shows its lyt_no_connection layout, and the car tab
        // gets no adapter at all.
        assertEquals(View.VISIBLE, booking.findViewById(R.id.lyt_no_connection).getVisibility());
        selectTab(booking, 1);
        assertNull(((RecyclerView) booking.findViewById(R.id.recyclerView)).getAdapter());
        // The login prompt is a Snackbar, and its action button is found in the window by
        // Material's snackbar_action id.
        View action = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("دخول", ((TextView) action).getText().toString());
        action.performClick();
        next(LoginActivity.class);

        // my tickets, opened from the profile tab while logged out, stay empty on both tabs
        main.go_book(null);
        BookingMyActivity tickets = next(BookingMyActivity.class);
        selectTab(tickets.getWindow().getDecorView(), 1);
        assertNull(((RecyclerView) tickets.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void myTicketsSplitConfirmedAndCancelled() throws Exception {
        MainActivity main = startLoggedIn(CUSTOMER);
        // Seat 6 is booked and then expired at once through ExpiredOrder, which gives a cancelled
        // ticket. Seat 7 remains a live booking.
        String cancelled = book("سعيد علي", 6).get("Return_id").getAsString();
        post(call("ExpiredOrder", "OrderKey", cancelled, "TypeOpration", "Dirct"));
        book("منى علي", 7);
        main.go_book(null);
        BookingMyActivity tickets = next(BookingMyActivity.class);
        View confirm = tickets.findViewById(R.id.fram);
        // The first tab ends on its empty layout: neither booking appears among the confirmed
        // tickets.
        waitUntil(() -> confirm.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);

        selectTab(tickets.getWindow().getDecorView(), 1);
        // Only the expired booking appears on the second tab, with status Canceled.
        View row = rows(tickets.findViewById(R.id.fram), 1).getChildAt(0);
        assertEquals("Canceled", text(row, R.id.tv_status));
        row.findViewById(R.id.lyt_parent).performClick();
        DetailsBookingActivity details = next(DetailsBookingActivity.class);
        waitUntil(() -> text(details, R.id.tv_sadad_id).equals(cancelled));
        assertEquals("777000111", text(details, R.id.tv_phone_booker));
    }

    @Test
    public void ticketDetailsShowTheTicketCard() throws Exception {
        // When logged in as AGENT, the one booking shows PaidDone on the first tab.
        MainActivity main = startLoggedIn(AGENT);
        JsonObject paid = book("سعيد علي", 8);
        main.go_book(null);
        BookingMyActivity tickets = next(BookingMyActivity.class);
        View row = rows(tickets.findViewById(R.id.fram), 1).getChildAt(0);
        assertEquals("PaidDone", text(row, R.id.tv_status));
        row.findViewById(R.id.lyt_parent).performClick();

        DetailsBookingActivity details = next(DetailsBookingActivity.class);
        String orderKey = paid.get("Return_id").getAsString();
        RecyclerView passengers = rows(details.getWindow().getDecorView(), 1);
        // The copy button puts the order key on the clipboard.
        details.findViewById(R.id.bt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The QR icon of the single passenger row opens the ticket dialog. Its ticket number is
        // the order key plus "-1", so order key 12345 gives 12345-1.
        click(passengers.getChildAt(0), R.id.iv_qr);
        Dialog ticket = ShadowDialog.getLatestDialog();
        assertTrue(ticket.isShowing());
        assertEquals(orderKey + "-1", text(ticket.findViewById(R.id.screen), R.id.tv_ticket_num));
        assertEquals("سعيد علي", text(ticket.findViewById(R.id.screen), R.id.tv_name));
        assertEquals("8", text(ticket.findViewById(R.id.screen), R.id.tv_num_seat));
        assertNotNull(((ImageView) ticket.findViewById(R.id.iv_qr)).getDrawable());
        ticket.findViewById(R.id.bt_send_sms).performClick();
        // The started intent wraps the text intent under EXTRA_INTENT, and its text must end with
        // the order key.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith(orderKey));
        ticket.findViewById(R.id.bt_snapshot).performClick();
        assertEquals("تم حفظ التذكرة بنجاح في مجلد خاص بالتطبيق", ShadowToast.getTextOfLatestToast());
        // The image is named after the ticket number under go-yemen/tickets in external storage.
        // length() is 0 for a missing file, so this checks that the file exists and is not empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "go-yemen/tickets/" + orderKey + "-1.jpeg").length() > 0);
    }

    @Test
    public void myCarTripsPaidCancelledAndCallingTheDriver() {
        // These trips come from the backend's data: one PaidDone trip on the first tab and one
        // Canceled trip on the second.
        startLoggedIn(CUSTOMER).go_car(null);
        CarMyActivity cars = next(CarMyActivity.class);
        View row = rows(cars.findViewById(R.id.fram), 1).getChildAt(0);
        assertEquals("PaidDone", text(row, R.id.tv_status));

        selectTab(cars.getWindow().getDecorView(), 1);
        row = rows(cars.findViewById(R.id.fram), 1).getChildAt(0);
        assertEquals("Canceled", text(row, R.id.tv_status));
        row.findViewById(R.id.lyt_parent).performClick();
        DetailsCarBookingActivity details = next(DetailsCarBookingActivity.class);
        waitUntil(() -> text(details, R.id.tv_sadad_id).equals("70000003"));

        // For this trip, the first call icon answers with a toast instead of dialling. peekStarted
        // is null because next() has already consumed every earlier start.
        click(details.getWindow().getDecorView(), R.id.iv_call);
        assertEquals("الرقم غير مدعوم", ShadowToast.getTextOfLatestToast());
        assertNull(peekStarted());
        click(details.getWindow().getDecorView(), R.id.iv_call2);
        // The second icon opens the dialler with ACTION_DIAL rather than placing the call
        // directly.
        Intent dial = peekStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:771234567", dial.getDataString());
    }
}
