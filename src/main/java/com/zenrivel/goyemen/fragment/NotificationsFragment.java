/*
 * Lists notifications for the first user stored by UserInfo. Each onStart first checks
 * connectivity and opens EmptyActivity when offline. It then checks AppUtils.icCheckUser() and the
 * stored users: only when both pass does it call GetNotification and hide the login button, and
 * otherwise the button is shown. GetNotification shows the loader and queues a GetNotification
 * request. A Status "1" body with items goes into a NotificationAdapter, while a failed call, any
 * other status or an empty list shows the con layout.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.NotificationAdapter;
import com.zenrivel.goyemen.model.NotificationResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Fallback layout found by R.id.con; it is hidden only when notifications arrive.
     */
    private LinearLayout noConnectionLayout;
    private Button loginButton;
    private NotificationAdapter adapter;
    private UserInfo userRepository;
    /**
     * Holds the body of the latest successful response; it stays null until then.
     */
    private NotificationResponse response;

    /**
     * Reads rootView, so onCreateView calls it after inflation.
     */
    private void initViews() {
        noConnectionLayout = rootView.findViewById(R.id.con);
        loginButton = rootView.findViewById(R.id.btn_login);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }
    /**
     * Public, with the user id supplied by the caller. sh_load(getActivity()) runs before the try,
     * so the catch block's hideLoading() always follows it.
     */
    public void GetNotification(long user_id) {
        AppUtils.sh_load(getActivity());
        try {
            Map<String, Object> jsonParams = new HashMap<>();
            jsonParams.put("RouteOpration", "GetNotification");
            jsonParams.put("IMEI", AppUtils.getDeviceID(this.getContext()));
            jsonParams.put("User_id", user_id);
            jsonParams.put("Token", MainActivity.token);
            // The map goes to getNotiffcation as the request parameters; the token comes from the
            // static MainActivity.token at call time.
            ApiClient.getApiService().getNotiffcation(jsonParams).enqueue(new Callback<NotificationResponse>() {
                @Override
                public void onFailure(Call<NotificationResponse> call, Throwable throwable) {
                    AppUtils.hideLoading();
                    // A failed call shows only the fallback layout and raises no dialog.
                    noConnectionLayout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> apiResponse) {
                    AppUtils.hideLoading();
                    if (apiResponse.isSuccessful()) {
                        response = apiResponse.body();

                        if (response.Status.equals("1")) {

                            // The adapter is built even when Data is empty, but it is attached
                            // only when Data has at least one item; with zero items, the
                            // RecyclerView keeps any adapter it had before.
                            adapter = new NotificationAdapter(getContext(), response.Data);
                            if (response.Data.size() > 0) {
                                noConnectionLayout.setVisibility(View.GONE);
                                recyclerView.setAdapter(adapter);
                            } else {
                                noConnectionLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            noConnectionLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On a non-2xx response, AppUtils.isCheckResponse gets empty strings and
                        // 0, and the call is then cancelled; the fallback layout is not changed.
                        AppUtils.isCheckResponse(apiResponse, getContext(),"","",0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception ex) {
            AppUtils.hideLoading();

        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NotificationsViewModel mViewModel = ViewModelProviders.of(this).get(NotificationsViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notfications_fragment, container, false);
        initViews();
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        // Offline short-circuits everything: EmptyActivity opens, and the login button keeps its
        // current visibility.
        if (!networkChecker.isConnected()) {
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            startActivity(intent);
        } else if (AppUtils.icCheckUser()) {
            // UserInfo is created here on every onStart that passes icCheckUser(), and the first
            // stored user's id is used.
            userRepository = new UserInfo(getContext());
            if (userRepository.getUsers().size() > 0) {
                GetNotification(userRepository.getUsers().get(0).id);
                // Hidden as soon as the request is queued, before any response arrives.
                loginButton.setVisibility(View.GONE);
            } else {
                loginButton.setVisibility(View.VISIBLE);
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }
}
