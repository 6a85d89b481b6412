package com.cyvivo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opened from the news notification. RepeatingServiceCode fills myArrList with one map per
 * message (keys "Title" and "Description"); the list is empty if the process died since.
 */
public class ShowMessage extends Activity {

    public static ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
    public static HashMap<String, String> map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView lv = new ListView(this);
        // SimpleAdapter shows "" for a missing key, so a map without "Description" gives a row
        // with a blank second line.
        lv.setAdapter(new SimpleAdapter(this, myArrList, android.R.layout.simple_list_item_2,
                new String[]{"Title", "Description"},
                new int[]{android.R.id.text1, android.R.id.text2}));
        // The list is the whole screen; no layout resource is used.
        setContentView(lv);
    }
}
