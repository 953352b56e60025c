/*
 * Lets the user pay a fixed-line subscriber's balance from a wallet. onCreate parses the network
 * and wallet JSON extras with Gson, and onStart binds the views and requests the service list
 * while serviceList is still null; that response supplies the provider, the service entry, the
 * minimum amount and the transaction reference. The pay button checks the number and amount
 * against the first service entry and the wallet balance, then opens a confirmation sheet whose
 * accept button calls DoPayment, which finishes this activity and opens ResultActivity. The query
 * button calls LoadBalanc, and a failed service-list load opens an error sheet whose retry button
 * is a LoadingClickListener.
 */
package com.zenrivel.goyemen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.api.ApiService;
import com.zenrivel.goyemen.model.DoPaymentResponse;
import com.zenrivel.goyemen.model.ServiceListResponse;
import com.zenrivel.goyemen.model.SubsBalanceParams;
import com.zenrivel.goyemen.model.WalletNetworkResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.CurrencyFormatter;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SadadTelActivity extends AppCompatActivity {
    /**
     * Null until a LoadServiceList response succeeds; onStart reloads only while it is null, the
     * pay button treats null as a stopped service, and DoPayment and LoadBalanc read its
     * Provider_id and its first Data entry.
     */
    private ServiceListResponse serviceList;
    /**
     * Taken from the service-list response and replaced by the TransAction of each DoPayment
     * response; its TransactionID is sent with the payment.
     */
    private ServiceListResponse.TransactionRef transactionInfo;
    /**
     * Parsed from the "wallet" extra in onCreate; its WalletBalance is the upper limit for the
     * amount, and Wallet_id is sent with the payment.
     */
    private WalletNetworkResponse.WalletSingle walletInfo;
    /**
     * Parsed from the "netWork" extra in onCreate; its NetWork_id goes into every request, and
     * AllowCheckBalance decides whether the query button does anything.
     */
    private WalletNetworkResponse.NetworkItem netWorkInfo;
    /**
     * Set to true by a successful balance query and back to false by a failed query or by any
     * non-empty edit of the phone field.
     */
    private boolean balanceChecked;

    private TextView tvAccount;
    private TextView tvBalance;
    private EditText etPhone;
    private EditText etAmount;
    private AppCompatButton bt_qry;
    private AppCompatButton btn_new;
    private AppCompatButton btn_sadad;

    /**
     * Behavior of the bottom sheet in this activity's own layout; showConfirmSheet collapses it
     * before opening the floating dialog.
     */
    private BottomSheetBehavior sheetBehavior;
    private View bottomSheet;

    private Gson gson = new Gson();
    private DoPaymentResponse mDoPaymentResponse;
    private SubsBalanceParams mSubsBalanceParams;
    private SubsBalanceParams.SubsBalanceResponse mSubsBalanceResponse;
    /**
     * Starts at 0; it is handed to showConfirmSheet and then to DoPayment, which sends it as
     * Code_id.
     */
    private long codeId = 0;

    /**
     * Tags the contact-picker request so onActivityResult can pick out its result.
     */
    private static int REQUEST_CODE = 100;
    /**
     * Root view used as the anchor for every Snackbar here.
     */
    private View bgLayout;


    /**
     * Full display height in pixels, which expandSheet uses to make the confirmation sheet fill
     * the screen.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Called from onStart, so the views are looked up and the listeners attached again on each
     * start.
     */
    private void bindViews() {
        etPhone = findViewById(R.id.et_number);
        etAmount = findViewById(R.id.et_balenc);
        bottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        btn_sadad = findViewById(R.id.btn_sadad);
        bt_qry = findViewById(R.id.btn_qry);
        btn_new = findViewById(R.id.btn_new);
        // Clears both the amount and the subscriber number.
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etAmount.setText("");
                etPhone.setText("");
            }
        });
        btn_sadad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // serviceList is set only after LoadServiceList succeeds, and this handler reads
                // only its first Data entry. A tap before that response arrives gets the
                // service-stopped message.
                if (serviceList != null && serviceList.Data.get(0).ServiceStatus.equals("Active")) {
                    // The checks run in order: number at least 8 characters, number starting with
                    // "0", amount at least 2 characters, amount at least MinAmount, amount no more
                    // than the wallet balance. For example, number "01234567", amount "500",
                    // MinAmount 100 and balance 1000 pass every check; amount "5" fails the length
                    // check and gets the enter-amount dialog.
                    if (etPhone.getText().length() >= 8) {
                        if (etPhone.getText().subSequence(0, 1).toString().equals("0")) {
                            // Made visible first so that the minimum-amount message written into
                            // it below can be seen.
                            TextView pay = findViewById(R.id.tv_balance_num);
                            pay.setVisibility(View.VISIBLE);
                            if (etAmount.getText().length() > 1) {
                                if (Double.parseDouble(etAmount.getText().toString()) >= serviceList.Data.get(0).MinAmount) {
                                    // The balance is joined to "" and parsed, so it is compared as
                                    // a double whatever its field type.
                                    if (Double.parseDouble(etAmount.getText().toString()) <= Double.parseDouble(walletInfo.WalletBalance + "")) {
                                        // The entered text and its parsed form both go to the
                                        // sheet; for "500" the second is "500.0".
                                        showConfirmSheet("تسديد رصيد الهاتف الثابت", etPhone.getText().toString().trim(), etAmount.getText().toString(), Double.parseDouble(etAmount.getText().toString()) + "", codeId);
                                    } else {
                                        AppUtils.dialog(SadadTelActivity.this, "رسالة", "عزيزي رصيدك غير كافي لأتمام العملية");
                                    }
                                } else {
                                    ((TextView) findViewById(R.id.tv_balance_num)).setText("لا يقبل رصيد أقل من " + serviceList.Data.get(0).MinAmount);
                                }
                            } else {
                                AppUtils.dialog(SadadTelActivity.this, "رسالة", "عزيزي ادخل مبلغ التسديد");
                            }
                        } else {
                            AppUtils.dialog(SadadTelActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                        }
                    } else {
                        AppUtils.dialog(SadadTelActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                    }
                } else {
                    // Reached when the service list has not loaded yet or its first service is not
                    // "Active".
                    Snackbar.make(bgLayout, "خدمة التسديد موقفه في الوقت الحالي", Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        });
        bt_qry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance query is offered only when the network's AllowCheckBalance is
                // exactly "Yes".
                if (netWorkInfo.AllowCheckBalance.equals("Yes")) {
                    Log.e("", "" + etPhone.getText().length());
                    if (etPhone.getText().length() >= 8) {
                        if (etPhone.getText().subSequence(0, 1).toString().equals("0")) {
                            // typ 0 makes LoadBalanc skip its amount checks.
                            LoadBalanc(etPhone.getText().toString().trim(), 0);
                        } else {
                            AppUtils.dialog(SadadTelActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                        }
                    } else {
                        AppUtils.dialog(SadadTelActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                    }
                } else {
                    Snackbar.make(bgLayout, "هذه الخدمة غير متاحة من مزود الخدمة", Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Gives live feedback on the number and marks any earlier balance check as stale.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The two length tests pass for the same inputs. The label is hidden first and
                // then shown again with a red invalid-number warning when the first character is
                // not "0"; clearing the field leaves the label as it was.
                if (charSequence.length() > 0) {
                    if (charSequence.length() >= 1) {
                        findViewById(R.id.tv_name_contact).setVisibility(View.GONE);
                        if (!charSequence.subSequence(0, 1).toString().equals("0")) {
                            findViewById(R.id.tv_name_contact).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_name_contact)).setText("الرقم غير صحيح");
                            ((TextView) findViewById(R.id.tv_name_contact)).setTextColor(getColor(R.color.red_600));
                        }
                        balanceChecked = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Shows a full-screen dialog with a retry button that cannot be closed by back or by touching
     * outside; the LoadingClickListener gets this activity, the button and the dialog.
     */
    private void showErrorSheet(Context baseContext) {
        final View bottomSheetView = getLayoutInflater().inflate(R.layout.activity_error, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(baseContext);
        CircularProgressButton fetchButton = bottomSheetView.findViewById(R.id.btn_fetch);
        fetchButton.setOnClickListener(new LoadingClickListener(this, fetchButton, bottomSheetDialog));
        // The translucent status flag is added only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.onBackPressed();
        bottomSheetDialog.setContentView(bottomSheetView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomSheetDialog.show();
    }

    /**
     * Finds the container that BottomSheetDialog wraps around its content, sets its height to the
     * screen height and expands it. It is called after setContentView, so the container exists by
     * then.
     */
    private void expandSheet(BottomSheetDialog dialog) {
        final FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        final ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        // When the container has no layout params, its height is left unchanged.
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The confirmation dialog that is open at the moment; the dismiss listener sets it back to
     * null, and DoPayment's response checks it for null before hiding it.
     */
    private BottomSheetDialog mBottomSheetDialogFloating;

    /**
     * amount is the text as entered and amountText is its parsed double form; both are shown in
     * Arabic digits with YER, and amount and code are what DoPayment finally sends.
     */
    private void showConfirmSheet(String title,
                                  final String phone,
                                  final String amount,
                                  String amountText,
                                  final long code) {
        // Collapses the activity's own sheet so that it does not stay expanded behind the floating
        // dialog.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        final View view = getLayoutInflater().inflate(R.layout.sheet_floating, null);
        final View layoutOver = view.findViewById(R.id.ll_over);
        ((TextView) view.findViewById(R.id.tv_services)).setText(title);
        ((TextView) view.findViewById(R.id.tv_phone)).setText(phone);
        ((TextView) view.findViewById(R.id.amount_)).setText(amount);
        ((TextView) view.findViewById(R.id.amount)).setText(amountText);
        ((TextView) view.findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(amountText)), "YER"));
        ((TextView) view.findViewById(R.id.tv_balance_num_)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(amount)), "YER"));
        // The ll_over block appears only for amounts above 5000: "6000" shows it, "5000" does not.
        if (Double.parseDouble(amount) > 5000) {
            layoutOver.setVisibility(View.VISIBLE);
        }
        // Both close buttons call hide(), which does not dismiss, so the dismiss listener does not
        // run and the field keeps this dialog.
        view.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialogFloating.hide();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialogFloating.hide();
            }
        });
        // Hides the sheet and sends the payment with the amount text exactly as entered.
        view.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialogFloating.hide();
                DoPayment(phone, amount, code);
            }
        });
        // Created after the listeners are attached; they read the field when clicked, so they
        // reach this dialog.
        mBottomSheetDialogFloating = new BottomSheetDialog(this);
        mBottomSheetDialogFloating.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialogFloating.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mBottomSheetDialogFloating.show();

        // Registered after show(); it sets the field back to null only when the dialog is really
        // dismissed.
        mBottomSheetDialogFloating.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialogFloating = null;
            }
        });
        // Runs after show() and setContentView, so the design_bottom_sheet container can be found.
        expandSheet(mBottomSheetDialogFloating);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras "netWork" and "wallet" must hold JSON for NetworkItem and WalletSingle;
        // walletInfo is read right after it is parsed.
        setContentView(R.layout.activity_sadad_tel);
        tvAccount = findViewById(R.id.account);
        tvBalance = findViewById(R.id.tv_balance);
        bgLayout = findViewById(R.id.bgLayout);
        // TypeToken gives Gson the nested model type to build from the JSON string.
        Type type = new TypeToken<WalletNetworkResponse.NetworkItem>() {
        }.getType();
        netWorkInfo = gson.fromJson(getIntent().getStringExtra("netWork"), type);
        type = new TypeToken<WalletNetworkResponse.WalletSingle>() {
        }.getType();
        walletInfo = gson.fromJson(getIntent().getStringExtra("wallet"), type);
        tvAccount.setText(walletInfo.WalletNumber);
        tvBalance.setText("الرصيد الحالي: " + walletInfo.WalletBalance);

        Log.e("", gson.toJson(walletInfo));
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindViews();
        // After a successful load serviceList is no longer null, so coming back to the activity
        // does not fetch the list again.
        if (serviceList == null) {
            LoadNetWorkListData();
        }
    }


    /**
     * Without a connection it opens EmptyActivity and sends nothing. Otherwise it shows the
     * loading overlay and posts the payment with the network, provider, first service,
     * transaction, wallet, code and amount. An exception thrown while the request is being built,
     * for example from a null serviceList or transactionInfo, is caught at the end and only hides
     * the overlay.
     */
    public void DoPayment(String phone, String amount, long code) {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(SadadTelActivity.this, EmptyActivity.class));
            return;
        }
        try {
            AppUtils.sh_load(SadadTelActivity.this);
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "DoPayment");
            params.put("IMEI", AppUtils.getDeviceID(this));
            params.put("Token", MainActivity.token);
            params.put("User_id", MainActivity.id);
            params.put("NetWork_id", netWorkInfo.NetWork_id);
            params.put("Subscriber", phone);
            params.put("Provider_id", serviceList.Provider_id);
            params.put("TransactionID", transactionInfo.TransactionID);
            params.put("Wallet_id", walletInfo.Wallet_id);
            params.put("Service_id", serviceList.Data.get(0).Service_id);
            params.put("Code_id", code);
            params.put("Amount", amount);
            ApiService api = ApiClient.getApiService();

            // the session token is kept out of the log
            Map<String, Object> logParams = new HashMap<>(params);
            logParams.remove("Token");
            String jsonString = gson.toJson(logParams);
            Log.d("RouteOpration", "" + jsonString);
            // Retrofit runs the request in the background and calls the callback on the main
            // thread, so the callback can touch the views directly.
            api.getDoPayment(params).enqueue(new Callback<DoPaymentResponse>() {
                @Override
                public void onResponse(Call<DoPaymentResponse> call, Response<DoPaymentResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        mDoPaymentResponse = response.body();
                        // The new transaction reference replaces the one from the service list.
                        transactionInfo = mDoPaymentResponse.TransAction;
                        if (mBottomSheetDialogFloating != null)
                            mBottomSheetDialogFloating.hide();

                        // Status "1" closes this screen and opens ResultActivity with st 1. Any
                        // other status opens it with st 0 and the server's message.
                        if (mDoPaymentResponse.Status.equals("1")) {
                            finish();
                            startActivity(new Intent(SadadTelActivity.this, com.zenrivel.goyemen.activity.ResultActivity.class).putExtra("st", 1));
                        } else {
                            // A "Relogin" action also clears the stored login flag, token and user
                            // id before the result screen opens.
                            if (mDoPaymentResponse.Action.equals("Relogin")) {
                                PrefsHelper.LOGIN(false);
                                PrefsHelper.Save_Token("");
                                PrefsHelper.Save_UID(0L);
                            }
                            if (mBottomSheetDialogFloating != null)
                                mBottomSheetDialogFloating.hide();
                            finish();
                            startActivity(new Intent(SadadTelActivity.this, ResultActivity.class).putExtra("st", 0).putExtra("msg", mDoPaymentResponse.Message));
                        }
                    } else {
                        // For a non-2xx reply the response goes to AppUtils.isCheckResponse with
                        // empty strings and 0, and the call is cancelled.
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<DoPaymentResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    Log.e("", "" + t.getMessage());
                    // The throwable's message is shown as it is, and the activity stays open.
                    AppUtils.dialog(SadadTelActivity.this, "رسالة", t.getMessage());
                }
            });
        } catch (Exception ex) {
            AppUtils.hideLoading();
        }
    }

    /**
     * Sends a QuerySubsBalance request for the number. typ 1 adds amount checks after a successful
     * reply; the query button passes 0.
     */
    public void LoadBalanc(String mobile, int typ) {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(SadadTelActivity.this, EmptyActivity.class));
            return;
        }
        try {
            AppUtils.sh_load(SadadTelActivity.this);
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "QuerySubsBalance");
            params.put("IMEI", AppUtils.getDeviceID(this));
            params.put("Token", MainActivity.token);
            params.put("User_id", MainActivity.id);
            params.put("NetWork_id", netWorkInfo.NetWork_id);
            params.put("Subscriber", mobile);
            params.put("Provider_id", serviceList.Provider_id);
            ApiService api = ApiClient.getApiService();

            String jsonString = gson.toJson(mSubsBalanceParams);
            Log.d("RouteOpration", "" + jsonString);
            api.getQuerySubsBalanceNet(params).enqueue(new Callback<SubsBalanceParams.SubsBalanceResponse>() {
                @Override
                public void onResponse(Call<SubsBalanceParams.SubsBalanceResponse> call, Response<SubsBalanceParams.SubsBalanceResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        mSubsBalanceResponse = response.body();
                        Log.d("", gson.toJson(mSubsBalanceResponse));
                        // With typ 1, an amount below MinAmount shows the minimum message and
                        // returns before balanceChecked is set. An amount shorter than 2
                        // characters shows the enter-amount dialog but still sets it to true.
                        if (mSubsBalanceResponse.Status.equals("1")) {
                            if (typ == 1) {
                                if (etAmount.getText().length() > 1) {
                                    if (Double.parseDouble(etAmount.getText().toString()) >= serviceList.Data.get(0).MinAmount) {
                                    } else {
                                        ((TextView) findViewById(R.id.tv_balance_num)).setText("لا يقبل رصيد أقل من " + serviceList.Data.get(0).MinAmount);
                                        return;
                                    }
                                } else {
                                    AppUtils.dialog(SadadTelActivity.this, "رسالة", "عزيزي ادخل مبلغ التسديد");
                                }
                            }
                            balanceChecked = true;
                        } else {
                            // A status other than "1" clears the flag and shows the server's
                            // message.
                            balanceChecked = false;
                            AppUtils.dialog(SadadTelActivity.this, "رسالة", mSubsBalanceResponse.Message);
                        }
                    } else {
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<SubsBalanceParams.SubsBalanceResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    Log.e("", "" + t.getMessage());
                    AppUtils.dialog(SadadTelActivity.this, "رسالة", t.getMessage());
                }
            });
        } catch (Exception ex) {
            AppUtils.hideLoading();
        }
    }

    /**
     * Fetches the service list for the current network. A successful reply fills serviceList and
     * transactionInfo. A transport failure or an exception while building the request opens the
     * error sheet, but a non-2xx reply only goes to isCheckResponse, so serviceList stays null
     * until the next onStart.
     */
    public void LoadNetWorkListData() {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(SadadTelActivity.this, EmptyActivity.class));
            return;
        }
        try {
            AppUtils.sh_load(SadadTelActivity.this);
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "LoadServiceList");
            params.put("IMEI", AppUtils.getDeviceID(this));
            params.put("Token", MainActivity.token);
            params.put("User_id", MainActivity.id);
            params.put("NetWork_id", netWorkInfo.NetWork_id);
            ApiService api = ApiClient.getApiService();
            // the session token is kept out of the log
            Map<String, Object> logParams = new HashMap<>(params);
            logParams.remove("Token");
            String jsonString = gson.toJson(logParams);
            Log.d("RouteOpration", "" + jsonString);
            api.getLoadServiceList(params).enqueue(new Callback<ServiceListResponse>() {
                @Override
                public void onResponse(Call<ServiceListResponse> call, Response<ServiceListResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        serviceList = response.body();
                        Log.d("serviceList", gson.toJson(serviceList));
                        // Seeds the transaction reference that DoPayment sends.
                        transactionInfo = serviceList.TransAction;
                    } else {
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<ServiceListResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    Log.e("", "" + t.getMessage());
                    showErrorSheet(SadadTelActivity.this);
                }
            });
        } catch (Exception ex) {
            AppUtils.hideLoading();
            showErrorSheet(this);
        }
    }

    /**
     * Its View parameter matches a layout onClick handler; the view itself is not used.
     */
    @SuppressLint("IntentReset")
    public void go_contact(View view) {
        try {
            // setType clears the data URI that the constructor set, so the picker is limited by
            // the phone-entry MIME type alone.
            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception ex) {
            // A failure to start the picker, for example when no app handles it, is shown in a
            // Snackbar.
            Snackbar.make(bgLayout, ex.getMessage(), Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Closes the screen; the View parameter is not used.
     */
    public void go_finsh(View view) {
        finish();
    }

    /**
     * Hides the soft keyboard using the token of the window that the given view belongs to.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only a RESULT_OK reply to the contact-picker request is handled; the cursor's first row
     * supplies the picked number and display name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                cursor.moveToFirst();
                int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(numberColumnIndex);

                int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String name = cursor.getString(nameColumnIndex);
                // A non-empty contact name is shown in tv_name_contact.
                if (!name.isEmpty()) {
                    findViewById(R.id.tv_name_contact).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_name_contact)).setText(name);
                }
                // This fires the text watcher from bindViews, which hides tv_name_contact again
                // and, when the number does not start with "0", shows the invalid-number warning
                // there instead.
                etPhone.setText(number);
            }
        }
    }
}
