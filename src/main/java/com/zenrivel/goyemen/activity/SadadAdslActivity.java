/*
 * Pays a subscriber's balance on one network from the user's wallet. The network and wallet arrive
 * as JSON intent extras, the network's service list loads on start, and its packages fill a grid.
 * A subscriber number must be at least eight characters and begin with 0. The query button asks
 * the server for that subscriber's balance; the pay button first runs the same query, then checks
 * the amount against the first service's minimum and the wallet balance before opening a
 * confirmation sheet, and accepting it sends the payment and hands the outcome to ResultActivity.
 * The loaded service list, its transaction reference and the LoadBlnc flag carry state between
 * these steps, and a failed list load opens a full-screen retry sheet.
 */
package com.zenrivel.goyemen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.adapter.PackageGridAdapter;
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

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SadadAdslActivity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult by go_contact and matched in onActivityResult;
     * a result is read only when it carries this code and RESULT_OK.
     */
    private static int CONTACT_REQUEST_CODE = 100;
    private RecyclerView recyclerView;
    private EditText et_balence, et_number;
    private View bottom_sheet, rootLayout;
    private BottomSheetBehavior sheetBehavior;
    private List<String> packageNames;
    private AppCompatButton btn_sadad, btn_qry, btn_new;
    private TextView tv_balance_sub_for, tv_balance_sub, tv_card, account, tv_balance;
    private ImageButton btn_grid;
    private BottomSheetDialog confirmDialog;
    /**
     * Network and wallet are parsed in onCreate from the "netWork" and "wallet" intent extras. The
     * listeners, the fee calculation and every request read them, so both extras must be present.
     */
    private WalletNetworkResponse.NetworkItem netWorkData;
    /**
     * Null until LoadNetWorkListData succeeds. onStart reloads it only while it is null, and the
     * pay button, the minimum checks, the balance query and the payment all read its Provider_id
     * or the first entry of Data.
     */
    private ServiceListResponse serviceListResponse;
    private DoPaymentResponse paymentResponse;
    private SubsBalanceParams.SubsBalanceResponse balanceResponse;
    private WalletNetworkResponse.WalletSingle walletData;
    private Gson gson = new Gson();
    /**
     * Starts at 0 and is only passed through: the pay flow hands it to showConfirmIDialog, which
     * sends it as the payment's Code_id.
     */
    private long Code_id = 0;
    /**
     * Transaction reference sent with DoPayment. It is taken from the service list response on
     * load and replaced by the one in each successful payment response.
     */
    private ServiceListResponse.TransactionRef transAction;
    /**
     * True once a balance query for the current number returned Status "1" and the amount was not
     * below the minimum. Typing into the number field resets it, so the pay button queries again
     * before confirming.
     */
    private boolean LoadBlnc = false;

    /**
     * Returns the default display's height in pixels; expandSheet uses it to stretch the
     * confirmation sheet to full height.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Binds the views and attaches the button and text listeners. It is called from onStart, so it
     * runs on each start of the activity.
     */
    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        // Packages are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        et_number = findViewById(R.id.et_number);
        et_balence = findViewById(R.id.et_balenc);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Behavior of the layout's inline sheet. showConfirmIDialog collapses it, if expanded,
        // before showing the confirmation dialog.
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);

        btn_grid = findViewById(R.id.btn_grid);
        btn_sadad = findViewById(R.id.btn_sadad);
        btn_qry = findViewById(R.id.btn_qry);
        btn_new = findViewById(R.id.btn_new);
        tv_balance_sub_for = findViewById(R.id.tv_balance_sub_for);
        tv_balance_sub = findViewById(R.id.tv_balance_sub);
        tv_card = findViewById(R.id.tv_card);

        // Clears the number, amount, balance and expiry fields. Clearing et_number to empty does
        // not reset LoadBlnc, because the number watcher only acts on non-empty text; clearing
        // et_balence makes the amount watcher hide the formatted amount.
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_balance_sub_for.setText("");
                tv_balance_sub.setText("");
                tv_card.setText("");
                et_balence.setText("");
                et_number.setText("");
                tv_balance_sub_for.setText("");
            }
        });

        btn_sadad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first service entry is consulted for status, minimum amount and
                // Service_id. serviceListResponse is filled asynchronously from onStart; until then a
                // tap gets the service-stopped message.
                if (serviceListResponse != null && serviceListResponse.Data.get(0).ServiceStatus.equals("Active")) {
                    // Without a successful query for this number, the pay button runs the query
                    // with check 1, and LoadBalanc's response handler performs the amount checks
                    // and opens the confirmation.
                    if (!LoadBlnc) {
                        // Number rule shared by both buttons: at least eight characters and a
                        // leading "0". For example, "07123456" passes, while "71234567" fails on
                        // its first character.
                        if (et_number.getText().length() >= 8) {
                            if (et_number.getText().subSequence(0, 1).toString().equals("0")) {

                                LoadBalanc(et_number.getText().toString().trim(), 1);
                            } else {
                                AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                            }
                        } else {
                            AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");

                        }
                    } else {
                        // With a query already done, the same checks as LoadBalanc's check-1 path
                        // run here directly, without another request.
                        if (et_number.getText().length() >= 8) {
                            if (et_number.getText().subSequence(0, 1).toString().equals("0")) {

                                TextView tv_balance_num = findViewById(R.id.tv_balance_num);
                                tv_balance_num.setVisibility(View.VISIBLE);
                                // The amount needs more than one character, so a single digit such
                                // as "5" gets the enter-amount prompt rather than the minimum
                                // check.
                                if (et_balence.getText().length() > 1) {
                                    if (Double.parseDouble(et_balence.getText().toString()) >= serviceListResponse.Data.get(0).MinAmount) {
                                        // Appending an empty string lets parseDouble read
                                        // WalletBalance whatever its declared type. An amount
                                        // equal to the wallet balance is accepted.
                                        if (Double.parseDouble(et_balence.getText().toString()) <= Double.parseDouble(walletData.WalletBalance + "")) {
                                            // total equals the typed amount. The sheet therefore
                                            // shows the same figure twice: once as the raw text
                                            // and once as a double string such as "1000.0" for
                                            // input "1000".
                                            double total = Double.parseDouble(et_balence.getText().toString());
                                            showConfirmIDialog("تسديد رصيد يمن نت", et_number.getText().toString().trim(), et_balence.getText().toString(), total + "", Code_id);
                                        } else {
                                            AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي رصيدك غير كافي لأتمام العملية");

                                        }
                                    } else {
                                        // Below the minimum no dialog appears; the net figure is
                                        // cleared and the amount label shows the minimum instead.
                                        tv_balance_sub_for.setText("");
                                        tv_balance_num.setText("لا يقبل رصيد أقل من " + serviceListResponse.Data.get(0).MinAmount);

                                    }
                                } else {
                                    AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي ادخل مبلغ التسديد");
                                }
                            } else {
                                AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                            }
                        } else {
                            AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                        }
                    }
                } else {
                    Snackbar.make(rootLayout, "خدمة التسديد موقفه في الوقت الحالي", Snackbar.LENGTH_SHORT).show();

                }
            }
        });

        btn_qry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query button works only when the network's AllowCheckBalance is "Yes". Check
                // 0 fills the balance and expiry fields without moving on to payment.
                if (netWorkData.AllowCheckBalance.equals("Yes")) {
                    Log.e("", et_number.getText().length() + "");
                    if (et_number.getText().length() >= 8) {
                        if (et_number.getText().subSequence(0, 1).toString().equals("0")) {
                            LoadBalanc(et_number.getText().toString().trim(), 0);
                        } else {
                            AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                        }
                    } else {
                        AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");

                    }
                } else {
                    Snackbar.make(rootLayout, "هذه الخدمة غير متاحة من مزود الخدمة", Snackbar.LENGTH_SHORT).show();


                }
            }
        });

        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty change hides the contact name and clears LoadBlnc, so a balance
                // fetched for an earlier number is not reused after the number is edited.
                if (charSequence.length() > 0) {
                    TextView tv_name_contact = findViewById(R.id.tv_name_contact);
                    tv_name_contact.setVisibility(View.GONE);


                    if (charSequence.length() >= 1) {
                        // A first character other than "0" shows the invalid-number warning in red
                        // in the contact-name label.
                        if (!charSequence.subSequence(0, 1).toString().equals("0")) {
                            TextView tv_name_contact1 = findViewById(R.id.tv_name_contact);
                            tv_name_contact1.setVisibility(View.VISIBLE);
                            tv_name_contact1.setText("الرقم غير صحيح");
                            tv_name_contact1.setTextColor(getColor(R.color.red_600));
                        }

                    }
                    LoadBlnc = false;

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }


        });
        et_balence.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() <= 0) {
                    TextView tv_balance_num = findViewById(R.id.tv_balance_num);
                    tv_balance_num.setVisibility(View.GONE);

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {


                    TextView tv_balance_num = findViewById(R.id.tv_balance_num);
                    tv_balance_num.setVisibility(View.VISIBLE);
                    // Below MinAmount, the minimum message replaces the formatted amount and the
                    // net figure is cleared. Before the list loads no minimum applies.
                    if (serviceListResponse == null || Double.parseDouble(s.toString()) >= serviceListResponse.Data.get(0).MinAmount) {
                        // The label shows the typed amount formatted by CurrencyFormatter with the
                        // "YER" code.
                        tv_balance_num.setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(s.toString())), "YER"));

                        double per100;
                        double balance;
                        double amount = Double.parseDouble(s.toString());
                        // Net figure: the customer's per-unit percentage is taken off the amount.
                        // For 1000 with UnitPriceCustomer 2, per100 is 20 and the label reads
                        // "980.0 ريال", the double's string form.
                        per100 = Double.parseDouble(s.toString()) * netWorkData.UnitPriceCustomer / 100;
                        balance = amount - per100;
                        tv_balance_sub_for.setText(balance + " ريال");


                    } else {

                        tv_balance_sub_for.setText("");
                        tv_balance_num.setText("لا يقبل رصيد أقل من " + serviceListResponse.Data.get(0).MinAmount);


                    }
                } else {
                    // An empty amount clears the net figure and hides the formatted label.
                    tv_balance_sub_for.setText("");
                    TextView tv_balance_num = findViewById(R.id.tv_balance_num);
                    tv_balance_num.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the label again after an edit that leaves the field empty.
                if (s.length() <= 0) {
                    TextView tv_balance_num = findViewById(R.id.tv_balance_num);
                    tv_balance_num.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Full-screen, non-cancelable sheet where the retry button is the way out. This local dialog
     * is separate from the confirmDialog field used by the confirmation sheet.
     */
    private void showErrorSheet(Context mContext) {
        View v = getLayoutInflater().inflate(R.layout.activity_error, null);


        BottomSheetDialog errorDialog = new BottomSheetDialog(mContext);
        CircularProgressButton btn_fetch = v.findViewById(R.id.btn_fetch);


        // Retry hands this activity, the button and this dialog to LoadClickListener. Its delayed
        // task reloads the list or opens login, and then dismisses this dialog.
        btn_fetch.setOnClickListener(new LoadClickListener(this, btn_fetch, errorDialog));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            errorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With both cancel and outside-touch cancel turned off, back presses and taps outside
        // leave the sheet open.
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.onBackPressed();
        errorDialog.setContentView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorDialog.show();


    }

    /**
     * Looks up the dialog's Material sheet container, design_bottom_sheet, sets its height to the
     * full screen height in pixels and puts its behavior in the expanded state. The confirmation
     * sheet therefore opens at full height rather than peeking.
     */
    private void expandSheet(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        if (lp != null) {
            lp.height = windowHeight;
        }
        bottomSheet.setLayoutParams(lp);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Builds and shows the payment confirmation sheet. servives is the title, phone the
     * subscriber, pay the typed amount, total the same amount as a double string, and code the
     * Code_id. The sheet is stored in confirmDialog so DoPayment's response can hide it.
     */
    private void showConfirmIDialog(String servives, String phone, String pay, String total, long code) {
        // Collapses the layout's inline sheet first, so it is not left expanded behind the dialog.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View sheetView = getLayoutInflater().inflate(R.layout.sheet_floating, null);
        View ll_over = sheetView.findViewById(R.id.ll_over);
        TextView tv_services = sheetView.findViewById(R.id.tv_services);
        TextView tv_phone = sheetView.findViewById(R.id.tv_phone);
        TextView amount_ = sheetView.findViewById(R.id.amount_);
        TextView amount = sheetView.findViewById(R.id.amount);
        TextView tv_balance_num = sheetView.findViewById(R.id.tv_balance_num);
        TextView tv_balance_num_ = sheetView.findViewById(R.id.tv_balance_num_);

        tv_services.setText(servives);
        tv_phone.setText(phone);
        amount_.setText(pay);
        amount.setText(total);
        // Both numeric strings are parsed again to give Arabic-formatted YER labels, so total and
        // pay must be numeric text.
        tv_balance_num.setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(total)), "YER"));
        tv_balance_num_.setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(pay)), "YER"));
        // Amounts above 5000 reveal the ll_over notice; exactly 5000 does not.
        if (Double.parseDouble(pay) > 5000) {
            ll_over.setVisibility(View.VISIBLE);

        }

        // Both close buttons only hide the dialog. Hiding does not fire the dismiss listener
        // below, so confirmDialog keeps its reference.
        sheetView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.hide();

            }
        });
        sheetView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.hide();

            }
        });
        // Accept sends the payment. The sheet stays open while the request runs, and a successful
        // HTTP response hides it.
        sheetView.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoPayment(phone, pay, code);

            }
        });
        // A new dialog is created on each call, replacing any earlier reference in confirmDialog.
        confirmDialog = new BottomSheetDialog(SadadAdslActivity.this);
        confirmDialog.setContentView(sheetView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The sheet view gets a parent only once setContentView has placed it in the dialog's
        // container, so this lookup must stay after that call. Making the parent transparent lets
        // the layout's own background show.
        View parent = (View) sheetView.getParent();

        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        confirmDialog.show();
        // Only a real dismiss clears confirmDialog, and DoPayment checks it for null before hiding
        // it.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                confirmDialog = null;
            }
        });

        // Expands the sheet to full height after show, through the container the dialog created
        // for its content.
        expandSheet(confirmDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sadad_adsl);

        account = findViewById(R.id.account);
        tv_balance = findViewById(R.id.tv_balance);

        rootLayout = findViewById(R.id.bgLayout);
        packageNames = new ArrayList<>();
        Type networkType = new TypeToken<WalletNetworkResponse.NetworkItem>() {
        }.getType();
        netWorkData = gson.fromJson(getIntent().getStringExtra("netWork"), networkType);
        Type walletType = new TypeToken<WalletNetworkResponse.WalletSingle>() {
        }.getType();
        walletData = gson.fromJson(getIntent().getStringExtra("wallet"), walletType);
        account.setText(walletData.WalletNumber);
        tv_balance.setText("الرصيد الحالي: " + walletData.WalletBalance);
        Log.e("", gson.toJson(walletData));

    }


    @Override
    protected void onStart() {
        super.onStart();
        init();
        if (serviceListResponse == null) {
            LoadNetWorkListData();
        }

    }


    @SuppressLint("IntentReset")
    public void go_contact(View view) {
        try {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            // setType clears the data URI given to the constructor, so the picker is chosen by the
            // phone content type alone; the IntentReset lint check is suppressed for this.
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, CONTACT_REQUEST_CODE);
        } catch (Exception e) {
            Snackbar.make(rootLayout, e.getMessage(), Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * check 0 only queries the subscriber's balance, and 1 queries and then continues to the
     * payment confirmation. Without connectivity it opens EmptyActivity and sends nothing.
     */
    public void LoadBalanc(String Subscriber, int check) {
        // Each request method checks connectivity first and opens EmptyActivity when offline,
        // sending nothing.
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                // sh_load shows the loading indicator, and each exit path below, including the
                // catch, calls hideLoading.
                AppUtils.sh_load(SadadAdslActivity.this);

                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("RouteOpration", "QuerySubsBalance");
                dataMap.put("IMEI", AppUtils.getDeviceID(this));
                dataMap.put("Token", MainActivity.token);
                dataMap.put("User_id", MainActivity.id);
                dataMap.put("NetWork_id", netWorkData.NetWork_id);
                dataMap.put("Subscriber", Subscriber);
                // Provider_id comes from the loaded service list. If the list has not loaded, this
                // throws, and the catch only hides the loading indicator.
                dataMap.put("Provider_id", serviceListResponse.Provider_id);

                ApiService apiService = ApiClient.getApiService();

                // Only a copy without the Token is logged; dataMap itself still carries the Token
                // to the server.
                Map<String, Object> logMap = new HashMap<>(dataMap);
                logMap.remove("Token");
                Log.d("RouteOpration", gson.toJson(logMap) + "");

                Call<SubsBalanceParams.SubsBalanceResponse> call = apiService.getQuerySubsBalanceNet(dataMap);
                call.enqueue(new Callback<SubsBalanceParams.SubsBalanceResponse>() {
                    @Override
                    public void onFailure(Call<SubsBalanceParams.SubsBalanceResponse> call, Throwable error) {
                        AppUtils.hideLoading();
                        Log.e("", "" + error.getMessage());
                        AppUtils.dialog(SadadAdslActivity.this, "رسالة", error.getMessage());
                    }

                    @Override
                    public void onResponse(Call<SubsBalanceParams.SubsBalanceResponse> call, Response<SubsBalanceParams.SubsBalanceResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            balanceResponse = response.body();
                            Log.d("", gson.toJson(balanceResponse) + "");


                            // Status "1" means the query succeeded. Any other status shows the
                            // server's Message and clears LoadBlnc.
                            if (balanceResponse.Status.equals("1")) {
                                tv_card.setText(balanceResponse.Data.ExpireDate);
                                tv_balance_sub.setText(balanceResponse.Data.BalanceAvailable);
                                // Check 1 repeats the pay button's amount checks with the fresh
                                // balance and opens the confirmation when they pass.
                                if (check == 1) {
                                    if (et_balence.getText().length() > 1) {
                                        if (Double.parseDouble(et_balence.getText().toString()) >= serviceListResponse.Data.get(0).MinAmount) {
                                            if (Double.parseDouble(et_balence.getText().toString()) <= Double.parseDouble(walletData.WalletBalance + "")) {
                                                double total = Double.parseDouble(et_balence.getText().toString());
                                                showConfirmIDialog("تسديد رصيد يمن نت", et_number.getText().toString().trim(), et_balence.getText().toString(), total + "", Code_id);
                                            } else {
                                                AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي رصيدك غير كافي لأتمام العملية");

                                            }
                                        } else {
                                            tv_balance_sub_for.setText("");
                                            TextView tv_balance_num = findViewById(R.id.tv_balance_num);
                                            tv_balance_num.setText("لا يقبل رصيد أقل من " + serviceListResponse.Data.get(0).MinAmount);
                                            // Returning here skips setting LoadBlnc, so after an
                                            // amount below the minimum the next pay tap queries
                                            // again.
                                            return;
                                        }
                                    } else {
                                        AppUtils.dialog(SadadAdslActivity.this, "رسالة", "عزيزي ادخل مبلغ التسديد");
                                    }


                                }
                                // Reached for check 0, and for check 1 when the amount is missing,
                                // exceeds the wallet balance or has been confirmed, so later pay
                                // taps skip the query.
                                LoadBlnc = true;

                            } else {

                                AppUtils.dialog(SadadAdslActivity.this, "رسالة", balanceResponse.Message);
                                LoadBlnc = false;

                            }
                        } else {
                            // A non-2xx HTTP response goes to AppUtils.isCheckResponse and leaves
                            // balanceResponse and LoadBlnc unchanged.
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }


                    }
                });


            } catch (Exception e) {
                AppUtils.hideLoading();
            }
        }
    }

    /**
     * Sends the payment for Subscriber with the Amount text and Code_, using the first service's
     * Service_id, the wallet id and the current transAction reference. On an HTTP success it
     * leaves this screen for ResultActivity with the outcome.
     */
    public void DoPayment(String Subscriber, String Amount, long Code_) {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                AppUtils.sh_load(SadadAdslActivity.this);

                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("RouteOpration", "DoPayment");

                dataMap.put("IMEI", AppUtils.getDeviceID(this));
                dataMap.put("Token", MainActivity.token);
                dataMap.put("User_id", MainActivity.id);
                dataMap.put("NetWork_id", netWorkData.NetWork_id);
                dataMap.put("Subscriber", Subscriber);
                dataMap.put("Provider_id", serviceListResponse.Provider_id);
                // A null transAction throws here, and the catch only hides the loading indicator,
                // so nothing is sent.
                dataMap.put("TransactionID", transAction.TransactionID);
                dataMap.put("Wallet_id", walletData.Wallet_id);
                dataMap.put("Service_id", serviceListResponse.Data.get(0).Service_id);
                dataMap.put("Code_id", Code_);
                // Amount is sent as the raw text from the amount field, not as the parsed double.
                dataMap.put("Amount", Amount);


                ApiService apiService = ApiClient.getApiService();

                Map<String, Object> logMap = new HashMap<>(dataMap);
                logMap.remove("Token");
                Log.d("RouteOpration", gson.toJson(logMap) + "");

                Call<DoPaymentResponse> call = apiService.getDoPayment(dataMap);
                call.enqueue(new Callback<DoPaymentResponse>() {
                    @Override
                    public void onFailure(Call<DoPaymentResponse> call, Throwable error) {
                        AppUtils.hideLoading();
                        Log.e("", "" + error.getMessage());
                        // A network failure shows the error message and leaves the confirmation
                        // sheet open.
                        AppUtils.dialog(SadadAdslActivity.this, "رسالة", error.getMessage());
                    }

                    @Override
                    public void onResponse(Call<DoPaymentResponse> call, Response<DoPaymentResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            paymentResponse = response.body();
                            // The reference from the payment response replaces transAction whether
                            // or not the payment succeeded.
                            transAction = paymentResponse.TransAction;
                            if (confirmDialog != null) {
                                confirmDialog.hide();
                            }
                            // Status "1" opens ResultActivity with st 1; any other status opens it
                            // with st 0 and the server's Message as msg. In both cases this
                            // activity is finished first.
                            if (paymentResponse.Status.equals("1")) {
                                finish();

                                startActivity(new Intent(SadadAdslActivity.this, ResultActivity.class).putExtra("st", 1));
                            } else {
                                // An Action of "Relogin" clears the stored login flag, token and
                                // user id before the failure screen is shown.
                                if (paymentResponse.Action.equals("Relogin")) {
                                    PrefsHelper.LOGIN(false);
                                    PrefsHelper.Save_Token("");
                                    PrefsHelper.Save_UID(0L);
                                }
                                if (confirmDialog != null) {
                                    confirmDialog.hide();
                                }
                                finish();

                                startActivity(new Intent(SadadAdslActivity.this, ResultActivity.class).putExtra("st", 0).
                                        putExtra("msg", paymentResponse.Message));

                            }
                        } else {
                            // A non-2xx HTTP response neither finishes the activity nor hides the
                            // sheet.
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }


                    }
                });


            } catch (Exception e) {
                AppUtils.hideLoading();
            }
        }
    }


    /**
     * Requests the network's service list. On an HTTP success it stores the list and its
     * transaction reference and fills the package grid from the first service; on a network
     * failure or exception it opens the retry sheet. DelayedLoadTask also calls it after a retry.
     */
    public void LoadNetWorkListData() {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                AppUtils.sh_load(SadadAdslActivity.this);

                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("RouteOpration", "LoadServiceList");
                dataMap.put("IMEI", AppUtils.getDeviceID(this));
                dataMap.put("Token", MainActivity.token);
                dataMap.put("User_id", MainActivity.id);
                dataMap.put("NetWork_id", netWorkData.NetWork_id);


                ApiService apiService = ApiClient.getApiService();

                Map<String, Object> logMap = new HashMap<>(dataMap);
                logMap.remove("Token");
                Log.d("RouteOpration", gson.toJson(logMap) + "");

                Call<ServiceListResponse> call = apiService.getLoadServiceList(dataMap);
                call.enqueue(new Callback<ServiceListResponse>() {
                    @Override
                    public void onFailure(Call<ServiceListResponse> call, Throwable error) {
                        AppUtils.hideLoading();
                        Log.e("", "" + error.getMessage());
                        showErrorSheet(SadadAdslActivity.this);
                    }

                    @Override
                    public void onResponse(Call<ServiceListResponse> call, Response<ServiceListResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {

                            // Replacing the list here also refreshes the minimum amount,
                            // Provider_id and Service_id that the checks and requests read.
                            serviceListResponse = response.body();
                            Log.d("serviceList", gson.toJson(serviceListResponse) + "");
                            transAction = serviceListResponse.TransAction;

                            // Cleared first, so a reload does not append to names from an earlier
                            // load.
                            packageNames.clear();

                            // Collects the PackageName of each item of the first service into
                            // packageNames.
                            for (int i = 0; i <= serviceListResponse.Data.get(0).ItemList.size() - 1; i++) {
                                packageNames.add(serviceListResponse.Data.get(0).ItemList.get(i).PackageName);

                            }
                            PackageGridAdapter gridAdapter = new PackageGridAdapter(SadadAdslActivity.this,
                                    serviceListResponse.Data.get(0).ItemList, R.color.colorPrimary, R.color.white);
                            // Tapping a package writes its PackageName into the amount field. The
                            // amount watcher then parses that text as a number and updates the
                            // formatted amount and the net figure.
                            gridAdapter.setOnItemClickListener((view, item, position) -> et_balence.setText(item.PackageName));
                            recyclerView.setAdapter(gridAdapter);


                        } else {
                            // An HTTP error response does not open the retry sheet; only onFailure
                            // and the catch do.
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }


                    }
                });


            } catch (Exception e) {
                AppUtils.hideLoading();
                showErrorSheet(SadadAdslActivity.this);
            }
        }
    }


    public void go_finsh(View view) {
        finish();
    }

    /**
     * Toggles the package grid and its icon. gridVisible starts false, so the first tap shows the
     * grid and switches to the grid-off icon.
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
     * Tracks the grid state for go_switch; it does not read the recycler's actual visibility.
     */
    boolean gridVisible = false;

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
            // Only the first row of the picked contact's cursor is read.
            cursor.moveToFirst();
            int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(numberColumnIndex);
            int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String name = cursor.getString(nameColumnIndex);
            if (!name.isEmpty()) {

                TextView tx = findViewById(R.id.tv_name_contact);
                tx.setVisibility(View.VISIBLE);
                tx.setText(name);
            }
            // Setting the number runs the number watcher, which clears LoadBlnc so the pay button
            // queries this subscriber afresh.
            et_number.setText(number);
        }
    }


}
