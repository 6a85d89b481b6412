package com.cyvivo;

import static com.cyvivo.StartActivity.*;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdapterView.OnItemClickListener for the schedule list lv, which startLoad wires to
 * this activity; the catalog grids and the drawer list use their own anonymous listeners instead.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code sent with the calendar read and write permission request in writeCalendar, so
     * that a permission result can be matched to that request.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALENDAR = 501;

    public LinearLayout llHeart;
    /**
     * Heart image of the favorites button; the handlers set heart_red_full_128 while selectOn is
     * true and heart_red_128 whenever selectOn is turned off.
     */
    public static ImageView ivStar;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle actionBarDrawerToggle;
    public ListView listViewSliding;
    /**
     * Drawer rows actually shown. In catalog mode the array entries 4, 5 and 9 are skipped, so a
     * row's position here is not its index in namesMM; the drawer click handler maps back by
     * title.
     */
    public List<ItemSlideMenu> listSliding;
    public static SlidingMenuAdapter smadapter;
    public ActionBar actionBar;
    /**
     * Home button that returns to the current week; it is disabled when a swipe starts or a reload
     * begins and enabled again when the load or its task chain finishes.
     */
    public static LinearLayout ivHomeCal;
    public static RelativeLayout layMain;

    public static TextView info;
    public static TextView tv0;
    public static TextView barTitle;
    public static TextView idNum;
    /**
     * Header date text; startLoad binds it to curdaySPA or curday by mode, and it shows either a
     * full date or, when the week spans two months, a twoMonths label with the year.
     */
    public static TextView tvCDate;

    /**
     * Date of the day in focus, read by getM; loadCalendar leaves it on Sunday of the current
     * week, while a day tap sets it to the tapped day.
     */
    public static Date today;

    /**
     * Menu kept by onCreateOptionsMenu. Week changes, the favorites button and the home button
     * reset the two item icons through getItem(0) and getItem(1), so those paths need the menu to
     * exist already.
     */
    public static Menu globalMenu;

    /**
     * layout1 holds the timetable screen and layout2 the catalog screen; onCreate gives one its
     * background and, on the online path, shows it and hides the other according to typeSPA.
     */
    public static LinearLayout layout1, layout2, main1, main2, main3;
    public static TextView tvMainInfo;
    public LinearLayout bottomFitness, bottomSPA;
    public static TextView idNumSPA, infoSPA;
    /**
     * Shared progress bar bound in startLoad; the tasks' onPreExecute methods show it and their
     * result handlers hide it again.
     */
    static ProgressBar mainPB;

    /**
     * Count of rows that passed the day test in the last loadWeekDay, before the name filters;
     * toastB1 raises it to numLV when numLV is larger.
     */
    private static int numLV_itog;

    /**
     * Reads the private app file aboutclub.txt in chunks of at most 100 chars and stores the whole
     * text in MessageService.serviceNumClub. A missing file or a read error prints its exception
     * and leaves the field as it was; other Throwables are dropped silently.
     */
    public static void readFromFile(Context context) {
        try {
            FileInputStream inputStream = context.openFileInput("aboutclub.txt");

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            char[] inputBuffer = new char[100];
            String s = "";
            int charRead;

            // read returns how many chars it placed in the buffer, so only that many are appended,
            // and it returns -1 at end of file, which ends the loop. A 250-char file is read as
            // 100, 100 and 50.
            while ((charRead = inputStreamReader.read(inputBuffer)) != -1) {
                s += String.copyValueOf(inputBuffer, 0, charRead);
            }
            inputStreamReader.close();

            MessageService.serviceNumClub = s;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the screen in a set order: catalog grids and the back arrow, the mode flag from the
     * build's club number, the action bar title, the drawer, weekday names, then startLoad and
     * loadCalendar, and last the network loads and the calendar pager. startLoad has to run before
     * loadCalendar, since loadCalendar writes to tvCDate and reads url, which startLoad binds and
     * builds. Offline, it switches to the no-internet layout and returns before the pager and the
     * heart button are set up.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ac is kept in StartActivity and may already exist when this screen is created again;
        // only a missing one is created, so its fields survive between creations.
        if (StartActivity.ac == null) StartActivity.ac = new ApiController();
        setContentView(R.layout.main);

        StartActivity.ac.asPressOK = false;

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        tvMainInfo = (TextView) findViewById(R.id.tvMainInfo);
        bottomFitness = (LinearLayout) findViewById(R.id.bottomFitness);
        bottomSPA = (LinearLayout) findViewById(R.id.bottomSPA);
        idNumSPA = (TextView) findViewById(R.id.idNumSPA);
        infoSPA = (TextView) findViewById(R.id.infoSPA);

        // The flipper and the four grids are stored on the shared ac object rather than in this
        // activity, so they can be reached through ac from outside this class.
        StartActivity.ac.flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        StartActivity.ac.gv0 = (GridView) findViewById(R.id.gv0);
        StartActivity.ac.gv1 = (GridView) findViewById(R.id.gv1);
        StartActivity.ac.gv2 = (GridView) findViewById(R.id.gv2);
        StartActivity.ac.gv3 = (GridView) findViewById(R.id.gv3);

        // All four adapters wrap the same dataCatalogSPA list, each with its own item layout, so
        // whatever fills that list shows in whichever grid the flipper is displaying.
        StartActivity.ac.myAdapter0 = new Adapter0(this, R.layout.item0, StartActivity.dataCatalogSPA);
        StartActivity.ac.myAdapter1 = new Adapter1(this, R.layout.item1, StartActivity.dataCatalogSPA);
        StartActivity.ac.myAdapter2 = new Adapter2(this, R.layout.item2, StartActivity.dataCatalogSPA);
        StartActivity.ac.myAdapter3 = new Adapter3(this, R.layout.item3, StartActivity.dataCatalogSPA);

        StartActivity.ac.gv0.setAdapter(StartActivity.ac.myAdapter0);
        StartActivity.ac.gv1.setAdapter(StartActivity.ac.myAdapter1);
        StartActivity.ac.gv2.setAdapter(StartActivity.ac.myAdapter2);
        StartActivity.ac.gv3.setAdapter(StartActivity.ac.myAdapter3);

        // Column counts are 1, 1, 2 and 3 for gv0 to gv3, with equal ac.space10 spacing; menu
        // button1 steps the flipper through these four layouts in catalog mode.
        StartActivity.ac.gv0.setNumColumns(1);
        StartActivity.ac.gv0.setVerticalSpacing(StartActivity.ac.space10);
        StartActivity.ac.gv0.setHorizontalSpacing(StartActivity.ac.space10);

        StartActivity.ac.gv1.setNumColumns(1);
        StartActivity.ac.gv1.setVerticalSpacing(StartActivity.ac.space10);
        StartActivity.ac.gv1.setHorizontalSpacing(StartActivity.ac.space10);

        StartActivity.ac.gv2.setNumColumns(2);
        StartActivity.ac.gv2.setVerticalSpacing(StartActivity.ac.space10);
        StartActivity.ac.gv2.setHorizontalSpacing(StartActivity.ac.space10);

        StartActivity.ac.gv3.setNumColumns(3);
        StartActivity.ac.gv3.setVerticalSpacing(StartActivity.ac.space10);
        StartActivity.ac.gv3.setHorizontalSpacing(StartActivity.ac.space10);

        StartActivity.ac.setAdaptersToFirst();

        StartActivity.ac.clearAllAdapters();

        // Every grid forwards taps to doItemClickGridView, which uses the position as an index
        // into dataCatalogSPA; this holds because each adapter is built on that same list.
        StartActivity.ac.gv0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int thisPosition, long id) {
                doItemClickGridView(thisPosition);
            }
        });

        StartActivity.ac.gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int thisPosition, long id) {
                doItemClickGridView(thisPosition);
            }
        });

        StartActivity.ac.gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int thisPosition, long id) {
                doItemClickGridView(thisPosition);
            }
        });

        StartActivity.ac.gv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int thisPosition, long id) {
                doItemClickGridView(thisPosition);
            }
        });

        StartActivity.ac.ivBackSPA = (ImageView) findViewById(R.id.ivBackSPA);
        // The back arrow climbs one catalog level. Above level 0 it requests the parent level and
        // pops the level being left; at level 0 it either reopens the selection list or leaves
        // like the Back key.
        StartActivity.ac.ivBackSPA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // levelSPA is the browse depth; catalogId and its six sibling lists hold one entry
                // per entered group, so their last index is the group now being left.
                if (StartActivity.ac.levelSPA > 0) {

                    int levelCurrent = StartActivity.catalogId.size() - 1;

                    // The request date is the chosen day, Monday of the shown week plus curDOW - 1
                    // days; with curDOW 3 that is Wednesday. Calendar.MONTH counts from 0, so 1 is
                    // added when the month goes into the URL.
                    StartActivity.calendar.setTime(StartActivity.dateMonday);
                    StartActivity.calendar.add(Calendar.DAY_OF_WEEK, StartActivity.curDOW - 1);
                    StartActivity.month = StartActivity.calendar.get(Calendar.MONTH);
                    String urlSPA = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/catalog/?date=" +
                            StartActivity.calendar.get(Calendar.YEAR) + "-" +
                            (StartActivity.month + 1) + "-" +
                            StartActivity.calendar.get(Calendar.DAY_OF_MONTH) +
                            "&imei=" + StartActivity.ac.imei;

                    // Leaving level 2 or deeper needs the id of the parent group, one below the
                    // top entry; leaving level 1 sends no ware_id. Example: levelSPA 2 and
                    // catalogId [A, B] request ware_id=A.
                    if (StartActivity.ac.levelSPA > 1) {
                        urlSPA = urlSPA + "&ware_id=" + StartActivity.catalogId.get(levelCurrent - 1);
                    }

                    // When a familyName has been picked, its familyId rides along as i_id, as in
                    // the other catalog and personal timetable requests built in this class.
                    if (StartActivity.ac.familyName.length() != 0)
                        urlSPA = urlSPA + "&i_id=" + StartActivity.ac.familyId;

                    StartActivity.pr("Переход на предыдущий уровень " + (StartActivity.ac.levelSPA - 1) + ": " + urlSPA);
                    // The depth is lowered and the load started before the lists are popped; the
                    // task already holds its URL, so the pop order does not change what is
                    // requested.
                    StartActivity.ac.levelSPA--;
                    mainPB.setVisibility(View.VISIBLE);
                    new ReadCatalogSPA(getApplicationContext()).execute(urlSPA);

                    // All seven lists lose the same index so they stay parallel; with catalogId
                    // [A, B] this leaves [A] for the next back tap.
                    StartActivity.catalogId.remove(levelCurrent);
                    StartActivity.catalogKind.remove(levelCurrent);
                    StartActivity.catalogPrice.remove(levelCurrent);
                    StartActivity.catalogPriceCurrency.remove(levelCurrent);
                    StartActivity.catalogDuration.remove(levelCurrent);
                    StartActivity.catalogDurationDesc.remove(levelCurrent);
                    StartActivity.catalogName.remove(levelCurrent);

                } else {

                    // At level 0 a tap returns to the selection list when a familyName is set,
                    // turning modeSPA on before goLevelZero; with no familyName it calls
                    // onBackPressed, whose test then fails and takes the leaving branch.
                    if (StartActivity.ac.familyName.length() != 0) {

                        StartActivity.ac.modeSPA = true;
                        StartActivity.ac.goLevelZero(getApplicationContext());

                    } else {

                        onBackPressed();

                    }

                }
            }
        });

        // If getImei throws, finish is requested, but onCreate still runs on to its end because
        // finish does not return early.
        try {
            StartActivity.ac.getImei(MainActivity.this);
        } catch (Exception e) {
            MainActivity.this.finish();
        }
        // pressClubs false makes ReadClub's result stay on this screen and only mark startScreen
        // false; drawer entry 0 sets it true so the result opens ClubsActivity.
        StartActivity.pressClubs = false;

        // numNet and numClub are taken from build resources here. startLoad later calls
        // loadSettings, which replaces numClub with the saved club when one is stored, so the
        // typeSPA test just below uses the build's club, and onResume repeats it with the final
        // value.
        StartActivity.numNet = getString(R.string.num_net);
        StartActivity.numClub = getString(R.string.num_club);
        // The mode depends on the club number alone: "71", "72" or "73" select the catalog.
        // onResume and TaskFree repeat this exact test.
        StartActivity.ac.typeSPA = (
                StartActivity.numClub.equals("71") ||
                        StartActivity.numClub.equals("72") ||
                        StartActivity.numClub.equals("73")
        );
        // Only the layout of the active mode gets its background image; the other keeps the
        // background its layout declares.
        if (StartActivity.ac.typeSPA) {
            layout2.setBackgroundResource(R.drawable.back_spa_1280_light);
        } else {
            layout1.setBackgroundResource(R.drawable.back_spa_1280);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.theme))
            );
            // A custom title view replaces the action bar's own title; it is inflated without a
            // parent and attached by setCustomView further down.
            View titleView = getLayoutInflater().inflate(R.layout.actionbar_title_main, null);

            StartActivity.ac.mainBarTitle =
                    (TextView) titleView.findViewById(R.id.mainBarTitle);

            // Catalog mode shows a fixed title text here; timetable mode leaves the text to the
            // layout and to later loads.
            if (StartActivity.ac.typeSPA) {
                StartActivity.ac.mainBarTitle.setText("Товары и услуги");
            }

            StartActivity.ac.mainBarTitleGroup =
                    (LinearLayout) titleView.findViewById(R.id.mainBarTitleGroup);
            StartActivity.ac.mainBarTitle.setTypeface(StartActivity.typefaceMedium);
            StartActivity.ac.mainBarTitle.setTextColor(getResources().getColor(R.color.themeText));

            // Tapping the title opens the timetable chooser. isOnline shows its own warning when
            // offline, the drawer is closed first, and the chooser opens only when timetables are
            // loaded and busy is false.
            StartActivity.ac.mainBarTitleGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isOnline()) {
                        setContentView(R.layout.nointernet);
                    } else {

                        StartActivity.pr("MainActivity - Количество расписаний: "
                                + StartActivity.masTTID.size()
                                + " текущее: " + StartActivity.numTT);

                        drawerLayout.closeDrawer(listViewSliding);

                        // With no timetables, timetable mode shows a notice and hides progress,
                        // while catalog mode ignores the tap.
                        if (StartActivity.masTTID.size() > 0) {

                            if (!StartActivity.busy) {
                                Intent intent = new Intent(getApplicationContext(), TimetableActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                            }

                        } else if (!StartActivity.ac.typeSPA) {
                            StartActivity.ac.showMessage(getApplicationContext(),
                                    "СПИСКА РАСПИСАНИЙ НЕТ!", Toast.LENGTH_SHORT, Gravity.CENTER);
                            mainPB.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            });

            actionBar.setCustomView(titleView);
        }

        listViewSliding = (ListView) findViewById(R.id.lv_sliding_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        listSliding = new ArrayList<>();

        // The drawer rows come from three parallel arrays on ac. Catalog mode leaves out entries
        // 4, 5 and 9, which replaceFragment handles as favorites, the shop and the site link;
        // timetable mode keeps every entry.
        for (int i = 0; i < StartActivity.ac.iconsMM.length; i++) {
            if ((!StartActivity.ac.typeSPA) ||
                    (
                            (i != 4) &&
                                    (i != 5) &&
                                    (i != 9)
                    )
            ) {
                listSliding.add(
                        new ItemSlideMenu(
                                StartActivity.ac.iconsMM[i],
                                StartActivity.ac.namesMM[i],
                                StartActivity.ac.descsMM[i]
                        )
                );
            }
        }

        smadapter = new SlidingMenuAdapter(this, listSliding);

        listViewSliding.setAdapter(smadapter);

        // The divider takes the theme color but zero height, so rows touch, and the list
        // background uses the same theme color.
        ColorDrawable sage = new ColorDrawable(
                getResources().getColor(R.color.theme)
        );
        listViewSliding.setDivider(sage);
        listViewSliding.setDividerHeight(0);
        listViewSliding.setBackgroundColor(getResources().getColor(R.color.theme));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Row 0 starts checked; later clicks check the row at the menu index found by title.
        listViewSliding.setItemChecked(0, true);

        drawerLayout.closeDrawer(listViewSliding);

        // Row positions can differ from array indices in catalog mode, so the tapped row's title
        // is searched in namesMM to recover the menu index. Example: in catalog mode row 4 shows
        // entry 6, and posMM becomes 6. The first matching title wins; with no match posMM stays
        // -1, for which replaceFragment has no case.
        listViewSliding.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                posMM = -1;

                for (int i = 0; i < StartActivity.ac.namesMM.length; i++)
                    if (StartActivity.ac.namesMM[i].equals(
                            listSliding.get(position).getTitle()
                    )) {
                        posMM = i;
                        break;
                    }

                listViewSliding.setItemChecked(posMM, true);

                replaceFragment(posMM);

                drawerLayout.closeDrawer(listViewSliding);
            }
        });

        // Opening or closing the drawer invalidates the options menu, which makes the framework
        // run onCreateOptionsMenu again and reapply the icons from choicebutton and typeSPA.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                R.string.drawer_opened,
                R.string.drawer_closed) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // dayOW is indexed with evt_wday - 1 by the loaders, so position 0 must hold Monday's name
        // and 6 Sunday's, matching getDOW's 1-to-7 numbering.
        StartActivity.dayOW[0] = getString(R.string.name_monday);
        StartActivity.dayOW[1] = getString(R.string.name_tuesday);
        StartActivity.dayOW[2] = getString(R.string.name_wednesday);
        StartActivity.dayOW[3] = getString(R.string.name_thursday);
        StartActivity.dayOW[4] = getString(R.string.name_friday);
        StartActivity.dayOW[5] = getString(R.string.name_saturday);
        StartActivity.dayOW[6] = getString(R.string.name_sunday);

        // startLoad binds views and loads saved settings, loadCalendar then sets this week's
        // Monday and urlRead from the url those settings built, and buttonsOff keeps the title
        // disabled until a load ends.
        startLoad();
        loadCalendar();
        buttonsOff();

        StartActivity.ac.writeToFile(getApplicationContext());
        readFromFile(getApplicationContext());

        // The service reads its club number from a static field, so the field is set to numClub
        // before startService.
        MessageService.serviceNumClub = StartActivity.numClub;
        startService(new Intent(this, MessageService.class));

        // Offline start replaces the whole layout with the "no internet" screen. Views bound above
        // remain referenced but are no longer shown; the rest of onCreate, which binds views of
        // the main layout, is skipped.
        if (isOnline()) {

            // The list of all clubs is requested on every online start; its result fills the club
            // lists used for the club name, ClubsActivity, writeCalendar and TaskTT's default
            // timetable lookup.
            StartActivity.pr("MainActivity - Общий список клубов: "
                            + StartActivity.urlServer + "api/mobile/clients/?client_id=all&imei=" + StartActivity.ac.imei);
            new ReadClub(MainActivity.this).execute(
                    StartActivity.urlServer + "api/mobile/clients/?client_id=all&imei=" + StartActivity.ac.imei
            );

            // Catalog mode shows layout2 and the catalog footer and starts with goLevelZero;
            // timetable mode shows layout1 and the fitness footer and asks for the club's
            // timetables, whose handler in TaskTT starts the first week load.
            if (StartActivity.ac.typeSPA) {

                tvMainInfo.setVisibility(View.INVISIBLE);
                layout1.setVisibility(View.INVISIBLE);
                layout2.setVisibility(View.VISIBLE);
                bottomFitness.setVisibility(View.GONE);
                bottomSPA.setVisibility(View.VISIBLE);

                StartActivity.ac.goLevelZero(getApplicationContext());

            } else {

                tvMainInfo.setVisibility(View.INVISIBLE);
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.INVISIBLE);
                bottomFitness.setVisibility(View.VISIBLE);
                bottomSPA.setVisibility(View.GONE);

                StartActivity.pr("MainActivity - Список расписаний по текущему клубу: "
                                + StartActivity.urlServer + StartActivity.numClub + "/api/mobile/timetables/?imei=" + StartActivity.ac.imei);
                new TaskTT(this).execute(StartActivity.urlServer + StartActivity.numClub + "/api/mobile/timetables/?imei=" + StartActivity.ac.imei);

            }

        } else {

            setContentView(R.layout.nointernet);
            // As on the normal path at the end of this method, the start screen's buttons are made
            // clickable again and its spinner hidden before returning.
            StartActivity.butCraft.setClickable(true);
            StartActivity.butCraftH.setClickable(true);
            StartActivity.startPB.setVisibility(View.INVISIBLE);
            return;
        }

        // The three calendar pages sit in the shared fragments list and are served by position:
        // page 1 shows the current week and pages 0 and 2 the weeks a swipe reveals.
        fragments.add(0, new FirstFragment());
        fragments.add(1, new SecondFragment());
        fragments.add(2, new ThirdFragment());

        fragmentPagerAdapterCal = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {

                return fragments.get(position);
            }
        };

        vp = (ViewPager) findViewById(R.id.pagerCal);

        vp.setAdapter(fragmentPagerAdapterCal);
        // Page 1 is the resting page; each finished swipe is snapped back to it, so swipes in both
        // directions stay possible.
        vp.setCurrentItem(1);

        // Reflection swaps the pager's private mScroller for a FixedSpeedScroller to set how page
        // changes animate. If the field is missing or inaccessible, the exception is swallowed and
        // the pager keeps its default scroller.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(vp.getContext());

            mScroller.set(vp, fixedSpeedScroller);

        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }

        // ZoomOutPageTransformer draws the page changes, with reverse drawing order set to true.
        vp.setPageTransformer(true, new ZoomOutPageTransformer());

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Only pages 0 and 2 move the week: page 0 sets shift to -7 and page 2 to 7, and the
            // branch below changes the dates and reloads. shift is left set for
            // onPageScrollStateChanged, which rotates the day-number rows once the scroll settles
            // and then clears it. Selecting page 1, as the snap back does, changes nothing here.
            @Override
            public void onPageSelected(int position) {

                StartActivity.pr("onPageSelected: " + position);

                if (position != 1) {

                    if (position == 0) shift = -7;
                    if (position == 2) shift = 7;

                    if (shift > 0) {

                        // Catalog mode moves dateMonday one week ahead and keeps the chosen
                        // weekday: today becomes the new Monday plus curDOW - 1 days, then the
                        // catalog reloads from level zero, opening the selection list when a
                        // familyName is set.
                        if (StartActivity.ac.typeSPA) {

                            calendar.setTime(dateMonday);
                            calendar.add(Calendar.DAY_OF_WEEK, 7);
                            dateMonday = calendar.getTime();

                            calendar.add(Calendar.DAY_OF_WEEK, curDOW - 1);
                            today = calendar.getTime();
                            tvCDate.setText(StartActivity.ac.getFullData(calendar));

                            if (StartActivity.ac.familyName.length() != 0)
                                StartActivity.ac.modeSPA = true;

                            StartActivity.ac.goLevelZero(getApplicationContext());

                        } else {

                            // Timetable mode switches to the whole week (curDOW 0): dateMonday
                            // moves 7 days ahead, the loop walks calendar to Sunday for
                            // dateSunday, and calendar then steps back 6 days to Monday for the
                            // request date and the header.
                            curDOW = 0;
                            calendar.setTime(dateMonday);
                            calendar.add(Calendar.DAY_OF_WEEK, 7);
                            dateMonday = calendar.getTime();
                            today = dateMonday;
                            for (int i = 1; i < 7; i++) {
                                calendar.add(Calendar.DAY_OF_WEEK, 1);
                                today = calendar.getTime();
                            }

                            dateSunday = calendar.getTime();
                            calendar.add(Calendar.DAY_OF_WEEK, -6);
                            month = calendar.get(Calendar.MONTH);
                            month++;
                            // urlRead gets the new Monday as year-month-day with no zero padding,
                            // so month 3 day 5 ends in "-3-5"; url already carries the club and
                            // the week type.
                            urlRead = url + calendar.get(Calendar.YEAR) + "-" + month + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                            // The rows, the week copy and the name filters are emptied and busy
                            // set before the request, because UpdateTask inserts rows by position
                            // into data and data_week; busy holds back day taps, list taps and the
                            // menu buttons until the chain ends.
                            numLV = 0;
                            data.clear();
                            data_week.clear();
                            allLV = true;
                            busy = true;

                            selected_EvtName.clear();
                            selected_IName.clear();
                            rezult_EvtName.clear();
                            rezult_IName.clear();
                            choicebutton = 0;
                            // Both menu icons go back to the light pair, which is how
                            // onCreateOptionsMenu draws choicebutton 0.
                            globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
                            globalMenu.getItem(1).setIcon(StartActivity.ac.mes_light_new);
                            setAllGrayCal(getApplicationContext());
                            adapter.notifyDataSetChanged();

                            StartActivity.pr("Следующая неделя - список занятий: " + urlRead +
                                            urlTT + StartActivity.numTT +
                                            "&imei=" + StartActivity.ac.imei
                            );
                            // Without any timetable no request is made, so the title and the home
                            // button are enabled here instead of by a task.
                            if (masTTID.size() != 0) {
                                new UpdateTask(getApplicationContext()).execute(
                                        urlRead +
                                                urlTT + StartActivity.numTT +
                                                "&imei=" + StartActivity.ac.imei
                                );
                            } else {
                                buttonsOn();
                                ivHomeCal.setEnabled(true);
                            }

                            // Changing the week turns the favorites filter off and resets the
                            // heart icon.
                            StartActivity.ac.selectOn = false;
                            ivStar.setImageResource(R.drawable.heart_red_128);

                            // Signed out, the week's day cells are colored at once; signed in,
                            // TaskReg colors them at the end of its load because allLV is true.
                            if (!login) setAllColor(getApplicationContext());

                            // Header text: when Monday's day of month is lower than Sunday's, the
                            // week lies in one month and the full date is shown; otherwise the
                            // week spans two months and twoMonths supplies the label. Example:
                            // Monday 29 and Sunday 4 show the twoMonths label with the year.
                            if (StartActivity.dateMonday.getDate() < StartActivity.dateSunday.getDate()) {
                                tvCDate.setText(StartActivity.ac.getFullData(calendar));
                            } else {
                                tvCDate.setText(twoMonths[dateMonday.getMonth()] + "." + calendar.get(Calendar.YEAR));
                            }
                        }

                    } else
                    {
                        // Catalog mode moves dateMonday one week back, keeps the weekday and
                        // reloads from level zero, mirroring the forward branch.
                        if (StartActivity.ac.typeSPA) {

                            calendar.setTime(dateMonday);
                            calendar.add(Calendar.DAY_OF_WEEK, -7);
                            dateMonday = calendar.getTime();

                            calendar.add(Calendar.DAY_OF_WEEK, curDOW - 1);
                            today = calendar.getTime();
                            tvCDate.setText(StartActivity.ac.getFullData(calendar));

                            if (StartActivity.ac.familyName.length() != 0)
                                StartActivity.ac.modeSPA = true;

                            StartActivity.ac.goLevelZero(getApplicationContext());

                        } else {
                            // The walk starts from dateSunday: 7 days back gives the previous
                            // Sunday, 6 more its Monday for dateMonday, the loop returns to
                            // Sunday, and a final 6-day step leaves calendar on Monday for urlRead
                            // and the header. dateSunday itself is set from the first step.
                            curDOW = 0;
                            calendar.setTime(dateSunday);
                            calendar.add(Calendar.DAY_OF_WEEK, -7);
                            dateSunday = calendar.getTime();
                            today = dateSunday;
                            calendar.add(Calendar.DAY_OF_WEEK, -6);
                            today = calendar.getTime();
                            dateMonday = calendar.getTime();
                            for (int i = 1; i < 7; i++) {
                                calendar.add(Calendar.DAY_OF_WEEK, 1);
                                today = calendar.getTime();
                            }

                            calendar.add(Calendar.DAY_OF_WEEK, -6);
                            month = calendar.get(Calendar.MONTH);
                            month++;
                            urlRead = url + calendar.get(Calendar.YEAR) + "-" + month + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                            numLV = 0;
                            data.clear();
                            data_week.clear();
                            allLV = true;
                            busy = true;

                            selected_EvtName.clear();
                            selected_IName.clear();
                            rezult_EvtName.clear();
                            rezult_IName.clear();
                            choicebutton = 0;
                            globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
                            globalMenu.getItem(1).setIcon(StartActivity.ac.mes_light_new);
                            setAllGrayCal(getApplicationContext());
                            adapter.notifyDataSetChanged();

                            StartActivity.pr("Предыдущая неделя - список занятий: " + urlRead +
                                            urlTT + StartActivity.numTT +
                                            "&imei=" + StartActivity.ac.imei
                            );
                            if (masTTID.size() != 0) {
                                new UpdateTask(getApplicationContext()).execute(urlRead +
                                        urlTT + StartActivity.numTT +
                                        "&imei=" + StartActivity.ac.imei);
                            } else {
                                buttonsOn();
                                ivHomeCal.setEnabled(true);
                            }
                            StartActivity.ac.selectOn = false;
                            ivStar.setImageResource(R.drawable.heart_red_128);

                            if (!login) setAllColor(getApplicationContext());

                            if (StartActivity.dateMonday.getDate() < StartActivity.dateSunday.getDate())
                                tvCDate.setText(StartActivity.ac.getFullData(calendar));
                            else
                                tvCDate.setText(twoMonths[dateMonday.getMonth()] + "." + calendar.get(Calendar.YEAR));

                        }
                    }

                }
            }

            // When a swipe settles with a pending shift, the neighbor row's numbers are copied
            // into the center row, the pager jumps to page 1 without animation, dateMondayCal
            // moves by shift, and both neighbor rows are refilled around it.
            @Override
            public void onPageScrollStateChanged(int state) {
                StartActivity.pr("state: " + state);

                // The home button is disabled while a swipe is in progress.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) ivHomeCal.setEnabled(false);

                // Idle states with shift 0, such as the one after the snap back, change nothing.
                if ((state == ViewPager.SCROLL_STATE_IDLE) &&
                        (shift != 0))
                {

                    // Moving ahead, the center row takes the numbers of the next-week row tvNum3;
                    // moving back, it takes those of tvNum1.
                    for (int i = 0; i < 7; i++) {
                        if (shift > 0) tvNum2[i].setText(tvNum3[i].getText().toString());
                        if (shift < 0) tvNum2[i].setText(tvNum1[i].getText().toString());
                    }
                    // The jump to page 1 is made without animation, so the center page, now
                    // holding the new week's numbers, is simply back in view.
                    vp.setCurrentItem(1, false);

                    // Trace: after the shift, calendarCal goes back 7 days to the previous week's
                    // Monday; seven one-day steps fill tvNum1 and end on the new Monday, and 7
                    // more days reach the following Monday for tvNum3.
                    calendarCal.setTime(dateMondayCal);
                    calendarCal.add(Calendar.DAY_OF_WEEK, shift);
                    dateMondayCal = calendarCal.getTime();

                    calendarCal.add(Calendar.DAY_OF_WEEK, -7);
                    for (int i = 0; i < 7; i++) {
                        tvNum1[i].setText(getNumDayWeek(calendarCal.getTime()));
                        calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                    }

                    calendarCal.add(Calendar.DAY_OF_WEEK, 7);
                    for (int i = 0; i < 7; i++) {
                        tvNum3[i].setText(getNumDayWeek(calendarCal.getTime()));
                        calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                    }

                    // shift is cleared so the next idle state does not rotate the rows again.
                    shift = 0;
                }
            }
        });

        // ivHomeCal is static and bound only on the online path; the pager listener and the tasks
        // that enable it run after this point.
        ivHomeCal = (LinearLayout) findViewById(R.id.ivHomeCal);

        // A signed-in user sees the id un, anyone else the guest label.
        if (login) idNum.setText("" + un);
        else idNum.setText("Гость");

        llHeart = (LinearLayout) findViewById(R.id.llHeart);
        ivStar = (ImageView) findViewById(R.id.ivStar);
        // A long press on the heart opens the favorites list, or shows the empty-favorites notice
        // when selectNumberClub is empty; returning true consumes the press.
        llHeart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (StartActivity.ac.selectNumberClub.size() != 0) {

                    Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);

                } else {
                    StartActivity.ac.showMessage(getApplicationContext(),
                            "Список \"Избранное\" пуст!", Toast.LENGTH_SHORT, Gravity.CENTER);
                }

                return true;
            }
        });

        // A click toggles the favorites filter for the shown day. With no loaded rows (emptyList)
        // it shows the no-data notice, and with no saved favorites it shows the empty-favorites
        // notice.
        llHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When flagLongHeart is set, this click only clears the flag and changes nothing
                // else.
                if (StartActivity.ac.flagLongHeart) {
                    StartActivity.ac.flagLongHeart = false;
                } else
                {

                    if (!emptyList) {

                        // Turning the filter off empties both name filters and rebuilds the rows
                        // of curDOW from friends, with every row allowed again.
                        if (StartActivity.ac.selectOn) {

                            StartActivity.ac.selectOn = false;
                            buttonsOff();
                            ivHomeCal.setEnabled(false);

                            rezult_EvtName.clear();
                            rezult_IName.clear();
                            // A loadWeekDay failure is printed, and the finally block still
                            // restores the controls and the heart icon.
                            try {
                                loadWeekDay(getApplicationContext(), curDOW);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // The UI thread then waits 100 ms before the free-place
                                    // request and the control reset.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A signed-in user with rows gets a free-place request for the
                                // shown week, which ends in TaskReg. The token goes without its
                                // last char as the value of a parameter named after the club
                                // number, and maskToken hides it in the log.
                                if (login) {
                                    if (StartActivity.dataTMP.size() != 0) {
                                        lv.setSelection(0);
                                        char[] tokenChars = new char[token.length() - 1];
                                        token.getChars(0, token.length() - 1, tokenChars, 0);
                                        String url_free = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                                        url_free = url_free + "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" + (StartActivity.dateMonday.getMonth() + 1) + "-" + StartActivity.dateMonday.getDate()
                                                + "&imei=" + StartActivity.ac.imei;
                                        StartActivity.pr("setOnClickListener - выбор дня недели - свободные места: "
                                                + maskToken(url_free) + StartActivity.urlTT + StartActivity.numTT);
                                        new TaskFree(getApplicationContext()).execute(url_free + StartActivity.urlTT + StartActivity.numTT);
                                    }
                                }

                                ivStar.setImageResource(R.drawable.heart_red_128);
                                buttonsOn();
                                ivHomeCal.setEnabled(true);
                                adapter.notifyDataSetChanged();
                            }

                        } else {

                            // Turning the filter on needs saved favorites. The saved event names
                            // and staff names become the result filters, and because selectOn is
                            // true before loadWeekDay runs, rows are matched on evt_name rather
                            // than pr_name, and on i_name.
                            if (StartActivity.ac.selectNumberClub.size() != 0) {

                                StartActivity.ac.selectOn = true;
                                buttonsOff();
                                ivHomeCal.setEnabled(false);

                                rezult_EvtName.clear();
                                rezult_IName.clear();

                                // Each name goes in at the running index a, which equals i, so the
                                // saved order is kept.
                                int a = 0;
                                for (int i = 0; i < StartActivity.ac.selectNameEvent.size(); i++) {
                                    rezult_EvtName.add(a, StartActivity.ac.selectNameEvent.get(i));
                                    a++;
                                }

                                a = 0;
                                for (int i = 0; i < StartActivity.ac.selectNameMaster.size(); i++) {
                                    rezult_IName.add(a, StartActivity.ac.selectNameMaster.get(i));
                                    a++;
                                }

                                // choicebutton 0 marks that no program or staff choice is active,
                                // shown by the light pair of icons.
                                choicebutton = 0;
                                globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
                                globalMenu.getItem(1).setIcon(StartActivity.ac.mes_light_new);

                                loadWeekDay(getApplicationContext(), curDOW);

                                if (login) {
                                    if (StartActivity.dataTMP.size() != 0) {
                                        lv.setSelection(0);
                                        char[] tokenChars = new char[token.length() - 1];
                                        token.getChars(0, token.length() - 1, tokenChars, 0);
                                        String url_free = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                                        url_free = url_free + "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" + (StartActivity.dateMonday.getMonth() + 1) + "-" + StartActivity.dateMonday.getDate()
                                                + "&imei=" + StartActivity.ac.imei;
                                        StartActivity.pr("Избранное - свободные места: "
                                                + maskToken(url_free) + StartActivity.urlTT + StartActivity.numTT
                                        );
                                        new TaskFree(getApplicationContext()).execute(url_free + StartActivity.urlTT + StartActivity.numTT);
                                    }
                                }

                                ivStar.setImageResource(R.drawable.heart_red_full_128);

                                buttonsOn();
                                ivHomeCal.setEnabled(true);
                                adapter.notifyDataSetChanged();

                            } else {
                                StartActivity.ac.showMessage(getApplicationContext(),
                                        "Список \"Избранное\" пуст!", Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }

                    } else {
                        StartActivity.ac.showMessage(getApplicationContext(),
                                "Нет данных!", Toast.LENGTH_SHORT, Gravity.CENTER);
                    }

                }
            }
        });


        // The member id goes to the catalog footer or the timetable footer by mode; signed-out
        // users keep the guest label set above.
        if (StartActivity.login) {
            if (StartActivity.ac.typeSPA) {
                idNumSPA.setText("" + StartActivity.un);
            } else {
                idNum.setText("" + StartActivity.un);
            }
        }

        // The openAccount flag is a one-shot request to open the account screen after start. It is
        // cleared first so it does not fire again.
        if (StartActivity.ac.typeSPA && StartActivity.openAccount) {
            StartActivity.openAccount = false;
            if (!StartActivity.login) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            } else {
                startActivity(new Intent(MainActivity.this, AbonActivity.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            }

        }

        // With the screen built, the start screen's buttons become clickable again and its spinner
        // is hidden.
        StartActivity.butCraft.setClickable(true);
        StartActivity.butCraftH.setClickable(true);

        StartActivity.startPB.setVisibility(View.INVISIBLE);

    }

    /**
     * Handles a tap on any catalog grid in one of three ways. In selection mode (modeSPA) the
     * tapped entry becomes familyName and familyId, the mode ends and level zero reloads. An entry
     * whose wareKind contains "group" is pushed onto the seven catalog lists and its contents
     * requested one level down. Any other entry has its details stored on ac and its personal
     * timetable requested for the chosen day.
     */
    private void doItemClickGridView(int myPosition) {

        if (StartActivity.ac.modeSPA) {

            StartActivity.pr("Фамилия: " +
                    StartActivity.dataCatalogSPA.get(myPosition).wareName +
                    " ID: " + StartActivity.dataCatalogSPA.get(myPosition).wareId);
            StartActivity.ac.modeSPA = false;
            StartActivity.ac.familyName = StartActivity.dataCatalogSPA.get(myPosition).wareName;
            StartActivity.ac.familyId = StartActivity.dataCatalogSPA.get(myPosition).wareId;
            StartActivity.ac.goLevelZero(getApplicationContext());

        } else if (StartActivity.dataCatalogSPA.get(myPosition).wareKind.contains("group")) {

            StartActivity.pr("Уровень: " + StartActivity.ac.levelSPA +
                    " Id: " + StartActivity.dataCatalogSPA.get(myPosition).wareId +
                    " " + StartActivity.dataCatalogSPA.get(myPosition).wareName);

            // The entry goes in at index levelSPA in each of the seven lists, so index n holds the
            // group entered from level n; the back arrow later removes the last index.
            StartActivity.catalogId.
                    add(
                            (StartActivity.ac.levelSPA),
                            StartActivity.dataCatalogSPA.get(myPosition).wareId
                    );

            StartActivity.catalogKind.
                    add(
                            (StartActivity.ac.levelSPA),
                            StartActivity.dataCatalogSPA.get(myPosition).wareKind
                    );

            StartActivity.catalogPrice.
                    add(
                            (StartActivity.ac.levelSPA),
                            StartActivity.dataCatalogSPA.get(myPosition).warePrice
                    );

            StartActivity.catalogPriceCurrency.
                    add(
                            (StartActivity.ac.levelSPA),
                            StartActivity.dataCatalogSPA.get(myPosition).warePriceCurrency
                    );

            StartActivity.catalogDuration.
                    add(
                            (StartActivity.ac.levelSPA),
                            StartActivity.dataCatalogSPA.get(myPosition).wareDuration
                    );

            StartActivity.catalogDurationDesc.
                    add(
                            (StartActivity.ac.levelSPA),
                            StartActivity.dataCatalogSPA.get(myPosition).wareDurationDesc
                    );

            StartActivity.catalogName.
                    add(
                            (StartActivity.ac.levelSPA),
                            StartActivity.dataCatalogSPA.get(myPosition).wareName
                    );

            // Request date: Monday of the shown week plus curDOW - 1 days, with the month moved
            // from 0-based to 1-based.
            StartActivity.calendar.setTime(StartActivity.dateMonday);
            StartActivity.calendar.add(Calendar.DAY_OF_WEEK, StartActivity.curDOW - 1);
            StartActivity.month = StartActivity.calendar.get(Calendar.MONTH);
            String urlSPA = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/catalog/?date=" +
                    StartActivity.calendar.get(Calendar.YEAR) + "-" +
                    (StartActivity.month + 1) + "-" +
                    StartActivity.calendar.get(Calendar.DAY_OF_MONTH) +
                    "&imei=" + StartActivity.ac.imei;

            // ware_id names the group being opened; the back arrow uses the stored parent id
            // instead.
            urlSPA = urlSPA + "&ware_id=" + StartActivity.dataCatalogSPA.get(myPosition).wareId;

            if (StartActivity.ac.familyName.length() != 0) urlSPA = urlSPA + "&i_id=" + StartActivity.ac.familyId;

            StartActivity.pr("Переход на следующий уровень " + (StartActivity.ac.levelSPA + 1) + ": " + urlSPA);
            // levelSPA rises before the request is sent, so it already counts the level being
            // loaded; the back arrow lowers it the same way.
            StartActivity.ac.levelSPA++;
            mainPB.setVisibility(View.VISIBLE);
            new ReadCatalogSPA(getApplicationContext()).execute(urlSPA);


        } else {

            // The ware's id, name, description and price are kept on ac before the request, so
            // code that handles the reply can read them there. callFromMain flags that the request
            // came from this screen.
            StartActivity.ac.addWareId = StartActivity.dataCatalogSPA.get(myPosition).wareId;
            StartActivity.ac.nameCard = StartActivity.dataCatalogSPA.get(myPosition).wareName;
            StartActivity.ac.nameDesc = StartActivity.dataCatalogSPA.get(myPosition).wareDesc;
            StartActivity.ac.warePrice = StartActivity.dataCatalogSPA.get(myPosition).warePrice;
            StartActivity.ac.warePriceCurrency = StartActivity.dataCatalogSPA.get(myPosition).warePriceCurrency;

            StartActivity.calendar.setTime(StartActivity.dateMonday);
            StartActivity.calendar.add(Calendar.DAY_OF_WEEK, StartActivity.curDOW - 1);
            StartActivity.month = StartActivity.calendar.get(Calendar.MONTH);
            // The personal timetable request uses the same day as the catalog, plus the ware id
            // and, when set, the i_id of the chosen familyName.
            String urlSPA = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/personal/timetable/?date=" +
                    StartActivity.calendar.get(Calendar.YEAR) + "-" +
                    (StartActivity.month + 1) + "-" +
                    StartActivity.calendar.get(Calendar.DAY_OF_MONTH) +
                    "&imei=" + StartActivity.ac.imei;

            urlSPA = urlSPA + "&ware_id=" + StartActivity.ac.addWareId;

            if (StartActivity.ac.familyName.length() != 0)
                urlSPA = urlSPA + "&i_id=" + StartActivity.ac.familyId;

            StartActivity.ac.callFromMain = true;
            StartActivity.pr("Чтение услуги: " + StartActivity.dataCatalogSPA.get(myPosition).wareName +
                    ", уровень " + (StartActivity.ac.levelSPA + 1) + ": " + urlSPA);
            new PersonalTimetable(MainActivity.this).execute(urlSPA);
        }

    }

    /**
     * timerHelp, shared through StartActivity, is cancelled and cleared when the screen goes to
     * the background, so it does not keep running while another screen is shown.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (timerHelp != null) {
            timerHelp.cancel();
            timerHelp = null;
        }

    }

    /**
     * Runs on each return to this screen. typeSPA is computed again from numClub, since
     * loadSettings can replace numClub after onCreate tested the build's value. ac is told this
     * screen is current, the member label and the imei value are refreshed, and catalog mode also
     * resets callFromMain and asPressOK and calls helpDialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        StartActivity.ac.typeSPA = (
                StartActivity.numClub.equals("71") ||
                        StartActivity.numClub.equals("72") ||
                        StartActivity.numClub.equals("73")
        );

        if (StartActivity.ac.typeSPA) {
            StartActivity.ac.callFromMain = true;
            StartActivity.ac.asPressOK = false;
        }

        StartActivity.ac.currentNameActivity = "MainActivity";
        StartActivity.pr("MainActivity - onResume");

        if (StartActivity.login) idNum.setText(
                MessageFormat.format("{0}", StartActivity.un)
        );
        else idNum.setText("Гость");

        StartActivity.ac.getImei(MainActivity.this);

        if (StartActivity.ac.typeSPA) {
            StartActivity.ac.helpDialog(MainActivity.this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Menu index resolved by title in the drawer click handler; -1 when no title matched.
     */
    int posMM;

    /**
     * Runs the action of a drawer entry by its index in namesMM, 0 to 12; other values fall
     * through the switch with no effect. Several entries open a screen directly, some first fetch
     * data through a task that opens the screen on success, and entry 12 leaves the app.
     */
    private void replaceFragment(int posMenu) {
        switch (posMenu) {
            // Entry 0 requests the club list with pressClubs true, so ReadClub's result opens
            // ClubsActivity instead of staying here.
            case 0:
                if (!isOnline()) {
                    setContentView(R.layout.nointernet);
                } else {
                    pressClubs = true;
                    StartActivity.pr("MainActivity - Menu - Общий список клубов: "
                                    + StartActivity.urlServer + "api/mobile/clients/?client_id=all&imei=" + StartActivity.ac.imei
                    );
                    new ReadClub(MainActivity.this).execute(
                            StartActivity.urlServer + "api/mobile/clients/?client_id=all&imei=" + StartActivity.ac.imei
                    );
                }
                break;
            case 1:
                // androidVersion below 4 only shows a not-supported toast; otherwise a signed-out
                // user goes to login and a signed-in one to the account screen, as in
                // callAbonActivity.
                if (StartActivity.androidVersion < 4) {
                    Toast toast = Toast.makeText(MainActivity.this,
                            "ВЕРСИЯ АНДРОИД\nНЕ ПОДДЕРЖИВАЕТСЯ!",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                } else {
                    if (!StartActivity.login) {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                    } else {
                        startActivity(new Intent(MainActivity.this, AbonActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                    }
                }
                break;
            case 2:
                startActivity(new Intent(MainActivity.this, CallBack.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                break;
            case 3:
                // Chat needs a login. The token, when present, is appended without its last char
                // under a parameter named after the club number, and ReadChatContacts opens the
                // chat screen only when contacts come back.
                if (!StartActivity.login) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                } else {
                    String urlST = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/chat/contacts/?imei=" + StartActivity.ac.imei;
                    if (StartActivity.token.length() != 0) {
                        char[] tokenChars = new char[token.length() - 1];
                        token.getChars(0, token.length() - 1, tokenChars, 0);
                        urlST = urlST + "&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                    }
                    StartActivity.pr("ReadChatContacts: " + maskToken(urlST));
                    new ReadChatContacts(MainActivity.this).execute(urlST);
                }
                break;
            case 4:
                // The favorites list opens only when selectNumberClub has entries.
                if (StartActivity.ac.selectNumberClub.size() != 0) {
                    startActivity(new Intent(MainActivity.this, SelectActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                } else {
                    StartActivity.ac.showMessage(MainActivity.this,
                            "Список \"Избранное\" пуст!", Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                break;
            case 5:
                // The shop needs a login and a non-empty token; without either the login screen
                // opens. ReadShop opens the shop screen when the reply has a price array.
                if ((!StartActivity.login || StartActivity.token.length() == 0)) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                } else {
                    char[] tokenChars = new char[token.length() - 1];
                    token.getChars(0, token.length() - 1, tokenChars, 0);
                    String url_shop = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/price/?" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                    url_shop = url_shop + "&imei=" + StartActivity.ac.imei;
                    StartActivity.pr("Магазин: " + maskToken(url_shop));
                    new ReadShop(MainActivity.this).execute(url_shop);
                }
                break;
            case 6:
                // Reading actionsStart's length inside a try turns a missing news list into a
                // read-error toast and leaves the switch; an empty list gives the no-news toast
                // instead.
                try {
                    StartActivity.pr("ВСЕГО НОВОСТЕЙ: " + StartActivity.actionsStart.length());
                } catch (Exception e) {
                    StartActivity.ac.showMessage(MainActivity.this,
                            "Ошибка при чтении новостной ленты!",
                            Toast.LENGTH_SHORT,
                            Gravity.CENTER_HORIZONTAL);
                    break;
                }

                if (StartActivity.actionsStart.length() != 0) {
                    startActivity(new Intent(MainActivity.this, ActionsActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                } else {
                    StartActivity.ac.showMessage(MainActivity.this,
                            "Новостей НЕТ!",
                            Toast.LENGTH_SHORT,
                            Gravity.CENTER_HORIZONTAL);
                }
                break;
            case 7:
                // Same version check as entry 1; past it the login screen opens whether or not a
                // user is signed in.
                if (StartActivity.androidVersion < 4) {
                    Toast toast = Toast.makeText(MainActivity.this,
                            "ВЕРСИЯ АНДРОИД\nНЕ ПОДДЕРЖИВАЕТСЯ!",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                }
                break;
            case 8:
                startActivity(new Intent(MainActivity.this, AboutClubActivity.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                break;
            case 9:
                // The start screen's site line holds "Адрес сайта не указан" when there is none.
                if (StartActivity.aboutClubSite.length() != 0) {
                    startActivity(new Intent(getApplicationContext(), SiteActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                } else {
                    Toast.makeText(MainActivity.this, "Предложений нет!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 10:

                // The staff request carries only the club and the imei value; ReadPersonal opens
                // the grouped staff list when the reply has personal_list.
                String urlPers = StartActivity.urlServer + StartActivity.numClub +
                        "/api/mobile/personal" +
                        "?imei=" + StartActivity.ac.imei;

                StartActivity.pr("Персонал: " + urlPers);
                new ReadPersonal(MainActivity.this).execute(urlPers);
                break;
            case 11:
                startActivity(new Intent(MainActivity.this, About.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                break;
            // Leaving the app: a goodbye toast, then the session is reset, with the token emptied,
            // login cleared, the free-place lists masEVTID and masEVTREST emptied, the timetable
            // choice dropped, and firstRun, finishAPP and startScreen set for the next start.
            case 12:
                Toast toast = Toast.makeText(MainActivity.this, "Всего доброго!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                firstRun = true;
                finishAPP = true;
                numLV = 0;
                token = "";
                allLV = false;
                login = false;
                startScreen = true;
                masEVTID.clear();
                masEVTREST.clear();
                choiceTT = -1;
                numTT = "";
                // Settings are saved with commit, which writes synchronously, before finish.
                // choiceTT was just set to -1, so the next start picks the club's default
                // timetable again; the user id and password stay saved.
                SharedPreferences settings = getSharedPreferences("setting", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("save_nclub", StartActivity.numClub);
                editor.putString("save_sclub", nameClub);
                editor.putString("save_aclub", StartActivity.adrClub);
                editor.putString("save_userid", un);
                editor.putString("save_password", pw);
                editor.putInt("save_itemtt", choiceTT);
                editor.commit();

                StartActivity.ac.writeToFile(MainActivity.this);

                finish();

                // StartActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
                // above an existing StartActivity instance, and with a finish extra set to true
                // for it to read.
                Intent intent = new Intent(this, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("finish", true);
                startActivity(intent);

                overridePendingTransition(R.anim.maincombo, R.anim.alphaoff);
                break;
        }
    }

    /**
     * Keeps the menu in globalMenu for later icon changes, then builds six icon drawables from
     * resources, rescaled by resizeBitmapImageFn with argument 80, and stores them on ac for the
     * handlers that swap icons. The pair follows choicebutton: 0 both light, 1 document colored, 2
     * messenger colored, any other value both colored. Catalog mode then replaces both with
     * left_spa and right_spa. The inflated menu must have at least two items, since items 0 and 1
     * are addressed by position.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        globalMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        StartActivity.ac.doc_light_new = new BitmapDrawable(
                getResources(),
                StartActivity.ac.resizeBitmapImageFn(
                        BitmapFactory.decodeResource(getResources(), R.drawable.document_menu_64),
                        80
                )
        );
        StartActivity.ac.doc_color_new = new BitmapDrawable(
                getResources(),
                StartActivity.ac.resizeBitmapImageFn(
                        BitmapFactory.decodeResource(getResources(), R.drawable.document_menu_color_64),
                        80
                )
        );
        StartActivity.ac.mes_light_new = new BitmapDrawable(
                getResources(),
                StartActivity.ac.resizeBitmapImageFn(
                        BitmapFactory.decodeResource(getResources(), R.drawable.messenger_menu_64),
                        80
                )
        );
        StartActivity.ac.mes_color_new = new BitmapDrawable(
                getResources(),
                StartActivity.ac.resizeBitmapImageFn(
                        BitmapFactory.decodeResource(getResources(), R.drawable.messenger_menu_color_64),
                        80
                )
        );
        StartActivity.ac.left_spa = new BitmapDrawable(
                getResources(),
                StartActivity.ac.resizeBitmapImageFn(
                        BitmapFactory.decodeResource(getResources(), R.drawable.left_spa_64),
                        80
                )
        );
        StartActivity.ac.right_spa = new BitmapDrawable(
                getResources(),
                StartActivity.ac.resizeBitmapImageFn(
                        BitmapFactory.decodeResource(getResources(), R.drawable.right_spa_64),
                        80
                )
        );

        switch (StartActivity.choicebutton) {
            case 0:
                globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
                globalMenu.getItem(1).setIcon(StartActivity.ac.mes_light_new);
                break;
            case 1:
                globalMenu.getItem(0).setIcon(StartActivity.ac.doc_color_new);
                globalMenu.getItem(1).setIcon(StartActivity.ac.mes_light_new);
                break;
            case 2:
                globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
                globalMenu.getItem(1).setIcon(StartActivity.ac.mes_color_new);
                break;
            default:
                globalMenu.getItem(0).setIcon(StartActivity.ac.doc_color_new);
                globalMenu.getItem(1).setIcon(StartActivity.ac.mes_color_new);
                break;
        }

        if (StartActivity.ac.typeSPA) {
            globalMenu.getItem(0).setIcon(StartActivity.ac.left_spa);
            globalMenu.getItem(1).setIcon(StartActivity.ac.right_spa);
        }

        return true;
    }

    /**
     * syncState after the activity's state is restored lines up the drawer indicator with whether
     * the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    /**
     * The drawer toggle handles the home item first. Both buttons then check the network. In
     * catalog mode button1 flips to the next of the four grids and button2 cycles the selection
     * state; in timetable mode, when rows are loaded and busy is false, they open the program list
     * and the staff list built from data_week.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.button1:
                if (!isOnline()) {
                    setContentView(R.layout.nointernet);
                } else {
                    if (StartActivity.ac.typeSPA) {
                        StartActivity.ac.flipper.setInAnimation(StartActivity.ac.flipLeftIn);
                        StartActivity.ac.flipper.setOutAnimation(StartActivity.ac.flipLeftOut);
                        StartActivity.ac.flipper.showNext();
                        // numPage follows the flipper through four children: 3 steps to 4, which
                        // wraps to 0, as the flipper returns to its first child.
                        if (++StartActivity.ac.numPage == 4) StartActivity.ac.numPage = 0;
                        StartActivity.ac.setAdaptersToFirst();
                    } else {
                        if (!emptyList) {
                            if (!busy) {
                                // toastB1 rebuilds items_EvtName from data_week, so the count
                                // checked next is the week's number of distinct program names.
                                toastB1();
                                if (StartActivity.items_EvtName.size() > 0) {
                                    Intent intent = new Intent(getApplicationContext(), ProgrammsActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                } else {
                                    StartActivity.ac.showMessage(getApplicationContext(),
                                            "НЕТ СПИСКА ПРОГРАММ!", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Нет данных!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            case R.id.button2:
                if (!isOnline()) {
                    setContentView(R.layout.nointernet);
                } else {
                    if (StartActivity.ac.typeSPA) {

                        // button2 cycles three states. With modeSPA on, it is turned off. With it
                        // off, a set familyName is cleared; with none set, modeSPA is turned on so
                        // the grid lists entries to choose from. A choice made in
                        // doItemClickGridView then sets familyName and turns modeSPA off. Each
                        // press reloads from level zero.
                        if (StartActivity.ac.modeSPA) {
                            StartActivity.ac.modeSPA = !StartActivity.ac.modeSPA;
                        } else {
                            if (StartActivity.ac.familyName.length() != 0)
                                StartActivity.ac.familyName = "";
                            else StartActivity.ac.modeSPA = !StartActivity.ac.modeSPA;
                        }
                        StartActivity.ac.goLevelZero(getApplicationContext());

                    } else {

                        if (!emptyList) {
                            if (!busy) {
                                // toastB2 rebuilds items_IName and items_IId from data_week before
                                // the staff count is checked.
                                toastB2();
                                if (StartActivity.items_IName.size() > 0) {
                                    Intent intent = new Intent(getApplicationContext(), MastersActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                } else {
                                    StartActivity.ac.showMessage(getApplicationContext(),
                                            "НЕТ СПИСКА СОТРУДНИКОВ!", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Нет данных!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the calendar to the current week and day. Catalog mode acts only while putHome is
     * false and sets it, then rebuilds the three day-number rows, marks today and reloads the
     * catalog. Timetable mode needs loaded timetables; it rebuilds the rows, but reloads only when
     * busy is false, the home button is enabled and the device is online. Each mode shows a
     * current-day notice when it reloads.
     */
    public void onClickHomeCal(View view) {
        if (StartActivity.ac.typeSPA) {

            if (!StartActivity.putHome) {

                StartActivity.putHome = true;

                // curDOW runs from 1 for Monday to 7 for Sunday, so adding 1 - curDOW days reaches
                // this week's Monday: on a Thursday (4) calendarCal goes back 3 days.
                curDOW = getDOW();

                calendarCal = Calendar.getInstance();
                today = calendarCal.getTime();

                calendarCal.add(Calendar.DAY_OF_WEEK, 1 - curDOW);
                dateMonday = calendarCal.getTime();
                dateMondayCal = calendarCal.getTime();

                tvNum2[0].setText(getNumDayWeek(dateMondayCal));
                for (int i = 1; i < 7; i++) {
                    calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                    tvNum2[i].setText(getNumDayWeek(calendarCal.getTime()));
                }
                // After six one-day steps calendarCal is on Sunday, which becomes dateSundayCal.
                dateSundayCal = calendarCal.getTime();

                // The previous-week row starts 7 days before Monday; after filling it, calendarCal
                // sits on this Monday again, and 7 more days reach next Monday for tvNum3.
                calendarCal.setTime(dateMondayCal);
                calendarCal.add(Calendar.DAY_OF_WEEK, -7);
                for (int i = 0; i < 7; i++) {
                    tvNum1[i].setText(getNumDayWeek(calendarCal.getTime()));
                    calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                }

                calendarCal.add(Calendar.DAY_OF_WEEK, 7);
                for (int i = 0; i < 7; i++) {
                    tvNum3[i].setText(getNumDayWeek(calendarCal.getTime()));
                    calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                }

                shift = 0;

                setAllGrayCal(getApplicationContext());

                // Today's cell gets the medium font; curDOW 1 to 5 (Monday to Friday) uses
                // cur_day, and 6 or 7 uses red.
                tvNum2[curDOW - 1].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
                tvdow2[curDOW - 1].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
                if (curDOW < 6) {
                    tvNum2[curDOW - 1].setTextColor(getResources().getColor(R.color.cur_day));
                    tvdow2[curDOW - 1].setTextColor(getResources().getColor(R.color.cur_day));
                } else {
                    tvNum2[curDOW - 1].setTextColor(Color.RED);
                    tvdow2[curDOW - 1].setTextColor(Color.RED);
                }

                // calendar is replaced with a fresh instance on today for the header; dateMonday
                // was already set above from calendarCal.
                calendar = Calendar.getInstance();
                tvCDate.setText(StartActivity.ac.getFullData(calendar));

                if (StartActivity.ac.familyName.length() != 0)
                    StartActivity.ac.modeSPA = true;

                StartActivity.ac.goLevelZero(getApplicationContext());

                StartActivity.ac.showMessage(getApplicationContext(),
                        "Текущий день", Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        } else {

            // With timetables present, the week rows are rebuilt even when the reload below is
            // skipped.
            if (StartActivity.masTTID.size() != 0) {

                calendarCal = Calendar.getInstance();
                todayCal = calendarCal.getTime();

                calendarCal.add(Calendar.DAY_OF_WEEK, 1 - getDOW());
                dateMondayCal = calendarCal.getTime();

                tvNum2[0].setText(getNumDayWeek(dateMondayCal));
                for (int i = 1; i < 7; i++) {
                    calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                    tvNum2[i].setText(getNumDayWeek(calendarCal.getTime()));
                }
                dateSundayCal = calendarCal.getTime();

                calendarCal.setTime(dateMondayCal);
                calendarCal.add(Calendar.DAY_OF_WEEK, -7);
                for (int i = 0; i < 7; i++) {
                    tvNum1[i].setText(getNumDayWeek(calendarCal.getTime()));
                    calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                }

                calendarCal.add(Calendar.DAY_OF_WEEK, 7);
                for (int i = 0; i < 7; i++) {
                    tvNum3[i].setText(getNumDayWeek(calendarCal.getTime()));
                    calendarCal.add(Calendar.DAY_OF_WEEK, 1);
                }

                shift = 0;

                // The reload is skipped while busy or while the home button is disabled, which it
                // is during a swipe or a running load.
                if (!busy)
                {
                    if (ivHomeCal.isEnabled()) {
                        if (isOnline()) {
                            lv.setSelection(0);
                            busy = true;
                            numLV = 0;
                            data.clear();
                            data_week.clear();
                            allLV = false;

                            // loadCalendar resets dateMonday, urlRead, day_of_week and curDOW to
                            // the current week and day before the URL is built, and allLV false
                            // makes UpdateTask keep only today's rows in data.
                            loadCalendar();
                            buttonsOff();
                            setAllGrayCal(getApplicationContext());
                            if (curDOW != 0) {
                                tvNum2[day_of_week - 1].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
                                tvdow2[day_of_week - 1].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
                                if (day_of_week < 6) {
                                    tvNum2[day_of_week - 1].setTextColor(getResources().getColor(R.color.cur_day));
                                    tvdow2[day_of_week - 1].setTextColor(getResources().getColor(R.color.cur_day));
                                } else {
                                    tvNum2[day_of_week - 1].setTextColor(Color.RED);
                                    tvdow2[day_of_week - 1].setTextColor(Color.RED);
                                }
                            }

                            // The name filters and the icon state are reset, as on a week change.
                            selected_EvtName.clear();
                            selected_IName.clear();
                            rezult_EvtName.clear();
                            rezult_IName.clear();
                            choicebutton = 0;
                            globalMenu.getItem(0).setIcon(StartActivity.ac.doc_light_new);
                            globalMenu.getItem(1).setIcon(StartActivity.ac.mes_light_new);

                            // putHome makes UpdateTask (signed out) or TaskReg (signed in) run
                            // loadCalendar again once the rows arrive, and then clear the flag.
                            putHome = true;

                            adapter.notifyDataSetChanged();

                            StartActivity.pr("Текущий день - список занятий: " + urlRead +
                                            urlTT + StartActivity.numTT +
                                            "&imei=" + StartActivity.ac.imei
                            );
                            new UpdateTask(getApplicationContext()).execute(urlRead +
                                    urlTT + StartActivity.numTT +
                                    "&imei=" + StartActivity.ac.imei
                            );

                            // Signed-out users also get the pager back on page 1; StartActivity.vp
                            // is the same pager set up in onCreate.
                            if (!login) StartActivity.vp.setCurrentItem(1);
                            fragmentPagerAdapterCal.notifyDataSetChanged();

                            StartActivity.ac.showMessage(getApplicationContext(),
                                    "Текущий день", Toast.LENGTH_SHORT, Gravity.CENTER);

                        } else {
                            setContentView(R.layout.nointernet);
                        }
                    }
                }

                // Returning home turns the favorites filter off, whether or not a reload ran.
                StartActivity.ac.selectOn = false;
                ivStar.setImageResource(R.drawable.heart_red_128);

            } else {
                StartActivity.ac.showMessage(getApplicationContext(),
                        "Нет данных!", Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    }

    /**
     * Handles a tap on one of the seven day cells of the center row, matched by view id against
     * tvNum2 and tvdow2. Catalog mode selects that day, marks it and reloads the catalog.
     * Timetable mode ignores taps while busy; tapping the selected day switches to the whole week
     * through showAllWeek, and tapping another day shows only that day's rows from the loaded
     * week.
     */
    public void onClickDate(View view) {
        if (StartActivity.ac.typeSPA) {

            for (int i = 0; i < 7; i++) {

                if (view.getId() == tvNum2[i].getId() || view.getId() == tvdow2[i].getId()) {

                    // Column i is day i + 1, so today becomes Monday plus i days: column 2 is
                    // Wednesday.
                    curDOW = i + 1;

                    calendar.setTime(dateMonday);
                    calendar.add(Calendar.DAY_OF_WEEK, i);
                    today = calendar.getTime();
                    tvCDate.setText(StartActivity.ac.getFullData(calendar));

                    setAllGrayCal(getApplicationContext());

                    tvNum2[i].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
                    tvdow2[i].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);

                    // Columns 0 to 4 are weekdays, marked in cur_day; columns 5 and 6 are the
                    // weekend, marked red.
                    if (i < 5) {
                        tvNum2[i].setTextColor(getResources().getColor(R.color.cur_day));
                        tvdow2[i].setTextColor(getResources().getColor(R.color.cur_day));
                    } else {
                        tvNum2[i].setTextColor(Color.RED);
                        tvdow2[i].setTextColor(Color.RED);
                    }

                    if (StartActivity.ac.familyName.length() != 0)
                        StartActivity.ac.modeSPA = true;

                    StartActivity.ac.goLevelZero(getApplicationContext());

                    return;

                }

            }

        } else {

            for (int i = 0; i < 7; i++) {
                if (
                        (
                                (view.getId() == tvNum2[i].getId()) || (view.getId() == tvdow2[i].getId())
                        ) &&
                                (!busy)
                ) {
                    // A second tap on the selected day toggles to the whole week. Example: with
                    // curDOW 3, tapping column 2 gives curDOW 0, while tapping column 4 gives
                    // curDOW 5.
                    curDOW = (curDOW == (i + 1)) ? 0 : (i + 1);
                    if (curDOW != 0) {
                        if (emptyList) {
                            Toast.makeText(getApplicationContext(), "Нет данных!", Toast.LENGTH_SHORT).show();
                        } else {
                            allLV = false;
                            // The day's rows come from the already loaded friends array with no
                            // new timetable request; only signed-in users trigger a request, for
                            // free places.
                            calendar.setTime(dateMonday);
                            calendar.add(Calendar.DAY_OF_WEEK, i);
                            today = calendar.getTime();
                            tvCDate.setText(StartActivity.ac.getFullData(calendar));

                            if (!login) buttonsOff();
                            setAllGrayCal(getApplicationContext());
                            loadWeekDay(getApplicationContext(), (i + 1));
                            // As with the heart button, the free-place request covers the whole
                            // week from dateMonday and ends in TaskReg.
                            if (login) {
                                if (StartActivity.dataTMP.size() != 0) {
                                    lv.setSelection(0);
                                    char[] tokenChars = new char[token.length() - 1];
                                    token.getChars(0, token.length() - 1, tokenChars, 0);
                                    String url_free = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                                    url_free = url_free + "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" + (StartActivity.dateMonday.getMonth() + 1) + "-" + StartActivity.dateMonday.getDate()
                                            + "&imei=" + StartActivity.ac.imei;
                                    StartActivity.pr("onTouch - выбор дня недели - свободные места: "
                                                    + maskToken(url_free) + StartActivity.urlTT + StartActivity.numTT);
                                    new TaskFree(this).execute(url_free + StartActivity.urlTT + StartActivity.numTT);
                                }
                            }
                            tvNum2[i].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
                            tvdow2[i].setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
                            if (i < 5) {
                                tvNum2[i].setTextColor(getResources().getColor(R.color.cur_day));
                                tvdow2[i].setTextColor(getResources().getColor(R.color.cur_day));
                            } else {
                                tvNum2[i].setTextColor(Color.RED);
                                tvdow2[i].setTextColor(Color.RED);
                            }
                        }
                    } else {
                        // Leaving a day clears its medium font; showAllWeek then reloads every
                        // day's rows and either recolors the week or starts the free-place pass.
                        tvNum2[i].setTypeface(null, Typeface.NORMAL);
                        tvdow2[i].setTypeface(null, Typeface.NORMAL);
                        showAllWeek();
                    }

                    if (!login) adapter.notifyDataSetChanged();

                    break;
                }
            }
            // The list is refreshed after the loop whether or not any cell matched the tapped
            // view.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the account screen for a signed-in user and the login screen otherwise; UpdateTask
     * calls it when openAccount is set.
     */
    public void callAbonActivity() {
        if (!StartActivity.login) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
        } else {
            startActivity(new Intent(MainActivity.this, AbonActivity.class));
            overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
        }
    }

    /**
     * Reports whether an active network is connected. When not, it also shows a check-internet
     * toast, so callers show the warning just by calling it.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            StartActivity.ac.showMessage(getApplicationContext(),
                    "ПРОВЕРЬТЕ ИНТЕРНЕТ!", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            return false;
        }
        return true;
    }

    /**
     * Restores the saved club and user from the "setting" preferences, falling back to the build's
     * club number and to "Sports Club", and rebuilds url, the weekly timetable address that
     * loadCalendar completes with Monday's date. choiceTT falls back to -1, which makes TaskTT
     * choose the club's default timetable.
     */
    public static void loadSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences("setting", 0);
        numClub = settings.getString("save_nclub", "");
        if (numClub.equals("")) numClub = context.getString(R.string.num_club);
        nameClub = context.getSharedPreferences("setting", 0).getString("save_sclub", "");
        if (nameClub.length() == 0) nameClub = "Sports Club";
        adrClub = context.getSharedPreferences("setting", 0).getString("save_aclub", "");
        url = StartActivity.urlServer + "api/mobile/timetable/?client_id=" + numClub + "&type_tt=week&date_tt=";
        un = context.getSharedPreferences("setting", 0).getString("save_userid", "");
        pw = context.getSharedPreferences("setting", 0).getString("save_password", "");
        choiceTT = context.getSharedPreferences("setting", 0).getInt("save_itemtt", -1);
    }

    /**
     * barTitle may be null before startLoad binds it. The exception is only printed.
     */
    public static void buttonsOn() {
        try {
            barTitle.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the title so the timetable chooser cannot be opened during a load; as in buttonsOn,
     * any exception is only printed.
     */
    public static void buttonsOff() {
        try {
            barTitle.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the tapped class to the device calendar when read and write calendar permissions are
     * both granted. The row at choicePosition gives the weekday, start time, duration and class
     * name; the day is dateMonday plus that weekday's offset, pickDate turns the start into UTC
     * millis, and the event is inserted with two reminders.
     */
    public static void writeCalendar(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {

            String dayName = data.get(choicePosition).strWeekDay;
            calendar.setTime(dateMonday);
            // strWeekDay holds the Russian short weekday name. Its offset from dateMonday gives the
            // event day, and an unknown name counts as Monday.
            switch (dayName) {
                case "Вт":
                    calendar.add(Calendar.DAY_OF_WEEK, 1);
                    break;
                case "Ср":
                    calendar.add(Calendar.DAY_OF_WEEK, 2);
                    break;
                case "Чт":
                    calendar.add(Calendar.DAY_OF_WEEK, 3);
                    break;
                case "Пт":
                    calendar.add(Calendar.DAY_OF_WEEK, 4);
                    break;
                case "Сб":
                    calendar.add(Calendar.DAY_OF_WEEK, 5);
                    break;
                case "Вс":
                    calendar.add(Calendar.DAY_OF_WEEK, 6);
                    break;
                case "Пн":
                default:
                    break;
            }
            Date eventDay = calendar.getTime();

            // strTime is "HH:mm" as built with zero padding in the loaders, so chars 0-1 are the
            // hour and 3-4 the minute: "09:05" gives 9 and 5.
            String eventTime = data.get(choicePosition).strTime;
            String sHour = eventTime.substring(0, 2);
            String sMinute = eventTime.substring(3, 5);
            long startMillis = pickDate(eventDay.getYear() + 1900, eventDay.getMonth() + 1, eventDay.getDate(),
                    Integer.valueOf(sHour), Integer.valueOf(sMinute));

            // The event goes into the calendar whose id is 1; title and location are the current
            // club's name and address from the sorted club lists at chClubSort, and the
            // description is the class name.
            ContentValues values = new ContentValues();
            values.put("calendar_id", 1);
            values.put("title", clubs.get(chClubSort));
            values.put("description", data.get(choicePosition).strEvtName);
            values.put("eventLocation", clubsAdrSort.get(chClubSort));
            values.put("dtstart", startMillis);
            // The end time takes the number before "м" in the duration text. "45м" gives 45
            // minutes = 2,700,000 ms after the start.
            values.put("dtend", startMillis + Integer.valueOf(data.get(choicePosition).strDuration.split("м")[0]) * 60000);
            // The timezone is UTC to match pickDate, which already shifts the local wall time to
            // UTC.
            values.put("hasAlarm", 1);
            values.put("eventTimezone", "UTC");
            Uri uri = Uri.parse("content://com.android.calendar/events");
            // The new event's id is the last path segment of the URI the insert returns; both
            // reminders refer to it.
            lastEventID = Long.parseLong(activity.getContentResolver().insert(uri, values).getLastPathSegment());

            // Two reminders are attached, 120 and 30 minutes before the start, each with method 1,
            // the alert method of the calendar provider.
            ContentValues reminder120 = new ContentValues();
            reminder120.put("minutes", 120);
            reminder120.put("event_id", lastEventID);
            reminder120.put("method", 1);
            activity.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminder120);

            ContentValues reminder30 = new ContentValues();
            reminder30.put("minutes", 30);
            reminder30.put("event_id", lastEventID);
            reminder30.put("method", 1);
            activity.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminder30);
        } else {
            // Without both permissions a toast is shown and both are requested under
            // MY_PERMISSIONS_REQUEST_CALENDAR; nothing is written on this call.
            Toast.makeText(activity, "Нет доступа к календарю", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"},
                    MY_PERMISSIONS_REQUEST_CALENDAR);
        }
    }

    // Local date and time to UTC milliseconds, shifted by the device's zone offset
    public static long pickDate(int year, int month, int day, int hour, int minute) {
        // ZONE_OFFSET is in milliseconds and integer division brings it to whole hours, so in a +3
        // h zone 18:30 becomes 15:30 UTC; DST_OFFSET is not applied, and any part of an hour is
        // dropped. Date.UTC takes the year minus 1900 and a month counted from 0, hence the two
        // subtractions.
        return Date.UTC(year - 1900, month - 1, day,
                hour - Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 3600000, minute, 0);
    }

    /**
     * In catalog mode, Back returns to level zero instead of leaving when levelSPA is not 0 or a
     * familyName is set, unless levelSPA is negative while modeSPA is on; with a familyName it
     * reopens the selection list. Leaving resets the session flags and lists, saves the club and
     * user with apply, which writes asynchronously, sets the start screen title and finishes with
     * a right slide.
     */
    @Override
    public void onBackPressed() {
        if (StartActivity.ac.typeSPA
                && (StartActivity.ac.levelSPA != 0 || StartActivity.ac.familyName.length() != 0)
                && (StartActivity.ac.levelSPA >= 0 || !StartActivity.ac.modeSPA)) {

            if (StartActivity.ac.familyName.length() != 0)
                StartActivity.ac.modeSPA = true;

            StartActivity.ac.goLevelZero(getApplicationContext());

        } else {

            StartActivity.ac.modeSPA = false;
            choicebutton = 0;
            numLV = 0;
            allLV = false;
            startScreen = true;
            masEVTID.clear();
            masEVTREST.clear();
            SharedPreferences settings = getSharedPreferences("setting", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("save_nclub", StartActivity.numClub);
            editor.putString("save_sclub", nameClub);
            editor.putString("save_aclub", StartActivity.adrClub);
            editor.putString("save_userid", un);
            editor.putString("save_password", pw);
            editor.putInt("save_itemtt", choiceTT);
            editor.apply();

            // nameClub can have been replaced by ReadClub, so the start screen title is updated
            // before this screen finishes.
            StartActivity.ac.tvTitleStart.setText(nameClub);
            StartActivity.ac.writeToFile(getApplicationContext());

            finish();
            overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
        }
    }

    /**
     * Builds items_EvtName as the sorted distinct pr_name values of data_week, for the program
     * list. It also raises numLV_itog to numLV when numLV is larger.
     */
    void toastB1() {

        if (numLV > numLV_itog) {
            numLV_itog = numLV;
        }

        if (data_week.size() != 0) {
            StartActivity.items_EvtName.clear();
            int index = 0;
            boolean bb;
            // The loop runs to size inclusive: step 0 seeds the list with row 0, and step n tests
            // row n - 1 against the index + 1 names gathered so far. Example: pr_names [Yoga, Box,
            // Yoga] give [Yoga, Box], sorted to [Box, Yoga].
            for (int i2 = 0; i2 <= data_week.size(); i2++) {
                bb = false;
                if (i2 != 0) {
                    for (int i3 = 0; i3 < index + 1; i3++) {
                        if (StartActivity.items_EvtName.get(i3).compareTo(data_week.get(i2 - 1).strPrName) == 0)
                            bb = true;
                    }
                    if (!bb) {
                        StartActivity.items_EvtName.add(index + 1, data_week.get(i2 - 1).strPrName);
                        index++;
                    }
                } else {
                    StartActivity.items_EvtName.add(index, data_week.get(0).strPrName);
                }
            }
            Collections.sort(StartActivity.items_EvtName);
        }
    }

    /**
     * Builds items_IName as the sorted distinct i_name values of data_week, and items_IId as the
     * matching staff ids, for the staff list.
     */
    void toastB2() {

        if (data_week.size() != 0) {

            StartActivity.items_IName.clear();
            int index = 0;
            boolean bb;

            for (int i2 = 0; i2 < data_week.size(); i2++) {

                // Names shorter than 5 chars, including the empty name that replaces "null", are
                // left out of the staff list.
                if (data_week.get(i2).strIName.length() >= 5) {

                    if (index == 0) {
                        StartActivity.items_IName.add(index, data_week.get(i2).strIName);
                        index++;
                    } else {
                        bb = false;
                        for (int i3 = 0; i3 < index; i3++) {
                            if (StartActivity.items_IName.get(i3).compareTo(data_week.get(i2).strIName) == 0)
                                bb = true;
                        }
                        if (!bb && data_week.get(i2).strIName.length() != 0) {
                            StartActivity.items_IName.add(index, data_week.get(i2).strIName);
                            index++;
                        }
                    }

                }

            }

            Collections.sort(StartActivity.items_IName);

            // items_IId gets, for each sorted name, the strId of the first week row with that
            // name, so it lines up by position with items_IName.
            StartActivity.items_IId.clear();
            int k;
            for (int i2 = 0; i2 < StartActivity.items_IName.size(); i2++) {
                k = -1;
                for (int i = 0; i < data_week.size(); i++) {
                    if (StartActivity.items_IName.get(i2).equals(data_week.get(i).strIName)) {
                        k = i;
                        break;
                    }
                }
                StartActivity.items_IId.add(i2, data_week.get(k).strId);
            }

        }

    }

    /**
     * Creates fresh data and data_week lists, binds the shared views, gives the schedule list lv a
     * new MyListAdapter over data with this activity as click listener, and loads saved settings.
     * Views are looked up in the current content layout, so it runs after setContentView.
     */
    public void startLoad() {
        StartActivity.data = new ArrayList<>();
        StartActivity.data_week = new ArrayList<>();

        mainPB=(ProgressBar)findViewById(R.id.pbMain);
        mainPB.setVisibility(View.VISIBLE);

        info = (TextView) findViewById(R.id.info);
        info.setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);
        idNum = (TextView) findViewById(R.id.idNum);
        idNum.setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);

        barTitle = (TextView) findViewById(R.id.mainBarTitle);
        // The header date view is chosen by typeSPA, so typeSPA must be set before startLoad runs.
        tvCDate = (TextView) findViewById(StartActivity.ac.typeSPA ? R.id.curdaySPA : R.id.curday);
        tvCDate.setTypeface(StartActivity.typefaceMedium, Typeface.NORMAL);

        // The adapter holds this data list, which is why the loaders refill data in place rather
        // than assigning a new list.
        adapter = new MyListAdapter(this, R.layout.listview_item_row, StartActivity.data);
        lv = (ListView) findViewById(R.id.listView1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        ColorDrawable sage = new ColorDrawable(Color.WHITE) ;
        lv.setDivider(sage);
        lv.setDividerHeight(10);

        main1 = (LinearLayout) findViewById(R.id.main1);
        main2 = (LinearLayout) findViewById(R.id.main2);
        main3 = (LinearLayout) findViewById(R.id.main3);

        loadSettings(getApplicationContext());
    }

    /**
     * Maps Calendar's weekday, where Sunday is 1, to 1 for Monday through 7 for Sunday: a Sunday
     * gives 7, a Monday 1.
     */
    static int getDOW() {
        int dow = 0;
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_WEEK);
        if (Calendar.MONDAY == currentDay) dow = 1;
        else if (Calendar.TUESDAY == currentDay) dow = 2;
        else if (Calendar.WEDNESDAY == currentDay) dow = 3;
        else if (Calendar.THURSDAY == currentDay) dow = 4;
        else if (Calendar.FRIDAY == currentDay) dow = 5;
        else if (Calendar.SATURDAY == currentDay) dow = 6;
        else if (Calendar.SUNDAY == currentDay) dow = 7;
        return dow;
    }

    /**
     * Resets the shared dates to the current week: the header shows today, dateMonday and urlRead
     * get this week's Monday, dateSunday its Sunday, and day_of_week and curDOW today's weekday.
     * It needs tvCDate bound and url built, so it follows startLoad.
     */
    public static void loadCalendar() {
        calendar = Calendar.getInstance();
        today = calendar.getTime();
        tvCDate.setText(StartActivity.ac.getFullData(calendar));

        // Adding 1 - getDOW() days reaches Monday: on a Wednesday (3) calendar moves 2 days back,
        // on a Sunday (7) 6 days back.
        calendar.add(Calendar.DAY_OF_WEEK, 1 - getDOW());
        month = calendar.get(Calendar.MONTH);
        month++;

        urlRead = url + calendar.get(Calendar.YEAR) + "-" + month + "-" + calendar.get(Calendar.DAY_OF_MONTH);

        // The loop walks six days forward, leaving both calendar and today on Sunday.
        today = calendar.getTime();
        dateMonday = calendar.getTime();
        for (int i = 1; i < 7; i++) {
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            today = calendar.getTime();
        }

        dateSunday = calendar.getTime();

        day_of_week = getDOW();
        curDOW = day_of_week;

    }

    /**
     * Formats today with the SimpleDateFormat pattern stored in nameMonths at today's 0-based
     * month index.
     */
    public static String getM() {
        Integer nMonth = today.getMonth();
        SimpleDateFormat monthDayFormat = new SimpleDateFormat(nameMonths[nMonth]);
        return monthDayFormat.format(today);
    }

    /**
     * Two-digit day of month: the 5th gives "05".
     */
    public static String getNumDayWeek(Date _today) {
        SimpleDateFormat dayWeekFormat = new SimpleDateFormat("dd");
        return dayWeekFormat.format(_today);
    }

    /**
     * Resets each cell of the center row to the default typeface and the silver color, before one
     * cell is marked.
     */
    public static void setAllGrayCal(Context _context) {

        for (int i = 0; i < 7; i++) {
            tvNum2[i].setTypeface(null, Typeface.NORMAL);
            tvdow2[i].setTypeface(null, Typeface.NORMAL);

            tvNum2[i].setTextColor(_context.getResources().getColor(R.color.fbutton_color_silver));
            tvdow2[i].setTextColor(_context.getResources().getColor(R.color.fbutton_color_silver));
        }

    }

    /**
     * Colors Monday to Friday with cur_day and Saturday and Sunday red, for when the whole week is
     * shown; typefaces are left as they are.
     */
    public static void setAllColor(Context _context) {
        for (int i = 0; i < 5; i++) {
            tvNum2[i].setTextColor(_context.getResources().getColor(R.color.cur_day));
            tvdow2[i].setTextColor(_context.getResources().getColor(R.color.cur_day));
        }

        tvNum2[5].setTextColor(Color.RED);
        tvNum2[6].setTextColor(Color.RED);
        tvdow2[5].setTextColor(Color.RED);
        tvdow2[6].setTextColor(Color.RED);
    }

    /**
     * Rebuilds data from the loaded friends array without a request. With allLV true every row
     * passes the day test; otherwise only rows whose evt_wday equals myDOW pass. Rows then pass
     * the name filters rezult_EvtName and rezult_IName, where an empty filter lets every row
     * through. numLV_itog counts rows past the day test, numLV those kept. A row that fails to
     * parse sets emptyList and ends the scan.
     */
    public static void loadWeekDay(Context myContext, int myDOW) {
        numLV = 0;
        numLV_itog = 0;

        StartActivity.dataTMP.clear();

        try {
            if (rezult_EvtName.size() != 0) {
                for (int i = 0; i < rezult_EvtName.size(); i++) {
                    StartActivity.pr("Rezult Event Name (" + i + "): " + rezult_EvtName.get(i));
                }
            }
            if (rezult_IName.size() != 0) {
                for (int i = 0; i < rezult_IName.size(); i++) {
                    StartActivity.pr("Rezult Instruction Name (" + i + "): " + rezult_IName.get(i));
                }
            }
            for (int i = 0; i < friends.length(); i++) {
                friend = friends.getJSONObject(i);
                // evt_wday runs 1 for Monday to 7 for Sunday, as the dayOW index below shows;
                // myDOW 3 keeps Wednesday rows.
                if (allLV || myDOW == Integer.parseInt(friend.getString("evt_wday"))) {
                    numLV_itog++;
                    int evt_hour, evt_minute, evt_dur;
                    String evt_id, evt_name, pr_name, i_id, i_name, evt_wday, evt_room, evt_free, evt_fpay, evt_fnew, evt_freg;
                    try {
                        evt_hour = Integer.parseInt(friend.getString("evt_hour"));
                        evt_minute = Integer.parseInt(friend.getString("evt_minute"));
                        evt_id = friend.getString("evt_id");
                        evt_name = friend.getString("evt_name");
                        pr_name = friend.getString("pr_name");
                        i_id = friend.getString("i_id");
                        i_name = friend.getString("i_name");
                        evt_dur = Integer.parseInt(friend.getString("evt_duration"));
                        evt_wday = friend.getString("evt_wday");
                        evt_room = friend.getString("r_name");
                        evt_free = friend.getString("evt_free");
                        evt_fpay = friend.getString("evt_fpay");
                        evt_fnew = friend.getString("evt_fnew");
                        evt_freg = friend.getString("evt_freg");
                    } catch (NumberFormatException | JSONException e) {
                        // A missing field or unparsable number marks the list empty and stops the
                        // scan; rows already kept stay in dataTMP and are still shown.
                        emptyList = true;
                        break;
                    }

                    // When evt_color is empty, bItem keeps the color of the last row that had one,
                    // since bItem is a shared field.
                    JSONObject evt_colObject = friend.getJSONObject("evt_color");
                    if (evt_colObject.length() != 0) {
                        String evt_r = evt_colObject.getString("r");
                        String evt_g = evt_colObject.getString("g");
                        String evt_b = evt_colObject.getString("b");
                        bItem = Color.rgb(Integer.parseInt(evt_r), Integer.parseInt(evt_g), Integer.parseInt(evt_b));
                    }

                    // With favorites on (selectOn), event filters match evt_name; otherwise they
                    // match the program name pr_name.
                    boolean EvtNameOn = false;
                    if (rezult_EvtName.size() != 0) {
                        for (int i1 = 0; i1 < rezult_EvtName.size(); i1++) {
                            String eName = StartActivity.ac.selectOn ? evt_name : pr_name;
                            if (rezult_EvtName.get(i1).equals(eName)) {
                                EvtNameOn = true;
                                break;
                            }
                        }
                    } else {
                        EvtNameOn = true;
                    }

                    // The staff filter matches i_name exactly; a row must pass both filters to be
                    // kept.
                    boolean IDsOn = false;
                    if (rezult_IName.size() != 0) {
                        for (int i2 = 0; i2 < rezult_IName.size(); i2++) {
                            if (rezult_IName.get(i2).equals(i_name)) {
                                IDsOn = true;
                                break;
                            }
                        }
                    } else {
                        IDsOn = true;
                    }

                    if (IDsOn) {
                        if (EvtNameOn) {
                            if (i_name.equals("null")) i_name = "";
                            // Hour and minute get zero padding, so 9 and 5 become "09:05", the
                            // form writeCalendar parses.
                            String evt_time = (evt_hour < 10 ? "0" : "") + evt_hour + ":" + (evt_minute < 10 ? "0" : "") + evt_minute;
                            dataTMP.add(
                                    numLV++,
                                    new MyList(
                                            "" + friend.getInt("evt_day"),
                                            "" + friend.getInt("evt_month"),
                                            "" + friend.getInt("evt_year"),
                                            "", evt_id, evt_name, i_name, i_id,
                                            dayOW[Integer.parseInt(evt_wday) - 1], evt_time,
                                            evt_dur + "м", "", evt_room, evt_free, evt_fpay,
                                            evt_fnew, evt_freg, bItem, "", "", pr_name)
                            );
                        }
                    }
                }
            }

            // data is refilled in place because the list adapter was built on this very list.
            data.clear();
            data.addAll(0, dataTMP);


            // An empty result gives a list-empty notice and a log line.
            if (numLV == 0) {
                StartActivity.ac.showMessage(myContext, "Список пуст", Toast.LENGTH_SHORT, Gravity.CENTER);
                StartActivity.pr("MainActivity - loadWeekDay: Список пуст");
            }
            // info shows kept rows and loaded rows as two three-digit numbers: 7 of 42 reads "007
            // из 042".
            if (!emptyList) info.setText(digitToString(data.size(), 3) + " из " + digitToString(friends.length(), 3));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last n decimal digits of a, zero-padded: digitToString(7, 3) gives "007" and
     * digitToString(1234, 3) gives "234".
     */
    static String digitToString(int a, int n) {
        String s = "";
        for (int i = 0; i < n; i++) {
            s = ((a - (a / 10) * 10) + s);
            a = a / 10;
        }
        return s;
    }

    // Hides the session token when a request URL is written to the log
    private static String maskToken(String s) {
        // Tokens shorter than 2 chars are left as they are; otherwise the token without its last
        // char, the form sent in URLs, is replaced by "***".
        if (StartActivity.token.length() < 2) return s;
        return s.replace(StartActivity.token.substring(0, StartActivity.token.length() - 1), "***");
    }

    /**
     * Shows every day of the loaded week. Timetable mode clears curDOW, reloads all rows from
     * friends and sets the header as on a week change, then either starts the free-place pass for
     * a signed-in user with a token or colors the week cells; catalog mode only logs.
     */
    private void showAllWeek() {
        if (StartActivity.ac.typeSPA) {

            StartActivity.pr("showAllWeek - СПА");

        } else {

            curDOW = 0;
            if (emptyList) {
                Toast.makeText(getApplicationContext(), "Нет данных!", Toast.LENGTH_SHORT).show();
            } else {
                allLV = true;
                loadWeekDay(getApplicationContext(), 0);
                Toast.makeText(getApplicationContext(), "Все дни недели", Toast.LENGTH_SHORT).show();
                if (StartActivity.dateMonday.getDate() < StartActivity.dateSunday.getDate()) {
                    tvCDate.setText(StartActivity.ac.getFullData(calendar));
                } else {
                    tvCDate.setText(twoMonths[dateMonday.getMonth()] + "." + calendar.get(Calendar.YEAR));
                }

                // The free-place request covers the week from dateMonday; TaskReg then re-enables
                // the title that buttonsOff disables here.
                if ((login && StartActivity.token.length() != 0)) {
                    adapter.notifyDataSetChanged();
                    buttonsOff();
                    char[] tokenChars = new char[token.length() - 1];
                    token.getChars(0, token.length() - 1, tokenChars, 0);
                    String url_free = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                    url_free = url_free + "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" + (StartActivity.dateMonday.getMonth() + 1) + "-" + StartActivity.dateMonday.getDate();
                    StartActivity.pr("onTouch - выбор всей недели - свободные места: "
                                    + maskToken(url_free) + StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei
                    );
                    new TaskFree(this).execute(url_free + StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei);
                } else {
                    setAllColor(getApplicationContext());
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Handles a tap on a schedule row. The position is kept in posSetka and choicePosition for the
     * next screen and for writeCalendar. Offline it switches to the no-internet layout; while busy
     * or busyfree it ignores the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
        posSetka = pos;
        choicePosition = pos;

        if (isOnline()) {

            if ((!busy) && (!busyfree)) {

                // choiceTT indexes the timetable types TaskTT loaded; a "personal" timetable
                // requests that row's date as a personal timetable, and any other type opens the
                // event screen.
                if (masTTTYPE.get(choiceTT).equals("personal")) {
                    mainPB.setVisibility(View.VISIBLE);
                    String urlPers = StartActivity.urlServer + StartActivity.numClub +
                            "/api/mobile/personal/timetable/?date=" +
                            data.get(pos).strYear + "-" +
                            data.get(pos).strMonth + "-" +
                            data.get(pos).strDate +
                            "&imei=" + StartActivity.ac.imei;

                    if (StartActivity.ac.familyName.length() != 0)
                        urlPers = urlPers + "&i_id=" + StartActivity.ac.familyId;

                    StartActivity.ac.callFromMain = true;
                    StartActivity.pr("#" + pos + " - personal timetable: " + urlPers);
                    new PersonalTimetable(MainActivity.this).execute(urlPers);
                } else {
                    startActivity(new Intent(getApplicationContext(), EventActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                }

            }
        }
        else setContentView(R.layout.nointernet);

    }

    /**
     * Loads every club, fills the parallel cl* lists, takes the current club's name and address,
     * and builds the name-sorted club lists with their addresses, networks, ids and payment gates.
     * pressClubs decides whether the result opens ClubsActivity.
     */
    class ReadClub extends AsyncTask<String, Void, JSONObject> {
        Context context;

        public ReadClub(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainPB.setVisibility(View.VISIBLE);
            buttonsOff();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // A reply without "clients" only hides the progress bar here; rclubs then keeps
            // whatever it held before.
            try {
                rclubs = json.getJSONArray("clients");
            } catch (JSONException e) {
                mainPB.setVisibility(View.INVISIBLE);
            }

            // The unsorted lists are emptied and refilled by index, so position i describes the
            // same club in each of them.
            if (rclubs.length() != 0) {
                clNETID.clear();
                clADRESS.clear();
                clNETNAME.clear();
                clPHONE.clear();
                clID.clear();
                clNAME.clear();
                clPAY.clear();
                try {
                    for (int i = 0; i < rclubs.length(); i++) {
                        rclub = rclubs.getJSONObject(i);
                        cl_netid = rclub.getString("client_net_id");
                        clNETID.add(i, cl_netid);
                        cl_adress = rclub.getString("client_adress");
                        clADRESS.add(i, cl_adress);
                        cl_netname = rclub.getString("client_net_name");
                        clNETNAME.add(i, cl_netname);
                        cl_phone = rclub.getString("client_phone");
                        clPHONE.add(i, cl_phone);
                        cl_id = rclub.getString("client_id");
                        clID.add(i, cl_id);
                        cl_name = rclub.getString("client_name");
                        clNAME.add(i, cl_name);
                        tt_default = rclub.getString("tt_default");
                        clDEF.add(i, tt_default);
                        // The club's payment gate; "" when the club takes no payments.
                        clPAY.add(i, rclub.optString("client_paygate_id"));
                        // The entry whose client_id equals numClub sets nameClub, the start
                        // screen's title, adrClub and numberClub.
                        if (cl_id.equals(StartActivity.numClub)) {
                            nameClub = cl_name;
                            StartActivity.ac.tvTitleStart.setText(nameClub);
                            adrClub = cl_adress;
                            numberClub = i;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
            clubs.clear();
            clubsAdrSort.clear();
            clubsNetSort.clear();
            clubsIdSort.clear();
            clubsPaySort.clear();
            icl = 0;
            // numNet "123" keeps every club; any other value keeps only clubs whose network id
            // matches. chClub records the current club's position in the unsorted lists.
            for (int i = 0; i < clID.size(); i++) {
                if (StartActivity.numNet.equals("123")) {
                    clubs.add(i, clNAME.get(i));
                } else {
                    if (clNETID.get(i).equals(StartActivity.numNet)) {
                        clubs.add(icl, clNAME.get(i));
                        icl++;
                    }
                }
                if (clID.get(i).equals(StartActivity.numClub)) chClub = i;
            }

            // After sorting names, the address, network, id and payment lists are rebuilt in
            // sorted order by name match, and chClubSort becomes the sorted position of the
            // current club, or stays -1 if it is absent.
            Collections.sort(clubs);
            chClubSort = -1;
            for (int i = 0; i < clubs.size(); i++) {
                for (int i1 = 0; i1 < clNAME.size(); i1++) {
                    if (clubs.get(i).equals(clNAME.get(i1))) {
                        clubsAdrSort.add(i, clADRESS.get(i1));
                        clubsNetSort.add(i, clNETID.get(i1));
                        clubsIdSort.add(i, clID.get(i1));
                        clubsPaySort.add(i, clPAY.get(i1));
                    }
                }
                if (clubs.get(i).equals(clNAME.get(chClub))) chClubSort = i;
            }
            // Opened from the drawer, the result shows ClubsActivity; at start it only marks the
            // start screen as done.
            if (pressClubs) {
                Intent intent = new Intent(getApplicationContext(), ClubsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            } else {
                startScreen = false;
            }

            // The title and the home button are enabled again once the club list is handled.
            buttonsOn();
            ivHomeCal.setEnabled(true);

        }
    }

    /**
     * Downloads one week of timetable rows. Each parsed row goes to data_week, and to data when
     * allLV is set or its weekday equals day_of_week. Signed out, this task ends the load; signed
     * in, it passes on to TaskFree, whose TaskReg ends it instead. Callers empty data and
     * data_week first, since rows are inserted by position.
     */
    public class UpdateTask extends AsyncTask<String, Void, JSONObject> {
        Context context;

        public UpdateTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainPB.setVisibility(View.VISIBLE);

            buttonsOff();

            info.setText("Загрузка . . .");

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadJSON(args[0]);
        }

        public JSONObject loadJSON(String url) {
            return new JSONParser().makeHttpRequest(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // numLV counts the rows placed in data and is the index of the next insert.
            numLV = 0;
            // A reply whose text is 12 chars or fewer counts as no data.
            if (json.toString().length() > 12) {
                emptyList = false;
                try {
                    friends = json.getJSONArray("leo");
                } catch (JSONException e) {
                    emptyList = true;
                }

                if (!emptyList) {
                    try {
                        StartActivity.pr("MainActivity - UpdateTask - ВСЕГО СТРОК: " + friends.length());

                        for (int i = 0; i < friends.length(); i++) {
                            friend = friends.getJSONObject(i);
                            // A row with fewer than two keys ends the scan and marks the list
                            // empty.
                            if (friend.length() < 2) {
                                emptyList = true;
                                break;
                            } else {

                                int evt_hour, evt_minute, evt_dur;
                                String evt_id, evt_name, pr_name, i_id, i_name, evt_wday, evt_room, evt_free, evt_fpay, evt_fnew, evt_freg;
                                try {
                                    evt_hour = Integer.parseInt(friend.getString("evt_hour"));
                                    evt_minute = Integer.parseInt(friend.getString("evt_minute"));
                                    evt_id = friend.getString("evt_id");
                                    evt_name = friend.getString("evt_name");
                                    pr_name = friend.getString("pr_name");
                                    i_id = friend.getString("i_id");
                                    i_name = friend.getString("i_name");
                                    evt_dur = Integer.parseInt(friend.getString("evt_duration"));
                                    evt_wday = friend.getString("evt_wday");
                                    evt_room = friend.getString("r_name");
                                    evt_free = friend.getString("evt_free");
                                    evt_fpay = friend.getString("evt_fpay");
                                    evt_fnew = friend.getString("evt_fnew");
                                    evt_freg = friend.getString("evt_freg");
                                } catch (NumberFormatException | JSONException e) {
                                    emptyList = true;
                                    break;
                                }

                                JSONObject evt_colObject = friend.getJSONObject("evt_color");
                                if (evt_colObject.length() != 0) {
                                    String evt_r = evt_colObject.getString("r");
                                    String evt_g = evt_colObject.getString("g");
                                    String evt_b = evt_colObject.getString("b");
                                    bItem = Color.rgb(Integer.parseInt(evt_r), Integer.parseInt(evt_g), Integer.parseInt(evt_b));
                                }

                                if (i_name.equals("null")) i_name = "";
                                String evt_time = (evt_hour < 10 ? "0" : "") + evt_hour + ":" + (evt_minute < 10 ? "0" : "") + evt_minute;

                                // The day test uses day_of_week, today's weekday set by
                                // loadCalendar, not curDOW.
                                if (allLV || day_of_week == Integer.parseInt(friend.getString("evt_wday"))) {
                                    data.add(numLV++, new MyList("" + friend.getInt("evt_day"),
                                            "" + friend.getInt("evt_month"),
                                            "" + friend.getInt("evt_year"),
                                            "", evt_id, evt_name, i_name, i_id,
                                            dayOW[Integer.parseInt(evt_wday) - 1],
                                            evt_time, evt_dur + "м", "", evt_room, evt_free, evt_fpay, evt_fnew, evt_freg, bItem, "", "", pr_name));
                                }
                                // data_week is filled at index i, so it must start empty; a row
                                // that ends the scan leaves the later rows out.
                                data_week.add(i, new MyList("" + friend.getInt("evt_day"),
                                        "" + friend.getInt("evt_month"),
                                        "" + friend.getInt("evt_year"),
                                        "", evt_id, evt_name, i_name, i_id,
                                        dayOW[Integer.parseInt(evt_wday) - 1],
                                        evt_time, evt_dur + "м", "", evt_room, evt_free, evt_fpay, evt_fnew, evt_freg, bItem, "", "", pr_name));
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else
            {
                emptyList = true;
            }

            // The no-data text is written only when the list is empty and there is no token.
            if ((emptyList) && (token.length() == 0)) info.setText("Нет данных");

            if (numLV == 0) {
                StartActivity.ac.showMessage(context.getApplicationContext(), "Список пуст", Toast.LENGTH_SHORT, Gravity.CENTER);
                StartActivity.pr("MainActivity - UpdateTask: Список пуст");
            }

            // Signed out, this task closes the load: it restores the controls, colors the whole
            // week when allLV, reruns loadCalendar when putHome, writes the count, refreshes the
            // list and clears busy.
            if (!login) {
                buttonsOn();
                ivHomeCal.setEnabled(true);
                if (allLV) setAllColor(getApplicationContext());
                // putHome, set by the home button, reruns loadCalendar and then marks today's cell
                // in cur_day, or in red on Saturday and Sunday.
                if (putHome) {
                    loadCalendar();
                    putHome = false;

                    if (curDOW != 0) {
                        if (day_of_week < 6) {
                            tvNum2[day_of_week - 1].setTextColor(getResources().getColor(R.color.cur_day));
                            tvdow2[day_of_week - 1].setTextColor(getResources().getColor(R.color.cur_day));
                        } else {
                            tvNum2[day_of_week - 1].setTextColor(Color.RED);
                            tvdow2[day_of_week - 1].setTextColor(Color.RED);
                        }
                    }

                }

                if (!emptyList) info.setText(digitToString(data.size(), 3) + " из " + digitToString(friends.length(), 3));

                adapter.notifyDataSetChanged();

                mainPB.setVisibility(View.INVISIBLE);

                ivHomeCal.setEnabled(true);

                busy = false;
            } else {
                // Signed in, the free-place request for the shown week follows, with the token
                // minus its last char under a parameter named after the club number.
                char[] tokenChars = new char[token.length() - 1];
                token.getChars(0, token.length() - 1, tokenChars, 0);
                String url_free = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/available/?type_tt=week&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
                url_free = url_free + "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" + (StartActivity.dateMonday.getMonth() + 1) + "-" + StartActivity.dateMonday.getDate();
                StartActivity.pr("TaskFree - свободные места: "
                                + maskToken(url_free) + StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei
                );
                new TaskFree(getApplicationContext()).execute(url_free + StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei);
            }

            // The calendar pager is refreshed in both branches.
            fragmentPagerAdapterCal.notifyDataSetChanged();

            // openAccount is a one-shot flag: it is cleared before the login or account screen
            // opens after the week load.
            if (StartActivity.openAccount) {
                StartActivity.openAccount = false;
                callAbonActivity();
            }

        }

    }

    /**
     * Fetches free places for the shown week, writes each row's strPlaces from evt_rest matched by
     * evt_id, then starts TaskReg unless catalog mode applies. Being static, it reaches the screen
     * only through static fields.
     */
    public static class TaskFree extends AsyncTask<String, Void, JSONObject> {
        Context context;
        private String evtId;
        private String evtRest;
        private String evtMembers;
        private int findj;

        public TaskFree(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // busyfree is set before the request, making onItemClick ignore list taps until the
            // places are written.
            busyfree = true;
            super.onPreExecute();
            mainPB.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            JSONParser jParser = new JSONParser();

            return jParser.makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // The free-place lists are emptied first, so counts from an earlier reply are not
            // matched again.
            masEVTID.clear();
            masEVTREST.clear();
            try {
                frees = json.getJSONArray("events_available");
            } catch (JSONException e) {
                e.printStackTrace();
                frees = new org.json.JSONArray();
            }
            try {
                // If the reply had no "events_available", frees is empty.
                for (int i = 0; i < frees.length(); i++) {
                    free = frees.getJSONObject(i);
                    try {
                        evtId = free.getString("evt_id");
                        evtRest = free.getString("evt_rest");
                        evtMembers = free.getString("evt_members");
                    } catch (NumberFormatException | JSONException e) {
                        break;
                    }
                    masEVTID.add(i, evtId);
                    masEVTREST.add(i, evtRest);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            boolean b;
            // For each row, the first event with a matching id supplies the count; findj keeps
            // that event's position.
            for (int i = 0; i < data.size(); i++) {
                b = false;
                String sID = data.get(i).strEvtId;
                String head = data.get(i).strEvtName;
                for (int j = 0; j < masEVTID.size(); j++) {
                    if (sID.equals(masEVTID.get(j))) {
                        b = true;
                        findj = j;
                        break;
                    }
                }
                // Each row gets its free-place count in strPlaces, or two spaces when the event is not
                // listed.
                if (!b) {
                    data.get(i).strPlaces = "  ";
                } else {
                    data.get(i).strPlaces = masEVTREST.get(findj);
                }
            }

            // busyfree clears as soon as the counts are written, before the registration request
            // starts.
            busyfree = false;
            adapter.notifyDataSetChanged();

            char[] tokenChars = new char[token.length() - 1];
            token.getChars(0, token.length() - 1, tokenChars, 0);

            String url_reg = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/events/registered/?type_tt=week&" + StartActivity.numClub + "=" + String.valueOf(tokenChars);
            url_reg = url_reg + "&date_tt=" + (StartActivity.dateMonday.getYear() + 1900) + "-" +
                    (StartActivity.dateMonday.getMonth() + 1) + "-" + StartActivity.dateMonday.getDate();
            StartActivity.pr("TaskReg - регистрация: "
                            + maskToken(url_reg) + StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei
            );

            // typeSPA is recomputed from numClub just before deciding whether registrations are
            // needed; in catalog mode the chain stops here.
            StartActivity.ac.typeSPA = (
                    StartActivity.numClub.equals("71") ||
                            StartActivity.numClub.equals("72") ||
                            StartActivity.numClub.equals("73")
            );

            if (!StartActivity.ac.typeSPA)
                new TaskReg(context).execute(url_reg + StartActivity.urlTT + StartActivity.numTT + "&imei=" + StartActivity.ac.imei);
        }
    }

    /**
     * Fetches the user's registered events for the shown week and marks matching rows with strWri
     * set to one space. It then closes the load: reruns loadCalendar when putHome, colors the
     * whole week when allLV, writes the count or the no-data text, re-enables the title and home
     * button, clears busy and hides progress.
     */
    static class TaskReg extends AsyncTask<String, Void, JSONObject> {
        Context context;
        private String evtId;

        public TaskReg(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown only when a token exists.
            if (!StartActivity.token.equals("")) {
                mainPB.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // masREGID is emptied before the new reply is read.
            masREGID.clear();
            try {
                regs = json.getJSONArray("events_registered");
            } catch (JSONException e) {
                e.printStackTrace();
                regs = new org.json.JSONArray();
            }

            // If "events_registered" is missing, regs is empty.
            if (regs.length() != 0) {
                try {
                    for (int i = 0; i < regs.length(); i++) {
                        reg = regs.getJSONObject(i);
                        try {
                            evtId = reg.getString("evt_id");
                        } catch (NumberFormatException | JSONException e) {
                            break;
                        }
                        masREGID.add(i, evtId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every row whose strEvtId appears in masREGID gets strWri set to one space.
                for (int i = 0; i < data.size(); i++) {
                    for (int j = 0; j < masREGID.size(); j++) {
                        if (data.get(i).strEvtId.equals(masREGID.get(j))) {
                            data.get(i).strWri = " ";
                            StartActivity.pr("MainActivity  " + i + " " + j);
                        }
                    }
                }
            } else {
                System.out.println("Нет зарегистрированных занятий");
            }

            // The home button's putHome request is carried out here for signed-in loads, then
            // cleared.
            if (StartActivity.putHome) {
                loadCalendar();
                StartActivity.putHome = false;
            }

            if (allLV) setAllColor(context);

            if (StartActivity.emptyList) {
                info.setText("Нет данных");
            } else {
                info.setText(MessageFormat.format("{0} из {1}", digitToString(data.size(), 3), digitToString(friends.length(), 3)));
            }

            buttonsOn();
            ivHomeCal.setEnabled(true);
            busy = false;
            adapter.notifyDataSetChanged();

            mainPB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the club's timetable list into masTTID, masTTNAME and masTTTYPE, chooses one as
     * choiceTT and numTT, sets urlTT and starts the first UpdateTask. A reply with a "return"
     * array is a notice; when reading "return" throws, normally because it is missing, control
     * passes to the catch, which reads "timetables".
     */
    public class TaskTT extends AsyncTask<String, Void, JSONObject> {
        String code;
        String desc;
        Context context;

        public TaskTT(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The timetable lists are emptied before the request, so the title click handler sees
            // no timetables while it runs.
            masTTID.clear();
            masTTNAME.clear();
            masTTTYPE.clear();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            StartActivity.pr("MainActivity - TaskTT: " + json);

            try {

                // A non-empty "return" array carries a notice with code and desc: the list is
                // marked empty and the title says no timetables exist. An empty "return" array
                // only shows an error toast.
                ttids = json.getJSONArray("return");
                if (ttids.length() != 0) {
                    ttid = ttids.getJSONObject(0);
                    code = ttid.getString("code");
                    desc = ttid.getString("desc");
                    StartActivity.pr(desc + " code=" + code);
                    emptyList = true;
                    barTitle.setText("СПИСКА РАСПИСАНИЙ НЕТ");
                    info.setText("Нет данных");
                    mainPB.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(context,
                            "Чтение списка расписаний\nНепредвиденная ошибка JSON",
                            Toast.LENGTH_SHORT).show();
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }

            } catch (Exception e) {

                // Without "return", control lands here, where the "timetables" array is read into
                // the three parallel lists by position.
                try {

                    ttids = json.getJSONArray("timetables");
                    for (int i = 0; i < ttids.length(); i++) {
                        ttid = ttids.getJSONObject(i);
                        tt_id = ttid.getString("tt_id");
                        tt_name = ttid.getString("tt_name");
                        tt_type = ttid.getString("tt_type");
                        masTTID.add(i, tt_id);
                        masTTNAME.add(i, tt_name);
                        masTTTYPE.add(i, tt_type);
                        StartActivity.pr("TaskTT: " + i + " " + masTTNAME.get(i) + " " + masTTID.get(i) + " " + masTTTYPE.get(i));
                    }

                    // With at least one timetable, busy is set for the week load that follows.
                    if (masTTID.size() > 0) {
                        busy = true;
                        // A negative choiceTT means no saved choice. The club's default timetable
                        // id from clDEF is then searched in masTTID; when the club is missing from
                        // clID, which ReadClub fills, or its default is not listed, the last
                        // timetable is taken. Example: masTTID [a, b, c] with default b gives
                        // choiceTT 1; with default d it gives 2.
                        if (choiceTT < 0) {
                            // default timetable of the current club
                            int clubIndex = 0;
                            while (true) {
                                if (clubIndex >= clID.size()) {
                                    clubIndex = -1;
                                    break;
                                }
                                if (StartActivity.numClub.equals(clID.get(clubIndex))) break;
                                clubIndex++;
                            }
                            int ttIndex = 0;
                            while (true) {
                                if (clubIndex < 0 || ttIndex >= masTTID.size()) {
                                    ttIndex = -1;
                                    break;
                                }
                                if (masTTID.get(ttIndex).equals(clDEF.get(clubIndex))) break;
                                ttIndex++;
                            }
                            if (ttIndex < 0) choiceTT = masTTID.size() - 1;
                            else choiceTT = ttIndex;
                            numTT = masTTID.get(choiceTT);
                        } else {
                            // A saved choice past the end of the list, such as 3 when two
                            // timetables exist, falls back to the first.
                            if (choiceTT >= masTTID.size()) {
                                choiceTT = 0;
                                numTT = masTTID.get(0);
                            }
                            numTT = masTTID.get(choiceTT);
                        }

                        StartActivity.pr("TaskTT, numTT: " + numTT + " choiceTT: " + choiceTT);

                        // A timetable id longer than one char is sent as "&tt_id=" plus the id; a
                        // one-char id sends no timetable parameter.
                        if (numTT.length() > 1) {
                            urlTT = "&tt_id=";
                            numTT = masTTID.get(choiceTT);
                        } else {
                            numTT = "";
                            urlTT = "";
                        }

                        // By this point choiceTT is 0 or more, since the list is not empty, so the
                        // title gets the chosen timetable's name.
                        if (choiceTT >= 0) {
                            barTitle.setText(masTTNAME.get(choiceTT));
                        } else {
                            barTitle.setText("СПИСКА РАСПИСАНИЙ НЕТ");
                            mainPB.setVisibility(View.INVISIBLE);
                        }

                        adapter.notifyDataSetChanged();

                        // The first week load: urlRead from loadCalendar, plus the timetable
                        // parameter and the imei value.
                        String url_update = urlRead + urlTT + numTT;
                        StartActivity.pr("MainActivity - TaskTT - Вызов UpdateTask: " + url_update
                                + "&imei=" + StartActivity.ac.imei);
                        new UpdateTask(getApplicationContext()).execute(url_update + "&imei=" + StartActivity.ac.imei);
                    } else {
                        emptyList = true;
                        barTitle.setText("СПИСКА РАСПИСАНИЙ НЕТ");
                        info.setText("Нет данных");
                        mainPB.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

            }

            mainPB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches chat contacts. A "return" array is a notice shown as a toast; otherwise the
     * "contacts" array fills mainChatData with one MainItem per contact and opens
     * MainChatActivity, or shows the chat-empty notice when there are none.
     */
    class ReadChatContacts extends AsyncTask<String, Void, JSONObject> {
        Context context;
        String code;
        String desc;

        ReadChatContacts(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            try {

                StartActivity.pr("ReadChatContacts: " + json.toString());
                // The notice branch comes first; a missing "return" throws and passes to the
                // contacts branch.
                StartActivity.ac.mainChatContacts = json.getJSONArray("return");

                if (StartActivity.ac.mainChatContacts.length() != 0) {

                    StartActivity.ac.mainChatContact = StartActivity.ac.mainChatContacts.getJSONObject(0);
                    desc = StartActivity.ac.mainChatContact.getString("desc");
                    code = StartActivity.ac.mainChatContact.getString("code");
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();

                } else {
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }

            } catch (Exception e) {

                try {

                    StartActivity.ac.mainChatContacts = json.getJSONArray("contacts");
                    if (StartActivity.ac.mainChatContacts.length() != 0) {

                        StartActivity.ac.mainChatData.clear();
                        for (int i = 0; i < StartActivity.ac.mainChatContacts.length(); i++) {
                            StartActivity.ac.mainChatContact =
                                    StartActivity.ac.mainChatContacts.getJSONObject(i);
                            StartActivity.ac.mainChatData.add(
                                    i,
                                    new MainItem(
                                            R.drawable.question,
                                            StartActivity.ac.mainChatContact.getString("contact_id"),
                                            StartActivity.ac.mainChatContact.getString("contact_kind"),
                                            StartActivity.ac.mainChatContact.getString("contact_name"),
                                            StartActivity.ac.mainChatContact.getString("contact_desc")
                                    )
                            );
                        }

                        startActivity(new Intent(context, MainChatActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);

                    } else {
                        Toast.makeText(context, "Чат пуст", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e2) {

                    e2.printStackTrace();
                    Toast.makeText(context,
                            "ВНИМАНИЕ!\nНе корректная информация о контактах",
                            Toast.LENGTH_SHORT).show();

                }

            }

            mainPB.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Fetches the club's price list for the shop. A "return" array is a notice shown with its
     * code; otherwise the "price" array is stored in shops and ShopServicesActivity opens.
     */
    class ReadShop extends AsyncTask<String, Void, JSONObject> {

        Context context;
        String code;
        String desc;

        public ReadShop(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            try {

                StartActivity.pr("MainActivity - ReadShop: " + json.toString());
                shops = json.getJSONArray("return");
                if (shops.length() != 0) {
                    shop = shops.getJSONObject(0);
                    desc = shop.getString("desc");
                    code = shop.getString("code");
                    StartActivity.pr(desc + " code=" + code);
                    Toast.makeText(context, desc + "\nкод: " + code, Toast.LENGTH_SHORT).show();
                } else {
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }

            } catch (Exception e) {

                try {

                    shops = json.getJSONArray("price");
                    startActivity(new Intent(context, ShopServicesActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);

                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Toast.makeText(context,
                            "ВНИМАНИЕ!\nНе корректная информация о магазине.",
                            Toast.LENGTH_SHORT).show();
                }

            }

            mainPB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches staff data. The reply is a "return" notice, a "personal_list" with departments and
     * staff, or neither; departments and staff are grouped into map by sorted department name
     * before ExpListActivity opens.
     */
    class ReadPersonal extends AsyncTask<String, Void, JSONObject> {

        Context context;
        String code;
        String desc;
        ArrayList<ArrayList<String>> str;

        public ReadPersonal(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // This reply is fetched with JSONParserLight, unlike the other tasks, which use
            // JSONParser.
            return new JSONParserLight().http(args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            try {

                // The branch is chosen by searching the reply text for "return" and then
                // "personal_list" as substrings; a reply with neither gets the no-staff notice.
                if (json.toString().contains("return")) {

                    try {
                        personals = json.getJSONArray("return");
                        if (personals.length() != 0) {

                            personal = personals.getJSONObject(0);
                            desc = personal.getString("desc");
                            code = personal.getString("code");
                            Toast.makeText(context, desc, Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(context, "Непредвиденная ошибка чтения JSON-данных", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        StartActivity.pr("Ошибка чтения <return>");
                        Toast.makeText(context, "Ошибка чтения <return>", Toast.LENGTH_LONG).show();
                    }

                } else if (json.toString().contains("personal_list")) {

                    try {
                        // Departments come from the first entry of personal_list, read as parallel
                        // id and name lists.
                        personals = json.getJSONArray("personal_list").getJSONObject(0).getJSONArray("departaments");

                        ArrayList<String> EXPDID = new ArrayList<>();
                        ArrayList<String> GROUPS = new ArrayList<>();
                        EXPDID.clear();
                        GROUPS.clear();
                        for (int i = 0; i < personals.length(); i++) {
                            personal = personals.getJSONObject(i);
                            EXPDID.add(i, personal.getString("dep_id"));
                            GROUPS.add(i, personal.getString("dep_name"));
                        }
                        // A sorted copy of the names is made, and EXPDIDSort maps each sorted name
                        // to the id of the first department with that name. Example: names [Spa,
                        // Gym] with ids [7, 4] become [Gym, Spa] with ids [4, 7].
                        ArrayList<String> GROUPSSort = new ArrayList<>(GROUPS);
                        Collections.sort(GROUPSSort);
                        ArrayList<String> EXPDIDSort = new ArrayList<>();
                        EXPDIDSort.clear();
                        int ii = 0;
                        for (int i = 0; i < GROUPSSort.size(); i++) {
                            for (int j = 0; j < GROUPS.size(); j++) {
                                if (GROUPSSort.get(i).equals(GROUPS.get(j))) {
                                    EXPDIDSort.add(ii, EXPDID.get(j));
                                    ii++;
                                    break;
                                }
                            }
                        }


                        // Staff come from the same first entry as three parallel lists: id, name
                        // and department id.
                        personals = json.getJSONArray("personal_list").getJSONObject(0).getJSONArray("personal");
                        ArrayList<String> IID = new ArrayList<>();
                        ArrayList<String> INAME = new ArrayList<>();
                        ArrayList<String> INDID = new ArrayList<>();
                        IID.clear();
                        INAME.clear();
                        INDID.clear();
                        for (int i = 0; i < personals.length(); i++) {
                            personal = personals.getJSONObject(i);
                            IID.add(i, personal.getString("i_id"));
                            INAME.add(i, personal.getString("i_name"));
                            INDID.add(i, personal.getString("i_departament"));
                        }


                        str = new ArrayList<>();
                        expIID = new ArrayList<>();
                        str.clear();
                        expIID.clear();
                        // For each department position, staff whose department id equals the
                        // sorted department's id are collected in reply order into str (names) and
                        // expIID (ids), so both follow the sorted department order.
                        for (int i1 = 0; i1 < EXPDID.size(); i1++) {
                            ArrayList<String> list = new ArrayList<>();
                            ArrayList<String> listID = new ArrayList<>();
                            list.clear();
                            listID.clear();
                            int k = 0;
                            int kID = 0;
                            for (int i2 = 0; i2 < IID.size(); i2++) {
                                if (EXPDIDSort.get(i1).equals(INDID.get(i2))) {
                                    list.add(k, INAME.get(i2));
                                    listID.add(kID, IID.get(i2));
                                    kID++;
                                    k++;
                                }
                            }
                            str.add(list);
                            expIID.add(listID);
                            StartActivity.pr(list.size() + " " + list);
                            StartActivity.pr(listID.size() + " " + listID);
                        }
                        for (int i = 0; i < expIID.size(); i++) {
                        }
                        // map is keyed by sorted department name, each value a copy of that
                        // department's name list; when two departments share a name, the later
                        // list replaces the earlier one.
                        map.clear();
                        for (int i1 = 0; i1 < str.size(); i1++) {
                            map.put(GROUPSSort.get(i1), new ArrayList<>(str.get(i1)));
                        }

                        for (int i = 0; i < map.size(); i++) {
                        }

                        // The grouped lists are left in the shared expIID and map fields before
                        // ExpListActivity opens.
                        startActivity(new Intent(context, ExpListActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);

                    } catch (JSONException e) {
                        Toast.makeText(context, "Ошибка чтения данных о персонале клуба", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(context, "Данные о персонале клуба отсутствуют", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(context,
                        "Ошибка!\nДанные о персонале клуба отсутствуют",
                        Toast.LENGTH_LONG).show();
            }

            StartActivity.pr("INVISIBLE: ReadPersonal");
            mainPB.setVisibility(View.INVISIBLE);
        }
    }

}
