/*
 * Turns a Volley error into a message for the user: a fixed text is first chosen by the error's
 * class, then replaced by the server's own "message" when the error carries a response body that
 * is a JSON object with non-empty "status" and "message" fields.
 */
package com.zenmetor.networklibrary;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user.
     *
     */
    public static String getMessage(VolleyError error) {
        // Kept when the error matches none of the classes below, such as a plain VolleyError.
        String message = "Unknown error";

        if (error instanceof TimeoutError) {
            message = "Request timed out. Please try again.";
        } else if (error instanceof NoConnectionError) {
            message = "Failed to connect to the server.";
        } else if (error instanceof NetworkError) {
            message = "Network error. Please check your internet connection.";
        } else if (error instanceof ParseError) {
            message = "Failed to parse the response from the server.";
        } else if (error instanceof AuthFailureError) {
            message = "Authentication failure. Please check your credentials.";
        } else if (error instanceof ServerError) {
            message = "Server error. Please try again later.";
        }

        // Check if the error response is available and is in JSON format
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            try {
                // Decoded with the platform default charset; a body that is not a JSON object
                // throws JSONException, which leaves the class-based message in place.
                String responseData = new String(networkResponse.data);
                JSONObject jsonObject = new JSONObject(responseData);
                String status = jsonObject.optString("status");
                String customMessage = jsonObject.optString("message");
                // optString gives an empty string for a missing key, so both fields must be
                // present; the value of "status" itself is never checked.
                if (!status.isEmpty() && !customMessage.isEmpty()) {
                    message = customMessage;
                }
            } catch (JSONException ignored) {
            }
        }
        return message;
    }
}
