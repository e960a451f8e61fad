package org.lormetro.staffqr.data.sync;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import java.io.IOException;

import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.data.network.NetworkOperations;

/**
 * Uploads locally stored check-in and check-out rows to the API, deleting each row once it is
 * posted.
 */
public class UploadPendingDataService extends IntentService {
    private static final String[] COLS_CHECKIN_CHECKOUT = {
            "_id",
            "event_id",
            "session_id",
            "user_id",
            "status",
    };

    public UploadPendingDataService() {
        super("UploadPendingDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null){
            final ContentResolver contentResolver = getContentResolver();

            //we retrieve the locally stored checkin/checkout data
            uploadPendingCheckinCheckout(contentResolver);

            stopSelf();
        }
    }

    /**
     * Posts every stored row one at a time. An IOException on a row is logged and the row is kept,
     * and the loop moves on to the next row.
     */
    private void uploadPendingCheckinCheckout(ContentResolver contentResolver){
        Cursor cursor = contentResolver.query(EventtoContract.CheckinCheckout.CONTENT_URI,
                COLS_CHECKIN_CHECKOUT,
                null,
                null,
                null);

        if (cursor != null){
            if (cursor.moveToFirst()){
                while (!cursor.isAfterLast()){
                    try {
                        int idx_user = cursor.getColumnIndexOrThrow("user_id");
                        int idx_event = cursor.getColumnIndexOrThrow("event_id");
                        int idx_session = cursor.getColumnIndexOrThrow("session_id");
                        int idx_status = cursor.getColumnIndexOrThrow("status");

                        NetworkOperations.postCheckinCheckout(
                                cursor.getString(idx_user),
                                cursor.getLong(idx_event),
                                cursor.getLong(idx_session),
                                cursor.getInt(idx_status));
                        // Only the posted row goes, so rows stored meanwhile stay for the next upload.
                        contentResolver.delete(EventtoContract.CheckinCheckout.CONTENT_URI, "_id = ?",
                                new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id"))});

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The advance sits outside the try, so a failed post still moves to the next
                    // row instead of repeating the same one.
                    cursor.moveToNext();
                }
            }

            //I close the cursor
            try {
                // The cursor is closed on both paths, with or without rows.
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
