/*
 * Shows an expandable list whose group titles are the keys of StartActivity.map, in the TreeMap's
 * ascending key order, and whose children are the name lists under those keys. Tapping a child
 * stores its name and the matching id from StartActivity.expIID, then loads the photo for that id
 * into tmpImage with Picasso. The callback hands the drawable, or a logo with errorReadPhoto set
 * on error, to EventFotoDesc. The expand/collapse button toggles all groups using
 * StartActivity.expFlag, which onCreate resets to false after collapsing every group. onResume
 * closes this screen when exitFotoDesc has been set.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ExpListActivity extends Activity {
    // два поля статические т.к. надо передавать их в EventFotoDesc
    public static String expListFIO;
    public static String expListIID;

    TextView expBack, expOpenClose;
    ExpandableListView expListView;
    ExpandableListAdapter expListAdapter;
    /**
     * The same TreeMap object as StartActivity.map, not a copy.
     */
    TreeMap<String, List<String>> expListDetail;

    // здесь требуется List, т.к. это - ListView
    List<String> expListTitle;
    ProgressBar pbExp;

    // для того, чтобы получить загруженную картинку
    ImageView tmpImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_list);

        tmpImage = (ImageView) findViewById(R.id.tmpImage);
        pbExp = (ProgressBar) findViewById(R.id.pbExp);

        // наполнение expListView
        expListView = (ExpandableListView) findViewById(R.id.expListView);
        expListView.setGroupIndicator(null);
        expListView.setChildIndicator(null);

        expListDetail = StartActivity.map;
        // Titles are copied in ascending key order, so group position i matches the i-th key.
        // StartActivity.expIID is indexed by that same group position, so its rows must be in the
        // same order.
        expListTitle = new ArrayList<>(expListDetail.keySet());
        expListAdapter = new ExpListAdapter(this, expListTitle, expListDetail);
        expListView.setAdapter(expListAdapter);

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // A single callback serves every child tap. Both paths hide pbExp, set callFromEvent to 0
        // and open EventFotoDesc; they differ only in the drawable and in errorReadPhoto.
        Callback callBack = new Callback() {
            @Override
            public void onSuccess() {
                pbExp.setVisibility(View.INVISIBLE);
                // переносим картинку из tmpImage в StartActivity.ac.drawableImage
                StartActivity.ac.drawableImage = tmpImage.getDrawable();
                StartActivity.ac.callFromEvent = 0;// не из events
                StartActivity.ac.errorReadPhoto = false;
                startActivity(new Intent(getApplicationContext(), EventFotoDesc.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            }
            @Override
            public void onError() {
                pbExp.setVisibility(View.INVISIBLE);
                // ошибка загрузки - открываем логотип с признаком ошибки
                StartActivity.ac.drawableImage = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.kraftlogo256));
                StartActivity.ac.callFromEvent = 0;// не из events
                StartActivity.ac.errorReadPhoto = true;
                startActivity(new Intent(getApplicationContext(), EventFotoDesc.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            }
        };

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            //Listview on child click listener
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                StartActivity.ac.groupPos = groupPosition;
                StartActivity.ac.childPos = childPosition;
                StartActivity.pr("ExpListActivity: " + expListDetail.get(expListTitle.get(groupPosition)).get(childPosition)+"\n"+StartActivity.expIID.get(groupPosition).get(childPosition));
                // получаю ФИО и id инструктора и запускаю отображение его профиля
                expListFIO = expListDetail.get(expListTitle.get(groupPosition)).get(childPosition);
                expListIID = StartActivity.expIID.get(groupPosition).get(childPosition);

                // загружаем фото через Picasso, результат - в callBack
                pbExp.setVisibility(View.VISIBLE);
                // The photo URL is built from the club number and the id. For example, club 7 and
                // id 42 give urlServer + "static/p/7-42.jpg".
                String urlMap = StartActivity.urlServer + "static/p/" + StartActivity.numClub + "-" + expListIID +".jpg";
                // tmpImage shows the question drawable while loading and on failure; callBack then
                // decides what EventFotoDesc receives.
                Picasso.with(getApplicationContext())
                        .load(urlMap)
                        .placeholder(R.drawable.question)
                        .error(R.drawable.question)
                        .into(tmpImage, callBack);

                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        expBack = (TextView) findViewById(R.id.expBack);
        expBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Reset so that the first tap on expOpenClose expands, matching the collapsed groups set
        // up just below.
        StartActivity.expFlag = false;
        // как только загрузились в активити - схлопываем все группы
        for (int i=0; i<expListTitle.size();i++)
        {
            expListView.collapseGroup(i);
        }
        expOpenClose = (TextView) findViewById(R.id.expOpenClose);
        expOpenClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A true flag means the groups are open, so this tap collapses them all and
                // relabels the button to expand.
                if (StartActivity.expFlag){
                    // сворачиваем группы и меняем название вью
                    for (int i=0; i<expListTitle.size();i++)
                    {
                        expListView.collapseGroup(i);
                    }
                    expOpenClose.setText("Развернуть");
                }
                else {
                    for (int i=0; i<expListTitle.size();i++)
                    {
                        expListView.expandGroup(i);
                    }
                    expOpenClose.setText("Свернуть");
                }
                // Flipped after each tap, so the flag always matches the state the last tap
                // produced.
                StartActivity.expFlag = !StartActivity.expFlag;
            }
        });
    }

    // Этот метод необходим для корректного возврата из EventFotoDesc
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before leaving so that it closes this screen only once.
        if (StartActivity.ac.exitFotoDesc) {
            StartActivity.ac.exitFotoDesc = false;
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // finish() runs before overridePendingTransition so the slide-right animation applies to
        // this exit.
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
}
