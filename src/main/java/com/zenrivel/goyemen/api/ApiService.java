/*
 * Declares the Retrofit endpoints for the app's backend. Every method sends an HTTP POST to the
 * same relative path, uses the caller's map as the request body, and returns a Call typed to the
 * model class its JSON reply is read into. The path and HTTP method are identical for every call,
 * so the operation the server performs can only depend on the map contents or on settings outside
 * this interface. The model classes in this package are the reply shapes these calls use.
 */
package com.zenrivel.goyemen.api;

import com.zenrivel.goyemen.model.ApplicationOptionsResponse;
import com.zenrivel.goyemen.model.BookingListResponse;
import com.zenrivel.goyemen.model.BusTripDetailResponse;
import com.zenrivel.goyemen.model.CarListResponse;
import com.zenrivel.goyemen.model.CarRequestResponse;
import com.zenrivel.goyemen.model.CarTripDetailResponse;
import com.zenrivel.goyemen.model.CityListResponse;
import com.zenrivel.goyemen.model.CompanyDetailResponse;
import com.zenrivel.goyemen.model.DoPaymentResponse;
import com.zenrivel.goyemen.model.NotificationResponse;
import com.zenrivel.goyemen.model.OffersResponse;
import com.zenrivel.goyemen.model.OrderDetailResponse;
import com.zenrivel.goyemen.model.OrderRandomResponse;
import com.zenrivel.goyemen.model.PayMethodsResponse;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.model.ProfileResponse;
import com.zenrivel.goyemen.model.ProviderFilterResponse;
import com.zenrivel.goyemen.model.SadadTransactionResponse;
import com.zenrivel.goyemen.model.SeatListResponse;
import com.zenrivel.goyemen.model.ServiceListResponse;
import com.zenrivel.goyemen.model.SubsBalanceParams;
import com.zenrivel.goyemen.model.SubsOffersResponse;
import com.zenrivel.goyemen.model.SupportResponse;
import com.zenrivel.goyemen.model.TransactionListResponse;
import com.zenrivel.goyemen.model.TripListResponse;
import com.zenrivel.goyemen.model.VehicleTypeResponse;
import com.zenrivel.goyemen.model.WalletNetworkResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Shared relative path for every endpoint. Retrofit resolves it against the base URL of the
     * Retrofit instance, so changing it moves all calls at once.
     */
    String route = "API.php";

    /**
     * Each returned Call is single-use: run it once with execute or enqueue, and use clone to send
     * the same map again. The map becomes the body through whatever converter the Retrofit
     * instance is built with.
     */
    @POST(route)
    Call<CityListResponse> getCity(@Body Map<String, Object> map);

    @POST(route)
    Call<TripListResponse> getBus(@Body Map<String, Object> map);

    @POST(route)
    Call<BusTripDetailResponse> getGetDetailBusTrips(@Body Map<String, Object> map);

    @POST(route)
    Call<ProviderFilterResponse> getFilterProvider(@Body Map<String, Object> map);

    @POST(route)
    Call<CarListResponse> getCar(@Body Map<String, Object> map);

    @POST(route)
    Call<CarTripDetailResponse> getGetDetailCarTrips(@Body Map<String, Object> map);

    @POST(route)
    Call<CompanyDetailResponse> getGetDetailCompany(@Body Map<String, Object> map);

    @POST(route)
    Call<BookingListResponse> getBooking(@Body Map<String, Object> map);

    /**
     * Shares its reply type with getStatusData below, so one handler can read either reply.
     */
    @POST(route)
    Call<PaymentStatusResponse> getStatus(@Body Map<String, Object> map);

    @POST(route)
    Call<TransactionListResponse> getTransactions(@Body Map<String, Object> map);

    @POST(route)
    Call<SeatListResponse> getSeat(@Body Map<String, Object> map);

    @POST(route)
    Call<VehicleTypeResponse> getGetVehiclesType(@Body Map<String, Object> map);

    /**
     * Reads straight into the nested WalletListUserResponse rather than the outer
     * WalletNetworkResponse that getLoadNetWorkListData uses. Both carry a status, a single wallet
     * and a wallet list.
     */
    @POST(route)
    Call<WalletNetworkResponse.WalletListUserResponse> getWalletListUser(@Body Map<String, Object> map);

    @POST(route)
    Call<PaymentStatusResponse> getStatusData(@Body Map<String, Object> map);

    /**
     * Same reply type as getGetProfile below.
     */
    @POST(route)
    Call<ProfileResponse> getProfile(@Body Map<String, Object> map);

    @POST(route)
    Call<ProfileResponse> getGetProfile(@Body Map<String, Object> map);

    @POST(route)
    Call<OrderDetailResponse> getSadadQurey(@Body Map<String, Object> map);

    @POST(route)
    Call<SadadTransactionResponse> getSadadTransaction(@Body Map<String, Object> map);

    @POST(route)
    Call<WalletNetworkResponse> getLoadNetWorkListData(@Body Map<String, Object> map);

    @POST(route)
    Call<ServiceListResponse> getLoadServiceList(@Body Map<String, Object> map);

    /**
     * Reads into SubsBalanceResponse, which carries ExpireDate, Balance2, Param5 and Param6.
     * getQuerySubsBalance below reads into SubsBalanceNetResponse, which carries the loan status
     * and mobile type. Pick the call by the fields the caller needs.
     */
    @POST(route)
    Call<SubsBalanceParams.SubsBalanceResponse> getQuerySubsBalanceNet(@Body Map<String, Object> map);

    @POST(route)
    Call<SubsBalanceParams.SubsBalanceNetResponse> getQuerySubsBalance(@Body Map<String, Object> map);

    @POST(route)
    Call<SubsOffersResponse> getQuerySubsOffers(@Body Map<String, Object> map);

    @POST(route)
    Call<DoPaymentResponse> getDoPayment(@Body Map<String, Object> map);

    @POST(route)
    Call<PayMethodsResponse> getMethodsPay(@Body Map<String, Object> map);

    @POST(route)
    Call<NotificationResponse> getNotiffcation(@Body Map<String, Object> map);


    @POST(route)
    Call<OffersResponse> getOffers(@Body Map<String, Object> map);

    @POST(route)
    Call<OrderRandomResponse> getOrderRandom(@Body Map<String, Object> map);

    @POST(route)
    Call<SupportResponse> getSupportData(@Body Map<String, Object> map);

    @POST(route)
    Call<CarRequestResponse> getCarRequest(@Body Map<String, Object> map);

    @POST(route)
    Call<ApplicationOptionsResponse> getApplicationOptions(@Body Map<String, Object> map);
}
