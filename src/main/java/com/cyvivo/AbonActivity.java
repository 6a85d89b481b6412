/*
 * Shows a grid menu of account tiles, fetches the account balance when it opens, and turns each
 * tile press into either a new screen or a background JSON request. The tile list depends on
 * ac.typeSPA, and each pressed tile is mapped back to a fixed index in ac.namesAM before the
 * switch handles it. Each press runs an icon animation and then a 400 ms Timer, and the real work
 * runs on the UI thread. The request tasks are inner AsyncTasks; they fill static lists shared
 * through the static import of StartActivity and then open the matching list screen. The shared
 * timerIcon blocks repeated presses on most tiles while it is set, and ac.pressMenu does the same
 * for the balance, history and registrations tiles.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.cyvivo.StartActivity.*;

public class AbonActivity extends Activity {

    /**
     * Public and static, so other classes can reach the deposit label; it is set from the layout
     * in onCreate and handed to GetBalanceInfo.
     */
    public static TextView tvDepositAM;
    /**
     * Action values for each contract from the last ReadContracts response. The first index is the
     * action's position inside cont_actions and must stay below 10. The second index is the
     * contract's position in the response.
     */
    public static String[][] masACT;
    public TextView tvCancelAM;
    /**
     * Passed as-is into every ABList that ReadContracts builds; nothing in this class assigns it.
     */
    public ImageView abonementIV;
    /**
     * Fixed menu index of the last pressed tile, or -1 when its label matched no ac.namesAM entry.
     */
    private int pos;
    /**
     * Length value passed to ac.vibrateOn on every tile press.
     */
    public int lenVibro = 20;

    /**
     * Builds the menu and wires the clicks, then starts the balance request last. The views it
     * uses must already be bound when that request starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abonmenu);
        // Clears any timer left over from an earlier menu, so the timerIcon == null checks in the
        // tile handlers start out open.
        if (timerIcon != null) {
            timerIcon.cancel();
            timerIcon = null;
        }
        ac.pbAbonMenu = (ProgressBar) findViewById(R.id.pbAbonmenu);
        ac.gvAM = (GridView) findViewById(R.id.gvAbonMenu); // создаем GritView и присоединяем его к ресурсу
        // The adapter is bound to the shared dataAbonMenu list. The list is filled after this, and
        // notifyDataSetChanged then shows the new tiles.
        ac.myAdapterAbonMenu = new AdapterAbonMenu(this, R.layout.item_abon_menu, dataAbonMenu);
        ac.gvAM.setAdapter(ac.myAdapterAbonMenu);
        ac.gvAM.setNumColumns(3);
        ac.gvAM.setVerticalSpacing(ac.space10);
        ac.gvAM.setHorizontalSpacing(ac.space10);
        // dataAbonMenu is shared, so it is emptied first; without this, each new menu would append
        // a second copy of every tile.
        dataAbonMenu.clear();
        dataAbonMenu.add(new ListAM(R.drawable.abon_menu_balance_128c, ac.namesAM[0]));
        // A tile is added only for its mode. With ac.typeSPA false there are eight tiles, for
        // indices 0 to 7. With it true there are five, for indices 0, 2, 3, 7 and 8.
        if (!ac.typeSPA) dataAbonMenu.add(new ListAM(R.drawable.abon_menu_abonements_128c, ac.namesAM[1]));
        dataAbonMenu.add(new ListAM(R.drawable.abon_menu_services_128c, ac.namesAM[2]));
        dataAbonMenu.add(new ListAM(R.drawable.abon_menu_plus_128c, ac.namesAM[3]));
        if (!ac.typeSPA) dataAbonMenu.add(new ListAM(R.drawable.abon_menu_guests_128c, ac.namesAM[4]));
        if (!ac.typeSPA) dataAbonMenu.add(new ListAM(R.drawable.abon_menu_intranet_128c, ac.namesAM[5]));
        if (!ac.typeSPA) dataAbonMenu.add(new ListAM(R.drawable.abon_menu_chat_128c, ac.namesAM[6]));
        dataAbonMenu.add(new ListAM(R.drawable.abon_menu_history_128c, ac.namesAM[7]));
        if (ac.typeSPA) dataAbonMenu.add(new ListAM(R.drawable.abon_menu_allreg_128c, ac.namesAM[8]));
        // Refreshes the grid after all the adds. Without this call it could still show the empty
        // list it had when setAdapter ran.
        ac.myAdapterAbonMenu.notifyDataSetChanged();
        // Every press first resolves the tile's fixed index, then checks the connection and
        // loadBalanceInfo, and only then dispatches on that index.
        ac.gvAM.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // Grid positions shift when tiles are left out, so the index comes from matching
                // the tile's label text. In SPA mode, pressing position 1 finds the label
                // ac.namesAM[2] and sets pos to 2, the services tile. If two labels are equal, the
                // first match wins.
                pos = -1;
                for (int i = 0; i < ac.namesAM.length; i++) {
                    if (ac.namesAM[i].equals(dataAbonMenu.get(position).amInfo)) {
                        pos = i;
                        break;
                    }
                }
                // The online check runs on every press, not only once when the menu opens.
                if (ac.isOnline(AbonActivity.this)) {
                    if (loadBalanceInfo) {
                        // A pos of -1, meaning no label matched, hits no case, so the press does
                        // nothing.
                        switch (pos) {
                            case 0:
                                /*Баланс*/
                                if (ac.pressMenu) {
                                    // Clearing ac.pressMenu blocks further presses of the balance
                                    // tile until something sets the flag true again.
                                    ac.pressMenu = false;
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    // The 400 ms delay lets the icon animation play before the
                                    // next screen slides in. The Timer is stored in timerIcon,
                                    // which is also the flag the other tiles check.
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // TimerTask.run runs on the Timer's own thread.
                                            // Starting activities, showing toasts and calling
                                            // AsyncTask.execute must happen on the main thread, so
                                            // the work is posted there.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    startActivity(new Intent(getApplicationContext(), BalanceActivity.class));
                                                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                                }
                                            });
                                        }
                                    }, 400);
                                }
                                break;
                            case 1:
                                /*Абонементы*/
                                if (timerIcon == null) {
                                    // This tile acts only while timerIcon is null. ReadContracts
                                    // sets timerIcon back to null only when the contract list
                                    // comes back empty.
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Copies every character of token except the last; a
                                                    // token of length 5 sends its first 4 characters.
                                                    // The token must be non-empty here, because length 0
                                                    // gives a negative array size.
                                                    char[] tokenChars = new char[token.length() - 1];
                                                    token.getChars(0, token.length() - 1, tokenChars, 0);
                                                    // Builds server + club + path, then numClub again as
                                                    // the query-parameter name with the trimmed token as
                                                    // its value, then the imei parameter.
                                                    String urlSend = urlServer + numClub + urlContracts + numClub + "=" + String.valueOf(tokenChars) + "&imei=" + ac.imei;
                                                    pr("Abon: " + urlSend);
                                                    // Uses the application context, which ReadContracts
                                                    // keeps for its empty-list toast.
                                                    new ReadContracts(getApplicationContext()).execute(urlSend);
                                                }
                                            });
                                        }
                                    }, 400);
                                }
                                break;
                            case 2:
                                /*Услуги*/
                                if (timerIcon == null) {
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    char[] tokenChars = new char[token.length() - 1];
                                                    token.getChars(0, token.length() - 1, tokenChars, 0);
                                                    // Same URL layout as the contracts request, but with
                                                    // urlServices as the path; the result goes to
                                                    // ReadServices.
                                                    String urlSend = urlServer + numClub + urlServices + numClub + "=" + String.valueOf(tokenChars) + "&imei=" + ac.imei;
                                                    pr("Service: " + urlSend);
                                                    new ReadServices(getApplicationContext()).execute(urlSend);
                                                }
                                            });
                                        }
                                    }, 400);
                                }
                                break;
                            case 3:
                                if (timerIcon == null) {
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Opens the deposit screen only when the
                                                    // clubsPaySort entry for chClubSort is a non-empty
                                                    // string. If it is empty, a toast appears and
                                                    // timerIcon is cleared.
                                                    if (clubsPaySort.get(chClubSort).length() != 0) {
                                                        startActivity(new Intent(getApplicationContext(), AddDeposit.class));
                                                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Функция не подключена", Toast.LENGTH_SHORT).show();
                                                        // Clearing the timer here lets the tile be pressed
                                                        // again after the refusal.
                                                        timerIcon.cancel();
                                                        timerIcon = null;
                                                    }
                                                }
                                            });
                                        }
                                    }, 400);
                                }
                                break;
                            case 4:
                                if (timerIcon == null) {
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    startActivity(new Intent(getApplicationContext(), InvitesActivity.class));
                                                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                                }
                                            });
                                        }
                                    }, 400);
                                }
                                break;
                            case 5:
                                if (timerIcon == null) {
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    String massage = "Загрузка страницы ...";
                                                    // If IntranetActivity cannot start, the exception is
                                                    // caught, the message is switched and timerIcon is
                                                    // cleared so the tile works again.
                                                    try {
                                                        startActivity(new Intent(getApplicationContext(), IntranetActivity.class));
                                                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                                    } catch (Exception e) {
                                                        massage = "Неверная ссылка";
                                                        timerIcon.cancel();
                                                        timerIcon = null;
                                                    }
                                                    // The toast shows in both cases: the loading message
                                                    // on success, or the replacement message after a
                                                    // failure.
                                                    Toast.makeText(getApplicationContext(), massage, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }, 400);
                                }
                                break;
                            case 6:
                                if (timerIcon == null) {
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // The chat contacts URL always carries the imei. The
                                                    // token is optional here, unlike the contracts and
                                                    // services requests.
                                                    String urlAll = urlServer + numClub + "/api/mobile/chat/contacts/?imei=" + ac.imei;
                                                    // This guard makes an empty token safe: the trimming
                                                    // step is skipped and the request goes out without a
                                                    // token parameter.
                                                    if (token.length() != 0) {
                                                        char[] tokenChars = new char[token.length() - 1];
                                                        token.getChars(0, token.length() - 1, tokenChars, 0);
                                                        urlAll = urlAll + "&" + numClub + "=" + String.valueOf(tokenChars);
                                                    }
                                                    pr("AbonReadChatContacts: " + urlAll);
                                                    new AbonReadChatContacts(getApplicationContext()).execute(urlAll);
                                                }
                                            });
                                        }
                                    }, 400);
                                }
                                break;
                            /*history*/
                            case 7:
                                // Like the balance tile, history is blocked through ac.pressMenu
                                // rather than timerIcon.
                                if (ac.pressMenu) {
                                    ac.pressMenu = false;
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    startActivity(new Intent(getApplicationContext(), VisitsActivity.class));
                                                    overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                                                }
                                            });
                                        }
                                    }, 400);
                                }
                                break;
                            case 8:
                                /*Мои записи*/
                                if (ac.pressMenu) {
                                    ac.pressMenu = false;
                                    ac.vibrateOn(getApplicationContext(), lenVibro);
                                    view.findViewById(R.id.ivAM).startAnimation(animMove[2]);
                                    timerIcon = new Timer();
                                    timerIcon.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // The request is sent only when token is non-empty,
                                                    // and the token is added with the same numClub=token
                                                    // layout as the chat request.
                                                    String urlAll = urlServer + numClub + "/api/mobile/people/registrations/?imei=" + ac.imei;
                                                    if (token.length() != 0) {
                                                        char[] tokenChars = new char[token.length() - 1];
                                                        token.getChars(0, token.length() - 1, tokenChars, 0);
                                                        urlAll = urlAll + "&" + numClub + "=" + String.valueOf(tokenChars);
                                                        pr("AbonActivity - GetMyRegs: " + urlAll);
                                                        new GetMyRegs(getApplicationContext()).execute(urlAll);
                                                    }
                                                }
                                            });
                                        }
                                    }, 400);

                                }
                                break;
                        }
                    } else {
                        // Shown when loadBalanceInfo is false, whichever tile was pressed.
                        ac.showMessage(getApplicationContext(), "ЛИЧНЫЙ КАБИНЕТ\n\nВРЕМЕННО\n\n НЕ ПОДДЕРЖИВАЕТСЯ!", Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                } else { // нет интернета :-(
                    // Replaces the whole layout, so the grid and the cancel label of this screen
                    // are no longer shown.
                    setContentView(R.layout.nointernet);
                }
            }
        });
        tvDepositAM = (TextView) findViewById(R.id.tvDepositAM);
        tvCancelAM = (TextView) findViewById(R.id.tvCancelAM);
        // The cancel label goes through the same exit and animation as the system back button.
        tvCancelAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs on every creation: it trims the token in the same way as the tiles and requests the
        // balance with urlBalance as the path. token must be non-empty here.
        char[] tokenChars = new char[token.length() - 1];
        token.getChars(0, token.length() - 1, tokenChars, 0);
        String urlSend = urlServer + numClub + urlBalance + numClub + "=" + String.valueOf(tokenChars) + "&imei=" + ac.imei;
        pr("AbonActivity Balance: " + urlSend);
        // Hands the task this activity and tvDepositAM.
        new GetBalanceInfo(this, tvDepositAM).execute(urlSend);
        // Makes both registration controls clickable again each time this menu is created.
        startRegistration.setClickable(true);
        startRegistrationH.setClickable(true);
    }

    /**
     * Finishes and sets the slide-right transition. overridePendingTransition is called right
     * after finish so that the exit uses these animations.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }

    /**
     * Fetches the member's contracts in the background, copies them into the shared abon* lists
     * and masACT, and opens Abonements when at least one contract was stored.
     */
    class ReadContracts extends AsyncTask<String, Void, JSONObject> {
        /**
         * These fields hold one contract's values between reading them and adding them to the
         * shared lists; they are overwritten on each loop pass.
         */
        private String cont_id;
        private String cont_name;
        private String cont_from;
        private String cont_stat;
        private String cont_statname;
        private String cont_scalass;
        private String cont_to;
        private String cont_desc;

        /**
         * Used for the empty-list toast.
         */
        Context context;

        public ReadContracts(Context context) {
            this.context = context;
        }

        /**
         * onPreExecute runs on the main thread before the request, so the progress bar shows while
         * the request is in flight.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ac.pbAbonMenu.setVisibility(View.VISIBLE);
        }

        /**
         * Only the first URL argument is used. The GET runs off the main thread.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        /**
         * Sends a GET through JSONParser with an empty parameter list.
         */
        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        /**
         * Runs on the main thread with the parsed response. It rebuilds every shared contract list
         * from scratch, so they hold only this response.
         */
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // All twelve lists are cleared together so that their entries stay aligned by contract
            // index.
            abdata.clear();
            abonID.clear();
            abonNAME.clear();
            abonFROM.clear();
            abonTO.clear();
            abonSTAT.clear();
            abonSTATNAME.clear();
            abonSCALASS.clear();
            abonDESC.clear();
            abonACT.clear();
            abonACT1.clear();
            abonACT2.clear();
            // If "contracts" is missing, abons is emptied, so no earlier contracts are shown.
            try {
                abons = json.getJSONArray("contracts");
            } catch (JSONException e1) {
                // Внимание ошибка
                abons = new JSONArray();
            }
            // Allocated before the loop with one column for each array entry, so its width matches
            // the response even if the loop stops early.
            masACT = new String[10][abons.length()];
            try {
                // Stops at the first contract that fails to read, and keeps the ones before it.
                // With three contracts where the second lacks cont_desc, only the first is stored
                // and abdata ends with size 1.
                for (int i = 0; i < abons.length(); i++) {
                    abon = abons.getJSONObject(i);
                    try {
                        cont_id = abon.getString("cont_id");
                        cont_name = abon.getString("cont_name");
                        cont_from = abon.getString("cont_from");
                        cont_to = abon.getString("cont_to");
                        cont_stat = abon.getString("cont_stat");
                        cont_statname = abon.getString("cont_stat_name");
                        cont_scalass = abon.getString("cont_scalass");
                        cont_desc = abon.getString("cont_desc");
                    } catch (NumberFormatException | JSONException e) {
                        // Any missing field ends the whole loop, not just this contract, so later
                        // contracts are dropped.
                        break;
                    }
                    // The lists were emptied and i grows by one, so add(i, …) appends and keeps
                    // every list aligned on the same contract index.
                    abonID.add(i, cont_id);
                    abonNAME.add(i, cont_name);
                    abonFROM.add(i, cont_from);
                    abonTO.add(i, cont_to);
                    abonSTAT.add(i, cont_stat);
                    abonSTATNAME.add(i, cont_statname);
                    abonSCALASS.add(i, cont_scalass);
                    abonDESC.add(i, cont_desc);
                    try {
                        // cont_actions must be a JSON object. Its value count goes into abonACT,
                        // and 0 is stored when the object is empty.
                        cont_actions = abon.getJSONObject("cont_actions");
                        if (cont_actions.length() != 0) {
                            jsonNames = cont_actions.names();
                            abonACT.add(i, cont_actions.length());
                            for (int j = 0; j < cont_actions.length(); j++) {
                                // Values are stored in the order names() lists the keys. With
                                // actions {a:"5", b:"7"} for contract 2, masACT[0][2] and
                                // masACT[1][2] hold "5" and "7" in that key order.
                                String nameSeaShell = jsonNames.get(j).toString(); // имя возвращаемого поля
                                String num = cont_actions.getString(nameSeaShell);
                                masACT[j][i] = num;
                            }
                        } else abonACT.add(i, 0);
                    } catch (JSONException e) {
                        // A missing or non-object cont_actions shows this toast and ends the loop.
                        // The contract's fields are already in the abon* lists, but it gets no
                        // abdata entry.
                        Toast.makeText(getApplication(), "Ошибка JSON\nПри попытке чтения поля:\ncont_actions", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Every row gets the same light grey, rgb(238, 238, 238), and the action count
                    // stored just above.
                    abdata.add(i, new ABList(abonID.get(i), abonNAME.get(i), abonFROM.get(i), abonTO.get(i), abonSTATNAME.get(i), abonDESC.get(i), abonementIV, Color.rgb(238, 238, 238), abonACT.get(i)));
                }
            } catch (JSONException e) {
                // Reached when an element of the contracts array is not an object; the rows read
                // before it are kept.
                e.printStackTrace();
            }
            ac.pbAbonMenu.setVisibility(View.INVISIBLE);
            // Opens the list only if at least one row was stored; otherwise the timer is cleared
            // so the tile can be pressed again.
            if (abdata.size() != 0) {
                startActivity(new Intent(getApplicationContext(), Abonements.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            } else {
                Toast.makeText(context, "Список абонементов пуст", Toast.LENGTH_SHORT).show();
                // On success timerIcon stays set, and a later onCreate is what clears it.
                timerIcon.cancel();
                timerIcon = null;
            }
        }
    }

    /**
     * Loads the member's services into shared lists and opens ServiceActivity. It follows the same
     * pattern as ReadContracts, including the timer reset only when the list is empty.
     */
    class ReadServices extends AsyncTask<String, Void, JSONObject> {
        /**
         * Hold one service's values between reading and storing; they are overwritten on each loop
         * pass.
         */
        private String srv_id;
        private String srv_name;
        private String srv_to;
        private String srv_rqty;
        private String srv_master_id;
        private String srv_master;
        private String srv_title;

        Context context;

        public ReadServices(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ac.pbAbonMenu.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        /**
         * Clears the eight shared service lists, then refills them in step by index i.
         */
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            pr("AbonActivity - ReadServices - список услуг: " + json.toString());
            srvdata.clear();
            srvID.clear();
            srvTO.clear();
            srvNAME.clear();
            srvRQTY.clear();
            srvMASTERID.clear();
            srvMASTER.clear();
            srvTITLE.clear();
            try {
                // A missing services key leaves an empty array, so the empty-list branch runs.
                services = json.getJSONArray("services");
            } catch (JSONException e4) {
                // Внимание ошибка
                services = new JSONArray();
            }
            try {
                for (int i = 0; i < services.length(); i++) {
                    service = services.getJSONObject(i);
                    try {
                        srv_id = service.getString("srv_id");
                        srv_to = service.getString("srv_to");
                        srv_name = service.getString("srv_name");
                        srv_rqty = service.getString("srv_rqty");
                        srv_master_id = service.getString("srv_master_id");
                        srv_master = service.getString("srv_master");
                        srv_title = service.getString("srv_title");
                    } catch (NumberFormatException | JSONException e) {
                        // A missing field stops the loop at that service, and the services before
                        // it are kept.
                        break;
                    }
                    srvID.add(i, srv_id);
                    srvTO.add(i, srv_to);
                    srvNAME.add(i, srv_name);
                    srvRQTY.add(i, srv_rqty);
                    srvMASTERID.add(i, srv_master_id);
                    srvMASTER.add(i, srv_master);
                    srvTITLE.add(i, srv_title);
                    // SRVList takes its arguments in a different order from the reads above: id,
                    // name, quantity, master id, master, end value, then title.
                    srvdata.add(i, new SRVList(srvID.get(i), srvNAME.get(i), srvRQTY.get(i), srvMASTERID.get(i), srvMASTER.get(i), srvTO.get(i), srvTITLE.get(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ac.pbAbonMenu.setVisibility(View.INVISIBLE);
            // Opens ServiceActivity only when at least one service was stored.
            if (srvdata.size() != 0) {
                startActivity(new Intent(getApplicationContext(), ServiceActivity.class));
                overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
            } else {
                Toast.makeText(context, "Список услуг пуст", Toast.LENGTH_SHORT).show();
                // Clears the timer so the services tile accepts another press.
                timerIcon.cancel();
                timerIcon = null;
            }
        }
    }

    /**
     * Fetches the member's registrations. The response is either a return status array or a
     * registrations array.
     */
    class GetMyRegs extends AsyncTask<String, Void, JSONObject> {
        /**
         * desc holds the status text shown to the user; code is read but not used here.
         */
        String desc, code;

        Context context;

        GetMyRegs(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ac.pbAbonMenu.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        /**
         * The return array is tried first. When it is missing, getJSONArray throws and the catch
         * block reads registrations instead, so a normal list takes the exception path.
         */
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                pr("GetMyRegs: " + json.toString());
                // A non-empty return array is treated as a status reply: only its first object is
                // read, and its desc is shown as a toast.
                ac.myRegistrations = json.getJSONArray("return");
                if (ac.myRegistrations.length() != 0) {
                    ac.myRegistration = ac.myRegistrations.getJSONObject(0);
                    desc = ac.myRegistration.getString("desc");
                    code = ac.myRegistration.getString("code");
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                } else pr("Непредвиденная ошибка чтения JSON");
                // Set here, inside the try, but also set again unconditionally after both
                // branches.
                ac.pressMenu = true;
            } catch (Exception e) {
                // Catches any Exception from the first attempt, including a missing desc or code
                // in a return object, and then tries registrations.
                try {
                    ac.myRegistrations = json.getJSONArray("registrations");
                    if (ac.myRegistrations.length() != 0) {
                        // The fourteen registration lists are cleared only for a non-empty list,
                        // so an empty reply keeps the previous entries but shows the empty-list
                        // toast.
                        ac.myRegsData.clear();
                        ac.regID.clear();
                        ac.regTYPE.clear();
                        ac.regNAME.clear();
                        ac.regDESC.clear();
                        ac.regIID.clear();
                        ac.regILNAME.clear();
                        ac.regIFNAME.clear();
                        ac.regIPNAME.clear();
                        ac.regIDEPARTAMENT.clear();
                        ac.regDATE.clear();
                        ac.regHOUR.clear();
                        ac.regMINUTE.clear();
                        ac.regDURATION.clear();
                        // Each registration needs all thirteen fields. A missing one throws
                        // mid-loop into the catch below, leaving the lists filled only up to that
                        // entry.
                        for (int i = 0; i < ac.myRegistrations.length(); i++) {
                            ac.myRegistration = ac.myRegistrations.getJSONObject(i);
                            ac.regID.add(i, ac.myRegistration.getString("registration_id"));
                            ac.regTYPE.add(i, ac.myRegistration.getString("registration_type"));
                            ac.regNAME.add(i, ac.myRegistration.getString("service_name"));
                            ac.regDESC.add(i, ac.myRegistration.getString("service_desc"));
                            ac.regIID.add(i, ac.myRegistration.getString("i_id"));
                            ac.regILNAME.add(i, ac.myRegistration.getString("i_lname"));
                            ac.regIFNAME.add(i, ac.myRegistration.getString("i_fname"));
                            ac.regIPNAME.add(i, ac.myRegistration.getString("i_pname"));
                            ac.regIDEPARTAMENT.add(i, ac.myRegistration.getString("i_departament"));
                            ac.regDATE.add(i, ac.myRegistration.getString("registration_date"));
                            ac.regHOUR.add(i, ac.myRegistration.getString("registration_hour"));
                            ac.regMINUTE.add(i, ac.myRegistration.getString("registration_minute"));
                            ac.regDURATION.add(i, ac.myRegistration.getString("registration_duration"));
                            // The last three MyRegs arguments are always the string "0" for
                            // entries built here.
                            ac.myRegsData.add(i, new MyRegs(ac.regID.get(i), ac.regTYPE.get(i), ac.regNAME.get(i),
                                    ac.regDESC.get(i), ac.regIID.get(i), ac.regILNAME.get(i), ac.regIFNAME.get(i),
                                    ac.regIPNAME.get(i), ac.regIDEPARTAMENT.get(i), ac.regDATE.get(i),
                                    ac.regHOUR.get(i), ac.regMINUTE.get(i), ac.regDURATION.get(i), "0", "0", "0"));
                        }
                        startActivity(new Intent(context, MyRegsActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                    } else {
                        // With an empty registrations array no screen opens, only this toast.
                        Toast.makeText(context, "Список пуст", Toast.LENGTH_SHORT).show();
                        ac.pressMenu = true;
                    }
                } catch (JSONException e1) {
                    // Reached when registrations is also missing or malformed, so neither response
                    // shape could be read.
                    e1.printStackTrace();
                    Toast.makeText(context, "ВНИМАНИЕ!\nНе корректная информация о моих услугах", Toast.LENGTH_SHORT).show();
                    ac.pressMenu = true;
                }
            }
            // Runs after every branch, so the registrations tile can be pressed again whatever the
            // reply.
            ac.pressMenu = true;
            ac.pbAbonMenu.setVisibility(View.INVISIBLE);
            // The null check is needed because an earlier path may already have cleared the timer.
            if (timerIcon != null) {
                timerIcon.cancel();
                timerIcon = null;
            }
        }
    }

    /**
     * Fetches chat contacts. It reads the same two response shapes as GetMyRegs, with contacts in
     * place of registrations.
     */
    class AbonReadChatContacts extends AsyncTask<String, Void, JSONObject> {
        String desc, code;

        Context context;

        AbonReadChatContacts(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ac.pbAbonMenu.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String url) {
            return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
        }

        /**
         * As in GetMyRegs, a missing return array moves on to the contacts branch through the
         * exception.
         */
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                pr("AbonReadChatContacts: " + json.toString());
                // A non-empty return array is a status reply; the desc of its first object becomes
                // a toast and no screen opens.
                ac.mainChatContacts = json.getJSONArray("return");
                if (ac.mainChatContacts.length() != 0) {
                    ac.mainChatContact = ac.mainChatContacts.getJSONObject(0);
                    desc = ac.mainChatContact.getString("desc");
                    code = ac.mainChatContact.getString("code");
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                } else pr("Непредвиденная ошибка чтения JSON");
            } catch (Exception e) {
                try {
                    // Reached when the return array is missing or could not be read.
                    ac.mainChatContacts = json.getJSONArray("contacts");
                    pr("Чат контактов: " + ac.mainChatContacts.length());
                    if (ac.mainChatContacts.length() != 0) {
                        // mainChatData is cleared only when new contacts arrived, so an empty
                        // reply leaves the old entries in place.
                        ac.mainChatData.clear();
                        for (int i = 0; i < ac.mainChatContacts.length(); i++) {
                            ac.mainChatContact = ac.mainChatContacts.getJSONObject(i);
                            // Every entry gets the same question icon plus the contact's id, kind,
                            // name and description, in that order. All four fields are required.
                            ac.mainChatData.add(i, new MainItem(R.drawable.question, ac.mainChatContact.getString("contact_id"),
                                    ac.mainChatContact.getString("contact_kind"), ac.mainChatContact.getString("contact_name"),
                                    ac.mainChatContact.getString("contact_desc")));
                        }
                        startActivity(new Intent(context, MainChatActivity.class));
                        overridePendingTransition(R.anim.moveleft, R.anim.moveleftoff);
                    } else
                        Toast.makeText(context, "Чат пуст", Toast.LENGTH_SHORT).show();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(context, "ВНИМАНИЕ!\nНе корректная информация о контактах", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on every path. It hides the progress bar and frees the timer so the chat tile
            // can be pressed again; unlike GetMyRegs, it does not touch ac.pressMenu.
            ac.pbAbonMenu.setVisibility(View.INVISIBLE);
            if (timerIcon != null) {
                timerIcon.cancel();
                timerIcon = null;
            }
        }
    }
}
