/*
 * Hosts the home screen: five menu buttons that open the other screens, and a sliding advertising
 * banner whose image and link come from a server. Each time the activity resumes it starts a
 * ServerDataRequest background task. That task fetches shop data, banner data and an IP-based
 * country, and updates the banner through progress messages on the UI thread. The task, the click
 * handler and the banner animation listener share the isButtonClicked, isFirstTime and
 * isBannerOpened flags. A menu tap only acts while the task is not running, and the banner's open
 * or closed state flips only when a slide animation ends.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.util.JsonParser;
import kr.co.d2.jitong.wifi.util.LogTracking;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * The application object cast to Condition; its locDTO holds the last known position, which
     * the background task reads for every server request.
     */
    Condition cond;
    ImageView btnFreeWifi;
    ImageView btnTourMap;
    ImageView btnTheme;
    ImageView btnShopping;
    ImageView btnSetting;

    private Button          bannerButton;
    private ImageButton     bannerContents;

    private ImageView       shoppingTextImage;
    private ImageView       themeTextImage;
    private ImageView       tourMapTextImage;
    private ImageView       freeWifiTextImage;

    private LinearLayout bannerLayout;

    /**
     * True while the banner contents are showing; only BannerAnimationListener.onAnimationEnd and
     * the BannerGone message change it.
     */
    private boolean isBannerOpened;
    /**
     * Set in onCreate and cleared by the first banner tap, the first automatic slide-down or a
     * BannerGone message, so the delayed slide-down runs at most once and never after the user has
     * already touched the banner.
     */
    private boolean isFirstTime;

    /**
     * The activity itself, used as the context for dialogs and the Util checks.
     */
    private Activity act = this;

    // 중복 클릭에 대한 플래그
    private boolean isButtonClicked;

    /**
     * The task started in the latest onResume; kept so a still-running one can be cancelled before
     * the next starts.
     */
    private ServerDataRequest requestTask;
    /**
     * Describes the banner currently shown; checkBannerUpdate compares each server response
     * against it to decide whether to download a new image.
     */
    private ADBannerData bannerData;

    /**
     * Runs the first-launch GPS prompt, checks network and Wi-Fi, binds the views, starts location
     * tracking after a short delay and schedules the banner to slide closed after three seconds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        Util.LogD(TAG, "onCreate()");

        cond = (Condition) getApplicationContext();

        LogTracking.sendUserInfo(getApplicationContext());

        // GPS 사용 유도 메시지
        boolean isFirstRun = SP.getData(getApplicationContext(), "IS_FIRST_RUN", true);

        // On the first run a prompt is shown whichever state GPS is in: mode 1 when GPS is off,
        // mode 2 when it is on. IS_FIRST_RUN is then cleared, so later launches only call
        // checkGPS.
        if (isFirstRun && !Util.checkGPS1(act)) {
            Util.popUpYn(act, 1, getString(R.string.msg_gps_use_alert));
            SP.setData(getApplicationContext(), "IS_FIRST_RUN", false);
        }
        else if (isFirstRun && Util.checkGPS1(act)) {
            Util.popUpYn(act, 2, getString(R.string.msg_gps_use_alert));
            SP.setData(getApplicationContext(), "IS_FIRST_RUN", false);
        }
        else {
            Util.checkGPS(act);
        }

        String nwState = this.getResources().getString(R.string.msg_network_connect_fail);
        // The Wi-Fi check is made only when isNetworkState reports a usable network; otherwise
        // isNetworkState is given the connect-fail message to use.
        if (Util.isNetworkState(act, nwState)) {
            // 네트워크를 사용할 수 있는 상태일 경우에만 와이파이 상태 확인
            Util.isWifiState(act);
        }

        // The views must be bound here, before anything below or in onResume touches bannerLayout
        // or the text images.
        init();

        bannerData = new ADBannerData();
        isBannerOpened = true;
        isFirstTime = true;

        // 100 밀리초 지연 후 위치 서비스 시작
        final Handler timerHandler = new Handler();

        // After 100 ms the location service is started and the application is asked for a
        // location, so the task's requests can carry a position once locDTO is filled.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, LocationService.class);
                startService(intent);
                cond.getLocation();
            }
        }, 100);

        // 데이터베이스 열고 도우미 객체 생성
        JiTongDB.get(getApplicationContext());

        // isFirstTime 은 최초 한번 동작만 하기 위한 플래그
        if (isFirstTime) {
            // 3초 지연 이후 슬라이드 다운
            Handler handler = new Handler();

            // After 3 seconds the banner slides down (closes) unless the user or a BannerGone
            // message has cleared isFirstTime in the meantime. setFillAfter keeps the closed
            // position once the animation ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFirstTime) {
                        Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                        slide_down.setFillAfter(true);
                        bannerLayout.startAnimation(slide_down);

                        slide_down.setAnimationListener(new BannerAnimationListener());
                        isFirstTime = false;
                    }
                }
            }, 3000);
        }
    }

    /**
     * Binds the menu, banner and text-image views and routes every click to onClick.
     */
    @SuppressWarnings("ConstantConditions")
    private void init() {

        btnFreeWifi = (ImageView) findViewById(R.id.btnFreeWifi);
        btnTourMap = (ImageView) findViewById(R.id.btnTourMap);
        btnTheme = (ImageView) findViewById(R.id.btnTheme);
        btnShopping = (ImageView) findViewById(R.id.btnShopping);
        btnSetting = (ImageView) findViewById(R.id.btnSetting);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        bannerButton = (Button) findViewById(R.id.bannerButton);
        bannerContents = (ImageButton) findViewById(R.id.bannerContents);

        // 현재 언어에 맞는 Text 이미지 뷰
        shoppingTextImage = (ImageView) findViewById(R.id.main_menu_text_shopping);
        themeTextImage = (ImageView) findViewById(R.id.main_menu_text_theme);
        tourMapTextImage = (ImageView) findViewById(R.id.main_menu_text_tour_map);
        freeWifiTextImage = (ImageView) findViewById(R.id.main_menu_text_free_wifi);

        btnSetting.setOnClickListener(this);
        btnFreeWifi.setOnClickListener(this);
        btnTourMap.setOnClickListener(this);
        btnTheme.setOnClickListener(this);
        btnShopping.setOnClickListener(this);
        bannerButton.setOnClickListener(this);
        bannerContents.setOnClickListener(this);
    }

    /**
     * Asks for confirmation; on confirm the location service is stopped, the task is moved to the
     * back and the process exits, and on cancel the dialog is just dismissed.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(act)

                //종료를 하시겠습니까 -> 이전에 하시던 일이 종료되며, 시작화면으로 돌아갑니다.
                .setMessage("\n" + act.getString(R.string.msg_exit) + "\n")

                //확인
                .setPositiveButton(act.getString(R.string.msg_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //서비스 종료
                        stopService(new Intent(getApplicationContext(), LocationService.class));

                        //App Task 종료
                        MainActivity.this.moveTaskToBack(true);
                        System.exit(0);
                    }
                })
                        // 취소
                .setNegativeButton(act.getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Refreshes the menu text images for the current language, requests a location and restarts
     * the server task, cancelling a still-running one first so only one task updates the banner at
     * a time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setMenuTitleImage();

        cond.getLocation();

        if (requestTask != null && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestTask.cancel(true);
        }

        requestTask = new ServerDataRequest();
        requestTask.execute();

        // execute only queues the task, so isButtonClicked is reset by the task's onPostExecute.
        if (requestTask.getStatus() == AsyncTask.Status.FINISHED) {
            isButtonClicked = false;
        }

    }

    // 현재 언어에 맞는 Text 이미지로 변경
    private void setMenuTitleImage() {
        shoppingTextImage.setImageDrawable(Util.getCurrentLangDrawable(this, R.drawable.main_text_shopping));
        themeTextImage.setImageDrawable(Util.getCurrentLangDrawable(this, R.drawable.main_text_theme));
        tourMapTextImage.setImageDrawable(Util.getCurrentLangDrawable(this, R.drawable.main_text_tour_map));
        freeWifiTextImage.setImageDrawable(Util.getCurrentLangDrawable(this, R.drawable.main_text_free_wifi));
    }

    /**
     * Tells the user that GPS is off; used by the two map menus, which do not open without GPS.
     */
    private void showAlertDialog() {
        AlertDialog.Builder dlg;
        dlg = new AlertDialog.Builder(act);
        dlg.setMessage(getResources().getString(R.string.msg_gps_off));
        dlg.setNegativeButton(act.getString(R.string.msg_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Dispatches taps. Each menu launch is guarded by isButtonClicked, so a second tap cannot
     * start a second activity. The flag stays true while the server task runs and until a later
     * resume's task finishes.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSetting:
                if (!isButtonClicked) {
                    isButtonClicked = true;
                    startActivity(new Intent(this, SettingActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    LogTracking.sendMenuTrackingInfo(getApplicationContext(), "config", "");
                }
                break;

            case R.id.btnShopping:
                // Shopping and Theme need a network and show the not-connected message otherwise.
                // The chosen menu is saved under TYPE before the tracking call.
                if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
                    if (!isButtonClicked) {
                        isButtonClicked = true;

                        startActivity(new Intent(this, ShoppingGuideActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                        SP.setData(getApplicationContext(), "TYPE", "SHOPPING");

                        // 사용자 태깅을 보냅니다.
                        LogTracking.sendMenuTrackingInfo(getApplicationContext(), "shop", "");
                    }
                }
                break;

            case R.id.btnTheme:
                if (Util.isNetworkState(act, getResources().getString(R.string.msg_network_not_connected))) {
                    if (!isButtonClicked) {
                        isButtonClicked = true;

                        startActivity(new Intent(this, ThemeActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                        SP.setData(getApplicationContext(), "TYPE", "THEME");

                        // 사용자 태깅을 보냅니다.
                        LogTracking.sendMenuTrackingInfo(getApplicationContext(), "theme", "");
                    }
                }
                break;

            case R.id.btnTourMap:
                // Tour map and free Wi-Fi need GPS. Without it the alert is shown and the method
                // returns before the click guard is touched.
                if (!Util.checkGPS1(act)) {
                    showAlertDialog();
                    return;
                }

                if (!isButtonClicked) {
                    isButtonClicked = true;
                    startActivity(new Intent(this, TourMapActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    // 사용자 태깅을 보냅니다.
                    LogTracking.sendMenuTrackingInfo(getApplicationContext(), "poi", "");
                }
                break;

            case R.id.btnFreeWifi:
                if (!Util.checkGPS1(act)) {
                    showAlertDialog();
                    return;
                }

                if (!isButtonClicked) {
                    isButtonClicked = true;
                    startActivity(new Intent(this, MapActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    // Only Shopping, Theme and Free Wi-Fi write TYPE, so Tour map leaves the
                    // previous value in place.
                    SP.setData(getApplicationContext(), "TYPE", "FREE_WIFI");

                    // 사용자 태깅을 보냅니다.
                    LogTracking.sendMenuTrackingInfo(getApplicationContext(), "wifi", "");
                }
                break;

            // An open banner slides down to close and a closed one slides up to open. The listener
            // flips isBannerOpened when the animation ends, so a tap during an animation still
            // sees the old state.
            case R.id.bannerButton:
                // 배너 버튼을 처음 클릭했을때로 판단하여 isFirstTime 을 false 값으로 변경
                if (isBannerOpened) {
                    // 슬라이드 다운
                    if (isFirstTime) {
                        isFirstTime = false;
                    }
                    Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                    slide_down.setFillAfter(true);
                    bannerLayout.startAnimation(slide_down);
                    slide_down.setAnimationListener(new BannerAnimationListener());

                } else {
                    // 슬라이드 업
                    Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    bannerLayout.startAnimation(slide_up);
                    slide_up.setAnimationListener(new BannerAnimationListener());
                }
                break;

            case R.id.bannerContents:
                // No drawable means no banner image has been received yet, so there is nothing to
                // open.
                if (((BitmapDrawable) bannerContents.getDrawable()) == null) { // 배너 이미지가 없을때는 처리 하지 않는다.
                    return;
                }

                if (!isButtonClicked) {
                    isButtonClicked = true;

                    // The detail screen gets the link and POI id stored with the image now
                    // showing, because setBannerData runs only after that image decoded.
                    Intent intent = new Intent(MainActivity.this, ShoppingGuideDetail.class);
                    intent.putExtra("detailUrl", bannerData.getDetailUrl());
                    intent.putExtra("poiId", bannerData.getPoiId());

                    startActivity(intent);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Holds the current banner. The image URL, link, POI id, idx and update date are only replaced
     * together through setBannerData. Before the first banner, idx is 0, so any server idx other
     * than 0 counts as a change.
     */
    public static class ADBannerData {

        private String imageUrl = "";
        private String detailUrl = "";
        private String poiId = "";

        private String downloadUrl;

        private int idx = 0;
        private String updateDate = "";

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getPoiId() {
            return poiId;
        }

        public int getIdx() {
            return idx;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /**
         * Called only after the new image has decoded, so the stored fields always match the
         * displayed bitmap.
         */
        public void setBannerData(String imageUrl, String linkUrl, String poid, int idx, String date) {
            this.imageUrl = imageUrl;
            this.detailUrl = linkUrl;
            this.poiId = poid;
            this.idx = idx;
            this.updateDate = date;
        }
    }

    /**
     * Applies the layout change for a banner slide. Opening shows the contents when the animation
     * starts, and closing hides them when it ends. At the end the background is swapped and
     * isBannerOpened is flipped.
     */
    private class BannerAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Before a slide-up (opening), the button margin is reset and the contents made
            // visible, so they are animated in.
            if (!isBannerOpened) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerButton.getLayoutParams();
                params.topMargin = 0;
                bannerButton.setLayoutParams(params);

                bannerContents.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerButton.getLayoutParams();
            params.topMargin = 0;

            // When an open banner finishes sliding down, the contents are hidden and the close
            // button is pushed down by 116 dp. For example, on a screen with density 2.0 that is
            // about 232 px, assuming dpToPixel scales by density.
            if (isBannerOpened) {
                bannerContents.setVisibility(View.GONE);
                // 배너가 닫힐 때 닫기 버튼 위쪽 여백 설정
                params.topMargin = Util.dpToPixel(getApplicationContext(), 116f);
                bannerButton.setLayoutParams(params);
            }

            bannerLayout.setBackgroundResource(isBannerOpened ? R.drawable.banner_off : R.drawable.banner_on);
            isBannerOpened = !isBannerOpened;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Background fetch started from onResume. doInBackground calls getShopData, getBannerData and
     * setAppLocationWithIP in that order. Each catches its own exceptions, so a failure in one
     * does not skip the others. Banner UI changes are sent through publishProgress, since views
     * may only be touched on the UI thread.
     */
    private class ServerDataRequest extends AsyncTask<Void, Object, Void> {

        /**
         * Read buffer for copy: 4096 bytes.
         */
        private final int DEFAULT_BUFFER_SIZE = 1024 * 4;

        @Override
        protected Void doInBackground(Void... param) {
            // 상품 정보
            getShopData();
            // 배너 정보
            getBannerData();
            // App Location With IP
            setAppLocationWithIP();
            return null;
        }

        /**
         * values[0] is a tag: BannerImageUpdate carries the decoded bitmap in values[1], while
         * BannerVisible and BannerGone carry nothing else.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            if ("BannerImageUpdate".equals(values[0])) {

                // 메모리 해제
                if (((BitmapDrawable) bannerContents.getDrawable()) != null) {
                    Bitmap bmp = ((BitmapDrawable) bannerContents.getDrawable()).getBitmap();
                    if (bmp != null && bmp.isRecycled() == false)
                        bmp.recycle();
                }
                // 새로 갱신된 이미지 적용
                bannerContents.setImageBitmap((Bitmap) values[1]);
            } else if ("BannerVisible".equals(values[0])) {
                bannerLayout.setVisibility(View.VISIBLE);
            } else if ("BannerGone".equals(values[0])) {
                // A hidden banner must not slide down later, so the pending automatic slide-down
                // is stopped.
                if (isFirstTime) {
                    isFirstTime = false;
                }

                // If an animation is still attached (for example a fill-after slide-down), the
                // banner is reset to its open layout and the animation cleared, so a later
                // BannerVisible shows it open and in step with isBannerOpened.
                if (bannerLayout.getAnimation() != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerButton.getLayoutParams();
                    params.topMargin = 0;
                    bannerButton.setLayoutParams(params);

                    bannerContents.setVisibility(View.VISIBLE);
                    bannerLayout.setBackgroundResource(R.drawable.banner_on); // 배너 닫기 버튼
                    isBannerOpened = true;

                    bannerLayout.clearAnimation();
                }
                bannerLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Menu taps are blocked while the fetch runs; onPostExecute unblocks them. A task
         * cancelled in onResume gets no onPostExecute call, but the task that replaces it does.
         */
        @Override
        protected void onPreExecute() {
            isButtonClicked = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isButtonClicked = false;
        }

        // 배너 정보
        private void getBannerData() {
            try {
                //위치 정보가 없을경우 0으로 보냄
                String lati;
                if (cond.locDTO == null) {
                    lati = "0";
                } else {
                    lati = cond.locDTO.getLatitude();
                }

                String longi;
                if (cond.locDTO == null) {
                    longi = "0";
                } else {
                    longi = cond.locDTO.getLongitude();
                }

                String url = Util.makeURI("util/banner?uid=" + Util.getDeviceID(getApplicationContext()) + "&lati=" + lati + "&long=" + longi + "&store=google&appname=wifi" + "&lang=" + SP.getData(getApplicationContext(), "app_language", "ch"));
                JSONObject json = JsonParser.getJSONfromURL(url);

                // 배너 광고 노출 가능 여부 확인
                if (checkBannerActive(json)) {
                    publishProgress("BannerVisible");

                    if (checkBannerUpdate(json)) {
                        // downloadServerImage returns null on failure; ret.length then throws, and
                        // the outer catch logs the error and keeps the old banner. bannerData takes
                        // the new banner only with its image, so the next check tries again.
                        byte[] ret = downloadServerImage(json.getString("banner_img"));
                        Bitmap bitmap = BitmapFactory.decodeByteArray(ret, 0, ret.length);
                        if (bitmap != null) {
                            bannerData.setBannerData(
                                    json.getString("banner_img"),
                                    json.getString("detail_v4"),
                                    json.getString("poi_id"),
                                    json.getInt("idx"),
                                    json.getString("update_date")
                            );
                            publishProgress("BannerImageUpdate", bitmap);
                        }
                    }
                } else {
                    publishProgress("BannerGone");
                }
            } catch (Exception e) {
                Util.LogE(TAG, "" + e);
            }
        }

        // 광고 배너가 적용 가능한 상태인지 확인
        private boolean checkBannerActive(JSONObject jsonObject) throws JSONException {
            return (jsonObject.getInt("idx") != 1);
        }

        // 광고 배너 정보가 변경되었는지 확인
        private boolean checkBannerUpdate(JSONObject jsonObject) throws JSONException {
            int idx = jsonObject.getInt("idx");
            return (bannerData.getIdx() != idx) || !bannerData.getUpdateDate().equals(jsonObject.getString("update_date"));
        }

        // 상품 정보
        private void getShopData() {
            try {
                String lati;
                if (cond.locDTO == null) {
                    lati = "0";
                } else {
                    lati = cond.locDTO.getLatitude();
                }

                String longi;
                if (cond.locDTO == null) {
                    longi = "0";
                } else {
                    longi = cond.locDTO.getLongitude();
                }

                String url = Util.makeURI("shop/json_v6?store=google&lang=" + SP.getData(getApplicationContext(), "app_language", "ch") + "&uid=" + Util.getDeviceID(getApplicationContext()) + "&lati=" + lati + "&long=" + longi + "&appname=wifi");

                JSONObject jsonObject = JsonParser.getJSONfromURL(url);
                if (jsonObject != null) {
                    Util.setShopData(jsonObject);
                }
            } catch (Exception e) {
                Util.LogE(TAG, "" + e);
            }
        }

        // 배너 광고 이미지 내려받기
        private byte[] downloadServerImage(String imageUrl) {
            InputStream input = null;
            HttpURLConnection conn = null;

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                URL url = new URL(imageUrl);

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                input = conn.getInputStream();

                copy(input, out);
                return out.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) { }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        /**
         * Copies until read returns -1 and returns the byte count, or -1 once the count no longer
         * fits in an int.
         */
        private int copy(InputStream input, OutputStream output) throws IOException {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

            long count;
            int n;
            for (count = 0; -1 != (n = input.read(buffer)); count += n) {
                output.write(buffer, 0, n);
            }

            if (count > Integer.MAX_VALUE) {
                return -1;
            }

            return (int) count;
        }

        // App Location With IP
        private void setAppLocationWithIP() {
            String country = "";

            try {
                String lati;
                if (cond.locDTO == null) {
                    lati = "0";
                } else {
                    lati = cond.locDTO.getLatitude();
                }

                String longi;
                if (cond.locDTO == null) {
                    longi = "0";
                } else {
                    longi = cond.locDTO.getLongitude();
                }

                String url = Util.makeURI("util/get_ip?uid=" + Util.getDeviceID(getApplicationContext()) + "&lati=" + lati + "&long=" + longi + "&store=google&appname=wifi" + "&lang=" + SP.getData(getApplicationContext(), "app_language", "ch"));
                JSONObject json = JsonParser.getJSONfromURL(url);

                if (json != null) {
                    country = json.getString("country");
                }
            } catch (Exception e) {
                Util.LogE(TAG, "" + e);
            } finally {
                // An empty country or "no" from the server falls back to the geocoder's code. If
                // that also yields null, the stored value stays as it was, so an empty string can
                // be saved.
                if ("".equals(country) || "no".equals(country)) {
                    String address = getAddress();
                    Util.LogI(TAG, "======== getAddress()  - " + address);

                    if (address != null) {
                        country = address;
                    }
                }

                Util.LogI(TAG, "======== App Location country - " + country);

                SP.setData(getApplicationContext(), "app_location", country);
            }
        }

        // 국가코드 가져오기
        public String getAddress() {
            String retAddressCd = null;

            try {
                //GPS로 지역 정보 셋팅
                Geocoder geoCoder = new Geocoder(getApplicationContext());
                double lati = Double.valueOf(cond.locDTO.getLatitude());  //위도
                double longi = Double.valueOf(cond.locDTO.getLongitude()); //경도
                List<Address> addresses = geoCoder.getFromLocation(lati, longi, 5);

                if (addresses.size() > 0) {
                    retAddressCd = addresses.get(0).getCountryCode();
                }

            } catch (Exception e) {
                Util.LogE(TAG, "" + e);
            }
            return retAddressCd;
        }

    }

}
