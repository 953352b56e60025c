/*
 * Drives the wallet flows end to end under Robolectric against AppTest's server (server.url()),
 * logging in as CUSTOMER or AGENT and checking what the screens and dialogs show. The private
 * helpers wrap the repeated steps: opening the wallet and waiting for its list adapter, waiting
 * until both of its progress views are gone, laying out the RecyclerView so its rows exist, and
 * driving whatever dialog is newest (message, confirm, transfer sheet, date picker). Most steps
 * idle the main looper after a click, because the app's dialogs and list updates run there. The
 * amounts asserted follow from starting balances of 50000 for CUSTOMER and 100000 for AGENT.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.PayUseActivity;
import com.zenrivel.goyemen.activity.WallteActivity;
import com.zenrivel.goyemen.util.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

/** Wallet, transactions and their date filter, transfers, the account statement and payment methods. */
public class WalletTest extends AppTest {

    /**
     * Every dialog helper acts on Robolectric's most recently created dialog, so a step that opens
     * another dialog in between changes what the next helper reads or clicks.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the latest message dialog. */
    private static String message() {
        // It waits for a showing AlertDialog because the message may appear only after a server
        // reply, then reads the platform message view.
        waitUntil(() -> latest() instanceof AlertDialog && latest().isShowing());
        return ((TextView) latest().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Used both to accept a question such as "confirm the operation?" and to dismiss a result
     * message; idling afterwards lets the button's handler and anything it posts finish before the
     * next assertion.
     */
    private static void confirm() {
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View profileTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("profile").getView();
    }

    private static WallteActivity openWallet(MainActivity main) {
        // The click handlers take a View that they do not need, so null is passed; next returns
        // the WallteActivity that the click started.
        main.go_wallet(null);
        WallteActivity wallet = next(WallteActivity.class);
        RecyclerView list = wallet.findViewById(R.id.recyclerView);
        // The adapter is set only once the transactions have loaded, so waiting for it means the
        // first load is done.
        waitUntil(() -> list.getAdapter() != null);
        return wallet;
    }

    /** Waits until the wallet screen has no request of its own under way. */
    private static void settled(WallteActivity wallet) {
        waitUntil(() -> wallet.findViewById(R.id.progress).getVisibility() == View.GONE
                && wallet.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** Lays the list out so its rows exist; its adapter, or null while it shows nothing. */
    private static RecyclerView.Adapter<?> rows(WallteActivity wallet) {
        RecyclerView list = wallet.findViewById(R.id.recyclerView);
        // Measuring with 0, 0 (unspecified) and laying out into 480 by 2000 makes the RecyclerView
        // create its child views; getChildAt returns a row only after this.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getAdapter();
    }

    /** The transfer sheet, once the server has given the operation key it opens with. */
    private static BottomSheetDialog transferSheet() {
        waitUntil(() -> latest() instanceof BottomSheetDialog && latest().isShowing());
        return (BottomSheetDialog) latest();
    }

    private static void send(BottomSheetDialog sheet, String number, String amount) {
        ((TextView) sheet.findViewById(R.id.et_number)).setText(number);
        ((TextView) sheet.findViewById(R.id.et_amount)).setText(amount);
        // After the idle, either a validation message or the confirmation question is the latest
        // dialog.
        sheet.findViewById(R.id.bt_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Dialog filter, int button, LocalDate date) {
        // Clicking a date button of the filter opens a DatePickerDialog, which becomes the latest
        // dialog.
        filter.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) latest();
        // DatePickerDialog counts months from 0, so LocalDate's month is lowered by one, for
        // example March (3) becomes 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void walletShowsBalanceQrTransactionsAndDetails() {
        WallteActivity wallet = openWallet(startLoggedIn(CUSTOMER));
        assertEquals("50000.0", text(wallet, R.id.tv_balance));
        assertEquals(CUSTOMER, text(wallet, R.id.owner_id));
        assertNotNull(((ImageView) wallet.findViewById(R.id.iv_qr)).getDrawable());
        // A fresh CUSTOMER wallet holds a single transaction, the opening deposit whose details
        // are checked below.
        assertEquals(1, rows(wallet).getItemCount());

        RecyclerView list = wallet.findViewById(R.id.recyclerView);
        // Tapping a row opens a details dialog that becomes the latest dialog, showing the
        // description and the entry type.
        list.getChildAt(0).performClick();
        assertEquals("إيداع رصيد افتتاحي", text(latest().getWindow().getDecorView(), R.id.tv_Description));
        assertEquals("دائن", text(latest().getWindow().getDecorView(), R.id.tv_finitial_type));

        // The wallet's view dialog shows the owner's wallet number.
        wallet.go_view(null);
        assertEquals(CUSTOMER, text(latest().getWindow().getDecorView(), R.id.tv_id));
    }

    @Test
    public void statementFromProfileListsTheAccountMovements() {
        MainActivity main = startLoggedIn(CUSTOMER);
        profileTab(main);
        // The statement opens the same WallteActivity as the wallet and lists the account's single
        // movement.
        main.go_statement(null);
        WallteActivity statement = next(WallteActivity.class);
        RecyclerView list = statement.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, rows(statement).getItemCount());
        assertEquals("إيداع", text(list.getChildAt(0), R.id.tv_walltes_name));
    }

    @Test
    public void walletUnreachableOffersRetryThatReloads() {
        MainActivity main = startLoggedIn(CUSTOMER);
        // The wallet load is pointed at a local port that is expected to refuse the connection, so
        // it fails and the retry sheet with btn_fetch comes up.
        Urls.URL = "http://127.0.0.1:1/";
        main.go_wallet(null);
        WallteActivity wallet = next(WallteActivity.class);
        waitUntil(() -> latest() instanceof BottomSheetDialog && latest().isShowing());
        Dialog retry = latest();

        // Urls.URL is static and read for each request, so restoring it before the retry makes the
        // reload reach the server.
        Urls.URL = server.url();
        click(retry.getWindow().getDecorView(), R.id.btn_fetch);
        // idleFor advances the paused main looper's clock by one second, so work that the retry
        // posts with a delay up to that long also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(retry.isShowing());
        settled(wallet);
        assertEquals("50000.0", text(wallet, R.id.tv_balance));
        assertEquals(1, rows(wallet).getItemCount());
    }

    @Test
    public void filterByPresetRangeAndByPickedDates() {
        WallteActivity wallet = openWallet(startLoggedIn(CUSTOMER));
        View empty = wallet.findViewById(R.id.con);
        LocalDate today = LocalDate.now();

        wallet.go_filtre(null);
        Dialog filter = latest();
        // The preset range closes the filter and reloads; the opening deposit falls inside it, so
        // one row remains.
        click(filter.getWindow().getDecorView(), R.id.btn_l_w);
        assertFalse(filter.isShowing());
        settled(wallet);
        assertEquals(1, rows(wallet).getItemCount());

        wallet.go_filtre(null);
        Dialog dates = latest();
        // With no dates picked, the start date is asked for first and then the end date, so the
        // checks come in that order.
        click(dates.getWindow().getDecorView(), R.id.btn_go);
        assertEquals("عزيزي المستخدم اختر تاريخ البداية", message());
        confirm();
        pickDate(dates, R.id.btn_f_d, today.minusDays(3));
        // After a pick, the button shows the date in ISO form, as LocalDate.toString gives it.
        assertEquals(today.minusDays(3).toString(), text(dates.getWindow().getDecorView(), R.id.btn_f_d));
        click(dates.getWindow().getDecorView(), R.id.btn_go);
        assertEquals("عزيزي المستخدم اختر تاريخ النهاية", message());
        confirm();
        pickDate(dates, R.id.btn_t_d, today.minusDays(1));
        click(dates.getWindow().getDecorView(), R.id.btn_go);
        assertFalse(dates.isShowing());
        settled(wallet);
        // The window from three days ago to yesterday holds no transaction, so the empty view con
        // shows and the list has no adapter.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNull(rows(wallet));

        wallet.go_filtre(null);
        Dialog range = latest();
        // A year back to today includes the deposit again, so the row returns and the empty view
        // hides.
        pickDate(range, R.id.btn_f_d, today.minusYears(1));
        pickDate(range, R.id.btn_t_d, today);
        click(range.getWindow().getDecorView(), R.id.btn_go);
        settled(wallet);
        assertEquals(1, rows(wallet).getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void transferFromTheWalletLowersTheBalanceAndShowsInBothWallets() {
        WallteActivity wallet = openWallet(startLoggedIn(CUSTOMER));
        wallet.go_trans(null);
        BottomSheetDialog sheet = transferSheet();
        send(sheet, AGENT, "1500");
        // A valid transfer first asks for confirmation; only after it is confirmed is the transfer
        // made and reported.
        assertEquals("هل تود تأكيد العملية؟", message());
        confirm();
        assertEquals("تم تحويل 1500 إلى المحفظة " + AGENT + " بنجاح", message());
        assertFalse(sheet.isShowing());

        // Tapping the wallet icon reloads the wallet: 50000 - 1500 leaves 48500, and the new
        // outgoing transfer is listed first of two rows.
        wallet.findViewById(R.id.iv_wallet).performClick();
        settled(wallet);
        assertEquals("48500.0", text(wallet, R.id.tv_balance));
        assertEquals(2, rows(wallet).getItemCount());
        RecyclerView list = wallet.findViewById(R.id.recyclerView);
        assertEquals("تحويل صادر", text(list.getChildAt(0), R.id.tv_walltes_name));

        // Logging in as AGENT in the same test reads the same server data: 100000 + 1500 gives
        // 101500, with the incoming transfer on top.
        WallteActivity receiver = openWallet(startLoggedIn(AGENT));
        assertEquals("101500.0", text(receiver, R.id.tv_balance));
        RecyclerView received = receiver.findViewById(R.id.recyclerView);
        // Called only so that the rows are laid out before getChildAt.
        rows(receiver);
        assertEquals("تحويل وارد", text(received.getChildAt(0), R.id.tv_walltes_name));
    }

    @Test
    public void transferFromProfileChecksNumberAndAmountAndTheServerRefusal() {
        MainActivity main = startLoggedIn(CUSTOMER);
        View profile = profileTab(main);
        // Waiting for the balance makes sure the profile tab has loaded before the transfer sheet
        // is opened from it.
        waitUntil(() -> text(profile, R.id.tv_balance).equals("50000.0"));
        click(profile, R.id.ll_trans);
        BottomSheetDialog sheet = transferSheet();

        // The local checks run in this order: empty number, the user's own number, empty amount;
        // each gives its message at once, with no confirmation step.
        send(sheet, "", "100");
        assertEquals("عزيزي المستخدم رقم المحفظة مطلوب", message());
        confirm();
        send(sheet, CUSTOMER, "100");
        assertEquals("عزيزي المستخدم رقم المحفظة يجب ان يكون مختلف عن رقم محفظتك", message());
        confirm();
        send(sheet, AGENT, "");
        assertEquals("عزيزي المستخدم مبلغ التحويل مطلوب مطلوب", message());
        confirm();

        // 60000 is over the 50000 balance: the first confirm accepts the question, the server then
        // refuses, and the sheet stays open so another amount can be tried.
        send(sheet, AGENT, "60000");
        confirm();
        assertEquals("رصيدك غير كافي", message());
        confirm();
        assertTrue(sheet.isShowing());

        send(sheet, AGENT, "2000");
        confirm();
        assertEquals("تم تحويل 2000 إلى المحفظة " + AGENT + " بنجاح", message());
        assertFalse(sheet.isShowing());
        click(profile, R.id.iv_wallet);
        // 50000 - 2000 leaves 48000, which the profile shows after its wallet icon reloads it, and
        // the wallet screen shows the same.
        waitUntil(() -> text(profile, R.id.tv_balance).equals("48000.0"));
        WallteActivity wallet = openWallet(main);
        assertEquals("48000.0", text(wallet, R.id.tv_balance));
    }

    @Test
    public void walletPickerShowsEachWalletAndTransfersFromTheChosenOne() {
        MainActivity main = startLoggedIn(AGENT);
        // The option is switched on after login but before the wallet opens, so the wallet screen
        // is built with its accounts picker.
        MainActivity.options.ActivationMultiWallet = "Yes";
        WallteActivity wallet = openWallet(main);
        Spinner picker = wallet.findViewById(R.id.accounts);
        // AGENT has two wallets; entry 1 is the second one, owned by AGENT + "2" and holding 20000
        // with one transaction.
        assertEquals(2, picker.getCount());
        picker.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20000.0", text(wallet, R.id.tv_balance));
        assertEquals(AGENT + "2", text(wallet, R.id.owner_id));
        assertEquals(1, rows(wallet).getItemCount());

        wallet.go_trans(null);
        send(transferSheet(), CUSTOMER, "5000");
        confirm();
        assertEquals("تم تحويل 5000 إلى المحفظة " + CUSTOMER + " بنجاح", message());

        wallet.findViewById(R.id.iv_wallet).performClick();
        settled(wallet);
        // After the reload the screen shows the first wallet again, whose 100000 is untouched, so
        // the second is selected anew to see 20000 - 5000 = 15000.
        assertEquals("100000.0", text(wallet, R.id.tv_balance));
        picker.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15000.0", text(wallet, R.id.tv_balance));
    }

    @Test
    public void paymentMethodsAreListed() {
        // The payment methods need no login, so the app is only started.
        MainActivity main = startApp();
        main.go_pay_use(null);
        PayUseActivity methods = next(PayUseActivity.class);
        RecyclerView list = methods.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("المحفظة", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("اشحن محفظتك لدى أقرب وكيل", text(list.getChildAt(2), R.id.tv_desc));
    }
}
