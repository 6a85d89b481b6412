package com.cyvivo;

import cz.msebera.android.httpclient.NameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.List;

/**
 * Reads a JSON reply through GetHttp. Never returns null: any failure gives an empty object.
 */
public class JSONParser {

    public JSONParser() {
    }

    // The reply is handed over under "leo": an array as {"leo":[...]}, an object that already
    // has "leo" as it is, any other object as {"leo":[object]}.
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            Object body = new JSONTokener(new GetHttp().makeHttp(url, method, params)).nextValue();
            if (body instanceof JSONArray) {
                return new JSONObject().put("leo", body);
            }
            // A reply that is a string, a number or JSON null fails this cast and ends in the
            // catch, like an empty or broken reply.
            JSONObject obj = (JSONObject) body;
            if (obj.has("leo")) {
                return obj;
            }
            return new JSONObject().put("leo", new JSONArray().put(obj));
        } catch (Exception e) {
            StartActivity.pr("JSONParser: " + e.toString());
            return new JSONObject();
        }
    }

    // The reply object as it is.
    public JSONObject makeHttpRequestFree(String url, String method, List<NameValuePair> params) {
        try {
            // A reply whose top level is an array is also turned into the empty object here.
            return new JSONObject(new GetHttp().makeHttp(url, method, params));
        } catch (Exception e) {
            StartActivity.pr("JSONParser: " + e.toString());
            return new JSONObject();
        }
    }
}
