/*
 * Sends a blocking HTTP GET or POST and returns the whole response body as a string, with each
 * line ended by a newline. Callers run it from a background task and treat an empty result as
 * failure. A request IOException or an unknown method leaves the stream null, so the read fails
 * and json keeps its empty start value.
 */
package com.cyvivo;

import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

//------------------- получение JSON данных -------------------------------------------------

class GetHttp {
    InputStream is = null;
    /**
     * Stays empty unless the body is read in full; that empty string is the failure signal callers
     * check.
     */
    String json = "";
    //method: "GET" or "POST"
    public String makeHttp(String url, String method,
                                     List<NameValuePair> params) {

        try {
            // check for request method
            if(method.equals("POST")){
                // request method is POST
                // defaultHttpClient
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                // params are sent as a URL-encoded form body; no timeouts are set on the POST
                // client.
                httpPost.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

            }else if(method.equals("GET")){
                // request method is GET
                BasicHttpParams httpp = new BasicHttpParams();
                // GET waits at most 15000 ms to connect and at most 15000 ms between received
                // data.
                HttpConnectionParams.setConnectionTimeout(httpp, 15000);
                HttpConnectionParams.setSoTimeout(httpp, 15000);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpp);

                HttpGet httpGet = new HttpGet(url);
                httpGet.setParams(httpp);

                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so each one is put back as "\n"; a one-line body "abc"
                // comes back as "abc\n", which is why callers that use the token cut off its last
                // character.
                sb.append(line).append("\n");
            }
            is.close();
            json = sb.toString();

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result "+ e.toString());
        }

        // return JSON String
        return json;
    }

}
