/*
 * Loads company contact numbers and working hours from the server and lets buttons dial or message
 * them. onCreate checks connectivity and then calls loadSupportData. Its Retrofit callback fills
 * the ten number fields, the two switch flags and the hours label. The go_call_* and go_whats_*
 * handlers read those fields later through callNumber and sendWhatsApp. Until a successful
 * response arrives, the numbers stay null and the flags keep their initial values.
 */
package com.zenrivel.goyemen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivel.goyemen.ActivitySplash;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.SupportResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportActivity extends AppCompatActivity {

    private SupportResponse response;
    /**
     * Messaging starts enabled and is switched off only when the first server entry's
     * ActivateMessagingService is "No".
     */
    private boolean ActivateMessagingService = true;
    /**
     * Calling starts disabled, so every call button shows the unavailable toast until the first
     * server entry's DisableButtonCall is "No".
     */
    private boolean EnableButtonCall = false;
    private String CustomerServiceMobile,AccountMobile,ManagingAgentMobile,SuggestionMobile,SupportMobile;
    private String CustomerServiceWhatsApp,AccountWhatsApp,ManagAgentWhatsApp,SuggestionWhatsApp,SupportWhatsApp;
    @SuppressLint("NewApi")
    private void callNumber(String number){
        if (EnableButtonCall){
            if (number != null && !number.isEmpty()){
                try {
                    // The number is trimmed so surrounding spaces from the server stay out of the
                    // URI, e.g. " 123 " becomes tel:123.
                    String mobileNumber =  "tel:"+number.trim();
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse(mobileNumber));
                    // Without the call permission nothing is started
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(phoneIntent);
                }  catch (Exception e){
                    Toast.makeText(this, "المعذرة قم بتثبيت تطبيق الاتصال", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            Toast.makeText(this, "غير متاح في الوقت الحالي", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens a chat with an ACTION_SENDTO smsto: intent limited to the com.whatsapp package and
     * wrapped in a chooser. Unlike callNumber, the number is not trimmed. A null or empty number
     * does nothing, and an exception while starting the intent shows a toast.
     */
    private void sendWhatsApp(String number){
        if (ActivateMessagingService){
            if (number != null && !number.isEmpty()){
                try {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                    i.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(i, ""));
                }  catch (Exception e){
                    Toast.makeText(this, "المعذرة قم بتثبيت تطبيق وآتس آب", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            Toast.makeText(this, "غير متاح في الوقت الحالي", Toast.LENGTH_SHORT).show();
        }
    }
    public void go_finsh(View view) {
        finish();
    }
    public void go_whats_1(View view) {
        sendWhatsApp(CustomerServiceWhatsApp);
    }
    public void go_whats_2(View view) {
        sendWhatsApp(AccountWhatsApp);
    }

    public void go_whats_3(View view) {
        sendWhatsApp(ManagAgentWhatsApp);
    }
    public void go_whats_4(View view) {
        sendWhatsApp(SuggestionWhatsApp);
    }
    public void go_whats_5(View view) {
        sendWhatsApp(SupportWhatsApp);
    }

    /**
     * The call buttons map to the same contacts as the WhatsApp buttons, except that button 4
     * dials SupportMobile and button 5 dials SuggestionMobile.
     */
    public void go_call_1(View view) {
        callNumber(CustomerServiceMobile);
    }
    public void go_call_2(View view) {
        callNumber(AccountMobile);
    }
    public void go_call_3(View view) {
        callNumber(ManagingAgentMobile);
    }
    public void go_call_4(View view) {
        callNumber(SupportMobile);
    }
    public void go_call_5(View view) {
        callNumber(SuggestionMobile);
    }
    /**
     * sh_load(this) shows the progress indicator and hideLoading() hides it. Every exit path calls
     * hideLoading(), including failure and a thrown exception.
     */
    private void loadSupportData(){
        try {
            AppUtils.sh_load(this);
            // ------ Parameters
            Map<String, Object> map = new HashMap<>();
            // The request map carries the route name, the device id and the session token held
            // statically by ActivitySplash.
            map.put("RouteOpration", "SupportData");
            map.put("IMEI", AppUtils.getDeviceID(this));
            map.put("Token", ActivitySplash.token);
            // enqueue returns at once, so the fields are filled only after onCreate has returned.
            // On Android, Retrofit delivers these callbacks on the main thread, which lets them
            // touch views directly.
            ApiClient.getApiService().getSupportData(map).enqueue(new Callback<SupportResponse>() {
                @Override
                public void onFailure(Call<SupportResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    AppUtils.dialog(SupportActivity.this,"رسالة خطأ",getString(R.string.msg_error));
                }

                @Override
                public void onResponse(Call<SupportResponse> call, Response<SupportResponse> r) {
                    AppUtils.hideLoading();
                    if (r.isSuccessful()) {
                        // PARSING
                        response = r.body();
                        // Only Status "1" is handled. Any other status, or an empty Data list,
                        // leaves the numbers null and the hours label unchanged, with no message.
                        if (response.Status.equals("1")) {
                            if (response.Data.size()>0){
                                // Each entry overwrites all ten fields, so with several entries
                                // the last one's numbers win. The flags and hours below are read
                                // from the first entry.
                                for (SupportResponse.SupportContact data : response.Data) {
                                    CustomerServiceMobile = data.CustomerServiceMobile;
                                    AccountMobile = data.AccountMobile;
                                    ManagingAgentMobile = data.ManagingAgentMobile;
                                    SuggestionMobile = data.SuggestionMobile;
                                    SupportMobile = data.SupportMobile;
                                    CustomerServiceWhatsApp = data.CustomerServiceWhatsApp;
                                    AccountWhatsApp = data.AccountWhatsApp;
                                    ManagAgentWhatsApp = data.ManagAgentWhatsApp;
                                    SuggestionWhatsApp = data.SuggestionWhatsApp;
                                    SupportWhatsApp = data.SupportWhatsApp;
                                }
                                // Each flag only moves away from its initial value; any value
                                // other than "No" leaves it as initialized.
                                if (response.Data.get(0).DisableButtonCall.equals("No")) {
                                    EnableButtonCall = true;
                                }
                                if (response.Data.get(0).ActivateMessagingService.equals("No")) {
                                    ActivateMessagingService = false;
                                }

                                // The first entry's start and end times are inserted into fixed
                                // text for the hours label.
                                String time_text = "دوام الشركة: من الـ("+response.Data.get(0).TheStartTime+") صباحاً وحتى الـ("+response.Data.get(0).TheEndTime+") مساءاً.";
                                ((TextView)findViewById(R.id.tv_time)).setText(time_text);
                            }
                        }
                    } else {
                        // A non-2xx response goes to AppUtils.isCheckResponse with empty strings
                        // and 0, and then the call is cancelled.
                        AppUtils.isCheckResponse(r, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception e) {
            // No error message is shown on this path, unlike onFailure.
            AppUtils.hideLoading();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Without a connection the data is never requested, so the call buttons show the
        // unavailable toast and the WhatsApp buttons do nothing.
        if (!new NetworkChecker(this).isConnected()){
            new NetworkChecker(this).Show(this,"عزيزي المستخدم يجب توفر الاتصال لمتابعة الدخول!");
        }else {
            loadSupportData();
        }
    }
}
