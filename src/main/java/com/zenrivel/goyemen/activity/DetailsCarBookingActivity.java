/*
 * Shows one car-trip booking across tabbed pages. The "tripcar_id" extra is sent as "BookCar_id"
 * with the GetCarDetailBooking route. Views are filled from the first Data entry only when that
 * list is non-empty, and the color swatch is tinted from a hex string. Two call buttons dial the
 * driver or passenger number currently shown. The request runs once from onCreate, with no
 * connectivity check.
 */
package com.zenrivel.goyemen.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.CarTripDetailResponse;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.Urls;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailsCarBookingActivity extends AppCompatActivity {

    private TextView tripAddress, fullPayment, note, netAmount,
            carNumber, doorCount, plateNumber, model,
            sadadId, price, providerName, carType, date,
            driverName, driverAddress, driverMobile,
            passengerName, passengerAddress, passengerMobile, bookingNumber,
            seatCount;

    /**
     * colorImage is tinted with the vehicle colour from the response rather than loaded as an
     * image.
     */
    private ImageView callDriverButton, callPassengerButton,
            colorImage, providerLogo;

    private String tripCarId;

    /**
     * Replaced by the response body on each successful reply.
     */
    private CarTripDetailResponse carDetails = new CarTripDetailResponse();

    private UserInfo userSession;

    private Bundle extras;

    private void initViews() {

        // Tab position is used directly as the flipper child index, so tab order must match the
        // child order in the layout.
        ViewFlipper viewFlipper = findViewById(R.id.flipper);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewFlipper.setDisplayedChild(tab.getPosition());
            }

            // Unselect and reselect need no action, because the selected tab alone sets the page.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        tripAddress = findViewById(R.id.tv_address_fro);
        fullPayment = findViewById(R.id.tv_pay_full);
        note = findViewById(R.id.tv_note);
        netAmount = findViewById(R.id.tv_pay_unit);
        carNumber = findViewById(R.id.tv_number_car);
        doorCount = findViewById(R.id.tv_count);
        plateNumber = findViewById(R.id.tv_number_port);
        model = findViewById(R.id.tv_model);
        sadadId = findViewById(R.id.tv_sadad_id);
        colorImage = findViewById(R.id.iv_color);
        providerLogo = findViewById(R.id.iv_logo_prov);
        seatCount = findViewById(R.id.tv_count_seat);
        price = findViewById(R.id.tv_price);
        carType = findViewById(R.id.tv_type_car);
        date = findViewById(R.id.tv_date);
        driverName = findViewById(R.id.tv_name_driver);
        driverAddress = findViewById(R.id.tv_add_driver);
        driverMobile = findViewById(R.id.tv_mobile_driver);
        passengerName = findViewById(R.id.tv_name_pass);
        passengerAddress = findViewById(R.id.tv_add_pass);
        passengerMobile = findViewById(R.id.tv_mobile_pass);
        callDriverButton = findViewById(R.id.iv_call);
        callPassengerButton = findViewById(R.id.iv_call2);

        // The number is read from the text view at click time, so it reflects the last reply;
        // empty text shows a toast instead of dialing.
        callDriverButton.setOnClickListener(v -> {
            if (!driverMobile.getText().toString().isEmpty())
                AppUtils.Call(this, driverMobile.getText().toString());
            else
                Toast.makeText(this, "الرقم غير مدعوم", Toast.LENGTH_SHORT).show();
        });

        callPassengerButton.setOnClickListener(view -> {
            if (!passengerMobile.getText().toString().isEmpty())
                AppUtils.Call(this, passengerMobile.getText().toString());
            else
                Toast.makeText(this, "الرقم غير مدعوم", Toast.LENGTH_SHORT).show();
        });

        providerName = findViewById(R.id.tv_name_prov);
        tripAddress = findViewById(R.id.tv_address_fro);
        bookingNumber = findViewById(R.id.tv_num_book);

        // [0] get by bundle
        extras = getIntent().getExtras();

        // The same id is sent to the server under "BookCar_id" and displayed as the booking
        // number.
        tripCarId = extras.getString("tripcar_id");

        userSession = new UserInfo(this);

        // The request is sent once here; there is no network check, so offline use ends in
        // onFailure.
        GetDetailBooking(userSession.getUsers().get(0).id, tripCarId);

        // Shown before the asynchronous reply arrives.
        bookingNumber.setText(tripCarId);


    }


    /**
     * Posts the map body to getGetDetailCarTrips; callbacks arrive on the main thread and write
     * straight into the views.
     */
    public void GetDetailBooking(long userId, String tripCarId) {
        AppUtils.sh_load(this);
        try {

            Map<String, Object> jsonParams = new HashMap<>();

            jsonParams.put("RouteOpration", "GetCarDetailBooking");
            jsonParams.put("IMEI", AppUtils.getDeviceID(this));
            jsonParams.put("User_id", userId);
            jsonParams.put("BookCar_id", tripCarId);
            jsonParams.put("Token", MainActivity.token);

            ApiClient.getApiService().getGetDetailCarTrips(jsonParams).enqueue(new Callback<CarTripDetailResponse>() {
                @Override
                public void onResponse(Call<CarTripDetailResponse> call, Response<CarTripDetailResponse> response) {
                    // The no-arg hideLoading matches the context overload called before the request,
                    // on every path including the catch.
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        carDetails = response.body();
                        // Success is judged by a non-empty Data list, not by a status field; an
                        // empty list leaves every view unchanged.
                        if (carDetails.Data.size() > 0) {

                            // The vehicle image is loaded into the provider logo view, with
                            // ic_logo both while loading and on error.
                            Picasso.get()
                                    .load(Urls.URL_image + carDetails.Data.get(0).VechileImage)
                                    .placeholder(R.drawable.ic_logo)
                                    .error(R.drawable.ic_logo)
                                    .into(providerLogo);

                            providerName.setText(carDetails.Data.get(0).ProviderName);
                            tripAddress.setText(carDetails.Data.get(0).TripName);
                            fullPayment.setText(carDetails.Data.get(0).TripPiadAmount);
                            note.setText(carDetails.Data.get(0).Bookeingstatus);
                            // Date and time are joined with one space, e.g. "D" and "T" become "D
                            // T".
                            date.setText(carDetails.Data.get(0).BookingDate + " " + carDetails.Data.get(0).BookingTime);
                            sadadId.setText(carDetails.Data.get(0).OrderKey);
                            carType.setText(carDetails.Data.get(0).VehicleType);
                            driverName.setText(carDetails.Data.get(0).DriverName);
                            driverAddress.setText(carDetails.Data.get(0).DriverAddress);
                            driverMobile.setText(carDetails.Data.get(0).DriverMobile);
                            passengerName.setText(carDetails.Data.get(0).PassengerName);
                            passengerAddress.setText(carDetails.Data.get(0).PassengerAddress);
                            passengerMobile.setText(carDetails.Data.get(0).PassngerMobile);

                            netAmount.setText(carDetails.Data.get(0).TripNetAmount);
                            carNumber.setText(carDetails.Data.get(0).vehicles_id);
                            doorCount.setText(carDetails.Data.get(0).DoorNo);
                            plateNumber.setText(carDetails.Data.get(0).PlateNumber);
                            model.setText(carDetails.Data.get(0).Model);
                            price.setText(carDetails.Data.get(0).TripPrice);
                            seatCount.setText(carDetails.Data.get(0).SeatCount);
                            // Color is a hex string without '#': "FF0000" becomes "#FF0000".
                            // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws
                            // IllegalArgumentException for anything else. An empty string skips
                            // tinting.
                            if (!carDetails.Data.get(0).Color.isEmpty()) {
                                colorImage.setColorFilter(Color.parseColor("#" + carDetails.Data.get(0).Color));
                            }
                        }

                    } else {
                        // A non-2xx reply goes to isCheckResponse and the views stay as they were.
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<CarTripDetailResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    // Transport failure shows a fixed message and keeps the screen open.
                    AppUtils.dialog(DetailsCarBookingActivity.this, "رسالة خطأ", "لا يوجد إستجابة حاول في وقتٍ لاحق (خطأ في الاتصال بقاعدة البيانات)");
                }
            });


        } catch (Exception ex) {
            // Catches only synchronous errors from building or enqueuing the request and shows the
            // same fixed message.
            AppUtils.hideLoading();
            AppUtils.dialog(DetailsCarBookingActivity.this, "رسالة خطأ", "لا يوجد إستجابة حاول في وقتٍ لاحق (خطأ في الاتصال بقاعدة البيانات)");
        }
    }

    /**
     * The public void (View) signature fits an android:onClick attribute; it closes the screen.
     */
    public void go_finsh(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_car_booking);


        // Called after setContentView so that every findViewById in initViews resolves.
        initViews();
    }
}
