/*
 * Builds one page of a second pager, taking the page index from the arguments bundle. When
 * StartActivity holds club images, the page's image is loaded from the server at full screen width
 * and 6/15 of the screen height. newInstance stores its context in StartActivity.conAboutClub,
 * which onCreateView then uses for the image load, so newInstance must run before the view is
 * built.
 */
package com.cyvivo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Random;

public class PageFragmentClub extends Fragment {

    static final String ARGUMENT_PAGE_NUMBER_AC = "arg_page_number_AC";
    static final String SAVE_PAGE_NUMBER_AC = "save_page_number_AC";
    static final String TAG = "myLogs";

    int pageNumberAC;
    public ImageView ivPageClub;

    int backColor;

    static PageFragmentClub newInstance(Context conAboutClub, int page) {
        StartActivity.conAboutClub = conAboutClub;
        PageFragmentClub pageFragmentClub = new PageFragmentClub();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER_AC, page);
        pageFragmentClub.setArguments(arguments);
        return pageFragmentClub;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumberAC = getArguments().getInt(ARGUMENT_PAGE_NUMBER_AC);

        Random rnd = new Random();
        // Alpha 40 of 255 gives a faint tint, and nextInt(256) yields 0 to 255 for each channel; a
        // new colour is drawn each time the fragment is created.
        backColor = Color.argb(40, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StartActivity.pr("Страница: " + getArguments().getInt(ARGUMENT_PAGE_NUMBER_AC));
        View view = inflater.inflate(R.layout.fragment_club, null);
        TextView tvInfoPage = (TextView) view.findViewById(R.id.tvPageAC);
        ivPageClub = (ImageView) view.findViewById(R.id.ivPageClub);
        if (StartActivity.asIMAGE_AC.size() != 0) {
            // Integer arithmetic multiplies before dividing, so a 1920-pixel screen gives 1920 * 6
            // / 15 = 768.
            int heightAC = (StartActivity.sH * 6 / 15);
            Picasso.with(StartActivity.conAboutClub)
                    .load(StartActivity.urlServer + "static/p/" + StartActivity.asIMAGE_AC.get(pageNumberAC))
                    .resize(StartActivity.sW, heightAC)
                    .centerCrop()
                    .into(ivPageClub);

        }
        StartActivity.pagerAdapterAC.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_PAGE_NUMBER_AC, pageNumberAC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
