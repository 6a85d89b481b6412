/*
 * Renders ActionList items into rows with an image and three text views, reusing recycled rows
 * through a holder stored in the view's tag. getView inflates layoutResourceId only when no
 * recycled view is given, then fills the title, description and an end-date line from the item at
 * that position.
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

public class ActionsAdapter extends ArrayAdapter<ActionList>
{
    Context context;
    int layoutResourceId;

    ArrayList<ActionList> dataact = null;

    public static int W, H;
    public static Float D;

    String dateto;

    /**
     * context must be an Activity, because getView casts it to get a layout inflater.
     */
    public ActionsAdapter(Context context, int layoutResourceId, ArrayList<ActionList> dataact)
    {
        super(context, layoutResourceId, dataact);

        this.layoutResourceId = layoutResourceId;
        this.context = context;

        this.dataact = dataact;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ActionsHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();

            // attachToRoot false lets the parent's layout params apply while the adapter keeps
            // control of adding the row.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ActionsHolder();

            holder.image = (ImageView)row.findViewById(R.id.param0);

            holder.txt1 = (TextView)row.findViewById(R.id.param1);

            holder.txt2 = (TextView)row.findViewById(R.id.param2);

            holder.txt3 = (TextView)row.findViewById(R.id.param3);

            // The holder caches the four lookups, so recycled rows skip findViewById.
            row.setTag(holder);
        }
        else
        {
            holder = (ActionsHolder)row.getTag();
        }

        ActionList acts = dataact.get(position);

        // Every row shows the same drawable; the item's actImage is not used.
        holder.image.setImageResource(R.drawable.dn);

        holder.txt1.setText(acts.actTitle);

        holder.txt2.setText(acts.actDesc);

        dateto = acts.actDateTo;

        // Dates shorter than three characters, such as empty strings, show as "бессрочно". A null
        // actDateTo would throw here.
        if (acts.actDateTo.length() < 3) dateto = "бессрочно";
        holder.txt3.setText("Действует до:\n" + dateto);

        return row;
    }

    static class ActionsHolder
    {
        ImageView image;
        TextView txt1;
        TextView txt2;
        TextView txt3;
    }

    /**
     * Prints to standard output rather than the Android log.
     */
    public static void pr(String inData) {
        System.out.println(inData);
    }
}
