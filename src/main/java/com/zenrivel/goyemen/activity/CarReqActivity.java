/*
 * Lists the current user's car requests filtered by status, one status per tab: 0 is "Accept", 1
 * "Wait", 2 "Reject". setupViews loads the "Accept" list at start, and each tab selection calls
 * loadRequests. loadRequests sends a parameter map through ApiClient and, on reply, either fills
 * the RecyclerView with a RequestListAdapter or shows noConnectionLayout. Tapping a row calls
 * show_detils, which opens DetailsOthersFragment over the content area with that request's id.
 * requestsResponse holds the latest reply and is shared by the tab listener and the network
 * callbacks.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.adapter.RequestListAdapter;
import com.zenrivel.goyemen.fragment.DetailsOthersFragment;
import com.zenrivel.goyemen.model.CarRequestResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarReqActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    /**
     * Shown whenever there is nothing to list: an empty or non-"1" reply, or a network failure.
     */
    private LinearLayout noConnectionLayout;
    private RecyclerView recyclerView;
    private RequestListAdapter adapter;
    /**
     * Replaced by each successful response body; both the tab listener and loadRequests clear its
     * Data before a new request.
     */
    private CarRequestResponse requestsResponse = new CarRequestResponse();
    private UserInfo userSession;

    public void go_finsh(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_req);

        setupViews();
    }

    private void setupViews() {
        userSession = new UserInfo(this);
        noConnectionLayout = findViewById(R.id.lyt_no_connection);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The first entry from getUsers() is taken as the current user.
        UserInfo user = userSession.getUsers().get(0);
        // Tab 0 is the default, so its "Accept" list is loaded straight away without waiting for a
        // tab event.
        loadRequests(user.id, "Accept");

        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each case clears the current data and reloads for the same first user with that
                // tab's status string.
                switch (tab.getPosition()) {
                    case 0:
                        requestsResponse.Data.clear();
                        UserInfo user = userSession.getUsers().get(0);
                        loadRequests(user.id, "Accept");
                        break;
                    case 1:
                        requestsResponse.Data.clear();
                        UserInfo user2 = userSession.getUsers().get(0);
                        loadRequests(user2.id, "Wait");
                        break;
                    case 2:
                        requestsResponse.Data.clear();
                        UserInfo user3 = userSession.getUsers().get(0);
                        loadRequests(user3.id, "Reject");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Empty, so the same status list is reloaded only by switching to another tab and
            // back.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs only when NetworkChecker reports a connection; otherwise it opens EmptyActivity and
     * sends no request.
     */
    private void loadRequests(long User_id, String RequestStatus) {
        if (new NetworkChecker(this).isConnected()) {
            requestsResponse.Data.clear();
            try {
                // sh_load(this) shows the loader. The failure, response and exception paths each
                // call hideLoading() to hide it.
                AppUtils.sh_load(this);
                // All request parameters go in one map; RequestStatus carries the tab's string,
                // e.g. "Wait" for tab 1, and Token comes from the static MainActivity.token.
                Map<String, Object> map = new HashMap<>();
                map.put("RouteOpration", "GetListRequestCar");
                map.put("IMEI", AppUtils.getDeviceID(this));
                map.put("User_id", User_id);
                map.put("RequestStatus", RequestStatus);
                map.put("Token", MainActivity.token);
                // enqueue is asynchronous, so this method returns at once and the callbacks below
                // update the views later.
                ApiClient.getApiService().getCarRequest(map).enqueue(new Callback<CarRequestResponse>() {
                    @Override
                    public void onFailure(Call<CarRequestResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        // On failure, removing the adapter empties the list before the error
                        // dialog is shown.
                        recyclerView.setAdapter(null);
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        AppUtils.dialog(CarReqActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                    }

                    @Override
                    public void onResponse(Call<CarRequestResponse> call, Response<CarRequestResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            // The list shows only when Status is "1"
                            // and Data is non-empty. Otherwise noConnectionLayout is shown and the
                            // adapter removed.
                            requestsResponse = response.body();
                            // Example: Status "1" with three items builds an adapter over those
                            // three; Status "1" with zero items, or any other Status, shows the
                            // empty layout instead.
                            if (requestsResponse.Status.equals("1")) {
                                if (requestsResponse.Data.size() > 0) {
                                    // A new adapter is built per reply over the reply's Data list,
                                    // and its click listener passes each row's Request_id to
                                    // show_detils.
                                    adapter = new RequestListAdapter(CarReqActivity.this, requestsResponse.Data);
                                    noConnectionLayout.setVisibility(View.GONE);
                                    recyclerView.setAdapter(adapter);
                                    adapter.setOnItemClickListener(new RequestListAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, CarRequestResponse.CarRequestItem request, int pos) {
                                            CarReqActivity.this.show_detils(request.Request_id);
                                        }
                                    });

                                    adapter.notifyDataSetChanged();
                                } else {
                                    noConnectionLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setAdapter(null);
                                }
                            } else {
                                noConnectionLayout.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(null);
                            }
                        } else {
                            // Non-successful HTTP replies go to AppUtils.isCheckResponse with
                            // empty titles and 0; the list views are left as they were.
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }
                });
            } catch (Exception e) {
                // Covers exceptions thrown while building or enqueueing the request, so the loader
                // does not stay on screen.
                AppUtils.hideLoading();
            }
        } else {
            startActivity(new Intent(this, EmptyActivity.class));
        }
    }

    /**
     * The id is passed in the arguments Bundle under "Request_id", the key the details fragment is
     * handed.
     */
    public void show_detils(String Request_id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment detailsFragment = DetailsOthersFragment.newInstance();
        Bundle arguments = new Bundle();
        arguments.putString("Request_id", Request_id);
        detailsFragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // add rather than replace keeps the list underneath; addToBackStack lets back remove the
        // details fragment and show the list again.
        transaction.add(android.R.id.content, detailsFragment).addToBackStack(null).commit();
    }



}
