/*
 * Fetches the available payment methods and lists them with MpayAdapter, or shows emptyLayout when
 * there are none or the call fails. onCreate binds the views and then calls getmPaysControler.
 * onRestart fetches again only while no successful reply has been stored in response. The request
 * carries the route name, MainActivity.token and the device id, and the reply is handled
 * asynchronously in a Retrofit callback.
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

import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.adapter.MpayAdapter;
import com.zenrivel.goyemen.model.PayMethodsResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayUseActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private MpayAdapter adapter;
    /**
     * Stays null until a successful reply arrives. onRestart uses this to decide whether to retry.
     */
    private PayMethodsResponse response;
    private LinearLayout emptyLayout;

    private void initViews() {
        emptyLayout = findViewById(R.id.lyt_no_connection);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Returns the adapter field as it stands when the method exits. Because the request is
     * enqueued, that is the adapter from an earlier reply, or null on the first call; the adapter
     * for this reply is assigned later, in the callback.
     */
    public MpayAdapter getmPaysControler() {
        // When offline, it opens EmptyActivity and still returns the current adapter field.
        if (new NetworkChecker(this).isConnected()) {
            AppUtils.sh_load(this);
            try {
                Map<String, Object> _jsons = new HashMap<>();
                _jsons.put("RouteOpration", "GetPaymentMethodes");
                _jsons.put("Token", MainActivity.token);
                _jsons.put("IMEI", AppUtils.getDeviceID(this));
                // the token is kept out of the log
                Map<String, Object> logged = new HashMap<>(_jsons);
                logged.remove("Token");
                Log.e("", "" + MainActivity.gson.toJson(logged));
                ApiClient.getApiService().getMethodsPay(_jsons).enqueue(new Callback<PayMethodsResponse>() {
                    @Override
                    public void onResponse(Call<PayMethodsResponse> call, Response<PayMethodsResponse> apiResponse) {
                        AppUtils.hideLoading();
                        if (apiResponse.isSuccessful()) {
                            response = apiResponse.body();
                            // The adapter is built before the size check, so the field holds it
                            // even for an empty list, but it is only attached when there are rows.
                            adapter = new MpayAdapter(PayUseActivity.this, response.Data);
                            if (response.Data.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setAdapter(adapter);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // A non-successful HTTP status goes to AppUtils.isCheckResponse, and
                            // the call is then cancelled.
                            AppUtils.isCheckResponse(apiResponse, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<PayMethodsResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {

                // An exception while building the request only closes the loader.
                AppUtils.hideLoading();
            }
        } else {
            startActivity(new Intent(PayUseActivity.this, EmptyActivity.class));
        }
        return adapter;
    }

    public void go_finsh(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_use);
        initViews();
        getmPaysControler();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Failures, error statuses and offline starts leave response null, so they are retried on
        // restart. A successful reply, even an empty one, is not fetched again.
        if (response == null) {
            getmPaysControler();
        }
    }
}
