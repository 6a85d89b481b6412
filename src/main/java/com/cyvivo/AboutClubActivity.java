/*
 * Shows the club's details, read from StartActivity's static fields, above a pager of club images,
 * and turns the phone, site and email lines into actions. onCreate fills the text views and sizes
 * the pager area. If images exist, it also swaps in a custom scroller and a page transformer, and
 * with two or more images it starts a self-reposting auto-scroll runnable kept in StartActivity.
 * The pager, the auto-scroll handler and the tap guard timerButton all live in StartActivity
 * statics. onBackPressed and onDestroy must stop and null the handler so the next visit starts a
 * fresh loop, and onResume must clear the guard so the next tap works.
 */
package com.cyvivo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class AboutClubActivity extends FragmentActivity {

    TextView tvAboutClubName, tvAboutClubAdress, tvAboutClubWorkTime, tvAboutClubTel, tvAboutClubSite
            , tvAboutClubEmail, tvACBack;
    ProgressBar pbAboutClub;
    RelativeLayout rlPager;

    String code, desc;
    /**
     * Log tag used only by the page-selected listener.
     */
    final static String TAG = "myLogs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_club);

        // Set before the adapter is created because its getCount returns this value; with an empty
        // image list the pager has zero pages.
        StartActivity.pageCountAC = StartActivity.asIMAGE_AC.size();

        rlPager = (RelativeLayout) findViewById(R.id.rl_pager);

        tvAboutClubName = (TextView) findViewById(R.id.tvAboutClubName);
        tvAboutClubAdress = (TextView) findViewById(R.id.tvAboutClubAdress);
        tvAboutClubWorkTime = (TextView) findViewById(R.id.tvAboutClubWorkTime);

        tvAboutClubTel = (TextView) findViewById(R.id.tvAboutClubTel);
        tvAboutClubSite = (TextView) findViewById(R.id.tvAboutClubSite);
        tvAboutClubEmail = (TextView) findViewById(R.id.tvAboutClubEmail);
        tvACBack = (TextView) findViewById(R.id.tvACBack);

        tvAboutClubName.setText(StartActivity.aboutClubName);
        tvAboutClubAdress.setText(StartActivity.aboutClubAdress);
        tvAboutClubWorkTime.setText(StartActivity.aboutClubWorkTime);

        // An empty value is replaced by placeholder text containing "не указан". The phone and
        // site click handlers below test for that substring to tell a real value from the
        // placeholder, so changing the wording means changing those checks too.
        if (StartActivity.aboutClubTel.length() != 0) tvAboutClubTel.setText(StartActivity.aboutClubTel); else
            tvAboutClubTel.setText("Номер телефона не указан");

        if (StartActivity.aboutClubSite.length() != 0) tvAboutClubSite.setText(StartActivity.aboutClubSite); else
            tvAboutClubSite.setText("Адрес сайта не указан");

        if (StartActivity.aboutClubEmail.length() != 0) tvAboutClubEmail.setText(StartActivity.aboutClubEmail); else
            tvAboutClubEmail.setText("Почта не указана");

        tvAboutClubName.setTypeface(StartActivity.typefaceMedium);
        tvAboutClubAdress.setTypeface(StartActivity.typefaceMedium);
        tvAboutClubWorkTime.setTypeface(StartActivity.typefaceMedium);
        tvAboutClubTel.setTypeface(StartActivity.typefaceMedium);
        tvAboutClubSite.setTypeface(StartActivity.typefaceMedium);
        tvAboutClubEmail.setTypeface(StartActivity.typefaceMedium);

        pbAboutClub = (ProgressBar) findViewById(R.id.pbAboutClub);

        // The zero height is replaced at once: the image area takes StartActivity.sH * 6/15. The
        // multiplication runs before the integer division, so sH 1920 gives 11520 / 15 = 768.
        TableLayout.LayoutParams rightParams =
                new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        rightParams.height = StartActivity.sH * 6/15;
        StartActivity.pagerClub = (ViewPager) findViewById(R.id.club_pager);
        rlPager.setLayoutParams(rightParams);

        // The auto-scroll runnable reaches the pager only through StartActivity.pagerClub, so each
        // visit's new pager becomes the one any running loop drives.
        StartActivity.pagerAdapterAC = new MyFragmentPagerAdapterClub(getSupportFragmentManager());
        StartActivity.pagerClub.setAdapter(StartActivity.pagerAdapterAC);

        // Scroller, transformer, listener and auto-scroll are set up only when there is at least
        // one image.
        if (StartActivity.asIMAGE_AC.size() != 0) {

            try {
                // Reflection replaces ViewPager's private mScroller with a FixedSpeedScroller. If
                // the field is missing or cannot be set, the exception is printed and the default
                // scroller stays in place.
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(StartActivity.pagerClub.getContext());
                scrollerField.set(StartActivity.pagerClub, scroller);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The first argument asks the pager to draw pages in reverse order while the
            // transformer is applied.
            StartActivity.pagerClub.setPageTransformer(true, new ZoomOutPageTransformerAC());

            StartActivity.pagerClub.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int pos, float posOff, int posOffPix) {}
                public void onPageSelected(int pos) {
                    Log.d(TAG, "onPageSelected, position = " + pos);
                }
                public void onPageScrollStateChanged(int state) {
                    // A user drag stops auto-scroll for the rest of this visit and switches to the
                    // slower, less faded manual settings.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (StartActivity.auto_handler_AC != null) StartActivity.auto_handler_AC.removeCallbacks(StartActivity.autoScroll_AC);
                        StartActivity.mDuration_AC = 2000;
                        StartActivity.MIN_SCALE_AC = 0.7f;
                        StartActivity.MIN_ALPHA_AC = 0.5f;
                    }
                }
            });

            // Первый запуск слайдов активити в авторежиме :
            if (StartActivity.auto_handler_AC == null) {

                // A loop is started only when no handler is left from an earlier visit and there
                // are at least two images. When a handler is still set, the existing runnable
                // keeps running and drives whatever pager StartActivity.pagerClub now holds.
                if (StartActivity.asIMAGE_AC.size() > 1) {

                    // Auto-mode values. A drag later overwrites them with the manual 2000 / 0.7 /
                    // 0.5 values in the listener above.
                    StartActivity.mDuration_AC = 3000;
                    StartActivity.MIN_SCALE_AC = 0.8f;
                    StartActivity.MIN_ALPHA_AC = 0.6f;

                    StartActivity.auto_handler_AC = new Handler();
                    StartActivity.autoScroll_AC = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reposts itself before anything else, so it fires every
                            // delay_AC until removeCallbacks is called; the rest of the body only
                            // chooses the next page.
                            StartActivity.auto_handler_AC.postDelayed(this, StartActivity.delay_AC);
                            // startP_AC is set by onBackPressed. On the next visit the first tick
                            // jumps to page 0 and clears the flag without advancing; later ticks
                            // read the pager's current page.
                            if (!StartActivity.startP_AC) StartActivity.pageCurrent_AC = StartActivity.pagerClub.getCurrentItem();
                            else {
                                StartActivity.pageCurrent_AC = 0;
                                StartActivity.pagerClub.setCurrentItem(0, true);
                            }
                            // Ping-pong direction: at the last page (index above pageCountAC - 2)
                            // next_AC becomes -1, at page 0 it becomes 1, and in between it keeps
                            // its previous value. With 3 pages the ticks move 0, 1, 2, 1, 0, 1 and
                            // so on.
                            if (StartActivity.pageCurrent_AC > StartActivity.pageCountAC - 2) StartActivity.next_AC = -1; else {
                                if (StartActivity.pageCurrent_AC == 0) StartActivity.next_AC = 1;
                            }
                            if (!StartActivity.startP_AC) StartActivity.pagerClub.setCurrentItem(StartActivity.pageCurrent_AC + StartActivity.next_AC, true);
                            else StartActivity.startP_AC = false;
                        }
                    };
                    // The first tick is queued with no delay; after that the runnable schedules
                    // itself.
                    StartActivity.auto_handler_AC.post(StartActivity.autoScroll_AC);

                }
            }
        }

        // Makes the pager read getCount again so the page count set above is used.
        StartActivity.pagerAdapterAC.notifyDataSetChanged();

        // ACTIONS
        tvAboutClubTel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the placeholder only shows a toast.
                if (!tvAboutClubTel.getText().toString().contains("не указан")) {
                    // timerButton is a shared guard. While it is non-null, further taps are
                    // ignored until onResume clears it, so one tap launches at most one chooser.
                    // When no app takes the tap, it is cleared at once.
                    if (StartActivity.timerButton == null) {
                        StartActivity.timerButton = new Timer();
                        // The 50 ms TimerTask runs on a timer thread, so the intent is built and
                        // started through runOnUiThread.
                        StartActivity.timerButton.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // ACTION_DIAL opens a dialer with the number filled in; it
                                        // does not place the call.
                                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                                                Uri.parse("tel:"+tvAboutClubTel.getText().toString()));
                                        String title = "Позвонить на " + tvAboutClubTel.getText().toString() + " через:";
                                        Intent chooser = Intent.createChooser(phoneIntent, title);
                                        // Only opens the chooser if some app handles ACTION_DIAL;
                                        // otherwise the tap does nothing visible and the guard
                                        // is cleared for the next tap.
                                        if (phoneIntent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(chooser);
                                        } else {
                                            StartActivity.timerButton.cancel();
                                            StartActivity.timerButton = null;
                                        }

                                    }
                                });
                            }
                        }, 50);
                    }
                } else Toast.makeText(getApplicationContext(), "Данные о номере телефона не предоставлены",
                        Toast.LENGTH_SHORT).show();
            }
        });

        tvAboutClubSite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!tvAboutClubSite.getText().toString().contains("не указан")) {
                    // Uses the same shared guard as the phone line, but with no fallback branch.
                    // The guard stays set until onResume runs after SiteActivity returns.
                    if (StartActivity.timerButton == null) {
                        StartActivity.ac.vibrateOn(getApplicationContext(), 20);
                        StartActivity.timerButton = new Timer();
                        StartActivity.timerButton.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The intent carries no extras; the site address is not
                                        // passed to SiteActivity through it.
                                        startActivity(new Intent(getApplicationContext(), SiteActivity.class));
                                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff); // плавное перелистывание окон right to left

                                    }
                                });
                            }
                        }, 50);
                    }
                } else Toast.makeText(getApplicationContext(), "Предложений нет!",
                        Toast.LENGTH_SHORT).show();
            }
        });

        tvAboutClubEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike phone and site, email also treats empty text as missing.
                if (tvAboutClubEmail.getText().toString().contains("не указан") ||
                        tvAboutClubEmail.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Данные о почте не предоставлены",
                            Toast.LENGTH_SHORT).show();
                } else if (StartActivity.timerButton == null) {
                    StartActivity.timerButton = new Timer();
                    StartActivity.timerButton.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The address goes into EXTRA_EMAIL as a one-element array
                                    // with type text/plain. resolveActivity runs after the type is
                                    // set, so only handlers for that type count.
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    String title = "Отправить на " + tvAboutClubEmail.getText().toString() + " через:";
                                    Intent chooser = Intent.createChooser(emailIntent, title);
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{tvAboutClubEmail.getText().toString()});
                                    emailIntent.setType("text/plain");
                                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(chooser);
                                    } else {
                                        StartActivity.timerButton.cancel();
                                        StartActivity.timerButton = null;
                                    }

                                }
                            });
                        }
                    }, 50);
                }
            }
        });

        tvACBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Routes through onBackPressed so the back label gets the same auto-scroll cleanup
                // and transition as the system back key.
                onBackPressed();
            }
        });

    } // OnCreate

    @Override
    protected void onResume() {
        super.onResume();
        StartActivity.pr("AboutClubActivity - onResume");
        // Coming back from the chooser, the dialer or SiteActivity resumes this screen and
        // releases the tap guard. cancel also drops a timer whose task has not run yet.
        if (StartActivity.timerButton != null) {
            StartActivity.timerButton.cancel();
            StartActivity.timerButton = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Makes the first tick of the next visit's loop return to page 0.
        StartActivity.startP_AC = true;

        if (StartActivity.auto_handler_AC != null) {
            // Nulling the handler lets the next onCreate pass its null check and start a fresh
            // loop.
            StartActivity.auto_handler_AC.removeCallbacks(StartActivity.autoScroll_AC);
            StartActivity.auto_handler_AC = null;
        }

        finish();
        // Called after finish so the closing transition replaces the default animation.
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff); // moverightoff переход справа на лево

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left without back (for example destroyed by the system): the auto-scroll of this
        // screen's pager is stopped and dropped as in onBackPressed.
        if (StartActivity.auto_handler_AC != null && StartActivity.pagerClub == findViewById(R.id.club_pager)) {
            // The pager comparison keeps an older instance being destroyed from stopping a loop
            // that a newer visit, which replaced StartActivity.pagerClub, depends on.
            StartActivity.auto_handler_AC.removeCallbacks(StartActivity.autoScroll_AC);
            StartActivity.auto_handler_AC = null;
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem is called
     * only the first time a position needs a fragment.
     */
    private class MyFragmentPagerAdapterClub extends FragmentPagerAdapter {

        public MyFragmentPagerAdapterClub(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a PageFragmentClub built for its position.
            return PageFragmentClub.newInstance(getApplicationContext(), position);
        }

        @Override
        public int getCount() {
            return StartActivity.pageCountAC;
        }

    }

} // Class
