package com.talverel.akilliokul360.base;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

// JSON HANDLER WHOSE FAILURES ALL REACH onFailure(..., String, Throwable)
/**
 * loopj hands a failure without a text body (no network, no reply, a JSON error body) to
 * onFailure(..., JSONObject), which JsonHttpResponseHandler only logs. Here it goes on to the
 * text-body failure callback, with the JSON body as text ("null" when there is none), so one
 * callback handles every failure.
 */
public class JvrResponseHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
    }
}
