/*
 * Starts UploadPendingDataService when a broadcast reaches this receiver and either the mobile or
 * the Wi-Fi network is connected or connecting. Nothing happens when neither network is up.
 */
package org.lormetro.staffqr.data.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UploadPendingDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_Conn = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A network that is still connecting counts as available. A null NetworkInfo, returned for
        // a type the device lacks, counts as unavailable.
        boolean networkIsAvailable = ((networkInfo != null && networkInfo.isConnectedOrConnecting())
                || (wifi_Conn != null && wifi_Conn.isConnectedOrConnecting()));

        if (networkIsAvailable){
            Intent sendDataIntent = new Intent(context, UploadPendingDataService.class);
            context.startService(sendDataIntent);
        }
    }
}
