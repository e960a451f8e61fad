/*
 * Holds the service base address, request codes and bundle keys, plus the signed-in user id stored
 * under user_id in the private PrefsEventto preferences. Login saves the id through setUserId,
 * getUserId and isGuest read it with 0 meaning nobody is signed in, and goToLogin clears it and
 * opens LoginActivity. getServiceURL maps the request codes to paths under BASE_SERVICE_URL.
 */
package org.lormetro.staffqr.data.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.MalformedURLException;

import org.lormetro.staffqr.ui.LoginActivity;

public class NetworkUtils extends NetworkTools{

    /**
     * The system property staffqr.base_service points the app at another server, such as the API
     * stand-in on this machine.
     */
    private static final String BASE_SERVICE = System.getProperty("staffqr.base_service",
            "https://service.example/portal");

    /**
     * Ends with "/api/", so the paths appended to it elsewhere carry no leading slash.
     */
    static final String BASE_SERVICE_URL  = BASE_SERVICE+"/api/";
    /**
     * Request codes accepted by getServiceURL; any other value makes it throw
     * MalformedURLException.
     */
    static final int POST_LOGIN = 0;
    static final int GET_EVENTS = 1;
    static final int GET_SESSIONS = 2;
    static final int POST_CHECKIN_CHECKOUT = 3;

    
    public static final String KEY_EVENTS_LIST = "events_list";
    public static final String KEY_SESSION_LIST = "session_list";
    public static final String KEY_ERROR_MESSAGE = "error_message";

    private static final String KEY_USER_ID = "user_id";
    
    public static final String DB_NAME = "eventtostaffqr";

    /**
     * POST_CHECKIN_CHECKOUT (3) gives BASE_SERVICE_URL + "events/checkin". The GET_SESSIONS path
     * keeps the literal text ID, and getSessions builds its own URL instead.
     */
    static String getServiceURL(final int service) throws MalformedURLException {
        final StringBuilder serviceRequest = new StringBuilder(BASE_SERVICE_URL);
        switch (service) {
            case POST_LOGIN:
                serviceRequest.append("user/staffauth");
                break;
            case GET_EVENTS:
                serviceRequest.append("events/level");
                break;
            case GET_SESSIONS:
                serviceRequest.append("events/ID/staffsessions");
                break;
            case POST_CHECKIN_CHECKOUT:
                serviceRequest.append("events/checkin");
                break;
            default:
                throw new MalformedURLException("service requested is not valid please use a valid code.");
        }
        return serviceRequest.toString();
    }

    /**
     * Clears the stored user id, then starts LoginActivity. NEW_TASK lets this be called from a
     * non-activity context. CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on the stack
     * and drops the activities above it.
     */
    public static void goToLogin(final Context context) {
        attemptLogout(context);
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private static void attemptLogout(final Context context) {
        // The background task deletes local sessions and events only when isOnline reports a
        // connection; offline, those rows stay. Its onPostExecute clears the user id again after
        // the deletes.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                if (isOnline(context)){
                    try {
                        NetworkOperations.logout(context);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                removeUserId(context);
            }
        }.execute();
        // Runs at once, before the task finishes, so the id is already gone when LoginActivity
        // starts.
        removeUserId(context);
    }

    public static void setUserId(final long userId, final Context context) {
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(KEY_USER_ID,userId);
        // commit writes synchronously, so a getUserId right after this returns the new id.
        editor.commit();
    }

    private static void removeUserId(final Context context) {
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(KEY_USER_ID);
        editor.commit();
    }

    public static boolean isGuest(final Context context) {
        // getUserId returns 0 when no id is stored, so a stored id of 0 also counts as guest.
        return getUserId(context) == 0;
    }

    public static long getUserId(final Context context) {
        return  getSharedPreferences(context).getLong(KEY_USER_ID, 0);
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences("PrefsEventto",Context.MODE_PRIVATE);
    }

    /**
     * Unlike isOnline, this counts a network that is still connecting as available. BaseLoader
     * uses it to decide whether to run a request at all.
     */
    public static boolean hasNetworkConnection(final Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
