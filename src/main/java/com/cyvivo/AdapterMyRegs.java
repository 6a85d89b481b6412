/*
 * Formats MyRegs records into list rows: a short day.month.year date, a zero-padded time followed
 * by the duration, the entry name, and three name parts joined by spaces. getView reuses recycled
 * rows through a holder in the row tag and, unlike the catalog adapters, leaves the row size to
 * the layout.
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

import java.text.MessageFormat;
import java.util.ArrayList;

public class AdapterMyRegs extends ArrayAdapter<MyRegs> {
    /**
     * getView casts this to Activity to reach the inflater.
     */
    Context context;
    int layoutResourceId;
    ArrayList<MyRegs> data = null;

    AdapterMyRegs(Context context, int layoutResourceId, ArrayList<MyRegs> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    @NonNull public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        MyRegsListHolder holder;

        // New rows get their four text views cached in the tag; recycled rows reuse them.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new MyRegsListHolder();
            holder.date = row.findViewById(R.id.tvDateMyRegs);
            holder.time = row.findViewById(R.id.tvTimeMyRegs);
            holder.name = row.findViewById(R.id.tvNameMyRegs);
            holder.fio = row.findViewById(R.id.tvFIOMyRegs);
            row.setTag(holder);
        } else {
            holder = (MyRegsListHolder) row.getTag();
        }

        MyRegs item = data.get(position);
        // Expects regDate to have at least 10 characters, with the day at indexes 8–9, the month
        // at 5–6 and the last two year digits at 2–3, giving dd.mm.yy. A shorter string makes
        // substring throw.
        String dateF = item.regDate.substring(8, 10);
        String monthF = item.regDate.substring(5, 7);
        String yearF = item.regDate.substring(2, 4);

        holder.date.setText( MessageFormat.format("{0}.{1}.{2}",dateF, monthF, yearF) );


        String h0 = "";
        // Pads a one-character hour or minute with a single zero: hour "9" and minute "5" become
        // "09:05". An empty value becomes just "0".
        if (item.regHour.length() < 2) h0="0";

        String m0 = "";
        if (item.regMinute.length() < 2) m0="0";

        holder.time.setText( MessageFormat.format("{0}{1}:{2}{3} {4}м",
                h0, item.regHour, m0, item.regMinute, item.regDuration) );

        holder.name.setText( item.regName);
        // The three name parts are joined with single spaces; an empty part leaves a double space.
        holder.fio.setText( MessageFormat.format("{0} {1} {2}", item.regIlname, item.regIfname, item.regIpname) );

        return row;
    }

    /**
     * Caches the four text views of one row.
     */
    class MyRegsListHolder {
        TextView date;
        TextView time;
        TextView name;
        TextView fio;
    }
}
