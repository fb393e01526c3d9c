/*
 * Shows a URL from the launching intent inside a full-screen WebView, with a title bar, a loading
 * overlay and an optional freeget button. onCreate finds every view by resource name in the host
 * package, configures the WebView and installs three collaborators: a page client, a chrome client
 * and a download handler. Pages talk back through a JavaScript bridge that sets result codes. The
 * file chooser runs as a round trip: the chrome client stores the page's callback in fileCallback
 * and starts a picker, and onActivityResult delivers the chosen Uri and clears the field. The back
 * key and the close button both finish the activity.
 */
package com.brilavan.core.kinetic.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.utils.LogUtil;

import java.math.BigDecimal;
import java.util.Locale;

public class AppWebView extends Activity {

	// Flag of freeget mode
	public static final int RESULT_FREEGET = 2;
	/**
	 * Set with a "jumpTo" extra by JsBridge.jumpTo; RESULT_FREEGET is set by the freeget button
	 * and by JsBridge.giveReward.
	 */
	public static final int RESULT_JUMPTO = 3;

	// the view of the loading style when loadding
	public View loadingView = null;

	/**
	 * Holds the page's pending file-chooser callback between onShowFileChooser and
	 * onActivityResult; null means no request is waiting.
	 */
	public ValueCallback<Uri[]> fileCallback;

	// Closes the page
	@Override
	public void onBackPressed() {
		finish();
	}

	// The click event of the close button
	public void onCloseButtonClick(View view) {
		onBackPressed();
	}

	// Sets up the web view, the title, the freeget button and the loading view
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String packageName = this.getPackageName();

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layouts and ids are looked up by name with getIdentifier in the app's own package, so
		// those resources must exist there or the lookups return 0.
		ViewGroup layoutView = (ViewGroup) inflater.inflate(this.getResources().getIdentifier("layout_dialog", "layout", packageName), null);
		setContentView(layoutView);

		// find the loading view
		loadingView = findViewById(this.getResources().getIdentifier("dialog_loading", "id", packageName));
		// set the text look like "loding..." in the LOADING style
		TextView loadingText = (TextView) findViewById(this.getResources().getIdentifier("loading_text_id", "id", packageName));
		if (loadingText != null)
		{
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			// Only a non-Chinese locale replaces the text; a Chinese locale keeps the text from
			// the layout.
			if (!language.equalsIgnoreCase("zh"))
			{
				loadingText.setText("loading...");
			}
		}

		final WebView webView = (WebView)findViewById(this.getResources().getIdentifier("dialog_webview", "id", packageName));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDisplayZoomControls(false);

		// Each setter exists only from the API level checked here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			webSettings.setSafeBrowsingEnabled(true);
		}

		Intent intent = getIntent();
		String linkUrl = intent.getStringExtra("linkUrl");
		String flag = intent.getStringExtra("flag");
		String title = intent.getStringExtra("title");

		if(!TextUtils.isEmpty(title)) {
			// Built-in zoom is turned on only when the title equals one of these two exact
			// strings; any other title, or none, turns it off.
			if (title.equals("《隐私政策》") ||
					title.equals("《用户协议》")) {
				webSettings.setBuiltInZoomControls(true);
			} else {
				webSettings.setBuiltInZoomControls(false);
			}
		}else{
			webSettings.setBuiltInZoomControls(false);
		}

		int orientation = getResources().getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if(orientation == Configuration.ORIENTATION_PORTRAIT && !TextUtils.isEmpty(title)){
				if(title.equals("《用户协议》")) {
					float widthPixels = getResources().getDisplayMetrics().widthPixels;
					// Text zoom scales with screen width, rounded to two decimals, e.g. 1080 px
					// gives 1080 / 860 ≈ 1.2558 → 1.26 → zoom 315.
					float scale = widthPixels / 860.0f;
					BigDecimal persent = new BigDecimal(scale).setScale(2, BigDecimal.ROUND_HALF_UP);
					webSettings.setTextZoom((int) (250 * persent.doubleValue()));
				}
			}
		}

		// Loading url
		if(linkUrl != null) {
			webView.loadUrl(linkUrl);
		}else{
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			String hint = language.equalsIgnoreCase("zh") ? "地址不存在" : "the URL doesn't exist ";
			Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
			// finish() does not leave onCreate, so the client and title setup below still runs on
			// the closing activity.
			finish();
		}

		LogUtil.e("AppWebView", "url:" + linkUrl);
        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setDownloadListener(new DownloadHandler());
        // Pages reach JsBridge's annotated methods through this global name.
        webView.addJavascriptInterface(new JsBridge(), "wb_js_object");

		if(title != null) {
			TextView titleTv = (TextView)findViewById(this.getResources().getIdentifier("dialog_title", "id", packageName));
			titleTv.setText(title);
		}

		// Any non-null flag value removes the freeget button and stretches the WebView to fill the
		// space below the header row.
		if(flag != null) {
			ImageButton freegetBtn = (ImageButton)findViewById(this.getResources().getIdentifier("dialog_btn_freeget", "id", packageName));
			if(freegetBtn !=null){
				layoutView.removeView(freegetBtn);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.BELOW,getResources().getIdentifier("rl_head_tittle", "id", packageName));
				params.setMargins(0,0,0,0);
				webView.setLayoutParams(params);
			}
		}
	}

	public static void launchFileChooser(final AppWebView mActivity) {
		mActivity.openImageChooser();
	}

	/**
	 * Stores the callback on the activity so onActivityResult can answer it later; it returns the
	 * same callback unchanged.
	 */
	public static ValueCallback setFileCallback(final AppWebView mActivity, ValueCallback cb) {
		mActivity.fileCallback = cb;
		return cb;
	}

	public final void openImageChooser() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// The request code must match the one checked in onActivityResult, or the stored callback
		// is never answered.
		startActivityForResult(Intent.createChooser(i, "Choose"), 0x9001);
	}

	public void onFreegetButtonClick(View view) {
		setResult(RESULT_FREEGET);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Check that the response is a good one
		Log.d("AppWebView", "requestCode===" + requestCode + "====");
		// An OK result answers with a one-element array, whose element is null if no intent came
		// back. A cancel answers with null. Other result codes, other request codes or a missing
		// callback return early and leave fileCallback as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode != 0x9001 || null == fileCallback) {
				return;
			}
			Uri result = intent == null ? null : intent.getData();
			fileCallback.onReceiveValue(new Uri[]{result});
		}else{
			if (resultCode != Activity.RESULT_CANCELED || null == fileCallback) {
				return;
			}
			fileCallback.onReceiveValue(null);
		}
		// Cleared so each callback is answered at most once.
		fileCallback = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back always closes the activity and never steps back through the WebView's
				// history.
				onBackPressed();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class DownloadHandler implements DownloadListener {
		public String pendingUrl;
		public Dialog confirmDialog;

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			confirmDownload(url);
		}

		/**
		 * Only the title and URL reach the builder; the other Defender fields set here are not
		 * passed to it. The description gets the current time in milliseconds appended.
		 */
		public final void startDownload(String linkUrl){
			Defender defender = new Defender();
			defender.notiType = Defender.NOTI_TYPE_DIRECT;
			defender.openType = Defender.OPEN_TYPE_DEFAULT;
			defender.installType = Defender.INSTALL_TYPE_DEFAULT;
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			defender.title = language.equalsIgnoreCase("zh") ? "应用下载" : "Downloading";
			defender.linkUrl = linkUrl;
			defender.needParam = Defender.OPEN_TYPE_DOWNLOAD;
			ApkDownloader downloader = ApkDownloader.getInstance(AppWebView.this);
			ApkDownloader.Builder builder = new ApkDownloader.Builder(defender.linkUrl);
			builder.setTitle(defender.title)
					.setDesc("fileName" + System.currentTimeMillis());
			downloader.download(builder);
		}

		public final void confirmDownload(String url) {
			pendingUrl = url;

			// Only one dialog is shown at a time, but pendingUrl is still overwritten, so
			// confirming downloads the most recent URL.
			if(confirmDialog == null || !confirmDialog.isShowing()) {
				String title,message,positiveChoose,cancleChoose;
				Locale locale = getResources().getConfiguration().locale;
				String language = locale.getLanguage();
				if (!language.equalsIgnoreCase("zh"))
				{
					title="Tips";
					message="Confirm the download?";
					positiveChoose="confirm";
					cancleChoose="cancle";
				}else{
					title="提示";
					message="确认下载吗？";
					positiveChoose="确定";
					cancleChoose="取消";
				}

				confirmDialog = new AlertDialog.Builder(AppWebView.this).setTitle(title).setMessage(message)
						.setPositiveButton(positiveChoose, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The listener reads pendingUrl when clicked, not when the
										// dialog was built.
										startDownload(pendingUrl);
										confirmDialog = null;
									}
								})
						.setNegativeButton(cancleChoose, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										confirmDialog = null;
									}
								}).show();
				confirmDialog.setCanceledOnTouchOutside(false);
			}
		}

	}

	public class AppWebViewClient extends WebViewClient {

		/**
		 * 1 after a load error, reset to 0 when a new navigation is intercepted; while it is 1,
		 * onPageFinished leaves the views alone.
		 */
		public int errorState = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
			if( errorState != 0 )return;
        	if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
				// Nulling the field makes the overlay a one-time hide, since both callbacks check
				// for null.
				loadingView = null;
        	}
        }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			errorState = 1;
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
				loadingView = null;
			}
		}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	errorState = 0;
        	// Only http and https stay in the WebView; e.g. a "tel:" URL is sent to another
        	// activity. Non-http URLs are always consumed and never loaded, even if no activity
        	// can take them.
        	boolean runInsidePage = url.startsWith("http:") || url.startsWith("https:");
        	if (!runInsidePage) {
        		try {
					Uri linkUri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
        			AppWebView.this.startActivity(intent);
					return true;
                } catch (Exception e) {
                }
        	}
        	return !runInsidePage;
        }
    }

	public class AppWebChromeClient extends WebChromeClient {

		@Override
        public boolean onJsAlert(final WebView view, String url, String message,final JsResult result) {
			Log.d("AppWebView", "onJsAlert:message=" + message);
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(
					view.getContext());
			String title,positiveChoose;
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			if (!language.equalsIgnoreCase("zh"))
			{
				title="Tips";
				positiveChoose="confirm";
			}else{
				title="提示";
				positiveChoose="确定";
			}
			localBuilder.setTitle(title).setMessage(message)
					.setPositiveButton(positiveChoose, null);
			localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.v("onJsAlert", "keyCode==" + keyCode + "event="+ event);
					// Returning true consumes every key, and together with setCancelable(false)
					// this leaves the button as the only way to close the dialog.
					return true;
				}
			});
			localBuilder.setCancelable(false);
			localBuilder.create().show();
			// The alert is confirmed at once, so the page's script resumes without waiting for the
			// dialog to be dismissed.
			result.confirm();
			return true;
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d("AppWebView", "onReceivedTitle:title=" + title);
			String activityTitle = AppWebView.this.getIntent().getStringExtra("title");
			TextView titleTv = (TextView) AppWebView.this.findViewById(AppWebView.this.getResources().getIdentifier("dialog_title", "id", view.getContext().getPackageName()));
			// The page title is shown only when the intent supplied no title.
			if(activityTitle == null || activityTitle.length() == 0) {
	            titleTv.setText(title);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			Log.d("AppWebView", "onShowFileChooser");
			setFileCallback(AppWebView.this, filePathCallback);
			launchFileChooser(AppWebView.this);
			// Returning true tells the WebView the callback will be answered, which
			// onActivityResult does.
			return true;
		}
    }

	/**
	 * JS BRIDGE
	 */
	public final class JsBridge {
		@JavascriptInterface
		public void giveReward(String data) {
			Intent intent = new Intent();
			intent.putExtra("rewards", data);
			// The result is only recorded; it reaches the caller when the activity later finishes,
			// and a later call replaces it.
			setResult(RESULT_FREEGET, intent);
		}

		@JavascriptInterface
		public void jumpTo(String data) {
			Intent intent = new Intent();
			intent.putExtra("jumpTo", data);
			setResult(RESULT_JUMPTO, intent);
		}

		@JavascriptInterface
		public void goback() {
			onBackPressed();
		}
	}

}
