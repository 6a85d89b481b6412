/*
 * Binds each MyList row to a recycled row view. Child views are cached in a MyListHolder stored as
 * the view's tag, so findViewById runs only when a new row is inflated. Text comes from the row
 * object, with typefaces from StartActivity; time and duration are blanked when the selected
 * timetable type is "personal". Icons are shown or hidden through alpha, 200 visible and 0 hidden,
 * driven by the row's "1" flags and by whether MainActivity.idNum reads as the guest label.
 * Because views are reused, both branches of each icon check set its alpha, so a previous row's
 * state does not carry over.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyListAdapter extends ArrayAdapter<MyList>
{
	Context context;
	int layoutResourceId;
	/**
	 * The same list handed to super; getView reads rows from it by position.
	 */
	ArrayList<MyList> data = null;
	public static int W;
	public static int H;

	public static Float D;

	public MyListAdapter(Context context, int layoutResourceId, ArrayList<MyList> data)
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		MyListHolder holder = null;

		if (row == null)
		{
			// The context must be an Activity, or this cast throws when the first row is inflated.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new MyListHolder();
			holder.txtL = (TextView)row.findViewById(R.id.textL);
			holder.txt1 = (TextView)row.findViewById(R.id.text1);
			holder.txt2 = (TextView)row.findViewById(R.id.text2);
			holder.txt3 = (TextView)row.findViewById(R.id.text3);
			holder.txt4 = (TextView)row.findViewById(R.id.text4);
			holder.txt5 = (TextView)row.findViewById(R.id.text5);
			holder.txt6 = (TextView)row.findViewById(R.id.text6);
			holder.txt7 = (TextView)row.findViewById(R.id.text7);

			holder.ivL = (ImageView)row.findViewById(R.id.ivLock);
			holder.ivFree = (ImageView)row.findViewById(R.id.ivFree);
			holder.ivPay = (ImageView)row.findViewById(R.id.ivPay);
			holder.ivNew = (ImageView)row.findViewById(R.id.ivNew);
			holder.ivReg = (ImageView)row.findViewById(R.id.ivReg);
			holder.txtR = (TextView)row.findViewById(R.id.textR);
			holder.ivWri = (ImageView)row.findViewById(R.id.ivWri);

			// The lock icon starts hidden; the blocks below set its alpha again for every row.
			holder.ivL.setAlpha(0);

			row.setTag(holder);
		}
		else
		{
			holder = (MyListHolder)row.getTag();
		}

		MyList obj = data.get(position);

		holder.txtL.setBackgroundColor(obj.colorI);

		holder.txt1.setText(obj.strEvtName);
		holder.txt1.setTypeface(StartActivity.typefaceMedium);

		holder.txt2.setText(obj.strIName);
		holder.txt2.setTypeface(StartActivity.typefaceNormal);

		holder.txt3.setText(obj.strWeekDay);
		holder.txt3.setTypeface(StartActivity.typefaceMedium);

		holder.txt4.setText(obj.strTime);
		holder.txt4.setTypeface(StartActivity.typefaceMedium);

		holder.txt5.setText(obj.strDuration);
		holder.txt5.setTypeface(StartActivity.typefaceMedium);

		// choiceTT indexes masTTTYPE; an empty list or a negative choice skips the check and
		// leaves time and duration shown.
		if (StartActivity.masTTTYPE.size()>0 && StartActivity.choiceTT>=0)
		{
			String tt = StartActivity.masTTTYPE.get(StartActivity.choiceTT);
			if (tt.equals("personal"))
			{
				holder.txt4.setText("");
				holder.txt5.setText("");
			}
		}
		// strPlaces is a marker: "unlimit" shows the infinity icon, "  " (two spaces) or " " the lock
		// icon, and anything else is shown as text.
		if (obj.strPlaces.equals("unlimit"))
		{
			holder.txt6.setText(" ");
			holder.ivL.setImageResource(R.drawable.infinity64);
		}
		else if (obj.strPlaces.equals("  ") || obj.strPlaces.equals(" "))
		{
			holder.txt6.setText("");
			holder.ivL.setAlpha(0);
			holder.ivL.setImageResource(R.drawable.lock64);
		}
		else
		{
			holder.txt6.setText(obj.strPlaces);
		}

		holder.txt7.setText(obj.strRoom);
		holder.txt7.setTypeface(StartActivity.typefaceNormal);

		// Guests never see the lock or infinity icon. For other users it shows at alpha 200 only
		// for the "unlimit" and blank markers, with txt6 cleared so only the icon appears.
		if (MainActivity.idNum.getText().equals("Гость"))
		{
			holder.ivL.setAlpha(0);
		}
		else
		{
			if (obj.strPlaces.equals("unlimit")||obj.strPlaces.equals(" ")||obj.strPlaces.equals("  "))
			{
				holder.txt6.setText("");
				holder.ivL.setAlpha(200);
			}
			else
			{
				holder.ivL.setAlpha(0);
			}
		}

		// The free badge appears only for guests on rows whose strFree is "1" (a free trial).
		if (MainActivity.idNum.getText().equals("Гость") && obj.strFree.equals("1"))
		{
			holder.ivFree.setAlpha(200);
		}
		else
		{
			holder.ivFree.setAlpha(0);
		}

		// Pay, new and reg icons each show only when their flag is exactly "1"; any other value
		// hides them.
		if (obj.strFpay.equals("1"))
		{
			holder.ivPay.setAlpha(200);
		}
		else
		{
			holder.ivPay.setAlpha(0);
		}

		if (obj.strFnew.equals("1"))
		{
			holder.ivNew.setAlpha(200);
		}
		else
		{
			holder.ivNew.setAlpha(0);
		}

		if (obj.strFreg.equals("1"))
		{
			holder.ivReg.setAlpha(200);
		}
		else
		{
			holder.ivReg.setAlpha(0);
		}

		// An empty strWri hides the icon; any other value, whitespace included, shows it.
		if (obj.strWri.equals(""))
		{
			holder.ivWri.setAlpha(0);
		}
		else
		{
			holder.ivWri.setAlpha(200);
		}

		// Both side strips, txtL and txtR, take the row's colour.
		holder.txtR.setBackgroundColor(obj.colorI);

		return row;
	}

	/**
	 * Holds the row's child views; it is saved as the row tag so recycled rows skip the lookups.
	 */
	static class MyListHolder
	{
		TextView
		txtL,
		txt1,
		txt2,
		txt3,
		txt4,
		txt5,
		txt6,
		txt7,
		txtR;
		ImageView
		ivL,
		ivReg,
		ivFree,
		ivPay,
		ivNew,
		ivWri;
	}
	/**
	 ** Печа́ть (вывод отладочных сообщений) в консоль
	 ** @param message - Выводимое сообщение
	 **/
	public static void
	pr(String message)
	{
		System.out.println(message);
	}
}
