/*
 * Handles navigation in an activity's WebView and turns specially marked URLs into native share
 * actions. shouldOverrideUrlLoading URL-decodes any URL containing _sharetype, parses its query
 * and passes it to doShareAction. doShareAction stores the title, image URL and description in
 * SnsShareHelper and dispatches on the share type. When a content_img parameter is present,
 * ImageDownloadTask first fetches that image off the main thread and hands its bytes to the helper
 * before the share runs. Other non-http URLs go to an external app, and http URLs load in the
 * WebView; setJavascriptInterface adds native alert and confirm dialogs and a script-callable
 * package check.
 */
package kr.co.d2.jitong.wifi.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import kr.co.d2.jitong.wifi.util.Util;

public class ShareWebViewClient extends WebViewClient{

	private static final String TAG = "ShareWebViewClient";
	private Activity activity;
	private SnsShareHelper shareHelper = null;

	public ShareWebViewClient(Activity activity) {
		this.activity = activity;
		// Share state such as title, image URL and thumbnail is kept in this helper between
		// setShareData and the share call.
		shareHelper = SnsShareHelper.get(activity);
		initSnsShare();
	}
	/**
	 * setup to webview.
	 * @param webView
	 */
	public void setJavascriptInterface(WebView webView) {
		// Page script calls this as window.AppInterface.isInstalledApp(packageName); on API 17 and
		// later only methods annotated @JavascriptInterface are reachable from script.
		webView.addJavascriptInterface(new JitongAppInterface(activity), "AppInterface");
		webView.setWebChromeClient(new WebViewChromeClient());
	}

	private void initSnsShare() {
		shareHelper.initWeChatShare();
		shareHelper.initQQShare();
	}
	/**
	 * call to authorizeCallBack from WeiboSso
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Activity results are forwarded only while the helper holds an SSO handler; otherwise
		// they are ignored.
		if (shareHelper.getSsoHandler() != null) {
			shareHelper.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * 쉐어 인지 판별을 위해 여기에서 처리해야 함.
	 * check url for share.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		// Returning true stops the WebView from loading the URL itself; share URLs always return
		// true, even while the image download is still running.
		boolean overrideUrl = true;
		Util.LogV(TAG, "====== shouldOverrideUrl - " + url);
		if (url.contains("_sharetype")) {
			//imageDownload Task.
			String decodeUrl = getURLDecode(url);
			// Takes everything after the first '?'; with no '?', indexOf gives -1, so the whole
			// decoded URL is parsed as parameters.
			String paramsUrl = decodeUrl.substring(decodeUrl.indexOf("?") + 1);
			String imageUrl = getParamValue(paramsUrl, "content_img");
			if (imageUrl == null || "".equals(imageUrl)) {
				doShareAction(url);
			} else {
				// Parameter 0 is the image address and parameter 1 the undecoded original URL,
				// which onPostExecute passes back into doShareAction.
				new ImageDownloadTask().execute(imageUrl, url);
			}
		} else if (!url.startsWith("http")) {
			// The "http" prefix also covers https; if no app accepts the intent, false lets the
			// WebView try the URL itself.
			overrideUrl = startWebBrowser(url);
		} else {
			overrideUrl = false;
		}
		return overrideUrl;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Util.showProgressDialog(activity);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Util.dismissProgressDialog();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Util.LogE(TAG , "==== onReceivedError - errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
	}

	/**
	 * check Share type and do Share url.
	 * 
	 * @param url
	 */
	private void doShareAction(String url) {
		String decodeUrl = getURLDecode(url);
		String paramsUrl = decodeUrl.substring(decodeUrl.indexOf("?") + 1);
		setShareData(paramsUrl);

		//share url setup. 
		String shareUrl = getParamValue(paramsUrl, "surl");
		// Without a surl parameter, the whole decoded share URL is what gets shared.
		if (shareUrl == null || "".equals(shareUrl)) {
			shareUrl = decodeUrl;
		}
		switch (getShareType(paramsUrl)) {
		case SnsShareHelper.SHARETYPE_WECHAT:
			if (shareHelper.isInstalledPackage("com.tencent.mm")) {
				shareHelper.shareToWeChat(shareUrl);
			} else {
				// 설치페이지로 보냄.
				startWebBrowser("http://app.weixin.qq.com/d");
			}
			break;
		case SnsShareHelper.SHARETYPE_QQ:
			shareHelper.shareToQQ(shareUrl);
			break;
		case SnsShareHelper.SHARETYPE_WEIBO:
			// Receives the raw, undecoded URL instead of shareUrl.
			shareHelper.doShareToWeibo(url);
			break;
		case SnsShareHelper.SHARETYPE_QQ_SEND:
			shareHelper.onOpenWPA(getParamValue(paramsUrl, "to"));
			break;
		case SnsShareHelper.SHARETYPE_EMAIL:
			shareHelper.sendInAppEmail(shareUrl);
			break;
		case SnsShareHelper.SHARETYPE_SMS:
			shareHelper.sendInAppSMS(shareUrl);
			break;
		case SnsShareHelper.SHARETYPE_POP:
			startWebBrowser(url);
			break;
		case SnsShareHelper.SHARETYPE_APP_EXECUTE:
			shareHelper.excuteAppliaction(getParamValue(paramsUrl, "app_name"), getParamValue(paramsUrl, "app_url"));
			break;
		default:
			break;
		}
	}
	/**
	 * Url 에서 sharetype 을 찾아서 sharetype 에 따른 셋팅을 해준다.
	 * @param paramUrl
	 * @return
	 */
	private int getShareType(String paramUrl) {
		int shareType = SnsShareHelper.SHARETYPE_NONE;
		// Checks the value of every parameter, not only _sharetype, and stops at the first value
		// that names a known type. For example, title=a&_sharetype=qq skips a and returns
		// SHARETYPE_QQ, while title=sms&_sharetype=qq returns SHARETYPE_SMS. When nothing matches,
		// it returns SHARETYPE_NONE, which doShareAction's default branch ignores.
		String paramsArray[] = paramUrl.split("&");
		for (String param : paramsArray) {
			// A parameter without '=' gives indexOf -1, so the whole parameter text is compared.
			String type = param.substring(param.indexOf("=") + 1);
			if (type.equals("wechat")) {
				shareType = SnsShareHelper.SHARETYPE_WECHAT;
				break;
			} else if (type.equals("weibo")) {
				shareType = SnsShareHelper.SHARETYPE_WEIBO;
				break;
			} else if (type.equals("qq")) {
				shareType = SnsShareHelper.SHARETYPE_QQ;
				break;
			} else if (type.equals("send_qq")) {
				shareType = SnsShareHelper.SHARETYPE_QQ_SEND;
				break;
			} else if (type.equals("sms")) {
				shareType = SnsShareHelper.SHARETYPE_SMS;
				break;
			} else if (type.equals("email")) {
				shareType = SnsShareHelper.SHARETYPE_EMAIL;
				break;
			} else if (type.equals("pop")) {
				shareType = SnsShareHelper.SHARETYPE_POP;
				break;
			} else if (type.equals("android_app")) {
				shareType = SnsShareHelper.SHARETYPE_APP_EXECUTE;
				break;
			}

		}
		return shareType;
	}
	/**
	 * Url 에서 Parameter value 얻어옴.
	 * 
	 * @param paramsUrl
	 * @param paramName
	 * @return
	 */
	private String getParamValue(String paramsUrl, String paramName) {
		String paramValue = null;
		try {
			String paramsArray[] = paramsUrl.split("&");
			for (String param : paramsArray) {
				// Prefix match on the raw name=value text, and the first hit wins, so looking up
				// "to" also matches an earlier token=x. Returns null when no parameter matches; a
				// null paramsUrl makes split throw, which is caught and also yields null.
				if (param.startsWith(paramName)) {
					paramValue = param.substring(param.indexOf("=") + 1);
					break;
				}
			}
		} catch (Exception e) {
			Util.LogE(TAG, "" + e);
		}
		return paramValue;
	}
	/**
	 * Url Encoding.
	 * @param url
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getURLEncode(String url) {
		String encodeUrl = null;
		try {
			encodeUrl = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Util.LogE(TAG, "" + e);
		}
		return encodeUrl;
	}
	/**
	 * Url Decoding.
	 * @param url
	 * @return
	 */
	private String getURLDecode(String url){
		String decodedUrl = null;
		try {
			// Turns %xx escapes into UTF-8 characters and '+' into spaces; UTF-8 is a charset
			// every Java runtime must support, so the catch below does not run for this name.
			decodedUrl = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Util.LogE(TAG, "" + e);
		}
		return decodedUrl;
	}
	/**
	 * 공유 콘텐츠 값을 세팅해줌.
	 * @param paramsUrl
	 */
	private void setShareData(String paramsUrl) {
		// Each value set here is null when its parameter is absent from the URL.
		shareHelper.setTitle(getParamValue(paramsUrl, "title"));
		shareHelper.setImageUrl(getParamValue(paramsUrl, "content_img"));
		shareHelper.setDescription(getParamValue(paramsUrl, "contnets"));
	}
	/**
	 * 앱외의 다른 브라우저를 띄울때
	 * 
	 * @param url
	 */
	private boolean startWebBrowser(String url) {
		boolean success = false;
		try {
			// 앱에서 브라우저호출
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			// ActivityNotFoundException, thrown when no app handles the URI, is caught below and
			// leaves success false.
			activity.startActivity(intent);
			success = true;
		} catch (Exception e) {
			Util.LogE(TAG, "" + e);
		}

		return success;
	}
	/**
	 * 
	 * WebChromeClient - 자바스크립트 alert/confirm 대화상자 처리.
	 *
	 */
	private class WebViewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		//alert dialog.
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true means this client owns the dialog, so the JsResult must be confirmed
			// or cancelled before page script resumes; setCancelable(false) leaves the button as
			// the only way out.
			new AlertDialog.Builder(activity).setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();
			return true;
		}
		//confirm dialog.
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Buttons are wired by label, not by slot: the OK-labelled negative button confirms
			// and the Cancel-labelled positive button cancels.
			new AlertDialog.Builder(activity).setMessage(message)
			.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).setCancelable(false).create().show();
			return true;
		}
	}
	//download thumbnail image from server.
	private class ImageDownloadTask extends AsyncTask<String, Void, Object> {
		private final int DEFAULT_BUFFER_SIZE = 4096;
		private String originalUrl;

		@Override
		protected Object doInBackground(String... param) {
			// Saved in a field because onPostExecute receives only the download result.
			originalUrl = param[1];
			return downloadServerImage(param[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Util.dismissProgressDialog();
			// result is null when the download failed; the share still goes ahead with that null
			// thumbnail.
			shareHelper.setImageThumnail((byte[])result);
			doShareAction(originalUrl);
		}

		@Override
		protected void onPreExecute() {
			Util.showProgressDialog(activity);
			super.onPreExecute();
		}
		/**
		 * download server image for share to sns.
		 * @param imageUrl
		 * @return
		 */
		private byte[] downloadServerImage(String imageUrl) {
			InputStream in = null;
			HttpURLConnection conn = null;
			try {
				// Buffers the whole response body in memory. Any failure, including a malformed
				// URL or an HTTP error status raised by getInputStream, is printed and yields
				// null.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				URL url = new URL(imageUrl);
				conn = (HttpURLConnection)url.openConnection(); // Get our image over HTTP
				conn.setDoInput(true);

				in = conn.getInputStream();
				copy(in, out);

				return out.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on both the success and failure paths; close errors are swallowed so that
				// disconnect still happens.
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		private int copy(InputStream input, OutputStream output) throws IOException {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			long count = 0;
			int n = 0;
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
				count += n;
			}
			// The total is counted as a long so a stream longer than int range can be detected;
			// such a total returns -1.
			return (count > Integer.MAX_VALUE) ? -1 : (int) count;
		}

	}
	//jitong application interface for web.
	public class JitongAppInterface {
		private Context context;

		public JitongAppInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public String isInstalledApp(String appPackageName) {
			// Returned as the string "true" or "false", so script receives a string rather than a
			// boolean.
			String result = "false";
			try {
				// Throws NameNotFoundException when no package with that name is installed,
				// leaving result as "false".
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
				if (appInfo != null) {
					result = "true";
				}
			} catch (PackageManager.NameNotFoundException e) {
				result = "false";
				Util.LogE(TAG, "" + e);
			}
			return result;
		}
	}
}
