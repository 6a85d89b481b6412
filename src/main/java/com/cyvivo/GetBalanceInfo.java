/*
 * Fetches the account balance off the main thread and shows it on screen. onPreExecute marks the
 * balance as not loaded and shows the shared progress bar. doInBackground passes the URL to
 * JSONParser.makeHttpRequestFree with method "GET". onPostExecute refills the shared balCODE,
 * balNAME and balSUM lists from the "balance" array and writes the deposit to two text views.
 * loadBalanceInfo ends true only when at least one entry was stored, and the progress bar is
 * hidden on every path that reaches the end.
 */
package com.cyvivo;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static com.cyvivo.StartActivity.*;

//---------------- LOAD BALANCE ------------------------------
public class GetBalanceInfo extends AsyncTask<String, Void, JSONObject> {

    Context context;
    TextView depositText;

    public GetBalanceInfo(Context c, TextView d) {
        context = c;
        depositText = d;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Reset before the request, so code reading the shared loadBalanceInfo flag sees false
        // while the task runs.
        loadBalanceInfo = false;
        ac.pbAbonMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected JSONObject doInBackground(String... str) {
        // Only the first URL passed to execute is used.
        return loadFree(str[0]);
    }

    public JSONObject loadFree(String url) {
        return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        pr("GetBalanceInfo - баланс: "+json);
        // Any response whose text lacks "balance" is treated as unsupported and goes to the else
        // branch.
        if(json.toString().contains("balance")){
            // The three lists are parallel: index i in each holds the code, name and sum of the
            // same entry.
            balCODE.clear(); balNAME.clear(); balSUM.clear();
            try {
                balances = json.getJSONArray("balance");
                for (int i = 0; i < balances.length(); i++) {
                    balance = balances.getJSONObject(i);
                    String code, name,sum;
                    // All three fields are read before anything is added, so a missing field stops
                    // the loop with the lists still equal in length, holding only the entries
                    // before it.
                    try { code = balance.getString("bal_code"); name = balance.getString("bal_name"); sum = balance.getString("bal_sum");
                    } catch (NumberFormatException | JSONException ee) { break; }
                    balCODE.add(i,code);
                    balNAME.add(i,name);
                    balSUM.add(i,sum);
                    pr("Abon2 1: "+balCODE.get(i)+" 2: "+balNAME.get(i)+" 3: "+balSUM.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the first balance entry is shown. If the array is empty or the first entry
            // lacked a field, nothing is shown and loadBalanceInfo stays false.
            if (balSUM.size() != 0) {
                depositText.setText(MessageFormat.format("Депозит: {0}", balSUM.get(0)));
                AbonActivity.tvDepositAM.setText(String.format("Депозит: %s",balSUM.get(0)));
                loadBalanceInfo = true;
            }
        }else{
            loadBalanceInfo = false;
            ac.showMessage(context,"ЛИЧНЫЙ КАБИНЕТ\n\nВРЕМЕННО\n\n НЕ ПОДДЕРЖИВАЕТСЯ!",Toast.LENGTH_SHORT,Gravity.CENTER);
        }
        ac.pbAbonMenu.setVisibility(View.INVISIBLE);
    }

}
