// Stand-in for the app's Volley fork's NetworkResponse: a copy of Google Volley's response.
package volley;

public class NetworkResponse extends com.android.volley.NetworkResponse {

    @SuppressWarnings("deprecation")
    public NetworkResponse(com.android.volley.NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified,
                response.networkTimeMs);
    }
}
