/*
 * Draws each Invites row of the guests list and reuses inflated rows through a holder stored in
 * the view tag. The row background color comes from the visit status, and a ruble icon marks paid
 * visits.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class InvitesListAdapter extends ArrayAdapter<Invites> {
	
	ArrayList<Invites> invdata = null;
	Context context;
	int layoutResourceId;
	
	public InvitesListAdapter(Context context, int layoutResourceId,
			ArrayList<Invites> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.invdata = data;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		InvitesListHolder holder = null;

		if (row == null) {
			// The cast means the adapter must be built with an Activity context, as
			// InvitesActivity does.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new InvitesListHolder();
			holder.mainLayout = (LinearLayout) row.findViewById(R.id.inv_main);
			holder.dateView = (TextView) row.findViewById(R.id.inv_date);
			holder.nameView = (TextView) row.findViewById(R.id.inv_fio);
			holder.payIcon = (ImageView) row.findViewById(R.id.inv_pay);

			row.setTag(holder);

		} else {
			holder = (InvitesListHolder) row.getTag();
		}

		Invites invite = invdata.get(position);

		int color;
		// Status 0, 1 and 2 pick the inviteNew, inviteOk and inviteCancel colors; any other value
		// falls back to the action bar color.
		switch (invite.status) {
		case 0:
			color = context.getResources().getColor(R.color.inviteNew);
			break;
		case 1:
			color = context.getResources().getColor(R.color.inviteOk);
			break;
		case 2:
			color = context.getResources().getColor(R.color.inviteCancel);
			break;
		default:
			color = context.getResources().getColor(R.color.actionbar_background);
			break;	
		}
		
		holder.mainLayout.setBackgroundColor(color);
		holder.dateView.setText(invite.data);
		holder.nameView.setText(invite.name);
		if (invite.pay) {
			holder.payIcon.setImageResource(R.drawable.ruble_64);
		} else {
			// Resource id 0 clears the icon, which matters because a recycled row may still show
			// the previous row's ruble.
			holder.payIcon.setImageResource(0);
		}

		return row;
	}

	/**
	 * Caches a row's views so findViewById runs only once for each inflated row.
	 */
	static class InvitesListHolder {
		LinearLayout mainLayout;
		TextView dateView, nameView, extraView;
		ImageView payIcon;
	}
}
