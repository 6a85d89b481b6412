/*
 * Lists payments. On creation it binds a PayAdapter to StartActivity.ac.payShowData, then rebuilds
 * that list and payData from the parallel payNAME, payDATE and payCOST lists, tagging each row
 * with the value of its filter_1 entry. The back and filter buttons close the screen or open
 * FilterActivity. A shared backMenu flag makes the screen close as soon as it resumes once back
 * has been pressed.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PayActivity extends Activity {

    TextView pmBack;
    TextView pmGoFilters;

    // формируем данные по фильтрам и платежам
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        pmBack = (TextView) findViewById(R.id.pmBack);
        pmBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });


        pmGoFilters = (TextView) findViewById(R.id.pmGoFilters);
        pmGoFilters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (StartActivity.ac.filDESC.size() != 0) {
                    startActivity(new Intent(getApplicationContext(), FilterActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                }
            }
        });

        // The adapter keeps the same list object, so filling payShowData below and calling
        // notifyDataSetChanged is enough to show the rows.
        StartActivity.ac.payLV = (ListView) findViewById(R.id.payLV);
        StartActivity.ac.payAdapter = new PayAdapter(this, StartActivity.ac.payShowData);
        StartActivity.ac.payLV.setAdapter(StartActivity.ac.payAdapter);
        StartActivity.ac.payLV.setDividerHeight(0);

        // Both lists are cleared first; otherwise reopening the screen would append a second copy
        // of every payment.
        StartActivity.ac.payData.clear();
        StartActivity.ac.payShowData.clear();

        for (int i = 0; i < StartActivity.ac.payNAME.size(); i++) {
            // Finds the first filter entry for payment i with id filter_1, falling back to index 0
            // when none matches. For example, payFILNUM [0, 0, 1] with ids [filter_2, filter_1,
            // filter_1] gives payment 0 index 1, payment 1 index 2 and payment 2 index 0.
            int jDefaultFilter = 0;
            for (int j = 0; j < StartActivity.ac.payFILNUM.size(); j++) {
                if (StartActivity.ac.payFILNUM.get(j) == i && StartActivity.ac.payFILID.get(j).equals("filter_1")) {
                    jDefaultFilter = j;
                    break;
                }
            }
            StartActivity.ac.payData.add(new Pay(StartActivity.ac.payNAME.get(i),
                    StartActivity.ac.payDATE.get(i),
                    StartActivity.ac.payCOST.get(i),
                    Integer.valueOf(StartActivity.ac.payFILVAL.get(jDefaultFilter))));
            StartActivity.ac.payShowData.add(new Pay(StartActivity.ac.payNAME.get(i),
                    StartActivity.ac.payDATE.get(i),
                    StartActivity.ac.payCOST.get(i),
                    Integer.valueOf(StartActivity.ac.payFILVAL.get(jDefaultFilter))));
        }

        StartActivity.ac.payAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (StartActivity.ac.backMenu) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before finishing, so any PayActivity that resumes while it is set closes
        // itself in turn through onResume.
        StartActivity.ac.backMenu = true;
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
}
