package com.zenmetor.networklibrary;

import android.content.Context;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A generic Gson request for fetching data using Volley.
 *
 * @param <T> The type of the response object.
 */
public final class GsonRequest<T> extends Request<T> {


    private final Gson gson = new Gson();
    private final Class<T> responseType;
    private final Response.Listener<T> listener;
    private Context context;
    private Map<String, String> queryParams;
    private final String requestBody;
    private long cacheTtl;
    private boolean shouldCache;
    private Map<String, String> headers;

    /**
     * Constructs a new GsonRequest for a POST operation.
     *
     * @param url           The URL to which the request is made.
     * @param requestBody   The JSON body of the request.
     * @param responseType  The class type of the response object.
     * @param queryParams   The query parameters to be included in the request.
     * @param listener      The listener for successful responses.
     * @param errorListener The listener for errors.
     */
    public GsonRequest(final String url, final String requestBody, final Class<T> responseType, Map<String, String> queryParams,
                       final Response.Listener<T> listener, final Response.ErrorListener errorListener) {

        super(Method.POST, url, errorListener);
        this.queryParams = queryParams;
        // This is null until MyVolley.getInstance has run once.
        this.context = MyVolley.getContext();
        this.shouldCache = false;
        this.cacheTtl = 0;
        // A null body becomes empty, so getBody never dereferences null.
        this.requestBody = requestBody != null ? requestBody : "";
        this.responseType = responseType;
        this.listener = listener;
        headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
    }


    /**
     * Adds a query parameter to the request cache key.
     *
     * @param key The key of the query parameter.
     * @param value The value of the query parameter.
     */
    public void addQueryParam(String key, String value) {
        // Parameters here only change the cache key, not the URL sent. This throws if the
        // constructor was given a null map.
        queryParams.put(key, value);
    }

    @Override
    public void deliverResponse(T response) {
        // Volley calls this on the main thread by default.
        listener.onResponse(response);

    }

    @Override
    public byte[] getBody() {
        return requestBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public String getCacheKey() {
        // Calculate cache key using base URL and query parameters
        StringBuilder cacheKey = new StringBuilder(super.getCacheKey());
        // Pairs are appended in the map's iteration order with no separator between them, e.g.
        // base key followed by a=1b=2.
        if (queryParams != null && !queryParams.isEmpty()) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                cacheKey.append(entry.getKey());
                cacheKey.append("=");
                cacheKey.append(entry.getValue());

            }
        }
        return cacheKey.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        // The same map is reused across calls, so put overwrites these keys instead of duplicating
        // them. The Content-Type set in the constructor stays in the map.
        if (headers == null || headers.isEmpty()) {
            headers = new HashMap<>();
        }
        headers.put("device_platform", "Android");
        headers.put("device_os_version", Build.VERSION.RELEASE);
        headers.put("project_package_name", "com.bg.flyermaker");
        headers.put("device_application_version", "135.0");
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Convert the response data to a string
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // Parse the JSON string into the common API response structure
            ApiResponse apiResponse = gson.fromJson(json, ApiResponse.class);

            // Success is decided by a code of exactly 200 in the JSON body, not by the HTTP
            // status. The same JSON is then parsed a second time into responseType, so that class
            // must map from the top-level object, not from a nested field.
            if (apiResponse != null && apiResponse.getCode() == 200) {
                // If the response code is 200, it means the response is successful
                // Directly deserialize the data into the responseType
                T obj = gson.fromJson(json, responseType);
                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                // The soft expiry is an absolute time: with cacheTtl 60000 it falls one minute
                // after parsing. Otherwise the entry built from the HTTP headers is kept as is;
                // that entry may be null.
                if (shouldCache && cacheEntry != null && cacheTtl != 0) {
                    // If caching is enabled and TTL is specified, update the soft TTL
                    cacheEntry.softTtl = System.currentTimeMillis() + cacheTtl;
                }
                return Response.success(obj, cacheEntry);
            } else {
                // If the response code is not 200, it's an error response
                // Handle different error cases based on the response code
                handleErrorResponse(apiResponse, json);
                // Whatever the handlers below do, the error listener always receives this fixed
                // message.
                return Response.error(new VolleyError("Unexpected server response"));
            }
        } catch (JsonSyntaxException e) {
            // Handle JSON parsing errors
            return Response.error(new VolleyError("Invalid response format", e));
        } catch (UnsupportedEncodingException e) {
            // Handle encoding errors
            return Response.error(new VolleyError("Invalid response format", e));
        }
    }

    /**
     * Handle different error cases based on the response code.
     * If the response code is not 200, it's an error response.
     */
    private void handleErrorResponse(ApiResponse apiResponse, String json) {
        // An empty or non-object body leaves apiResponse null, so no handler runs; the caller
        // still gets the generic error above.
        if (apiResponse == null) {
            return;
        }

        // 401 and 440 are codes read from the response body, not HTTP statuses.
        switch (apiResponse.getCode()) {
            case 401:
                // Handle Token expired error
                handleUnauthorizedError(json);
                break;
            case 440:
                // Handle session expired error
                handleSessionExpiredError(json);
                break;
            default:
                // Handle other unexpected response codes
                handleGeneralError(apiResponse, json);
                break;
        }
    }

    private void handleGeneralError(ApiResponse apiResponse, String json) {
        String errorMessage = apiResponse.getMessage() != null ? apiResponse.getMessage() : "Unknown error";
        VolleyError error = new VolleyError(errorMessage);
        Response.error(error);
    }

    private void handleSessionExpiredError(String json) {
        // The whole body is parsed again into the session-expired shape.
        SessionExpiredResponse sessionExpiredResponse = gson.fromJson(json, SessionExpiredResponse.class);
        if (sessionExpiredResponse != null && sessionExpiredResponse.getErrorMessage() != null) {
            VolleyError error = new VolleyError(sessionExpiredResponse.getErrorMessage());
            Response.error(error);
        }
    }

    private void handleUnauthorizedError(String json) {
        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
        // When the body carries a session token, the token is included in the message text.
        if (errorResponse != null && errorResponse.getSessionToken() != null) {
            VolleyError volleyError = new VolleyError("Token expired, session token: " + errorResponse.getSessionToken());
            Response.error(volleyError);
        } else {
            // Handle unauthorized error with a generic message
            VolleyError volleyError = new VolleyError("Token expired");
            Response.error(volleyError);
        }
    }

    /**
     * Milliseconds, since it is added to currentTimeMillis. Zero turns the override off; any other
     * value, including a negative one, turns it on.
     */
    public void setCacheTtl(long cacheTtl) {
        this.cacheTtl = cacheTtl;
        this.shouldCache = cacheTtl != 0;
    }


    /**
     * Map the JSON response to the data model.
     */
    public static class ApiResponse {
        /**
         * Gson fills these fields by reflection. A missing "code" stays 0, which is not 200, so it
         * is treated as an error.
         */
        private int code;
        private String message;

        /**
         * Gson can instantiate the class even though this constructor is private.
         */
        private ApiResponse() {
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Map the JSON response to the data model for token expired.
     */
    public static class ErrorResponse {
        private String sessionToken;

        private ErrorResponse() {
        }

        public String getSessionToken() {
            return sessionToken;
        }
    }

    /**
     * Map the JSON response to the data model for session expired.
     */
    public static class SessionExpiredResponse {
        private String errorMessage;

        private SessionExpiredResponse() {
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
