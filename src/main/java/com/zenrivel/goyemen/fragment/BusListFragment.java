/*
 * Shows the bus trips between two cities on one date, with a filter panel for providers and date
 * or price order, and page-by-page loading. onCreateView reads the route and date from the
 * arguments and binds the views, and onStart loads the first list and, one second later, the
 * provider list if none is held yet. Three loaders post a "Trips" operation through ApiClient, and
 * each one replaces the trip adapter with the page it gets back, then either sets the count label
 * or shows the empty layout. The fields morePage, filterPage, dateOrder, priceOrder and
 * selectedProviders carry the paging and filter state from one click to the next. Tapping a trip
 * hands its ids to SeatBookingFragment, or starts LoginActivity when the user check fails, and a
 * provider request that fails opens a full-screen retry sheet.
 */
package com.zenrivel.goyemen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.BusAdapter;
import com.zenrivel.goyemen.adapter.ProviderAdapter;
import com.zenrivel.goyemen.model.ProviderFilterResponse;
import com.zenrivel.goyemen.model.TripListResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be created with arguments holding the int city ids "from" and "to" and the string "date",
 * because onCreateView reads them from getArguments() with no null check.
 */
public class BusListFragment extends Fragment {
    private AppCompatButton dateSortButton; // زر ترتيب حسب التاريخ
    private AppCompatButton priceSortButton; // زر ترتيب حسب السعر
    private ImageButton filterButton; // زر عرض الفلاتر
    private Button moreButton; // زر عرض المزيد من الرحلات
    private Button applyButton; // زر تطبيق الفلاتر
    private LinearLayout filterPanel; // لوحة الفلاتر
    private LinearLayout emptyLayout; // تخطيط يظهر عند عدم وجود رحلات
    private TextView messageText; // عرض رسالة عند عدم وجود رحلات
    private View rootView; // الواجهة الرئيسية للصفحة
    private boolean filterOpen = false; // حالة فتح لوحة الفلاتر
    /**
     * Comes from the "date" argument, is sent as Tripdate in every loader and is passed on as "dt"
     * when a trip opens.
     */
    String travelDate;

    private androidx.fragment.app.FragmentTransaction fragmentTransaction; // Transaction fragment
    private Fragment detailFragment = null; // fragment تفاصيل الرحلة

    private ProviderAdapter providerAdapter; // Adapter لعرض مزوديي الرحلات
    private BusAdapter busAdapter; // Adapter لعرض قائمة الرحلات
    private RecyclerView busRecycler; // عرض قائمة الرحلات
    private RecyclerView providerRecycler; // عرض مزوديي الرحلات

    BottomSheetDialog errorDialog; // مربع حوار الخطأ

    /**
     * Sent as Pageno by get_bus_lis_more and raised only after a non-empty page; nothing here
     * resets it, so it keeps counting up for the life of this instance and is independent of
     * filterPage.
     */
    private int morePage = 1; // رقم الصفحة الحالية لعرض المزيد
    private int filterPage = 1; // رقم الصفحة الحالية للفلاتر
    /**
     * Holds only the latest reply of whichever loader answered last; each reply replaces it.
     */
    private TripListResponse busResponse = new TripListResponse(); // استجابة API الخاصة بالرحلات
    /**
     * onStart and ResetTask check the size of its Data to decide whether providers still need to
     * be fetched, so a successful getProvid stops later fetches.
     */
    ProviderFilterResponse providerResponse = new ProviderFilterResponse(); // استجابة API الخاصة بمزوديي الرحلات

    /**
     * Indexed like the provider adapter's positions: a checked box stores that provider's id, an
     * unchecked box stores "" and a box never touched stays null.
     */
    String[] selectedProviders; // قائمة مزوديي الرحلات المحددة
    private int fromCity = 0; // المدينة المصدر
    private int toCity = 0; // المدينة الوجهة
    /**
     * Holds "ASC" or "DESC". The sort buttons change it, and get_bus_lis and Apply send it, but
     * the "more" request does not.
     */
    String dateOrder = "ASC"; // ترتيب الرحلات حسب التاريخ
    String priceOrder = "ASC"; // ترتيب الرحلات حسب السعر

    // إنشاء نسخة جديدة من BusListFragment
    public static BusListFragment newInstance() {
        // Returns a fragment with no arguments, so the caller must call setArguments before it is
        // attached.
        return new BusListFragment();
    }

    // فتح تفاصيل الرحلة
    private void openTripDetails(TripListResponse.TripItem tripItem, int position) {
        // Only a passing AppUtils.icCheckUser() leads to the seat screen; otherwise LoginActivity
        // is started and this list stays in place.
        if (AppUtils.icCheckUser()) {
            Bundle bundle = new Bundle();
            bundle.putString("id", tripItem.Tripid);
            bundle.putString("type", tripItem.TripType);
            bundle.putString("provider_id", tripItem.provider_id);
            bundle.putString("tripaction_id", tripItem.tripaction_id);
            // Every caller in this class passes 1 here, not the tapped row's adapter position, so
            // "pos" is 1 for every trip.
            bundle.putInt("pos", position);
            // The route and date of this list go along with the trip ids, so the next screen gets
            // the same search.
            bundle.putInt("from", fromCity);
            bundle.putInt("to", toCity);
            bundle.putString("dt", travelDate);
            detailFragment = SeatBookingFragment.newInstance();
            detailFragment.setArguments(bundle);
            // replace swaps this fragment out of the R.id.fram container, and because no
            // addToBackStack call is made the change is not recorded on the back stack.
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fram, detailFragment).commit();
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * Shows the retry sheet in the errorDialog created in onCreateView, so it must not run before
     * onCreateView. Each call inflates a fresh view and retry button and sets it as the content,
     * so repeated failures reuse one dialog.
     */
    private void showErrorDialog(Context context) {
        // بناء مربع حوار الخطأ
        View view = getLayoutInflater().inflate(R.layout.activity_error, null);
        CircularProgressButton retryButton = view.findViewById(R.id.btn_fetch);
        retryButton.setOnClickListener(new LoadingClickListener(this, retryButton));

        // إعدادات مربع الحوار
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_TRANSLUCENT_STATUS lets the full-screen sheet draw under the status bar, and
            // the version check keeps this to API 21 and above.
            errorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancelling turned off, neither the back key nor a touch outside closes the sheet.
        // It closes only through the dismiss calls in getProvid's response or in ResetTask.
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.onBackPressed();
        errorDialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorDialog.show();
    }

    /**
     * Fetches the bus providers for the filter panel. A reply with Status "1" installs a new
     * ProviderAdapter and a new, all-null selectedProviders array, so any earlier checkbox choices
     * are dropped. An exception while building or sending the request is swallowed, which leaves
     * the panel as it was.
     */
    public void getProvid() {
        try {
            Map<String, Object> requestBody = new HashMap<>();
            requestBody.put("RouteOpration", "GetProviders");
            requestBody.put("ProviderType", "Bus");
            requestBody.put("IMEI", AppUtils.getDeviceID(getContext()));
            requestBody.put("Token", MainActivity.token);

            Log.e("", MainActivity.gson.toJson(requestBody));
            ApiClient.getApiService().getFilterProvider(requestBody).enqueue(new Callback<ProviderFilterResponse>() {
                @Override
                public void onResponse(Call<ProviderFilterResponse> call, Response<ProviderFilterResponse> response) {
                    // Every HTTP reply closes the retry sheet, even one whose body carries an
                    // error status.
                    errorDialog.dismiss();
                    if (response.isSuccessful()) {
                        providerResponse = response.body();
                        // Any Status other than "1" leaves the previous provider adapter and
                        // selections untouched.
                        if (providerResponse.Status.equals("1")) {
                            providerAdapter = new ProviderAdapter(getContext(), providerResponse.Data);
                            providerRecycler.setAdapter(providerAdapter);
                            // Initialize the selectedProviders array with the same size as the providerResponse.Data list
                            selectedProviders = new String[providerResponse.Data.size()];
                            // Example: with three providers where the first is checked and the
                            // third is checked and then cleared, the array becomes {id0, null,
                            // ""}.
                            providerAdapter.setOnItemClickListener(new ProviderAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View itemView, ProviderFilterResponse.ProviderItem item, int position) {
                                    // The cast throws ClassCastException unless the adapter passes
                                    // the CheckBox itself as itemView.
                                    CheckBox checkBox = (CheckBox) itemView;
                                    // New filters are listed from their first page.
                                    filterPage = 1;
                                    if (checkBox.isChecked()) {
                                        selectedProviders[position] = item.provider_id;
                                    } else {
                                        selectedProviders[position] = "";
                                    }
                                }
                            });
                        }
                    } else {
                        // For an HTTP error reply, AppUtils.isCheckResponse handles the response
                        // and the call is cancelled; the provider panel is left as it was.
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<ProviderFilterResponse> call, Throwable t) {
                    // Only a transport failure, with no HTTP reply at all, opens the retry sheet;
                    // none of the trip loaders does this.
                    showErrorDialog(getContext());
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Loads the first list for the route, sending Skipdate "Yes", ListProvider "0" and the current
     * dateOrder and priceOrder but no page number. With no connection it starts EmptyActivity and
     * sends nothing. It shows no loading indicator and leaves morePage and filterPage unchanged.
     */
    public void get_bus_lis(int fromCity, int toCity, String selectedDate) {
        if (!new NetworkChecker(getContext()).isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else {
            try {
                Map<String, Object> requestBody = new HashMap<>();
                requestBody.put("RouteOpration", "Trips");
                requestBody.put("FromCity", fromCity);
                requestBody.put("ToCity", toCity);
                requestBody.put("Tripdate", selectedDate);
                requestBody.put("Skipdate", "Yes");
                requestBody.put("OrderByPrice", priceOrder);
                requestBody.put("OrderByDate", dateOrder);
                requestBody.put("ListProvider", "0");
                requestBody.put("User_id", MainActivity.id);
                requestBody.put("IMEI", AppUtils.getDeviceID(getContext()));
                requestBody.put("Token", MainActivity.token);

                Log.e("", MainActivity.gson.toJson(requestBody));
                ApiClient.getApiService().getBus(requestBody).enqueue(new Callback<TripListResponse>() {
                    @Override
                    public void onResponse(Call<TripListResponse> call, Response<TripListResponse> response) {
                        if (response.isSuccessful()) {
                            // The Status read below runs on whatever body the reply carried.
                            busResponse = response.body();
                            if (busResponse.Status.equals("1")) {
                                // A Status of "1" with an empty Data list is handled the same way
                                // as any other status: the server's Message goes into the empty
                                // layout and the count reads (0).
                                if (busResponse.Data.size() > 0) {
                                    // A new adapter replaces the old one, so only this reply's
                                    // trips are listed; for example, 12 trips sets the label to
                                    // "(12)".
                                    busAdapter = new BusAdapter(getContext(), busResponse.Data);
                                    emptyLayout.setVisibility(View.GONE);

                                    busRecycler.setAdapter(busAdapter);
                                    final TextView textView = rootView.findViewById(R.id.tv_count);
                                    textView.setText("(" + busResponse.Data.size() + ")");
                                    // حدث النقر على العنصر
                                    busAdapter.setOnItemClickListener(new BusAdapter.BusItemClickListener() {
                                        @Override
                                        public void onItemClick(View itemView, TripListResponse.TripItem tripItem, int position) {
                                            // Connectivity is checked again at tap time, because
                                            // the list may have loaded long before. With no
                                            // connection, NetworkChecker.Show is called with the
                                            // message and the trip is not opened.
                                            if (!new NetworkChecker(getContext()).isConnected()) {
                                                NetworkChecker networkChecker = new NetworkChecker(getContext());
                                                networkChecker.Show(getContext(), "عزيزي المستخدم يجب توفر الاتصال لمتابعة العملية!");
                                            } else {
                                                openTripDetails(tripItem, 1);
                                            }
                                        }
                                    });

                                } else {
                                    messageText.setText(busResponse.Message);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    final TextView textView = rootView.findViewById(R.id.tv_count);
                                    textView.setText("(0)");
                                    // Removing the adapter clears the old rows, so earlier trips
                                    // are not left listed beside the empty message.
                                    busRecycler.setAdapter(null);
                                }
                            } else {
                                messageText.setText(busResponse.Message);
                                emptyLayout.setVisibility(View.VISIBLE);
                                final TextView textView = rootView.findViewById(R.id.tv_count);
                                textView.setText("(0)");
                                busRecycler.setAdapter(null);
                            }
                        } else {
                            AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<TripListResponse> call, Throwable t) {
                        // Handle failure
                        emptyLayout.setVisibility(View.VISIBLE);
                        // No reply means no Message is available, so messageText keeps whatever
                        // text it last had.
                        final TextView textView = rootView.findViewById(R.id.tv_count);
                        textView.setText("(0)");
                        busRecycler.setAdapter(null);
                    }
                });
            } catch (Exception exception) {
                // An exception while building or sending the request gets the same empty state as
                // a failed call.
                emptyLayout.setVisibility(View.VISIBLE);
                final TextView textView = rootView.findViewById(R.id.tv_count);
                textView.setText("(0)");
                busRecycler.setAdapter(null);
            }
        }
    }


    /**
     * Sends the chosen provider ids, both orders and filterPage. AppUtils.sh_load shows a loading
     * indicator, and every outcome (reply, failure or exception) hides it again with hideLoading.
     */
    public void get_bus_lis_filter(int fromCity, int toCity, String selectedDate, String providerIds, String travelDateOrder, String travelPriceOrder) {
        try {
            AppUtils.sh_load(getActivity());
            Map<String, Object> requestBody = new HashMap<>();
            requestBody.put("RouteOpration", "Trips");
            requestBody.put("FromCity", fromCity);
            requestBody.put("ToCity", toCity);
            requestBody.put("Tripdate", selectedDate);
            requestBody.put("ListProvider", providerIds);
            requestBody.put("OrderByDate", travelDateOrder);
            requestBody.put("OrderByPrice", travelPriceOrder);
            // filterPage starts at 1, is incremented here and goes back to 1 when a provider or an
            // order changes. It is sent as a string.
            requestBody.put("Pageno", String.valueOf(filterPage));
            requestBody.put("IMEI", AppUtils.getDeviceID(getContext()));
            requestBody.put("Token", MainActivity.token);
            requestBody.put("User_id", MainActivity.id);

            Log.e("", MainActivity.gson.toJson(requestBody));
            ApiClient.getApiService().getBus(requestBody).enqueue(new Callback<TripListResponse>() {
                @Override
                public void onResponse(Call<TripListResponse> call, Response<TripListResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        busResponse = response.body();
                        if (busResponse.Status.equals("1")) {
                            if (busResponse.Data.size() > 0) {
                                // Raised only when the page had trips; an empty page leaves it, so
                                // the same number is asked for next time. Example: two Applies
                                // that both return trips send Pageno "1" and then "2", and the
                                // next Apply sends "3".
                                filterPage++;
                                // Each page replaces the adapter instead of adding to it, so the
                                // count shows only this page's size.
                                busAdapter = new BusAdapter(getContext(), busResponse.Data);
                                emptyLayout.setVisibility(View.GONE);

                                busRecycler.setAdapter(busAdapter);
                                final TextView textView = rootView.findViewById(R.id.tv_count);
                                textView.setText("(" + busResponse.Data.size() + ")");
                                busAdapter.setOnItemClickListener(new BusAdapter.BusItemClickListener() {
                                    @Override
                                    public void onItemClick(View itemView, TripListResponse.TripItem tripItem, int position) {
                                        if (!new NetworkChecker(getContext()).isConnected()) {
                                            NetworkChecker networkChecker = new NetworkChecker(getContext());
                                            networkChecker.Show(getContext(), "عزيزي المستخدم يجب توفر الاتصال لمتابعة الدخول!");
                                        } else {
                                            // Login is checked here and again inside
                                            // openTripDetails, and a failure at either point
                                            // starts LoginActivity.
                                            if (AppUtils.icCheckUser()) {
                                                openTripDetails(tripItem, 1);
                                            } else {
                                                startActivity(new Intent(getContext(), LoginActivity.class));
                                            }
                                        }
                                    }
                                });
                            } else {
                                messageText.setText(busResponse.Message);
                                emptyLayout.setVisibility(View.VISIBLE);
                                final TextView textView = rootView.findViewById(R.id.tv_count);
                                textView.setText("(0)");
                                busRecycler.setAdapter(null);
                            }
                        } else {
                            messageText.setText(busResponse.Message);
                            emptyLayout.setVisibility(View.VISIBLE);
                            final TextView textView = rootView.findViewById(R.id.tv_count);
                            textView.setText("(0)");
                            busRecycler.setAdapter(null);
                        }
                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<TripListResponse> call, Throwable t) {
                    // Handle failure
                    AppUtils.hideLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                    final TextView textView = rootView.findViewById(R.id.tv_count);
                    textView.setText("(0)");
                    busRecycler.setAdapter(null);
                }
            });
        } catch (Exception exception) {
            AppUtils.hideLoading();
            // Handle exception
            emptyLayout.setVisibility(View.VISIBLE);
            final TextView textView = rootView.findViewById(R.id.tv_count);
            textView.setText("(0)");
            busRecycler.setAdapter(null);
        }
    }

    /**
     * Wires the filter toggle, the two sort buttons, Apply and More, and needs the views that
     * onCreateView finds. The sort buttons only change dateOrder, priceOrder and filterPage; no
     * request goes out until Apply is pressed.
     */
    private void setupListeners() {
        // حدث النقر على زر الفلتر
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterOpen follows the panel's visibility and the icon. Apply and More close the
                // panel and reset it too, because if it stayed true the next tap here would hide
                // an already hidden panel and seem to do nothing.
                if (filterOpen) {
                    filterOpen = false;
                    filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));

                    filterPanel.setVisibility(View.GONE);
                } else {
                    filterOpen = true;
                    filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));

                    filterPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        // The tooltip shows only while the int stored under key "2" in
        // PrefsHelper.preferences_slid is 0 or absent, since 0 is also the default.
        if (PrefsHelper.preferences_slid.getInt("2", 0) == 0) {
            AppUtils.tooltips(getActivity(), filterButton,
                    "لمزيد من النتائج المحددة",
                    "حدد مزود المواصلات المفضل لديك ورتب النتائج حسب ماتريد",
                    2);
        }


        dateSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof Button) {
                    Button selectedButton = (Button) v;
                    // isSelected is the state from before this tap and is flipped at the end. An
                    // unselected button turns white and sets "ASC", and a selected one turns grey
                    // and sets "DESC". Since dateOrder starts as "ASC", the first tap keeps the
                    // order and only the second switches it to "DESC".
                    if (selectedButton.isSelected()) {
                        selectedButton.setTextColor(getResources().getColor(R.color.grey_60));
                        selectedButton.setText("حسب التاريخ تصاعدياً");

                        dateOrder = "DESC";

                    } else {
                        selectedButton.setTextColor(Color.WHITE);
                        selectedButton.setText("حسب التاريخ تنازلياً");

                        dateOrder = "ASC";
                    }
                    // Any order change restarts filter paging, so the next Apply asks for page 1.
                    filterPage = 1;
                    selectedButton.setSelected(!selectedButton.isSelected());
                }
            }
        });

        priceSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof Button) {
                    Button selectedButton = (Button) v;
                    // Uses the same toggle as the date button but drives priceOrder: the first tap
                    // keeps "ASC" and the second sets "DESC".
                    if (selectedButton.isSelected()) {
                        selectedButton.setTextColor(getResources().getColor(R.color.grey_60));
                        selectedButton.setText("حسب السعر تصاعدياً");

                        priceOrder = "DESC";
                    } else {
                        selectedButton.setTextColor(Color.WHITE);
                        selectedButton.setText("حسب السعر تنازلياً");

                        priceOrder = "ASC";
                    }
                    // Resets paging the same way as the date button.
                    filterPage = 1;
                    selectedButton.setSelected(!selectedButton.isSelected());
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOpen = false;
                filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
                filterPanel.setVisibility(View.GONE);
                // Every non-null entry is added with a trailing comma, so {"3", null, "", "7"}
                // gives "3,,7,", with a cleared box leaving an empty item between commas. If
                // providers never loaded, selectedProviders is null and "" is sent.
                String mergedIds = "";
                // دمج معرفات المزودين
                if (selectedProviders != null) {
                    for (String providerId : selectedProviders) {
                        if (providerId != null) {
                            mergedIds += providerId + ",";
                        }
                    }
                }

                // تطبيق الفلاتر
                get_bus_lis_filter(fromCity, toCity, travelDate, mergedIds, dateOrder, priceOrder);
            }
        });

        // حدث النقر على زر المزيد من الرحلات
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                filterOpen = false;
                filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
                filterPanel.setVisibility(View.GONE);

                // morePage is sent as a string. This request ignores the selected providers and
                // both sort orders.
                get_bus_lis_more(String.valueOf(morePage));
            }
        });
    }

    /**
     * Asks for another page with ReadMore "Yes", taking the route and date from the fields and not
     * from parameters, and sending no provider or order values. A non-empty page replaces the
     * list, scrolls ns_main to the top and raises morePage.
     */
    public void get_bus_lis_more(String page) {
        try {
            AppUtils.sh_load(getActivity());
            Map<String, Object> requestBody = new HashMap<>();
            requestBody.put("RouteOpration", "Trips");
            requestBody.put("FromCity", fromCity);
            requestBody.put("ToCity", toCity);
            requestBody.put("Tripdate", travelDate);
            requestBody.put("ReadMore", "Yes");
            requestBody.put("Pageno", page);
            requestBody.put("IMEI", AppUtils.getDeviceID(getContext()));
            requestBody.put("Token", MainActivity.token);
            requestBody.put("User_id", MainActivity.id);

            Log.e("", MainActivity.gson.toJson(requestBody));
            ApiClient.getApiService().getBus(requestBody).enqueue(new Callback<TripListResponse>() {
                @Override
                public void onResponse(Call<TripListResponse> call, Response<TripListResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        busResponse = response.body();
                        if (busResponse.Status.equals("1")) {
                            if (busResponse.Data.size() > 0) {
                                busAdapter = new BusAdapter(getContext(), busResponse.Data);
                                emptyLayout.setVisibility(View.GONE);
                                // Example: the first More sends "1" and a page with trips makes
                                // morePage 2, so the next More sends "2". An empty page leaves the
                                // number, so the same page is asked for again.
                                morePage++;
                                busRecycler.setAdapter(busAdapter);

                                ((NestedScrollView) rootView.findViewById(R.id.ns_main)).fullScroll(NestedScrollView.FOCUS_UP); // Scroll to the top

                                final TextView textView = rootView.findViewById(R.id.tv_count);
                                textView.setText("(" + busResponse.Data.size() + ")");
                                busAdapter.setOnItemClickListener(new BusAdapter.BusItemClickListener() {
                                    @Override
                                    public void onItemClick(View itemView, TripListResponse.TripItem tripItem, int position) {
                                        if (!new NetworkChecker(getContext()).isConnected()) {
                                            NetworkChecker networkChecker = new NetworkChecker(getContext());
                                            networkChecker.Show(getContext(), "عزيزي المستخدم يجب توفر الاتصال لمتابعة الدخول!");
                                        } else {
                                            openTripDetails(tripItem, 1);
                                        }
                                    }
                                });
                            } else {
                                // Unlike the other two loaders, an empty page here leaves the
                                // current adapter in place, so the earlier trips stay in the
                                // recycler while the empty layout shows and the count reads (0).
                                messageText.setText(busResponse.Message);
                                emptyLayout.setVisibility(View.VISIBLE);
                                final TextView textView = rootView.findViewById(R.id.tv_count);
                                textView.setText("(0)");
                            }
                        } else {
                            messageText.setText(busResponse.Message);
                            emptyLayout.setVisibility(View.VISIBLE);
                            final TextView textView = rootView.findViewById(R.id.tv_count);
                            textView.setText("(0)");
                        }
                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<TripListResponse> call, Throwable t) {
                    // Handle failure
                    AppUtils.hideLoading();
                    // A failure here also leaves the listed trips in place and does not change
                    // messageText.
                    emptyLayout.setVisibility(View.VISIBLE);
                    final TextView textView = rootView.findViewById(R.id.tv_count);
                    textView.setText("(0)");
                }
            });
        } catch (Exception exception) {
            AppUtils.hideLoading();
            // Handle exception
            emptyLayout.setVisibility(View.VISIBLE);
            final TextView textView = rootView.findViewById(R.id.tv_count);
            textView.setText("(0)");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) gives a ProfileViewModel scoped to this fragment; the
        // instance is kept only in this local variable.
        ProfileViewModel model = androidx.lifecycle.ViewModelProviders.of(this).get(ProfileViewModel.class);
    }

    // إنشاء الواجهة الأساسية للصفحة
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_bus_fragment, container, false);
        // getArguments() must not be null; a missing int reads as 0 and a missing date as null.
        fromCity = getArguments().getInt("from");
        toCity = getArguments().getInt("to");
        travelDate = getArguments().getString("date");

        // This transaction is started but never committed here; openTripDetails starts and commits
        // its own.
        fragmentTransaction = getFragmentManager().beginTransaction();

        // Initialize and set up UI elements
        filterButton = rootView.findViewById(R.id.bt_filter);
        applyButton = rootView.findViewById(R.id.btn_apply);
        moreButton = rootView.findViewById(R.id.btn_more);
        dateSortButton = rootView.findViewById(R.id.btn_filter_date);
        priceSortButton = rootView.findViewById(R.id.btn_filter_price);
        filterPanel = rootView.findViewById(R.id.ll_filter);
        emptyLayout = rootView.findViewById(R.id.con);
        messageText = rootView.findViewById(R.id.msggg);
        // errorDialog setup


    errorDialog = new BottomSheetDialog(getContext());
        // errorDialog is created before any request can start, because getProvid's callbacks
        // dismiss and show it.
        busRecycler = rootView.findViewById(R.id.recyclerView_bus);
        busRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeps up to 10 off-screen trip rows ready before their views are recycled.
        busRecycler.setItemViewCacheSize(10);  // Cache more items
        busRecycler.setDrawingCacheEnabled(true);
        busRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The provider checkboxes are listed vertically inside the filter panel.
        providerRecycler =  rootView.findViewById(R.id.recyclerView);
        providerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Called only after every view above is found, because the listeners it sets use those
        // fields.
        setupListeners();

        return rootView;
    }


    /**
     * Runs on every start, so returning to this fragment reloads the first list with the current
     * orders. The Handler is created on the main thread, and one second later providers are
     * fetched only if none are held yet, so returning does not fetch them again.
     */
    @Override
    public void onStart() {
        super.onStart();
        get_bus_lis(fromCity, toCity, travelDate);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (providerResponse.Data.size() <= 0) {
                    getProvid();
                }
            }
        }, 1000);

    }


    // LoadingClickListener class استخدام مستمع النقر على زر التحميل
    static class LoadingClickListener implements View.OnClickListener {
        /**
         * The fragment is kept so the delayed reset can reach its providerResponse, getProvid and
         * errorDialog.
         */
        final BusListFragment fragment;
        final CircularProgressButton button;

        LoadingClickListener(BusListFragment fragment, CircularProgressButton button) {
            this.fragment = fragment;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            // The tap only starts the button's animation; the retry request is sent one second
            // later by ResetTask, not on the tap itself.
            button.startAnimation();
            new Handler().postDelayed(new ResetTask(this), 1000);
        }

        /**
         * Runs on the main thread one second after a retry tap. It asks for providers again only
         * when none are held, restores the button's background and animation, and closes the sheet
         * at once. If that retry also fails, getProvid's onFailure opens the sheet again.
         */
        static class ResetTask implements Runnable {
            final LoadingClickListener listener;

            ResetTask(LoadingClickListener listener) {
                this.listener = listener;
            }

            @Override
            @SuppressLint("UseCompatLoadingForDrawables")
            public void run() {
                if (listener.fragment.providerResponse.Data.size() <= 0) {
                    listener.fragment.getProvid();
                }

                listener.button.setBackground(listener.fragment.getResources().getDrawable(R.drawable.btn_de_l));
                listener.button.revertAnimation();
                listener.fragment.errorDialog.dismiss();
            }
        }
    }
}
