/*
 * Binds CatalogSPA entries to wide list rows with a Picasso photo and separate price, time and
 * name text views, each row three times as wide as it is tall. getView reuses recycled rows
 * through a holder kept in the row tag. On every call it fills every view, because a reused row
 * still carries the previous entry's colors and text. URL parts, modeSPA and the screen metrics
 * are read from static fields of StartActivity.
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

public class Adapter1 extends ArrayAdapter<CatalogSPA> {
    /**
     * getView casts this to Activity to get its inflater, so it must be an Activity.
     */
    Context context;
    int layoutResourceId;
    /**
     * Shared with ArrayAdapter through the super call, so positions and the item count agree.
     */
    ArrayList<CatalogSPA> data = null;

    Adapter1(Context context, int layoutResourceId, ArrayList<CatalogSPA> data) {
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

        // Only a freshly inflated row needs its views looked up; a recycled row brings its holder
        // in the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new MySPAListHolder();
            holder.llMainSPA = row.findViewById(R.id.llMain1);
            holder.iSPA = row.findViewById(R.id.iv1);
            holder.llSPA = row.findViewById(R.id.llInfo1);
            holder.pSPA = row.findViewById(R.id.tvPrice1);
            holder.tSPA = row.findViewById(R.id.tvTime1);
            holder.nSPA = row.findViewById(R.id.tvName1);
            row.setTag(holder);
        } else {
            holder = (MySPAListHolder) row.getTag();
        }

        CatalogSPA item = data.get(position);

        String urlPhoto;
        // Without a picture name, the file is built from numClub and wareId, for example
        // "static/p/5-12.jpg" under urlServer.
        if (item.warePicture.length() == 0)
            urlPhoto = StartActivity.urlServer + "static/p/" + StartActivity.numClub + "-" + item.wareId + ".jpg";
        else
            urlPhoto = StartActivity.urlServer + "static/p/" + item.warePicture;

        // The same drawable is shown while loading and when the load fails.
        Picasso.with(context)
                .load(urlPhoto)
                .placeholder(R.drawable.kraftlogo256)
                .error(R.drawable.kraftlogo256)
                .into(holder.iSPA);

        // Group entries crop the photo to fill its box, and blank the time line.
        if (item.wareKind.contains("group")) {
            holder.llMainSPA.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
            holder.iSPA.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.iSPA.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
            holder.llSPA.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
            // In modeSPA the price is shown without currency; otherwise the line is cleared so a
            // recycled row keeps no old price.
            if (StartActivity.ac.modeSPA)
                holder.pSPA.setText(MessageFormat.format("{0}", item.warePrice));
            else
                holder.pSPA.setText("");
            holder.tSPA.setText("");
        } else {
            // Ordinary entries show the whole photo with FIT_CENTER, and the price and duration
            // each with their unit.
            holder.llMainSPA.setBackgroundColor(context.getResources().getColor(R.color.tableCellBackgroud));
            holder.iSPA.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.iSPA.setBackgroundColor(context.getResources().getColor(R.color.tableCellBackgroud));
            holder.llSPA.setBackgroundColor(context.getResources().getColor(R.color.tableCellBackgroud));
            holder.pSPA.setText(MessageFormat.format("{0} {1}", item.warePrice, item.warePriceCurrency));
            holder.tSPA.setText(MessageFormat.format("{0} {1}", item.wareDuration, item.wareDurationDesc));
        }

        // In modeSPA the name line also carries the duration and its description.
        if (StartActivity.ac.modeSPA) {
            holder.nSPA.setText(MessageFormat.format("{0} {1} {2}",
                    item.wareName, item.wareDuration, item.wareDurationDesc));
        } else {
            holder.nSPA.setText(item.wareName);
        }

        AbsListView.LayoutParams params = (AbsListView.LayoutParams) row.getLayoutParams();
        // With wScreen 1080 and space10 30 the row is 1020 wide and 1020/3 = 340 tall, using
        // integer division.
        params.width = StartActivity.ac.wScreen - StartActivity.ac.space10 * 2;
        params.height = params.width / 3;
        row.setLayoutParams(params);

        return row;
    }


    void pr(String s) {System.out.println(s); }

    /**
     * Cached child views of one row: the photo, two layouts that get the background color, and the
     * price, time and name texts.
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
