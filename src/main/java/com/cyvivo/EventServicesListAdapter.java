/*
 * Draws each EventServices entry of the shared list as a row with name, price, validity and a
 * checkbox, highlighting the row when its check flag is set. getView inflates the row layout only
 * when no view is being recycled and caches its four widgets in an EventServicesListHolder stored
 * as the row's tag. Recycled rows reuse that holder and have every widget set again, so no text,
 * check state or colour from a previous position remains.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class EventServicesListAdapter extends ArrayAdapter<EventServices> {

    Context context;
    int layoutResourceId;
    /**
     * Kept only for getView. It is the same list handed to ArrayAdapter, so entries added to
     * StartActivity.eServiceData appear after notifyDataSetChanged.
     */
    ArrayList<EventServices> esdata = null;

    public EventServicesListAdapter(Context context, int layoutResourceId, ArrayList<EventServices> esdata) {
        super(context, layoutResourceId, esdata);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.esdata = esdata;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        EventServicesListHolder holder = null;

        if(row == null)
        {
            // The cast requires the context to be an Activity; EventServicesActivity passes
            // itself.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new EventServicesListHolder();
            holder.par1 = (TextView)row.findViewById(R.id.tv_ware_name);
            holder.par2 = (TextView)row.findViewById(R.id.tv_ware_price);
            holder.par3 = (TextView)row.findViewById(R.id.tv_ware_valid);
            holder.par4 = (CheckBox)row.findViewById(R.id.cb_ware_check);

            row.setTag(holder);
        }
        else
        {
            holder = (EventServicesListHolder)row.getTag();
        }

        // position comes from the ListView and is within the list's current size.
        EventServices es = esdata.get(position);
        holder.par1.setText(es.name);
        holder.par2.setText("\n"+es.price);//выравнивание по высоте за счёт \n !!!
        // valid "0" is shown as "безлимит". Any other value, for example "30", is shown as "30
        // дн".
        if (es.valid.equals("0")){
            holder.par3.setText("безлимит\n");//выравнивание по высоте за счёт \n !!!
        }
        else {
            holder.par3.setText(es.valid +" дн\n");//выравнивание по высоте за счёт "\n" !!!
        }
        holder.par1.setTypeface(StartActivity.typefaceMedium);
        holder.par2.setTypeface(StartActivity.typefaceMedium);
        holder.par3.setTypeface(StartActivity.typefaceMedium);
        holder.par4.setChecked(es.check);

        // Both branches set all four backgrounds, because a recycled row would otherwise keep the
        // colour of the row it showed before.
        if (es.check){
            holder.par1.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.par2.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.par3.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.par4.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
        }
        else {
            holder.par1.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.par2.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.par3.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.par4.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
        }

        return row;
    }

    /**
     * Caches the row's widgets so findViewById runs once per inflated row: par1 name, par2 price,
     * par3 validity, par4 checkbox.
     */
    static class EventServicesListHolder
    {
        TextView par1;
        TextView par2;
        TextView par3;
        CheckBox par4;
    }
}
