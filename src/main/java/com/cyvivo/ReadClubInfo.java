/*
 * Fetches club details in the background and copies them into StartActivity's shared about* fields
 * and start-screen views. A "return" array means a server message, whose desc and code go to pr;
 * otherwise the "client" object is read field by field. The typeSPA flag decides which views are
 * filled: work time for one kind, and phone, site, email and description for the other. The
 * client_photos array replaces the contents of asIMAGE_AC.
 */
package com.cyvivo;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import static com.cyvivo.StartActivity.*;

public class ReadClubInfo extends AsyncTask<String, Void, JSONObject>{

    String desc, code;
	
	Context context;
	
	public ReadClubInfo(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		}
	@Override
	protected JSONObject doInBackground(String... url) {
		
		return new JSONParserLight().http(url[0]);
	}

	@Override
	protected void onPostExecute(JSONObject object) {
		
		String client_name, client_phone, client_adress, client_site,
			   client_email, client_desc, client_worktime;
		try {
		    acinfos = object.getJSONArray("return");
			if (acinfos.length() != 0) {
			    acinfo = acinfos.getJSONObject(0);
			    desc = acinfo.getString("desc");
			    code = acinfo.getString("code");
			    pr(desc+" code="+code);   
			}
			else 
			    pr("return - Непредвиденная ошибка чтения JSON");
			    
		} catch (Exception e1) {
			try {
			    acinfo = object.getJSONObject("client");
			    // An empty client object skips all updates and leaves earlier values in place.
			    if (acinfo.length() != 0) {
			    	client_name = acinfo.getString("client_name");
			    	client_phone = acinfo.getString("client_phone");
			    	client_adress = acinfo.getString("client_adress");
			    	client_site = acinfo.getString("client_site");
			    	client_email = acinfo.getString("client_email");
			    	client_worktime = acinfo.getString("client_worktime");
   	                client_desc = acinfo.getString("client_desc");
			    	
			    	// nameClub and aboutClubName both take the client name.
			    	aboutClubName = client_name;
			    	nameClub = client_name;
			    	ac.tvTitleStart.setText(nameClub);
			    	aboutClubAdress = client_adress;
			    	ac.tvClubAdressStart.setText(aboutClubAdress);
			    	aboutClubWorkTime = client_worktime;
			    	aboutClubTel = client_phone;
			    	if (!ac.typeSPA) {
			    		if (aboutClubTel.length() !=0) 
			    			ac.tvClubTelStart.setText(aboutClubTel);
			    		else 
			    			ac.tvClubTelStart.setText("Номер телефона не указан");
			    	}
			    	if (client_site.length() != 0) {
			       		if (client_site.contains("www."))
			       		    client_site = client_site.replace("www.", "");
			       		if (!client_site.contains("://"))
			       		    client_site = "http://"+client_site;
			       		ac.siteShort = client_site.replace("http://", "");
			    	}
		   		    aboutClubSite = client_site;
		   		    
			    	if (!ac.typeSPA) {
			    		if (aboutClubSite.length() != 0) 
			    			ac.tvClubSiteStart.setText(aboutClubSite);
			    		else 
			    			ac.tvClubSiteStart.setText("Адрес сайта не указан");
			    	}
			    	
			    	aboutClubEmail = client_email;
			    	if (!ac.typeSPA) {
			    		if (aboutClubEmail.length() != 0) 
			    			ac.tvClubEmailStart.setText(aboutClubEmail);
			    		else 
			    			ac.tvClubEmailStart.setText("Почта не указана");
			    	}
			    	// An empty description is replaced by a fixed placeholder before it is stored.
			    	aboutClubDesc = (client_desc.length() == 0) ? "Описания нет" : client_desc;
			    	if (!ac.typeSPA) {
			    		ac.startInfoAboutClub.setText(aboutClubDesc);   
			    	}
			    	if (ac.typeSPA) {
			    		ac.tvClubWorkTimeStart.setText(aboutClubWorkTime);
			    	}
				    
				    // acinfos is reused for the photo array; a JSON error here or earlier is
				    // caught below with a toast, and fields assigned before it stay updated.
				    acinfos = acinfo.getJSONArray("client_photos");
				    asIMAGE_AC.clear();
	                for (int i = 0; i < acinfos.length(); i++) 
	                	asIMAGE_AC.add(i, acinfos.get(i).toString());
			    }
			    else 
			    	pr("Непредвиденная ошибка чтения JSON");
			    
			} catch (JSONException e2) {
				e2.printStackTrace();
		   		Toast.makeText(context, "ВНИМАНИЕ!\nНе корректная информация о компании", Toast.LENGTH_LONG)
					.show();	
			}
		}	
	}
}
