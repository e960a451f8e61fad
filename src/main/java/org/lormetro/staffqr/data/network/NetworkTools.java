/*
 * Shared network constants and a connectivity check, placed between WSRestful and NetworkUtils in
 * the class chain. OperationStatus holds the codes that loaders write under operation_status in
 * their result bundles.
 */
package org.lormetro.staffqr.data.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkTools extends WSRestful {

    public final static String REQUEST_STATUS_CODE = "request_status_code";

    public final static String REQUEST_SERVER_RESPONSE = "server_response";

    /**
     * True only when an active network exists and is fully connected; a missing
     * ConnectivityManager or no active network gives false. Unlike hasNetworkConnection, a network
     * that is still connecting counts as offline here.
     */
    public static boolean isOnline(final Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
            networkInfo = connectivityManager.getActiveNetworkInfo();

        return ((networkInfo != null) && (networkInfo.isConnected()));
    }

    /**
     * The codes run from 0 to 6. A loader with no network writes 4 (NETWORK_ERROR), and a JSON
     * parse failure writes 5 (SERVER_ERROR).
     */
    public static class OperationStatus {

        public static final String KEY_STATUS = "operation_status";

        public static final int SUCCESS = 0;
        public static final int SUCCESS_WITH_MESSAGE = 1;
        public static final int FAIL = 2;
        public static final int TOKEN_EXPIRED = 3;
        public static final int NETWORK_ERROR = 4;
        public static final int SERVER_ERROR = 5;
        public static final int APP_ERROR = 6;
    }
}
