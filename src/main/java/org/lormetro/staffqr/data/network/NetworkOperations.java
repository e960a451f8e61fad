/*
 * Static request helpers that build service URLs and form bodies, pass them to the inherited
 * retrieveDataGet or retrieveDataPost, and return the raw response text for callers to parse.
 * Login and check-in send multipart form bodies, while the event and session lists are GETs with
 * the ids in the URL. logout touches only local data, deleting every Session and Event row through
 * the content resolver.
 */
package org.lormetro.staffqr.data.network;

import android.content.Context;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.lormetro.staffqr.data.EventtoContract;

public class NetworkOperations extends NetworkUtils {

    /**
     * Posts to the user/staffauth path; the email is sent in the form field named username.
     */
    public static String login(String email, String password) throws IOException {
        final String servicePOST = getServiceURL(POST_LOGIN);
        final RequestBody requestBody = buildRequestBodyLogin(email, password);
        return retrieveDataPost(servicePOST, requestBody);
    }

    /**
     * A null selection deletes every row of each table. No network call is made, and sessions are
     * removed before events.
     */
    static void logout(final Context context) {
        context.getContentResolver().delete(EventtoContract.Session.CONTENT_URI, null, null);
        context.getContentResolver().delete(EventtoContract.Event.CONTENT_URI, null, null);
    }

    public static String getEvents(long userId) throws IOException {
        // The URL is built here rather than through getServiceURL: user 42 gives BASE_SERVICE_URL
        // + "events/level?idUsuario=42".
        String serviceGET = BASE_SERVICE_URL+"events/level?idUsuario="+userId;
        return retrieveDataGet(serviceGET);
    }

    public static String getSessions(long eventId) throws IOException {
        // Event 7 gives BASE_SERVICE_URL + "events/7/staffsessions", with the real id in place of
        // the ID text in getServiceURL.
        String serviceGET = BASE_SERVICE_URL+"events/"+eventId+"/staffsessions";
        return retrieveDataGet(serviceGET);
    }

    public static String postCheckinCheckout(final String userId, final long eventId, final long sessionId, final int status) throws IOException {
        final String servicePOST = getServiceURL(POST_CHECKIN_CHECKOUT);
        final RequestBody requestBody = buildRequestBodyCheckinCheckout(userId, eventId, sessionId, status);
        return retrieveDataPost(servicePOST, requestBody);
    }

    /**
     * Each field is its own part, named by its Content-Disposition header. A null media type sends
     * the text with no Content-Type on the part.
     */
    private static RequestBody buildRequestBodyLogin(final String username, final String password) throws IOException {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"username\""), RequestBody.create(null, username))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"password\""), RequestBody.create(null, password))
                .build();
    }

    /**
     * The fields are idUsuario, idEvento, idSesion and status, and the numbers are sent as decimal
     * text: sessionId 12 with status 1 become "12" and "1".
     */
    private static RequestBody buildRequestBodyCheckinCheckout(final String userId, final long eventId, final long sessionId, final int status) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"idUsuario\""), RequestBody.create(null, userId))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"idEvento\""), RequestBody.create(null, String.valueOf(eventId)))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"idSesion\""), RequestBody.create(null, String.valueOf(sessionId)))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"status\""), RequestBody.create(null, String.valueOf(status)))
                .build();
    }

    private static RequestBody buildRequestBodyGetSessions(final long eventId) {
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"idEvento\""), RequestBody.create(null, String.valueOf(eventId)))
                    .build();

    }

}
