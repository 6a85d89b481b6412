/*
 * Draws each selection row: event name, master name, club name, a tick box and a photo loaded with
 * Picasso. Row views are reused through a SelectListHolder kept in the view tag, so every getView
 * call must reset all content and colours; a recycled row still shows the previous item. Ticking
 * the box writes the flag into the SelectItem and redraws, which switches the row background
 * between the selected and plain colours.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectListAdapter extends ArrayAdapter<SelectItem> {

    /**
     * This is the same list passed to ArrayAdapter; getView reads rows from it by position.
     */
    private ArrayList<SelectItem> seldata;

    SelectListAdapter( Context context, int resource, ArrayList<SelectItem> seldata ) {
        super( context, resource, seldata );
        this.context = context;
        this.layoutResourceId = resource;
        this.seldata = seldata;
    }

    @NonNull
    @Override
    public View getView(final int position, View row, @NonNull final ViewGroup parent) {
        SelectListHolder holder;
        if(row == null) {
            // Requires the context to be an Activity, since the inflater comes from it.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new SelectListHolder();

            holder.ivIcon = (ImageView) row.findViewById(R.id.selectIV);
            holder.tvName = (TextView) row.findViewById(R.id.selectName);
            holder.tvMaster = (TextView) row.findViewById(R.id.selectMaster);
            holder.cbCheck = (CheckBox) row.findViewById(R.id.selectCB);
            holder.tvClubName = (TextView) row.findViewById(R.id.selectClubName);

            row.setTag(holder);
        }
        else {
            holder = (SelectListHolder) row.getTag();
        }

        SelectItem item = seldata.get(position);
        // An empty master name means there is no photo to fetch, so only the placeholder icon is
        // shown. Otherwise the path joins the club and master ids under urlServer: club 7 and
        // master 12 give static/p/7-12.jpg. The placeholder also shows while loading and on error.
        if ( item.i_name.equals("") ){
            Picasso.with( context)
                    .load( R.drawable.question )
                    .placeholder( R.drawable.question )
                    .error( R.drawable.question )
                    .into( holder.ivIcon );
        }
        else {
            String path = StartActivity.urlServer + "static/p/" + item.club_id + "-" + item.i_id + ".jpg";
            Picasso.with(context)
                    .load( path )
                    .placeholder( R.drawable.question )
                    .error( R.drawable.question )
                    .into( holder.ivIcon );
        }
        holder.tvName.setText( item.evt_name );
        holder.tvMaster.setText( item.i_name );
        holder.cbCheck.setChecked( item.evt_check );
        holder.tvClubName.setText( item.club_name );

        holder.tvName.setTypeface( StartActivity.typefaceMedium );
        holder.tvMaster.setTypeface( StartActivity.typefaceMedium );

        // The anonymous listener needs a final reference to the holder.
        final SelectListHolder finalHolder = holder;
        // A new listener is set on every call, so a recycled checkbox always acts on the current
        // position.
        holder.cbCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads from StartActivity.ac.selectData rather than seldata. SelectActivity
                // passes that same list, so both name the same row.
                SelectItem sitem = StartActivity.ac.selectData.get( position );
                // The flag is set and the list redrawn, so the row background follows the tick.
                sitem.evt_check = finalHolder.cbCheck.isChecked();
                notifyDataSetChanged();
            }
        });

        // Both branches set every view, so a row recycled from a ticked item loses its highlight.
        if ( item.evt_check ) {
            holder.ivIcon.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.tvName.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.tvMaster.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.cbCheck.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.tvClubName.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
        }
        else {
            holder.ivIcon.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.tvName.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.tvMaster.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.cbCheck.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.tvClubName.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
        }

        return row;
    }

    /**
     * Set once in the constructor and used for inflating, image loading and colour lookups.
     */
    Context context;
    int layoutResourceId;

    static class SelectListHolder
    {
        ImageView ivIcon;
        TextView tvName;
        TextView tvMaster;
        CheckBox cbCheck;
        TextView tvClubName;
    }
}
