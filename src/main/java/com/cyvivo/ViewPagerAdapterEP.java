/*
 * Pager adapter that builds one page per entry of data. Each page gets a photo that Picasso loads
 * from the server, with the logo as placeholder and error image, plus text read from
 * StartActivity.dataPTT at the same position and the shared price line. Tapping the photo loads
 * the image again into a Target, and both outcomes fill StartActivity.ac with the image, name and
 * id before opening EventFotoDesc. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
 * rebuilds every page.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ViewPagerAdapterEP extends PagerAdapter {

    private Activity mContext;

    /**
     * Overwritten by each instantiateItem call, so these hold the views of the page built last,
     * which the pager may have built as a neighbour of the visible one.
     */
    public TextView fioEP1, fioEP2, nameServiceEP, infoEP1;
    public ImageView photoEP;
    int pos;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local variable could be
     * collected before the load finishes and its callbacks would never run.
     */
    Target target;

    private ArrayList<DatesPTT> data = null;

    public ViewPagerAdapterEP(Activity context, ArrayList<DatesPTT> data) {
        mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Pages read StartActivity.dataPTT at the same index, so this list and dataPTT must match
        // in length.
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        pos = position;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_ep, container, false);


        photoEP = (ImageView) view.findViewById(R.id.photoEP);

        nameServiceEP = (TextView) view.findViewById(R.id.nameServiceEP);
        fioEP1 = (TextView) view.findViewById(R.id.fioEP1);
        fioEP2 = (TextView) view.findViewById(R.id.fioEP2);
        infoEP1 = (TextView) view.findViewById(R.id.infoEP1);

        // With an empty dataPTT the page is still added, but with no image, click handler or text.
        if (StartActivity.dataPTT.size() != 0) {
            // URL is urlServer + "static/p/" + numClub + "-" + iId + ".jpg"; for example, club 12
            // and id 345 give ".../static/p/12-345.jpg".
            Picasso.with(view.getContext())
                    .load(StartActivity.urlServer + "static/p/" + StartActivity.numClub + "-"
                            + StartActivity.dataPTT.get(position).iId + ".jpg")
                    .placeholder(R.drawable.kraftlogo256)
                    .error(R.drawable.kraftlogo256)
                    .noFade()
                    .into(photoEP);

            // position is captured as final, so each page's listener works on its own entry even
            // though the view fields point at another page.
            photoEP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivity.pr("Success #" + position + " getCurrent: " + StartActivity.pagerEP.getCurrentItem());

                    // The progress bar stays visible until one of the target callbacks hides it.
                    EventPersonalActivity.pbEP.setVisibility(View.VISIBLE);
                    target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            EventPersonalActivity.pbEP.setVisibility(View.INVISIBLE);
                            // Both callbacks set the same fields; they differ only in the image
                            // stored and in errorReadPhoto, which is false here and true on
                            // failure.
                            StartActivity.ac.callFromEvent = 2;
                            StartActivity.ac.drawableImage = new BitmapDrawable(mContext.getResources(), bitmap);
                            // Name is "last first", the same format as fioEP1 on the page.
                            StartActivity.ac.fioEP = MessageFormat.format("{0} {1}", StartActivity.dataPTT.get(position).iLname, StartActivity.dataPTT.get(position).iFname);
                            StartActivity.ac.iIdEP = StartActivity.dataPTT.get(position).iId;
                            StartActivity.ac.errorReadPhoto = false;
                            mContext.startActivity(new Intent(mContext, EventFotoDesc.class));
                            // Called right after startActivity so the new screen slides in from
                            // the right.
                            mContext.overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);

                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            EventPersonalActivity.pbEP.setVisibility(View.INVISIBLE);
                            StartActivity.ac.callFromEvent = 2;
                            // On failure the logo resource is decoded into a bitmap, so
                            // EventFotoDesc always receives a drawable.
                            StartActivity.ac.drawableImage = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kraftlogo256));
                            StartActivity.ac.fioEP = MessageFormat.format("{0} {1}", StartActivity.dataPTT.get(position).iLname, StartActivity.dataPTT.get(position).iFname);
                            StartActivity.ac.iIdEP = StartActivity.dataPTT.get(position).iId;
                            StartActivity.ac.errorReadPhoto = true;
                            mContext.startActivity(new Intent(mContext, EventFotoDesc.class));
                            mContext.overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    // Same URL as the page image, but loaded into the Target to get a Bitmap and
                    // control what happens once the load ends.
                    Picasso.with(mContext)
                            .load(StartActivity.urlServer + "static/p/" + StartActivity.numClub + "-"
                                    + StartActivity.dataPTT.get(position).iId + ".jpg")
                            .noFade()
                            .into(target);
                }
            });
            nameServiceEP.setText(StartActivity.dataPTT.get(position).iDepart);
            fioEP1.setText(MessageFormat.format("{0} {1}", StartActivity.dataPTT.get(position).iLname, StartActivity.dataPTT.get(position).iFname));
            fioEP2.setText(StartActivity.dataPTT.get(position).iPname);
            // Price and currency come from StartActivity.ac, not from the entry, so every page
            // shows the same line.
            infoEP1.setText(
                    MessageFormat.format(
                            "{0} {1}",
                            StartActivity.ac.warePrice,
                            StartActivity.ac.warePriceCurrency
                    )
            );
        }

        // The inflated view itself is the page key; isViewFromObject compares it by identity.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Expects the root of fragment_ep to be a LinearLayout; any other root type throws
        // ClassCastException here.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Picasso callback. onSuccess passes the current photoEP drawable and the fioEP1 text to
     * EventFotoDesc; onError replaces the photo's click handler with a toast saying the photo is
     * missing. Both read the fields of the page built last.
     */
    private Callback callBack = new Callback() {
        @Override
        public void onSuccess() {
            StartActivity.ac.callFromEvent = 2;
            StartActivity.ac.drawableImage = photoEP.getDrawable();
            StartActivity.ac.fioEP = fioEP1.getText().toString();
            mContext.startActivity(new Intent(mContext, EventFotoDesc.class));
            mContext.overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
        }

        @Override
        public void onError() {
            photoEP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "Фото отсутствует!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
