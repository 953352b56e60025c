/*
 * Search screen for car trips: the user picks a departure city, a destination city and a travel
 * date, then opens CarTripsFragment with those values in a Bundle. onCreateView resets the static
 * car and cities responses, then builds the content through loadContent when MainActivity.options
 * is set, or else shows a full-screen retry sheet that calls loadContent later. loadContent
 * inflates the layout, wires the views through initViews, restores the last city ids from
 * preferences and starts the getCity and getCars requests, whose callbacks fill the static cities
 * and car fields. The city dialog and onCitySelected share the isSelect marks on cities.Data, so a
 * city already shown in one field is refused when picked again.
 */
package com.zenrivel.goyemen.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.CarAdapter;
import com.zenrivel.goyemen.adapter.CityAdapter;
import com.zenrivel.goyemen.model.CarListResponse;
import com.zenrivel.goyemen.model.CityListResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.DateHelper;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripSearchFragment extends Fragment {

    /**
     * Ids of the chosen departure and destination cities. 0 means none chosen, and it is also the
     * preferences default, so two unset fields count as the same city when fetch runs.
     */
    int fromCityId = 0, toCityId = 0;
    View errorView;
    private Fragment nextFragment = null;
    private View contentView;
    private ImageView swapButton;
    private FragmentTransaction transaction;
    TextView fromText;
    private TextView toText, tomorrowText, dateText, todayText, weekText, monthText, dayLabel;
    private int year, month, day;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private LinearLayout emptyLayout, dateLayout;
    private RecyclerView recyclerView;
    private CarAdapter carAdapter;
    /**
     * Static, so this adapter and the two responses below are shared by every instance of the
     * fragment. GetCity replaces the adapter each time the dialog opens with cities present.
     */
    public static CityAdapter cityAdapter;
    String selectedDate;
    CircularProgressButton fetchButton;
    private DateHelper dateHelper;
    /**
     * onCreateView replaces this with an empty response on every view creation, and the getCars
     * callback fills it.
     */
    public static CarListResponse car;
    /**
     * onCreateView replaces this with an empty response on every view creation. A successful
     * getCity answer replaces it, and the city dialog and the from and to tap handlers read it.
     */
    public static CityListResponse cities;
    /**
     * Each fetch click sets this to true just before its delayed task reads it.
     */
    boolean fetchPending = false;
    /**
     * false selects the first branch of onCitySelected and true the second. It flips when a tapped
     * city is already marked, and a tap on the shown name in the second mode sets it back to
     * false.
     */
    private boolean citySelectMode = false;
    /**
     * Created in onCreateView before createErrorView configures and shows it.
     */
    BottomSheetDialog bottomSheet;



    /**
     * Handles a tap in the city dialog; target 1 writes fromCityId, any other value writes
     * toCityId. Picking the name the anchor already shows only hides the dialog. An item not yet
     * marked isSelect is marked, shown and stored, and the city the anchor showed before is
     * unmarked. An item already marked (shown in either field) shows a "choose a different city"
     * message. In the first mode that flips citySelectMode to true; in the second it flips it back.
     */
    private void onCitySelected(View anchor, Dialog dialog, int target, View view, CityListResponse.CityItem cityItem, int pos) {

        // أولاً، بناءًا على المتغير citySelectMode، قم بتحديد سلوك الدالة
        if (citySelectMode == false) {
            // التأكد من أن المدينة الحالية ليست هي نفسها
            if (((TextView) anchor).getText().equals(cityItem.destinationName)) {
                // Re-picking the city already shown changes neither the ids nor the marks.
                dialog.hide();
                return;
            } else {
                // التحقق من أن المدينة قد تم انتقاؤها من قبل
                if (!cityItem.isSelect) {
                    // إذا لم يتم انتقاؤها، قم بتحديث الانتقاء
                    // The city this field showed before is free again for either field.
                    for (CityListResponse.CityItem shown : cities.Data) {
                        // Matching is by the displayed name. When the anchor shows a text that no
                        // city has, such as the prompt, no item is unmarked.
                        if (((TextView) anchor).getText().equals(shown.destinationName)) shown.isSelect = false;
                    }
                    // The mark stays on the shared item, so the next dialog, which builds a fresh
                    // adapter over the same cities.Data, still sees it.
                    cityItem.isSelect = true;
                    ((TextView) anchor).setText(cityItem.destinationName);
                    if (target == 1) {
                        // destination_id is a string here; Integer.parseInt throws
                        // NumberFormatException when it is not a plain integer.
                        fromCityId = Integer.parseInt(cityItem.destination_id);
                    } else {
                        toCityId = Integer.parseInt(cityItem.destination_id);
                    }
                    dialog.hide();
                    return;
                } else if (cityItem.isSelect == true) {
                    // إذا تم انتقاؤها من قبل، قم بإرسال رسالة واطلب من المستخدم إختيار مدينة مختلفة
                    AppUtils.dialog(getActivity(), "رسالة",
                            "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                }
                // نقوم بتحديث وضع الانتقاء إلى true
                citySelectMode = true;
            }

        } else {
            // Example: from shows A and to shows B, and both are marked. Tapping B in the from
            // dialog shows the message and sets the mode to true. Tapping A next lands here, hides
            // the dialog and sets the mode back to false.
            if (((TextView) anchor).getText().equals(cityItem.destinationName)) {
                dialog.hide();
                citySelectMode = false;
                return;
            } else {
                // التحقق من أن المدينة قد تم انتقاؤها من قبل
                if (!cityItem.isSelect) {
                    // إذا لم يتم انتقاؤها، قم بتحديث الانتقاء
                    // The city this field showed before is free again for either field.
                    for (CityListResponse.CityItem shown : cities.Data) {
                        if (((TextView) anchor).getText().equals(shown.destinationName)) shown.isSelect = false;
                    }
                    cityItem.isSelect = true;
                    ((TextView) anchor).setText(cityItem.destinationName);
                    if (target == 1) {
                        fromCityId = Integer.parseInt(cityItem.destination_id);
                    } else {
                        toCityId = Integer.parseInt(cityItem.destination_id);
                    }
                    dialog.hide();
                    return;
                } else if (cityItem.isSelect) {
                    // إذا تم انتقاؤها من قبل، قم بإرسال رسالة واطلب من المستخدم إختيار مدينة مختلفة
                    AppUtils.dialog(getActivity(), "رسالة",
                            "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                }
                // نعود إلى وضع الانتقاء الأول Back to the first mode
                citySelectMode = false;
            }
        }
        // Reached only when the tapped city was already marked, because every other branch
        // returns. The dialog stays open for another choice.
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Full-screen retry sheet used when MainActivity.options is null. The retry button waits one
     * second, calls loadContent with the same arguments, shows its content in the returned view,
     * then dismisses the sheet.
     */
    private View createErrorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retry layout goes into the sheet. The returned errorView is an empty FrameLayout
        // that becomes the fragment's view and later receives contentView.
        View view = getLayoutInflater().inflate(R.layout.activity_error, null);
        errorView = new FrameLayout(getContext());
        final CircularProgressButton button;
        button = view.findViewById(R.id.btn_fetch);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.startAnimation();
                // The Handler is created in a click listener, so the task runs on the main thread
                // after 1000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The options may still be unset; the sheet then stays for another try.
                        if (MainActivity.options == null) {
                            button.revertAnimation();
                            return;
                        }
                        // loadContent sets contentView, which is then placed inside errorView, the
                        // view onCreateView already returned.
                        loadContent(inflater, container, savedInstanceState);
                        ((FrameLayout) errorView).addView(contentView);
                        button.setBackground(getResources().getDrawable(R.drawable.btn_de_l));
                        button.revertAnimation();
                        // Dismissing comes last, so the sheet covers the screen until the new
                        // content is in place.
                        bottomSheet.dismiss();
                    }
                }, 1000);
            }
        });
        // Makes the status bar translucent on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // MATCH_PARENT in both directions makes the sheet fill the screen.
        bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Neither the back key nor an outside tap closes the sheet; only a retry that finds
        // options set dismisses it.
        bottomSheet.setCancelable(false);
        bottomSheet.setCanceledOnTouchOutside(false);
        bottomSheet.onBackPressed();
        bottomSheet.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bottomSheet.show();
        return errorView;
    }


    /**
     * Builds contentView. With no connection it starts EmptyActivity and leaves contentView as it
     * was. When ActiveCarService is "No" it inflates no_data and attaches no listeners. Otherwise
     * it wires the search form and requests cities and cars. Both callers call it only when
     * MainActivity.options is non-null.
     */
    final void loadContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!new NetworkChecker(getContext()).isConnected()) {
        // Redirect to the Empty Activity when there is no internet connection
        Intent emptyIntent = new Intent(getContext(), EmptyActivity.class);
        startActivity(emptyIntent);
    } else {

        // equals is called on ActiveCarService, so that field must be non-null.
        if (MainActivity.options.ActiveCarService.equals("No")) {
            contentView = inflater.inflate(R.layout.no_data, container, false);
        } else {
            contentView = inflater.inflate(R.layout.car_fragment, container, false);
            initViews();
            // LFC and LTC hold the ids saved by the last successful fetch, and read 0 when none
            // was saved.
            fromCityId = PrefsHelper.preferences_slid.getInt("LFC", 0);
            toCityId = PrefsHelper.preferences_slid.getInt("LTC", 0);
            // A single CarTripsFragment instance serves both the tomorrow shortcut and the fetch
            // button. Each click overwrites its arguments before the replace.
            final Fragment tripsFragment = CarTripsFragment.newInstance();

            tomorrowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", fromCityId);
                    bundle.putInt("to", toCityId);
                    // Passes dateHelper.tomorrow_date() instead of selectedDate, so the picked date
                    // is not used here.
                    bundle.putString("date", dateHelper.tomorrow_date());
                    tripsFragment.setArguments(bundle);
                    fetchButton.revertAnimation();
                    // Puts the trips screen in R.id.fram and keeps this screen on the back stack
                    // under the name 120.
                    getFragmentManager().beginTransaction().replace(R.id.fram, tripsFragment, "car").addToBackStack("120").commit();
                    fetchButton.revertAnimation();
                }
            });
            fetchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress animation runs through the 1500 ms delay below.
                    fetchButton.startAnimation();
                    fetchPending = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The user may have left the page during the delay.
                            if (!isAdded()) return;
                            // The same-city check runs while a fetch click is pending.
                            if (fetchPending) {
                                fetchButton.revertAnimation();
                                // Example: with no saved ids and no picks, both ids are 0, so the
                                // message shows and the from field goes back to its prompt text.
                                // Nothing is saved and no screen opens.
                                if (fromCityId == toCityId) {
                                    AppUtils.dialog(getActivity(), "رسالة",
                                            "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                                    fromText.setText("إختر المدينة");
                                    return;
                                }
                            }
                            // Saved only after the same-city check passes, so the next loadContent
                            // restores a pair of different cities.
                            PrefsHelper.Shar_LFC(fromCityId);
                            PrefsHelper.Shar_LTC(toCityId);
                            Bundle bundle = new Bundle();
                            bundle.putInt("from", fromCityId);
                            bundle.putInt("to", toCityId);
                            // selectedDate is the shown date: today's until the user picks one.
                            bundle.putString("date", selectedDate);
                            tripsFragment.setArguments(bundle);
                            // The app may have gone to the background during the delay, after its
                            // state was saved.
                            fetchButton.revertAnimation();
                            getFragmentManager().beginTransaction().replace(R.id.fram, tripsFragment, "car").addToBackStack("120").commitAllowingStateLoss();
                            fetchButton.revertAnimation();
                        }
                    }, 1500);
                }
            });
            swapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation slideBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_bottom);
                    Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_up);
                    Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
                    // swap the selected city ids and the shown city names
                    int tempId = fromCityId;
                    fromCityId = toCityId;
                    toCityId = tempId;
                    toText.startAnimation(slideUp);
                    fromText.startAnimation(slideBottom);
                    swapButton.startAnimation(rotate);
                    String fromName = fromText.getText().toString();
                    String toName = toText.getText().toString();
                    fromText.setText(toName);
                    toText.setText(fromName);
                }
            });
            // A second connection check runs before the requests. When it fails, the listeners
            // above are already attached.
            if (!new NetworkChecker(getContext()).isConnected()) {
                // Redirect to the Empty Activity when there is no internet connection
                Intent emptyIntent = new Intent(getContext(), EmptyActivity.class);
                startActivity(emptyIntent);
            } else {
                getCity();
                getCars();
            }
        }
    }
}
    public static TripSearchFragment newInstance() {
        return new TripSearchFragment();
    }

    /**
     * Looks up the views of car_fragment, so it must run after contentView is inflated. It also
     * sets today's date as selectedDate, sets the default day, weekday and month labels, and
     * attaches the city and date listeners.
     */
    private void initViews() {
        swapButton = contentView.findViewById(R.id.swap);
        fromText = contentView.findViewById(R.id.from);
        toText = contentView.findViewById(R.id.to);
        tomorrowText = contentView.findViewById(R.id.Tomoro);
        dateText = contentView.findViewById(R.id.date);
        todayText = contentView.findViewById(R.id.txt_Today);
        weekText = contentView.findViewById(R.id.txt_week);
        monthText = contentView.findViewById(R.id.txt_month);
        dayLabel = contentView.findViewById(R.id.Today);
        dateLayout = contentView.findViewById(R.id.dateSelectLayout);
        fetchButton = contentView.findViewById(R.id.btn_fetch);
        dateHelper = new DateHelper();
        dateText.setText(dateHelper.today_date());
        // selectedDate takes the text just set, so fetch sends today's date until a date is
        // picked.
        selectedDate = dateText.getText().toString();

        emptyLayout = contentView.findViewById(R.id.con);

        recyclerView = contentView.findViewById(R.id.recyclerView);
        // layout manager
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While cities holds no items, a tap only requests them. A later tap opens the
                // dialog once getCity has filled the list.
                if (cities.Data.size() > 0) {
                    // Target 1 makes onCitySelected write fromCityId; the to field passes 0, which
                    // writes toCityId.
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

        // get year, month, day from calendar
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, 0 for the first month, and convertnumtocharmonths receives
        // it as it is.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // set default date
        weekText.setText(dateHelper.Name_today(dateHelper.today_date(), getActivity()));
        monthText.setText(dateHelper.convertnumtocharmonths(month));
        todayText.setText("" + day);

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set datePickerDialog
                datePickerDialog = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme
                        , new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yearS,
                                          int monthS, int dateOfMonth) {
                        SimpleDateFormat outputSDF = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                        Calendar today = Calendar.getInstance();
                        SimpleDateFormat inputSDF = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                        Calendar selecetedDate = Calendar.getInstance();
                        selecetedDate.set(yearS, monthS, dateOfMonth);

                        String todaySt = outputSDF.format(today.getTime());
                        String selecetedDateSt = inputSDF.format(selecetedDate.getTime());
                        // Built without zero padding and with monthS + 1, because picker months
                        // are zero-based. Day 5 of month index 2 shows as 5-3- followed by the
                        // year, while selecetedDateSt for the same day reads 05-03-.
                        dateText.setText((dateOfMonth) + "-" + (monthS + 1) + "-" + yearS);
                        weekText.setText(dateHelper.Name_today(dateHelper.today_date(), getActivity()));
                        // selectedDate follows the shown text, so fetch sends this unpadded form.
                        selectedDate = dateText.getText().toString();

                        todayText.setText("" + dateOfMonth);
                        monthText.setText(dateHelper.convertnumtocharmonths(monthS));
                        weekText.setText(dateHelper.Name_today(selecetedDateSt, getActivity()));

                        // A compareToDay2 result of 0 for today's string and the picked one labels
                        // the day as today. Otherwise today is moved one day forward, and a match
                        // labels the day as tomorrow. Any other date hides the label.
                        if (dateHelper.compareToDay2(todaySt, selecetedDateSt) == 0) {
                            dayLabel.setVisibility(View.VISIBLE);
                            dayLabel.setText("اليوم");
                        } else {
                            // Calendar.add rolls month and year over, so the last day of a month
                            // moves to the first day of the next.
                            today.add(Calendar.DATE, 1);
                            String tomorrow = outputSDF.format(today.getTime());
                            if (dateHelper.compareToDay2(tomorrow, selecetedDateSt) == 0) {
                                dayLabel.setVisibility(View.VISIBLE);
                                dayLabel.setText("غدا");
                            } else {

                                dayLabel.setVisibility(View.GONE);
                            }
                        }
                    }

                }, year, month, day);
                // The earliest allowed date is one second before now, so today stays selectable
                // and earlier days are blocked.
                datePickerDialog.getDatePicker().setMinDate
                        (System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
    }

    // Show a dialog for picking a destination city
    public void GetCity(View v, Context context, int x) {
        // Builds a new dialog, and a new adapter when cities are present, on every call. x is
        // passed to onCitySelected as the target, 1 for from and 0 for to, and v is the tapped
        // text view that will show the result.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.city_dialog);
        dialog.setCancelable(true);
        ImageButton bt_close = dialog.findViewById(R.id.btn_close);
        ImageButton btn_refresh = dialog.findViewById(R.id.btn_refresh);
        LinearLayout lyt_not_found = dialog.findViewById(R.id.lyt_no_connection);

        bt_close.setOnClickListener(view -> dialog.dismiss());

        // CityAdapter
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        // layout manager
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        // With cities present, the list is shown and taps go to onCitySelected. Otherwise the
        // no-connection layout and a refresh button are shown.
        if (cities.Data.size() > 0) {
            // set adapter to recyclerview
            cityAdapter =
                    new CityAdapter(context, cities.Data);
            recyclerView.setAdapter(cityAdapter);
            // done loaded data
            btn_refresh.setImageResource(R.drawable.ic_search);
            lyt_not_found.setVisibility(View.GONE);

            cityAdapter.setOnItemClickListener(
                    (view, cityItem, pos) -> onCitySelected(v, dialog, x, view, cityItem, pos));
            lyt_not_found.setVisibility(View.GONE);
        } else {
            lyt_not_found.setVisibility(View.VISIBLE);
            btn_refresh.setImageResource(R.drawable.ic_refresh);
            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getCity answers asynchronously, so the size check below reads cities as they
                    // stand at the click. When the list is filled, the dialog is hidden and
                    // reopened with it.
                    getCity();
                    if (cities.Data.size() > 0) {
                        dialog.hide();
                        GetCity(v, getContext(), x);
                    } else {
                        lyt_not_found.setVisibility(View.VISIBLE);
                        btn_refresh.setImageResource(R.drawable.ic_refresh);

                    }
                }
            });
        }

        final EditText searchInput = dialog.findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Filters with the whole current text on each change, using the static cityAdapter
                // set by the latest dialog opened with cities.
                cityAdapter.getFilter().filter(searchInput.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Requests car trip features with the device id, token and user id. A successful answer with
     * Status "1" and at least one item fills recyclerView. A successful answer with any other
     * status, or with no items, shows emptyLayout. A network failure does nothing.
     */
    public void getCars() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "CarTripsFeatures");
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            map.put("User_id", MainActivity.id);
            ApiClient.getApiService().getCar(map).enqueue(new Callback<CarListResponse>() {
                @Override
                public void onResponse(Call<CarListResponse> call, Response<CarListResponse> response) {
                    if (response.isSuccessful()) {
                        car = response.body();
                        // Status is compared as the string "1".
                        if (car.Status.equals("1")) {
                            if (car.Data.size() > 0) {
                                carAdapter = new CarAdapter(getContext(), car.Data);
                                // emptyLayout is assigned only in initViews.
                                if (emptyLayout != null) {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                                carAdapter.setOnItemClickListener(new CarAdapter.CarItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, CarListResponse.CarItem carItem, int pos) {
                                        Bundle bundle = new Bundle();
                                        // Both ids are passed as strings.
                                        bundle.putString("tripcar_id", carItem.tripcar_id);
                                        bundle.putString("provider_id", carItem.provider_id);
                                        // pos is always sent as 0, not as the tapped position.
                                        bundle.putInt("pos", 0);
                                        nextFragment = TripDetailFragment.newInstance();
                                        nextFragment.setArguments(bundle);
                                        transaction = getFragmentManager().beginTransaction();
                                        // The detail screen replaces this one in R.id.fram, and
                                        // back returns here.
                                        transaction.replace(R.id.fram, nextFragment).addToBackStack("80").commit();
                                    }
                                });
                                recyclerView.setAdapter(carAdapter);
                            } else {
                                if (emptyLayout != null) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (emptyLayout != null) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Non-success HTTP answers go to AppUtils.isCheckResponse with empty texts
                        // and 0.
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<CarListResponse> call, Throwable t) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Requests the local departure cities. A successful answer replaces the static cities, which
     * the city dialog and the tap handlers read. Any exception thrown while building or sending
     * the request is dropped.
     */
    public void getCity() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "GetDestinationStart");
            map.put("type", "Local");
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            ApiClient.getApiService().getCity(map).enqueue(new Callback<CityListResponse>() {
                @Override
                public void onFailure(Call<CityListResponse> call, Throwable t) {
                    // Each failure sends the request again a few seconds later, while the fragment
                    // is added and cities.Data is empty; no retry happens once data is present.
                    if (cities.Data.size() > 0) {
                    } else {
                        // Example: with cities.Data empty, a failure retries after 3000 ms, and
                        // each further failure retries again, until data arrives or the fragment
                        // is no longer added.
                        new Handler().postDelayed(() -> {
                            if (isAdded())
                                getCity();
                        }, 3000);
                    }
                }

                @Override
                public void onResponse(Call<CityListResponse> call, Response<CityListResponse> response) {
                    if (response.isSuccessful()) {
                        // A successful body replaces cities even when its Data list is empty,
                        // while a failed status leaves the previous list in place.
                        cities = response.body();
                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gets the TripViewModel scoped to this fragment. TripViewModel declares no members.
        final TripViewModel tripViewModel = ViewModelProviders.of(this).get(TripViewModel.class);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        transaction = getFragmentManager().beginTransaction();
        // Every view creation starts from empty responses; the requests in loadContent fill them
        // again.
        car = new CarListResponse();
        cities = new CityListResponse();
        // Must exist before createErrorView, which configures and shows it.
        bottomSheet = new BottomSheetDialog(getContext());
        // options is a static field on MainActivity. While it is null, the retry sheet waits for
        // it.
        if (MainActivity.options!=null) {
            loadContent(inflater,container,savedInstanceState);
        }else {
            contentView = createErrorView(inflater,container,savedInstanceState);
        }
        // Either the loaded layout or the FrameLayout returned by createErrorView.
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
