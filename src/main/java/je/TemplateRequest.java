/*
 * Sends a Volley GET for one template data file and passes the body, as text, to a
 * TemplateResponseHandler. A failure goes to the TemplateErrorListener, which tries the next file.
 * The request is tagged so every request of this kind can be cancelled together.
 */
package je;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

import de.TemplateResponseHandler;

/** One template data file under the templates URL, as text. */
public class TemplateRequest extends Request<String> {
    private final TemplateResponseHandler listener;

    public TemplateRequest(String url, TemplateResponseHandler listener, TemplateErrorListener errorListener, String fileName) {
        // The file name is appended to the base URL as it is, so the base must already end where
        // the name begins.
        super(Method.GET, url + fileName, errorListener);
        this.listener = listener;
        // The tag lets RequestQueue.cancelAll("CategoryListFragment") drop every pending template
        // request at once.
        setTag("CategoryListFragment");
        // Volley's cache is skipped, so each load goes to the network.
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the response headers give.
            return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley delivers this on the main thread by default, so the handler may update views.
        listener.onResponse(response);
    }
}
