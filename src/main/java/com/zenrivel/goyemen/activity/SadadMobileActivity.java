/*
 * Runs a subscriber top-up and offer screen. onCreate reads the network and wallet, onStart binds
 * views and fetches the service list once, and the buttons check the subscriber number before
 * calling the balance, offer and payment requests. The service list reply supplies entry 0 for
 * top-ups and entry 1 for offers, plus the TransactionID that each later reply replaces. A top-up
 * goes from balance query to confirmation sheet to DoPayment; an offer goes from offers query to
 * package sheet to confirmation sheet to DoPaymentOffer. Fields such as balanceQueried,
 * balanceResponse, code_id and hasLoan carry state between these steps, and both payment routes
 * end by finishing and opening ResultActivity.
 */
package com.zenrivel.goyemen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.CurrencyFormatter;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.adapter.ActivePackageAdapter;
import com.zenrivel.goyemen.adapter.PackageAdapter;
import com.zenrivel.goyemen.adapter.PackageGridAdapter;
import com.zenrivel.goyemen.model.DoPaymentResponse;
import com.zenrivel.goyemen.model.ServiceListResponse;
import com.zenrivel.goyemen.model.SubsBalanceParams;
import com.zenrivel.goyemen.model.SubsOffersResponse;
import com.zenrivel.goyemen.model.WalletNetworkResponse;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Top-up and offer screen for one network and one wallet, both passed in as JSON extras. Every
 * request sends the route name under "RouteOpration" plus device ID, token, user id and network
 * id. Each one calls AppUtils.sh_load(this) before sending and AppUtils.hideLoading() in every
 * callback branch and catch block.
 */
public class SadadMobileActivity extends AppCompatActivity {

    /**
     * Last payment or offer reply. Its TransAction replaces transactionRef before the result
     * screen opens.
     */
    private DoPaymentResponse paymentResponse;
    /**
     * Null until the first successful LoadServiceList reply. Entry 0 holds the top-up service
     * (status, MinAmount, grid items) and entry 1 the offer packages; btn_sadad and the amount
     * watcher test it for null before using it.
     */
    private ServiceListResponse serviceList;
    /**
     * Last balance reply. Once balanceQueried is true the pay button reuses its MobileType without
     * querying again, so it must stay in step with balanceQueried.
     */
    private SubsBalanceParams.SubsBalanceNetResponse balanceResponse;
    /**
     * Latest offers reply. The item click handlers built in LoadOffer read it when tapped, so they
     * use the MobileType from the most recent reply.
     */
    private SubsOffersResponse offersResponse;
    /**
     * Request code for the contact picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static int REQUEST_CONTACT_PICK = 100;
    private Gson gson = new Gson();

    private TabLayout tabs;
    private RecyclerView recyclerView, packege_active, packege;
    /**
     * root anchors every Snackbar on this screen. nunactiv and actvie swap visibility to show
     * whether an offers query has succeeded for the number now typed.
     */
    private View nunactiv, actvie, ll_packege_active, ll_sucond, ll_first, root;
    private BottomSheetBehavior sheetBehavior, sheetBehavior2;
    private View bottom_sheet;
    /**
     * Parsed from the netWork extra in onCreate. It supplies NetWork_id for every request,
     * ConversionFactor for amount conversion, and the Yes/No flags that enable the query buttons.
     */
    private WalletNetworkResponse.NetworkItem networkItem;
    private PackageAdapter packageAdapter;
    private ActivePackageAdapter activeAdapter;
    private PackageGridAdapter gridAdapter;
    /**
     * Refilled with entry 0's package names on each service list reply; it is cleared first so
     * repeated loads do not add duplicates.
     */
    private List<String> packageNames;
    /**
     * Parsed from the wallet extra. WalletBalance caps top-up amounts and offer prices, and
     * Wallet_id is sent with each payment.
     */
    private WalletNetworkResponse.WalletSingle walletSingle;
    /**
     * TransactionID source for payments. Every service list and payment reply replaces it, so each
     * request sends the ID from the last reply.
     */
    private ServiceListResponse.TransactionRef transactionRef;
    private ToggleSwitch tb_lang;
    private AppCompatButton btn_sadad, btn_qry, btn_new, btn_test, btn_qry2;
    private ImageButton btn_grid;
    private EditText et_number, et_balenc;
    private TextView accountText, balanceText, tv_balance_sub_for, tv_balance_sub, tv_card, tv_min_bala;
    // true once the subscriber's balance has been queried successfully
    private boolean balanceQueried = false;
    /**
     * False only when the last balance or offers reply reported LoanStatus NoLoan. It is passed to
     * the offer sheets, where true adds 120 to the shown amount.
     */
    private boolean hasLoan = false;
    /**
     * Code of the tapped grid amount. Any other edit of the amount clears it; it is sent as
     * Code_id with a top-up.
     */
    private long code_id = 0;
    /**
     * Current confirmation sheet, or null when none exists. showPaymentSheet and showOfferSheet
     * set it, and its dismiss listener clears it.
     */
    private BottomSheetDialog floatingDialog;

    /**
     * Whether the package grid recyclerView is showing. go_switch flips it; it starts false,
     * matching a hidden grid.
     */
    boolean gridVisible = false;

    /**
     * Height of the default display in pixels. expandSheet uses it to stretch a sheet to full
     * screen.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Full-screen sheet shown when the service list request cannot be sent or fails. It cannot be
     * cancelled or closed by touching outside. Its retry button dismisses it after the delayed retry.
     */
    private void showErrorSheet(final Context context) {

        // Inflated without a parent, so the MATCH_PARENT params passed to setContentView below set
        // its size.
        View customView = getLayoutInflater().inflate(R.layout.activity_error, null);
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        final CircularProgressButton fetchButton = customView.findViewById(R.id.btn_fetch);

        // The listener keeps this activity, the button and the dialog so the delayed retry can
        // reload the list, restore the button and dismiss this sheet.
        fetchButton.setOnClickListener(new ButtonClickListener(this, fetchButton, dialog));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Makes the dialog window fill the screen in both directions, so the error layout covers
        // the whole page.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.onBackPressed();
        dialog.setContentView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Stretches a dialog's design_bottom_sheet frame to the screen height and sets the expanded
     * state, so the sheet opens at full height instead of its peek height.
     */
    private void expandSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        if (lp != null) {
            lp.height = windowHeight;
        }
        bottomSheet.setLayoutParams(lp);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Top-up confirmation sheet. amount is the entered amount and amount2 the converted payment
     * amount; both are shown rounded and in currency form. Accept hides the sheet and calls
     * DoPayment with amount, so the entered figure is the one sent. Example: 1000 entered on a
     * Prepaid line with ConversionFactor 2 gives amount "1000.0" and amount2 "500.0"; the sheet
     * shows 1000 and 500 and sends Amount "1000.0".
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentSheet(String title, String number, String amount, String amount2, String typme, long code) {
        // An expanded page sheet is collapsed first; a collapsed or hidden one is left as it is.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View customView = getLayoutInflater().inflate(R.layout.sheet_floating, null);
        View overLayout = customView.findViewById(R.id.ll_over);
        View subLayout = customView.findViewById(R.id.ll_sub);
        // The loan row stays hidden for top-ups; only showOfferSheet can show it.
        subLayout.setVisibility(View.GONE);

        ((TextView) customView.findViewById(R.id.tv_services)).setText(title);
        ((TextView) customView.findViewById(R.id.tv_phone)).setText(number);
        ((TextView) customView.findViewById(R.id.amount_)).setText("" + Math.round(Double.parseDouble(amount)));
        ((TextView) customView.findViewById(R.id.amount)).setText("" + Math.round(Double.parseDouble(amount2)));

        ((TextView) customView.findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter
                .convertToArabic(BigDecimal.valueOf(Double.parseDouble(amount2)), "YER"));
        ((TextView) customView.findViewById(R.id.tv_balance_num_)).setText(CurrencyFormatter
                .convertToArabic(BigDecimal.valueOf(Double.parseDouble(amount)), "YER"));

        // The over-limit row appears only above 5000; an amount of exactly 5000 does not show it.
        if (Double.parseDouble(amount) > 5000) {
            overLayout.setVisibility(View.VISIBLE);
        }

        customView.findViewById(R.id.bt_close).setOnClickListener(v -> {
            floatingDialog.hide();
        });
        customView.findViewById(R.id.btn_close).setOnClickListener(v -> {
            floatingDialog.hide();
        });
        // The sheet is hidden before paying, and DoPayment's reply branches hide floatingDialog
        // again while it is still non-null.
        customView.findViewById(R.id.btn_accept).setOnClickListener(v -> {
            floatingDialog.hide();
            DoPayment(number, amount, typme, code);
        });

        // A new dialog replaces floatingDialog on each call. The close and accept handlers read
        // floatingDialog when tapped, so they act on this dialog.
        floatingDialog = new BottomSheetDialog(this);
        floatingDialog.setContentView(customView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            floatingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ((View) customView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        floatingDialog.show();
        // floatingDialog returns to null on dismiss, which is why callbacks check it for null
        // before hiding.
        floatingDialog.setOnDismissListener(dialog -> {
            floatingDialog = null;
        });
        // expandSheet runs on the same floatingDialog after show() and after the dismiss listener
        // is set.
        expandSheet(floatingDialog);
    }

    /**
     * Confirmation sheet for buying an offer. When withLoan is true the subscription row shows, the
     * switch is checked, and 120 is added to the displayed amount, so 500 becomes 620.0. routeType
     * selects the route in DoPaymentOffer.
     */
    private void showOfferSheet(String title, String number, String amount, String amount2, String typme, long code, boolean withLoan, int routeType) {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View customView = getLayoutInflater().inflate(R.layout.sheet_floating, null);
        View overLayout = customView.findViewById(R.id.ll_over);
        View subLayout = customView.findViewById(R.id.ll_sub);
        SwitchCompat sw_sub = customView.findViewById(R.id.sw_sub);

        // amounte is used only for display; nothing passed to DoPaymentOffer is derived from it.
        double amounte = Double.parseDouble(amount);

        if (withLoan) {
            subLayout.setVisibility(View.VISIBLE);
            amounte += 120;
        }
        // The switch starts checked only when withLoan is true.
        sw_sub.setChecked(withLoan);

        ((TextView) customView.findViewById(R.id.tv_services)).setText(title);
        ((TextView) customView.findViewById(R.id.tv_phone)).setText(number);
        ((TextView) customView.findViewById(R.id.amount_)).setText("" + amounte);
        ((TextView) customView.findViewById(R.id.amount)).setText(amount2);

        ((TextView) customView.findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter
                .convertToArabic(BigDecimal.valueOf(Double.parseDouble(amount2)), "YER"));
        ((TextView) customView.findViewById(R.id.tv_balance_num_)).setText(CurrencyFormatter
                .convertToArabic(BigDecimal.valueOf(Double.parseDouble(amount)), "YER"));

        // The over-limit check uses the amount without the loan charge. So 4900 with a loan, shown
        // as 5020.0, does not show the row.
        if (Double.parseDouble(amount) > 5000) {
            overLayout.setVisibility(View.VISIBLE);
        }

        customView.findViewById(R.id.bt_close).setOnClickListener(v -> {
            floatingDialog.hide();
        });
        customView.findViewById(R.id.btn_close).setOnClickListener(v -> {
            floatingDialog.hide();
        });
        customView.findViewById(R.id.btn_accept).setOnClickListener(v -> {
            floatingDialog.hide();
            // The number is read from et_number when accept is tapped, not from the number shown
            // on the sheet. code and routeType pass through unchanged.
            DoPaymentOffer(et_number.getText().toString().trim(), typme, code, routeType);

        });

        floatingDialog = new BottomSheetDialog(this);
        floatingDialog.setContentView(customView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            floatingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ((View) customView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        floatingDialog.show();
        floatingDialog.setOnDismissListener(dialog -> {
            floatingDialog = null;
        });
        expandSheet(floatingDialog);
    }

    String routeOperation;

    /**
     * Sends a top-up for the subscriber. bl goes out as Amount and code_id as Code_id, with the
     * service taken from entry 0 and the TransactionID from the last reply. It needs serviceList,
     * transactionRef and networkItem loaded; if one is null, the throw lands in the catch, which
     * shows the exception message and hides the loader. Without a connection it opens
     * EmptyActivity and sends nothing.
     */
    public void DoPayment(String et_number, String bl, String ml, long code_id) {

        NetworkChecker chk = new NetworkChecker(this);
        if (!chk.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                Map<String, Object> parmams = new HashMap<>();
                parmams.put("RouteOpration", "DoPayment");

                // The loader is shown before the parameters are built, which is why the catch
                // block hides it when building them throws.
                AppUtils.sh_load(this);


                parmams.put("IMEI", AppUtils.getDeviceID(this));
                parmams.put("Token", MainActivity.token);
                parmams.put("User_id", MainActivity.id);
                parmams.put("NetWork_id", networkItem.NetWork_id);
                parmams.put("Subscriber", et_number);
                parmams.put("Provider_id", serviceList.Provider_id);

                parmams.put("TransactionID", transactionRef.TransactionID);
                parmams.put("Wallet_id", walletSingle.Wallet_id);
                parmams.put("Service_id", serviceList.Data.get(0).Service_id);
                parmams.put("Code_id", code_id);
                parmams.put("Amount", bl);


                ApiClient.getApiService()
                        .getDoPayment(parmams)
                        .enqueue(new Callback<DoPaymentResponse>() {
                            @Override
                            public void onFailure(Call<DoPaymentResponse> call, Throwable t) {
                                // onFailure covers transport errors. It hides the loader and shows
                                // the throwable's message, and the screen stays open.
                                AppUtils.hideLoading();
                                AppUtils.dialog(SadadMobileActivity.this, "رسالة", t.getMessage());
                            }

                            @Override
                            public void onResponse(Call<DoPaymentResponse> call, Response<DoPaymentResponse> response) {
                                AppUtils.hideLoading();
                                if (response.isSuccessful()) {
                                    paymentResponse = response.body();
                                    // transactionRef is taken from every successful reply before
                                    // Status is checked.
                                    transactionRef = paymentResponse.TransAction;
                                    // Status "1" is success. Both outcomes hide any open sheet,
                                    // finish this activity and open ResultActivity with st 1 or st
                                    // 0, and a failure also passes the server message.
                                    if (paymentResponse.Status.equals("1")) {

                                        if (floatingDialog != null) {
                                            floatingDialog.hide();
                                        }

                                        finish();
                                        startActivity(new Intent(SadadMobileActivity.this, ResultActivity.class).putExtra("st", 1));
                                    } else {
                                        // A Relogin action clears the saved login flag, token and
                                        // user id before the failure result opens.
                                        if (paymentResponse.Action.equals("Relogin"))
                                        {
                                            PrefsHelper.LOGIN(false);
                                            PrefsHelper.Save_Token("");
                                            PrefsHelper.Save_UID(0);
                                        }
                                        if (floatingDialog != null) {
                                            floatingDialog.hide();
                                        }

                                        finish();
                                        startActivity(new Intent(SadadMobileActivity.this, ResultActivity.class).putExtra("st", 0)
                                                .putExtra("msg", paymentResponse.Message));

                                    }

                                } else {
                                    // A non-2xx reply goes to AppUtils.isCheckResponse and the
                                    // call is cancelled; this screen stays open.
                                    AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                                    call.cancel();
                                }
                            }
                        });
            } catch (Exception ee) {
                AppUtils.dialog(this, "رسالة", ee.getMessage());
                AppUtils.hideLoading();

            }
        }
    }

    /**
     * Adds or removes an offer for phon. routeType picks the route: 0 is AddOffer, 1 is
     * AddOfferFromC, and any other value is RemoveOffer (the remove dialog passes 4). ml is sent as
     * SubscriberType, and the service comes from entry 1 of the service list.
     */
    public void DoPaymentOffer(String phon, String ml, long code_id, int routeType) {

        NetworkChecker chk = new NetworkChecker(this);
        if (!chk.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                routeOperation = "AddOffer";

                if (routeType == 0) {
                    routeOperation = "AddOffer";
                } else if (routeType == 1) {
                    routeOperation = "AddOfferFromC";
                } else {
                    routeOperation = "RemoveOffer";
                }


                Map<String, Object> parmams = new HashMap<>();
                parmams.put("RouteOpration", routeOperation);

                // Any confirmation sheet still showing is hidden before the loader appears.
                if (floatingDialog != null)
                    floatingDialog.hide();

                AppUtils.sh_load(this);

                parmams.put("IMEI", AppUtils.getDeviceID(this));
                parmams.put("Token", MainActivity.token);
                parmams.put("User_id", MainActivity.id);
                parmams.put("NetWork_id", networkItem.NetWork_id);
                parmams.put("Subscriber", phon);
                parmams.put("Provider_id", serviceList.Provider_id);

                parmams.put("TransactionID", transactionRef.TransactionID);
                parmams.put("Wallet_id", walletSingle.Wallet_id);
                parmams.put("Service_id", serviceList.Data.get(1).Service_id);
                parmams.put("Code_id", code_id);
                // SubscriberType carries the line type passed in as ml, such as the MobileType
                // from the offers reply.
                parmams.put("SubscriberType", ml);


                ApiClient.getApiService()
                        .getDoPayment(parmams)
                        .enqueue(new Callback<DoPaymentResponse>() {
                            @Override
                            public void onFailure(Call<DoPaymentResponse> call, Throwable t) {
                                // A network failure here hides the loader and shows its message.
                                AppUtils.hideLoading();
                                AppUtils.dialog(SadadMobileActivity.this, "رسالة", t.getMessage());
                            }

                            @Override
                            public void onResponse(Call<DoPaymentResponse> call, Response<DoPaymentResponse> response) {
                                AppUtils.hideLoading();
                                if (response.isSuccessful()) {
                                    paymentResponse = response.body();


                                    // As in DoPayment, transactionRef is refreshed before the
                                    // status check. Either status finishes this screen and opens
                                    // ResultActivity, with the server message on failure.
                                    transactionRef = paymentResponse.TransAction;
                                    if (paymentResponse.Status.equals("1")) {
                                        finish();
                                        startActivity(new Intent(SadadMobileActivity.this, ResultActivity.class).putExtra("st", 1));
                                    } else {
                                        finish();
                                        startActivity(new Intent(SadadMobileActivity.this, ResultActivity.class).putExtra("st", 0)
                                                .putExtra("msg", paymentResponse.Message));
                                    }

                                } else {
                                    // Non-2xx replies go to AppUtils.isCheckResponse and leave the
                                    // screen open.
                                    AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                                    call.cancel();
                                }
                            }
                        });
            } catch (Exception ee) {
                // A thrown exception hides the loader and shows no message.
                AppUtils.hideLoading();

            }
        }
    }

    /**
     * Queries the subscriber's balance and line type. With check 0 it only fills the card type,
     * balance and loan labels. With check 1, used by the pay button, it then checks the amount in
     * et_balenc and opens the payment sheet. Example with check 1: MinAmount 100, wallet 5000 and
     * amount 1000 on a Prepaid line with ConversionFactor 2 open the sheet with 1000.0 and 500.0.
     */
    public void LoadBalanc(String phon, int check) {

        NetworkChecker chk = new NetworkChecker(this);
        if (!chk.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                Map<String, Object> parmams = new HashMap<>();
                parmams.put("RouteOpration", "QuerySubsBalance");

                AppUtils.sh_load(this);

                parmams.put("IMEI", AppUtils.getDeviceID(this));
                parmams.put("Token", MainActivity.token);
                parmams.put("User_id", MainActivity.id);
                parmams.put("NetWork_id", networkItem.NetWork_id);
                parmams.put("Subscriber", phon);
                // Provider_id comes from the service list. Calling this before the list loads
                // throws inside the try, and the catch only hides the loader.
                parmams.put("Provider_id", serviceList.Provider_id);


                ApiClient.getApiService()
                        .getQuerySubsBalance(parmams)
                        .enqueue(new Callback<SubsBalanceParams.SubsBalanceNetResponse>() {
                            @Override
                            public void onFailure(Call<SubsBalanceParams.SubsBalanceNetResponse> call, Throwable t) {
                                AppUtils.hideLoading();
                                AppUtils.dialog(SadadMobileActivity.this, "رسالة", t.getMessage());
                            }

                            @Override
                            public void onResponse(Call<SubsBalanceParams.SubsBalanceNetResponse> call, Response<SubsBalanceParams.SubsBalanceNetResponse> response) {
                                AppUtils.hideLoading();
                                if (response.isSuccessful()) {
                                    // balanceResponse is stored before the status check, so it
                                    // holds the latest reply even on failure; balanceQueried
                                    // decides whether the pay button reuses it.
                                    balanceResponse = response.body();

                                    // Status "1" is success. Any other status shows the server
                                    // message and clears balanceQueried, so the next pay press
                                    // queries again.
                                    if (balanceResponse.Status.equals("1")) {
                                        // Any MobileType other than Prepaid is treated as a billed
                                        // line.
                                        if (balanceResponse.Data.MobileType.equals("Prepaid")) {
                                            tv_card.setText("دفع مسبق");
                                        } else
                                            tv_card.setText("فوترة");

                                        if (balanceResponse.Data.LoanStatus.equals("NoLoan")) {
                                            hasLoan = false;
                                        } else hasLoan = true;

                                        tv_balance_sub.setText(balanceResponse.Data.Balance);
                                        tv_min_bala.setText(balanceResponse.Data.LoanStatusTitle);
                                        if (check == 1) {

                                            // length() > 1 needs at least two characters, so a
                                            // one-digit amount such as 5 gets the enter-amount
                                            // message.
                                            if (et_balenc.getText().length() > 1) {
                                                if (Double.parseDouble(et_balenc.getText().toString()) >=
                                                        serviceList.Data.get(0).MinAmount) {

                                                    // The entered amount is compared with WalletBalance
                                                    // before conversion. WalletBalance + "" turns the
                                                    // balance into a string for parseDouble.
                                                    if (Double.parseDouble(et_balenc.getText().toString()) <= Double.parseDouble(walletSingle.WalletBalance + "")) {
                                                        double paymentAmount = 0;
                                                        // Prepaid amounts are divided by ConversionFactor.
                                                        // Other lines pay the entered amount, and the
                                                        // sub-amount label shows it.
                                                        if (balanceResponse.Data.MobileType.equals("Prepaid")) {
                                                            double amount = Double.parseDouble(et_balenc.getText().toString());
                                                            double conversionFactor = networkItem.ConversionFactor;
                                                            paymentAmount = amount / conversionFactor;
                                                        } else {

                                                            tv_balance_sub_for.setText(et_balenc.getText().toString() + " ريال");
                                                            paymentAmount = Double.parseDouble(et_balenc.getText().toString());

                                                        }

                                                        // code_id carries the grid package code when the
                                                        // amount came from a grid tap, and 0 otherwise.
                                                        showPaymentSheet("تسديد رصيد يمن موبايل", et_number.getText().toString().trim(),
                                                                "" + Double.parseDouble(et_balenc.getText().toString()), "" + paymentAmount,
                                                                "" + balanceResponse.Data.MobileType, code_id);
                                                    } else {
                                                        AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رصيدك غير كافي لأتمام العملية");
                                                    }
                                                } else {
                                                    tv_balance_sub_for.setText("");
                                                    ((TextView) findViewById(R.id.tv_balance_num)).setText("لا يقبل رصيد أقل من "
                                                            + serviceList.Data.get(0).MinAmount);
                                                    // Returning here skips setting balanceQueried, so
                                                    // the next pay press repeats the query.
                                                    return;
                                                }
                                            } else {
                                                // A missing or one-character amount still falls
                                                // through to set balanceQueried, so the next pay
                                                // press takes the local branch in btn_sadad.
                                                AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي ادخل مبلغ التسديد");
                                            }
                                        }
                                        // Reached after a status "1" reply in both modes, except
                                        // for the below-minimum return above.
                                        balanceQueried = true;


                                    } else {
                                        AppUtils.dialog(SadadMobileActivity.this, "رسالة", balanceResponse.Message);
                                        balanceQueried = false;
                                    }

                                } else {
                                    AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                                    call.cancel();
                                }
                            }
                        });
            } catch (Exception ee) {
                // An exception while building the request, such as one from a missing service
                // list, only hides the loader.
                AppUtils.hideLoading();

            }
        }
    }

    /**
     * Fetches the network's service list. On success it stores the list and its TransAction, then
     * rebuilds packageNames and the amount grid from entry 0. A failed request or a thrown
     * exception shows the full-screen error sheet. It is called from onStart while serviceList is
     * null, and again from the error sheet's retry.
     */
    public void LoadNetWorkListData() {

        NetworkChecker chk = new NetworkChecker(this);
        if (!chk.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                Map<String, Object> parmams = new HashMap<>();
                parmams.put("RouteOpration", "LoadServiceList");

                AppUtils.sh_load(this);

                parmams.put("IMEI", AppUtils.getDeviceID(this));
                parmams.put("Token", MainActivity.token);
                parmams.put("User_id", MainActivity.id);
                parmams.put("NetWork_id", networkItem.NetWork_id);

                ApiClient.getApiService()
                        .getLoadServiceList(parmams)
                        .enqueue(new Callback<ServiceListResponse>() {
                            @Override
                            public void onFailure(Call<ServiceListResponse> call, Throwable t) {
                                AppUtils.hideLoading();
                                showErrorSheet(SadadMobileActivity.this);
                            }

                            @Override
                            public void onResponse(Call<ServiceListResponse> call, Response<ServiceListResponse> response) {
                                AppUtils.hideLoading();
                                if (response.isSuccessful()) {
                                    // Replacing serviceList here also changes the MinAmount,
                                    // ServiceStatus and offer packages used by later taps.
                                    serviceList = response.body();
                                    transactionRef = serviceList.TransAction;
                                    packageNames.clear();
                                    // i runs from 0 to size - 1, so each of entry 0's items adds
                                    // its PackageName once.
                                    for (int i = 0; i <= serviceList.Data.get(0).ItemList.size() - 1; i++) {
                                        packageNames.add(serviceList.Data.get(0).ItemList.get(i).PackageName);

                                    }
                                    // A new adapter replaces the grid's previous one on each load;
                                    // the two colour resources are passed straight to it.
                                    gridAdapter = new PackageGridAdapter(SadadMobileActivity.this, serviceList.Data.get(0).ItemList, R.color.ym2, R.color.ym);
                                    recyclerView.setAdapter(gridAdapter);
                                    gridAdapter.setOnItemClickListener(new PackageGridAdapter.OnItemClickListener() {


                                        @SuppressLint("SetTextI18n")
                                        @Override
                                        public void onItemClick(View view, ServiceListResponse.ServiceItem.ServicePackage obj, int position) {

                                            double amount = 0;
                                            // A grid tap converts the package's face value by
                                            // multiplying. PackageName "500" with ConversionFactor
                                            // 2 puts 1000.0 in et_balenc, and the amount watcher
                                            // divides it back to 500. PackageName must parse as a
                                            // number.
                                            amount = Double.parseDouble(obj.PackageName) * networkItem.ConversionFactor;

                                            et_balenc.setText("" + amount);
                                            // code_id is set after setText because the amount
                                            // watcher zeroes it on every change; in the other
                                            // order the package code would be lost.
                                            code_id = obj.Code_id;
                                            // Replaces the label the watcher just wrote with the
                                            // package's own value.
                                            tv_balance_sub_for.setText(obj.PackageName + " ريال");

                                        }
                                    });

                                } else {
                                    AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                                    call.cancel();
                                }
                            }
                        });
            } catch (Exception ee) {
                AppUtils.hideLoading();
                // Only an exception thrown while building or sending the request reaches here; a
                // failed request shows the same sheet from onFailure.
                showErrorSheet(this);

            }
        }

    }

    /**
     * Sheet with the two ways to buy an offer. btn_accept opens the confirmation with routeType 0
     * (AddOffer) and btn_accept2 with routeType 1 (AddOfferFromC). Both need a non-empty number,
     * and bl and price become the confirmation's amounts.
     */
    private void showPackageSheet(String title, String mobiletype, long code, String bl, String price, boolean withLoan, int rute) {

        if (sheetBehavior2.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior2.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Inflated fresh on each call, so the handlers below close over this call's title, code,
        // amounts and withLoan.
        View customView = getLayoutInflater().inflate(R.layout.sheet_bottom, null);
        ((TextView) customView.findViewById(R.id.tv_title)).setText(title);


        customView.findViewById(R.id.btn_close).setOnClickListener(view -> {
            packageDialog.hide();
        });

        customView.findViewById(R.id.btn_accept2).setOnClickListener(view -> {
            if (!et_number.getText().toString().isEmpty() && !et_number.getText().toString().isEmpty()) {
                packageDialog.hide();
                showOfferSheet(title, et_number.getText().toString().trim(), bl, price, mobiletype, code, withLoan, 1);
            }

        });

        customView.findViewById(R.id.btn_accept).setOnClickListener(view -> {
            if (!et_number.getText().toString().isEmpty()) {
                packageDialog.hide();
                showOfferSheet(title, et_number.getText().toString().trim(), bl, price, mobiletype, code, withLoan, 0);
            }

        });

        // A new dialog is built on each call and stored in packageDialog, which the button
        // handlers read when tapped.
        packageDialog = new BottomSheetDialog(this);
        packageDialog.setContentView(customView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            packageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ((View) customView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        packageDialog.show();
        packageDialog.setOnDismissListener(dialog -> {
            // packageDialog is cleared on dismiss, like floatingDialog.
            packageDialog = null;
        });
    }

    /**
     * Package sheet last built by showPackageSheet, or null after it is dismissed.
     */
    private BottomSheetDialog packageDialog;


    /**
     * Queries the subscriber's current offers. On success it lists the active offers, where a tap
     * reopens a package sheet and the delete action confirms and calls DoPaymentOffer with
     * routeType 4. It then filters entry 1's packages to those that fit the line and lists them. A
     * status other than "1" shows the server message and switches back to the inactive view.
     */
    public void LoadOffer(String phon) {

        NetworkChecker chk = new NetworkChecker(this);
        if (!chk.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                Map<String, Object> parmams = new HashMap<>();
                parmams.put("RouteOpration", "QuerySubsOffers");

                AppUtils.sh_load(this);

                parmams.put("IMEI", AppUtils.getDeviceID(this));
                parmams.put("Token", MainActivity.token);
                parmams.put("User_id", MainActivity.id);
                parmams.put("NetWork_id", networkItem.NetWork_id);
                parmams.put("Subscriber", phon);
                parmams.put("Provider_id", serviceList.Provider_id);


                ApiClient.getApiService()
                        .getQuerySubsOffers(parmams)
                        .enqueue(new Callback<SubsOffersResponse>() {
                            @Override
                            public void onFailure(Call<SubsOffersResponse> call, Throwable t) {
                                AppUtils.hideLoading();
                                AppUtils.dialog(SadadMobileActivity.this, "رسالة", t.getMessage());
                            }

                            @Override
                            public void onResponse(Call<SubsOffersResponse> call, Response<SubsOffersResponse> response) {
                                AppUtils.hideLoading();
                                if (response.isSuccessful()) {
                                    offersResponse = response.body();

                                    // hasLoan and the loan title are updated from the reply before
                                    // Status is checked.
                                    if (offersResponse.Data.LoanStatus.equals("NoLoan")) {
                                        hasLoan = false;

                                    } else hasLoan = true;


                                    tv_min_bala.setText(offersResponse.Data.LoanStatusTitle);
                                    if (offersResponse.Status.equals("1")) {
                                        nunactiv.setVisibility(View.GONE);
                                        actvie.setVisibility(View.VISIBLE);
                                        // An empty offers list hides the active-offers section
                                        // instead of showing an empty list.
                                        if (offersResponse.Data.OffersList.size() <= 0)
                                            ll_packege_active.setVisibility(View.GONE);
                                        else {
                                            // The old adapter is detached before the new one is
                                            // built and attached.
                                            packege_active.setAdapter(null);
                                            ll_packege_active.setVisibility(View.VISIBLE);
                                            activeAdapter = new ActivePackageAdapter(SadadMobileActivity.this, offersResponse.Data.OffersList);
                                            activeAdapter.setOnItemClickListener(new ActivePackageAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, SubsOffersResponse.SubsOffersData.SubsOfferPackage obj, int position) {
                                                    showPackageSheet(obj.PackageName, offersResponse.Data.MobileType, obj.Code_id, "", "", hasLoan, 11);
                                                }
                                            });
                                            activeAdapter.setOnItemClickListenerd(new ActivePackageAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, SubsOffersResponse.SubsOffersData.SubsOfferPackage obj, int position) {

                                                    // Delete needs text in et_number, and the number is
                                                    // read again when the user confirms.
                                                    if (!et_number.getText().toString().isEmpty()) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(SadadMobileActivity.this);
                                                        builder.setTitle("حذف");
                                                        builder.setMessage("سيتم حذف " + obj.PackageName +
                                                                " ,هل تود المتابعة فعلاً؟");
                                                        builder.setPositiveButton("موافق",
                                                                new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                        // The removal sends the reply's MobileType as
                                                                        // SubscriberType and the tapped offer's Code_id.
                                                                        DoPaymentOffer(et_number.getText().toString().trim(), offersResponse.Data.MobileType, obj.Code_id, 4);


                                                                    }
                                                                });

                                                        builder.setNeutralButton("إلغاء",
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog,
                                                                                        int which) {
                                                                        dialog.dismiss();

                                                                    }
                                                                });

                                                        builder.show();

                                                    }

                                                }
                                            });

                                            packege_active.setAdapter(activeAdapter);
                                            activeAdapter.notifyDataSetChanged();
                                        }
                                        // Rebuilt from entry 1 on every successful reply, so the
                                        // list always matches the last queried line.
                                        ArrayList<ServiceListResponse.ServiceItem.ServicePackage> matchingPackages = new ArrayList<>();

                                        // A package is kept when its TypeLand equals the line's
                                        // MobileType, when TypeLand is "0" and TypeCard equals the
                                        // reply's TypeCard, or when TypeCard is "0" whatever its
                                        // TypeLand. For example, on a Prepaid line a package with
                                        // TypeLand "Postpaid" and TypeCard "0" is still kept.
                                        for (ServiceListResponse.ServiceItem.ServicePackage item : serviceList.Data.get(1).ItemList) {
                                            if (item.TypeLand.equals(offersResponse.Data.MobileType)
                                                    || ((item.TypeLand.equals("0") && item.TypeCard.equals(offersResponse.Data.TypeCard)))
                                                    || item.TypeCard.equals("0")) {
                                                matchingPackages.add(item);
                                            }

                                        }
                                        packege.setAdapter(null);
                                        packageAdapter = new PackageAdapter(SadadMobileActivity.this, matchingPackages);
                                        packageAdapter.setOnItemClickListener(new PackageAdapter.OnItemClickListener() {


                                            @Override
                                            public void onItemClick(View view, ServiceListResponse.ServiceItem.ServicePackage obj, int position) {
                                                // The price is checked against the wallet balance
                                                // before the sheet opens; a price above
                                                // WalletBalance shows a message instead.
                                                if (Double.parseDouble(obj.Price) <= walletSingle.WalletBalance) {
                                                    // The price is passed as both amounts, so the
                                                    // confirmation shows it as the amount and as the
                                                    // payment figure.
                                                    showPackageSheet(obj.PackageName, offersResponse.Data.MobileType,
                                                            obj.Code_id, "" + obj.Price, obj.Price, hasLoan, 12);
                                                } else {
                                                    AppUtils.dialog(SadadMobileActivity.this, "رسالة", "رصيدك غير كافي");
                                                }
                                            }
                                        });
                                        packege.setAdapter(packageAdapter);
                                        packageAdapter.notifyDataSetChanged();

                                    } else {
                                        AppUtils.dialog(SadadMobileActivity.this, "رسالة", offersResponse.Message);
                                        nunactiv.setVisibility(View.VISIBLE);
                                        actvie.setVisibility(View.GONE);
                                    }

                                } else {
                                    AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                                    call.cancel();
                                }
                            }
                        });
            } catch (Exception ee) {
                AppUtils.hideLoading();

            }
        }
    }

    /**
     * Looks up views, attaches layout managers and sets every listener. It runs from onStart, so
     * each start repeats the lookups and replaces the listeners.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerView);
        // The amount grid lays out packages in three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);

        packege_active = findViewById(R.id.packege_active);
        packege_active.setLayoutManager(new LinearLayoutManager(this));

        packege = findViewById(R.id.packege);
        packege.setLayoutManager(new LinearLayoutManager(this));

        nunactiv = findViewById(R.id.nunactiv);
        actvie = findViewById(R.id.actvie);
        ll_packege_active = findViewById(R.id.ll_packege_active);
        findViewById(R.id.ll_packege);
        tabs = findViewById(R.id.tabs);
        ll_first = findViewById(R.id.ll_first);
        ll_sucond = findViewById(R.id.ll_sucond);

        et_number = findViewById(R.id.et_number);
        et_balenc = findViewById(R.id.et_balenc);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Both behaviors come from the same bottom_sheet view, so a check on either sees the same
        // state.
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        sheetBehavior2 = BottomSheetBehavior.from(bottom_sheet);
        tb_lang = findViewById(R.id.tb_lang);
        // tb_lang is shown but disabled, so the user cannot change it.
        tb_lang.setEnabled(false);

        btn_sadad = findViewById(R.id.btn_sadad);
        btn_grid = findViewById(R.id.btn_grid);
        btn_qry = findViewById(R.id.btn_qry);
        btn_qry2 = findViewById(R.id.btn_qry2);
        btn_new = findViewById(R.id.btn_new);
        btn_test = findViewById(R.id.btn_test);
        tv_balance_sub_for = findViewById(R.id.tv_balance_sub_for);
        tv_balance_sub = findViewById(R.id.tv_balance_sub);
        tv_card = findViewById(R.id.tv_card);
        tv_min_bala = findViewById(R.id.tv_min_bala);

        // Clears the amount, number and balance labels. Clearing et_number runs its watcher with
        // empty text, which shows the inactive offers view but leaves balanceQueried as it was.
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_balance_sub_for.setText("");
                tv_balance_sub.setText("");
                tv_card.setText("");

                et_balenc.setText("");
                et_number.setText("");
                tv_balance_sub_for.setText("");


            }
        });
        btn_sadad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Payments are refused unless service entry 0 is loaded and "Active".
                if (serviceList != null && serviceList.Data.get(0).ServiceStatus.equals("Active")) {
                    // Before a balance query, the pay press only checks the number and calls
                    // LoadBalanc with check 1, which finishes the checks and opens the sheet in
                    // its reply.
                    if (!balanceQueried) {

                        // Numbers need at least 9 characters and must start with "77". The length
                        // is tested first, so subSequence(0, 2) always has two characters to read.
                        if (et_number.getText().length() >= 9) {
                            if (et_number.getText().subSequence(0, 2).toString().equals("77")) {
                                LoadBalanc(et_number.getText().toString().trim(), 1);
                            } else
                                AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                        } else
                            AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");

                    } else {

                        // After a query, the same checks as LoadBalanc's check 1 run locally
                        // against the stored balanceResponse, with no request.
                        if (et_number.getText().length() >= 9) {
                            if (et_number.getText().subSequence(0, 2).toString().equals("77")) {
                                // tv_balance_num is made visible before the amount checks, so the
                                // minimum message below can be seen.
                                findViewById(R.id.tv_balance_num).setVisibility(View.VISIBLE);
                                if (et_balenc.getText().length() > 1) {
                                    if (Double.parseDouble(et_balenc.getText().toString()) >= serviceList.Data.get(0).MinAmount) {

                                        if (Double.parseDouble(et_balenc.getText().toString()) <= Double.parseDouble(walletSingle.WalletBalance + "")) {

                                            double paymentAmount = 0;
                                            // Example: 1000 on a non-Prepaid line stays 1000 and
                                            // is written to the label; on a Prepaid line with
                                            // ConversionFactor 2 it becomes 500.
                                            if (balanceResponse.Data.MobileType.equals("Prepaid")) {
                                                double amount = Double.parseDouble(et_balenc.getText().toString());
                                                double conversionFactor = networkItem.ConversionFactor;
                                                paymentAmount = amount / conversionFactor;
                                            } else {

                                                tv_balance_sub_for.setText(et_balenc.getText().toString() + " ريال");
                                                paymentAmount = Double.parseDouble(et_balenc.getText().toString());

                                            }

                                            showPaymentSheet("تسديد رصيد يمن موبايل", et_number.getText().toString().trim(),
                                                    "" + Double.parseDouble(et_balenc.getText().toString()), "" + paymentAmount,
                                                    "" + balanceResponse.Data.MobileType, code_id);
                                        } else {
                                            AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رصيدك غير كافي لأتمام العملية");
                                        }
                                    } else {
                                        tv_balance_sub_for.setText("");
                                        ((TextView) findViewById(R.id.tv_balance_num)).setText("لا يقبل رصيد أقل من "
                                                + serviceList.Data.get(0).MinAmount);
                                    }
                                } else {
                                    AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي ادخل مبلغ التسديد");
                                }

                            } else
                                AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                        } else
                            AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");

                    }

                } else {
                    // Shown when the list has not loaded yet or entry 0's ServiceStatus is
                    // anything other than "Active".
                    Snackbar.make(root, "خدمة التسديد موقفه في الوقت الحالي", Snackbar.LENGTH_SHORT).show();

                }
            }
        });
        // Balance-only query. It needs AllowCheckBalance "Yes" and a valid number; LoadBalanc with
        // check 0 then fills the labels and sets balanceQueried.
        btn_qry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (networkItem.AllowCheckBalance.equals("Yes")) {
                    if (et_number.getText().length() >= 9) {
                        if (et_number.getText().subSequence(0, 2).toString().equals("77")) {
                            LoadBalanc(et_number.getText().toString().trim(), 0);
                        } else
                            AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                    } else
                        AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");

                } else {
                    Snackbar.make(root, "هذه الخدمة غير متاحة من مزود الخدمة", Snackbar.LENGTH_SHORT).show();

                }
            }
        });
        btn_qry2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offers are queried only when the network's CanQueryOffer is "Yes" and the number
                // passes the same 9-character, "77" test.
                if (networkItem.CanQueryOffer.equals("Yes")) {
                    if (et_number.getText().length() >= 9) {
                        if (et_number.getText().subSequence(0, 2).toString().equals("77")) {
                            LoadOffer(et_number.getText().toString().trim());
                        } else
                            AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                    } else
                        AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");

                } else {
                    Snackbar.make(root, "هذه الخدمة غير متاحة من مزود الخدمة", Snackbar.LENGTH_SHORT).show();

                }
            }
        });
        // Same checks and call as btn_qry.
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (networkItem.AllowCheckBalance.equals("Yes")) {
                    if (et_number.getText().length() >= 9) {
                        if (et_number.getText().subSequence(0, 2).toString().equals("77")) {
                            LoadBalanc(et_number.getText().toString().trim(), 0);
                        } else
                            AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                    } else
                        AppUtils.dialog(SadadMobileActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");

                } else {
                    Snackbar.make(root, "هذه الخدمة غير متاحة من مزود الخدمة", Snackbar.LENGTH_SHORT).show();

                }
            }
        });
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit returns the offers area to its inactive view, so offers for the
                // previous number are not left showing.
                if (s.length() > 0) {
                    if (s.length() >= 2) {
                        // With two or more characters the label is hidden, then shown again only
                        // when the prefix is not "77". This also hides a contact name set by
                        // onActivityResult.
                        findViewById(R.id.tv_name_contact).setVisibility(View.GONE);
                        if (!s.subSequence(0, 2).toString().equals("77")) {
                            findViewById(R.id.tv_name_contact).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_name_contact)).setText("الرقم غير صحيح");
                            ((TextView) findViewById(R.id.tv_name_contact)).setTextColor(getColor(R.color.red_600));

                        }
                        // An edit that leaves two or more characters forces a fresh balance query
                        // on the next pay press. Empty or one-character text leaves balanceQueried
                        // unchanged.
                        balanceQueried = false;
                    }
                    nunactiv.setVisibility(View.VISIBLE);
                    actvie.setVisibility(View.GONE);
                } else {
                    nunactiv.setVisibility(View.VISIBLE);
                    actvie.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_balenc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s here is the text before the change, so the label hides when the field was
                // empty.
                if (s.length() <= 0) {
                    findViewById(R.id.tv_balance_num).setVisibility(View.GONE);

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An amount not set by a grid tap carries no package code.
                code_id = 0;
                // ar is read from the field rather than from s; at this point both hold the new
                // text.
                String ar = et_balenc.getText().toString();
                if (s.length() > 0) {
                    findViewById(R.id.tv_balance_num).setVisibility(View.VISIBLE);


                    // Below entry 0's MinAmount, a minimum message replaces the converted figure;
                    // before the list loads no minimum applies.
                    if (serviceList == null || Double.parseDouble(ar) >= serviceList.Data.get(0).MinAmount) {

                        ((TextView) findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter
                                .convertToArabic(
                                        BigDecimal.valueOf(Double.parseDouble(ar)), "YER"));

                        // Example: 1000 with ConversionFactor 2 gives 500.0, shown as 500; 999
                        // gives 499.5, which Math.round also turns into 500.
                        double amount = Double.parseDouble(ar) / networkItem.ConversionFactor;
                        tv_balance_sub_for.setText(Math.round(amount) + " ريال");

                    } else {
                        tv_balance_sub_for.setText("");
                        ((TextView) findViewById(R.id.tv_balance_num)).setText("لا يقبل رصيد أقل من "
                                + serviceList.Data.get(0).MinAmount);
                    }
                } else {
                    tv_balance_sub_for.setText("");
                    findViewById(R.id.tv_balance_num).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    findViewById(R.id.tv_balance_num).setVisibility(View.GONE);

                }
            }
        });
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows ll_first and stops et_number's focus from raising the soft keyboard;
                // tab 1 shows ll_sucond and lets focus raise it again. Other positions change
                // nothing.
                switch (tab.getPosition()) {
                    case 0:
                        ll_sucond.setVisibility(View.GONE);
                        ll_first.setVisibility(View.VISIBLE);
                        et_number.setShowSoftInputOnFocus(false);
                        break;
                    case 1:
                        ll_sucond.setVisibility(View.VISIBLE);
                        ll_first.setVisibility(View.GONE);
                        et_number.setShowSoftInputOnFocus(true);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Opens the system contact picker filtered to phone numbers; the pick comes back to
     * onActivityResult under REQUEST_CONTACT_PICK. If starting the picker throws, its message
     * appears in a Snackbar.
     */
    @SuppressLint("IntentReset")
    public void go_contact(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, REQUEST_CONTACT_PICK);
        } catch (Exception e) {
            Snackbar.make(root, e.getMessage(), Snackbar.LENGTH_SHORT).show();

        }
    }

    public void go_finsh(View view) {
        SadadMobileActivity.this.finish();
    }

    /**
     * Toggles the package grid and swaps the button icon to match: grid_on while the grid is
     * hidden, grid_off while it shows.
     */
    public void go_switch(View view) {
        if (gridVisible) {
            recyclerView.setVisibility(View.GONE);
            btn_grid.setImageDrawable(getDrawable(R.drawable.ic_baseline_grid_on));
            gridVisible = false;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            btn_grid.setImageDrawable(getDrawable(R.drawable.ic_baseline_grid_off));

            gridVisible = true;
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACT_PICK) {

            // A cancelled pick leaves the number field unchanged.
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                String projection[] = {
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                };
                // Reads only the number and display name of the picked entry, from the first row.
                android.database.Cursor cursor = getContentResolver().query(contactData, projection,
                        null, null, null);
                cursor.moveToFirst();
                int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String number = cursor.getString(numberColumnIndex);
                String name = cursor.getString(nameColumnIndex);
                // An empty name leaves the label as it was; the number is set either way.
                if (!name.isEmpty()) {
                    findViewById(R.id.tv_name_contact).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_name_contact)).setText(name);
                }
                // Setting the text runs the number watcher. For two or more characters it hides or
                // replaces the name label and clears balanceQueried.
                et_number.setText(number);
            }
        }
    }

    /**
     * Sets the layout and reads the extras once. Both extras must be present, because the wallet
     * labels are filled here and every request reads networkItem and walletSingle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sadad_mobile);
        accountText = findViewById(R.id.account);
        balanceText = findViewById(R.id.tv_balance);

        root = findViewById(R.id.bgLayout);
        // packageNames is created here, before any service list reply can fill it.
        packageNames = new ArrayList<>();

        // get data from extra
        Type type = new TypeToken<WalletNetworkResponse.NetworkItem>() {}.getType();
        networkItem = gson.fromJson(getIntent().getStringExtra("netWork"), type);
        Type type1 = new TypeToken<WalletNetworkResponse.WalletSingle>() {}.getType();
        walletSingle = gson.fromJson(getIntent().getStringExtra("wallet"), type1);
        accountText.setText(walletSingle.WalletNumber);
        balanceText.setText("الرصيد الحالي: " + walletSingle.WalletBalance);
    }

    /**
     * Binds views on each start. The service list is requested only while serviceList is still
     * null, so returning to the screen after a successful load sends no new request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Bind views and set up listeners
        bindViews();

        if (serviceList == null)
            LoadNetWorkListData();


    }
}
