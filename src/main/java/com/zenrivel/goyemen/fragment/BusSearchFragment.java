/*
 * Builds the bus search screen, with departure and destination city pickers, a date picker with a
 * same-day or next-day label, a horizontal offers strip and a trip list, and buttons that open the
 * results page. onCreateView inflates the layout and calls initViews to find views and attach
 * listeners. It then creates empty response holders and, when online, schedules getCity,
 * getOffersControler and getCBus at 600, 1200 and 1600 ms, each only if its list is still empty.
 * City dialogs from GetCity write the choice through selectCity into fromCityId/toCityId and the
 * text fields, and the swap button exchanges both. Tapping a trip replaces R.id.fram with
 * SeatBookingFragment.
 */
package com.zenrivel.goyemen.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.BusAdapter;
import com.zenrivel.goyemen.adapter.CityAdapter;
import com.zenrivel.goyemen.adapter.OfferAdapter;
import com.zenrivel.goyemen.model.CityListResponse;
import com.zenrivel.goyemen.model.OffersResponse;
import com.zenrivel.goyemen.model.TripListResponse;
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

/**
 * Fields that FetchClickListener and FetchRunnable read or write have package access: fromText,
 * fetchButton, fromCityId, toCityId, selectedDate and searchPending.
 */
public class BusSearchFragment extends Fragment {

    private ImageView swapButton;
    TextView fromText;
    private TextView toText;
    private TextView dateText, todayText, weekText, monthText, tomorrowText, dayLabel;
    private LinearLayout emptyLayout, dateSelectLayout;
    CircularProgressButton fetchButton;
    private RecyclerView offersList, busList;
    private DateHelper dateHelper;
    private View rootView;
    /**
     * Assigned in onCreateView and reassigned by openTripDetails, which commits it.
     */
    private androidx.fragment.app.FragmentTransaction transaction;
    /**
     * Holds the last SeatBookingFragment opened by openTripDetails.
     */
    private Fragment currentFragment = null;

    private BusAdapter busAdapter;
    private OfferAdapter offersAdapter;
    private CityAdapter cityAdapter;
    /**
     * Empty holders are put here by onCreateView, and each is replaced by the body of a successful
     * response. The click handlers and scheduled checks call Data.size() on them.
     */
    private CityListResponse cityResponse;
    private OffersResponse offersResponse;
    private TripListResponse busResponse;

    /**
     * Set once in initViews from the current date and used only as the date picker's starting day.
     * onDateSet does not update them, so each new picker starts on today.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private Calendar calendar;

    /**
     * Must run after rootView is inflated. It restores the last saved city ids from preference
     * keys "LF" and "LT", with 0 when nothing is stored, looks up every view, shows today's date,
     * and attaches the field and date listeners.
     */
    private void initViews() {

        fromCityId = PrefsHelper.preferences_slid.getInt("LF", 0);
        toCityId = PrefsHelper.preferences_slid.getInt("LT", 0);

        swapButton = rootView.findViewById(R.id.swap);
        fromText = rootView.findViewById(R.id.from);
        toText = rootView.findViewById(R.id.to);
        dateText = rootView.findViewById(R.id.date);
        todayText = rootView.findViewById(R.id.txt_Today);
        weekText = rootView.findViewById(R.id.txt_week);
        monthText = rootView.findViewById(R.id.txt_month);
        dayLabel = rootView.findViewById(R.id.Today);
        dateSelectLayout = rootView.findViewById(R.id.dateSelectLayout);
        fetchButton = rootView.findViewById(R.id.btn_fetch);
        tomorrowText = rootView.findViewById(R.id.Tomoro);
        dateHelper = new DateHelper();
        dateText.setText(dateHelper.today_date());
        emptyLayout = rootView.findViewById(R.id.con);

        busList = rootView.findViewById(R.id.recyclerView_bus);
        offersList = rootView.findViewById(R.id.recyclerView_offers);

        // Offers scroll horizontally. The trip list below uses the default vertical layout.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        offersList.setLayoutManager(mLayoutManager);

        busList.setLayoutManager(new LinearLayoutManager(getContext()));

        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker for the departure field (target 1) only once cities are loaded.
                // Otherwise the tap just requests the list again and no dialog opens.
                if (cityResponse.Data.size() > 0) {
                    GetCity(view, getContext(), 1);
                } else {
                    getCity();
                }

            }
        });

        toText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Target 0 makes selectCity write the destination id.
                if (cityResponse.Data.size() > 0) {
                    GetCity(view, getContext(), 0);
                } else {
                    getCity();
                }
            }
        });
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Shows today's weekday, the month name from the zero-based Calendar month, and the day
        // number. For example, month index 2 is passed as 2, while the date text elsewhere adds 1.
        weekText.setText(dateHelper.Name_today(dateHelper.today_date(), getActivity()));
        monthText.setText(dateHelper.convertnumtocharmonths(selectedMonth));
        todayText.setText(selectedDay + "");
        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap and opens on
                // selectedYear/selectedMonth/selectedDay.
                datePickerDialog = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // calendar holds the current moment and calendar2 the picked day. Both are
                        // formatted as dd-MM-yyyy with an en-US locale, so digits stay Western:
                        // day 5 with month index 2 gives date2 starting "05-03-".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                        Calendar calendar2 = Calendar.getInstance();

                        calendar2.set(year, monthOfYear, dayOfMonth);
                        String date = dateFormat.format(calendar.getTime());
                        String date2 = dateFormat2.format(calendar2.getTime());

                        // The visible text is built without zero padding and with the month
                        // shifted by one, so day 5 with month index 2 reads "5-3-" followed by the
                        // year. This string becomes selectedDate, which the results page receives.
                        dateText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        weekText.setText(dateHelper.Name_today(dateHelper.today_date(), getActivity()));
                        selectedDate = dateText.getText().toString();
                        todayText.setText(String.valueOf(dayOfMonth));
                        monthText.setText(dateHelper.convertnumtocharmonths(monthOfYear));
                        // Replaces the weekday just set from today's date with the picked day's
                        // weekday.
                        weekText.setText(dateHelper.Name_today(date2, getActivity()));
                        // The code treats a compareToDay2 result of 0 as the same day. A pick
                        // equal to today gets the first label. Otherwise the current date is
                        // advanced one day and compared again for the second label, and any other
                        // date hides the label.
                        if (dateHelper.compareToDay2(date, date2) == 0) {
                            dayLabel.setText("اليوم");
                            dayLabel.setVisibility(View.VISIBLE);
                        } else {
                            calendar.add(Calendar.DATE, 1);
                            date = dateFormat.format(calendar.getTime());
                            if (dateHelper.compareToDay2(date, date2) == 0) {
                                dayLabel.setText("غدا");
                                dayLabel.setVisibility(View.VISIBLE);
                            } else {
                                dayLabel.setVisibility(View.GONE);
                            }
                        }
                    }
                }, selectedYear, selectedMonth, selectedDay);

                // The minimum is one second before now, so today stays selectable while earlier
                // days are disabled.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Passes the trip's id, type, tripaction_id, provider_id and the given position to
     * SeatBookingFragment. It replaces R.id.fram without a back stack entry, so Back does not
     * return here through this transaction.
     */
    private void openTripDetails(TripListResponse.TripItem item, int pos) {
        Bundle data = new Bundle();
        data.putString("id", item.Tripid);
        data.putString("type", item.TripType);
        data.putString("tripaction_id", item.tripaction_id);
        data.putString("provider_id", item.provider_id);
        data.putInt("pos", pos);
        currentFragment = SeatBookingFragment.newInstance();
        currentFragment.setArguments(data);
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fram, currentFragment).commit();
    }

    // target == 1 sets the departure city, any other value the destination city
    private void selectCity(View v, Dialog cityDialog, int target, View itemView, CityListResponse.CityItem item, int pos) {
        // Tapping the city that is already shown just closes the dialog. A city whose isSelect
        // flag is set (it is shown in one of the two fields) shows a message instead of being
        // chosen. The isSelect field alternates between the two branches.
        if (!isSelect) {
            // v is the field that GetCity was opened for, so its current text is the city it shows
            // now.
            TextView txt = (TextView) v;
            if (txt.getText().equals(item.destinationName)) {
                cityDialog.hide();
                return;
            } else {
                if (!item.isSelect) {
                    // The city this field showed before is free again for either field.
                    for (CityListResponse.CityItem shown : cityResponse.Data) {
                        if (txt.getText().equals(shown.destinationName)) shown.isSelect = false;
                    }
                    // Flagging the new city makes a later tap on it, from either field, take the
                    // refusal branch.
                    item.isSelect = true;
                    txt.setText(item.destinationName);
                    if (target == 1) {
                        // destination_id arrives as a string and is parsed here, so a non-numeric
                        // id throws NumberFormatException out of the click handler.
                        fromCityId = Integer.parseInt(item.destination_id);
                    } else {
                        toCityId = Integer.parseInt(item.destination_id);
                    }
                    // hide() keeps the dialog object, but each GetCity call builds a new one
                    // anyway.
                    cityDialog.hide();
                    return;
                } else {
                    if (item.isSelect == true) {
                        AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                    }
                    isSelect = true;
                }
            }
        } else {
            TextView txt = (TextView) v;
            if (txt.getText().equals(item.destinationName)) {
                cityDialog.hide();
                isSelect = false;
                return;
            } else {
                if (!item.isSelect) {
                    // The city this field showed before is free again for either field.
                    for (CityListResponse.CityItem shown : cityResponse.Data) {
                        if (txt.getText().equals(shown.destinationName)) shown.isSelect = false;
                    }
                    item.isSelect = true;
                    txt.setText(item.destinationName);
                    if (target == 1) {
                        fromCityId = Integer.parseInt(item.destination_id);
                    } else {
                        toCityId = Integer.parseInt(item.destination_id);
                    }
                    cityDialog.hide();
                    return;
                } else {
                    if (item.isSelect == true) {
                        AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                    }
                    isSelect = false;
                }
            }
        }
        // Reached only on refusal paths, because every successful or same-city tap returns early.
        // It redraws the list after the isSelect toggle.
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the fragment with no arguments. It needs none, because it reads its state from
     * preferences and its own views.
     */
    public static BusSearchFragment newInstance() {
        return new BusSearchFragment();
    }

    /**
     * Rebuilt on each tap of the date area.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Starts as today's text from dateText in onCreateView, is replaced in onDateSet, and is read
     * by FetchRunnable as the search date.
     */
    String selectedDate;
    boolean searchPending = false;
    /**
     * A single toggle shared by both city dialogs, flipped only when a flagged city is refused.
     */
    private boolean isSelect = false;

    /**
     * Every opening builds a fresh adapter and click listener, so the selection is written to this
     * call's view v and target.
     */
    public void GetCity(final View v, final Context mContext, final int target) {
        // A new untitled, cancelable dialog is created per call. Back or an outside tap closes it,
        // as does the close button.
        final Dialog cityDialog = new Dialog(mContext);
        cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cityDialog.setContentView(R.layout.city_dialog);
        cityDialog.setCancelable(true);
        ImageButton bt_close = cityDialog.findViewById(R.id.btn_close);
        ImageButton btn_refresh = cityDialog.findViewById(R.id.btn_refresh);
        LinearLayout lyt_no_connection_ = cityDialog.findViewById(R.id.lyt_no_connection);

        bt_close.setOnClickListener(view -> cityDialog.dismiss());
        RecyclerView recyclerView = cityDialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The adapter is built over the shared cityResponse.Data list, so isSelect flags set in
        // earlier dialogs carry over to this one.
        if (cityResponse.Data.size() > 0) {
            cityAdapter = new CityAdapter(mContext, cityResponse.Data);
            recyclerView.setAdapter(cityAdapter);
            btn_refresh.setImageResource(R.drawable.ic_search);
            lyt_no_connection_.setVisibility(View.GONE);

            // The lambda captures this call's v, dialog and target, so each dialog writes only to
            // the field that opened it.
            cityAdapter.setOnItemClickListener((itemView, item, pos) -> selectCity(v, cityDialog, target, itemView, item, pos));
            lyt_no_connection_.setVisibility(View.GONE);
        } else {
            // With no cities, the no-connection layout shows and the button becomes a refresh
            // action.
            lyt_no_connection_.setVisibility(View.VISIBLE);
            btn_refresh.setImageResource(R.drawable.ic_refresh);
            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getCity only enqueues a request, so the check below sees the list already
                    // stored. Once a response has filled it, a later tap hides this dialog and
                    // opens a new one with the list.
                    getCity();
                    if (cityResponse.Data.size() > 0) {
                        cityDialog.hide();
                        GetCity(v, getContext(), target);
                    } else {
                        lyt_no_connection_.setVisibility(View.VISIBLE);
                        btn_refresh.setImageResource(R.drawable.ic_refresh);
                    }
                }
            });
        }

        EditText search = cityDialog.findViewById(R.id.et_search);
        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable string) {
            }

            public void beforeTextChanged(CharSequence string, int position, int lenth, int end) {
            }

            public void onTextChanged(CharSequence string, int start, int before, int end) {
                // Filters on every change using the full field text. It goes through the
                // cityAdapter field, which holds the adapter of the most recent dialog opened with
                // cities.
                cityAdapter.getFilter().filter(search.getText().toString());
            }
        });
        cityDialog.show();
    }

    /**
     * Set by initViews from preferences, by selectCity, and by the swap button. FetchRunnable
     * compares and sends them.
     */
    int fromCityId=0;
    int toCityId=0;

    /**
     * Requests the trip list with RouteOpration "TripsFeatures", the device id and
     * MainActivity.token. A "1" status with trips fills busList and hides emptyLayout, and a "1"
     * status with no trips shows emptyLayout. Any other status changes nothing. Network failures
     * are ignored, and exceptions while building or enqueuing the call are swallowed.
     */
    public void getCBus() {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("RouteOpration", "TripsFeatures");
            param.put("IMEI", AppUtils.getDeviceID(getContext()));
            param.put("Token", MainActivity.token);
            ApiClient.getApiService().getBus(param).enqueue(new retrofit2.Callback<TripListResponse>() {
                @Override
                public void onResponse(retrofit2.Call<TripListResponse> call, retrofit2.Response<TripListResponse> response) {
                    if (response.isSuccessful()) {
                        busResponse = response.body();
                        if (busResponse.Status.equals("1")) {
                            if (busResponse.Data.size() > 0) {
                                busAdapter = new BusAdapter(getContext(), busResponse.Data);
                                emptyLayout.setVisibility(View.GONE);
                                busList.setAdapter(busAdapter);

                                busAdapter.setOnItemClickListener(new BusAdapter.BusItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, TripListResponse.TripItem item, int pos) {
                                        // A trip tap first checks connectivity and sends the user
                                        // to EmptyActivity when offline. Logged-in users can book
                                        // only when MainActivity.options.BookingBusAllTrips equals
                                        // "Yes", and a message is shown otherwise. Users who are
                                        // not logged in go to LoginActivity.
                                        if (!new NetworkChecker(getContext()).isConnected()) {
                                            startActivity(new Intent(getContext(), EmptyActivity.class));
                                        } else {
                                            if (AppUtils.icCheckUser()) {
                                                if (MainActivity.options.BookingBusAllTrips.equals("Yes")) {
                                                    openTripDetails(item, 0);
                                                } else {
                                                    AppUtils.dialog(getActivity(), "رسالة ", "عفواً عزيزي المستخدم عملية الحجز غير متوفرة حالياً");
                                                }
                                            } else {
                                                startActivity(new Intent(getContext(), LoginActivity.class));
                                            }
                                        }
                                    }
                                });
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A non-2xx response is passed to AppUtils.isCheckResponse, and the call
                        // is then cancelled.
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TripListResponse> call, Throwable t) {
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Requests the departure cities with RouteOpration "GetDestinationStart" and stores any
     * successful body without checking its status. New item objects replace the old ones, so
     * isSelect flags set by selectCity start over from what the response holds.
     */
    public void getCity() {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("RouteOpration", "GetDestinationStart");
            param.put("IMEI", AppUtils.getDeviceID(getContext()));
            param.put("Token", MainActivity.token);
            ApiClient.getApiService().getCity(param).enqueue(new retrofit2.Callback<CityListResponse>() {
                @Override
                public void onResponse(retrofit2.Call<CityListResponse> call, retrofit2.Response<CityListResponse> response) {
                    if (response.isSuccessful()) {
                        cityResponse = response.body();
                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<CityListResponse> call, Throwable t) {
                    // Asks again a few seconds later, while the fragment is added, rather than at
                    // once, so an unreachable server is not called in a tight loop.
                    if (cityResponse.Data.size() <= 0) {
                        new Handler().postDelayed(() -> {
                            if (isAdded())
                                getCity();
                        }, 3000);
                    }
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Requests offers with RouteOpration "GetOfferse" and shows them in the horizontal strip.
     * emptyLayout is also toggled by getCBus, so whichever response arrives later decides whether
     * it is visible.
     */
    public void getOffersControler() {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("RouteOpration", "GetOfferse");
            param.put("IMEI", AppUtils.getDeviceID(getContext()));
            param.put("Token", MainActivity.token);
            ApiClient.getApiService().getOffers(param).enqueue(new retrofit2.Callback<OffersResponse>() {
                @Override
                public void onResponse(retrofit2.Call<OffersResponse> call, retrofit2.Response<OffersResponse> response) {
                    if (response.isSuccessful()) {
                        offersResponse = response.body();
                        if (offersResponse.Status.equals("1")) {
                            if (offersResponse.Data.size() > 0) {
                                offersAdapter = new OfferAdapter(getContext(), offersResponse.Data, 0);
                                emptyLayout.setVisibility(View.GONE);
                                offersList.setAdapter(offersAdapter);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<OffersResponse> call, Throwable t) {

                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Obtains the activity-scoped ProfileViewModel3, creating it on first request, so it is shared
     * with other fragments of the same activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProfileViewModel3 mViewModel2 = androidx.lifecycle.ViewModelProviders.of(getActivity()).get(ProfileViewModel3.class);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.bus_fragment, container, false);
        initViews();

        transaction = getFragmentManager().beginTransaction();
        offersResponse = new OffersResponse();
        busResponse = new TripListResponse();
        // These holders are assigned after initViews. The field listeners set up there read
        // cityResponse only when tapped, and the scheduled checks below read all three, so these
        // must exist before either runs.
        cityResponse = new CityListResponse();

        // Until a date is picked, the search date is the today string that initViews put in
        // dateText.
        selectedDate = dateText.getText().toString();

        // The tooltip on the search button shows when preference key "1" reads 0, which is also
        // the value when the key is absent.
        if (PrefsHelper.preferences_slid.getInt("1", 0) == 0) {
            AppUtils.tooltips(getActivity(), fetchButton, "إنطلق مع GO", "اذهب الى قائمة الرحلات وتصفح جميع الرحلات المتوفرة بين مدن اليمن والسعودية ودول الخليج", 1);
        }

        // A single BusListFragment instance is shared by the tomorrow shortcut and the search
        // button. Each of them overwrites its arguments before showing it.
        final Fragment detailFragment = BusListFragment.newInstance();
        // The shortcut uses the current ids without the same-city check that FetchRunnable
        // applies. It commits at once with tag "booking" and back stack name "30".
        tomorrowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putInt("from", fromCityId);
                data.putInt("to", toCityId);
                // Uses dateHelper.tomorrow_date() instead of selectedDate.
                data.putString("date", dateHelper.tomorrow_date());
                Log.i("Date:", dateHelper.tomorrow_date());
                detailFragment.setArguments(data);
                getFragmentManager().beginTransaction()
                        .replace(R.id.fram, detailFragment, "booking")
                        .addToBackStack("30").commit();
            }
        });
        // Search goes through FetchClickListener, which adds a delay and the same-city check
        // before opening the results.
        fetchButton.setOnClickListener(new FetchClickListener(this, detailFragment));

        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim_slide_bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_bottom);
                Animation anim_slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_up);
                Animation anim_rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
                // The ids and the labels are swapped together so each id keeps matching the city
                // name shown. The animations only affect how the views look.
                int temp = fromCityId;
                fromCityId = toCityId;
                toCityId = temp;

                toText.startAnimation(anim_slide_up);
                fromText.startAnimation(anim_slide_bottom);
                swapButton.startAnimation(anim_rotate);

                String txtFrom = fromText.getText().toString();
                String txtTo = toText.getText().toString();
                fromText.setText(txtTo);
                toText.setText(txtFrom);
            }
        });

        // When offline, no requests are scheduled. When online, the three loads are staggered, and
        // each checks its list again when it runs, so a list restored earlier is not fetched
        // twice.
        if (!new NetworkChecker(getContext()).isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else {
            // new Handler() binds to the looper of the thread running onCreateView, so the posted
            // checks run on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cityResponse.Data.size() <= 0) {
                        getCity();
                    }
                }
            }, 600);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (offersResponse.Data.size() <= 0) {
                        getOffersControler();
                    }
                }
            }, 1200);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (busResponse.Data.size() <= 0) {
                        getCBus();
                    }
                }
            }, 1600);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only logs that the view state was restored.
        Log.e("onViewStateRestored", "onViewStateRestored");
    }

}
