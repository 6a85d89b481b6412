/*
 * Shows the club's guest visits in a list. onCreate binds the shared invitesAdapter to the shared
 * invitesData list, empties the list and starts GetGuests, which fetches the guests endpoint off
 * the main thread. GetGuests.onPostExecute either toasts a server message from a "return" array or
 * rebuilds invitesData from a "guests" array. It then refreshes the adapter and hides invitePB.
 * The list, adapter, ListView and JSON holders are static fields of StartActivity, so other
 * screens see the same objects.
 */
package com.cyvivo;

import static com.cyvivo.StartActivity.ac;
import static com.cyvivo.StartActivity.invLV;
import static com.cyvivo.StartActivity.invite;
import static com.cyvivo.StartActivity.invites;
import static com.cyvivo.StartActivity.invitesAdapter;
import static com.cyvivo.StartActivity.invitesData;
import static com.cyvivo.StartActivity.numClub;
import static com.cyvivo.StartActivity.pr;
import static com.cyvivo.StartActivity.timerIcon;
import static com.cyvivo.StartActivity.token;
import static com.cyvivo.StartActivity.urlServer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitesActivity extends Activity implements
		ListView.OnItemClickListener {

	ImageView invPlus;
	boolean pay; // оплачено
	int stat;    // статус посещения
	/**
	 * Parsed visit time of the guest row being built; GetGuests writes it once for each entry.
	 */
	public Date d;
	
	/**
	 * Static, so GetGuests can show it in onPreExecute and hide it in onPostExecute.
	 */
	public static ProgressBar invitePB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invites);

		invitePB = (ProgressBar) findViewById(R.id.invitePB);		
		// The adapter wraps the shared invitesData list itself, so later clear and add calls on
		// that list appear after notifyDataSetChanged.
		invitesAdapter = new InvitesListAdapter(this, R.layout.invite_item_row,
				invitesData);
		invLV = (ListView) findViewById(R.id.inviteLV);
		invLV.setAdapter(invitesAdapter);
		invLV.setOnItemClickListener(this);
		invLV.setDivider(new ColorDrawable(Color.WHITE));
		invLV.setDividerHeight(4);		
		invLV.setBackgroundColor(Color.WHITE);
		invLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		TextView tvInvCancel = (TextView) findViewById(R.id.invitesCancel);
		tvInvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView tvInvOK = (TextView) findViewById(R.id.invitesOK);
		tvInvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		invPlus = (ImageView)findViewById(R.id.invPlus);
		invPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a two-field dialog titled for adding a new visit; what happens on input is
				// handled in DialogTwoEdit.
				new DialogTwoEdit(
						InvitesActivity.this,
						"Добавление нового визита", "Дата визита:", 0).show();
			}
		});
		
		// Emptied before the request, so guests left from an earlier opening of this screen are
		// not shown while loading.
		invitesData.clear();
		invitesAdapter.notifyDataSetChanged();
		// Copies every character of token except the last into tokenChars; that string becomes the
		// value of the parameter named by numClub.
		char[] tokenChars = new char[token.length() - 1];
		token.getChars(0, token.length()-1, tokenChars, 0);
		String urlGuests = urlServer + numClub + "/api/mobile/guests/?"
				+ numClub + "=" + String.valueOf(tokenChars);
		urlGuests += "&imei=" + ac.imei;
		// токен в лог не выводим
		pr("InvitesActivity: " + urlGuests.replace(numClub + "=" + String.valueOf(tokenChars), numClub + "=***"));							
		// The GET runs off the UI thread, and the reply is handled in onPostExecute on the UI
		// thread.
		new GetGuests(getApplicationContext()).execute(urlGuests);
		// The icon timer is cancelled here; it is already null when the screen is created again.
		if (timerIcon != null) {
			timerIcon.cancel();
			timerIcon = null;
		}
		
	}

	@Override
	public void onBackPressed() {
		// Finishes and plays the slide-right animation; both Cancel and OK come here.
		finish();
		overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Loads the guest list in doInBackground and turns the JSON reply into Invites rows on the UI
	 * thread.
	 */
	class GetGuests extends AsyncTask<String, Void, JSONObject> {

		Context context;
		String code, desc, inv_date;
		
		public GetGuests(Context c) {
			context = c;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			invitePB.setVisibility(View.VISIBLE);
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			return loadFree(params[0]);
		}
		public JSONObject loadFree(String params) {
			return new JSONParser().makeHttpRequestFree(params, "GET",
					new ArrayList<>());
		}
		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			try {
				// A "return" array marks a server message: only its first entry's desc is shown,
				// and invitesData is left unchanged.
				invites = json.getJSONArray("return");
				if (invites.length() != 0) {
					code = invites.getJSONObject(0).getString("code");
					desc = invites.getJSONObject(0).getString("desc");
					Toast.makeText(getApplicationContext(), desc,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply without a "return" key throws JSONException, and that is how a normal
				// reply reaches this guests branch.
				try {
					invites = json.getJSONArray("guests");
					if (invites.length() != 0) {
						// Cleared only when the reply has guests; add(i, ...) then appends in
						// order, because index i equals the current size.
						invitesData.clear();
						for (int i = 0; i < invites.length(); i++) {
							invite = invites.getJSONObject(i);
							String stat_visit = invite.getString("stat_visit");
							String payed_visit = invite.getString("payed_visit");
							String time_visit = invite.getString("time_visit");
							String name_gst = invite.getString("name_gst");
							String phone_gst = invite.getString("phone_gst");
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
							try {
								d = sdf.parse(time_visit);
								String inv_time = "";
								// The time is added only when it is not midnight, and without
								// padding, so 09:05:00 becomes "9:5"; getMonth is zero-based and
								// getYear counts from 1900, hence +1 and +1900.
								if (d.getHours() != 0 || d.getMinutes() != 0 || d.getSeconds() != 0) {
									inv_time = d.getHours() + ":" + d.getMinutes();
								}
								inv_date = d.getDate() + "." + (d.getMonth() + 1) + "." + (d.getYear() + 1900) + " " + inv_time;
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
														
							// Any payed_visit other than "free" counts as paid, and any stat_visit
							// other than "planed" gives status 1, so this parser yields only
							// status 0 or 1.
							pay = true;
							if (payed_visit.equals("free")) {
								pay = false;
							}
							stat = 1;
							if (stat_visit.equals("planed")) {
								stat = 0;
							}
							
							invitesData.add(i, new Invites(name_gst,
									inv_date, phone_gst, pay, stat));
						}
					} else {
						pr("Непредвиденная ошибка чтения JSON");
					}
				} catch (JSONException e1) {
					// Reached when the reply has neither key or a guest entry lacks a field; the
					// list keeps whatever was added before the failure.
					e1.printStackTrace();
					Toast.makeText(context,
							"CRAFT\nОшибка при получении списка гостей",
							Toast.LENGTH_LONG).show();
				}
			}
			// Runs after either branch, including the error toasts, so the list is redrawn and the
			// spinner hidden.
			invitesAdapter.notifyDataSetChanged();
			invitePB.setVisibility(View.INVISIBLE);
		}
	}
}
