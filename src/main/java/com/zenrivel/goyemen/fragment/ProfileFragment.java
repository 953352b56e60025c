/*
 * Shows the logged-in user's name and wallet balance, and passes the selected wallet id to
 * AppUtils.GenerateKeyAuth when the transactions area is tapped. onCreateView binds the views and
 * listeners, and onStart calls refreshProfile. refreshProfile sends the user to LoginActivity when
 * AppUtils.icCheckUser fails; otherwise it shows the stored name and calls Load_Balance while no
 * wallet response is cached. Load_Balance fills tv_balance and selectedWalletId either from a
 * spinner of up to two wallets or from a single wallet, depending on
 * MainActivity.options.ActivationMultiWallet. Network failures open a bottom-sheet error dialog,
 * whose retry button goes through RetryClickListener and RetryRunnable, and these read
 * usersession, tv_name and response directly.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.model.WalletNetworkResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public  class ProfileFragment extends Fragment {

    /**
     * view is the inflated root; ll_trans is the tappable area that forwards selectedWalletId to
     * go_sadad.
     */
    private View view, ll_trans;
    private FloatingActionButton btn_change_pass;
    /**
     * Package-private, like usersession and response, because RetryRunnable reads them directly.
     */
    TextView tv_name;
    /**
     * Shows the balance of the wallet currently chosen; it is updated both when the balance loads
     * and when the spinner selection changes.
     */
    private TextView tv_balance;
    private ImageView iv_person;
    private ImageView iv_wallet;
    private ProgressBar progress_bar;
    /**
     * usersession is recreated on each refreshProfile. response holds the last wallet body and
     * stays null until an HTTP-successful reply arrives; while it is null, refreshProfile and
     * RetryRunnable request the balance.
     */
    UserInfo usersession;  WalletNetworkResponse.WalletListUserResponse response;
    /**
     * Spinner listing at most two wallet numbers; visible only in multi-wallet mode.
     */
    private AppCompatSpinner accounts;
    /**
     * Id of the wallet whose balance is shown, kept as a string; it is set by each balance load
     * and each spinner choice, and go_sadad receives it unchanged.
     */
    private String selectedWalletId = "";

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment, container, false);
        // Bind the views
        tv_name = view.findViewById(R.id.tv_name);
        tv_balance = view.findViewById(R.id.tv_balance);
        iv_person = view.findViewById(R.id.iv_person);
        iv_wallet = view.findViewById(R.id.iv_wallet);
        progress_bar =view. findViewById(R.id.progress_bar);
        btn_change_pass = view.findViewById(R.id.btn_change_pass);
        accounts = view.findViewById(R.id.accounts);
        ll_trans = view.findViewById(R.id.ll_trans);

        // Add listeners
        ll_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go_sadad(selectedWalletId);
            }
        });
        // Add listeners
        btn_change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.go_change(getActivity());
            }
        });
        // Add listeners
        iv_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshProfile requests the balance only while response is null: a tap clears
                // it, so the name and the balance are both refreshed.
                response = null;
                refreshProfile();
            }
        });

        // The wallet-button tooltip is shown only while the int stored under key "5" in
        // preferences_slid is 0, which is also the default when the key is absent; the same number
        // 5 is passed to AppUtils.tooltips.
        if (PrefsHelper.preferences_slid.getInt("5", 0) == 0) {
            AppUtils.tooltips(getActivity(), iv_wallet, "زر المحفظة", "يتيح لك هذا الزر من تحديث رصيدك وهو كذلك في جميع شاشات التطبيق", 5);
        }
        // Show the stored logo
        File imgFileLogo = new File(Environment.getExternalStorageDirectory() + "/" + "go-yemen/logo/logo.jpg");
        // An image saved at go-yemen/logo/logo.jpg on external storage replaces the layout's
        // default picture only when that file exists.
        if (imgFileLogo.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imgFileLogo.getAbsolutePath());
            iv_person.setImageBitmap(bmp);
        }
        return view;
    }

    // Function the  Reload
    private void refreshProfile() {
        // When AppUtils.icCheckUser fails, nothing else runs and LoginActivity opens. Otherwise
        // the user store is read again, so a login made meanwhile is picked up; if no user is
        // stored, nothing is shown.
        if (AppUtils.icCheckUser()) {
            usersession = new UserInfo(getContext());
            if (usersession.getUsers().size() > 0) {
                tv_name.setText(usersession.getUsers().get(0).name);
                // The balance is requested only while response is null, so an ordinary restart
                // reuses the loaded balance; the wallet button clears response to force a reload.
                if (response == null) {
                    Load_Balance(MainActivity.token, usersession.getUsers().get(0).id);
                }
            }
        } else {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        }
    }

    // Show
    private void showErrorDialog(Context context) {
        // Builds a full-screen bottom sheet from activity_error; its btn_fetch button gets a
        // RetryClickListener, which reloads the data and dismisses the sheet.
        View layout_fetch = getLayoutInflater().inflate(R.layout.activity_error, null);
        BottomSheetDialog dialog_fetch = new BottomSheetDialog(context);
        // Add listener to button
        CircularProgressButton btn_fetch = layout_fetch.findViewById(R.id.btn_fetch);
        btn_fetch.setOnClickListener(new RetryClickListener(this, btn_fetch, dialog_fetch));

        // Check the Build
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog_fetch.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        dialog_fetch.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches cannot close the sheet, so it stays until the retry
        // flow dismisses it.
        dialog_fetch.setCancelable(false);
        dialog_fetch.setCanceledOnTouchOutside(false);
        dialog_fetch.onBackPressed();
        dialog_fetch.setContentView(layout_fetch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog_fetch.show();
    }

    // Function Load
    public void Load_Balance(String token, long user_id) {
        // When offline, EmptyActivity is started and nothing is requested. When online, the
        // progress bar stays visible until the callback or the catch block hides it.
        NetworkChecker cd = new NetworkChecker(getContext());
        if (!cd.isConnected()) {
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            getContext().startActivity(intent);
        } else {
            try {
                // Loading
                progress_bar.setVisibility(View.VISIBLE);
                Map<String, Object> stringObjectMap = new HashMap<>();
                // Add the parameters
                stringObjectMap.put("RouteOpration", "WalletListUser");
                stringObjectMap.put("IMEI", AppUtils.getDeviceID(getContext()));
                stringObjectMap.put("Token", token);
                stringObjectMap.put("User_id", user_id);
                //  Networck Get List
                Call<WalletNetworkResponse.WalletListUserResponse> call = ApiClient.getApiService().getWalletListUser(stringObjectMap);
                // Call To WebService
                call.enqueue(new Callback<WalletNetworkResponse.WalletListUserResponse>() {

                    @Override
                    public void onResponse(Call<WalletNetworkResponse.WalletListUserResponse> call, Response<WalletNetworkResponse.WalletListUserResponse> response_api) {
                        // Success  Respons
                        progress_bar.setVisibility(View.GONE);
                        if (response_api.isSuccessful()) {
                            // The body is stored before its Status is checked, so any
                            // HTTP-successful reply, even one without Status "1", stops later
                            // refreshes from requesting the balance until the wallet button clears
                            // response.
                            response = response_api.body();
                            if (response.Status.equals("1")) { // Success  Result
                                // load Storage multi
                                if (MainActivity.options.ActivationMultiWallet.equals("Yes")) {
                                    accounts.setVisibility(View.VISIBLE);
                                    tv_balance.setText("" + response.DataWallet.get(0).WalletBalance);
                                    selectedWalletId =""+response.DataWallet.get(0).Wallet_id;
                                    List<String> lst = new ArrayList<>();
                                    lst.add(response.DataWallet.get(0).WalletNumber);
                                    if (response.DataWallet.size() > 1) lst.add(response.DataWallet.get(1).WalletNumber);
                                    ArrayAdapter accountsAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, lst);
                                    accounts.setAdapter(accountsAdapter);
                                    accounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            // Position 0 maps to DataWallet entry 0 and any other
                                            // position to entry 1, matching the list of at most
                                            // two. Example: with wallets A and B, picking position
                                            // 1 shows B's balance and makes B's Wallet_id the one
                                            // go_sadad uses. Attaching the adapter normally
                                            // triggers a first call for position 0, which repeats
                                            // the values set above.
                                            if (i==0) {
                                                tv_balance.setText("" + response.DataWallet.get(0).WalletBalance);
                                                selectedWalletId =""+response.DataWallet.get(0).Wallet_id;
                                            }else {
                                                tv_balance.setText("" + response.DataWallet.get(1).WalletBalance);
                                                selectedWalletId =""+response.DataWallet.get(1).Wallet_id;
                                            }
                                        }
                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });
                                } else {
                                    // Single-wallet mode reads DataWalletSingle instead and hides
                                    // the spinner.
                                    tv_balance.setText("" + response.DataWalletSingle.WalletBalance);
                                    selectedWalletId =""+response.DataWalletSingle.Wallet_id;
                                    accounts.setVisibility(View.GONE);
                                }
                            } else { // Failed  Result
                                // A non-"1" Status passes the body's Action and Message, turned
                                // into strings by concatenation, to AppUtils.isCheckResponse.
                                AppUtils.isCheckResponse(response_api, getContext(), response.Action + "", response.Message + "", 0);
                                call.cancel();
                            }
                        } else {  // Bad Request
                            AppUtils.isCheckResponse(response_api, getContext(), "", "", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<WalletNetworkResponse.WalletListUserResponse> call, Throwable t) {
                        // Both a transport failure and an exception while building the call hide
                        // the progress bar and open the retry sheet.
                        progress_bar.setVisibility(View.GONE);
                        showErrorDialog(getContext());
                    }
                });
            } catch (Exception ex) {
                // General error
                progress_bar.setVisibility(View.GONE);
                showErrorDialog(getContext());
            }
        }
    }
    /**
     * When offline, EmptyActivity opens; when online, the "Transport" label, the first stored
     * user's mobile and id, and the wallet id go to AppUtils.GenerateKeyAuth. It relies on
     * usersession having been set by refreshProfile and on at least one stored user.
     */
    public void go_sadad(String wallet_id) {
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (!networkChecker.isConnected()) {
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            startActivity(intent);
        } else {
            AppUtils.GenerateKeyAuth(getActivity(), "Transport", usersession.getUsers().get(0).mobile, usersession.getUsers().get(0).id, wallet_id);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProfileViewModel3 viewModel = ViewModelProviders.of(this).get(ProfileViewModel3.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start, including a return from login or another screen, refreshes the name and, if
        // no wallet response is cached, the balance.
        refreshProfile();
    }
}
