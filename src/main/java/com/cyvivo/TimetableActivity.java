/*
 * Shows the timetable names from StartActivity.masTTNAME as a single-choice list. A tap stores a
 * pending choice in choiceTT1/numTT1, and OK copies it into choiceTT/numTT, clears the shared
 * event lists and starts UpdateTaskTT. When StartActivity.login is set, UpdateTaskTT chains to
 * TaskFreeTT for free places, and that chains to TaskRegTT for registrations; otherwise
 * UpdateTaskTT updates the main screen itself. All state passes through static fields of
 * StartActivity and MainActivity, so the tasks keep working after this activity has finished.
 * Cancel and back finish with a slide animation.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TimetableActivity extends Activity implements AdapterView.OnItemClickListener {
	
/**
 * Set in onCreate from masTTNAME's size; onItemClick clears the check flag on this many rows.
 */
public int count;	
int numSTART;
public TextView ttCancel;
public TextView ttOK;	


//----------------------------------------------------- onCreate ---------------------------------------------------

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

setContentView(R.layout.timetable);

ttCancel = (TextView) this.findViewById(R.id.ttCancel);
// Cancel commits nothing; choiceTT and numTT keep their values, and the next onCreate sets
// choiceTT1 back to choiceTT.
ttCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
         onBackPressed();
      }
});


ttOK = (TextView) this.findViewById(R.id.ttOK);
ttOK.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

				StartActivity.ac.selectOn = false;
				MainActivity.ivStar.setImageResource(R.drawable.heart_red_128);

				// The pending choice from onItemClick, or from the defaults set in onCreate,
				// becomes the active timetable here.
				StartActivity.choiceTT = StartActivity.choiceTT1;
				StartActivity.numTT = StartActivity.numTT1;
				
				// An id longer than one character adds the "&tt_id=" parameter to the URL, so "12"
				// gives "&tt_id=12"; otherwise both parts are emptied and the request carries no
				// timetable parameter.
				if (StartActivity.numTT.length()>1) {
					StartActivity.urlTT = "&tt_id=";
				} else {
					StartActivity.numTT = "";
					StartActivity.urlTT = "";
				}
				
				// The lists are emptied before the reload because UpdateTaskTT adds rows from
				// index 0; allLV true keeps rows for every weekday, and curDOW 0 skips the day
				// highlight in UpdateTaskTT.
				StartActivity.data.clear();
				StartActivity.data_week.clear();
				StartActivity.adapter.notifyDataSetChanged();
				StartActivity.allLV = true;
				StartActivity.curDOW = 0;
				StartActivity.selected_EvtName.clear();
				StartActivity.selected_IName.clear();
				StartActivity.rezult_EvtName.clear();
				StartActivity.rezult_IName.clear();
				StartActivity.choicebutton = 0;
				
				MainActivity.globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
				MainActivity.globalMenu.getItem(1).setIcon(StartActivity.ac.mes_light_new);				
				
				// The title shows the chosen name, or the no-timetables message below when no id
				// was set.
				MainActivity.barTitle.setText(StartActivity.masTTNAME.get(StartActivity.choiceTT));
				
				if (StartActivity.numTT.length()<2) {
					MainActivity.barTitle.setText("СПИСКА РАСПИСАНИЙ НЕТ");
					MainActivity.mainPB.setVisibility(View.INVISIBLE);
				}
				

				StartActivity.adapter.notifyDataSetChanged();

StartActivity.pr("TimetableActivity - список расписаний: " + StartActivity.urlRead + StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei ); 
				// The task gets the application context because onBackPressed finishes this
				// activity at once; its results go to the static fields, not to this screen.
				new UpdateTaskTT(getApplicationContext())
				.execute(StartActivity.urlRead + StartActivity.urlTT + StartActivity.numTT  + "&imei=" + StartActivity.ac.imei);				
				
         onBackPressed();
      }
});

// The adapter is bound to timetableData before that list is cleared and refilled below, so the
// notify call shows the new rows.
StartActivity.timetableAdapter = new TimetableListAdapter(this,R.layout.timetable_item_row, StartActivity.timetableData);
StartActivity.tLV = (ListView) findViewById(R.id.timetableLV);
StartActivity.tLV.setAdapter(StartActivity.timetableAdapter);
StartActivity.tLV.setOnItemClickListener(this);

ColorDrawable colorD = new ColorDrawable(Color.WHITE);

StartActivity.tLV.setDivider(colorD);
StartActivity.tLV.setDividerHeight(4);
StartActivity.tLV.setBackgroundColor(Color.WHITE);

// Worked: choiceTT 5 gives numSTART 2, while a choiceTT of 3 or less gives 0.
if ((StartActivity.choiceTT-3)>0) { 
  numSTART = StartActivity.choiceTT-3;
}  else {
  numSTART = 0;
}

// Single-choice mode; the checked row is also recorded in each Timetable's check flag.
StartActivity.tLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

count = StartActivity.masTTNAME.size();					

StartActivity.timetableData.clear();	

  for(int i=0; i<count; i++) {

		// Only the row at choiceTT is checked; with choiceTT 2 and four names the flags are false,
		// false, true, false.
		Boolean bC = (i==StartActivity.choiceTT);
    
    StartActivity.timetableData.add(i, new Timetable(StartActivity.masTTNAME.get(i), bC) );
  }

  StartActivity.timetableAdapter.notifyDataSetChanged();

// Starting the pending choice at the current one lets OK without a tap keep the same timetable.
StartActivity.choiceTT1 = StartActivity.choiceTT;

try {
 // A negative choice falls back to the first timetable, index and id, so OK commits a pair that
 // masTTNAME holds; an empty masTTID throws, the exception is caught, and numTT1 keeps its
 // previous value.
 if (StartActivity.choiceTT1 < 0) StartActivity.choiceTT1 = 0;
 StartActivity.numTT1 = StartActivity.masTTID.get(StartActivity.choiceTT1);
}
catch (Exception e) {
   e.printStackTrace();
	 }

}


//------------------------------------------------------ onResume ---------------------------------------------------
@Override
protected void onResume() {
    super.onResume();
   
}

//--------------------------------------------------- onBackPressed -------------------------------------------------

  @Override
  public void onBackPressed() {
      // overridePendingTransition must follow finish() so the slide animation replaces the default
      // exit.
      finish();


overridePendingTransition(R.anim.moveright, R.anim.moverightoff); 
  }

  /**
   * Moves the check mark to the tapped row and records its position and id as the pending choice;
   * nothing reloads until OK.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {

for(int i=0; i<count; i++) {
    StartActivity.timetableData.get(i).check = false;
}

 StartActivity.timetableData.get(position).check = true;
 StartActivity.timetableAdapter.notifyDataSetChanged(); 

				StartActivity.choiceTT1 = position;
				StartActivity.numTT1 = StartActivity.masTTID.get(StartActivity.choiceTT1); 

  }
  
//------------------------------------------------------ TaskFreeTT -------------------------------------------------
class TaskFreeTT extends AsyncTask<String, Void, JSONObject> {
					Context context;
          /**
           * Loads the free-places list for the shown week, writes each event's places into the
           * matching row of StartActivity.data, and then starts TaskRegTT.
           */
          public TaskFreeTT(Context context) {
              this.context = context;
          }			
	
					private String
					 evtId,
					 evtRest,
					 evtMembers;					
					
					/**
					 * Index of the matching evt_id from the inner search below; it is read only
					 * when a match was found.
					 */
					private int findj;					
					
			  @Override
        protected void onPreExecute() {
            super.onPreExecute();
						// busyfree stays true until the places have been merged below.
						StartActivity.busyfree = true;
						
            StartActivity.adapter.notifyDataSetChanged();
        } 
				
        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String urlRead) {
            // A GET with an empty parameter list; all parameters are already in the URL.
            return new JSONParser().makeHttpRequestFree(urlRead, "GET", new ArrayList<>());
        }

			  @Override
  protected void onPostExecute(JSONObject json) {
							super.onPostExecute(json); 
							
	// Both lists are cleared so that add(i, ...) fills them from index 0 and their indices stay
	// paired.
	StartActivity.masEVTID.clear(); //очистка массивов заполнения
	StartActivity.masEVTREST.clear();
	
	  	// If the key is missing, the exception is logged and the loop below runs over no events.
	  	try {		
      StartActivity.frees = json.getJSONArray("events_available");

	} catch (JSONException e) {
  		e.printStackTrace();
  		StartActivity.frees = new org.json.JSONArray();
	}

//******************************* распаковка массивов ********************************   							
	for(int i=0; i < StartActivity.frees.length(); i++){  
   // Each entry needs evt_id, evt_rest and evt_members; the first entry that lacks one stops the
   // loop, keeping only the entries before it.
   try {
       StartActivity.free = StartActivity.frees.getJSONObject(i);
			 
			 evtId = StartActivity.free.getString("evt_id");
			 evtRest = StartActivity.free.getString("evt_rest");
			 evtMembers = StartActivity.free.getString("evt_members");
			 
			 StartActivity.masEVTID.add(i, evtId);
			 StartActivity.masEVTREST.add(i, evtRest);

		} catch (JSONException e) {
   		e.printStackTrace();
   		break;
		}
  }

	
 // Events are matched by id (strEvtId) against the first equal evt_id; an event with no match gets two
 // spaces in strPlaces, not the value of an earlier match.
 for (int i = 0; (i< StartActivity.data.size()); i++) {  
		String strEvtId = StartActivity.data.get(i).strEvtId;
		String strEvtName = StartActivity.data.get(i).strEvtName;
		
		boolean found=false;
			// Worked: an event id "17" with masEVTID ["12", "17"] stops at findj 1 and takes
			// masEVTREST[1].
			for (int j = 0; (j< StartActivity.masEVTID.size()); j++) {  
				if (strEvtId.equals(StartActivity.masEVTID.get(j))) {
					found=true;
					findj = j;
					break;
				}
			}					
		
		if (!found) {
			//не загружено
			StartActivity.data.get(i).strPlaces = "  ";
		} else {
			StartActivity.data.get(i).strPlaces = StartActivity.masEVTREST.get(findj);
		}
		
 }
 
 
        StartActivity.busyfree = false;
        StartActivity.adapter.notifyDataSetChanged();

 // токен без последнего символа
 char[] tokenChars = new char[StartActivity.token.length()-1]; 
 // A token of length n gives an array of n-1 characters, which becomes the value of the numClub
 // parameter.
 StartActivity.token.getChars(0,StartActivity.token.length()-1, tokenChars, 0);
 
 String urlRead = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/registered/?type_tt=week&"+ StartActivity.numClub + "="+String.valueOf(tokenChars);

  // Date.getYear() counts from 1900 and getMonth() from 0, hence the +1900 and +1; month and day
  // are not zero-padded.
  urlRead = urlRead + "&date_tt=" + (StartActivity.dateMonday.getYear()+1900) + "-" + (StartActivity.dateMonday.getMonth()+1) + "-" + (StartActivity.dateMonday.getDate()); 

// The log line swaps the token value for asterisks so it is not printed.
StartActivity.pr("TaskReg - регистрация: " + urlRead.replace("=" + String.valueOf(tokenChars), "=***") + StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei ); 

		// The same timetable and imei suffix is passed on, so the registration list covers the
		// same timetable.
		new TaskRegTT(this.context)
        .execute((urlRead) + StartActivity.urlTT + StartActivity.numTT  + "&imei=" + StartActivity.ac.imei);			
    } 
 }

//------------------------------------------------------ TaskReg ----------------------------------------------------
class TaskRegTT extends AsyncTask<String, Void, JSONObject> {
					Context context;
          /**
           * Final task of the chain: marks the rows of StartActivity.data that the user is
           * registered for, then updates the main screen and clears the busy flag.
           */
          public TaskRegTT(Context context) {
              this.context = context;
          }		
					
          private String evtId;

          @Override
          protected void onPreExecute() {
              super.onPreExecute();
							// The progress bar appears only when a token is set.
							if (!StartActivity.token.equals("")) MainActivity.mainPB.setVisibility(View.VISIBLE);
              

					}
        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String urlRead) {
            return new JSONParser().makeHttpRequestFree(urlRead, "GET", new ArrayList<>());
        }
        @Override
  protected void onPostExecute(JSONObject json) {
							super.onPostExecute(json);


							StartActivity.masREGID.clear();

	  	try {		

      // A missing key gives an empty array, which takes the else branch below and only prints a
      // message.
      StartActivity.regs = json.getJSONArray("events_registered");
		
	} catch (JSONException e) {
  		e.printStackTrace();
  		StartActivity.regs = new org.json.JSONArray();
	}

        
 if (StartActivity.regs.length()!=0) {
     
   
//******************************* распаковка массивов ********************************   							
	for(int i=0; i < StartActivity.regs.length(); i++){  
   // A bad entry stops the loop; ids read before it are still used.
   try {
       StartActivity.reg = StartActivity.regs.getJSONObject(i);
			 
			 evtId = StartActivity.reg.getString("evt_id");
			 
			 StartActivity.masREGID.add(i, evtId);

		} catch (JSONException e) {
   		e.printStackTrace();
   		break;
		}
  }		 
			 
// Rows whose strEvtId is in masREGID get strWri set to one space; rows with no match keep their
// current value.
for (int i = 0; (i< StartActivity.data.size()); i++) {  
		
 for (int j = 0; (j< StartActivity.masREGID.size()); j++) {  
	 if (StartActivity.data.get(i).strEvtId.equals(StartActivity.masREGID.get(j))) {
      StartActivity.data.get(i).strWri = " ";
			StartActivity.pr("MainActivity  "+i+" "+j);
		}
 }
		
 }
			 
 } else {
  System.out.println("Нет зарегистрированных занятий");

 } 
			 
   // putHome asks for one calendar reload, then is reset so later runs skip it.
   if (StartActivity.putHome) {
		MainActivity.loadCalendar();
		StartActivity.putHome = false;
             }
							
    	if (StartActivity.allLV) MainActivity.setAllColor(getApplicationContext());	 
					
      // The counter shows how many rows are listed against all rows returned, both passed through
      // digitToString with width 3.
      if (StartActivity.emptyList) {
      MainActivity.info.setText("Нет данных");
			} else {
        MainActivity.info.setText(MainActivity.digitToString(StartActivity.data.size(),3)+" из "+MainActivity.digitToString(StartActivity.friends.length(), 3));
      }					 
							// These steps end the chain: buttons back on, busy cleared, list
							// redrawn and progress hidden.
							MainActivity.buttonsOn();
							
							MainActivity.ivHomeCal.setEnabled(true);
							StartActivity.busy = false;
              StartActivity.adapter.notifyDataSetChanged(); 
              MainActivity.mainPB.setVisibility(View.INVISIBLE);		
   } 
 }

//-------------------------------------------------- UpdateTask ---------------------------------------------------
public class UpdateTaskTT extends AsyncTask<String, Void, JSONObject> {  			
			
   Context context;
   /**
    * Loads the event rows for the week into StartActivity.data and data_week, then either updates
    * the main screen or, after login, starts TaskFreeTT.
    */
   public UpdateTaskTT(Context context) {
   this.context = context;
}

  //------------------------------------------------ onPreExecute -------------------------------------------------       
  @Override
  protected void onPreExecute() {
        super.onPreExecute();
        
            // Buttons are turned off during the load; they come back on in this task's
            // onPostExecute when login is false, or at the end of TaskRegTT.
            MainActivity.mainPB.setVisibility(View.VISIBLE);
		 	MainActivity.buttonsOff();
     	MainActivity.info.setText("Загрузка . . .");
  } 
  
        @Override
      protected JSONObject doInBackground(String... args) {
        return loadJSON(args[0]);
      }

      public JSONObject loadJSON(String urlRead) {
       JSONParser jParser = new JSONParser();
        return jParser.makeHttpRequest(urlRead, "GET", new ArrayList<>());
      }

      @Override
      protected void onPostExecute(JSONObject json) {
						super.onPostExecute(json); 
	
		 // numLV is the index where the next filtered row goes into data, and at the end it holds
		 // how many rows were added.
		 StartActivity.numLV = 0;

				// A response whose text is 12 characters or fewer counts as a failed load and sets
				// emptyList in the else branch.
				if (json.toString().length()>12) {

		StartActivity.emptyList = false;
		try {           
		StartActivity.friends = json.getJSONArray("leo");   
		} catch (JSONException jsonException) {
				StartActivity.emptyList = true;
				}


		//******************************* распаковка массивов ********************************   		
			if (!StartActivity.emptyList) {       
				try {
				StartActivity.pr("TimetableActivity - UpdateTaskTT - ВСЕГО СТРОК: " + StartActivity.friends.length());    
					for(int i=0; i < StartActivity.friends.length(); i++){  
						StartActivity.friend = StartActivity.friends.getJSONObject(i);

				// An object with fewer than two keys stops the loop and marks the list empty; rows
				// added before it stay in data.
				if (StartActivity.friend.length()<2) {           
					StartActivity.emptyList = true;
					break;
				}

				int hour, minute, duration;
				String evtId, evtName, prName, iId, iName, evtWday, rName, evtFree, evtFpay, evtFnew, evtFreg;
							// A missing field or a non-number in hour, minute or duration stops
							// the loop and marks the list empty.
							try {	
											hour = Integer.parseInt(StartActivity.friend.getString("evt_hour"));
										minute = Integer.parseInt(StartActivity.friend.getString("evt_minute"));	
							evtId = StartActivity.friend.getString("evt_id");
						  evtName = StartActivity.friend.getString("evt_name");
				prName = StartActivity.friend.getString("pr_name");
								 iId = StartActivity.friend.getString("i_id");
								 iName = StartActivity.friend.getString("i_name");						
					duration= Integer.parseInt(StartActivity.friend.getString("evt_duration"));
				 evtWday =	StartActivity.friend.getString("evt_wday");
					rName = StartActivity.friend.getString("r_name");	
					evtFree = StartActivity.friend.getString("evt_free");
					evtFpay = StartActivity.friend.getString("evt_fpay");
					evtFnew = StartActivity.friend.getString("evt_fnew");
					evtFreg = StartActivity.friend.getString("evt_freg");
				} catch (NumberFormatException | JSONException e) {
					StartActivity.emptyList = true;
					break;
				}	
				
					// bItem is static and is only set when evt_color has keys, so an event with an
					// empty colour object takes the colour of the event before it.
					JSONObject evt_color = StartActivity.friend.getJSONObject("evt_color");
					
					if (evt_color.length()!=0) {
     
						String evt_r = evt_color.getString("r");
						String evt_g = evt_color.getString("g");
						String evt_b = evt_color.getString("b");

						StartActivity.bItem = Color.rgb(Integer.parseInt(evt_r), Integer.parseInt(evt_g), Integer.parseInt(evt_b)); 
					}
							// The literal text "null" from the server becomes an empty instructor
							// name.
							if (iName.equals("null")) {
											iName = "";
							}	


							// Zero padding: hour 9 and minute 5 give "09:05", and 14 and 30 give
							// "14:30".
							String shour = String.valueOf((hour<10)? "0" + hour : hour);
							String sminute = String.valueOf((minute<10)? "0" + minute : minute);

							String time = shour + ":" + sminute;
							
							
// With allLV only rows for weekday day_of_week go into data; dayOW is indexed from evt_wday - 1,
// so evt_wday 1 gives dayOW[0].
if (StartActivity.allLV || StartActivity.day_of_week==Integer.parseInt(StartActivity.friend.getString("evt_wday")))
	StartActivity.data.add(StartActivity.numLV++, new MyList("" + StartActivity.friend.getInt("evt_day"), "" + StartActivity.friend.getInt("evt_month"), "" + StartActivity.friend.getInt("evt_year"), "", 
	evtId, evtName, iName, iId, StartActivity.dayOW[Integer.parseInt(evtWday)-1], time, "" + duration + "м", "", rName, evtFree, evtFpay, evtFnew, evtFreg, StartActivity.bItem, "", "", prName));
					
	// data_week gets every row at index i, whatever the weekday filter.
	StartActivity.data_week.add(i, new MyList("" + StartActivity.friend.getInt("evt_day"), "" + StartActivity.friend.getInt("evt_month"), "" + StartActivity.friend.getInt("evt_year"), "", 
	evtId, evtName, iName, iId, StartActivity.dayOW[Integer.parseInt(evtWday)-1], time, "" + duration + "м", "", rName, evtFree, evtFpay, evtFnew, evtFreg, StartActivity.bItem, "", "", prName));					

  }
				} catch (JSONException e) {
					e.printStackTrace();
				}		

			}//if





			} else StartActivity.emptyList = true;		//если ошибка загрузки    

				// This message appears here only when no token is set; with a token, TaskRegTT
				// sets the info text later.
				if (StartActivity.emptyList && StartActivity.token.length()==0) MainActivity.info.setText("Нет данных");

			// A toast appears whenever no row passed the filter, even when the load itself worked.
			if (StartActivity.numLV==0) {			
				StartActivity.ac.showMessage(context.getApplicationContext(), "Список пуст", Toast.LENGTH_SHORT, Gravity.CENTER);
				StartActivity.pr("UpdateTaskTT: Список пуст");
      }

			// Without login the screen is updated here; with login the else branch hands over to
			// TaskFreeTT and TaskRegTT, which finish the update.
			if (!StartActivity.login) {
				MainActivity.buttonsOn();
				
				MainActivity.ivHomeCal.setEnabled(true);
					if (StartActivity.allLV) MainActivity.setAllColor(getApplicationContext());		
						if (StartActivity.putHome) {
								MainActivity.loadCalendar();
								StartActivity.putHome = false;

       // day_of_week counts from 1: values 1 to 5 use the cur_day colour and 6 or 7 use red, at
       // array index day_of_week - 1.
       if(StartActivity.curDOW!=0) {
							if (StartActivity.day_of_week<6) {                      
								StartActivity.tvNum2[StartActivity.day_of_week-1].setTextColor(getResources().getColor(R.color.cur_day));
								StartActivity.tvdow2[StartActivity.day_of_week-1].setTextColor(getResources().getColor(R.color.cur_day));   
              } else {
								StartActivity.tvNum2[StartActivity.day_of_week-1].setTextColor(Color.RED);
								StartActivity.tvdow2[StartActivity.day_of_week-1].setTextColor(Color.RED);
              }
             
					 }



				}

				// The counter is set only when parsing ended without marking the list empty.
				if (!StartActivity.emptyList) {
					MainActivity.info.setText(MainActivity.digitToString(StartActivity.data.size(),3)+" из "+MainActivity.digitToString(StartActivity.friends.length(), 3)); 
				}


					StartActivity.adapter.notifyDataSetChanged(); 
          MainActivity.mainPB.setVisibility(View.INVISIBLE);
					MainActivity.ivHomeCal.setEnabled(true);
					StartActivity.busy = false;
			} else {

		 // токен без последнего символа
		 char[] tokenChars = new char[StartActivity.token.length()-1]; 
		 // As in TaskFreeTT, the trimmed token is the value of the numClub parameter.
		 StartActivity.token.getChars(0,StartActivity.token.length()-1, tokenChars, 0);
		 
		 String urlRead = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&"+ StartActivity.numClub + "="+String.valueOf(tokenChars);

    	urlRead = urlRead + "&date_tt=" + (StartActivity.dateMonday.getYear()+1900) + "-" + (StartActivity.dateMonday.getMonth()+1) + "-" + (StartActivity.dateMonday.getDate()); 

StartActivity.pr("TaskFree - свободные места: " + urlRead.replace("=" + String.valueOf(tokenChars), "=***") + StartActivity.urlTT + StartActivity.numTT  + "&imei=" + StartActivity.ac.imei); 

				// The available-places request carries the same timetable and imei suffix as the
				// event list request.
				new TaskFreeTT(this.context)
        .execute((urlRead) + StartActivity.urlTT + StartActivity.numTT   + "&imei=" + StartActivity.ac.imei);			 
		 }
	} 
}

}
