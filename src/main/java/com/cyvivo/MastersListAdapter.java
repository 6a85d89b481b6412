/*
 * Draws the check list of MastersActivity. Each row shows a Picasso photo, the name and a check
 * box, with a highlighted background for checked entries. Rows are recycled through a holder kept
 * in the view tag. Clicking the check box writes straight into the shared masterData, but the
 * background changes only after the list is redrawn.
 */
package com.cyvivo;

import static com.cyvivo.StartActivity.items_IId;
import static com.cyvivo.StartActivity.masterData;
import static com.cyvivo.StartActivity.numClub;
import static com.cyvivo.StartActivity.typefaceMedium;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MastersListAdapter extends ArrayAdapter<Masters> {

	Context context;
	int layoutResourceId;
	ArrayList<Masters> mdata = null;

	public MastersListAdapter(Context context, int layoutResourceId,
			ArrayList<Masters> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.mdata = data;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {

		final MastersListHolder holder;

		if (row == null) {
			// The cast requires an Activity context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new MastersListHolder();
			holder.photoView = (ImageView) row.findViewById(R.id.masters_iv);
			holder.nameView = (TextView) row.findViewById(R.id.masters_tv);
			holder.checkBox = (CheckBox) row.findViewById(R.id.masters_cb);
			row.setTag(holder);

		} else {
			holder = (MastersListHolder) row.getTag();
		}

		Masters master = mdata.get(position);

        // Photos are looked up by position in items_IId, so that list must keep the same order and
        // length as the rows.
        String url = StartActivity.urlServer + "static/p/" + numClub + "-" + items_IId.get(position) +
                ".jpg";
        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.question)
                .error(R.drawable.question)
                .into(holder.photoView);

		holder.nameView.setText(master.fio);
		holder.nameView.setTypeface(typefaceMedium);
		holder.checkBox.setChecked(master.check);
		// A new listener is attached on every bind, so a recycled row writes to its current
		// position. It updates masterData, the same list mdata holds when MastersActivity builds
		// the adapter, but does not call notifyDataSetChanged.
		holder.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				masterData.get(position).check = holder.checkBox.isChecked();
			}
		});

		// Both branches set all three backgrounds, so a recycled row never keeps the previous
		// row's highlight.
		if (master.check) {
			holder.photoView.setBackgroundColor(context.getResources()
					.getColor(R.color.tableCellSelectedBackround));
			holder.nameView.setBackgroundColor(context.getResources()
					.getColor(R.color.tableCellSelectedBackround));
			holder.checkBox.setBackgroundColor(context.getResources()
					.getColor(R.color.tableCellSelectedBackround));
		} else {
			holder.photoView.setBackgroundColor(context.getResources()
					.getColor(R.color.tableBackground));
			holder.nameView.setBackgroundColor(context.getResources()
					.getColor(R.color.tableBackground));
			holder.checkBox.setBackgroundColor(context.getResources()
					.getColor(R.color.tableBackground));
		}

		return row;
	}

	/**
	 * Holds a row's views so findViewById runs only once for each inflated row.
	 */
	static class MastersListHolder {
		ImageView photoView;
		TextView nameView;
		CheckBox checkBox;
	}
}
