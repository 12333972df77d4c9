package kr.co.d2.jitong.wifi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;

public class MapActivity extends CommonActivity implements MapEventsReceiver, ImageButton.OnClickListener, LocationListener, SensorEventListener {

	private String TAG = " MapActivity";

	private LinearLayout			bannerLayout;
	private Button					bannerButton;
	private ImageButton				bannerContents;

	private boolean					isFirstTime;
	private boolean 				isBannerOpened;

	private MainActivity.ADBannerData bannerData;

	Condition cond;

	// Loads the banner and the app location from the server in the background.
	private class ServerDataRequest  extends AsyncTask<Void, Object, Void> {

		private final int DEFAULT_BUFFER_SIZE = 4096;

		@Override 
		protected void onPreExecute()
		{
			super.onPreExecute();
		} 

		@Override 
		protected Void doInBackground(Void... param)
		{
			getBannerData();
			setAppLocationWithIP();

			return null;
		}

		@Override 
		protected void onProgressUpdate (Object ... values)
		{
			super.onProgressUpdate (values); 
			// Runs on the UI thread; values[0] is the tag passed to publishProgress and values[1]
			// is the new bitmap only for "BannerImageUpdate".
			if ("BannerImageUpdate".equals(values[0])) {
				if (null != (BitmapDrawable) bannerContents.getDrawable()) {
					Bitmap tempBitmap = ((BitmapDrawable)  bannerContents.getDrawable()).getBitmap();
					// The previous banner bitmap is recycled before the new one is set, and only
					// if it exists and is not already recycled.
					if (tempBitmap != null && !tempBitmap.isRecycled()) {
						tempBitmap.recycle();
					}
				}
				bannerContents.setImageBitmap((Bitmap) values[1]);
			}else if ("BannerVisible".equals(values[0])) {
				bannerLayout.setVisibility(View.VISIBLE);
			}else if ("BannerGone".equals(values[0])) {
				if (isFirstTime) {
					isFirstTime = false;
				}
				// If the banner is hidden while its animation is still set, it is first reset to
				// the opened state (no top margin, contents visible, banner_on background) so it
				// shows fully open when made visible again.
				if ( bannerLayout.getAnimation() != null) {
					LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) bannerButton.getLayoutParams();
					buttonLayoutParams.topMargin 	= 0;
					bannerButton.setLayoutParams(buttonLayoutParams);
					bannerContents.setVisibility(View.VISIBLE);
					bannerLayout.setBackgroundResource(R.drawable.banner_on);
					isBannerOpened = true;
					bannerLayout.clearAnimation();
				}
				bannerLayout.setVisibility(View.GONE);
			}
		} 

		@Override 
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);
		}

		private void getBannerData() 
		{
			try {
				String url, lati, longi;

				// Without a known position the server is sent "0" for both coordinates.
				lati	= (cond.locDTO == null) ? "0" : cond.locDTO.getLatitude(); 
				longi	= (cond.locDTO == null) ? "0" : cond.locDTO.getLongitude();

				url = Util.makeURI("util/banner?uid=" + Util.getDeviceID(getApplicationContext()) + "&lati=" + lati + "&long=" + longi + "&store=google&appname=wifi&lang=" + SP.getData(MapActivity.this.getApplicationContext(), "app_language", "ch") );

				// Any failure here, such as a missing JSON field or a null response, is caught
				// below and only logged, leaving the banner as it was.
				JSONObject jobject = JsonParser.getJSONfromURL(url);			

				if (! checkBannerActive(jobject)) { 
					publishProgress("BannerGone");
				}else {
					publishProgress("BannerVisible");					
					// The image is downloaded again only when the server idx or update_date
					// differs from the cached banner data.
					if (checkBannerUpdate(jobject))  {
						bannerData.setBannerData((String) jobject.getString("banner_img"),
								(String) jobject.getString("detail_v4"),
								(String) jobject.getString("poi_id"),
								(int) jobject.getInt("idx"),
								(String) jobject.getString("update_date"));
						bannerData.setDownloadUrl((String) jobject.getString("download_url"));
						byte[] ret =  downloadServerImage(bannerData.getImageUrl());
						Bitmap bitmap = BitmapFactory.decodeByteArray(ret, 0, ret.length);
						publishProgress("BannerImageUpdate", bitmap);
					}
				}
			}catch (Exception e) {
				Util.LogE(TAG, "" + e);
			}

		}
		// A banner idx of 1 means that no banner is to be shown.
		private boolean checkBannerActive(JSONObject jobject) throws JSONException 
		{
			if (jobject.getInt("idx") != 1) {
				return  true;
			}  

			return false;

		}
		/**
		 * True when either idx or update_date has changed, so a new date on the same idx still
		 * forces a reload.
		 */
		private boolean checkBannerUpdate(JSONObject jobject)  throws JSONException 
		{
			int idx = jobject.getInt("idx");
			boolean result = false;

			if (bannerData.getIdx() != idx) {
				result = true;
			}else if ( ! bannerData.getUpdateDate().equals(jobject.getString("update_date"))) {
				result = true;
			}

			return result;
		}
		private byte[] downloadServerImage(String imgUrl) {

			InputStream input = null;
			HttpURLConnection conn = null;

			try {
				ByteArrayOutputStream	bitmapByte = new ByteArrayOutputStream();
				URL url = new URL(imgUrl);
				conn = (HttpURLConnection) url.openConnection();

				conn.setDoInput(true);
				input = conn.getInputStream();

				copy(input, bitmapByte);

				return bitmapByte.toByteArray();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(input != null) {try {input.close();} catch (IOException e) { }}
				conn.disconnect();
			}
			return null;
		}

		private int copy(InputStream input, OutputStream output) throws IOException {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

			// The count is kept as a long so it cannot wrap; totals past Integer.MAX_VALUE are
			// reported as -1.
			long count = 0;
			int n = 0;
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
				count += n;
			}

			if (count > Integer.MAX_VALUE) {
				return -1;
			}

			return (int) count;
		}

		private void setAppLocationWithIP() {

			String		country = "";

			try {
				String url, lati, longi;

				lati	= (cond.locDTO == null) ? "0" : cond.locDTO.getLatitude(); 
				longi	= (cond.locDTO == null) ? "0" : cond.locDTO.getLongitude();

				url = Util.makeURI("util/get_ip?uid=" + Util.getDeviceID(getApplicationContext()) + "&lati=" + lati + "&long=" + longi + "&store=google&appname=wifi&lang=" + SP.getData(MapActivity.this.getApplicationContext(), "app_language", "ch"));

				JSONObject jobject = JsonParser.getJSONfromURL(url);			

				if (jobject != null) {
					country	= (String) jobject.getString("country");
				}

			}catch (Exception e) {
				Util.LogE(TAG, "" + e);
			} finally {
				// Fall back to the country code of the current position.
				if ("".equals(country) || "no".equals(country)) {
					String		temp = getAddress();
					Util.LogI(TAG, "======== getAddress()  - " + temp);
					if (temp != null) {
						country = temp;
					}
				}

				Util.LogI(TAG,  "======== App Location country - " + country);
				SP.setData(MapActivity.this.getApplicationContext(), "app_location", country);
			}
		}

		public String getAddress() {
			try {
				Geocoder geoCoder = new Geocoder(getApplicationContext());
				// A null locDTO or an unparsable coordinate is caught below and yields null.
				double latitude = Double.valueOf(cond.locDTO.getLatitude());
				double longitude = Double.valueOf(cond.locDTO.getLongitude());
				// Up to 5 matches are requested, but only the first one's country code is used.
				List<Address> list = geoCoder.getFromLocation(latitude, longitude, 5);

				if (list.size() > 0) {
					return list.get(0).getCountryCode();
				}
			} catch (Exception e) {
				Util.LogE(TAG, "" + e);
			}
			return null;
		}
	};

}
