/*
 * Shows the signed-in user's bookings in one RecyclerView, with a TabLayout switching between
 * general bookings (tab 0) and car bookings (tab 1). onCreateView inflates the layout, and init
 * binds the views and the tab listener. onStart loads the general bookings when a user is stored
 * and none are cached yet. Each loader posts a parameter map through ApiClient, stores the parsed
 * body in response or response_car, and hands off to Show_List_free or Show_List_cars to build an
 * adapter. Those two fields act as per-tab caches: a tab is fetched again only while its cached
 * Data list is empty, and an empty or failed result shows lyt_no_connection instead.
 */
package com.zenrivel.goyemen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.DetailsBookingActivity;
import com.zenrivel.goyemen.activity.DetailsCarBookingActivity;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.BookingAdapter;
import com.zenrivel.goyemen.adapter.CarBookingAdapter;
import com.zenrivel.goyemen.model.BookingListResponse;
import com.zenrivel.goyemen.model.CarListResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingFragment  extends Fragment {

    /**
     * Adapter for general bookings, rebuilt by Show_List_free each time that list is shown.
     */
    private BookingAdapter mAdapter;
    /**
     * Root view inflated in onCreateView; init looks up every child view through it, and the login
     * Snackbar is anchored to it.
     */
    private View view;
    /**
     * Adapter for car bookings, rebuilt by Show_List_cars each time that list is shown.
     */
    private CarBookingAdapter mAdapterCar;
    /**
     * Single list shared by both tabs; its adapter is cleared before each fetch and each tab
     * switch so rows from the other tab do not linger.
     */
    private RecyclerView recyclerView;
    /**
     * Placeholder shown whenever there is nothing to list (no user, an empty result or a failed
     * Status) and hidden whenever a list is attached.
     */
    private LinearLayout lyt_no_connection;
    /**
     * Created in init; a non-empty getUsers list is the test for a logged-in user, and its element
     * 0 supplies the user id for every request.
     */
    private UserInfo usersession;
    private TabLayout tabLayout;
    /**
     * Initialised to a new object rather than null, because onStart and the tab listener read its
     * Data list before any request has run; each successful body replaces it.
     */
    private BookingListResponse response = new BookingListResponse();
    /**
     * Same caching role for the car tab, read by case 1 of the tab listener.
     */
    private CarListResponse response_car = new CarListResponse();

    /**
     * Returns a fresh fragment with no arguments; all state is built later in onCreateView and
     * onStart.
     */
    public static BookingFragment newInstance() {
        return new BookingFragment();
    }

    // Get my bookings
    private void Get_My_Booking(long user_id) {
        // Without a connection no request is made and EmptyActivity is opened instead.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (!networkChecker.isConnected()) {
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            startActivity(intent);
        } else {
            try {
                // Parameter post
                Map<String, Object> stringObjectMap = new HashMap<>();
                // RouteOpration selects the server operation; the device id, the user id and the
                // shared MainActivity.token go in the same map.
                stringObjectMap.put("RouteOpration", "MyListBooking");
                stringObjectMap.put("IMEI", AppUtils.getDeviceID(getContext()));
                stringObjectMap.put("User_id", user_id);
                stringObjectMap.put("Token", MainActivity.token);
                // Call to Api
                recyclerView.setAdapter(null);
                // The adapter was cleared just above, so the old rows disappear while the
                // asynchronous call runs; enqueue returns at once and the callback runs later on
                // the main thread.
                Call<BookingListResponse> call = ApiClient.getApiService().getBooking(stringObjectMap);
                call.enqueue(new Callback<BookingListResponse>() {
                    @Override
                    public void onResponse(Call<BookingListResponse> call, Response<BookingListResponse> response_api) {
                        // Success
                        if (response_api.isSuccessful()) {
                            // The parsed body replaces the cached response, so later tab switches
                            // reuse it instead of requesting again.
                            response = response_api.body();
                            // A Status of "1" is success; any other value, or a success with an
                            // empty Data list, clears the list and shows the placeholder.
                            if (response.Status.equals("1")) { //SuccessResult
                                if (response.Data.size() > 0) {
                                    Show_List_free();
                                } else {// result null
                                    recyclerView.setAdapter(null);
                                    lyt_no_connection.setVisibility(View.VISIBLE);
                                }
                            } else { //failedResult
                                recyclerView.setAdapter(null);
                                lyt_no_connection.setVisibility(View.VISIBLE);
                            }
                        } else {// Bad Request
                            // Non-2xx responses are handed to AppUtils.isCheckResponse with empty
                            // action and message strings, and the call is cancelled.
                            AppUtils.isCheckResponse(response_api, getContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<BookingListResponse> call, Throwable t) {
                    }
                });

            } catch (Exception ex) {
            }
        }
    }
    // Show booking list
    private void Show_List_free() {
        // Installs a new LinearLayoutManager each time, then builds a BookingAdapter over the
        // cached response.Data. This runs both after a fetch and from the tab listener when data
        // is already cached.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BookingAdapter(getContext(), response.Data);
        lyt_no_connection.setVisibility(View.GONE);
        recyclerView.setAdapter(mAdapter);
        // Show Item
        mAdapter.setOnItemClickListener(new BookingAdapter.BookingItemClickListener() {
            @Override
            public void onItemClick(View view, BookingListResponse.BookingItem obj, int position) {
                // Tapping a row opens DetailsBookingActivity with that item's booking_id under the
                // "booking_id" extra key.
                Intent intent = new Intent(getContext(), DetailsBookingActivity.class);
                intent.putExtra("booking_id", obj.booking_id);
                startActivity(intent);
            }
        });
    }

    // Get my car bookings
    private void Get_My_Booking_car(long user_id) {
        // Same steps as Get_My_Booking, except that a loading indicator is shown through
        // AppUtils.sh_load and hidden again on every path after it: response, failure and
        // exception.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (!networkChecker.isConnected()) {
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            startActivity(intent);
        } else {
            try {
                // Show
                AppUtils.sh_load(getActivity());
                // Parameter post
                Map<String, Object> stringObjectMap = new HashMap<>();
                stringObjectMap.put("RouteOpration", "GetListCarTicketing");
                // Besides the user and token, this request sends Bookeingstatus set to "NoAccept".
                stringObjectMap.put("Bookeingstatus", "NoAccept");
                stringObjectMap.put("IMEI", AppUtils.getDeviceID(getContext()));
                stringObjectMap.put("User_id", user_id);
                stringObjectMap.put("Token", MainActivity.token);
                // Call to Api
                recyclerView.setAdapter(null);
                Call<CarListResponse> call = ApiClient.getApiService().getCar(stringObjectMap);
                call.enqueue(new Callback<CarListResponse>() {
                    @Override
                    public void onResponse(Call<CarListResponse> call, Response<CarListResponse> response_api) {
                        // Success
                        AppUtils.hideLoading();
                        if (response_api.isSuccessful()) {
                            // Stored in response_car so case 1 of the tab listener can rebuild the
                            // list without another request.
                            response_car = response_api.body();
                            if (response_car.Status.equals("1")) { //SuccessResult
                                if (response_car.Data.size() > 0) {
                                     Show_List_cars();
                                } else {// result null
                                    recyclerView.setAdapter(null);
                                    lyt_no_connection.setVisibility(View.VISIBLE);
                                }
                            } else { //failedResult
                                recyclerView.setAdapter(null);
                                lyt_no_connection.setVisibility(View.VISIBLE);
                            }
                        } else {// Bad Request
                            AppUtils.isCheckResponse(response_api, getContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<CarListResponse> call, Throwable t) {
                        // General Error or Crash
                        AppUtils.hideLoading();
                        // The failure callback can arrive after the fragment is detached;
                        // returning early then avoids touching the views and calling
                        // getActivity(), which returns null once detached.
                        if (!isAdded()) return;
                        lyt_no_connection.setVisibility(View.VISIBLE);
                        // An error dialog with an Arabic title and the msg_error string is shown
                        // over the placeholder.
                        AppUtils.dialog(getActivity(), "رسالة خطأ", getActivity().getString(R.string.msg_error));
                    }
                });
            } catch (Exception ex) {
                AppUtils.hideLoading();
            }
        }
    }

    //Show List car
    private void Show_List_cars() {
        // Unlike Show_List_free, this keeps the layout manager set in init instead of creating a
        // new one.
        mAdapterCar = new CarBookingAdapter(getContext(), response_car.Data);
        lyt_no_connection.setVisibility(View.GONE);
        recyclerView.setAdapter(mAdapterCar);
        // Show Item
        mAdapterCar.setOnItemClickListener(new CarBookingAdapter.CarBookingItemClickListener() {
            @Override
            public void onItemClick(View view, CarListResponse.CarItem obj, int position) {
                Intent intent = new Intent(getContext(), DetailsCarBookingActivity.class);
                // The car item's BookCar_id is passed to DetailsCarBookingActivity under the
                // "tripcar_id" key.
                intent.putExtra("tripcar_id", obj.BookCar_id);
                startActivity(intent);
            }
        });
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, for example
     * after a configuration change.
     */
    public BookingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself; init must
        // run after this assignment because it finds its views through view.
        view = inflater.inflate(R.layout.booking_fragment, container, false);
        // init components
        init();
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BookingViewModel viewModel = ViewModelProviders.of(this).get(BookingViewModel.class);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from a details screen or from login. With a user
        // stored, it fetches only while the cached Data list is empty, so coming back keeps the
        // existing list; without a user, only the placeholder is shown.
        if (usersession.getUsers().size() > 0) {
            if (response.Data.size() <= 0) {
                // Element 0 of getUsers is treated as the signed-in user throughout this class.
                Get_My_Booking(usersession.getUsers().get(0).id);
            }
        } else {
            lyt_no_connection.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Called once from onCreateView, so usersession, lyt_no_connection and recyclerView are set
     * before onStart reads them.
     */
    private void init() {
        // Logged-in user store
        usersession = new UserInfo(getContext());

        // Layout No Connection
        lyt_no_connection = view.findViewById(R.id.lyt_no_connection);

        // Booking list
        recyclerView = view.findViewById(R.id.recyclerView);
        // Default layout manager; Show_List_free later replaces it with a new one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tabs switch between bookings and car bookings
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The list is emptied before the user check, so the previous tab's rows never stay
                // under the new tab, even when nobody is logged in.
                recyclerView.setAdapter(null);
                if (usersession.getUsers().size() > 0) {
                    // Example: selecting tab 1 for the first time, with response_car.Data empty,
                    // calls Get_My_Booking_car; selecting it again after items were cached only
                    // rebuilds CarBookingAdapter. Positions other than 0 and 1 leave the list
                    // empty.
                    switch (tab.getPosition()) {
                        case 0:// bookings
                            if (response.Data.size() <= 0) {
                                Get_My_Booking(usersession.getUsers().get(0).id);
                            }else {
                                Show_List_free();
                            }
                            break;
                        case 1:// car bookings
                            if (response_car.Data.size() <= 0) {
                                Get_My_Booking_car(usersession.getUsers().get(0).id);
                            }else {
                                Show_List_cars();
                            }
                            break;
                    }
                }else {
                    // Without a logged-in user, a long Snackbar anchored to the root view offers
                    // an action that opens LoginActivity.
                    Snackbar.make(view, "لتظهر حجوزاتك قم بتسجيل دخول", Snackbar.LENGTH_LONG)
                            .setAction("دخول", v -> {
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                startActivity(intent);
                            }).show();
                }
            }
            // Unselect and reselect do nothing, so tapping the current tab again does not reload
            // it.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
}
