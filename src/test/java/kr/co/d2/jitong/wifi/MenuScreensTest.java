package kr.co.d2.jitong.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.wpa.WPA;

import kr.co.d2.jitong.wifi.host.Host;
import kr.co.d2.jitong.wifi.service.LocationService;
import kr.co.d2.jitong.wifi.share.ShareWebViewClient;
import kr.co.d2.jitong.wifi.share.WeiboEntryActivity;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.weibo.AccessTokenKeeper;
import kr.co.d2.jitong.wifi.weibo.WBAuthActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, home menu, login, guide, category list, sharing. */
public class MenuScreensTest extends AppTest {

    /**
     * Reads a TextView's current text; an id naming another view type fails the cast, and an id
     * missing from the layout gives a NullPointerException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsToggleAlertsAndDistanceAndRelabelInTheChosenLanguage() {
        SP.setData(app, "COUPON_ONOFF", "N"); // the Wi-Fi alert setting is never stored: off
        // setup() runs create, start and resume, so the version label and the question web view
        // are filled before the asserts.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.1", text(settings, R.id.appVersion));
        // The Q&A page is loaded with a lang query; ch is the code in effect before any language
        // button is pressed.
        assertTrue(shadowOf((WebView) settings.findViewById(R.id.qnaWebView)).getLastLoadedUrl().endsWith("qna.html?lang=ch"));

        // Clearing the started services first makes getNextStartedService below return the one
        // started by this click, not one queued earlier.
        shadowOf(app).clearStartedServices(); // the Wi-Fi scan, asked for by the app's start
        settings.findViewById(R.id.ivWifiOnOff).performClick();
        assertEquals("Y", SP.getData(app, "WIFI_ONOFF", ""));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The stored distance is captured, whatever it was, so the next click can be shown to
        // leave it unchanged.
        String distance = SP.getData(app, "COUPON_DISTANCE", "0");
        settings.findViewById(R.id.couponDistance2).performClick(); // coupon alert off: no effect
        assertEquals(distance, SP.getData(app, "COUPON_DISTANCE", "0"));
        settings.findViewById(R.id.couponOnOff).performClick();
        assertEquals("Y", SP.getData(app, "COUPON_ONOFF", ""));
        // With COUPON_ONOFF now Y the same button takes effect and stores the distance as the
        // string 1.
        settings.findViewById(R.id.couponDistance2).performClick();
        assertEquals("1", SP.getData(app, "COUPON_DISTANCE", ""));

        // Choosing Korean both stores ko and relabels the screen that is already open, so the
        // labels change without a restart.
        settings.findViewById(R.id.korean).performClick();
        assertEquals("ko", SP.getData(app, "app_language", ""));
        assertEquals("언어", text(settings, R.id.languageTitleText));
        assertEquals("쿠폰 알림", text(settings, R.id.couponOnOffText));

        // A tap on the version label swaps in a longer form with extra details in parentheses.
        settings.findViewById(R.id.appVersion).performClick();
        assertEquals("2.1(120c, google)", text(settings, R.id.appVersion));
    }

    @Test
    public void homeMenuOpensEachScreenAndStoresTheCountry() throws Exception {
        // The controller is kept so pause() and resume() can make the menu run its requests again
        // later.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = screen.get();
        boolean prompted = false;
        // All dialogs shown so far are scanned, because later dialogs may cover the GPS prompt and
        // getLatestAlertDialog alone could miss it.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            prompted |= d instanceof AlertDialog && home.getString(R.string.msg_gps_use_alert).equals(shadowOf((AlertDialog) d).getMessage().toString());
        }
        assertTrue(prompted);
        Host.idleUntil(() -> "KR".equals(SP.getData(app, "app_location", "")) && Util.getShopData() != null, 5000);
        assertEquals("KR", SP.getData(app, "app_location", ""));
        assertNotNull(((android.widget.ImageButton) home.findViewById(R.id.bannerContents)).getDrawable());
        home.findViewById(R.id.bannerContents).performClick();
        // The intent started by the banner tap carries the detail page URL as the detailUrl extra.
        Intent banner = next(home);
        assertEquals(".ShoppingGuideDetail", banner.getComponent().getShortClassName());
        assertEquals(Host.server().baseUrl() + "shop/detail_v4/11", banner.getStringExtra("detailUrl"));
        // a new banner whose image fails keeps the old banner and its link
        Host.writeData("banner.json", "{\"idx\":8,\"banner_img\":\"{base}img/none.png\",\"detail_v4\":\"{base}shop/detail_v4/12\",\"poi_id\":\"106\",\"update_date\":\"2026-12-02\"}");
        screen.pause().resume();
        // A condition that never holds turns idleUntil into a fixed wait: 1500 / 100 = 15 steps of
        // 100 ms looper time, each with a 20 ms wall sleep.
        Host.idleUntil(() -> false, 1500); // the menu's requests run again
        home.findViewById(R.id.bannerContents).performClick();
        assertEquals(Host.server().baseUrl() + "shop/detail_v4/11", next(home).getStringExtra("detailUrl"));
        screen.pause().resume();
        Host.idleUntil(() -> false, 1500);

        home.findViewById(R.id.btnFreeWifi).performClick();
        assertEquals(".MapActivity", nextClass(home));
        assertEquals("FREE_WIFI", SP.getData(app, "TYPE", ""));
        home.findViewById(R.id.btnTheme).performClick(); // a request is running: ignored
        assertEquals(null, next(home));
        screen.pause().resume(); // back on the menu: the buttons work again once its requests end
        // The tap sits inside the condition, so it is retried every 100 ms until one lands after
        // the requests end; peek leaves the intent for nextClass to read.
        Host.idleUntil(() -> {
            home.findViewById(R.id.btnTheme).performClick();
            return shadowOf(home).peekNextStartedActivity() != null;
        }, 5000);
        assertEquals(".ThemeActivity", nextClass(home));
    }

    @Test
    public void homeMenuAsksForGpsWhenItIsOffAndAsksBeforeExiting() {
        // Only GPS is turned off, so the network provider keeps its fix and the menu has to react
        // to the GPS setting itself.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // IS_FIRST_RUN is stored as a boolean, unlike the Y/N strings of the other keys.
        SP.setData(app, "IS_FIRST_RUN", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With GPS off the map button starts nothing and shows a dialog instead.
        home.findViewById(R.id.btnTourMap).performClick();
        assertEquals(null, next(home));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Back does not finish the screen; it shows an exit confirmation.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(exit).getMessage().toString().contains(home.getString(R.string.msg_exit)));
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // confirming ends the process
        // The negative button only closes the dialog: the home screen stays and is not finishing.
        Host.idle(0);
        assertTrue(!exit.isShowing() && !home.isFinishing());
    }

    @Test
    public void loginWithAStoredTokenGoesStraightToTheMenu() {
        // A stored QQ value alone is enough for Login to skip its buttons and open the menu at
        // once.
        SP.setData(app, "QQ", "stored-token");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(".MainActivity", nextClass(login));
    }

    @Test
    public void loginButtonsUseTheSignInServicesAndSkipOpensTheMenu() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // With no stored token Login starts nothing on its own.
        assertEquals(null, next(login));
        Bundle auth = new Bundle();
        auth.putString("access_token", "weibo-token");
        auth.putString("expires_in", "3600");
        // The queued bundle becomes the next sign-in result; its token is then kept both in SP
        // under WEIBO and by AccessTokenKeeper.
        SsoHandler.setNextResult(auth);
        login.findViewById(R.id.btnWeibo).performClick();
        assertEquals("weibo-token", SP.getData(app, "WEIBO", ""));
        assertEquals("weibo-token", AccessTokenKeeper.readAccessToken(app).getToken());
        assertEquals(".MainActivity", nextClass(login));

        // The queued login reply carries two tokens; the asserts below show pay_token is the one
        // stored under QQ.
        QQAuth.setNextLoginResponse(new JSONObject("{\"ret\":0,\"access_token\":\"qq\",\"pay_token\":\"qq-pay\"}"));
        login.findViewById(R.id.btnQQ).performClick();
        // The saving thread runs while the profile reply waits on the main looper.
        for (long end = System.currentTimeMillis() + 2000; SP.getData(app, "QQ", "").isEmpty()
                && System.currentTimeMillis() < end; ) Thread.sleep(10);
        // The polling above uses wall time because the save runs off the main thread; the menu
        // starts only once Host.idle lets the main looper handle the profile reply.
        assertEquals(null, next(login));
        Host.idle(0);
        assertEquals("qq-pay", SP.getData(app, "QQ", ""));
        assertEquals(".MainActivity", nextClass(login));

        // btnWeibo1 opens the Weibo auth screen instead of signing in directly.
        login.findViewById(R.id.btnWeibo1).performClick();
        assertEquals(".weibo.WBAuthActivity", nextClass(login));
        login.findViewById(R.id.btnMain).performClick();
        assertEquals(".MainActivity", nextClass(login));
    }

    @Test
    public void weiboAuthScreenKeepsAValidTokenAndGoesOn() {
        WBAuthActivity auth = Robolectric.buildActivity(WBAuthActivity.class).setup().get();
        auth.findViewById(R.id.obtain_token_via_sso).performClick(); // no result: cancelled
        assertEquals(null, next(auth));
        Bundle result = new Bundle();
        result.putString("access_token", "t2");
        // expires_in is in seconds, as a string; 60 is short but still in the future, so the token
        // is kept and the screen goes on.
        result.putString("expires_in", "60");
        SsoHandler.setNextResult(result);
        auth.findViewById(R.id.obtain_token_via_sso).performClick();
        assertEquals("t2", text(auth, R.id.token_text_view));
        assertEquals(".MainActivity", nextClass(auth));
    }

    @Test
    public void guideShowsFivePagesInTheAppLanguageAndTheLastOpensTheMenu() {
        // The guide picks its texts when it is created, so the language must be stored before
        // buildActivity.
        SP.setData(app, "app_language", "en");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Jumps to the last of pages 0..4 without animation; the pager keeps only pages near the
        // current one as children, so the loop finds the page by its title, not by index.
        pager.setCurrentItem(4, false);
        Host.idle(100);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ("Get started".equals(((TextView) page.findViewById(R.id.guide_title)).getText().toString())) last = page;
        }
        assertNotNull(last);
        assertEquals("Start now.", ((TextView) last.findViewById(R.id.guide_contents)).getText().toString());
        last.findViewById(R.id.btn_click_3).performClick();
        assertEquals(".MainActivity", nextClass(guide));
    }

    @Test
    public void categoryListRowsOpenTheMapWithTheirType() {
        SearchList list = Robolectric.buildActivity(SearchList.class).setup().get();
        // The row stores BEAUTY under TYPE before opening the map.
        list.findViewById(R.id.rlBeauty).performClick();
        assertEquals(".MapActivity", nextClass(list));
        assertEquals("BEAUTY", SP.getData(app, "TYPE", ""));
    }

    @Test
    public void shareLinksReachTheirServices() {
        // Makes the package com.tencent.mm appear installed before the share is attempted.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        ((Condition) app).getLocation();
        PoiInfoAcitivity page = Robolectric.buildActivity(PoiInfoAcitivity.class,
                new Intent(app, PoiInfoAcitivity.class).putExtra("seq", "101")).setup().get();
        ShareWebViewClient client = new ShareWebViewClient(page);
        WebView web = (WebView) page.findViewById(R.id.webview);
        String base = "http://127.0.0.1/share?title=Dumplings&contnets=Best%20in%20town&surl=http%3A%2F%2F127.0.0.1%2Fshop%2F12";
        WXAPIFactory.sentRequests.clear();
        // True tells the WebView not to load the share URL itself; the plain URL at the end
        // returns false and is loaded normally.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "&_sharetype=wechat"));
        SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals("Dumplings", wx.message.title);
        assertEquals("http://127.0.0.1/shop/12", ((WXWebpageObject) wx.message.mediaObject).webpageUrl);

        QQShare.sharedParams.clear();
        client.shouldOverrideUrlLoading(web, base + "&_sharetype=qq");
        // The QQ share reaches QQShare only after the looper runs, so the test idles until a share
        // is recorded, for up to 2000 ms.
        Host.idleUntil(() -> !QQShare.sharedParams.isEmpty(), 2000);
        assertEquals("http://127.0.0.1/shop/12", QQShare.sharedParams.get(0).getString(QQShare.SHARE_TO_QQ_TARGET_URL));

        WPA.conversations.clear();
        // send_qq takes the to parameter and opens a conversation with that number rather than
        // sharing.
        client.shouldOverrideUrlLoading(web, base + "&to=12345&_sharetype=send_qq");
        assertEquals("12345", WPA.conversations.get(0));

        client.shouldOverrideUrlLoading(web, base + "&_sharetype=sms");
        Intent sms = next(page);
        // startsWith allows text after the link; title, a blank line, contents and link must come
        // first.
        assertTrue(sms.getStringExtra("sms_body").startsWith("Dumplings\n\nBest in town\nhttp://127.0.0.1/shop/12"));
        client.shouldOverrideUrlLoading(web, base + "&_sharetype=email");
        // Email goes through a chooser intent rather than a fixed mail app.
        assertEquals(Intent.ACTION_CHOOSER, next(page).getAction());
        assertTrue(!client.shouldOverrideUrlLoading(web, "http://127.0.0.1/plain"));
    }

    @Test
    public void weiboShareIsSentWhenTheAppAndATokenAreThereAndTheResponseClosesTheEntryScreen() {
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.sina.weibo"));
        // The stored token expires 60000 ms from now, so it is still valid when the share is made.
        AccessTokenKeeper.writeAccessToken(app, new com.sina.weibo.sdk.auth.Oauth2AccessToken("tok", System.currentTimeMillis() + 60000));
        ((Condition) app).getLocation();
        PoiInfoAcitivity page = Robolectric.buildActivity(PoiInfoAcitivity.class,
                new Intent(app, PoiInfoAcitivity.class).putExtra("seq", "101")).setup().get();
        ShareWebViewClient client = new ShareWebViewClient(page);
        com.sina.weibo.sdk.api.share.WeiboShareSDK.sentRequests.clear();
        client.shouldOverrideUrlLoading((WebView) page.findViewById(R.id.webview), "http://127.0.0.1/share?title=T&_sharetype=weibo");
        SendMultiMessageToWeiboRequest sent = (SendMultiMessageToWeiboRequest) com.sina.weibo.sdk.api.share.WeiboShareSDK.sentRequests.get(0);
        assertEquals("T", sent.multiMessage.mediaObject.title);

        // Error code 0 in the response extra makes the entry screen finish during setup.
        WeiboEntryActivity entry = Robolectric.buildActivity(WeiboEntryActivity.class,
                new Intent().putExtra("_weibo_resp_errcode", 0)).setup().get();
        assertTrue(entry.isFinishing());
    }

    /**
     * Minimal PackageInfo for installPackage: the name is set on both the info and its
     * ApplicationInfo.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
