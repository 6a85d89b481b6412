/*
 * Fills a fixed grid of ten square tiles from the promotion lists held in StartActivity's static
 * fields asTITLE, asDESC, asDATE and asIMAGE. onCreateView shows one tile per entry, up to ten,
 * and hides the rest. It writes each title, then asks Picasso to fetch the entry's picture into a
 * per-slot Target. Whether the load succeeds or fails, that Target reveals the slot's background
 * text, sets the picture or the white512 drawable, attaches a click that opens
 * FullActionsActivity, and shows newsSV. With no entries, it shows ActionsActivity's tvNoAct
 * message instead.
 */
package com.cyvivo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import static com.cyvivo.ActionsActivity.tvNoAct;
import static com.cyvivo.StartActivity.asDATE;
import static com.cyvivo.StartActivity.asDESC;
import static com.cyvivo.StartActivity.asIMAGE;
import static com.cyvivo.StartActivity.asTITLE;
import static com.cyvivo.StartActivity.curDate;
import static com.cyvivo.StartActivity.curDesc;
import static com.cyvivo.StartActivity.curNumber;
import static com.cyvivo.StartActivity.curTitle;
import static com.cyvivo.StartActivity.pr;
import static com.cyvivo.StartActivity.sW;

/**
 * One slot number, 0 to 9, indexes actionLL, bgTV, newsImage, descNew and targets, and is also the
 * index into the StartActivity lists.
 */
public class NewsFragmentOne extends Fragment {

    /**
     * Refilled on each onCreateView, so a slot's position in this list has to match its position
     * in the data lists.
     */
    public ArrayList <ImageView> newsImage = new ArrayList<>();
    public ArrayList <TextView> descNew = new ArrayList<>();
    /**
     * Made visible only from the Target callbacks, once that slot's load has either succeeded or
     * failed.
     */
    public TextView[] bgTV;
    /**
     * Picasso holds a Target only weakly, so keeping the targets here stops them from being
     * collected before their callbacks run.
     */
    public Target[] targets;
    public LinearLayout newsSV;
    /**
     * Also bounds every loop, so entries past the tenth in asTITLE are never shown.
     */
    public int numActions = 10; // Массив на 10 строк
    /**
     * Field initializers run in order, so numActions is already 10 when this array is sized.
     */
    public LinearLayout [] actionLL = new LinearLayout[numActions];

    /**
     * bgTV and targets get the same length as actionLL, so any slot index below j is valid in all
     * three.
     */
    public NewsFragmentOne () {
        bgTV = new TextView[numActions];
        targets = new Target[numActions];
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.news_one, container, false);
        // Square tiles, sW by sW pixels; the same params object is reused for every visible slot.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sW, sW);
        int i, j;

        // Ten fixed layout ids map to slots 0 to 9. Adding a slot needs a new id here and in each
        // id group below, plus a larger numActions.
        actionLL[0] = (LinearLayout) view.findViewById(R.id.ActionsLL01);
        actionLL[1] = (LinearLayout) view.findViewById(R.id.ActionsLL02);
        actionLL[2] = (LinearLayout) view.findViewById(R.id.ActionsLL03);
        actionLL[3] = (LinearLayout) view.findViewById(R.id.ActionsLL04);
        actionLL[4] = (LinearLayout) view.findViewById(R.id.ActionsLL05);
        actionLL[5] = (LinearLayout) view.findViewById(R.id.ActionsLL06);
        actionLL[6] = (LinearLayout) view.findViewById(R.id.ActionsLL07);
        actionLL[7] = (LinearLayout) view.findViewById(R.id.ActionsLL08);
        actionLL[8] = (LinearLayout) view.findViewById(R.id.ActionsLL09);
        actionLL[9] = (LinearLayout) view.findViewById(R.id.ActionsLL10);

        // Example: 14 titles give j = 10, and 3 titles give j = 3.
        j = asTITLE.size();
        if (j > numActions) j = numActions;

        for (i=0 ; i<j ; i++) {
            actionLL[i].setLayoutParams(params);
            actionLL[i].setVisibility(View.VISIBLE);
        }

        // Runs only when there are fewer than ten titles. With 3 titles, slots 3 to 9 are set
        // GONE; with ten or more, nothing is hidden.
        if (numActions - asTITLE.size() > 0) {
            for (i=asTITLE.size() ; i<numActions ; i++) {
                actionLL[i].setVisibility(View.GONE);
            }
        }

        newsSV = (LinearLayout) view.findViewById(R.id.news_sv);

        bgTV[0] = (TextView) view.findViewById(R.id.bg_tv01);
        bgTV[1] = (TextView) view.findViewById(R.id.bg_tv02);
        bgTV[2] = (TextView) view.findViewById(R.id.bg_tv03);
        bgTV[3] = (TextView) view.findViewById(R.id.bg_tv04);
        bgTV[4] = (TextView) view.findViewById(R.id.bg_tv05);
        bgTV[5] = (TextView) view.findViewById(R.id.bg_tv06);
        bgTV[6] = (TextView) view.findViewById(R.id.bg_tv07);
        bgTV[7] = (TextView) view.findViewById(R.id.bg_tv08);
        bgTV[8] = (TextView) view.findViewById(R.id.bg_tv09);
        bgTV[9] = (TextView) view.findViewById(R.id.bg_tv10);

        // Cleared first because add(index, ...) below inserts rather than replaces; without this,
        // a second onCreateView would push the new views after the old ones.
        newsImage.clear();
        descNew.clear();

        j = asTITLE.size();
        if (j > numActions) j = numActions;

        // tvNoAct is a static view that NewsFragmentTwo also writes, so whichever fragment's
        // onCreateView runs last decides its state.
        if (j != 0) {
            tvNoAct.setVisibility(View.GONE);

            // Views are collected for all ten slots even when j is smaller, so get(position) works
            // for every position below j.
            newsImage.add(0, (ImageView) view.findViewById(R.id.iv01)); // Получение "ссылок" на все
            newsImage.add(1, (ImageView) view.findViewById(R.id.iv02)); // ImageView
            newsImage.add(2, (ImageView) view.findViewById(R.id.iv03));
            newsImage.add(3, (ImageView) view.findViewById(R.id.iv04));
            newsImage.add(4, (ImageView) view.findViewById(R.id.iv05));
            newsImage.add(5, (ImageView) view.findViewById(R.id.iv06));
            newsImage.add(6, (ImageView) view.findViewById(R.id.iv07));
            newsImage.add(7, (ImageView) view.findViewById(R.id.iv08));
            newsImage.add(8, (ImageView) view.findViewById(R.id.iv09));
            newsImage.add(9, (ImageView) view.findViewById(R.id.iv10));

            descNew.add(0, (TextView) view.findViewById(R.id.tv01)); // Получение "ссылок" на все
            descNew.add(1, (TextView) view.findViewById(R.id.tv02)); // TextView
            descNew.add(2, (TextView) view.findViewById(R.id.tv03));
            descNew.add(3, (TextView) view.findViewById(R.id.tv04));
            descNew.add(4, (TextView) view.findViewById(R.id.tv05));
            descNew.add(5, (TextView) view.findViewById(R.id.tv06));
            descNew.add(6, (TextView) view.findViewById(R.id.tv07));
            descNew.add(7, (TextView) view.findViewById(R.id.tv08));
            descNew.add(8, (TextView) view.findViewById(R.id.tv09));
            descNew.add(9, (TextView) view.findViewById(R.id.tv10));

            for (i = 0; i < j; i++) {
                // Copied into a final local so that each anonymous Target and click listener keeps
                // its own slot number instead of the changing loop variable.
                final int position = i;

                // All j targets are built first and only handed to Picasso in the while loop
                // below.
                targets[i] = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                        pr("Размеры #" + position + " = " + bitmap.getWidth() + ":" + bitmap.getHeight());

                        bgTV[position].setVisibility(View.VISIBLE);

                        // If width plus height is under 200, the white512 drawable is used
                        // instead: 64x64 gives 128 and is replaced, while 150x60 gives 210 and is
                        // shown.
                        if (bitmap.getWidth() + bitmap.getHeight() < 200) {
                            newsImage.get(position).setImageResource(R.drawable.white512);
                        }
                        else {
                            newsImage.get(position).setImageBitmap(bitmap);
                        }

                        // The listener is attached only after a load finishes, so a tile does
                        // nothing when clicked while its picture is still loading.
                        newsImage.get(position).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty description opens nothing and shows a toast. Otherwise
                                // the title, description, date and slot index go into
                                // StartActivity's static cur fields before FullActionsActivity
                                // starts.
                                if (asDESC.get(position).length() != 0) {
                                    curTitle = asTITLE.get(position);
                                    curDesc = asDESC.get(position);
                                    curDate = asDATE.get(position);
                                    curNumber = position;
                                    startActivity(new Intent(view.getContext(), FullActionsActivity.class));
                                }
                                else {
                                    Toast.makeText(view.getContext(), "По данной акции полной информации нет.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Called for each slot that loads, so the container appears on the first
                        // load that finishes.
                        newsSV.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // The slot is reported counted from 1, so slot 0 shows as the 1st link.
                        Toast.makeText(view.getContext(), "ОШИБКА при загрузке " + (position+1) + "-й ссылки!", Toast.LENGTH_SHORT).show();
                        bgTV[position].setVisibility(View.VISIBLE);
                        // Writes the same title that was set before the request started.
                        descNew.get(position).setText(asTITLE.get(position));
                        // Loads the local white512 drawable straight into the ImageView, scaled to
                        // fit inside sW by sW.
                        Picasso.with(view.getContext())
                                .load(R.drawable.white512)
                                .resize(sW, sW)
                                .centerInside()
                                .noPlaceholder()
                                .into(newsImage.get(position));
                        // Uses the same click rule as onBitmapLoaded, so a slot whose picture
                        // failed can still open its full entry.
                        newsImage.get(position).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (asDESC.get(position).length() != 0) {
                                    curTitle = asTITLE.get(position);
                                    curDesc = asDESC.get(position);
                                    curDate = asDATE.get(position);
                                    curNumber = position;
                                    startActivity(new Intent(view.getContext(), FullActionsActivity.class));
                                }
                                else {
                                    Toast.makeText(view.getContext(), "По данной акции полной информации нет.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Also revealed on failure, so a bad link does not keep the list hidden.
                        newsSV.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
            }

            i = 0;
            while (i < j) {

                // The title is set before the request so it is visible while the picture loads.
                descNew.get(i).setText(asTITLE.get(i));
                    // The URL is urlServer + "static/p/" + the entry's image name; the result goes
                    // to the slot's Target, not directly into the ImageView.
                    Picasso.with(view.getContext())
                            .load(StartActivity.urlServer + "static/p/" + asIMAGE.get(i))
                            .noPlaceholder()
                            .into(targets[i]);

                i++;
            }
        }
        else {
            // Reached when asTITLE is empty: no slot views are collected and no loads start.
            tvNoAct.setVisibility(View.VISIBLE);
            tvNoAct.setText("Акции отсутствуют!");
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
