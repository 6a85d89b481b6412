/*
 * Lists the user's subscriptions and, for a tapped one, offers the actions it allows. onCreate
 * binds StartActivity.abdata through an AbonListAdapter and stops StartActivity.timerIcon. A tap
 * builds display names for that subscription's actions from AbonActivity.masACT and
 * StartActivity.abonACT. showActionsDialog then offers them in a single-choice dialog and keeps
 * the pick in the static chABN and chACT. Only the first action leads anywhere: it opens Zamoroska
 * after the subscription name has been put into Zamoroska.abn.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Abonements extends Activity implements AdapterView.OnItemClickListener {

    TextView tvBackAbonements;
    public static int chABN, chACT;
    /**
     * Paired by index with rus, so an action code found here is shown as the rus entry at the same
     * index.
     */
    String[] eng = {"freeze", "test", "unfreeze", "test2"};
    String[] rus = {"Заморозить", "Приостановить", "Разморозить", "Восстановить"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abonements);

        tvBackAbonements = (TextView)findViewById(R.id.tvBackAbonements);
        tvBackAbonements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Abonements.this.finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });

        // Создание адаптера
        StartActivity.abadapter = new AbonListAdapter(this, R.layout.abon_item_row, StartActivity.abdata);

        // Поиск созданного в разметке ListView
        final ListView abonListView = (ListView)findViewById(R.id.abonlistView);
        abonListView.setAdapter(StartActivity.abadapter);

        // Выбор в списке обрабатывает сама активность
        abonListView.setOnItemClickListener(this);

        // Установка цвета разделительной линии, отличающегося от стандартного.
        abonListView.setDivider(new ColorDrawable(Color.LTGRAY));
        abonListView.setDividerHeight(2);

        //timerIcon для Abonements нужно остановить
        if (StartActivity.timerIcon != null) {
            // Set to null after cancel, so a later pass through this check does not cancel the
            // same timer twice.
            StartActivity.timerIcon.cancel();
            StartActivity.timerIcon = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // masACT is indexed as [action][subscription], and abonACT.get(position) gives how many
        // actions that subscription has. Example: the code "unfreeze" matches eng index 2 and is
        // shown as "Разморозить". A code not found in eng is shown unchanged.
        StartActivity.actionsdata.clear();
        for(int i=0; i<StartActivity.abonACT.get(position); i++) {
            StartActivity.pr(AbonActivity.masACT[i][position]);
            int k=-1;
            for(int j=0; j<4; j++) {
                if (AbonActivity.masACT[i][position].equals(eng[j])) {
                    k = j;
                    break;
                }
            }
            if( k<0)
                StartActivity.actionsdata.add(i, AbonActivity.masACT[i][position]);
            else
                StartActivity.actionsdata.add(i, rus[k]);
        }
        showActionsDialog(StartActivity.actionsdata, 0, position);
    }


    public void showActionsDialog(final ArrayList<String> actionsdata, int idchk, final int getPosition){
        int counts = actionsdata.size();

        // chACT starts at 0 to match the preselected item idchk 0 passed from onItemClick.
        // Pressing Ok without touching the list therefore counts as choosing the first action.
        chABN = getPosition;
        chACT = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StartActivity.abonNAME.get(getPosition));
        Zamoroska.abn = StartActivity.abonNAME.get(getPosition);

        builder.setSingleChoiceItems(actionsdata.toArray(new String[counts]), idchk, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                chACT = id;
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only index 0 opens Zamoroska. Any other choice just closes the dialog.
                if(chACT==0) {
                    // переход на новый layout = Заморозка/Разморозка
                    Intent intent = new Intent(getApplicationContext(), Zamoroska.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                }
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }

}
