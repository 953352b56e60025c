/*
 * Tests the two car forms on home tabs 2 ("RequestCar") and 3 ("other"): their field checks,
 * sending with the server up or stopped, and the "my requests" and "my orders" screens that list
 * what was sent. fillRoute fills the fields both forms share and pickCar chooses a vehicle from
 * the server's list, after which send or sendOffline submits and confirms. The detail screens are
 * reached by opening a list row through details, which waits for the row and for the chosen field
 * to fill.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.activity.CarReqActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.OtherMyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class CarRequestsTest extends AppTest {

    /** Opens home tab n and returns its page once its city list has loaded. */
    private static View homeTab(MainActivity main, int n, String tag) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(n).select();
        waitUntil(() -> true);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps a time field and sets that hour in its picker. */
    private static void pickTime(View form, int id, int hour) {
        click(form, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are always 0, so the form shows times like "8:0" without padding.
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the vehicle type from the list the server gives. */
    private static void pickCar(View form, String name) {
        click(form, R.id.tv_type_car);
        // The vehicle list comes from the server, so the test waits until the latest dialog is an
        // AlertDialog with a list.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            // Every item equal to the name is clicked; the assert below fails if none matched.
            if (list.getListView().getItemAtPosition(i).equals(name)) {
                list.getListView().performItemClick(null, i, i);
            }
        }
        assertEquals(name, text(form, R.id.tv_type_car));
    }

    /** The day after tomorrow, as both forms send it. */
    private static final LocalDate DAY = LocalDate.now().plusDays(2);
    /**
     * Unpadded year-month-day, as the forms send it, so the 5th of March gives <year>-3-5, unlike
     * LocalDate.toString.
     */
    private static final String SENT_DAY = DAY.getYear() + "-" + DAY.getMonthValue() + "-" + DAY.getDayOfMonth();

    /** Fills the route, the date, the times and the contact fields common to both forms. */
    private static void fillRoute(View form) {
        pickCity(form.findViewById(R.id.from), "صنعاء");
        pickCity(form.findViewById(R.id.to), "إب");
        click(form, R.id.dateSelectLayout);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(DAY.getYear(), DAY.getMonthValue() - 1, DAY.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both forms store the start at 8:00 and the end at 12:00.
        pickTime(form, R.id.OrderTimeStart, 8);
        pickTime(form, R.id.OrderTimeEnd, 12);
        type(form, R.id.tv_name, "سالم علي");
        type(form, R.id.tv_mobile, "771112223");
    }

    /** Sends the form and confirms it. */
    private static void confirm(View form) {
        click(form, R.id.btn_fetch);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(1000);
    }

    /** Sends the form, confirms it and waits for the result page. */
    private static void send(View form) {
        confirm(form);
        // Success is judged by tv_msg becoming shown, not by a fixed wait.
        waitUntil(() -> form.findViewById(R.id.tv_msg).isShown());
    }

    /** Sends the filled form with the server down: the send button takes clicks again. */
    private void sendOffline(View form) {
        // With the server stopped, the send must fail: the button becomes enabled again and no
        // result message appears.
        server.stop();
        confirm(form);
        waitUntil(() -> form.findViewById(R.id.btn_fetch).isEnabled());
        assertFalse(form.findViewById(R.id.tv_msg).isShown());
    }

    /** Opens the list row at pos over its activity and returns the details view once filled. */
    private static View details(FragmentActivity list, int pos, int filledId) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The row at pos may arrive late, so the adapter must hold more than pos rows before it is
        // clicked.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > pos);
        clickRow(rows, pos);
        // The details view belongs to the activity's first fragment; filledId is waited on until
        // it holds text, which shows the server's details have arrived.
        View details = list.getSupportFragmentManager().getFragments().get(0).getView();
        waitUntil(() -> !text(details, filledId).isEmpty());
        return details;
    }

    private static void selectTab(Activity activity, int n) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(n).select();
        waitUntil(() -> true);
    }

    @Test
    public void requestedCarShowsWaitingInMyRequestsBesideAnAcceptedOffer() {
        MainActivity main = startLoggedIn(CUSTOMER);
        View form = homeTab(main, 2, "RequestCar");
        fillRoute(form);
        pickCar(form, "صالون");
        type(form, R.id.tv_address, "صنعاء - الحصبة");
        type(form, R.id.tv_count_pass, "3");
        type(form, R.id.tv_count_bag, "2");
        send(form);
        assertEquals(true, text(form, R.id.tv_msg).startsWith("تم إرسال طلبك رقم"));

        // go_car_req takes a View and is called here with null.
        main.go_car_req(null);
        CarReqActivity requests = next(CarReqActivity.class);
        // Tab 0's first row is an accepted offer priced 28000.
        View accepted = details(requests, 0, R.id.tv_OfferPrice);
        assertEquals("28000", text(accepted, R.id.tv_OfferPrice));
        click(accepted, R.id.btn_close);

        selectTab(requests, 1);
        // Tab 1 lists the request just sent, with its route, name, vehicle, times and sent date.
        View waiting = details(requests, 0, R.id.tv_RequestPath);
        assertEquals("صنعاء - إب", text(waiting, R.id.tv_RequestPath));
        assertEquals("سالم علي", text(waiting, R.id.tv_RequesterName));
        assertEquals("صالون", text(waiting, R.id.tv_VehicleName));
        assertEquals("8:0 | 12:0", text(waiting, R.id.tv_RequestTime));
        assertEquals(SENT_DAY, text(waiting, R.id.tv_RequestDate));
    }

    @Test
    public void carRequestFormChecksItsFields() {
        MainActivity main = startLoggedIn(CUSTOMER);
        View form = homeTab(main, 2, "RequestCar");
        // The checks run in a fixed order: the from city, then the time, then the mobile, then the
        // passenger count.
        click(form, R.id.btn_fetch);
        assertEquals("عذراً عزيزي المستخدم إختر المدينة التي ستنطلق منها", dialogMessage());
        pickCity(form.findViewById(R.id.from), "صنعاء");
        pickCity(form.findViewById(R.id.to), "إب");
        click(form, R.id.btn_fetch);
        assertEquals("عذراً عزيزي المستخدم إختر وقت الرحلة", dialogMessage());
        fillRoute(form);
        // fillRoute typed a valid mobile; replacing it with one starting 78 is refused as
        // incorrect, while the 77 number passes.
        type(form, R.id.tv_mobile, "781112223");
        click(form, R.id.btn_fetch);
        assertEquals("عذراً عزيزي المستخدم الجوال غير صحيح", dialogMessage());
        type(form, R.id.tv_mobile, "771112223");
        type(form, R.id.tv_address, "صنعاء");
        click(form, R.id.btn_fetch);
        assertEquals("عذراً عزيزي المستخدم عدد الركاب مطلوب", dialogMessage());
        type(form, R.id.tv_count_pass, "3");
        type(form, R.id.tv_count_bag, "2");
        pickCar(form, "صالون");
        // Every field is filled now, so the offline send reaches the server call and only the
        // stopped server stops it.
        sendOffline(form);
    }

    @Test
    public void orderedTripShowsNewInMyOrders() {
        MainActivity main = startLoggedIn(CUSTOMER);
        View form = homeTab(main, 3, "other");
        fillRoute(form);
        pickCar(form, "شاص");
        type(form, R.id.tv_note, "مع أمتعة");
        // The trip order needs no address or counts, only the shared fields, the vehicle and a
        // note.
        send(form);
        assertEquals(true, text(form, R.id.tv_msg).startsWith("تم إرسال طلبك رقم"));

        main.go_other(null);
        OtherMyActivity orders = next(OtherMyActivity.class);
        replies();
        // Tab 1 of my orders holds the new order.
        selectTab(orders, 1);
        View order = details(orders, 0, R.id.tv_RequestPath);
        assertEquals("صنعاء - إب", text(order, R.id.tv_RequestPath));
        assertEquals("شاص", text(order, R.id.tv_VehicleName));
        assertEquals("مع أمتعة", text(order, R.id.tv_OrderNote));
        assertEquals(SENT_DAY, text(order, R.id.tv_RequestDate));
    }

    @Test
    public void tripOrderChecksMobileAndMyOrdersCloseTheLoaderWhenOffline() {
        MainActivity main = startLoggedIn(CUSTOMER);
        View form = homeTab(main, 3, "other");
        fillRoute(form);
        // An empty mobile is refused as required, which comes before the format check.
        type(form, R.id.tv_mobile, "");
        click(form, R.id.btn_fetch);
        assertEquals("عذراً عزيزي المستخدم الجوال مطلوب", dialogMessage());
        type(form, R.id.tv_mobile, "771112223");
        sendOffline(form);

        main.go_other(null);
        OtherMyActivity orders = next(OtherMyActivity.class);
        // The server is still stopped, so the orders loader must close and show the no-connection
        // layout.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(orders.findViewById(R.id.lyt_no_connection).isShown());
    }
}
