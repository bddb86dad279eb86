/*
 * Uploads one image file as a multipart/form-data POST and maps the JSON reply onto the caller's
 * class. getBody joins four pieces in a fixed order: the session field, the file part header, the
 * raw file bytes read by fileToBytes, and the closing delimiter. getBodyContentType announces the
 * same boundary string that separates those pieces. parseNetworkResponse turns the reply into an
 * object, and deliverResponse passes that object to the listener.
 */
package com.zalvomex.leji.volley;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvomex.leji.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

import volley.AuthFailureError;
import volley.DefaultRetryPolicy;
import volley.NetworkResponse;
import volley.ParseError;
import volley.Request;
import volley.Response;
import volley.toolbox.HttpHeaderParser;

public class CommitPersonalImageRequest<T> extends Request<T> {

	private static final String TAG = "PostFileRequest";
	/** 设置超时5s*/
	private static final int IMAGE_TIMEOUT_MS = 5 * 1000;
    /** 回车换行*/
    private static final String NEW_LINE = "\r\n";
    /** 边界*/
    private static final String BOUNDARY = "----WebKitFormBoundaryooknsNVGAEqLssSh";
    /** 表单键*/
    private static final String KEY_SESSION = "sessionId";
    private static final String KEY_FILE = "headImage";

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final String filePath;
    private final String sessionId;
	
	
    public CommitPersonalImageRequest(String url,  String sessionId, String filePath, Class<T> clazz, Response.Listener<T> listener,  Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener, null);

        // Each attempt waits up to 5 s, with at most 3 further attempts and a backoff multiplier
        // of 1.0.
        setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, 3, 1.0f));
        this.clazz = clazz;
        this.listener = listener;
        this.filePath = filePath;
        this.sessionId = sessionId;
    }
    
    @Override
    public byte[] getBody() throws AuthFailureError {
    	byte[] resultByte = null;
    	byte[] _text = getTextData().getBytes();
    	byte[] _file_s = getFileData().getBytes();
    	byte[] fileData = fileToBytes();
    	byte[] _end = getEnd().getBytes();
    	// If the file cannot be read, fileToBytes yields null, no body is built and null is
    	// returned.
    	if (fileData != null) {
    		ByteArrayOutputStream outPutByte = null;
    		try {
    			outPutByte = new ByteArrayOutputStream();    			
    			outPutByte.write(_text);
    			outPutByte.write(_file_s);
    			outPutByte.write(fileData);
    			outPutByte.write(_end);
    			resultByte = outPutByte.toByteArray();
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (outPutByte != null) {
    				try {
    					outPutByte.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
    			}
    		}
    	}
    	return resultByte;
	}

	private String getTextData() {
		StringBuffer sb = new StringBuffer();
		// Each delimiter in the body is two hyphens plus BOUNDARY, while the Content-Type header
		// carries BOUNDARY alone, so both must use this same constant.
		sb.append("--").append(BOUNDARY).append(NEW_LINE);
		sb.append("Content-Disposition: form-data; name=\"").append(KEY_SESSION).append("\"").append(NEW_LINE);
		sb.append(NEW_LINE);
		sb.append(sessionId).append(NEW_LINE);
		return sb.toString();
	}
	
	private String getFileData() {
		StringBuffer sb = new StringBuffer();
		sb.append("--").append(BOUNDARY).append(NEW_LINE);
		sb.append("Content-Disposition: form-data; name=\"").append(KEY_FILE).append("\"; ")
				.append("filename=\"").append(getFileName()).append("\"").append(NEW_LINE);
		sb.append("Content-Type: application/octet-stream").append(NEW_LINE);
		// The blank line ends the part headers and the raw bytes follow directly, so getEnd
		// supplies the CRLF that closes the file content.
		sb.append(NEW_LINE);
		return sb.toString();
	}
	
	private String getEnd() {
		StringBuffer sb = new StringBuffer();
		sb.append(NEW_LINE);
		// The two hyphens after BOUNDARY mark this as the final delimiter.
		sb.append("--").append(BOUNDARY).append("--").append(NEW_LINE);
		sb.append(NEW_LINE);
		return sb.toString();
	}
	
	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary="+BOUNDARY;
	}
	
	/** 
     * 文件转字节数组
     */
	private byte[] fileToBytes() {
		// Reads the whole file into memory in 1024-byte chunks; any failure, such as a missing
		// path, is logged and leaves the result null, and both streams are closed in finally.
		byte[] resultByte = null;
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			fis = new FileInputStream(new File(filePath));
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024]; 
			int len;
			while ((len = fis.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			resultByte = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return resultByte;
	}
    
	
	private String getFileName() {
		// The name sent is always head.png, whatever filePath points to, while the part's
		// Content-Type stays application/octet-stream.
		return "head.png";
	}

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
        	// The reply is decoded with the charset named in its headers; a bad charset or
        	// malformed JSON is returned as a ParseError instead of a success.
        	String datastr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        	LogUtils.d(TAG, "response = "+datastr);
            return Response.success(gson.fromJson(datastr, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	Log.e(TAG, "response error UnsupportedEncodingException:  " + e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
        	Log.e(TAG, "response error JsonSyntaxException:  " + e);
            return Response.error(new ParseError(e));
        }
    }

}
