/*
 * Shows the signed-in user's cancelled car bookings as a list and opens a detail screen when one
 * is tapped. onCreateView inflates the layout, creates the UserInfo store and binds the views.
 * onStart then calls loadCars with the first stored user's id, so the request is sent again each
 * time the fragment becomes visible. loadCars either starts EmptyActivity when NetworkChecker
 * reports no connection, or posts a request map to the API. Its Retrofit callback then fills the
 * RecyclerView or shows the no-connection layout, using the views bound in bindViews.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.DetailsCarBookingActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.CarBookingAdapter;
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

public class CancelCarFragment extends Fragment {

    private RecyclerView recyclerView;
    private CarBookingAdapter adapter;
    private LinearLayout noConnectionLayout;
    /**
     * starts as an empty response and is replaced by the body of each successful reply; only the
     * callback reads it.
     */
    private CarListResponse bookingsResponse = new CarListResponse();
    private UserInfo userStore;
    private View rootView;

    public static CancelCarFragment newInstance() {
        return new CancelCarFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the instance is scoped to this fragment, so the same one is handed back across
        // configuration changes.
        CancelCarViewModel mViewModel = ViewModelProviders.of(this).get(CancelCarViewModel.class);
        // TODO: Use the ViewModel
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.car_cancle_fragment, container, false);
        // must be set here, before onStart reads the first stored user from it.
        userStore = new UserInfo(getContext());
        bindViews();
        return rootView;
    }

    private void loadCars(long userId) {
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        // when offline no request is made and no loading indicator is shown; onStart runs again on
        // return, so the check repeats then.
        if (!networkChecker.isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else {
            try {
                // Paired with AppUtils.hideLoading() on every later path: reply, failure, or an
                // exception thrown before enqueue.
                AppUtils.sh_load(getActivity());
                Map<String, Object> map = new HashMap<>();
                map.put("RouteOpration", "GetListCarTicketing");
                // the status value selects which bookings come back; PaidCarFragment sends the
                // same request with "PaidDone".
                map.put("Bookeingstatus", "Canceled");
                map.put("IMEI", AppUtils.getDeviceID(getContext()));
                map.put("User_id", userId);
                map.put("Token", MainActivity.token);

                // the token is kept out of the log
                Map<String, Object> logged = new HashMap<>(map);
                logged.remove("Token");
                Log.e("", MainActivity.gson.toJson(logged));


                // Retrofit runs the call in the background and, on Android, delivers both
                // callbacks on the main thread, so the views can be touched directly inside them.
                ApiClient.getApiService().getCar(map).enqueue(new Callback<CarListResponse>() {
                    @Override
                    public void onResponse(Call<CarListResponse> call, Response<CarListResponse> response) {

                        // hidden before any branch, so the indicator goes away whatever the reply
                        // holds.
                        AppUtils.hideLoading();

                        if (response.isSuccessful()) {
                            bookingsResponse = response.body();
                            // Status is compared as a string; any value other than "1", for
                            // example "0", shows the no-connection layout instead of a list.
                            if (bookingsResponse.Status.equals("1")) {
                                // a zero-size list leaves the RecyclerView's current adapter in
                                // place and only makes the no-connection layout visible.
                                if (bookingsResponse.Data.size() > 0) {
                                    // a new adapter is built for each reply, so the list shows
                                    // only the latest response.
                                    adapter = new CarBookingAdapter(getActivity(), bookingsResponse.Data);

                                    noConnectionLayout.setVisibility(View.GONE);
                                    recyclerView.setAdapter(adapter);
                                    // the tapped booking's BookCar_id is passed to the details
                                    // screen under the key "tripcar_id".
                                    adapter.setOnItemClickListener((view, booking, pos) -> {
                                        Intent intent = new Intent(getContext(), DetailsCarBookingActivity.class);
                                        intent.putExtra("tripcar_id", booking.BookCar_id);
                                        startActivity(intent);
                                    });

                                } else {
                                    noConnectionLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                noConnectionLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // a non-2xx reply goes to AppUtils.isCheckResponse with empty strings
                            // and 0, and the layouts keep their current visibility.
                            AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<CarListResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        // getActivity() returns null once the fragment is detached, so the
                        // callback stops here before touching the layout or building the dialog.
                        if (!isAdded()) return;
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        AppUtils.dialog(getActivity(),"رسالة خطأ",getActivity().getString(R.string.msg_error));
                    }
                });

            } catch (Exception e) {
                // any exception while building or enqueuing the request is dropped after hiding
                // the indicator, leaving the screen as it was.
                AppUtils.hideLoading();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getUsers must return at least one entry, or get(0) throws.
        loadCars(userStore.getUsers().get(0).id);
    }


    private void bindViews() {
        noConnectionLayout = rootView.findViewById(R.id.lyt_no_connection);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // a LinearLayoutManager with no orientation argument lays the bookings out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

}
