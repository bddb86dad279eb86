/*
 * Sends a GET or POST request and parses the JSON reply into the caller's class, with special
 * handling for an expired token. parseNetworkResponse reads a numeric result field by reflection.
 * When that field is 2008, it calls retry, which queues a second GsonRequest carrying the refresh
 * token and the current token, and it fails the current attempt with SessionIdError. The refresh
 * reply arrives in loginListener: on success it stores the new tokens and hands this same request
 * back to RequestManager. On other codes it shows a message or logs the user out. A network error
 * on the refresh request is passed to this request through errorListener.
 */
package com.zalvomex.leji.volley;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvomex.leji.AppData;
import com.zalvomex.leji.R;
import com.zalvomex.leji.model.NewLoginRequest;
import com.zalvomex.leji.personal.LoginActivity;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.LogUtils;
import com.zalvomex.leji.utils.OnlineUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import volley.AuthFailureError;
import volley.NetworkResponse;
import volley.ParseError;
import volley.Request;
import volley.Response;
import volley.VolleyError;
import volley.custom.SessionIdError;
import volley.toolbox.HttpHeaderParser;

public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private static final String TAG = "GsonRequest";
    private int mCurrentRetryCount = 0;
    private int mCurrentRetryCountLogin = 0;
    private int MAX_RETRIES = 1;

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson' s reflection
     * @param headers Map of request headers
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;

    }

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        // In the POST form, params go to the base request to make the body; params must be
        // non-null because its key set is logged below.
        super(Method.POST, url, errorListener, params);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;

        // only the keys are logged, the values may hold tokens
        LogUtils.d(TAG, "url = " + url + ", params = " + params.keySet().toString());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to the base request's headers; retry passes null, so the refresh
        // request uses the defaults.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String datastr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtils.d(TAG, "response json = " + datastr);

            T t = gson.fromJson(datastr, clazz);
            try {
                // getDeclaredField only sees fields declared on clazz itself, so a missing field,
                // a non-primitive type or a null parsed object throws here and is ignored; status
                // is only logged.
                Field field = clazz.getDeclaredField("status");

                field.setAccessible(true); // 抑制Java对其的检查
                int status = field.getInt(t);
                LogUtils.d(TAG, "status = " + status);
            } catch (Exception e) {
            }
            try {
                // The result field is read the same way; any failure here lets the parsed object
                // through as an ordinary success.
                Field field = clazz.getDeclaredField("result");

                field.setAccessible(true); // 抑制Java对其的检查
                int resultCode = field.getInt(t);
                LogUtils.d(TAG, "GSONREQUEST resultCode = " + resultCode);
                // 2008: token expired, refresh it and retry this request
                if (resultCode == 2008) {
                    retry();
                    // The refresh has been queued, but this attempt still ends as an error, so the
                    // caller receives SessionIdError rather than the parsed object.
                    return Response.error(new SessionIdError());
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "parseNetworkResponse.exception = " + e);
            }

            return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "response error UnsupportedEncodingException:  " + e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "response error JsonSyntaxException:  " + e);
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Both listeners of the refresh request are fields of this instance, which ties its outcome
     * back to the request that received 2008; it is queued with the application context.
     */
    public void retry() {
        LogUtils.d(TAG, "retry = ");
        String requestUrl = OnlineUtils.URL_OF_USE_REFRESH_TO_GET_TOKEN;
        Log.d("TAG", "url = " + requestUrl);
        Map<String, String> params = new HashMap<>();
        params.put(OnlineUtils.VAR_REFRESHTOKEN, ConstantUtils.getRefreshToken());
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<NewLoginRequest> request = new GsonRequest<>(requestUrl,
                NewLoginRequest.class, null, loginListener, errorListener, params);

        RequestManager.addRequest(request, AppData.getInstance());
    }

    private Response.Listener<NewLoginRequest> loginListener = new Response.Listener<NewLoginRequest>() {
        @Override
        public void onResponse(NewLoginRequest response) {
            if (response != null) {
                int result = response.result;
                switch (result) {
                    case 0:
                        // response.data must be present for result 0, and the new token pair is
                        // stored before this request is handed back for another attempt.
                        ConstantUtils.setToken(response.data.token);
                        ConstantUtils.setRefreshToken(response.data.refreshToken);
                        RequestManager.retryRequest(GsonRequest.this);
                        break;
                    case 1001:
                        Toast.makeText(AppData.getInstance(), R.string.error_1001_msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 2009:
                        Toast.makeText(AppData.getInstance(), R.string.error_outtiem_msg, Toast.LENGTH_SHORT).show();
                        // The application context has no task of its own, so the login screen is
                        // started with FLAG_ACTIVITY_NEW_TASK after the stored login is cleared.
                        ConstantUtils.exitLogin();
                        Intent intent = new Intent(AppData.getInstance(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppData.getInstance().startActivity(intent);
                        break;

                    default:
                        // Other codes change nothing, so the request stays failed with
                        // SessionIdError.
                        break;
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failure of the refresh request itself is reported as a failure of the original
            // request.
            GsonRequest.this.deliverError(error);
        }
    };
}
