package com.cyvivo;

import cz.msebera.android.httpclient.NameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The news service's GET, a plain GET whose reply is a JSON object. Never returns null: any
 * failure gives an empty object.
 */
public class ServiceJSONParser {

    public ServiceJSONParser() {
    }

    /**
     * Same request as JSONParserLight.http; an empty result may also be a real {} reply.
     */
    public JSONObject serviceMakeHttp(String url) {
        return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<NameValuePair>());
    }
}
