/*
 * Collects two text fields, a phone number and a date in a dialog, checks their lengths and
 * submits them as a GET request whose endpoint depends on numWork: 0 adds a guest with a visit
 * date, 1 adds a client with a birthday. onClick builds the URL and hands it to an AsyncTask inner
 * class, whose onPostExecute reads the server's "return" array and the "code" of its first
 * element. For guests, code "0" chains a GetGuestsPost reload that refills
 * StartActivity.invitesData. For clients, code "0" opens a four-character code dialog whose OK
 * runs SendCode, which saves the returned login and password to SharedPreferences. The tasks share
 * results through StartActivity's static fields.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both the date button and the OK button, telling them apart by
 * view id in onClick.
 */
public class DialogTwoEdit implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    private String textForTitle, descForDate;

    private EditText etTwoEditText0, etTwoEditText1, etTwoEditText2;
    private TextView butInputCode, tvTwoEditDesc0, tvTwoEditDesc1;
    /**
     * Selects the request built on OK; values other than 0 and 1 pass validation but build no
     * request and leave the dialog open.
     */
    private int numWork = 0;
    private String date_text;

    /**
     * Holds the last parsed date; onClick writes it when submitting, and GetGuestsPost overwrites
     * it for each guest row.
     */
    public Date d;
    private Button butDate;
    /**
     * The picker's current date, with the month zero-based as in Calendar; init replaces the -1
     * defaults with today, and onDateSet updates them so the picker reopens on the last choice.
     */
    private int mYear = -1, mMonth = -1, mDay = -1;

    /**
     * Builds the whole dialog at once but does not display it; the caller must call show()
     * afterwards.
     */
    DialogTwoEdit(Activity act, String _textForTitle, String _descForDate, int _numWork) {
        activity = act;
        textForTitle = _textForTitle;
        descForDate = _descForDate;
        numWork = _numWork;
        init();
    }

    private void init() {
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_edit);

        tvTwoEditDesc0 = (TextView) dialog.findViewById(R.id.tvTwoEditDesc0);
        tvTwoEditDesc1 = (TextView) dialog.findViewById(R.id.tvTwoEditDesc1);
        TextView tvDateDesc = (TextView) dialog.findViewById(R.id.tvDateDesc);
        butDate = (Button) dialog.findViewById(R.id.butDate);
        TextView tvTwoEditHD = (TextView) dialog.findViewById(R.id.tvTwoEditHD);
        etTwoEditText0 = (EditText) dialog.findViewById(R.id.etTwoEditText0);
        etTwoEditText1 = (EditText) dialog.findViewById(R.id.etTwoEditText1);
        etTwoEditText2 = (EditText) dialog.findViewById(R.id.etTwoEditText2);
        TextView butTwoEditOk2 = (TextView) dialog.findViewById(R.id.butTwoEditOk2);

        tvTwoEditHD.setText(textForTitle);

        etTwoEditText0.setText("");
        etTwoEditText1.setText("");
        TWatcher tWatcher = new TWatcher(activity, etTwoEditText0, 18);
        etTwoEditText0.addTextChangedListener(tWatcher);
        TWatcher tWatcher1 = new TWatcher(activity, etTwoEditText1, 18);
        etTwoEditText1.addTextChangedListener(tWatcher1);
        tvDateDesc.setText(descForDate);
        etTwoEditText2.setText("");
        TWatcherPhone tWatcherPhone = new TWatcherPhone(activity, etTwoEditText2);
        etTwoEditText2.addTextChangedListener(tWatcherPhone);

        // Получаем текущую дату
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // The month is zero-based, so mMonth < 9 is the test for a one-digit month: day 7 with
        // mMonth 8 gives "07.09." plus the year, while mMonth 9 gives "10".
        String date_text = (mDay < 10 ? "0" : "") + mDay + "." + (mMonth < 9 ? "0" : "")
                + (mMonth + 1) + "." + mYear;
        // The button text is where the chosen date is kept; onClick parses it back from this text
        // when submitting.
        butDate.setText(date_text);

        butDate.setOnClickListener(this);
        butTwoEditOk2.setOnClickListener(this);

        // Makes StartActivity's two registration controls clickable; these static fields must
        // already be assigned before the dialog is built.
        StartActivity.startRegistration.setClickable(true);
        StartActivity.startRegistrationH.setClickable(true);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butDate:
                callDatePicker();
                break;
            case R.id.butTwoEditOk2:
                /**
                 * Если были введено все данные
                 */
                int name = etTwoEditText0.getText().length();
                int istname = etTwoEditText1.getText().length();
                int phone = etTwoEditText2.getText().length();
                // Both name fields need at least 3 characters and the phone field at least 11,
                // measured on the text as it stands; otherwise only a message is shown and the
                // dialog stays open.
                if (name >= 3 && istname >= 3 && phone >= 11) {

                    // convert a Date to a String
                    date_text = "";
                    String date1 = butDate.getText().toString();
                    if (date1.length() != 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        try {
                            // Converts "dd.MM.yyyy" to "yyyy-MM-dd": "05.03." plus year Y becomes
                            // "Y-03-05". getYear counts from 1900 and getMonth from zero, hence
                            // the +1900 and +1.
                            d = sdf.parse(date1);
                            int year1 = d.getYear() + 1900;
                            int month1 = d.getMonth() + 1;
                            int date2 = d.getDate();
                            date_text = year1 + "-" + (month1 < 10 ? "0" : "") + month1 + "-" + (date2 < 10 ? "0" : "") + date2;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each encoded value stays "" if encoding throws; UTF-8 is a charset every
                    // Java platform must support, so these catches are not expected to run.
                    String code = "", desc = "";
                    try {
                        code = URLEncoder.encode(etTwoEditText0.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (numWork == 0) {
                            // For guests the two fields are joined with a space and encoded
                            // together, so the space reaches the server as "+".
                            desc = URLEncoder.encode(etTwoEditText0.getText().toString() + " " + etTwoEditText1.getText().toString(), "UTF-8");
                        } else if (numWork == 1) {
                            desc = URLEncoder.encode(etTwoEditText1.getText().toString(), "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String phone1 = "";
                    try {
                        // The raw phone text is stored unencoded on StartActivity.ac before the
                        // encoded copy is made for the URL.
                        StartActivity.ac.numPhoneForSMS = etTwoEditText2.getText().toString();
                        phone1 = URLEncoder.encode(etTwoEditText2.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (numWork == 0) {
                        // Copies every character of StartActivity.token except the last; the token
                        // must be non-empty, since length 0 makes the array size negative and
                        // throws.
                        char[] tokenChars = new char[StartActivity.token.length() - 1];
                        StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);
                        // The club number is used both as a path segment and as the name of the
                        // query parameter that carries the token; the encoded first field (code)
                        // is not sent on this path.
                        String url = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/guests/add/?" +
                                StartActivity.numClub + "=" + String.valueOf(tokenChars) +
                                "&name=" + desc + "&phone=" + phone1 + "&visit_date=" + date_text +
                                "&imei=" + StartActivity.ac.imei;
                        // the token is not written to the log
                        StartActivity.pr("DialogTwoEdit - " + StartActivity.urlServer + StartActivity.numClub
                                + "/api/mobile/guests/add/");
                        // The request runs on a background thread and the dialog closes without
                        // waiting, so the server's answer is reported only by GuestsAdd.
                        new GuestsAdd(activity).execute(url);
                        dialog.cancel();

                    } else if (numWork == 1) {
                        // First field goes to first_name, second to last_name and the picked date
                        // to birthday; unlike the guest path, no token is appended.
                        String url = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/client/add/?first_name=" +
                                code + "&last_name=" + desc + "&phone=" + phone1 + "&birthday=" +
                                date_text + "&imei=" + StartActivity.ac.imei;
                        StartActivity.pr("DialogTwoEdit - add - " + url);
                        new ClientAdd(activity).execute(url);
                        dialog.cancel();
                    }
                } else {
                    StartActivity.ac.showMessage(activity, "Данные введены не полностью или не верно!", Toast.LENGTH_SHORT,
                            Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Receives the picker's result, writes it to the button in the same padded format as init and
     * stores it so the next picker opens on it.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {

            String date_text = (day < 10 ? "0" : "") + day + "." + (month < 9 ? "0" : "")
                    + (month + 1) + "." + year;
            butDate.setText(date_text);

            mYear = year;
            mMonth = month;
            mDay = day;
        }
    };

    private void callDatePicker() {
        // The picker opens on mYear, mMonth and mDay, which are today's date until the user picks
        // another.
        DatePickerDialog dpd = new DatePickerDialog(activity,
                mDateSetListener,
                mYear, mMonth, mDay);
        dpd.show();
    }


    /**
     * Downloads the guest list and rebuilds StartActivity.invitesData from it; GuestsAdd starts it
     * after a successful add.
     */
    class GetGuestsPost extends AsyncTask<String, Void, JSONObject> {
        String code, desc;
        String inv_date;
        boolean pay;
        int stat;
        Context context;

        GetGuestsPost(Context _context) {
            super();
            context = _context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            InvitesActivity.invitePB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Only the first URL passed to execute is used.
            return loadFree(arg0[0]);
        }

        public JSONObject loadFree(String requestURL) {
            return new JSONParser().makeHttpRequestFree(requestURL, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // A "return" array means the server sent a status instead of a list, and its first
                // desc is shown; when the key is missing getJSONArray throws, which is how the
                // guest-list branch below is reached.
                StartActivity.invites = json.getJSONArray("return");
                if (StartActivity.invites.length() != 0) {
                    // в тэг записываем то, что возвращает код ошибки
                    code = StartActivity.invites.getJSONObject(0).getString("code");
                    desc = StartActivity.invites.getJSONObject(0).getString("desc");
                    StartActivity.ac.showMessage(context, desc, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
            } catch (JSONException e1) {
                try {
                    StartActivity.invites = json.getJSONArray("guests");
                    if (StartActivity.invites.length() != 0) {
                        // The old rows are cleared only when the new list is non-empty; an empty
                        // "guests" array keeps them and only logs.
                        StartActivity.invitesData.clear();
                        for (int i = 0; i < StartActivity.invites.length(); i++) {
                            StartActivity.invite = StartActivity.invites.getJSONObject(i);

                            String stat_visit = StartActivity.invite.getString("stat_visit");
                            String payed_visit = StartActivity.invite.getString("payed_visit");
                            String time_visit = StartActivity.invite.getString("time_visit");
                            String fio = StartActivity.invite.getString("name_gst");
                            String phone_gst = StartActivity.invite.getString("phone_gst");

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                // time_visit must match "yyyy-MM-dd HH:mm:ss" for the row to get a
                                // date.
                                d = sdf.parse(time_visit);

                                String hour_date = "";
                                // A time is appended only when hours, minutes or seconds are
                                // non-zero, and no part is zero-padded: 9:05 on day 5 of March is
                                // shown as "5.3." plus the year and " 9:5".
                                if (d.getHours() != 0 || d.getMinutes() != 0 || d.getSeconds() != 0)
                                    hour_date = d.getHours() + ":" + d.getMinutes();

                                inv_date = d.getDate() + "." + (d.getMonth() + 1) + "." +
                                        (d.getYear() + 1900) + " " + hour_date;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // pay is true for any value other than "free"; stat is 0 only for
                            // "planed" and 1 for every other value.
                            pay = !payed_visit.equals("free");
                            stat = stat_visit.equals("planed") ? 0 : 1;
                            // Because the list was cleared and i rises from 0, add(i, ...) appends
                            // each row, keeping the server's order.
                            StartActivity.invitesData.add(i, new Invites(fio, inv_date, phone_gst, pay, stat));
                        }
                    } else {
                        StartActivity.pr("Непредвиденная ошибка чтения JSON");
                    }

                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Toast toast = Toast.makeText(context,
                            "CRAFT\nОшибка при получении списка гостей", Toast.LENGTH_LONG);
                    toast.show();
                }


            }
            // The adapter is notified and the progress bar hidden in every branch, including the
            // error ones.
            StartActivity.invitesAdapter.notifyDataSetChanged();
            InvitesActivity.invitePB.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sends the guest-add request built in onClick and reports the server's reply.
     */
    class GuestsAdd extends AsyncTask<String, Void, JSONObject> {
        String code, desc;
        Context context;

        GuestsAdd(Context _context) {
            super();
            context = _context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            InvitesActivity.invitePB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            return loadFree(arg0[0]);
        }

        public JSONObject loadFree(String requestURL) {
            return new JSONParser().makeHttpRequestFree(requestURL, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                StartActivity.addguests = json.getJSONArray("return");
                if (StartActivity.addguests.length() != 0) {
                    // в тэг записываем то, что возвращает код ошибки
                    code = StartActivity.addguests.getJSONObject(0).getString("code");
                    desc = StartActivity.addguests.getJSONObject(0).getString("desc");
                    // The server's desc is shown whatever the code; only code "0" goes on to
                    // reload the list.
                    StartActivity.ac.showMessage(context, desc, Toast.LENGTH_LONG, Gravity.BOTTOM);
                    if (code.equals("0")) {
                        char[] tokenChars = new char[StartActivity.token.length() - 1];
                        StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);
                        // Builds the list URL with the same trimmed token and club-number
                        // parameter name as the add request.
                        String url = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/guests/?" +
                                StartActivity.numClub + "=" + String.valueOf(tokenChars) +
                                "&imei=" + StartActivity.ac.imei;
                        // The list reload uses this task's context for its messages.
                        new GetGuestsPost(context).execute(url);
                    }
                } else StartActivity.pr("Непредвиденная ошибка чтения JSON");

            } catch (JSONException e1) {
                StartActivity.ac.showMessage(context, "Ошибка при добавлении гостя", Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
            StartActivity.invitesAdapter.notifyDataSetChanged();
            InvitesActivity.invitePB.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sends the entered confirmation code and, on success, stores the returned credentials.
     */
    class SendCode extends AsyncTask<String, Void, JSONObject> {
        String code, desc;
        Context context;

        // constructor
        SendCode(Context _context) {
            super();
            context = _context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StartActivity.startPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            return loadFree(arg0[0]);
        }

        public JSONObject loadFree(String requestURL) {
            return new JSONParser().makeHttpRequestFree(requestURL, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // the response carries the login and password, so it is not written to the log
                StartActivity.pr("SendCode: response received");
                StartActivity.addclients = json.getJSONArray("return");
                if (StartActivity.addclients.length() != 0) {
                    // в тэг записываем то, что возвращает код ошибки
                    code = StartActivity.addclients.getJSONObject(0).getString("code");
                    // Only code "0" carries a login and password; any other code shows the
                    // server's desc under a warning header.
                    if (code.equals("0")) {
                        StartActivity.addclient = StartActivity.addclients.getJSONObject(0);
                        StartActivity.un = StartActivity.addclient.getString("login");
                        StartActivity.pw = StartActivity.addclient.getString("password");

                        SharedPreferences pref2 = context.
                                getSharedPreferences("setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = pref2.edit();
                        editor2.putString("save_nclub", StartActivity.numClub);
                        editor2.putString("save_userid", StartActivity.un);
                        editor2.putString("save_password", StartActivity.pw);
                        editor2.putInt("save_itemtt", StartActivity.choiceTT);
                        // commit writes the club number, login, password and
                        // StartActivity.choiceTT synchronously to the private "setting"
                        // preferences.
                        editor2.commit();
                        StartActivity.ac.headerStr = "ПОЛУЧЕНЫ:";
                        StartActivity.ac.descStr = "Логин - " + StartActivity.un + "\nПароль - " + StartActivity.pw;
                    } else {
                        StartActivity.ac.headerStr = "ВНИМАНИЕ!";
                        StartActivity.ac.descStr = StartActivity.addclients.getJSONObject(0).getString("desc");
                    }
                    // The header and text are kept on StartActivity.ac as well as shown, joined by
                    // a line break.
                    StartActivity.ac.showMessage(context, StartActivity.ac.headerStr + "\n" + StartActivity.ac.descStr,
                            Toast.LENGTH_LONG, Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
                } else StartActivity.pr("Непредвиденная ошибка чтения JSON");

            } catch (Exception e1) {
                e1.printStackTrace();
                StartActivity.ac.showMessage(context, "Ошибка при отправке кода", Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
            // Runs after both outcomes, so the progress bar is always hidden.
            StartActivity.startPB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the client-add request and, on success, opens a dialog asking for a confirmation code.
     */
    class ClientAdd extends AsyncTask<String, Void, JSONObject> {
        String code, desc;
        Activity context;

        ClientAdd(Activity _context) {
            super();
            context = _context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StartActivity.startPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            return loadFree(arg0[0]);
        }

        public JSONObject loadFree(String requestURL) {
            return new JSONParser().makeHttpRequestFree(requestURL, "GET", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The progress bar is hidden before parsing, so it disappears whatever the result.
            StartActivity.startPB.setVisibility(View.INVISIBLE);
            try {
                StartActivity.pr("ClientAdd: " + json.toString());

                StartActivity.addclients = json.getJSONArray("return");

                if (StartActivity.addclients.length() != 0) {
                    // в тэг записываем то, что возвращает код ошибки
                    code = StartActivity.addclients.getJSONObject(0).getString("code");
                    desc = StartActivity.addclients.getJSONObject(0).getString("desc");

                    if (code.equals("0")) {
                        StartActivity.addclient = StartActivity.addclients.getJSONObject(0);
                        // signature and apiData are stored on StartActivity.ac; apiData is sent
                        // back together with the entered code.
                        StartActivity.ac.signature = StartActivity.addclient.getString("signature");
                        StartActivity.ac.apiData = StartActivity.addclient.getString("apiData");

                        // The code dialog is built on the outer activity, not on this task's
                        // context field.
                        final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Touches outside the dialog do not close it; Cancel and a successful OK
                        // close it explicitly.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContentView(R.layout.dialog_input_code);
                        final EditText etCode = (EditText) dialog.findViewById(R.id.etCode);
                        TextView butCancel = (TextView) dialog.findViewById(R.id.butCancel);
                        butCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        TextView butOK = (TextView) dialog.findViewById(R.id.butOK);
                        butOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Exactly 4 characters are required: 3 or 5 shows the "not
                                // complete" toast and keeps the dialog open.
                                if (etCode.getText().toString().length() == 4) {
                                    // When the stored apiData equals the literal "0000", a toast
                                    // is shown and nothing is sent.
                                    if (StartActivity.ac.apiData.equals("0000")) {
                                        Toast.makeText(activity, "Код не получен!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        dialog.cancel();
                                        String url = StartActivity.urlServer + StartActivity.numClub +
                                                "/api/mobile/verificationSMS/?verifcation_code=" +
                                                etCode.getText().toString() + "&apiData=" + StartActivity.ac.apiData +
                                                "&imei=" + StartActivity.ac.imei;
                                        StartActivity.pr("Отправка кода: " + url);
                                        // SendCode is an inner class, so it is created on the
                                        // enclosing DialogTwoEdit and reads the same StartActivity
                                        // state.
                                        new DialogTwoEdit.SendCode(activity).execute(url);
                                    }

                                } else {
                                    Toast.makeText(activity, "Код введен не полностью", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        dialog.show();
                    } else {
                        // A non-zero code leaves the client unadded and shows only the server's
                        // desc.
                        StartActivity.ac.showMessage(context, desc, Toast.LENGTH_LONG, Gravity.BOTTOM);
                    }

                } else StartActivity.pr("Непредвиденная ошибка чтения JSON");

            } catch (JSONException e1) {
                StartActivity.ac.showMessage(context, "Ошибка при добавлении нового клиента",
                        Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
        }
    }
}
