/*
 * Fills a column of up to ten full-width video rows from StartActivity's static lists vsTITLE,
 * vsIMAGE and vsLINK. onCreateView shows one row per entry, up to ten, and hides the rest. It
 * writes each title, then asks Picasso to fetch the preview into a per-slot Target. On success or
 * failure, each Target reveals the slot's background text, sets the preview or the white512
 * drawable, attaches a click that opens the row's link with ACTION_VIEW, and shows videoSV. With
 * no entries, it shows a message in ActionsActivity's tvNoAct instead.
 */
package com.cyvivo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import static com.cyvivo.StartActivity.pr;
import static com.cyvivo.StartActivity.sW;
import static com.cyvivo.StartActivity.vsIMAGE;
import static com.cyvivo.StartActivity.vsLINK;
import static com.cyvivo.StartActivity.vsTITLE;

/**
 * The slot number 0 to 9 indexes videoLL, bgVideoTV, newsVideo, descVideo and targets, and is also
 * the index into the vs lists.
 */
public class NewsFragmentTwo extends Fragment {

    /**
     * Preview image per slot. It is refilled on each onCreateView, so the list index has to stay
     * aligned with the vs lists.
     */
    public ArrayList <ImageView> newsVideo = new ArrayList<>();
    public ArrayList <TextView> descVideo = new ArrayList<>();
    /**
     * Made visible only once that slot's preview load has succeeded or failed.
     */
    public TextView[] bgVideoTV;
    /**
     * Picasso holds a Target only weakly; storing the targets here keeps each one reachable until
     * its callback runs.
     */
    public Target[] targets;
    public LinearLayout videoSV;
    /**
     * Also bounds every loop, so entries past the tenth in vsTITLE are never shown.
     */
    public int numVideos = 10; // Массив на 10 строк
    /**
     * numVideos is initialized before this line, so the array gets ten entries.
     */
    public LinearLayout[] videoLL = new LinearLayout[numVideos];

    /**
     * Sized with numVideos like videoLL, so every slot index below k is valid in each array.
     */
    public NewsFragmentTwo () {
        bgVideoTV = new TextView[numVideos];
        targets = new Target[numVideos];
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.news_two, container, false);
        // Rows fill the parent's width and are sW pixels tall, unlike the square tiles of the
        // other fragment.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sW);
        int k, l;

        // Fixed layout ids map to slots 0 to 9. A new slot needs an id in each group here and
        // below, plus a larger numVideos.
        videoLL[0] = (LinearLayout) view.findViewById(R.id.VideoLL01);
        videoLL[1] = (LinearLayout) view.findViewById(R.id.VideoLL02);
        videoLL[2] = (LinearLayout) view.findViewById(R.id.VideoLL03);
        videoLL[3] = (LinearLayout) view.findViewById(R.id.VideoLL04);
        videoLL[4] = (LinearLayout) view.findViewById(R.id.VideoLL05);
        videoLL[5] = (LinearLayout) view.findViewById(R.id.VideoLL06);
        videoLL[6] = (LinearLayout) view.findViewById(R.id.VideoLL07);
        videoLL[7] = (LinearLayout) view.findViewById(R.id.VideoLL08);
        videoLL[8] = (LinearLayout) view.findViewById(R.id.VideoLL09);
        videoLL[9] = (LinearLayout) view.findViewById(R.id.VideoLL10);

        // Example: 12 videos give k = 10, and 4 videos give k = 4.
        k = vsTITLE.size();
        if (k > numVideos) k = numVideos;

        for (l = 0 ; l < k ; l++) {
            videoLL[l].setLayoutParams(params);
            videoLL[l].setVisibility(View.VISIBLE);
        }

        // Runs only with fewer than ten videos. With 4, slots 4 to 9 become GONE; with ten or
        // more, nothing is hidden.
        if (numVideos - vsTITLE.size() > 0) {
            for (l=vsTITLE.size() ; l<numVideos ; l++) {
                videoLL[l].setVisibility(View.GONE);
            }
        }

        // Shown from the Target callbacks once any slot's preview has loaded or failed.
        videoSV = (LinearLayout) view.findViewById(R.id.video_sv);

        bgVideoTV[0] = (TextView) view.findViewById(R.id.bg_v01);
        bgVideoTV[1] = (TextView) view.findViewById(R.id.bg_v02);
        bgVideoTV[2] = (TextView) view.findViewById(R.id.bg_v03);
        bgVideoTV[3] = (TextView) view.findViewById(R.id.bg_v04);
        bgVideoTV[4] = (TextView) view.findViewById(R.id.bg_v05);
        bgVideoTV[5] = (TextView) view.findViewById(R.id.bg_v06);
        bgVideoTV[6] = (TextView) view.findViewById(R.id.bg_v07);
        bgVideoTV[7] = (TextView) view.findViewById(R.id.bg_v08);
        bgVideoTV[8] = (TextView) view.findViewById(R.id.bg_v09);
        bgVideoTV[9] = (TextView) view.findViewById(R.id.bg_v10);

        // Необходимо очищать списки, иначе массив будет увеличиваться при каждом обновлении

        newsVideo.clear();
        descVideo.clear();

        k = vsTITLE.size();
        if (k > numVideos) k = numVideos;

        // tvNoAct is a static view that NewsFragmentOne also writes, so whichever fragment's
        // onCreateView runs last sets its visibility and text.
        if (k != 0) {
            tvNoAct.setVisibility(View.GONE);

            // All ten slots are collected even when k is smaller, so get(position) works for every
            // position below k.
            newsVideo.add(0, (ImageView) view.findViewById(R.id.iv_video01)); // Получение "ссылок" на все
            newsVideo.add(1, (ImageView) view.findViewById(R.id.iv_video02)); // ImageView
            newsVideo.add(2, (ImageView) view.findViewById(R.id.iv_video03));
            newsVideo.add(3, (ImageView) view.findViewById(R.id.iv_video04));
            newsVideo.add(4, (ImageView) view.findViewById(R.id.iv_video05));
            newsVideo.add(5, (ImageView) view.findViewById(R.id.iv_video06));
            newsVideo.add(6, (ImageView) view.findViewById(R.id.iv_video07));
            newsVideo.add(7, (ImageView) view.findViewById(R.id.iv_video08));
            newsVideo.add(8, (ImageView) view.findViewById(R.id.iv_video09));
            newsVideo.add(9, (ImageView) view.findViewById(R.id.iv_video10));

            descVideo.add(0, (TextView) view.findViewById(R.id.tv_v01)); // Получение "ссылок" на все
            descVideo.add(1, (TextView) view.findViewById(R.id.tv_v02)); // TextView
            descVideo.add(2, (TextView) view.findViewById(R.id.tv_v03));
            descVideo.add(3, (TextView) view.findViewById(R.id.tv_v04));
            descVideo.add(4, (TextView) view.findViewById(R.id.tv_v05));
            descVideo.add(5, (TextView) view.findViewById(R.id.tv_v06));
            descVideo.add(6, (TextView) view.findViewById(R.id.tv_v07));
            descVideo.add(7, (TextView) view.findViewById(R.id.tv_v08));
            descVideo.add(8, (TextView) view.findViewById(R.id.tv_v09));
            descVideo.add(9, (TextView) view.findViewById(R.id.tv_v10));

            for (l = 0 ; l < k ; l++) {
                // Copied into a final local so that each Target and listener keeps its own slot
                // index rather than the shared loop variable.
                final int position = l;

                // Targets are all built before any request is made in the while loop below.
                targets[l] = new com.squareup.picasso.Target() {


                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                        // Logs the decoded width and height through pr.
                        pr("Размеры #" + position + " = " + bitmap.getWidth() + ":" + bitmap.getHeight());


                        bgVideoTV[position].setVisibility(View.VISIBLE);

                        // The preview is shown only if it is square and width plus height is at
                        // least 200. For example, 100x100 (sum 200) is shown, while 80x80 (sum
                        // 160) and 320x180 (not square) get white512.
                        if (bitmap.getWidth() + bitmap.getHeight() >= 200 && bitmap.getWidth() == bitmap.getHeight()) {
                            newsVideo.get(position).setImageBitmap(bitmap);

                        }
                        else {
                            newsVideo.get(position).setImageResource(R.drawable.white512);
                        }


                        // Attached only after the load ends, so a row does nothing when clicked
                        // while its preview is still loading.
                        newsVideo.get(position).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty link gives a toast and no intent. A non-empty link that
                                // no app can handle gives a toast too.
                                if (vsLINK.get(position).length() != 0) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vsLINK.get(position))));
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(view.getContext(), "Нет приложения, чтобы открыть ссылку", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText(view.getContext(), "По данному видео ссылка отсутствует.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Each finished load sets this, so the column appears as soon as the first
                        // preview is done.
                        videoSV.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Reports the slot counted from 1, so slot 0 appears as the 1st link.
                        Toast.makeText(view.getContext(), "ОШИБКА при загрузке " + (position+1) + "-й ссылки!", Toast.LENGTH_SHORT).show();
                        bgVideoTV[position].setVisibility(View.VISIBLE);
                        // Writes the same title that was already set before the request.
                        descVideo.get(position).setText(vsTITLE.get(position));
                        // Puts the local white512 drawable into the ImageView, scaled to fit
                        // within sW by sW.
                        Picasso.with(view.getContext())
                                .load(R.drawable.white512)
                                .resize(sW, sW)
                                .centerInside()
                                .noPlaceholder()
                                .into(newsVideo.get(position));
                        // Same link handling as in onBitmapLoaded, so a row with a failed preview
                        // can still open its video link.
                        newsVideo.get(position).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (vsLINK.get(position).length() != 0) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vsLINK.get(position))));
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(view.getContext(), "Нет приложения, чтобы открыть ссылку", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText(view.getContext(), "По данному видео ссылка отсутствует.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Also shown on failure, so one broken preview does not keep the whole
                        // column hidden.
                        videoSV.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
            }

            l = 0;
            while (l < k) {
                // The title is set first, so it shows while the preview is loading.
                descVideo.get(l).setText(vsTITLE.get(l));
                // The URL is urlServer + "static/p/" + the entry's image name, and the bitmap is
                // delivered to the slot's Target rather than straight to the ImageView.
                Picasso.with(view.getContext())
                        .load(StartActivity.urlServer + "static/p/" + vsIMAGE.get(l))
                        .noPlaceholder()
                        .into(targets[l]);
                l++;
            }
        }
        else {
            // Reached when vsTITLE is empty: no slot views are collected and no previews are
            // requested.
            tvNoAct.setVisibility(View.VISIBLE);
            tvNoAct.setText("Видео отсутствуют!");
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
