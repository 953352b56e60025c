/*
 * Shows the payment screen: a wallet balance, an optional account picker and five network tiles
 * that each open a service screen. When the main layout was inflated, onStart checks the login and
 * calls LoadNetWorkListData. That method fetches the network list and wallets, attaches
 * openServiceActivity to each active tile, fills the balance and spinner, and may click a tile
 * requested through openOnLoad. The wallet icon calls Load_Balance, which fetches wallets only and
 * copies them into the stored network response, so later tile clicks carry the fresh wallets. A
 * failed request shows a full-screen retry sheet whose button is handled by
 * LoadButtonClickListener.
 */
package com.zenrivel.goyemen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.SadadAdslActivity;
import com.zenrivel.goyemen.activity.SadadMTNActivity;
import com.zenrivel.goyemen.activity.SadadMobileActivity;
import com.zenrivel.goyemen.activity.SadadSabaActivity;
import com.zenrivel.goyemen.activity.SadadTelActivity;
import com.zenrivel.goyemen.model.WalletNetworkResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network state lives in instance fields that the two request callbacks fill and that tile clicks
 * and spinner listeners read later. openOnLoad is public and static, so it can be set without a
 * reference to an instance.
 */
public class SadadFragment extends Fragment
{
    private TextView balanceText;
    private ImageView walletIcon;
    /**
     * Position chosen in the account spinner, 0 or 1 because the spinner holds at most two
     * wallets. openServiceActivity uses it to pick the DataWallet entry in multi-wallet mode. It
     * starts at 0, so the first wallet is used before any selection.
     */
    private int selectedWalletIndex = 0;
    /**
     * Five tile views, each given a click listener only when the network list marks its network
     * Active. The openOnLoad array orders them ym, sb, mtn, ynet, mp, matching DataNetWork
     * positions 0 to 4.
     */
    private LinearLayout mpLayout;
    private LinearLayout ymLayout;
    private LinearLayout mtnLayout;
    private LinearLayout ynetLayout;
    private LinearLayout sbLayout;
    private View rootView;
    private AppCompatSpinner accountSpinner;
    /**
     * Used only by Load_Balance; the network-list load uses AppUtils' loading indicator instead.
     */
    private ProgressBar progressBar;
    /** Tile (0 to 4, as in DataNetWork) that a main-menu entry asked to open once the list loads, or -1. */
    public static int openOnLoad = -1;
 //////////// data  /////////////
    private ArrayList<String[]> netWorks = new ArrayList<>();
    private ArrayList<String[]> netWorks_no_active = new ArrayList<>();
    private ArrayList<String[]> netWorks_active = new ArrayList<>();
    /**
     * Last successful network-list body. openServiceActivity serializes entries from it, and
     * Load_Balance replaces its two wallet fields.
     */
    WalletNetworkResponse netWorkResponse;
    /**
     * Last wallet-list body; the spinner listener set by Load_Balance reads balances from it.
     */
    WalletNetworkResponse.WalletListUserResponse walletResponse;
    /**
     * Turns the network and wallet entries into JSON strings for intent extras.
     */
    Gson gson = new Gson();

    /**
     * Takes no arguments; at load time all data comes from MainActivity's static fields.
     */
    public static SadadFragment newInstance() {
        return new SadadFragment();
    }

    ///////////////////// _______________ load NetWork And Wallet List Data  _______________ /////////////////////
    public void LoadNetWorkListData(String token , long User_id)
    {
        // Offline: open EmptyActivity and send no request. onStart calls this method on every
        // start, so the check and the load run again when the screen returns.
        if (!new NetworkChecker(getContext()).isConnected()) {
            getContext().startActivity(new Intent(getContext(), EmptyActivity.class));
        }
        else
        {
            // The try guards only building and enqueuing the call. The callbacks run later, so an
            // exception thrown inside them is not caught here.
            try
            {      /////// GetWebService
                // hideLoading is called on every exit path of this request: response, failure
                // and the catch below.
                AppUtils.sh_load(getActivity());
                // Request body as a map: the operation name, a device id, the session token and
                // the user id.
                Map<String , Object> maps = new HashMap<>();
                maps.put("RouteOpration", "LoadNetWorkList");
                maps.put( "IMEI" , AppUtils.getDeviceID(getContext()));
                maps.put("Token" , token );
                maps.put("User_id" ,  User_id);
                ApiClient.getApiService().getLoadNetWorkListData(maps)
                        .enqueue(new Callback<WalletNetworkResponse>() {
                            // On Android, Retrofit delivers enqueue callbacks on the main thread,
                            // so views can be updated directly here.
                            @Override
                            public void onResponse(Call<WalletNetworkResponse> call, Response<WalletNetworkResponse> response) {
                                AppUtils.hideLoading();
                                if (response.isSuccessful()) {
                                    netWorkResponse =  response.body();
                                    // Status "1" means success; any other value shows the server's
                                    // Message in a dialog.
                                    if (netWorkResponse.Status.equals("1")) {
                                        // Each of the five DataNetWork positions is checked
                                        // against a fixed key, so the list needs at least five
                                        // entries in this order. A matching Active entry sets its
                                        // tile's listener, a matching inactive one shows the
                                        // toast, and a key mismatch does neither. Example: entry 2
                                        // with key MTN and status Active makes mtnLayout open
                                        // SadadMTNActivity with index 2.
                                        if (netWorkResponse.DataNetWork.get(0).NetWorkKey.equals("YemenMobile")) {
                                            if (netWorkResponse.DataNetWork.get(0).NetWorkStatus.equals("Active")) {
                                                ymLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The index passed is the DataNetWork position
                                                        // checked above, so the opened screen receives that
                                                        // network's own entry.
                                                        openServiceActivity(new SadadMobileActivity(), 0);
                                                    }
                                                });
                                            }else {
                                                // Inactive network: a toast is shown at load time,
                                                // one for each inactive network.
                                                notfound();
                                            }
                                        }
                                        if (netWorkResponse.DataNetWork.get(1).NetWorkKey.equals("SabaFon")) {
                                            if (netWorkResponse.DataNetWork.get(1).NetWorkStatus.equals("Active")) {
                                                sbLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        openServiceActivity(new SadadSabaActivity(), 1);
                                                    }
                                                });
                                            }else {
                                                notfound();
                                            }
                                        }
                                        if (netWorkResponse.DataNetWork.get(2).NetWorkKey.equals("MTN")) {
                                            if (netWorkResponse.DataNetWork.get(2).NetWorkStatus.equals("Active")) {
                                                mtnLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        openServiceActivity(new SadadMTNActivity(), 2);
                                                    }
                                                });
                                            }else {
                                                notfound();
                                            }
                                        }
                                        if (netWorkResponse.DataNetWork.get(3).NetWorkKey.equals("ADSL")) {
                                            if (netWorkResponse.DataNetWork.get(3).NetWorkStatus.equals("Active")) {
                                                ynetLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        openServiceActivity(new SadadAdslActivity(), 3);
                                                    }
                                                });
                                            }else {
                                                notfound();
                                            }
                                        }
                                        if (netWorkResponse.DataNetWork.get(4).NetWorkKey.equals("FixedPhone")) {
                                            if (netWorkResponse.DataNetWork.get(4).NetWorkStatus.equals("Active")) {
                                                mpLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        openServiceActivity(new SadadTelActivity(), 4);
                                                    }
                                                });
                                            }else {
                                                notfound();
                                            }
                                        }

                                        // Multi-wallet mode shows a spinner of at most two
                                        // wallets, starting with the first wallet's balance.
                                        // Otherwise the single wallet's balance is shown and the
                                        // spinner is hidden.
                                        if (MainActivity.options.ActivationMultiWallet.equals("Yes"))
                                        {
                                            accountSpinner.setVisibility(View.VISIBLE);
                                            // Concatenating with "" turns the balance into the
                                            // displayed text.
                                            balanceText.setText(""+netWorkResponse.DataWallet.get(0).WalletBalance);
                                            // configure account spinner
                                            List<String> accounts = new ArrayList<>();
                                            accounts.add(netWorkResponse.DataWallet.get(0).WalletNumber);
                                            // Only the first two wallets are offered, so with
                                            // three wallets the third is never listed. With one
                                            // wallet the spinner has one entry and the position
                                            // stays 0.
                                            if (netWorkResponse.DataWallet.size() > 1) accounts.add(netWorkResponse.DataWallet.get(1).WalletNumber);
                                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                                    android.R.layout.simple_spinner_dropdown_item, accounts);
                                            accountSpinner.setAdapter(adapter);
                                            accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    // Stored so that a later tile click sends the
                                                    // selected wallet, not just the one whose balance is
                                                    // displayed.
                                                    selectedWalletIndex = position;
                                                    if (position == 0)
                                                    {
                                                        balanceText.setText(""+ netWorkResponse.DataWallet.get(0).WalletBalance);
                                                    } else
                                                        {
                                                           balanceText.setText(""+ netWorkResponse.DataWallet.get(1).WalletBalance);
                                                        }
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {}
                                            });
                                        }
                                        else
                                            {
                                                balanceText.setText(""+ netWorkResponse.DataWalletSingle.WalletBalance);
                                                accountSpinner.setVisibility(View.GONE);
                                            }
                                        // Runs after the listeners are attached, so performClick
                                        // reaches the listener just set. Example: openOnLoad 2
                                        // picks mtnLayout, which opens SadadMTNActivity if MTN is
                                        // Active. The reset to -1 stops the next onStart reload
                                        // from opening the tile again.
                                        if (openOnLoad >= 0) {
                                            new View[]{ymLayout, sbLayout, mtnLayout, ynetLayout, mpLayout}[openOnLoad].performClick();
                                            openOnLoad = -1;
                                        }
                                    }
                                    else
                                        {
                                            AppUtils.dialog( getActivity() , "رسالة" , netWorkResponse.Message);
                                        }
                                    }else {
                                        // HTTP error: passed to AppUtils.isCheckResponse with an
                                        // empty action and message.
                                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                        call.cancel();
                                    }
                            }
                            @Override
                            public void onFailure(Call<WalletNetworkResponse> call, Throwable t) {
                                // Network failure or a body that can't be converted: offer the
                                // retry sheet, then remove the loading indicator shown before the
                                // request.
                                showRetryDialog(getContext());
                                AppUtils.hideLoading();
                            }
                        });
            }
            catch (Exception e)
            {
                // An exception while building or enqueuing gets the same handling as a failed
                // request, including hiding the loader that sh_load showed.
                showRetryDialog(getContext());
                AppUtils.hideLoading();
            }
        }
    }
    //////// Load Balance ////////////////
    public void Load_Balance(String token, long User_id) //////// Load Data and Balance ////////////////
    {
        // Same connectivity check as the network-list load. When offline, the progress bar is
        // never shown.
        if (!new NetworkChecker(getContext()).isConnected()) {
            getContext().startActivity(new Intent(getContext(), EmptyActivity.class));
        }
        else
            {
                try
                {      /////// GetWebService
                    // Visible from here until the response, the failure or the catch below hides
                    // it.
                    progressBar.setVisibility( View.VISIBLE);
                    Map<String , Object> maps = new HashMap<>();
                    // Same body as the network-list request except for the operation name.
                    maps.put("RouteOpration", "WalletListUser");
                    maps.put( "IMEI" , AppUtils.getDeviceID(getContext()));
                    maps.put("Token" , token );
                    maps.put("User_id" ,  User_id);
                    ApiClient.getApiService().getWalletListUser(maps)
                            .enqueue(new Callback<WalletNetworkResponse.WalletListUserResponse>() {
                                @Override
                                public void onResponse(Call<WalletNetworkResponse.WalletListUserResponse> call, Response<WalletNetworkResponse.WalletListUserResponse> response) {
                                    progressBar.setVisibility( View.GONE);
                                    if (response.isSuccessful())
                                    {
                                        walletResponse =  response.body();
                                        // Status "1" copies the new wallets into netWorkResponse,
                                        // which must already hold a network-list body. Any other
                                        // status passes the server's Action and Message to
                                        // AppUtils.isCheckResponse.
                                        if (walletResponse.Status.equals("1"))
                                        {
                                            // The tiles open with the refreshed wallets.
                                            netWorkResponse.DataWallet = walletResponse.DataWallet;
                                            netWorkResponse.DataWalletSingle = walletResponse.DataWalletSingle;
                                            if (MainActivity.options.ActivationMultiWallet.equals("Yes"))
                                            {
                                                accountSpinner.setVisibility(View.VISIBLE);
                                                balanceText.setText(""+walletResponse.DataWallet.get(0).WalletBalance);
                                                // configure account spinner
                                                List<String> accounts = new ArrayList<>();
                                                accounts.add(walletResponse.DataWallet.get(0).WalletNumber);
                                                if (walletResponse.DataWallet.size() > 1) accounts.add(walletResponse.DataWallet.get(1).WalletNumber);
                                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                                        android.R.layout.simple_spinner_dropdown_item, accounts);
                                                accountSpinner.setAdapter(adapter);
                                                // Replaces the listener set by the network-list
                                                // load. This one reads balances from walletResponse,
                                                // whose DataWallet is the same list that was just
                                                // copied into netWorkResponse.
                                                accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                        selectedWalletIndex = position;
                                                        if (position == 0)
                                                        {
                                                            balanceText.setText(""+walletResponse.DataWallet.get(0).WalletBalance);
                                                        } else
                                                        {
                                                            balanceText.setText(""+walletResponse.DataWallet.get(1).WalletBalance);
                                                        }
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {}
                                                });

                                            }
                                            else
                                            {
                                                balanceText.setText(""+walletResponse.DataWalletSingle.WalletBalance);
                                                accountSpinner.setVisibility(View.GONE);

                                            }
                                        }else
                                        {      AppUtils.isCheckResponse(response, getContext(), "" + walletResponse.Action, "" + walletResponse.Message, 0);call.cancel();
                                        }
                                    }
                                    else {
                                        // HTTP error: passed to AppUtils.isCheckResponse with an
                                        // empty action and message, as in the network-list load.
                                        AppUtils.isCheckResponse(response, getContext(), "", "", 0);
                                        call.cancel();
                                    }
                                    }

                                @Override
                                public void onFailure(Call<WalletNetworkResponse.WalletListUserResponse> call, Throwable t) {
                                    // Hide the progress bar before offering the retry sheet.
                                    progressBar.setVisibility( View.GONE);
                                    showRetryDialog(getContext());
                                }
                            });
                }
                catch (Exception e)
                {
                    // An exception while building or enqueuing hides the bar and offers the retry
                    // sheet, the same as a failed request.
                    progressBar.setVisibility( View.GONE);
                    showRetryDialog(getContext());
                }
            }
    }
    //////////////////// check Wallet List And NetWork List //////////////////////////
    private void loadDataIfLoggedIn() {
        // Logged in: fetch with MainActivity's static token and id. Otherwise open LoginActivity
        // and load nothing.
        if (AppUtils.icCheckUser()) {
            LoadNetWorkListData(MainActivity.token, MainActivity.id);
        }else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }
    /// _______________________ openServiceActivity _______________________ ///
    private void openServiceActivity(Activity targetActivity, int networkIndex) {
        // Checked again at click time, because the connection can drop after the list has loaded.
        if (!new NetworkChecker(getContext()).isConnected()) {
            startActivity(new Intent(getContext(), EmptyActivity.class));
        } else {
            // targetActivity is used only for its class, which builds an explicit intent.
            Intent intent = new Intent(getContext(), targetActivity.getClass());
            // Extras are JSON strings. netWork is the DataNetWork entry at networkIndex; wallet is
            // the spinner-selected DataWallet entry in multi-wallet mode, else DataWalletSingle.
            // Example: with the second account selected, clicking tile 0 sends DataNetWork[0] and
            // DataWallet[1].
            intent.putExtra("netWork", gson.toJson(netWorkResponse.DataNetWork.get(networkIndex)));

            if (MainActivity.options.ActivationMultiWallet.equals("Yes")) {
                intent.putExtra("wallet", gson.toJson(netWorkResponse.DataWallet.get(selectedWalletIndex)));
            } else {
                intent.putExtra("wallet", gson.toJson(netWorkResponse.DataWalletSingle));
            }

            startActivity(intent);
        }
    }

    /// Retry dialog shown when loading fails   //////////////////////////
    private void showRetryDialog(Context context) {
        // Inflates the same error layout used when options is null and wraps it in a full-screen
        // bottom sheet that can't be cancelled or closed by a touch outside. The fetch button's
        // listener receives the fragment, the button and the dialog.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.activity_error, null);
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        CircularProgressButton fetchData = bottomSheetView.findViewById(R.id.btn_fetch);

        fetchData.setOnClickListener(new LoadButtonClickListener(this, fetchData, dialog));

        // Applied only on Lollipop and later; the flag lets the sheet's window draw under the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The window is sized before the content is set. The content view also uses MATCH_PARENT,
        // so the sheet fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.onBackPressed();
        dialog.setContentView(bottomSheetView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }


    /**
     * Short toast shown once for each network the list reports as inactive.
     */
    public void notfound() {
            Toast.makeText(getContext(), "الخدمة غير متوفرة في الوقت الحالي", Toast.LENGTH_SHORT).show();
    }

    /**
     * ViewModelProviders.of(this) scopes WalletViewModel to this fragment, so the same instance is
     * returned across configuration changes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //  ViewModel
        WalletViewModel viewModel = ViewModelProviders.of(this).get(WalletViewModel.class);
    }

    /**
     * Picks one of three layouts: the sadad screen when options exist and ActivationSadad is
     * "Yes", the no-data layout when it is not, and the error layout when options is null. Only
     * the first finds the views, so in the other two balanceText stays null and onStart loads
     * nothing.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (MainActivity.options != null) {
            if (MainActivity.options.ActivationSadad.equals("Yes")) {
                rootView = inflater.inflate(R.layout.sadad_fragment, container, false);
                // Initialize views
                balanceText = rootView.findViewById(R.id.tv_balance);
                walletIcon = rootView.findViewById(R.id.iv_wallet);
                accountSpinner = rootView.findViewById(R.id.accounts);
                mpLayout = rootView.findViewById(R.id.ll_mp);
                ymLayout = rootView.findViewById(R.id.ll_ym);
                LinearLayout yLayout = rootView.findViewById(R.id.ll_y);
                mtnLayout = rootView.findViewById(R.id.ll_mtn);
                sbLayout = rootView.findViewById(R.id.ll_sb);
                ynetLayout = rootView.findViewById(R.id.ll_ynet);
                progressBar = rootView.findViewById(R.id.progress_bar);

                // Wallet icon click listener
                walletIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wallet icon refreshes balances only; the network tiles keep their
                        // listeners and open with the refreshed wallets.
                        Load_Balance(MainActivity.token, MainActivity.id);
                    }
                });

                // Wallet tooltip while preference "5" is unset
                if (PrefsHelper.preferences_slid.getInt("5", 0) == 0) {
                    AppUtils.tooltips(getActivity(), walletIcon, "زر المحفظة", "يتيح لك هذا الزر من تحديث رصيدك وهو كذلك في جميع شاشات التطبيق", 5);
                }
            } else {
                rootView = inflater.inflate(R.layout.no_data, container, false);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_error, container, false);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen refetches the data and rewires all
        // tiles; the no-data and error layouts have nothing to load into.
        if (balanceText != null) {
            loadDataIfLoggedIn();
        }
    }
    }
