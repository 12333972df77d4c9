/*
 * Opens a theme's main page in a WebView, starting from the "mainUrl" extra and adding version,
 * device, OS, location, store, language and app name parameters. The top-left button finishes the
 * screen. The next button, when the network is available, opens MapActivity and writes TYPE
 * "THEME" and IS_TOURMAP false to preferences.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.charon.pulltorefreshlistview.LoadMoreListView;

import kr.co.d2.jitong.wifi.share.ShareWebViewClient;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.widget.IconTextListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeMain extends CommonActivity implements View.OnClickListener {
	
	private static final String TAG = "ThemeMain";
	
	private Activity ctx = this;
	private Activity act = this;
	
	private WebView webview;
	
	String mainUrl;
	
	ImageView btnNext;
	ImageButton btnTopLeft;
	ImageButton btnSearch;
	ImageButton btnMap;
	
	RelativeLayout rlAll;
	RelativeLayout rlBeauty;
	RelativeLayout rlRestaurant;
	RelativeLayout rlHotel;
	RelativeLayout rlShopping;
	RelativeLayout rlCaffe;
	
	Condition cond;
	Resources res;
	
	LoadMoreListView listview;
	Drawable typeImage;
	
	JsonParser jp;
	JSONObject obj;
	JSONObject item;
	JSONArray detailArray;
	JSONArray poiArray;
	JSONArray titleArray;
	JSONArray jsonArray;	
	JSONArray dataArray;
	IconTextListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.theme_main);
		
		cond = (Condition) getApplicationContext();	
        res = getResources();
        
		Intent intent = getIntent();
		mainUrl = intent.getStringExtra("mainUrl");
		
		init();
	}
	
	private void init() {
		webview = (WebView) findViewById(R.id.webview);
		
		btnNext = (ImageView) findViewById(R.id.btnNext); 
		btnNext.setOnClickListener(this);

		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);		
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnMap = (ImageButton) findViewById(R.id.btnMap);
		
		btnTopLeft.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new ShareWebViewClient(this));
		String lati = "";
		String longi = "";
		// Without a location in the shared Condition, latitude and longitude are sent as "0".
		if (cond.locDTO == null ) lati = "0";
		else lati = cond.locDTO.getLatitude();
		
		if (cond.locDTO == null ) longi = "0";
		else longi = cond.locDTO.getLongitude();
		
		mainUrl += "?ver=" + Util.getVersionName(getApplicationContext());
		
		mainUrl += "&uid=" + Util.getDeviceID(getApplicationContext()) + "&os=Android" + Util.getOSVersion() + "&lati=" + lati + "&long=" + longi    
		+ "&store=" + "google"+ "&lang=" + SP.getData(getApplicationContext(), "app_language", "ch")
		+ "&appname=wifi";
		
		Util.LogD(TAG, "==== mainUrl - " + mainUrl);
		
		webview.loadUrl(mainUrl);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnTopLeft :
				finish();
				break;
			case R.id.btnNext :
				// startActivity only queues the launch, so the preference writes below still
				// happen before MapActivity is created.
				if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
					Intent intent = new Intent(this,MapActivity.class);
					startActivity(intent);
					
					SP.setData(getApplicationContext(), "TYPE", "THEME");
					SP.setData(getApplicationContext(), "IS_TOURMAP", false);
				}
				break;
		}
	}
	
	/**
	 * Keeps every navigation inside this WebView and shows a progress dialog from page start until
	 * the page finishes.
	 */
	class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
			view.loadUrl(url);
			
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The dialog shown here is closed by the Util.dismissProgressDialog call in
			// onPageFinished.
			Util.showProgressDialog(ThemeMain.this);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			Util.dismissProgressDialog();
			super.onPageFinished(view, url);
		}
	}
}
