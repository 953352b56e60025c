/*
 * Tests bill payment against the backend server: the hub fragment's balance and wallet choice, and
 * each network's screen with its query, top-up, packages and input checks. It also covers the ADSL
 * and fixed-line screens reached from the More tab, the payment history, and paying a bus booking
 * by its code. Replies arrive asynchronously, so the helpers wait for lists, dialogs and texts to
 * fill instead of assuming timing. latest() leaves out the ProgressDialog loader, so the helpers
 * reach the sheet or message the app shows. Most tests start from the customer's 50000.0 balance
 * and use balanceIs to check it fell by the amounts paid.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.ProcessActivity;
import com.zenrivel.goyemen.activity.ResultActivity;
import com.zenrivel.goyemen.activity.SadadActivity;
import com.zenrivel.goyemen.activity.SadadAdslActivity;
import com.zenrivel.goyemen.activity.SadadMTNActivity;
import com.zenrivel.goyemen.activity.SadadMobileActivity;
import com.zenrivel.goyemen.activity.SadadSabaActivity;
import com.zenrivel.goyemen.activity.SadadTelActivity;
import com.zenrivel.goyemen.fragment.SadadFragment;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Bill payment ("Sadad"): the hub, each network's screen, pay by code and the history. */
public class SadadTest extends AppTest {

    /**
     * Selects the tab and idles so the fragment transaction runs. It then waits for the balance
     * text, so callers get a hub that has loaded.
     */
    private static SadadFragment openHub(MainActivity main) {
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_sadad);
        shadowOf(Looper.getMainLooper()).idle();
        SadadFragment hub = (SadadFragment) main.getSupportFragmentManager().findFragmentByTag("sadad");
        waitUntil(() -> ((TextView) hub.getView().findViewById(R.id.tv_balance)).getText().length() > 0);
        return hub;
    }

    /** Taps a network's tile on the hub and brings up the screen it opens, once its services load. */
    private static <T extends Activity> T openNetwork(SadadFragment hub, int tile, Class<T> type) {
        click(hub.getView(), tile);
        T screen = next(type);
        // The service list is filled by a reply, so its adapter being set marks the screen ready.
        waitUntil(() -> ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter() != null);
        return screen;
    }

    /** Taps an entry of the More tab, as a user reaches the ADSL and fixed-line screens from the main menu. */
    private static void fromMoreTab(MainActivity main, String entry) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        // Idled so the More tab's views are attached before clickText searches the window for the
        // entry.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(main.getWindow().getDecorView(), entry);
    }

    private static void tap(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static Dialog latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and is not the ProgressDialog loader counts; anything else
        // gives null, so the waits below skip past the loader.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** The message of the dialog the app shows next (the loader aside). */
    private static String shown() {
        // Waits until a dialog other than the loader is up and has an android.R.id.message view.
        waitUntil(() -> latest() != null && latest().findViewById(android.R.id.message) != null);
        String message = ((TextView) latest().findViewById(android.R.id.message)).getText().toString();
        // Dismissing the dialog makes the next shown() wait for a new dialog instead of rereading
        // this one.
        latest().dismiss();
        return message;
    }

    /** Taps a button of the sheet or dialog the app shows. */
    private static void tapSheet(int id) {
        // Waits for a dialog that contains the button, since each sheet appears only after the
        // step before it completes.
        waitUntil(() -> latest() != null && latest().findViewById(id) != null);
        click(latest().getWindow().getDecorView(), id);
    }

    /** The payment screen closed on the server's success and the result screen says so. */
    private static void succeeded() {
        // next(ResultActivity) also checks that the payment screen launched the result screen.
        assertEquals("تهانينا تمت العملية بنجاح", text(next(ResultActivity.class), R.id.tv_msg));
    }

    /** The hub's wallet button reloads the balance: it is now this. */
    private static void balanceIs(SadadFragment hub, String balance) {
        click(hub.getView(), R.id.iv_wallet);
        // The wallet button triggers a fresh fetch, so the text is awaited until it matches rather
        // than read at once.
        waitUntil(() -> text(hub.getView(), R.id.tv_balance).equals(balance));
    }

    /** Taps a package of the list, one of the package sheet's two subscribe buttons, then confirms. */
    private static void subscribe(RecyclerView packages, int position, int button) {
        // Tapping the row opens the package sheet, and button picks which of its subscribe buttons
        // to press (btn_accept or btn_accept2 in these tests). btn_accept on the next sheet then
        // confirms.
        listed(packages, position).performClick();
        tapSheet(button);
        tapSheet(R.id.btn_accept);
        succeeded();
    }

    /** The row at this position of a list, once the reply that fills the list has come. */
    private static View listed(RecyclerView list, int position) {
        // Waits until the list holds more than position rows, so row() never indexes past what the
        // reply filled.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        return row(list, position);
    }

    /**
     * As the tests use it, child 1 of tg_type shows the prepaid package list and child 0 the
     * postpaid one. The idle lets the switch apply before the list is read.
     */
    private static void toggle(Activity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.tg_type)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a request to the backend as the app does, from the app's session. */
    private JsonObject post(Activity app, String route, Object... fields) throws Exception {
        Map<String, Object> body = new HashMap<>();
        // Uses the same envelope the app sends, with the route name, device id, session token and
        // user id, so the backend takes the request as coming from the logged-in app.
        body.put("RouteOpration", route);
        body.put("IMEI", AppUtils.getDeviceID(app));
        body.put("Token", MainActivity.token);
        body.put("User_id", MainActivity.id);
        // fields are read as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a name that is not a String throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        // Posts the JSON body to API.php under the server's base URL.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "API.php").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        // The reply is parsed as a single JsonObject; an HTTP error status makes getInputStream
        // throw and fails the test.
        return new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    @Test
    public void hubShowsBalanceAndOpensANetworkWithTheChosenWallet() {
        MainActivity main = startLoggedIn(AGENT);
        // Set on the static options after login and before the hub opens, so the hub builds its
        // wallet spinner.
        MainActivity.options.ActivationMultiWallet = "Yes";
        SadadFragment hub = openHub(main);
        assertEquals("100000.0", text(hub.getView(), R.id.tv_balance));
        Spinner wallets = hub.getView().findViewById(R.id.accounts);
        // Index 1 is the second wallet, whose balance of 20000.0 then shows on the hub.
        wallets.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20000.0", text(hub.getView(), R.id.tv_balance));
        SadadMTNActivity mtn = openNetwork(hub, R.id.ll_mtn, SadadMTNActivity.class);
        assertEquals("الرصيد الحالي: 20000.0", text(mtn, R.id.tv_balance));
        // The network screen carries the wallet chosen on the hub, both its balance and its name.
        assertEquals(wallets.getSelectedItem(), text(mtn, R.id.account));
    }

    @Test
    public void hubLoadsNothingWithoutLoginOrWhenSadadIsOff() {
        MainActivity main = startApp();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_sadad);
        // A guest tapping the hub is sent to LoginActivity.
        next(LoginActivity.class);
        // Switching away first makes the next selection a real change, so the hub is shown again
        // with Sadad now off.
        nav.setSelectedItemId(R.id.navigation_more);
        MainActivity.options.ActivationSadad = "No";
        nav.setSelectedItemId(R.id.navigation_sadad);
        shadowOf(Looper.getMainLooper()).idle();
        SadadFragment hub = (SadadFragment) main.getSupportFragmentManager().findFragmentByTag("sadad");
        // With Sadad off, the hub has no balance view and starts no activity.
        assertNull(hub.getView().findViewById(R.id.tv_balance));
        assertNull(peekStarted());
    }

    @Test
    public void yemenMobileQueryThenTopUpLowersTheBalance() {
        SadadFragment hub = openHub(startLoggedIn(CUSTOMER));
        SadadMobileActivity ym = openNetwork(hub, R.id.ll_ym, SadadMobileActivity.class);
        type(ym, R.id.et_number, "771234567");
        tap(ym, R.id.btn_qry);
        waitUntil(() -> !text(ym, R.id.tv_balance_sub).isEmpty());
        // The query fills the subscriber's balance and line type from the reply.
        assertEquals("1200", text(ym, R.id.tv_balance_sub));
        assertEquals("دفع مسبق", text(ym, R.id.tv_card));
        type(ym, R.id.et_balenc, "1000");
        tap(ym, R.id.btn_sadad);
        tapSheet(R.id.btn_accept);
        succeeded();
        // 50000.0 less the 1000 top-up leaves 49000.0, and a reopened screen shows the same
        // figure.
        balanceIs(hub, "49000.0");
        SadadMobileActivity again = openNetwork(hub, R.id.ll_ym, SadadMobileActivity.class);
        assertEquals("الرصيد الحالي: 49000.0", text(again, R.id.tv_balance));
    }

    @Test
    public void yemenMobileServiceListFailureOffersARetry() {
        SadadFragment hub = openHub(startLoggedIn(CUSTOMER));
        // Pointing Urls.URL at an unreachable port makes the service list request fail, so the
        // screen offers a retry sheet.
        Urls.URL = "http://127.0.0.1:1/";
        click(hub.getView(), R.id.ll_ym);
        SadadMobileActivity ym = next(SadadMobileActivity.class);
        // Restored before the retry tap, so the retried request reaches the server and fills the
        // list.
        Urls.URL = server.url();
        tapSheet(R.id.btn_fetch);
        later(1000);
        waitUntil(() -> ((RecyclerView) ym.findViewById(R.id.recyclerView)).getAdapter() != null);
    }

    @Test
    public void yemenMobileChecksNumberAndAmountBeforePaying() {
        SadadFragment hub = openHub(startLoggedIn(CUSTOMER));
        SadadMobileActivity ym = openNetwork(hub, R.id.ll_ym, SadadMobileActivity.class);
        // In order, the test tries a number this screen rejects, a number that is too short, an
        // amount of 5, an amount below the minimum, and one above the 50000.0 balance. Each must
        // be stopped before any payment.
        type(ym, R.id.et_number, "731234567");
        tap(ym, R.id.btn_sadad);
        assertEquals("عزيزي رقم المشترك غير صحيح", shown());
        type(ym, R.id.et_number, "7712345");
        tap(ym, R.id.btn_sadad);
        assertEquals("عزيزي رقم المشترك غير صحيح", shown());
        type(ym, R.id.et_number, "771234567");
        type(ym, R.id.et_balenc, "5");
        tap(ym, R.id.btn_sadad);
        assertEquals("عزيزي ادخل مبلغ التسديد", shown());
        type(ym, R.id.et_balenc, "50");
        tap(ym, R.id.btn_sadad);
        // The under-minimum amount is reported in tv_balance_num on the screen, not in a dialog.
        assertEquals("لا يقبل رصيد أقل من 100.0", text(ym, R.id.tv_balance_num));
        type(ym, R.id.et_balenc, "60000");
        tap(ym, R.id.btn_sadad);
        assertEquals("عزيزي رصيدك غير كافي لأتمام العملية", shown());
    }

    @Test
    public void yemenMobilePackagesQuerySubscribeAndRemove() {
        SadadFragment hub = openHub(startLoggedIn(CUSTOMER));
        SadadMobileActivity ym = openNetwork(hub, R.id.ll_ym, SadadMobileActivity.class);
        type(ym, R.id.et_number, "771234567");
        // The packages query fills two lists: the subscriber's active packages and the ones on
        // offer.
        tap(ym, R.id.btn_qry2);
        RecyclerView active = ym.findViewById(R.id.packege_active);
        assertEquals("باقة مزايا الشهرية", text(listed(active, 0), R.id.tv_title));
        RecyclerView offers = ym.findViewById(R.id.packege);
        assertEquals("باقة فورجي 10 جيجا", text(listed(offers, 1), R.id.tv_title));
        // The offer at index 1, subscribed through btn_accept, appears at index 1 of the active
        // list after a new query, behind the package that was already active.
        subscribe(offers, 1, R.id.btn_accept);

        SadadMobileActivity again = openNetwork(hub, R.id.ll_ym, SadadMobileActivity.class);
        type(again, R.id.et_number, "771234567");
        tap(again, R.id.btn_qry2);
        RecyclerView now = again.findViewById(R.id.packege_active);
        assertEquals("باقة فورجي 10 جيجا", text(listed(now, 1), R.id.tv_title));
        // Deleting the first active package asks for confirmation, and button1 is the dialog's
        // positive button.
        listed(now, 0).findViewById(R.id.btn_delete).performClick();
        tapSheet(android.R.id.button1);
        succeeded();
        // 46000.0 is what the backend leaves after this test's subscription and removal.
        balanceIs(hub, "46000.0");
    }

    @Test
    public void sabaFonTopUpFromAGridTileAndAPostpaidPackage() {
        SadadFragment hub = openHub(startLoggedIn(CUSTOMER));
        SadadSabaActivity saba = openNetwork(hub, R.id.ll_sb, SadadSabaActivity.class);
        type(saba, R.id.et_number, "711234567");
        // Tile 1 of the amount grid fills the amount field with 1000 before paying.
        listed(saba.findViewById(R.id.recyclerView), 1).findViewById(R.id.btn).performClick();
        assertEquals("1000", text(saba, R.id.et_balenc));
        tap(saba, R.id.btn_sadad);
        tapSheet(R.id.btn_accept);
        succeeded();

        SadadSabaActivity packages = openNetwork(hub, R.id.ll_sb, SadadSabaActivity.class);
        type(packages, R.id.et_number, "711234567");
        toggle(packages, 1);
        RecyclerView list = packages.findViewById(R.id.packege);
        // Toggle 1 lists a single package. Toggle 0 then reloads the list with the postpaid
        // package, which is subscribed through the sheet's second button, btn_accept2.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("باقة الشباب", text(listed(list, 0), R.id.tv_title));
        toggle(packages, 0);
        RecyclerView postpaid = packages.findViewById(R.id.packege);
        assertEquals("باقة الفوترة", text(listed(postpaid, 0), R.id.tv_title));
        subscribe(postpaid, 0, R.id.btn_accept2);
        // 50000.0 less the 1000 top-up and the package leaves 45500.0, so the package cost 3500.
        balanceIs(hub, "45500.0");
    }

    @Test
    public void mtnTopUpAndPrepaidPackage() {
        SadadFragment hub = openHub(startLoggedIn(CUSTOMER));
        SadadMTNActivity mtn = openNetwork(hub, R.id.ll_mtn, SadadMTNActivity.class);
        type(mtn, R.id.et_number, "731234567");
        type(mtn, R.id.et_balenc, "700");
        tap(mtn, R.id.btn_sadad);
        tapSheet(R.id.btn_accept);
        succeeded();

        SadadMTNActivity packages = openNetwork(hub, R.id.ll_mtn, SadadMTNActivity.class);
        type(packages, R.id.et_number, "731234567");
        toggle(packages, 1);
        RecyclerView list = packages.findViewById(R.id.packege);
        assertEquals("باقة إنترنت أسبوعية", text(listed(list, 0), R.id.tv_title));
        // With the URL unreachable, the sheets still open but the final accept fails, and the app
        // shows an error whose text names the address it tried.
        Urls.URL = "http://127.0.0.1:1/";
        listed(list, 0).performClick();
        tapSheet(R.id.btn_accept2);
        tapSheet(R.id.btn_accept);
        assertTrue(shown().contains("127.0.0.1"));
        // Once the URL is restored the same package subscribes: 50000.0 less the 700 top-up and
        // the package leaves 48100.0, so the package cost 1200.
        Urls.URL = server.url();
        subscribe(list, 0, R.id.btn_accept2);
        balanceIs(hub, "48100.0");
    }

    @Test
    public void adslFromTheMainMenuQueriesAndPaysAGridAmount() {
        MainActivity main = startLoggedIn(CUSTOMER);
        fromMoreTab(main, "تسديد الإنترنت ADSL");
        SadadAdslActivity adsl = next(SadadAdslActivity.class);
        waitUntil(() -> ((RecyclerView) adsl.findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals("الرصيد الحالي: 50000.0", text(adsl, R.id.tv_balance));
        type(adsl, R.id.et_number, "012345678");
        // Tile 0 of the grid fills 3000 as the amount.
        listed(adsl.findViewById(R.id.recyclerView), 0).findViewById(R.id.btn).performClick();
        assertEquals("3000", text(adsl, R.id.et_balenc));
        tap(adsl, R.id.btn_sadad);
        tapSheet(R.id.btn_accept);
        succeeded();

        fromMoreTab(main, "تسديد الإنترنت ADSL");
        SadadAdslActivity again = next(SadadAdslActivity.class);
        // The reopened screen shows 47000.0, which is 50000.0 less the 3000 paid.
        assertEquals("الرصيد الحالي: 47000.0", text(again, R.id.tv_balance));
        waitUntil(() -> ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter() != null);
        type(again, R.id.et_number, "012345678");
        tap(again, R.id.btn_qry);
        waitUntil(() -> !text(again, R.id.tv_balance_sub).isEmpty());
        assertEquals("3000", text(again, R.id.tv_balance_sub));
        // The query returns the paid 3000 and, in tv_card, a value shaped as four, two and two
        // digits joined by hyphens.
        assertTrue(text(again, R.id.tv_card).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void fixedLineFromTheMainMenuQueriesPaysAndShowsInTheHistory() {
        MainActivity main = startLoggedIn(CUSTOMER);
        fromMoreTab(main, "تسديد الهاتف الثابت");
        SadadTelActivity tel = next(SadadTelActivity.class);
        type(tel, R.id.et_number, "0123");
        // A four-digit number is rejected at query time.
        tap(tel, R.id.btn_qry);
        assertEquals("عزيزي رقم المشترك غير صحيح", shown());
        type(tel, R.id.et_number, "01444555");
        type(tel, R.id.et_balenc, "2500");
        tap(tel, R.id.btn_sadad);
        tapSheet(R.id.btn_accept);
        succeeded();

        // go_process opens the history. Its first row is the fixed-line payment just made, showing
        // the service name, number and amount.
        main.go_process(null);
        ProcessActivity history = next(ProcessActivity.class);
        View payment = listed(history.findViewById(R.id.packege), 0);
        assertEquals("الهاتف الثابت", text(payment, R.id.tv_sn));
        assertEquals("01444555", text(payment, R.id.tv_phone));
        assertEquals("2500", text(payment, R.id.tv_amount));
    }

    @Test
    public void payABookingByItsCodeIssuesTheTicket() throws Exception {
        MainActivity main = startLoggedIn(CUSTOMER);
        // Creates a booking through the API the way the app does. The price request yields a
        // Transaction_id, and BookingBus with that id, a total of 12000 and one seat returns
        // Return_id, the code paid below.
        JsonObject price = post(main, "PriceSeatStaionAge", "station_id", "9002", "AgeList", "30,");
        JsonObject booking = post(main, "BookingBus", "tripaction_id", "5002", "TransactionID", price.get("Transaction_id").getAsString(),
                "TotalAmount", "12000", "ListSeatData", "[{\"Seat_Id\":3,\"Age\":\"30\",\"PassengerName\":\"سعيد علي\"}]");
        // The reply's Action must be TassdeedBooking before its Return_id is taken as the code.
        assertEquals("TassdeedBooking", booking.get("Action").getAsString());
        String code = booking.get("Return_id").getAsString();

        main.go_qurey2(null);
        SadadActivity sadad = next(SadadActivity.class);
        waitUntil(() -> text(sadad, R.id.tv_balance).equals("50000.0"));
        // Querying with an empty code and paying before any query each give their own message.
        sadad.go_qurey(null);
        assertEquals("رقم التسديد مطلوب", shown());
        tap(sadad, R.id.btn_sadad);
        assertEquals("عزيزي المستخدم ادخل رقم التسديد ثم انقر على إستعلام لتظهر بيانات الحجز", shown());
        ClipboardManager clipboard = (ClipboardManager) sadad.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip that holds only a Uri is pasted first and must not break the screen; the text
        // clip after it supplies the code.
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/external/images/media/1")));
        sadad.go_paste(null);
        clipboard.setPrimaryClip(ClipData.newPlainText("", code));
        sadad.go_paste(null);
        sadad.go_qurey(null);
        waitUntil(() -> !text(sadad, R.id.tv_price_tecket).isEmpty());
        // The query shows the booking's total of 12000.
        assertEquals("12000", text(sadad, R.id.tv_price_tecket));
        tap(sadad, R.id.btn_sadad);
        tapSheet(android.R.id.button1);
        // After the confirmation's positive button, the screen shows the paid code in
        // tv_Return_id.
        waitUntil(() -> text(sadad, R.id.tv_Return_id).equals(code));
        // The clipboard is emptied first, so the next assertion proves that bt_copy put the code
        // there.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        tap(sadad, R.id.bt_copy);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(sadad, R.id.iv_wallet);
        // 50000.0 less the 12000 booking leaves 38000.0.
        waitUntil(() -> text(sadad, R.id.tv_balance).equals("38000.0"));
    }
}
