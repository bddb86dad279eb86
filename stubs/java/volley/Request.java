// Stand-in for the app's Volley fork's Request: a Google Volley request that posts a params map
// as its form, parses through volley.NetworkResponse and reports errors as volley.VolleyError.
package volley;

import java.util.Collections;
import java.util.Map;

import volley.custom.SessionIdError;

public abstract class Request<T> extends com.android.volley.Request<T> {

    // Kept here, not in Google Volley's request, which drops its listener when the request
    // ends; the same request may be queued again after a token renewal.
    private final Response.ErrorListener mErrorListener;
    private final Map<String, String> mParams;

    public Request(int method, String url, Response.ErrorListener listener) {
        this(method, url, listener, null);
    }

    public Request(int method, String url, Response.ErrorListener listener,
            Map<String, String> params) {
        super(method, url, null);
        mErrorListener = listener;
        mParams = params;
    }

    /** The form sent with a POST: the map given to the constructor, not a copy. */
    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(
            com.android.volley.NetworkResponse response) {
        NetworkResponse own = response instanceof NetworkResponse
                ? (NetworkResponse) response : new NetworkResponse(response);
        Response<T> parsed = parseNetworkResponse(own);
        if (parsed.isSuccess()) {
            return com.android.volley.Response.success(parsed.result, parsed.cacheEntry);
        }
        return com.android.volley.Response.error(parsed.error);
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        // A SessionIdError means the request is being sent again, so the caller hears nothing yet.
        if (error instanceof SessionIdError || mErrorListener == null) {
            return;
        }
        mErrorListener.onErrorResponse(VolleyError.wrap(error));
    }
}
