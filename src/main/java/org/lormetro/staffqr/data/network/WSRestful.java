/*
 * Provides static HTTP helpers that subclasses use to send GET, POST, PUT and DELETE requests with
 * OkHttp and get the reply back as a string. Each short overload passes defaults to a full form,
 * which escapes spaces in the URL, builds the request, adds optional headers through appendHeaders
 * and runs it synchronously, blocking the calling thread. String bodies are stripped to ASCII and
 * sent as JSON, while prebuilt RequestBody objects are sent as they are. Most POST, PUT and DELETE
 * forms wrap the reply in a small JSON envelope through buildResponseString, while GET returns the
 * raw body.
 */
package org.lormetro.staffqr.data.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public abstract class WSRestful {
    /**
     * Both timeouts are counted in seconds, because getOkHttpClient applies them with
     * TimeUnit.SECONDS.
     */
    private static final int CONNECTION_TIMEOUT = 15; // sec
    private static final int SOCKET_TIMEOUT = 15; // sec
    /**
     * Content type for every body built from a string; after the ASCII stripping the text is pure
     * ASCII, so the UTF-8 charset leaves its bytes unchanged.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Builds a new client on each call with 15 second connect and read timeouts; every request
     * helper calls this, so no client or connection pool is shared between requests.
     */
    private static @NonNull
    OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        httpClient.readTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS);
        return httpClient.build();
    }

    private static @NonNull
    OkHttpClient getUnsafeOkHttpClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS);
        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                        //Nothing to do
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                        //Nothing to do
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };

        // Install the all-trusting trust manager
        try {
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            okHttpClientBuilder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        okHttpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                //TODO: check hostname
                return true;
            }
        });

        return okHttpClientBuilder.build();
    }

    protected static String retrieveDataGet(@NonNull String postUrl) throws IOException {
        return retrieveDataGet(postUrl, null);
    }

    /**
     * Returns the body text for any status code without looking at it, so a 404 or 500 page comes
     * back as an ordinary string; IOException comes only from network failure, timeout or a
     * missing body.
     */
    protected static String retrieveDataGet(@NonNull String postUrl, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        OkHttpClient okHttpClient = getOkHttpClient();

        // Only spaces are escaped, so "/search?q=a b" becomes "/search?q=a%20b"; every other
        // character reaches OkHttp exactly as given.
        String encodedUrl = postUrl.replace(" ", "%20");

        Request.Builder requestBuilder = new Request.Builder()
                .url(encodedUrl)
                .get();
        // Add headers to request if given
        appendHeaders(requestHeaders, requestBuilder);

        Request request = requestBuilder.build();
        // execute() blocks until headers arrive or one of the 15 second timeouts fires.
        Response response = okHttpClient.newCall(request).execute();

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // string() reads the whole body into memory and closes it, which releases the
            // connection.
            return responseBody.string();
        } else {
            throw new IOException("Response was null");
        }
    }

    /**
     * The empty body takes the fallback branch of the full form, so this sends "{}".
     */
    protected static @Nullable String retrieveDataPost(@NonNull String postUrl) throws IOException {
        return retrieveDataPost(postUrl, "", null);
    }

    protected static @Nullable String retrieveDataPost(@NonNull String postUrl, @NonNull String postBody) throws IOException {
        return retrieveDataPost(postUrl, postBody, null);
    }

    protected static @Nullable String retrieveDataPost(@NonNull String postUrl, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        return retrieveDataPost(postUrl, "", requestHeaders);
    }

    /**
     * Full string-body POST form; the result is the envelope from buildResponseString, and a
     * status outside 200–499 surfaces as IOException.
     */
    protected static @Nullable String retrieveDataPost(@NonNull String postUrl, @NonNull String postBody, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        String encodedUrl = postUrl.replace(" ", "%20");
        Request.Builder requestBuilder = new Request.Builder()
                .url(encodedUrl);
        // A null body and an empty body both fall through to "{}", so the server always receives a
        // JSON payload.
        if (postBody != null && !postBody.isEmpty()) {
            // Remove accents and other non-ASCII characters from the body
            String normalizedPostBody = Normalizer.normalize(postBody, Normalizer.Form.NFD);
            // NFD splits an accented letter into its base letter plus a combining mark, and the
            // regex then drops the mark, so "José" becomes "Jose"; characters with no ASCII base,
            // such as "ß", disappear entirely.
            final String clearPostBody = normalizedPostBody.replaceAll("[^\\p{ASCII}]", "");

            requestBuilder.post(RequestBody.create(JSON, clearPostBody));
        } else {
            requestBuilder.post(RequestBody.create(JSON, "{}"));
        }

        // Add headers to request if given
        appendHeaders(requestHeaders, requestBuilder);

        return buildResponseString(getOkHttpClient().newCall(requestBuilder.build()).execute());
    }

    protected static @Nullable String retrieveDataPost(@NonNull String postUrl, @Nullable RequestBody body) throws IOException {
        return retrieveDataPost(postUrl, body, null);
    }

    /**
     * A null body returns null without sending anything, so callers must handle null as well as
     * IOException; unlike the string forms, this one returns the raw body text with no envelope
     * and no status check.
     */
    protected static @Nullable String retrieveDataPost(@NonNull String postUrl, @Nullable RequestBody body, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        if (body == null) {
            return null;
        }

        String encodedUrl = postUrl.replace(" ", "%20");

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(encodedUrl);
        requestBuilder.post(body);

        // Add headers to request if given
        appendHeaders(requestHeaders, requestBuilder);

        Request request = requestBuilder.build();

        Response response = getOkHttpClient().newCall(request).execute();

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            return responseBody.string();
        } else {
            throw new IOException("Response was null");
        }
    }

    protected static @Nullable String retrieveDataPut(@NonNull String postUrl) throws IOException {
        return retrieveDataPut(postUrl, "", null);
    }

    protected static @Nullable String retrieveDataPut(@NonNull String postUrl, @NonNull String postBody) throws IOException {
        return retrieveDataPut(postUrl, postBody, null);
    }

    protected static @Nullable String retrieveDataPut(@NonNull String postUrl, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        return retrieveDataPut(postUrl, "", requestHeaders);
    }

    /**
     * PUT follows the string POST form step by step: the same ASCII stripping, the same "{}"
     * fallback and the same envelope.
     */
    protected static @Nullable String retrieveDataPut(@NonNull String postUrl, @NonNull String postBody, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        OkHttpClient okHttpClient = getOkHttpClient();

        String encodedUrl = postUrl.replace(" ", "%20");

        Request.Builder requestBuilder = new Request.Builder()
                .url(encodedUrl);

        if (postBody != null && !postBody.isEmpty()) {
            // Remove accents and other non-ASCII characters from the body
            String normalizedPostBody = Normalizer.normalize(postBody, Normalizer.Form.NFD);
            final String clearPostBody = normalizedPostBody.replaceAll("[^\\p{ASCII}]", "");

            requestBuilder.put(RequestBody.create(JSON, clearPostBody));
        } else {
            requestBuilder.put(RequestBody.create(JSON, "{}"));
        }

        // Add headers to request if given
        appendHeaders(requestHeaders, requestBuilder);

        return buildResponseString(okHttpClient.newCall(requestBuilder.build()).execute());
    }

    protected static @Nullable String retrieveDataPut(@NonNull String postUrl, @Nullable RequestBody body) throws IOException {
        return retrieveDataPut(postUrl, body, null);
    }

    /**
     * A null body returns null without sending a request; unlike its POST counterpart, this form
     * wraps the reply in the envelope and throws on a status outside 200–499.
     */
    protected static @Nullable String retrieveDataPut(@NonNull String postUrl, @Nullable RequestBody body, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        if (body == null) {
            return null;
        }

        String encodedUrl = postUrl.replace(" ", "%20");

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(encodedUrl);
        requestBuilder.put(body);

        // Add headers to request if given
        appendHeaders(requestHeaders, requestBuilder);

        Request request = requestBuilder.build();

        return buildResponseString(getOkHttpClient().newCall(request).execute());
    }

    protected static @Nullable String retrieveDataDelete(@NonNull String postUrl) throws IOException {
        return retrieveDataDelete(postUrl, "", null);
    }

    protected static @Nullable String retrieveDataDelete(@NonNull String postUrl, @NonNull String postBody) throws IOException {
        return retrieveDataDelete(postUrl, postBody, null);
    }

    protected static @Nullable String retrieveDataDelete(@NonNull String postUrl, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        return retrieveDataDelete(postUrl, "", requestHeaders);
    }

    /**
     * Unlike POST and PUT, an empty or null string body here sends a DELETE with no payload
     * instead of "{}".
     */
    protected static @Nullable String retrieveDataDelete(@NonNull String postUrl, @NonNull String postBody, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        OkHttpClient okHttpClient = getOkHttpClient();

        String encodedUrl = postUrl.replace(" ", "%20");

        Request.Builder requestBuilder = new Request.Builder()
                .url(encodedUrl);
        if (postBody != null && !postBody.isEmpty()) {
            // Remove accents and other non-ASCII characters from the body
            String normalizedPostBody = Normalizer.normalize(postBody, Normalizer.Form.NFD);
            final String clearPostBody = normalizedPostBody.replaceAll("[^\\p{ASCII}]", "");

            requestBuilder.delete(RequestBody.create(JSON, clearPostBody));
        } else {
            requestBuilder.delete();
        }

        // Add headers to request if given
        appendHeaders(requestHeaders, requestBuilder);

        return buildResponseString(okHttpClient.newCall(requestBuilder.build()).execute());
    }

    protected static @Nullable String retrieveDataDelete(@NonNull String postUrl, @Nullable RequestBody body) throws IOException {
        return retrieveDataDelete(postUrl, body, null);
    }

    /**
     * A null body returns null with no request; otherwise the reply goes through the envelope, as
     * in the string form.
     */
    protected static @Nullable String retrieveDataDelete(@NonNull String postUrl, @Nullable RequestBody body, @Nullable HashMap<String, String> requestHeaders) throws IOException {
        if (body == null) {
            return null;
        }

        String encodedUrl = postUrl.replace(" ", "%20");

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(encodedUrl);
        requestBuilder.delete(body);

        // Add headers to request if given
        appendHeaders(requestHeaders, requestBuilder);

        Request request = requestBuilder.build();

        return buildResponseString(getOkHttpClient().newCall(request).execute());
    }

    /**
     * A null map adds nothing, and entries with a null key or value are skipped; the key and value
     * lists come from the same unchanged map, so index i in both lists belongs to one entry.
     */
    private static void appendHeaders(HashMap<String, String> headers, Request.Builder requestBuilder) {
        if (null != headers) {
            final int headersSize = headers.size();
            final List<String> headerKeys = new ArrayList<>(headers.keySet());
            final List<String> headerValues = new ArrayList<>(headers.values());
            for (int i = 0; i < headersSize; i++) {
                final String headerKey = headerKeys.get(i);
                final String headerValue = headerValues.get(i);
                if (headerKey != null && headerValue != null) {
                    requestBuilder.addHeader(headerKey, headerValue);
                }
            }
        }
    }

    /**
     * Turns a response into the text {"request_status_code": N,"server_response": BODY}, where
     * isSuccessful (200–299) gives 0 and 400–499 gives 1; anything else, such as a 5xx or an
     * unfollowed 3xx, throws. For example, a 404 with body {"error":"x"} yields
     * {"request_status_code": 1,"server_response": {"error":"x"}}.
     */
    private static String buildResponseString(Response response) throws IOException {
        int code = response.code();

        // 0: success, 1: client error, 2: any other failure
        int requestStatus;
        if (response.isSuccessful()) {
            requestStatus = 0;
        } else if (code >= 400 && code < 500) {
            requestStatus = 1;
        } else {
            requestStatus = 2;
        }

        StringBuilder outputStringBuilder = new StringBuilder();
        outputStringBuilder.append("{\"");
        outputStringBuilder.append("request_status_code");
        outputStringBuilder.append("\": ");
        outputStringBuilder.append(requestStatus);

        switch (requestStatus) {
            case 0:
            case 1:
                outputStringBuilder.append(",\"");
                outputStringBuilder.append("server_response");
                outputStringBuilder.append("\": ");
                // The body is inserted verbatim and not quoted, so the envelope is valid JSON only
                // when the server sent a JSON value.
                String responseString = response.body().string();
                if (responseString != null && responseString.length() > 0) {
                    outputStringBuilder.append(responseString);
                } else {
                    // An empty body becomes an empty JSON string, for example
                    // {"request_status_code": 0,"server_response": ""} for a 204.
                    outputStringBuilder.append("\"\"");
                }
                outputStringBuilder.append("}");
                break;
            case 2:
                // The body is never read on this path, so the response is closed explicitly before
                // throwing to release the connection.
                response.close();
                throw new IOException("Unexpected code " + response);
        }

        // Only status 0 and 1 reach this point, because case 2 always throws.
        return outputStringBuilder.toString();
    }

    private static String getRequestBodyAsString(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

}
