/*
 * Shows the club intranet page in a WebView and turns scanned NFC tags into typed input. onCreate
 * loads the page with the token appended and registers a pending intent back to this same
 * activity. onResume uses it to claim every tag while the screen is in front, and onPause releases
 * it. When a tag arrives, onNewIntent converts its id to uppercase hex and copies it to the
 * clipboard. If a text field has the keyboard, it also types the id digit by digit through
 * simulateKey and presses Enter. Back navigation steps through the WebView history before closing.
 */
package com.cyvivo;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class IntranetActivity extends Activity {

    private WebView pdWebView;
    public String stringID="";
    /**
     * Pause in milliseconds between simulated keys.
     */
    public int sleepNum = 10;
    /**
     * Shared by all key threads started by simulateKey; each thread overwrites them just before
     * sending its events.
     */
    private static long mDownTime;
    private static long mEventTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intranet);

        pdWebView = findViewById(R.id.pd_webview);
        final TextView tvError = findViewById(R.id.tvError);
        TextView tvBack = findViewById(R.id.pd_back);
        tvError.setVisibility(View.INVISIBLE);

        // The page gets JavaScript, and with the custom client below, links open inside this
        // WebView rather than in another app.
        pdWebView.getSettings().setJavaScriptEnabled(true);

        pdWebView.setWebViewClient(new MyWebViewClient());

        // SINGLE_TOP makes a tag scanned while this activity is on top arrive in onNewIntent of
        // this instance instead of starting a new one; the intent and adapter are kept in
        // StartActivity statics.
        StartActivity.mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        StartActivity.nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (StartActivity.nfcAdapter == null) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("В телефоне нет возможности NFC");
        }
        // With no adapter, the isEnabled call throws NullPointerException, and the catch shows the
        // same no-NFC text plus a toast.
        try{
            if (!StartActivity.nfcAdapter.isEnabled()) { Toast.makeText(this, "NFC отключен", Toast.LENGTH_SHORT).show();
                tvError.setVisibility(View.VISIBLE);
                tvError.setText("NFC отключен");
            } else {
                tvError.setText("Приложите NFC-метку к устройству");
            }
        }catch(NullPointerException pe){
            Toast.makeText(this, "В телефоне нет возможности NFC", Toast.LENGTH_SHORT).show();
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("В телефоне нет возможности NFC");
        }

        final String typeInt = "intranet";
        // The loaded address is urlServer, numClub and "/intranet/" followed directly by the
        // token.
        final String urlInt = StartActivity.urlServer+StartActivity.numClub+"/"+typeInt+"/";
        // tokenChars holds the token without its trailing newline.
        char[] tokenChars = new char[StartActivity.token.length() - 1];
        StartActivity.token.getChars(0, StartActivity.token.length() - 1, tokenChars, 0);
        StartActivity.pr("intranet: "+urlInt+"?imei="+StartActivity.ac.imei);
        pdWebView.loadUrl(urlInt+String.valueOf(tokenChars));

        tvBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
            }
        });
        // timerIcon is already null when this activity is created again.
        if (StartActivity.timerIcon != null) {
            StartActivity.timerIcon.cancel();
            StartActivity.timerIcon =null;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the activity only when there is nowhere
        // left to go.
        if(pdWebView.canGoBack()) {
            pdWebView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);

        // EXTRA_ID carries the raw tag id bytes; they become a hex string such as "04A1" for bytes
        // 0x04 and 0xA1.
        stringID = byteArrayToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", stringID);
        // The id is copied to the clipboard in every case, so it can be pasted even when typing is
        // not possible.
        clipboard.setPrimaryClip(clip);

        // isAcceptingText tells whether a text field currently has the input method; without one
        // the user only gets the clipboard toast.
        if (imm.isAcceptingText()) {
            // type the tag id into the focused field, one key per hex digit
            for(int i=0;i<stringID.length();i++) {
                String v = stringID.substring(i, i + 1);
                switch (v) {
                    // onNewIntent runs on the main thread, so these sleeps block it: a 7-byte id
                    // gives 14 keys and about 140 ms.
                    case "0": simulateKey(KeyEvent.KEYCODE_0); sleepOn(sleepNum); break;
                    case "1": simulateKey(KeyEvent.KEYCODE_1); sleepOn(sleepNum); break;
                    case "2": simulateKey(KeyEvent.KEYCODE_2); sleepOn(sleepNum); break;
                    case "3": simulateKey(KeyEvent.KEYCODE_3); sleepOn(sleepNum); break;
                    case "4": simulateKey(KeyEvent.KEYCODE_4); sleepOn(sleepNum); break;
                    case "5": simulateKey(KeyEvent.KEYCODE_5); sleepOn(sleepNum); break;
                    case "6": simulateKey(KeyEvent.KEYCODE_6); sleepOn(sleepNum); break;
                    case "7": simulateKey(KeyEvent.KEYCODE_7); sleepOn(sleepNum); break;
                    case "8": simulateKey(KeyEvent.KEYCODE_8); sleepOn(sleepNum); break;
                    case "9": simulateKey(KeyEvent.KEYCODE_9); sleepOn(sleepNum); break;
                    case "A": simulateKey(KeyEvent.KEYCODE_A); sleepOn(sleepNum); break;
                    case "B": simulateKey(KeyEvent.KEYCODE_B); sleepOn(sleepNum); break;
                    case "C": simulateKey(KeyEvent.KEYCODE_C); sleepOn(sleepNum); break;
                    case "D": simulateKey(KeyEvent.KEYCODE_D); sleepOn(sleepNum); break;
                    case "E": simulateKey(KeyEvent.KEYCODE_E); sleepOn(sleepNum); break;
                    case "F": simulateKey(KeyEvent.KEYCODE_F); sleepOn(sleepNum); break;
                    default: simulateKey(KeyEvent.KEYCODE_SPACE); sleepOn(sleepNum); break;
                }
            }
            simulateKey(KeyEvent.KEYCODE_ENTER);

        }else{
            Toast.makeText(this, "Номер NFC-метки скопирован в буфер обмена", Toast.LENGTH_SHORT).show();
        }
    }

    public void sleepOn(int snum) {
        try {
            Thread.sleep(snum);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public static String byteArrayToHexString(byte[] b) {
        String result = "";
        String hexNum[] = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};

        for (int i=0; i < b.length; i++) {
            // Each byte gives two digits, high nibble first; masking with 0x0f after the shift
            // keeps negative bytes in range, so byte -1 gives 15 and 15, "FF". An empty array
            // gives an empty string.
            result += hexNum[(b[i] >> 4) & 0x0f] + hexNum[b[i] & 0x0f];
        }
        return result;
    }

    static public void simulateKey(final int keyCode) {

        // Instrumentation.sendKeySync may not be called on the main thread, so every key is sent
        // from a new thread.
        new Thread() {

            @Override
            public void run() {
                try {
                    mDownTime = SystemClock.uptimeMillis();
                    mEventTime = SystemClock.uptimeMillis();
                    Instrumentation inst = new Instrumentation();
                    // This repeat count is passed only to the shifted letter events; digits and
                    // Enter use the two-argument KeyEvent constructor.
                    int repeatCount = 5;
                    // The letters A to F are sent with Shift held so they come out uppercase.
                    if(keyCode>=KeyEvent.KEYCODE_A&&keyCode<=KeyEvent.KEYCODE_F){
                        inst.sendKeySync (new KeyEvent(mDownTime, mEventTime,KeyEvent.ACTION_DOWN, keyCode, repeatCount,KeyEvent.META_SHIFT_ON));
                        inst.sendKeySync (new KeyEvent(mDownTime, mEventTime,KeyEvent.ACTION_UP, keyCode, repeatCount,KeyEvent.META_SHIFT_ON));

                    }else{
                        inst.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                        inst.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                    }
                } catch (Exception e) {
                    // Any failure is printed and that key is dropped; the caller is not told.
                    System.out.println("Exception when sendKeySync: "+e.toString());
                }
            }
        }.start();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(StartActivity.nfcAdapter!=null){
            // Null filter arrays send every discovered tag to mPendingIntent while this activity
            // is resumed.
            StartActivity.nfcAdapter.enableForegroundDispatch(this, StartActivity.mPendingIntent, null, null);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(StartActivity.nfcAdapter!=null){
            // Foreground dispatch must be released before the activity leaves the front.
            StartActivity.nfcAdapter.disableForegroundDispatch(this);
        }
    }

}
