package com.cyvivo;

import cz.msebera.android.httpclient.NameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The news service's GET. It runs without any UI, so it does not touch StartActivity.
 * Never returns null: any failure gives an empty object.
 */
public class ServiceJSONParser {

    public ServiceJSONParser() {
    }

    public JSONObject serviceMakeHttp(String url) {
        try {
            return new JSONObject(new GetHttp().makeHttp(url, "GET", new ArrayList<NameValuePair>()));
        } catch (Exception e) {
            System.out.println("ServiceJSONParser: " + e.toString());
            return new JSONObject();
        }
    }
}
