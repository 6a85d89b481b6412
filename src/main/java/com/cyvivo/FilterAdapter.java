/*
 * Renders each filter row in one TextView. Header rows are centred on the action bar colour; other
 * rows show desc on a background that reflects check. Tapping a non-header row flips its check in
 * StartActivity.ac.filData and recolours the view immediately, without notifying the adapter.
 */
package com.cyvivo;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter { 
	Context context;
	/**
	 * Replaced by the caller's list when one is given; a null list leaves this empty one in place,
	 * so getCount returns 0.
	 */
	ArrayList<Filter> data = new ArrayList<>();
	
	public FilterAdapter(Context context, ArrayList<Filter> data) {
		if (data!=null) {
			this.data = data;
		}
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// используем созданные, но не используемые view
		LayoutInflater lInflater = LayoutInflater.from(context);
		
		if (view == null) {
			view = lInflater.inflate(R.layout.filter_item, viewGroup, false);
		}
		
		final TextView nameView = (TextView) view.findViewById(R.id.filName);
		
		final Filter filter = this.data.get(position);
        
		// пустой desc - строка-заголовок группы
		if (filter.desc.equals("")) {
			nameView.setText(filter.name);
			nameView.setGravity(Gravity.CENTER);
			nameView.setBackgroundColor(context.getResources().getColor(R.color.actionbar_background));
		} else {
			nameView.setText(filter.desc);
			nameView.setGravity(Gravity.START);
			if (filter.check) {
				nameView.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
			} else {
				nameView.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
			}
		}
		
		nameView.setOnClickListener(
            	new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			if (!filter.desc.equals("")) {
            				// Toggles by position in StartActivity.ac.filData, which
            				// FilterActivity passes in as data, so both refer to the same row.
            				StartActivity.ac.filData.get(position).check = !StartActivity.ac.filData.get(position).check;
            				if (StartActivity.ac.filData.get(position).check) {
            					nameView.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            				} else {
            					nameView.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            				}
            			}
	        		}
            	}
            );

		return view;
	}
}
