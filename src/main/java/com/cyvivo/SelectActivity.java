/*
 * Shows the saved selection as a checkable list and deletes the entries that are ticked. The
 * selection lives in four parallel lists on StartActivity.ac: club number, event name, master name
 * and master id. onCreate turns these into SelectItem rows in selectData, which is the list the
 * adapter displays. Rows are ticked through onItemClick or the row checkbox. The delete button
 * removes the ticked rows from all five lists at the same index, refreshes MainActivity's week
 * view when selection mode is on, and saves the four lists. The five lists must stay the same
 * length and in step, because every removal and rebuild goes by a shared index.
 */
package com.cyvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class SelectActivity extends Activity implements 	AdapterView.OnItemClickListener	{
	
    public void onCreate( Bundle savedInstanceState )    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.select );
        // The adapter is bound to selectData itself, so the clear and refill below show up in the
        // list without building a new adapter.
        StartActivity.ac.selectAdapter = new SelectListAdapter(this, R.layout.select_item_row, StartActivity.ac.selectData);
        StartActivity.ac.selectLV = (ListView) findViewById( R.id.selectLV);
        StartActivity.ac.selectLV.setAdapter( StartActivity.ac.selectAdapter);
        StartActivity.ac.selectLV.setDividerHeight( 0);
        StartActivity.ac.selectLV.setOnItemClickListener( this);
        StartActivity.ac.selectData.clear();

        // Assumes the four selection lists are the same length. Index i of each list gives the
        // fields of one row, and every row starts unticked.
        for (int i = 0; i < StartActivity.ac.selectNumberClub.size(); i++) {
            StartActivity.ac.selectData.add(i, new SelectItem( StartActivity.ac.selectNumberClub.get(i), getClubName(StartActivity.ac.selectNumberClub.get(i)), StartActivity.ac.selectNameEvent.get(i), StartActivity.ac.selectNameMaster.get(i), StartActivity.ac.selectIDMaster.get(i), false  ) );
        }

        TextView selectCancel = (TextView) findViewById(R.id.selectCancel);
        selectCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView selectDel = (TextView) findViewById(R.id.selectDel);
        selectDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean flagSel = false;
                // Walks from the end so that a removal never shifts an index not yet visited. For
                // example, with rows 1 and 3 of five ticked, row 3 goes first and row 1 still
                // points at the same entry.
                for (int i = StartActivity.ac.selectData.size()-1; i >= 0; i--) {
                    if( StartActivity.ac.selectData.get( i).evt_check  ) {
                        flagSel = true;
                        StartActivity.ac.selectNumberClub.remove(i);
                        StartActivity.ac.selectNameEvent.remove(i);
                        StartActivity.ac.selectNameMaster.remove(i);
                        StartActivity.ac.selectIDMaster.remove(i);
                        StartActivity.ac.selectData.remove(i);
                    }
                }

                StartActivity.ac.selectAdapter.notifyDataSetChanged();

                // Warns only when rows remain and none was ticked. An empty list at this point
                // falls to the next branch instead.
                if(( StartActivity.ac.selectData.size()>0 ) && ( ! flagSel )) {
                    StartActivity.ac.showMessage( getApplicationContext(), "Не выбран ни один элемент списка!", Toast.LENGTH_SHORT, Gravity.CENTER);
                }

                // Everything is gone. Buttons are locked during the reload, and the result filters
                // are emptied if selection mode was on. Selection mode is then turned off, the
                // star icon is reset and the screen is closed.
                if ( StartActivity.ac.selectData.size() == 0 ) {
                    MainActivity.buttonsOff();
                    MainActivity.ivHomeCal.setEnabled( false );
                    if ( StartActivity.ac.selectOn ) {
                        StartActivity.rezult_EvtName.clear();
                        StartActivity.rezult_IName.clear();
                        MainActivity.loadWeekDay(getApplicationContext(), StartActivity.curDOW);
                        if ( StartActivity.login ) {
                            StartActivity.lv.setSelection(0);
                            // token without its last character
                            char[] tokenChars = new char[StartActivity.token.length() - 1];
                            StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);
                            // Needs a non-empty token, because the trimmed copy has length minus
                            // one. numClub appears both in the path and as the query key for the
                            // trimmed token.
                            String urlFree = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                            // Date.getYear counts from 1900 and getMonth counts from zero, hence
                            // the offsets. Month and day are not zero-padded, so a month index of
                            // 2 is sent as 3.
                            urlFree += "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" + (StartActivity.dateMonday.getMonth() + 1) + "-" + StartActivity.dateMonday.getDate() + "&imei=" + StartActivity.ac.imei;
                            StartActivity.pr("onTouch - выбор дня недели - свободные места: " + urlFree + StartActivity.urlTT + StartActivity.numTT);
                            // urlTT and numTT are appended only here, after the base URL with its
                            // date and imei.
                            new MainActivity.TaskFree( getApplicationContext() ).execute(urlFree + StartActivity.urlTT + StartActivity.numTT);
                        }
                    }
                    StartActivity.ac.selectOn = false;
                    MainActivity.ivStar.setImageResource( R.drawable.heart_red_128 );
                    MainActivity.buttonsOn();
                    MainActivity.ivHomeCal.setEnabled( true );
                    StartActivity.adapter.notifyDataSetChanged();
                    onBackPressed();
                }

                // Some rows were deleted and some are left. In selection mode, the result filters
                // are rebuilt from the remaining event and master names before the day reloads.
                if ( ( StartActivity.ac.selectData.size() > 0 ) && ( flagSel ) ) {
                    if (StartActivity.ac.selectOn ) {
                        MainActivity.buttonsOff();
                        MainActivity.ivHomeCal.setEnabled( false );

                        StartActivity.rezult_EvtName.clear();
                        // j moves with i, so each add appends and the filter keeps the list order.
                        for (int i = 0, j = 0; i < StartActivity.ac.selectNameEvent.size(); i++, j++) {
                            StartActivity.rezult_EvtName.add( j, StartActivity.ac.selectNameEvent.get( i ));
                        }

                        StartActivity.rezult_IName.clear();
                        for (int i = 0, j = 0; i < StartActivity.ac.selectNameMaster.size(); i++, j++) {
                            StartActivity.rezult_IName.add( j, StartActivity.ac.selectNameMaster.get( i ));
                        }

                        MainActivity.loadWeekDay(getApplicationContext(), StartActivity.curDOW);
                        if ( StartActivity.login ) {
                            StartActivity.lv.setSelection(0);
                            // token without its last character
                            char[] tokenChars = new char[StartActivity.token.length() - 1];
                            StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);
                            String urlFree = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                            urlFree += "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" + (StartActivity.dateMonday.getMonth() + 1) + "-" + StartActivity.dateMonday.getDate() + "&imei=" + StartActivity.ac.imei;
                            StartActivity.pr("onTouch - выбор дня недели - свободные места: " + urlFree + StartActivity.urlTT + StartActivity.numTT);
                            new MainActivity.TaskFree( getApplicationContext() ).execute(urlFree + StartActivity.urlTT + StartActivity.numTT);
                        }
                        MainActivity.buttonsOn();
                        MainActivity.ivHomeCal.setEnabled( true );
                        StartActivity.adapter.notifyDataSetChanged();
                        onBackPressed();
                    }
                }

                // Runs on every press, after either branch. onBackPressed only finishes the screen
                // and does not stop this method, so the four lists are saved under slots 1 to 4
                // even when the screen closes.
                StartActivity.ac.saveArrayList( getApplicationContext(), StartActivity.ac.selectNumberClub, 1 );
                StartActivity.ac.saveArrayList( getApplicationContext(), StartActivity.ac.selectNameEvent, 2 );
                StartActivity.ac.saveArrayList( getApplicationContext(), StartActivity.ac.selectNameMaster, 3 );
                StartActivity.ac.saveArrayList( getApplicationContext(), StartActivity.ac.selectIDMaster, 4 );
            }
        });
    }

    /**
     * Linear search of clID, which runs parallel to clNAME. The first match gives the name at the
     * same index; an unknown id gets the fixed fallback name.
     */
    String getClubName(String id){
        for (int i = 0; i < StartActivity.clID.size(); i++) {
            if ( StartActivity.clID.get(i).equals(id) ) {
                return StartActivity.clNAME.get(i);
            }
        }
        return "Example Studio";
    }

    @Override
    public void onItemClick( AdapterView<?> a, View fragment, int itemnum, long id) {

        // itemnum indexes selectData directly, which works because the adapter shows that list in
        // order. The redraw updates both the checkbox and the row background.
        SelectItem obj = StartActivity.ac.selectData.get(itemnum);
        obj.evt_check = ! obj.evt_check;

        StartActivity.ac.selectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition( R.anim.moveright, R.anim.moverightoff );
    }
}
