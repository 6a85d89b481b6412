/*
 * Draws the rows of the related-service picker from a list of AsService items. Each row is
 * inflated once and then reused, with its child views cached in a holder stored in the row's tag.
 * Position 0 is drawn as a plain header. Every later row shows a time, a price and a checkbox, and
 * switches its background, text colours and price background by its asCheck flag. The adapter
 * reads the same list the activity edits, so a call to notifyDataSetChanged after a change is
 * enough to redraw.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ASListAdapter extends ArrayAdapter<AsService>
{
    int layoutResourceId;
    Context context;
    /**
     * The same list object is handed to the superclass, so the caller's edits show up both here
     * and in the count the superclass reports.
     */
    ArrayList<AsService> asdata=null;
    LinearLayout airLayoutPrice;

    public ASListAdapter(Context context, int layoutResourceId, ArrayList<AsService> asdata)
    {
        super(context, layoutResourceId, asdata);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.asdata=asdata;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ASListHolder holder = null;

        // No recycled row is available, so one is inflated without attaching it to the parent,
        // since the ListView attaches it itself. Its child views are cached so later binds skip
        // findViewById.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ASListHolder();
            holder.main = (LinearLayout)row.findViewById(R.id.airMain);
            holder.name = (TextView)row.findViewById(R.id.airName);
            holder.time = (TextView)row.findViewById(R.id.airTime);
            airLayoutPrice = (LinearLayout)row.findViewById(R.id.airLayoutPrice);
            holder.layoutPrice = airLayoutPrice;
            holder.price = (TextView)row.findViewById(R.id.airPrice);
            holder.check = (CheckBox)row.findViewById(R.id.airCheck);

            row.setTag(holder);
        }
        else
        {
            // A recycled row may have shown a ticked item before, so both branches below set every
            // colour and background again.
            holder = (ASListHolder)row.getTag();
        }

        AsService service = asdata.get(position);
        holder.name.setText(service.asName);
        holder.name.setTypeface(StartActivity.typefaceMedium);

        // The name is set above for every row, header included. The time and the price block are
        // hidden here, and a recycled row's checked look is cleared.
        if(position==0) {
            holder.time.setVisibility(View.GONE);
            holder.layoutPrice.setVisibility(View.GONE);
            holder.main.setBackgroundResource(R.drawable.as_noselected);
            holder.name.setTextColor(context.getResources().getColor(R.color.fbutton_color_black));
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(service.asTime);
            holder.layoutPrice.setVisibility(View.VISIBLE);
            holder.price.setText(service.asPrice);
            // The checkbox only mirrors asCheck. Ticking happens in the activity's item click,
            // which toggles the flag and asks for a redraw.
            holder.check.setChecked(service.asCheck);

            if(service.asCheck) {
                holder.main.setBackgroundResource(R.drawable.as_selected);
                holder.name.setTextColor(context.getResources().getColor(R.color.themeAllText));
                holder.time.setTextColor(context.getResources().getColor(R.color.themeAllText));
                holder.price.setTextColor(context.getResources().getColor(R.color.themeAllText));
                holder.price.setBackgroundResource(R.drawable.as_price_selected);
            } else {
                holder.main.setBackgroundResource(R.drawable.as_noselected);
                holder.name.setTextColor(context.getResources().getColor(R.color.fbutton_color_black));
                holder.time.setTextColor(context.getResources().getColor(R.color.menuItemSelectedText));
                holder.price.setTextColor(context.getResources().getColor(R.color.themeAllText));
                holder.price.setBackgroundResource(R.drawable.as_price_noselected);
            }
        }

        return row;
    }

    /**
     * Child views of one row, found once at inflation and kept in that row's tag.
     */
    static class ASListHolder
    {
        LinearLayout main;
        TextView name;
        TextView time;
        LinearLayout layoutPrice;
        TextView price;
        CheckBox check;
    }

}
