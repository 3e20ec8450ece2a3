/*
 * Volley request that sends the PNG bytes as the POST body and decodes the response bytes into a
 * Bitmap for the success listener; the error listener gets network failures and undecodable
 * replies.
 */
package erase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/** POSTs the image as PNG; the answer is the same image as PNG with its background cleared. */
public class RemoveBgRequest extends Request<Bitmap> {
    public final RemoveBgSuccessListener listener;
    public final byte[] png;

    public RemoveBgRequest(String url, RemoveBgSuccessListener listener, RemoveBgErrorListener errorListener, byte[] png) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.png = png;
    }

    @Override
    public byte[] getBody() {
        return png;
    }

    @Override
    public String getBodyContentType() {
        return "image/png";
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's worker thread and decodes the whole body, so any format BitmapFactory
        // reads is accepted.
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
        // Undecodable bytes become a ParseError, so the error listener is called, not the success
        // listener.
        if (bitmap == null) return Response.error(new ParseError(response));
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        listener.onResponse(response);
    }
}
