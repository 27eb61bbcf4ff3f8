/*
 * Shows a payment page in a WebView placed inside a caller-supplied RelativeLayout and reports the
 * outcome to a GamePayNotifyListener. The caller builds it with an activity and listener, may call
 * setCloseUrl, then calls createWebView, which adds the view to the layout, and finally calls
 * postUrl to load the page. The outcome comes either from page script calling result through the
 * registered JavaScript interface, or from a page finishing at the close URL. Both paths notify
 * the listener and remove the WebView from the layout.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.drarilio.payment.MyWebChromeClient;
import com.drarilio.tool.CustomProgressDialog;
import com.drarilio.tool.Utilities;

import org.apache.http.util.EncodingUtils;

public class WebViewGamePay {
	
	private WebView webView;
	private CustomProgressDialog progressDialog;
	private Activity activity;
	private RelativeLayout pageLayout;
	private GamePayNotifyListener gamePayNotifyListener;
	/**
	 * Null turns the close-URL check off; otherwise a finished page whose URL equals this one,
	 * ignoring case, counts as success.
	 */
	private String closeUrl;
	
	public WebViewGamePay (Activity activity,  GamePayNotifyListener gameNotifyListener) {
		this.activity = activity;
		this.gamePayNotifyListener = gameNotifyListener;
	}
	
	public WebViewGamePay setCloseUrl (String url) {
		closeUrl = url;
		return this;
	}
	
	/**
	 * Exposed to page script under the name passed to createWebView; status "1", in any case,
	 * reports SUCCESS and every other value reports ERROR.
	 */
	public class javaScriptObj  {
		@JavascriptInterface
		public void result(String status, String msg) {
			if(status.equalsIgnoreCase("1")) {
				gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.SUCCESS);
			} else {
				gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
			}
			// JavaScript interface methods run on a WebView background thread, and views may only
			// be changed on the UI thread, so the removal is posted there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pageLayout.removeView(webView);
				}
			});
		}
	}
	
	/**
	 * Must run before postUrl, since postUrl reports ERROR while webView is still null.
	 */
	public WebViewGamePay createWebView (RelativeLayout pageLayout, String interFace) {
		// Initial WebView
		this.pageLayout = pageLayout;
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new javaScriptObj(), interFace);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(view!=null) {
					if (progressDialog == null) {
						progressDialog = new CustomProgressDialog(activity, Utilities.getStyleID(activity, "CommProgressDialog"));
						progressDialog.setCancelable(false);
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog may never have been created if the first page came from postUrl
				// without a link being followed.
				if (progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				if (closeUrl!=null && url.equalsIgnoreCase(closeUrl)) {
					// Notifies only while the layout's last child is a WebView. After result() has
					// removed this view it is no longer last, so this path does not notify again
					// unless another WebView sits last.
					if (WebViewGamePay.this.pageLayout.getChildAt(WebViewGamePay.this.pageLayout.getChildCount()-1) instanceof WebView) {
						gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.SUCCESS);
						WebViewGamePay.this.pageLayout.removeView(webView);
					}					
				} else {
					// A blank page closes the view without notifying the listener.
					if (url.equalsIgnoreCase("about:blank")) {
						WebViewGamePay.this.pageLayout.removeView(webView);
					}
				}
			}
		});
		addView();
		return this;
	}
	
	private void addView() {
		// Width fills the parent and height scales with the screen. Landscape at 720 px:
		// 880*720/1080 = 586.67, truncated to 586. Portrait at 1280 px: 1720*1280/1920 = 1146.67,
		// giving 1146.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenHeight = dm.heightPixels;
		RelativeLayout.LayoutParams myWebViewParams;
		// 880 and 1720 are the page heights on a 1920x1080 screen, scaled to this one
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			myWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(880*screenHeight/1080));
		} else {
			myWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(1720*screenHeight/1920));
		}
		pageLayout.addView(webView, myWebViewParams);
	}

	public void postUrl (String url, String postData) {
		// Without createWebView there is nothing to load into, so the listener hears ERROR
		// instead.
		if (webView!=null) {
			webView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
		} else {
			gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
		}
	}

}
