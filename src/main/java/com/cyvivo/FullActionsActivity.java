/*
 * Shows one offer in full. The title and date come from StartActivity.curTitle and curDate, the
 * picture from the asIMAGE entry at curNumber, and the description from a server request made in
 * the background. Picasso delivers the picture to a Target that swaps in a white image when the
 * bitmap is tiny or fails to load. The share icon sends the club name and title as plain text
 * through a chooser. GetDescFullFromAction fetches the offer JSON off the main thread and writes
 * its desc into tvFullDesc.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FullActionsActivity extends Activity {
	
	ImageView ivFullImage;
	TextView tvFullTitle, tvFullDesc, tvFullDate;
	Button butBack;
	
	LinearLayout LLFullImage;
	ImageView ivSendContent;
	/**
	 * Held as a field so the Picasso target stays reachable until its callback runs.
	 */
	Target target;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullactions);


		LLFullImage = (LinearLayout) findViewById(R.id.LLFullImage);
		// A square frame as wide as StartActivity.sW, so the picture area's height equals its
		// width.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(StartActivity.sW, StartActivity.sW);
		LLFullImage.setLayoutParams(params);

		tvFullTitle = (TextView) findViewById(R.id.tvFullTitle);
		tvFullDesc = (TextView) findViewById(R.id.tvFullDesc);
		tvFullDate = (TextView) findViewById(R.id.tvFullDate);
		ivFullImage = (ImageView) findViewById(R.id.ivFullImage);

		ivSendContent = (ImageView) findViewById(R.id.ivSendContent);
		ivSendContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, StartActivity.nameClub + "\n" + tvFullTitle.getText());
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "\nЧтобы поделиться акцией:\n\"" + StartActivity.nameClub + "\n" + tvFullTitle.getText() + "\", выберите приложение из списка:\n"));
			}});

		target = new Target() {
		    @Override
		    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		    	// слишком маленькая картинка заменяется белой заглушкой
		    	if (bitmap.getWidth()+bitmap.getHeight()<200) {
		    		// For example, a 90 by 100 pixel bitmap sums to 190 and is replaced.
		    		ivFullImage.setImageResource(R.drawable.white512);
		    	} else {
		    		ivFullImage.setImageBitmap(bitmap);
		    	}
		    }

		    @Override
		    public void onBitmapFailed(Drawable errorDrawable) {
		    	// On failure, the white image is scaled to the same sW square that the frame uses.
		    	Picasso.with(getApplicationContext())
				.load(R.drawable.white512)
				.resize(StartActivity.sW, StartActivity.sW)
				.centerInside()
				.noPlaceholder()
				.into(ivFullImage);
		    }

		    @Override
		    public void onPrepareLoad(Drawable placeHolderDrawable) {}

		};

		Picasso.with(getApplicationContext())
			.load(StartActivity.urlServer + "static/p/"+StartActivity.asIMAGE.get(StartActivity.curNumber))
			.noPlaceholder()
			.into(target);
		
		tvFullTitle.setText(StartActivity.curTitle);
		tvFullDate.setText(StartActivity.curDate);

		//------------------------------------------КНОПКА НАЗАД------------------------------------------
		butBack = (Button) findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
			}
		});
		// The offer id comes from asID at the same curNumber as the image, and the request carries
		// StartActivity.ac.imei.
		String urlOffer = StartActivity.urlServer + StartActivity.numClub + "/api/mobile/offers/info/?offer_id=" + StartActivity.asID.get(StartActivity.curNumber) + "&imei=" + StartActivity.ac.imei;
		StartActivity.pr("Подробная информация об акции: "+urlOffer);
		new GetDescFullFromAction(this).execute(urlOffer);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.moveright, R.anim.moverightoff);
    }
  
    //-------------------------------------ЗАГРУЖАЕМ ОПИСАНИЕ АКЦИИ-----------------------
    class GetDescFullFromAction extends AsyncTask<String, Void, JSONObject> {
    	Context context;

    	public GetDescFullFromAction(Context ctx) {
        	this.context = ctx;
    	}

    	@Override
		protected void onPreExecute() {
        	super.onPreExecute();
    	}

    	@Override
		protected JSONObject doInBackground(String... arg) {
        	// Runs on a background thread; onPostExecute then receives the result on the main
        	// thread, where it can update views.
        	return loadFree(arg[0]);
    	}

		public JSONObject loadFree(String url) {
	    	return new JSONParser().makeHttpRequestFree(url, "GET", new ArrayList<>());
    	}

    	@Override
		protected void onPostExecute(JSONObject json) {
		
    		super.onPostExecute(json);
    		// A substring test on the whole JSON text, so any occurrence of offer passes; if the
    		// offer key is then absent, the catch below shows the format error message.
    		if (json.toString().contains("offer")) {
    			try {
    				StartActivity.descfulls = json.getJSONArray("offer");
    			} catch (JSONException e1) {
    				StartActivity.ac.showMessage(getApplicationContext(), "ФОРМАТ АКЦИИ\nОШИБОЧЕН!", Toast.LENGTH_SHORT, Gravity.CENTER);
    				return;
    	        }

    		    // Each element overwrites tvFullDesc, so the last element's desc is the text that
    		    // stays.
    		    for (int i = 0; i < StartActivity.descfulls.length(); i++) {
    		    	try {
    					StartActivity.descfull = StartActivity.descfulls.getJSONObject(i);
    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    		return;
    		    	}
    		    	try {
    			        String act_descfull = StartActivity.descfull.getString("desc");
    			        tvFullDesc.setText(act_descfull+"\n\n\n");
    		        } catch (NumberFormatException | JSONException e) { 
    		        	return;
    			    }
    	        }
    		} else {
    			StartActivity.ac.showMessage(getApplicationContext(), "АКЦИЯ\n"+"\nНЕ ДОСТУПНА!", Toast.LENGTH_SHORT, Gravity.CENTER);
    		}
    	}
    }
}
