/*
 * Shows the club list as a single-choice screen and, on confirmation, switches the app to the
 * chosen club through static fields in StartActivity and MainActivity. A tap only moves the
 * tentative choice chClub; the OK handler commits it to chClubSort, resets session and list state,
 * starts ReadClubInfo and ReadActions, and closes the screen. Clubs with id 71, 72 or 73 are not
 * switched to; a dialog offers a separate store app instead. On the main screen a switch also
 * starts ClubsTT, which fetches the club's timetable list and picks the default timetable. ClubsTT
 * then starts ClubsUpTask, which fills the event lists and relabels the three-week calendar strip.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own item-click listener, so list taps land in onItemClick; it keeps no club
 * data itself and reads and writes the lists and indexes held statically in StartActivity.
 */
public class ClubsActivity extends Activity implements OnItemClickListener{

	/**
	 * Row the list is scrolled to when the screen opens.
	 */
	int numSTART;
	TextView clubsTV;
	public TextView clubsCancel, clubsOK;
	/**
	 * The store dialog currently shown, kept so a later OK tap or the timer can dismiss it; it is
	 * set to null once dismissed.
	 */
	public Dialog dialogGPM;
	/**
	 * Number of clubs, taken from StartActivity.clubs when the rows are rebuilt.
	 */
	public int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clubs);
		
		StartActivity.pressClubs = false;

		clubsCancel = (TextView) findViewById(R.id.clubsCancel);
		clubsCancel.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				// The progress bar belongs to MainActivity, so it is hidden only when that screen
				// is underneath; the tentative choice in chClub is left as is and is reset the
				// next time onCreate runs.
				if (StartActivity.ac.currentNameActivity.equals("MainActivity")) MainActivity.mainPB.setVisibility(View.INVISIBLE);
				onBackPressed();
			}
		});
		clubsOK = (TextView) findViewById(R.id.clubsOK);
		clubsOK.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				// chClub is the tapped row and chClubSort the committed one; if they are equal
				// nothing changed, so the screen just closes, hiding MainActivity's progress bar
				// unless the start screen is showing.
				if (StartActivity.chClubSort == StartActivity.chClub) {
					if (!StartActivity.startScreen) MainActivity.mainPB.setVisibility(View.INVISIBLE);
					onBackPressed();
				} else {
					// The id is looked up for the tapped row; ids 71, 72 and 73 mark SPA networks,
					// for which chClubSort stays unchanged and only the dialog below appears.
					boolean typeSPA = StartActivity.clubsIdSort.get(StartActivity.chClub).equals("71") || 
						   	          StartActivity.clubsIdSort.get(StartActivity.chClub).equals("72") ||
						       	      StartActivity.clubsIdSort.get(StartActivity.chClub).equals("73");
					if (typeSPA) {
						ContextThemeWrapper ctw = new ContextThemeWrapper(ClubsActivity.this, R.style.myLightDialog);
						AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
				
						builder.setTitle("Выбрана СПА-сеть:\n" + StartActivity.clubs.get(StartActivity.chClub));
					    builder.setIcon(R.drawable.kraftlogo32);
				
					    builder.setCancelable(true);
						builder.setMessage("Необходимо загрузить отдельное приложение из Play-маркета\n");
					    
						builder.setPositiveButton("Загрузить", new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The market: URI hands the request to the store app, which opens
								// the page of the separate application.
								intent.setData(Uri.parse("market://details?id=com.craft_bali"));
								startActivity(intent);
							}
						});		  
						// Any earlier dialog is dismissed first, so repeated OK taps do not stack
						// dialogs.
						if (dialogGPM != null) {
							dialogGPM.dismiss();
							dialogGPM = null;
						}
						dialogGPM = builder.create();
						// Touching outside the dialog or pressing back also closes it.
						dialogGPM.setCanceledOnTouchOutside(true);	
						try {
							dialogGPM.show();
							// One shared Timer lives in StartActivity; the old one is cancelled
							// before a new one is scheduled, so only one dismissal is pending at a
							// time.
							if (StartActivity.timer != null) {
								StartActivity.timer.cancel();
								StartActivity.timer = null;
							}
							StartActivity.timer = new Timer();
							// After 10000 ms (10 s) the task closes the dialog if it is still
							// referenced and then cancels the shared timer.
							StartActivity.timer.schedule(new TimerTask() {						
								@Override
								public void run() {
									if (dialogGPM != null) {
										dialogGPM.dismiss();
										dialogGPM = null;
									}
									StartActivity.timer.cancel();
								}
							}, 10000);									
						}
						catch (Exception e) {
							e.printStackTrace();
							// If the dialog cannot be shown, the user gets a short message instead
							// of the screen failing.
							StartActivity.ac.showMessage(ClubsActivity.this, "Ошибка показа диалога!", Toast.LENGTH_SHORT, Gravity.CENTER);		
						}
					} else {
						// Commits the choice: from here on the tapped row is the current club.
						// choiceTT = -1 means no timetable is chosen yet; ClubsTT sets it later.
						StartActivity.chClubSort = StartActivity.chClub;
						StartActivity.choiceTT = -1;
						StartActivity.numClub = StartActivity.clubsIdSort.get(StartActivity.chClubSort); 
						StartActivity.nameClub = StartActivity.clubs.get(StartActivity.chClubSort);
						StartActivity.adrClub = StartActivity.clubsAdrSort.get(StartActivity.chClubSort);
						// numberClub is the club's position in clID, found with indexOf, so it is
						// -1 when the id is not in that list; ClubsTT uses it to look up the
						// default timetable in clDEF.
						StartActivity.numberClub = StartActivity.clID.indexOf(StartActivity.numClub);
						StartActivity.ac.tvTitleStart.setText(StartActivity.nameClub);
						// переключение между стартовым и основным экранами
						if (StartActivity.startScreen) {
							// On the start screen only the contact fields are refreshed; their
							// texts come from aboutClub* values, which still belong to the
							// previous club until ReadClubInfo returns. The session belongs to the
							// previous club: GetToken (after ReadActions) signs in anew.
							StartActivity.login = false;
							// The address line is blanked rather than left showing the previous
							// club's address.
							StartActivity.ac.tvClubAdressStart.setText("");

							// typeSPA is not recomputed on this path, so these three blocks test
							// the previous club's flag; empty values fall back to the "not
							// specified" texts.
							if (!StartActivity.ac.typeSPA) {
								if (StartActivity.aboutClubTel.length() != 0) {
									StartActivity.ac.tvClubTelStart.setText(StartActivity.aboutClubTel);
								}
								else {
									StartActivity.ac.tvClubTelStart.setText("Номер телефона не указан");
								}
							}
	
							if (!StartActivity.ac.typeSPA) {
								if (StartActivity.aboutClubSite.length() != 0) {
									StartActivity.ac.tvClubSiteStart.setText(StartActivity.aboutClubSite);
								}
								else {
									StartActivity.ac.tvClubSiteStart.setText("Адрес сайта не указан");
								}
							}
	
							if (!StartActivity.ac.typeSPA) {
								if (StartActivity.aboutClubEmail.length() != 0) {
									StartActivity.ac.tvClubEmailStart.setText(StartActivity.aboutClubEmail);
								}
								else {
									StartActivity.ac.tvClubEmailStart.setText("Почта не указана");
								}
							}
							
							if (StartActivity.ac.typeSPA) {
								StartActivity.ac.tvClubWorkTimeStart.setText("");
							}
						} else {
							// переключение на новый клуб
							StartActivity.ac.selectOn = false;
							// The selection mode is switched off and the star is reset to its
							// default image for the new club.
							MainActivity.ivStar.setImageResource(R.drawable.heart_red_128);
	
							// The previous club's session no longer applies; ClubsTT also clears
							// the token later.
							StartActivity.login = false;
							// отображаем индикатор загрузки
							MainActivity.mainPB.setVisibility(View.VISIBLE);
							// All buttons go off while loading except the home-calendar button;
							// ClubsUpTask or the error path in ClubsTT turn them back on.
							MainActivity.buttonsOff();
							MainActivity.ivHomeCal.setEnabled(true);
	
			    			// The week-timetable URL is rebuilt with the new client_id before
			    			// loadCalendar runs.
			    			StartActivity.url = StartActivity.urlServer + "api/mobile/timetable/" + "?client_id=" + StartActivity.numClub + "&type_tt=week&date_tt=";  
							MainActivity.loadCalendar();
			    			// The previous club's timetables and events are cleared and both list
			    			// adapters are notified, so neither list shows old rows while the new
			    			// data loads.
			    			StartActivity.masTTID.clear();
			    			StartActivity.masTTNAME.clear();
			    			StartActivity.masTTTYPE.clear();
			    			StartActivity.data.clear();
			    			StartActivity.data_week.clear();
			    			StartActivity.adapter.notifyDataSetChanged();
			    			MainActivity.smadapter.notifyDataSetChanged();
	
			    			// typeSPA is set from the committed club's id, using the same 71/72/73
			    			// test as the top of the handler.
			    			StartActivity.ac.typeSPA = StartActivity.numClub.equals("71") || 
			    									   StartActivity.numClub.equals("72") ||
			    									   StartActivity.numClub.equals("73");
	
			    			if (StartActivity.ac.typeSPA) {
			    				MainActivity.tvMainInfo.setVisibility(View.INVISIBLE);
			    				MainActivity.mainPB.setVisibility(View.INVISIBLE);
			    				MainActivity.layout1.setVisibility(View.INVISIBLE);
			    				MainActivity.layout2.setVisibility(View.VISIBLE);
	
			    				StartActivity.ac.modeSPA = false;
			    				StartActivity.ac.familyName = "";
			    				StartActivity.ac.callFromMain = true;
	
			    				StartActivity.ac.levelSPA = 0;
			    				
			    				// индикация текущей даты
			    				StartActivity.calendar = Calendar.getInstance();
			    				StartActivity.curDOW = MainActivity.getDOW(); 
			    				try{
			    					MainActivity.tvCDate.setText(StartActivity.ac.getFullData(StartActivity.calendar));
			    					MainActivity.setAllGrayCal(getApplicationContext());
			    					StartActivity.tvNum2[StartActivity.curDOW-1].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
									StartActivity.tvdow2[StartActivity.curDOW-1].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
			 						if (StartActivity.curDOW < 6) {
				    					StartActivity.tvNum2[StartActivity.curDOW-1].setTextColor(getResources().getColor(R.color.cur_day));
				    					StartActivity.tvdow2[StartActivity.curDOW-1].setTextColor(getResources().getColor(R.color.cur_day));
			 						} else {
			 							StartActivity.tvNum2[StartActivity.curDOW-1].setTextColor(Color.RED);
				    					StartActivity.tvdow2[StartActivity.curDOW-1].setTextColor(Color.RED);
			 						}
			    				}
			    				catch(Exception e){StartActivity.pr("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");}
			    				MainActivity.today = StartActivity.calendar.getTime();
			    				StartActivity.calendar.add(Calendar.DAY_OF_WEEK, 1 - MainActivity.getDOW());
			    				StartActivity.dateMonday = StartActivity.calendar.getTime();
	
			    				StartActivity.ac.goLevelZero(getApplicationContext());
			    				// подключить картинки действия для ActionBar
								MainActivity.globalMenu.getItem(0).setIcon(StartActivity.ac.left_spa);
								MainActivity.globalMenu.getItem(1).setIcon(StartActivity.ac.right_spa);
			    			} else {
			    				// For a regular club the list layout is shown and the SPA layout
			    				// is hidden.
			    				MainActivity.tvMainInfo.setVisibility(View.INVISIBLE);
			    				MainActivity.layout1.setVisibility(View.VISIBLE);
			    				MainActivity.layout2.setVisibility(View.INVISIBLE);
	
			    				// список расписаний выбранного клуба
					   			String url = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/timetables" + "/?imei=" + StartActivity.ac.imei;
	
					   			StartActivity.pr("ClubActivity - список расписаний по выбранному клубу: " + url);
			    				Context context = getApplicationContext();    	        	
					   			new ClubsTT(context).execute(url);	
					   			StartActivity.curDOW = 0;
				    			// ActionBar items 0 and 1 get the document and message icons used
				    			// for regular clubs.
				    			MainActivity.globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
								MainActivity.globalMenu.getItem(1).setIcon(StartActivity.ac.mes_light_new);
			    			}
			    			// Сохранение информации
			    			StartActivity.ac.writeToFile(getApplicationContext());
			    			MainActivity.readFromFile(getApplicationContext());		
						}
						// переключились с одного клуба на другой
						StartActivity.pager.setAdapter(null);
		    			// This runs for both screens: the pager adapter is dropped first, then
		    			// club info and offers are requested for the new club. The application
		    			// context is passed because onBackPressed finishes this activity right
		    			// after the tasks start.
		    			String url = StartActivity.urlServer + "api/mobile/clients/info" + "/?client_id=" + StartActivity.numClub + "&imei=" + StartActivity.ac.imei;
		    			StartActivity.pr("ClubsActivity - ReadClubInfo: " + url);
		    			Context context = getApplicationContext();    	        	
		    			new ReadClubInfo(context).execute(url);	
						// отобразить список акций
						url = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/offers" +                  "/?imei=" + StartActivity.ac.imei;
		    			StartActivity.pr("ClubsActivity - Чтение списка акций: " + url);
		    			new ReadActions(getApplicationContext()).execute(url);
						onBackPressed();
					}
				}
			}
		});
		// The adapter wraps the shared clubsData list, which is rebuilt below and then notified.
		StartActivity.clubsAdapter = new ClubsListAdapter(this, R.layout.clubs_item_row, StartActivity.clubsData);

		StartActivity.cLV = (ListView)findViewById(R.id.clubsLV);
		StartActivity.cLV.setAdapter(StartActivity.clubsAdapter);
		StartActivity.cLV.setOnItemClickListener(this);
		ColorDrawable myColor = new ColorDrawable(Color.WHITE);
		StartActivity.cLV.setDivider(myColor);
		StartActivity.cLV.setDividerHeight(4);
		StartActivity.cLV.setBackgroundColor(Color.WHITE);

		// The list opens with the committed club about three rows below the top: chClubSort 10
		// scrolls to row 7, while any value from 0 to 3 gives row 0.
		numSTART = 0;
		if (StartActivity.chClubSort - 3 > 0 ) {
			numSTART = StartActivity.chClubSort - 3;
		}
		StartActivity.cLV.setSelection(numSTART);
		
		StartActivity.cLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Rows are rebuilt on each opening: clubsData is cleared and refilled index by index from
		// clubs and clubsAdrSort, which must be at least as long as clubs.
		count = StartActivity.clubs.size(); 
		StartActivity.clubsData.clear();
		for (int i=0; i<count; i++) {
		  // Only the committed club's row starts checked; chCLUB is just a scratch flag passed to
		  // the constructor.
		  StartActivity.chCLUB = i == StartActivity.chClubSort; 
		  StartActivity.clubsData.add(i, new Clubs(
		  		   R.drawable.question, StartActivity.clubs.get(i), StartActivity.clubsAdrSort.get(i), R.drawable.arrow_dn32, StartActivity.chCLUB));
		}
		// Resets the tentative choice to the committed club, so a tap left over from an earlier
		// cancelled visit is discarded.
		StartActivity.chClub = StartActivity.chClubSort;
		StartActivity.clubsAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the events of the chosen timetable into data, filtered by day unless allLV is set, and
	 * into data_week, which holds every event. It then relabels the three week rows of the
	 * calendar strip. ClubsTT starts it once a timetable is chosen.
	 */
	class ClubsUpTask extends AsyncTask<String, Void, JSONObject> {

		Context context;

		public ClubsUpTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Buttons stay off while loading, except the home-calendar button.
			MainActivity.buttonsOff();
			MainActivity.ivHomeCal.setEnabled(true);
			MainActivity.info.setText("Загрузка . . .");
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Runs off the UI thread; only the HTTP call happens here, and all parsing is done in
			// onPostExecute.
			return loadJSON( args[0] ); 
		}

		public JSONObject loadJSON(String url) {
    	    // GET with an empty parameter list; the whole query string is already in the URL.
    	    JSONParser jsonParser = new JSONParser();
    	    List<NameValuePair> params = new ArrayList<NameValuePair>();
    	    JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

    	    return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// numLV counts the rows added to data and is the insert index for the next row; it
			// restarts at 0 for each load.
			StartActivity.numLV = 0;
	    	// A reply whose JSON text is 12 characters or shorter is treated as empty without
	    	// being parsed.
	    	if (json.toString().length() > 12) {
		    	StartActivity.emptyList = false;
		    	try {
		    		// Events come in the "leo" array; without it the list counts as empty.
		    		StartActivity.friends = json.getJSONArray("leo");
		    	}
		    	catch (JSONException e1) {
		    		StartActivity.emptyList = true;
		    	}
		    	if (!StartActivity.emptyList) {
		    	    try {
	    	    		for (int i = 0; i < StartActivity.friends.length(); i++) {
	    	    			StartActivity.friend = StartActivity.friends.getJSONObject(i);
	    	    			// An entry with fewer than two fields ends parsing and marks the list
	    	    			// empty; rows already added stay.
	    	    			if (StartActivity.friend.length() < 2) {
	    	    				StartActivity.emptyList = true;
	    	    				break;
	    	    			}
	    	    			int hourMas, minuteMas, evt_duMas;
	    	    			String evt_id_str, evt_name_str, pr_name_str, i_id_str, i_name_str, evt_wday_str,
	    	    					r_name_str, evt_free_str, evt_fpay_str, evt_fnew_str, evt_freg_str;
		    	    		// Every field is required: a missing key, or an hour, minute or
		    	    		// duration that is not numeric, stops the loop at this entry and marks
		    	    		// the list empty, keeping the rows already added.
		    	    		try{
		    	    			hourMas = Integer.parseInt(StartActivity.friend.getString("evt_hour"));
		    	    			minuteMas = Integer.parseInt(StartActivity.friend.getString("evt_minute"));
		    	    			evt_id_str = StartActivity.friend.getString("evt_id");
				    	    	evt_name_str = StartActivity.friend.getString("evt_name");
		    	    			pr_name_str = StartActivity.friend.getString("pr_name");
		    	    			i_id_str = StartActivity.friend.getString("i_id");
				    	    	i_name_str = StartActivity.friend.getString("i_name");
		    	        		evt_duMas = Integer.parseInt(StartActivity.friend.getString("evt_duration"));
		    	    			evt_wday_str = StartActivity.friend.getString("evt_wday");
		    	        		r_name_str = StartActivity.friend.getString("r_name");
		    	    			evt_free_str = StartActivity.friend.getString("evt_free");
		    	    			evt_fpay_str = StartActivity.friend.getString("evt_fpay");	
		    	    			evt_fnew_str = StartActivity.friend.getString("evt_fnew");	
		    	    			evt_freg_str = StartActivity.friend.getString("evt_freg");	
		    	    		}
		    	    		catch (NumberFormatException e3) {
		    	    			StartActivity.emptyList = true;
			    	    		break;
		    	    		}
		    	    		catch (JSONException e4) {
		    	    			StartActivity.emptyList = true;
			    	    		break;
		    	    		}
		    	    		// evt_color holds r, g and b as strings; if it is empty, bItem keeps
		    	    		// the previous event's colour, because it is a shared static field.
		    	    		JSONObject evt_color = StartActivity.friend.getJSONObject("evt_color");	
	    	    			if (evt_color.length() != 0) {
	    	    				String evt_color_r = evt_color.getString("r");	
	    	    				String evt_color_g = evt_color.getString("g");	
	    	    				String evt_color_b = evt_color.getString("b");
	    	    				StartActivity.bItem = Color.rgb(Integer.parseInt(evt_color_r), 
	    	    														  	Integer.parseInt(evt_color_g), 
	    	    														  	Integer.parseInt(evt_color_b));
	    	    			}
							// org.json returns the text "null" from getString for a JSON null, so
							// it is blanked for display.
							if (i_name_str.equals("null")) i_name_str = "";
		    	    		// The time is zero-padded to HH:MM: hour 9 and minute 5 give "09:05",
		    	    		// and hour 18 and minute 30 give "18:30"; a duration of 45 becomes
		    	    		// "45м".
		    	    		String time = "";
		    	    		if (hourMas < 10) time = "0";
		    	    		time += hourMas; 
		    	    		time += ":";
		    	    		if (minuteMas < 10) time += "0";
		    	    		time += minuteMas;
		    	    		String timeDu = "" + evt_duMas + "м";
		    	    		// A row goes into data when allLV is set or when evt_wday equals the
		    	    		// selected day_of_week; evt_wday must be 1 to 7, because it indexes
		    	    		// dayOW at evt_wday - 1.
		    	    		if (StartActivity.allLV || (StartActivity.day_of_week == Integer.parseInt(StartActivity.friend.getString("evt_wday")))) {
		    	    			StartActivity.data.add(StartActivity.numLV++, 
		    	    	    		new MyList("" + StartActivity.friend.getInt("evt_day"), 
		    	    	    							 "" + StartActivity.friend.getInt("evt_month"), 
		    	    	    							 "" + StartActivity.friend.getInt("evt_year"), "", 
		    	    	    							 evt_id_str, evt_name_str, 
		    	    	    							 i_name_str,
		    	    	    							 i_id_str, 
		    	    	    							 StartActivity.dayOW[Integer.parseInt(evt_wday_str)-1], 
		    	    	    							 time, timeDu, "", 
		    	    	    							 r_name_str, evt_free_str, 
		    	    	    							 evt_fpay_str,
		    	    	    							 evt_fnew_str, 
		    	    	    							 evt_freg_str, 
		    	    	    							 StartActivity.bItem,
		    	    	    							 "","", pr_name_str));	    	    	    	
		    	    		}
		    	    		// data_week gets every event at its array index, regardless of the day
		    	    		// filter.
		    	    		StartActivity.data_week.add(i, 
	    	    	    		new MyList("" + StartActivity.friend.getInt("evt_day"), 
	    	    	    							 "" + StartActivity.friend.getInt("evt_month"), 
	    	    	    							 "" + StartActivity.friend.getInt("evt_year"), "", 
	    	    	    							 evt_id_str, evt_name_str, i_name_str,  
	    	    	    							 i_id_str, 
	    	    	    							 StartActivity.dayOW[Integer.parseInt(evt_wday_str)-1], 
	    	    	    							 time, timeDu, "", 
	    	    	    							 r_name_str, evt_free_str, 
	    	    	    							 evt_fpay_str,
	    	    	    							 evt_fnew_str, 
	    	    	    							 evt_freg_str, 
	    	    	    							 StartActivity.bItem,
	    	    	    							 "","", pr_name_str));	 
		    	    	  }
		    	    } catch (JSONException e) {
		    	    	e.printStackTrace();
		    	    	StartActivity.emptyList = true;
		    		}
		    	}
	    	} else StartActivity.emptyList = true;	
	    	// "Нет данных" is shown only when no token is set; otherwise the info text is left
	    	// unchanged here.
	    	if (StartActivity.emptyList && StartActivity.token.length() == 0) {
	    		MainActivity.info.setText("Нет данных");
	    	}
	    	StartActivity.pr("ClubActivity - ClubsUpTask: " + StartActivity.login + " " + StartActivity.token.length());
	    	// When login is false, this task finishes the load itself: it turns the buttons on,
	    	// colours the calendar, runs loadCalendar once if putHome was set, shows a toast when
	    	// no row passed the filter, and updates the counter.
	    	if (!StartActivity.login) {
				// включаем кнопки
				MainActivity.buttonsOn();
				MainActivity.ivHomeCal.setEnabled(true);
				if (StartActivity.allLV) MainActivity.setAllColor(getApplicationContext());
				if (StartActivity.putHome) {
					MainActivity.loadCalendar();
					StartActivity.putHome = false;
				} 
				if (StartActivity.numLV == 0) {
					Toast toast = Toast.makeText(getApplicationContext(), "Список пуст", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
	    			toast.show();
	    			StartActivity.pr("ClubsUpTask: Список пуст");
				}
				// The counter sets the number of rows in data against the number of entries in
				// friends, each formatted by digitToString with width argument 3.
				if (!StartActivity.emptyList) MainActivity.info.setText(MainActivity.digitToString(StartActivity.data.size(),3) + " из " + MainActivity.digitToString(StartActivity.friends.length(),3));
				StartActivity.adapter.notifyDataSetChanged();
				// убираем индикатор загрузки
				MainActivity.mainPB.setVisibility(View.INVISIBLE);
	    	}
	    	
		    // The strip is relabelled on every load: calendarCal steps back getDOW() - 1 days to
		    // Monday (getDOW() 3 moves it back 2 days), and tvNum2 gets this week's Monday to
		    // Sunday.
		    StartActivity.calendarCal = Calendar.getInstance();
		    StartActivity.todayCal = StartActivity.calendarCal.getTime();
		    StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1 - MainActivity.getDOW());
		    StartActivity.dateMondayCal = StartActivity.calendarCal.getTime();
		    StartActivity.pr("Текущая дата: " + StartActivity.dateMondayCal);		
		    // в понедельник
		    StartActivity.tvNum2[0].setText(MainActivity.getNumDayWeek(StartActivity.dateMondayCal));
		    // с вторника по воскресенье
		    for (int i=1; i<7; i++) {
		    	StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1);
		    	StartActivity.tvNum2[i].setText(MainActivity.getNumDayWeek(StartActivity.calendarCal.getTime()));
		    }
		    // After the loop calendarCal is on this week's Sunday, which is saved here.
		    StartActivity.dateSundayCal = StartActivity.calendarCal.getTime();
		    
		    // Back to this Monday, then -7 days: the first row starts on the previous Monday.
		    StartActivity.calendarCal.setTime(StartActivity.dateMondayCal);
		    StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, -7);
		    for (int i=0; i<7; i++) {
		    	StartActivity.tvNum1[i].setText(MainActivity.getNumDayWeek(StartActivity.calendarCal.getTime()));
		    	StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1);
		    }
		    // After the loop the calendar is on this week's Monday; +7 days, then stepping, fills
		    // the third row.
		    StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 7);
		    for (int i=0; i<7; i++) {
		    	StartActivity.tvNum3[i].setText(MainActivity.getNumDayWeek(StartActivity.calendarCal.getTime()));
		    	StartActivity.calendarCal.add(Calendar.DAY_OF_WEEK, 1);
		    }
		    // busy is cleared only after the lists and calendar labels are final; ClubsTT sets it
		    // before starting this task.
		    StartActivity.fragmentPagerAdapterCal.notifyDataSetChanged();
			StartActivity.busy = false;
			StartActivity.adapter.notifyDataSetChanged();
			MainActivity.mainPB.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fetches the club's timetable list and chooses the default timetable, then starts ClubsUpTask
	 * with that timetable's id, or ends the load with "Нет данных" when there is none.
	 */
	class ClubsTT extends AsyncTask<String, Void, JSONObject> {

		Context context;

		public ClubsTT(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// чистим  масивы с расписаниями
	        StartActivity.masTTNAME.clear();
	        StartActivity.masTTID.clear();
	        StartActivity.masTTTYPE.clear();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject json = loadFree( args[0] );
		    
			return json; 
		}

		public JSONObject loadFree(String url) {
    	    JSONParser jsonParser = new JSONParser();
    	    List<NameValuePair> params = new ArrayList<NameValuePair>();
    	    // Uses makeHttpRequestFree rather than makeHttpRequest; both do a GET with no extra
    	    // parameters.
    	    JSONObject json = jsonParser.makeHttpRequestFree(url, "GET", params);

    	    return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			StartActivity.pr("ClubsActivity - ClubsTT - список расписаний: " + json.toString());	
					
			// A "return" array in the reply is treated as an error, not a list; only a non-empty
			// "timetables" array leaves errorTT false.
			StartActivity.errorTT = false;
			try {
				StartActivity.ttids = json.getJSONArray("return");
				StartActivity.errorTT = true;
				MainActivity.mainPB.setVisibility(View.INVISIBLE);
			}
	    	catch (JSONException e1) {
	    		try {
	    			StartActivity.ttids = json.getJSONArray("timetables");
	    			if (StartActivity.ttids.length() == 0) StartActivity.errorTT = true;
	    			else StartActivity.errorTT = false;
	    		}
	    		catch (JSONException e2) {
	    			StartActivity.errorTT = true;
	    		}
	    	}
			if (StartActivity.errorTT == false) {
				boolean defTT = false;
				try {
					// Names, ids and types are added at index i of their own lists; a missing key
					// stops the loop at that entry.
					for (int i = 0; i < StartActivity.ttids.length(); i++) {
						StartActivity.ttid = StartActivity.ttids.getJSONObject(i);

	    	    		try{
	    	    			StartActivity.tt_name = StartActivity.ttid.getString("tt_name");
	    	    		}
		    	    	catch (NumberFormatException e3) {
		    	    		break;
		    	    	}
		    	    	catch (JSONException e4) {
		    	    		break;
		    	    	}
						StartActivity.masTTNAME.add(i, StartActivity.tt_name);
	    	    		try{
	    	    			StartActivity.tt_id = StartActivity.ttid.getString("tt_id");
	    	    		}
		    	    	catch (NumberFormatException e3) {
			    	    	break;
		    	    	}
		    	    	catch (JSONException e4) {
		    	    		break;
		    	    	}
		    	    	StartActivity.masTTID.add(i, StartActivity.tt_id);
	    	    		try{
	    	    			StartActivity.tt_type = StartActivity.ttid.getString("tt_type");
	    	    		}
		    	    	catch (NumberFormatException e3) {
			    	    	break;
		    	    	}
		    	    	catch (JSONException e4) {
		    	    		break;
		    	    	}
		    	    	StartActivity.masTTTYPE.add(i, StartActivity.tt_type);

		    	    	// выбор расписания по умолчанию для данного клуба
		    	    	if (StartActivity.tt_id.equals(StartActivity.clDEF.get(StartActivity.numberClub))) {
							defTT = true;
							StartActivity.choiceTT = i;
							// записываем название расписания в кномку
							MainActivity.barTitle.setText(StartActivity.masTTNAME.get(i));
		    	    		StartActivity.numTT = StartActivity.tt_id; 
		    	    	}
					}
					// Without a match, the first timetable becomes the choice.
					if (!defTT) {
						StartActivity.choiceTT = 0;
						// записываем название расписания в кномку
						MainActivity.barTitle.setText(StartActivity.masTTNAME.get(0));
						StartActivity.numTT = StartActivity.masTTID.get(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MainActivity.mainPB.setVisibility(View.INVISIBLE);
			}

			// busy stays true until ClubsUpTask finishes or the error path below clears it.
			StartActivity.busy = true;
			
	        // чистим массив со списком с сервера
	        // и массив с данными, отображаемыми в листе
	        // и массив выбранных событий
			if (!StartActivity.errorTT) {
				// With a timetable, the read URL gets &tt_id= plus its id; on error both parts are
				// empty, and the URL is not used.
				StartActivity.urlTT = "&tt_id=";
			} else {
				StartActivity.urlTT = "";
				StartActivity.numTT = "";
			}    
			String url = StartActivity.urlRead + StartActivity.urlTT + StartActivity.numTT;
    	    if (StartActivity.errorTT) MainActivity.barTitle.setText("Список расписаний пуст");
    	    // All event lists and filters are reset, allLV turns on so every day is shown, and the
    	    // token is cleared, so the user is a guest ("Гость") for the new club.
    	    StartActivity.data.clear();
    	    StartActivity.data_week.clear();
    	    StartActivity.allLV = true;
    	    StartActivity.selected_EvtName.clear();
    	    StartActivity.selected_IName.clear();
    	    StartActivity.rezult_EvtName.clear();
    	    StartActivity.rezult_IName.clear();
			StartActivity.token = "";
			MainActivity.idNum.setText("Гость");

				if (!StartActivity.errorTT) {
					// запускаем на чтение
					StartActivity.pr("ClubActivity - ClubsUpTask - список занятий: " + url + "&imei=" + StartActivity.ac.imei);
	    			Context context = getApplicationContext();    	        	
					// The imei is appended to the read URL before ClubsUpTask starts.
					new ClubsUpTask(context).execute(url + "&imei=" + StartActivity.ac.imei);
				} else {
					// Error path: ClubsUpTask is not started, so the load ends here, with buttons
					// back on and the progress bar hidden.
					StartActivity.emptyList = true;
					// включаем кнопки
					MainActivity.buttonsOn();
					MainActivity.ivHomeCal.setEnabled(true);
					MainActivity.info.setText("Нет данных");
					StartActivity.busy = false;
					StartActivity.adapter.notifyDataSetChanged();
					// убираем индикатор загрузки
					MainActivity.mainPB.setVisibility(View.INVISIBLE);
				}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only moves the check mark and the tentative choice chClub; nothing changes in the
		// app until OK commits it.
		for (int i = 0; i < StartActivity.clubsData.size(); i++) StartActivity.clubsData.get(i).check = false;
		StartActivity.clubsData.get(position).check = true;
		StartActivity.chClub = position;
		StartActivity.clubsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed(){
		// Calling overridePendingTransition after finish sets the slide-right animation for the
		// closing screen.
		finish();
		overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
	}	
}
