/*
 * Runs a network task on a loader's background thread and returns a Bundle whose operation_status
 * entry tells the caller how it ended. Subclasses make the request in internalLoadInBackground.
 * This base first checks connectivity, then turns each declared failure into a status code instead
 * of letting it escape.
 */
package org.lormetro.staffqr.data.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.lormetro.staffqr.data.network.NetworkTools.OperationStatus;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.json.JSONException;

abstract class BaseLoader extends AsyncTaskLoader<Bundle> {

    final static String STATUS_MESSAGE = "statusmessage";
    protected final Context context;

    BaseLoader(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle loadInBackground() {
        final Bundle bundle = new Bundle();
        // With no active or connecting network, the subclass is never called and the status is
        // NETWORK_ERROR (4).
        if (NetworkUtils.hasNetworkConnection(context)) {
            try {
                // The same bundle goes to the subclass, so any entries it wrote before throwing
                // stay next to the error status set below.
                return internalLoadInBackground(bundle);
            } catch (IOException | JSONException e) {
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SERVER_ERROR);
                e.printStackTrace();
            } catch (GeneralSecurityException e){
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.APP_ERROR);
                e.printStackTrace();
            } catch (IllegalArgumentException e){
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.TOKEN_EXPIRED);
                e.printStackTrace();
            }
        }else bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.NETWORK_ERROR);
        return bundle;
    }
    public abstract Bundle internalLoadInBackground(final Bundle bundle) throws IOException, JSONException, GeneralSecurityException, IllegalArgumentException;

}
