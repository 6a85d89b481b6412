/*
 * Shows a shop catalogue level by level in a single-choice list, and on OK asks the server for
 * either the next level or the prices of the chosen item. The levels live in static state from
 * StartActivity: shopServicesData keeps one stored list per level, ssCurData is the list the
 * adapter shows, ssCurLevel is the depth, and ssLevel keeps each level's chosen row, with -1 for
 * none. onCreate builds level 0 from the shops array already held, and a row tap records a choice.
 * OK runs ReadShop, whose reply either pushes a new level or fills sesData and opens
 * ShopEventServicesActivity.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import static com.cyvivo.StartActivity.*;

public class ShopServicesActivity extends Activity implements AdapterView.OnItemClickListener{
    ProgressBar pbShop;
    public TextView ssBack, ssClose, ssOK;
    TextView ssTitle;

    /**
     * Scratch fields filled for each element while a ware price reply is parsed; after the loop
     * only the last element's values remain.
     */
    String ss_id;
    String ss_name;
    String ss_pack;
    String ss_desc;
    String ss_valid;
    String ss_price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopservices);
        ssTitle = (TextView)findViewById(R.id.ssTitle);
        pbShop = (ProgressBar)findViewById(R.id.pbShop);

        ssBack =  (TextView) findViewById(R.id.ssBack);
        ssBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At level 0, Back leaves the screen. Deeper, it drops this level's choice, steps
                // up one level and shows that level's stored list with its earlier choice checked;
                // for example, going from depth 2 to depth 1 with ssLevel[1] = 3 checks row 3
                // again.
                if (ssCurLevel==0){
                    onBackPressed();
                } else {
                    ssLevel[ssCurLevel] = -1;
                    ssCurLevel--;
                    pr("#"+ssCurLevel+" размер: "+shopServicesData.get(ssCurLevel).size()+" "+shopServicesData.get(ssCurLevel+1).size());
                    // ssCurData is the adapter's own list, so it is cleared and refilled in place
                    // rather than replaced.
                    ssCurData.clear();
                    ssCurData.addAll(0,shopServicesData.get(ssCurLevel));
                    ssCurData.get(ssLevel[ssCurLevel]).check=true;
                    ssAdapter.notifyDataSetChanged();
                }
            }
        });

		ssClose =  (TextView) findViewById(R.id.ssClose);
		ssClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();	//	закрытие окна
			}
		});

        ssOK =  (TextView) findViewById(R.id.ssOK);
		ssOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // OK needs a chosen row at the current level, and -1 means none.
                if (ssLevel[ssCurLevel]==-1) {
                    Toast.makeText(getApplicationContext(), "Сделайте выбор!",Toast.LENGTH_SHORT).show();
                } else {
        			// The request uses the token without its last character, so "abc1" becomes
        			// "abc".
        			char[] tokenChars = new char[StartActivity.token.length() - 1];
                    StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);       //  убираем последний символ

                    String kind = shopServicesData.get(ssCurLevel).get(ssLevel[ssCurLevel]).kind;
                    // Any kind containing "program", such as "program_x", is sent as plain
                    // "program".
                    if (kind.contains("program")) kind="program";

                    // The URL joins urlServer, numClub, the price path and a numClub=token
                    // parameter, then adds imei and the chosen row's id and kind.
                    String urlPrice = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/price/?"+StartActivity.numClub+"="+String.valueOf(tokenChars);
                    String urlWares = urlPrice + "&imei=" + ac.imei + "&id=" + shopServicesData.get(ssCurLevel).get(ssLevel[ssCurLevel]).id+"&kind="+kind;

                    pr("ShopServicesActivity: "+urlWares);

                    new ReadShop(getApplicationContext()).execute(urlWares);
                }
			}
		});

        // The adapter is bound to ssCurData, so later edits to that list followed by
        // notifyDataSetChanged update the rows.
        ssAdapter = new ShopServicesListAdapter(this, R.layout.shopservices_item_row, ssCurData);

        ssLV = (ListView)findViewById(R.id.ssLV);
        ssLV.setAdapter(ssAdapter);
        ssLV.setOnItemClickListener(this);
        ColorDrawable sage = new ColorDrawable( Color.LTGRAY );
        ssLV.setDivider( sage );
        ssLV.setDividerHeight(2);
        // The check shown on each row comes from its own check flag, which onItemClick sets.
        ssLV.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // With an empty shops array nothing is stored, and level 0 has no list.
        if (shops.length()==0){
            pr("ShopServicesActivity: Непредвиденная ошибка чтения JSON");
        } else {
            shopServicesData.clear();
            ArrayList<ShopServices> series = new ArrayList<ShopServices>();
            series.clear();
            ssCurData.clear();
            try {
                // Each element is built twice, once for the stored level-0 list and once for the
                // shown list, so the two lists start out holding separate objects.
                for (int i = 0; i < shops.length(); i++) {
                    shop = shops.getJSONObject(i);
                    String iId="";
                    // Here i_id is optional and becomes an empty string when missing; a missing
                    // id, kind or name throws and ends the loop.
                    try {iId = shop.getString("i_id");} catch (JSONException e) {}
                    series.add(i, new ShopServices(shop.getString("id"), shop.getString("kind"), iId, shop.getString("name"),false));
                    ssCurData.add(i, new ShopServices(shop.getString("id"), shop.getString("kind"), iId, shop.getString("name"),false));
                }
                // Level 0 is stored only after every element has parsed.
                shopServicesData.add(0, series);
                ssAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // No level was stored, so no row read before the bad one is shown either.
                ssCurData.clear();
                ssAdapter.notifyDataSetChanged();
                Toast.makeText(this, "ВНИМАНИЕ!\nНе корректная информация в магазине ...", Toast.LENGTH_SHORT).show();
            }
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Only one row is checked at a time: every flag is cleared, the tapped row is set, and its
        // index is kept in ssLevel for this level, where OK and Back read it.
        for (int i=0;i<ssCurData.size();i++){
            ssCurData.get(i).check = false;
        }
        ssCurData.get(position).check=true;
        ssLevel[ssCurLevel] = position;
        ssAdapter.notifyDataSetChanged();

        pr(ssCurLevel+"/"+position+" " + ssCurData.get(position).id + " / " + ssCurData.get(position).i_id + " " + ssCurData.get(position).kind + " " + ssCurData.get(position).name);
	}

    @Override
    public void onBackPressed() {
        // Depth and choices are reset before finishing, so the next opening of this screen starts
        // at level 0 with nothing chosen.
        ssCurLevel=0;
        Arrays.fill(ssLevel,-1);
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff); //анимация: 1ое окно на 1ом месте, 2ое - справа
    }

    @Override
    public void onResume() {
        super.onResume();
        // When closeFlag is set, the flag is consumed and this screen resets and finishes.
        // Otherwise the buttons are shown again, which also brings them back after returning from
        // ShopEventServicesActivity, since that branch leaves them hidden.
        if (StartActivity.closeFlag){
            StartActivity.closeFlag=false;
            ssCurLevel=0;
            Arrays.fill(ssLevel,-1);
            finish();
        } else {
            ssBack.setVisibility(View.VISIBLE);
            ssClose.setVisibility(View.VISIBLE);
            ssOK.setVisibility(View.VISIBLE);
        }
    }

    //  чтение данных магазина от сервера
    class ReadShop extends AsyncTask<String, Void, JSONObject> {
        /**
         * Used for the toasts; OK passes the application context.
         */
        Context context;
        String code;
        String desc;
        public ReadShop(Context cont){
            context=cont;
        }
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The buttons are hidden while the request runs, so no further OK, Back or close can
            // start until onPostExecute shows them again.
            ssBack.setVisibility(View.INVISIBLE);
            ssClose.setVisibility(View.INVISIBLE);
            ssOK.setVisibility(View.INVISIBLE);
            pbShop.setVisibility(View.VISIBLE);
        }

		@Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the UI thread and hands the result of JSONParser to onPostExecute.
            return loadFree(args[0]);
        }
        public JSONObject loadFree(String url) {
            JSONObject json = new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());  //  создаем запрос на сервер
            return json;
        }
		@Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The reply is first read as a "return" array whose first element carries a desc and
            // code, shown as a toast. Any exception there, such as an absent key, falls through to
            // reading the reply as a "price" array.
            try {
                // проверка на ответ с описанием и кодом
                shops = json.getJSONArray("return");
                if (shops.length()==0){
                    pr("ShopServicesActivity: Непредвиденная ошибка чтения JSON");
                } else {
                    shop = shops.getJSONObject(0);
                    desc = shop.getString("desc");
                    code = shop.getString("code");
                    pr(desc + " code=" + code);
                    Toast.makeText(context, desc + "\nкод: " + code, Toast.LENGTH_SHORT).show();
                }
                ssBack.setVisibility(View.VISIBLE);
                ssClose.setVisibility(View.VISIBLE);
                ssOK.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                try {
                    // проверка на json-запрос списка услуг
                    shops = json.getJSONArray("price");
                    if (shops.length() == 0) {
                        pr("ShopServicesActivity: Список услуг пуст!");
                        Toast.makeText(getApplicationContext(), "Список услуг пуст!", Toast.LENGTH_SHORT).show();
                        ssBack.setVisibility(View.VISIBLE);
                        ssClose.setVisibility(View.VISIBLE);
                        ssOK.setVisibility(View.VISIBLE);
                    } else {
                        pr("++++++++ ShopServicesActivity - ReadShop - onPostExecute - FULL: " + json.toString());
                        // A first element whose text contains "ware_id" marks a ware price list;
                        // otherwise the reply is the next catalogue level.
                        if (shops.getJSONObject(0).toString().contains("ware_id")) {
                            // sesData is refilled from every element, then
                            // ShopEventServicesActivity is opened to show it; the buttons stay
                            // hidden here until onResume.
                            sesData.clear();
                            for (int i = 0; i < shops.length(); i++) {
                                shop = shops.getJSONObject(i);
                                ss_id = shop.getString("ware_id");
                                ss_name = shop.getString("ware_name");
                                ss_pack = shop.getString("ware_pack");
                                ss_desc = shop.getString("ware_desc");
                                ss_valid = shop.getString("ware_valid");
                                ss_price = shop.getString("ware_price");
                                sesData.add(i, new ShopEventServices(ss_id, ss_name, ss_pack, ss_desc, ss_valid, ss_price, false));
                            }
                            Intent intent = new Intent(getApplicationContext(), ShopEventServicesActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                        } else {
                            ArrayList<ShopServices> series = new ArrayList<ShopServices>();
                            series.clear();
                            ssCurData.clear();
                            try {
                                for (int i = 0; i < shops.length(); i++) {
                                    shop = shops.getJSONObject(i);
                                    // i_id is each element's own; "0-0" is used when it is missing.
                                    String iId = shop.optString("i_id", "0-0");
                                    series.add(i, new ShopServices(shop.getString("id"), shop.getString("kind"), iId, shop.getString("name"), false));
                                    ssCurData.add(i, new ShopServices(shop.getString("id"), shop.getString("kind"), iId, shop.getString("name"), false));
                                }
                                // The depth rises only after every element has parsed, and the new
                                // list is stored at that index, so a bad element leaves the depth
                                // unchanged.
                                ssCurLevel++;
                                shopServicesData.add(ssCurLevel, series);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // The shown list goes back to this level's stored one, with its
                                // chosen row, which OK reads.
                                ssCurData.clear();
                                ssCurData.addAll(0, shopServicesData.get(ssCurLevel));
                                ssCurData.get(ssLevel[ssCurLevel]).check = true;
                                Toast.makeText(getApplicationContext(), "ВНИМАНИЕ!\nНе корректная информация в магазине ...", Toast.LENGTH_SHORT).show();
                            }

                            ssBack.setVisibility(View.VISIBLE);
                            ssClose.setVisibility(View.VISIBLE);
                            ssOK.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e1) {
                    // When this branch fails, the buttons come back too, so the user can try again.
                    e1.printStackTrace();
                    ssBack.setVisibility(View.VISIBLE);
                    ssClose.setVisibility(View.VISIBLE);
                    ssOK.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "ВНИМАНИЕ!\nНе корректная информация о магазине.", Toast.LENGTH_SHORT).show();
                }
                // Only the price path refreshes the adapter here; the return path leaves the shown
                // list as it was.
                ssAdapter.notifyDataSetChanged();
            }
            // The spinner is hidden after either path.
            pbShop.setVisibility(View.INVISIBLE);
        }
    }
}
