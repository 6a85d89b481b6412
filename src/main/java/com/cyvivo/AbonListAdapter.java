/*
 * Fills a ListView with subscription rows from an ABList list. Each row is inflated once and then
 * reused through a holder kept in its tag, and on every bind it is refilled from the item at its
 * position.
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

public class AbonListAdapter extends ArrayAdapter<ABList>
{
    int layoutResourceId;
    Context context;
    ArrayList<ABList> data = null;
    public static int abW, abH;
    public static Float abD;

    public AbonListAdapter(Context context, int layoutResourceId, ArrayList<ABList> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ABListHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ABListHolder();
            holder.txt1 = (TextView)row.findViewById(R.id.abon_t1);
            holder.txt4 = (TextView)row.findViewById(R.id.abon_t4);
            holder.txt5 = (TextView)row.findViewById(R.id.abon_t5);
            holder.icon = (ImageView)row.findViewById(R.id.abon_t6);

            row.setTag(holder);
        }
        else
        {
            holder = (ABListHolder)row.getTag();
        }

        // position indexes the same list that was passed to the superclass, so it lies within the
        // count the ListView was given.
        ABList in = data.get(position);
        holder.txt1.setText(in.abName);

        holder.txt4.setText(in.abStatName);
        holder.txt5.setText(in.abDesc);
        // Both branches set an icon, so a recycled row never keeps the icon of the item it showed
        // before.
        if(in.numACT!=0) holder.icon.setImageResource(R.drawable.dn);
        else holder.icon.setImageResource(R.drawable.inbw48);

        return row;
    }


    static class ABListHolder
    {
        TextView txt1;
        TextView txt4;
        TextView txt5;
        ImageView icon;
    }
}
