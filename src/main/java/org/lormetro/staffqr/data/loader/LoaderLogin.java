/*
 * Signs a staff user in by posting the email and password and reading the JSON reply. On
 * statusCode 1 it saves the returned user id in shared preferences and reports SUCCESS. Any other
 * code reports FAIL with the server's message.
 */
package org.lormetro.staffqr.data.loader;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.lormetro.staffqr.data.network.NetworkOperations;
import org.lormetro.staffqr.data.network.NetworkTools.OperationStatus;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderLogin extends BaseLoader {

    private final String email, password;

    public LoaderLogin(Context context, final String email, final String password) {
        super(context);
        this.email = email;
        this.password = password;
    }

    @Override
    public Bundle internalLoadInBackground(final Bundle bundle) throws IOException, JSONException {
        final String response = NetworkOperations.login(email, password);
        JSONObject jsonObject = new JSONObject(response);
        int statusCode = jsonObject.getInt("statusCode");
        String message = jsonObject.getString("statusMessage");
        if (statusCode == 1) {
            // The id is read from resultset.usuario.id. If any level is missing, JSONException is
            // thrown, nothing is saved, and the base loader reports SERVER_ERROR.
            long userID = jsonObject.getJSONObject("resultset").getJSONObject("usuario").getLong("id");
            // This is the id that getUserId and isGuest read later, so after this call the user no
            // longer counts as a guest.
            NetworkUtils.setUserId(userID,context);
            bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SUCCESS);
        }else{
            bundle.putString(NetworkUtils.KEY_ERROR_MESSAGE,message);
            bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.FAIL);
        }
        return bundle;
    }
}
