/*
 * Binds CatalogSPA entries to full-width list rows. Each row shows a photo loaded by Picasso in
 * front of a blurred, semi-transparent copy, a name line and a single combined price/duration
 * line. getView inflates a row only when the list passes no recycled view, and keeps the child
 * views in a holder stored as the row tag. The photo URL, the modeSPA display switch and the
 * screen metrics all come from static state in StartActivity, so that state must be set before the
 * list is drawn. Entries whose wareKind contains "group" get a yellow background and a shorter
 * price line.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

public class Adapter0 extends ArrayAdapter<CatalogSPA> {
    /**
     * Used both to inflate rows and to read colors; getView casts it to Activity, so the adapter
     * must be built with an Activity context.
     */
    Context context;
    int layoutResourceId;
    /**
     * The same list is handed to ArrayAdapter, so the item count the list asks for matches the
     * indices getView reads here.
     */
    ArrayList<CatalogSPA> data = null;

    Adapter0(Context context, int layoutResourceId, ArrayList<CatalogSPA> data) {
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

        // A null convertView means no row can be reused. The views are looked up once and cached
        // in the tag, so later reuse skips findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new MySPAListHolder();
            holder.llMainSPA = row.findViewById(R.id.llMain0);
            holder.iSPA = row.findViewById(R.id.ivMain);
            holder.bSPA = row.findViewById(R.id.ivBack);
            holder.llSPA = row.findViewById(R.id.llInfo0);
            holder.ptSPA = row.findViewById(R.id.tvPriceTime0);
            holder.nSPA = row.findViewById(R.id.tvName0);
            row.setTag(holder);
        } else {
            holder = (MySPAListHolder) row.getTag();
        }

        // Because rows are recycled, every view below is set in both branches; otherwise a row
        // would keep the previous entry's colors or text.
        CatalogSPA item = data.get(position);

        String urlPhoto;
        // An empty warePicture falls back to a name built from numClub and wareId: numClub 5 and
        // wareId 12 give urlServer + "static/p/5-12.jpg". Parts are joined with no separator
        // added.
        if (item.warePicture.length() == 0)
            urlPhoto = StartActivity.urlServer + "static/p/" + StartActivity.numClub + "-" + item.wareId + ".jpg";
        else
            urlPhoto = StartActivity.urlServer + "static/p/" + item.warePicture;

        pr("*** urlPhotoSPA: " + urlPhoto);

        // The same drawable serves as placeholder while loading and as fallback when the download
        // fails.
        Picasso.with(context)
                .load(urlPhoto)
                .placeholder(R.drawable.kraftlogo256)
                .error(R.drawable.kraftlogo256)
                .into(holder.iSPA);

        if (item.wareKind.contains("group")) {
            holder.llMainSPA.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
            holder.bSPA.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Blurs whatever drawable iSPA holds right after into() returns, and shows it at 60%
            // opacity in bSPA as the backdrop.
            BitmapDrawable drawable = (BitmapDrawable) holder.iSPA.getDrawable();
            Bitmap originalBitmap = drawable.getBitmap();

            Bitmap blurredBitmap = BlurBuilder.blur(context, originalBitmap);

            holder.bSPA.setImageBitmap(blurredBitmap);
            holder.bSPA.setAlpha(0.6f);
            holder.iSPA.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.llSPA.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
            // Group entries show only the price in modeSPA and an empty line otherwise.
            if (StartActivity.ac.modeSPA)
                holder.ptSPA.setText(MessageFormat.format("{0}", item.warePrice));
            else
                holder.ptSPA.setText("");
        } else {
            holder.llMainSPA.setBackgroundColor(context.getResources().getColor(R.color.tableCellBackgroud));
            holder.bSPA.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapDrawable drawable = (BitmapDrawable) holder.iSPA.getDrawable();
            Bitmap originalBitmap = drawable.getBitmap();

            Bitmap blurredBitmap = BlurBuilder.blur(context, originalBitmap);

            holder.bSPA.setImageBitmap(blurredBitmap);
            holder.bSPA.setAlpha(0.6f);
            holder.iSPA.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.llSPA.setBackgroundColor(context.getResources().getColor(R.color.tableCellBackgroud));
            // Produces "price currency / duration desc", for example "500 RUB / 60 min" for those
            // field values.
            holder.ptSPA.setText(MessageFormat.format("{0} {1} / {2} {3}",
                    item.warePrice, item.warePriceCurrency,
                    item.wareDuration, item.wareDurationDesc ));
        }

        // In modeSPA the duration is appended to the name as well.
        if (StartActivity.ac.modeSPA) {
            holder.nSPA.setText(MessageFormat.format("{0} {1} {2}",
                    item.wareName, item.wareDuration, item.wareDurationDesc));
        } else {
            holder.nSPA.setText(item.wareName);
        }

        AbsListView.LayoutParams params = (AbsListView.LayoutParams) row.getLayoutParams();
        // Leaves a space10 margin on each side; wScreen 1080 and space10 30 give a 1020×720 row,
        // since the height is two thirds of the screen width.
        params.width = StartActivity.ac.wScreen - StartActivity.ac.space10 * 2;
        params.height = StartActivity.ac.wScreen*2/3;
        row.setLayoutParams(params);

        return row;
    }

    /**
     * Writes s to standard output; used above to log each photo URL.
     */
    void pr(String s) {
        System.out.println(s);
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups; iSPA is the photo, bSPA the
     * blurred backdrop behind it.
     */
    private class MySPAListHolder {
        ImageView iSPA;
        ImageView bSPA;
        LinearLayout llSPA;
        LinearLayout llMainSPA;
        TextView nSPA;
        TextView ptSPA;
    }
}
