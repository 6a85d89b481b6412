/*
 * Shared state and helper routines for a club app's screens: screen metrics, views, adapters, menu
 * labels and icons, and parallel lists that hold parsed registrations, payments, filters and chat
 * data. The helpers check connectivity, store string lists in the default shared preferences under
 * indexed keys, write the current club number to a private file, scale bitmaps, vibrate, and
 * expand a hex flag string into booleans on StartActivity. goLevelZero builds a catalog or
 * personal-timetable URL from StartActivity's static calendar and club number, then starts a
 * reader task. Two timer helpers re-enable menu presses after 200 ms and pop up a help dialog
 * every three minutes, closing it after 15 seconds. Much of the state lives in static fields of
 * StartActivity, and goLevelZero reads its mode and imei through StartActivity.ac rather than
 * through this.
 */
package com.cyvivo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
class ApiController {
    public float dScreen;
    public int wScreen;
    public int hScreen;
    public TextView mainBarTitle, mainBackTitle;
    public LinearLayout mainBarTitleGroup;
    public int space10, space01;
    public ImageView ivBackSPA;
    public ProgressBar pbAbonMenu;
    public Animation flipLeftIn, flipLeftOut, flipRightIn, flipRightOut, flipLeftOutStart, flipLeftInStart;
    public String fioEP, iIdEP, timeEPA;
    public ViewFlipper flipper;
    public ViewFlipper startFlipper;
    AlertDialog dialogHelp = null;
    String related_ware_id;
    AdapterAbonMenu myAdapterAbonMenu;
    Adapter0 myAdapter0;
    GridView gv0;
    Adapter1 myAdapter1;
    GridView gv1;
    Adapter2 myAdapter2;
    GridView gv2;
    Adapter3 myAdapter3;
    GridView gv3;
    GridView gvAM;
    ProgressBar pbBalance, pbVisitsAM;
    AdapterVisitsAM myAdapterVisitsAM;
    ListView lvMyRegs, lvVisitAM;
    int screenWidth, screenHeight;
    float screenDensity;
    Drawable right_spa, left_spa;
    Drawable doc_light_new, doc_color_new;
    Drawable mes_light_new, mes_color_new;
    Drawable phone_light_green;
    Drawable phone_light_blue;
    Drawable phone_fitness;
    TextView tvClubAdressStart;
    TextView tvClubTelStart;
    TextView tvClubEmailStart;
    TextView tvClubSiteStart;
    TextView tvTitleStart;
    TextView tvClubWorkTimeStart;
    TextView startInfoAboutClub;
    ListView selectLV;
    String instrRating, descStr, headerStr, userRatingEvent, userRatingPerson;
    /**
     * Eight empty slots, matching the layout of namesFitness and namesSPA. Per their index
     * comments, slots 0–3 hold grammatical forms of the item noun and slots 4–7 hold forms of the
     * person noun.
     */
    public String[] namesForFitness = {"", "", "", "", "", "", "", ""};
    public String[] namesFitness = {"Программа", /*0*/"Программы", /*1*/"Программ", /*2*/"Программам", /*3*/"Инструктор", /*4*/"Инструкторы", /*5*/"Инструкторов", /*6*/"Инструкторам"/*7*/};
    /**
     * The inline markers count from 1, so the label at array index 0 is the one marked 1. An
     * embedded newline splits a label over two lines.
     */
    String[] namesAM = {"Баланс",                            /*1*/
            "Абонементы",                         /*2*/
            "Услуги",                             /*3*/
            "Пополнение\nдепозита",               /*4*/
            "Список\nгостей",                     /*5*/
            "Интранет",                           /*6*/
            "Чат с\nсотрудниками",                /*7*/
            "История\nвизитов",                   /*8*/
            "Мои\nрегистрации"                    /*9*/
    };
    /**
     * Same eight-slot layout as namesFitness: four item forms followed by four person forms.
     */
    public String[] namesSPA = {"Процедура", "Процедуры", "Процедур", "Процедурам", "Мастер", "Мастера", "Мастеров", "Мастерам"};
    public boolean asPressOK = false;
    int callFromEvent;
    /**
     * Boxed and null until assigned, so unboxing it before any assignment throws a
     * NullPointerException.
     */
    Boolean callFromMain;
    /*--------------------------------------------------------------------------------------------------------------*/
    JSONObject myRegistration;
    JSONArray myRegistrations;

    JSONObject payment;
    JSONArray payments;
    JSONObject filter;
    JSONArray filters;
    int numFilters;

    JSONObject fullfilter;
    JSONArray fullfilters;
    JSONObject fullpayment;
    JSONArray fullpayments;
    /*--------------------------------------------------------------------------------------------------------------*/
    int groupPos, childPos, posCheckOut;
    public boolean typeSPA = false;
    public boolean modeSPA = false;
    public String addWareId = "";
    public String nameCard = "";
    public String nameDesc = "";
    public String warePrice = "";
    public String warePriceCurrency = "";
    public String familyName = "";
    public String familyId = "";
    public int numPage = 0, startNumPage = 0, levelSPA = 0;
    public String imei = "";
    public String currentNameActivity = "";
    public boolean clickCal = true;
    Drawable drawableImage;
    Boolean errorReadPhoto = false;
    boolean flagLongHeart = false;
    boolean flagSiteActivity = false;
    String siteShort = "";
    String apiData = "0000";
    String signature = "";
    String signatureSMS = "";
    String codeSMS = "";
    String numPhoneForSMS = "";
    String apiPhone = "79001112233";
    EditText usernameET;
    EditText passwordET;
    ImageView target = null;
    Dialog dialSMS;
    EditText codeFromSMS;

    /**
     * Each reg list holds one field of a registration. As parallel lists, index i describes the
     * same record only while every add and clear touches all of them.
     */
    ArrayList<MyRegs> myRegsData = new ArrayList<>();
    ArrayList<String> regID = new ArrayList<>();
    ArrayList<String> regTYPE = new ArrayList<>();
    ArrayList<String> regNAME = new ArrayList<>();
    ArrayList<String> regDESC = new ArrayList<>();
    ArrayList<String> regIID = new ArrayList<>();
    ArrayList<String> regILNAME = new ArrayList<>();
    ArrayList<String> regIFNAME = new ArrayList<>();
    ArrayList<String> regIPNAME = new ArrayList<>();
    ArrayList<String> regIDEPARTAMENT = new ArrayList<>();
    ArrayList<String> regDATE = new ArrayList<>();
    ArrayList<String> regHOUR = new ArrayList<>();
    ArrayList<String> regMINUTE = new ArrayList<>();
    ArrayList<String> regDURATION = new ArrayList<>();
    ArrayList<String> regCOLORRED = new ArrayList<>();
    ArrayList<String> regCOLORGREEN = new ArrayList<>();
    ArrayList<String> regCOLORBLUE = new ArrayList<>();
    /**
     * iconsMM, namesMM and descsMM each have 13 entries. Index i of each describes the same
     * main-menu item, so adding or reordering an item means editing all three.
     */
    int[] iconsMM = {R.drawable.main_menu_home_48, R.drawable.main_menu_cabinet_48, R.drawable.main_menu_callback_48,
            R.drawable.main_menu_chat_48, R.drawable.main_menu_heart_48, R.drawable.main_menu_shop_48,
            R.drawable.main_menu_reklama_48, R.drawable.main_menu_avtorizacia_48, R.drawable.main_menu_about_company_48,
            R.drawable.main_menu_our_site_48, R.drawable.main_menu_our_people_48, R.drawable.main_menu_help_48,
            R.drawable.main_menu_exit_48};
    Boolean pressMenu = true;
    String[] namesMM = {"Смена адреса",
            "Личный кабинет",
            "Обратный звонок",
            "Чат",
            "Избранное",
            "Магазин",
            "Лента новостей",
            "Авторизация",
            "О компании",
            "Наши предложения",
            "Наша команда",
            "Помощь",
            "Выход"
    };
    String[] descsMM = {"Выбор адреса из списка",
            "Вход в личный кабинет",
            "Заказ обратного звонка",
            "Общение с сотрудниками",
            "Список Ваших занятий",
            "Покупка услуг",
            "Акции и видео о клубе",
            "Ввод логина и пароля",
            "Информация о компании",
            "Список предложений компании",
            "Информация о сотрудниках",
            "Справка о приложении",
            "Закрыть приложение"
    };
    /**
     * Per-payment fields kept as parallel lists like the reg lists. payFILNUM is the only one
     * typed Integer.
     */
    ArrayList<String> payID = new ArrayList<>();
    ArrayList<String> payDATE = new ArrayList<>();
    ArrayList<String> payNAME = new ArrayList<>();
    ArrayList<String> payCOST = new ArrayList<>();
    ArrayList<Integer> payFILNUM = new ArrayList<>();
    ArrayList<String> payFILID = new ArrayList<>();
    ArrayList<String> payFILVAL = new ArrayList<>();
    ArrayList<String> filID = new ArrayList<>();
    ArrayList<String> filNAME = new ArrayList<>();
    ArrayList<String> filNUM = new ArrayList<>();
    ArrayList<String> filDESC = new ArrayList<>();
    ListView payLV;
    boolean backMenu = false;
    ArrayList<Filter> filData = new ArrayList<>();
    FilterAdapter filAdapter = null;
    ListView filLV;
    ArrayList<Pay> payData = new ArrayList<>();
    ArrayList<Pay> payShowData = new ArrayList<>();

    PayAdapter payAdapter = null;
    ProgressBar pbMyRegs;
    AdapterMyRegs myAdapterMyRegs;
    ArrayList<String> selectNumberClub = new ArrayList<>();
    ArrayList<String> selectNameEvent = new ArrayList<>();
    ArrayList<String> selectNameMaster = new ArrayList<>();
    ArrayList<String> selectIDMaster = new ArrayList<>();
    ArrayList<SelectItem> selectData = new ArrayList<>();
    SelectListAdapter selectAdapter = null;
    boolean selectOn = false;
    ArrayList<MainItem> mainChatData = new ArrayList<>();
    JSONObject mainChatContact;
    JSONArray mainChatContacts;
    int mainChatPosition;
    ChatAdapter chatAdapter = null;
    ListView chLV;
    ArrayList<ChatItem> chatData = new ArrayList<>();
    JSONObject chatMessage;
    JSONArray chatMessages;
    boolean showLikeEvent = false;
    boolean showLikePerson = false;
    ArrayList<ListVisitAM> dataVisitAM = new ArrayList<>();
    public boolean exitFotoDesc = false;
    /*--------------------------------------------------------------------------------------------------------------*/
    boolean isNowSPA() {
        // Compares the string club number with three literal codes. It throws a
        // NullPointerException if StartActivity.numClub has not been set.
        return StartActivity.numClub.equals("71") || StartActivity.numClub.equals("72") || StartActivity.numClub.equals("73");
    }

    /**
     * When there is no active connected network, it shows the warning itself as a top toast
     * through showMessage and returns false. Callers only need to stop on false.
     */
    boolean isOnline(Activity act) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            showMessage(act, "ПРОВЕРЬТЕ ИНТЕРНЕТ !", Toast.LENGTH_SHORT, Gravity.TOP);
            return false;
        }
    }

    /**
     * Stores the Settings.Secure.ANDROID_ID value in imei. Any exception leaves imei empty, and
     * goLevelZero then sends that empty value as its imei query parameter.
     */
    @SuppressLint("HardwareIds")
    void getImei(Context con) {
        try {
            imei = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            imei = "";
        }
    }

    /**
     * Stores the list under the keys "Size_array_N" and "Array_N_value_i". If a shorter list
     * replaces a longer one, the old higher-index values stay in preferences but are never read.
     * For example, saving three items as list 2 and then one item leaves values 1 and 2 behind,
     * yet Size_array_2 is 1. commit writes synchronously and returns whether the write succeeded.
     */
    boolean saveArrayList(Context context, ArrayList<String> list, int nArr) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt("Size_array_" + nArr, list.size());
        for (int i = 0; i < list.size(); i++) {
            edit.remove("Array_" + nArr + "_value_" + i);
            edit.putString("Array_" + nArr + "_value_" + i, list.get(i));
        }
        return edit.commit();
    }

    /**
     * Empties the caller's list and refills it in place. An absent size key yields an empty list,
     * and an absent value key yields "".
     */
    void loadArrayList(Context context, ArrayList<String> list, int nArr) {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        list.clear();
        int size = prefs.getInt("Size_array_" + nArr, 0);
        for (int i = 0; i < size; i++) {
            list.add(i, prefs.getString("Array_" + nArr + "_value_" + i, ""));
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier content, so the file always holds only the latest club
     * number. MessageService.serviceNumClub is updated only after the write and close succeed.
     * Exceptions are printed, and any other Throwable is dropped without output.
     */
    void writeToFile(Context con) {
        try {
            FileOutputStream fileout = con.openFileOutput("aboutclub.txt", Activity.MODE_PRIVATE);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
            outputWriter.write(StartActivity.numClub);
            outputWriter.close();
            MessageService.serviceNumClub = StartActivity.numClub;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
    }

    boolean isInetOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            Toast toast = Toast.makeText(context, "ПРОВЕРЬТЕ ИНТЕРНЕТ !", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
    }

    /**
     * A max of zero becomes 1 of 1, so the bar shows full rather than empty. For example, zero
     * visits out of zero draws a complete bar.
     */
    public void setProgressPB(Context context, ProgressBar progressBar, int progress, int max) {
        if (max == 0) {
            progress = 1;
            max = 1;
        }
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        // mutate gives this bar its own drawable state, so the colour filter does not tint other
        // bars that share the same resource.
        Drawable draw = progressBar.getProgressDrawable().mutate();
        draw.setColorFilter(context.getResources().getColor(R.color.fbutton_color_pumpkin), PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(draw);
    }

    /**
     * Shrinks the longer side to maxResolution and keeps the aspect ratio. It never enlarges, and
     * square images take the height branch. Example: 4000x3000 with a maximum of 1000 gives a rate
     * of 0.25 and a result of 1000x750. Images already within the limit are passed to
     * createScaledBitmap at their own size.
     */
    Bitmap resizeBitmapImageFn(Bitmap bMap, int maxResolution) {
        int iWidth = bMap.getWidth();
        int iHeight = bMap.getHeight();
        int newWidth = iWidth;
        int newHeight = iHeight;
        float rate = 0.0f;
        if (iWidth > iHeight) {
            if (maxResolution < iWidth) {
                rate = maxResolution / (float) iWidth;
                newHeight = (int) (iHeight * rate);
                newWidth = maxResolution;
            }
        } else {
            if (maxResolution < iHeight) {
                rate = maxResolution / (float) iHeight;
                newWidth = (int) (iWidth * rate);
                newHeight = maxResolution;
            }
        }
        return Bitmap.createScaledBitmap(bMap, newWidth, newHeight, true);
    }

    public void vibrateOn(Context context, int milliseconds) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26. Older systems take the millisecond overload.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(milliseconds);
        }
    }

    void showMessage(Context con, String mes, int dur, int gra) {
        Toast message = Toast.makeText(con, mes, dur);
        message.setGravity(gra, 0, 0);
        message.show();
    }

    /**
     * Replaces StartActivity.binFlags with four values per recognized character of regFlags, taken
     * from the row of StartActivity.bin whose index matches the character's position in digitHex.
     * Example: a three-character string whose characters all appear in digitHex yields twelve
     * flags.
     */
    void loadBinaryFlags(String regFlags) {
        StartActivity.binFlags.clear();
        StartActivity.regFlags = regFlags;
        int k = 0;
        // each hex digit expands into four boolean flags
        for (int i = 0; i < StartActivity.regFlags.length(); i++) {
            String digit = Character.toString(StartActivity.regFlags.charAt(i));
            // A character missing from digitHex keeps n at -1 and adds nothing, so every flag
            // after it moves down four places.
            int n = -1;
            for (int j = 0; j < StartActivity.digitHex.length; j++)
                if (StartActivity.digitHex[j].equals(digit)) {
                    n = j;
                    break;
                }
            if (n >= 0)
                for (int l = 0; l < 4; l++) {
                    // k always equals the current size of the list, so add(k++) appends.
                    StartActivity.binFlags.add(k++, StartActivity.bin[n][l]);
                }
        }
    }

    /**
     * Clears the shared catalog data, then notifies all four grid adapters so none keeps showing
     * stale rows. All four adapters must be assigned before the call.
     */
    void clearAllAdapters() {
        StartActivity.dataCatalogSPA.clear();
        myAdapter0.notifyDataSetChanged();
        myAdapter1.notifyDataSetChanged();
        myAdapter2.notifyDataSetChanged();
        myAdapter3.notifyDataSetChanged();
    }

    /**
     * Scrolls each of the four grids back to its first item and redraws it.
     */
    void setAdaptersToFirst() {
        gv0.setSelection(0);
        myAdapter0.notifyDataSetChanged();
        gv1.setSelection(0);
        myAdapter1.notifyDataSetChanged();
        gv2.setSelection(0);
        myAdapter2.notifyDataSetChanged();
        gv3.setSelection(0);
        myAdapter3.notifyDataSetChanged();
    }

    /**
     * Moves the shared calendar to the chosen weekday of the current week and clears the catalog
     * lists before the request, so old entries do not mix with the reply. It shows the main
     * progress bar, which the reader tasks are expected to hide.
     */
    public void goLevelZero(Context context) {
        StartActivity.calendar.setTime(StartActivity.dateMonday);
        // dateMonday plus curDOW - 1 days: curDOW 1 stays on Monday and 3 lands on Wednesday.
        // Calendar.add rolls over month ends.
        StartActivity.calendar.add(Calendar.DAY_OF_WEEK, StartActivity.curDOW - 1);
        MainActivity.mainPB.setVisibility(View.VISIBLE);
        StartActivity.catalogId.clear();
        StartActivity.catalogKind.clear();
        StartActivity.catalogPrice.clear();
        StartActivity.catalogPriceCurrency.clear();
        StartActivity.catalogDuration.clear();
        StartActivity.catalogDurationDesc.clear();
        StartActivity.catalogName.clear();
        // The SPA mode loads the personal timetable at level -1 and clears the family filter. The
        // other mode loads the catalog at level 0.
        if (StartActivity.ac.modeSPA) {
            StartActivity.ac.levelSPA = -1;
            StartActivity.ac.familyName = "";
            final String str = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/personal/timetable/?date=" + getDataReverse(StartActivity.calendar) + "&imei=" + StartActivity.ac.imei;
            pr("goLevelZero - ReadPersonalSPA - Переход на уровень -1: " + str);
            new ReadPersonalSPA(context).execute(str);
        } else {
            StartActivity.ac.levelSPA = 0;
            String str = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/catalog/?date=" + getDataReverse(StartActivity.calendar) + "&imei=" + StartActivity.ac.imei;
            // A non-empty familyName is the test, but the value sent is familyId, so the two
            // fields must be set together.
            if (StartActivity.ac.familyName.length() != 0)
                str += "&i_id=" + StartActivity.ac.familyId;
            pr("goLevelZero - ReadCatalogSPA - Переход на уровень 0: " + str);
            new ReadCatalogSPA(context).execute(str);
        }
    }

    public String getFullData(Calendar data) {
        // smallLongMonths is indexed by the zero-based Calendar.MONTH, so it needs twelve entries.
        return data.get(Calendar.DAY_OF_MONTH) + " " + StartActivity.smallLongMonths[data.get(Calendar.MONTH)] + " " + data.get(Calendar.YEAR);
    }

    String getDataReverse(Calendar data) {
        // MONTH is zero-based, hence the +1. Month and day are not zero-padded, so a month index
        // of 2 is sent as "3", not "03".
        return data.get(Calendar.YEAR) + "-" + (data.get(Calendar.MONTH) + 1) + "-" + data.get(Calendar.DAY_OF_MONTH);
    }

    public void pr(String str) {
        // On Android, System.out output goes to logcat under the System.out tag.
        System.out.println(str);
    }

    /**
     * Each call creates its own Timer thread. The thread sets pressMenu back to true on the UI
     * thread after 200 ms and then cancels itself so the thread ends.
     */
    void enablePressMenu(final Activity act) {
        final Timer own = new Timer();
        // Publishing the timer lets other code cancel it before it fires. A later assignment to
        // StartActivity.timer, such as in helpDialog, replaces this reference.
        StartActivity.timer = own;
        own.schedule(new TimerTask() {
            public void run() {
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        StartActivity.ac.pressMenu = true;
                        // Only this call's timer; the field may hold a newer one by now.
                        own.cancel();
                        if (StartActivity.timer == own) StartActivity.timer = null;
                    }
                });
            }
        }, 200);
    }

    /**
     * Schedules only while timerHelp is null, so repeated calls during the three-minute wait do
     * not stack dialogs.
     */
    void helpDialog(final Activity act) {
        if (StartActivity.timerHelp == null) {
            StartActivity.timerHelp = new Timer();
            StartActivity.timerHelp.schedule(new TimerTask() {
                public void run() {
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            ArrayList<String> helpData = new ArrayList<>();
                            helpData.add("Заказать звонок");
                            // The second option shows the club number when known, otherwise a
                            // generic label. The click handler checks the same emptiness.
                            helpData.add("Позвонить" + (StartActivity.aboutClubTel.length() == 0 ? " по номеру" : " на: " + StartActivity.aboutClubTel));
                            AlertDialog.Builder builder = new AlertDialog.Builder(act);
                            builder.setTitle("Свяжитесь с нами, наши специалисты Вам помогут.");
                            builder.setIcon(R.drawable.bali64);
                            View v = act.getLayoutInflater().inflate(R.layout.dialog_callback, null);
                            builder.setView(v);
                            ListView helpLV = v.findViewById(R.id.lvDialogCallback);
                            ArrayAdapter<String> helpAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, helpData);
                            helpLV.setAdapter(helpAdapter);
                            helpLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (position == 0) {
                                        Intent in = new Intent(act, CallBack.class);
                                        act.startActivity(in);
                                        act.overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                    }
                                    if (position == 1) {
                                        if (StartActivity.aboutClubTel.length() == 0) {
                                            Toast.makeText(act, "Телефонный номер не указан", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StartActivity.aboutClubTel));
                                            Intent chooser = Intent.createChooser(in, "Позвонить на " + StartActivity.aboutClubTel + " через:");
                                            // The check avoids starting an intent that nothing can
                                            // handle, which would throw.
                                            if (in.resolveActivity(act.getPackageManager()) != null) {
                                                act.startActivity(chooser);
                                            }
                                        }
                                    }
                                    // Any click closes the dialog and clears the field. The
                                    // 15-second timer then sees null and leaves the cycle alone.
                                    dialogHelp.dismiss();
                                    dialogHelp = null;
                                }
                            });
                            // Closes any dialog still open from an earlier cycle before the field
                            // is overwritten.
                            if (dialogHelp != null) {
                                dialogHelp.dismiss();
                                dialogHelp = null;
                            }
                            dialogHelp = builder.create();
                            dialogHelp.show();
                            // close the dialog automatically if the user does not react
                            StartActivity.timer = new Timer();
                            StartActivity.timer.schedule(new TimerTask() {
                                public void run() {
                                    act.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Fires only if the user did not pick an option. It
                                            // cancels the dialog and restarts the three-minute
                                            // wait from this moment by replacing timerHelp.
                                            if (dialogHelp != null) {
                                                dialogHelp.cancel();
                                                dialogHelp = null;
                                                if (StartActivity.timerHelp != null) {
                                                    StartActivity.timerHelp.cancel();
                                                    StartActivity.timerHelp = null;
                                                    helpDialog(act);
                                                }
                                            }
                                        }
                                    });
                                }
                            }, 15 * 1000);
                            // timerHelp is the timer whose task is running here. Cancelling it
                            // from inside its own task is allowed, and the recursive call
                            // schedules the next three-minute cycle at once.
                            if (StartActivity.timerHelp != null) {
                                StartActivity.timerHelp.cancel();
                                StartActivity.timerHelp = null;
                                helpDialog(act);
                            }
                        }
                    });
                }
            }, 180 * 1000);
        }
    }
}
