/*
 * Shows one theme item's detail page in a WebView and lets the user step to neighbouring items
 * with previous/next buttons. The first item's data comes from intent extras. Neighbouring items
 * are read from shared preferences under keys made of a position index plus a field name, such as
 * "3seq" or "3detailUrl", so those keys must already be stored before this screen runs. Each page
 * URL goes through loadUrl, which adds device, OS, location, store, app and language query
 * parameters. The map and info buttons pass the current position's data on to MapActivity through
 * preferences and to PoiInfoAcitivity through extras.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.charon.pulltorefreshlistview.LoadMoreListView;

import java.util.ArrayList;

import kr.co.d2.jitong.wifi.share.ShareWebViewClient;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.ThemeDetailVo;
import kr.co.d2.jitong.wifi.vo.ThemeVo;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeDetail extends CommonActivity implements View.OnClickListener {
	
	private static final String TAG = "ThemeDetail";
	private Activity act = this;
	
	private ArrayList<ThemeVo> themeList;
	
	ArrayList<String> themeDetailArray;
	private WebView webview;

	JsonParser jp;
	JSONObject obj;
	JSONObject item;
	JSONArray detailArray;
	JSONArray poiArray;
	JSONArray titleArray;
	JSONArray jsonArray;	
	JSONArray dataArray;
	IconTextListAdapter adapter;
	
	/**
	 * Index of the item now shown. It builds the preference keys (position 2 reads "2seq",
	 * "2detailUrl") and is compared with THEME_LAST_SEQ to decide whether the next button is
	 * visible.
	 */
	int position;

	ImageView btnNext;
	ImageView btnPrev;
	ImageView btnInfo;
	ImageButton btnTopLeft;
	ImageButton btnMap;
	
	Condition cond;
	Resources res;
	
	LoadMoreListView listview;
	Drawable typeImage;
	
	String kname;
	String detailUrl;
	String name;
	/**
	 * Sequence of the shown item. It is replaced from preferences on every previous/next step and
	 * written to the "seq" preference when the map opens.
	 */
	String seq;
	String addr;
	String type;
	String lati;
	String longi;
	String distance;
	
	private ArrayList<ThemeDetailVo> themeDetailList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_detail);
		
		cond = (Condition) getApplicationContext();
		res = getResources();
		
		Intent intent = getIntent();
		
		// A missing extra leaves position at 0.
		position = intent.getIntExtra("position", 0);
		
		name = intent.getStringExtra("name");
		distance = intent.getStringExtra("distance");
		kname = intent.getStringExtra("kname");
		detailUrl = intent.getStringExtra("detailUrl");
		seq = intent.getStringExtra("seq");
		addr = intent.getStringExtra("addr");
		type = intent.getStringExtra("type");
		lati = intent.getStringExtra("lati");
		longi = intent.getStringExtra("longi");

		init();
	}

	private void init() {
		webview = (WebView) findViewById(R.id.webview);
		
		btnNext = (ImageView) findViewById(R.id.btnNext);
		btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnInfo = (ImageView) findViewById(R.id.btnInfo);
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		
		// top
		btnTopLeft.setOnClickListener(this);
		
		// bottom
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		
		btnMap = (ImageButton) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
			
		// THEME_LAST_SEQ defaults to 0, so when nothing is stored, position 0 counts as the last
		// item and the next button starts hidden.
		int ThemeLastSeq = SP.getData(getApplicationContext(), "THEME_LAST_SEQ", 0);
		if (position == ThemeLastSeq) {
			btnNext.setVisibility(View.GONE);
		}
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new ShareWebViewClient(this));
		
		detailUrl +="?ver=" + Util.getVersionName(getApplicationContext());
		
		loadUrl(detailUrl);
	}

	/**
	 * Picks '?' or '&' as the separator, depending on whether the URL already has a query. URLs
	 * read from preferences for other positions get no ver parameter, so without a query of their
	 * own they start with "?uid=".
	 */
	private void loadUrl(String url) {
		// These locals shadow the lati/longi fields, so the opened item's coordinates are left
		// untouched here.
		String mainUrl = "";
		String lati = "";
		String longi = "";
		
		if (url.indexOf("?") == -1) {
			mainUrl = url + "?";
		} else {
			mainUrl = url + "&";
		}
			
		// With no location in the shared Condition, both coordinates are sent as "0". The language
		// falls back to "ch" when "app_language" is unset.
		if (cond.locDTO == null ) lati = "0";
		else lati = cond.locDTO.getLatitude();
		
		if (cond.locDTO == null ) longi = "0";
		else longi = cond.locDTO.getLongitude();
		
		mainUrl += "uid="+Util.getDeviceID(getApplicationContext())+"&os=Android"+Util.getOSVersion()+ "&lati="+ lati+"&long="+ longi + "&store=" + "google" + "&appname=" + "wifi" + "&lang=" + SP.getData(getApplicationContext(), "app_language", "ch");  
		
		Util.LogD(TAG, "=== load url - "	+ mainUrl);
		
		webview.loadUrl(mainUrl);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnTopLeft :
			finish();
			break;
		case R.id.btnMap :
			Util.LogD(TAG, "btnMap");
			// Util.isNetworkState gates the map launch on connectivity and receives the
			// not-connected message string.
			if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
				// TYPE and INTENT_MAP are written before startActivity, so they are already stored
				// when the launch is queued.
				SP.setData(getApplicationContext(), "TYPE", "ALL");
				
				SP.setData(getApplicationContext(), "INTENT_MAP", true);
				// Hands the map the shown item's coordinates and sequence through preferences
				// rather than intent extras; the opened item's are the fallback.
				SP.setData(getApplicationContext(), "LATI", SP.getData(getApplicationContext(), String.valueOf(position) + "lati", lati));
				SP.setData(getApplicationContext(), "LONGI", SP.getData(getApplicationContext(), String.valueOf(position) + "longi", longi));
				SP.setData(getApplicationContext(), "seq", seq);
				
				Intent intent = new Intent(this,MapActivity.class);
				startActivity(intent);
			} 
			break;
		case R.id.btnPrev :	
			// Decrementing comes first. Stepping back from position 0 gives -1, and the activity
			// finishes instead of loading a page.
			position--;
			int themeLastSeq1 = SP.getData(getApplicationContext(), "THEME_LAST_SEQ", 0);
			
			Util.LogD(TAG, "position=" + position);
			// Leaving the last position brings the next button back and restores the normal
			// previous icon.
			if (position != themeLastSeq1) {
				btnNext.setVisibility(View.VISIBLE);
				btnPrev.setImageResource(R.drawable.btn_prev_theme);
			}

			seq = SP.getData(getApplicationContext(),String.valueOf(position)+"seq","");		
			
			if (position < 0) {
				finish();
				return;
			}	
			
			loadUrl(SP.getData(getApplicationContext(),String.valueOf(position)+"detailUrl",""));
			break;
		case R.id.btnNext :
			// There is no upper bound check here. The next button is hidden once position reaches
			// THEME_LAST_SEQ, so it can't be pressed past the last item.
			position++;
			btnNext.setVisibility(View.VISIBLE);
			
			int themeLastSeq = SP.getData(getApplicationContext(), "THEME_LAST_SEQ", 0);
			
			seq = SP.getData(getApplicationContext(),String.valueOf(position)+"seq","");
			
			Util.LogD(TAG, "themeLastSeq=" + themeLastSeq);
			Util.LogD(TAG, "position=" + position);
			Util.LogD(TAG, "position11=" + SP.getData(getApplicationContext(),String.valueOf(position)+"seq",""));

			// For example, with THEME_LAST_SEQ 4, pressing next at 3 gives 4, which hides the next
			// button and switches to the btn_prev2_theme icon.
			if (position == themeLastSeq) {
				btnNext.setVisibility(View.GONE);
				btnPrev.setImageResource(R.drawable.btn_prev2_theme);
			}
			loadUrl(SP.getData(getApplicationContext(),String.valueOf(position)+"detailUrl",""));
			break;
		case R.id.btnInfo :
			// Every field of the current position is read from preferences, defaulting to "", and
			// passed under the extra names that onCreate reads.
			if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
				Util.LogD(TAG, "btnInfo position=" + position);
				Intent intent = new Intent(this, PoiInfoAcitivity.class);
				intent.putExtra("name", SP.getData(getApplicationContext(),String.valueOf(position)+"name","") );
				intent.putExtra("distance", SP.getData(getApplicationContext(),String.valueOf(position)+"distance","") );
				intent.putExtra("kname", SP.getData(getApplicationContext(),String.valueOf(position)+"kNmae","") );
				intent.putExtra("seq", SP.getData(getApplicationContext(),String.valueOf(position)+"seq","") );
				intent.putExtra("detailUrl", SP.getData(getApplicationContext(),String.valueOf(position)+"detailUrl","") );
				intent.putExtra("addr", SP.getData(getApplicationContext(),String.valueOf(position)+"addr","") );
				intent.putExtra("type", SP.getData(getApplicationContext(),String.valueOf(position)+"type","") );
				intent.putExtra("lati", SP.getData(getApplicationContext(),String.valueOf(position)+"lati","") );
				intent.putExtra("longi", SP.getData(getApplicationContext(),String.valueOf(position)+"longi","") );
				
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Loads each requested URL in the same WebView and returns true, so navigation stays inside
	 * this view.
	 */
	class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {	
			view.loadUrl(url);
			return true;
		}
	}
}
