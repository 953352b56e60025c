/*
 * Collects a car request (two cities, a date, start and end times, contact details, and passenger
 * and bag counts) and posts it through ApiClient.getApiService().getStatusData with the RequestCar
 * route. onCreateView first runs GenerateKeyAuth to obtain a transaction id, or opens
 * LoginActivity. It then calls bindViews, which wires the controls and starts getCity. The city
 * list lands in cities, GetCity builds a picker over it, and onCityPicked writes the chosen ids
 * into fromCityId and toCityId. The fetch button runs a chain of checks and a confirm dialog, then
 * calls requestCar one second later. On status "1", requestCar flips the ViewFlipper to the
 * server's message. The parts share state only through fields (cities, cityAdapter, the two ids,
 * selectedDate, mobileValid, cityPickPending and transactionId), which listeners and callbacks set
 * and the submit path reads.
 */
package com.zenrivel.goyemen.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.CityAdapter;
import com.zenrivel.goyemen.model.CityListResponse;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.model.VehicleTypeResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.DateHelper;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single screen holds both the form and, after a successful request, the confirmation page shown
 * by the ViewFlipper.
 */
public class RequestCarFragment extends Fragment {
    /**
     * Inflated in onCreateView. Every findViewById in bindViews goes through it, so bindViews must
     * run only after inflation.
     */
    private View rootView;
    private ImageView swapButton;
    private TextView fromCityView;
    /**
     * Replaced each time GetCity opens with data. onCityPicked and the dialog's search box act on
     * whichever adapter it holds at that moment.
     */
    public CityAdapter cityAdapter;
    private TextView toCityView;
    /**
     * Filled by getCity's response. The city fields' click handlers and GetCity read
     * cities.Data.size() to decide between opening the picker and loading again.
     */
    public CityListResponse cities;
    private TextView dateView;
    private TextView todayDayView;
    private TextView startTimeView;
    private TextView endTimeView;
    private ViewFlipper flipper;
    private Button doneButton;
    private TextView weekView;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText addressEdit;
    private EditText carTypeEdit;
    private EditText passengerCountEdit;
    private EditText bagCountEdit;
    private EditText noteEdit;
    private TextView monthView;
    private TextView todayLabelView;
    private TextView messageView;
    private FragmentTransaction fragmentTransaction;
    private NestedScrollView scrollView;
    private Fragment nextFragment = null;
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * Starts as today in bindViews and is overwritten on every date pick. It is read only when the
     * request is sent, as RequestDate.
     */
    private String selectedDate;
    private LinearLayout dateSelectLayout;
    private CircularProgressButton fetchButton;
    private UserInfo userStore;
    private DateHelper dateHelper;
    /**
     * Overwritten with the response body each time requestCar gets a successful HTTP reply.
     */
    private PaymentStatusResponse apiResponse = new PaymentStatusResponse();
    private VehicleTypeResponse vehicleTypes = new VehicleTypeResponse();
    /**
     * Both ids stay 0 until a city is picked for that field. The swap button exchanges them, and
     * requestCar sends them as RequestFrom and RequestTo.
     */
    int fromCityId = 0;
    int toCityId = 0;
    /**
     * Stays null until GenerateKeyAuth gets status "1". requestCar sends whatever it holds at that
     * time.
     */
    private String transactionId;
    /**
     * Read by the fetch button's checks. Only the mobile field's TextWatcher changes it.
     */
    private boolean mobileValid = false;
    /**
     * Switches onCityPicked between its two branches, so repeated taps on a city that is already
     * in use are handled differently the second time.
     */
    private boolean cityPickPending = false;

    /**
     * Open time picker
     */
    private void showTimePicker(final TextView fromEndtext) {
        // The dialog opens at the current hour and minute.
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        /** create time picker listener instance*/
        TimePickerDialog.OnTimeSetListener fromTimeListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                // The text is not zero-padded: 9:05 gives "9:5" and midnight gives "0:0". A picked
                // time therefore never equals the "00:00" text that setupFetchButton treats as
                // unset.
                fromEndtext.setText(hourOfDay + ":" + minuteOfHour);
            }
        };

        // Passing false shows a 12-hour clock, but onTimeSet still receives hourOfDay in the range
        // 0 to 23.
        TimePickerDialog simpleTimePicker = new TimePickerDialog(getContext(), fromTimeListener, hour, minute, false);
        simpleTimePicker.show();

    }

    /**
     * bind views
     */
    private void bindViews() {
        // Each lookup needs rootView to be inflated already. The listeners set below capture
        // fields that later callbacks and dialogs fill in.
        this.swapButton = this.rootView.findViewById(R.id.swap);
        this.fromCityView = this.rootView.findViewById(R.id.from);
        this.toCityView = this.rootView.findViewById(R.id.to);
        this.dateView = this.rootView.findViewById(R.id.date);
        this.todayDayView = this.rootView.findViewById(R.id.txt_Today);
        this.endTimeView = this.rootView.findViewById(R.id.OrderTimeEnd);
        this.startTimeView = this.rootView.findViewById(R.id.OrderTimeStart);
        this.messageView = this.rootView.findViewById(R.id.tv_msg);
        this.nameEdit = this.rootView.findViewById(R.id.tv_name);
        this.mobileEdit = this.rootView.findViewById(R.id.tv_mobile);
        this.mobileEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value is recomputed only while the text has at least two characters. Cutting
                // the text to one character keeps the previous result.
                if (mobileEdit.length() >= 2) {
                    // The number is accepted only if its first two characters are one of four
                    // prefixes. For example, "771234567" starts with "77" and sets true, while
                    // "661234567" sets false.
                    mobileValid = mobileEdit.getText().toString().substring(0, 2).equals("77") || mobileEdit.getText().toString().substring(0, 2).equals("71") || mobileEdit.getText().toString().substring(0, 2).equals("73") || mobileEdit.getText().toString().substring(0, 2).equals("70");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.addressEdit = this.rootView.findViewById(R.id.tv_address);
        this.carTypeEdit = this.rootView.findViewById(R.id.tv_type_car);
        this.passengerCountEdit = this.rootView.findViewById(R.id.tv_count_pass);
        this.bagCountEdit = this.rootView.findViewById(R.id.tv_count_bag);
        this.noteEdit = this.rootView.findViewById(R.id.tv_note);
        this.doneButton = this.rootView.findViewById(R.id.bt_done);
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done opens a fresh, empty RequestCarFragment in place of this one, which starts
                // a new request after the confirmation page.
                nextFragment = RequestCarFragment.newInstance();
                fragmentTransaction = getFragmentManager().beginTransaction();
// Replace whatever is in the fragment_container view with this fragment,
// and add the transaction to the back stack
                fragmentTransaction.replace(R.id.fram2, nextFragment, "RequestCar");
                fragmentTransaction.addToBackStack("99");
// Commit the transaction
                fragmentTransaction.commit();
                // This shows the button on the current instance again, since a successful request
                // hides it.
                fetchButton.setVisibility(View.VISIBLE);
            }
        });

        this.flipper = this.rootView.findViewById(R.id.flipper);
        // Every tap on the car type field fetches the vehicle types again. Nothing is cached.
        this.carTypeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTypeCars(v);
            }
        });
        // Both time fields share showTimePicker, and each picker writes only into the view it was
        // opened for.
        this.startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(startTimeView);
            }
        });
        this.endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(endTimeView);
            }
        });
        this.weekView = this.rootView.findViewById(R.id.txt_week);
        this.monthView = this.rootView.findViewById(R.id.txt_month);
        this.todayLabelView = this.rootView.findViewById(R.id.Today);
        this.dateSelectLayout = this.rootView.findViewById(R.id.dateSelectLayout);
        this.fetchButton = this.rootView.findViewById(R.id.btn_fetch);
        this.dateHelper = new DateHelper();
        // The date text starts at today until the user picks another day.
        this.dateView.setText(this.dateHelper.today_date());

        this.fromCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With cities loaded, this opens the picker for the origin (1 marks the from
                // field). With none, it only starts a reload, and the user must tap again once the
                // list arrives.
                if (cities.Data.size() > 0)
                    GetCity(v, getContext(), 1);
                else
                    getCity();
            }
        });
        this.toCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the origin field, but 0 tells onCityPicked to fill toCityId.
                if (cities.Data.size() > 0)
                    GetCity(v, getContext(), 0);
                else
                    getCity();
            }
        });
        // Calendar instance to get the date.
        calendar = Calendar.getInstance();


        // Current Year
        year = calendar.get(Calendar.YEAR);

        // Current Month : Note: It is starting from 0
        month = calendar.get(Calendar.MONTH);

        // Current Day
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The weekday, month name and day number shown on first load all describe today.
        this.weekView.setText(this.dateHelper.Name_today(this.dateHelper.today_date(), getActivity()));
        this.monthView.setText(this.dateHelper.convertnumtocharmonths(month));
        this.todayDayView.setText("" + day);
        // Month is 0-based, so 1 is added and the result is not zero-padded: March gives "-3-".
        // A picked date is sent in this same year-month-day form.
        this.selectedDate = year + "-" + (month + 1) + "-" + day;


        this.dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launch Date Picker Dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        R.style.CustomDatePickerDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Both dates are formatted as yyyy-MM-dd, so compareToDay2 always
                                // compares strings in one layout.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar currentCalendar = Calendar.getInstance();
                                SimpleDateFormat selectedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar selectedCalendar = Calendar.getInstance();
                                // Only the date is changed, and selectedCalendar keeps the current
                                // time of day.
                                selectedCalendar.set(year, monthOfYear, dayOfMonth);


                                String currentDate = simpleDateFormat.format(currentCalendar.getTime());
                                String pickedDate = selectedDateFormat.format(selectedCalendar.getTime());

                                // Display Selected date in textbox
                                dateView.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                // This is overwritten a few lines below with the picked date's
                                // weekday, so the picked date's weekday is what stays on screen.
                                weekView.setText(dateHelper.Name_today(dateHelper.today_date(), getActivity()));
                                // selectedDate keeps the year-month-day form set in bindViews, not
                                // the day-month-year text shown in dateView.
                                selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                todayDayView.setText("" + dayOfMonth);
                                monthView.setText(dateHelper.convertnumtocharmonths(monthOfYear));
                                weekView.setText(dateHelper.Name_today(pickedDate, getActivity()));

                                // A result of 0 for the same string shows the today label.
                                // Otherwise one day is added to now and compared again. For
                                // example, if today is the 10th, picking the 11th matches the
                                // next-day check and shows the tomorrow label, while picking the
                                // 12th hides the label.
                                if (dateHelper.compareToDay2(currentDate, pickedDate) == 0) {
                                    todayLabelView.setVisibility(View.VISIBLE);
                                    todayLabelView.setText("اليوم");
                                } else {
                                    currentCalendar.add(Calendar.DATE, 1);
                                    String nextDay = simpleDateFormat.format(currentCalendar.getTime());
                                    if (dateHelper.compareToDay2(nextDay, pickedDate) == 0) {
                                        todayLabelView.setVisibility(View.VISIBLE);
                                        todayLabelView.setText("غدا");
                                    } else {
                                        todayLabelView.setVisibility(View.GONE);
                                    }
                                }


                            }
                        }, year, month, day);
                // Setting the minimum one second before now keeps today selectable while blocking
                // earlier days.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();

            }
        });
        // onStart calls this again. Each call sets a new click listener, which replaces the one
        // set before.
        setupFetchButton();
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        // With no connection, EmptyActivity is opened and the city list is not requested from
        // here.
        if (!networkChecker.isConnected()) {
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            startActivity(intent);
        } else {

            getCity();
        }
    }

    /**
     * City pick listener
     */
    private void onCityPicked(View v, Dialog dialog, int fromOrto, View view, CityListResponse.CityItem cityItem, int position) {
        // Example with city A already in the from field (A.isSelect true), picking for the to
        // field. The first tap on A shows the different-city message and sets cityPickPending. The
        // second tap shows it again and clears A.isSelect. The third tap finds A unselected and
        // puts it in the to field. The fetch button's equal-name check still rejects that pair.
        if (!cityPickPending) {
            // Tapping the city the field already shows just closes the dialog and changes nothing.
            if (((TextView) v).getText().equals(cityItem.destinationName)) {
                dialog.hide();
                return;
            } else if (!cityItem.isSelect) {
                // isSelect is set here, and the only place it is cleared is the rejection path in
                // the pending branch.
                cityItem.isSelect = true;
                ((TextView) v).setText(cityItem.destinationName);
                if (fromOrto == 1)
                    fromCityId = Integer.parseInt(cityItem.destination_id);
                else
                    toCityId = Integer.parseInt(cityItem.destination_id);
                dialog.hide();
                return;
            } else if (cityItem.isSelect) {
                // The city is marked as already used, so the pick is refused. The code then falls
                // through to set cityPickPending.
                AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
            }

            cityPickPending = true;
        } else {
            // In pending mode, tapping the field's current city also clears cityPickPending, so
            // the next rejection starts from the first branch.
            if (((TextView) v).getText().equals(cityItem.destinationName)) {
                dialog.hide();
                cityPickPending = false;
                return;
            } else if (!cityItem.isSelect) {
                cityItem.isSelect = true;
                ((TextView) v).setText(cityItem.destinationName);
                if (fromOrto == 1)
                    fromCityId = Integer.parseInt(cityItem.destination_id);
                else
                    toCityId = Integer.parseInt(cityItem.destination_id);
                dialog.hide();
                return;
            } else if (cityItem.isSelect) {
                AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
            }
            // A second rejection while pending unmarks the city, so the next tap on it is
            // accepted.
            cityItem.isSelect = false;
        }

        // Reached only after a rejection. The list is redrawn to show the changed isSelect flags.
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Request New Car
     */
    private void setupFetchButton() {

        // The store created here is read later, inside the delayed Runnable, to find the user id.
        userStore = new UserInfo(getContext());
        this.fetchButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                // Checks run in order, and the first failing one shows its message and stops. A
                // city field still showing the placeholder text means no city was picked for it.
                if (fromCityView.getText().toString().equals("إختر المدينة"))
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر المدينة التي ستنطلق منها");
                else if (toCityView.getText().toString().equals("إختر المدينة"))
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر المدينة التي ستصل اليها");
                else if (fromCityView.getText().toString().equals(toCityView.getText().toString()))
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                else if (toCityView.getText().toString().equals(fromCityView.getText().toString()))
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                else if (startTimeView.getText().toString().equals("00:00"))
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر وقت الرحلة");
                else if (endTimeView.getText().toString().equals("00:00"))
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر وقت الرحلة");
                else if (nameEdit.getText().toString().isEmpty()) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم الاسم مطلوب");
                    nameEdit.requestFocus();
                } else if (mobileEdit.getText().toString().isEmpty()) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم الجوال مطلوب");
                    mobileEdit.requestFocus();
                } else if (!mobileValid) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم الجوال غير صحيح");
                    mobileEdit.requestFocus();
                } else if (addressEdit.getText().toString().isEmpty()) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم العنوان مطلوب");
                    addressEdit.requestFocus();
                } else if (passengerCountEdit.getText().toString().isEmpty()) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم عدد الركاب مطلوب");
                    passengerCountEdit.requestFocus();
                } else if (bagCountEdit.getText().toString().isEmpty()) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم عدد الحقائب مطلوب");
                    bagCountEdit.requestFocus();
                } else {

                    // Reached only when every check passes. The car type and note are not checked
                    // and may be sent empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("تنبيه");
                    builder.setMessage("عزيزي المستخدم هل تريد تأكيد الحجز؟");
                    builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Handler is created on the thread that runs the click and posts
                            // the request 1000 ms after confirmation.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchButton.startAnimation();
                                    // The first stored user's id is used. With no stored user,
                                    // LoginActivity opens instead, but the button animation has
                                    // already started.
                                    if (userStore.getUsers().size() > 0)
                                        requestCar(userStore.getUsers().get(0).id,
                                                carTypeEdit.getText().toString(),
                                                fromCityId,
                                                toCityId,
                                                nameEdit.getText().toString(),
                                                mobileEdit.getText().toString(),
                                                addressEdit.getText().toString(),
                                                selectedDate,
                                                startTimeView.getText().toString(),
                                                endTimeView.getText().toString(),
                                                passengerCountEdit.getText().toString(),
                                                bagCountEdit.getText().toString(),
                                                noteEdit.getText().toString()
                                        );
                                    else {
                                        Intent q = new Intent(getContext(), LoginActivity.class);
                                        startActivity(q);
                                    }
                                }
                            }, 1000);
                        }
                    });
                    builder.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * send request new car message
     */
    private void requestCar(long userId, String vehicleName, int fromCity, int toCity, String name, String mobile, String address, String selectedDate, String startText, String endText, String passengerCount, String bagCount, String note) {
        // The loading indicator shown here is hidden in both callbacks and in the catch block.
        AppUtils.sh_load(getActivity());


        try {


            // The date and both times go out as the text shown or built on screen. For example,
            // 9:05 is sent as "9:5".
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("RouteOpration", "RequestCar");
            hashMap.put("IMEI", AppUtils.getDeviceID(getActivity()));
            hashMap.put("User_id", userId);
            hashMap.put("VehicleName", vehicleName);
            hashMap.put("RequestFrom", fromCity);
            hashMap.put("RequestTo", toCity);
            hashMap.put("RequesterName", name);
            hashMap.put("RequesterMobile", mobile);
            hashMap.put("RequesterAddress", address);
            hashMap.put("RequestDate", selectedDate);
            hashMap.put("RequestTime", startText);
            hashMap.put("RequestTimeEnd", endText);
            hashMap.put("RNumberPassnger", passengerCount);
            hashMap.put("RNumberBags", bagCount);
            // Null if GenerateKeyAuth has not yet succeeded. HashMap accepts a null value.
            hashMap.put("TransactionID", transactionId);
            hashMap.put("RequestNote", note);
            hashMap.put("Token", MainActivity.token);

            // The call is asynchronous, so requestCar returns before either callback runs.
            ApiClient.getApiService().getStatusData(hashMap).enqueue(new Callback<PaymentStatusResponse>() {
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    // After the fragment leaves its activity, the callback stops before touching
                    // the button or calling getActivity().
                    if (!isAdded()) return;
                    fetchButton.revertAnimation();
                    AppUtils.dialog(getActivity(), "رسالة خطأ", getActivity().getString(R.string.msg_error));

                }

                public void onResponse(Call<PaymentStatusResponse> call,
                                       Response<PaymentStatusResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {

                        apiResponse = response.body();
                        // Status "1" moves the flipper to its next child, hides the fetch button
                        // and shows the server message scrolled to the top. Status "0" shows the
                        // message in a dialog. Any other status only stops the button animation.
                        if (apiResponse.Status.equals("1")) {
                            flipper.showNext();
                            fetchButton.setVisibility(View.GONE);
                            messageView.setText(apiResponse.Message);
                            // scrollView is assigned in onCreateView right after bindViews, so it
                            // is set before any request can be sent.
                            scrollView.fullScroll(View.FOCUS_UP);
                        } else if (apiResponse.Status.equals("0")) {
                            AppUtils.dialog(getActivity(), "رسالة ", apiResponse.Message);
                        }
                        fetchButton.revertAnimation();
                    } else {
                        fetchButton.revertAnimation();
                        // A non-2xx reply is handed to AppUtils.isCheckResponse with empty action
                        // and message.
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });

        } catch (Exception e) {
            AppUtils.hideLoading();
        }
    }


    /**
     * Takes no arguments, so each instance starts with an empty form.
     */
    public static RequestCarFragment newInstance() {
        return new RequestCarFragment();
    }

    /**
     * key generate
     */
    public void GenerateKeyAuth() {
        // --------------------------------- Check Internet Connection -----------------------

        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (!networkChecker.isConnected()) {
            Intent i = new Intent(getContext(), EmptyActivity.class);
            startActivity(i);

        } else {
            try {
                // This cast requires the fragment's context to be an Activity.
                AppUtils.sh_load((Activity) getContext());
                Map<String, Object> hashMap = new HashMap<>();
                // Asks for a transport transaction key for the user in MainActivity.id. requestCar
                // later sends that key as TransactionID.
                hashMap.put("RouteOpration", "GenerateKeyAuth");
                hashMap.put("IMEI", AppUtils.getDeviceID(getContext()));
                hashMap.put("User_id", MainActivity.id);
                hashMap.put("Token", MainActivity.token);
                hashMap.put("OprationType", "Transport");
                hashMap.put("NetWork_id", "0");
                ApiClient.getApiService().getStatusData(hashMap).enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                    }

                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            // Status "1" stores TransactionID for requestCar. Any other status
                            // passes the server's Action and Message to AppUtils.isCheckResponse.
                            if (response.body().Status.equals("1"))
                                transactionId = response.body().TransactionID;
                            else {
                                AppUtils.isCheckResponse(response, getContext(), "" + response.body().Action, "" + response.body().Message, 0);
                                call.cancel();
                            }
                        } else {
                            AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                            call.cancel();
                        }

                    }
                });


            } catch (Exception e) {
                AppUtils.hideLoading();

            }
        }
    }

    /**
     * City dialog
     */
    public void GetCity(final View v, Context context, int fromOrto) {

        // custom dialog
        final Dialog dialog = new Dialog(context);
        // Builds the city picker for the field v. Each opening makes a new CityAdapter over
        // cities.Data and stores it in cityAdapter, which onCityPicked and the search box then
        // use.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can be closed by tapping outside it or by the close button.
        dialog.setContentView(R.layout.city_dialog);
        dialog.setCancelable(true);

        ImageButton bt_close = dialog.findViewById(R.id.btn_close);
        ImageButton bt_refresh = dialog.findViewById(R.id.btn_refresh);
        LinearLayout no_connection = dialog.findViewById(R.id.lyt_no_connection);
        bt_close.setOnClickListener(v1 -> dialog.dismiss());

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list is built only when cities already holds data. Otherwise the dialog shows the
        // no-connection layout with a refresh button.
        if (cities.Data.size() > 0) {


            cityAdapter = new CityAdapter(context, cities.Data);

            recyclerView.setAdapter(cityAdapter);
            // In this branch the refresh button only changes to a search icon, and no click
            // listener is attached to it.
            bt_refresh.setImageResource(R.drawable.ic_search);

            no_connection.setVisibility(View.GONE);
            cityAdapter.setOnItemClickListener((view, cityItem, position) -> {
                onCityPicked(v, dialog, fromOrto, view, cityItem, position);
            });

            no_connection.setVisibility(View.GONE);
        } else {
            no_connection.setVisibility(View.VISIBLE);
            bt_refresh.setImageResource(R.drawable.ic_refresh);
            bt_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getCity is asynchronous, so the size check below sees only data from earlier
                    // loads. The first tap usually just starts a load, and a later tap reopens the
                    // dialog with the list.
                    getCity();
                    if (cities.Data.size() > 0) {
                        dialog.hide();
                        // The old dialog is hidden and a new one is built for the same field and
                        // direction.
                        GetCity(v, getContext(), fromOrto);
                    } else {
                        no_connection.setVisibility(View.VISIBLE);
                        bt_refresh.setImageResource(R.drawable.ic_refresh);
                    }
                }
            });
        }
        EditText et_search = dialog.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke through whichever adapter cityAdapter currently
                // holds.
                cityAdapter.getFilter().filter(et_search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();

    }

    /**
     * get city list
     */
    public void getCity() {
        // Loads the city list into cities. On failure it requests again after three seconds, as
        // long as no city has been loaded and the fragment is still added.
        try {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("RouteOpration", "GetDestinationStart");
            hashMap.put("IMEI", AppUtils.getDeviceID(getContext()));
            hashMap.put("Token", MainActivity.token);

            ApiClient.getApiService().getCity(hashMap).enqueue(new Callback<CityListResponse>() {
                public void onFailure(Call<CityListResponse> call, Throwable t) {
                    // Retries every three seconds only while the list is still empty. The isAdded
                    // check ends the loop once the fragment leaves its activity.
                    if (cities.Data.size() <= 0)
                        new Handler().postDelayed(() -> {
                            if (isAdded())
                                getCity();
                        }, 3000);
                }

                public void onResponse(Call<CityListResponse> call,
                                       Response<CityListResponse> response) {

                    if (response.isSuccessful()) {
                        // The whole cities object is replaced, so an adapter built earlier keeps
                        // the old list.
                        cities = response.body();
                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Get type car
     */
    public void getTypeCars(View view) {
        try {
            // The loading indicator is hidden in both callbacks and in the catch block.
            AppUtils.sh_load(getActivity());


            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("RouteOpration", "GetVehiclesType");
            hashMap.put("IMEI", AppUtils.getDeviceID(getContext()));
            hashMap.put("Token", MainActivity.token);

            ApiClient.getApiService().getGetVehiclesType(hashMap).enqueue(new Callback<VehicleTypeResponse>() {
                public void onFailure(Call<VehicleTypeResponse> call, Throwable t) {
                    if (isAdded())
                        AppUtils.dialog(getActivity(), "رسالة", getActivity().getString(R.string.msg_error));
                    AppUtils.hideLoading();
                }

                public void onResponse(Call<VehicleTypeResponse> call,
                                       Response<VehicleTypeResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        vehicleTypes = response.body();
                        // Any status other than "1" shows nothing, and the loading indicator was
                        // already hidden above.
                        if (vehicleTypes.Status.equals("1")) {
                            // The names keep the server's order. For example, three vehicle types
                            // give a three-element array.
                            String[] typeNames = new String[vehicleTypes.Data.size()];
                            for (int y = 0; y < vehicleTypes.Data.size(); y++) {
                                typeNames[y] = vehicleTypes.Data.get(y).VehicleTypeName;
                            }
                            // The names and the tapped car type field are passed to
                            // AppUtils.showlistDialog.
                            AppUtils.showlistDialog(getActivity(), typeNames, view);
                        }
                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.hideLoading();

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is obtained with this fragment as its scope.
        ConfirmCarViewModel viewModel = ViewModelProviders.of(this).get(ConfirmCarViewModel.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false lets the fragment manager attach the view, rather than attaching it to
        // container here.
        this.rootView = inflater.inflate(R.layout.request_car_fragment, container, false);
        // The user check and transaction-key request run before the views are bound.
        if (AppUtils.icCheckUser())
            GenerateKeyAuth();
        else {
            Intent i = new Intent(getContext(), LoginActivity.class);
            startActivity(i);
        }
        // bindViews already starts getCity. cities is assigned on the next line, before the
        // fragment returns its view, and the city callbacks that read it arrive asynchronously.
        bindViews();
        cities = new CityListResponse();
        scrollView = rootView.findViewById(R.id.ns_main);
        swapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_bottom);
                Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_up);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
                // The ids and the shown names are swapped together, so the two fields stay
                // consistent. A placeholder moves with its field, and the cities' isSelect flags
                // are left unchanged.
                int temp = fromCityId;
                fromCityId = toCityId;
                toCityId = temp;
                toCityView.startAnimation(out);
                fromCityView.startAnimation(in);
                swapButton.startAnimation(anim);
                String from = fromCityView.getText().toString();
                String to = toCityView.getText().toString();
                fromCityView.setText(to);
                toCityView.setText(from);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting the fetch listener again on each start leaves exactly one active click listener
        // on the button.
        setupFetchButton();
    }

}
