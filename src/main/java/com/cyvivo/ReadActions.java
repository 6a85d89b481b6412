/*
 * Loads the offers feed in the background and turns it into the start screen's pager content,
 * working on static lists and views shared through StartActivity. onPreExecute shows the progress
 * bar and empties the twelve parallel lists, doInBackground fetches the JSON, and onPostExecute
 * either shows a server error from a "return" array or sorts each entry of "offers" into the image
 * lists (as*) or the video lists (vs*) by its offer_type. When image offers exist, it swaps the
 * pager's scroller, installs the page transformer and starts a self-reposting auto-scroll. Every
 * run ends by starting GetToken with the login URL, so the token request always follows the feed.
 */
package com.cyvivo;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

import org.json.JSONObject;

import static com.cyvivo.StartActivity.*;

@SuppressWarnings("deprecation")
public class ReadActions extends AsyncTask<String, Void, JSONObject>{

	String desc, code;
	
	Context context;
	
	public ReadActions(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startPB.setVisibility(View.VISIBLE);
		// The lists are cleared before the request so that the add(index, …) calls in
		// onPostExecute start from index 0, and one index then addresses the same offer in all six
		// lists of a kind.
		asTITLE.clear();
		asDESC.clear();
		asID.clear();
		asLINK.clear();
		asIMAGE.clear();
		asDATE.clear();
		vsTITLE.clear();
		vsDESC.clear();
		vsID.clear();
		vsLINK.clear();
		vsIMAGE.clear();
		vsDATE.clear();
		}
	
@Override
protected JSONObject doInBackground(String... url) {
		
		return new JSONParserLight().http(url[0]);
}

@Override
protected void onPostExecute(JSONObject object) {
	super.onPostExecute(object);
	//создаем массив данных для парсинга
	String as_title, as_desc, as_offer_id, as_offer_link, as_offer_type, as_image, as_date_to;
	int imageIndex;
	int videoIndex;
	
	try {
		// A reply without a "return" array makes getJSONArray throw, and the catch below then
		// reads the same object as an offers feed; a null reply also lands there and ends in the
		// inner catch's toast.
		actionsStart = object.getJSONArray("return");
		if (actionsStart.length() != 0) {
		    as = actionsStart.getJSONObject(0);
		    desc = as.getString("desc");
		    code = as.getString("code");
		    Toast.makeText(context, "Error: " + code + '\n' + desc, Toast.LENGTH_LONG).show();
		}
		else {
			pr("ReadActions - Непредвиденная ошибка чтения JSON");
		}
	    
	} catch (Exception ej1) {
		try {
			actionsStart = object.getJSONArray("offers");
			if (actionsStart.length() != 0) {     
				imageIndex = 0;
				videoIndex = 0;
			    for (int i = 0; i < actionsStart.length(); i++) {  
			    	as = actionsStart.getJSONObject(i);
			    	as_title = as.getString("title");
			    	as_desc = as.getString("desc");
			    	as_offer_id = as.getString("offer_id");
			    	as_offer_link = as.getString("offer_link");
			    	as_offer_type = as.getString("offer_type");
			    	as_image = as.getString("image");
			    	as_date_to = as.getString("date_to");
			    	if (as_offer_type.equals("image")) {
			    		// imageIndex always equals the current list size, so each add appends and
			    		// entries keep feed order within their kind.
			    		asTITLE.add(imageIndex, as_title);
			    		asDESC.add(imageIndex, as_desc);
			    		asID.add(imageIndex, as_offer_id);
						asLINK.add(imageIndex, as_offer_link);
						asIMAGE.add(imageIndex, as_image);
						asDATE.add(imageIndex, as_date_to);
						pr("ReadAction АКЦИЯ:  1: - " + asTITLE.get(imageIndex)+" 2: - " + asDESC.get(imageIndex)
								+" 3: - " + asID.get(imageIndex)+" 4: - " + asIMAGE.get(imageIndex)+" 5: - " + asDATE.get(imageIndex));	
						imageIndex++;
					}
			    	else if (as_offer_type.equals("video")) {
			    		vsTITLE.add(videoIndex, as_title);
			    		vsDESC.add(videoIndex, as_desc);
			    		vsID.add(videoIndex, as_offer_id);
						vsLINK.add(videoIndex, as_offer_link);
						vsIMAGE.add(videoIndex, as_image);
						vsDATE.add(videoIndex, as_date_to);
						pr("ReadAction ВИДЕО:  1) " + vsTITLE.get(videoIndex)+" 2) " + vsDESC.get(videoIndex)
								+" 3) " + vsID.get(videoIndex)+" 4) " + vsIMAGE.get(videoIndex)+" 5) " + vsDATE.get(videoIndex));
			    		videoIndex++;
					}else {
						// An offer_type other than image or video raises one toast per such entry
						// and is left out of both list sets.
						Toast.makeText(context, "CRAFT / Ошибка при чтении новостной ленты", Toast.LENGTH_LONG)
							.show();
					}
			    }
			    // Only image offers count as pages: with 3 image offers and 2 video offers,
			    // pageCount is 3.
			    pageCount = asTITLE.size();
			    
			    if (pager != null){
			    	pager.setAdapter(pagerAdapter);
			    }
			    
			    // A feed of exactly one entry stops any running auto-scroll and drops the handler,
			    // so the start check further down can build a fresh one on a later load.
			    if (actionsStart.length() == 1 && auto_handler != null) {
			    	auto_handler.removeCallbacks(autoScroll);
			    	auto_handler = null;
			    }
			 }
		    else {
		    	if (auto_handler != null) {
			    	auto_handler.removeCallbacks(autoScroll);
			    	auto_handler = null;
		    	}
		    	
		    	pager.setAdapter(null);
		    }
		    
		    
		}catch (Exception ej2) {
	    	ej2.printStackTrace();
			Toast.makeText(context, "CRAFT / Ошибка при чтении новостной ленты", Toast.LENGTH_LONG)
					.show();	
		}		
	}
// This block runs after either branch above, even after a server error, but only if this run
// stored at least one image offer.
if (asTITLE.size() != 0) {
	// подменяем скроллер ViewPager для своей скорости прокрутки
	try {
		// mScroller is a private field of ViewPager reached by reflection; if the lookup or the
		// set fails, the exception is printed and the pager keeps its default scroller.
		Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
        scrollerField.setAccessible(true);
        FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext());
        scrollerField.set(pager, scroller);       
    } catch (Exception e) {
    	e.printStackTrace();
    }
	pager.setPageTransformer(true, new ZoomOutPageTransformer());

	pager.setOnPageChangeListener(new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
        }

		@Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// A user drag cancels pending auto-scroll posts but leaves auto_handler non-null, so
			// the block that starts auto-scroll is skipped on later loads unless the handler was
			// dropped.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				if (auto_handler != null) {
					auto_handler.removeCallbacks(autoScroll);
				}
				mDuration = 1000;
				if (ac.typeSPA) {
					MIN_SCALE = 1;
					MIN_ALPHA = 1;
				}
				else {
					MIN_SCALE = 0.6f;
					MIN_ALPHA = 0.5f;
				}
			}
		};
    });
	// Auto-scroll starts only when no handler exists and there are at least two image pages.
	if (auto_handler == null && asTITLE.size() > 1) {
	    mDuration = 1000;
		if (ac.typeSPA) {
			MIN_SCALE = 1;
			MIN_ALPHA = 1;
		}
		else {
			MIN_SCALE = 0.6f;
			MIN_ALPHA = 0.5f;
		}
		auto_handler = new Handler();
		autoScroll = new Runnable() {
		public void run() {		
			// The runnable reposts itself first, so the loop keeps firing every delay until
			// removeCallbacks is called, whatever the rest of run does.
			auto_handler.postDelayed(this, delay);
			// When startP is set, the pager jumps to page 0 and moves no further on this tick; the
			// flag is then cleared.
			if (startP == false) {
				pageCurrent = pager.getCurrentItem();
			}
			else {
				pageCurrent = 0;
				pager.setCurrentItem(pageCurrent, true);
			} 
			// The direction ping-pongs between the ends: with pageCount 3, page 2 sets next to -1,
			// page 1 keeps -1 and goes to 0, and page 0 sets next to 1, giving 2,1,0,1,2.
			if (pageCurrent > pageCount-2)
				next = -1;
			else if(pageCurrent == 0) 
				next = 1;
			if (startP == false) {
				pager.setCurrentItem(pageCurrent + next, true);
			}
			else {
				startP = false;
			}
		}};
		auto_handler.post(autoScroll);
	}
}
// These steps run after every outcome, including errors, so the start buttons come on and the
// token request goes out even when the feed failed.
pagerAdapter.notifyDataSetChanged();
startButtonsOn();
String urlToken = urlServer+numClub+"/api/mobile/login/?user="+Uri.encode(un)+"&pass="+Uri.encode(pw)+"&imei="+ac.imei;
// The encoded password is replaced with asterisks only in the string passed to pr; GetToken still
// receives the real URL.
pr("ReadActions - Вызов GetToken: " + urlToken.replace("&pass="+Uri.encode(pw), "&pass=***"));				
new GetToken(context).execute(urlToken);

}	
}
