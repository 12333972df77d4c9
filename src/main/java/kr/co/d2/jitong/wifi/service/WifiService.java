/*
 * Keeps a started service running that repeatedly refreshes a shared list of nearby Wi-Fi access
 * points. Both onCreate and onStartCommand cancel any running Timer and schedule a new one, which
 * fires after 1 second and then every 10 seconds. Each tick posts MSG_TIMER to hdTimer, which
 * calls doStartWifi on the Handler's thread. doStartWifi requests a scan and copies the SSID,
 * BSSID and capabilities of the current results into a list stored on the application object, cast
 * to Condition. The alarm helpers build or cancel PendingIntents for a broadcast action and for
 * restarting this service.
 */
package kr.co.d2.jitong.wifi.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.d2.jitong.wifi.Condition;
import kr.co.d2.jitong.wifi.model.WifiScan;
import kr.co.d2.jitong.wifi.util.CLog;
import kr.co.d2.jitong.wifi.vo.Wifi_list;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WifiService extends Service {	
	String TAG = WifiService.this.getClass().getSimpleName();
	
	private final static String WIFI_TIMER  = "wifi_timer";
	
	private final static String ALARM_ACTION_NAME = "com.bytefoundry.broadcast.ALARM";
	
	/**
	 * Sent as the AlarmID extra by relaeaseAlarm; extras take no part in PendingIntent matching,
	 * so this value does not affect which alarm is cancelled.
	 */
	private int m_alarmId = 0;

	Condition cond;
	public DefaultHttpClient g_httpclient;
	TelephonyManager telMgr;
	Timer timer;
	TimerTask timerTask;
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	 private XmlPullParser parser;
	private Timer wifiTimer;
	
	private final int TIMER_INTERVAL 	= 1;
	private final static int MSG_TIMER = 1;
	  
	String tempDesc;
	JSONArray jsonArray;
	JSONObject obj;
	@Override
	public void onCreate() {
	
		
		CLog.d(TAG,"Wifi Service onCreate()");
		this.wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		this.connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		wifiTimer = new Timer(WIFI_TIMER);
		if(timer != null){ //타이머가 종료되지 않을경우 타이머를 종료한후 진행
			System.out.println("onCreate \ud0c0\uc774\uba38 \uce94\uc2ac");
			timer.cancel();
		}

		System.out.println("WifiService onCreate()");
		// Throws ClassCastException unless the application object is a Condition; doStartWifi
		// writes its scan list through this reference.
		cond = (Condition)getApplicationContext();
		telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	
		timerTask =  new TimerTask() {
			
			@Override
			public void run() {
			
				// TimerTask.run executes on the Timer's background thread; posting to hdTimer
				// moves the scan onto the thread whose Looper the Handler was bound to when the
				// service was constructed.
				hdTimer.sendMessage(Message.obtain(hdTimer, MSG_TIMER));
			}
		};
		if(timer == null){
			
		} else {
			timer = null;
		}
		timer = new Timer();
		// Fixed-delay scheduling: the first run comes after 1000 ms, and each later run comes
		// 10000 ms after the previous one actually began, so a late run pushes the rest back.
		timer.schedule(timerTask, 1000, 10000);

		System.out.println("oncreate time="  + timer);
	}
	
	private void relaeaseAlarm(final int dayOfWeek) {
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setAction(ALARM_ACTION_NAME);
		i.putExtra("AlarmID", m_alarmId);
		// The action and the request code dayOfWeek must equal those used when the alarm was set,
		// or cancel finds nothing to remove.
		PendingIntent operation = PendingIntent.getBroadcast(this, dayOfWeek, i, 0);
		alarmManager.cancel(operation);
	}
	
	/**
	 * wifi 스캔을 시작하고 wifi ap list를 받아온다.
	 */
	public void doStartWifi(){
		CLog.d(TAG,"starting wifi");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// startScan only requests a scan and returns; getScanResults below returns whatever
		// results the manager holds right now, so this request's results become visible to later
		// ticks.
		this.wifiManager.startScan();

		ArrayList<Wifi_list> tempList = new ArrayList<Wifi_list>();
		List<WifiScan> wifiScans = new ArrayList<WifiScan>();
		String dummyHeaderString = "";

		for (ScanResult scanResult : wifiManager.getScanResults()) {
			try{
				Wifi_list tmpObj = new Wifi_list();
				tmpObj.set_ssid(scanResult.SSID);
				tmpObj.set_bssid(scanResult.BSSID);
				tmpObj.set_capabilities(scanResult.capabilities);
				tempList.add(tmpObj);
				// Stores the same list object on every iteration, so the application sees it grow
				// as entries are added; with no scan results this is never called and the
				// previously stored list stays in place.
				cond.setGlobal_Wifi_list(tempList);
				CLog.d(TAG, "scanResult.SSID=" + scanResult.SSID);
			}
			catch (Exception e) {
				dummyHeaderString = "";
				CLog.e(TAG, e.getMessage());
			}
			wifiScans.add(new WifiScan(dummyHeaderString, scanResult));
		}
	}

	public boolean isWifiEnabled(){
		return wifiManager.isWifiEnabled();
	}
	  public boolean isWifiConnected() {
	        NetworkInfo info = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        return info.isConnected();
	    }
	 /**
     * @param context
     * @param groupid
     * @return 등록할 알람 정보
     */
    public static PendingIntent pIntent(Context context, int groupid) {
        Intent intent = new Intent();
        intent.setAction(ALARM_ACTION_NAME);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same action and groupid
        // and replaces its extras, so each groupid maps to one alarm slot.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, groupid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		System.out.println("onStartCommand time="  + timer);
		
		// A cancelled Timer cannot schedule again, so a fresh one is created below; cancelling
		// first stops a repeated start command from leaving two timers ticking.
		if(timer != null){ //타이머가 종료되지 않을경우 타이머를 종료한후 진행
			System.out.println("onstart\ud0c0\uc774\uba38 \uce94\uc2ac");
			timer.cancel();
		}
		
		cond = (Condition)getApplicationContext();
		telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	
		timerTask =  new TimerTask() {
			
			@Override
			public void run() {
				System.out.println("onStart timerTask");
				hdTimer.sendMessage(Message.obtain(hdTimer, MSG_TIMER));
			}
		};
		if(timer == null){
			
		} else {
			timer = null;
		}
		timer = new Timer();
		System.out.println("onStart 11111111111111111");
		timer.schedule(timerTask, 1000, 10000);
		
        Log.i("WifiService", ">>>service start>>>>>>>>>");
		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again with a null intent, which restarts the timer.
		return START_STICKY;
    }
	Handler hdTimer = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_TIMER :
				doStartWifi();
				break;
			default:
				break;
			}
		}
	};

	boolean flag = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	@Override
	public void onDestroy() {
		
		wifiTimer.cancel();
		timer.cancel();
		timerTask.cancel();
		timer = null;
		timerTask = null;
		super.onDestroy();
	}

	  private void registerRestartAlarm() {
          Intent intent = new Intent(WifiService.this, WifiService.class);
          PendingIntent sender = PendingIntent.getService(WifiService.this, 0, intent, 0);
          long firstTime = SystemClock.elapsedRealtime();
          firstTime += 5*1000;    // 5초 후에 알람이벤트 발생
          AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
          // Repeats every 10000 ms on the elapsed-time clock and wakes the device; each firing
          // starts this service, reaching onStartCommand, which restarts the scan timer.
          am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10*1000, sender);
      }

	  @SuppressLint("NewApi")
	private void unregisterRestartAlarm() {
          Intent intent = new Intent(WifiService.this, WifiService.class);
          // Uses the same intent and request code 0 as registerRestartAlarm, so cancel removes
          // that repeating alarm.
          PendingIntent sender = PendingIntent.getService(WifiService.this, 0, intent, 0);
          AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
          am.cancel(sender);
      }
}
