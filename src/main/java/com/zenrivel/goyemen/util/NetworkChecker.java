/*
 * Checks whether the device has a connected active network. Show displays a dialog with a message,
 * one button that opens the Wi-Fi network picker and one that dismisses it. isConnected uses the
 * context given to the constructor, while Show uses the context passed to it, which must be able
 * to host an AlertDialog.
 */
package com.zenrivel.goyemen.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

public class NetworkChecker {

  private Context context;

  public NetworkChecker(Context context) {
    this.context = context;
  }

  public void Show(Context context,String msg) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle(
        "\u0631\u0633\u0627\u0644\u0629 \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0625\u062a\u0635\u0627\u0644 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u062a"
    );
    dialog.setMessage(msg);

    dialog.setNegativeButton(
        "\u0641\u062a\u062d \u0627\u0644\u0627\u0639\u062f\u0627\u062f\u0627\u062a",
        (dialog1, which) -> {
      context.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
    });
    dialog.setPositiveButton(
        "\u0645\u0648\u0627\u0641\u0642",
        (dialog1, which) -> dialog1.dismiss());
    dialog.show();
  }

  public boolean isConnected() {
    ConnectivityManager
        cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when there is no default network, so that case counts as
    // offline.
    return activeNetwork != null &&
        activeNetwork.isConnected();
  }
}
