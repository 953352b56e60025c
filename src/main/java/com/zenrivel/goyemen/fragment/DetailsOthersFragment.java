/*
 * Shows the details of either a random order or a car request, depending on which id arrives in
 * the fragment arguments. onCreateView inflates the layout, makes the close button pop the back
 * stack, and calls initViews, which binds the views, reads "Order_id" and "Request_id" from the
 * arguments and creates the user store. On each onStart the fragment checks connectivity: offline
 * it opens EmptyActivity, online it starts one asynchronous Retrofit fetch and reveals the
 * matching section. Both fetch methods build the same kind of parameter map and, when Status is
 * "1", fill the shared text views from the first Data element. initViews must run before onStart,
 * because onStart reads the ids and views that initViews stores.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.model.CarRequestResponse;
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

public class DetailsOthersFragment extends Fragment {

    private View rootView;

    /**
     * Taken from the arguments in initViews; Bundle.getString returns null for an absent key, so
     * either id may be null, and onStart uses the nulls to pick what to load.
     */
    private String orderId, requestId;

        /**
         * onStart makes requestLayout visible only for a request id and noteLayout only for an
         * order id.
         */
        private LinearLayout requestLayout;
    private LinearLayout noteLayout;

    /**
     * Set by onStart to the raw order or request id as soon as loading starts, before any response
     * arrives.
     */
    private TextView bookingNumberView;
    private TextView requestPathView;
    private TextView requesterNameView;
    private TextView requesterMobileView;
    private TextView requestTimeView;
    private TextView requestDateView;
    private TextView vehicleNameView;
    private TextView requestStatusView;
    private TextView requesterAddressView;
    private TextView passengerCountView;
    private TextView bagCountView;
    private TextView offerContentView;
    private TextView offerPriceView;
    private TextView customerAgreeView;
    private TextView orderNoteView;


    /**
     * Both start as empty objects and are replaced by the response body on a successful reply.
     */
    private OrderRandomResponse orderDetail=new OrderRandomResponse();
    private CarRequestResponse requestDetail=new CarRequestResponse();

    /**
     * onStart uses the id of the first stored user as User_id in both requests.
     */
    private UserInfo userStore;
    private Bundle arguments;

    private ImageButton closeButton;
    /**
     * The caller must attach arguments holding "Order_id" or "Request_id" before the view is
     * created, because initViews reads them from getArguments.
     */
    public static DetailsOthersFragment newInstance() {

        return new DetailsOthersFragment();
    }


    /**
     * Called from onCreateView right after inflation, so rootView is set and every findViewById
     * below can resolve.
     */
    private void initViews() {
        requestLayout = rootView.findViewById(R.id.ll_req);
        noteLayout = rootView.findViewById(R.id.ll_note);

        requestPathView= rootView.findViewById(R.id.tv_RequestPath);
        requesterNameView=rootView.findViewById(R.id.tv_RequesterName);
        requesterMobileView=rootView.findViewById(R.id.tv_RequesterMobile);
        requestTimeView=rootView.findViewById(R.id.tv_RequestTime);
        requestDateView=rootView.findViewById(R.id.tv_RequestDate);
        vehicleNameView=rootView.findViewById(R.id.tv_VehicleName);
        requestStatusView=rootView.findViewById(R.id.tv_RequestStatus);
        requesterAddressView=rootView.findViewById(R.id.tv_RequesterAddress);
        passengerCountView=rootView.findViewById(R.id.tv_RNumberPassnger);
        bagCountView=rootView.findViewById(R.id.tv_RNumberBags);
        offerContentView=rootView.findViewById(R.id.tv_OfferContent);
        offerPriceView=rootView.findViewById(R.id.tv_OfferPrice);
        customerAgreeView=rootView.findViewById(R.id.tv_CustomerAgree);
        orderNoteView=rootView.findViewById(R.id.tv_OrderNote);
        bookingNumberView=rootView.findViewById(R.id.tv_num_book);




        // The arguments must be present here, since both ids are read from them with no fallback.
        arguments=getArguments();

        requestId=arguments.getString("Request_id");
        orderId=arguments.getString("Order_id");


        userStore=new UserInfo(getContext());
    }


    /**
     * Sends the order id with the current user's id, device id and token, and fills the order
     * fields when the reply succeeds; the call returns at once, before any result arrives.
     */
    public void GetDetailRandomOrder(long user_id,String order_id) {
        // Paired with the no-argument hideLoading call made on every completion path below, including
        // the exception path.
        AppUtils.sh_load(getActivity());

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("RouteOpration", "GetDetailRandomOrder");
            params.put("IMEI", AppUtils.getDeviceID(getContext()));
            params.put("User_id", user_id);
            params.put("Order_id", order_id);
            // The token is read from the static field on MainActivity when the request is built,
            // not when the fragment is created.
            params.put("Token", MainActivity.token);

            // enqueue runs the request in the background and delivers exactly one of onFailure or
            // onResponse later.
            ApiClient.getApiService().getOrderRandom(params).enqueue(new Callback<OrderRandomResponse>() {
                @Override
                public void onFailure(Call<OrderRandomResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    // getString needs an attached fragment, so once the user has left the screen
                    // the error dialog is skipped and only the spinner is cleared.
                    if (!isAdded()) return;
                    AppUtils.dialog(getActivity(), "رسالة خطأ", getString(R.string.msg_error));

                }

                @Override
                public void onResponse(Call<OrderRandomResponse> call, Response<OrderRandomResponse> response) {
                    AppUtils.hideLoading();


                    // isSuccessful means an HTTP 2xx code; any other code goes to the else branch.
                    if (response.isSuccessful()) {
                        orderDetail = response.body();
                        // Only Status "1" fills the views; any other status leaves them as they
                        // were, so the screen shows just the booking number.
                        if (orderDetail.Status.equals("1")) {

                            // Only the first Data entry is shown, even if the reply holds several.
                            requestPathView.setText(orderDetail.Data.get(0).OrderPath);
                            requestDateView.setText(orderDetail.Data.get(0).OrderDate);
                            // Start and end are joined into one range, e.g. "08:00" and "10:00"
                            // become "08:00 | 10:00".
                            requestTimeView.setText(orderDetail.Data.get(0).OrderTimeStart + " | " + orderDetail.Data.get(0).OrderTimeEnd);
                            requesterNameView.setText(orderDetail.Data.get(0).OrderName);
                            requesterMobileView.setText(orderDetail.Data.get(0).OrderMobile);
                            requestStatusView.setText(orderDetail.Data.get(0).OrderStatus);
                            vehicleNameView.setText(orderDetail.Data.get(0).FavoriteCar);
                            orderNoteView.setText(orderDetail.Data.get(0).OrderNote);


                        }

                    } else {
                        // A non-2xx reply is handed to AppUtils.isCheckResponse with empty texts
                        // and 0, and the views stay unfilled.
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });

        } catch (Exception ex) {
            // An exception while building or enqueuing the request, such as from the device id
            // lookup, ends the spinner with no message.
            AppUtils.hideLoading();

        }
    }




    /**
     * Follows the same flow as GetDetailRandomOrder, but uses a different route and the
     * "Request_id" key, and fills the extra offer, address, bag and passenger fields.
     */
    public void GetDetailRequestCar(long user_id,String request_id) {
        AppUtils.sh_load(getActivity());

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("RouteOpration", "GetDetailRequestCar");
            params.put("IMEI", AppUtils.getDeviceID(getContext()));
            params.put("User_id", user_id);
            params.put("Request_id", request_id);
            params.put("Token", MainActivity.token);

            ApiClient.getApiService().getCarRequest(params).enqueue(new Callback<CarRequestResponse>() {
                @Override
                public void onFailure(Call<CarRequestResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    if (!isAdded()) return;
                    AppUtils.dialog(getActivity(), "رسالة خطأ", getString(R.string.msg_error));

                }

                @Override
                public void onResponse(Call<CarRequestResponse> call, Response<CarRequestResponse> response) {
                    AppUtils.hideLoading();


                    if (response.isSuccessful()) {
                        requestDetail = response.body();
                        // As with orders, only Status "1" populates the views.
                        if (requestDetail.Status.equals("1")) {

                            requestPathView.setText(requestDetail.Data.get(0).RequestPath);
                            requestDateView.setText(requestDetail.Data.get(0).RequestDate);
                            // Shown as a range, e.g. "09:00 | 11:30".
                            requestTimeView.setText(requestDetail.Data.get(0).RequestTime + " | " + requestDetail.Data.get(0).RequestTimeEnd);
                            requesterNameView.setText(requestDetail.Data.get(0).RequesterName);
                            requesterMobileView.setText(requestDetail.Data.get(0).RequesterMobile);
                            requestStatusView.setText(requestDetail.Data.get(0).RequestStatus);
                            vehicleNameView.setText(requestDetail.Data.get(0).VehicleName);
                            customerAgreeView.setText(requestDetail.Data.get(0).CustomerAgree);
                            offerContentView.setText(requestDetail.Data.get(0).OfferContent);
                            offerPriceView.setText(requestDetail.Data.get(0).OfferPrice);
                            requesterAddressView.setText(requestDetail.Data.get(0).RequesterAddress);
                            bagCountView.setText(requestDetail.Data.get(0).RNumberBags);
                            passengerCountView.setText(requestDetail.Data.get(0).RNumberPassnger);



                        }

                    } else {
                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });

        } catch (Exception ex) {
            AppUtils.hideLoading();

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) ties the DetailsViewModel to this fragment's lifecycle.
        DetailsViewModel viewModel = ViewModelProviders.of(this).get(DetailsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.details_others_fragment, container, false);
        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes this screen by returning to the previous back stack entry.
                getFragmentManager().popBackStack();
            }
        });
        initViews();

        return rootView;
    }

    /**
     * onStart runs each time the fragment becomes visible, so the details are fetched again on
     * every return, for example coming back from EmptyActivity.
     */
    @Override
    public void onStart() {
        super.onStart();

        NetworkChecker networkChecker=new NetworkChecker(getContext());
        if (!networkChecker.isConnected()){

            // Offline, no request is sent and neither section is shown.
            startActivity(new Intent(getContext(),EmptyActivity.class));

        }else{
            // An order id takes precedence over a request id
            if (orderId!=null){
            GetDetailRandomOrder(userStore.getUsers().get(0).id,orderId);

            // The booking number shows at once, while the details fill in when the response lands.
            bookingNumberView.setText(orderId);
            noteLayout.setVisibility(View.VISIBLE);
        }else
        {

            // If neither id is present, nothing is fetched and both sections stay as inflated.
            if (requestId!=null){
                GetDetailRequestCar(userStore.getUsers().get(0).id,requestId);
                bookingNumberView.setText(requestId);
                requestLayout.setVisibility(View.VISIBLE);
            }

        }

        }


    }


}
