/*
 * Shows the detail screen for one point of interest picked by the "seq" intent extra. The record
 * comes from the local database, and the screen works out the straight-line distance to it from
 * the app-wide current location held in Condition. It fills the header views and loads a detail
 * web page whose query carries that distance, the device location and the language. The "TYPE"
 * preference decides whether the top bar or a close strip is shown. onCreate must call init before
 * view because view uses the views that init binds.
 */
package kr.co.d2.jitong.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.d2.jitong.wifi.database.JiTongDB;
import kr.co.d2.jitong.wifi.share.ShareWebViewClient;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;

public class PoiInfoAcitivity extends CommonActivity implements
        View.OnClickListener {

    private static final String TAG = "Login";

    private Activity ctx = this;

    Condition cond;

    RelativeLayout rlTop;
    LinearLayout llClose;

    ImageView btnClose;

    WebView webview;

    String seq;

    ImageView iconItem;

    TextView tvName, tvDistance, tvKname, tvAddr;

    TextView tvSsid1, tvSsidPw;

    ImageButton btnTopLeft, btnMap;

    ImageButton btnCommpass, btnReplace, btnWifiSetting;

    private PoiVo poiVo;

    /**
     * Read from the "TYPE" preference in onCreate, defaulting to "" when it is unset; only "THEME"
     * and "SHOPPING_DETAIL" switch the layout to the close strip.
     */
    String TYPE = "";

    String name, distance1, kname, addr, type;

    private ImageView couponIcon;

    private ImageView title;

    private ShareWebViewClient webViewClient;

    String lati;

    String longi;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_info);

        // The application object is cast to Condition; its locDTO holds the current location and
        // can be null before a fix arrives.
        cond = (Condition) getApplicationContext();

        seq = getIntent().getStringExtra("seq");

        TYPE = SP.getData(getApplicationContext(), "TYPE", "");

        Util.LogD(TAG, "seq=" + seq);
        Util.LogD(TAG, "TYPE=" + TYPE);

        // The record is looked up by the seq extra, and its display language comes from the
        // "app_language" preference, which defaults to "ch".
        poiVo = JiTongDB.get(getApplicationContext()).getPoiDataWithSeq(seq);
        String defaultLang = SP.getData(getApplicationContext(), "app_language", "ch");
        poiVo.setCurrentLanguage(defaultLang);
        webViewClient = new ShareWebViewClient(this);

        // view dereferences every view bound here, so this order must stay.
        init();
        view();
    }

    private void init() {
        webview = (WebView) findViewById(R.id.webview);

        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        llClose = (LinearLayout) findViewById(R.id.llClose);
        btnClose = (ImageView) findViewById(R.id.btnClose);

        btnClose.setOnClickListener(this);

        iconItem = (ImageView) findViewById(R.id.iconItem);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvKname = (TextView) findViewById(R.id.tvKname);
        tvAddr = (TextView) findViewById(R.id.tvAddr);

        btnMap = (ImageButton) findViewById(R.id.btnMap);
        btnMap.setOnClickListener(this);
        btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
        btnTopLeft.setOnClickListener(this);

        couponIcon = (ImageView) findViewById(R.id.couponIcon);

        title = (ImageView) findViewById(R.id.tvTopTitle);
    }

    private void view() {
        title.setImageDrawable(Util.getCurrentLangDrawable(this, R.drawable.title_shop_info));
        Util.LogD(TAG, "seq=" + seq);

        Location locationA = new Location("point A");

        // fall back to 0 when the current location is not known yet
        locationA.setLatitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLatitude()));
        locationA.setLongitude(Double.valueOf(cond.locDTO == null ? "0" : cond.locDTO.getLongitude()));

        Location locationB = new Location("point B");

        locationB.setLatitude(Double.valueOf(poiVo.getLati()));
        locationB.setLongitude(Double.valueOf(poiVo.getLongi()));

        // distanceTo returns metres; the value is rounded to a whole number and passed as text to
        // Util.mToKm, so 1234.6 m becomes "1235". With no known location, point A is 0,0 and the
        // distance is measured from there.
        double distance = locationA.distanceTo(locationB);

        name = poiVo.getName();
        distance1 = Util.mToKm(String.valueOf((int) Math.round(distance)));
        kname = poiVo.getKname();
        addr = poiVo.getAddr();
        type = poiVo.getType();
        lati = poiVo.getLati();
        longi = poiVo.getLongi();

        // Screens opened as a theme or shopping detail hide the top bar and show only the close
        // strip; every other TYPE, including "", shows the top bar.
        if (TYPE.equals("THEME") || TYPE.equals("SHOPPING_DETAIL")) {
            rlTop.setVisibility(View.GONE);
            llClose.setVisibility(View.VISIBLE);
        } else {
            rlTop.setVisibility(View.VISIBLE);
            llClose.setVisibility(View.GONE);
        }

        // Picks the header icon from the record's category; any category not listed here falls
        // back to pic_etc.
        if (type.equals("shopping")) {
            iconItem.setImageResource(R.drawable.pic_shopping);
        } else if (type.equals("food")) {
            iconItem.setImageResource(R.drawable.pic_restaurant);
        } else if (type.equals("cafe")) {
            iconItem.setImageResource(R.drawable.pic_cafe);
        } else if (type.equals("hotel")) {
            iconItem.setImageResource(R.drawable.pic_hotel);
        } else if (type.equals("beauty")) {
            iconItem.setImageResource(R.drawable.pic_beauty);
        } else if (type.equals("visa")) {
            iconItem.setImageResource(R.drawable.pic_etc);
        } else {
            iconItem.setImageResource(R.drawable.pic_etc);
        }

        tvName.setText(name);
        tvKname.setText(kname);
        tvAddr.setText(addr);
        tvDistance.setText(distance1);
        // The coupon icon is hidden when the shop id derived from seq is "0". INVISIBLE keeps its
        // space in the layout so the header does not shift.
        if (couponIcon != null) {
            String sid = Util.getShopIdFromPoi(seq);
            couponIcon.setVisibility("0".equals(sid) ? View.INVISIBLE : View.VISIBLE);
        }

        // The page is rendered through ShareWebViewClient, the same instance that onActivityResult
        // later calls back.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(webViewClient);

        // Uses the same "0" fallback as the distance, so the page receives 0,0 when no location is
        // known.
        String lat = cond.locDTO == null ? "0" : cond.locDTO.getLatitude();
        String lon = cond.locDTO == null ? "0" : cond.locDTO.getLongitude();
        // The query joins the device id, the shop id, the formatted distance string, "Android"
        // followed by the OS version, the coordinates and the current language, all as plain
        // concatenation.
        webview.loadUrl(Util.makeURI("poi/detail_v4/" + seq + "?uid=" + Util.getDeviceID(getApplicationContext())
                + "&sid=" + Util.getShopIdFromPoi(seq)
                + "&distance=" + distance1
                + "&store=google&os=Android"
                + Util.getOSVersion() + "&lati=" + lat + "&long=" + lon + "&appname=wifi"
                + "&lang=" + SP.getData(getApplicationContext(), "app_language", "ch")));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            webViewClient.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps every navigated link inside the same WebView and shows a progress dialog from page
     * start until page finish.
     */
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Util.showProgressDialog(PoiInfoAcitivity.this);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Util.dismissProgressDialog();
            super.onPageFinished(view, url);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopLeft:
            case R.id.btnClose:
                finish();
                break;
            case R.id.btnMap:
                SP.setData(getApplicationContext(), "INTENT_MAP", true);
                SP.setData(getApplicationContext(), "TYPE", "ALL");
                SP.setData(getApplicationContext(), "seq", seq);
                startActivity(new Intent(this, MapActivity.class));
                break;
            default:
                break;
        }
    }
}
