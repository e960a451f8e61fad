/*
 * Records a check-in or check-out for a user at an event session. When online, it posts the record
 * and maps the JSON reply to SUCCESS or FAIL together with the server's message. Otherwise, it
 * inserts a row through the content resolver at the CheckinCheckout URI, so the record is kept on
 * the device.
 */
package org.lormetro.staffqr.data.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.data.network.NetworkOperations;
import org.lormetro.staffqr.data.network.NetworkTools.OperationStatus;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderCheckinCheckout extends BaseLoader {

    private final String userId;
    private final long eventId, sessionId;
    private final boolean isCheckIn;

    public LoaderCheckinCheckout(Context context, final String userId, final long eventId, final long sessionId, final boolean isCheckIn) {
        super(context);
        this.userId = userId;
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.isCheckIn = isCheckIn;
    }

    @Override
    public Bundle internalLoadInBackground(final Bundle bundle) throws IOException, JSONException {
        // A check-in is sent as 1 and a check-out as 0; storeToDB uses the same mapping.
        final int status = isCheckIn ? 1 : 0;
        // The base loader only calls this method when a network is connected or connecting, while
        // isOnline requires connected. So the local branch runs when a network is still
        // connecting.
        if (NetworkUtils.isOnline(getContext())){
            final String response = NetworkOperations.postCheckinCheckout(userId, eventId, sessionId, status);
            final JSONObject jsonObject = new JSONObject(response);
            // A reply missing statusCode or statusMessage throws JSONException, which the base
            // loader reports as SERVER_ERROR.
            final int statusCode = jsonObject.getInt("statusCode");
            final String message = jsonObject.getString("statusMessage");
            // Only statusCode 1 counts as success; 0 or 2 gives FAIL. The server message is stored
            // in both cases.
            if (statusCode == 1) bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SUCCESS);
            else bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.FAIL);
            bundle.putString(NetworkUtils.KEY_ERROR_MESSAGE, message);
        }else {
            storeToDB(bundle);
        }
        return bundle;
    }

    private void storeToDB(final Bundle bundle){
        final ContentResolver contentResolver = getContext().getContentResolver();
        ContentValues value = new ContentValues();
        value.put("event_id",eventId);
        value.put("session_id",sessionId);
        value.put("user_id",userId);
        int status = isCheckIn?1:0;
        value.put("status",status);
        // If the insert returns a URI, the bundle gets the key "status" with 1 or 0.
        // operation_status is left unset on this path.
        if (contentResolver.insert(EventtoContract.CheckinCheckout.CONTENT_URI,value)!=null)
            bundle.putInt("status",status);


    }
}
