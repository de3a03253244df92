/*
 * Sends HTTP requests through one shared asynchronous client and builds request tokens. post and
 * get resolve a relative path against base_url, while download uses the given URL as it is.
 * Results arrive only through the handlers passed in. make_token hashes a string joined with a
 * fixed secret into lowercase hex MD5.
 */
package com.talverel.akilliokul360.base;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// CLASS FOR INTERNET ACCESS
public class JvrInternet {

    // CONSTANTS
    protected static final String secret = "YOUR_TOKEN_SECRET";

    public String base_url;

    public JvrInternet(String base_url) {

        // Adds a trailing slash when one is missing, so a base of "api" plus path "login" becomes
        // "api/login". An empty or null argument leaves the field null.
        if (!TextUtils.isEmpty(base_url)) {
            char last_char = base_url.charAt(base_url.length() - 1);

            if (last_char != '/') {
                this.base_url = base_url + "/";
            } else {
                this.base_url = base_url;
            }
        }
    }

    /**
     * One client is shared by every request made through this instance.
     */
    private AsyncHttpClient myClient = new AsyncHttpClient();

    private String get_full_address(String requestAddress) {
        return base_url + requestAddress;
    }

    public void post(String api_url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        myClient.post(get_full_address(api_url), params, responseHandler);
    }

    public void get(String api_url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        myClient.get(get_full_address(api_url), params, responseHandler);
    }

    public void download(String file_url, FileAsyncHttpResponseHandler responseHandler) {
        myClient.get(file_url, responseHandler);
    }

    public String make_token(String str) {
        return do_md5(str + secret);
    }

    public String do_md5(String text) {
        String s = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the last
                // two. For example, byte 0x0A gives "10a" and then "0a", so the 16-byte digest
                // becomes a 32-character string.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }

            s = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // returns null when MD5 is unavailable
        }

        return s;
    }
}
