/*
 * Fills square grid tiles, three per row, each with an image resource and a caption from a ListAM
 * entry. getView reuses recycled tiles through a holder in the row tag and sizes each tile from
 * StartActivity.ac's screen width and spacing.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterAbonMenu extends ArrayAdapter<ListAM> {
    /**
     * getView casts this to Activity to get the inflater.
     */
    Context context;
    int layoutResourceId;
    ArrayList<ListAM> data = null;

    public AdapterAbonMenu(Context context, int layoutResourceId, ArrayList<ListAM> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AMListHolder holder;

        // Views are looked up only when a new tile is inflated.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new AMListHolder();
            holder.image = (ImageView)row.findViewById(R.id.ivAM);
            holder.info = (TextView)row.findViewById(R.id.tvInfoAM);
            row.setTag(holder);
        } else {
            holder = (AMListHolder) row.getTag();
        }

        ListAM am = this.data.get(position);
        // amPicture is used as a drawable resource id, not a URL, so nothing loads in the
        // background.
        holder.image.setImageResource(am.amPicture);
        holder.info.setText(am.amInfo);


        int space10 = StartActivity.ac.space10;
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) row.getLayoutParams();
        // Four space10 gaps around three columns; wScreen 1080 and space10 30 give a 320×320
        // square, since the height copies the width.
        params.width = (StartActivity.ac.wScreen - space10 * 4 )/3;
        params.height = params.width;
        row.setLayoutParams(params);


        return row;
    }

    class AMListHolder {
        ImageView image;
        TextView info;
    }

}
