/*
 * Lets a signed-in user look up an order by its payment code, pay it from a chosen wallet, and
 * then copy, save or share the resulting ticket. onCreate binds the views and calls refreshWallet,
 * which loads the first stored user's wallets through Load_Balance, and onRestart repeats that.
 * go_qurey sends the code through queryOrder, which stores the response and the transaction id.
 * go_sadad confirms and calls payOrder, which sends these with the current walletId and then flips
 * to the result view. A failed wallet load opens a shared bottom-sheet retry dialog whose button
 * calls Load_Balance again through ProgressClickListener and RetryRunnable.
 */
package com.zenrivel.goyemen.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.OrderDetailResponse;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.model.WalletNetworkResponse;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SadadActivity
        extends AppCompatActivity {


    private ImageView walletImage;
    private ViewFlipper flipper;
    private EditText codeInput;
    private Button sadadButton,loginButton;
    private ImageButton copyButton,snapshotButton,shareButton;
    private ProgressBar progressBar;
    private NestedScrollView mainScroll;
    private LinearLayout ticketDetailsLayout,ticketDetailsLayout2;
    private CardView ticketCard;
    private androidx.appcompat.widget.AppCompatSpinner accountSpinner;
    private TextView userTypeText,bookTypeText,userNameText,nowDateText,nowTimeText,routeText,messageText,
            seatCountText,ticketPriceText,balanceText,returnIdText,bookDateText,bookTimeText,transNumText,transAmountText,bookerNameText;


    /**
     * Last order-detail response. Each successful queryOrder replaces it, and go_sadad reads the
     * order id to pay from it.
     */
    private OrderDetailResponse sadadResponse = new OrderDetailResponse();

    /**
     * Last payment response from payOrder, used to fill the result view.
     */
    private PaymentStatusResponse statusResponse = new PaymentStatusResponse();
    /**
     * Stored-user accessor, package-visible because RetryRunnable reads the first user's id from
     * it. refreshWallet and go_qurey rebuild it.
     */
    UserInfo userStore;
    /**
     * Transaction id returned by the latest successful query. payOrder sends it back, so a payment
     * refers to the most recently queried order.
     */
    private String transactionId;
    /**
     * Only refreshWallet sets userId, and it is the id that queryOrder and payOrder send. walletId
     * follows the wallet that Load_Balance shows or that the user picks in the spinner.
     */
    private long userId,walletId;
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    /**
     * Single retry sheet created in onCreate. showRetryDialog shows it and RetryRunnable dismisses
     * it, so both must use the same instance.
     */
    BottomSheetDialog bottomSheetDialog;

    /**
     * Shows the login button when no user is signed in or none is stored. Otherwise it hides the
     * button, records the first stored user's id and loads that user's wallets.
     */
    private void refreshWallet() {
        if (AppUtils.icCheckUser()) {
            userStore = new UserInfo(this);
            if (userStore.getUsers().size() > 0){
                loginButton.setVisibility(View.GONE);
                userStore = new UserInfo(this);
                userId = userStore.getUsers().get(0).id;
                Load_Balance( MainActivity.token,userStore.getUsers().get(0).id);

                // Tapping the wallet image reloads the balance for the same first stored user.
                walletImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Load_Balance( MainActivity.token,userStore.getUsers().get(0).id);
                    }
                });
            }else {
                loginButton.setVisibility(View.VISIBLE);
            }
        }else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the shared bottom sheet with the error layout and shows it full-screen and
     * non-cancelable, so the user can leave it only through the retry button.
     */
    private void showRetryDialog(Context context) {
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.activity_error, null);
        CircularProgressButton btn_fetch = view.findViewById(R.id.btn_fetch);
        // The listener keeps both this activity and the button, so the delayed retry can reach
        // Load_Balance, userStore and the sheet.
        btn_fetch.setOnClickListener(new ProgressClickListener(this, btn_fetch));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Stretching the window to match the screen in both directions makes the sheet cover the
        // whole activity.
        bottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.onBackPressed();
        bottomSheetDialog.setContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bottomSheetDialog.show();
    }

    /**
     * Looks up the order for a payment code. When offline it opens EmptyActivity instead.
     * Otherwise it shows a loading indicator and posts a GetOrderDetail request, and each callback
     * hides that indicator before it handles the result.
     */
    private void queryOrder(long user_id, String Order_key) {

        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                AppUtils.sh_load(this);
                // RouteOpration selects the server operation, and Token is the session token held
                // by MainActivity.
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("RouteOpration", "GetOrderDetail");
                jsonParams.put("IMEI", AppUtils.getDeviceID(this));
                jsonParams.put("OrderKey", Order_key);
                jsonParams.put("User_id", user_id);
                jsonParams.put("Token", MainActivity.token);

                Call<OrderDetailResponse> call = com.zenrivel.goyemen.util.ApiClient.getApiService().getSadadQurey(jsonParams);
                call.enqueue(new Callback<OrderDetailResponse>() {
                    @Override
                    public void onResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {

                        AppUtils.hideLoading();


                        if (response.isSuccessful()) {
                            sadadResponse = response.body();
                            // Status "1" means the order was found. The transaction id is kept for
                            // payOrder, the pay button appears, and the details come from the
                            // first Data entry only.
                            if (sadadResponse.Status.equals("1")) {
                                transactionId =sadadResponse.Transaction_id;
                                sadadButton.setVisibility(View.VISIBLE);
                                userTypeText.setText(sadadResponse.Data.get(0).UserType);
                                bookTypeText.setText(sadadResponse.Data.get(0).OrderType);
                                userNameText.setText(sadadResponse.Data.get(0).NameBooker);
                                nowDateText.setText(sadadResponse.Data.get(0).BookingDate);
                                nowTimeText.setText(sadadResponse.Data.get(0).BookingTime);
                                routeText.setText(sadadResponse.Data.get(0).TripName);
                                seatCountText.setText(sadadResponse.Data.get(0).TotalPassenger);
                                ticketPriceText.setText(sadadResponse.Data.get(0).TotalAmount);


                            } else if(sadadResponse.Status.equals("0")){
                                // Status "0" hides the pay button so a rejected code cannot be
                                // paid, and shows the server's message. Any other status leaves
                                // the screen unchanged.
                                sadadButton.setVisibility(View.GONE);
                                AppUtils.dialog(SadadActivity.this,"رسالة",sadadResponse.Message);
                            }
                        } else {

                            // A non-2xx response goes to AppUtils.isCheckResponse with an empty
                            // action and message, and then the call is cancelled.
                            AppUtils.isCheckResponse(response,getBaseContext(),"","",0);
                            call.cancel();
                        }

                    }

                    @Override
                    public void onFailure(Call<OrderDetailResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        // A transport failure, such as a timeout, shows a generic error dialog.
                        // Unlike Load_Balance, it does not open the retry sheet.
                        AppUtils.dialog(SadadActivity.this,"رسالة خطأ",getString(R.string.msg_error));
                    }

                });


            } catch (Exception e) {
                // An exception while building or enqueueing the request only hides the indicator
                // and shows no message.
                AppUtils.hideLoading();
            }
        }
    }

    /**
     * Pays an order from the wallet in walletId, using the transaction id from the latest query.
     * When offline it shows a connection dialog and stays on this screen.
     */
    private void payOrder(long user_id, String order_id) {

        if (!new NetworkChecker(this).isConnected()) {
            new NetworkChecker(this).Show(SadadActivity.this,"عزيزي المستخدم يجب توفر الاتصال لمتابعة العملية!");
        } else {
            try {
                AppUtils.sh_load(this);
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("RouteOpration", "TasdeedOprations");
                jsonParams.put("IMEI", AppUtils.getDeviceID(this));
                jsonParams.put("Order_id", order_id);
                jsonParams.put("User_id", user_id);
                jsonParams.put("Wallet_id", walletId);
                jsonParams.put("TransactionID", transactionId);
                // OrderType is sent as an empty string.
                jsonParams.put("OrderType", "");
                jsonParams.put("Token", MainActivity.token);

                Call<PaymentStatusResponse> call = com.zenrivel.goyemen.util.ApiClient.getApiService().getStatusData(jsonParams);
                call.enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {

                        AppUtils.hideLoading();


                        if (response.isSuccessful()) {
                            statusResponse = response.body();
                            // On status "1", Action picks the result layout: "Ticket" shows the
                            // ticket details and "Tassdid" shows only the server message. Any
                            // other Action changes nothing.
                            if (statusResponse.Status.equals("1")) {

                                if(statusResponse.Action.equals("Ticket")){

                                    ticketDetailsLayout.setVisibility(View.VISIBLE);
                                    ticketDetailsLayout2.setVisibility(View.GONE);

                                    returnIdText.setText(statusResponse.Return_id);
                                    bookDateText.setText(statusResponse.BookingDate);
                                    bookTimeText.setText(statusResponse.BookingTime);
                                    // bookTypeText is the same view that queryOrder filled with
                                    // the order type, and here it is overwritten with the booking
                                    // type.
                                    bookTypeText.setText(statusResponse.TypeBooking);
                                    transNumText.setText(statusResponse.Transaction_id);
                                    transAmountText.setText(statusResponse.BookingAmount);
                                    bookerNameText.setText(statusResponse.BookingName);

                                    // showNext moves the flipper from the entry page to the result
                                    // page, and scrolling to the top then brings the result into
                                    // view.
                                    flipper.showNext();

                                    mainScroll.fullScroll(ScrollView.FOCUS_UP);

                                    // copy button hint, shown while preference "47" is unset
                                    if(PrefsHelper.preferences_slid.getInt("47",0)==0){
                                        AppUtils.tooltips(SadadActivity.this,copyButton,"زر النسخ","انسخ هذه الرقم وتوجه لشاشة التسديد او ارسله لوكيل ليسدد لك الحق قبل انتهاء الوقت",47);
                                    }

                                }else if(statusResponse.Action.equals("Tassdid")){

                                    // Only the second details layout is shown, with the server's
                                    // message as its text.
                                    ticketDetailsLayout.setVisibility(View.GONE);
                                    ticketDetailsLayout2.setVisibility(View.VISIBLE);

                                    flipper.showNext();

                                    mainScroll.fullScroll(ScrollView.FOCUS_UP);

                                    messageText.setText(statusResponse.Message);
                                }


                            } else if(statusResponse.Status.equals("0")){
                                // Status "0" shows the server's message and stays on the entry
                                // page, so the user can try again.
                                AppUtils.dialog(SadadActivity.this,"رسالة",statusResponse.Message);
                            }
                        } else {

                            AppUtils.isCheckResponse(response,getBaseContext(),"","",0);
                            call.cancel();
                        }

                    }

                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        AppUtils.dialog(SadadActivity.this,"رسالة خطأ",getString(R.string.msg_error));
                    }

                });


            } catch (Exception e) {
                AppUtils.hideLoading();
            }
        }
    }

    /**
     * Latest wallet list, kept in a field so the spinner listener can read it after Load_Balance
     * has returned.
     */
    private WalletNetworkResponse.WalletListUserResponse walletResponse;

    /**
     * Fetches the user's wallets and shows a balance, and RetryRunnable also calls it. When
     * offline it opens EmptyActivity. A failed call, or an exception while sending, hides the
     * progress bar and opens the retry sheet.
     */
    public void Load_Balance(String tokenNumber, final long user_id) {

        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                progressBar.setVisibility(View.VISIBLE);
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("RouteOpration", "WalletListUser");
                jsonParams.put("IMEI", AppUtils.getDeviceID(this));
                jsonParams.put("Token", tokenNumber);
                jsonParams.put("User_id", user_id);

                Call<WalletNetworkResponse.WalletListUserResponse> call = com.zenrivel.goyemen.util.ApiClient.getApiService().getWalletListUser(jsonParams);
                call.enqueue(new Callback<WalletNetworkResponse.WalletListUserResponse>() {
                    @Override
                    public void onResponse(Call<WalletNetworkResponse.WalletListUserResponse> call, Response<WalletNetworkResponse.WalletListUserResponse> response) {

                        progressBar.setVisibility(View.GONE);


                        if (response.isSuccessful()) {
                            walletResponse = response.body();
                            // On status "1", the MainActivity option ActivationMultiWallet chooses
                            // between the response's list form DataWallet and its single form
                            // DataWalletSingle.
                            if (walletResponse.Status.equals("1")) {


                                if (MainActivity.options.ActivationMultiWallet.equals("Yes")) {

                                    accountSpinner.setVisibility(View.VISIBLE);
                                    // The first wallet's balance and id become the default before
                                    // any spinner choice, so payOrder has a walletId even if the
                                    // user never opens the spinner.
                                    balanceText.setText("" + walletResponse.DataWallet.get(0).WalletBalance);
                                    walletId = walletResponse.DataWallet.get(0).Wallet_id;


                                    ArrayList<String> items = new ArrayList<>();
                                    items.add(walletResponse.DataWallet.get(0).WalletNumber);
                                    // At most two wallets are offered, so a list of three or more
                                    // still shows only the first two numbers.
                                    if (walletResponse.DataWallet.size() > 1) items.add(walletResponse.DataWallet.get(1).WalletNumber);

                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(SadadActivity.this, android.R.layout.simple_spinner_dropdown_item, items);
                                    accountSpinner.setAdapter(adapter);

                                    accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                            // The position maps straight to the list index: 0 uses
                                            // DataWallet[0] and any other position uses
                                            // DataWallet[1]. For example, choosing the second
                                            // number sets walletId to DataWallet.get(1).Wallet_id
                                            // and shows that wallet's balance.
                                            if (position == 0) {
                                                balanceText.setText("" + walletResponse.DataWallet.get(0).WalletBalance);
                                                walletId = walletResponse.DataWallet.get(0).Wallet_id;
                                            } else {
                                                walletId = walletResponse.DataWallet.get(1).Wallet_id;
                                                balanceText.setText("" + walletResponse.DataWallet.get(1).WalletBalance);
                                            }

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                } else {

                                    // Single-wallet mode hides the spinner and takes the balance
                                    // and the id from DataWalletSingle.
                                    balanceText.setText("" + walletResponse.DataWalletSingle.WalletBalance);
                                    walletId = walletResponse.DataWalletSingle.Wallet_id;
                                    accountSpinner.setVisibility(View.GONE);
                                }


                            } else {
                                // Any status other than "1" passes the server's Action and Message
                                // to AppUtils.isCheckResponse, with this activity as the context.
                                AppUtils.isCheckResponse(response,SadadActivity.this,""+walletResponse.Action,""+walletResponse.Message,0);
                                call.cancel();
                            }
                        } else {

                            AppUtils.isCheckResponse(response,getBaseContext(),"","",0);
                            call.cancel();
                        }

                    }

                    @Override
                    public void onFailure(Call<WalletNetworkResponse.WalletListUserResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        // On a network failure, the retry sheet lets the user reload without
                        // leaving the screen.
                        showRetryDialog(SadadActivity.this);
                    }

                });


            } catch (Exception e) {

                progressBar.setVisibility(View.GONE);
                showRetryDialog(SadadActivity.this);
            }
        }
    }


    public void go_finsh(View view) {
        finish();
    }

    /**
     * Opens LoginActivity. When the user returns, onRestart reloads the wallets.
     */
    public void go_login(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void go_paste(View view) {
        // Only the first clip item is read, so a clip with several items pastes just the first
        // one's text.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(  Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        // An empty clipboard, or one holding no text, leaves the code field as it is.
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
            String clipText = clipData.getItemAt(0).getText().toString();
            codeInput.setText(clipText);
        }
    }


    /**
     * Checks before querying. When offline it shows a connection dialog. If no user is signed in
     * or none is stored, it taps the login button instead. An empty code focuses the field and
     * shows a message.
     */
    public void go_qurey(View view) {
        if (!new NetworkChecker(this).isConnected()) {
            new NetworkChecker(this).Show(SadadActivity.this, "عزيزي المستخدم يجب توفر الاتصال لمتابعة العملية!");
        }else {
            if (AppUtils.icCheckUser()) {
                userStore = new UserInfo(this);
                if (userStore.getUsers().size()>0) {
                    if (codeInput.getText().toString().isEmpty()) {
                        codeInput.requestFocus();
                        AppUtils.dialog(this,"رسالة","رقم التسديد مطلوب");
                    }else {
                        // userId is the value refreshWallet stored. The user list is re-read here
                        // only to check that it is not empty.
                        queryOrder(userId,codeInput.getText().toString());
                    }
                }else {
                    loginButton.performClick();
                }
            }else {
                loginButton.performClick();
            }

        }
    }

    /**
     * Asks for confirmation before paying. Data must hold at least one entry from an earlier
     * query. Otherwise it focuses the code field and asks the user to query first.
     */
    public void go_sadad(View view) {

        if(sadadResponse.Data.size() != 0){
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("تنبيه");
            b.setMessage("هل تود تأكيد العملية؟");
            b.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Pays the first order in the last query response, using the current userId.
                    payOrder(userId,sadadResponse.Data.get(0).Order_id);

                }
            });

            // The cancel choice is a neutral button and only closes the dialog.
            b.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();

                }
            });
            b.show();
        }else {
            codeInput.requestFocus();
            AppUtils.dialog(this,"رسالة","عزيزي المستخدم ادخل رقم التسديد ثم انقر على إستعلام لتظهر بيانات الحجز");
        }

    }


    /**
     * All view lookups must finish before refreshWallet runs at the end. It uses loginButton, and
     * through Load_Balance it uses the progress bar, the spinner and the balance text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sadad);


        walletImage = findViewById(R.id.iv_wallet);
        balanceText = findViewById(R.id.tv_balance);
        codeInput = findViewById(R.id.et_code);
        progressBar = findViewById(R.id.progress_bar);
        userTypeText = findViewById(R.id.tv_type_user);
        bookTypeText = findViewById(R.id.tv_type_book);
        userNameText = findViewById(R.id.tv_name_user);
        nowDateText = findViewById(R.id.tv_date_now);
        nowTimeText = findViewById(R.id.tv_time_now);
        routeText = findViewById(R.id.tv_to_from);
        messageText = findViewById(R.id.tv_msg);
        mainScroll = findViewById(R.id.ns_main);
        flipper = findViewById(R.id.flipper);
        sadadButton = findViewById(R.id.btn_sadad);
        accountSpinner = findViewById(R.id.accounts);

        // Created once here and reused by every showRetryDialog call and by RetryRunnable.
        bottomSheetDialog = new BottomSheetDialog(this);

        ticketDetailsLayout = findViewById(R.id.ll_ticket_details);
        ticketDetailsLayout2 = findViewById(R.id.ll_ticket_details2);
        snapshotButton = findViewById(R.id.bt_snapshot);
        shareButton  = findViewById(R.id.bt_share);
        copyButton  = findViewById(R.id.bt_copy);
        ticketCard = findViewById(R.id.cv_ticket);
        returnIdText = findViewById(R.id.tv_Return_id);
        bookDateText = findViewById(R.id.tv_date_book);
        bookTimeText = findViewById(R.id.tv_time_book);
        // This uses the same id as the earlier bookTypeText lookup, so the field still refers to
        // that one view.
        bookTypeText = findViewById(R.id.tv_type_book);
        transNumText = findViewById(R.id.tv_num_trans);
        transAmountText = findViewById(R.id.tv_trans_amount);
        bookerNameText = findViewById(R.id.tv_name_booker);

// Copies the ticket's return id text to the clipboard with an empty label.
copyButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        clipboardManager = (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE);
        clipData = ClipData.newPlainText("", returnIdText.getText().toString());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(SadadActivity.this, "تم نسخ الرقم بنجاح", Toast.LENGTH_SHORT).show();
    }
});

shareButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        Bitmap bitmap = AppUtils.screenShot(ticketCard);
        // The image path is built from the return id under the external storage root. For example,
        // return id 123 gives .../go-yemen/tickets/123.jpeg.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/go-yemen/tickets/";
        File imagePath = AppUtils.takeScreenshot(SadadActivity.this,ticketCard, path+returnIdText.getText().toString()+".jpeg");

        // Shares the captured image of the ticket card.
        AppUtils.shareImage(SadadActivity.this, imagePath, bitmap);
    }
});

// Uses the same capture and path as the share button, but saves the image and reports success.
snapshotButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        Bitmap bitmap = AppUtils.screenShot(ticketCard);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/go-yemen/tickets/";
        File imagePath = AppUtils.takeScreenshot(SadadActivity.this,ticketCard, path+returnIdText.getText().toString()+".jpeg");
        AppUtils.SavsImage(imagePath,bitmap);
        Toast.makeText(SadadActivity.this, "تم حفظ التذكرة بنجاح في مجلد خاص بالتطبيق", Toast.LENGTH_SHORT).show();
    }
});




        seatCountText = findViewById(R.id.tv_number_seat_select);
        ticketPriceText = findViewById(R.id.tv_price_tecket);
        // loginButton is bound here, before refreshWallet runs, because refreshWallet sets its
        // visibility.
        loginButton = findViewById(R.id.btn_login);

        refreshWallet();
    }

    /**
     * Returning to this screen, for example after login, reloads the user and the wallets, so the
     * login button and the balance match the new state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshWallet();
    }
}
