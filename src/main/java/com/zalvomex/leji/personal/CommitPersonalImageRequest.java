/*
 * Uploads a local image file as a multipart/form-data POST with two parts: a token text field and
 * a file field named headImage. The reply is parsed into the given class with Gson. getBody joins
 * the token part, the file part header, the raw file bytes and the closing boundary in that order,
 * all built around one fixed boundary string that getBodyContentType also announces. The parsed
 * object reaches the listener through deliverResponse. Charset, JSON and argument errors become
 * ParseError results instead.
 */
package com.zalvomex.leji.personal;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvomex.leji.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

import volley.AuthFailureError;
import volley.NetworkResponse;
import volley.ParseError;
import volley.Request;
import volley.Response;
import volley.toolbox.HttpHeaderParser;

public class CommitPersonalImageRequest<T> extends Request<T>
{
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private static final String TAG = "GsonRequest";
    /**
     * Every part and the end marker use this value, and it must match the one in
     * getBodyContentType; the body must not contain it elsewhere.
     */
    private static final String BOUNDARY = "----WebKitFormBoundaryooknsNVGAEqLssSh";//数据分隔线
    private static final String KEY_TOKEN = "token";
    private static final String KEY_FILE = "headImage";
    private static final String NEW_LINE = "\r\n";
    private final String filePath;
    private final String token;
    private int MAX_RETRIES = 1;

    public CommitPersonalImageRequest(String url, String filePath, Class<T> clazz,
            Response.Listener<T> listener, Response.ErrorListener errorListener, String token)
    {
        super(Method.POST, url, errorListener, null);
        this.clazz = clazz;
        this.listener = listener;
        this.filePath = filePath;
        this.token = token;
    }

    /**
     * 构造form-data的MultiPart文件表单
     */
    @Override
    public byte[] getBody() throws AuthFailureError
    {

        // getBytes uses the platform default charset, so a non-ASCII token is encoded with that
        // charset.
        byte[] tokenByte = getTextData(KEY_TOKEN, token).getBytes();
        byte[] fileHeaderByte = getFileData().getBytes();
        // fileToBytes gives null for an unreadable file, and writing that null throws inside the
        // try below.
        byte[] fileByte = fileToBytes();
        byte[] endData = getEnd().getBytes();
        ByteArrayOutputStream bs = null;
        byte[] byteout = null;
        try
        {
            bs = new ByteArrayOutputStream();
            // Order matters: the file bytes must come after the header's blank line and before the
            // closing boundary.
            bs.write(tokenByte);
            bs.write(fileHeaderByte);
            bs.write(fileByte);
            bs.write(endData);
            byteout = bs.toByteArray();

        } catch (Exception e)
        {
            e.printStackTrace();
            // A file that could not be read fails the request instead of sending it without a body.
            throw new AuthFailureError(e.toString());
        } finally
        {
            try
            {
                if (bs != null)
                {
                    bs.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return byteout;
    }

    /**
     * 普通文本传输数据
     */
    private String getTextData(String key, String value)
    {
        StringBuffer data = new StringBuffer();
        // Each part is a boundary line, a Content-Disposition line, an empty line, then the value
        // and CRLF; key token with value abc gives --BOUNDARY, the header, a blank line, then abc.
        data.append("--").append(BOUNDARY).append(NEW_LINE);
        data.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(
                NEW_LINE);
        data.append(NEW_LINE);
        data.append(value).append(NEW_LINE);
        return data.toString();
    }

    /**
     * 文件传输数据
     */
    private String getFileData()
    {
        StringBuffer data = new StringBuffer();
        data.append("--").append(BOUNDARY).append(NEW_LINE);
        // The filename comes from getFileName whatever filePath holds, and the content type is a
        // generic byte stream.
        data.append("Content-Disposition: form-data; name=\"").append(KEY_FILE).append("\";").append(" filename=\"")
                .append(getFileName()).append("\"").append(NEW_LINE);
        data.append("Content-Type: application/octet-stream").append(NEW_LINE);
        data.append(NEW_LINE);
        return data.toString();
    }

    /**
     * 表单结束标志
     */
    private String getEnd()
    {
        StringBuffer data = new StringBuffer();
        // The leading CRLF ends the file bytes; the boundary with a trailing -- then closes the
        // form.
        data.append(NEW_LINE);
        data.append("--").append(BOUNDARY).append("--").append(NEW_LINE);
        data.append(NEW_LINE);
        return data.toString();
    }

    /**
     * 返回multipart表单的Content-Type
     */
    @Override
    public String getBodyContentType()
    {
        // Same boundary as the body, without the two leading dashes the body lines add.
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /**
     * 将文件转成byte流
     */
    private byte[] fileToBytes()
    {
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] bytes = null;
        try
        {
            File f = new File(filePath);
            in = new FileInputStream(f);
            out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks and copies n bytes each pass; a 10000-byte file takes
            // 4096, 4096 and 1808, then read returns -1.
            byte[] buffer = new byte[1024 * 4];
            int n = 0;
            while ((n = (in.read(buffer))) != -1)
            {

                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (Exception e)
        {
            // A read failure is only logged, and bytes stays null for getBody to handle.
            e.printStackTrace();
        } finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * 上传时使用的文件名
     */
    private String getFileName()
    {
        // Every upload uses the name test.jpg.
        return "test.jpg";
    }

    @Override
    protected void deliverResponse(T response)
    {
        // Receives the object that parseNetworkResponse built.
        listener.onResponse(response);
    }

    /**
     * 获取请求资源中服务器返回的数据,处理返回的数据编码问题.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        Response<T> result = null;
        try
        {
            // The charset comes from the response headers, and parseCharset falls back to a
            // default when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            LogUtils.d(TAG, "response json = " + jsonString);
            // Cache headers are parsed from the response so Volley can apply its cache rules to
            // the result.
            result = Response.success(gson.fromJson(jsonString, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "response error UnsupportedEncodingException:  " + e);
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e)
        {
            Log.e(TAG, "response error JsonSyntaxException:  " + e);
            result = Response.error(new ParseError(e));
        } catch (IllegalArgumentException e)
        {
            Log.e(TAG, "response error IllegalArgumentException:  " + e);
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
