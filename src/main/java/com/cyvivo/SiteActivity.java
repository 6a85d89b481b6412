package com.cyvivo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import static com.cyvivo.StartActivity.*;

public class SiteActivity extends Activity {
	private String siteURL;
	WebView siteWV;
	ProgressBar sitePB;
    TextView tvSiteInfo;
	/**
	 * Set once any page has finished loading; onResume reads it to decide whether returning from
	 * an external app closes this screen.
	 */
	boolean firstSite = false;
	ProgressBar siteHorizontalPB;
    RelativeLayout siteProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site);
        // The hand-off flag is cleared on opening, so a value left from earlier doesn't count.
        ac.flagSiteActivity = false;

		sitePB = (ProgressBar) findViewById(R.id.sitePB);
        siteProgress =  (RelativeLayout) findViewById(R.id.siteProgress);

		siteHorizontalPB = (ProgressBar)findViewById(R.id.siteHorizontalPB);
		siteHorizontalPB.setProgressDrawable(getResources().getDrawable(R.drawable.horizontalprogressbar));	//	задаем фон для горизонтального процесса загрузки

        tvSiteInfo = (TextView) findViewById(R.id.tvSiteInfo);
		siteWV = (WebView) findViewById(R.id.siteWV);
		TextView siteBack = (TextView) findViewById(R.id.siteBack);

		siteWV.getSettings().setJavaScriptEnabled(true);
        siteWV.getSettings().setBuiltInZoomControls(true);
        siteWV.getSettings().setDisplayZoomControls(false);

        if (ac.tvClubSiteStart.getText().toString().contains("www.")) {
            ac.tvClubSiteStart.setText(ac.tvClubSiteStart.getText().toString().replace("www.",""));
        }

        siteURL = ac.tvClubSiteStart.getText().toString();
        if (!siteURL.contains("://")){
            siteURL = "http://"+siteURL;
        }

		siteWV.loadUrl(siteURL);	//	загружаем сайт клуба

		//  для отображения процесса загрузки сайта
		siteWV.setWebChromeClient(new WebChromeClient() {
			// progress runs from 0 to 100 and is shown both on the bar and as text such as "42%".
			public void onProgressChanged(WebView view, int progress) {
				siteHorizontalPB.setProgress(progress);
                tvSiteInfo.setText(MessageFormat.format("{0}%", progress));
			}
		});

		siteWV.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("siteWV","shouldOverrideUrlLoading: "+url+" Short: "+ac.siteShort);
                // Returning false lets the WebView load the link itself, while true means an
                // external app handles it here.
                if (url.contains(ac.siteShort)) {
                    return false; //дадим веб вью обработать эту ссылку
                } else {
                    ac.flagSiteActivity = true;
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // With no app to open the link the flag is cleared, so the next page start
                        // shows the overlay and onResume doesn't close the screen.
                        ac.flagSiteActivity = false;
                        Toast.makeText(getApplicationContext(), "Нет приложения, чтобы открыть ссылку", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("siteWV","pageStart: "+url);
                // During a hand-off the page stays visible and no overlay is shown.
                if (!ac.flagSiteActivity) {
                    siteWV.setVisibility(View.INVISIBLE);
                    siteHorizontalPB.setVisibility(View.VISIBLE);
                    sitePB.setVisibility(View.VISIBLE);
                    tvSiteInfo.setVisibility(View.VISIBLE);
                }
            }

			@Override
			public void onPageFinished(WebView view, String url) {	//  если ссылка удачная
                Log.i("siteWV","pageFinish");
                // A finished page ends any hand-off and marks that a page has loaded.
                ac.flagSiteActivity=false;
				firstSite = true;
				endOfProgress();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){	//	при ошибках в URL
                Log.i("siteWV","pageError: "+errorCode+ " "+description+" "+failingUrl);
				// Only the indicators are hidden here; the WebView keeps its current visibility.
				sitePB.setVisibility(View.GONE);
                siteHorizontalPB.setVisibility(View.GONE);
                tvSiteInfo.setVisibility(View.GONE);
			}
		});

		siteBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();	//	закрытие окна
				overridePendingTransition(R.anim.moveright, R.anim.moverightoff); //анимация: 1ое окно слева, 2ое - вызывается
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and leaves the screen only when there is none;
		// onBackPressed does the same.
		if((keyCode == KeyEvent.KEYCODE_BACK) && siteWV.canGoBack()){
			siteWV.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void endOfProgress(){
		// Nothing happens until progress passes 99, so a partial load keeps the overlay.
		if (siteWV.getProgress() > 99){
			siteHorizontalPB.setProgress(100);		//	по окончанию закачки границы максимума быть не может, фикисуем руками
			// запускаем задержку перед убранием полосы загрузки
			if (timerButton != null){
				timerButton.cancel();
				timerButton = null;
			}
			timerButton = new Timer();
			// After 500 ms, on the UI thread, the spinner goes, the page shows and siteProgress
			// animates; a second timer hides the bar and percentage 1200 ms later.
			timerButton.schedule( new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            sitePB.setVisibility(View.GONE);
                            siteWV.setVisibility(View.VISIBLE);
                            siteProgress.startAnimation(animMove[4]);

                            if (timerIcon != null){
                                timerIcon.cancel();
                                timerIcon = null;
                            }
                            timerIcon = new Timer();
                            timerIcon.schedule( new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            siteHorizontalPB.setVisibility(View.GONE);
                                            tvSiteInfo.setVisibility(View.GONE);
                                        }});}}, 1200 );

							timerButton.cancel();
							timerButton = null;

						}});}}, 500);		//	запускаем задержку на полсекунды
		}
	}

	@Override
	protected void onResume() {
        pr("SiteActivity: onResume");
		super.onResume();
		// Coming back from an external app clears the flag, and if no page had loaded yet this
		// screen closes.
		if (ac.flagSiteActivity) {
            ac.flagSiteActivity=false;
			if (!firstSite) {
				finish(); //стартуем основное окно, если стартовал сайт со своей страницы
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (siteWV.canGoBack())	{
            siteWV.goBack();
        } else {
			finish();	//	закрытие окна
			overridePendingTransition(R.anim.moveright, R.anim.moverightoff); //анимация: 1ое окно на 1ом месте, 2ое - справа
		}
	}
}
