/*
 * Lets a wallet user pay a balance top-up or buy an offer package for a subscriber number
 * beginning with 73. onCreate reads the network and wallet from JSON intent extras. onStart binds
 * the views and, while serviceList is null, calls LoadNetWorkListData, whose reply fills
 * serviceList: Data.get(0) is the top-up service feeding the amount grid and Data.get(1) the offer
 * service feeding the package list. Top-ups go through sadadButton, showPaymentSheet and
 * DoPayment, and offers through the package list, showPackageSheet, showOfferSheet and
 * DoPaymentOffer. Each reply replaces transactionInfo, and a failed load opens showErrorSheet,
 * whose retry reloads.
 */
package com.zenrivel.goyemen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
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
import com.zenrivel.goyemen.adapter.PackageAdapter;
import com.zenrivel.goyemen.adapter.PackageGridAdapter;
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

public class SadadMTNActivity extends AppCompatActivity {
    /**
     * Request code of the contact picker; onActivityResult acts only on results that carry it.
     */
    private static int contactRequestCode = 100;
    /**
     * Anchor for every snackbar; it is found in onCreate, so it is set before initViews wires the
     * buttons that use it.
     */
    private View backgroundLayout;
    private View firstLayout, secondLayout, activeLayout, noActiveLayout;
    private AppCompatButton sadadButton, queryButton, newButton;
    private ImageButton gridToggleButton;
    private TabLayout tabLayout;
    /**
     * Route name of the last offer purchase, set by DoPaymentOffer from routeType.
     */
    String routeOperation;
    private EditText numberInput, balanceInput;
    private TextView accountText, balanceText, balanceSubForText, balanceSubText, cardText;
    /**
     * initViews takes both behaviors from the same bottom_sheet view, so collapsing through either
     * one collapses that view.
     */
    private BottomSheetBehavior bottomSheetBehavior,secondBottomSheetBehavior;
    private ToggleSwitch typeSwitch;
    private Gson gson = new Gson();
    private BottomSheetDialog packageDialog;
    private RecyclerView gridList, packageList;
    private PackageGridAdapter gridAdapter;
    private PackageAdapter packageAdapter;
    /**
     * Supplies the TransactionID sent with every payment; it is first taken from the service-list
     * reply, then replaced by the TransAction of each payment reply.
     */
    private ServiceListResponse.TransactionRef transactionInfo;
    /**
     * Wallet parsed from the wallet extra in onCreate; its WalletBalance caps top-up amounts and
     * package prices and is not refreshed here after a payment.
     */
    private WalletNetworkResponse.WalletSingle walletInfo;
    /**
     * Network parsed from the netWork extra; its NetWork_id goes into every request and its
     * ConversionFactor converts amounts.
     */
    private WalletNetworkResponse.NetworkItem networkInfo;
    private boolean numberValid;
    /**
     * Null until the first successful LoadNetWorkListData; the offer flow indexes Data.get(1), so
     * a reply must hold at least two services for offers to work.
     */
    private ServiceListResponse serviceList;
    /**
     * Set when a grid package is tapped and cleared by any other edit of the amount; it is sent
     * as Code_id with a direct top-up.
     */
    private long selectedCodeId = 0;
    /**
     * Sent as s_type to the top-up sheet; this class assigns it only at its declaration.
     */
    private String subscriberType="Prepaid";
    private View bottomSheetView;
    /**
     * Holds the open confirmation sheet or null. The dismiss listener sets it to null, but hide()
     * leaves it set, which is why the payment callbacks test it before hiding.
     */
    private BottomSheetDialog floatingDialog;
    private DoPaymentResponse paymentResponse;
    /**
     * PackageName of each Data.get(0) item, rebuilt on each successful load.
     */
    private List<String> packageNames;


    /**
     * Returns the full display height in pixels, which expandSheet uses to stretch a sheet over
     * the whole screen.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Binds the views and installs the click, text and tab listeners. It depends on
     * backgroundLayout, networkInfo and walletInfo set in onCreate, and its listeners read
     * serviceList, which may still be null when they fire.
     */
    private void initViews() {
        gridList = findViewById(R.id.recyclerView);
        // The top-up amount tiles are laid out in three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        gridList.setLayoutManager(layoutManager);
        // setHasFixedSize lets the grid skip re-measuring itself when its adapter content changes.
        gridList.setHasFixedSize(true);

        packageList = findViewById(R.id.packege);
        LinearLayoutManager packageLayoutManager = new LinearLayoutManager(this);
        packageList.setLayoutManager(packageLayoutManager);

        // noActiveLayout and activeLayout swap visibility: the offer list shows only after the
        // type switch accepts the number, and any edit of the number hides it again.
        noActiveLayout = findViewById(R.id.nunactiv);
        activeLayout = findViewById(R.id.actvie);

        findViewById(R.id.ll_packege);
        gridToggleButton = findViewById(R.id.btn_grid);
        tabLayout = findViewById(R.id.tabs);
        firstLayout = findViewById(R.id.ll_first);
        secondLayout = findViewById(R.id.ll_sucond);
        numberInput = findViewById(R.id.et_number);
        balanceInput = findViewById(R.id.et_balenc);

        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        secondBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        typeSwitch = findViewById(R.id.tg_type);

        sadadButton = findViewById(R.id.btn_sadad);
        queryButton = findViewById(R.id.btn_qry);
        newButton = findViewById(R.id.btn_new);
        balanceSubForText = findViewById(R.id.tv_balance_sub_for);
        balanceSubText = findViewById(R.id.tv_balance_sub);
        cardText = findViewById(R.id.tv_card);
        TextView numberText = findViewById(R.id.tv_min_bala);

        // Clears the number, the amount and the derived amount texts; clearing balanceInput also
        // runs its watcher, which resets selectedCodeId and hides the amount line.
        newButton.setOnClickListener(view -> {
            
        balanceSubForText.setText("");
        balanceSubText.setText("");
        cardText.setText("");
        balanceInput.setText("");
            numberInput.setText("");
            balanceSubForText.setText("");
        });
        sadadButton.setOnClickListener(view -> {
            // Needs serviceList from LoadNetWorkListData, else the service counts as stopped;
            // Data.get(0) is the balance service.
            if (serviceList != null && serviceList.Data.get(0).ServiceStatus.equals("Active")) {
                // The checks run in order: at least 9 characters, prefix 73, an amount longer than
                // one character, an amount at least MinAmount, and an amount within the wallet
                // balance. For example, 771234567 fails at the prefix, and 731234567 with amount 5
                // fails at the length step.
                if (numberInput.getText().length() >= 9) {
                    String numberPrefix = numberInput.getText().subSequence(0, 2).toString();
                    if (numberPrefix.equals("73")) {
                        findViewById(R.id.tv_balance_num).setVisibility(View.VISIBLE);


                        if (balanceInput.getText().length() > 1) {

                            if (Double.parseDouble(balanceInput.getText().toString()) >= serviceList.Data.get(0).MinAmount) {
                                double walletBalance = Double.parseDouble(("" + walletInfo.WalletBalance));
                                if (Double.parseDouble(balanceInput.getText().toString()) <= walletBalance) {
                                    // The sheet's price is the entered amount divided by
                                    // ConversionFactor: with 1000 entered and a factor of 2 the
                                    // sheet shows 500.0, while DoPayment still sends the entered
                                    // 1000 as Amount.
                                    double convertedBalance = Double.parseDouble(balanceInput.getText().toString()) / networkInfo.ConversionFactor;
                                    showPaymentSheet("تسديد رصيد MTN", numberInput.getText().toString().trim(), balanceInput.getText().toString(), convertedBalance + "", subscriberType, selectedCodeId);
                                } else {
                                    AppUtils.dialog(this, "رسالة", "عزيزي رصيدك غير كافي لأتمام العملية");
                                }
                            } else {
                                // Below the minimum, the minimum is written under the amount and
                                // no sheet opens.
                                balanceSubForText.setText("");
                                ((TextView) findViewById(R.id.tv_balance_num)).setText("لا يقبل رصيد أقل من " + serviceList.Data.get(0).MinAmount);

                            }

                        } else {
                            AppUtils.dialog(this, "رسالة", "عزيزي ادخل مبلغ التسديد");
                        }
                    } else {

                        AppUtils.dialog(this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                    }
                } else {

                    AppUtils.dialog(this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                }
            } else {
                Snackbar.make(backgroundLayout, "خدمة التسديد موقفه في الوقت الحالي", Snackbar.LENGTH_SHORT).show();
            }
        });

        // This button only shows a not-available snackbar and sends no request.
        queryButton.setOnClickListener(view -> {
            Snackbar.make(backgroundLayout, "هذه الخدمة غير متاحة من مزود الخدمة", Snackbar.LENGTH_SHORT).show();

        });

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // From the second character on, the prefix is checked on each keystroke: the
                // contact-name line is hidden, then shown again with red error text if the number
                // does not start with 73.
                if (s.length() > 0) {
                    if (s.length() >= 2) {
                        findViewById(R.id.tv_name_contact).setVisibility(View.GONE);
                        if (!s.subSequence(0, 2).toString().equals("73")) {
                            findViewById(R.id.tv_name_contact).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_name_contact)).setText("الرقم غير صحيح");
                            ((TextView) findViewById(R.id.tv_name_contact)).setTextColor(getColor(R.color.red_600));
                        }
                        numberValid = false;
                    }
                }
                // These lines run on every edit, even when the text becomes empty, so the offer
                // list must be revealed again through the type switch.
                noActiveLayout.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        balanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // beforeTextChanged sees the old text, so the amount line is hidden when the field
                // was empty before this edit.
                if (s.length() <= 0) {
                    findViewById(R.id.tv_balance_num).setVisibility(View.GONE);

                }
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // An amount not set by a grid tap carries no package code.
                selectedCodeId = 0;
                if (s.length() > 0) {
                    findViewById(R.id.tv_balance_num).setVisibility(View.VISIBLE);
                    // Parses the whole field on every keystroke, so the field must hold a plain
                    // number. Before serviceList loads no minimum applies.
                    if (serviceList == null || Double.parseDouble(s.toString()) >= serviceList.Data.get(0).MinAmount) {
                        ((TextView) findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(s.toString())), "YER"));
                        // The line under the amount shows the amount minus ConversionFactor
                        // percent of it: 1000 with a factor of 3 gives per100 of 30.0 and shows
                        // 970.0.
                        double amount = Double.parseDouble(s.toString());
                        double per100 = Double.parseDouble(s.toString()) * networkInfo.ConversionFactor / 100;
                        double balance = amount - per100;
                        balanceSubForText.setText(balance + " ريال");
                    } else {
                        // serviceList is non-null in this branch, because the condition above is
                        // true whenever it is null.
                        balanceSubForText.setText("");
                        ((TextView) findViewById(R.id.tv_balance_num)).setText("لا يقبل رصيد أقل من " + serviceList.Data.get(0).MinAmount);
                    }
                } else {
                    balanceSubForText.setText("");
                    findViewById(R.id.tv_balance_num).setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.length() <= 0) {
                    findViewById(R.id.tv_balance_num).setVisibility(View.GONE);
                }
            }

        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // Tab 0 shows firstLayout and keeps the soft keyboard from opening when
                // numberInput gains focus; tab 1 shows secondLayout and lets the keyboard open.
                switch (position) {
                    case 0:
                        secondLayout.setVisibility(View.GONE);
                        firstLayout.setVisibility(View.VISIBLE);

                        numberInput.setShowSoftInputOnFocus(false);
                        break;
                    case 1:
                        secondLayout.setVisibility(View.VISIBLE);
                        firstLayout.setVisibility(View.GONE);

                        numberInput.setShowSoftInputOnFocus(true);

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
     * Builds a full-screen sheet that neither a cancel nor a touch outside closes; btn_fetch's
     * LoadRetryClickListener dismisses it after trying the load again. LoadNetWorkListData calls
     * it from both onFailure and its catch.
     */
    private void showErrorSheet(Context context) {
        View layout = getLayoutInflater().inflate(R.layout.activity_error, null);
        BottomSheetDialog alert = new BottomSheetDialog(context);

        CircularProgressButton fetchButton = layout.findViewById(R.id.btn_fetch);
        fetchButton.setOnClickListener(new LoadRetryClickListener(this, fetchButton, alert));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The window is stretched to full width and height so the error layout covers the whole
        // screen.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.onBackPressed();
        alert.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alert.show();
    }

    /**
     * Stretches the dialog's design_bottom_sheet frame to the screen height and sets it to
     * expanded, so the sheet opens fully rather than at its peek height.
     */
    private void expandSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getScreenHeight();
        // If the frame has no layout params yet, its height is left unchanged and only the state
        // change applies.
        if (layoutParams != null) {
            layoutParams.height = windowHeight;

        }
        bottomSheet.setLayoutParams(layoutParams);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Shows the confirmation sheet for a top-up. balenc is the entered amount and price the
     * converted one, and each appears as plain text and as formatted currency. bt_close only hides
     * the sheet while btn_close dismisses it; btn_accept dismisses it and then calls DoPayment
     * with the number, amount, type and code captured here.
     */
    private void showPaymentSheet(String serviceName, String phoneNumber, String balenc, String price, String s_type, long code_id) {


        // Collapses the activity's own bottom sheet, if it is expanded, before the dialog opens
        // over it.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View inflatedView = getLayoutInflater().inflate(R.layout.sheet_floating, null);
        View view_over =inflatedView.findViewById(R.id.ll_over);
        View view_sub =inflatedView.findViewById(R.id.ll_sub);view_sub.setVisibility(View.GONE);
        ((TextView) inflatedView.findViewById(R.id.tv_services)).setText(serviceName);
        ((TextView) inflatedView.findViewById(R.id.tv_phone)).setText(phoneNumber);

        ((TextView) inflatedView.findViewById(R.id.amount_)).setText(balenc);
        ((TextView) inflatedView.findViewById(R.id.amount)).setText(price);
        ((TextView) inflatedView.findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(price)), "YER"));
        ((TextView) inflatedView.findViewById(R.id.tv_balance_num_)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(balenc)), "YER"));
      // ll_over appears only for amounts above 5000: 5000 keeps it hidden and 5000.5 shows it.
      if(Double.parseDouble(balenc)>5000)view_over.setVisibility(View.VISIBLE);
        inflatedView.findViewById(R.id.bt_close).setOnClickListener(v -> floatingDialog.hide());

        inflatedView.findViewById(R.id.btn_close).setOnClickListener(v -> floatingDialog.dismiss());

        inflatedView.findViewById(R.id.btn_accept).setOnClickListener(v -> {


            floatingDialog.dismiss();
            DoPayment(phoneNumber, balenc, s_type, code_id);
        });


        // Each call puts a new dialog into floatingDialog after the listeners above were set;
        // their lambdas read the field when clicked, so they act on whichever dialog it holds at
        // that time.
        floatingDialog = new BottomSheetDialog(this);
        floatingDialog.setContentView(inflatedView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            floatingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ((View) inflatedView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        floatingDialog.show();
        floatingDialog.setOnDismissListener(dialog -> {
            floatingDialog = null;
        });
        expandSheet(floatingDialog);

    }

    /**
     * Same sheet layout, used for offer packages. ll_sub and its switch reflect is_subscript, and
     * routeType is forwarded to DoPaymentOffer unchanged.
     */
    private void showOfferSheet(String serviceName, String phoneNumber, String balenc, String price, String s_type, long code_id, boolean is_subscript, int routeType) {


        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View inflatedView = getLayoutInflater().inflate(R.layout.sheet_floating, null);
        View view_over =inflatedView.findViewById(R.id.ll_over);
        View view_sub =inflatedView.findViewById(R.id.ll_sub);
        SwitchCompat sw_sub=inflatedView.findViewById(R.id.sw_sub);
        if(is_subscript)view_sub.setVisibility(View.VISIBLE);
        sw_sub.setChecked(is_subscript);
        ((TextView) inflatedView.findViewById(R.id.tv_services)).setText(serviceName);
        ((TextView) inflatedView.findViewById(R.id.tv_phone)).setText(phoneNumber);

        ((TextView) inflatedView.findViewById(R.id.amount_)).setText(balenc);
        ((TextView) inflatedView.findViewById(R.id.amount)).setText(price);
        ((TextView) inflatedView.findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(price)), "YER"));
        ((TextView) inflatedView.findViewById(R.id.tv_balance_num_)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(balenc)), "YER"));
        if(Double.parseDouble(balenc)>5000)view_over.setVisibility(View.VISIBLE);
        inflatedView.findViewById(R.id.bt_close).setOnClickListener(v -> floatingDialog.hide());

        // Both close buttons only hide this sheet, so floatingDialog stays set afterwards.
        inflatedView.findViewById(R.id.btn_close).setOnClickListener(v -> floatingDialog.hide());

        // Accept reads the number from numberInput again and sends no amount: the offer is
        // identified by code_id, with s_type as SubscriberType. The sheet stays open until
        // DoPaymentOffer hides it.
        inflatedView.findViewById(R.id.btn_accept).setOnClickListener(v -> {


            DoPaymentOffer(numberInput.getText().toString().trim(), s_type, code_id,routeType);
        });
        floatingDialog = new BottomSheetDialog(this);
        floatingDialog.setContentView(inflatedView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            floatingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ((View) inflatedView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        floatingDialog.show();
        floatingDialog.setOnDismissListener(dialog -> {
            floatingDialog = null;
        });
        expandSheet(floatingDialog);

    }
    /**
     * Package detail sheet with two accept buttons. btn_accept opens the offer sheet with
     * routeType 0 and btn_accept2 with routeType 1; both do nothing while the number field is
     * empty.
     */
    private void showPackageSheet(String serviceName, String s_type, long code_id, String balenc, String price, boolean is_subscript) {


        if (secondBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            secondBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View inflatedView = getLayoutInflater().inflate(R.layout.sheet_bottom, null);
        ((TextView) inflatedView.findViewById(R.id.tv_title)).setText(serviceName);


        // Close hides rather than dismisses, so packageDialog keeps its reference until a
        // dismissal.
        inflatedView.findViewById(R.id.btn_close).setOnClickListener(v -> {

            packageDialog.hide();
        });

        // Only emptiness is checked here; the length and the 73 prefix were checked by the type
        // switch before the package list became visible.
        inflatedView.findViewById(R.id.btn_accept).setOnClickListener(v -> {
            if (!numberInput.getText().toString().isEmpty()) {
                packageDialog.hide();
                showOfferSheet(serviceName, numberInput.getText().toString().trim(), balenc, price, s_type, code_id, is_subscript, 0);
            }
        });
        inflatedView.findViewById(R.id.btn_accept2).setOnClickListener(v -> {
            if (!numberInput.getText().toString().isEmpty() && !numberInput.getText().toString().isEmpty()) {
                packageDialog.hide();
                showOfferSheet(serviceName, numberInput.getText().toString().trim(), balenc, price, s_type, code_id, is_subscript, 1);
            }
        });

        // The listeners above read packageDialog at click time, so they reach the dialog created
        // here.
        packageDialog = new BottomSheetDialog(this);
        packageDialog.setContentView(inflatedView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            packageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ((View) inflatedView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        packageDialog.show();
        packageDialog.setOnDismissListener(dialog -> {
            packageDialog = null;

        });

    }


    /**
     * Sends a balance top-up. Offline, the user is sent to EmptyActivity and nothing is posted.
     * Every path after sh_load(this) calls hideLoading() again, including the catch.
     */
    public void DoPayment(String number, String balenc, String type, long code_id) {

        NetworkChecker networkChecker = new NetworkChecker(this);
        // Offline, EmptyActivity opens and the sheet, already dismissed on accept, is not shown
        // again.
        if (!networkChecker.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            // The try covers only building and enqueuing the request: a null serviceList,
            // transactionInfo or networkInfo throws here and just hides the loader. Exceptions in
            // the callbacks, which Retrofit runs later on the main thread, are not caught by it.
            try {
                AppUtils.sh_load(this);
                // The keys are the server's field names; Amount is the entered string as typed,
                // and Code_id is 0 unless a grid tile set the amount.
                Map<String, Object> body = new HashMap<>();
                body.put("RouteOpration", "DoPayment");
                body.put("IMEI", AppUtils.getDeviceID(this));
                body.put("Token", MainActivity.token);
                body.put("User_id", MainActivity.id);
                body.put("NetWork_id", networkInfo.NetWork_id);
                body.put("Subscriber", number);
                body.put("Provider_id", serviceList.Provider_id);
                body.put("TransactionID", transactionInfo.TransactionID);
                body.put("Wallet_id", walletInfo.Wallet_id);
                body.put("Service_id", serviceList.Data.get(0).Service_id);
                body.put("Code_id", code_id);
                body.put("Amount", balenc);

                ApiClient.getApiService().getDoPayment(body).enqueue(new Callback<DoPaymentResponse>() {
                    @Override
                    public void onResponse(Call<DoPaymentResponse> call, Response<DoPaymentResponse> response) {
                        // The loader is hidden first on every reply, whatever its status.
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            paymentResponse = response.body();
                            // The reply's TransAction replaces transactionInfo, so any later
                            // request carries the TransactionID from this reply.
                            transactionInfo=paymentResponse.TransAction;
                            // Either way the screen finishes and opens ResultActivity, with st 1
                            // on success or st 0 plus the server message otherwise; the top-up
                            // sheet is hidden first if it is still held.
                            if (paymentResponse.Status.equals("1")) {
                                if (floatingDialog != null) {
                                    floatingDialog.hide();
                                }
                                finish();
                                startActivity(new Intent(SadadMTNActivity.this, ResultActivity.class)
                               .putExtra("st",1));
                            } else {
                                // A Relogin action clears the stored login flag, token and user id
                                // before the failure result opens.
                                if (paymentResponse.Action.equals("Relogin")) {
                                    PrefsHelper.LOGIN(false);

                                    PrefsHelper.Save_Token("");
                                    PrefsHelper.Save_UID(0);
                                }
                                if (floatingDialog != null) {
                                    floatingDialog.hide();
                                }
                                finish();
                                startActivity(new Intent(SadadMTNActivity.this, ResultActivity.class)
                                        .putExtra("st",0).putExtra("msg",paymentResponse.Message));

                            }
                        } else {

                            // Non-2xx replies go to AppUtils.isCheckResponse and the screen stays
                            // open.
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<DoPaymentResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        // A transport failure shows the throwable's message in a dialog and leaves
                        // the screen open.
                        AppUtils.dialog(SadadMTNActivity.this, "رسالة", t.getMessage());

                    }
                });


            } catch (Exception ex) {
                AppUtils.hideLoading();
            }
        }
    }
    /**
     * Buys an offer package through route AddMTNOffer (CASTOMAddMTNOffer when routeType is 1),
     * using Service_id from Data.get(1).
     * SubscriberType carries the package's TypeLand string passed as type.
     */
    public void DoPaymentOffer(String number,String type, long code_id,int routeType){

        NetworkChecker networkChecker = new NetworkChecker(this);
        if (!networkChecker.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                // routeType 1 picks the custom route; any other value, including the 0 from
                // btn_accept, picks the plain one.
                routeOperation = routeType == 1 ? "CASTOMAddMTNOffer" : "AddMTNOffer";

                // Hides the offer sheet, which its own accept button leaves open.
                if (floatingDialog != null) {
                    floatingDialog.hide();
                }
                AppUtils.sh_load(this);

                SubsBalanceParams param = new SubsBalanceParams(routeOperation, MainActivity.token, AppUtils.getDeviceID(this),
                        MainActivity.id, networkInfo.NetWork_id, number + "",
                        serviceList.Provider_id, transactionInfo.TransactionID + "", walletInfo.Wallet_id,  serviceList.Data.get(1).Service_id, code_id, type);
                // The body has the same fields as DoPayment but uses the offer service from
                // Data.get(1), has no Amount, and adds SubscriberType holding the package's
                // TypeLand.
                Map<String, Object> body = new HashMap<>();
                body.put("RouteOpration", routeOperation);
                body.put("IMEI", AppUtils.getDeviceID(this));
                body.put("Token", MainActivity.token);
                body.put("User_id", MainActivity.id);
                body.put("NetWork_id", networkInfo.NetWork_id);
                body.put("Subscriber", number );
                body.put("Provider_id", serviceList.Provider_id);
                body.put("TransactionID", transactionInfo.TransactionID);
                body.put("Wallet_id", walletInfo.Wallet_id);
                body.put("Service_id", serviceList.Data.get(1).Service_id);
                body.put("Code_id", code_id);
                body.put("SubscriberType", type);

                ApiClient.getApiService().getDoPayment(body).enqueue(new Callback<DoPaymentResponse>() {
                    @Override
                    public void onResponse(Call<DoPaymentResponse> call, Response<DoPaymentResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            paymentResponse = response.body();
                            transactionInfo=paymentResponse.TransAction;
                            // A status other than 1 finishes the screen and opens ResultActivity
                            // with st 0 and the server message, without checking Action.
                            if (paymentResponse.Status.equals("1")) {
                                finish();
                                startActivity(new Intent(SadadMTNActivity.this, ResultActivity.class)
                                        .putExtra("st",1));
                            } else {
                                finish();
                                startActivity(new Intent(SadadMTNActivity.this, ResultActivity.class)
                                        .putExtra("st",0).putExtra("msg",paymentResponse.Message));
                            }
                        } else {

                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<DoPaymentResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        AppUtils.dialog(SadadMTNActivity.this, "رسالة", t.getMessage());

                    }
                });


            } catch (Exception ex) {
                AppUtils.hideLoading();
            }
        }
    }
    /**
     * Fetches the service list for networkInfo's network. On success it stores serviceList and
     * transactionInfo, rebuilds the amount grid from Data.get(0) and installs the type switch
     * listener that lists Data.get(1) offers; on a transport failure or a thrown exception it
     * opens showErrorSheet. onStart calls it while serviceList is null, and LoadRetryTask calls it
     * on retry.
     */
    public void LoadNetWorkListData() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        // Offline, EmptyActivity opens and no error sheet is shown.
        if (!networkChecker.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                AppUtils.sh_load(this);
                Map<String, Object> body = new HashMap<>();
                body.put("RouteOpration", "LoadServiceList");
                body.put("IMEI", AppUtils.getDeviceID(this));
                body.put("Token", MainActivity.token);
                body.put("User_id", MainActivity.id);
                body.put("NetWork_id", networkInfo.NetWork_id);

                ApiClient.getApiService().getLoadServiceList(body).enqueue(new Callback<ServiceListResponse>() {
                    @Override
                    public void onResponse(Call<ServiceListResponse> call, Response<ServiceListResponse> response) {
                        // The loader is hidden before the reply is handled, so it closes on both
                        // success and error replies.
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            serviceList = response.body();
                            // The service list's TransAction seeds transactionInfo for the first
                            // payment.
                            transactionInfo=serviceList.TransAction;
                            packageNames.clear();
                            // Data.get(0) must exist; this callback runs outside the try of the
                            // enclosing method, so an empty Data is not caught there.
                            for(int p=0;p<=serviceList.Data.get(0).ItemList.size()-1;p++) {
                                packageNames.add(serviceList.Data.get(0).ItemList.get(p).PackageName);
                            }
                            gridAdapter = new PackageGridAdapter(SadadMTNActivity.this, serviceList.Data.get(0).ItemList, R.color.mtn, R.color.black);
                            gridList.setAdapter(gridAdapter);
                            gridAdapter.setOnItemClickListener(new PackageGridAdapter.OnItemClickListener() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onItemClick(View view, ServiceListResponse.ServiceItem.ServicePackage selected, int position) {
                                    // A tile's PackageName must parse as a number: with
                                    // PackageName 500 and ConversionFactor 2, balanceInput becomes
                                    // 1000.0 and the line below shows 500 with the currency word.
                                    double packageAmount = Double.parseDouble( selected.PackageName);

                                    double convertedBalance = packageAmount * networkInfo.ConversionFactor;
                                    balanceInput.setText(convertedBalance+"");
                                    // This must follow setText, because setting the text runs the
                                    // amount watcher, which resets selectedCodeId to 0; an
                                    // assignment made before setText would be lost.
                                    selectedCodeId = selected.Code_id;
                                    // Overwrites the net amount that the watcher just wrote with
                                    // the package's own name.
                                    balanceSubForText.setText(""+selected.PackageName+" ريال");


                                }
                            });
                            // The switch gets this listener only after a successful load, so this
                            // class gives it no behavior before the list arrives.
                            typeSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
                                @Override
                                public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                                    // Applies the same number rule as the payment button, at least
                                    // 9 characters starting with 73; otherwise a dialog appears
                                    // and the offer list is hidden.
                                    if (numberInput.getText().length()>=9) {
                                        String numberPrefix = numberInput.getText().subSequence(0, 2).toString();

                                        if (numberPrefix.equals("73")) {
                                            noActiveLayout.setVisibility(View.GONE);
                                            activeLayout.setVisibility(View.VISIBLE);
                                            // Position 0 lists postpaid offers, any other position prepaid ones
                                            List<ServiceListResponse.ServiceItem.ServicePackage> filteredList = new ArrayList<>();
                                            // Offers are filtered by TypeLand, so an item whose
                                            // TypeLand is neither Postpaid nor Prepaid never
                                            // appears.
                                            for (ServiceListResponse.ServiceItem.ServicePackage item : serviceList.Data.get(1).ItemList) {
                                                if (position == 0) {
                                                    if ("Postpaid".equals(item.TypeLand)) {
                                                        filteredList.add(item);
                                                    }
                                                } else {
                                                    if ("Prepaid".equals(item.TypeLand)) {
                                                        filteredList.add(item);
                                                    }
                                                }
                                            }

                                            // Logs the filtered list as JSON at error level under
                                            // an empty tag.
                                            Log.e("", gson.toJson(filteredList));
                                            packageList.setAdapter(null);
                                            packageAdapter = new PackageAdapter(SadadMTNActivity.this, filteredList);
                                            packageAdapter.setOnItemClickListener(new PackageAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, ServiceListResponse.ServiceItem.ServicePackage selected, int position) {
                                                    // Parses the package's Price string as a double and
                                                    // compares it with the wallet balance; a price of
                                                    // 1500 against a balance of 1000 shows the
                                                    // insufficient-balance dialog.
                                                    double walletBalance = walletInfo.WalletBalance;
                                                    if (Double.parseDouble(selected.Price) <= walletBalance) {
                                                        // Passes the tapped item's TypeLand as s_type, its
                                                        // Price as both amount and price, and false for
                                                        // is_subscript, so ll_sub stays hidden in the offer
                                                        // sheet.
                                                        showPackageSheet(selected.PackageName, (filteredList.get(position).TypeLand), selected.Code_id, selected.Price, "" + selected.Price, false);
                                                        
                                                    } else {
                                                        AppUtils.dialog(SadadMTNActivity.this, "رسالة", "رصيدك غير كافي");
                                                    }


                                                }
                                            });
                                            packageList.setAdapter(packageAdapter);
                                            packageAdapter.notifyDataSetChanged();
                                        } else {
                                            AppUtils.dialog(SadadMTNActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                                            noActiveLayout.setVisibility(View.VISIBLE);
                                            activeLayout.setVisibility(View.GONE);
                                        }
                                    }else {
                                        AppUtils.dialog(SadadMTNActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                                        noActiveLayout.setVisibility(View.VISIBLE);
                                        activeLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {

                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceListResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        // A transport failure opens the blocking error sheet, whose retry can call
                        // this method again through LoadRetryTask.
                        showErrorSheet(SadadMTNActivity.this);

                    }
                });


            } catch (Exception ex) {
                // A thrown exception, such as one from a null networkInfo, also hides the loader
                // and opens the error sheet.
                AppUtils.hideLoading();

                showErrorSheet(SadadMTNActivity.this);
            }
        }
    }


    /**
     * Opens the phone-number picker; the choice comes back to onActivityResult under
     * contactRequestCode, and a failure to start it is shown as a snackbar with the exception
     * message.
     */
    @SuppressLint("IntentReset")
    public void go_contact(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, contactRequestCode);

        } catch (Exception e) {
            Snackbar.make(backgroundLayout, e.getMessage(), Snackbar.LENGTH_SHORT).show();

        }

    }

    public void go_finsh(View view) {
        finish();
    }

    /**
     * go_switch keeps this equal to whether the grid is visible and swaps the toggle icon to
     * match.
     */
    boolean gridVisible = false;

    @SuppressLint("UseCompatLoadingForDrawables")
    public void go_switch(View view) {
        if (gridVisible) {
            gridList.setVisibility(View.GONE);
            gridToggleButton.setImageDrawable(getDrawable(R.drawable.ic_baseline_grid_on));
            gridVisible = false;
        } else {
            gridList.setVisibility(View.VISIBLE);
            gridToggleButton.setImageDrawable(getDrawable(R.drawable.ic_baseline_grid_off));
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
    public void onActivityResult(int RequestCode, int resultCode, Intent data) {
        super.onActivityResult(RequestCode, resultCode, data);
        // Only a successful result for contactRequestCode is read; any other request code or a
        // cancel is ignored.
        if (RequestCode == contactRequestCode && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();

            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

            // Reads the number and display name of the picked phone row.
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();

            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(column);
            column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String fullName = cursor.getString(column);
            if (!fullName.isEmpty()) {
                findViewById(R.id.tv_name_contact).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_name_contact)).setText(fullName);

            }
            // setText runs the number watcher, which hides the name line again for numbers of two
            // or more characters, or replaces it with the error text when the prefix is not 73; a
            // number saved as 00731234567 starts with 00 and is flagged.
            numberInput.setText(number);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sadad_mtn);

        accountText = findViewById(R.id.account);
        balanceText = findViewById(R.id.tv_balance);

        backgroundLayout = findViewById(R.id.bgLayout);
        packageNames = new ArrayList<>();
        // Both extras must hold JSON for these types. walletInfo is read right away, so a missing
        // wallet extra fails here, and networkInfo is needed by every request and by the amount
        // watcher.
        Type networkType = new TypeToken<WalletNetworkResponse.NetworkItem>(){}.getType();
        networkInfo = gson.fromJson(getIntent().getStringExtra("netWork"), networkType);
        Type walletType = new TypeToken<WalletNetworkResponse.WalletSingle>(){}.getType();
        walletInfo = gson.fromJson(getIntent().getStringExtra("wallet"), walletType);
        // Shows the wallet number and balance once; a payment reply with a 2xx code finishes the
        // screen, so they are not redrawn.
        accountText.setText(walletInfo.WalletNumber);
        balanceText.setText("الرصيد الحالي: " + walletInfo.WalletBalance);
    }

    /**
     * initViews runs on every start, rebinding views and adding listeners each time, while the
     * service list loads only while serviceList is still null, so returning to the screen keeps
     * the loaded list.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initViews();
        if (serviceList == null) {
            LoadNetWorkListData();
        }

    }
}
