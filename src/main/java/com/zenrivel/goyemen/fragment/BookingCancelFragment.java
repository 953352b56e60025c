/*
 * Shows the cancelled bookings of the first user stored by UserInfo in a RecyclerView.
 * onCreateView inflates booking_cancle_fragment, creates the UserInfo and finds the views. Each
 * onStart then calls loadCancelledBookings, which opens EmptyActivity when there is no network and
 * otherwise queues a GetTicketingCanceled request through ApiClient. The callback fills a new
 * BookingAdapter when the server returns Status "1" with at least one item; in any other case it
 * shows the lyt_no_connection layout. Tapping a booking opens DetailsBookingActivity with that
 * booking's ticket_id.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.DetailsBookingActivity;
import com.zenrivel.goyemen.adapter.BookingAdapter;
import com.zenrivel.goyemen.model.BookingListResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingCancelFragment extends Fragment {

    private View rootView;

    private RecyclerView recyclerView;
    /**
     * Fallback layout: shown on a failed call, on a Status other than "1" or on an empty list, and
     * hidden only when bookings are listed.
     */
    private LinearLayout noConnectionLayout;
    private BookingAdapter adapter;
    /**
     * Starts as an empty instance and is replaced by each successful response body; only
     * onResponse reads it.
     */
    private BookingListResponse response = new BookingListResponse();

    private UserInfo userRepository;

    /**
     * Reads rootView, so it must run in onCreateView after inflation; the LinearLayoutManager lays
     * the items out as a vertical list.
     */
    private void initViews() {
        noConnectionLayout = rootView.findViewById(R.id.lyt_no_connection);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public static BookingCancelFragment newInstance() {
        return new BookingCancelFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BookingCancelViewModel mViewModel = ViewModelProviders.of(this).get(BookingCancelViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager attaches the view itself.
        rootView = inflater.inflate(R.layout.booking_cancle_fragment, container, false);
        userRepository = new UserInfo(getContext());
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("onStart","onStart");

        // Called on every onStart, so the list is fetched again each time the fragment becomes
        // visible. The first stored user's id is used; with no user stored nothing is fetched.
        if (userRepository.getUsers().size() > 0) {
            loadCancelledBookings(userRepository.getUsers().get(0).id);
        }

    }

    private void loadCancelledBookings(long user_id) {
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        boolean isConnected = networkChecker.isConnected();
        // When offline, EmptyActivity is started and neither a request nor a loader is shown, so
        // the list keeps its previous content.
        if (!isConnected) {
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            startActivity(intent);
        } else {
            try {
                // Every exit from this request calls the no-argument hideLoading(): both callbacks and
                // the catch block.
                AppUtils.sh_load(getActivity());
                // Parameters for getBooking; BookingConfirmFragment passes the same keys to the
                // same call, with GetTicketingListing and a Page value instead.
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("RouteOpration", "GetTicketingCanceled");
                jsonParams.put("IMEI", AppUtils.getDeviceID(this.getContext()));
                jsonParams.put("User_id", user_id);
                // Read from the static MainActivity.token at call time, and whatever it holds
                // then, even null, goes into the map.
                jsonParams.put("Token", com.zenrivel.goyemen.activity.MainActivity.token);
                // enqueue returns at once; on Android, Retrofit delivers these callbacks on the
                // main thread, so they can update views directly.
                ApiClient.getApiService().getBooking(jsonParams).enqueue(new Callback<BookingListResponse>() {
                    @Override
                    public void onFailure(Call<BookingListResponse> call, Throwable throwable) {
                        AppUtils.hideLoading();
                        // hideLoading() comes before this check so that the loader closes even
                        // when the fragment is detached; once it is detached, getActivity() may be
                        // null, so the view and dialog work is skipped.
                        if (!isAdded()) return;
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        AppUtils.dialog(getActivity(),"رسالة خطأ",getActivity().getString(R.string.msg_error));


                    }

                    @Override
                    public void onResponse(Call<BookingListResponse> call, Response<BookingListResponse> ApiResponse) {
                        AppUtils.hideLoading();
                        if (!isAdded()) return;
                        if (ApiResponse.isSuccessful()) {
                            response = ApiResponse.body();
                            // Only the exact string "1" counts as success; any other value, for
                            // example "0", falls through to the fallback layout.
                            if (response.Status.equals("1")) {

                                if (response.Data.size() > 0) {
                                    // A new adapter replaces the old one on every load, so the
                                    // list shows only the latest response and never appends to an
                                    // earlier one.
                                    adapter = new BookingAdapter(getActivity(), response.Data);
                                    noConnectionLayout.setVisibility(View.GONE);
                                    recyclerView.setAdapter(adapter);
                                    // The listener is set after setAdapter; a tap sends the item's
                                    // ticket_id as the "ticket_id" extra to
                                    // DetailsBookingActivity.
                                    adapter.setOnItemClickListener(new BookingAdapter.BookingItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, BookingListResponse.BookingItem item, int pos) {
                                            Intent intent = new Intent(getContext(), DetailsBookingActivity.class);
                                            intent.putExtra("ticket_id", item.ticket_id);
                                            startActivity(intent);

                                        }
                                    });
                                } else {
                                    // Status "1" with zero items also shows the fallback layout,
                                    // and the RecyclerView keeps any adapter set by an earlier
                                    // load.
                                    noConnectionLayout.setVisibility(View.VISIBLE);
                                }

                            } else {
                                noConnectionLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-2xx response, AppUtils.isCheckResponse receives the
                            // response with empty strings and 0, and the call is then cancelled;
                            // the views are left as they were.
                            AppUtils.isCheckResponse(ApiResponse, getContext(),"","",0);
                            call.cancel();
                        }
                    }
                });

            } catch (Exception e) {
                // An exception while building or queuing the request only calls hideLoading(); no
                // error view is shown.
                AppUtils.hideLoading();

            }

        }
    }
}
