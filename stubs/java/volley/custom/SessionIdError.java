// Stand-in for the app's Volley fork's SessionIdError: marks a reply whose token had expired.
// The request is sent again after the token is renewed, so volley.Request keeps this error
// from the caller's error listener.
package volley.custom;

import volley.VolleyError;

public class SessionIdError extends VolleyError {

    public SessionIdError() {
    }
}
