/*
 * Runs the app under Robolectric against a local BackendServer, with the app's own activities
 * driven the way a device would drive them. Before each test, startBackend starts a new server and
 * points the static Urls fields at it. It also grants permissions and sets up Picasso's provider.
 * After each test, stopBackend drains the calls still in flight before stopping the server. The
 * helpers chain together: waitUntil pumps the main looper while it polls a condition, next takes
 * the next queued activity start and builds that activity, and startApp and startLoggedIn use both
 * to reach a ready MainActivity.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.util.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Base of the job tests: the replacement backend runs on 127.0.0.1 and the app is pointed at it,
 * the host's part (permissions, content providers, the main looper) is played as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * These are the mobile numbers that startLoggedIn types into the login form, each with
     * PASSWORD. BookingsTest's assertions differ depending on which of the two is logged in.
     */
    public static final String CUSTOMER = "771234567";
    public static final String AGENT = "731234567";
    public static final String PASSWORD = "123456";

    /**
     * A new server is made for each test in startBackend and stopped in stopBackend.
     */
    protected BackendServer server;

    @Before
    public void startBackend() {
        // Port 0 is passed to start, and the app must use the URL the server reports. Both static
        // URL fields are overwritten here, before any activity is built and sends a request or
        // loads an image.
        server = BackendServer.start(0);
        Urls.URL = server.url();
        Urls.URL_image = server.url();
        Application app = RuntimeEnvironment.getApplication();
        // These are granted up front, so the app's permission checks find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This sets up Picasso's provider, from which Picasso takes its application context, so
        // the app's image loads have one.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopBackend() {
        // a reply still in flight would reach the next test's main looper
        replies();
        server.stop();
    }

    /** Waits until the app has no call to the server in flight and its replies have been handled. */
    public static void replies() {
        OkHttpClient client;
        try {
            // ApiClient keeps its OkHttpClient in a private static field, which is read here by
            // reflection; get(null) works because the field is static. If the field is renamed or
            // removed, the AssertionError fails the test.
            Field field = ApiClient.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            client = (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // runningCallsCount drops to zero once every call has finished on the dispatcher's
        // threads. Their callbacks are posted to the main looper, and the last idle runs any that
        // were posted after waitUntil's final check.
        waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's threads and post to it. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds from now; once it passes, fail ends the test instead of
        // letting it hang.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper idles before the check, so work already posted counts. A condition met by
            // queued replies returns on the first pass, without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                // The short sleep gives time to OkHttp's background threads. An interrupt becomes
                // a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started (from any context), or null. */
    public static Intent peekStarted() {
        // This only peeks, so the intent stays queued for next(), which takes it off the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and brings it up, as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        // This blocks until some activity start is queued, then consumes it. The class-name check
        // fails the test if the app opened a different screen.
        waitUntil(() -> peekStarted() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The app's own intent is passed so the activity sees its extras. setup drives the
        // activity through create, start and resume, and the idle runs whatever those steps
        // posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the launcher as the host does; it loads the application options and opens MainActivity. */
    public static MainActivity startApp() {
        // The MainActivity that the splash starts is only queued, not built, so next builds it.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        return next(MainActivity.class);
    }

    /** Starts the app and logs in through LoginActivity; returns the MainActivity it reopens. */
    public static MainActivity startLoggedIn(String mobile) {
        MainActivity main = startApp();
        // go_login is a click handler, called here with a null view.
        main.go_login(null);
        LoginActivity login = next(LoginActivity.class);
        // Filling both fields and clicking login sends the request. next then waits until the
        // reply makes the app start MainActivity again.
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return next(MainActivity.class);
    }

    /**
     * The assertion fails clearly when the id is absent from the activity's layout, before setText
     * is reached.
     */
    public static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    /**
     * This works like the Activity overload but searches under a view, such as a dialog or a list
     * row.
     */
    public static void type(View root, int id, String text) {
        TextView field = root.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    /**
     * The id must name a TextView, or a subclass of one, under root.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * This searches the whole window through its decor view.
     */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The looper idles after the click so anything the handler posted has run before the caller
     * checks the result.
     */
    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for the app's postDelayed steps. */
    public static void later(long millis) {
        // idleFor moves the looper clock forward and runs the tasks that fall due. For example, a
        // postDelayed of 2000 ms runs on later(2000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the latest dialog's message. */
    public static String dialogMessage() {
        // The latest dialog may already be dismissed. The message is read from
        // android.R.id.message, the view where AlertDialog shows its message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lays a list out as a screen would and clicks its row at pos where rows listen (lyt_parent). */
    public static View clickRow(RecyclerView list, int pos) {
        View row = row(list, pos);
        click(row, R.id.lyt_parent);
        return row;
    }

    /** The row at pos of a list laid out as a screen would. */
    public static View row(RecyclerView list, int pos) {
        // A RecyclerView that has not been measured and laid out has no children, so
        // findViewHolderForAdapterPosition returns null. An exact 1080 by 8000 pixels lets it bind
        // many rows at once. A pos with no bound holder still gives null, and reading itemView
        // then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps a city field until its city dialog opens (the list loads first) and picks the city of this name. */
    public static void pickCity(View field, String name) {
        // The click repeats on every pass because the city list loads first, and an early tap may
        // not open the dialog yet. The et_search check tells the city dialog apart from any other
        // latest dialog.
        waitUntil(() -> {
            field.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.et_search) != null;
        });
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Names are compared exactly, and each row is fetched by laying the list out again.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.name_City)).getText().toString().equals(name)) {
                clickRow(list, i);
                return;
            }
        }
        fail("no city " + name);
    }

    /** Gives this phone a device id (IMEI), as the host's telephony service reports it. */
    public static void setDeviceId(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        // After this, device-id reads from this TelephonyManager return imei.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** The texts of the shown TextViews (buttons, fields) under root, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree adds
        // nothing.
        if (!root.isShown()) return texts;
        // Buttons and EditTexts are TextViews, so their texts count too; empty texts are dropped.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            // Each parent comes before its children, and children go in index order, which gives
            // the layout order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of the dialog (or bottom sheet) shown last, empty if none is showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so the result is an empty list.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : shownTexts(dialog.getWindow().getDecorView());
    }

    /** Clicks the shown view under root whose text is this, as a user taps a labelled button. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no shown view says " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This walks the tree depth-first like shownTexts but returns the first shown view whose whole
     * text equals text, or null.
     */
    private static View findText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
