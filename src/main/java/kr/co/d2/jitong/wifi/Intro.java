/*
 * Runs the startup screen: it stores the screen width and database name in preferences, starts the
 * location service, and after 500 ms shows a progress dialog and checks versions with the server
 * on a background thread. The app check compares the installed version with the server's. If the
 * installed one is older an update dialog appears; otherwise, or when the status is not "ok", the
 * database check runs. A newer database number starts DBDownloadTask, whose result comes back
 * through handler as message 1 or 2. The other paths end in delayStarted, which settles the app
 * language and opens MapActivity.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;

import org.json.JSONObject;

public class Intro extends CommonActivity {

	private final String TAG = "Intro";
	
	Condition condition;
	Activity act = this;
	String msg, ver, isUpdate, down, immediately;

	private String DB_URL = "", DB_VERSION = "";
	private final String DB_NAME = "jitong.sqlite";
	private static String DB_PATH = "";
	Context context;
	/**
	 * Database version already installed, read from preferences with Util.DEFAULT_DB_VERSION as
	 * the fallback; DBVerChk compares the server's number against it.
	 */
	int CurrentDBVer;
	
	/** 어플버전 변경유무 체크 */
	String androidVersion, downUrl;
	PackageInfo info;
	/**
	 * Counts failed downloads; the handler stops retrying once it reaches 2.
	 */
	int erroCnt = 0;
	boolean isFirst;
	
	JsonParser jp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.intro);
		
		// permitAll lifts the StrictMode thread checks, such as the check on network access from
		// the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		  
	    DisplayMetrics displayMetrics  = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int pxWifi = (int) (120 * displayMetrics.density);
		int pxCpn = (int) (90 * displayMetrics.density);
		System.out.println("displayMetrics.density : "+displayMetrics.density);
		System.out.println("deviceWidth : "+deviceWidth + ", deviceHeight : "+deviceHeight);
		// Only the width is kept in preferences; the height is just logged.
		SP.setData(getApplicationContext(), "deviceWidth", deviceWidth);
		
		condition = (Condition) getApplicationContext();
		context = getApplicationContext();
		
		SP.setData(getApplicationContext(), "DB_NAME", DB_NAME);
		CurrentDBVer = SP.getData(getApplicationContext(), "DB_VERSION", Util.DEFAULT_DB_VERSION);

		// 위치 서비스 실행 and 위치 정보 받아오기 시작
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(Intro.this, LocationService.class);
				startService(intent);
				cond.getLocation();
			}
		}, 100);
        
        // DB 초기화
        JiTongDB.get(getApplicationContext());
        
        //프로그래스바 보여주기
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Util.showProgressDialog(act);
				// The version checks reach the server, so they run off the UI thread.
				new Thread() {
					public void run() {
						AndroidVerChk();
					}
				}.start();
			}
		}, 500);
        
	}

	//버전체크 
	private void AndroidVerChk(){
		Util.LogD(TAG + ">>", "DBVerChk()");
		String lati ;
		String longi;
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("uid", Util.getDeviceID(act));
		Util.LogD(TAG + ">>DeviceID", Util.getDeviceID(act));
		
		try {
			// Before the first position fix arrives locDTO is null, and "0" is sent for both
			// coordinates.
			if(condition.locDTO == null){
				lati = "0";
			}else{
				lati = condition.locDTO.getLatitude();
			}
			
			if(condition.locDTO == null){
				longi = "0";
			}else{
				longi = condition.locDTO.getLongitude();
			}
			
			// The language parameter falls back to "ch" when no app language has been saved yet.
			String url = Util.makeURI("util/app_ver_v2/a?store=google&uid="+Util.getDeviceID(getApplicationContext())+"&lati="+lati+"&long="+longi+"&appname=wifi&lang="+SP.getData(getApplicationContext(), "app_language", "ch"));
			JsonParser jp = new JsonParser(url, requestMap);
			JSONObject jsb = jp.getJSONObject(Intro.this);
			JSONObject jsp = jsb.getJSONObject("result");
			
			if (jsp.getString("status").equals("ok")) {
				// 서버의 최신 앱 버전 정보
				JSONObject jsResult = jsp.getJSONObject("data");
				
				androidVersion = jsResult.getString("version");
				downUrl = jsResult.getString("url");
				
				try {
					info = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				Util.LogI(TAG, "ser ver - "+androidVersion+", app ver - "+info.versionName);

				// Both strings are read as decimal numbers, so "1.10" counts as 1.1 and is lower
				// than "1.2"; a non-numeric version throws and ends in the catch below.
				if(Float.parseFloat(info.versionName) < Float.parseFloat(androidVersion)){
					Util.LogD(TAG, "앱 버전이 낮아요");
					// This method runs on a worker thread, so the dialog has to be shown from the
					// UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							dialogDownloadApp(downUrl);
						}
					});
				}else{
					Util.LogD(TAG, "DB 버전 체크하러 고고");
					DBVerChk();
				}
			}else{
				Util.LogD(TAG, "DB 버전 체크하러 고고");
				DBVerChk();
			}
			
		} catch (Exception e) {
			// Any failure here, in the network call or in parsing, skips the database check and
			// moves on after 2 s.
			handler.postDelayed(delayStarted, 2000);
		}
				
	}
	
	protected void DBVerChk(){
		Util.LogD(TAG + ">>", "DBVerChk()");
		String lati ;
		String longi;
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("uid", Util.getDeviceID(act));
		Util.LogD(TAG + ">>DeviceID", Util.getDeviceID(act));
		
		try {
			if(condition.locDTO == null){
				lati = "0";
			}else{
				lati = condition.locDTO.getLatitude();
			}
			
			if(condition.locDTO == null){
				longi = "0";
			}else{
				longi = condition.locDTO.getLongitude();
			}
			
			String url = Util.makeURI("util/sqlite_ver2/all?store=google&uid="+Util.getDeviceID(getApplicationContext())+"&lati="+lati+"&long="+longi+"&appname=wifi&lang="+SP.getData(getApplicationContext(), "app_language", "ch"));
			JsonParser jp = new JsonParser(url, requestMap);
			JSONObject jsb = jp.getJSONObject(Intro.this);
				Util.LogD(getLocalClassName(), "JsonParser");
				// This response carries download_url and version at the top level, not under
				// "result" as in the app check.
				DB_URL = jsb.getString("download_url");
				DB_VERSION = jsb.getString("version");
			
				Util.LogD(TAG + ">>현재DB VER", CurrentDBVer);
				Util.LogD(TAG + ">>최신DB VER ", DB_VERSION);
				
				// Example: installed 5 with server "5" keeps the current file, while server "6"
				// triggers a download.
				if (Integer.parseInt(DB_VERSION) <= CurrentDBVer) {
					//db 버전이 같을 때, 즉 최신이면
					Util.LogD(TAG, "버전이 같아요");
					// handler was created on the main thread along with the activity, so posting
					// to it from this worker thread runs delayStarted on the main thread.
					handler.postDelayed(delayStarted, 2000);
				}else{
					//db 버전이 다를때, 즉 새로 업뎃
					Util.LogD(TAG, "버전이 같지 않아서 다운로드 합니다잉");
					downLoadDB();
				}
		} catch (Exception e) {
			e.printStackTrace();
			handler.postDelayed(delayStarted, 2000);
		}
				
	}
	
	private void downLoadDB() {

		// From API 17 the path comes from ApplicationInfo.dataDir; older versions build the usual
		// /data/data/<package>/databases/ path by hand.
		if(Build.VERSION.SDK_INT >= 17){		
			DB_PATH = new StringBuilder(String.valueOf(context.getApplicationInfo().dataDir)).append("/databases/").toString();
		} else {
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		}
		// The folder is created if it is absent, so the rename at the end of the download has a
		// target directory.
		File file = new File(DB_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		// A fresh task is made for each attempt, because an AsyncTask runs only once and success
		// must start as true each time.
		DBDownloadTask downDBTask = new DBDownloadTask();
		downDBTask.execute(DB_URL);
	}

	/**
	 * 서버에서 DB 파일을 내려받는다
	 */
	private class DBDownloadTask extends AsyncTask<String, Void, Void> {

		private boolean success = true;

		@Override
		protected Void doInBackground(String... param) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(param[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				input = conn.getInputStream();

				String outFileName = new StringBuilder(DB_PATH).append(DB_NAME).toString();
				// The file arrives in the cache folder first; the old database is replaced only
				// once the whole download has succeeded.
				File downFile = new File(context.getCacheDir(), DB_NAME);

				output = new FileOutputStream(downFile);

				byte[] mBuffer = new byte[1024];
				int mLength = 0;

				// read returns -1 at the end of the stream, which ends the loop.
				while ((mLength = input.read(mBuffer)) > 0) {
					output.write(mBuffer, 0, mLength);
				}
				output.flush();
				output.close();
				// Util.DeleteDirFiles runs on the databases folder only after the download is
				// complete, just before the new file is moved in.
				Util.DeleteDirFiles(DB_PATH);
				// A failed rename is turned into an exception so that success becomes false and
				// the retry path runs.
				if (!downFile.renameTo(new File(outFileName))) throw new IOException("rename " + downFile);
				
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (this.success) {
				Util.LogD(TAG, "성공");
				handler.sendMessageDelayed(Message.obtain(handler, 1), 100);
			} else {
				Util.LogD(TAG, "실패="+erroCnt);
				// The count goes up before message 2 is posted, so the handler already sees the
				// new count.
				erroCnt++;
				handler.sendMessageDelayed(Message.obtain(handler, 2), 100);
			}
		}
	}

	/**
	 * DB 다운로드 결과 처리 (1 : 성공, 2 : 실패시 한 번 재시도)
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Util.LogD(TAG, "DB업데이트성공");
				// DB_VERSION still holds the server's string from DBVerChk; storing it makes the
				// next launch compare against the new number.
				SP.setData(getApplicationContext(), "DB_VERSION", Integer.valueOf(DB_VERSION).intValue());
				SP.setData(getApplicationContext(), "DB_UPDATE", true);
				handler.postDelayed(delayStarted, 2000);
				break;
			case 2:
				// Example: the first failure gives erroCnt 1 and a new download; the second gives
				// 2, and startup continues with the old database.
				if(erroCnt == 2){
					handler.postDelayed(delayStarted, 2000);
				}else{
					downLoadDB();
				}
				
				break;
			}
		}
	};

	/**
	 * @desc 언어 설정 후 지도 화면으로 이동
	 */
	Runnable delayStarted = new Runnable() {
		public void run() {
			Util.dismissProgressDialog();
			// IS_FIRST_RUN defaults to true when the key has never been written.
			isFirst = SP.getData(getApplicationContext(), "IS_FIRST_RUN", true);
			
			Locale systemLocale = getResources().getConfiguration().locale;
			String systemLanguage = systemLocale.getLanguage();
			Util.LogI(TAG, "============ language - "+systemLanguage);
			// 사용자 정보 전송
			LogTracking.sendUserInfo(getApplicationContext());
			
			// On first run both switches start off, and the app language follows the system: ko or
			// en, with anything else becoming ch.
			if(isFirst){
				SP.setData(getApplicationContext(), "WIFI_ONOFF", "N");
				SP.setData(getApplicationContext(), "COUPON_ONOFF", "N");
				String appLan = "ch";
				if("ko".equals(systemLanguage)){
					appLan = "ko";
				}else if("en".equals(systemLanguage)){
					appLan = "en";
				}
				SP.setData(getApplicationContext(), "app_language", appLan);
				SP.setData(getApplicationContext(), "system_language", systemLanguage);
				Util.setAppCurrentLanguage(act);
			}else{
				String preSysLan = SP.getData(getApplicationContext(), "system_language", "");
				// A change is acted on only when a language was stored before; for example, stored
				// "ko" and now "ja" leaves app_language alone (no match) but records "ja".
				if(!"".equals(preSysLan) && !systemLanguage.equals(preSysLan)){
					String changeLang = "";
					if("ko".equals(systemLanguage)){
						changeLang = "ko";
					}else if("en".equals(systemLanguage)){
						changeLang = "en";
					}else if("zh".equals(systemLanguage)){
						// The system code zh maps to the app's own code ch.
						changeLang = "ch";
					}
					if(!"".equals(changeLang)){
						SP.setData(getApplicationContext(), "app_language", changeLang);
						Util.setAppCurrentLanguage(act);
					}
					SP.setData(getApplicationContext(), "system_language", systemLanguage);
				}
			}
			
			// CLEAR_TOP removes any activities above an existing MapActivity in the task.
			startActivity(new Intent(Intro.this, MapActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));
			SP.setData(getApplicationContext(), "TYPE", "FREE_WIFI");
			finish();
			// Called after finish() so the fade applies to this screen as it closes.
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	};
	
	/**
	 * @desc 새버전 다운로드 안내
	 */
	private void dialogDownloadApp(final String downUrl){
		// Not cancelable, so the user has to pick one of the two buttons.
		AlertDialog.Builder ad = new AlertDialog.Builder(act)
		.setCancelable(false)
		.setMessage("\n"+getResources().getString(R.string.msg_app_update)+"\n")
		.setPositiveButton(getString(R.string.msg_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
				startActivity(intent);
				Util.dismissProgressDialog();
				// The progress dialog is closed and the screen finished, so startup stops here and
				// the page at downUrl takes over.
				finish();
			}
		}).setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Dialog clicks arrive on the UI thread, so the database check is moved to a new
				// thread.
				new Thread() {
					public void run() {
						DBVerChk();
					}
				}.start();
			}
		});
		ad.show();
	}
    
	/**
	 * 액티비티를 전환하다.
	 * 
	 * @param targetClass
	 */
	private void move2Activity(Class<?> targetClass) {
		startActivity(new Intent(this, targetClass));
		finish();
	}
}
