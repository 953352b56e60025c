/*
 * Shows the signed-in user's wallet balance, wallet number, QR code and transaction history,
 * fetched with two Retrofit calls. Load_Balance posts a WalletListUser request and, on Status "1",
 * fills the header from either the DataWallet list or DataWalletSingle, as
 * MainActivity.options.ActivationMultiWallet decides. It then calls loadTransactions, which needs
 * walletData already set because it sends the wallet ids. Transaction replies are cached in
 * transactionData, which showWalletTransactions filters by wallet id without a new request. A
 * missing connection opens EmptyActivity, request failures open a full-screen retry sheet, and a
 * filter dialog reissues loadTransactions with a date range.
 */
package com.zenrivel.goyemen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.adapter.TransactionAdapter;
import com.zenrivel.goyemen.model.TransactionListResponse;
import com.zenrivel.goyemen.model.WalletNetworkResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallteActivity extends AppCompatActivity {
    private RecyclerView transactionList;
    private LinearLayout emptyView;
    private ImageView walletImage, qrImage;
    private TextView balanceText, ownerText;
    private ProgressBar loadingBar, transactionLoading;
    /**
     * Holds the body of the last successful WalletListUser HTTP response, even when its Status is
     * not "1". onRestart reloads only while it is null, and loadTransactions and the spinner
     * handler read wallet ids and balances from it.
     */
    private WalletNetworkResponse.WalletListUserResponse walletData;
    private AppCompatSpinner walletSpinner;
    private TransactionAdapter transactionAdapter;
    /**
     * Replaced by each successful transactions reply and never refetched by a spinner change, so
     * showWalletTransactions can only narrow what the last loadTransactions returned.
     */
    private TransactionListResponse transactionData = new TransactionListResponse();
    /**
     * Only the first entry of getUsers() is used: every user id sent to the server in this class
     * comes from getUsers().get(0).
     */
    UserInfo userSession;
    /**
     * selectedWalletNumber and selectedWalletId are set only once a wallet response or a spinner
     * selection arrives. The QR dialog and the transfer action use whatever they hold at that moment.
     */
    private String selectedWalletNumber = "", balance, selectedWalletId = "";
    /**
     * Holds the dialog built by the latest show_filter call so its button handlers can dismiss it.
     * Each call replaces it with a new dialog.
     */
    private Dialog filterDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallte);
        userSession = new UserInfo(this);

        walletImage = findViewById(R.id.iv_wallet);
        qrImage = findViewById(R.id.iv_qr);
        balanceText = findViewById(R.id.tv_balance);
        ownerText = findViewById(R.id.owner_id);
        loadingBar = findViewById(R.id.progress_bar);
        transactionLoading = findViewById(R.id.progress);
        emptyView = findViewById(R.id.con);
        walletSpinner = findViewById(R.id.accounts);
        transactionList = findViewById(R.id.recyclerView);
        transactionList.setLayoutManager(new LinearLayoutManager(this));
        // Initialize wallet data
        if (userSession.getUsers().size() > 0) {
            Load_Balance(MainActivity.token, userSession.getUsers().get(0).id);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }


        // Setup wallet refresh listener
        walletImage.setOnClickListener(view -> {
            if (userSession.getUsers().size() > 0) {
                Load_Balance(MainActivity.token, userSession.getUsers().get(0).id);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();

        // On return to the activity a reload happens only while walletData is null, meaning no
        // successful balance HTTP response has arrived yet. After one has, the earlier data stays
        // until the wallet image is tapped.
        if (userSession.getUsers().size() > 0) {
            if (walletData == null) {
                Load_Balance(MainActivity.token, userSession.getUsers().get(0).id);
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Fetches the user's wallets and fills the header asynchronously through the Retrofit
     * callback. Without connectivity it only starts EmptyActivity and leaves the views unchanged.
     * An exception while building or enqueuing the request is handled like a transport failure:
     * the loader is hidden and the retry sheet is shown.
     */
    public void Load_Balance(String token, long userId) {
        NetworkChecker networkChecker = new NetworkChecker(this);

        if (!networkChecker.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                loadingBar.setVisibility(View.VISIBLE);
                Map<String, Object> params = new HashMap<>();
                // RouteOpration selects the server operation. IMEI comes from
                // AppUtils.getDeviceID, and the callers in this file pass MainActivity.token as
                // token.
                params.put("RouteOpration", "WalletListUser");
                params.put("IMEI", AppUtils.getDeviceID(this));
                params.put("Token", token);
                params.put("User_id", userId);

                ApiClient.getApiService().getWalletListUser(params).enqueue(new Callback<WalletNetworkResponse.WalletListUserResponse>() {
                    @Override
                    public void onResponse(Call<WalletNetworkResponse.WalletListUserResponse> call,
                                           Response<WalletNetworkResponse.WalletListUserResponse> response) {
                        // The loader is hidden before any branch, so every outcome below leaves it
                        // off.
                        loadingBar.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            walletData = response.body();
                            // Status "1" marks success. Any other value goes to
                            // AppUtils.isCheckResponse with the server's Action and Message, where
                            // + "" turns a null field into the text "null".
                            if (walletData.Status.equals("1")) {
                                // In multi-wallet mode the first DataWallet entry fills the header
                                // right away. balance, selectedWalletNumber and selectedWalletId
                                // are assigned only inside onItemSelected, so they keep their
                                // earlier values until the spinner reports a selection.
                                if (MainActivity.options.ActivationMultiWallet.equals("Yes")) {
                                    walletSpinner.setVisibility(View.VISIBLE);
                                    balanceText.setText(walletData.DataWallet.get(0).WalletBalance + "");
                                    ownerText.setText(walletData.DataWallet.get(0).WalletNumber);
                                    // At this point transactionData still holds whatever the
                                    // previous transaction load left, or the object created at
                                    // field initialisation. The loadTransactions call further down
                                    // later replaces what this shows.
                                    showWalletTransactions(walletData.DataWallet.get(0).Wallet_id);

                                    try {
                                        qrImage.setImageBitmap(AppUtils.Save_QR(WallteActivity.this,
                                                walletData.DataWallet.get(0).WalletNumber));
                                    } catch (com.google.zxing.WriterException e) {
                                        e.printStackTrace();
                                    }

                                    // The spinner lists the first two wallets (the only one when
                                    // the reply holds one), in response order. Position 0 maps to
                                    // DataWallet index 0 and any other position maps to index 1.
                                    List<String> walletNumbers = new ArrayList<>();
                                    walletNumbers.add(walletData.DataWallet.get(0).WalletNumber);
                                    if (walletData.DataWallet.size() > 1) walletNumbers.add(walletData.DataWallet.get(1).WalletNumber);

                                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                                            WallteActivity.this,
                                            android.R.layout.simple_spinner_dropdown_item,
                                            walletNumbers
                                    );
                                    walletSpinner.setAdapter(spinnerAdapter);
                                    walletSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView,
                                                                   View view, int position, long id) {
                                            // Example: with two wallets, choosing the second entry
                                            // (position 1) shows DataWallet.get(1)'s balance,
                                            // number and cached transactions, and stores its id
                                            // for go_trans.
                                            if (position == 0) {
                                                balanceText.setText(walletData.DataWallet.get(0).WalletBalance + "");
                                                balance = walletData.DataWallet.get(0).WalletBalance + "";
                                                selectedWalletNumber = walletData.DataWallet.get(0).WalletNumber + "";
                                                selectedWalletId = walletData.DataWallet.get(0).Wallet_id + "";
                                                ownerText.setText(selectedWalletNumber);
                                                showWalletTransactions(walletData.DataWallet.get(0).Wallet_id);
                                            } else {
                                                balanceText.setText(walletData.DataWallet.get(1).WalletBalance + "");
                                                balance = walletData.DataWallet.get(1).WalletBalance + "";
                                                selectedWalletNumber = walletData.DataWallet.get(1).WalletNumber + "";
                                                selectedWalletId = walletData.DataWallet.get(1).Wallet_id + "";
                                                ownerText.setText(selectedWalletNumber);
                                                showWalletTransactions(walletData.DataWallet.get(1).Wallet_id);
                                            }

                                            // The QR is rebuilt from selectedWalletNumber after
                                            // the branch above has reassigned it. A
                                            // WriterException is only logged and leaves the
                                            // previous bitmap in place.
                                            try {
                                                qrImage.setImageBitmap(AppUtils.Save_QR(WallteActivity.this,
                                                        selectedWalletNumber));
                                            } catch (com.google.zxing.WriterException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });
                                } else {
                                    // Single-wallet mode sets the selection fields directly, so
                                    // the QR dialog and the transfer action have a wallet before
                                    // any user action, and the spinner is hidden.
                                    balanceText.setText(walletData.DataWalletSingle.WalletBalance + "");
                                    balance = walletData.DataWalletSingle.WalletBalance + "";
                                    selectedWalletNumber = walletData.DataWalletSingle.WalletNumber + "";
                                    selectedWalletId = walletData.DataWalletSingle.Wallet_id + "";
                                    walletSpinner.setVisibility(View.GONE);
                                    ownerText.setText(selectedWalletNumber);
                                    showWalletTransactions(walletData.DataWalletSingle.Wallet_id);

                                    try {
                                        qrImage.setImageBitmap(AppUtils.Save_QR(WallteActivity.this,
                                                selectedWalletNumber));
                                    } catch (com.google.zxing.WriterException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Runs after the header is filled, and needs walletData, which was
                                // just assigned. Its reply shows every returned transaction for
                                // the user's wallets, unfiltered by wallet, with no date range
                                // (code 0), sorted "DESC".
                                loadTransactions(userSession.getUsers().get(0).id, "DESC", 0, "", "");
                            } else {
                                AppUtils.isCheckResponse(response, WallteActivity.this,
                                        walletData.Action + "", walletData.Message + "", 0);
                                call.cancel();
                            }
                        } else {
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<WalletNetworkResponse.WalletListUserResponse> call, Throwable t) {
                        loadingBar.setVisibility(View.GONE);
                        // A transport or conversion failure reported by Retrofit replaces the
                        // screen with the retry sheet, after the loader has been hidden.
                        showErrorSheet(WallteActivity.this);
                    }
                });
            } catch (Exception e) {
                loadingBar.setVisibility(View.GONE);
                showErrorSheet(this);
            }
        }
    }

    /**
     * Shows only the cached transactions whose Wallet_id equals walletId, without a network call.
     * An empty cache or no match shows emptyView. A null transactionData falls back to an
     * unfiltered loadTransactions. Example: cached Wallet_ids 5, 5 and 7 with walletId 7 leave one
     * row in the list.
     */
    private void showWalletTransactions(long walletId) {
        if (transactionData != null) {
            transactionList.setAdapter(null);

            if (transactionData.Data.size() > 0) {
                ArrayList<TransactionListResponse.TransactionItem> filteredTransactions = new ArrayList<>();

                for (TransactionListResponse.TransactionItem transaction : transactionData.Data) {
                    if (transaction.Wallet_id == walletId) {
                        filteredTransactions.add(transaction);
                    }
                }

                if (filteredTransactions.size() > 0) {
                    transactionAdapter = new TransactionAdapter(this, filteredTransactions);
                    emptyView.setVisibility(View.GONE);
                    transactionList.setAdapter(transactionAdapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    transactionList.setAdapter(null);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                transactionList.setAdapter(null);
            }
        } else {
            loadTransactions(userSession.getUsers().get(0).id, "DESC", 0, "", "");
        }
    }

    /**
     * Builds a new full-screen bottom sheet from activity_error each time it is called. The sheet
     * cannot be cancelled by back or by an outside touch, so the user must press the retry button.
     * WalletRetryClickListener receives the sheet and button for the delayed retry.
     */
    private void showErrorSheet(Context context) {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(context);
        final View errorView = getLayoutInflater().inflate(R.layout.activity_error, null);
        final CircularProgressButton retryButton = errorView.findViewById(R.id.btn_fetch);

        retryButton.setOnClickListener(new WalletRetryClickListener(this, retryButton, bottomSheet));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applied from Lollipop on, so the sheet's window draws under a translucent status
            // bar.
            bottomSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheet.setCancelable(false);
        bottomSheet.setCanceledOnTouchOutside(false);
        bottomSheet.onBackPressed();
        bottomSheet.setContentView(errorView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bottomSheet.show();

    }

    /**
     * Shows selectedWalletNumber as a QR image and as text in a cancelable dialog. Before any load
     * the field still holds its initial value, and in multi-wallet mode only a spinner selection
     * sets it. Both views are filled inside the try, so a WriterException leaves the text unset as
     * well as the image.
     */
    private void showQrDialog() {
        Dialog dialog = new Dialog(WallteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_qr);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        ImageView qrDisplay = dialog.findViewById(R.id.iv_qr);
        TextView walletIdText = dialog.findViewById(R.id.tv_id);

        try {
            qrDisplay.setImageBitmap(AppUtils.Save_QR(WallteActivity.this, selectedWalletNumber));
            walletIdText.setText(selectedWalletNumber);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    /**
     * Requests the user's transactions and shows the whole returned list in the RecyclerView, not
     * narrowed to the spinner's wallet. sortOrder is sent as Order. dateRange picks the filter: 0
     * sends none, 1 to 5 send a named FillterRange, and 6 sends fromDate and toDate. Any other
     * value adds no filter.
     */
    private void loadTransactions(long userId, String sortOrder, int dateRange, String fromDate, String toDate) {
        final NetworkChecker networkChecker = new NetworkChecker(this);

        if (!networkChecker.isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            try {
                transactionLoading.setVisibility(View.VISIBLE);
                Map<String, Object> params = new HashMap<>();
                params.put("RouteOpration", "GetWalteTransaction");
                params.put("IMEI", AppUtils.getDeviceID(this));
                params.put("User_id", userId);
                params.put("Order", sortOrder);
                params.put("Token", MainActivity.token);

                // Precondition: walletData holds a balance reply from Load_Balance. Multi-wallet
                // mode sends the ids of the first two DataWallet entries. An exception while
                // building these params is caught at the end and only hides the loader.
                if (MainActivity.options.ActivationMultiWallet.equals("Yes")) {
                    params.put("Wallet_id_1", walletData.DataWallet.get(0).Wallet_id + "");
                    params.put("Wallet_id_2", walletData.DataWallet.get(1).Wallet_id + "");
                } else {
                    params.put("Wallet_id_1", walletData.DataWalletSingle.Wallet_id + "");
                }

                // Example: lastMonthBtn passes 4, so FillterRange becomes "lastMonth". The apply
                // button passes 6, so the two button texts are sent as FromDate and ToDate.
                if (dateRange == 1) {
                    params.put("FillterRange", "lastWeek");
                } else if (dateRange == 2) {
                    params.put("FillterRange", "last2Week");
                } else if (dateRange == 3) {
                    params.put("FillterRange", "last3Week");
                } else if (dateRange == 4) {
                    params.put("FillterRange", "lastMonth");
                } else if (dateRange == 5) {
                    params.put("FillterRange", "last2Month");
                } else if (dateRange == 6) {
                    params.put("FromDate", fromDate);
                    params.put("ToDate", toDate);
                }

                params.put("Token", MainActivity.token);

                ApiClient.getApiService().getTransactions(params).enqueue(new Callback<TransactionListResponse>() {
                    @Override
                    public void onResponse(Call<TransactionListResponse> call, Response<TransactionListResponse> response) {
                        transactionLoading.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            transactionData = response.body();
                            // A Status other than "1" is shown as an empty list and is not
                            // reported to the user, unlike the HTTP-error branch.
                            if (transactionData.Status.equals("1")) {
                                if (transactionData.Data.size() > 0) {
                                    // The adapter gets the full reply list. Narrowing to one
                                    // wallet happens only in showWalletTransactions.
                                    transactionAdapter = new TransactionAdapter(WallteActivity.this, transactionData.Data);
                                    emptyView.setVisibility(View.GONE);
                                    transactionList.setAdapter(transactionAdapter);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    transactionList.setAdapter(null);
                                }
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                transactionList.setAdapter(null);
                            }
                        } else {
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<TransactionListResponse> call, Throwable t) {
                        // A failed transactions call also opens the retry sheet, and that sheet's
                        // retry reloads the balance and then the transactions.
                        showErrorSheet(WallteActivity.this);
                        transactionLoading.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                // Exceptions while building or enqueuing the request leave the current list as it
                // is and show no message.
                transactionLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the filter dialog, which loads transactions again on any choice except close.
     */
    public void go_filtre(View v) {
        show_filter(this);
    }

    public void go_finsh(View v) {
        finish();
    }

    /**
     * Builds a new non-cancelable filter dialog each time it is called. Each preset button reloads
     * with its range code (1 lastWeek up to 5 last2Month) and closes the dialog. The date buttons
     * open a picker, and the apply button sends their texts with code 6.
     */
    public void show_filter(Context context) {
        filterDialog = new Dialog(context, R.style.CustomBottomSheetDialogTheme);
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setCancelable(false);
        filterDialog.setContentView(R.layout.row_filter);

        ImageButton closeButton = filterDialog.findViewById(R.id.bt_close);
        MaterialButton lastWeekBtn = filterDialog.findViewById(R.id.btn_l_w);
        MaterialButton last2WeeksBtn = filterDialog.findViewById(R.id.btn_l2_w);
        MaterialButton last3WeeksBtn = filterDialog.findViewById(R.id.btn_l3_w);
        MaterialButton lastMonthBtn = filterDialog.findViewById(R.id.btn_l_m);
        MaterialButton last2MonthsBtn = filterDialog.findViewById(R.id.btn_l2_m);
        MaterialButton fromDateBtn = filterDialog.findViewById(R.id.btn_f_d);
        MaterialButton toDateBtn = filterDialog.findViewById(R.id.btn_t_d);
        AppCompatButton applyFilterBtn = filterDialog.findViewById(R.id.btn_go);

        // All presets keep "DESC" order and empty dates. Only the dateRange code differs from one
        // button to the next.
        lastWeekBtn.setOnClickListener(view -> {
            loadTransactions(userSession.getUsers().get(0).id, "DESC", 1, "", "");
            filterDialog.dismiss();
        });

        last2WeeksBtn.setOnClickListener(view -> {
            loadTransactions(userSession.getUsers().get(0).id, "DESC", 2, "", "");
            filterDialog.dismiss();
        });

        last3WeeksBtn.setOnClickListener(view -> {
            loadTransactions(userSession.getUsers().get(0).id, "DESC", 3, "", "");
            filterDialog.dismiss();
        });

        lastMonthBtn.setOnClickListener(view -> {
            loadTransactions(userSession.getUsers().get(0).id, "DESC", 4, "", "");
            filterDialog.dismiss();
        });

        last2MonthsBtn.setOnClickListener(view -> {
            loadTransactions(userSession.getUsers().get(0).id, "DESC", 5, "", "");
            filterDialog.dismiss();
        });

        applyFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before loading, the apply handler compares each date button's text to a fixed
                // string. While the from button still matches it, a message dialog is shown and
                // nothing loads, and the same holds for the to button. Otherwise both texts are
                // sent as they are.
                if (fromDateBtn.getText().equals("\u0645\u0646 \u062a\u0627\u0631\u064a\u062e")) {
                    AppUtils.dialog(WallteActivity.this, "\u0631\u0633\u0627\u0644\u0629",
                            "\u0639\u0632\u064a\u0632\u064a \u0627\u0644\u0645\u0633\u062a\u062e\u062f\u0645 \u0627\u062e\u062a\u0631 \u062a\u0627\u0631\u064a\u062e \u0627\u0644\u0628\u062f\u0627\u064a\u0629");
                } else if (toDateBtn.getText().equals("\u0627\u0644\u0649 \u062a\u0627\u0631\u064a\u062e")) {
                    AppUtils.dialog(WallteActivity.this, "\u0631\u0633\u0627\u0644\u0629",
                            "\u0639\u0632\u064a\u0632\u064a \u0627\u0644\u0645\u0633\u062a\u062e\u062f\u0645 \u0627\u062e\u062a\u0631 \u062a\u0627\u0631\u064a\u062e \u0627\u0644\u0646\u0647\u0627\u064a\u0629");
                } else {
                    loadTransactions(userSession.getUsers().get(0).id, "DESC", 6,
                            fromDateBtn.getText().toString(), toDateBtn.getText().toString());
                    // The dialog is dismissed only on this path, so a failed check keeps it open
                    // for another choice.
                    filterDialog.dismiss();
                }
            }
        });

        // Each date button hands itself to AppUtils.dialogDatePicker2. The apply handler later
        // reads whatever text that button holds.
        toDateBtn.setOnClickListener(view -> pickEndDate(toDateBtn, view));
        fromDateBtn.setOnClickListener(view -> pickStartDate(fromDateBtn, view));
        // Closing dismisses the dialog without reloading, so the current list stays.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });

        filterDialog.show();
    }

    /**
     * pickStartDate and pickEndDate make the same call. Which date is set depends only on the
     * button passed in.
     */
    private void pickStartDate(MaterialButton dateButton, View view) {
        AppUtils.dialogDatePicker2(WallteActivity.this, dateButton);
    }

    private void pickEndDate(MaterialButton dateButton, View view) {
        AppUtils.dialogDatePicker2(WallteActivity.this, dateButton);
    }

    /**
     * Reloads transactions with no date range, which replaces both an earlier filter result and
     * any per-wallet view set by showWalletTransactions.
     */
    public void go_ref(View v) {
        loadTransactions(userSession.getUsers().get(0).id, "DESC", 0, "", "");
    }

    /**
     * Opens the QR dialog for the wallet currently selected.
     */
    public void go_view(View v) {
        showQrDialog();
    }

    public void go_trans(View v) {
        // Without a connection this opens EmptyActivity instead. After a load, ownerText holds the
        // selected wallet's number and selectedWalletId its id.
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            // In multi-wallet mode ownerText shows the first wallet right after a load, while
            // selectedWalletId stays at its earlier value until the spinner reports a selection.
            // Both values are sent here as they stand, with the first user id.
            AppUtils.GenerateKeyAuth(this,
                    "Transport",
                    ownerText.getText().toString(),
                    userSession.getUsers().get(0).id,
                    selectedWalletId);
        }
    }
}
