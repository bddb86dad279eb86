// Stand-in for the app's Volley fork's VolleyError: the fork's own error type, a Google Volley error.
package volley;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(com.android.volley.NetworkResponse response) {
        super(response);
    }

    /** Turns a Google Volley error into a fork error with the same network response and cause. */
    static VolleyError wrap(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        VolleyError wrapped = new VolleyError(error.networkResponse);
        // An error without a cause (a timeout, say) becomes the cause itself, so its kind is kept.
        wrapped.initCause(error.getCause() != null ? error.getCause() : error);
        return wrapped;
    }
}
