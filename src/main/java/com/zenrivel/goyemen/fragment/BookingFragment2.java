/*
 * Trip request screen. onCreateView inflates either a placeholder or the booking form, requests a
 * transaction key, wires the views and starts loading the departure city list into a static cache.
 * City fields open a picker built by GetCity, whose taps run onCitySelected to set fromCityId and
 * toCityId. Date and time pickers fill text views and orderDate. The fetch button validates top to
 * bottom and asks for confirmation, then submitOrder posts everything with transactionId and flips
 * to the next page on success. Replies arrive asynchronously and write fragment fields, so later
 * steps read whatever the last reply stored.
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
import android.widget.ScrollView;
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

import com.google.android.material.bottomsheet.BottomSheetDialog;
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
 * Fragment for requesting a trip. It collects the cities, date, time window, vehicle type and
 * contact details, then sends them as an order after confirmation.
 */
public class BookingFragment2 extends Fragment {
    private Button doneButton;

    private LinearLayout dateLayout;
    private EditText carTypeInput;
    private TextView todayLabel, fromText, toText, dateText, endTimeText, startTimeText, messageText, dayText, monthText, weekText;
    private String transactionId;
    /**
     * Overwritten by each successful order reply, before its Status is read.
     */
    private PaymentStatusResponse statusResponse = new PaymentStatusResponse();
    /**
     * Overwritten by each successful vehicle-type reply. getTypeCars reads its Status and Data
     * right after the assignment.
     */
    private VehicleTypeResponse vehicleTypeResponse = new VehicleTypeResponse();
    /**
     * A value of 0 means no city has been picked for that side yet.
     */
    int fromCityId = 0, toCityId = 0;
    private DatePickerDialog datePicker;
    private DateHelper dateHelper;
    private UserInfo userStore;
    private ImageView swapIcon;
    private String orderDate;
    private NestedScrollView scrollView;
    private EditText nameInput;
    private EditText mobileInput;
    /**
     * Set by the mobile field's watcher and read by the fetch button check. It stays false until
     * at least two characters have been typed.
     */
    private boolean mobileValid = false;
    private EditText noteInput;
    private ViewFlipper flipper;
    private Calendar calendar;
    private int year;
    private int month;
    private FragmentTransaction transaction;
    private int dayOfMonth;
    /**
     * Static fields are shared by every instance of this fragment and replaced whole by each
     * successful getCity reply.
     */
    public static CityListResponse cities;
    /**
     * Kept across picker sessions because nothing resets it when a dialog closes or a new one
     * opens. A lock set in one dialog still applies in the next.
     */
    private boolean selectionLocked = false;
    /**
     * Replaced by each GetCity call that has cities. It is static, so every instance of this
     * fragment shares the last one built.
     */
    public static CityAdapter cityAdapter;
    private View rootView;
    private CircularProgressButton fetchButton;
    private Fragment nextFragment = null;

    /**
     * Opens a time picker starting at the current hour and minute. The target view is captured by
     * the listener, so each field receives only its own result.
     */
    private void pickTime(TextView textView) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The final false selects 12-hour display in the dialog, but the listener still receives
        // the hour as 0 to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        // The picked time is written without zero padding, so 9 and 5 become "9:5"
                        // and midnight becomes "0:0".
                        String formattedTime = selectedHour + ":" + selectedMinute;
                        textView.setText(formattedTime);
                    }
                }, hour, minute, false);

        timePickerDialog.show();
    }

    /**
     * Binds every form view and attaches its listeners. It must run after rootView is inflated,
     * and it leaves swapIcon assigned for onCreateView.
     */
    private void initViews() {
        new BottomSheetDialog(getContext());
        swapIcon = rootView.findViewById(R.id.swap);
        fromText = rootView.findViewById(R.id.from);
        toText = rootView.findViewById(R.id.to);
        dateText = rootView.findViewById(R.id.date);
        dayText = rootView.findViewById(R.id.txt_Today);
        endTimeText = rootView.findViewById(R.id.OrderTimeEnd);
        startTimeText = rootView.findViewById(R.id.OrderTimeStart);
        messageText = rootView.findViewById(R.id.tv_msg);
        nameInput = rootView.findViewById(R.id.tv_name);
        mobileInput = rootView.findViewById(R.id.tv_mobile);
        mobileInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only numbers starting with one of the accepted prefixes are valid
                if (mobileInput.length() >= 2) {
                    // The first two characters are re-read on every change. Text starting "77..."
                    // sets the flag true, and text starting "76..." sets it false.
                    mobileValid = mobileInput.getText().toString().substring(0, 2).equals("77") ||
                            mobileInput.getText().toString().substring(0, 2).equals("71") ||
                            mobileInput.getText().toString().substring(0, 2).equals("73") ||
                            mobileInput.getText().toString().substring(0, 2).equals("70");
                }

            }
        });
        carTypeInput = rootView.findViewById(R.id.tv_type_car);
        noteInput = rootView.findViewById(R.id.tv_note);
        doneButton = rootView.findViewById(R.id.bt_done);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the fram2 container with a fresh search fragment, adds that step to the
                // back stack and shows the fetch button again.
                nextFragment = BookingFragment2.newInstance();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fram2, nextFragment,
                        "other").addToBackStack("89");
                transaction.commit();
                fetchButton.setVisibility(View.VISIBLE);

            }
        });
        flipper = rootView.findViewById(R.id.flipper);
        // Each tap sends a fresh vehicle-type request, because nothing is cached between taps.
        carTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTypeCars(v);
            }
        });

        // Both time fields share pickTime and differ only in which view receives the result.
        startTimeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickTime(startTimeText);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pickTime(endTimeText);
            }
        });
        weekText = rootView.findViewById(R.id.txt_week);
        monthText = rootView.findViewById(R.id.txt_month);
        todayLabel = rootView.findViewById(R.id.Today);
        dateLayout = rootView.findViewById(R.id.dateSelectLayout);
        // The date label starts as today's date from DateHelper. The day, month and weekday labels
        // below are filled from the same moment.
        dateHelper = new DateHelper();
        dateText.setText(dateHelper.today_date());
        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cities is reset in onCreateView after initViews, so it is non-null by the time
                // these click handlers run. An empty list triggers a fetch instead of opening the
                // picker.
                if (cities.Data.size() > 0) {
                    GetCity(v, getContext(), 1);
                } else {
                    getCity();
                }
            }
        });
        toText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cities.Data.size() > 0) {
                    GetCity(v, getContext(), 0);
                } else {
                    getCity();
                }
            }
        });
        // Today's year, month index and day seed the labels, orderDate and the date picker's
        // initial selection.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        weekText.setText(dateHelper.Name_today(dateHelper.today_date(),
                getActivity()));
        monthText.setText(dateHelper.convertnumtocharmonths(month));
        dayText.setText(dayOfMonth + "");
        // Calendar.MONTH is zero-based, hence the +1. March is index 2, so this gives year-3-day
        // with no padding. A date picked later is written in this same form.
        orderDate = year + "-" + (month + 1) + "-" + dayOfMonth;
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each tap. It opens at the year, month and day captured
                // in initViews, because onDateSet does not update those fields.
                datePicker = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year1, int month1, int dayOfMonth1) {


                        // sdf and cal describe the real current day, and sdf2 and cal2 describe
                        // the picked day. Both are formatted the same way, so compareToDay2 gets
                        // strings of the same shape.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar cal = Calendar.getInstance();

                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar cal2 = Calendar.getInstance();
                        // The picker's month index is zero-based, which is what Calendar.set
                        // expects, so no adjustment is needed here.
                        cal2.set(year1, month1, dayOfMonth1);
                        String today = sdf.format(cal.getTime());
                        String currentDate = sdf2.format(cal2.getTime());
                        // The visible date reads day-month-year with no padding. Month index 2 and
                        // day 7 show as 7-3 followed by the year.
                        dateText.setText(dayOfMonth1 + "-" + (month1 + 1) + "-" + year1);
                        // This value is overwritten a few lines below with the weekday of the
                        // picked date.
                        weekText.setText(dateHelper.Name_today(dateHelper.today_date(), getActivity()));
                        // orderDate keeps the year-first form set in initViews, not the
                        // day-month-year text shown in dateText.
                        orderDate = year1 + "-" + (month1 + 1) + "-" + dayOfMonth1;
                        dayText.setText(dayOfMonth1 + "");
                        monthText.setText(dateHelper.convertnumtocharmonths(month1));
                        weekText.setText(dateHelper.Name_today(currentDate, getActivity()));
                        // Both sides are formatted as yyyy-MM-dd, so the time of day held by the
                        // two calendars does not affect the comparison.
                        int comparison = dateHelper.compareToDay2(today, currentDate);
                        if (comparison == 0) {
                            todayLabel.setVisibility(View.VISIBLE);
                            todayLabel.setText("اليوم");

                        } else {
                            // If the picked day is not today, the check is repeated against today
                            // plus one day to pick the second label. Any other date hides the
                            // label.
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                            today = sdf.format(cal.getTime());
                            comparison = dateHelper.compareToDay2(today, currentDate);
                            if (comparison == 0) {
                                todayLabel.setVisibility(View.VISIBLE);
                                todayLabel.setText("غدا");
                            } else {
                                todayLabel.setVisibility(View.GONE);

                            }
                        }
                    }
                }, year, month, dayOfMonth);
                // The lower bound is one second before now. Past days are blocked while today
                // itself stays selectable.
                datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePicker.show();

            }
        });
        // The fetch button is wired last, after every field it validates has been bound.
        setupFetchButton();
    }

    /**
     * Handles a tap on a city in the picker dialog. type 1 writes the departure id and any other
     * value writes the arrival id (the callers pass 1 for the from field and 0 for the to field).
     * selectionLocked is a two-step state. Tapping a city already marked isSelect shows a warning
     * and sets the lock. While locked, tapping the same city again clears its isSelect, so the tap
     * after that accepts it.
     */
    private void onCitySelected(View v, Dialog dialog, int type, View parent, CityListResponse.CityItem cityItem, int position) {
        // Example: city A starts with isSelect false. Picking A for the from field sets its flag,
        // label and fromCityId, and the dialog hides. Opening the to picker and tapping A finds
        // isSelect true, so it warns and sets the lock. Tapping A again warns once more and clears
        // the flag. A third tap accepts A for the to field and sets toCityId.
        if (!selectionLocked) {
            // Re-tapping the city already shown in this field only closes the dialog and changes
            // no id or flag.
            if (((TextView) v).getText().equals(cityItem.destinationName)) {
                dialog.hide();
                return;
            }
            // The flag lives on the CityItem object itself, so once a city is taken for one field,
            // it blocks a plain pick of that city for the other field.
            if (!cityItem.isSelect) {
                cityItem.isSelect = true;
                ((TextView) v).setText(cityItem.destinationName);
                if (type == 1) {
                    // destination_id must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    fromCityId = Integer.parseInt(cityItem.destination_id);
                } else {
                    toCityId = Integer.parseInt(cityItem.destination_id);
                }
                dialog.hide();
                return;
            } else if (cityItem.isSelect) {
                AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
            }
            // Reached only after the warning for an already-taken city. From here on, taps use the
            // locked branch until a re-tap of the field's current city closes the dialog and
            // clears the lock.
            selectionLocked = true;
        } else {
            if (((TextView) v).getText().equals(cityItem.destinationName)) {
                dialog.hide();
                selectionLocked = false;
                return;
            }

            // Accepting a city here leaves selectionLocked set, so the following tap still takes
            // this branch.
            if (!cityItem.isSelect) {
                cityItem.isSelect = true;
                ((TextView) v).setText(cityItem.destinationName);
                if (type == 1) {
                    fromCityId = Integer.parseInt(cityItem.destination_id);
                } else {
                    toCityId = Integer.parseInt(cityItem.destination_id);
                }
                dialog.hide();
                return;
            } else if (cityItem.isSelect) {
                AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
            }
            // Clearing the flag here lets the next tap on this city pass the isSelect check above.
            cityItem.isSelect = false;

        }
        // Reached only when no branch returned early, so the list is refreshed to show the changed
        // flags.
        cityAdapter.notifyDataSetChanged();

    }

    /**
     * Creates the user store used for the login check, then wires the fetch button. Its handler
     * validates the form and, after confirmation, calls submitOrder.
     */
    private void setupFetchButton() {
        userStore = new UserInfo(getContext());
        fetchButton = rootView.findViewById(R.id.btn_fetch);
        fetchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order and only the first failing one shows a message. Login is
                // checked only after all fields pass.
                if (fromText.getText().toString().equals("إختر المدينة")) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر المدينة التي ستنطلق منها");
                } else if (toText.getText().toString().equals("إختر المدينة")) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر المدينة التي ستصل اليها");
                } else if (fromText.getText().toString().equals(toText.getText().toString())) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                } else if (toText.getText().toString().equals(fromText.getText().toString())) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                } else if (startTimeText.getText().toString().equals("00:00")) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر وقت الرحلة");
                } else if (endTimeText.getText().toString().equals("00:00")) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر وقت الرحلة");
                } else if (nameInput.getText().toString().isEmpty()) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم الاسم مطلوب");
                    nameInput.requestFocus();
                } else if (mobileInput.getText().toString().isEmpty()) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم الجوال مطلوب");
                    mobileInput.requestFocus();
                } else if (!mobileValid) {
                    AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم الجوال غير صحيح");
                    mobileInput.requestFocus();
                } else {
                    // Both the login check and a stored user are required before the confirmation
                    // dialog. Otherwise the login screen is opened.
                    if (AppUtils.icCheckUser()) {
                        if (userStore.getUsers().size() > 0) {

                            // The confirmation dialog is built and shown on each valid tap. Only
                            // its positive button leads to submitOrder.
                            AlertDialog.Builder Confirm_alertDialog = new AlertDialog.Builder(getContext());
                            Confirm_alertDialog.setTitle("تنبيه");
                            Confirm_alertDialog.setMessage("عزيزي المستخدم هل تريد تأكيد الحجز؟");
                            Confirm_alertDialog.setPositiveButton("موافق",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Runs one second after confirmation. The user list is
                                            // checked again inside because it is read fresh at
                                            // that moment.
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    // The button animation starts before the user check.
                                                    // It is reverted only inside submitOrder's
                                                    // callbacks.
                                                    fetchButton.startAnimation();
                                                    if (userStore.getUsers().size() > 0) {

                                                        // The values are read from the views one second
                                                        // after confirmation, so edits made during the delay
                                                        // are sent. The first stored user's id goes out as
                                                        // User_id.
                                                        submitOrder(userStore.getUsers().get(0).id, carTypeInput.getText().toString(), fromCityId, toCityId, nameInput.getText().toString(), mobileInput.getText().toString(), orderDate, startTimeText.getText().toString(), endTimeText.getText().toString(), noteInput.getText().toString());

                                                    } else {
                                                        startActivity(new Intent(getContext(), LoginActivity.class));
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });
                            Confirm_alertDialog.setNeutralButton("إلغاء",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            Confirm_alertDialog.show();
                        } else {
                            startActivity(new Intent(getContext(), LoginActivity.class));

                        }
                    } else {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Posts the order under the OrderRandom operation with all form values. The loading overlay
     * shown first is hidden on every path: both callbacks and the catch.
     */
    private void submitOrder(long id, String carType, int fromCityId, int toCityId, String name, String mobile, String date, String startTime, String endTime, String note) {
        AppUtils.sh_load(getActivity());
        try {
            // Values keep their Java types in the map. The ids go in as numbers, and the date and
            // times as the unpadded strings built by the pickers.
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "OrderRandom");
            params.put("IMEI", AppUtils.getDeviceID(getActivity()));
            params.put("User_id", id);
            params.put("FavoriteCar", carType);
            params.put("FromPoint", fromCityId);
            params.put("ToPoint", toCityId);
            params.put("OrderName", name);
            params.put("OrderMobile", mobile);
            params.put("OrderDate", date);
            params.put("OrderTimeStart", startTime);
            params.put("OrderTimeEnd", endTime);
            // transactionId is set only by a GenerateKeyAuth reply with status "1". It stays null
            // until that reply arrives.
            params.put("TransactionID", transactionId);
            params.put("OrderNote", note);
            params.put("Token", MainActivity.token);
            // Orders and key requests both go through getStatusData. They differ only in
            // RouteOpration and the fields sent.
            ApiClient.getApiService().getStatusData(params).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    // After the fragment is detached this callback stops here, so the button and
                    // the error dialog are touched only while it is added.
                    if (!isAdded()) return;
                    fetchButton.revertAnimation();
                    AppUtils.dialog(getActivity(), "رسالة خطأ", getActivity().getString(R.string.msg_error));

                }

                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                    AppUtils.hideLoading();

                    if (response.isSuccessful()) {

                        // Status is read straight from the body, so a successful reply must carry
                        // a body with a Status value.
                        statusResponse = response.body();
                        // Status "1" moves the flipper to its next page, hides the fetch button
                        // and shows the server message at the top. Status "0" shows the message in
                        // a dialog. Any other status only reverts the button animation.
                        if (statusResponse.Status.equals("1")) {
                            flipper.showNext();
                            fetchButton.setVisibility(View.GONE);
                            messageText.setText(statusResponse.Message);
                            // scrollView is bound in onCreateView after initViews, so it is set
                            // before any order reply can arrive.
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        } else if (statusResponse.Status.equals("0")) {
                            AppUtils.dialog(getActivity(), "رسالة ", statusResponse.Message);
                        }
                        fetchButton.revertAnimation();
                    } else {
                        // Non-2xx replies are handed to the shared response checker, and the fetch
                        // button animation is reverted.
                        fetchButton.revertAnimation();
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception ignored) {
            AppUtils.hideLoading();
        }
    }

    /**
     * Factory with no arguments. doneButton uses it to swap in a blank form.
     */
    public static BookingFragment2 newInstance() {
        return new BookingFragment2();
    }

    /**
     * Requests the transaction id used by submitOrder. With no network it opens EmptyActivity and
     * sends nothing.
     */
    public void GenerateKeyAuth() {
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (!networkChecker.isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else {
            try {
                AppUtils.sh_load((Activity) getContext());
                Map<String, Object> params = new HashMap<>();
                params.put("RouteOpration", "GenerateKeyAuth");
                params.put("IMEI", AppUtils.getDeviceID(getContext()));
                // Sends the static MainActivity.id, while submitOrder sends the first stored
                // user's id.
                params.put("User_id", MainActivity.id);
                params.put("Token", MainActivity.token);
                params.put("OprationType", "Transport");
                params.put("NetWork_id", "0");
                ApiClient.getApiService().getStatusData(params).enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        // A failed key request only hides the overlay. transactionId keeps its
                        // previous value, which is null on first load.
                        AppUtils.hideLoading();
                    }

                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                        AppUtils.hideLoading();

                        if (response.isSuccessful()) {

                            // On any status other than "1", the server's Action and Message are
                            // passed on and transactionId keeps its previous value.
                            if ((response.body().Status.equals("1"))) {
                                transactionId = response.body().TransactionID;

                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "" + response.body().Action, "" + response.body().Message, 0);
                                call.cancel();

                            }
                        } else {
                            AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                            call.cancel();

                        }
                    }
                });
            } catch (Exception ignored) {
                AppUtils.hideLoading();

            }
        }
    }

    /**
     * Builds a fresh dialog on every call. With cached cities it replaces the static adapter, and
     * taps on it go to onCitySelected for field v. With no cities it shows the refresh panel.
     */
    public void GetCity(View v, Context context, int type) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.city_dialog);
        // Cancelable, so the back key also closes the dialog, alongside the close button.
        dialog.setCancelable(true);
        ImageButton Btn_close_dialog = dialog.findViewById(R.id.btn_close);
        ImageButton Btn_refresh = dialog.findViewById(R.id.btn_refresh);
        LinearLayout Noconnection = dialog.findViewById(R.id.lyt_no_connection);
        Btn_close_dialog.setOnClickListener(view -> dialog.dismiss());

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        if (cities.Data.size() > 0) {
            //set data and list adapter
            cityAdapter = new CityAdapter(context, cities.Data);
            recyclerView.setAdapter(cityAdapter);
            // With data present, the refresh button shows a search icon and gets no click
            // listener.
            Btn_refresh.setImageResource(R.drawable.ic_search);
            Noconnection.setVisibility(View.GONE);
            // on item list clicked
            cityAdapter.setOnItemClickListener((itemView, cityItem, position) -> onCitySelected(v, dialog, type, itemView, cityItem, position));
            Noconnection.setVisibility(View.GONE);
        } else {
            Noconnection.setVisibility(View.VISIBLE);
            Btn_refresh.setImageResource(R.drawable.ic_refresh);

            Btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getCity only enqueues the request, so this size check still sees the list as
                    // it was. A later tap reopens the dialog once the reply has filled cities.
                    getCity();
                    if (cities.Data.size() > 0) {
                        dialog.hide();
                        GetCity(v, getContext(), type);
                    } else {
                        Noconnection.setVisibility(View.VISIBLE);
                        Btn_refresh.setImageResource(R.drawable.ic_refresh);
                    }
                }
            });
        }
        //search function
        EditText et_search = dialog.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters through whichever adapter was last stored in the static cityAdapter.
                cityAdapter.getFilter().filter(et_search.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //show dialog
        dialog.show();

    }

    /**
     * Fetches the departure city list into the static cities field.
     */
    public void getCity() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "GetDestinationStart");
            params.put("IMEI", AppUtils.getDeviceID(getContext()));
            params.put("Token", MainActivity.token);

            // enqueue returns at once and the reply is handled later. Until then, callers still
            // see the old list.
            ApiClient.getApiService().getCity(params).enqueue(new Callback<CityListResponse>() {
                @Override
                public void onFailure(Call<CityListResponse> call, Throwable t) {
                    // Retries after three seconds while the list is still empty and the fragment is
                    // still added. Once any data is cached, a failure is ignored.
                    if (cities.Data.size() <= 0)
                        new Handler().postDelayed(() -> {
                            if (isAdded())
                                getCity();
                        }, 3000);
                }

                @Override
                public void onResponse(Call<CityListResponse> call, Response<CityListResponse> response) {
                    if (response.isSuccessful()) {
                        // Replaces the shared list for every instance of this fragment.
                        cities = response.body();
                    } else {
                        // An unsuccessful reply goes to the shared checker and, unlike a failure,
                        // schedules no retry.
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads vehicle type names and shows them in a list dialog tied to the tapped view. A status
     * other than "1" shows nothing.
     */
    public void getTypeCars(View mView) {
        try {
            // The overlay is shown before the request and hidden in both callbacks and in the
            // catch.
            AppUtils.sh_load(getActivity());

            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "GetVehiclesType");
            params.put("IMEI", AppUtils.getDeviceID(getContext()));
            params.put("Token", MainActivity.token);

            ApiClient.getApiService().getGetVehiclesType(params).enqueue(new Callback<VehicleTypeResponse>() {
                @Override
                public void onFailure(Call<VehicleTypeResponse> call, Throwable t) {
                    // The error dialog needs an attached activity, so it is skipped after detach.
                    // The overlay is hidden either way.
                    if (isAdded())
                        AppUtils.dialog(getActivity(), "رسالة", getActivity().getString(R.string.msg_error));
                    AppUtils.hideLoading();

                }

                @Override
                public void onResponse(Call<VehicleTypeResponse> call, Response<VehicleTypeResponse> response) {
                    AppUtils.hideLoading();

                    if (response.isSuccessful()) {
                        vehicleTypeResponse = response.body();
                        if (vehicleTypeResponse.Status.equals("1")) {
                            // The array is sized to the response list, so an empty list opens an
                            // empty dialog.
                            String[] typeNames = new String[vehicleTypeResponse.Data.size()];
                            for (int i = 0; i < vehicleTypeResponse.Data.size(); i++)
                                typeNames[i] = vehicleTypeResponse.Data.get(i).VehicleTypeName;
                            // The dialog is tied to the tapped view. carTypeInput's text is what
                            // submitOrder later sends as FavoriteCar.
                            AppUtils.showlistDialog(getActivity(), typeNames, mView);

                        }
                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception ignored) {
            AppUtils.hideLoading();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CarBookingViewModel carBookingViewModel = ViewModelProviders.of(this).get(CarBookingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A service flag of "No" inflates a placeholder layout and skips all setup, so none of the
        // views or listeners exist in that case.
        if (MainActivity.options.ActiveCarService.equals("No"))
            rootView = inflater.inflate(R.layout.no_data, container, false);
        else {
            rootView = inflater.inflate(R.layout.others_fragment, container, false);
            // A logged-out user is sent to login, but the form is still inflated and wired below.
            if (AppUtils.icCheckUser()) {
                // The key request is sent before the views are wired. Its reply only stores
                // transactionId.
                GenerateKeyAuth();
            } else {
                startActivity(new Intent(getContext(), LoginActivity.class));
            }
            // initViews must run before the swap listener below because it assigns swapIcon.
            initViews();
            // Each new view starts with an empty shared city list, which getCity refills below
            // when online.
            cities = new CityListResponse();
            scrollView = rootView.findViewById(R.id.ns_main);
            swapIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation rightAnimation = AnimationUtils
                            .loadAnimation(getActivity(),
                                    R.anim.anim_slide_bottom);
                    Animation leftAnimation = AnimationUtils
                            .loadAnimation(getActivity(),
                                    R.anim.anim_slide_up);
                    Animation rotateAnimation = AnimationUtils
                            .loadAnimation(getActivity(),
                                    R.anim.anim_rotate);
                    // Swapping the ids together with the texts keeps each field's label matched to
                    // its id. The isSelect flags are left as they were.
                    int tempId = fromCityId;
                    fromCityId = toCityId;
                    toCityId = tempId;
                    toText.startAnimation(leftAnimation);
                    fromText.startAnimation(rightAnimation);
                    swapIcon.startAnimation(rotateAnimation);
                    String fromCity = fromText.getText().toString();
                    String toCity = toText.getText().toString();
                    fromText.setText(toCity);
                    toText.setText(fromCity);
                }
            });
            // When offline, EmptyActivity opens and the city list stays empty. A later tap on a
            // city field then calls getCity again.
            NetworkChecker networkChecker = new NetworkChecker(getContext());
            if (!networkChecker.isConnected()) {
                startActivity(new Intent(getContext(), EmptyActivity.class));
            } else {
                getCity();
            }
        }
        return rootView;
    }
}
