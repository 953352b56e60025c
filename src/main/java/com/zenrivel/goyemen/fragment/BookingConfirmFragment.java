/*
 * Shows the first stored user's bookings, first page only, in a RecyclerView. onCreateView
 * inflates booking_confirm_fragment, creates the UserInfo and finds the views. Every onStart calls
 * loadBookings, which opens EmptyActivity when offline and otherwise shows the loader and queues a
 * GetTicketingListing request through ApiClient. A Status "1" body with items fills a new
 * BookingAdapter, whose taps open DetailsBookingActivity with the ticket_id; a failed call, any
 * other status or an empty list shows lyt_no_connection.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Intent;
import android.os.Bundle;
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

public class BookingConfirmFragment extends Fragment {

    private View rootView;

    private RecyclerView recyclerView;
    private LinearLayout noConnectionLayout;
    private BookingAdapter adapter;
    /**
     * Empty until the first successful body replaces it; only onResponse reads it.
     */
    private BookingListResponse response = new BookingListResponse();

    private UserInfo userRepository;

    /**
     * Reads rootView, so it is called from onCreateView after inflation; items are laid out as a
     * vertical list.
     */
    private void initViews() {
        noConnectionLayout = rootView.findViewById(R.id.lyt_no_connection);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public static BookingConfirmFragment newInstance() {
        return new BookingConfirmFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes the instance to this fragment, so the same one is
        // returned across configuration changes.
        BookingConfirmViewModel mViewModel = ViewModelProviders.of(this).get(BookingConfirmViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager, not the inflater, adds the view to the
        // container.
        rootView = inflater.inflate(R.layout.booking_confirm_fragment, container, false);
        userRepository = new UserInfo(getContext());
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the list reloads whenever the fragment becomes visible. The
        // first stored user's id is used; with no user stored nothing is loaded.
        if (userRepository.getUsers().size() > 0) {
            loadBookings(userRepository.getUsers().get(0).id);
        }
    }

    private void loadBookings(long user_id) {
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        boolean isConnected = networkChecker.isConnected();
        // When offline, EmptyActivity is started and no request is sent, so the list keeps
        // whatever it showed before.
        if (!isConnected) {
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            startActivity(intent);
        } else {
            try {
                AppUtils.sh_load(getActivity());
                Map<String, Object> jsonParams = new HashMap<>();
                // Same getBooking call and keys as BookingCancelFragment, plus Page fixed at "1",
                // so every load asks for the first page and no later page is ever requested.
                jsonParams.put("RouteOpration", "GetTicketingListing");
                jsonParams.put("IMEI", AppUtils.getDeviceID(this.getContext()));
                // Taken from the static MainActivity.token at the moment of the call; a null value
                // is stored as is, since HashMap accepts null.
                jsonParams.put("Token", com.zenrivel.goyemen.activity.MainActivity.token);
                jsonParams.put("User_id", user_id);
                jsonParams.put("Page", "1");
                // Retrofit queues the call and returns at once; on Android the callbacks run on
                // the main thread, so they can change views.
                ApiClient.getApiService().getBooking(jsonParams).enqueue(new Callback<BookingListResponse>() {
                    @Override
                    public void onFailure(Call<BookingListResponse> call, Throwable throwable) {
                        AppUtils.hideLoading();
                        // The loader is hidden before this check so it closes even after
                        // detachment; when the fragment is detached, the layout and dialog work is
                        // skipped.
                        if (!isAdded()) return;
                        noConnectionLayout.setVisibility(View.VISIBLE);
                        // Error dialog with a fixed title string and the msg_error resource as its
                        // message.
                        AppUtils.dialog(getActivity(),"رسالة خطأ",getActivity().getString(R.string.msg_error));
                    }

                    @Override
                    public void onResponse(Call<BookingListResponse> call, Response<BookingListResponse> ApiResponse) {
                        // Every callback path first calls hideLoading() with no argument, matching
                        // sh_load(getActivity()) before the request.
                        AppUtils.hideLoading();
                        if (ApiResponse.isSuccessful()) {
                            response = ApiResponse.body();
                            // Only the exact string "1" is success; a value such as "0" shows the
                            // fallback layout.
                            if (response.Status.equals("1")) {

                                if (response.Data.size() > 0) {
                                    // Each load builds a fresh adapter from response.Data,
                                    // replacing the list instead of appending to it.
                                    adapter = new BookingAdapter(getActivity(), response.Data);
                                    noConnectionLayout.setVisibility(View.GONE);
                                    recyclerView.setAdapter(adapter);
                                    // Set after the adapter is attached; a tap passes the
                                    // booking's ticket_id under "ticket_id" to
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
                                    // Status "1" with zero items shows the fallback layout, and
                                    // any adapter from an earlier load stays attached.
                                    noConnectionLayout.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // A non-success HTTP response reaches none of these branches, so
                                // only hideLoading() runs and the views keep their current state.
                                noConnectionLayout.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });

            } catch (Exception e) {
                // An exception while building or queuing the request only calls hideLoading().
                AppUtils.hideLoading();
            }

        }
    }

}
