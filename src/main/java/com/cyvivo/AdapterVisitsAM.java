/*
 * Copies the name, desc, dateFrom and dateTo strings of each ListVisitAM entry unchanged into a
 * row's four text views. Rows are inflated only when the list supplies no recycled view, and their
 * text views are kept in a holder in the row tag.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterVisitsAM extends ArrayAdapter<ListVisitAM> {
    /**
     * getView casts this to Activity to obtain the inflater.
     */
    Context context;
    int layoutResourceId;
    ArrayList<ListVisitAM> data = null;

    AdapterVisitsAM(Context context, int layoutResourceId, ArrayList<ListVisitAM> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    @NonNull public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        VisitsAMListHolder holder;

        // Views are looked up once per inflated row and then read from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new VisitsAMListHolder();
            holder.par1 = row.findViewById(R.id.tvNameVisitAM);
            holder.par2 = row.findViewById(R.id.tvDescVisitAM);
            holder.par3 = row.findViewById(R.id.tvFromVisitAM);
            holder.par4 = row.findViewById(R.id.tvToVisitAM);

            row.setTag(holder);
        } else {
            holder = (VisitsAMListHolder) row.getTag();
        }

        // All four texts are set on every call, so a reused row shows none of its earlier entry.
        ListVisitAM item = this.data.get(position);
        holder.par1.setText(item.name);
        holder.par2.setText(item.desc);
        holder.par3.setText(item.dateFrom);
        holder.par4.setText(item.dateTo);

        return row;
    }

    /**
     * par1 to par4 hold the name, description, from and to views, in that order.
     */
    class VisitsAMListHolder {
        TextView par1;
        TextView par2;
        TextView par3;
        TextView par4;

    }
}
