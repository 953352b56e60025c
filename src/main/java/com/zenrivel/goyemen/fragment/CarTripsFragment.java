/*
 * Shows car trips between two cities on a date, fetched with Retrofit, and lets the user narrow
 * them by provider and sort them by date and price. onCreateView reads the route and date from the
 * fragment arguments and wires the buttons and lists. onStart then loads the unfiltered trip list
 * at once and the provider checklist one second later. Apply joins selectedProviders into a comma
 * list and calls the filter request, paged by pageNo, while the more button pages the unfiltered
 * list with page. Each trip request swaps in a fresh CarAdapter holding only the returned rows,
 * updates the count label, and opens TripDetailFragment when a row is tapped; a failed provider
 * request shows a full-screen retry sheet in the shared progressDialog.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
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
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.CarAdapter;
import com.zenrivel.goyemen.adapter.ProviderAdapter;
import com.zenrivel.goyemen.model.CarListResponse;
import com.zenrivel.goyemen.model.ProviderFilterResponse;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Needs arguments holding int "from", int "to" and String "date" before it is shown, since
 * newInstance sets none and onCreateView reads all three from getArguments().
 */
public class CarTripsFragment extends Fragment {

    /**
     * tripsRecycler lists the trips; providersRecycler lists the provider checkboxes inside the
     * filter panel.
     */
    private RecyclerView tripsRecycler, providersRecycler;
    private CarAdapter tripsAdapter;
    private ProviderAdapter providersAdapter;
    private ImageButton filterButton;
    /**
     * Set on each row tap to a new TripDetailFragment that replaces the container R.id.fram.
     */
    private Fragment detailFragment = null;
    private FragmentTransaction transaction;
    private View rootView;
    private Button applyButton, moreButton;
    private LinearLayout filterLayout, emptyLayout;
    private AppCompatButton dateFilterButton, priceFilterButton;
    private TextView messageView;
    /**
     * Each response body replaces these, so they always describe the latest request only.
     */
    private CarListResponse tripsResponse = new CarListResponse();
    private ProviderFilterResponse providersResponse = new ProviderFilterResponse();
    /**
     * One slot per provider row, holding its provider_id when checked or "" otherwise; null until
     * the provider list first loads, and rebuilt with every slot cleared on each successful load.
     */
    String[] selectedProviders;
    /**
     * Page number for the more button: the first press sends "1", each non-empty result adds one,
     * and an empty or failed result leaves it, so the next press asks for the same page again.
     * Only get_car_lis_more changes it.
     */
    private int page = 1;
    /**
     * Page number sent by the filter request. It goes up by one after each non-empty filter
     * result, so pressing apply again asks for the next page, and goes back to 1 when a provider or
     * an order changes. For example, the first apply sends "1" and the one after a non-empty result
     * sends "2".
     */
    private int pageNo = 1;
    /**
     * Route and date come from the fragment arguments; getInt gives 0 when a key is absent.
     */
    private int fromCity = 0, toCity = 0;
    /**
     * dateOrder and priceOrder are the strings sent as OrderByDate and OrderByPrice, and both
     * start at "ASC".
     */
    private String date, dateOrder = "ASC", priceOrder = "ASC";
    /**
     * Tracks whether the filter panel is open, so the filter button can toggle the panel and its
     * icon together.
     */
    private boolean filterVisible = false;
    /**
     * Created in onCreateView and shared: showErrorDialog fills and shows it, and getProvid's
     * response handler dismisses it.
     */
    BottomSheetDialog progressDialog;

    public static CarTripsFragment newInstance() {
        return new CarTripsFragment();
    }

    /**
     * Fetches the providers of type Car and builds the filter checklist. A reply with Status "1"
     * recreates the adapter and the selection array, so earlier checks are lost. It is called from
     * onStart after a delay and again from the retry button.
     */
    public void getProvid() {
        try {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("RouteOpration", "GetProviders");
            params.put("ProviderType", "Car");
            params.put("IMEI", AppUtils.getDeviceID(getContext()));
            params.put("Token", MainActivity.token);


            Call<ProviderFilterResponse> call = ApiClient.getApiService().getFilterProvider(params);
            call.enqueue(new Callback<ProviderFilterResponse>() {

                @Override
                public void onFailure(Call<ProviderFilterResponse> call, Throwable t) {
                    // A network or parse failure opens the retry sheet.
                    showErrorDialog(getContext());
                }

                @Override
                public void onResponse(Call<ProviderFilterResponse> call, Response<ProviderFilterResponse> response) {
                    // Any HTTP reply closes the retry sheet, which is how a successful retry
                    // dismisses it. Dismissing a sheet that was never shown has no effect.
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        providersResponse = response.body();
                        // Only Status "1" rebuilds the list; any other status leaves the previous
                        // checklist and selections in place.
                        if (providersResponse.Status.equals("1")) {
                            providersAdapter = new ProviderAdapter(getContext(), providersResponse.Data);
                            providersRecycler.setAdapter(providersAdapter);
                            // Sized to the provider count so a row position indexes it directly;
                            // for example, three providers give ["", "", ""].
                            selectedProviders = new String[providersResponse.Data.size()];
                            Arrays.fill(selectedProviders, "");

                            providersAdapter.setOnItemClickListener(new ProviderAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, ProviderFilterResponse.ProviderItem item, int position) {
                                    // The adapter passes the row's CheckBox as the clicked view.
                                    // The slot is cleared to "" rather than removed, so positions
                                    // stay aligned with rows. New filters are listed from their first page.
                                    pageNo = 1;
                                    if (((CheckBox) view).isChecked())
                                        selectedProviders[position] = item.provider_id;
                                    else
                                        selectedProviders[position] = "";
                                }
                            });

                        }
                    } else {

                        // Non-2xx replies are handed to AppUtils.isCheckResponse, and the call is
                        // then cancelled.
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();

                    }


                }
            });

        } catch (Exception e) {
        }
    }




    /**
     * Loads the first, unfiltered page of trips with Order "DESC" and ListProvider "0". Without a
     * connection it opens EmptyActivity and sends nothing.
     */
    public void get_car_lis(int fromCity, int toCity, String date) {
        if (!new NetworkChecker(getContext()).isConnected()) {

            startActivity(new Intent(getContext(), EmptyActivity.class));


        } else {
            try {

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("RouteOpration", "CarTrips");
                params.put("FromCity", fromCity);
                params.put("ToCity", toCity);
                params.put("Tripdate", date);
                params.put("Order", "DESC");
                params.put("ListProvider", "0");
                params.put("User_id", MainActivity.id);
                params.put("IMEI", AppUtils.getDeviceID(getContext()));
                params.put("Token", MainActivity.token);


                Call<CarListResponse> call = ApiClient.getApiService().getCar(params);
                // Retrofit delivers this callback on Android's main thread, so it can update views
                // directly.
                call.enqueue(new Callback<CarListResponse>() {


                    @Override
                    public void onFailure(Call<CarListResponse> call, Throwable t) {

                        // On failure the empty layout shows and the count reads "(0)", but the
                        // message text and any adapter already set stay as they were.
                        emptyLayout.setVisibility(View.VISIBLE);
                        ((TextView) rootView.findViewById(R.id.tv_count)).setText("(0)");

                    }

                    @Override
                    public void onResponse(Call<CarListResponse> call, Response<CarListResponse> response) {
                        if (response.isSuccessful()) {
                            tripsResponse = response.body();
                            // Status "1" with rows shows them. Status "1" with no rows, or any
                            // other status, shows the server Message in the empty layout instead.
                            if (tripsResponse.Status.equals("1")) {
                                if (tripsResponse.Data.size() > 0) {
                                    // A new adapter replaces the old one rather than adding to it,
                                    // and the count label shows this page's size; for example, 8
                                    // rows give "(8)".
                                    tripsAdapter = new CarAdapter(getContext(), tripsResponse.Data);
                                    emptyLayout.setVisibility(View.GONE);
                                    tripsRecycler.setAdapter(tripsAdapter);
                                    ((TextView) rootView.findViewById(R.id.tv_count)).setText("(" + tripsResponse.Data.size() + ")");
                                    tripsAdapter.setOnItemClickListener(new CarAdapter.CarItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, CarListResponse.CarItem item, int position) {

                                            // The detail screen gets the trip id, the provider id
                                            // and pos 1. The replace goes on the back stack under
                                            // "80", so Back returns here, which runs onStart again
                                            // and reloads the list.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("tripcar_id", item.tripcar_id);
                                            bundle.putInt("pos", 1);
                                            bundle.putString("provider_id", item.provider_id);
                                            detailFragment = TripDetailFragment.newInstance();
                                            detailFragment.setArguments(bundle);
                                            transaction = getFragmentManager().beginTransaction();
                                            transaction.replace(R.id.fram, detailFragment).addToBackStack("80").commit();

                                        }
                                    });
                                    tripsAdapter.notifyDataSetChanged();

                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    messageView.setText(tripsResponse.Message);
                                    ((TextView) rootView.findViewById(R.id.tv_count)).setText("(0)");
                                }
                            } else {
                                messageView.setText(tripsResponse.Message);
                                emptyLayout.setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.tv_count)).setText("(0)");
                            }
                        } else {

                            AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                            call.cancel();

                        }

                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests trips narrowed by the provider list and sorted by the given date and price orders,
     * sending pageNo as Pageno. A loading indicator stays up until either callback hides it. It
     * sends without checking the connection; row taps check it instead.
     */
    public void get_car_lis_filter(int fromCity, int toCity, String date, String providers, String orderByDate, String orderByPrice) {
        try {
            AppUtils.sh_load(getActivity());

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("RouteOpration", "TripCarFiltersByProvider");
            params.put("FromCity", fromCity);
            params.put("ToCity", toCity);
            params.put("Tripdate", date);
            params.put("ListProvider", providers);
            params.put("OrderByDate", orderByDate);
            params.put("OrderByPrice", orderByPrice);
            params.put("User_id", MainActivity.id);
            // pageNo is read when the request is built, so a reset made while this call is in
            // flight applies to the next apply.
            params.put("Pageno", String.valueOf(pageNo));
            params.put("IMEI", AppUtils.getDeviceID(getContext()));
            params.put("Token", MainActivity.token);


            Call<CarListResponse> call = ApiClient.getApiService().getCar(params);
            call.enqueue(new Callback<CarListResponse>() {


                @Override
                public void onFailure(Call<CarListResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                }

                @Override
                public void onResponse(Call<CarListResponse> call, Response<CarListResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        tripsResponse = response.body();
                        if (tripsResponse.Status.equals("1")) {
                            if (tripsResponse.Data.size() > 0) {
                                // Advances only after a non-empty page, so pressing apply again
                                // after rows were found asks for the next page. After an empty
                                // page, apply repeats the same number.
                                pageNo++;
                                tripsAdapter = new CarAdapter(getContext(), tripsResponse.Data);
                                emptyLayout.setVisibility(View.GONE);
                                tripsRecycler.setAdapter(tripsAdapter);
                                ((TextView) rootView.findViewById(R.id.tv_count)).setText("(" + tripsResponse.Data.size() + ")");

                                tripsAdapter.setOnItemClickListener(new CarAdapter.CarItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, CarListResponse.CarItem item, int position) {
                                        // Without a connection a tap shows a fixed message through
                                        // NetworkChecker instead of opening the detail screen.
                                        if (!new NetworkChecker(getContext()).isConnected()) {

                                            new NetworkChecker(getContext()).Show(getContext(), "عزيزي المستخدم يجب توفر الاتصال لمتابعة الدخول!");

                                        }
                                        else
                                        {


                                        Bundle bundle = new Bundle();
                                        bundle.putString("tripcar_id", item.tripcar_id);
                                        bundle.putInt("pos", 1);
                                        bundle.putString("provider_id", item.provider_id);
                                        detailFragment = TripDetailFragment.newInstance();
                                        detailFragment.setArguments(bundle);
                                        transaction = getFragmentManager().beginTransaction();
                                        transaction.replace(R.id.fram, detailFragment).addToBackStack("80").commit();

                                    }
                                    }
                                });
                                tripsAdapter.notifyDataSetChanged();

                            } else {
                                // Empty or rejected results also remove the adapter, so rows from
                                // an earlier request don't stay under the message.
                                messageView.setText(tripsResponse.Message);
                                emptyLayout.setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.tv_count)).setText("(0)");
                                tripsRecycler.setAdapter(null);
                            }
                        } else {
                            messageView.setText(tripsResponse.Message);
                            emptyLayout.setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.tv_count)).setText("(0)");
                            tripsRecycler.setAdapter(null);
                        }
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
     * Fetches the given page of the unfiltered list with ReadMore "Yes", taking the route and date
     * from the fields rather than from parameters. The returned page replaces what is shown rather
     * than being appended to it.
     */
    public void get_car_lis_more(String Pageno) {
        try {
            AppUtils.sh_load(getActivity());

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("RouteOpration", "CarTrips");
            params.put("FromCity", fromCity);
            params.put("ToCity", toCity);
            params.put("Tripdate", date);
            params.put("Order", "DESC");
            params.put("ReadMore", "Yes");
            params.put("Pageno", Pageno);
            params.put("ListProvider", "0");
            params.put("User_id", MainActivity.id);
            params.put("IMEI", AppUtils.getDeviceID(getContext()));
            params.put("Token", MainActivity.token);


            Call<CarListResponse> call = ApiClient.getApiService().getCar(params);
            call.enqueue(new Callback<CarListResponse>() {


                @Override
                public void onFailure(Call<CarListResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                }

                @Override
                public void onResponse(Call<CarListResponse> call, Response<CarListResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        tripsResponse = response.body();
                        if (tripsResponse.Status.equals("1")) {
                            if (tripsResponse.Data.size() > 0) {
                                // page moves on only when rows came back. For example, pressing
                                // more with page 1 and getting 5 rows shows those 5, sets the
                                // count to "(5)" and sets page to 2.
                                page++;
                                tripsAdapter = new CarAdapter(getContext(), tripsResponse.Data);
                                emptyLayout.setVisibility(View.GONE);
                                // After the new page is swapped in, the outer NestedScrollView
                                // jumps to the top so the page starts in view.
                                tripsRecycler.setAdapter(tripsAdapter);
                                ((NestedScrollView) rootView.findViewById(R.id.ns_main)).fullScroll(ScrollView.FOCUS_UP);
                                ((TextView) rootView.findViewById(R.id.tv_count)).setText("(" + tripsResponse.Data.size() + ")");

                                tripsAdapter.setOnItemClickListener(new CarAdapter.CarItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, CarListResponse.CarItem item, int position) {

                                        Bundle bundle = new Bundle();
                                        bundle.putString("tripcar_id", item.tripcar_id);
                                        bundle.putInt("pos", 1);
                                        bundle.putString("provider_id", item.provider_id);
                                        detailFragment = TripDetailFragment.newInstance();
                                        detailFragment.setArguments(bundle);
                                        transaction = getFragmentManager().beginTransaction();
                                        transaction.replace(R.id.fram, detailFragment).addToBackStack("80").commit();

                                    }
                                });
                                tripsAdapter.notifyDataSetChanged();

                            } else {
                                messageView.setText(tripsResponse.Message);
                                emptyLayout.setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.tv_count)).setText("(0)");
                                tripsRecycler.setAdapter(null);
                            }
                        } else {
                            messageView.setText(tripsResponse.Message);
                            emptyLayout.setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.tv_count)).setText("(0)");
                            tripsRecycler.setAdapter(null);
                        }
                    } else {

                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();

                    }

                }
            });

        } catch (Exception e) {
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListingViewModel viewModel = ViewModelProviders.of(this).get(ListingViewModel.class);

    }

    /**
     * Runs before onStart, so progressDialog and both lists exist before any request is sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_car_fragment, container, false);

        // getArguments() must not be null here; missing int keys read as 0 and a missing date
        // reads as null.
        fromCity = getArguments().getInt("from");
        toCity = getArguments().getInt("to");
        date = getArguments().getString("date");


        UserInfo db = new UserInfo(getContext());
        transaction = getFragmentManager().beginTransaction();

        filterButton = rootView.findViewById(R.id.bt_filter);
        applyButton = rootView.findViewById(R.id.btn_apply);
        moreButton = rootView.findViewById(R.id.btn_more);
        dateFilterButton = rootView.findViewById(R.id.btn_filter_date);
        priceFilterButton = rootView.findViewById(R.id.btn_filter_price);
        filterLayout = rootView.findViewById(R.id.ll_filter);
        emptyLayout = rootView.findViewById(R.id.con);
        messageView = rootView.findViewById(R.id.msggg);

        // Toggles the filter panel and swaps the icon between the filter and close drawables.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterVisible) {
                    filterVisible = false;
                    filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
                    filterLayout.setVisibility(View.GONE);
                } else {
                    filterVisible = true;
                    filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
                    filterLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        dateFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelected is read before it is flipped at the end, so the branch uses the old
                // state. Starting unselected, the first press sets "ASC" with white text, the
                // second "DESC" with grey, and so on. Because dateOrder already starts at "ASC",
                // the first press leaves the request unchanged.
                if (view instanceof Button) {
                    Button button = (Button) view;
                    if (button.isSelected()) {
                        button.setTextColor(getResources().getColor(R.color.grey_60));
                        button.setText("حسب التاريخ تصاعدياً");
                        dateOrder = "DESC";
                    } else {
                        button.setTextColor(Color.WHITE);
                        button.setText("حسب التاريخ تنازلياً");
                        dateOrder = "ASC";
                    }
                    pageNo = 1;
                    button.setSelected(!button.isSelected());
                }
            }
        });


        priceFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof Button) {
                    Button button = (Button) view;
                    // Works like the date toggle but drives priceOrder, with the label switching
                    // between two fixed strings.
                    if (button.isSelected()) {
                        button.setTextColor(getResources().getColor(R.color.grey_60));
                        button.setText("حسب السعر تصاعدياً");
                        priceOrder = "DESC";
                    } else {
                        button.setTextColor(Color.WHITE);
                        button.setText("حسب السعر تنازلياً");
                        priceOrder = "ASC";
                    }
                    pageNo = 1;
                    button.setSelected(!button.isSelected());
                }
            }
        });


        // Closes the panel and sends the filter request with the current providers and both
        // orders.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterVisible = false;
                filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
                filterLayout.setVisibility(View.GONE);
                // list providers here
                String providersStr = "";
                // Every slot adds its value and a comma, empty slots included. Three rows with
                // only the second checked as id 7 give ",7,,". Before the providers load, the list
                // is sent as "".
                if (selectedProviders != null) {
                    for (String provider : selectedProviders) {
                        providersStr += provider + ",";
                    }
                }

                get_car_lis_filter(fromCity, toCity, date, providersStr, dateOrder, priceOrder);

            }
        });

        // Closes the panel and asks for the current page of the unfiltered list; the provider and
        // order choices are not sent.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterVisible = false;
                filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
                filterLayout.setVisibility(View.GONE);
                get_car_lis_more(String.valueOf(page));

            }
        });


        progressDialog = new BottomSheetDialog(getContext());

        tripsRecycler = rootView.findViewById(R.id.recyclerView_bus);
        tripsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeps up to 10 off-screen row views cached and turns on the drawing cache for the trip
        // rows.
        tripsRecycler.setItemViewCacheSize(10);
        tripsRecycler.setDrawingCacheEnabled(true);
        tripsRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        providersRecycler = rootView.findViewById(R.id.recyclerView);
        // The provider list gets its adapter only when getProvid succeeds.
        providersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));




        return rootView;
    }


    /**
     * Runs each time the fragment starts, including after Back from the detail screen, so both the
     * trips and the providers reload every time. Providers are requested 1000 ms after the trips,
     * through a Handler on the main thread's looper.
     */
    @Override
    public void onStart() {
        super.onStart();
        get_car_lis(fromCity, toCity, date);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getProvid();
            }
        }, 1000);
    }


    /**
     * Fills the shared sheet with the error layout and shows it full screen. Back and outside
     * touches cannot cancel it, so it stays until a provider reply or the retry timer dismisses
     * it.
     */
    private void showErrorDialog(Context context) {

        View view = getLayoutInflater().inflate(R.layout.activity_error, null);

        final CircularProgressButton retryButton = view.findViewById(R.id.btn_fetch);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry spins the button, then after 1000 ms sends getProvid again, restores the
                // button and closes the sheet without waiting for the new reply. If the request
                // fails again, onFailure opens the sheet again.
                retryButton.startAnimation();
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        getProvid();
                        retryButton.setBackground(getResources().getDrawable(R.drawable.btn_de_l));
                        retryButton.revertAnimation();
                        progressDialog.dismiss();


                    }
                };
                handler.postDelayed(runnable, 1000);


            }


        });


        // The translucent status flag is set only on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.onBackPressed();

        // The view fills the sheet with MATCH_PARENT in both directions, matching the window size
        // set above.
        progressDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        progressDialog.show();
    }


}
