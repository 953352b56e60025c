/*
 * Shows the details of one booking or one ticket. The id comes from the launching intent's extras,
 * and "booking_id" is checked before "ticket_id". When the device is online, one of two
 * near-identical methods posts a map request through the shared getBooking endpoint. On a Status
 * "1" reply it fills the text views, loads the provider logo with Picasso and binds a horizontal
 * TicketAdapter list of the first entry's passengers. When offline it opens EmptyActivity instead.
 * onRestart repeats the same check and fetch, so returning to the screen reloads the data. A copy
 * button puts the currently shown sadad text on the clipboard.
 */
package com.zenrivel.goyemen.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.adapter.TicketAdapter;
import com.zenrivel.goyemen.model.BookingListResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.UserInfo;
import com.zenrivel.goyemen.util.Urls;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailsBookingActivity extends AppCompatActivity {

    /**
     * These views are filled only from the first element of the response's Data list; later
     * elements feed the adapter alone.
     */
    private TextView providerName, tripAddress, bookerName, bookerPhone,
            time, date, passengerCount, totalPrice, bookingNumber,sadadId;

    private ImageView providerLogo;

    private RecyclerView passengerList;

    private TicketAdapter adapter;

    /**
     * At most one of these drives a fetch; when both are present, bookingId wins.
     */
    private String bookingId, ticketId;

    /**
     * Replaced by the response body on every successful reply, so it always holds the latest
     * fetch.
     */
    private BookingListResponse detailResponse = new BookingListResponse();


    private ClipData clipData;

    private ClipboardManager clipboardManager;

    private UserInfo userSession;

    private ImageButton copyButton;

    private Bundle extras;


    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout; it
     * also starts the first network request.
     */
    private void initViews() {
        passengerList = findViewById(R.id.recyclerView);

        // Horizontal and not reversed, so passengers scroll side by side.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        passengerList.setLayoutManager(layoutManager);

        passengerList.setHasFixedSize(true);

        // The tooltip appears only while the stored int under key "20" still has its default of 0.
        if (PrefsHelper.preferences_slid.getInt("20", 0) == 0) {
            AppUtils.tooltips(this, passengerList, "لمشاهدة تفاصيل التذكرة", "انقر على المكان التالي لمشاهدة التذكرة", 20);
        }



        providerName = findViewById(R.id.tv_name_prov);
        tripAddress = findViewById(R.id.tv_address_fro);
        bookerName = findViewById(R.id.tv_name_booker);
        bookerPhone = findViewById(R.id.tv_phone_booker);
        time = findViewById(R.id.tv_time);
        date = findViewById(R.id.tv_date);
        passengerCount = findViewById(R.id.tv_num);
        providerLogo = findViewById(R.id.iv_logo_prov);
        totalPrice = findViewById(R.id.tv_totle_price);
        bookingNumber = findViewById(R.id.tv_num_book);
        sadadId = findViewById(R.id.tv_sadad_id);

        // [0] get by bundle
        extras = getIntent().getExtras();

        // getString yields null when the key is absent, and that null decides which fetch runs
        // below.
        ticketId = extras.getString("ticket_id");

        bookingId = extras.getString("booking_id");

        copyButton = findViewById(R.id.bt_copy);
        // Copies whatever sadadId displays at click time, so before a reply arrives it copies the
        // layout's initial text; the clip label is empty.
        copyButton.setOnClickListener(v -> {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipData = ClipData.newPlainText("", sadadId.getText().toString());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(this, "تم نسخ الرقم بنجاح", Toast.LENGTH_SHORT).show();
        });

        // The request user id is taken from the first entry of UserInfo's user list.
        userSession = new UserInfo(this);

        // Offline: EmptyActivity is started on top, no request is sent and this activity stays in
        // the back stack.
        if (!new NetworkChecker(this).isConnected()) {

            startActivity(new Intent(this, EmptyActivity.class));

        } else {
            // If neither id is present, nothing is fetched and bookingNumber keeps its layout
            // text.
            if (bookingId != null) {
                GetDetailBooking(userSession.getUsers().get(0).id, bookingId);
                // Set right away, before the asynchronous reply, so the number shows even if the
                // request fails.
                bookingNumber.setText(bookingId);
            } else if (ticketId != null) {
                GetDetailTicketing(userSession.getUsers().get(0).id, ticketId);
                bookingNumber.setText(ticketId);
            }
        }
    }


    public void GetDetailBooking(long userId, String bookingId) {
        // The context overload of sh_load is paired with a no-arg hideLoading on every exit path: a
        // successful response, an error response, a transport failure and the catch.
        AppUtils.sh_load(this);
        try {

            Map<String, Object> jsonParams = new HashMap<>();

            // Only this route value and the id key ("booking_id" here, "ticket_id" in the ticket
            // method) differ between the two requests sent to the same endpoint.
            jsonParams.put("RouteOpration", "GetDetailBooking");
            jsonParams.put("IMEI", AppUtils.getDeviceID(this));
            jsonParams.put("User_id", userId);
            jsonParams.put("booking_id", bookingId);
            jsonParams.put("Token", MainActivity.token);

            // enqueue is asynchronous; on Android, Retrofit delivers both callbacks on the main
            // thread, so views can be touched directly.
            ApiClient.getApiService().getBooking(jsonParams).enqueue(new Callback<BookingListResponse>() {
                @Override
                public void onResponse(Call<BookingListResponse> call, Response<BookingListResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        detailResponse = response.body();
                        // Any other status leaves the views unchanged and shows nothing to the
                        // user.
                        if (detailResponse.Status.equals("1")) {
                            Picasso.get()
                                    .load(Urls.URL_image + detailResponse.Data.get(0).ProviderLogo)
                                    .placeholder(R.drawable.ic_logo)
                                    .error(R.drawable.ic_logo)
                                    .into(providerLogo);

                            providerName.setText(detailResponse.Data.get(0).ProviderName);
                            tripAddress.setText(detailResponse.Data.get(0).TripName);
                            bookerName.setText(detailResponse.Data.get(0).BookingName);
                            bookerPhone.setText(detailResponse.Data.get(0).MobileBooker);
                            time.setText(detailResponse.Data.get(0).BookingTime);
                            date.setText(detailResponse.Data.get(0).BookingDate);
                            passengerCount.setText(detailResponse.Data.get(0).TotalPassenger);
                            sadadId.setText(detailResponse.Data.get(0).OrderKey);
                            totalPrice.setText(detailResponse.Data.get(0).TotalAmount);

                            // The last argument is 0 for bookings and 1 for tickets; the adapter
                            // receives the first entry's passengers, the whole Data list and the
                            // first entry's Info.
                            adapter = new TicketAdapter(DetailsBookingActivity.this, detailResponse.Data.get(0).Passengers, detailResponse.Data, detailResponse.Data.get(0).Info, 0);
                            passengerList.setAdapter(adapter);

                        }

                    } else {
                        // A non-2xx reply is handed to isCheckResponse with empty strings and 0;
                        // the views stay as they were.
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<BookingListResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    // Unlike the ticket method, a transport failure here also closes the screen
                    // after showing a fixed error string.
                    AppUtils.dialog(DetailsBookingActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                    finish();
                }
            });


        } catch (Exception ex) {
            // Catches only exceptions thrown while building or enqueuing the request, not those
            // raised later inside the callbacks.
            AppUtils.hideLoading();
        }
    }

    /**
     * Same flow as GetDetailBooking, with the ticket route and key and adapter flag 1; on
     * transport failure it shows the throwable's message and keeps the screen open.
     */
    public void GetDetailTicketing(long userId, String ticketId) {
        AppUtils.sh_load(this);
        try {

            Map<String, Object> jsonParams = new HashMap<>();

            jsonParams.put("RouteOpration", "GetDetailTicketing");
            jsonParams.put("IMEI", AppUtils.getDeviceID(this));
            jsonParams.put("User_id", userId);
            jsonParams.put("ticket_id", ticketId);
            jsonParams.put("Token", MainActivity.token);

            ApiClient.getApiService().getBooking(jsonParams).enqueue(new Callback<BookingListResponse>() {
                @Override
                public void onResponse(Call<BookingListResponse> call, Response<BookingListResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        detailResponse = response.body();
                        if (detailResponse.Status.equals("1")) {
                            Picasso.get()
                                    .load(Urls.URL_image + detailResponse.Data.get(0).ProviderLogo)
                                    .placeholder(R.drawable.ic_logo)
                                    .error(R.drawable.ic_logo)
                                    .into(providerLogo);

                            providerName.setText(detailResponse.Data.get(0).ProviderName);
                            tripAddress.setText(detailResponse.Data.get(0).TripName);
                            bookerName.setText(detailResponse.Data.get(0).BookingName);
                            bookerPhone.setText(detailResponse.Data.get(0).MobileBooker);
                            time.setText(detailResponse.Data.get(0).BookingTime);
                            date.setText(detailResponse.Data.get(0).BookingDate);
                            passengerCount.setText(detailResponse.Data.get(0).TotalPassenger);
                            sadadId.setText(detailResponse.Data.get(0).OrderKey);
                            totalPrice.setText(detailResponse.Data.get(0).TotalAmount);

                            adapter = new TicketAdapter(DetailsBookingActivity.this, detailResponse.Data.get(0).Passengers, detailResponse.Data, detailResponse.Data.get(0).Info, 1);
                            passengerList.setAdapter(adapter);

                        }

                    } else {
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<BookingListResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    AppUtils.dialog(DetailsBookingActivity.this, "رسالة خطأ", t.getMessage());
                }
            });


        } catch (Exception ex) {
            AppUtils.hideLoading();
        }
    }

    /**
     * The public void (View) signature is the one an android:onClick attribute requires; it simply
     * closes the screen.
     */
    public void go_finsh(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_booking);

        // Runs once per creation, after the layout is set.
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!new NetworkChecker(this).isConnected()) {

            startActivity(new Intent(this, EmptyActivity.class));

        } else {
            if (bookingId != null) {
                GetDetailBooking(userSession.getUsers().get(0).id, bookingId);
                bookingNumber.setText(bookingId);
            } else if (ticketId != null) {
                GetDetailTicketing(userSession.getUsers().get(0).id, ticketId);
                bookingNumber.setText(ticketId);
            }
        }
    }
}
