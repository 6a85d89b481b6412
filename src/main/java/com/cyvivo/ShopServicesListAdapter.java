/*
 * Binds each ShopServices row of the list it is given to a name label and a checkbox, and colours
 * both by the row's check flag. A checkbox tap is passed to the owning ListView as an item click,
 * so choosing a row goes through the list's item-click listener either way.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import static com.cyvivo.StartActivity.*;

//  адаптер для вывода списка абонементов, услуг, объектов для магазина
public class ShopServicesListAdapter extends ArrayAdapter<ShopServices> {

	int layoutResourceId;
	Context context;
	ArrayList<ShopServices> sdata = null;

	/**
	 * data is kept by reference, so the caller's later edits to that list show after
	 * notifyDataSetChanged.
	 */
	public ShopServicesListAdapter(Context context, int layoutResourceId,
			ArrayList<ShopServices> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.sdata = data;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
        ShopServicesListAdapter.ShopServicesListHolder holder = null;

		// A new row is inflated and its views cached in a holder on its tag; a recycled row reuses
		// that holder.
		if (row == null) {
			// The cast needs the context to be an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ShopServicesListAdapter.ShopServicesListHolder();
			holder.par1 = (TextView)row.findViewById(R.id.ss_tv);
			holder.par2 = (CheckBox)row.findViewById(R.id.ss_cb);

			row.setTag(holder);
		} else {
			holder = (ShopServicesListAdapter.ShopServicesListHolder)row.getTag();
		}

		final ShopServices services = sdata.get(position);
		holder.par1.setText(services.name);
		holder.par1.setTypeface(typefaceMedium);
        holder.par2.setChecked(services.check);

        // The listener is set again on every bind because a recycled row's position changes.
        holder.par2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checkbox chooses its row, as a tap on the row does.
                ((ListView) parent).performItemClick(v, position, position);
            }
        });
        // Both colours are set in each branch, since a recycled row may still carry the other
        // state's background.
        if (services.check) {
            holder.par1.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.par2.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
        }else{
            holder.par1.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.par2.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
        }
		return row;
	}

	static class ShopServicesListHolder {
		TextView par1;
		CheckBox par2;
	}
}
