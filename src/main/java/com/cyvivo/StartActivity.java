/*
 * Launcher screen that also keeps, in static fields, the state the other screens read and write:
 * the chosen club, session data, parsed server replies, adapters and views. onCreate loads
 * resources and saved settings into those fields and into the shared ApiController, then binds the
 * start layout and its buttons. When online, it also starts ReadClubInfo, ReadActions and a silent
 * ReadClubStart. The drawer menu starts ReadClubStart with show = true or ReadPersonalStart; their
 * onPostExecute fill the club or staff fields and then open ClubsActivity or ExpListActivity.
 * onPause saves the club and settings to preferences, while onResume and onPause resume and stop
 * the offers slider's autoscroll.
 */
package com.cyvivo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Стартовый экран (launcher). Здесь же живут статические данные, общие для всех экранов
 * приложения: клуб, сессия, списки расписания, абонементов и т.д.
 */
public class StartActivity extends AppCompatActivity {

    /*------------------------------- общее: контроллер, сессия, настройки, адреса -------------------------------*/
    public static ApiController ac;
    // базовый адрес сервера (R.string.url_server), оканчивается на "/"
    public static String urlServer = "";
    /**
     * Relative request paths; each ends in "?" so only query parameters can follow it.
     */
    public static String urlContracts = "/api/mobile/contracts/?";
    public static String urlServices = "/api/mobile/services/?";
    public static String urlHold = "/api/mobile/contracts/hold/?";
    public static String urlBalance = "/api/mobile/balance/?";
    public static String urlPayments = "/api/mobile/payments/?";
    public static String urlVisits = "/api/mobile/visits/?";
    /**
     * These are defaults until onCreate runs. numClub then comes from preferences or
     * R.string.num_club, and numNet from R.string.num_net. An empty saved nameClub falls back to
     * the same "Sports Club". A numNet of "123" is the value ReadClubStart treats as every
     * network.
     */
    public static String numClub = "", numNet = "123", nameClub = "Sports Club", adrClub = "";
    /**
     * un and pw are read from, and written back to, the "setting" preferences by onCreate and
     * onPause.
     */
    public static String token = "", un = "", pw = "";
    /**
     * In this class, login is read only by regClick, and startScreen is set true on every
     * onResume.
     */
    public static boolean login = false, pressClubs = false, openAccount = false, startScreen = true;
    public static boolean firstRun, finishAPP;
    /**
     * -1 matches the default onCreate uses when the "save_itemtt" preference is missing; onPause
     * saves the value back.
     */
    public static int choiceTT = -1;
    /**
     * Holds 4 until onCreate replaces it with the major release number.
     */
    public static int androidVersion = 4;
    public static String url, urlRead, urlActions, returnDesc;

    /*------------------------------- стартовый экран: метрики, шрифты, анимации, кнопки -------------------------------*/
    public static Typeface typefaceMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static Typeface typefaceNormal = Typeface.create("sans-serif", Typeface.NORMAL);
    public static Animation[] animMove = new Animation[5];
    public static int sW, sH;
    /**
     * Screen density set in onCreate; it is 1 until then.
     */
    public static Float dens = 1f;
    public static ProgressBar startPB;
    public static TextView startRegistration, startRegistrationH;
    public static View downButtonsVertical, downButtonsHorizontal, butCraft, butCraftH;

    /*------------------------------- акции (слайдер стартового экрана) и новости -------------------------------*/
    public static Context conStart;
    public static ViewPager pager;
    public static FragmentPagerAdapter pagerAdapter;
    /**
     * pageCount is what pagerAdapter.getCount returns, so the slider has no pages while it stays
     * 0.
     */
    public static int pageCount = 0, pageCurrent, curNumber, next = 1;
    public static boolean startP = false;
    public static Handler auto_handler = null;
    public static Runnable autoScroll = null;
    /**
     * Milliseconds onResume waits before posting autoScroll again.
     */
    public static long delay = 5000;
    /**
     * Read by FixedSpeedScroller on every scroll, so each page change animates for this many
     * milliseconds.
     */
    public static int mDuration = 1000;
    public static float MIN_SCALE = 0.6f, MIN_ALPHA = 0.5f;
    public static JSONArray actionsStart, actions;
    public static JSONObject as, action;
    public static ArrayList<String> asTITLE = new ArrayList<>(), asDESC = new ArrayList<>(), asID = new ArrayList<>(),
            asLINK = new ArrayList<>(), asIMAGE = new ArrayList<>(), asDATE = new ArrayList<>();
    public static ArrayList<String> vsTITLE = new ArrayList<>(), vsDESC = new ArrayList<>(), vsID = new ArrayList<>(),
            vsLINK = new ArrayList<>(), vsIMAGE = new ArrayList<>(), vsDATE = new ArrayList<>();
    public static ArrayList<String> actTITLE = new ArrayList<>(), actDESC = new ArrayList<>(), actID = new ArrayList<>(),
            actDATE = new ArrayList<>();
    public static String curTitle, curDesc, curDate;

    /*------------------------------- о клубе и его слайдер -------------------------------*/
    public static String aboutClubName = "", aboutClubAdress = "", aboutClubWorkTime = "", aboutClubTel = "",
            aboutClubSite = "", aboutClubEmail = "", aboutClubDesc = "";
    public static JSONArray acinfos;
    public static JSONObject acinfo;
    public static ArrayList<String> asIMAGE_AC = new ArrayList<>();
    public static ViewPager pagerClub;
    public static FragmentPagerAdapter pagerAdapterAC;
    public static int pageCountAC, pageCurrent_AC, next_AC = 1;
    public static boolean startP_AC = false;
    public static Handler auto_handler_AC = null;
    public static Runnable autoScroll_AC = null;
    public static long delay_AC = 5000;
    public static int mDuration_AC;
    public static float MIN_SCALE_AC = 0.8f, MIN_ALPHA_AC = 0.6f;
    public static Context conAboutClub;

    /*------------------------------- список клубов -------------------------------*/
    public static ArrayList<String> clNETID = new ArrayList<>(), clADRESS = new ArrayList<>(), clNETNAME = new ArrayList<>(),
            clPHONE = new ArrayList<>(), clID = new ArrayList<>(), clNAME = new ArrayList<>(), clDEF = new ArrayList<>(),
            clPAY = new ArrayList<>();
    public static ArrayList<String> clubs = new ArrayList<>(), clubsAdrSort = new ArrayList<>(), clubsNetSort = new ArrayList<>(),
            clubsIdSort = new ArrayList<>(), clubsPaySort = new ArrayList<>();
    public static ArrayList<Clubs> clubsData = new ArrayList<>();
    public static ClubsListAdapter clubsAdapter;
    public static ListView cLV;
    public static int chClub = 0, chClubSort = 0, numberClub, icl;
    public static boolean chCLUB, errorTT;
    public static JSONArray rclubs = new JSONArray(), ttids;
    public static JSONObject rclub, ttid;
    public static String cl_netid, cl_adress, cl_netname, cl_phone, cl_id, cl_name, tt_default, tt_id, tt_name, tt_type;

    /*------------------------------- расписание недели -------------------------------*/
    public static ArrayList<MyList> data = new ArrayList<>(), data_week = new ArrayList<>(), dataTMP = new ArrayList<>();
    public static MyListAdapter adapter;
    public static ListView lv, tLV;
    public static ArrayList<String> masTTID = new ArrayList<>(), masTTNAME = new ArrayList<>(), masTTTYPE = new ArrayList<>(),
            masEVTID = new ArrayList<>(), masEVTREST = new ArrayList<>(), masREGID = new ArrayList<>();
    public static String numTT = "", numTT1, urlTT = "";
    public static int choiceTT1, day_of_week, month, choicePosition;
    public static ArrayList<Timetable> timetableData = new ArrayList<>();
    public static TimetableListAdapter timetableAdapter;
    public static JSONArray friends = new JSONArray(), frees = new JSONArray(), regs = new JSONArray();
    public static JSONObject friend, free, reg;
    public static boolean emptyList = true;
    public static int numLV = 0, curDOW = 0, shift = 0;
    public static int bItem = Color.WHITE;
    public static boolean busy = false, busyfree = false, allLV = false, putHome = false;
    public static Calendar calendar = Calendar.getInstance(), calendarCal;
    public static Date dateMonday, dateSunday, dateMondayCal, dateSundayCal, todayCal;
    // Пн..Вс, заполняет MainActivity из строк name_monday..name_sunday
    public static String[] dayOW = new String[7];
    // шаблоны SimpleDateFormat (цифры выводятся как есть): номер месяца
    public static String[] nameMonths = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    public static String[] shortMonths = {"Янв", "Фев", "Мар", "Апр", "Май", "Июн", "Июл", "Авг", "Сен", "Окт", "Ноя", "Дек"};
    // неделя на стыке месяцев: индекс - месяц понедельника
    public static String[] twoMonths = {"Янв/Фев", "Фев/Мар", "Мар/Апр", "Апр/Май", "Май/Июн", "Июн/Июл",
            "Июл/Авг", "Авг/Сен", "Сен/Окт", "Окт/Ноя", "Ноя/Дек", "Дек/Янв"};
    public static String[] smallLongMonths = {"января", "февраля", "марта", "апреля", "мая", "июня",
            "июля", "августа", "сентября", "октября", "ноября", "декабря"};
    public static TextView[] tvNum1 = new TextView[7], tvNum2 = new TextView[7], tvNum3 = new TextView[7],
            tvdow1 = new TextView[7], tvdow2 = new TextView[7], tvdow3 = new TextView[7];
    public static ViewPager vp;
    public static ArrayList<Fragment> fragments = new ArrayList<>();
    public static FragmentPagerAdapter fragmentPagerAdapterCal;
    public static int posSetka;
    public static long lastEventID;

    /*------------------------------- фильтры программ и инструкторов -------------------------------*/
    public static ArrayList<String> items_EvtName = new ArrayList<>(), items_IName = new ArrayList<>(), items_IId = new ArrayList<>(),
            selected_EvtName = new ArrayList<>(), selected_IName = new ArrayList<>(),
            rezult_EvtName = new ArrayList<>(), rezult_IName = new ArrayList<>();
    public static int choicebutton = 0;
    public static ArrayList<Programms> programmData = new ArrayList<>();
    public static ProgrammsListAdapter programmAdapter;
    public static ListView pLV, mLV;
    public static ArrayList<Masters> masterData = new ArrayList<>();
    public static MastersListAdapter masterAdapter;

    /*------------------------------- ответы сервера (временные) -------------------------------*/
    public static JSONArray regins, regouts, evinfos, evratings, evratingfotos, infomasters, messages, activs, descfulls;
    public static JSONObject evrating, evratingfoto, infomaster, activ, descfull;

    /*------------------------------- персональная запись и каталог СПА -------------------------------*/
    public static ArrayList<DatesPTT> dataPTT = new ArrayList<>();
    public static int pageCountEP = 0, shiftEP = 0, interval, epCurDOW;
    public static JSONArray matrixGrid = new JSONArray(), personaltts, warerelateds, maincatalogs;
    public static JSONObject mG, warerelated, maincatalog;
    public static ViewPager pagerEP, epCal;
    public static ViewPagerAdapterEP pagerAdapterEP;
    public static ArrayList<Fragment> epFragments = new ArrayList<>();
    public static FragmentPagerAdapter epFragmentPagerAdapterCal;
    public static TextView[] epNum1 = new TextView[7], epNum2 = new TextView[7], epNum3 = new TextView[7],
            epdow1 = new TextView[7], epdow2 = new TextView[7], epdow3 = new TextView[7];
    public static Calendar epCalendarCal, calendarEP = Calendar.getInstance();
    public static Date epDateMondayCal, epDateSundayCal;
    public static ArrayList<String> freeTimes = new ArrayList<>(), catalogId = new ArrayList<>(), catalogKind = new ArrayList<>(),
            catalogPrice = new ArrayList<>(), catalogPriceCurrency = new ArrayList<>(), catalogDuration = new ArrayList<>(),
            catalogDurationDesc = new ArrayList<>(), catalogName = new ArrayList<>();
    public static ArrayList<Boolean> binFlags = new ArrayList<>();
    public static String regFlags;
    // hex-цифра i_flags -> 4 флага (старший бит первым); заглавные A-F - копии a-f
    public static String[] digitHex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f", "A", "B", "C", "D", "E", "F"};
    /**
     * Has 22 rows, one per digitHex entry, each holding the four bits of that digit; the static
     * block below fills it.
     */
    public static boolean[][] bin = new boolean[digitHex.length][4];

    static {
        for (int n = 0; n < digitHex.length; n++) {
            // Radix 16 accepts both cases, so "b" and "B" both give 11 and get identical rows.
            int v = Integer.parseInt(digitHex[n], 16);
            // Shifting by 3 - l puts the most significant bit in column 0. For example, 11 is
            // binary 1011, which gives {true, false, true, true}.
            for (int l = 0; l < 4; l++) bin[n][l] = ((v >> (3 - l)) & 1) == 1;
        }
    }

    public static ArrayList<RelatedSPA> dataRelatedSPA = new ArrayList<>();
    public static ArrayList<CatalogSPA> dataCatalogSPA = new ArrayList<>();
    public static ArrayList<AsService> asData = new ArrayList<>();
    public static ASListAdapter asAdapter;
    public static ListView asLV;

    /*------------------------------- личный кабинет -------------------------------*/
    public static ArrayList<String> abonID = new ArrayList<>(), abonNAME = new ArrayList<>(), abonFROM = new ArrayList<>(),
            abonTO = new ArrayList<>(), abonSTAT = new ArrayList<>(), abonSTATNAME = new ArrayList<>(),
            abonSCALASS = new ArrayList<>(), abonDESC = new ArrayList<>(), actionsdata = new ArrayList<>();
    public static ArrayList<Integer> abonACT = new ArrayList<>();
    public static ArrayList<String> abonACT1 = new ArrayList<>(), abonACT2 = new ArrayList<>();
    public static ArrayList<String> srvID = new ArrayList<>(), srvTO = new ArrayList<>(), srvNAME = new ArrayList<>(),
            srvRQTY = new ArrayList<>(), srvMASTERID = new ArrayList<>(), srvMASTER = new ArrayList<>(), srvTITLE = new ArrayList<>();
    public static ArrayList<String> balCODE = new ArrayList<>(), balNAME = new ArrayList<>(), balSUM = new ArrayList<>();
    public static JSONArray abons = new JSONArray(), services = new JSONArray(), zamors = new JSONArray();
    public static JSONArray jsonNames, balances, invites, addguests, addclients, visits;
    public static JSONObject abon, cont_actions, service, balance, invite, addclient, visit, zamor;
    public static ArrayList<ABList> abdata = new ArrayList<>();
    public static AbonListAdapter abadapter;
    public static ArrayList<SRVList> srvdata = new ArrayList<>();
    public static SrvListAdapter srvadapter;
    public static ArrayList<ListAM> dataAbonMenu = new ArrayList<>();
    public static boolean loadBalanceInfo = false;
    public static String curAddDeposit = "";
    public static ArrayList<Invites> invitesData = new ArrayList<>();
    public static InvitesListAdapter invitesAdapter;
    public static ListView invLV;

    /*------------------------------- магазин и платные услуги -------------------------------*/
    public static JSONArray shops, evservices;
    public static JSONObject shop;
    public static ArrayList<ArrayList<ShopServices>> shopServicesData = new ArrayList<>();
    public static ArrayList<ShopServices> ssCurData = new ArrayList<>();
    public static int[] ssLevel = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static int ssCurLevel = 0;
    public static ShopServicesListAdapter ssAdapter;
    public static ListView ssLV, sesLV, esLV;
    public static ArrayList<ShopEventServices> sesData = new ArrayList<>();
    public static ShopEventServicesListAdapter sesAdapter;
    public static boolean closeFlag = false;
    public static ArrayList<EventServices> eServiceData = new ArrayList<>();
    public static EventServicesListAdapter esAdapter;

    /*------------------------------- персонал клуба -------------------------------*/
    public static JSONArray personals;
    public static JSONObject personal;
    /**
     * Maps each department name to its staff names and is filled by ReadPersonalStart. As a
     * TreeMap it iterates in name order, which keeps expIID aligned with it.
     */
    public static TreeMap<String, List<String>> map = new TreeMap<>();
    public static ArrayList<ArrayList<String>> expIID = new ArrayList<>();
    public static boolean expFlag;

    /*------------------------------- NFC и таймеры -------------------------------*/
    public static PendingIntent mPendingIntent;
    public static NfcAdapter nfcAdapter;
    public static Timer timer = null, timerGoMain = null, timerButton = null, timerIcon = null, timerHelp = null;

    DrawerLayout startDrawer;
    ListView startMenuList;

    /**
     * Runs in this order: the exit check, controller and version setup, layout and screen metrics,
     * animations, saved settings, view binding and listeners, and finally either the network loads
     * or the offline button row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // выход из приложения (MainActivity - "Выход"): закрываемся, ничего не загружая
        if (getIntent().getBooleanExtra("finish", false)) {
            finish();
            return;
        }

        // ac is static and outlives the activity, so a relaunch in the same process reuses the
        // existing controller and its state.
        if (ac == null) ac = new ApiController();
        // Called before any URL is built; every request URL below appends ac.imei.
        ac.getImei(this);
        urlServer = getString(R.string.url_server);
        try {
            // Takes the text before the first dot, so "8.1.0" gives 8. If that part is not a
            // number, the NumberFormatException is caught and the API level from SDK_INT is used
            // instead.
            androidVersion = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
        } catch (Exception e) {
            androidVersion = Build.VERSION.SDK_INT;
        }

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.start);

        // размеры экрана
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixel size of the screen in its current orientation. ac.wScreen and ac.hScreen get the
        // same values for the layout choice at the end of onCreate.
        sW = dm.widthPixels;
        sH = dm.heightPixels;
        dens = dm.density;
        ac.wScreen = sW;
        ac.hScreen = sH;
        // 10 dp converted to pixels and truncated; a density of 2.75 gives 27.
        ac.space10 = (int) (10 * dens);

        // анимации: 0 - панель въезжает, 1 - панель уезжает, 2 - увеличение, 3 - обратно, 4 - затухание
        animMove[0] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right_90);
        animMove[1] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_leftoff_90);
        animMove[2] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        animMove[3] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scaleoff);
        animMove[4] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alphaoff);
        ac.flipLeftIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moveleft);
        ac.flipLeftOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moveleftoff);

        // сохранённые настройки
        SharedPreferences settings = getSharedPreferences("setting", 0);
        // An empty string marks a missing preference, so each of these values falls back to a
        // resource or a fixed name.
        numClub = settings.getString("save_nclub", "");
        if (numClub.length() == 0) numClub = getString(R.string.num_club);
        nameClub = settings.getString("save_sclub", "");
        if (nameClub.length() == 0) nameClub = "Sports Club";
        adrClub = settings.getString("save_aclub", "");
        un = settings.getString("save_userid", "");
        pw = settings.getString("save_password", "");
        choiceTT = settings.getInt("save_itemtt", -1);
        numNet = getString(R.string.num_net);

        // Club ids 71, 72 and 73 switch the app to its SPA variant. That picks ac.namesSPA as the
        // menu names and, further down, decides which club info lines are visible.
        ac.typeSPA = numClub.equals("71") || numClub.equals("72") || numClub.equals("73");
        ac.namesForFitness = ac.typeSPA ? ac.namesSPA : ac.namesFitness;

        // избранное
        ac.loadArrayList(this, ac.selectNumberClub, 1);
        ac.loadArrayList(this, ac.selectNameEvent, 2);
        ac.loadArrayList(this, ac.selectNameMaster, 3);
        ac.loadArrayList(this, ac.selectIDMaster, 4);

        // информация о клубе
        ac.tvTitleStart = (TextView) findViewById(R.id.tvTitleStart);
        ac.tvClubAdressStart = (TextView) findViewById(R.id.tvClubAdressStart);
        ac.tvClubWorkTimeStart = (TextView) findViewById(R.id.tvClubWorkTimeStart);
        ac.tvClubTelStart = (TextView) findViewById(R.id.tvClubTelStart);
        ac.tvClubSiteStart = (TextView) findViewById(R.id.tvClubSiteStart);
        ac.tvClubEmailStart = (TextView) findViewById(R.id.tvClubEmailStart);
        ac.startInfoAboutClub = (TextView) findViewById(R.id.startInfoAboutClub);
        ac.tvTitleStart.setTypeface(typefaceMedium);
        ac.tvClubAdressStart.setTypeface(typefaceMedium);
        ac.tvClubWorkTimeStart.setTypeface(typefaceNormal);
        ac.tvClubTelStart.setTypeface(typefaceNormal);
        ac.tvClubSiteStart.setTypeface(typefaceNormal);
        ac.tvClubEmailStart.setTypeface(typefaceNormal);
        ac.startInfoAboutClub.setTypeface(typefaceNormal);
        // в СПА показываем часы работы, в фитнесе - телефон, сайт, почту и описание
        if (ac.typeSPA) {
            ac.tvClubTelStart.setVisibility(View.GONE);
            ac.tvClubSiteStart.setVisibility(View.GONE);
            ac.tvClubEmailStart.setVisibility(View.GONE);
            findViewById(R.id.startInfoScroll).setVisibility(View.GONE);
        } else {
            ac.tvClubWorkTimeStart.setVisibility(View.GONE);
        }
        // Shows the saved name and address at once. ReadClubStart later overwrites the title when
        // the club list contains numClub.
        ac.tvTitleStart.setText(nameClub);
        ac.tvClubAdressStart.setText(adrClub);

        // The vertical and horizontal button rows each have their own copy of the two buttons, so
        // every listener and typeface is set on both.
        startPB = (ProgressBar) findViewById(R.id.startPB);
        downButtonsVertical = findViewById(R.id.downButtonsVertical);
        downButtonsHorizontal = findViewById(R.id.downButtonsHorizontal);
        butCraft = findViewById(R.id.butCraft);
        butCraftH = findViewById(R.id.butCraftH);
        startRegistration = (TextView) findViewById(R.id.startRegistration);
        startRegistrationH = (TextView) findViewById(R.id.startRegistrationH);
        ((TextView) butCraft).setTypeface(typefaceMedium);
        ((TextView) butCraftH).setTypeface(typefaceMedium);
        startRegistration.setTypeface(typefaceMedium);
        startRegistrationH.setTypeface(typefaceMedium);

        // расписание клуба
        View.OnClickListener craftClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both copies are disabled together, so a repeated tap does not start MainActivity
                // again during the transition.
                butCraft.setClickable(false);
                butCraftH.setClickable(false);
                startPB.setVisibility(View.VISIBLE);
                // Uses the same transition pair as every other screen opened from here.
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            }
        };
        butCraft.setOnClickListener(craftClick);
        butCraftH.setOnClickListener(craftClick);

        // личный кабинет, если авторизованы, иначе - регистрация нового клиента
        View.OnClickListener regClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegistration.setClickable(false);
                startRegistrationH.setClickable(false);
                // login decides the target: AbonActivity for a signed-in user, otherwise the
                // registration dialog in mode 1.
                if (login) {
                    startActivity(new Intent(StartActivity.this, AbonActivity.class));
                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                } else {
                    new DialogTwoEdit(StartActivity.this, "Регистрация нового клиента", "Дата рождения:", 1).show();
                }
            }
        };
        startRegistration.setOnClickListener(regClick);
        startRegistrationH.setOnClickListener(regClick);

        // слайдер акций: данные и автопрокрутку задаёт ReadActions
        pager = (ViewPager) findViewById(R.id.startPager);
        // getCount reads the static pageCount on each call, so the adapter reflects whatever
        // ReadActions stores there. The adapter is not attached to pager in this method.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page fragment receives the application context, not the activity.
                return PageFragment.newInstance(getApplicationContext(), position);
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        };

        // выдвижное меню: смена адреса и наша команда
        startDrawer = (DrawerLayout) findViewById(R.id.startDrawer);
        startMenuList = (ListView) findViewById(R.id.startMenuList);
        // The two entries come from indexes 0 and 10 of ac's menu arrays. onItemClick treats
        // position 0 as the club list and any other position as staff.
        List<ItemSlideMenu> listSliding = new ArrayList<>();
        listSliding.add(new ItemSlideMenu(ac.iconsMM[0], ac.namesMM[0], ac.descsMM[0]));
        listSliding.add(new ItemSlideMenu(ac.iconsMM[10], ac.namesMM[10], ac.descsMM[10]));
        startMenuList.setAdapter(new SlidingMenuStartAdapter(this, listSliding));
        startMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startDrawer.closeDrawer(startMenuList);
                // The drawer is closed first, so it also closes when the device is offline and
                // nothing is requested.
                if (!ac.isOnline(StartActivity.this)) return;
                if (position == 0) {
                    String urlClubs = urlServer + "api/mobile/clients/?client_id=all&imei=" + ac.imei;
                    pr("StartActivity - Общий список клубов: " + urlClubs);
                    // With show = true, the task shows the progress bar and opens ClubsActivity
                    // once the list is parsed.
                    new ReadClubStart(StartActivity.this, true).execute(urlClubs);
                } else {
                    // The staff URL is per club: numClub sits between the server address and the
                    // path.
                    String urlPers = urlServer + numClub + "/api/mobile/personal?imei=" + ac.imei;
                    pr("StartActivity - Персонал: " + urlPers);
                    new ReadPersonalStart(StartActivity.this).execute(urlPers);
                }
            }
        });
        // The menu button is the only drawer opener set here; a tap on any item closes the drawer
        // again.
        findViewById(R.id.startMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDrawer.openDrawer(startMenuList);
            }
        });

        // Online, all four buttons stay disabled until startButtonsOn runs. Three requests start:
        // club info, offers, and a silent club list with show = false that only fills the club
        // fields. Offline, the vertical row is shown when height / width is above 1.8, otherwise
        // the horizontal row. For example, a 1080 x 2160 screen gives 2 and the vertical row; 1080
        // x 1920 gives less than 1.8 and the horizontal row.
        if (ac.isOnline(this)) {
            // кнопки включит startButtonsOn после загрузки акций, ряд кнопок покажет GetToken
            butCraft.setClickable(false);
            butCraftH.setClickable(false);
            startRegistration.setClickable(false);
            startRegistrationH.setClickable(false);
            // Club info uses the server-wide path with client_id, while offers use the per-club
            // path.
            String urlInfo = urlServer + "api/mobile/clients/info/?client_id=" + numClub + "&imei=" + ac.imei;
            pr("StartActivity - ReadClubInfo: " + urlInfo);
            new ReadClubInfo(this).execute(urlInfo);
            String urlOffers = urlServer + numClub + "/api/mobile/offers/?imei=" + ac.imei;
            pr("StartActivity - Чтение списка акций: " + urlOffers);
            new ReadActions(this).execute(urlOffers);
            // список клубов с их платёжными шлюзами нужен и личному кабинету, открытому отсюда
            new ReadClubStart(this, false).execute(urlServer + "api/mobile/clients/?client_id=all&imei=" + ac.imei);
        } else {
            // без интернета показываем кнопки сразу (как GetToken)
            if (ac.hScreen / ac.wScreen > 1.8) downButtonsVertical.setVisibility(View.VISIBLE);
            else downButtonsHorizontal.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An instance that is already running gets the same "finish" extra here rather than in
        // onCreate, and closes.
        if (intent.getBooleanExtra("finish", false)) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) return;
        // Records this screen as current in the shared controller and marks the start screen as
        // shown.
        ac.currentNameActivity = "StartActivity";
        startScreen = true;
        pr("StartActivity - onResume");
        // возобновляем автопрокрутку акций, остановленную при уходе с экрана
        if (auto_handler != null && autoScroll != null) {
            auto_handler.removeCallbacks(autoScroll);
            auto_handler.postDelayed(autoScroll, delay);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ac == null) return;
        // уходим со стартового экрана: останавливаем автопрокрутку, при возврате - с первой страницы
        startP = true;
        // Stops autoscroll while the user is away; onResume posts it again.
        if (auto_handler != null) auto_handler.removeCallbacks(autoScroll);
        // MainActivity читает клуб из настроек: сохраняем выбранный здесь клуб
        SharedPreferences.Editor editor = getSharedPreferences("setting", 0).edit();
        // Writes back the club, credentials and timetable choice that onCreate read from the same
        // keys. ReadClubStart may have changed nameClub and adrClub in between.
        editor.putString("save_nclub", numClub);
        editor.putString("save_sclub", nameClub);
        editor.putString("save_aclub", adrClub);
        editor.putString("save_userid", un);
        editor.putString("save_password", pw);
        editor.putInt("save_itemtt", choiceTT);
        // apply writes in the background, so onPause returns without waiting for the disk.
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish clears the handler; a destroy for a configuration change keeps it.
        // Once it is null, onResume skips the autoscroll restart.
        if (isFinishing() && auto_handler != null) {
            auto_handler.removeCallbacks(autoScroll);
            auto_handler = null;
        }
    }

    /**
     * Writes to standard output, which Android routes to logcat.
     */
    public static void pr(String s) {
        System.out.println(s);
    }

    /**
     * Screen width in pixels as measured in onCreate; 0 before that.
     */
    public static int getW() {
        return sW;
    }

    // вызывается из ReadActions после загрузки акций
    public static void startButtonsOn() {
        // Uses the static button fields, so it may only be called after onCreate has assigned
        // them.
        butCraft.setClickable(true);
        butCraftH.setClickable(true);
        startRegistration.setClickable(true);
        startRegistrationH.setClickable(true);
    }

    /**
     * Общий список клубов для ClubsActivity (как MainActivity.ReadClub): клубы сети, по алфавиту.
     * show - открыть ClubsActivity (меню), иначе только заполнить списки (старт).
     */
    class ReadClubStart extends AsyncTask<String, Void, JSONObject> {
        Context context;
        /**
         * true when started from the drawer menu; false for the silent load in onCreate.
         */
        boolean show;

        ReadClubStart(Context context, boolean show) {
            this.context = context;
            this.show = show;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The silent load from onCreate runs without a progress bar.
            if (show) startPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // makeHttpRequestFree returns an empty object on any failure, never null. A failed
            // request therefore reaches onPostExecute and fails there with a JSONException for the
            // missing "clients" key.
            return new JSONParser().makeHttpRequestFree(args[0], "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The progress bar is hidden before parsing, so it also disappears when parsing fails.
            if (show) startPB.setVisibility(View.INVISIBLE);
            try {
                // The lists are cleared only after "clients" is found, so a failed request keeps
                // the previous list. The eight cl lists are filled side by side: entry i of each
                // describes the same club.
                rclubs = json.getJSONArray("clients");
                clNETID.clear();
                clADRESS.clear();
                clNETNAME.clear();
                clPHONE.clear();
                clID.clear();
                clNAME.clear();
                clDEF.clear();
                clPAY.clear();
                for (int i = 0; i < rclubs.length(); i++) {
                    rclub = rclubs.getJSONObject(i);
                    clNETID.add(rclub.getString("client_net_id"));
                    clADRESS.add(rclub.getString("client_adress"));
                    clNETNAME.add(rclub.getString("client_net_name"));
                    clPHONE.add(rclub.getString("client_phone"));
                    clID.add(rclub.getString("client_id"));
                    clNAME.add(rclub.getString("client_name"));
                    clDEF.add(rclub.getString("tt_default"));
                    // optString gives "" when the key is missing, whereas getString would throw
                    // and stop the loop.
                    clPAY.add(rclub.optString("client_paygate_id")); // платёжный шлюз клуба, "" - оплата не подключена
                    // A match on numClub refreshes the current club's name, address and title, and
                    // sets numberClub, an index into the unsorted cl lists. With no match, the
                    // saved values stay.
                    if (clID.get(i).equals(numClub)) {
                        nameClub = clNAME.get(i);
                        adrClub = clADRESS.get(i);
                        numberClub = i;
                        ac.tvTitleStart.setText(nameClub);
                    }
                }
            } catch (JSONException e) {
                // A failed request or a missing key ends parsing here. The sorted lists below are
                // then built from whatever the cl lists hold.
                pr("StartActivity - ReadClubStart - ошибка чтения списка клубов");
            }
            // клубы своей сети ("123" - все сети), по названию
            ArrayList<Integer> idx = new ArrayList<>();
            // Keeps the clubs of numNet, or every club when numNet is "123", as indexes into the
            // cl lists.
            for (int i = 0; i < clID.size(); i++)
                if (numNet.equals("123") || clNETID.get(i).equals(numNet)) idx.add(i);
            // Sorts those indexes by club name using String.compareTo, which is case-sensitive, so
            // uppercase letters sort before lowercase. For example, "Zeta" at 0 and "Alpha" at 1
            // give the order [1, 0].
            Collections.sort(idx, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return clNAME.get(a).compareTo(clNAME.get(b));
                }
            });
            clubs.clear();
            clubsAdrSort.clear();
            clubsNetSort.clear();
            clubsIdSort.clear();
            clubsPaySort.clear();
            // Stays -1 when the current club is not among the kept clubs.
            chClubSort = -1;
            for (int i : idx) {
                // clubs.size() before the add is the position this club gets in the sorted lists.
                // In the example above, a numClub equal to the id at index 0 gives chClubSort 1.
                if (clID.get(i).equals(numClub)) chClubSort = clubs.size();
                clubs.add(clNAME.get(i));
                clubsAdrSort.add(clADRESS.get(i));
                clubsNetSort.add(clNETID.get(i));
                clubsIdSort.add(clID.get(i));
                clubsPaySort.add(clPAY.get(i));
            }
            // chClub is updated in both modes, before the early return for the silent load.
            chClub = chClubSort;
            // The silent load stops here; only the menu path opens ClubsActivity with the new
            // lists.
            if (!show) return;
            startActivity(new Intent(context, ClubsActivity.class));
            overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
        }
    }

    /**
     * Персонал клуба для ExpListActivity (как MainActivity.ReadPersonal): отделы по алфавиту,
     * map - имена, expIID - id в том же порядке.
     */
    class ReadPersonalStart extends AsyncTask<String, Void, JSONObject> {
        Context context;

        ReadPersonalStart(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike ReadClubStart, this task always shows the progress bar, since it is only
            // started from the drawer.
            startPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return new JSONParserLight().http(args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            startPB.setVisibility(View.INVISIBLE);
            try {
                // The expected reply is personal_list[0] holding a "departaments" array (dep_id,
                // dep_name) and a "personal" array (i_departament, i_name, i_id).
                JSONObject list = json.getJSONArray("personal_list").getJSONObject(0);
                personals = list.getJSONArray("departaments");
                // depName maps department id to name. map and depIID are keyed by name, so two
                // departments that share a name merge into one group.
                TreeMap<String, String> depName = new TreeMap<>();
                TreeMap<String, ArrayList<String>> depIID = new TreeMap<>();
                // map is cleared before parsing, so after an error it can be empty or partly
                // filled while expIID still holds the previous ids.
                map.clear();
                for (int i = 0; i < personals.length(); i++) {
                    personal = personals.getJSONObject(i);
                    depName.put(personal.getString("dep_id"), personal.getString("dep_name"));
                    // Every name gets an empty list before any staff member is placed, so the
                    // lookups in the next loop never return null for a known department.
                    map.put(personal.getString("dep_name"), new ArrayList<String>());
                    depIID.put(personal.getString("dep_name"), new ArrayList<String>());
                }
                personals = list.getJSONArray("personal");
                for (int i = 0; i < personals.length(); i++) {
                    personal = personals.getJSONObject(i);
                    String dep = depName.get(personal.getString("i_departament"));
                    // Staff whose i_departament matches no dep_id are left out.
                    if (dep == null) continue;
                    map.get(dep).add(personal.getString("i_name"));
                    depIID.get(dep).add(personal.getString("i_id"));
                }
                // Both TreeMaps hold the same keys, so values() comes out in the same name order
                // as map. For example, departments "Spa" and "Fitness" put Fitness first in both.
                // expIID.get(0) then holds Fitness's ids in the order its names were added.
                expIID = new ArrayList<>(depIID.values());
                // Reached only when both arrays parse; any JSONException goes to the catch
                // instead, and ExpListActivity does not open.
                startActivity(new Intent(context, ExpListActivity.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            } catch (JSONException e) {
                try {
                    // Shows the server's message from return[0].desc when the reply has one,
                    // otherwise a fixed text. The empty object from a failed request takes the
                    // second path.
                    Toast.makeText(context, json.getJSONArray("return").getJSONObject(0).getString("desc"), Toast.LENGTH_LONG).show();
                } catch (JSONException e1) {
                    Toast.makeText(context, "Данные о персонале клуба отсутствуют", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
