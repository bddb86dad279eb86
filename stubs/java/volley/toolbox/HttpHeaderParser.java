// Stand-in for the app's Volley fork's HttpHeaderParser: hands on to Google Volley's parser.
package volley.toolbox;

import com.android.volley.Cache;

import java.util.Map;

import volley.NetworkResponse;

public class HttpHeaderParser {

    public static String parseCharset(Map<String, String> headers) {
        return com.android.volley.toolbox.HttpHeaderParser.parseCharset(headers);
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response);
    }
}
