// Stand-in for the app's Volley fork's AuthFailureError: a Google Volley AuthFailureError.
package volley;

public class AuthFailureError extends com.android.volley.AuthFailureError {

    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
