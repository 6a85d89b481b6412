/*
 * Shows a list of services from the shared sesData list, lets the user tick one row, and buys it
 * from the club deposit after a confirmation dialog. On start it runs GetBalance to fetch and
 * display the deposit. BuyES sends the purchase and, when the server answers code "0", redraws the
 * list and runs GetBalance again. Both tasks show the pbSES progress bar while working. All
 * request state (server address, club number, token, device IMEI, current item level) comes from
 * statics imported from StartActivity.
 */
package com.cyvivo;

import static com.cyvivo.StartActivity.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopEventServicesActivity extends Activity implements AdapterView.OnItemClickListener
{
    public ProgressBar pbSES;
    TextView sesBack, sesClose, sesOK, depoSES;
    String desc, code;
    /**
     * Index of the row chosen when OK is pressed, or -1 when none is ticked; the confirm dialog's
     * listener reads it later, so it must still hold the choice when the purchase URL is built.
     */
    int numStr = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shopevent_services);

        depoSES = (TextView) this.findViewById(R.id.depoSES);

        sesBack = (TextView) this.findViewById(R.id.sesBack);
        sesBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sesClose = (TextView) this.findViewById(R.id.sesClose);        
        sesClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
                // Unlike the back arrow, close also raises the shared closeFlag.
                closeFlag = true;
            }
        });	

        sesOK = (TextView) this.findViewById(R.id.sesOK);        
        sesOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                numStr = -1;
                
                // Takes the first ticked row; onItemClick clears every other tick, so after a tap
                // this is the tapped row.
                if (sesData.size() != 0)
                    for (int i = 0; i < sesData.size(); i++)
                        if (sesData.get(i).check)
                        {
                            numStr = i;
                            break;
                        }
                
                if (numStr == -1)
                    Toast.makeText(getApplicationContext(), "Вы не выбрали услугу!", Toast.LENGTH_SHORT).show();
                else {
                    AlertDialog.Builder adb = new AlertDialog.Builder(ShopEventServicesActivity.this);
                    adb.setTitle("ПОДТВЕРЖДЕНИЕ\nПОКУПКИ УСЛУГИ");
                    adb.setMessage("\nУслуга:\n" + sesData.get(numStr).name +
                                          "\n\nЦена:\n" + sesData.get(numStr).price + " рублей.");
                    adb.setCancelable(true);

                    adb.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            // Copies every character of token except the last, so a 5-character
                            // token sends its first 4; token must hold at least one character or
                            // the array size goes negative. The club number doubles as the query
                            // parameter name for the token, and i_id is taken from the ssCurData
                            // entry at the current level.
                            char[] tokenChars = new char[token.length() - 1];
                            token.getChars(0, token.length() - 1, tokenChars, 0);
                            String url = urlServer + numClub + "/api/mobile/buy/from_deposit/?" + numClub + "=" + (String.valueOf(tokenChars)) +
                                                    "&ware_code=" + sesData.get(numStr).id +
                                                    "&i_id=" + ssCurData.get(ssLevel[ssCurLevel]).i_id + 
                                                    "&imei=" + ac.imei;
                            // токен в лог не выводим
                            pr("Buy From Deposit: " + urlServer + numClub + "/api/mobile/buy/from_deposit/");
                            // The request runs off the UI thread; the dialog closes at once and
                            // the reply is handled in BuyES.onPostExecute.
                            new BuyES(getApplicationContext()).execute(url);
                            arg0.dismiss();
                        }});

                    AlertDialog ad = adb.create();
                    ad.show();
                }
            }
        });
       
        // The adapter reads the sesData list itself, so ticks set in onItemClick show after
        // notifyDataSetChanged without rebuilding the adapter.
        sesAdapter = new ShopEventServicesListAdapter(this, R.layout.event_services_item_row, sesData);
        
        sesLV = (ListView) findViewById(R.id.sesLV);
        sesLV.setAdapter(sesAdapter);
        sesLV.setOnItemClickListener(this);
        
        ColorDrawable sage = new ColorDrawable(Color.GRAY);
        sesLV.setDivider(sage);
        sesLV.setDividerHeight(2);
        sesLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        pbSES = (ProgressBar)findViewById(R.id.pbSES);

        // Same trimming of the last token character as in the purchase URL; the balance is loaded
        // once here and again after each successful purchase.
        char[] tokenChars = new char[token.length() - 1];
        token.getChars(0, token.length() - 1, tokenChars, 0);	
        String url = urlServer + numClub +	urlBalance + numClub + "=" + (String.valueOf(tokenChars)) + "&imei=" + ac.imei;
        // токен в лог не выводим
        pr("getBalance: " + urlServer + numClub + urlBalance);
        new GetBalance(getApplicationContext()).execute(url);
    }

    /**
     * Loads the deposit balances in the background, writes them into the shared balCODE, balNAME
     * and balSUM lists, and shows the first sum in depoSES.
     */
    class GetBalance extends AsyncTask<String, Void, JSONObject>
    {
        Context context;

        public GetBalance(Context context) {
            this.context = context;
        }
		
        @Override
		protected void onPreExecute() { 
			super.onPreExecute();
			pbSES.setVisibility(View.VISIBLE);
		}

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }
        
        public JSONObject loadFree(String query) {
            return new JSONParser().makeHttpRequestFree(query, "GET", new ArrayList<>());
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(final JSONObject json) {
            String bal_code;
            String bal_name;
            String bal_sum;

            super.onPostExecute(json);
            // A substring test on the whole JSON text: a reply mentioning "balance" anywhere goes
            // to parsing, otherwise the deposit is reported as unsupported.
            if (!json.toString().contains("balance"))
            {
                depoSES.setText("Депозит не поддерживается");
                ac.showMessage(getApplicationContext(), "ЛИЧНЫЙ КАБИНЕТ\n\n" +
                                                                         	"ВРЕМЕННО\n\n" +
                                                                         	" НЕ ПОДДЕРЖИВАЕТСЯ!", Toast.LENGTH_SHORT, Gravity.CENTER);
            }    
            else {
                // Cleared first so a refresh after a purchase does not append to old values;
                // add(i, ...) then fills positions 0, 1, 2 in order.
                balCODE.clear();
                balNAME.clear();
                balSUM.clear();
                try {
    				balances = json.getJSONArray("balance");
					for(int i = 0; i < balances.length(); i++)
					{
    				balance = balances.getJSONObject(i);
					    try {
                			bal_code = balance.getString("bal_code");
							bal_name = balance.getString("bal_name");
    				        bal_sum = balance.getString("bal_sum");

    				        balCODE.add(i, bal_code);
    				        balNAME.add(i, bal_name);
							balSUM.add(i, bal_sum);
						} catch(NumberFormatException | JSONException e) {
							// A malformed entry stops the loop but keeps the entries already read,
							// so a bad third entry leaves two balances.
							break;
						}
					}
				} catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty or unreadable array leaves balSUM empty: no deposit to show.
                depoSES.setText(balSUM.isEmpty() ? "Депозит не поддерживается" : "Депозит: " + balSUM.get(0));
            }
            // Hidden on both branches, which also ends the spinner that BuyES leaves visible after
            // a successful purchase.
            pbSES.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Sends the purchase URL and reports the server's answer, read from the first object of its
     * "return" array.
     */
    class BuyES extends AsyncTask<String, Void, JSONObject>
    {
        Context context;
        String desc, code;		

        public BuyES(Context context) {
            this.context = context;
        }
		
        @Override
		protected void onPreExecute() { 
			pbSES.setVisibility(View.VISIBLE);
           	super.onPreExecute(); 
		}

        @Override
        protected JSONObject doInBackground(String... args) {
            return new JSONParserLight().http(args[0]);
         }

        @Override
        protected void onPostExecute(final JSONObject json)
        {
            char[] tokenChars;
            String url;

            try
            {
    			pr(json.toString());
                // проверяем, что массив return не пустой
    			if (json.getJSONArray("return").length() != 0)
                { 
                    desc = json.getJSONArray("return").getJSONObject(0).getString("desc");
                    code = json.getJSONArray("return").getJSONObject(0).getString("code");
                    // Code "0" counts as success: the list is redrawn and the balance fetched
                    // again, and that GetBalance hides the progress bar; any other code hides it
                    // here. Either way the server's desc text is shown.
                    if (code.equals("0"))
    				{
    				    sesAdapter.notifyDataSetChanged();
                        tokenChars = new char[token.length() - 1];
                        token.getChars(0, token.length() - 1, tokenChars, 0);
                        
                        url = urlServer + numClub + urlBalance + numClub + "=" + (String.valueOf(tokenChars)) + "&imei=" + ac.imei;
    				    pr("getBalance: " + urlServer + numClub + urlBalance);
                        new GetBalance(getApplicationContext()).execute(url);
                    }
    				else
                        pbSES.setVisibility(View.INVISIBLE);
    				Toast.makeText(context, desc, Toast.LENGTH_LONG).show();
    			} 
                else
    				pr("Непредвиденная ошибка чтения JSON");
            } 
            catch (Exception e)
            {
                // Any failure while reading the reply, such as a missing "return" array or key,
                // ends here.
                Toast.makeText(context, "CRAFT\nОшибка при покупке сервиса", Toast.LENGTH_LONG).show();
            } 
        }
    }

    /**
     * Makes the tapped row the only ticked one by clearing every check flag first; the OK handler
     * depends on this to find the choice.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        for (int i = 0; i < sesData.size() ; i++)
            sesData.get(i).check = false;

        sesData.get(position).check = true;
        sesAdapter.notifyDataSetChanged();
    }
    
    /**
     * overridePendingTransition is called right after finish so the slide-right animation replaces
     * the default exit animation.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
}
