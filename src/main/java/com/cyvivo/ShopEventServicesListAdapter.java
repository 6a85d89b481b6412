/*
 * Binds each ShopEventServices entry to a row showing name, price, validity and a check box,
 * reusing recycled rows through a holder kept in the row's tag. The list passed in is kept as
 * sesdata and read by position, so changes to its entries appear after notifyDataSetChanged.
 * Ticked entries get the selected background colour on all four views, others the normal table
 * colour.
 */
package com.cyvivo;

import static com.cyvivo.StartActivity.typefaceMedium;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class ShopEventServicesListAdapter extends ArrayAdapter<ShopEventServices>
{
    Context context;   
    int layoutResourceId;
    ArrayList<ShopEventServices> sesdata = null;
   
    public ShopEventServicesListAdapter(Context context, int layoutResourceId, ArrayList<ShopEventServices> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.sesdata = data;
    } 
    
    static class ShopEventServicesListHolder
    {
        TextView par1;
        TextView par2;
        TextView par3;
        CheckBox par4;
    }
   
    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        // A null v means no recycled row: a new one is inflated and its four views cached in a
        // holder; otherwise the holder comes back from the tag.
        View row = v;
        ShopEventServicesListHolder holder;
 
        if (row == null)
        {
            // The context must be an Activity, since it is cast to get the layout inflater.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder  = new ShopEventServicesListHolder();
            holder.par1  = (TextView) row.findViewById(R.id.tv_ware_name);
            holder.par2  = (TextView) row.findViewById(R.id.tv_ware_price);
            holder.par3  = (TextView) row.findViewById(R.id.tv_ware_valid);
            holder.par4  = (CheckBox) row.findViewById(R.id.cb_ware_check);

            row.setTag(holder);
        }
        else
            holder = (ShopEventServicesListHolder)row.getTag();

        ShopEventServices data = sesdata.get(position);
        
        holder.par1.setText(data.name);
        holder.par2.setText("\n"+data.price);
        // Validity "0" is shown as unlimited; any other value is shown as days, so "30" becomes
        // "30 дн".
        if (data.valid.equals("0"))
            holder.par3.setText("безлимит\n");
        else
            holder.par3.setText(data.valid + " дн\n");
      
        holder.par1.setTypeface(typefaceMedium);
        holder.par2.setTypeface(typefaceMedium);
        holder.par3.setTypeface(typefaceMedium);
        // Check state and colours are set on every call because a recycled row may still show
        // another entry's state.
        holder.par4.setChecked(data.check);
        
        if (data.check)
        {
            holder.par1.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.par2.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.par3.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.par4.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
        }
        else
        {
            holder.par1.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.par2.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.par3.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.par4.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
        }

        return row;
    }
}
