/*
 * Static helpers for the app's screens: alert dialogs and one shared progress dialog, checks on
 * GPS and network state, device identifiers, shared-preference access, string, date and distance
 * formatting, Base64 plus AES decoding of stored text, and resources chosen by the app language
 * setting. Two pieces of static state tie calls together. The JSON set through setShopData is what
 * getShopIdFromPoi searches. The destination coordinates stored by showMapsUseAlertDialog are the
 * ones the map-launch helpers read later. The map path runs from showMapsUseAlertDialog to
 * openMapApp, then to one of the map apps or to a chooser dialog.
 */
package kr.co.d2.jitong.wifi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.d2.jitong.wifi.Condition;
import kr.co.d2.jitong.wifi.R;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util extends Activity {

	/**
	 * Every LogX wrapper below checks this constant, so while it is false all of their output,
	 * including errors caught elsewhere in this class, is dropped.
	 */
	static final boolean DEBUG = false;

	public final static int DEFAULT_DB_VERSION = 120;
	/**
	 * Preference key read by openMapApp: the value "CN" sends directions to the Baidu map, an
	 * empty value opens the chooser dialog, and any other value opens Google Maps.
	 */
	public final static String APP_LOCATION = "app_location";
	/**
	 * Preference key for the app language; readers here default it to "ch", treat "ch" as the
	 * default resources, and map "jp" to the Java code "ja".
	 */
	public final static String APP_LANGUAGE = "app_language";
	public final static String SYSTEM_LANGUAGE = "system_language";

	public final static String DOWNLOAD_STORE = "google";

	static final String LOG_TAG = "WiFi MAP";

	// The server can be pointed elsewhere with the system property "jitong.server".
	static final String URL_HEADER = System.getProperty("jitong.server", "http://app.server.example:3000/");

	public static Handler handler = new Handler();

	/**
	 * Destination coordinates kept in static fields: showMapsUseAlertDialog writes them, and
	 * executeBaiduMap and executeGoogleMap read them, so the last dialog shown decides where any
	 * later map launch points.
	 */
	private static String lati;
	private static String longi;

	static final String SAVE_TAG = "WiFi MAP";

	// 다이얼로그
	private static AlertDialog mapAppSelectDialog;

	// 심빌 tapDetail 정보 담을 data
	private static JSONObject shopData = null;

	/**
	 * 다이얼로그
	 */
	private static CustomProgressDialog progressDialog;

	/**
	 * @return shopData를 가져온다
	 */
	public static JSONObject getShopData() {
		// Returns whatever setShopData stored last, or null if it was never set.
		return shopData;
	}

	/**
	 * @param shopData
	 *            을 얻어오면 갱신한다
	 */
	public static void setShopData(JSONObject shopData) {
		// getShopIdFromPoi searches this object, which is expected to hold a "data" array.
		Util.shopData = shopData;
	}

	/**
	 * sw picks the dialog layout. With 1, confirm opens the system location settings and cancel
	 * closes. With 2, the roles are swapped. With 3, only a close button is shown under a fixed
	 * title. Any other value shows nothing.
	 */
	public static void popUpYn(final Activity context, int sw, String msg) {
		switch (sw) {
		case 1: // Gps 사용알림
			new AlertDialog.Builder(context)
					.setMessage(msg)
					.setPositiveButton(context.getString(R.string.msg_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									context.startActivity(intent);
								}

							})
					.setNegativeButton(context.getString(R.string.msg_cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();

			break;
		case 2: // 취소 버튼으로 위치 설정 이동
			new AlertDialog.Builder(context)
					.setMessage(msg)
					.setPositiveButton(context.getString(R.string.msg_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}

							})
					.setNegativeButton(context.getString(R.string.msg_cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									context.startActivity(intent);
								}
							}).show();

			break;
			case 3: // 알림 팝업 노출 (확인버튼)
				new AlertDialog.Builder(context)
						.setTitle("알림")
						.setMessage(msg)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						})
						.show();

				break;
		default:
			break;

		}
	}

	/**
	 * Confirm hands downUrl to ACTION_VIEW, so the system picks the app that opens it; cancel just
	 * closes the dialog.
	 */
	public static void appDown(final Activity context, String msg, final String downUrl) {

		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(context.getString(R.string.msg_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(downUrl));
								context.startActivity(intent);
							}

						})
				.setNegativeButton(context.getString(R.string.msg_cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();

	}

	/**
	 * @return GPS 사용 유무를 보내준다
	 */
	public static boolean checkGPS(final Activity act) {
		// Only the GPS provider is checked. When it is off, the location-settings prompt (popUpYn
		// case 1) is shown, and false is returned before the user answers.
		LocationManager lm = (LocationManager) act
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (isGPS == false) {
			popUpYn(act, 1, act.getString(R.string.msg_gps_off));
			isGPS = false;
		} else {
			return true;
		}

		return isGPS;
	}

	/**
	 * @return GPS 사용 유무를 보내준다
	 */
	public static boolean checkGPS1(final Activity act) {
		// Same GPS provider test as checkGPS, but with no prompt.
		LocationManager lm = (LocationManager) act
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

		return isGPS;
	}

	/**
	 * @param context 프로그래스 다이얼로그 띄울 context 커스텀 다이얼로그 띄우는 함수(로딩 다이얼로그)
	 */
	public static void showProgressDialog(Activity context) {
		try {
			// Only one progress dialog exists at a time; calling this again before
			// dismissProgressDialog keeps the first one and ignores the new context.
			if (null == progressDialog) {
				progressDialog = CustomProgressDialog.show(context, "", "",true, true, null);
			}
		} catch (Exception e) {
			Util.LogE(Util.LOG_TAG,""+e);
		}
	}

	/**
	 * 프로그래스 다이얼로그 없애는 함수 : 프로그래스 다이얼로그가 떠있을 경우에만 닫는다
	 */
	public static void dismissProgressDialog() {
		try {
			// The reference is cleared even when the dialog is no longer showing.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		} catch (Exception e) {
			Util.LogE(Util.LOG_TAG, ""+e);
		}
	}

	/**
	 * @param imgUrl 으로 받아서 bit2Map 로 보내준다~~
	 */
	public static Bitmap makeBitMapSrc(String imgUrl){
		// Blocking network read on the calling thread. An IOException gives null, and a stream
		// BitmapFactory cannot decode also gives a null bitmap.
		try {
	        URL url = new URL(imgUrl);
	        URLConnection conn = url.openConnection();
	        conn.connect();
	        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
	        Bitmap bm = BitmapFactory.decodeStream(bis);
			    BitmapDrawable bmpDrawable = new BitmapDrawable(bm);
	        bis.close();
	        return bm;
	    } catch (IOException e) {
	        return null;
	    }
	}

	/**
	 * @param imgUrl 으로 받아서 bit2Map 로 보내준다~~ 백그라운드에 사용시
	 */
	public static BitmapDrawable makeBitMapBackgroud(String imgUrl){
		// Same download as makeBitMapSrc, wrapped as a BitmapDrawable for use as a view
		// background; an IOException gives null.
		try {
	        URL url = new URL(imgUrl);
	        URLConnection conn = url.openConnection();
	        conn.connect();
	        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
	        Bitmap bm = BitmapFactory.decodeStream(bis);
			BitmapDrawable bmpDrawable = new BitmapDrawable(bm);
	        bis.close();

	        return bmpDrawable;
	    } catch (IOException e) {
	        return null;
	    }
	}

	public static final void showResultDialog(Context context, String msg, String title) {
		// A null message shows nothing. Each comma becomes a line break, so "a,b" is shown on two
		// lines.
		if (msg != null) {
			String rmsg = msg.replace(",", "\n");
			Log.d(Util.class.getSimpleName(), rmsg);
			new AlertDialog.Builder(context).setTitle(title).setMessage(rmsg).setNegativeButton("ok", null).create().show();
		}
	}

	/**
	 * @return String OS Version 을 리턴해준다
	 */
	public static String getOSVersion() {
		// CUR_DEVELOPMENT is the SDK value used by unreleased platform builds; for those, "DEV" is
		// returned instead of the release string.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.CUR_DEVELOPMENT) {
			return "DEV";
		} else {
			return Build.VERSION.RELEASE;
		}
	}

	/**
	 * @return device ID 를 리턴한다
	 */
	public static String getDeviceID(Context ctx) {
		TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String id = telManager.getDeviceId();
		// When telephony gives no identifier (null or empty), the Wi-Fi MAC address is used
		// instead.
		if (TextUtils.isEmpty(id)) {
			id = Util.getMacAddress(ctx);
		}
		return id;
	}

	/**
	 * @param ctx
	 * @return Mac Address 를 리턴한다,
	 */
	public static String getMacAddress(Context ctx) {
		boolean bIsWifiOff = false;
		WifiManager wfManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// If Wi-Fi is off, it is switched on just long enough to read the MAC from the connection
		// info, then switched off again; if it was already on, its state is left alone.
		if (!wfManager.isWifiEnabled()) {
			bIsWifiOff = true;
			wfManager.setWifiEnabled(true);
		}

		WifiInfo wfInfo = wfManager.getConnectionInfo();

		String macAddress = wfInfo.getMacAddress();
		if (bIsWifiOff) {
			wfManager.setWifiEnabled(false);
		}
		return macAddress;
	}

    /** WiFiMap UTIL 함수. */
	public static String CuttingStr(Context ctx, String cuttingstr, int length){


		String tempstr="";
		// The width comes from SP.getData under "deviceWidth", with 0 as the default, so an unset
		// width is treated as narrow.
		int tmp =SP.getData(ctx, "deviceWidth", 0);
		// Strings at least length long are cut and get " . . " appended. Example with length 20
		// and a 25-character string: width 600 cuts to 10 characters, width 800 cuts to 20. On
		// narrow widths, length must be at least 10 or substring throws.
		if(cuttingstr.length()>=length) {
			if(tmp<700){
				System.out.println("111111111111111111111111111111111111111111aaaaaaaa");
				tempstr = cuttingstr.substring(0, length - 10);
			}else{
				System.out.println("111111111111111111111111111111111111111111bbbbbbbb");
				tempstr = cuttingstr.substring(0, length);
			}
			tempstr+=" . . ";
		}  else {
			tempstr=cuttingstr;
		}

		return tempstr;
	}

	/** WiFiMap UTIL 함수. */
	public static String OnlyCuttingStr(String cuttingstr, int length){

		String tempstr="";
		// Unlike CuttingStr, there is no marker and no width rule: "abcdef" with length 4 gives
		// "abcd".
		if(cuttingstr.length()>=length) {
			tempstr = cuttingstr.substring(0, length);
		} else {
			tempstr=cuttingstr;
		}

		return tempstr;
	}


	public static void alertShow(String alertStr, final Activity context ) {

		// Modal notice with a fixed title and a single close button that only dismisses it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

	    // AlertDialog 셋팅
	    alertDialog.setTitle("알림");
	    alertDialog.setMessage(alertStr);

	    // OK 버튼 설정
	    alertDialog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    alertDialog.show();
	}

	public static void alertShow(String title, String alertStr, final Activity context ) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

	    // AlertDialog 셋팅
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(alertStr);

	    // OK 버튼 설정
	    alertDialog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    alertDialog.show();
	}

	public static void LogD( String className, String logData ){
		// The int overload turns the number into text by string concatenation before logging.
		if( DEBUG ) Log.d(className, logData);
	}

	public static void LogD( String className, int logData ){
		if( DEBUG ) Log.d(className, ""+logData);
	}

	public static void LogW( String className, String logData ){
		if( DEBUG ) Log.w(className, logData);
	}

	public static void LogV( String className, String logData ){
		if( DEBUG ) Log.v(className, logData);
	}

	public static void LogE( String className, String logData ){
		if( DEBUG ) Log.e(className, logData);
	}

	public static void LogI( String className, String logData ){
		if( DEBUG ) Log.i(className, logData);
	}

	/**
	 * 서버 URL 생성
	 */
	public static String makeURI(String uri) {
		// Plain concatenation: URL_HEADER ends with "/", so a path such as "api/x" should be
		// passed without a leading slash.
		return URL_HEADER + uri;
	}

	/** preference 얻어오는 함수. */
	public static String getPreference(Context context, String key, String Default){
		// Every preference helper here uses one private file named by SAVE_TAG, so keys from
		// different screens share one namespace.
		SharedPreferences pref = context.getSharedPreferences(SAVE_TAG, Context.MODE_PRIVATE);

		String pref_Result = pref.getString(key, Default);
		return pref_Result;
	}

	/** preference 저장하기 함수 . */
	public static boolean putPreference(Context context, String key, String value){
		SharedPreferences pref = context.getSharedPreferences(SAVE_TAG, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously; its result is ignored, and true is returned in every case.
		editor.commit();
		return true;
	}

	/** 전화번호받기 . */
	public static String phoneNum(Activity cont){
		TelephonyManager telephony = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
		String getPhoneNum = telephony.getLine1Number();
		// A null or empty line number is replaced by a fixed placeholder string, so callers never
		// get null.
		if(getPhoneNum == null || getPhoneNum.length() <= 0){
			getPhoneNum = "010-0000-0000";
		}
		return getPhoneNum;
	}

	/** 모델명 받기 . */
	public static String modelNm(){
		String model = Build.MODEL;
		return model;
	}


	/** WiFi 연결상태 확인하기. */
	public static boolean isWifiState(Context context) {

		boolean ret = true;

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo lte_4g = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		boolean blte_4g = false;
		if(null != lte_4g)
			blte_4g = lte_4g.isConnected();


		// When no mobile NetworkInfo exists, the result is true and no warning is shown.
		if (mobile != null) {

			// The data-charge warning appears only when mobile or WiMAX is connected and Wi-Fi is
			// not. In that case false is returned, and the dialog is just a notice.
			if( (mobile.isConnected() || blte_4g) && wifi.isConnected() == false ) {


				AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setMessage("\n"+ context.getResources().getString(R.string.msg_data_charge_info) +"\n");
				dlg.setNegativeButton(context.getString(R.string.msg_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dlg.show();
				ret = false;
			} else {
				ret = true;
			}

		} else {
			ret = true;
		}

		return ret;

	}

	public static boolean isNetworkState(Context context, String msg) {

	    boolean ret = true;

	    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo lte_4g = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

	    boolean blte_4g = false;
	    if(null != lte_4g)
	        blte_4g = lte_4g.isConnected();

	    boolean connected = false;
	    // Connected means any of mobile, Wi-Fi or WiMAX. Only when none is connected is msg shown
	    // and false returned.
	    if (mobile != null) {
	        connected = (mobile.isConnected() || wifi.isConnected() || blte_4g);
	    } else {
	        connected = (wifi.isConnected() || blte_4g);
	    }

	    if (!connected) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setMessage("\n"+ msg +"\n");
            dlg.setNegativeButton(context.getString(R.string.msg_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dlg.show();
            ret = false;
	    }

	    return ret;
	}

	/**
	 * 버전 확인
	 */
	public static String getVersionName(Context context) {
		PackageInfo pi = null;
		String s = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			s = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}

		// null when the package manager does not know this app's own package name.
		return s;
	}


	public static String currentTimeInfo(){
		// Formatted in the default time zone and locale, as 14 digits (year, month, day, hour,
		// minute, second) with no separators.
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyyMMddHHmmss");
		java.util.Date sys_date = new Date ();
		String current_date = dateformat.format (sys_date);

		return current_date;
	}

	public static String currentDateRunner(Date cal){
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		String current_date = dateformat.format(cal);

		return current_date;
	}

	public static Integer pastDateRunner(){

		Calendar calendar = Calendar.getInstance();
		// The month is stepped back through Calendar, so January gives the previous year's
		// December. The yyyyMM text is then parsed into a six-digit Integer.
		calendar.add(Calendar.MONTH, -1);  // 1달 전의 달짜 계산

		SimpleDateFormat dateformat = new SimpleDateFormat( "yyyyMM");
		Integer current_date = Integer.parseInt(dateformat.format(calendar.getTime()));

		return current_date;
	}

	public static String currentDateRunner(){
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyyMMdd");
		java.util.Date sys_date = new Date ();
		String current_date = dateformat.format (sys_date);

		return current_date;
	}

	public static String timeTableInfo(Date cal){
		// "W" is the week of the month, so the result reads year.month.week, for example 2 for a
		// day in the month's second week.
		SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy.MM.W");
		String current_date = dateformat.format (cal);

		return current_date;
	}

	public static void upKeyboard(final Context ctx, final View view ){

		// A new Handler is tied to the calling thread's looper, so this must run on a looper
		// thread. The request runs 50 ms later, after the messages already queued.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		        mgr.showSoftInput(view , InputMethodManager.SHOW_IMPLICIT);
		    }
		}, 50);
	}

	public static void downKeyboard(final Context ctx, final View view ){
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		        mgr.hideSoftInputFromWindow(view.getWindowToken(),0 );
		    }
		}, 50);
	}

	/** 이메일 정규식 체크. */
	public static boolean checkEmail(String strEmail){
	    boolean err = false;
	    String regex="([0-9a-zA-Z_.-]+)@([0-9a-zA-Z_-]+)(\\.[0-9a-zA-Z_-]+){1,2}";
	    Pattern p = Pattern.compile(regex);
	    Matcher m = p.matcher(strEmail);
	    
	    if(m.matches()) {
	        err = true;
	    }
	    return err;
	}


	/** 미터 to km */
	public static String mToKm(String distance){
		double mToKm = 0;
		String convStr;
		// Distances of up to three characters stay in metres. For example, "850" gives "850m", and
		// "1234" gives 1.234, then 12.34, then rounds to 12 and becomes "1.2km". The longer form
		// needs an integer string, or parseInt throws.
		if(distance.length() <= 3){
			convStr = distance+"m";
		}else{
			mToKm = Math.round( ((Integer.parseInt(distance))/1000.0f) *10.0)/10.0 ;
			convStr = Double.toString(mToKm)+"km";
		}

		return convStr;
	}

	/** UTIL 함수. DP 크기에맞게 PIXEL 값 얻어오기  */
	public static int dpToPixel(Context ctx, float dp){
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		float fpixels = metrics.density * dp;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.75, 3dp is
		// 8.25, which becomes 8.75 and then 8.
		int pixels = (int)(fpixels + 0.5f);
		return pixels;
	}

	/** WiFiMap UTIL 함수.  Data AES 복호화. */
	public static String getDBDataFromAES(String enAES){
		String data = null;
		try{
			CryptoService c = new CryptoService();

			// Expects Base64 text, decodes it, decrypts with CryptoService and reads UTF-8. Any
			// failure, including null input, is caught, and null is returned.
			byte [] bArray = Base64.decode(enAES, Base64.DEFAULT);
			byte [] aa = c.decrypt(bArray);

			data = new String(aa, "UTF-8");
		}catch (Exception e) {
			Util.LogE( Util.LOG_TAG, ""+e );
		}

		return data;
	}

	/** 특정 경로에 저장된 파일 삭제하기 */
    public static void DeleteDirFiles(String path){
        try {
        	File dir = new File(path);
        	// listFiles gives null when the path is not a readable directory; the loop then
        	// throws, and the catch only logs. Subfolders are emptied recursively, but the folders
        	// themselves are not deleted.
        	File[] childFileList = dir.listFiles();
        	
        	for( File childFile : childFileList ) {
        		if(childFile.isDirectory()) {
        			DeleteDirFiles(childFile.getAbsolutePath());
        		} else {
        			Util.LogD(Util.LOG_TAG, "==="+childFile.getName()+"  Delete");
        			childFile.delete();
        		}
        	}

        } catch(Exception e) {
        	Util.LogD(Util.LOG_TAG, ""+e);
        }                
    }
    
    /**
	 * Util 클래스
	 * @return 심빌 warebild 용 shopId를 가져온다
	 */
	public static String getShopIdFromPoi(String poiId){
		try{
		  // If setShopData was never called, or the JSON lacks a field, the exception is caught
		  // and "0" is returned.
		  JSONArray arr = shopData.getJSONArray("data");

		  List<String> tempPoiList = new ArrayList<String>();

		  for(int i=0; i<arr.length(); i++){
		     // The list is reused for each entry, so it is cleared before that entry's ids are
		     // collected.
		     if(tempPoiList.size() > 0){
		        tempPoiList.clear();
		     }

		     JSONObject dataObj = arr.getJSONObject(i);

		     // A non-empty "poi_list" is split on commas into several ids; otherwise the entry's
		     // single "poi_id" is matched.
		     String tempPoiListArr = dataObj.getString("poi_list");

		     if(tempPoiListArr != null && !"".equals(tempPoiListArr)){
		        String[] ArrList = tempPoiListArr.split(",");

		        for(int j=0; j<ArrList.length; j++){
		           tempPoiList.add(ArrList[j]);
		        }
		     }else{
		        tempPoiList.add(dataObj.getString("poi_id"));
		     }

		     for(String tmpPoiId : tempPoiList){
		        if(poiId.equals(tmpPoiId)){

		           String detailUrl = dataObj.getString("detail_v4");

		           String[] array = detailUrl.split("/");

		           // The first matching entry wins, and its result is the last "/" segment of
		           // detail_v4: "x/y/123" gives "123".
		           String tempUrl = array[array.length-1];

		           return tempUrl;
		        }
		     }
		  }
		} catch (Exception e) {
		  Util.LogE(Util.LOG_TAG, "" + e);
		}
		return "0";
	}

	/** 현재 국가의 언어에 맞게 String res 값 얻는 함수. */
	public static String getCurrentLangString(Activity act, int id){
		try{

		 String lan = SP.getData(act.getApplicationContext(), APP_LANGUAGE, "ch");

		 Configuration conf = new Configuration(act.getResources().getConfiguration());
		 // "ch" becomes an empty language, which selects the default resources. "jp" becomes "ja",
		 // and other codes are passed through unchanged.
		 if("ch".equals(lan)){
		    lan = ""; //디폴트 원어값으로
		 }else if("jp".equals(lan)){
		    lan = "ja";
		 }

		 // This sets the locale on a copy of the activity's Configuration, then builds a separate
		 // Resources object from it for this lookup; the activity's own resources keep theirs.
		 conf.locale = new Locale(lan);

		 DisplayMetrics metrics = new DisplayMetrics();
		 act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 // The language is set on a copy of the configuration, so only this lookup sees it. An
		 // unknown id or any other failure gives "" (getCurrentLangDrawable gives null).
		 Resources resources = act.createConfigurationContext(conf).getResources();

		 return resources.getString(id);

		} catch (Exception e) {
		 Util.LogE(Util.LOG_TAG, "" + e);
		}
		return "";
	}

	public static Drawable getCurrentLangDrawable(Activity act, int id){
		try {
			String lan = SP.getData(act.getApplicationContext(), APP_LANGUAGE, "ch");
			Configuration conf = new Configuration(act.getResources().getConfiguration());

			if ("ch".equals(lan)) {
				lan = ""; // 디폴트 원어값으로
			} else if ("jp".equals(lan)) {
				lan = "ja";
			}

			conf.locale = new Locale(lan);

			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			Resources resources = act.createConfigurationContext(conf).getResources();

			return resources.getDrawable(id);
		} catch (Exception e) {
			Util.LogE(Util.LOG_TAG, "" + e);
		}

		return null;
	}


	/** 설정된 언어에 맞게 poi 이름 얻기. */
	public static String getCurrentLanguagePoiName(Context mContext, PoiVo mLocData){
		String name = mLocData.getName();

		String lan = SP.getData(mContext, APP_LANGUAGE, "ch");

		String addName = null;
		//원어 \ 한글 \ 영문 \ 일문

		if("ko".equals(lan)){
		   addName = mLocData.getKname();
		}else if("en".equals(lan)) {
		   addName = mLocData.getEname();
		}else if("jp".equals(lan)) {
		   addName = mLocData.getJname();
		}

		// A translation is used only when it is non-null, non-empty and not the text "null".
		// Otherwise, including for "ch" or an unknown language, the base name is kept.
		if (!"".equals(addName) && addName != null && !"null".equals(addName) ) {
		 name = addName;
		}

		return name;

	}

	/** 설정된 언어에 맞게 poi 주소 얻기. */
	public static String getCurrentLanguagePoiAddress(Context mContext, PoiVo mLocData){
		String address = mLocData.getAddr(); //원어

		String lan = SP.getData(mContext, APP_LANGUAGE, "ch");

		String addAddr = null;
		//원어 \ 한글 \ 영문 \ 일문


		if("ko".equals(lan)){
		   addAddr = mLocData.getKaddress();
		}else if("en".equals(lan)) {
		   addAddr = mLocData.getEaddress();
		}else if("jp".equals(lan)) {
		   addAddr = mLocData.getJaddress();
		}

		if (!"".equals(addAddr) && addAddr != null && !"null".equals(addAddr) ) {
			address = addAddr;
		}

		// Both the base and the translated address are stored encrypted, so the chosen one goes
		// through getDBDataFromAES, and a decode failure gives null.
		return getDBDataFromAES(address);

	}


	/** 앱이 속한 국가의 로케일에 맞게 로케일 설정 */
	public static void setAppCurrentLanguage(Activity act){
		try {
		 String lan = SP.getData(act.getApplicationContext(), APP_LANGUAGE, "ch");

		 // This edits the activity's live Configuration and applies it with updateConfiguration,
		 // so every later resource lookup on these Resources uses the app language.
		 Configuration conf = act.getResources().getConfiguration();

		 if("ch".equals(lan)){
		    lan = ""; //디폴트 원어값으로
		 }else if("jp".equals(lan)){
		    lan = "ja";
		 }

		 conf.locale = new Locale(lan);
		 act.getResources().updateConfiguration(conf, act.getResources().getDisplayMetrics());
		} catch (Exception e) {
			Util.LogE(Util.LOG_TAG, ""+e);
		}

	}

	/**
	 * @param target 은 와이파이와 Poi 객체를 Object화 시킨것이다.
	 * @param type 은 0 은 와이파이 타입 1은 poi 타입
	 * 어떤 객체든 targer 만들어 줘서 던져주면 알람 띄운다
	 * lati 위도 longi 경도를 밑에서 셋팅해서 Activity 끝날때 까지 계속 사용한다
	 */
	 public static void showMapsUseAlertDialog(final Activity activity,
												Object target, int type){

		 try {
			 String addr = "";
			 // type 0 reads a WifiVo and type 1 reads a PoiVo. Any other type shows an empty
			 // address and leaves the previous coordinates in place, and a target of the wrong
			 // class throws ClassCastException, which is only logged.
			 if(type == 0) {
				 addr = ((WifiVo) target).getAddr();
				 lati = ((WifiVo) target).getLati();
				 longi = ((WifiVo) target).getLongi();
			 }else if(type == 1){
				 addr = ((PoiVo) target).getAddr();
				 lati = ((PoiVo) target).getLati();
				 longi = ((PoiVo) target).getLongi();
			 }

			 AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

			 alertDialog.setTitle(activity.getString(R.string.msg_direction_alert_title));
			 alertDialog.setMessage(addr);

			 // Cancel 버튼 설정
			 alertDialog.setNegativeButton(activity.getString(R.string.msg_cancel),
					 new DialogInterface.OnClickListener() {

						 @Override
						 public void onClick(DialogInterface dialog,
											 int which) {
							 dialog.dismiss();
						 }
					 });

			 // OK 버튼 설정
			 alertDialog.setPositiveButton(activity.getString(R.string.msg_confirm),
					 new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 // Passes the static coordinates as they stand when the button is
							 // pressed; the launch helpers read the same static fields.
							 Util.openMapApp(activity, lati, longi);
						 }
					 });

			 alertDialog.show();
		 } catch (Exception e) {
			   Util.LogE(Util.LOG_TAG, "" + e);
		 }

	}

	/**
	 * 지도앱 구동.
	 */
	private static void openMapApp(Activity activity, String lati, String longi) {
		// Despite the name, false here means "show the chooser dialog" (see the finally block). It
		// starts true and is cleared only on the fallback paths.
		boolean bFailedToOpenMapApp = true;
		try {
			String location = SP.getData(activity.getApplicationContext(), APP_LOCATION, "");

			Condition con = ((Condition) activity.getApplicationContext());
			String curLati = con.locDTO == null ? "0" : con.locDTO.getLatitude();
			String curLongi = con.locDTO == null ? "0" : con.locDTO.getLongitude();

			Util.LogI(LOG_TAG, "==== curLati - " + curLati + ", curLongi - " + curLongi);
			Util.LogI(LOG_TAG, "==== location - " + location);

			// A current location of "0","0" (also what a null locDTO gives) skips launching and
			// goes straight to the chooser.
			if ("0".equals(curLati) && "0".equals(curLongi)) {
				bFailedToOpenMapApp = false;
			}
			else if ("CN".equals(location)) {
				executeBaiduMap(activity);
			}
			else if ("".equals(location)) {
				bFailedToOpenMapApp = false;
			}
			else {
				executeGoogleMap(activity);
			}
		}
		catch (Exception e) {
			Util.LogE(Util.LOG_TAG, "" + e);
			bFailedToOpenMapApp = false;
		}
		finally {
			if (!bFailedToOpenMapApp) {
				showMapAppSelectDialog(activity);
			}
		}
	}
	
	/**
	 * 지도앱 선택 dialog 보여준다.
	 */
	private static void showMapAppSelectDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	LayoutInflater    inflater  = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View              layout    = inflater.inflate(R.layout.map_apps_select_dialog, null);
		
		builder.setTitle(activity.getString(R.string.msg_direction_apps_alert_title));
		builder.setView(layout);

		LinearLayout listItemView = (LinearLayout)layout.findViewById(R.id.baiduMapLayout);
		listItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mapAppSelectDialog is assigned before show(), so the listeners can always
				// dismiss the dialog the user is tapping.
				mapAppSelectDialog.dismiss();
				executeBaiduMap(activity);
			}
		});
		listItemView = (LinearLayout)layout.findViewById(R.id.googleMapLayout);
		listItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapAppSelectDialog.dismiss();
				executeGoogleMap(activity);
			}
		});
		mapAppSelectDialog = builder.create();
		mapAppSelectDialog.show();
	}

	/**
	 * 바이두 지도앱을 구동한다.
	 */
	private static void executeBaiduMap(Activity activity) {
		Condition con = ((Condition) activity.getApplicationContext());
		// The origin is the app's current location held by Condition, with "0" for each part when
		// locDTO is null; the destination is the stored lati/longi.
		String curLati = con.locDTO == null ? "0" : con.locDTO.getLatitude();
		String curLongi = con.locDTO == null ? "0" : con.locDTO.getLongitude();
		
		Intent intent = new Intent();
		
		intent.setAction(Intent.ACTION_VIEW);
		// When the app is missing, a web page is opened instead of the direction link.
		if (Util.isInstalledPackage(activity.getApplicationContext(), "com.baidu.BaiduMap")) {
			intent.setData(Uri.parse("baidumap://map/direction?origin=" + curLati + "," + curLongi + "&destination=" + lati + "," + longi + "&mode=transit")); 
		}
		else {
			intent.setData(Uri.parse("http://shouji.baidu.com/soft/item?docid=7479088&from=landing&f=all%40indexrecommend%401")); 
		}
		activity.startActivity(intent);
	}

	/**
	 * 구글 지도앱을 구동한다.
	 */
	private static void executeGoogleMap(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
	
		// Both branches use the same directions URL. setPackage limits it to the installed app;
		// otherwise the system picks any handler, for example a browser.
		if (Util.isInstalledPackage(activity.getApplicationContext(), "com.google.android.apps.maps")) { 
			intent.setData(Uri.parse("http://maps.google.com/maps?f=d&daddr=" +lati+","+longi+"&mode=transit"));
			intent.setPackage("com.google.android.apps.maps");
		}
		else { 
			intent.setData(Uri.parse("http://maps.google.com/maps?f=d&daddr=" +lati+","+longi+"&mode=transit"));
		}
		activity.startActivity(intent);
	}
	
	/**
	 * 특정 앱의 설치 여부를 반환한다.
	 */
	public static boolean isInstalledPackage(Context ctx, String packageName) {
		boolean bInstalled = true;
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed;
			// that exception is what sets the result to false.
			ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e) {
			Util.LogE(Util.LOG_TAG, ""+e);
			bInstalled = false;
		}
		return bInstalled;
	}
	
}
