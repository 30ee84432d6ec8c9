/*
 * A Volley JSON request like JsonObjectRequest, except that every send takes its headers from
 * AppUtils.generarToken for the given context.
 */
package com.valnovia.valnovia.Activity;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valnovia.valnovia.Utilidades.AppUtils;

import java.util.Map;

import org.json.JSONObject;

public final class TokenRequest extends JsonObjectRequest {
    private Context context;

    public TokenRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Context context) {
        super(method, url,
                jsonRequest,
                listener,
                errorListener);
        this.context = context;

    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> data = AppUtils.generarToken(context);
        return data;
    }
}
