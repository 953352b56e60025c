/*
 * Drives the More tab of MainActivity and the screens reached from it: notifications, offers,
 * support, about, sharing and web pages. It also covers the block screen a blocked login lands on
 * and the result screen built from intent extras. Each test starts the app through AppTest, opens
 * the tab with moreTab, taps an entry by its visible text and then picks up the new activity or
 * the intent it fired. Outgoing intents are taken from the application shadow by started(), one
 * per click, so every click that launches something is paired with its own started() call before
 * the next click.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.activity.AboutActivity;
import com.zenrivel.goyemen.activity.BlockActivity;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.NotficationActivity;
import com.zenrivel.goyemen.activity.OffersActivity;
import com.zenrivel.goyemen.activity.ResultActivity;
import com.zenrivel.goyemen.activity.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MoreTabTest extends AppTest {

    /**
     * Selecting the navigation item brings the fragment in asynchronously, so the helper waits for
     * the fragment tagged "more" before asking for its view. The returned view stays usable for
     * later clicks in the same test.
     */
    static View moreTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("more") != null);
        return main.getSupportFragmentManager().findFragmentByTag("more").getView();
    }

    static View root(Activity activity) {
        // Returns the decor view so that the AppTest helpers, which search a View, cover the
        // activity's whole window.
        return activity.getWindow().getDecorView();
    }

    /** The intent the app just started, taken off the queue. */
    static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Runs whatever is queued on the main looper before returning, so the caller's next step
        // starts from settled UI.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /** The WhatsApp chat the app asked the chooser to open. */
    static String whatsApp(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's EXTRA_INTENT is the real request, and its smsto: data string is what the
        // callers compare.
        Intent chat = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        return chat.getDataString();
    }

    @Test
    public void notificationsListWhatHappenedToTheAccount() {
        MainActivity main = startLoggedIn(CUSTOMER);
        // a transfer to the user's own second wallet brings a notification
        View profile = ProfileTest.profileTab(main);
        // The balance appearing shows the profile fragment has finished loading, so its transfer
        // row is ready to take the click.
        waitUntil(() -> !text(profile, R.id.tv_balance).isEmpty());
        click(profile, R.id.ll_trans);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_number) != null);
        // getRootView climbs from the number field to the dialog's top view, so the amount field
        // and send button are found inside the sheet.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.et_number).getRootView();
        ((TextView) sheet.findViewById(R.id.et_number)).setText(CUSTOMER + "2");
        ((TextView) sheet.findViewById(R.id.et_amount)).setText("1500");
        click(sheet, R.id.bt_send);
        // confirm taps the positive button of the confirmation dialog. The wait below then holds
        // until the success message names the 1500 sent.
        ProfileTest.confirm();
        waitUntil(() -> dialogMessage().startsWith("تم تحويل 1500"));

        clickText(moreTab(main), "الإشعارات");
        NotficationActivity notifications = next(NotficationActivity.class);
        // The adapter is only set once the notifications reply arrives, so waiting on it avoids
        // reading an empty list.
        waitUntil(() -> ((RecyclerView) root(notifications).findViewById(R.id.recyclerView)).getAdapter() != null);
        RecyclerView list = root(notifications).findViewById(R.id.recyclerView);
        // The transfer to the user's own second wallet must be the account's only notification,
        // shown as an incoming transfer that names the amount.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("حوالة واردة", text(row(list, 0), R.id.tv_title));
        assertEquals("استلمت 1500 من أحمد صالح", text(row(list, 0), R.id.tv_contact));
        // A logged-in user gets the list and never the login button.
        assertEquals(View.GONE, root(notifications).findViewById(R.id.btn_login).getVisibility());

        TabLayout tabs = root(notifications).findViewById(R.id.tabs);
        // The second tab swaps in the fragment tagged "message". The looper is idled so the
        // transaction the tab triggers has run before the fragment is looked up.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getSupportFragmentManager().findFragmentByTag("message").isVisible());
    }

    @Test
    public void notificationsShowLoginForAGuestAndEmptyForAQuietAccount() {
        // A guest who opens notifications sees a login button, and tapping it leads to
        // LoginActivity.
        clickText(moreTab(startApp()), "الإشعارات");
        NotficationActivity asGuest = next(NotficationActivity.class);
        assertEquals(View.VISIBLE, root(asGuest).findViewById(R.id.btn_login).getVisibility());
        click(root(asGuest), R.id.btn_login);
        next(LoginActivity.class);

        // The agent account has no notifications, so the view "con" must become visible and the
        // login button stays hidden.
        clickText(moreTab(startLoggedIn(AGENT)), "الإشعارات");
        NotficationActivity notifications = next(NotficationActivity.class);
        waitUntil(() -> root(notifications).findViewById(R.id.con).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root(notifications).findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void offersListTheServersOffers() {
        clickText(moreTab(startApp()), "العروض");
        OffersActivity offers = next(OffersActivity.class);
        RecyclerView list = root(offers).findViewById(R.id.recyclerView_offers);
        // Waits for the offers reply to attach an adapter. The server's two offers then fill two
        // rows, and the no-connection layout stays hidden.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("خصم 10% على رحلات عدن", text(row(list, 0), R.id.tv_title));
        assertEquals(View.GONE, root(offers).findViewById(R.id.lyt_no_connection).getVisibility());
    }

    /** The call and WhatsApp buttons of the support row with this heading. */
    static ViewGroup supportRow(SupportActivity support, String heading) {
        // Anchors on tv_time, whose parent holds one child per support row. Each row is a
        // ViewGroup: its first child is the heading TextView, and its second holds the buttons,
        // with call at index 0 and WhatsApp at index 1 as the test uses them.
        View label = root(support).findViewById(R.id.tv_time);
        ViewGroup list = (ViewGroup) label.getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Children that are not ViewGroups are skipped. A ViewGroup whose first child is not a
            // TextView would stop the loop with a ClassCastException.
            if (child instanceof ViewGroup && ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString().equals(heading)) {
                return (ViewGroup) ((ViewGroup) child).getChildAt(1);
            }
        }
        // An unknown heading fails the test with the heading as the message.
        throw new AssertionError(heading);
    }

    @Test
    public void supportCallsAndMessagesEachNumberTheServerGives() {
        MainActivity main = startApp();
        View more = moreTab(main);
        clickText(more, "الدعم الفني");
        SupportActivity support = next(SupportActivity.class);
        // The hours text is filled from the server's reply, so the clicks wait until it is there.
        waitUntil(() -> !text(root(support), R.id.tv_time).isEmpty());
        assertEquals("دوام الشركة: من الـ(08:00) صباحاً وحتى الـ(22:00) مساءاً.", text(root(support), R.id.tv_time));

        supportRow(support, "الدعم").getChildAt(0).performClick();
        Intent call = started();
        // Support rows place the call directly with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:777000104", call.getDataString());
        supportRow(support, "الدعم").getChildAt(1).performClick();
        // The WhatsApp link carries the row's number with a leading prefix added, unlike the bare
        // number in the call link.
        assertEquals("smsto:967777000104", whatsApp(started()));
        supportRow(support, "الوكيل المسؤول").getChildAt(0).performClick();
        assertEquals("tel:777000102", started().getDataString());
        supportRow(support, "الشكاوى والمقترحات").getChildAt(1).performClick();
        assertEquals("smsto:967777000103", whatsApp(started()));

        // The tab's own WhatsApp entry opens the same customer-service chat that the block screen
        // offers.
        clickText(more, "خدمة العملاء عبر واتساب");
        assertEquals("smsto:967777000100", whatsApp(started()));
    }

    @Test
    public void aBlockedAccountIsShownTheBlockScreenWithItsTwoWaysToSupport() {
        MainActivity main = startApp();
        // go_login is the login click handler, called here with a null view. The phone typed next
        // belongs to an account the backend reports as blocked, so the login ends on
        // BlockActivity.
        main.go_login(null);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, "701234567");
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        BlockActivity block = next(BlockActivity.class);

        clickText(root(block), "اتصال بخدمة العملاء");
        Intent dial = started();
        // The block screen only opens the dialer with ACTION_DIAL, where the support rows call
        // directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:777000100", dial.getDataString());
        clickText(root(block), "مراسلة عبر واتساب");
        assertEquals("smsto:967777000100", whatsApp(started()));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheSites() {
        clickText(moreTab(startApp()), "حول التطبيق");
        AboutActivity about = next(AboutActivity.class);
        // The version and date texts are checked as displayed. Each site link then fires exactly
        // one intent, whose data is the site's address.
        assertEquals("1.0", text(root(about), R.id.tv_virsion));
        assertEquals("2024-01-01", text(root(about), R.id.v_virsion_date));
        clickText(root(about), "موقع الخدمة");
        assertEquals("http://service-home.example/", started().getDataString());
        clickText(root(about), "موقع المطور");
        assertEquals("http://vendor-home.example/", started().getDataString());
    }

    @Test
    public void shareTheAppAndOpenTheWebPages() {
        View more = moreTab(startApp());
        clickText(more, "مشاركة التطبيق");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text only has to contain the download link; the rest of the message is not
        // checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://link.example/download"));

        // Each pair is an entry label and the address its VIEW intent must carry. The loop
        // consumes one started intent per label, so labels and intents stay matched.
        String[][] pages = {{"وكلاؤنا", "https://transport.example/ourAgent.php"},
                {"التسجيل كوكيل", "https://transport.example/agentRegisteration.php"},
                {"سياسة الخصوصية", "https://transport.example/Policy.php?type=Public"},
                {"شروط الاستخدام", "https://video.example/channel"},
                {"المطور", "https://developer.example/"}};
        for (String[] page : pages) {
            clickText(more, page[0]);
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page[1], view.getDataString());
        }

        // the splash brought no options: the options' links open nothing, and the app stays up
        ActivitySplash.options2 = null;
        // This MainActivity is built directly rather than through the start helpers, so it comes
        // up with the cleared options. Tapping the two option-backed entries must then leave
        // nothing started.
        View bare = moreTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        clickText(bare, "شروط الاستخدام");
        clickText(bare, "خدمة العملاء عبر واتساب");
        assertEquals(null, peekStarted());
    }

    @Test
    public void resultShowsSuccessOrTheServersMessage() {
        // With "st" set to 1, the screen shows the fixed success message and the chec drawable.
        // With "st" set to 0, it shows the "msg" extra and the comp drawable. getCreatedFromResId
        // on the image's drawable shadow tells which resource was loaded.
        ResultActivity done = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("st", 1)).setup().get();
        assertEquals("تهانينا تمت العملية بنجاح", text(root(done), R.id.tv_msg));
        assertEquals(R.drawable.chec, shadowOf(((android.widget.ImageView) root(done).findViewById(R.id.giv)).getDrawable()).getCreatedFromResId());

        ResultActivity failed = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("st", 0).putExtra("msg", "رصيدك غير كافي"))
                .setup().get();
        assertEquals("رصيدك غير كافي", text(root(failed), R.id.tv_msg));
        assertEquals(R.drawable.comp, shadowOf(((android.widget.ImageView) root(failed).findViewById(R.id.giv)).getDrawable()).getCreatedFromResId());
    }
}
