/*
 * Shows a list of SRVList records, each row filling four text views from one record's fields. The
 * views found in a new row are kept in an SRVListHolder set as that row's tag, so recycled rows
 * reuse them without looking them up again.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SrvListAdapter extends ArrayAdapter<SRVList> {


    	// данные списка
	private ArrayList<SRVList> srvdata = null;

	Context context;
    int layoutResourceId;

    	SrvListAdapter(Context context, int layoutResourceId, ArrayList<SRVList> srvdata) {
            // The same list goes to ArrayAdapter, so its count and positions match the indexes
            // used on srvdata in getView.
            super(context, layoutResourceId, srvdata);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.srvdata = srvdata;
        }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SRVListHolder holder = null;

        if(row == null)
        {
            // The context must be an Activity, because the inflater is taken through a cast; any
            // other Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new SRVListHolder();
            holder.line1 = (TextView)row.findViewById(R.id.srvLine1);
            holder.line2 = (TextView)row.findViewById(R.id.srvLine2);
            holder.line3 = (TextView)row.findViewById(R.id.srvLine3);
            holder.lineTo = (TextView)row.findViewById(R.id.srvLineTo);
	        row.setTag(holder);
        }
        else {
            // A recycled row carries the holder that was set when it was first inflated in the
            // branch above.
            holder = (SRVListHolder)row.getTag();
        }

        SRVList srv = srvdata.get(position);
        holder.line1.setText(srv.srvTitle);
        holder.line2.setText(srv.srvName);
        holder.lineTo.setText(srv.srvRqty);
        holder.line3.setText(srv.srvTo);

        return row;
    }

    /**
     * Holds the row's four text views so that each bind skips findViewById.
     */
    static class SRVListHolder {
        TextView line1;
        TextView line2;
        TextView line3;

	    TextView lineTo;
    }

}
