/*
 * Lets the user pick a start date and either an end date or a day count, keeping the three
 * consistent, then sends them as a GET request and reports the reply. The date listeners and the
 * edit text's Done handler share the day/month/year fields, calB, calE, date1 and date2, so each
 * edit recomputes the other values from these. onClickGo builds the URL from those fields and
 * StartActivity statics and starts Zamoros, whose onPostExecute stores the reply in StartActivity,
 * shows its "desc" in a toast and closes the activity.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zamoroska extends Activity {

	TextView tvZam,tvN, tvB,tvE,tvWordB,
	tvWordE,tvItogo, backZamoroska;
	/**
	 * Months are Calendar's zero-based values, which is why every display and the request add one.
	 */
	private  int dayB, monthB, yearB, dayE, monthE, yearE;
	static final int IDD_DATE_BEGIN = 0, IDD_DATE_END=1;
	public Calendar c;
	/**
	 * Read only in screen_init, as the text of tvN, so it must be set before this activity is
	 * created.
	 */
	public static String abn;
	public String start_date="",hold_days="",cid="";
	ImageView ivBackZ;
	private EditText et;
	GregorianCalendar calB,calE;
    /**
     * These mirror calB and calE; each date listener subtracts one from the other, so both are set
     * in screen_init before any dialog can fire.
     */
    Date date1, date2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zamoroska);
		
		screen_init();
		editTextListener_init();
		backZamoroska = (TextView) findViewById(R.id.backZamoroska);
		
		backZamoroska.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				Zamoroska.this.onBackPressed();	
			}});
			
	}

	public void onClickB(View view) { 
	  showDialog(IDD_DATE_BEGIN);    
	 }
	public void onClickE(View view) { 
		  showDialog(IDD_DATE_END);    
		 }
	public void onClickGo(View view){
		// months before October get a leading zero
		int month=monthB<9 ? 0: (monthB+1);
		String leadingZero=month<9?"0":"";
		start_date=yearB+"-"+leadingZero+(monthB+1)+"-"+dayB;
		// Sent as typed, so it may differ from the dates if the user edited it without pressing
		// Done.
		hold_days=""+et.getText().toString();
		cid=StartActivity.abonID.get(Abonements.chABN);
		// the token is sent without its last character
		char[] tokenChars=new char[StartActivity.token.length()-1];
		StartActivity.token.getChars(0,StartActivity.token.length()-1,tokenChars,0);
		
		// numClub appears twice: once in the path and once as the name of the token parameter.
		String url=StartActivity.urlServer+
				StartActivity.numClub+StartActivity.urlHold+
				StartActivity.numClub+"="+String.valueOf(tokenChars)+
				"&cont_id="+cid+"&start_date="+start_date+
				"&hold_days="+hold_days+"&imei="+StartActivity.ac.imei;
		 pr("Freeze: cont_id="+cid+"&start_date="+start_date+"&hold_days="+hold_days);
		new Zamoros(Zamoroska.this).execute(url);
	}
	
	/**
	 * Rebuilds the begin date and shows the inclusive day count to the current end: begin on day
	 * 10 and end on day 12 differ by 2 days, so the field shows 3; an end before the begin clamps
	 * to 0 and shows 1.
	 */
	private DatePickerDialog.OnDateSetListener DateSetBegin = new DatePickerDialog.OnDateSetListener() {
		   @Override
		   public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			   dayB = day;
				monthB = month;
				yearB = year;
				tvB.setText(dayB+"/"+(monthB+1)+"/"+yearB);
				// calB is updated in place rather than replaced, because the Done handler works on
				// this same object.
				calB.setTime(new GregorianCalendar(yearB, monthB, 
						dayB).getTime());
		        date1 = calB.getTime();
		        int d=(int)((date2.getTime()-date1.getTime())/(1000*60*60*24));
		        d=d<=0 ? 0:d;
		        et.setText("");
		        et.append(""+(d+1));
		   }
		  };
	/**
	 * Same as the begin listener, but it moves the end date and measures back to date1.
	 */
	private DatePickerDialog.OnDateSetListener DateSetEnd = new DatePickerDialog.OnDateSetListener() {
		   @Override
		   public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			  
		   	dayE = day;
			monthE = month;
			yearE = year;
			tvE.setText(dayE+"/"+(monthE+1)+"/"+yearE);
		    calE.setTime(new GregorianCalendar(yearE, monthE, 
						dayE).getTime());
		    date2 = calE.getTime();
		    int d=(int)((date2.getTime()-date1.getTime())/(1000*60*60*24));
		    d=d<=0 ? 0:d;
		    et.setText("");
		    et.append(""+(d+1));
		   }
		  };
	/**
	 * On Done, turns the day count into an end date: calB is advanced by count minus one days,
	 * copied into calE, date2 and the end fields, then moved back so the begin date stays
	 * unchanged. Begin on day 10 with count 5 gives an end on day 14. Non-numeric text makes
	 * parseInt throw.
	 */
	private void editTextListener_init() {
		et.setOnEditorActionListener(new EditText.OnEditorActionListener(){
    		@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		if (actionId == EditorInfo.IME_ACTION_DONE) {
        			if(et.getText().toString().equals("")) {et.setText("");et.append("1");}
        			calB.add(Calendar.DAY_OF_YEAR, Integer.parseInt(et.getText().toString())-1);
        			date2 = calB.getTime();
        			
        			calE.setTime(date2);
        			
        			 
        			dayE = calE.get(Calendar.DAY_OF_MONTH);
        			monthE = calE.get(Calendar.MONTH);
        			yearE = calE.get(Calendar.YEAR);
        			tvE.setText(dayE+"/"+(monthE+1)+"/"+yearE);
        			
        			calB.add(Calendar.DAY_OF_YEAR, -1*(Integer.parseInt(et.getText().toString())-1));
        		
        			// false lets the default Done handling run; other actions return true and are
        			// consumed.
        			return false;
        		}
        		return true;
        	}
    	});	
		
	}
	private void pr(String str) {
		System.out.println(str);
	}
	
	/**
	 * Both dates start at today, so the count starts at 1. Text sizes scale with screen width over
	 * density: a getW of 1080 with dens 3 gives tvZam 1080/18/3 = 20.
	 */
	private void screen_init() {
		tvZam=(TextView)findViewById(R.id.tvZam);
		tvN=(TextView)findViewById(R.id.tvName);
		tvB=(TextView)findViewById(R.id.tvB);
		tvE=(TextView)findViewById(R.id.tvE);
		et=(EditText)findViewById(R.id.et);
		tvWordB=(TextView)findViewById(R.id.tvWordB);
		tvWordE=(TextView)findViewById(R.id.tvWordE);
		tvItogo=(TextView)findViewById(R.id.tvItogo);
		c = Calendar.getInstance();
		dayB = c.get(Calendar.DAY_OF_MONTH);
		monthB = c.get(Calendar.MONTH);
		yearB = c.get(Calendar.YEAR);
		dayE = dayB;
		monthE = monthB;
		yearE = yearB;
		
		tvN.setText(abn);
		tvB.setText(dayB+"/"+(monthB+1)+"/"+yearB);
		tvE.setText(dayE+"/"+(monthE+1)+"/"+yearE);

		 tvZam.setTextSize(StartActivity.getW()/18/StartActivity.dens.floatValue());
		 tvN.setTextSize(StartActivity.getW()/26/StartActivity.dens.floatValue());
		 tvWordB.setTextSize(StartActivity.getW()/24/StartActivity.dens.floatValue());
		 tvWordE.setTextSize(StartActivity.getW()/24/StartActivity.dens.floatValue());
		 tvItogo.setTextSize(StartActivity.getW()/24/StartActivity.dens.floatValue());
		 tvB.setTextSize(StartActivity.getW()/24/StartActivity.dens.floatValue());
		 tvE.setTextSize(StartActivity.getW()/24/StartActivity.dens.floatValue());
		 et.setTextSize(StartActivity.getW()/24/StartActivity.dens.floatValue());
		 date1 = new Date();
	     date2 = new Date();
		    calB = new GregorianCalendar(yearB, monthB, dayB);
		    calE = new GregorianCalendar(yearE, monthE, dayE);
		    date1 = calB.getTime();
		    date2 = calE.getTime();
		    // d is 0 here because both calendars hold the same day.
		    int d=(int)((date2.getTime()-date1.getTime())/(1000*60*60*24));
		    et.setText("");
		    et.append(""+(d+1));
	}
	/**
	 * showDialog creates each dialog once per id and reuses it, so onPrepareDialog below resets it
	 * to the current fields on every showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	 {
		switch (id) {
			case IDD_DATE_BEGIN:  {
		    	   return new DatePickerDialog(this, DateSetBegin, yearB, monthB, dayB);
		    	  }
			case IDD_DATE_END:  {
		    	   return new DatePickerDialog(this, DateSetEnd, yearE, monthE, dayE);
		    	  }
		}
	  return null;
	 }
	 @Override
	 protected void onPrepareDialog(int id, Dialog dialog) 
	 {
	  switch (id) 
	  {
	   case IDD_DATE_BEGIN:
	    ((DatePickerDialog) dialog).updateDate(yearB, monthB, dayB);
	    break;
	   case IDD_DATE_END:
		   ((DatePickerDialog) dialog).updateDate(yearE, monthE, dayE);
		    break;
	  }
	 }
	 /**
	  * Also called by the back label and after each request completes, so every exit uses the same
	  * slide animation.
	  */
	 @Override
		public void onBackPressed() {
			  this.finish();
			  overridePendingTransition(R.anim.moveright,R.anim.moverightoff);
		}
	 class Zamoros extends AsyncTask<String, Void, JSONObject> {
			Context context;
			private String err_desc;
			public Zamoros(Context c) {
				this.context = c;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				// params[0] is the URL built in onClickGo.
				return loadFree(params[0]);
			}

			public JSONObject loadFree(String url) {
				return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				pr(result.toString());
				try {
					// If the reply has no "return" array, the list is emptied, so no earlier
					// reply is shown.
					StartActivity.zamors = result.getJSONArray("return");
				} catch (JSONException e) {
					StartActivity.zamors = new JSONArray();
				}
				// Keeps the "desc" of the last element that has one; it stops at the first element
				// that is not an object or lacks "desc". For [{desc:"a"},{desc:"b"}] it shows "b".
				for (int i = 0; i < StartActivity.zamors.length(); i++) {
					try {
						StartActivity.zamor = StartActivity.zamors.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
					try{
						err_desc=StartActivity.zamor.getString("desc");
					} catch (NumberFormatException  e) {
						break;
					} catch (JSONException e) {
						break;
					}
				}
				// Without any "desc", this shows "null".
				Toast.makeText(getApplicationContext(), ""+err_desc, Toast.LENGTH_LONG).show();
				// Only an "ok" reply is copied into returnDesc; any other leaves it as it was.
				if ("ok".equals(err_desc)) { StartActivity.returnDesc = err_desc;}
				
			// The list is refreshed and the screen closed whatever the reply was.
			StartActivity.abadapter.notifyDataSetChanged();
			Zamoroska.this.onBackPressed();
			}
		}
}
