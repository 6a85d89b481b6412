/*
 * Shows the filter list and applies the checked filters to the payment list, working entirely
 * through shared state in StartActivity.ac. On create it rebuilds filData from the parallel filID,
 * filNAME, filNUM and filDESC lists, adding a header row whenever the name changes. The OK button
 * walks payFILNUM, payFILID and payFILVAL. For each record whose id and value match a checked row,
 * it appends a Pay built from the pay lists to payShowData, then refreshes payAdapter and closes
 * the screen.
 */
package com.cyvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class FilterActivity extends Activity {
	
	TextView filBack, filAll, filOk;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.filter);
 
		//------------------------------------------КНОПКА НАЗАД------------------------------------------
		filBack = (TextView) findViewById(R.id.filBack);
		filBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
			}
		});
		//------------------------------------------КНОПКА ВЫБРАТЬ ВСЕ------------------------------------------
		filAll = (TextView) findViewById(R.id.filAll);
		filAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the list as a whole: if every row, headers included, is checked, all are
				// cleared; otherwise all are set.
				int size = StartActivity.ac.filData.size();
				if (size==0) return;
				boolean select_all = true;
				for (int i=0; i<size; i++) {
					if (!StartActivity.ac.filData.get(i).check) {
						select_all = false;
						break;
					}
				}
				if (select_all) {
					for (int i=0; i<size; i++) {
						StartActivity.ac.filData.get(i).check = false;
					}
				} else {
					for (int i=0; i<size; i++) {
						StartActivity.ac.filData.get(i).check = true;
					}
				}
			StartActivity.ac.filAdapter.notifyDataSetChanged();
			}
		});
		//------------------------------------------КНОПКА ОК------------------------------------------
		filOk = (TextView) findViewById(R.id.filOk);
		filOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// берем -1<numstr, где check = true (там и id и num). По сути - это перечень условий check -1<numstr, поэтому добавим, что если id совпадает
				boolean select_all = false;
				for (int i=0;i<StartActivity.ac.filData.size();i++) {
					if (StartActivity.ac.filData.get(i).check) {
						select_all = true;
						break;
					}
				}
				if (select_all) {
					StartActivity.ac.payShowData.clear();
					int num;
					String type;
					for (int i=0;i<StartActivity.ac.payFILNUM.size();i++) {
						for (int y=0;y<StartActivity.ac.filData.size();y++) {
							num = StartActivity.ac.payFILNUM.get(i);
							// A negative numstr marks a header row, which never matches.
							if (StartActivity.ac.filData.get(y).numstr>=0) {
								if (StartActivity.ac.filData.get(y).check) {
									if (StartActivity.ac.payFILID.get(i).equals(StartActivity.ac.filData.get(y).id)) {
										if (StartActivity.ac.payFILVAL.get(i).equals(StartActivity.ac.filData.get(y).num)) {
											type = "10";
                                            // The type defaults to 10 and is replaced by the value
                                            // of any record with the same payFILNUM and the id
                                            // filter_1, with the last such record winning;
                                            // Integer.valueOf throws if that value is not a
                                            // number.
                                            for (int u=0; u<StartActivity.ac.payFILNUM.size(); u++) {
                                                if (num==StartActivity.ac.payFILNUM.get(u)) {
                                                    if (StartActivity.ac.payFILID.get(u).equals("filter_1")) {
                                                        type = StartActivity.ac.payFILVAL.get(u);
                                                    }
                                                }
                                            }
											// payFILNUM values serve as indexes into payNAME,
											// payDATE and payCOST.
											StartActivity.ac.payShowData.add(new Pay(StartActivity.ac.payNAME.get(num), StartActivity.ac.payDATE.get(num), StartActivity.ac.payCOST.get(num), Integer.valueOf(type)));
											// The loop's own increment follows, so a match at i =
											// 4 moves on to i = 6; the break stops further filter
											// rows from adding the same record again.
											if (i==(i/2)*2) i++; // если чётное, пропускаем следующую запись
											break;
										}
									}
								}
							}
						}
					}
					StartActivity.ac.payAdapter.notifyDataSetChanged();
					finish();
					overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
				} else {
					Toast.makeText(FilterActivity.this, "Нет выбора", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//------------------------------------------СПИСОК ТАБЛИЦЫ------------------------------------------
        StartActivity.ac.filLV = (ListView) findViewById(R.id.filLV);
		// The adapter is attached while filData still holds the old rows; the notify at the end
		// shows the rebuilt ones.
		StartActivity.ac.filAdapter = new FilterAdapter(this, StartActivity.ac.filData);
		StartActivity.ac.filLV.setAdapter(StartActivity.ac.filAdapter);
		StartActivity.ac.filLV.setDividerHeight(0);
		//------------------------------------------СТРОИМ МАССИВ------------------------------------------
        StartActivity.ac.filData.clear();
        // The list is rebuilt on every create, so earlier checks are lost. Headers come from a
        // change of name between neighbouring rows, so rows sharing a name must be adjacent: names
        // A, A, B give header A, two A rows, header B, one B row.
        String _name = "";
        for (int i=0;i<StartActivity.ac.filDESC.size();i++) {
        	if (!_name.equals(StartActivity.ac.filNAME.get(i))) {
        		_name = StartActivity.ac.filNAME.get(i);
        		StartActivity.ac.filData.add(new Filter(-1,StartActivity.ac.filID.get(i),StartActivity.ac.filNAME.get(i),"","",false));
        	}
        	StartActivity.ac.filData.add(new Filter(i,StartActivity.ac.filID.get(i),StartActivity.ac.filNAME.get(i),StartActivity.ac.filNUM.get(i),StartActivity.ac.filDESC.get(i),false));
        }
		StartActivity.ac.filAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Only the system back key sets backMenu; the filBack button just finishes.
        StartActivity.ac.backMenu = true;
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }

}
