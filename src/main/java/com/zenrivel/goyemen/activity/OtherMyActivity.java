/*
 * Lists the signed-in user's orders filtered by status, one status per tab, and opens a detail
 * fragment for a tapped order. initViews binds the views, loads the "Accept" orders for the first
 * UserInfo user, and then maps tab positions 0, 1 and 2 to "Accept", "New" and "Reject".
 * loadOrders posts the request with Retrofit. Its callback either attaches a fresh OrderAdapter or
 * detaches the adapter and shows emptyLayout. The orders field is shared by loadOrders, the tab
 * listener and the callback, and each successful reply replaces it.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.zenrivel.goyemen.adapter.OrderAdapter;
import com.zenrivel.goyemen.fragment.DetailsOthersFragment;
import com.zenrivel.goyemen.model.OrderRandomResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherMyActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    private LinearLayout emptyLayout;
    private TabLayout tabLayout;
    /**
     * Starts as a fresh object so loadOrders has something to clear before any reply has arrived.
     * Each successful reply body then takes its place.
     */
    private OrderRandomResponse orders = new OrderRandomResponse();
    private UserInfo account;

    public void go_finsh(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_my);
        initViews();
    }

    /**
     * Sends userId as User_id and orderStatus as OrderStatus, together with device id and token.
     * When offline, it opens EmptyActivity and leaves the list as it is.
     */
    private void loadOrders(long userId, String orderStatus) {
        if (new NetworkChecker(this).isConnected()) {
            // Empties the current order list before the new request is sent.
            orders.Data.clear();
            try {
                // The loader is opened inside the try, so the catch below can close it if building
                // the request throws.
                AppUtils.sh_load(this);
                Map<String, Object> params = new HashMap<>();
                params.put("RouteOpration", "GetListRandomOrder");
                params.put("IMEI", AppUtils.getDeviceID(this));
                params.put("User_id", userId);
                params.put("OrderStatus", orderStatus);
                params.put("Token", MainActivity.token);
                // the token is kept out of the log
                Map<String, Object> logged = new HashMap<>(params);
                logged.remove("Token");
                Log.e("", MainActivity.gson.toJson(logged));

                ApiClient.getApiService().getOrderRandom(params).enqueue(new Callback<OrderRandomResponse>() {
                    @Override
                    public void onResponse(Call<OrderRandomResponse> call, Response<OrderRandomResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            orders = response.body();
                            // Only Status "1" with a non-empty Data list shows rows. Every other
                            // outcome shows emptyLayout and sets a null adapter, so the previous
                            // tab's orders are not left on screen.
                            if (orders.Status.equals("1")) {
                                if (orders.Data.size() > 0) {
                                    adapter = new OrderAdapter(OtherMyActivity.this, orders.Data);
                                    emptyLayout.setVisibility(View.GONE);
                                    recyclerView.setAdapter(adapter);
                                    // A tap passes the tapped item's Order_id to show_detils,
                                    // which stacks the detail fragment over this screen.
                                    adapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, OrderRandomResponse.OrderItem order, int position) {
                                            show_detils(order.Order_id);
                                        }
                                    });
                                    // Called on an adapter that was just attached.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setAdapter(null);
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(null);
                            }
                        } else {
                            // A non-successful HTTP status goes to AppUtils.isCheckResponse, and
                            // the call is then cancelled. The views keep their current state.
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderRandomResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                        // A failed call also detaches the adapter, matching the empty branches
                        // above.
                        recyclerView.setAdapter(null);
                    }
                });
            } catch (Exception e) {
                AppUtils.hideLoading();
            }
        } else {
            startActivity(new Intent(this, EmptyActivity.class));

        }
    }

    /**
     * The layout manager is set before the first loadOrders, so it is in place when the callback
     * attaches an adapter.
     */
    private void initViews() {
        account = new UserInfo(this);
        emptyLayout = findViewById(R.id.lyt_no_connection);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(OtherMyActivity.this));

        // Requires at least one stored user, since get(0) reads the first entry. This first load
        // covers tab 0, which the listener is not yet attached to receive.
        loadOrders(account.getUsers().get(0).id, "Accept");

        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: selecting position 2 clears the list and calls loadOrders(id,
                // "Reject"). Positions outside 0–2 do nothing.
                switch (tab.getPosition()) {
                    case 0:
                        orders.Data.clear();
                        loadOrders(account.getUsers().get(0).id, "Accept");
                        break;
                    case 1:
                        orders.Data.clear();
                        loadOrders(account.getUsers().get(0).id, "New");
                        break;
                    case 2:
                        orders.Data.clear();
                        loadOrders(account.getUsers().get(0).id, "Reject");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds a DetailsOthersFragment with the order id in its arguments under "Order_id".
     */
    public void show_detils(final String orderId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = DetailsOthersFragment.newInstance();
        Bundle arguments = new Bundle();
        arguments.putString("Order_id", orderId);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // add, not replace, puts the fragment over the whole content view and keeps the list
        // beneath it. addToBackStack(null) lets Back remove it.
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
    }
}
