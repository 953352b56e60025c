/*
 * Loads the user's transactions with route "GetSadadTransaction" and lists them with BillAdapter.
 * emptyLayout (R.id.nunactiv) marks a missing or non-"1" result. onCreate binds the views, sets
 * the layout manager and makes the only call to LoadNetWorkListData, so the list is not refreshed
 * on restart. The request sends device id, MainActivity.token and MainActivity.id, and the reply
 * is handled in a Retrofit callback.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.adapter.BillAdapter;
import com.zenrivel.goyemen.api.ApiService;
import com.zenrivel.goyemen.model.SadadTransactionResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProcessActivity extends AppCompatActivity {
    private LinearLayout emptyLayout;
    /**
     * Used here only to serialize the request map for the debug log.
     */
    private Gson gson = new Gson();
    private RecyclerView recyclerView;
    private BillAdapter adapter;
    private SadadTransactionResponse transactionResponse;

    /**
     * When offline, it opens EmptyActivity and sends nothing. Otherwise it shows a loader and
     * enqueues the request, and the loader is closed on each callback and in the catch.
     */
    public void LoadNetWorkListData() {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));

        } else {

                try {

                    AppUtils.sh_load(this);
                    Map<String,Object> params = new HashMap<>();
                    params.put("RouteOpration", "GetSadadTransaction");
                    params.put("IMEI", AppUtils.getDeviceID(this));
                    params.put("Token", MainActivity.token);
                    // MainActivity.id is sent as the user whose transactions are requested.
                    params.put("User_id", MainActivity.id);
                    ApiService apiService = ApiClient.getApiService();
                    // the token is kept out of the log
                    Map<String,Object> logged = new HashMap<>(params);
                    logged.remove("Token");
                    // The token is removed from the logged copy, while params itself still carries
                    // it to the server.
                    Log.d("RouteOpration", "" + gson.toJson(logged));
                    apiService.getSadadTransaction(params).enqueue(new Callback<SadadTransactionResponse>() {
                        @Override
                        public void onResponse(Call<SadadTransactionResponse> call, Response<SadadTransactionResponse> response) {
                            AppUtils.hideLoading();
                            if (response.isSuccessful()) {
                                transactionResponse = response.body();
                                // The branch checks only that Data is non-null. An empty Data list
                                // still attaches an adapter and hides emptyLayout, which shows no
                                // rows.
                                if (transactionResponse.Status.equals("1")) {
                                    if (transactionResponse.Data != null) {
                                        // Detaches any earlier adapter before the new one is
                                        // attached.
                                        recyclerView.setAdapter(null);
                                        adapter = new BillAdapter(ProcessActivity.this, transactionResponse.Data);
                                        recyclerView.setAdapter(adapter);

                                        emptyLayout.setVisibility(View.GONE);
                                    } else {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A non-successful HTTP status goes to AppUtils.isCheckResponse,
                                // and the call is then cancelled.
                                AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                                call.cancel();
                            }
                        }

                        @Override
                        public void onFailure(Call<SadadTransactionResponse> call, Throwable t) {
                            AppUtils.hideLoading();
                            // On failure, emptyLayout is set to GONE, the same as in the catch
                            // block below.
                            emptyLayout.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {

                    AppUtils.hideLoading();
                    emptyLayout.setVisibility(View.GONE);
                }

            }
        }


    public void go_finsh(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
        recyclerView = findViewById(R.id.packege);
        emptyLayout = findViewById(R.id.nunactiv);
        // The layout manager must be set before the callback attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LoadNetWorkListData();
    }
}
