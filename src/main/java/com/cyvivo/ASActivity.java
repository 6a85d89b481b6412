/*
 * Lets the user tick related services for a chosen service and see their total price. onCreate
 * refills the shared StartActivity.asData list from StartActivity.dataRelatedSPA, index for index,
 * and binds it through an ASListAdapter; row 0 is a header built from the first entry. Each tap on
 * a later row flips that row's asCheck flag and shows the new total. The OK button writes the ware
 * ids of the ticked rows into StartActivity.ac.related_ware_id, sets asPressOK and closes the
 * screen.
 */
package com.cyvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class ASActivity extends Activity implements AdapterView.OnItemClickListener {
    public TextView asResult;
    public TextView asOK;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.associatedservice);
        asResult = (TextView)findViewById(R.id.asResult);
        // Cleared here so that leaving by the back key rather than through OK leaves asPressOK
        // false.
        StartActivity.ac.asPressOK = false;

        asOK = (TextView)findViewById(R.id.asOK);
        asOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StartActivity.ac.related_ware_id = "";
                // asData and dataRelatedSPA are read with the same i, which holds because asData
                // is built from dataRelatedSPA in the same order. Example: rows 2 and 4 ticked,
                // with ids a and b, give "a,b," before the trim below.
                for(int i=0; i<StartActivity.asData.size(); i++) {
                    if(StartActivity.asData.get(i).asCheck)
                        StartActivity.ac.related_ware_id += StartActivity.dataRelatedSPA.get(i).wareId + ",";
                }
                // Drops the trailing comma. When nothing is ticked the id string stays empty and
                // nothing is logged.
                if(StartActivity.ac.related_ware_id.length()!=0) {
                    StartActivity.ac.related_ware_id = StartActivity.ac.related_ware_id.substring(0, StartActivity.ac.related_ware_id.length() - 1);
                    StartActivity.pr("related_ware_id: "+StartActivity.ac.related_ware_id);
                }
                StartActivity.ac.asPressOK = true;
                ASActivity.this.onBackPressed();
            }
        });

        StartActivity.asAdapter = new ASListAdapter(this, R.layout.associatedservice_item_row, StartActivity.asData);

        StartActivity.asLV= (ListView)findViewById(R.id.asLV);
        StartActivity.asLV.setAdapter(StartActivity.asAdapter);
        StartActivity.asLV.setOnItemClickListener(this);
        StartActivity.asLV.setDividerHeight(0);
        // Выделяется как одиночный выбор (радиокнопка в группе):
        StartActivity.asLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The adapter was built on this same list object, so this refill is what the list shows.
        // Row 0 gets only a name, with an empty time and price.
        StartActivity.asData.clear();
        for(int i=0; i<StartActivity.dataRelatedSPA.size(); i++) {
            if(i==0) {
                StartActivity.asData.add(i, new AsService(StartActivity.dataRelatedSPA.get(i).wareName, "", "", false));
            } else {
                String vas = StartActivity.dataRelatedSPA.get(i).warePrice;
                int k = vas.indexOf(".");
                StartActivity.asData.add(i, new AsService(StartActivity.dataRelatedSPA.get(i).wareName,
                        StartActivity.dataRelatedSPA.get(i).wareDuration+" "+
                                StartActivity.dataRelatedSPA.get(i).wareDurationDesc,
                        vas, false));
            }

        }

        // Makes the first 48 entries of EventPersonalActivity.allTimes clickable, so that array
        // must hold at least 48 views by now.
        for(int i=0; i<48; i++) {
            EventPersonalActivity.allTimes[i].setClickable(true);
        }
    }

    /**
     * Row 0 is the header and is ignored, so its empty price is never parsed. Any other row
     * toggles its asCheck. The prices of all ticked rows are then summed with Float.parseFloat, so
     * each asPrice must parse as a number with a dot.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // по позиции получаем выбранный элемент

        if(i==0) return;

        // установка переключателя asCheck
        StartActivity.asData.get(i).asCheck = !StartActivity.asData.get(i).asCheck;

        float result = 0;
        for(int j=0; j<StartActivity.asData.size(); j++) {
            if(StartActivity.asData.get(j).asCheck)
                result += Float.parseFloat(StartActivity.asData.get(j).asPrice);
        }
        // Example: ticked prices 1500.00 and 700 sum to 2200.0 and show as "2200.0". A total of
        // zero clears the field instead of showing 0.0.
        if(result>0) {
            String vas = Float.toString(result);
            int k = vas.indexOf(",");
            if(k>=0) vas = vas.replace(",", ".");
            asResult.setText(vas);
        } else {
            asResult.setText("");
        }

        // просим адаптер перечитать данные
        StartActivity.asAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
}
