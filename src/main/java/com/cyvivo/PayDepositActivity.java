/*
 * Opens a payment page in a WebView. It builds a payment-creation URL on StartActivity.urlServer
 * from the selected payment gateway, the deposit amount, the device id and the stored token, then
 * loads it with JavaScript enabled. Followed links stay inside the view, and back steps through
 * the WebView history before closing the screen.
 */
package com.cyvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PayDepositActivity extends Activity {

    //WebView
    private WebView wvPD;

    // зачисление на счет PayGate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paydeposit);

        wvPD = (WebView) findViewById(R.id.wvPD);
        TextView tvErrorPD = (TextView) findViewById(R.id.tvErrorPD);
        TextView tvBackPD = (TextView) findViewById(R.id.tvBackPD);
        tvErrorPD.setVisibility(View.INVISIBLE);
        wvPD.getSettings().setJavaScriptEnabled(true);
        wvPD.setWebViewClient(new MyWebViewClient());


        // Copies all of the token except its last character, so abcd becomes abc; an empty token
        // gives a negative array size and throws.
        char[] tokenChars = new char[StartActivity.token.length() - 1];
        StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);

        String uriZachislenie = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/payment/create/?paygate_id=" + StartActivity.clubsPaySort.get(StartActivity.chClubSort) + "&amount=" + StartActivity.curAddDeposit + "&imei=" + StartActivity.ac.imei + "&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
        // токен в лог не пишем
        StartActivity.pr("PayDeposit: " + uriZachislenie.replace(String.valueOf(tokenChars), "***"));

        wvPD.loadUrl(uriZachislenie);

        tvBackPD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // переход назад
        if (!wvPD.canGoBack()) {
            finish();
            overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
        } else {
            wvPD.goBack();
        }
    }
}
