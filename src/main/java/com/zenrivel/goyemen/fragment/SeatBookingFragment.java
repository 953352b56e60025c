/*
 * Runs the booking flow for one bus trip as a series of steps in the stepFlipper ViewFlipper. The
 * user picks seats on a seat map (when the type argument is "Yes") or a passenger count, enters
 * the booker's phone, and fills one row per passenger. Then comes a price quote, a confirmation,
 * and finally either a finished ticket or a pending reference with a payment countdown. Every
 * server exchange is a Retrofit request whose map names its operation under RouteOpration, and the
 * callbacks write results into fields (tripDetail, bookedSeats, passengerList, walletBalance,
 * transactionId, seatStatus) that later steps read. Seats are held on the server one tap at a
 * time, and released by a second tap, the back button, onDestroy, or in one batch when the seat
 * timer fires. onCreateView reads the arguments and binds views, and each onStart wires the
 * listeners and requests whatever of trip detail, rating state and wallet balance is still
 * missing.
 */
package com.zenrivel.goyemen.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.RegisterActivity;
import com.zenrivel.goyemen.adapter.PersonAdapter;
import com.zenrivel.goyemen.adapter.RatingAdapter2;
import com.zenrivel.goyemen.adapter.SeatAdapter;
import com.zenrivel.goyemen.adapter.SeatAdapter2;
import com.zenrivel.goyemen.model.BusTripDetailResponse;
import com.zenrivel.goyemen.model.GalleryItem;
import com.zenrivel.goyemen.model.PassengerListResponse;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.model.SeatListResponse;
import com.zenrivel.goyemen.model.WalletNetworkResponse;
import com.zenrivel.goyemen.adapter2.SliderAdapter;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.DateHelper;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.Urls;
import com.zenrivel.goyemen.util.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the whole booking session in instance fields, so one instance serves one trip from the
 * first step to the ticket. Callers must attach an arguments Bundle before the fragment is shown,
 * because onCreateView reads it without a null check.
 */
public class SeatBookingFragment extends Fragment {

    /**
     * Replaced wholesale by each successful getSeat response; its Data list decides the size of
     * bookedSeats.
     */
    private SeatListResponse seatResponse;
    /**
     * seatStatus starts at 1. The seat check and release callbacks write it, and eventClick reads
     * it when its own request answers. seatIndex is the write cursor used when booked seats are
     * compacted in nextButton2.
     */
    private int tripPosition, seatStatus = 1, seatIndex = 0;
    private NestedScrollView scrollView;
    private TextView providerNameView, addressView, priceView, seatCountView, availableCountView, totalView,
            dateNowView, timeNowView, sadadIdView, selectedSeatsView, totalPriceView, totalAfterView,
            returnIdView, bookingDateView, bookingTimeView, bookingTypeView, transactionNumberView,
            transactionAmountView, bookerNameView, messageView, timerView, ticketPriceView,
            userNameView, phoneView, dateView, fromTimeView, toTimeView, toCityView, fromCityView,
            providerNameView2, balanceView;
    /**
     * Read from the "from" and "to" arguments and used only to rebuild the trip list in
     * openGoFragment.
     */
    private int fromCity, toCity;
    /**
     * travelDate comes from the "dt" argument and is handed on under "date". bookingType "Yes"
     * selects the seat map, and any other value selects the passenger-count path. tripActionId
     * identifies the trip in seat, rating and booking requests.
     */
    private String travelDate, bookingType, tripActionId;
    /**
     * Sent as Tripid to GetDetailBusTrips and BookingBus.
     */
    String tripId;
    private ImageView providerLogoView, walletView;
    private Fragment nextFragment = null;
    private RadioButton smsRadio, whatsAppRadio;
    /**
     * selectedTotal is rebuilt from scratch by eventClick's recount, by counting the non-null
     * entries of bookedSeats.
     */
    private int selectedCount = 0, selectedTotal = 0;
    /**
     * One slot per seat returned by getSeat, indexed by the adapter position of the tapped seat. A
     * slot holds the id sent to the server while that seat is held, and null otherwise. The field
     * stays null until the seat map loads.
     */
    private String[] bookedSeats;
    private Button nextButton, nextButton2, nextButton3, nextButton4, previousButton, previousButton2,
            previousButton4, moreButton, moreButton2, sadadButton, activeCodeButton;
    private FloatingActionButton addButton, minusButton;
    private ImageButton shareButton, snapshotButton, copyButton, copyButton2, backButton;
    private FragmentTransaction transaction;
    private Calendar calendar;
    private LinearLayout activeCodeLayout, numberLayout, seatsLayout, ticketDetailsLayout, ticketDetails2Layout;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**
     * paymentRequired is set in checkNetworkAndLoad only when a user is signed in. transactionId
     * comes from a successful price quote and is sent with the booking. selectedSeatIds gathers
     * the batch for the timed release. sendMethodValue follows the last radio button tapped.
     */
    private String paymentRequired, transactionId, selectedSeatIds = "", sendMethodValue = "SMS";
    /**
     * Set from the wallet response, or from the wallet picked in the spinner, and compared against
     * the discounted total before booking.
     */
    private double walletBalance = 0.0;
    private ProgressBar progressBar;
    /**
     * firstSeatLoad is true only until the first seat tap, which arms the timed release in cancel_seat.
     */
    private boolean phoneValid = false, firstSeatLoad = true;
    private EditText codeEdit, phoneEdit;
    /**
     * Rebuilt on each nextButton3 press as every passenger's age followed by a comma.
     */
    private String ageList = "";
    /**
     * The passenger rows shown in steps 3 and 4. A non-empty list makes goBackOrConfirm ask before
     * leaving, so the list is cleared after a successful booking and whenever the user steps back
     * past it.
     */
    private PassengerListResponse passengerList;
    /**
     * Starts empty and is replaced by a successful GetDetailBusTrips. Throughout the class,
     * tripDetail.Data.size() > 0 is the test for whether trip detail has arrived before price or
     * station data is read.
     */
    private BusTripDetailResponse tripDetail;
    private PersonAdapter infoAdapter;
    private SeatAdapter2 seatAdapter;
    private SeatAdapter passengerAdapter;
    Gson gson = new Gson();
    private View rootView;
    private RecyclerView seatRecycler, dataRecycler, infoRecycler;
    private ViewFlipper stepFlipper;
    private Button cancelButton, goBackButton;
    private GridLayoutManager gridLayoutManager;
    private UserInfo userSession;
    private TextView passengerCountView;
    private AppCompatSpinner walletSpinner;
    /**
     * Stays null until the first successful balance request, which is how checkNetworkAndLoad
     * avoids requesting the balance again on every start.
     */
    private WalletNetworkResponse.WalletListUserResponse walletResponse;
    /**
     * Serves as the full-screen sheet for showErrorSheet and is dismissed when a later trip-detail
     * request succeeds.
     */
    BottomSheetDialog loadingDialog;
    private SliderView imageSlider;
    private SliderAdapter sliderAdapter;
    /**
     * Image entries for the slider, filled from the trip's vehicle gallery.
     */
    private ArrayList<GalleryItem> galleryItems = new ArrayList<>();
    private CardView ticketCard;
    /**
     * Created only for a booking that waits for payment; the cancel button and onDestroy stop it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Copied from the signed-in user in checkNetworkAndLoad. "Agent" switches both the payment
     * option and the extra provider-access check before booking.
     */
    private String userType;
    /**
     * Static, so it is shared by every instance and every request in this class. Each callback
     * overwrites it; the cancel button and the timer keep the Return_id of their own booking.
     */
    private static PaymentStatusResponse response = new PaymentStatusResponse();
    private BottomSheetDialog detailsDialog;
    private List<String> facilitiesList, policyList, peakUpList, dropOffList;
    private RatingAdapter2 ratingAdapter;
    private boolean namesUnique = true; // Flag to monitor for duplicate names
    /**
     * From the "provider_id" argument; sent with the rating and agent-access requests.
     */
    private String providerId;

    // Initializes a new instance of the SeatBookingFragment
    public static SeatBookingFragment newInstance() {
        // Returns an instance without arguments; the caller adds them with setArguments.
        return new SeatBookingFragment();
    }
    // Opens the home fragment
    private void openHomeFragment() {

      // Replaces the fragment container with the home screen and pushes the transaction on the
      // back stack, so back returns here.
      nextFragment= HomeFragment.newInstance();
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fram, nextFragment, "home").addToBackStack("20")
                .commit();
     }
     /**
      * Rebuilds the trip list for the same cities and date, so leaving this screen returns the
      * user to the list they chose from.
      */
     private void openGoFragment() {
         Bundle args=new Bundle();
         args.putInt("from",fromCity);
         args.putInt("to",toCity);
         args.putString("date",travelDate);
        nextFragment= BusListFragment.newInstance();
        nextFragment.setArguments(args);
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fram, nextFragment, "go").addToBackStack("30")
                .commit();
     }


    //---------------------details bottomSheet-----------------------

    private void showTripDetailsSheet() {
        // Builds a bottom sheet whose tabs switch the pages of a ViewFlipper: facilities, policy,
        // pick-up points, drop-off points and ratings. Each page shows its own placeholder image
        // when its list is empty.
        View view = getLayoutInflater().inflate(R.layout.detalis_more_fragment, null);
        detailsDialog = new BottomSheetDialog(getActivity());
        detailsDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detailsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Initialize lists
        facilitiesList = new ArrayList<>();
        policyList = new ArrayList<>();
        peakUpList = new ArrayList<>();
        dropOffList = new ArrayList<>();

        TabLayout tabs = view.findViewById(R.id.tabsb);
        // Tab 0 is selected before the listener is attached, so this selection does not move the
        // flipper.
        tabs.getTabAt(0).select();

        // Get references to views
        ViewFlipper flipper = view.findViewById(R.id.detils);
        ImageView imageNull = view.findViewById(R.id.image_null);
        ImageView imageNull1 = view.findViewById(R.id.image_null1);
        ImageView imageNull2 = view.findViewById(R.id.image_null2);
        ImageView imageNull3 = view.findViewById(R.id.image_null3);
        ImageView imageNull4 = view.findViewById(R.id.image_null4);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Display the selected view based on the tab index
                flipper.setDisplayedChild(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Get references to views
        ListView facilitiesListView = view.findViewById(R.id.fin);
        ListView policyListView = view.findViewById(R.id.pol);
        ListView peakUpListView = view.findViewById(R.id.upop);
        ListView dropOffListView = view.findViewById(R.id.down);
        RecyclerView ratingListView = view.findViewById(R.id.rat);
        // The rating list is a RecyclerView and needs a layout manager before its adapter is set.
        ratingListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        AppUtils.sh_load(getActivity());
        // The lists are filled 500 ms later, from tripDetail as it stands at that moment. The two
        // sh_load and hideLoading calls bracket this delayed fill.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Populate lists with data
                for (BusTripDetailResponse.BusTripDetail.BusFacilityItem facility : tripDetail.Data.get(0).Facilities) {
                    facilitiesList.add(facility.Faciliti);
                }
                // Update Facilities list view
                if (facilitiesList.size() > 0) {
                    ArrayAdapter<String> facilitiesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, facilitiesList);
                    facilitiesListView.setAdapter(facilitiesAdapter);
                    imageNull.setVisibility(View.GONE);
                } else {
                    imageNull.setVisibility(View.VISIBLE);
                }
                // Populate lists with data
                for (BusTripDetailResponse.BusTripDetail.BusPolicyItem policy : tripDetail.Data.get(0).Policy) {
                    policyList.add(policy.Polcy);
                }
                // Update Policy list view
                if (policyList.size() > 0) {
                    ArrayAdapter<String> policyAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, policyList);
                    policyListView.setAdapter(policyAdapter);
                    imageNull1.setVisibility(View.GONE);
                } else {
                    imageNull1.setVisibility(View.VISIBLE);
                }

                for (BusTripDetailResponse.BusTripDetail.BusPeakUpItem peakUpItem : tripDetail.Data.get(0).PeakUPFetch) {
                    peakUpList.add(peakUpItem.PeakUPFetch);
                }
                // Update Peak Up list view
                if (peakUpList.size() > 0) {
                    ArrayAdapter<String> peakUpAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, peakUpList);
                    peakUpListView.setAdapter(peakUpAdapter);
                    imageNull2.setVisibility(View.GONE);
                } else {
                    imageNull2.setVisibility(View.VISIBLE);
                }

                for (BusTripDetailResponse.BusTripDetail.BusDropOffItem dropOffItem : tripDetail.Data.get(0).DROPOFFetch) {
                    dropOffList.add(dropOffItem.DROPOFFetch);
                }
                // Update Drop Off list view
                if (dropOffList.size() > 0) {
                    ArrayAdapter<String> dropOffAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, dropOffList);
                    dropOffListView.setAdapter(dropOffAdapter);
                    imageNull3.setVisibility(View.GONE);
                } else {
                    imageNull3.setVisibility(View.VISIBLE);
                }

                // Ratings come as objects rather than strings, so they go to RatingAdapter2
                // instead of an ArrayAdapter.
                if (tripDetail.Data.get(0).ProviderRatingList.size() > 0) {
                    ratingAdapter = new RatingAdapter2(getActivity(), tripDetail.Data.get(0).ProviderRatingList);
                    ratingListView.setAdapter(ratingAdapter);
                    imageNull4.setVisibility(View.GONE);
                } else {
                    imageNull4.setVisibility(View.VISIBLE);
                }
                AppUtils.hideLoading();
            }
        }, 500);
        // The sheet appears at once with empty lists, and the delayed runnable fills it in place.
        detailsDialog.show();
        detailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops the reference on dismissal, so a dismissed sheet is not held by the
                // fragment.
                detailsDialog = null;
            }
        });
    }

    // Updates the passenger count and recalculates the total
    @SuppressLint("SetTextI18n")
    private void setPassengerCount(String count) {
        // Both the label and the total follow the given count. For example, count "3" with
        // TripPrice "1500" shows 3 in both count views and "4500.0" as the total, because the
        // product is a double.
        int passengerCount = Integer.parseInt(count);
        seatCountView.setText(count);
        totalView.setText("" + passengerCount * Double.parseDouble(tripDetail.Data.get(0).TripPrice));
        passengerCountView.setText("" + count);
    }
    private void showErrorSheet(Context context) {
        // Shows the error layout full screen inside loadingDialog, with back and outside taps
        // disabled. Its retry button is handled by LoadingButtonClickListener, and the sheet
        // closes when a later GetDetailBusTrips call succeeds and dismisses loadingDialog.
        View errorView = getLayoutInflater().inflate(R.layout.activity_error, null);
        CircularProgressButton btnFetch = errorView.findViewById(R.id.btn_fetch);
        btnFetch.setOnClickListener(new LoadingButtonClickListener(this,btnFetch));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.onBackPressed();
        loadingDialog.setContentView(errorView, new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        loadingDialog.show();
    }
    // Displays the Rating Dialog with a dynamic message, allows the user to enter a rating and save it
    private void showRatingDialog(String providerId, long userId, String msg) {
        // Create a new dialog
        Dialog dialog = new Dialog(getContext());

        // Disable the dialog title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reating);

        // Set background color of the dialog window to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Not cancelable, so the save button is the only way to close the dialog, and closing it
        // always sends a rating.
        dialog.setCancelable(false);

        TextView text = dialog.findViewById(R.id.tv_msg);
        RatingBar rating = dialog.findViewById(R.id.rt_reat);
        EditText note = dialog.findViewById(R.id.et_note);
        text.setText(msg);
        dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The score goes as the float's text, so three and a half stars is sent as "3.5".
                // tripActionId is sent as the Trip_id.
                CreateRating(providerId, tripActionId, userId, "" + rating.getRating(), note.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressLint({"WrongConstant", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.booking_chaire_fragment, container, false);
        // The "from", "to" and "pos" keys are read as ints. The "dt", "type", "id",
        // "tripaction_id" and "provider_id" keys are read as strings.
        fromCity = getArguments().getInt("from");
        toCity = getArguments().getInt("to");
        travelDate = getArguments().getString("dt");
        bookingType = getArguments().getString("type");
        tripId = getArguments().getString("id");
        tripActionId = getArguments().getString("tripaction_id");
        tripPosition = getArguments().getInt("pos");
        providerId = getArguments().getString("provider_id");

        // Fresh empty responses let the Data.size() checks elsewhere work before any request has
        // answered.
        seatResponse = new SeatListResponse();
        calendar = Calendar.getInstance();
        // Created here so that showErrorSheet and GetDetailBusTrips share one sheet instance.
        loadingDialog = new BottomSheetDialog(getContext());
        tripDetail = new BusTripDetailResponse();
        passengerList = new PassengerListResponse();
        Integer.parseInt(MainActivity.options.NumSeatCanBooking);
        // Read again in checkNetworkAndLoad on every start, so a sign-in made in between is picked
        // up.
        userSession = new UserInfo(getContext());
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
               LoginViewModel viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
      }
    private void initViews() {
        transaction = getFragmentManager().beginTransaction();
        progressBar = rootView.findViewById(R.id.progress_bar);
        stepFlipper = rootView.findViewById(R.id.next_steps);
        scrollView = rootView.findViewById(R.id.ns_main);
        passengerCountView = rootView.findViewById(R.id.et_count);
        addButton = rootView.findViewById(R.id.btn_add);
        minusButton = rootView.findViewById(R.id.btn_mins);
        // Disabled until the first press of the add button, so the count cannot be lowered before
        // it has been raised.
        minusButton.setEnabled(false);
        activeCodeLayout = rootView.findViewById(R.id.ll_actvie_code);
        phoneEdit = rootView.findViewById(R.id.et_phone_booker);
        providerNameView = rootView.findViewById(R.id.tv_name_prov);
        addressView = rootView.findViewById(R.id.tv_address_fro);
        priceView = rootView.findViewById(R.id.tv_price);
        seatCountView = rootView.findViewById(R.id.tv_count);
        availableCountView = rootView.findViewById(R.id.tv_count_ava);
        totalView = rootView.findViewById(R.id.tv_totle);
        providerLogoView = rootView.findViewById(R.id.iv_logo_prov);
        smsRadio = rootView.findViewById(R.id.rb_sms);
        walletSpinner = rootView.findViewById(R.id.accounts);
        whatsAppRadio = rootView.findViewById(R.id.rb_whats);
        backButton = rootView.findViewById(R.id.bt_back);
        numberLayout = rootView.findViewById(R.id.ll_number);
        seatsLayout = rootView.findViewById(R.id.ll_seats);
        ticketDetailsLayout = rootView.findViewById(R.id.ll_ticket_details);
        ticketDetails2Layout = rootView.findViewById(R.id.ll_ticket_details2);
        nextButton = rootView.findViewById(R.id.bt_next);
        nextButton2 = rootView.findViewById(R.id.bt_next2);
        nextButton3 = rootView.findViewById(R.id.bt_next3);
        nextButton4 = rootView.findViewById(R.id.bt_next4);
        previousButton = rootView.findViewById(R.id.bt_previw);
        previousButton2 = rootView.findViewById(R.id.bt_previw2);
        previousButton4 = rootView.findViewById(R.id.bt_previw4);
        moreButton = rootView.findViewById(R.id.btn_more);
        moreButton2 = rootView.findViewById(R.id.btn_more2);
        sadadButton = rootView.findViewById(R.id.btn_sadad);
        cancelButton = rootView.findViewById(R.id.bt_cancel);
        walletView = rootView.findViewById(R.id.iv_wallet);
        snapshotButton = rootView.findViewById(R.id.bt_snapshot);
        shareButton = rootView.findViewById(R.id.bt_share);
        ticketCard = rootView.findViewById(R.id.cv_ticket);
        sadadIdView = rootView.findViewById(R.id.tv_sadad_id);
        timerView = rootView.findViewById(R.id.tv_timer);
        messageView = rootView.findViewById(R.id.tv_msg);
        copyButton = rootView.findViewById(R.id.bt_copy);
        balanceView = rootView.findViewById(R.id.tv_balance);
        providerNameView2 = rootView.findViewById(R.id.tv_name_provider);
        fromCityView = rootView.findViewById(R.id.tv_from_city);
        toCityView = rootView.findViewById(R.id.tv_to_city);
        dateView = rootView.findViewById(R.id.tv_date);
        fromTimeView = rootView.findViewById(R.id.tv_from_time);
        toTimeView = rootView.findViewById(R.id.tv_to_time);
        userNameView = rootView.findViewById(R.id.tv_name_user);
        phoneView = rootView.findViewById(R.id.tv_phone_user);
        dateNowView = rootView.findViewById(R.id.tv_date_now);
        timeNowView = rootView.findViewById(R.id.tv_time_now);
        selectedSeatsView = rootView.findViewById(R.id.tv_number_seat_select);
        ticketPriceView = rootView.findViewById(R.id.tv_price_tecket);
        totalPriceView = rootView.findViewById(R.id.tv_totle_price);
        totalAfterView = rootView.findViewById(R.id.tv_totle_price_after);
        copyButton = rootView.findViewById(R.id.bt_copy);
        returnIdView = rootView.findViewById(R.id.tv_Return_id);
        bookingDateView = rootView.findViewById(R.id.tv_date_book);
        bookingTimeView = rootView.findViewById(R.id.tv_time_book);
        bookingTypeView = rootView.findViewById(R.id.tv_type_book);
        transactionNumberView = rootView.findViewById(R.id.tv_num_trans);
        transactionAmountView = rootView.findViewById(R.id.tv_trans_amount);
        bookerNameView = rootView.findViewById(R.id.tv_name_booker);
        codeEdit = rootView.findViewById(R.id.et_code);
        activeCodeButton = rootView.findViewById(R.id.btn_active_code);
        seatRecycler = rootView.findViewById(R.id.recycler_seat);
        dataRecycler = rootView.findViewById(R.id.recycler_data);
        // The seat map is laid out three seats per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        infoRecycler = rootView.findViewById(R.id.recycler_info);
        infoRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        dataRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        imageSlider = rootView.findViewById(R.id.imageSlider);
        goBackButton = rootView.findViewById(R.id.go_back_list);
        sliderAdapter = new SliderAdapter(getActivity());
        imageSlider.setSliderAdapter(sliderAdapter);
        imageSlider.setIndicatorAnimation(IndicatorAnimations.FILL);
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(2);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        imageSlider.setScrollTimeInSec(3);
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();
        // Today's date as year-month-day. The month is shifted up by one from Calendar's
        // zero-based value, and no field is zero-padded.
        dateNowView.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        seatRecycler.setLayoutManager(gridLayoutManager);
        // Fixed size lets the RecyclerView skip relayout when seat images change.
        seatRecycler.setHasFixedSize(true);
    }
    @SuppressLint({"SetTextI18n", "CutPasteId"})
    private void setupClickListeners(String tripId, String bookingType) {
        // Prefills the booker's phone from preferences. Any non-empty stored phone counts as valid
        // without the prefix check the text watcher applies.
        phoneEdit.setText(PrefsHelper.preferences_slid.getString("Phone", ""));
        if (!PrefsHelper.preferences_slid.getString("Phone", "").isEmpty()) {
            phoneValid = true;
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count cannot change until trip detail is loaded, because setPassengerCount
                // needs TripPrice; without it, the press only requests the detail again.
                if (tripDetail.Data.size() > 0) {
                    int number = Integer.parseInt(passengerCountView.getText().toString());
                    if (number >= 0) {
                        minusButton.setEnabled(true);
                        // inc parses the current text and adds one, so "2" becomes 3 and the total
                        // is recalculated for three seats.
                        setPassengerCount("" + inc(passengerCountView.getText().toString()));
                    }
                } else {
                    GetDetailBusTrips(tripId);
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tripDetail.Data.size() > 0) {
                    int number = Integer.parseInt(passengerCountView.getText().toString());
                    // At 1 the button only disables itself without lowering the count, so the
                    // count never drops below 1 this way. From 2, a press gives 1 and the button
                    // stays enabled until the next press.
                    if (number == 1) {
                        minusButton.setEnabled(false);
                    } else {
                        setPassengerCount("" + dec(passengerCountView.getText().toString()));
                    }
                } else {
                    GetDetailBusTrips(tripId);
                }
            }
        });

        // The ticket delivery method defaults to "SMS" and is changed only by these taps; it is
        // sent as TicketSendMethod.
        smsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMethodValue = "SMS";
            }
        });
        whatsAppRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMethodValue = "WhatsApp";
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the booking reference shown on the finished ticket; copyButton2 below
                // copies the pending-payment reference.
                clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipData = ClipData.newPlainText("", returnIdView.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getContext(), "تم نسخ الرقم بنجاح", Toast.LENGTH_SHORT).show();
            }
        });
        copyButton2 = rootView.findViewById(R.id.bt_copy2);
        copyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipData = ClipData.newPlainText("", sadadIdView.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getContext(), "تم نسخ الرقم بنجاح", Toast.LENGTH_SHORT).show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket card is drawn to a bitmap, and the file name is the booking reference
                // under a tickets folder on external storage.
                Bitmap bitmap = AppUtils.screenShot(ticketCard);
                File file = AppUtils.takeScreenshot(getActivity(), ticketCard, Environment.getExternalStorageDirectory().getAbsolutePath() + "/go-yemen/tickets/" + returnIdView.getText().toString() + ".jpeg");
                AppUtils.shareImage(getActivity(), file, bitmap);
            }
        });
        snapshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = AppUtils.screenShot(ticketCard);
                File file = AppUtils.takeScreenshot(getActivity(), ticketCard, Environment.getExternalStorageDirectory().getAbsolutePath() + "/go-yemen/tickets/" + returnIdView.getText().toString() + ".jpeg");
                AppUtils.SavsImage(file, bitmap);
                Toast.makeText(getContext(), "تم حفظ التذكرة بنجاح في مجلد خاص بالتطبيق", Toast.LENGTH_SHORT).show();
            }
        });

        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the balance for a signed-in user; without one, the tap opens the login
                // screen.
                if (userSession.getUsers().size() > 0) {
                    Load_Balance(MainActivity.token, userSession.getUsers().get(0).id);
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        activeCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is stopped here, so no request is sent for it.
                if (codeEdit.getText().toString().isEmpty()) {
                    AppUtils.dialog(getActivity(), "رسالة", "عزيزي المستخدم حقل الكود مطلوب");
                    codeEdit.requestFocus();
                } else {
                    ExcutePromotionalTrip(codeEdit.getText().toString());
                }
            }
        });


        passengerCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before trip detail arrives, tapping the count requests it and empties the text.
                // The empty text then makes nextButton stop at its empty-count check.
                if (tripDetail.Data.size() > 0) {
                    passengerCountView.setFocusable(true);
                } else {
                    AppUtils.sh_load(getActivity());
                    GetDetailBusTrips(tripId);
                    passengerCountView.setText("");
                    AppUtils.hideLoading();
                    passengerCountView.setFocusable(false);
                }
            }
        });

        // Both "more" buttons open the same sheet; which one is visible depends on bookingType.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tripDetail.Data.size() > 0) {
                    showTripDetailsSheet();
                } else {
                    GetDetailBusTrips(tripId);
                }
            }
        });

        moreButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tripDetail.Data.size() > 0) {
                    showTripDetailsSheet();
                } else {
                    GetDetailBusTrips(tripId);
                }
            }
        });

        // Check phone number validity
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once at least two characters are typed, the flag is true only when the number
                // starts with 77, 71, 73 or 70. Below two characters the flag keeps its last
                // value.
                if (phoneEdit.length() >= 2) {
                    phoneValid = phoneEdit.getText().toString().substring(0, 2).equals("77") || phoneEdit.getText().toString().substring(0, 2).equals("71")
                            || phoneEdit.getText().toString().substring(0, 2).equals("73") || phoneEdit.getText().toString().substring(0, 2).equals("70");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Step 1 to step 2. In seat mode at least one seat must be held; in count mode the count
        // must be non-empty and not "0".
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookingType.equals("Yes")) {
                    int heldSeatCount = 0;
                    // bookedSeats is null until the seat map loads, which counts as no seats held.
                    if (bookedSeats != null && bookedSeats.length > 0) {
                        for (String seat : bookedSeats) {
                            if (seat != null) {
                                heldSeatCount++;
                            }
                        }
                    }
                    if (heldSeatCount > 0) {
                        stepFlipper.showNext();
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    } else {
                        AppUtils.dialog(getActivity(), "رسالة ", "عزيزي المستخدم حدد المقعد الذي تريده");
                    }

                } else {
                    if (passengerCountView.getText().toString().isEmpty()) {
                        AppUtils.dialog(getActivity(), "رسالة ", "عزيزي المستخدم أدخل عدد المقاعد التي تريدها");
                        passengerCountView.requestFocus();
                        return;
                    }
                    if (passengerCountView.getText().toString().equals("0")) {
                        AppUtils.dialog(getActivity(), "رسالة ", "عزيزي المستخدم أدخل عدد أكبر من ذلك");
                        passengerCountView.requestFocus();
                        return;
                    } else {
                        stepFlipper.showNext();
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }
            }
        });

        nextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppUtils.icCheckUser() returns false, the press opens the login screen
                // instead of the passenger step.
                if (AppUtils.icCheckUser()) {
                    // The compaction cursor is reset on each press, so a repeat press starts
                    // writing at index 0 again.
                    seatIndex = 0;
                    if (phoneEdit.getText().toString().isEmpty()) {
                        AppUtils.dialog(getActivity(), "رسالة", "عزيزي المستخدم حقل الجوال مطلوب!");
                        phoneEdit.requestFocus();
                        return;
                    } else if (phoneEdit.length() < 9) {
                        AppUtils.dialog(getActivity(), "رسالة", "عزيزي المستخدم الحقل أكبر من ذلك");
                        phoneEdit.requestFocus();
                        return;
                    } else if (!phoneValid) {
                        AppUtils.dialog(getActivity(), "رسالة", "عزيزي المستخدم هذا الرقم غير مدعوم");
                        phoneEdit.requestFocus();
                        return;
                    } else {
                        // The balance is refreshed on entering the passenger step, so the later
                        // payment checks use a current walletBalance.
                        if (userSession.getUsers().size() > 0) {
                            Load_Balance(MainActivity.token, userSession.getUsers().get(0).id);
                        }
                        stepFlipper.showNext();
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        dataRecycler.setAdapter(null);
                        // The rows are rebuilt from scratch on every press; data typed in an
                        // earlier visit is discarded.
                        passengerList.Data.clear();
                        if (bookingType.equals("Yes")) {
                            // Held seats are packed to the front, in position order. For example,
                            // bookedSeats [null, "12", null, "15"] with a count of 2 gives
                            // heldSeats ["12", "15"], so the passenger rows carry seat ids "12"
                            // and "15". The count comes from seatCountView, which recount keeps
                            // equal to the number of held seats.
                            int seatCount = Integer.parseInt(seatCountView.getText().toString());
                            String[] heldSeats = new String[seatCount];
                            for (int i = 0; i < bookedSeats.length; i++) {
                                if (bookedSeats[i] != null) {
                                    heldSeats[seatIndex] = bookedSeats[i];
                                    seatIndex++;
                                }
                            }
                            for (int k = 1, j = 0; j < seatCount; j++, k++) {
                                String seatId = heldSeats[j];
                                passengerList.Data.add(k - 1, new PassengerListResponse.PassengerInfo(seatId, "", "", "", "", "", ""));
                            }
                        } else {
                            // In count mode there are no real seats, so the rows are numbered "1"
                            // to n as their ids.
                            for (int i = 1; i <= Integer.parseInt(passengerCountView.getText().toString()); i++) {
                                passengerList.Data.add(i - 1, new PassengerListResponse.PassengerInfo("" + i, "", "", "", "", "", ""));
                            }
                        }
                        // nextButton3 later reads the name, number, date, age and type from these
                        // same PassengerInfo objects.
                        passengerAdapter = new SeatAdapter(getContext(), passengerList.Data);
                        dataRecycler.setAdapter(passengerAdapter);
                    }
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        nextButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two passengers aged "30" and "7" give "30,7,", with a trailing comma, and that
                // text is sent as AgeList.
                ageList = "";
                for (int i = 0; i < passengerList.Data.size(); i++) {
                    ageList += passengerList.Data.get(i).age + ",";
                }
                String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                timeNowView.setText(time);
                phoneView.setText(phoneEdit.getText());
                selectedSeatsView.setText("" + passengerList.Data.size());
                boolean dataFilled = true;
                // A single row with an empty name, number, date, age or type blocks the step; the
                // gender field is not checked here.
                for (PassengerListResponse.PassengerInfo passenger : passengerList.Data) {
                    if (passenger.name.isEmpty() || passenger.number.isEmpty()
                            || passenger.date.isEmpty() || passenger.age.isEmpty() || passenger.type.isEmpty()) {
                        dataFilled = false;
                        break;
                    }
                }
                if (!dataFilled) {
                    AppUtils.dialog(getActivity(), "رسالة", "عزيزي المستخدم تأكد من صحة بيانات الركاب 'جميع الحقول مطلوبة' ");
                    return;
                }
                // Trimmed names are compared only when there is more than one passenger.
                namesUnique = true;
                if (passengerList.Data.size() > 1) {
                    // Compare each passenger's name with the next one, wrapping back at the end
                    int compareIndex = 1;
                    // Each passenger is compared only with the next one, and the last is compared
                    // with the one before it. With three passengers the pairs are (0,1), (1,2) and
                    // (2,1), and any equal pair sets namesUnique to false.
                    for (int y = 0; y < passengerList.Data.size(); y++) {
                        if (compareIndex == passengerList.Data.size()) {
                            compareIndex = y - 1;
                        }
                        namesUnique &= !passengerList.Data.get(y).name.trim().equals(passengerList.Data.get(compareIndex).name.trim());
                        compareIndex++;
                    }
                }
                // The price request is sent 600 ms later. It reads the first signed-in user and
                // trip detail, so both must be present by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (namesUnique) {
                            PriceSeatStaionAge(tripDetail.Data.get(0).station_id, ageList, userSession.getUsers().get(0).id);
                        } else {
                            AppUtils.dialog(getActivity(), "رسالة", "عزيزي المستخدم لا يجب ان يكون هناك اسمين متطابقين ");
                        }
                    }
                }, 600);
            }
        });

        nextButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final step. Agents first need server approval for this provider; other users go
                // straight to the balance check.
                if (!AppUtils.icCheckUser()) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // userType is set only when a user is signed in at onStart, so this line
                    // relies on that having happened.
                    if (userType.equals("Agent")) {
                        CheckAgentAccessProvider(providerId,userSession.getUsers().get(0).id);
                    }else{

                        if (paymentRequired.equals("Yes")) {
                            // The balance is compared with the discounted total as shown on
                            // screen. For example, a balance of 900.0 against "900.0" passes, and
                            // against "950.0" shows the low-balance message.
                            if (walletBalance >= Double.parseDouble(totalAfterView.getText().toString())) {
                                confirmBooking();
                            } else {
                                AppUtils.dialog(getActivity(), "رسالة التحقق من الرصيد", "عفواً عزيزي العميل رصيدك غير كافٍ");
                            }
                        } else {
                            confirmBooking();
                        }
                    }
                }
            }
        });


        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain step back; this step has no passenger data to lose.
                stepFlipper.showPrevious();
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        previousButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the passenger step discards the rows, so the user is asked first
                // whenever any exist.
                if (passengerList.Data.size() > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
                    alert.setTitle("تنبيه حذف البيانات");
                    alert.setMessage("عزيزي المستخدم لقد ادخلت بيانات المسافرين ," +
                            " سيتم حذف البيانات هل تود المتابعة فعلاً؟");
                    alert.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stepFlipper.showPrevious();
                            passengerList.Data.clear();
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    alert.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                } else {
                    stepFlipper.showPrevious();
                    passengerList.Data.clear();
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        previousButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stepFlipper.showPrevious();
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // Releases every held seat with a fire-and-forget cancel request, then leaves through
        // goBackOrConfirm. The finally block makes sure navigation happens even if a release
        // throws.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookingType.equals("Yes")) {
                    try {
                        if (bookedSeats != null) {
                            for (String seatId : bookedSeats) {
                                if (seatId != null) {
                                    CancelCheckSeatBookedList(tripActionId, seatId, null);
                                    // CancelCheckSeatBookedList shows a loader that its callback
                                    // does not hide, so it is hidden right after each call.
                                    AppUtils.hideLoading();
                                }
                            }
                        }
                    } finally {
                        goBackOrConfirm();
                    }
                } else {
                    goBackOrConfirm();
                }
            }
        });
        // The seat map loads after 1900 ms, once per view, so a restart keeps the map and its held
        // seats. The progress bar stays visible until the seats are shown.
        if (bookingType.equals("Yes")) {
            progressBar.setVisibility(seatRecycler.getAdapter() == null ? View.VISIBLE : View.GONE);
            numberLayout.setVisibility(View.GONE);
            seatsLayout.setVisibility(View.VISIBLE);
            // The hint is shown only while the preference stored under that key is still 0.
            if (PrefsHelper.preferences_slid.getInt("3", 0) == 0) {
                AppUtils.tooltips(getActivity(), moreButton2, "لمزيد من التفاصيل", "للمزيد حول هذه الرحلة انقر فوق المزيد", 3);
            }
            if (seatRecycler.getAdapter() == null) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getSeat(tripActionId);
                    }
                }, 1900);
            }
        } else {
            seatsLayout.setVisibility(View.GONE);
            numberLayout.setVisibility(View.VISIBLE);
            if (PrefsHelper.preferences_slid.getInt("3", 0) == 0) {
                AppUtils.tooltips(getActivity(), moreButton, "لمزيد من التفاصيل", "للمزيد حول هذه الرحلة انقر فوق المزيد", 3);
            }
        }
        // After 5000 ms the offer-code box is shown or hidden according to the app option
        // ActiveOfferCode.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (MainActivity.options.ActiveOfferCode.equals("Yes")) {
                    activeCodeLayout.setVisibility(View.VISIBLE);
                } else {
                    activeCodeLayout.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }
    // Confirm booking
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void confirmBooking() {
        new DateHelper();
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("تنبيه");
        alert.setMessage("عزيزي المستخدم هل تريد تأكيد الحجز؟");
        alert.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each passenger object is turned into a JSON string before it goes into the
                // array, so seatDataArray.toString() yields an array of quoted, escaped strings, not
                // nested objects. One seat gives ["{\"Seat_Id\":\"12\",...}"], and that text is
                // what BookingBus sends as ListSeatData.
                JSONArray seatDataArray = new JSONArray();
                // One JSON entry per passenger row, in list order; its Seat_Id is the row id,
                // which is a real seat id in seat mode and the row number in count mode.
                for (int i = 0; i < passengerList.Data.size(); i++) {
                    JsonObject seat = new JsonObject();
                    seat.addProperty("Seat_Id", passengerList.Data.get(i).id);
                    seat.addProperty("PassengerCard", passengerList.Data.get(i).number);
                    // The gender text is compared with one fixed value; a match is sent as "Male"
                    // and anything else, including an empty value, as "Female".
                    if (passengerList.Data.get(i).gander.equals("ذكر")) {
                        seat.addProperty("GenederPassenger", "Male");
                    } else
                        seat.addProperty("GenederPassenger", "Female");
                    seat.addProperty("PassengerName", passengerList.Data.get(i).name);
                    seat.addProperty("PirththDate", passengerList.Data.get(i).date);
                    seat.addProperty("Age", passengerList.Data.get(i).age);
                    // The card type is compared with two string resources; any other value,
                    // including an empty one, is sent as "FamilyCard".
                    if (passengerList.Data.get(i).type.equals(getContext().getString(R.string.nameCard)))
                        seat.addProperty("PassngerCardType", "IDCard");
                    else if (passengerList.Data.get(i).type.equals(getContext().getString(R.string.PassPort)))
                        seat.addProperty("PassngerCardType", "PassPort");
                    else seat.addProperty("PassngerCardType", "FamilyCard");
                    seatDataArray.put(seat.toString());
                }
                String listSeatData = seatDataArray.toString();
                String payment;
                // The payment rule is read again from the options by user type rather than taken
                // from paymentRequired, so both come from the same settings.
                if (userType.equals("Agent")) {
                    payment = MainActivity.options.PaymentRequirAgentRegular;
                } else {
                    payment = MainActivity.options.PaymentRequirCustomerRegular;
                }
                if (payment.equals("Yes")) {
                    if (walletBalance >= Double.parseDouble(totalAfterView.getText().toString())) {
                        // OfferCode and DiscountAmount are sent empty. TotalAmount is the
                        // on-screen total after any discount, and the phone comes from the ticket
                        // view set in nextButton3.
                        BookingBus(listSeatData, "" + passengerList.Data.size(),
                                userSession.getUsers().get(0).id, tripId, tripDetail.Data.get(0).station_id, tripActionId,
                                totalAfterView.getText().toString(), "", "",
                                phoneView.getText().toString(), sendMethodValue);
                    } else {
                        AppUtils.dialog(getActivity(), "رسالة", "عذراً عزيزي المستخدم رصيدك غير كافي");
                    }
                } else {
                    BookingBus(listSeatData, "" + passengerList.Data.size(),
                            userSession.getUsers().get(0).id, tripId, tripDetail.Data.get(0).station_id, tripActionId,
                            totalAfterView.getText().toString(), "", "",
                            phoneView.getText().toString(), sendMethodValue);
                }
            }
        });
        alert.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Hides any loader still showing when the user declines.
                AppUtils.hideLoading();
            }
        });
        alert.show();
    }

    // Load_Balance
    public void Load_Balance(String Token, long id) {
        // Without a connection, the method opens the empty-state screen and sends nothing.
        if (!new NetworkChecker(getContext()).isConnected()) {
            getContext().startActivity(new Intent(getContext(), EmptyActivity.class));

        } else {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("RouteOpration", "WalletListUser");
                map.put("IMEI", AppUtils.getDeviceID(getContext()));
                map.put("Token", Token);
                map.put("User_id", id);
                ApiClient.getApiService().getWalletListUser(map)
                        .enqueue(new Callback<WalletNetworkResponse.WalletListUserResponse>() {
                            @Override
                            public void onResponse(Call<WalletNetworkResponse.WalletListUserResponse> call, Response<WalletNetworkResponse.WalletListUserResponse> response) {
                                if (response.isSuccessful()) {
                                    walletResponse = response.body();
                                    // Any Status other than "1" is passed to
                                    // AppUtils.isCheckResponse with the response's Action and
                                    // Message.
                                    if (walletResponse.Status.equals("1")) {
                                        // In multi-wallet mode the first wallet's balance is shown
                                        // and used until the user picks another; the spinner lists
                                        // at most two wallet numbers.
                                        if (MainActivity.options.ActivationMultiWallet.equals("Yes")) {
                                            walletSpinner.setVisibility(View.VISIBLE);
                                            balanceView.setText("" + walletResponse.DataWallet.get(0).WalletBalance);
                                            walletBalance = walletResponse.DataWallet.get(0).WalletBalance;
                                            List<String> spinnerArray = new ArrayList<String>();
                                            spinnerArray.add(walletResponse.DataWallet.get(0).WalletNumber);
                                            if (walletResponse.DataWallet.size() > 1) spinnerArray.add(walletResponse.DataWallet.get(1).WalletNumber);
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                                            walletSpinner.setAdapter(adapter);
                                            walletSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @SuppressLint("SetTextI18n")
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    // Position 0 maps to the first wallet and any other
                                                    // position to the second, matching the at-most-two
                                                    // entries added above.
                                                    if (position == 0) {
                                                        balanceView.setText("" + walletResponse.DataWallet.get(0).WalletBalance);
                                                        walletBalance = walletResponse.DataWallet.get(0).WalletBalance;
                                                    } else {
                                                        balanceView.setText("" + walletResponse.DataWallet.get(1).WalletBalance);
                                                        walletBalance = walletResponse.DataWallet.get(1).WalletBalance;
                                                    }
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {
                                                }
                                            });
                                        } else {
                                            // In single-wallet mode the balance comes from
                                            // DataWalletSingle and the spinner is hidden.
                                            balanceView.setText("" + walletResponse.DataWalletSingle.WalletBalance);
                                            walletSpinner.setVisibility(View.GONE);
                                            walletBalance = walletResponse.DataWalletSingle.WalletBalance;
                                        }
                                    } else {
                                        AppUtils.isCheckResponse(response, getContext(), "" + walletResponse.Action, "" + walletResponse.Message, 0);
                                        call.cancel();
                                    }
                                } else {
                                    AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                    call.cancel();
                                }
                            }

                            @Override
                            public void onFailure(Call<WalletNetworkResponse.WalletListUserResponse> call, Throwable t) {
                            }
                        });
            } catch (Exception ex) {
            }
        }
    }
        //CreateRating
    public void CreateRating(String Provider_id, String Trip_id, long User_id, String RatingScore, String RatingContent) {
        // Sends the rating with RatingGroup "TripBus" and target type "Provider"; the response is
        // stored and logged, and nothing on screen changes.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "CreateRating");
            map.put("provider_id", Provider_id);
            map.put("User_id", User_id);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("RatingToUsertype", "Provider");
            map.put("RatingScore", RatingScore);
            map.put("RatingContent", RatingContent);
            map.put("RatingGroup", "TripBus");
            map.put("Token", MainActivity.token);
            map.put("Trip_id", Trip_id);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            if (response.isSuccessful()) {
                                SeatBookingFragment.response = response.body();
                                Log.e("", "" + response.body());
                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }
                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        }
                    });
        } catch (Exception ex) {
        }
    }
        //PriceSeatStaionAge
    public void PriceSeatStaionAge(String station_id, String AgeList, long User_id) {
        // Asks the server to price the trip from the station and the passengers' ages. On success
        // it moves to the review step; the loader stays up until the callback.
        try {
            AppUtils.sh_load(getActivity());
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "PriceSeatStaionAge");
            map.put("station_id", station_id);
            map.put("AgeList", AgeList);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            map.put("User_id", User_id);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            // The loader is hidden first, so it is gone on every response path.
                            AppUtils.hideLoading();
                            if (response.isSuccessful()) {
                                SeatBookingFragment.response = response.body();
                                Log.e("", "" + response.body());
                                if (SeatBookingFragment.response.Status.equals("1")) {
                                    // Kept for BookingBus, which sends it as TransactionID.
                                    transactionId = SeatBookingFragment.response.Transaction_id;
                                    totalPriceView.setText(SeatBookingFragment.response.TotalPrice);
                                    // Both totals start equal; a later promotion code rewrites
                                    // only the after-discount total.
                                    totalAfterView.setText(SeatBookingFragment.response.TotalPrice);
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                                    stepFlipper.showNext();
                                    // The review list is built from the same passenger rows the
                                    // user filled in.
                                    infoAdapter = new PersonAdapter(getActivity(), passengerList.Data);
                                    infoRecycler.setAdapter(infoAdapter);
                                } else {
                                    AppUtils.dialog(getActivity(), "رسالة", SeatBookingFragment.response.Message);
                                }
                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }
                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                            AppUtils.hideLoading();
                            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                            alert.setTitle("رسالة");
                            alert.setMessage("عزيزي المستخدم حدث خطأ غير مقصود يرجى المحاولة مرة اخرى");
                            alert.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry re-runs nextButton3 in full, including the field and
                                    // name checks, before the price request is sent again.
                                    nextButton3.performClick();
                                }
                            });

                            alert.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            });
                            alert.show();
                        }
                    });
        } catch (Exception ex) {
            // If building the request throws, the loader shown above is hidden.
            AppUtils.hideLoading();
        }
    }
        //ExcutePromotionalTrip
    public void ExcutePromotionalTrip(String OfferCode) {
        // Validates an offer code. On success the discount percentage from the response is applied
        // to the quoted total.
        try {
            AppUtils.sh_load(getActivity());
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "ExcutePromotionalTrip");
            map.put("OfferCode", OfferCode);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            AppUtils.hideLoading();
                            if (response.isSuccessful()) {
                                SeatBookingFragment.response = response.body();
                                if (SeatBookingFragment.response.Status.equals("1")) {
                                    double discount = Double.parseDouble(SeatBookingFragment.response.Discount);
                                    // The discount is always applied to the original total, so
                                    // codes do not compound. For example, a total of 1000 with
                                    // Discount "10" shows "900.0", and a later code of "20" shows
                                    // "800.0", not 720.
                                    totalAfterView.setText("" + (Double.parseDouble(totalPriceView.getText().toString()) - ((Double.parseDouble(totalPriceView.getText().toString()) * discount) / 100)));
                                } else {
                                    AppUtils.dialog(getActivity(), "رسالة", SeatBookingFragment.response.Message);
                                }
                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }
                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                            // A network failure hides the loader and leaves the screen through
                            // goBackOrConfirm.
                            AppUtils.hideLoading();
                            goBackOrConfirm();
                        }
                    });

        } catch (Exception ex) {
            goBackOrConfirm();
        }
    }
        //CancelCheckSeatBookedList
    public void CancelCheckSeatBookedList(String tripaction_id, String Seat_id, Runnable answered) {
        // Asks the server to release one held seat. The result is stored in seatStatus: 1 when
        // Status is "1" and 0 otherwise, and answered runs afterwards.
        try {
            AppUtils.sh_load(getActivity());
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "CancelCheckSeatBookedList");
            map.put("Seat_id", Seat_id);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            map.put("tripaction_id", tripaction_id);
            // User_id comes from MainActivity.id here, not from the UserInfo session used by the
            // booking and balance requests.
            map.put("User_id", MainActivity.id);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            if (response.isSuccessful()) {
                                SeatBookingFragment.response = response.body();
                                if (SeatBookingFragment.response.Status.equals("1")) {
                                    seatStatus = 1;
                                } else {
                                    seatStatus = 0;
                                }
                                // answered may be null, as in the back button and onDestroy, where
                                // the release is sent and its answer is not used.
                                if (answered != null) {
                                    answered.run();
                                }
                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }
                        }
                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        }
                    });
        } catch (Exception ex) {
        }
    }
    //CheckSeatBookedList
    public void CheckSeatBookedList(String tripaction_id, String Seat_id, Runnable answered) {
        // Asks the server to hold one seat for this user. Status "0" means the seat is already
        // taken and gives seatStatus 0; any other Status gives 1.
        try {
            AppUtils.sh_load(getActivity());
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "CheckSeatBookedList");
            map.put("Seat_id", Seat_id);
            map.put("tripaction_id", tripaction_id);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            map.put("User_id", MainActivity.id);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            if (response.isSuccessful()) {

                                SeatBookingFragment.response = response.body();
                                Log.e("", "" + response.body());
                                if (SeatBookingFragment.response.Status.equals("0")) {
                                    seatStatus = 0;
                                } else {
                                    seatStatus = 1;
                                }
                                // answered is run without a null check, so every caller must pass
                                // a runnable.
                                answered.run();

                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }

                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                            // A failed hold request, or an exception while building it, makes the
                            // user leave the screen through goBackOrConfirm.
                            goBackOrConfirm();
                        }
                    });
        } catch (Exception ex) {
            goBackOrConfirm();
        }
    }
    //CanceledSeatBookedListTimeOut
    public void CanceledSeatBookedListTimeOut(String SeatBookedList, String tripaction_id) {
        // Releases a batch of seats given as a comma-separated list such as "12,15,". Only Status
        // "1" moves the user off the screen.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "CanceledSeatBookedListTimeOut");
            map.put("SeatBookedList", SeatBookedList);
            map.put("tripaction_id", tripaction_id);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            if (response.isSuccessful()) {
                                SeatBookingFragment.response = response.body();
                                Log.e("", "" + response.body());
                                if (SeatBookingFragment.response.Status.equals("1")) {
                                    goBackOrConfirm();
                                }

                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }

                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        }
                    });
        } catch (Exception ex) {
        }
    }
        //BookingBus
    public void BookingBus(String ListSeatData, String TotalPassenger, long User_id, String Tripid, String station_id, String tripaction_id,
                           String TotalAmount, String OfferCode, String DiscountAmount, String MobileBooker, String TicketSendMethod) {
        // Sends the booking. Status "1" with Action "SuccesfullyBooking" shows the finished
        // ticket. Status "1" with "TassdeedBooking" shows a pending reference with a payment
        // countdown. Status "0" with "CompleteProfile" sends the user to registration.
        try {
            AppUtils.sh_load(getActivity());
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "BookingBus");
            map.put("TotalPassenger", TotalPassenger);
            map.put("ListSeatData", ListSeatData);
            map.put("User_id", User_id);
            map.put("Tripid", Tripid);
            map.put("station_id", station_id);
            map.put("tripaction_id", tripaction_id);
            map.put("TotalAmount", TotalAmount);
            map.put("OfferCode", OfferCode);
            map.put("DiscountAmount", DiscountAmount);
            map.put("MobileBooker", MobileBooker);
            map.put("TicketSendMethod", TicketSendMethod);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            // This is null if the price step never succeeded, since transactionId is set only
            // there.
            map.put("TransactionID", transactionId);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {

                            AppUtils.hideLoading();
                            if (response.isSuccessful()) {
                                SeatBookingFragment.response = response.body();
                                Log.e("", "" + response.body());
                                if (SeatBookingFragment.response.Status.equals("1")) {
                                    if (SeatBookingFragment.response.Action.equals("SuccesfullyBooking")) {
                                        // The two ticket layouts are exclusive: the finished
                                        // booking shows the first, and a pending booking the
                                        // second.
                                        ticketDetailsLayout.setVisibility(View.VISIBLE);
                                        ticketDetails2Layout.setVisibility(View.GONE);
                                        returnIdView.setText(SeatBookingFragment.response.Return_id);
                                        bookingDateView.setText(SeatBookingFragment.response.BookingDate);
                                        bookingTimeView.setText(SeatBookingFragment.response.BookingTime);
                                        bookingTypeView.setText(SeatBookingFragment.response.TypeBooking);
                                        transactionNumberView.setText(SeatBookingFragment.response.Transaction_id);
                                        transactionAmountView.setText(SeatBookingFragment.response.BookingAmount);
                                        bookerNameView.setText(SeatBookingFragment.response.BookingName);
                                        sadadButton.setVisibility(View.GONE);
                                        goBackButton.setText("الذهاب لتذاكري");
                                        // After a finished booking, the go-back button opens the
                                        // user's tickets through MainActivity instead of returning
                                        // to the list.
                                        goBackButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((MainActivity) getActivity()).go_book(v);
                                            }
                                        });

                                        if (PrefsHelper.preferences_slid.getInt("47", 0) == 0) {
                                            AppUtils.tooltips(getActivity(), copyButton, "زر النسخ", "انسخ هذه الرقم وتوجه لشاشة التسديد او ارسله لوكيل ليسدد لك الحق قبل انتهاء الوقت", 47);
                                        }
                                    } else if (SeatBookingFragment.response.Action.equals("TassdeedBooking")) {
                                        ticketDetailsLayout.setVisibility(View.GONE);
                                        ticketDetails2Layout.setVisibility(View.VISIBLE);
                                        messageView.setText(SeatBookingFragment.response.Message);
                                        sadadIdView.setText(SeatBookingFragment.response.Return_id);
                                        // Captured in a local, so the cancel dialog and the timer
                                        // both send this booking's reference.
                                        final String orderKey = SeatBookingFragment.response.Return_id;
                                        sadadButton.setVisibility(View.VISIBLE);
                                        goBackButton.setText("الذهاب لحجوزاتي");
                                        goBackButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                nextFragment = BookingFragment.newInstance();
                                                transaction = getFragmentManager().beginTransaction();
                                                transaction.replace(R.id.fram, nextFragment, "booking").addToBackStack("566");
                                                transaction.commit();
                                            }
                                        });

                                        if (PrefsHelper.preferences_slid.getInt("47", 0) == 0) {
                                            AppUtils.tooltips(getActivity(), copyButton2, "زر النسخ", "انسخ هذه الرقم وتوجه لشاشة التسديد او ارسله لوكيل ليسدد لك الحق قبل انتهاء الوقت", 47);
                                        }
                                        // The cancel button expires the order at once, stops the
                                        // countdown, and leaves the screen.
                                        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                                                alert.setTitle("تنبيه");
                                                alert.setMessage("هل تريد تأكيد عملية إلغاء الحجز؟");
                                                alert.setPositiveButton("متابعة", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // A manual cancel sends TypeOpration "Dirct", and
                                                        // timer expiry sends an empty value. Both send the
                                                        // order key of this booking.
                                                        ExpiredOrder(orderKey, userSession.getUsers().get(0).id, true);
                                                        countDownTimer.cancel();
                                                        goBackOrConfirm();
                                                    }
                                                });
                                                alert.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.dismiss();

                                                    }
                                                });
                                                alert.show();

                                            }
                                        });

                                        // The timer length is TimeTassdeed minutes in
                                        // milliseconds, ticking each second. For example, "30"
                                        // gives 1,800,000 ms.
                                        countDownTimer = new CountDownTimer(Integer.parseInt(MainActivity.options.TimeTassdeed) * 60000, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                // Hours, minutes and seconds, each taken modulo 60.
                                                // With 1,799,000 ms left, this shows "00:29:59".
                                                timerView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 60,
                                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));

                                            }

                                            public void onFinish() {
                                                // When the time runs out, the order is expired with
                                                // TypeOpration left empty.
                                                ExpiredOrder(orderKey, userSession.getUsers().get(0).id, false);
                                            }
                                        }.start();
                                    }
                                    // The step advances on any Status "1" answer, whichever Action
                                    // it carries.
                                    stepFlipper.showNext();
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                                    // Clearing the rows lets a later goBackOrConfirm navigate
                                    // without asking.
                                    passengerList.Data.clear();

                                } else if (SeatBookingFragment.response.Status.equals("0")) {
                                    if (SeatBookingFragment.response.Action.equals("CompleteProfile")) {
                                        startActivity(new Intent(getActivity(), RegisterActivity.class));
                                        // Registration is opened and the step value 2 is saved in
                                        // preferences.
                                        PrefsHelper.Save_Step(2);
                                    } else {
                                        AppUtils.dialog(getActivity(), "رسالة", SeatBookingFragment.response.Message);
                                    }
                                }
                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }

                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                            AppUtils.hideLoading();
                        }
                    });


        } catch (Exception ex) {
            AppUtils.hideLoading();
        }
    }
    //Expired_Order
    public void ExpiredOrder(String OrderKey, long User_id, boolean ActionType) {
        // Expires a booking by its order key. ActionType true sends TypeOpration "Dirct" and false
        // sends an empty value.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "ExpiredOrder");
            map.put("OrderKey", OrderKey);
            map.put("Token", MainActivity.token);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("User_id", User_id);
            if (ActionType == true) {
                map.put("TypeOpration", "Dirct");
            } else {
                map.put("TypeOpration", "");
            }
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            if (response.isSuccessful()) {
                                // The result is stored in the shared static response; no view is
                                // updated.
                                SeatBookingFragment.response = response.body();
                                SeatBookingFragment.response.Status.equals("1");
                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }

                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        }
                    });

        } catch (Exception ex) {
        }
    }
        //cancel_seat
    public void cancel_seat(boolean LoadSeat) {
        // Arms a one-time release of every still-held seat after TimeSelectSeat minutes.
        // eventClick passes true only on the first tap.
        if (LoadSeat == true) {
            // Minutes to milliseconds as a long. For example, "5" gives 300,000 ms.
            long timInterval = Integer.parseInt(MainActivity.options.TimeSelectSeat) * 60000L;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bookingType.equals("Yes")) {
                        // The batch is whatever bookedSeats holds when the timer fires, not what
                        // was held when it was armed.
                        for (int i = 0; i < bookedSeats.length; i++) {
                            if (bookedSeats[i] != null) {
                                selectedSeatIds += bookedSeats[i] + ",";
                            }
                        }
                        CanceledSeatBookedListTimeOut(selectedSeatIds, tripActionId);
                    }
                }
            }, timInterval);
        }
    }
        //eventClick
    public void eventClick(View view, long id, int pos) {
        // A tap clears the passenger rows, so nextButton2 rebuilds them from the seats held at
        // that time.
        passengerList.Data.clear();
        // Without a connection, no hold or release is sent and the empty-state screen opens.
        if (!new NetworkChecker(getActivity()).isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else {
            // Runs 2200 ms after the tap and again when the seat's own check or release answers.
            final Runnable recount = new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    selectedTotal = 0;
                    AppUtils.hideLoading();
                    for (String bookedSeat : bookedSeats) {
                        if (bookedSeat != null) {
                            selectedTotal++;
                        }
                    }
                    seatCountView.setText("" + selectedTotal);
                    // This needs trip detail to be loaded. The seat tap path fetches it when it is
                    // missing, and until it has arrived no seat is held, so the total is left.
                    if (tripDetail.Data.size() > 0) {
                        totalView.setText("" + selectedTotal * Double.parseDouble(tripDetail.Data.get(0).TripPrice));
                    }
                }
            };
            // cancel_seat runs before the detail check, so the timed release is armed on the first
            // tap even while trip detail is missing.
            cancel_seat(firstSeatLoad);
            firstSeatLoad = false;
            if (tripDetail.Data.size() > 0) {
                if (view instanceof ImageView) {
                    final ImageView seatView = (ImageView) view;
                    // An unselected seat is asked to be held, and a selected seat is asked to be
                    // released.
                    if (!seatView.isSelected()) {
                        // Runs when this seat's check answers, so seatStatus is that answer.
                        CheckSeatBookedList(tripActionId, "" + id, new Runnable() {
                            @Override
                            public void run() {
                                if (seatStatus == 1) {
                                    seatView.setImageDrawable(getActivity().getDrawable(R.drawable.ic_seat_green));
                                    // pos is the adapter position passed from getSeat, so it stays
                                    // within bookedSeats, which was sized to the seat list.
                                    bookedSeats[pos] = "" + id;
                                    selectedCount++;
                                    recount.run();
                                } else {
                                    seatView.setImageDrawable(getActivity().getDrawable(R.drawable.ic_seat));
                                    // A seat the server reports as taken is shown with the taken
                                    // image and disabled, so it cannot be tapped again.
                                    seatView.setEnabled(false);
                                    AppUtils.dialog(getActivity(), "رسالة ", "المعذرة عزيزي المستخدم تم حجز هذه المقعد مسبقاًإختر مقعد آخر");
                                }
                            }
                        });

                    } else {
                        CancelCheckSeatBookedList(tripActionId, "" + id, new Runnable() {
                            @Override
                            public void run() {
                                if (seatStatus == 1) {
                                    seatView.setImageDrawable(getActivity().getDrawable(R.drawable.ic_seat_gray));
                                    bookedSeats[pos] = null;
                                    selectedCount--;
                                    recount.run();
                                } else {
                                    // A refused release keeps the seat shown as held; its
                                    // bookedSeats entry is left unchanged.
                                    seatView.setImageDrawable(getActivity().getDrawable(R.drawable.ic_seat_green));
                                    AppUtils.dialog(getActivity(), "رسالة ", "المعذرة عزيزي المستخدم تم تم رفض إلغاء هذا المقعد حاول مرة إخرى");
                                }
                            }
                        });
                    }
                    // The toggle happens before the server answers, so a second tap before the
                    // answer takes the opposite branch. The image and bookedSeats follow each
                    // request's own answer.
                    seatView.setSelected(!seatView.isSelected());
                }
            } else {
                // Without trip detail, the tap holds nothing and only requests the detail again.
                GetDetailBusTrips(tripId);
            }

            // The recount also runs 2200 ms after the tap, so the count is refreshed even when the
            // server never answers.
            new Handler().postDelayed(recount, 2200);
        }
    }
        // Loading seats
    public void getSeat(String tripaction_id) {
        // Loads the seat map once for this trip. A successful, non-empty answer creates
        // bookedSeats and the adapter and hides the progress bar; a failure leaves the screen.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "LoadSeat");
            map.put("tripaction_id", tripaction_id);
            map.put("Token", MainActivity.token);
            map.put("User_id", MainActivity.id);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            ApiClient.getApiService().getSeat(map)
                    .enqueue(new Callback<SeatListResponse>() {
                        @Override
                        public void onResponse(Call<SeatListResponse> call, Response<SeatListResponse> response) {

                            if (response.isSuccessful()) {
                                seatResponse = response.body();
                                if (seatResponse.Status.equals("1")) {
                                    if (seatResponse.Data.size() > 0) {

                                        // A new, all-null array with one slot per returned seat;
                                        // any earlier holds are no longer tracked here.
                                        bookedSeats = new String[seatResponse.Data.size()];
                                        seatAdapter = new SeatAdapter2(getActivity(), seatResponse.Data);
                                        seatAdapter.setOnItemClickListener(new SeatAdapter2.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, SeatListResponse.SeatItem item, int position) {
                                                // An agent whose wallet balance is below 100 cannot
                                                // select seats; other users go straight to
                                                // eventClick. item.v is passed through unchanged as
                                                // eventClick's id.
                                                if (userSession.getUsers().get(0).type.equals("Agent")) {
                                                    if (walletBalance<100) {
                                                        AppUtils.dialog(getActivity(), "رسالة", "رصيدك غير كافي يرجى إعادة شحن حسابك لتتمكن من إتمام الحجز");
                                                    } else {
                                                        eventClick(view, item.v, position);
                                                    }
                                                } else {
                                                    eventClick(view, item.v, position);
                                                }
                                            }
                                        });
                                        Log.e("", gson.toJson(seatResponse.Data));
                                        // Attaching the adapter also marks the map as loaded,
                                        // since setupClickListeners checks
                                        // seatRecycler.getAdapter() before scheduling another
                                        // load.
                                        seatRecycler.setAdapter(seatAdapter);
                                        seatAdapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }

                        }

                        @Override
                        public void onFailure(Call<SeatListResponse> call, Throwable t) {
                            goBackOrConfirm();
                        }
                    });
        } catch (Exception e) {
           goBackOrConfirm();

        }
    }
        //GetDetailBusTrips
    public  void GetDetailBusTrips(String tripid) {
        // Fetches trip detail and fills the header, price, times and image slider. Each failed or
        // refused answer clicks the back button, which releases held seats and leaves the screen.
        if (!new NetworkChecker(getActivity()).isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("RouteOpration", "GetDetailBusTrips");
                map.put("Tripid", tripid);
                map.put("IMEI", AppUtils.getDeviceID(getContext()));
                map.put("Token", MainActivity.token);
                map.put("User_id", MainActivity.id);
                Call<BusTripDetailResponse> detailCall = ApiClient.getApiService().getGetDetailBusTrips(map);
                // The session token is kept out of the log
                Map<String, Object> logMap = new HashMap<>(map);
                logMap.remove("Token");
                Log.e("", gson.toJson(logMap));
                detailCall.enqueue(new Callback<BusTripDetailResponse>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(Call<BusTripDetailResponse> call, Response<BusTripDetailResponse> response) {
                        if (response.isSuccessful()) {
                            // A success closes the error sheet that a previous failure may have
                            // opened.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            tripDetail = response.body();
                            Log.e("", "" + response.body());
                            // A null body is handled below in the same way as a refused answer.
                            if (tripDetail != null) {
                                if (tripDetail.Status.equals("1")) {
                                    if (tripDetail.Data.size() > 0) {

                                        // The logo path from the response is appended to
                                        // Urls.URL_image, with the app logo as placeholder and
                                        // error image.
                                        Picasso.get().load(Urls.URL_image + tripDetail.Data.get(0).ProviderLogo).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(providerLogoView);
                                        providerNameView.setText(tripDetail.Data.get(0).ProviderName);
                                        availableCountView.setText(tripDetail.Data.get(0).availble_seat);
                                        providerNameView2.setText(tripDetail.Data.get(0).ProviderName);
                                        addressView.setText("من " + tripDetail.Data.get(0).TripFrom + " -> إلى " + tripDetail.Data.get(0).TripTo);
                                        priceView.setText(tripDetail.Data.get(0).TripPrice);
                                        ticketPriceView.setText(tripDetail.Data.get(0).TripPrice);
                                        fromCityView.setText(tripDetail.Data.get(0).TripFrom);
                                        toCityView.setText(tripDetail.Data.get(0).TripTo);
                                        dateView.setText(tripDetail.Data.get(0).Tripdate);
                                        fromTimeView.setText(tripDetail.Data.get(0).StartTime);
                                        toTimeView.setText(tripDetail.Data.get(0).EndTime);
                                        int i;
                                        // Each vehicle gallery entry becomes one slider item, and
                                        // renewItems hands the list to the slider adapter.
                                        for (i = 0; i < tripDetail.Data.get(0).VechileGallery.size(); i++) {
                                            galleryItems.add(new GalleryItem(tripDetail.Data.get(0).VechileGallery.get(i).Gallary));
                                        }
                                        sliderAdapter.renewItems(galleryItems);
                                    }
                                } else {
                                    // Navigation is triggered before the response is checked, so
                                    // the user leaves even while the message is being shown.
                                    backButton.performClick();
                                    AppUtils.isCheckResponse(response, getContext(), "" + tripDetail.Action, "" + tripDetail.Message, 0);
                                    call.cancel();
                                }
                            } else {
                                backButton.performClick();
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }
                        } else {
                            backButton.performClick();
                            AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                            call.cancel();
                        }


                    }

                    @Override
                    public void onFailure(Call<BusTripDetailResponse> call, Throwable t) {
                        // A network failure shows the full-screen error sheet instead of leaving
                        // the screen.
                        showErrorSheet(getContext());
                        Log.e("", "" + t.getMessage());

                    }
                });
            } catch (Exception ex) {
            }
        }
    }
        //CheckAgentAccessProvider
    public void CheckAgentAccessProvider(String providerId, long id) {
        // Checks whether this agent may sell this provider's bus tickets. Status "0" shows the
        // server's message; any other Status runs the same balance rule as nextButton4 and then
        // confirmBooking.
        try {
            AppUtils.sh_load(getActivity());
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "CheckAgentAccessProvider");
            map.put("Service", "Bus");
            map.put("provider_id", providerId);
            map.put("User_id", id);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            AppUtils.hideLoading();
                            if (response.isSuccessful()) {
                                SeatBookingFragment.response = response.body();
                                Log.e("", "" + response.body());
                                if (SeatBookingFragment.response.Status.equals("0")) {
                                    AppUtils.dialog(getActivity(), "رسالة ", SeatBookingFragment.response.Message);
                                } else {

                                    // paymentRequired was set from the agent option in
                                    // checkNetworkAndLoad, because only agents reach this request.
                                    if (paymentRequired.equals("Yes")) {
                                        if (walletBalance >= Double.parseDouble(totalAfterView.getText().toString())) {
                                            confirmBooking();
                                        } else {
                                            AppUtils.dialog(getActivity(), "رسالة التحقق من الرصيد", "عفواً عزيزي العميل رصيدك غير كافٍ");
                                        }
                                    } else {
                                        confirmBooking();
                                    }
                                }
                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }
                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                            AppUtils.hideLoading();
                        }
                    });
        } catch (Exception ex) {
            AppUtils.hideLoading();
        }
    }
        //CheckTripIsRating
    public void CheckTripIsRating(String provider_id, long id, String Trip_id) {
        // Asks whether this user can rate this provider for the trip. Status "1" opens the rating
        // dialog with the server's message.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("RouteOpration", "CheckTripIsRating");
            map.put("provider_id", provider_id);
            map.put("User_id", id);
            map.put("RatingGroup", "TripBus");
            map.put("Trip_id", Trip_id);
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("Token", MainActivity.token);
            ApiClient.getApiService().getStatusData(map)
                    .enqueue(new Callback<PaymentStatusResponse>() {
                        @Override
                        public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                            if (response.isSuccessful()) {
                                SeatBookingFragment.response = response.body();
                                Log.e("", "" + response.body());
                                if (SeatBookingFragment.response.Status.equals("1")) {
                                    showRatingDialog(provider_id, id, SeatBookingFragment.response.Message);
                                }

                            } else {
                                AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                call.cancel();
                            }

                        }

                        @Override
                        public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        }
                    });
        } catch (Exception ex) {
        }
    }
    /**
     * Both helpers expect the text to be an integer; parseInt throws NumberFormatException on
     * empty or non-numeric text.
     */
    public int inc(String input) {
        return Integer.parseInt(input) + 1;
    }
    public int dec(String input) {
        return Integer.parseInt(input) - 1;
    }
    /**
     * Stops the payment countdown and releases any seats still held when the fragment is
     * destroyed. If the seat map never loaded, bookedSeats is null and .length throws. The finally
     * block still calls super.onDestroy, and the outer catch swallows the exception.
     */
    @Override
    public void onDestroy() {
        // The countdown is stopped first, so its onFinish cannot expire the order after the
        // fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            if (bookingType.equals("Yes")) {

                try {
                    // Each held seat gets its own fire-and-forget release with no callback.
                    if (bookedSeats.length > 0) {
                        for (String seatId : bookedSeats) {
                            if (seatId != null) {
                                CancelCheckSeatBookedList(tripActionId, seatId, null);
                                AppUtils.hideLoading();
                            }
                        }
                    }
                } finally {
                    // super.onDestroy is in the finally block so that it runs even when the
                    // release loop throws.
                    super.onDestroy();
                }
            } else {
                super.onDestroy();
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void onStart() {
        // Each start re-wires listeners and reloads anything still missing, so a return from login
        // or from the empty-state screen picks up the new state.
        super.onStart();
        checkNetworkAndLoad();
    }
    private void checkNetworkAndLoad() {
        // Without a connection, no listeners are set, and the screen opens the empty-state
        // activity.
        if (!new NetworkChecker(getContext()).isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else {
            // setOnClickListener replaces the earlier handlers, so repeated starts keep one click
            // handler per button.
            setupClickListeners(tripId, bookingType);
            // Trip detail is requested only until it has loaded once.
            if (tripDetail.Data.size() <= 0) {
                GetDetailBusTrips(tripId);
            }
            userSession = new UserInfo(getContext());
            if (userSession.getUsers().size() > 0) {

                userType = userSession.getUsers().get(0).type;
                userNameView.setText(userSession.getUsers().get(0).name);
                // The rating check runs alongside the first detail load, so a later start with
                // detail loaded does not ask again.
                if (tripDetail.Data.size() <= 0) {
                    CheckTripIsRating(providerId, userSession.getUsers().get(0).id, tripActionId);
                }
                // The balance is loaded once per instance; the wallet icon and nextButton2 refresh
                // it later.
                if (walletResponse == null) {
                    Load_Balance(MainActivity.token, userSession.getUsers().get(0).id);
                }
                // Agents and customers each follow their own payment option; nextButton4 reads
                // this value.
                if (userType.equals("Agent")) {
                    paymentRequired = MainActivity.options.PaymentRequirAgentRegular;
                } else {
                    paymentRequired = MainActivity.options.PaymentRequirCustomerRegular;
                }

            }
        }
    }

    private void goBackOrConfirm() {
        // Asks before leaving when passenger rows exist; otherwise it navigates at once. Position
        // 0 returns home, and any other position returns to the trip list.
        if (passengerList.Data.size() > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("تنبيه");
            alert.setMessage("عزيزي المستخدم لقد ادخلت بيانات المسافرين هل تود المتابعة فعلاً؟");
            alert.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (tripPosition == 0) {
                        openHomeFragment();
                    } else {
                        openGoFragment();
                    }
                }
            });

            alert.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });

            alert.show();
        } else if (tripPosition == 0) {
            openHomeFragment();
        } else {
            openGoFragment();
        }
    }

}
