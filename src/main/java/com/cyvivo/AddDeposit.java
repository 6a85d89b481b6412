/*
 * Screen for entering an amount to add to the deposit balance. On create it clears the shared
 * StartActivity.curAddDeposit, shows the current deposit from balSUM index 0 and attaches
 * TWatcherDeposit to the amount field. OK moves on to PayDepositActivity only when curAddDeposit
 * is not empty. Each resume builds the balance URL and runs GetBalanceInfo with the sum view.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class AddDeposit extends Activity {
    TextView tvSumDepoAD, tvOkAD, tvCancelAD;
    EditText etAD;
    String desc,code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adddeposit);
        // Clearing this on every create means an amount left from an earlier visit cannot let OK
        // continue; a new amount must be entered first.
        StartActivity.curAddDeposit="";
        tvSumDepoAD = (TextView) findViewById(R.id.tvSumDepoAD);
        tvSumDepoAD.setText("Депозит: " + StartActivity.balSUM.get(0));
        etAD = (EditText) findViewById(R.id.etAD);
        etAD.addTextChangedListener(new TWatcherDeposit(this,etAD));
        tvCancelAD = (TextView) findViewById(R.id.tvCancelAD);
        tvOkAD = (TextView)findViewById(R.id.tvOkAD);
        tvOkAD.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // An empty curAddDeposit shows a centred short message and stays on this screen.
                if (StartActivity.curAddDeposit.length() !=0) {
                    startActivity(new Intent(getApplicationContext(), PayDepositActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                } else {
                   StartActivity.ac.showMessage(getApplicationContext(), "Сумма не введена!", Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        });
        // timerIcon is cancelled and set to null here; a second create (e.g. after a rotation)
        // finds it already null.
        if (StartActivity.timerIcon != null) {
            StartActivity.timerIcon.cancel();
            StartActivity.timerIcon=null;
        }
    }

    public void onClickCancelAD(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StartActivity.pr("AddDeposit - onResume");
        // token without its last character
        char[] tokenChars ;
        // The trimmed token has one character fewer than the original; for example, a token "abcd"
        // becomes "abcd" without its final "d", that is "abc".
        tokenChars = new char[StartActivity.token.length()-1];
        StartActivity.token.getChars(0, StartActivity.token.length()-1, tokenChars, 0);
        // The URL is urlServer, numClub, urlBalance, numClub, "=", the trimmed token, then
        // "&imei=" and the device imei.
        String url = StartActivity.urlServer + StartActivity.numClub + StartActivity.urlBalance + StartActivity.numClub + "=" + "".concat(String.valueOf(tokenChars) + "&imei=" + StartActivity.ac.imei);
        StartActivity.pr("Balance: " + url);
        // This runs in onResume, not onCreate, so the balance is fetched again each time the
        // screen comes back into view.
        new GetBalanceInfo(this, tvSumDepoAD).execute(url);
    }

    public void onBackPressed() {
        finish();
        // The rightward animation is the reverse of the leftward one used when moving forward to
        // the payment screen.
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }

 }
