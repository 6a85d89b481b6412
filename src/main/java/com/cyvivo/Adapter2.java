/*
 * Binds CatalogSPA entries to tiles sized for two per row, each with a Picasso photo and price,
 * time and name texts. getView inflates a tile only when there is no recycled view, keeping its
 * child views in a holder in the row tag. It then sets every color, scale type and text on each
 * call, since a reused tile keeps the previous entry's state. The tile size, the photo URL prefix
 * and the modeSPA switch come from static fields of StartActivity.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;

public class Adapter2 extends ArrayAdapter<CatalogSPA> {
    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    Context context;
    int layoutResourceId;
    /**
     * Passed to ArrayAdapter as well, so the count and getView's indices refer to one list.
     */
    ArrayList<CatalogSPA> data = null;

    Adapter2(Context context, int layoutResourceId, ArrayList<CatalogSPA> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        MySPAListHolder holder;

        // The views are searched once per inflated tile; a recycled tile gets them back from its
        // tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new MySPAListHolder();
            holder.llMainSPA = row.findViewById(R.id.llMain2);
            holder.iSPA = (ImageView)row.findViewById(R.id.iv2);
            holder.llSPA = row.findViewById(R.id.llInfo2);
            holder.pSPA = row.findViewById(R.id.tvPrice2);
            holder.tSPA = row.findViewById(R.id.tvTime2);
            holder.nSPA = row.findViewById(R.id.tvName2);
            row.setTag(holder);
        } else {
            holder = (MySPAListHolder) row.getTag();
        }

        CatalogSPA item = data.get(position);

        String urlPhoto;
        // An empty warePicture means the server file is named numClub-wareId.jpg, for example
        // "5-12.jpg" under urlServer + "static/p/".
        if (item.warePicture.length() == 0)
            urlPhoto = StartActivity.urlServer + "static/p/" + StartActivity.numClub + "-" + item.wareId + ".jpg";
        else
            urlPhoto = StartActivity.urlServer + "static/p/" + item.warePicture;

        // The same drawable covers both the loading and the failed state.
        Picasso.with(context)
                .load(urlPhoto)
                .placeholder(R.drawable.kraftlogo256)
                .error(R.drawable.kraftlogo256)
                .into(holder.iSPA);

        // Group tiles crop the photo and clear the time text; the price appears only in modeSPA.
        if (item.wareKind.contains("group")) {
            holder.llMainSPA.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
            holder.iSPA.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.iSPA.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
            holder.llSPA.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
            if (StartActivity.ac.modeSPA)
                holder.pSPA.setText(MessageFormat.format("{0}", item.warePrice));
            else
                holder.pSPA.setText("");
            holder.tSPA.setText("");
        } else {
            // Non-group tiles show the whole photo and the price and duration with their units.
            holder.llMainSPA.setBackgroundColor(context.getResources().getColor(R.color.tableCellBackgroud));
            holder.iSPA.setScaleType(ImageView.ScaleType.FIT_CENTER);

            holder.iSPA.setBackgroundColor(context.getResources().getColor(R.color.tableCellBackgroud));
            holder.llSPA.setBackgroundColor(context.getResources().getColor(R.color.tableCellBackgroud));
            holder.pSPA.setText(MessageFormat.format("{0} {1}", item.warePrice, item.warePriceCurrency));
            holder.tSPA.setText(MessageFormat.format("{0} {1}", item.wareDuration, item.wareDurationDesc));
        }

        // In modeSPA the name also shows the duration.
        if (StartActivity.ac.modeSPA) {
            holder.nSPA.setText(MessageFormat.format("{0} {1} {2}",
                    item.wareName, item.wareDuration, item.wareDurationDesc));
        } else {
            holder.nSPA.setText(item.wareName);
        }

        int space10 = StartActivity.ac.space10;
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) row.getLayoutParams();
        // Three space10 gaps (left, middle, right) are split across two columns: wScreen 1080 and
        // space10 30 give (1080-90)/2 = 495 wide and 1080*3/4 = 810 tall.
        params.width = (StartActivity.ac.wScreen - space10 * 3)/2;
        params.height = StartActivity.ac.wScreen*3/4;
        row.setLayoutParams(params);

        return row;
    }

    void pr(String s) {
        System.out.println(s);
    }

    /**
     * Cached views for one tile, filled once in getView and read back from the tag on reuse.
     */
    private class MySPAListHolder {
        ImageView iSPA;
        LinearLayout llSPA;
        LinearLayout llMainSPA;
        TextView pSPA;
        TextView tSPA;
        TextView nSPA;
    }
}
