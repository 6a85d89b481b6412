/*
 * Screen listing the user's registrations, backed by the list and adapter kept on
 * StartActivity.ac. Tapping a row opens a confirm dialog built from the parallel reg* lists at
 * that index. Confirming stores the index in posCheckOut and starts CheckOutMyReg with a check-out
 * URL. When the server answers with code "0", that index is removed from myRegsData and each
 * parallel list, and the screen closes once none remain. The progress bar is shown before the
 * request and hidden after the reply is handled, whether or not it succeeded.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyRegsActivity extends Activity
{
	/**
	 * At most one delete dialog exists at a time; the previous one is dismissed before a new one
	 * is created.
	 */
	public AlertDialog dialogDelMyReg = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_regs);

		// The views and adapter are stored on StartActivity.ac so CheckOutMyReg can refresh the
		// list and toggle the progress bar.
		StartActivity.ac.lvMyRegs = (ListView)findViewById(R.id.lvMyRegs);
		StartActivity.ac.myAdapterMyRegs = new AdapterMyRegs(this, R.layout.item_my_regs, StartActivity.ac.myRegsData);

		StartActivity.ac.lvMyRegs.setAdapter(StartActivity.ac.myAdapterMyRegs);
		StartActivity.ac.lvMyRegs.setDividerHeight(1);

		StartActivity.ac.lvMyRegs.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MyRegsActivity.this);
				builder.setTitle("Отмена регистрации:");
				builder.setIcon(R.drawable.kraftlogo32);
				builder.setCancelable(true);

				// regDATE values must be laid out as yyyy-MM-dd: chars 8–10 give the day, 5–7 the
				// month, and 2–4 the two-digit year, shown as dd.MM.yy. A shorter string throws
				// here.
				String strDDay = StartActivity.ac.regDATE.get(position);
				String strDD = strDDay.substring(8, 10);
				String strMM= strDDay.substring(5, 7);
				String strYY = strDDay.substring(2, 4);
				String hl = "", ml = "";
				// Hour and minute are left-padded to two digits, so hour "9" and minute "5"
				// display as "09:05".
				if (StartActivity.ac.regHOUR.get(position).length()<2) hl = "0";
				if (StartActivity.ac.regMINUTE.get(position).length()<2) ml = "0";
				String strD = strDD+"."+strMM+"."+strYY+" "+hl+StartActivity.ac.regHOUR.get(position)+":"+ml+StartActivity.ac.regMINUTE.get(position)+" "+StartActivity.ac.regDURATION.get(position)+"м";

				builder.setMessage(
					strD+"\n\n"+
					StartActivity.ac.regNAME.get(position)+"\n"+
					StartActivity.ac.regILNAME.get(position)+" "+
					StartActivity.ac.regIFNAME.get(position)+" "+
					StartActivity.ac.regIPNAME.get(position)
				);
				builder.setPositiveButton("Подтвердить", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The confirmed index is saved so it can be removed once the server
						// confirms the check-out.
						StartActivity.ac.posCheckOut = position;
						// The token is copied without its last character; an empty token gives a
						// negative array size and throws.
						char[] tokenChars = new char[StartActivity.token.length()-1];
						StartActivity.token.getChars(0, StartActivity.token.length()-1, tokenChars, 0);

						// The club number also serves as the token's parameter name, followed by
						// the event id from regID at this position and the device id.
						String urlCheckOut = StartActivity.urlServer+StartActivity.numClub+
							"/api/mobile/events/check-out/?"+StartActivity.numClub+"="+ String.valueOf(tokenChars)+"&evt_id="+
							StartActivity.ac.regID.get(position)+"&imei="+StartActivity.ac.imei;
						// the query holds the token, so it is left out of the log
						StartActivity.pr("MyRegsActivity CheckOut: "+StartActivity.urlServer+StartActivity.numClub+"/api/mobile/events/check-out/");
						new CheckOutMyReg(MyRegsActivity.this.getApplicationContext()).execute(urlCheckOut);

						dialogDelMyReg.dismiss();
					}
				});

				builder.setNegativeButton("Назад", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialogDelMyReg.dismiss();
					}
				});

				if(dialogDelMyReg != null)
				{
					dialogDelMyReg.dismiss();
					dialogDelMyReg = null;
				}
				dialogDelMyReg = builder.create();
				dialogDelMyReg.setCanceledOnTouchOutside(true);

				try
				{
					dialogDelMyReg.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					StartActivity.ac.showMessage(MyRegsActivity.this.getApplicationContext(), "Ошибка при открытии диалога удаления", Toast.LENGTH_SHORT, Gravity.CENTER );
				}
			}
		});

		StartActivity.ac.pbMyRegs = (ProgressBar)findViewById(R.id.pbMyRegs);

		TextView tvBackMyRegs = (TextView)findViewById(R.id.tvBackMyRegs);
		tvBackMyRegs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.moveright,R.anim.moverightoff);
			}
		});

		// Any running timerIcon on StartActivity is cancelled and cleared when this screen opens.
		if (StartActivity.timerIcon!= null)
		{
			StartActivity.timerIcon.cancel();
			StartActivity.timerIcon = null;
		}
		StartActivity.ac.enablePressMenu(this);
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.moveright,R.anim.moverightoff);
	}

// CheckOut registration
	class CheckOutMyReg extends AsyncTask<String, Void, JSONObject>
	{
		/**
		 * Filled from the first object of the reply's "return" array.
		 */
		String
			code,
			desc;

		Context context;

		CheckOutMyReg(Context context)
		{
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			StartActivity.ac.pbMyRegs.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args)
		{
			// Runs off the UI thread; only the first URL argument is used.
			return loadFree(args[0]);
		}

		public JSONObject loadFree(String link)
		{
			// Создаем новый экземпляр JSON парсера
			JSONParser jParser = new JSONParser();
			// Делаем запрос и получаем JSON
			return jParser.makeHttpRequestFree(link, "GET", new ArrayList<>());
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{
			super.onPostExecute(json);
			try
			{
				// A null reply makes json.toString throw, and the catch below turns that into the
				// error toast.
				StartActivity.pr("CheckOutMyReg: "+json.toString());
				// The reply must hold a "return" array. Only its first object is read, and its
				// desc is toasted whatever the code.
				StartActivity.regouts = json.getJSONArray("return");
				if (StartActivity.regouts.length()!=0)
				{
					code = StartActivity.regouts.getJSONObject(0).getString("code");
					desc = StartActivity.regouts.getJSONObject(0).getString("desc");
					Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
					if (code.equals("0"))
					{
						// reg ok
						// remove element
						StartActivity.ac.myRegsData.remove(StartActivity.ac.posCheckOut);

						StartActivity.ac.regID.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regTYPE.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regNAME.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regDESC.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regIID.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regILNAME.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regIFNAME.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regIPNAME.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regIDEPARTAMENT.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regDATE.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regHOUR.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regMINUTE.remove(StartActivity.ac.posCheckOut);
						StartActivity.ac.regDURATION.remove(StartActivity.ac.posCheckOut);

						// With rows left, the adapter is refreshed; with none, the screen closes
						// using the same slide-out as Back.
						if (StartActivity.ac.myRegsData.size()!=0)
						{
							StartActivity.ac.myAdapterMyRegs.notifyDataSetChanged();
						}
						else
						{
							finish();
							overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
						}
					}
				}
				else
				{
					StartActivity.pr("Непредвиденная ошибка чтения JSON");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(MyRegsActivity.this.getApplicationContext(), "Ошибка отмены регистрации!", Toast.LENGTH_SHORT).show();
			}
			// Runs after both success and caught failure, so the spinner is never left visible.
			StartActivity.ac.pbMyRegs.setVisibility(ProgressBar.INVISIBLE);
		}
	}
}
