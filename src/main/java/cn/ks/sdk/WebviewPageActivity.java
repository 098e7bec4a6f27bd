/*
 * Full-screen page that shows the URL from the intent extra webview_url in a ProgressWebView, with
 * a title bar, a back button and a close button. onCreate reads the URL and lays out the screen,
 * then initProgressWebView sets up the web settings, link handling, file upload hooks and title
 * updates, and registers the bridge named KKKSDK through which pages ask for role and user data.
 * File picks go through two stored callbacks that onActivityResult answers once each. When the
 * activity is destroyed and the intent carried order_id, that order is checked through
 * SdkApiImpl.checkOrder.
 */
package cn.ks.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.ui.ProgressWebView;
import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.ToastUitl;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebviewPageActivity extends Activity {
	
	
	private ProgressWebView progressWebView;

	private TextView titleView;
	/**
	 * Address from the intent; besides being loaded, its host decides which pages the bridge
	 * answers.
	 */
	private String url;
	/** The page the web view shows now; the bridge reads it on its own thread. */
	private volatile String pageUrl;
	/**
	 * Pending callbacks from the older and newer file chooser hooks; each is set when a chooser
	 * opens and cleared after one reply.
	 */
	public ValueCallback<Uri> mUploadMessage;
	protected ValueCallback<Uri> uploadFile;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	/**
	 * Request codes that let onActivityResult tell which hook started the chooser.
	 */
	public final static int FILECHOOSER_RESULTCODE = 1;
	public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

	

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// An empty or missing URL shows a toast and ends the activity before any layout is set.
		url=getIntent().getStringExtra("webview_url");
		if(TextUtils.isEmpty(url)){
			ToastUitl.ToastMessage(this, getResources().getString( ResUtils.getInstance().getStringResByName("ks_UrlEmpty")));
			finish(); 
			return;
		};
		Logger.d(url);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			 	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// requestWindowFeature has to be called before setContentView, which Android requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(ResIdManger.getResId(this, "layout", "qianxi_webview_page"));
		 // The back button steps back through page history via doFinish, while the close icon ends
		 // the screen at once.
		 Button backButton =(Button)findViewById(ResIdManger.getResId(this, "id", "qianxi_webview_back"));
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doFinish() ;
				}
			});
		 titleView =(TextView)this.findViewById(ResIdManger.getResId(this,"id","qianxi_webview_title"));

			ImageView btnClose = (ImageView) findViewById(ResIdManger.getResId(this, "id", "qianxi_close"));
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					WebviewPageActivity.this.finish();
				}
			});
		 initProgressWebView(this);
	}
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initProgressWebView(Context context) {
		progressWebView=new ProgressWebView(this);
		 progressWebView.setProgressBarVisible(false);
		progressWebView.setVerticalScrollBarEnabled(true);
	progressWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	progressWebView.addJavascriptInterface(new JavaScriptImp(), "KKKSDK");
		FrameLayout containerLayout = (FrameLayout) findViewById(ResIdManger.getResId(this, "id", "qianxi_webview_container"));
		containerLayout.addView(progressWebView);

		WebSettings settings = progressWebView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setBuiltInZoomControls(false);
		
		settings.setUseWideViewPort(true);  
		settings.setSupportMultipleWindows(false);  
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		// Cache, database and geolocation stores live in private directories of the app.
		String appCacheDir = this.getDir("appcache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCacheDir);
		settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync(); // 同步cookie
		
		
		 // With no network a short inline message is loaded instead of the URL.
		 if (ApiClient.isNetworkConnected(this)) {
			 progressWebView.loadUrl(url);
		} else {
			progressWebView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8",
					null);
		}
		
		progressWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
 				super.onPageStarted(view, url, favicon);
				// Records each page start so the bridge checks the page shown now rather than the
				// first URL.
				pageUrl = url;
				Logger.d("onPageStarted");
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				 super.onPageFinished(view, url);
				 Logger.d("onPageFinished");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				Logger.d("hitTestResult = " + hitTestResult);
				Logger.d("url = " + url);
				if (url.startsWith("tel:")) {
					Intent tellPhoneAction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(tellPhoneAction);
				}
 				else if (url.startsWith("http:") || url.startsWith("https:")) {
					if(!view.canGoBack()||hitTestResult == null){
						Logger.d("!view.canGoBack()");
						return false;
					}
					if (hitTestResult != null) {
						if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
							return false;
						}
						else if(hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("gm.sdk-portal.example")){
							return false;
						};
						
					}
					view.loadUrl(url);
				}
				
				return true;
			};
			
			
		});
		progressWebView.setWebChromeClient(new WebChromeClient() {
			
			
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
   				super.onProgressChanged(view, newProgress);
 			}
			//上传文件
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 

			  openFileChooserImpl(uploadMsg); 
			} 

			// Newer hook; returning true tells the web view the callback will be answered, which
			// onActivityResult does.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) { 
			  openFileChooserImplForAndroid5(uploadMsg); return true; 
			}
		    @Override
		    public void onReceivedTitle(WebView view, String title) {
		     	   super.onReceivedTitle(view, title);
		     	   Logger.d("webview title:" + view.getTitle());
		     	  if(!ApiClient.isNetworkConnected(view.getContext()))
		     	  {
		     	  titleView.setText(titleView.getResources().getString( ResUtils.getInstance().getStringResByName("ks_NetworkAbnormal")));
		     	  }
		     	   else if (titleView != null) {
		     		   
		     		   if(!TextUtils.isEmpty(view.getTitle()))
		     		   {
		     			  String pageTitle = view.getTitle();
		     			  if(pageTitle.length()>10)
		     			  {
		     				  pageTitle = pageTitle.substring(0,10) + "...";
		     			  }
		     		   
		     		   titleView.setText(pageTitle);
		     		   }
					
				}
		       
		    }
		});
	
	}
	/**
	 * Keeps the callback and opens a picker for any openable file type; the pick comes back in
	 * onActivityResult under FILECHOOSER_RESULTCODE.
	 */
	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) { 
		Logger.d("open FileChooser");
		
		mUploadMessage = uploadMsg; 
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		intent.addCategory(Intent.CATEGORY_OPENABLE); 
		intent.setType("*/*"); 
		startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE); 
		} 
	/**
	 * Same as the older path, but wraps the pick intent in an explicit chooser and stores the
	 * array callback for FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
	 */
	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) { 
		Logger.d("open FileChooser For Android5");

		mUploadMessageForAndroid5 = uploadMsg; 
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT); 
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE); 
		contentSelectionIntent.setType("*/*"); 
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER); 
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent); 
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser"); 
		startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5); 
		} 
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.d("webview onActivityResult");
		if (progressWebView!=null) {
			if (requestCode == FILECHOOSER_RESULTCODE) 
			{ 
				Logger.d("onActivityResult FILECHOOSER_RESULTCODE");
				if (null == mUploadMessage) 
				return; 
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData(); 
				mUploadMessage.onReceiveValue(result); 
				mUploadMessage = null; 

			
			} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) 
				{ 
				Logger.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");


				if (null == mUploadMessageForAndroid5) 
				return; 
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData(); 
				if (result != null) 
				{ 
				mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result}); 
				} else
				{ 
				mUploadMessageForAndroid5.onReceiveValue(new Uri[]{}); 
				} 
				mUploadMessageForAndroid5 = null; 
				} }
	
	}
	
	@Override
	public void onBackPressed() {
		doFinish();
	}
	
	/**
	 * Back steps through page history, and the activity finishes only when there is no earlier
	 * page to return to.
	 */
	private void  doFinish (){
		if(progressWebView!=null&&progressWebView.canGoBack()){
			progressWebView.goBack();
			return;
		}
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		// The web view is destroyed before the order check, which uses the application context
		// because this activity is going away.
		super.onDestroy();
		if (progressWebView!=null) {
			progressWebView.destroy();
		}
		if (getIntent().hasExtra("order_id")) {
			SdkApiImpl.checkOrder(getApplicationContext(), getIntent().getStringExtra("order_id"));
		}
	}
	
	

	/** Whether the page is on the host of the page the SDK opened this screen with (an address of the init reply). */
	private boolean isSdkPage(String page) {
		// Parses the hosts of the start URL and of the given page and compares them exactly; a
		// null page or a URL without a host gives false, and a subdomain of the start host does
		// not match.
		String host = Uri.parse(url).getHost();
		return host != null && page != null && host.equals(Uri.parse(page).getHost());
	}

	public class JavaScriptImp {
		public void copy() {
		}
		
		@JavascriptInterface
		public String getUserInfo() {
			String result = "";
			if (QianxiService.roleData != null && isSdkPage(pageUrl)) {
				try {
					JSONObject object = new JSONObject(QianxiService.roleData.toString());
					if (QianxiService.mSession != null) {
						object.put("userId", QianxiService.mSession.userId);
						object.put("userName", QianxiService.mSession.userName);
					}
					result = object.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Logger.d("android to js value returned");
			return result;
		}
	}
	
	
}
