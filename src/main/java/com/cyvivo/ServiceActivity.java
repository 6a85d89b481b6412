/*
 * Shows the service list in a ListView through a SrvListAdapter built on StartActivity.srvdata and
 * kept in the shared StartActivity.srvadapter field. Both the cancel text and the back key finish
 * the screen with the same slide-right animation. On creation it also stops and clears the shared
 * icon timer.
 */
package com.cyvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class ServiceActivity extends Activity {

    TextView srvCancel;

    public void onCreate( Bundle savedInstanceState )    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.services );
        // Replaces the shared adapter each time the screen is created, so the field always refers
        // to the list now on screen.
        StartActivity.srvadapter = new SrvListAdapter(this, R.layout.service_item_row, StartActivity.srvdata);
        ListView lv = (ListView) findViewById( R.id.srvLV);
        lv.setAdapter( StartActivity.srvadapter );

        srvCancel = (TextView) findViewById( R.id.srvCancel );
        srvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition( R.anim.moveright, R.anim.moverightoff );
            }
        });

        // Stops the icon timer when this screen opens. timerIcon is already null when the screen
        // is created again, for example after a rotation.
        if (StartActivity.timerIcon != null) {
            StartActivity.timerIcon.cancel();
            StartActivity.timerIcon = null;
        }
    }

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition( R.anim.moveright, R.anim.moverightoff );
    }
}
