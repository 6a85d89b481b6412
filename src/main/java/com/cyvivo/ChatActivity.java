/*
 * Shows one conversation. The contact at StartActivity.ac.mainChatPosition in mainChatData
 * supplies the header and the id and kind sent with every request. onCreate clears the shared
 * chatData, binds a new ChatAdapter to it, prepares speech recognition and starts LoadChatInfo to
 * fetch the history with a message-get GET. Typed text from the Go button and the top voice result
 * take the same path: each is appended locally as an "out" ChatItem, and SendChatMessage then
 * sends it with a message-send GET and toasts the server's reply. Both tasks change the list,
 * adapter and JSON fields held on StartActivity.ac, and they do that work in onPostExecute on the
 * UI thread.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity {

    /**
     * Speech request built once in onCreate and reused by every voiceInput call.
     */
    public Intent intent;
    public EditText chatET;
    public ImageView chatMic;
    /**
     * Replaced on each microphone tap, and destroyed and set to null in onPause and onBackPressed,
     * so it stays null between a pause and the next tap.
     */
    public SpeechRecognizer recognizer;
    /**
     * Built in onCreate; every later recognizer created in voiceInput gets it.
     */
    public RecognitionListener listener;

    /**
     * Looked up again on every hideSoftKeyboard call.
     */
    InputMethodManager imm;

    /**
     * Shown in each task's onPreExecute and hidden at the end of its onPostExecute; if the two
     * tasks overlap, the first one to finish hides it.
     */
    ProgressBar pbChat;

    /**
     * Log tag for the speech callbacks.
     */
    public final String TAG = "Your Right";

    public int point = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chat);

        ImageView chatFoto = (ImageView) findViewById(R.id.chatFoto);
        TextView chatStr1 = (TextView) findViewById(R.id.chatStr1);
        TextView chatStr2 = (TextView) findViewById(R.id.chatStr2);
        chatMic = (ImageView) findViewById(R.id.chatMic);
        chatET = (EditText) findViewById(R.id.chatET);
        ImageView chatGo = (ImageView) findViewById(R.id.chatGo);
        pbChat = (ProgressBar) findViewById(R.id.pbChat);

        // The header and every request below read the contact at mainChatPosition, so that index
        // must already point into mainChatData when this activity starts.
        chatStr1.setText(StartActivity.ac.mainChatData.get(StartActivity.ac.mainChatPosition).header);
        chatStr2.setText(StartActivity.ac.mainChatData.get(StartActivity.ac.mainChatPosition).subHeader);

        // Rows from a previously opened chat are dropped before the new adapter is attached, so
        // the list starts empty until LoadChatInfo fills it.
        StartActivity.ac.chatData.clear();
        StartActivity.ac.chLV = (ListView) findViewById(R.id.chatLV);
        // The adapter holds this same chatData list, so later add and clear calls show up after
        // notifyDataSetChanged.
        StartActivity.ac.chatAdapter = new ChatAdapter(ChatActivity.this,StartActivity.ac.chatData);
        StartActivity.ac.chLV.setAdapter(StartActivity.ac.chatAdapter);
        StartActivity.ac.chLV.setDividerHeight(0);

        //клик микрофона чата
        chatMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared before listening; recognized text never goes into it,
                // because onResults appends it straight to the list.
                chatET.setText("");
                hideSoftKeyboard();
                voiceInput();
            }
        });

        //клик фотографии чата
        chatFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the chat with the same slide animation as the Back button; the transition
                // call has to follow finish to take effect.
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });

        //клик кнопки Го
        chatGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String chatMessage = chatET.getText().toString();

                // An empty field sends nothing; text made only of spaces still counts as a
                // message.
                if (chatMessage.length() != 0) {

                    //добавление сообщения в список чата
                    Date date = new Date();
                    // Timestamp as year-month-day hour:minute:second on a 24-hour clock;
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
                    // The message shows at once with an empty id, before the server answers; it
                    // stays in the list even if sending fails.
                    StartActivity.ac.chatData.add(new ChatItem("","out",chatMessage,time));
                    StartActivity.ac.chatAdapter.notifyDataSetChanged();

                    hideSoftKeyboard();

                    //скроллинг к последней строке
                    StartActivity.ac.chLV.smoothScrollToPosition(StartActivity.ac.chLV.getCount());

                    // Copies the token without its last character, so a 33-char token gives 32
                    // chars; every request in this class sends the token trimmed this way.
                    char[] tokenChars = new char[StartActivity.token.length() -1];
                    StartActivity.token.getChars(0, StartActivity.token.length() -1,tokenChars,0);

                    String encodedMessage = "";
                    try {
                        // UTF-8 form encoding turns spaces into + and non-ASCII characters into
                        // %XX bytes; if encoding failed, the message parameter would be sent
                        // empty.
                        encodedMessage = URLEncoder.encode(chatMessage, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    //отправка на сервер сообщения по HTTP

                    String requestString = StartActivity.urlServer + StartActivity.numClub
                            + "/api/mobile/chat/message-send/?" + StartActivity.numClub + "="
                            + String.valueOf(tokenChars) + "&contact_id=" + StartActivity.ac.mainChatData.get(StartActivity.ac.mainChatPosition).id
                            + "&contact_kind=" + StartActivity.ac.mainChatData.get(StartActivity.ac.mainChatPosition).kind
                            + "&imei=" + StartActivity.ac.imei + "&message=" + encodedMessage;

                    // numClub appears twice in the URL: as a path segment and as the name of the
                    // token parameter.
                    StartActivity.pr("sendMessage: " + requestString);

                    // Runs on a background thread. The result is handled in
                    // SendChatMessage.onPostExecute on the UI thread.
                    new SendChatMessage(getApplicationContext()).execute(requestString);

                }
            }
        });

        //параметры распознавания голоса
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.cyvivo");
        // Up to five hypotheses are requested, but onResults uses only the first, which is the
        // recognizer's best match.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        listener = new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                // The list is ordered from best match down; null means the bundle carried no
                // recognition list.
                ArrayList<String> voiceResults = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (voiceResults == null) {
                    Log.e(TAG, "No voice results");
                } else {

                    //добавление сообщения в список чата
                    Date date = new Date();
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
                    // Only the top hypothesis becomes the message, and it is appended, encoded and
                    // sent exactly like typed text in the Go handler.
                    StartActivity.ac.chatData.add(new ChatItem("","out",voiceResults.get(0),time));
                    StartActivity.ac.chatAdapter.notifyDataSetChanged();

                    //скроллинг к последней строке
                    StartActivity.ac.chLV.smoothScrollToPosition(StartActivity.ac.chLV.getCount());

                    char[] tokenChars = new char[StartActivity.token.length() -1];
                    StartActivity.token.getChars(0, StartActivity.token.length() -1, tokenChars,0);

                    String encodedMessage = "";
                    try {
                        encodedMessage = URLEncoder.encode(voiceResults.get(0),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    //отправка на сервер сообщения по HTTP

                    String requestString = StartActivity.urlServer + StartActivity.numClub
                            + "/api/mobile/chat/message-send/?" + StartActivity.numClub + "="
                            + String.valueOf(tokenChars) + "&contact_id=" + StartActivity.ac.mainChatData.get(StartActivity.ac.mainChatPosition).id
                            + "&contact_kind=" + StartActivity.ac.mainChatData.get(StartActivity.ac.mainChatPosition).kind
                            + "&imei=" + StartActivity.ac.imei + "&message=" + encodedMessage;

                    StartActivity.pr("sendVoiceMessage: " + requestString);

                    new SendChatMessage(getApplicationContext()).execute(requestString);

                }
            }
            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.d(TAG, "Ready for speech");
            }
            @Override
            public void onError(int error) {
                Log.d(TAG, "Error listening for speech: " + error);
                // Only the no-match and missing-permission errors reach the user as a toast; every
                // other code, such as a network or timeout error, is only logged.
                if (error == SpeechRecognizer.ERROR_NO_MATCH) {
                    Toast.makeText(getApplicationContext(), "Вы ничего не произнесли!", Toast.LENGTH_SHORT).show();
                    chatET.setText("");
                }
                if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                    Toast.makeText(getApplicationContext(), "Откройте разрешение записи звука!", Toast.LENGTH_SHORT).show();
                    chatET.setText("");
                }
            }
            @Override
            public void onBeginningOfSpeech() {
                Log.d(TAG, "Speech starting");

            }
            @Override
            public void onBufferReceived(byte[] buffer) {

            }
            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "Speech ending");
            }
            @Override
            public void onEvent(int eventType, Bundle params) {

            }
            @Override
            public void onPartialResults(Bundle partialResults) {

            }
            @Override
            public void onRmsChanged(float rmsdB) {

            }
        };
        recognizer.setRecognitionListener(listener);

        //получение последних сообщений чата с сервера по HTTP
        char[] tokenChars = new char[StartActivity.token.length() -1];
        StartActivity.token.getChars(0, StartActivity.token.length() -1,tokenChars,0);

        // Fixed lower bound for date_from, so each load asks for all messages from that day
        // onward, not only new ones.
        String dateFrom = "2018-01-01";
        String requestString = StartActivity.urlServer + StartActivity.numClub
                + "/api/mobile/chat/message-get/?" + StartActivity.numClub + "="
                + String.valueOf(tokenChars) + "&contact_id="
                + StartActivity.ac.mainChatData.get(StartActivity.ac.mainChatPosition).id  +
                "&date_from=" + dateFrom + "&contact_kind="
                + StartActivity.ac.mainChatData.get(StartActivity.ac.mainChatPosition).kind + "&imei=" + StartActivity.ac.imei;

        StartActivity.pr("getMessage: " + requestString);

        // The reply replaces chatData in LoadChatInfo.onPostExecute if it carries a "messages"
        // array.
        new LoadChatInfo(ChatActivity.this).execute(requestString);

    }

    //спрятать экранную клавиатуру
    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!=null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //распознавание голосового ввода
    public void voiceInput() {
        // A new recognizer is created on every tap, because onPause and onBackPressed destroy the
        // old one and set it to null; one still held, such as the one from onCreate, is destroyed
        // first.
        if (recognizer != null) recognizer.destroy();
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(listener);
        // Listening starts at once with the shared intent; results and errors arrive on the
        // listener built in onCreate.
        recognizer.startListening(intent);
    }

    //остановка процессора распознавания
    @Override
    public void onPause(){
        Log.d("<<<<< ", "onPause");
        super.onPause();
        // cancel stops any listening in progress before destroy releases the recognizer; setting
        // it to null tells voiceInput there is nothing left to destroy.
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }

    }

    @Override
    public void onResume(){
        Log.d(">>>>> ", "onResume");
        super.onResume();
    }

    //нажатие кнопки Назад
    @Override
    public void onBackPressed() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
        // The recognizer is torn down exactly as in onPause before the activity closes with the
        // same slide animation as the photo tap.
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }

    /**
     * Sends one prepared message URL and reports the server's answer; a new instance is made for
     * each send, because an AsyncTask can run only once.
     */
    class SendChatMessage extends AsyncTask<String, Void, JSONObject> {

        /**
         * Filled from the first object of the reply's "return" array.
         */
        String desc, code;

        /**
         * Application context, used only for toasts.
         */
        Context context;

        SendChatMessage(Context c) {

            this.context = c;

        }

        protected void onPreExecute(){
            super.onPreExecute();
            pbChat.setVisibility(View.VISIBLE);
        }
        @Override
        protected JSONObject doInBackground(String... args) {

            // Runs on the worker thread; the URL is the first and only argument.
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String urlString) {
            JSONParser jParser = new JSONParser();
            // A plain GET with no extra parameters, since the whole request is already in the
            // URL's query string.
            return jParser.makeHttpRequestFree(urlString, "GET", new ArrayList<>());
        }
        protected void onPostExecute(JSONObject response){

            super.onPostExecute(response);
            try {

                // A null response makes toString throw, and the catch below turns that into the
                // error toast.
                StartActivity.pr("SendChatMessage: " + response.toString());

                // The reply should hold a "return" array whose first object has desc, which is
                // shown to the user, and code; a missing array or key jumps to the catch.
                StartActivity.ac.chatMessages = response.getJSONArray("return");
                if (StartActivity.ac.chatMessages.length() != 0) {
                    StartActivity.ac.chatMessage = StartActivity.ac.chatMessages.getJSONObject(0);
                    desc = StartActivity.ac.chatMessage.getString("desc");
                    code = StartActivity.ac.chatMessage.getString("code");
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();

                } else StartActivity.pr("SendChatMessage - Непредвиденная ошибка чтения JSON");


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "ВНИМАНИЕ!\nОшибка записи сообщения", Toast.LENGTH_SHORT).show();
            }

            // Cleared after every reply, whether it succeeded or not; for typed messages this is
            // the only place the field is emptied.
            chatET.setText("");

            pbChat.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches the chat history once, started from onCreate with the activity as its context.
     */
    class LoadChatInfo extends AsyncTask<String, Void, JSONObject> {

        String desc, code;

        Context context;

        LoadChatInfo(Context c) {
            this.context = c;
        }

        protected void onPreExecute(){
            super.onPreExecute();
            pbChat.setVisibility(View.VISIBLE);
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            return loadFree(args[0]);
        }

        public JSONObject loadFree(String urlString) {
            return new JSONParser().makeHttpRequestFree(urlString, "GET", new ArrayList<>());
        }
        protected void onPostExecute(JSONObject response){

            super.onPostExecute(response);

            try {

                StartActivity.pr("LoadChatInfo: " + response.toString());
                // A "return" array means the server sent a status message instead of history; its
                // first desc is toasted and chatData stays as it was.
                StartActivity.ac.chatMessages = response.getJSONArray("return");
                if (StartActivity.ac.chatMessages.length() != 0) {
//чтение нашего сообщения об ошибке ДЖЕЙСОН
                    StartActivity.ac.chatMessage = StartActivity.ac.chatMessages.getJSONObject(0);
                    desc = StartActivity.ac.chatMessage.getString("desc");
                    code = StartActivity.ac.chatMessage.getString("code");
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                } else {
                    StartActivity.pr("Непредвиденная ошибка чтения JSON");
                }

            } catch (Exception e) {

                // Reached when the reply has no "return" array, which is the normal history case;
                // the reply is then read as a "messages" array.
                try {

                        //чтение массива данных чата из полученного с сервера JSON'а
                        StartActivity.ac.chatMessages = response.getJSONArray("messages");
                        // An empty messages array leaves the list unchanged and skips the refresh.
                        if (StartActivity.ac.chatMessages.length() != 0) {

                            // Clearing first makes the history replace any rows instead of adding
                            // to them, including a message typed before this reply arrived.
                            StartActivity.ac.chatData.clear();

                            for (int i = 0; i < StartActivity.ac.chatMessages.length(); i++) {
                                // Each object must carry msg_id, msg_type, msg_text and
                                // msg_datetime; msg_type decides in ChatAdapter whether the row
                                // sits at the end ("out") or the start ("in").
                                StartActivity.ac.chatMessage = StartActivity.ac.chatMessages.getJSONObject(i);

                                //перенос во временную таблицу
                                StartActivity.ac.chatData.add(i,new ChatItem(StartActivity.ac.chatMessage.getString("msg_id"),StartActivity.ac.chatMessage.getString("msg_type"),StartActivity.ac.chatMessage.getString("msg_text"),StartActivity.ac.chatMessage.getString("msg_datetime")));

                            }

                            //скроллинг к последней строке
                            StartActivity.ac.chLV.smoothScrollToPosition(StartActivity.ac.chatMessages.length()-1);

                            // The scroll above aims at the last index, so 12 messages scroll to
                            // position 11; notifying afterwards in the same UI-thread pass still
                            // shows every row.
                            StartActivity.ac.chatAdapter.notifyDataSetChanged();

                        }

                } catch (JSONException s){
                    // Raised when "messages" is missing or a message lacks one of the four keys;
                    // rows added before the bad one stay in chatData.
                    s.printStackTrace();
                    Toast.makeText(context, "ВНИМАНИЕ!\nОшибка чтения чата", Toast.LENGTH_SHORT).show();
                }

            }

            // Hidden after either branch, once the reply has been handled.
            pbChat.setVisibility(View.INVISIBLE);

        }
    }
}
