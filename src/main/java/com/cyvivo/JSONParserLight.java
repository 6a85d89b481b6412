package com.cyvivo;

import cz.msebera.android.httpclient.NameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A plain GET whose reply is a JSON object. Never returns null: any failure gives an empty object.
 */
public class JSONParserLight {

    public JSONParserLight() {
    }

    /**
     * An empty result cannot be told apart from a server reply of {}.
     */
    public JSONObject http(String url) {
        return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<NameValuePair>());
    }
}
