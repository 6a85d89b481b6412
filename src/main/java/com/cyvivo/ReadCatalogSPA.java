/*
 * Fetches one catalog level with a GET request and fills the shared dataCatalogSPA list with one
 * CatalogSPA per entry of the "catalog" array. A "return" array instead carries a server message:
 * its desc is shown in a toast, the list is emptied and the info text is shown. outInfo, called
 * after a catalog or error reply, builds the bar title from the last catalogName entries, shows
 * the item count and resets the adapters through setAdaptersToFirst. In every outcome, including a
 * failed parse, the progress bar shown in onPreExecute is hidden again and putHome is reset.
 */
package com.cyvivo;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import static com.cyvivo.StartActivity.*;

@SuppressWarnings("deprecation")
public class ReadCatalogSPA extends AsyncTask<String, Void, JSONObject>{
	String desc, code;
	Context context;
	
	ReadCatalogSPA(Context context) {
		this.context = context;
	}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainActivity.tvMainInfo.setVisibility(View.INVISIBLE);
	    	MainActivity.mainPB.setVisibility(View.VISIBLE);
			}
		
		@Override
		protected JSONObject doInBackground(String... url) {
			return loadFree(url[0]);
		}
		
	    public JSONObject loadFree(String url) {
	        return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
	    }
	
	@Override
	protected void onPostExecute(JSONObject object) {
	super.onPostExecute(object);
try {		
	pr("ReadCatalogSPA:\n"+object.toString());
    // A reply with no "return" array throws here, and the catch reads the same object's "catalog"
    // array instead.
    maincatalogs = object.getJSONArray("return"); //актив stratactivity
	if (maincatalogs.length() != 0) {
	    desc = maincatalogs.getJSONObject(0).getString("desc");
	    code = maincatalogs.getJSONObject(0).getString("code");
	    Toast.makeText(context, desc + '\n' + "Выберите другой элемент", Toast.LENGTH_SHORT)
	    		.show();
		dataCatalogSPA.clear();
		outInfo(0);
		MainActivity.tvMainInfo.setVisibility(View.VISIBLE);
	}
	else {
	    	pr("Непредвиденная ошибка чтения JSON");
	    }
} catch (Exception e1) {
	try {
	    maincatalogs = object.getJSONArray("catalog"); //актив stratactivity
		if (maincatalogs.length() != 0) {
			dataCatalogSPA.clear();
		    // j advances together with i, so each add appends and the list keeps server order.
		    for (int i = 0, j = 0; i < maincatalogs.length(); i++, j++) {  
		        maincatalog = maincatalogs.getJSONObject(i);  
		        String ware_id = maincatalog.getString("ware_id");
		        String ware_kind = maincatalog.getString("ware_kind");
			    String ware_price = maincatalog.getString("ware_price");
			    String ware_currency = maincatalog.getString("ware_price_currency");
			    String ware_duration = maincatalog.getString("ware_duration");
			    String ware_duration_desc = maincatalog.getString("ware_duration_desc");
			    String ware_name = maincatalog.getString("ware_name");
			    String ware_picture = maincatalog.getString("ware_picture");
			    String ware_desc = maincatalog.getString("ware_desc");
				dataCatalogSPA.add(j, new CatalogSPA(ware_id, ware_kind, ware_price, ware_currency
						, ware_duration, ware_duration_desc, ware_name, ware_picture, ware_desc));
			}
		    outInfo(maincatalogs.length());
		}
	    else {
	    	dataCatalogSPA.clear();
	    	outInfo(0);
	    	MainActivity.tvMainInfo.setVisibility(View.VISIBLE);
	    }
	} catch (Exception esp) {
		Toast.makeText(context, "ReadCatalogSPA - Непредвиденная ошибка!", Toast.LENGTH_SHORT)
			.show();
		pr("ReadCatalogSPA - Непредвиденная ошибка");
		esp.printStackTrace();
	}
}

if (putHome) {
	putHome = false;
} 
MainActivity.mainPB.setVisibility(View.INVISIBLE);
	} 
				    
	/**
	 * Precondition: catalogName must hold at least as many names as the level uses (up to three),
	 * or get throws. With familyName "F", names [A,B,C] and levelSPA 2, the title is "F - B - C";
	 * levels 3 and above both show the last three names.
	 */
	private void outInfo(int inputSize) {
		
		String n;
		
		pr("ac.levelSPA: " + ac.levelSPA);
		// n is the separator after familyName, left empty when there is no family name so the
		// title does not start with a dash.
		if (ac.familyName.length() != 0) n = " - ";
		else n = "";	
		
		if (ac.levelSPA > 3) {
			ac.mainBarTitle.setText(MessageFormat.format("{0}{1}{2} - {3} - {4}", ac.familyName, n,
					catalogName.get(catalogName.size()-3),
					catalogName.get(catalogName.size()-2),
					catalogName.get(catalogName.size()-1)));
		}
		else if (ac.levelSPA > 2) {
			ac.mainBarTitle.setText(MessageFormat.format("{0}{1}{2} - {3} - {4}", ac.familyName, n,
					catalogName.get(catalogName.size()-3),
					catalogName.get(catalogName.size()-2),
					catalogName.get(catalogName.size()-1)));
		}
		else if (ac.levelSPA > 1) {
			ac.mainBarTitle.setText(MessageFormat.format("{0}{1}{2} - {3}", ac.familyName, n,
					catalogName.get(catalogName.size()-2),
					catalogName.get(catalogName.size()-1)));
		}
		else if (ac.levelSPA == 1) {
			ac.mainBarTitle.setText(MessageFormat.format("{0}{1}{2}", ac.familyName, n,
					catalogName.get(catalogName.size()-1)));
		}
		else {
			if (ac.familyName.length() != 0){
				ac.mainBarTitle.setText(ac.familyName);
			}else {
				ac.mainBarTitle.setText("Товары и услуги");
				
			}
		}
		// inputSize is the number of catalog entries received, or 0 for error and empty replies.
		MainActivity.infoSPA.setText(MessageFormat.format("Всего: {0}", inputSize));	
		ac.setAdaptersToFirst();
	}
}
