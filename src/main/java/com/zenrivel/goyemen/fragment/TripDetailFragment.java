/*
 * Shows one car trip fetched from the server. onCreateView reads the arguments and binds the
 * views. onStart opens EmptyActivity when offline, and otherwise calls GetDetailCarTrips while no
 * detail has loaded. showDetail draws the first entry of the reply's Data into the text views,
 * colour swatch, auto-cycling slider, policy text and ratings list. A status other than "1", or an
 * unsuccessful HTTP reply, leaves through the same path as the back button.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.adapter.RatingAdapter;
import com.zenrivel.goyemen.adapter2.SliderAdapter;
import com.zenrivel.goyemen.model.CarTripDetailResponse;
import com.zenrivel.goyemen.model.GalleryItem;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Details of one car trip: provider, trip, vehicle with its gallery, policy and the provider's
 * ratings. Arguments: "tripcar_id", "provider_id" and "pos"; pos 0 (opened from the home car tab)
 * goes back to home, any other value back to the car list it was opened from.
 */
public class TripDetailFragment extends Fragment {

    /**
     * rootView is set in onCreateView and the rest in initViews, so none is usable before
     * onCreateView runs.
     */
    private View rootView, backButton, colorView;
    private ImageView providerLogoView;
    private TextView providerNameView, tripNameView, pathView, pickUpView, dateView, priceView,
            paidView, noteView, carTypeView, modelView, seatCountView, policyView;
    private SliderView imageSlider;
    private SliderAdapter sliderAdapter;
    private RecyclerView ratingRecycler;
    private String tripCarId, providerId;
    private int tripPosition;
    /**
     * Starts as an unfetched response, and onStart fetches while its Data is empty. Every
     * successful HTTP reply replaces it whole, so returning to a loaded fragment does not fetch
     * again.
     */
    private CarTripDetailResponse tripDetail = new CarTripDetailResponse();
    /**
     * Only goBack sets these.
     */
    private Fragment nextFragment = null;
    private FragmentTransaction transaction;

    /**
     * Sets no arguments. The caller must add "tripcar_id", "provider_id" and "pos" before the
     * fragment is shown, because onCreateView reads them from getArguments().
     */
    public static TripDetailFragment newInstance() {
        return new TripDetailFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RequestDetailViewModel viewModel = ViewModelProviders.of(this).get(RequestDetailViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trip_detail_fragment, container, false);
        tripCarId = getArguments().getString("tripcar_id");
        providerId = getArguments().getString("provider_id");
        // Bundle.getInt gives 0 when "pos" is absent, and goBack treats 0 as the home case.
        tripPosition = getArguments().getInt("pos");
        initViews();
        return rootView;
    }

    private void initViews() {
        backButton = rootView.findViewById(R.id.bt_back);
        providerLogoView = rootView.findViewById(R.id.iv_logo_prov);
        providerNameView = rootView.findViewById(R.id.tv_name_prov);
        tripNameView = rootView.findViewById(R.id.tv_address_fro);
        pathView = rootView.findViewById(R.id.tv_phath);
        pickUpView = rootView.findViewById(R.id.tv_from);
        dateView = rootView.findViewById(R.id.tv_date);
        priceView = rootView.findViewById(R.id.tv_price);
        paidView = rootView.findViewById(R.id.tv_price_unit);
        noteView = rootView.findViewById(R.id.tv_note);
        carTypeView = rootView.findViewById(R.id.tv_type_car);
        modelView = rootView.findViewById(R.id.tv_model);
        seatCountView = rootView.findViewById(R.id.tv_count_seat);
        colorView = rootView.findViewById(R.id.v_color);
        policyView = rootView.findViewById(R.id.tv_policy);
        ratingRecycler = rootView.findViewById(R.id.rat);
        ratingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        imageSlider = rootView.findViewById(R.id.imageSlider);
        // The adapter stays empty until showDetail renews it with the gallery.
        sliderAdapter = new SliderAdapter(getActivity());
        imageSlider.setSliderAdapter(sliderAdapter);
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();
        // The error paths in GetDetailCarTrips also call performClick on this button, so they take
        // this same route back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check is repeated on every start. Offline, the request is skipped and EmptyActivity
        // opens instead.
        if (!new NetworkChecker(getContext()).isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else if (tripDetail.Data.size() <= 0) {
            GetDetailCarTrips(tripCarId);
        }
    }

    //GetDetailCarTrips
    public void GetDetailCarTrips(String tripcar_id) {
        try {
            // Every outcome below hides the loading indicator again: onResponse, onFailure and the
            // catch block.
            AppUtils.sh_load(getActivity());
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "GetDetailCarTrips");
            map.put("tripcar_id", tripcar_id);
            map.put("provider_id", providerId);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            map.put("User_id", MainActivity.id);
            ApiClient.getApiService().getGetDetailCarTrips(map).enqueue(new Callback<CarTripDetailResponse>() {
                @Override
                public void onResponse(Call<CarTripDetailResponse> call, Response<CarTripDetailResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        tripDetail = response.body();
                        // Status "1" with an empty Data list leaves the views blank and stays on
                        // the screen.
                        if (tripDetail.Status.equals("1")) {
                            if (tripDetail.Data.size() > 0) {
                                showDetail(tripDetail.Data.get(0));
                            }
                        } else {
                            // Goes back first, then shows the server's Message.
                            backButton.performClick();
                            AppUtils.isCheckResponse(response, getContext(), "", "" + tripDetail.Message, 0);
                            call.cancel();
                        }
                    } else {
                        backButton.performClick();
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<CarTripDetailResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    AppUtils.dialog(getActivity(), "رسالة خطأ", getString(R.string.msg_error));
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the request is built or enqueued, before any callback
            // runs.
            AppUtils.hideLoading();
            AppUtils.dialog(getActivity(), "رسالة خطأ", getString(R.string.msg_error));
        }
    }

    private void showDetail(CarTripDetailResponse.CarTripDetail detail) {
        // The logo path is appended to Urls.URL_image. ic_logo shows while the image loads and if
        // it fails.
        Picasso.get().load(Urls.URL_image + detail.ProviderLogo).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(providerLogoView);
        providerNameView.setText(detail.ProviderName);
        tripNameView.setText(detail.TripName);
        pathView.setText(detail.TripPath);
        pickUpView.setText(detail.TripPickUp);
        dateView.setText(detail.CarTripDate);
        priceView.setText(detail.TripPrice);
        paidView.setText(detail.TripPiadAmount);
        noteView.setText(detail.TripNote);
        carTypeView.setText(detail.VehicleType);
        modelView.setText(detail.Model);
        seatCountView.setText(detail.SeatCount);
        // Color comes as bare hex digits, as on the car booking screen.
        if (!detail.Color.isEmpty()) {
            // For example, "1E88E5" becomes "#1E88E5". An empty value leaves the swatch's layout
            // background.
            colorView.setBackgroundColor(Color.parseColor("#" + detail.Color));
        }
        // The three lists have no initialiser in the model, so each may be null.
        ArrayList<GalleryItem> galleryItems = new ArrayList<>();
        if (detail.VechileGallery != null) {
            for (CarTripDetailResponse.CarTripDetail.CarGalleryItem item : detail.VechileGallery) {
                galleryItems.add(new GalleryItem(item.Gallary));
            }
        }
        // Renewed even when the gallery is null, in which case the list passed is empty.
        sliderAdapter.renewItems(galleryItems);
        ArrayList<String> policies = new ArrayList<>();
        if (detail.Policy != null) {
            for (CarTripDetailResponse.CarTripDetail.CarPolicyItem item : detail.Policy) {
                policies.add(item.Polcy);
            }
        }
        // Two policies "A" and "B" give "A\nB". With none, the text is empty and the view is
        // hidden.
        policyView.setText(TextUtils.join("\n", policies));
        policyView.setVisibility(policies.size() > 0 ? View.VISIBLE : View.GONE);
        // With no ratings, only visibility changes, and any adapter set earlier stays attached.
        if (detail.ProviderRatingList != null && detail.ProviderRatingList.size() > 0) {
            ratingRecycler.setAdapter(new RatingAdapter(getActivity(), detail.ProviderRatingList));
            ratingRecycler.setVisibility(View.VISIBLE);
        } else {
            ratingRecycler.setVisibility(View.GONE);
        }
    }

    private void goBack() {
        if (tripPosition == 0) {
            // Replaces the R.id.fram container with a new HomeFragment tagged "home" and adds it
            // to the back stack under "20".
            nextFragment = HomeFragment.newInstance();
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fram, nextFragment, "home").addToBackStack("20")
                    .commit();
        } else {
            // The car list is still on the back stack with its search arguments.
            getFragmentManager().popBackStack();
        }
    }
}
