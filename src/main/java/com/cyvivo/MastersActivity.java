/*
 * Lets the user pick a subset of the names in items_IName as a filter for the week schedule.
 * onCreate rebuilds the shared masterData with one unchecked Masters per name. Row taps and
 * onClickALL flip the checks. onClickOK copies the checked names into rezult_IName, updates
 * choicebutton and the menu icon, redraws the week header and reloads free places before closing.
 * Most of the state it touches is held in static fields of StartActivity and MainActivity, so
 * those screens read the outcome.
 */
package com.cyvivo;

import static com.cyvivo.MainActivity.buttonsOff;
import static com.cyvivo.MainActivity.buttonsOn;
import static com.cyvivo.MainActivity.getM;
import static com.cyvivo.MainActivity.globalMenu;
import static com.cyvivo.MainActivity.ivHomeCal;
import static com.cyvivo.MainActivity.ivStar;
import static com.cyvivo.MainActivity.loadWeekDay;
import static com.cyvivo.MainActivity.tvCDate;
import static com.cyvivo.StartActivity.ac;
import static com.cyvivo.StartActivity.adapter;
import static com.cyvivo.StartActivity.calendar;
import static com.cyvivo.StartActivity.choicebutton;
import static com.cyvivo.StartActivity.curDOW;
import static com.cyvivo.StartActivity.dateMonday;
import static com.cyvivo.StartActivity.dateSunday;
import static com.cyvivo.StartActivity.items_IName;
import static com.cyvivo.StartActivity.login;
import static com.cyvivo.StartActivity.mLV;
import static com.cyvivo.StartActivity.masterAdapter;
import static com.cyvivo.StartActivity.masterData;
import static com.cyvivo.StartActivity.numClub;
import static com.cyvivo.StartActivity.numTT;
import static com.cyvivo.StartActivity.pr;
import static com.cyvivo.StartActivity.rezult_EvtName;
import static com.cyvivo.StartActivity.rezult_IName;
import static com.cyvivo.StartActivity.shortMonths;
import static com.cyvivo.StartActivity.token;
import static com.cyvivo.StartActivity.twoMonths;
import static com.cyvivo.StartActivity.urlServer;
import static com.cyvivo.StartActivity.urlTT;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import com.cyvivo.MainActivity.TaskFree;

public class MastersActivity extends Activity implements
		ListView.OnItemClickListener {

	/**
	 * Number of names in items_IName when the screen opened; each loop here walks the first count
	 * entries of masterData.
	 */
	public int count;
	public TextView masterAll, masterOK, masterCancel;
	TextView masterTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.masters);

		masterTitle = (TextView) findViewById(R.id.masterTitle);
		masterCancel = (TextView) findViewById(R.id.masterCancel);
		masterCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		masterAll = (TextView) findViewById(R.id.masterAll);
		masterOK = (TextView) findViewById(R.id.masterOK);

		// Built over masterData before the list is refilled below; the refill finishes inside
		// onCreate, before the list is first laid out, so the rows appear without an extra notify.
		masterAdapter = new MastersListAdapter(this, R.layout.masters_item_row,
				masterData);
		mLV = (ListView) findViewById(R.id.masterLV);
		mLV.setAdapter(masterAdapter);
		mLV.setOnItemClickListener(this);
		mLV.setDividerHeight(0);
		mLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		count = items_IName.size();

		// Index 6 of ac.namesForFitness supplies the noun for the title.
		masterTitle
				.setText("Выбор " + ac.namesForFitness[6]);

		masterData.clear();
		for (int i = 0; i < count; i++) {
			masterData.add(i, new Masters(R.drawable.question, items_IName
					.get(i), false));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Masters m = masterData.get(position);
		// Flips this entry and redraws, so the row's check box and background follow.
		m.check = !m.check;
		masterAdapter.notifyDataSetChanged();
	}

	/**
	 * If every entry is checked, all are cleared; otherwise all are checked. With entries checked,
	 * checked, unchecked, the scan stops at the third and the second loop checks all three.
	 */
	public void onClickALL(View v) {
		boolean checkAll = true;
		for (int i = 0; i < count; i++) {
			Masters m = masterData.get(i);
			if (!m.check) {
				checkAll = false;
				break;
			}
			masterData.set(i, m);
		}

		if (checkAll) {
			for (int i = 0; i < count; i++) {
				masterData.get(i).check = false;
			}
		} else {
			for (int i = 0; i < count; i++) {
				masterData.get(i).check = true;
			}
		}

		masterAdapter.notifyDataSetChanged();
	}

	public void onClickOK(View v) {
		int i = 0;
		android.graphics.drawable.Drawable rezId;
		// Event name results are cleared only while ac.selectOn is set; the flag is reset to false
		// further down.
		if (ac.selectOn) {
			rezult_EvtName.clear();
		}

		// Buttons are disabled here and switched back on below only in the branch without a login
		// or token.
		buttonsOff();

		StringBuilder list_desc1 = new StringBuilder();
		rezult_IName.clear();
		// Checked names are copied in list order, so i ends as the number of checked entries and
		// also serves as the next insert index.
		for (int s = 0; s < items_IName.size(); s++) {
			if (masterData.get(s).check) {
				rezult_IName.add(i, items_IName.get(s));
				list_desc1.append("\n" + items_IName.get(s));
				i++;
			}
		}
		// choicebutton records which filters are active: 1 means events only, so adding people
		// to 1 or 3 makes 3; otherwise it becomes 2. With nobody chosen, 1 and 3 become 1 and
		// anything else becomes 0.
		if (i != 0) {
			// хотя бы 1 кнопка нажата
			if (choicebutton == 1 || choicebutton == 3) {
				choicebutton = 3;
			} else {
				choicebutton = 2;
			}
			rezId = ac.mes_color_new;
			// Menu item 1 gets the colored icon when a subset is chosen, and the light one when
			// nothing is chosen, since no choice means every option.
			globalMenu.getItem(1).setIcon(rezId);
			Toast.makeText(getApplicationContext(),
					"Выбраны:" + list_desc1, Toast.LENGTH_LONG).show();
		} else {
			// ни одной кнопки не нажато
			if (choicebutton == 1 || choicebutton == 3) {
				choicebutton = 1;
			} else {
				choicebutton = 0;
			}
			rezId = ac.mes_light_new;
			globalMenu.getItem(1).setIcon(rezId);
			Toast.makeText(getApplicationContext(), "Выбраны все варианты!",
					Toast.LENGTH_SHORT).show();
		}

		// убираем показалки АМ и настроечную кнопку
		ac.selectOn = false;
		ivStar.setImageResource(R.drawable.heart_red_128);

		loadWeekDay(getApplicationContext(), curDOW);
		// A Monday day-of-month below Sunday's means the week stays inside one month, shown with a
		// short month name. Monday 28 and Sunday 3 instead take the two-month label indexed by
		// Monday's zero-based month.
		if (dateMonday.getDate() < dateSunday.getDate()) {
			tvCDate.setText(shortMonths[Integer.valueOf(getM()) - 1] + " "
					+ calendar.get(Calendar.YEAR));
		} else {
			tvCDate.setText(twoMonths[dateMonday.getMonth()] + "."
					+ calendar.get(Calendar.YEAR));
		}
		// The non-empty token check keeps the array length token.length() - 1 from going negative;
		// the token goes into the url without its last character.
		if (login && (token.length() != 0)) {
			char[] tokenChars = new char[token.length() - 1];
			token.getChars(0, token.length()-1, tokenChars, 0);
			String url = urlServer + numClub;
			url += "/api/mobile/events/available/?type_tt=week&" + numClub + "=";
			url = url + String.valueOf(tokenChars);
			// getYear counts years since 1900 and getMonth is zero-based; the parts are not
			// padded, so day 5 of the third month ends the url with "-3-5".
			url += "&date_tt=" + (dateMonday.getYear() + 1900) + "-"
					+ (dateMonday.getMonth() + 1) + "-" + dateMonday.getDate();

			// токен в лог не выводим
			pr("showMyDialog - выбор прог/инстр - свободные места: "
					+ url.replace(numClub + "=" + String.valueOf(tokenChars), numClub + "=***")
					+ urlTT + numTT + "&imei=" + ac.imei);
			// Free places are reloaded for the week starting at dateMonday with the selection just
			// stored; the task gets the application context because this screen finishes right
			// after.
			new TaskFree(getApplicationContext()).execute(url + urlTT + numTT
					+ "&imei=" + ac.imei);
		} else {
			// Without a login or token nothing is requested, so the controls come back and the
			// week list is redrawn at once.
			buttonsOn();
			ivHomeCal.setEnabled(true);
			adapter.notifyDataSetChanged();
		}

		// Closes the screen on both paths; a request that was started keeps running in its task.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
	}
}
