/*
 * Fetches the offer list from the API and shows it in a RecyclerView. emptyLayout is shown instead
 * when the list is empty or the call fails. onCreate binds both views before the first fetch, and
 * onRestart fetches again when the activity returns to the foreground. The request map (route
 * name, MainActivity.token, device id) is sent asynchronously with Retrofit's enqueue, so the
 * results land in the callback fields after getOffersControler has already returned.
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
import com.zenrivel.goyemen.adapter.OfferAdapter;
import com.zenrivel.goyemen.model.OffersResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffersActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private OfferAdapter adapter;
    /**
     * The body of the last successful reply. Each successful fetch replaces it.
     */
    private OffersResponse response;
    private LinearLayout emptyLayout;


    /**
     * Needs emptyLayout and recyclerView assigned first. When offline it opens EmptyActivity
     * instead of sending the request. The loader from sh_load(this) is closed by hideLoading() on
     * every exit path.
     */
    public void getOffersControler() {
        // When offline, no loader is shown and nothing is sent; the user is sent to EmptyActivity.
        if (new NetworkChecker(this).isConnected()) {
            AppUtils.sh_load(this);
            try {
                // The map is serialized as the request body. "RouteOpration" picks the server
                // operation.
                Map<String, Object> _jsons = new HashMap<>();
                _jsons.put("RouteOpration", "GetOfferse");
                _jsons.put("Token", MainActivity.token);
                _jsons.put("IMEI", AppUtils.getDeviceID(this));
                // the token is kept out of the log
                Map<String, Object> logged = new HashMap<>(_jsons);
                logged.remove("Token");
                Log.e("", "" + MainActivity.gson.toJson(logged));
                // enqueue returns at once. On Android, Retrofit runs onResponse and onFailure on
                // the main thread, so they can touch the views directly.
                ApiClient.getApiService().getOffers(_jsons).enqueue(new Callback<OffersResponse>() {
                    @Override
                    public void onResponse(Call<OffersResponse> call, Response<OffersResponse> apiResponse) {
                        AppUtils.hideLoading();
                        if (apiResponse.isSuccessful()) {
                            response = apiResponse.body();
                            // A new layout manager and adapter are set on every non-empty reply,
                            // so a refetch from onRestart replaces the rows shown before.
                            if (response.Data.size() > 0) {
                                recyclerView.setLayoutManager(new LinearLayoutManager(OffersActivity.this));
                                adapter = new OfferAdapter(OffersActivity.this, response.Data, 1);
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setAdapter(adapter);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // For a non-successful HTTP status, the response goes to
                            // AppUtils.isCheckResponse, and the call is then cancelled.
                            AppUtils.isCheckResponse(apiResponse, getBaseContext(), "", "", 0);
                            call.cancel();

                        }
                    }

                    @Override
                    public void onFailure(Call<OffersResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        // A transport or parsing failure shows the empty layout.
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                // If building or sending the request throws, only the loader is closed, and no
                // list or empty layout changes.
                AppUtils.hideLoading();
            }
        } else {
            startActivity(new Intent(OffersActivity.this, EmptyActivity.class));
        }
    }

    public void go_finsh(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        emptyLayout = findViewById(R.id.lyt_no_connection);
        recyclerView = findViewById(R.id.recyclerView_offers);
        getOffersControler();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This runs each time the activity comes back from being stopped, so the offers are
        // reloaded with a new loader.
        getOffersControler();
    }
}
