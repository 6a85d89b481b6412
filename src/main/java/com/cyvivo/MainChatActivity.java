/*
 * Lists the main chat entries from ac.mainChatData and opens ChatActivity for the tapped one. The
 * tapped position is handed over only through the shared ac.mainChatPosition field, not as an
 * intent extra.
 */
package com.cyvivo;

import static com.cyvivo.StartActivity.ac;
import static com.cyvivo.StartActivity.timerIcon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainChatActivity extends Activity implements
		ListView.OnItemClickListener {

	ProgressBar pb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainchat);

		LinearLayout mainChatView = (LinearLayout) findViewById(R.id.mainLL);
		pb = (ProgressBar) findViewById(R.id.pb_mainChat);
		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter wraps ac.mainChatData directly and is kept only as a local here, so this
		// screen never notifies it of later changes.
		MainChatAdapter mainChatAdapter = new MainChatAdapter(
				MainChatActivity.this, ac.mainChatData);
		listView.setAdapter(mainChatAdapter);
		listView.setOnItemClickListener(this);

		// Отмена Main чата - возврат
		TextView tvMainChatCancel = (TextView) findViewById(R.id.mainChatCancel);
		tvMainChatCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mainChatView.setVisibility(View.VISIBLE);
		// Cancels the shared icon timer on entry, as the invites screen does, and nulls it so
		// later checks see it is gone.
		if (timerIcon != null) {
			timerIcon.cancel();
			timerIcon = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored before startActivity, so the value is already in place when ChatActivity is
		// created.
		ac.mainChatPosition = position;
		Intent chatAct = new Intent(getApplicationContext(),
				ChatActivity.class);
		startActivity(chatAct);
		overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
	}

}
