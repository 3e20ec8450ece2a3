package com.zenmetor.networklibrary;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Singleton class for managing the Volley request queue and handling
 * response and error listeners.
 */
public final class MyVolley implements Response.Listener<String>, Response.ErrorListener {


    private static final String TAG = "MyVolley";
    private final Set<Response.Listener<String>> responseListeners;
    private final Set<Response.ErrorListener> errorListeners;
    private RequestQueue requestQueue;
    private static MyVolley instance = null;
    private static Context context;

    /**
     * Private constructor to enforce singleton pattern.
     *
     * @param context Application context.
     */
    private MyVolley(Context context) {
        // The static context must be set before getRequestQueue runs, since that method reads it.
        // Reversing the order would hand null to Volley.newRequestQueue.
        MyVolley.context = context;
        requestQueue = getRequestQueue();
        responseListeners = new HashSet<>();
        errorListeners = new HashSet<>();
    }

    /**
     * Returns null until getInstance has been called. GsonRequest reads this in its constructor.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Returns the singleton instance of MyVolley.
     *
     * @param context Application context.
     * @return Instance of MyVolley.
     */
    public static synchronized MyVolley getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static field never holds an Activity.
            // The argument must be non-null on the first call; later calls ignore it.
            instance = new MyVolley(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds a request to the Volley request queue.
     *
     * @param request The request to be added.
     */
    public void addRequest(Request<?> request) {
        // A null request is ignored rather than passed to the queue.
        if (request != null) {
            getRequestQueue().add(request);
        }
    }

    /**
     * Adds a response listener to the set of listeners.
     *
     * @param responseListener The response listener to be added.
     */
    public void addResponseListener(Response.Listener<String> responseListener) {
        if (responseListener != null) {
            responseListeners.add(responseListener);
        }
    }

    /**
     * Downloads a file from a given InputStream and saves it to the specified file.
     * The input stream is always closed afterwards.
     *
     * @param inputStream    The InputStream containing the file data.
     * @param downloadFile   The file to which the downloaded data will be written.
     * @return {@code true} if the download was successful, {@code false} otherwise.
     */
    public boolean downloadFile(InputStream inputStream, File downloadFile) {
        if (inputStream == null || downloadFile == null) {
            LogUtils.logError(TAG, "FileDownload Error",
                    "Invalid input stream or file.");
            return false;
        }

        boolean isSuccess = false;
        // 4096 * 16 = 65536 bytes read per chunk.
        byte[] buffer = new byte[4096 * 16];

        try {
            try (FileOutputStream fileOut = new FileOutputStream(downloadFile)) {
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    fileOut.write(buffer, 0, length);
                }
                // This is set only after the whole stream has been copied, so any IOException
                // while reading or writing returns false.
                isSuccess = true;
            } catch (IOException e) {
                LogUtils.logError(TAG, "FileDownload Error Error writing to file: " + e.getMessage(), e);
            }
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                LogUtils.logError(TAG, "FileDownload Error Error closing input stream: " + e.getMessage(), e);
            }
        }

        return isSuccess;
    }

    /**
     * Returns the RequestQueue instance.
     *
     * @return RequestQueue instance.
     */
    public synchronized RequestQueue getRequestQueue() {
        // Lazily created. Synchronization ensures only one queue exists per instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    @Override
    public void onResponse(String response) {
        // Listeners are kept in a HashSet, so each one is registered once and the order of
        // notification is unspecified.
        for (Response.Listener<String> uiListener : responseListeners) {
            uiListener.onResponse(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error is logged once, before it is passed to the listeners.
        LogUtils.logError(TAG, " MyVolley ErrorError occurred: " +
                error.getMessage(), error);
        for (Response.ErrorListener uiListener : errorListeners) {
            uiListener.onErrorResponse(error);

        }
    }

    /**
     * Removes a response listener from the set of listeners.
     *
     * @param responseListener The response listener to be removed.
     */
    public void removeResponseListener(Response.Listener<String> responseListener) {
        if (responseListener != null) {
            responseListeners.remove(responseListener);

        }
        if(errorListeners!= null){
            errorListeners.remove(responseListener);
        }
    }
}
