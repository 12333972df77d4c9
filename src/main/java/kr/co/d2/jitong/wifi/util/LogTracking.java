/*
 * Reports app usage to the server as fire-and-forget HTTP GET requests, each sent from a new
 * background thread so the caller is not blocked. Both methods build a query string from device
 * and app details from Util, stored location values and a login type, then append it to a path
 * from Util.makeURI. The response is only logged and errors are printed, so neither method returns
 * the outcome; each returns true once its thread has started.
 */
package kr.co.d2.jitong.wifi.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogTracking extends Activity {

	public static boolean sendUserInfo(final Context ctx) {
		
		Thread thd = new Thread() {
			 public void run() {
				 
				 String latitude = SP.getData(ctx, "locationLati", "0.0");
		         String longitude = SP.getData(ctx, "locationLongi", "0.0");
		         
		         String logintype = "";
		         // logintype is "weibo" when the WEIBO lookup gives a non-empty string, otherwise
		         // "qq" when the QQ lookup does, otherwise empty; WEIBO wins when both are set.
		         if(SP.getData(ctx, "WEIBO", "").length() > 0) logintype = "weibo";
		         else if(SP.getData(ctx, "QQ", "").length() > 0) logintype = "qq";
		 		 
		         String url = Util.makeURI("util/adduser");
				 // The store and appname parameters are always google and wifi; the other values
				 // are concatenated as they are.
				 url += "?uid="+Util.getDeviceID(ctx)+"&os=Android"+Util.getOSVersion()+"&appver="+ Util.getVersionName(ctx)+"&login="+ logintype + "&lati=" + latitude + "&long=" + longitude +"&store="+"google"+"&appname=wifi";
		         HttpClient client = new DefaultHttpClient();
		         HttpGet request = new HttpGet(url);

		         System.out.println("url > " + url);
		         
		         try {
		               HttpResponse response = client.execute(request);
		               // write response to log
		               Log.d("Response of GET request", response.toString());
		         } catch(ClientProtocolException e) {
		             // Log exception
		               e.printStackTrace();
		         } catch(IOException e) {
		             // Log exception
		               e.printStackTrace();
		         }
		       }
		    };
		 
		    thd.start();
			
			// true only means the thread was started; the request is not waited for.
			return true;
	}

	
	public static boolean sendMenuTrackingInfo(final Context ctx, final String menu, final String wifiidx) {
		
		
		Thread thd = new Thread() {
			 public void run() {
				 
				 
				 String latitude = SP.getData(ctx, "locationLati", "0.0");
		         String longitude = SP.getData(ctx, "locationLongi", "0.0");
		         
		         String logintype = "";
		         if(SP.getData(ctx, "WEIBO", "").length() > 0) logintype = "weibo";
		         else if(SP.getData(ctx, "QQ", "").length() > 0) logintype = "qq";
		         
		         String menutype = "";
		         // menu and wifiidx must be non-null: a null throws inside the worker thread,
		         // ending it before the request is sent. Otherwise these checks just copy the
		         // values.
		         if(menu.length() > 0) menutype = menu;
		         
		         
		         String wifi_idx = "";
		         if(wifiidx.length() >0 ) wifi_idx = wifiidx;

		         
		         String url = Util.makeURI("util/applog");
				 url += "?uid="+Util.getDeviceID(ctx)+"&os=Android"+Util.getOSVersion()+"&long="+ longitude+"&lati="+ latitude+"&login="+ logintype + "&wifiidx="+ wifi_idx + "&menu=" + menutype + "&store="+"google"+"&appname=wifi";

		         HttpClient client = new DefaultHttpClient();
		         HttpGet request = new HttpGet(url);

		         System.out.println("url > " + url);
		         
		         try {
		               HttpResponse response = client.execute(request);
		               // write response to log
		               Log.d("Response of GET request", response.toString());
		         } catch(ClientProtocolException e) {
		             // Log exception
		               e.printStackTrace();
		         } catch(IOException e) {
		             // Log exception
		               e.printStackTrace();
		         }
		       }
		    };
		 
		    thd.start();
			
			return true;
	}

	


}
