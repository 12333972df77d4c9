/*
 * Shows one POI's detail page in a WebView. onCreate reads the "detailUrl" and "poiId" extras,
 * loads the matching PoiVo from the local database, and calls init. init wires the buttons and the
 * WebView, then calls loadWebView, which adds the device, distance, location and language query
 * parameters and loads the page. If no location is known yet, it first asks Condition for one and
 * loads after an 800 ms delay. onNewIntent repeats the extra reading and loading for a new POI,
 * and onClick opens the map or the info screen from the same PoiVo.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.charon.pulltorefreshlistview.LoadMoreListView;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.share.ShareWebViewClient;
import kr.co.d2.jitong.wifi.shopping.ShoppingMapActivity;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shopping guide detail screen.
 */
public class ShoppingGuideDetail extends CommonActivity implements View.OnClickListener{
	
	private Activity ctx = this;
	
	private static final String TAG = "ShoppingGuideDetail";
	Resources res; 
	
	/**
	 * Same instance as ctx; onClick passes it to Util.isNetworkState.
	 */
	private Activity act = this;
	ImageButton btnSearch, btnMap, btnTopLeft;
	ImageView btnInfo;
	LoadMoreListView listview;
	Condition cond;
	
	String detailUrl;
	
	Drawable typeImage;
	
	JSONArray dataArray;
	JSONArray detailArray;
	JSONObject item;
	JsonParser jp;
	JSONArray jsonArray;
	JSONObject obj;
	JSONArray poiArray;
	JSONArray titleArray;
	RelativeLayout rlAll;
	RelativeLayout rlBeauty;
	RelativeLayout rlCaffe;
	RelativeLayout rlHotel;
	RelativeLayout rlRestaurant;
	RelativeLayout rlShopping;
	
	String poiId;
	private WebView webview;
	private ShareWebViewClient webViewClient;
	
	private PoiVo poiVo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_detail);
		
		cond = (Condition) getApplicationContext();
		res = getResources();
		
		Intent intent = getIntent();
		detailUrl = intent.getStringExtra("detailUrl");
		poiId = intent.getStringExtra("poiId");
		
		Util.LogD(TAG, "poiId="+poiId);
		
		// poiVo is used without a null check here, in getPoiDistance and in onClick, so a poiId
		// must have a matching row.
		poiVo = JiTongDB.get(getApplicationContext()).getPoiDataWithSeq(poiId);
		// "ch" is the default when no language preference is stored; loadWebView sends the same
		// value as the lang parameter.
		poiVo.setCurrentLanguage(SP.getData(getApplicationContext(), "app_language", "ch"));
		
		// The client is created before init, because init attaches it to the WebView and registers
		// its JavaScript interface; onActivityResult also forwards results to it.
		webViewClient = new ShareWebViewClient(this);
		
		init();
    }
	
	
	private void init(){
		webview = (WebView) findViewById(R.id.webview);
		btnInfo = (ImageView) findViewById(R.id.btnInfo);
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnMap = (ImageButton) findViewById(R.id.btnMap);
		
		btnInfo.setOnClickListener(this);
		btnTopLeft.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(true);
		
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		// Gives the WebView focus on touch down and up, and returns false so the WebView still
		// handles the touch itself.
		webview.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_UP:
	                    if (!v.hasFocus()) {
	                        v.requestFocus();
	                    }
	                    break;
	            }
	            return false;
	        }
	    });
		
		
		webview.setWebViewClient(webViewClient);
		webViewClient.setJavascriptInterface(webview);
		
		// With no location yet, the load waits 800 ms for getLocation to fill locDTO; if it is
		// still null by then, loadWebView sends "0" coordinates. The handler and runnable are kept
		// in fields so onDestroy can cancel the pending load.
		if (cond.locDTO == null) {
			cond.getLocation();
			handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                	loadWebView();
                }
            };
            
            handler.postDelayed(runnable, 800);
			
		}else{
			loadWebView();
		}
	}
	
	@Override
    protected void onDestroy() {
        // Cancels a load that has not run yet, so loadWebView never runs after webview is set to
        // null below.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        
        if (webview != null) {
			webview.stopLoading();
			webview = null;
		}
        
        super.onDestroy();
    }
	
	// Delays the page load while the location is being requested
	private Handler handler;
    private Runnable runnable;
	private void loadWebView(){
		if(detailUrl.indexOf("?")==-1) detailUrl+= "?";
		else detailUrl+= "&";
		
		String lati = "";
		String longi = "";
		
		lati = (cond.locDTO == null)? "0":cond.locDTO.getLatitude();
		longi = (cond.locDTO == null)? "0":cond.locDTO.getLongitude();
		
		// getPoiDistance also uses 0 without a known location, like lati and long just above.
		detailUrl += "uid="+Util.getDeviceID(getApplicationContext())+"&distance=" + getPoiDistance() + "&poi_id=" + poiId+"&os=Android"+Util.getOSVersion()+"&lati="+lati+"&long="+longi +"&appname=wifi" +"&store=google" +"&lang="+SP.getData(getApplicationContext(), "app_language", "ch");
		
		Util.LogI(TAG, "== detail url - "+detailUrl);
		webview.loadUrl(detailUrl);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results that come back without data are not forwarded.
		if(data!=null){
			webViewClient.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        Util.LogI(TAG, "Shopping Detail onNewIntent - "+intent);
        
        if(intent != null){
        	detailUrl = intent.getStringExtra("detailUrl");
        	poiId = intent.getStringExtra("poiId");
        	Util.LogD(TAG, "poiId="+poiId);
        	
        	poiVo = JiTongDB.get(getApplicationContext()).getPoiDataWithSeq(poiId);
        	poiVo.setCurrentLanguage(SP.getData(getApplicationContext(), "app_language", "ch"));
        	loadWebView();
        }
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnTopLeft:    
			
			finish();
			
			break;
			
		case R.id.btnMap:

			// The map screen opens only when isNetworkState returns true.
			if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
				Intent intent = new Intent(this, ShoppingMapActivity.class);
				intent.putExtra("poiData", poiVo);
				startActivity(intent);
			}
			
			break;
			
		case R.id.btnInfo:
			Location locationA = new Location("point A");
			// Latitude and longitude are stored as strings; Double.valueOf throws on a non-numeric
			// value. Without a known location "0" is used.
			locationA.setLatitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLatitude()));
			locationA.setLongitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLongitude()));
			
			Location locationB = new Location("point B");
			locationB.setLatitude(Double.valueOf(poiVo.getLati()));
			locationB.setLongitude(Double.valueOf(poiVo.getLongi()));
			
			// distanceTo gives metres along the earth's surface between the two points.
			double distance = locationA.distanceTo(locationB);
			
			
			Intent intent = new Intent(this, PoiInfoAcitivity.class);
			intent.putExtra("name", poiVo.getName());
			// The distance is rounded to whole metres before Util.mToKm formats it; for example,
			// 1234.6 m is passed as "1235".
			intent.putExtra("distance", Util.mToKm(""+(int)Math.round(distance)));
			intent.putExtra("kname", poiVo.getKname());
			intent.putExtra("seq", poiId);
			intent.putExtra("addr", poiVo.getAddr());
			intent.putExtra("type", poiVo.getType());
			intent.putExtra("lati", poiVo.getLati());
			intent.putExtra("longi", poiVo.getLongi());
			
			// Stored in preferences before the info screen starts.
			SP.setData(getApplicationContext(), "TYPE", "SHOPPING_DETAIL");
			
			startActivity(intent);
			
			break;
			

		default:
			break;
		}
		
		
	}
	
	
	/**
	 * Same computation as the btnInfo branch of onClick, and used for the distance parameter of
	 * the page URL.
	 */
	private String getPoiDistance() {
		Location locationA = new Location("point A");
		locationA.setLatitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLatitude()));
		locationA.setLongitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLongitude()));
		
		Location locationB = new Location("point B");
		locationB.setLatitude(Double.valueOf(poiVo.getLati()));
		locationB.setLongitude(Double.valueOf(poiVo.getLongi()));
		
		double distance = locationA.distanceTo(locationB);
		
		return Util.mToKm(""+(int)Math.round(distance));
	}
	
	

}
