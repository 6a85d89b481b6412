/*
 * Shows one page of a swipeable list. Each instance reads its page index from its arguments and
 * picks one of two layouts by a flag on StartActivity.ac. It fills an image, an "n/total" counter
 * and a title from the parallel lists held in StartActivity. The views are published through
 * static fields, and StartActivity's context, adapters, pager and auto-scroll handler are shared,
 * so those lists must be filled before the pager builds pages. A tap on the page stops
 * auto-scrolling, stores the selected item's fields in StartActivity and opens
 * FullActionsActivity.
 */
package com.cyvivo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.MessageFormat;

public class PageFragment extends Fragment {

    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    static final String SAVE_PAGE_NUMBER = "save_page_number";
    static final String TAG = "myLogs";

    int pageNumber;

    public static TextView startInfoAction;
    public static TextView startSumActions;
    public static ImageView ivPage;
    public LinearLayout LLActionStart;

    /**
     * Besides packing the page index into the arguments bundle, stores the given context in
     * StartActivity.conStart, which the click handler later uses to build its Intent; the last
     * call wins for every page.
     */
    static PageFragment newInstance(Context con, int page) {
        StartActivity.conStart = con;
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        StartActivity.pr("PageFragment - Страница: " + pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StartActivity.pr("Страница: " + getArguments().getInt(ARGUMENT_PAGE_NUMBER));
        View view;
        if (StartActivity.ac.typeSPA) {
            view = inflater.inflate(R.layout.fragment_spa, null);
        } else {
            view = inflater.inflate(R.layout.fragment, null);
        }
        // These static fields are overwritten by every page that builds its view, so they point at
        // the most recently created page, not necessarily the visible one.
        ivPage = (ImageView) view.findViewById(R.id.ivPage);
        startSumActions = (TextView) view.findViewById(R.id.startSumActions);
        startInfoAction = (TextView) view.findViewById(R.id.startInfoAction);
        LLActionStart = (LinearLayout) view.findViewById(R.id.LLActionStart);

        StartActivity.pagerAdapter.notifyDataSetChanged();
        // An empty title list means there is nothing to show; when it is not empty, asIMAGE and
        // asTITLE must each hold at least pageNumber + 1 entries.
        if (StartActivity.asTITLE.size() != 0) {
            Picasso.with(view.getContext())
                    .load(StartActivity.urlServer + "static/p/" + StartActivity.asIMAGE.get(pageNumber))
                    .resize(StartActivity.sW, StartActivity.sW)
                    .centerInside()
                    .noPlaceholder()
                    .error(R.drawable.kraftlogo256)
                    .into(ivPage);
            // The page index is zero-based, so the counter adds one: page 0 of 5 titles reads 1/5.
            startSumActions.setText(MessageFormat.format("{0}/{1}", pageNumber + 1, StartActivity.asTITLE.size()));
            startInfoAction.setText(MessageFormat.format("{0}", StartActivity.asTITLE.get(pageNumber)));
            LLActionStart.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (StartActivity.auto_handler != null) {
                        StartActivity.auto_handler.removeCallbacks(StartActivity.autoScroll);
                        StartActivity.auto_handler = null;
                    }
                    StartActivity.mDuration = 1000;
                    StartActivity.MIN_SCALE = 0.60f;
                    StartActivity.MIN_ALPHA = 0.4f;
                    // The text fields come from the pager's current item while curNumber takes
                    // this fragment's own index; asDESC and asDATE must be at least as long as
                    // asTITLE.
                    StartActivity.curTitle = StartActivity.asTITLE.get(StartActivity.pager.getCurrentItem());
                    StartActivity.curDesc = StartActivity.asDESC.get(StartActivity.pager.getCurrentItem());
                    StartActivity.curDate = StartActivity.asDATE.get(StartActivity.pager.getCurrentItem());
                    StartActivity.curNumber = pageNumber;
                    startActivity(new Intent(StartActivity.conStart, FullActionsActivity.class));
                    getActivity().overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);

                }
            });
        } else {
            // With no titles, the pending auto-scroll callback is removed and the handler cleared,
            // the same as when a page is tapped.
            if (StartActivity.auto_handler != null) {
                StartActivity.auto_handler.removeCallbacks(StartActivity.autoScroll);
                StartActivity.auto_handler = null;
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_PAGE_NUMBER, pageNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + pageNumber);
    }
}
