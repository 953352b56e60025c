/*
 * Drives the app's main activity under Robolectric through the bus-trip flow: searching two
 * cities, sorting, filtering and paging results, booking seats by map or by count, getting a
 * payment code or a wallet ticket, and rating the provider afterwards. Each test first stores the
 * started activity in main and then chains the private step helpers at the bottom. home waits for
 * the search page, search picks two cities and returns the list tagged "booking", openTrip goes
 * home and opens a result row, and trip waits for the SeatBookingFragment in R.id.fram. Screens
 * fill only after time passes and the server answers, so helpers pair later with replies, and the
 * order of those calls matters.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.activity.BookingMyActivity;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.fragment.BusListFragment;
import com.zenrivel.goyemen.fragment.HomeFragment;
import com.zenrivel.goyemen.fragment.SeatBookingFragment;
import com.zenrivel.goyemen.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;

import stubs.backend.BackendServer;

/** Jobs 9-13: search bus trips, browse the results, book seats, after booking, rate the provider. */
public class BusTripsTest extends AppTest {

    /**
     * Set as the first step of every test; every helper reads it, so no helper may run before
     * startApp or startLoggedIn.
     */
    private MainActivity main;

    @Test
    public void searchOpensTheTripsOfTheChosenRoute() {
        main = startApp();
        View search = home();
        // After home() has waited 1600 ms and taken the replies, the search page holds 5 featured
        // trips and 2 offers.
        assertEquals(5, ((RecyclerView) search.findViewById(R.id.recyclerView_bus)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.recyclerView_offers)).getAdapter().getItemCount());
        pickCity(search.findViewById(R.id.from), "صنعاء");
        pickCity(search.findViewById(R.id.to), "عدن");
        // swap exchanges the two picks: from held Sanaa and to held Aden, so afterwards they read
        // the reverse.
        click(search, R.id.swap);
        assertEquals("عدن", text(search, R.id.from));
        assertEquals("صنعاء", text(search, R.id.to));
        LocalDate day = LocalDate.now().plusDays(2);
        click(search, R.id.dateSelectLayout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the test subtracts one from LocalDate's
        // one-based month; day is two days on.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's posted callbacks, so the date field is updated
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The search field shows day-month-year without zero padding, so the 5th of March reads
        // 5-3-<year>.
        assertEquals(day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear(), text(search, R.id.date));
        click(search, R.id.btn_fetch);
        later(1500);
        View list = results("booking");
        // The route's trips arrive as one page of ten, shown as "(10)".
        assertEquals("(10)", text(list, R.id.tv_count));
        View first = row(list.findViewById(R.id.recyclerView_bus), 0);
        assertEquals("عدن", text(first, R.id.tv_from_city));
        assertEquals("صنعاء", text(first, R.id.tv_to_city));
        // Result rows show the ISO form that LocalDate.toString gives, unlike the search field's
        // unpadded form.
        assertEquals(day.toString(), text(first, R.id.tv_date));
    }

    @Test
    public void searchRefusesOneCityForBothEndsAndTomorrowListsFromTomorrow() {
        main = startApp();
        View search = home();
        pickCity(search.findViewById(R.id.from), "صنعاء");
        pickCity(search.findViewById(R.id.to), "عدن");
        click(search, R.id.btn_fetch);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // The tab changed before the 1500 ms had passed, so the answer that arrives must not open
        // a results list over the other tab.
        later(1500);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("booking"));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();

        // Reselecting tab 0 rebuilds the search page with both cities at their placeholder, so the
        // next fetch compares two unpicked cities and is refused as the same city.
        search = home();
        click(search, R.id.btn_fetch);
        later(1500);
        assertTrue(dialogMessage().contains("إختر مدينة مختلفة"));
        assertEquals("إختر المدينة", text(search, R.id.from));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("booking"));
        pickCity(search.findViewById(R.id.from), "صنعاء");
        // Choosing the from city as the to city three times in a row shows the warning each time
        // and leaves to at its placeholder.
        for (int i = 0; i < 3; i++) {
            pickCity(search.findViewById(R.id.to), "صنعاء");
            assertTrue(dialogMessage().contains("إختر مدينة مختلفة"));
        }
        assertEquals("إختر المدينة", text(search, R.id.to));

        pickCity(search.findViewById(R.id.from), "عدن");
        pickCity(search.findViewById(R.id.to), "صنعاء");
        assertEquals("صنعاء", text(search, R.id.to));
        // Tomoro searches at once for tomorrow, without btn_fetch, so the first row is dated
        // tomorrow.
        click(search, R.id.Tomoro);
        View list = results("booking");
        assertEquals(LocalDate.now().plusDays(1).toString(), text(row(list.findViewById(R.id.recyclerView_bus), 0), R.id.tv_date));

        // search is the home page, so this row comes from its featured trips; opening one as a
        // guest starts LoginActivity instead of the trip.
        clickRow(((RecyclerView) search.findViewById(R.id.recyclerView_bus)), 0);
        assertEquals(LoginActivity.class.getName(), peekStarted().getComponent().getClassName());
    }

    @Test
    public void resultsSortFilterPageAndComeBackFromATrip() {
        main = startLoggedIn(CUSTOMER);
        View list = search("صنعاء", "عدن");
        RecyclerView trips = list.findViewById(R.id.recyclerView_bus);
        // With no sort applied, the first row costs 9000.
        assertEquals("9000", text(row(trips, 0), R.id.tv_price));
        // the rated trip's row, recycled for the unrated one's, shows no stars
        RecyclerView.ViewHolder holder = trips.findViewHolderForAdapterPosition(1);
        // Row 1 is the rated trip and starts at 3.5 stars; binding its holder to the unrated row 0
        // must reset the bar to 0.
        RatingBar stars = holder.itemView.findViewById(R.id.rb_vote);
        assertEquals(3.5f, stars.getRating(), 0);
        trips.getAdapter().bindViewHolder(holder, 0);
        assertEquals(0f, stars.getRating(), 0);
        // Binding back to position 1 restores the row that the filter steps below read.
        trips.getAdapter().bindViewHolder(holder, 1);
        click(list, R.id.bt_filter);
        // The filter panel loads its providers, so it gets 1000 ms and then the replies.
        later(1000);
        replies();
        // Two taps on the price sort, with both providers checked, order the rows 12000 then
        // 10000.
        click(list, R.id.btn_filter_price);
        click(list, R.id.btn_filter_price);
        RecyclerView providers = list.findViewById(R.id.recyclerView);
        click(row(providers, 0), R.id.profider);
        click(row(providers, 1), R.id.profider);
        click(list, R.id.btn_apply);
        replies();
        assertEquals("12000", text(row(trips, 0), R.id.tv_price));
        assertEquals("10000", text(row(trips, 1), R.id.tv_price));
        // The third row after this sort is tomorrow's trip.
        assertEquals(LocalDate.now().plusDays(1).toString(), text(row(trips, 2), R.id.tv_date));
        click(list, R.id.bt_filter);
        // A third tap on the price sort puts the 10000 trip dated today first.
        click(list, R.id.btn_filter_price);
        click(list, R.id.btn_apply);
        replies();
        assertEquals("10000", text(row(trips, 0), R.id.tv_price));
        assertEquals(LocalDate.now().toString(), text(row(trips, 0), R.id.tv_date));

        // btn_more loads the next page: the count stays "(10)" and the first row moves to three
        // days on.
        click(list, R.id.btn_more);
        replies();
        assertEquals("(10)", text(list, R.id.tv_count));
        assertEquals(LocalDate.now().plusDays(3).toString(), text(row(trips, 0), R.id.tv_date));

        clickRow(trips, 0);
        View trip = trip();
        assertEquals("صنعاء", text(trip, R.id.tv_from_city));
        // Back from a trip returns to a list tagged "go", not "booking", and every row still ends
        // at Aden, so the route is kept.
        click(trip, R.id.bt_back);
        View back = results("go");
        RecyclerView again = back.findViewById(R.id.recyclerView_bus);
        for (int i = 0; i < again.getAdapter().getItemCount(); i++) {
            assertEquals("عدن", text(row(again, i), R.id.tv_to_city));
        }
    }

    @Test
    public void customerBooksSeatsOnTheMapAndGetsAPaymentCode() {
        main = startLoggedIn(CUSTOMER);
        // Row 1 opens in seat-map mode, so seats are chosen on recycler_seat rather than by count.
        View trip = openTrip(1);
        // Going on with no seat chosen is refused with a message.
        click(trip, R.id.bt_next);
        assertTrue(dialogMessage().contains("حدد المقعد"));
        pickSeats(trip, 2);
        // on a slow link the seat's check, then its release, answers after the map's recount
        tapAnsweredLate(trip, 3);
        // Seats 2 and 3 are held, and each costs 10000, so the total reads 2 × 10000 = 20000.0.
        assertEquals("2", text(trip, R.id.tv_count));
        assertEquals("20000.0", text(trip, R.id.tv_totle));
        // A second late-answered tap on seat 3 gives it back, leaving one seat.
        tapAnsweredLate(trip, 3);
        assertEquals("1", text(trip, R.id.tv_count));
        // Seats 3 and 4 are added to seat 2, giving three seats.
        pickSeats(trip, 3, 4);
        // the app goes to the background and comes back: the map keeps the held seats
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // stop, restart, then start is the order Android uses when an activity comes back from the
        // background; the 1900 ms wait matches trip()'s reload of the map.
        host.callActivityOnStop(main);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        later(1900);
        replies();
        assertTrue(row(trip.findViewById(R.id.recycler_seat), 2).findViewById(R.id.img_seat).isSelected());
        assertEquals("3", text(trip, R.id.tv_count));
        // Three seats at 10000 each give 30000.0.
        assertEquals("30000.0", text(trip, R.id.tv_totle));
        click(trip, R.id.bt_next);
        // Two passengers share one name, so bt_next3 is refused with the equal-names message after
        // the 600 ms wait.
        passengers(trip, "771234567", "علي صالح", "علي صالح", "عمر أحمد");
        click(trip, R.id.bt_next3);
        later(600);
        assertTrue(dialogMessage().contains("اسمين متطابقين"));
        RecyclerView forms = trip.findViewById(R.id.recycler_data);
        // The second form is set to female and the first one renamed, which removes the duplicate.
        click(row(forms, 1), R.id.rb_femle);
        type(row(forms, 0), R.id.et_name, "سالم أحمد");
        // the first form, bound to the second passenger, shows that passenger and saves only its entry
        RecyclerView.ViewHolder holder = forms.findViewHolderForAdapterPosition(0);
        // The holder of form 0 is rebound to passenger 1, so it must show that passenger's name
        // and female choice and keep edits to that entry.
        forms.getAdapter().bindViewHolder(holder, 1);
        assertEquals("علي صالح", text(holder.itemView, R.id.et_name));
        assertTrue(((RadioButton) holder.itemView.findViewById(R.id.rb_femle)).isChecked());
        type(holder.itemView, R.id.et_name, "علي سالم");
        // Rebinding to position 0 shows the first passenger's own entry again, proving the edit
        // above went only to passenger 1.
        forms.getAdapter().bindViewHolder(holder, 0);
        assertEquals("سالم أحمد", text(holder.itemView, R.id.et_name));
        click(trip, R.id.bt_next3);
        later(600);
        replies();
        // Three seats at 10000 each give a review total of 30000.
        assertEquals("30000", text(trip, R.id.tv_totle_price));
        RecyclerView review = trip.findViewById(R.id.recycler_info);
        // The review rows keep the entered gender and the renamed second passenger.
        assertEquals("ذكر", text(row(review, 0), R.id.tv_gander));
        assertEquals("انثى", text(row(review, 1), R.id.tv_gander));
        assertEquals("علي سالم", text(row(review, 1), R.id.name));
        type(trip, R.id.et_code, "SAVE10");
        click(trip, R.id.btn_active_code);
        replies();
        // SAVE10 takes ten percent off: 30000 × 0.9 = 27000.0.
        assertEquals("27000.0", text(trip, R.id.tv_totle_price_after));
        // No ProgressDialog stays showing once the code's reply has been handled.
        assertFalse(loaderShowing());
        click(trip, R.id.bt_next4);
        confirm();
        replies();
        // The confirmed booking's message shows the discounted 27000, and its payment code has 8
        // characters.
        assertTrue(text(trip, R.id.tv_msg).contains("27000"));
        assertEquals(8, text(trip, R.id.tv_sadad_id).length());
        later(1000);
        // The payment timer starts at thirty minutes, so after one second it reads 00:29 plus
        // seconds.
        assertTrue(text(trip, R.id.tv_timer).startsWith("00:29:"));

        click(trip, R.id.go_back_list);
        RecyclerView bookings = main.getSupportFragmentManager().findFragmentByTag("booking").getView().findViewById(R.id.recyclerView);
        // go_back_list opens the bookings list tagged "booking", which fills only after the server
        // answers, hence the wait for exactly one row.
        waitUntil(() -> bookings.getAdapter() != null && bookings.getAdapter().getItemCount() == 1);
        assertEquals("Pending", text(row(bookings, 0), R.id.tv_status));
        goHome();
        View list = search("صنعاء", "عدن");
        // The booked trip's row now shows 27 free seats.
        assertEquals("27", text(row(list.findViewById(R.id.recyclerView_bus), 1), R.id.tv_number_seat));

        // a seat held longer than TimeSelectSeat minutes is given back and the user leaves the map
        trip = openTrip(1);
        pickSeats(trip, 6);
        // Ten minutes with seat 6 held and nothing sent passes the hold limit.
        later(10 * 60000);
        replies();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fram) instanceof BusListFragment);

        // an unpaid booking cancelled after its seat hold has timed out gives its seats back
        trip = openTrip(1);
        pickSeats(trip, 6);
        review(trip, "771234567", "سعيد علي");
        click(trip, R.id.bt_next4);
        confirm();
        replies();
        // The unpaid booking is left past the hold time before cancelling, and the seat count
        // below must return to 27.
        later(10 * 60000);
        replies();
        click(trip, R.id.bt_cancel);
        confirm();
        replies();
        goHome();
        assertEquals("27", text(row(search("صنعاء", "عدن").findViewById(R.id.recyclerView_bus), 1), R.id.tv_number_seat));
    }

    @Test
    public void customerBookingInSeatCountModeChecksInputAndCancelsTheUnpaidBooking() {
        main = startLoggedIn(CUSTOMER);
        View trip = openTrip(0);
        // A count of 0 is refused as needing a larger number.
        type(trip, R.id.et_count, "0");
        click(trip, R.id.bt_next);
        assertTrue(dialogMessage().contains("أكبر من ذلك"));
        type(trip, R.id.et_count, "1");
        click(trip, R.id.btn_add);
        // Count 1 plus one tap on btn_add gives two seats at this row's price of 9000: 2 × 9000 =
        // 18000.0.
        assertEquals("18000.0", text(trip, R.id.tv_totle));
        click(trip, R.id.bt_next);
        // An eight-digit phone is refused as too short; the nine-digit 661 number is then refused
        // as not supported.
        type(trip, R.id.et_phone_booker, "66123456");
        click(trip, R.id.bt_next2);
        assertTrue(dialogMessage().contains("الحقل أكبر"));
        type(trip, R.id.et_phone_booker, "661234567");
        click(trip, R.id.bt_next2);
        assertTrue(dialogMessage().contains("غير مدعوم"));
        passengers(trip, "733333333", "علي صالح", "سالم أحمد");
        // a new ID type empties the number, which no longer counts; a new birth date gives a new age
        RecyclerView forms = trip.findViewById(R.id.recycler_data);
        // Picking ID type item 1 empties the number already typed, so bt_next3 is refused until a
        // number is typed again.
        click(row(forms, 0), R.id.et_type_outh);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        click(trip, R.id.bt_next3);
        assertTrue(dialogMessage().contains("جميع الحقول مطلوبة"));
        type(row(forms, 0), R.id.et_num_outh, "01234567");
        // A new birth date for the second passenger must reach the review as the age
        // AppUtils.getAge gives.
        type(row(forms, 1), R.id.et_birth_date, "2015-05-01");
        click(trip, R.id.bt_next3);
        later(600);
        replies();
        assertEquals(AppUtils.getAge("2015-05-01"), text(row(trip.findViewById(R.id.recycler_info), 1), R.id.age));
        click(trip, R.id.bt_next4);
        confirm();
        replies();
        String code = text(trip, R.id.tv_sadad_id);
        // bt_copy2 puts the payment code shown in tv_sadad_id on the clipboard.
        click(trip, R.id.bt_copy2);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Cancelling the unpaid booking returns to the list tagged "go", and row 0 shows 40 free
        // seats again.
        click(trip, R.id.bt_cancel);
        confirm();
        results("go");
        goHome();
        assertEquals("40", text(row(search("صنعاء", "عدن").findViewById(R.id.recyclerView_bus), 0), R.id.tv_number_seat));
    }

    @Test
    public void agentPaysFromTheWalletSavesTheTicketAndGoesToTickets() {
        // An agent pays from the wallet, so there is no payment-code step.
        main = startLoggedIn(AGENT);
        View trip = openTrip(0);
        click(trip, R.id.btn_add);
        review(trip, "731234567", "علي صالح");
        click(trip, R.id.bt_next4);
        replies();
        // Paying for trip 0 is refused with the permission message.
        assertTrue(dialogMessage().contains("لا تملك صلاحية"));

        trip = openTrip(2);
        // Trip 2 uses the seat map; one seat there costs 12000, the amount the ticket shows.
        pickSeats(trip, 0);
        review(trip, "731234567", "علي صالح");
        click(trip, R.id.bt_next4);
        replies();
        confirm();
        replies();
        String ticket = text(trip, R.id.tv_Return_id);
        assertEquals("12000", text(trip, R.id.tv_trans_amount));
        click(trip, R.id.bt_copy);
        assertEquals("تم نسخ الرقم بنجاح", ShadowToast.getTextOfLatestToast());
        // The snapshot is written under external storage in go-yemen/tickets, named by the ticket
        // id read from the screen.
        File saved = new File(Environment.getExternalStorageDirectory(), "go-yemen/tickets/" + ticket + ".jpeg");
        click(trip, R.id.bt_snapshot);
        assertTrue(saved.length() > 0);
        click(trip, R.id.bt_share);
        // Sharing goes through a chooser whose inner intent carries a content URI, not a file URI.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        click(trip, R.id.go_back_list);
        // go_back_list leads the agent to BookingMyActivity.
        next(BookingMyActivity.class);
    }

    @Test
    public void aPaidTripsProviderIsRatedOnTheNextVisit() {
        main = startLoggedIn(AGENT);
        View trip = openTrip(2);
        // Seat 5 is paid so that the next visit to trip 2 asks for a rating.
        pickSeats(trip, 5);
        review(trip, "731234567", "علي صالح");
        click(trip, R.id.bt_next4);
        replies();
        confirm();
        replies();

        // Reopening the paid trip shows the rating dialog naming the provider.
        openTrip(2);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) rating.findViewById(R.id.tv_msg)).getText().toString().contains("النقل السريع"));
        ((RatingBar) rating.findViewById(R.id.rt_reat)).setRating(4);
        ((TextView) rating.findViewById(R.id.et_note)).setText("رحلة مريحة");
        rating.findViewById(R.id.btn_save).performClick();
        replies();
        // Saving sends the four stars and note and closes the dialog.
        assertFalse(rating.isShowing());

        trip = openTrip(2);
        click(trip, R.id.btn_more2);
        later(500);
        RecyclerView ratings = ShadowDialog.getLatestDialog().findViewById(R.id.rat);
        // The provider's ratings now count 3, with the new note last at position 2.
        assertEquals(3, ratings.getAdapter().getItemCount());
        assertEquals("رحلة مريحة", text(row(ratings, 2), R.id.tv_contact));
    }

    // ---- the user's steps ----

    /** The search page of home tab 0 once its cities, offers and featured trips have arrived. */
    private View home() {
        // The 1600 ms wait and the replies let the cities, offers and featured trips arrive before
        // the page tagged "bus" is read.
        later(1600);
        replies();
        return main.getSupportFragmentManager().findFragmentByTag("bus").getView();
    }

    /** From home, searches today's trips between the cities at those places of the city list. */
    private View search(String from, String to) {
        // Both cities are picked on a freshly waited home page, and fetch then waits 1500 ms for
        // the list.
        View search = home();
        pickCity(search.findViewById(R.id.from), from);
        pickCity(search.findViewById(R.id.to), to);
        click(search, R.id.btn_fetch);
        later(1500);
        return results("booking");
    }

    private View results(String tag) {
        // The replies come before the lookup so that a list built from the server's answer is
        // already attached.
        replies();
        Fragment list = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(list instanceof BusListFragment);
        return list.getView();
    }

    /** Searches Sanaa to Aden and opens the trip in that row; seat maps are loaded. */
    private View openTrip(int pos) {
        // goHome runs first, so openTrip works from any screen, including a trip or a result list.
        goHome();
        clickRow(search("صنعاء", "عدن").findViewById(R.id.recyclerView_bus), pos);
        return trip();
    }

    /** Back to home as the app itself goes there from a trip (SeatBookingFragment.openHomeFragment). */
    private void goHome() {
        // The replace is committed asynchronously, so the looper is idled to make HomeFragment
        // current before anything reads it.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fram, HomeFragment.newInstance(), "home").commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private View trip() {
        // Idling commits the trip fragment; then replies, 1900 ms and replies again let its seat
        // map load and refresh.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment trip = main.getSupportFragmentManager().findFragmentById(R.id.fram);
        assertTrue(trip instanceof SeatBookingFragment);
        replies();
        later(1900);
        replies();
        return trip.getView();
    }

    /** Taps the seats at these places of the map, each answered before the next. */
    private void pickSeats(View trip, int... seats) {
        for (int seat : seats) {
            // Each tap is answered and the map's 2200 ms recount passes before the next seat, so
            // no two requests overlap.
            click(row(trip.findViewById(R.id.recycler_seat), seat), R.id.img_seat);
            replies();
            later(2200);
        }
    }

    /** Taps the seat at this place while the server is held past the map's 2200 ms recount, then lets it answer. */
    private void tapAnsweredLate(View trip, int seat) {
        try {
            // store is private, so it is reached by reflection on the server held in the inherited
            // server field.
            Field store = BackendServer.class.getDeclaredField("store");
            store.setAccessible(true);
            // While this thread holds the store object's monitor, any server code that locks the
            // same object waits, so the tap and the 2200 ms pass before it can answer.
            synchronized (store.get(server)) {
                click(row(trip.findViewById(R.id.recycler_seat), seat), R.id.img_seat);
                later(2200);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so the test fails without the helper
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
        // The monitor is released first, and then the held answers are taken.
        replies();
    }

    /** Types the booker's phone, goes on and fills one passenger form per name. */
    private void passengers(View trip, String phone, String... names) {
        type(trip, R.id.et_phone_booker, phone);
        click(trip, R.id.bt_next2);
        RecyclerView forms = trip.findViewById(R.id.recycler_data);
        for (int i = 0; i < names.length; i++) {
            View form = row(forms, i);
            type(form, R.id.et_name, names[i]);
            type(form, R.id.et_birth_date, "1990-05-01");
            click(form, R.id.et_type_outh);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            type(form, R.id.et_num_outh, "0101234567" + i);
        }
    }

    /** From the seats, fills the passenger forms and waits for the priced review page. */
    private void review(View trip, String phone, String... names) {
        click(trip, R.id.bt_next);
        passengers(trip, phone, names);
        click(trip, R.id.bt_next3);
        // The priced review waits 600 ms and then takes the server's replies.
        later(600);
        replies();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- reading the screen ----

    private static boolean loaderShowing() {
        // Only ProgressDialogs count, and only those still showing; other dialogs are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
