/*
 * Shows up to four balances taken from StartActivity.balNAME and balSUM at indexes 0 to 3. A line
 * whose value is zero is hidden. OK fetches the payment list through GetPaymentList. That task
 * empties and refills the shared pay* and fil* lists on StartActivity.ac, shows the shared
 * pbBalance spinner while it runs, and opens PayActivity if any payment names were read. On
 * resume, a set ac.backMenu flag closes the screen.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends Activity {
    TextView balOk, balCancel, balDeposit, balBonus, balContract, balSertificate;
    TextView tvDeposit, tvBonus, tvContract, tvSertificate;
    LinearLayout lin1, lin2, lin3, lin4;
    /**
     * These parsed values only decide which lines are visible; the text shown comes straight from
     * the balSUM strings.
     */
    float depositSum,bonusSum,contractSum,certificateSum;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance);
        // The spinner is stored on the shared ac object so that GetPaymentList can toggle it. It
        // stays hidden until a request starts.
        StartActivity.ac.pbBalance = (ProgressBar) findViewById(R.id.pbBalance);
        StartActivity.ac.pbBalance.setVisibility(View.INVISIBLE);
        balCancel = (TextView)findViewById(R.id.balCancel);
        balCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });
        balOk = (TextView)findViewById(R.id.balOk);
        balOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // The token loses its last character, the same way as for the balance URL. The
                // result goes into the payments URL built from urlPayments.
                char[] tokenChars = new char[StartActivity.token.length()-1];
                StartActivity.token.getChars(0, StartActivity.token.length()-1, tokenChars, 0);
                String url = StartActivity.urlServer + StartActivity.numClub + StartActivity.urlPayments + StartActivity.numClub + "=" + "".concat(String.valueOf(tokenChars) + "&imei=" + StartActivity.ac.imei);
                StartActivity.pr("Payment: " + url);
                new GetPaymentList(getApplicationContext()).execute(url);
            }
        });
        lin1 = (LinearLayout)findViewById(R.id.line1);
        lin2 = (LinearLayout)findViewById(R.id.line2);
        lin3 = (LinearLayout)findViewById(R.id.line3);
        lin4 = (LinearLayout)findViewById(R.id.line4);
        tvDeposit = (TextView)findViewById(R.id.tvDeposit);
        tvBonus = (TextView)findViewById(R.id.tvBonus);
        tvContract = (TextView)findViewById(R.id.tvContract);
        tvSertificate = (TextView)findViewById(R.id.tvSertificate);
        balDeposit = (TextView)findViewById(R.id.balDeposit);
        balBonus = (TextView)findViewById(R.id.balBonus);
        balContract = (TextView)findViewById(R.id.balContract);
        balSertificate = (TextView)findViewById(R.id.balSertificate);
        try {
            depositSum = Float.valueOf(StartActivity.balSUM.get(0));
            bonusSum = Float.valueOf(StartActivity.balSUM.get(1));
            contractSum = Float.valueOf(StartActivity.balSUM.get(2));
            certificateSum = Float.valueOf(StartActivity.balSUM.get(3));
        }
        catch (NumberFormatException e) {
            System.err.println("Неверный формат строки!");
        }
        showValue(tvDeposit,balDeposit,depositSum,0, lin1);
        showValue(tvBonus,balBonus,bonusSum,1, lin2);
        showValue(tvContract,balContract,contractSum,2, lin3);
        showValue(tvSertificate,balSertificate,certificateSum,3, lin4);
        // timerIcon is cancelled and cleared; it is already null when the screen is created again.
        if (StartActivity.timerIcon != null) { StartActivity.timerIcon.cancel();StartActivity.timerIcon=null; }
        StartActivity.ac.enablePressMenu(this);
    }

    // Zero balances are hidden, except the deposit line
    void showValue(TextView nameView,TextView sumView, float dep, int num, LinearLayout lin) {
        if ((dep==0)&&(num!=0)) {
            lin.setVisibility(View.GONE);
        }
        else {
            lin.setVisibility(View.VISIBLE);
            nameView.setText(StartActivity.balNAME.get(num) + ":");
            sumView.setText(StartActivity.balSUM.get(num));
        }
    }

    /**
     * Runs the payments request off the main thread, then parses the JSON into the shared parallel
     * lists on StartActivity.ac.
     */
    public class GetPaymentList extends AsyncTask<String, Void, JSONObject> {
        Context context;
        GetPaymentList(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StartActivity.ac.pbBalance.setVisibility(View.VISIBLE);
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            return loadFree(params[0]);
        }

        /**
         * The request is a GET through JSONParser with an empty parameter list; everything needed
         * is already in the URL.
         */
        public JSONObject loadFree(String url) {
            // getting JSON string from URL
            return new JSONParser().makeHttpRequest(url, "GET", new ArrayList<>());
        }
        @Override
        protected void onPostExecute(final JSONObject json) {
            super.onPostExecute(json);
            StartActivity.pr("GetPaymentList: " + json.toString());

            // All eleven lists are cleared before parsing. An error response or an immediate parse
            // failure therefore leaves payNAME empty, and PayActivity is not opened.
            StartActivity.ac.payID.clear();
            StartActivity.ac.payDATE.clear();
            StartActivity.ac.payNAME.clear();
            StartActivity.ac.payCOST.clear();
            StartActivity.ac.payFILNUM.clear();
            StartActivity.ac.payFILID.clear();
            StartActivity.ac.payFILVAL.clear();

            StartActivity.ac.filID.clear();
            StartActivity.ac.filNAME.clear();
            StartActivity.ac.filNUM.clear();
            StartActivity.ac.filDESC.clear();

            // Any response whose text contains "return" is treated as a server message, not a
            // payment list. Only a toast is shown.
            if (json.toString().contains("return")) {
                Toast.makeText(context,"Функция не реализована",Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    // The expected shape is
                    // {"leo":[{"data":[payments],"filters":[{id:{"name":..,"data":[{key:desc},..]}},..]}]};
                    // only the first element of "leo" is read.
                    StartActivity.ac.fullpayments = json.getJSONArray("leo");
                    StartActivity.ac.fullpayment = StartActivity.ac.fullpayments.getJSONObject(0);
                    StartActivity.ac.payments = StartActivity.ac.fullpayment.getJSONArray("data");
                    StartActivity.ac.fullfilters = StartActivity.ac.fullpayment.getJSONArray("filters");
                    StartActivity.ac.numFilters = StartActivity.ac.fullfilters.length();
                    for (int j=0;j<StartActivity.ac.numFilters;j++){
                        StartActivity.ac.fullfilter = StartActivity.ac.fullfilters.getJSONObject(j);
                        // Each filter object is read through its first key only, which serves as
                        // the filter id.
                        StartActivity.ac.filter = StartActivity.ac.fullfilter.getJSONObject(StartActivity.ac.fullfilter.names().get(0).toString());
                        // Each data entry adds one row to the flat parallel lists filID, filNAME,
                        // filNUM and filDESC. Example:
                        // {"f1":{"name":"Type","data":[{"1":"Cash"},{"2":"Card"}]}} gives filID
                        // [f1,f1], filNAME [Type,Type], filNUM [1,2] and filDESC [Cash,Card].
                        for (int p=0;p<StartActivity.ac.filter.getJSONArray("data").length();p++) {
                            String key = StartActivity.ac.filter.getJSONArray("data").getJSONObject(p).names().get(0).toString();

                            StartActivity.ac.filID.add(StartActivity.ac.fullfilter.names().get(0).toString());
                            StartActivity.ac.filNAME.add(StartActivity.ac.filter.getString("name"));
                            StartActivity.ac.filNUM.add(key);
                            StartActivity.ac.filDESC.add(StartActivity.ac.filter.getJSONArray("data").getJSONObject(p).get(key).toString());
                        }
                    }
                    for (int i =0; i< StartActivity.ac.filID.size(); i++) {
                        StartActivity.pr(i+ "> " + StartActivity.ac.filID.get(i) + " " + StartActivity.ac.filNAME.get(i) + " " + StartActivity.ac.filNUM.get(i) + " " + StartActivity.ac.filDESC.get(i));
                    }

                    for (int i = 0; i < StartActivity.ac.payments.length(); i++) {
                        StartActivity.ac.payment = StartActivity.ac.payments.getJSONObject(i);
                        StartActivity.ac.payID.add(i,StartActivity.ac.payment.getString("op_id"));
                        // Only the first 19 characters of op_date are kept.
                        StartActivity.ac.payDATE.add(i,StartActivity.ac.payment.getString("op_date").substring(0,19));
                        StartActivity.ac.payNAME.add(i,StartActivity.ac.payment.getString("op_name"));
                        StartActivity.ac.payCOST.add(i,StartActivity.ac.payment.getString("op_cost"));
                        StartActivity.pr("i:" + i + " " + StartActivity.ac.payID.get(i) + " " + StartActivity.ac.payDATE.get(i) + " " + StartActivity.ac.payNAME.get(i) + " " + StartActivity.ac.payCOST.get(i));

                        // Each payment adds numFilters rows, matched by position and not by filter
                        // id. Example: 2 payments and 3 filters give 6 rows, with payFILNUM
                        // [0,0,0,1,1,1] and payFILID filter_1 to filter_3 repeated for each
                        // payment.
                        for (int j=0;j<StartActivity.ac.numFilters;j++) {
                            StartActivity.ac.payFILNUM.add(i);
                            StartActivity.ac.payFILID.add("filter_" + (j + 1));
                            StartActivity.ac.payFILVAL.add(StartActivity.ac.payment.getString("filter_" + (j + 1)));
                        }
                    }

                    for (int i =0; i< StartActivity.ac.payFILNUM.size(); i++) {
                        StartActivity.pr(i+ ">> " + StartActivity.ac.payFILNUM.get(i) + " " + StartActivity.ac.payFILID.get(i) + " " + StartActivity.ac.payFILVAL.get(i));
                    }
                }
                catch ( JSONException ex) {
                    // A failure partway through the payments keeps the rows already added. If
                    // payNAME is non-empty, PayActivity still opens below.
                    Toast.makeText(BalanceActivity.this,"Список платежей пуст",Toast.LENGTH_SHORT).show();
                  ex.printStackTrace();
                }
            }
            StartActivity.ac.pbBalance.setVisibility(View.INVISIBLE);
            // PayActivity opens only when at least one payment name was read.
            if (StartActivity.ac.payNAME.size()!=0) {
                startActivity(new Intent(getApplicationContext(), PayActivity.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before closing, so one setting of it closes this screen once.
        if (StartActivity.ac.backMenu) {
            StartActivity.ac.backMenu = false;
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright,R.anim.moverightoff);
    }
}
