/*
 * Screen for paying a subscriber's balance or buying an offer, using the network and wallet passed
 * in the launching intent as JSON. On every start it binds views and listeners, and while no
 * service list is held it loads one; Data index 0 of that list drives the balance grid, minimum
 * amount and service status, and index 1 drives the offer list filtered by TypeLand. A balance
 * payment goes from the sadad button checks to showPaymentSheet and then DoPayment. An offer goes
 * from showPackageSheet to showOfferSheet and then DoPaymentOffer. Each request sends
 * transactionInfo, which every response replaces; on a successful HTTP reply the screen finishes
 * and opens ResultActivity.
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

public class SadadSabaActivity extends AppCompatActivity {
    /**
     * Set by DoPaymentOffer on each call to the RouteOpration it sends: the CASTOM variant when
     * opration is 1, the plain offer route for any other value.
     */
    String routeOperation;
    /**
     * Request code passed to startActivityForResult in go_contact and matched in onActivityResult;
     * results that carry any other code are ignored.
     */
    private static int contactRequestCode = 100;
    private TextView accountText,balanceText,unitsText,balanceSubText,cardText;
    private TabLayout tabLayout;
    private View firstLayout,secondLayout,bottomSheetView,activeLayout,inactiveLayout,rootLayout;
    /**
     * Both behaviours are built from the same bottom_sheet view in setupViews, so both refer to
     * that one in-layout sheet, not to the BottomSheetDialogs created below.
     */
    private BottomSheetBehavior floatingSheetBehavior,packageSheetBehavior;
    private EditText numberInput,balanceInput;
    private AppCompatButton sadadButton,queryButton,newButton;
    private ToggleSwitch typeSwitch;
    private RecyclerView gridRecycler,listRecycler;
    private PackageGridAdapter packageAdapter;
    private PackageAdapter offerAdapter;
    /**
     * floatingDialog holds the confirmation sheet from showPaymentSheet or showOfferSheet, and
     * packageDialog holds the one from showPackageSheet. Each is set to null when its dialog is
     * dismissed, which is why DoPayment and DoPaymentOffer check for null before hiding it.
     */
    private BottomSheetDialog floatingDialog,packageDialog;
    /**
     * Refilled with the PackageName of each Data[0] item on every successful list load; it is
     * cleared first, so a reload replaces the names instead of appending to them.
     */
    private List<String> packageNames;
    private Gson gson=new Gson();
    private ImageButton gridSwitchButton;
    private DoPaymentResponse paymentResponse;
    /**
     * Parsed from the netWork extra in onCreate; NetWork_id goes into every request, and
     * UnitPriceCustomer converts between amounts and units.
     */
    private WalletNetworkResponse.NetworkItem networkInfo;
    /**
     * Parsed from the wallet extra in onCreate; Wallet_id goes into each payment, and
     * WalletBalance caps both the balance amount and the offer price.
     */
    private WalletNetworkResponse.WalletSingle walletInfo;
    /**
     * TransactionID is sent with each payment. It is first taken from the service list response
     * and then replaced by each payment response's TransAction.
     */
    private ServiceListResponse.TransactionRef transactionInfo;
    /**
     * Null until the first successful LoadServiceList response. Index 0 of Data supplies the grid
     * items, MinAmount, ServiceStatus and DoPayment's Service_id; index 1 supplies the offer items
     * and DoPaymentOffer's Service_id.
     */
    private ServiceListResponse serviceList;
    /**
     * Code_id sent with a balance payment. It is set when a grid package is tapped and cleared by
     * any other edit of the amount.
     */
    private long selectedCode=0;
    /**
     * Checked when an amount is turned into units: Prepaid or Postpaid divides by
     * UnitPriceCustomer, and any other value keeps the amount itself as the unit count.
     */
    private String connectionType="Prepaid";
    private boolean contactVerified;
    /**
     * Starts false, so the first go_switch call shows the grid; go_switch flips it together with
     * the recycler's visibility and the button icon.
     */
    boolean gridVisible = false;
    /**
     * Height in pixels of the default display; expandSheet uses it to stretch a dialog sheet to
     * the full screen height.
     */
    private int  getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    /**
     * Binds the views and installs the click, text and tab listeners. It is called from onStart,
     * so it runs again each time the activity starts. The package grid lays out three items per
     * row.
     */
    private void setupViews() {
        gridRecycler = findViewById(R.id.recyclerView);
        gridRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        gridRecycler.setHasFixedSize(true);
        listRecycler = findViewById(R.id.packege);
        listRecycler.setLayoutManager(new LinearLayoutManager(this));
        inactiveLayout = findViewById(R.id.nunactiv);
        activeLayout = findViewById(R.id.actvie);
        findViewById(R.id.ll_packege);
        gridSwitchButton = findViewById(R.id.btn_grid);
        tabLayout = findViewById(R.id.tabs);
        firstLayout = findViewById(R.id.ll_first);
        secondLayout = findViewById(R.id.ll_sucond);
        numberInput = findViewById(R.id.et_number);
        balanceInput = findViewById(R.id.et_balenc);
        bottomSheetView = findViewById(R.id.bottom_sheet);
        floatingSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        packageSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        typeSwitch = findViewById(R.id.tg_type);
        sadadButton = findViewById(R.id.btn_sadad);
        queryButton = findViewById(R.id.btn_qry);
        newButton = findViewById(R.id.btn_new);
        unitsText = findViewById(R.id.tv_balance_sub_for);
        balanceSubText = findViewById(R.id.tv_balance_sub);
        cardText = findViewById(R.id.tv_card);
        TextView ts=findViewById(R.id.tv_min_bala);


        // Empties the inputs and labels. Clearing balanceInput also runs its watcher, which resets
        // selectedCode to 0 and hides the amount label.
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitsText.setText("");
                balanceSubText.setText("");
                cardText.setText("");
                balanceInput.setText("");
                numberInput.setText("");
                unitsText.setText("");
            }
        });
        // Checks run in this order: the list is loaded and Data[0] is Active; the number has at
        // least 9 characters and starts with 71; the amount has at least 2 characters; the amount
        // is at least MinAmount; the amount does not exceed WalletBalance. The first check that
        // fails shows its own message, and the confirmation sheet opens only when every check
        // passes.
        sadadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null serviceList, whether still loading or after a failed load, takes the same
                // snackbar branch as an inactive service.
                if(serviceList != null && serviceList.Data.get(0).ServiceStatus.equals("Active")){
                    if (numberInput.getText().length() >= 9) {
                        // Only the first two characters are compared, so 712345678 passes and
                        // 772345678 gets the number dialog.
                        if (numberInput.getText().subSequence(0, 2).toString().equals("71")) {

                            TextView alert = findViewById(R.id.tv_balance_num);
                            alert.setVisibility(View.VISIBLE);
                            // A length greater than 1 rejects a single-digit amount such as 5
                            // before any parsing, while 10 goes on to the minimum check.
                            if (balanceInput.getText().length() > 1) {

                                if (Double.parseDouble(balanceInput.getText().toString()) >= serviceList.Data.get(0).MinAmount ) {
                                    // WalletBalance is joined with an empty string and parsed back
                                    // to a double for the comparison; an amount equal to the
                                    // balance passes.
                                    if (Double.parseDouble(balanceInput.getText().toString()) <= Double.parseDouble(walletInfo.WalletBalance+"")) {
                                        double pr;
                                        // Example: an amount of 999 with UnitPriceCustomer 2.5
                                        // gives 399.6, which Math.round turns into the units
                                        // string 400 for the sheet.
                                        if (connectionType.equals("Prepaid")||connectionType.equals("Postpaid")) {
                                            pr = Double.parseDouble(balanceInput.getText().toString()) / networkInfo.UnitPriceCustomer;
                                        }else{
                                            pr = Double.parseDouble(balanceInput.getText().toString());
                                        }
                                        // The units value is the rounded string, and selectedCode
                                        // goes through as c_id, which DoPayment sends as Code_id.
                                        showPaymentSheet("تسديد رصيد سبأفون", numberInput.getText().toString().trim(), balanceInput.getText().toString(),Math.round(pr)+"",connectionType,selectedCode);
                                    } else {
                                        AppUtils.dialog(SadadSabaActivity.this, "رسالة", "عزيزي رصيدك غير كافي لأتمام العملية");
                                    }
                                } else {
                                    unitsText.setText("");
                                    alert.setText("لا يقبل رصيد أقل من "+serviceList.Data.get(0).MinAmount);
                                }

                            } else {
                                AppUtils.dialog(SadadSabaActivity.this, "رسالة", "عزيزي ادخل مبلغ التسديد");
                            }
                        } else {
                            AppUtils.dialog(SadadSabaActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                        }
                    } else {
                        AppUtils.dialog(SadadSabaActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                    }
                }else {
                    Snackbar.make(rootLayout, "خدمة التسديد موقفه في الوقت الحالي", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        // Shows only a snackbar and sends no request.
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(rootLayout, "هذه الخدمة غير متاحة من مزود الخدمة", Snackbar.LENGTH_SHORT).show();
            }
        });
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For text of two or more characters the status label is hidden, and it is shown
                // again with an error only when the first two characters are not 71; a single
                // character leaves the label as it was.
                if (s.length() > 0) {
                    if(s.length() >=2){
                        findViewById(R.id.tv_name_contact).setVisibility(View.GONE);
                        if (!s.subSequence(0, 2).toString().equals("71")){
                            findViewById(R.id.tv_name_contact).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_name_contact)).setText("الرقم غير صحيح");
                            ((TextView) findViewById(R.id.tv_name_contact)).setTextColor(getColor(R.color.red_600));
                        }
                        contactVerified = false;
                    }
                }
                // Every edit, including clearing the field, hides the offer list and shows the
                // inactive layout, so offers listed for an earlier number cannot stay on screen.
                // The toggle switch must be used again to list them for the new number.
                inactiveLayout.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        balanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // charSequence here is the text before the edit, so this hides the label when
                // typing starts in an empty field.
                if (charSequence.length() <= 0) {
                    TextView alert = findViewById(R.id.tv_balance_num);
                    alert.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An amount not set by a grid tap carries no package code.
                selectedCode = 0;
                if (charSequence.length() > 0) {
                    TextView alert = findViewById(R.id.tv_balance_num);
                    alert.setVisibility(View.VISIBLE);
                    // Expects numeric input; before serviceList loads no minimum applies.
                    double balanceAmount = Double.parseDouble(charSequence.toString());
                    // With serviceList still null the minimum check is skipped and the amount is
                    // converted at once, so the else branch only runs once the list has loaded.
                    if (serviceList == null || balanceAmount >= serviceList.Data.get(0).MinAmount) {
                        // Writes the amount out through CurrencyFormatter.convertToArabic with
                        // currency code YER.
                        alert.setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(charSequence.toString())), "YER"));
                        double pr;

                        // Example: 250 with UnitPriceCustomer 4 gives 62.5, and Math.round shows
                        // 63 units because halves round up.
                        if (connectionType.equals("Prepaid")||connectionType.equals("Postpaid")) {
                            pr = Double.parseDouble(charSequence.toString()) / networkInfo.UnitPriceCustomer;
                        }else{
                            pr = Double.parseDouble(charSequence.toString());
                        }

                        unitsText.setText(Math.round(pr) + " وحدة");
                    } else {
                        // Below the minimum the unit label is cleared and the alert shows the
                        // minimum in place of the formatted amount.
                        unitsText.setText("");
                        alert.setText("لا يقبل رصيد أقل من "+serviceList.Data.get(0).MinAmount);
                    }
                }else {
                    // Emptying the field clears the units label and hides the alert.
                    unitsText.setText("");
                    TextView alert = findViewById(R.id.tv_balance_num);
                    alert.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides the alert again once the edit is applied, covering a field left empty.
                if (editable.length() <= 0) {
                    TextView alert = findViewById(R.id.tv_balance_num);
                    alert.setVisibility(View.GONE);
                }

            }
        });
        // Tab 0 shows firstLayout and stops numberInput from raising the soft keyboard on focus.
        // Tab 1 shows secondLayout and lets numberInput raise the keyboard. Other positions change
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                switch (tab.getPosition()) {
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
     * Called when the service list fails to load. It shows a full-screen sheet that cannot be
     * cancelled, so neither back nor an outside touch closes it, and its button starts a
     * RetryClickListener holding this activity, the button and the sheet.
     */
    private void showRetryDialog(final Context ctx) {
        View customLayout = getLayoutInflater().inflate(R.layout.activity_error, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ctx);
        CircularProgressButton btn_fetch = customLayout.findViewById(R.id.btn_fetch);
        btn_fetch.setOnClickListener(new RetryClickListener(this, btn_fetch, bottomSheetDialog)
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        }

        // Matching the parent in both directions lets the error layout fill the whole screen.
        bottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.onBackPressed();
        bottomSheetDialog.setContentView(customLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        bottomSheetDialog.show();
    }
    /**
     * Finds the dialog's internal design_bottom_sheet frame, sets its height to the screen height
     * and expands it, so the sheet opens at full height instead of its peek height. Both callers
     * run it after show().
     */
    private void expandSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        // If the frame has no layout params, its height is left unchanged and only the expanded
        // state is applied.
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    /**
     * Builds the confirmation sheet for a balance payment, showing the service label, phone,
     * amount and units, with both figures also written out in words. Accept hides the sheet and
     * calls DoPayment; both close buttons only hide it.
     */
    private void showPaymentSheet(String mn_op, String phone, String balance, String units, String bill_type, long c_id) {
        // Collapses the in-layout sheet first when it is expanded.
        if (floatingSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            floatingSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.sheet_floating, null);
        View overDraft = bottomSheetLayout.findViewById(R.id.ll_over);
        View subLay = bottomSheetLayout.findViewById(R.id.ll_sub);
        // The subscription row is always hidden for a balance payment.
        subLay.setVisibility(View.GONE);
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_services)).setText(mn_op);
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_phone)).setText(phone);
        ((TextView) bottomSheetLayout.findViewById(R.id.amount_)).setText(balance);
        ((TextView) bottomSheetLayout.findViewById(R.id.amount)).setText(units + " وحدة");
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(units)), "YER"));
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_balance_num_)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(balance)), "YER"));

        // An amount above 5000 shows ll_over; exactly 5000 does not.
        if (Double.parseDouble(balance) > 5000) {
            overDraft.setVisibility(View.VISIBLE);
        }
        bottomSheetLayout.findViewById(R.id.bt_close).setOnClickListener(view -> floatingDialog.hide());
        bottomSheetLayout.findViewById(R.id.btn_close).setOnClickListener(view -> floatingDialog.hide());
        bottomSheetLayout.findViewById(R.id.btn_accept).setOnClickListener(view -> {

            floatingDialog.hide();
            // phone, balance, bill_type and c_id are the values captured when the sheet was built;
            // the inputs are not read again here.
            DoPayment(phone, balance, bill_type, c_id);
        });
        // Each call makes a new dialog and overwrites the field. The close lambdas read the field
        // only when clicked, so they act on the newest dialog.
        floatingDialog = new BottomSheetDialog(this);
        floatingDialog.setContentView(bottomSheetLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            floatingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The inflated layout only gets a parent, the dialog's sheet container, after
        // setContentView. Making that container transparent lets the layout's own background show.
        View parentView = (View) bottomSheetLayout.getParent();
        parentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        floatingDialog.show();
        // Dismissal nulls the field, but hide() does not dismiss, so a hidden sheet keeps its
        // reference.
        floatingDialog.setOnDismissListener(dialog -> floatingDialog = null);
        expandSheet(floatingDialog);
    }
    /**
     * Uses the same confirmation layout for an offer purchase. The subscription row appears only
     * when is_subscript is true, and the switch mirrors that flag. Accept reads numberInput again
     * and calls DoPaymentOffer, which hides the sheet itself.
     */
    private void showOfferSheet(String mn_op, String phone, String units, String balance, String bill_type, long c_id, boolean is_subscript, int opration) {
        if (floatingSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            floatingSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.sheet_floating, null);
        View overDraft = bottomSheetLayout.findViewById(R.id.ll_over);
        View subLay = bottomSheetLayout.findViewById(R.id.ll_sub);
        SwitchCompat swich = bottomSheetLayout.findViewById(R.id.sw_sub);
        if (is_subscript) {
            subLay.setVisibility(View.VISIBLE);
        }
        swich.setChecked(is_subscript);
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_services)).setText(mn_op);
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_phone)).setText(phone);
        ((TextView) bottomSheetLayout.findViewById(R.id.amount_)).setText(units);
        ((TextView) bottomSheetLayout.findViewById(R.id.amount)).setText(balance);
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_balance_num)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(balance)), "YER"));
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_balance_num_)).setText(CurrencyFormatter.convertToArabic(BigDecimal.valueOf(Double.parseDouble(units)), "YER"));
        // An offer price above 5000 shows ll_over.
        if (Double.parseDouble(units) > 5000) {
            overDraft.setVisibility(View.VISIBLE);
        }
        bottomSheetLayout.findViewById(R.id.bt_close).setOnClickListener(view -> floatingDialog.hide());
        bottomSheetLayout.findViewById(R.id.btn_close).setOnClickListener(view -> floatingDialog.hide());
        bottomSheetLayout.findViewById(R.id.btn_accept).setOnClickListener(view -> {

             // opration is 0 when the sheet came from btn_accept and 1 when it came from
             // btn_accept2 in showPackageSheet.
             DoPaymentOffer(numberInput.getText().toString().trim(), bill_type, c_id, opration);
        });
        floatingDialog = new BottomSheetDialog(this);
        floatingDialog.setContentView(bottomSheetLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            floatingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View parentView = (View) bottomSheetLayout.getParent();
        parentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        floatingDialog.show();
        floatingDialog.setOnDismissListener(dialog -> floatingDialog = null);
        expandSheet(floatingDialog);
    }
    /**
     * Shows the offer details sheet with two accept buttons. Each checks that a subscriber number
     * has been entered, hides this sheet and opens showOfferSheet with opration 0 for btn_accept
     * or 1 for btn_accept2. With an empty number, a click does nothing.
     */
    private void showPackageSheet(String mn_op, String bill_type, long c_id, String price, String units, boolean is_subscript) {

        // packageSheetBehavior wraps the same in-layout sheet as floatingSheetBehavior.
        if (packageSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            packageSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View bottomSheetLayout = getLayoutInflater()
                .inflate(R.layout.sheet_bottom, null);
        ((TextView) bottomSheetLayout.findViewById(R.id.tv_title)).setText(mn_op);
        bottomSheetLayout.findViewById(R.id.btn_close).setOnClickListener(view -> packageDialog.hide());
        bottomSheetLayout.findViewById(R.id.btn_accept).setOnClickListener(view -> {
            if (!numberInput.getText().toString().isEmpty()) {
                    packageDialog.hide();
                    showOfferSheet(mn_op, numberInput.getText().toString().trim(), price, units, bill_type, c_id, is_subscript, 0);
                }
            });


        bottomSheetLayout.findViewById(R.id.btn_accept2).setOnClickListener(view -> {
            if (!numberInput.getText().toString().isEmpty()) {
                if (!numberInput.getText().toString().isEmpty()) {
                    packageDialog.hide();
                    showOfferSheet(mn_op, numberInput.getText().toString().trim(), price, units, bill_type, c_id, is_subscript, 1);
                }
            }
        });



        packageDialog = new BottomSheetDialog(this);

        packageDialog.setContentView(bottomSheetLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            packageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View parentView = (View) bottomSheetLayout.getParent();
        parentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        packageDialog.show();
        // Dismissal nulls packageDialog; hide() does not, so the close lambda still finds the
        // dialog after hiding it.
        packageDialog.setOnDismissListener(dialog -> packageDialog = null);
    }
    /**
     * Sends the balance payment. With no connection it opens EmptyActivity and sends nothing.
     * Otherwise it posts a map with RouteOpration DoPayment, the token and user id from
     * MainActivity, the device id, network, subscriber, provider, current TransactionID, wallet,
     * Data[0] Service_id, Code_id and the amount.
     */
    public void DoPayment(String num_sub, String amount, String bill, long codenet) {
        NetworkChecker isNetworkAvailable = new NetworkChecker(this);
        boolean checkisNetworkAvailable = isNetworkAvailable.isConnected();
        if (!checkisNetworkAvailable) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                // Every path after this call runs hideLoading() with no argument: the failure
                // callback, the response callback and the catch.
                AppUtils.sh_load(this);
                SubsBalanceParams subsParams =new SubsBalanceParams(
                        "DoPayment", MainActivity.token,AppUtils.getDeviceID(this),
                        MainActivity.id, networkInfo.NetWork_id, num_sub + "", serviceList.Provider_id, transactionInfo.TransactionID + "", walletInfo.Wallet_id, serviceList.Data.get(0).Service_id, codenet, Math.round(Double.parseDouble(amount)) + "", bill);
                Map<String, Object> obj = new HashMap<>();

                obj.put("RouteOpration", "DoPayment");
                obj.put("IMEI", AppUtils.getDeviceID(this));
                obj.put("Token", MainActivity.token);
                obj.put("User_id", MainActivity.id);
                obj.put("NetWork_id", networkInfo.NetWork_id);
                obj.put("Subscriber", num_sub);
                obj.put("Provider_id", serviceList.Provider_id);
                obj.put("TransactionID", transactionInfo.TransactionID);
                obj.put("Wallet_id", walletInfo.Wallet_id);
                obj.put("Service_id", serviceList.Data.get(0).Service_id);
                obj.put("Code_id", codenet);
                // Amount is sent as the string captured by the sheet, such as 1000, without
                // rounding.
                obj.put("Amount", amount);

                // enqueue runs the request in the background, and Retrofit on Android delivers the
                // callbacks on the main thread, so they may update views and start activities.
                ApiClient.getApiService().getDoPayment(obj).enqueue(new Callback<DoPaymentResponse>() {
                    @Override
                    public void onFailure(Call<DoPaymentResponse> call, Throwable error) {
                        AppUtils.hideLoading();
                        AppUtils.dialog(SadadSabaActivity.this, "رسالة", error.getMessage());

                    }

                    @Override
                    public void onResponse(Call<DoPaymentResponse> call, Response<DoPaymentResponse> response) {
                        AppUtils.hideLoading();

                        // Only 2xx responses take this branch. Any other response goes to
                        // AppUtils.isCheckResponse and its call is cancelled.
                        if (response.isSuccessful()) {
                            paymentResponse = response.body();
                            // The returned TransAction becomes the current transaction before
                            // Status is examined.
                            transactionInfo = paymentResponse.TransAction;
                            // Status "1" opens ResultActivity with st 1. Any other status opens it
                            // with st 0 and the server's Message.
                            if (paymentResponse.Status.equals("1")) {
                                if(floatingDialog!=null){
                                    floatingDialog.hide();

                                }
                                // The activity is finished as ResultActivity starts, so back does
                                // not return to this form.
                                finish();
                                startActivity(new Intent(SadadSabaActivity.this, ResultActivity.class).putExtra("st", 1));
                            } else {
                                // A Relogin action clears the stored login flag, token and user id
                                // before the failure result is shown.
                                if(paymentResponse.Action.equals("Relogin")){
                                    PrefsHelper.LOGIN(false);
                                    PrefsHelper.Save_Token("");
                                    PrefsHelper.Save_UID(0L);
                                }
                                if(floatingDialog!=null){
                                    floatingDialog.hide();

                                }
                                finish();
                                startActivity(new Intent(SadadSabaActivity.this, ResultActivity.class).putExtra("st", 0).putExtra("msg", paymentResponse.Message));
                            }
                        }else {
                            AppUtils.isCheckResponse(response,getBaseContext(),"","",0);

                            call.cancel();
                        }
                    }
                });

            } catch (Exception e) {
                // An exception while building or sending the request, for example from a missing
                // field, only hides the loader and shows no message.
                AppUtils.hideLoading();
            }


        }
    }
    /**
     * Sends an offer purchase with the same connectivity check, loader and result handling as
     * DoPayment. It differs in using the Data[1] Service_id, in sending SubscriberType in place of
     * Amount, and in choosing its route from opration.
     */
    public void DoPaymentOffer(String num_sub, String bill, long code, int opration) {
        NetworkChecker isNetworkAvailable = new NetworkChecker(this);
        boolean checkisNetworkAvailable = isNetworkAvailable.isConnected();
        if (!checkisNetworkAvailable) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                routeOperation="AddSabafonOffer";
                if(opration==1){
                    routeOperation="CASTOMAddSabafonOffer";
                }
                // Hides the confirmation sheet before the loader appears; this is why
                // showOfferSheet's accept button does not hide it.
                if (floatingDialog != null) {
                    floatingDialog.hide();
                }
                AppUtils.sh_load(this);
                Map<String, Object> obj = new HashMap<>();

                obj.put("RouteOpration", routeOperation);
                obj.put("IMEI", AppUtils.getDeviceID(this));
                obj.put("Token", MainActivity.token);
                obj.put("User_id", MainActivity.id);
                obj.put("NetWork_id", networkInfo.NetWork_id);
                obj.put("Subscriber", num_sub);
                obj.put("Provider_id", serviceList.Provider_id);
                obj.put("TransactionID", transactionInfo.TransactionID);
                obj.put("Wallet_id", walletInfo.Wallet_id);
                obj.put("Service_id", serviceList.Data.get(1).Service_id);
                obj.put("Code_id", code);
                // SubscriberType carries the package's TypeLand, which the toggle switch filter
                // limits to Postpaid or Prepaid.
                obj.put("SubscriberType", bill);
                ApiClient.getApiService().getDoPayment(obj).enqueue(new Callback<DoPaymentResponse>() {
                    @Override
                    public void onFailure(Call<DoPaymentResponse> call, Throwable error) {
                        // A network failure clears the loader and shows its message; the
                        // confirmation sheet is already hidden.
                        AppUtils.hideLoading();
                        AppUtils.dialog(SadadSabaActivity.this, "رسالة", error.getMessage());

                    }

                    @Override
                    public void onResponse(Call<DoPaymentResponse> call, Response<DoPaymentResponse> response) {
                        AppUtils.hideLoading();


                        if (response.isSuccessful()) {
                            paymentResponse = response.body();
                            transactionInfo = paymentResponse.TransAction;
                            // Status "1" opens ResultActivity with st 1, and any other status
                            // opens it with st 0 and the Message; finishing first keeps back from
                            // returning here.
                            if (paymentResponse.Status.equals("1")) {
                                finish();
                                startActivity(new Intent(SadadSabaActivity.this, ResultActivity.class).putExtra("st", 1));
                            } else {
                                finish();
                                startActivity(new Intent(SadadSabaActivity.this, ResultActivity.class).putExtra("st", 0).putExtra("msg", paymentResponse.Message));
                            }
                        }else {
                            AppUtils.isCheckResponse(response,getBaseContext(),"","",0);

                            call.cancel();
                        }
                    }
                });

            } catch (Exception e) {
                // A failure while building the request only hides the loader, and the confirmation
                // sheet is already hidden.
                AppUtils.hideLoading();
            }


        }
    }
    /**
     * Fetches the service list for NetWork_id and wires it into the UI: the Data[0] packages fill
     * the grid, and the toggle switch lists Data[1] offers. Offline it opens EmptyActivity. A
     * failed call or an exception hides the loader and shows the retry sheet.
     */
    public void LoadNetWorkListData() {
        NetworkChecker isNetworkAvailable = new NetworkChecker(this);
        boolean checkisNetworkAvailable = isNetworkAvailable.isConnected();
        if (!checkisNetworkAvailable) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                AppUtils.sh_load(this);

                Map<String, Object> obj = new HashMap<>();

                obj.put("RouteOpration", "LoadServiceList");
                obj.put("IMEI", AppUtils.getDeviceID(this));
                obj.put("Token", MainActivity.token);
                obj.put("User_id", MainActivity.id);
                obj.put("NetWork_id", networkInfo.NetWork_id);
                ApiClient.getApiService().getLoadServiceList(obj).enqueue(new Callback<ServiceListResponse>() {
                    @Override
                    public void onFailure(Call<ServiceListResponse> call, Throwable error) {
                        AppUtils.hideLoading();
                        showRetryDialog(SadadSabaActivity.this);
                    }

                    @Override
                    public void onResponse(Call<ServiceListResponse> call, Response<ServiceListResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            serviceList = response.body();
                            // The list's TransAction supplies the TransactionID for the first
                            // payment.
                            transactionInfo = serviceList.TransAction;
                            packageNames.clear();
                            // Loops once per Data[0] item; an empty ItemList leaves packageNames
                            // empty.
                            for (int i = 0; i <= serviceList.Data.get(0).ItemList.size() - 1; i++) {
                                packageNames.add(serviceList.Data.get(0).ItemList.get(i).PackageName);

                            }
                            packageAdapter = new PackageGridAdapter(SadadSabaActivity.this, serviceList.Data.get(0).ItemList,
                                    R.color.saba2, R.color.black);
                            gridRecycler.setAdapter(packageAdapter);
                            packageAdapter.setOnItemClickListener(new PackageGridAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, ServiceListResponse.ServiceItem.ServicePackage servicePackage, int position) {
                                    // PackageName is parsed as a unit count and multiplied by
                                    // UnitPriceCustomer; for example, 400 units at 2.5 gives an
                                    // amount of 1000.
                                    double pr =Double.parseDouble(servicePackage.PackageName)*networkInfo.UnitPriceCustomer;
                                    // setText runs balanceInput's watcher, which resets
                                    // selectedCode to 0, so the code has to be stored after this
                                    // line and not before.
                                    balanceInput.setText(Math.round(pr)+"");
                                    selectedCode = servicePackage.Code_id;
                                    // Replaces the unit label computed by the watcher with the
                                    // package's own count.
                                    unitsText.setText(servicePackage.PackageName + " وحدة");
                                }
                            });
                            // The switch gets its listener only once a list has loaded, so
                            // toggling before that triggers no handler from this class.
                            typeSwitch.setOnToggleSwitchChangeListener(new belka.us.androidtoggleswitch.widgets.BaseToggleSwitch.OnToggleSwitchChangeListener() {
                                @Override
                                public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                                    // Needs a number of at least 9 characters starting with 71,
                                    // the same rule as the sadad button. Otherwise it shows the
                                    // number dialog and keeps the offer list hidden.
                                    if (numberInput.getText().length() >= 9) {

                                        if (numberInput.getText().subSequence(0, 2).toString().equals("71")) {
                                            inactiveLayout.setVisibility(View.GONE);
                                            activeLayout.setVisibility(View.VISIBLE);
                                            // A fresh filtered list is built from Data[1].ItemList
                                            // on every toggle.
                                            List<ServiceListResponse.ServiceItem.ServicePackage> filtered = new ArrayList<>();

                                            // first position lists postpaid offers, the other prepaid ones
                                            for (ServiceListResponse.ServiceItem.ServicePackage servicePackage : serviceList.Data.get(1).ItemList) {
                                                if(position==0){
                                                    if ("Postpaid".equals(servicePackage.TypeLand)) {
                                                        filtered.add(servicePackage);
                                                    }
                                                }else {
                                                    if ("Prepaid".equals(servicePackage.TypeLand)) {
                                                        filtered.add(servicePackage);
                                                    }
                                                }
                                            }
                                            Log.e("",gson.toJson(filtered));
                                            // Detaches the old adapter before a new one is created
                                            // for the filtered list.
                                            listRecycler.setAdapter(null);
                                            offerAdapter= new PackageAdapter(SadadSabaActivity.this,filtered);

                                            offerAdapter.setOnItemClickListener(new PackageAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, ServiceListResponse.ServiceItem.ServicePackage  servicePackage, int position) {
                                                    // The offer's Price text is parsed and must not
                                                    // exceed WalletBalance; a price of 500 with a
                                                    // balance of 500 passes.
                                                    if (Double.parseDouble(servicePackage.Price) <= walletInfo.WalletBalance) {
                                                        double pr = Double.parseDouble(servicePackage.Price);
                                                        // The clicked row's TypeLand becomes the bill type
                                                        // and later SubscriberType. pr + "" turns a price of
                                                        // 500 into 500.0, and is_subscript is passed as
                                                        // false.
                                                        showPackageSheet(servicePackage.PackageName, filtered.get(position).TypeLand,servicePackage.Code_id, servicePackage.Price, pr + "", false);
                                                    } else {
                                                        AppUtils.dialog(SadadSabaActivity.this, "رسالة", "رصيدك غير كافي");
                                                    }

                                                }
                                            });


                                            listRecycler.setAdapter(offerAdapter);
                                            offerAdapter.notifyDataSetChanged();

                                        } else {
                                            AppUtils.dialog(SadadSabaActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                                            inactiveLayout.setVisibility(View.VISIBLE);
                                            activeLayout.setVisibility(View.GONE);
                                        }

                                    } else {
                                        AppUtils.dialog(SadadSabaActivity.this, "رسالة", "عزيزي رقم المشترك غير صحيح");
                                        inactiveLayout.setVisibility(View.VISIBLE);
                                        activeLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }else {
                            // A non-2xx response leaves serviceList null, so the next onStart
                            // requests the list again.
                            AppUtils.isCheckResponse(response,getBaseContext(),"","",0);

                            call.cancel();
                        }
                    }
                });

            } catch (Exception e) {
                AppUtils.hideLoading();
                showRetryDialog(SadadSabaActivity.this);
            }

        }
    }

    @SuppressLint("IntentReset")
    public void go_contact(View view) {

        try {
            Intent contact = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            contact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contact, contactRequestCode);
        } catch (Exception ex) {
            Snackbar.make(rootLayout,ex.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    public void go_finsh(View view) {
        finish();
    }

    /**
     * Toggles the grid: the grid_on icon is shown while the grid is hidden, and grid_off while it
     * is visible.
     */
    public void go_switch(View view) {
        if (gridVisible) {
            gridRecycler.setVisibility(View.GONE);
            gridSwitchButton.setImageDrawable(getDrawable(R.drawable.ic_baseline_grid_on));

            gridVisible = false;
        } else {
            gridRecycler.setVisibility(View.VISIBLE);
            gridSwitchButton.setImageDrawable(getDrawable(R.drawable.ic_baseline_grid_off));
            gridVisible = true;
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Handles the contact picker result. It reads the picked row's number and display name, shows
     * the name when it is non-empty, and puts the number into numberInput. A cancelled pick or
     * another request code changes nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == contactRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                // Only the first row of the query result is read.
                cursor.moveToFirst();
                int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(numberColumnIndex);
                int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String name = cursor.getString(nameColumnIndex);
                if (!name.isEmpty()) {
                    findViewById(R.id.tv_name_contact).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_name_contact)).setText(name);
                }

                // setText fires the number watcher, which hides the offer list and updates
                // tv_name_contact according to the 71 prefix check.
                numberInput.setText(number);
            }

        }
    }

    /**
     * Sets the layout and reads the two JSON extras; the remaining views and listeners are bound
     * later by setupViews from onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sadad_saba);
        accountText = findViewById(R.id.account);
        balanceText = findViewById(R.id.tv_balance);
        rootLayout = findViewById(R.id.bgLayout);


        packageNames = new ArrayList<>();

        Type type = new TypeToken<WalletNetworkResponse.NetworkItem>() {
        }.getType();
        // The netWork and wallet extras must hold JSON for these types. Gson returns null for a
        // missing extra, and walletInfo is dereferenced two lines below.
        networkInfo = gson.fromJson(getIntent().getStringExtra("netWork"),type );

         type = new TypeToken<WalletNetworkResponse.WalletSingle>() {
        }.getType();
        walletInfo = gson.fromJson(getIntent().getStringExtra("wallet"),type );


        accountText.setText(walletInfo.WalletNumber);

        // Shows WalletBalance as its raw number, with no currency formatting.
        balanceText.setText("الرصيد الحالي: " + walletInfo.WalletBalance);

    }

    /**
     * Rebinds views and listeners on every start, then requests the service list only while none
     * is held, so returning after a successful load does not fetch it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setupViews();
        if(serviceList==null){
            LoadNetWorkListData();
        }

    }
}
