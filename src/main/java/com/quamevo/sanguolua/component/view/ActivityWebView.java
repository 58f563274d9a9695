package com.quamevo.sanguolua.component.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevo.sanguolua.google_new.R;

public class ActivityWebView extends Activity{
	
	private WebView webview;
	private Animation waitingAnimation;
	private ImageView waitingImage;
	/**
	 * Read by the handler to decide whether a show or dismiss is needed.
	 */
	private static Dialog progressDialog;  //waiting
	/**
	 * Set in onCreate so the static handler can call showDialog, dismissDialog and finish on the
	 * current instance.
	 */
	private static   ActivityWebView sActivityWebView;
	private final static int DIALOG_SHOW = 1001;
	private final static int DIALOG_DISMISS = 1002;
	private final static int ACTIVITY_QUIT = 2000;
	private  static final int MY_DIALOG = 1000;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivityWebView = this;
		String url = getIntent().getStringExtra("url");
		// With no URL nothing is inflated, and finishing is queued rather than done inline so
		// onCreate returns first.
		if(url ==null)
		{   
			Log.e("quamevo", "url is null");
			setResult(0,null); 
			handler.sendEmptyMessage(ACTIVITY_QUIT);
			return;
		}
		
		setContentView(R.layout.zc_activity_webview);
		ImageView tv = (ImageView)findViewById(R.id.tv);
		tv.setOnClickListener(new View.OnClickListener() {  //WEB EXIT
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(ACTIVITY_QUIT);
			}
		});
		webview = (WebView)findViewById(R.id.mywebview);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		// Built here so progressDialog is non-null before the first DIALOG_SHOW message arrives.
		// The first showDialog call makes the activity call onCreateDialog again, and that dialog
		// replaces this one.
		progressDialog = onCreateDialog(MY_DIALOG);
		
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.contains("native://")) 
					{ 
						String key = url.substring(9);
					    if("showLoading".equals(key))
						handler.sendEmptyMessage(DIALOG_SHOW);
					    else if("hideLoading".equals(key))
					    handler.sendEmptyMessage(DIALOG_DISMISS);
					    else if("closeWebView".equals(key))
					    handler.sendEmptyMessage(ACTIVITY_QUIT);
						Log.e("quamevo","预留的跳转接口");
					}
					else
					{
						view.loadUrl(url);
					}
				// Returning true for every URL stops the WebView from navigating on its own;
				// ordinary links are loaded into the same view instead.
				return true;
			}
			
		    @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
		    	// Every page start requests the dialog; the handler skips the request when the
		    	// dialog is already showing, so redirects do not stack show calls.
		    	handler.sendEmptyMessage(DIALOG_SHOW);
            }
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				handler.sendEmptyMessage(DIALOG_DISMISS);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				handler.sendEmptyMessage(DIALOG_DISMISS);
				super.onPageFinished(view, url);
			}
		});
		
		webview.getSettings().setJavaScriptEnabled(true);//支持 JavaScript
		// Methods on this object may be called off the main thread, so each one only posts a
		// message to the handler.
		webview.addJavascriptInterface(new Object() {//动态为对象添加一个JS类，第二个参数是这个类的名称
                        public void showLoading() {
                        	handler.sendEmptyMessage(DIALOG_SHOW);
                        } 
                        public void hideLoading() {
                        	handler.sendEmptyMessage(DIALOG_DISMISS);
                        } 
                        public void closeWebView() {
                        	handler.sendEmptyMessage(ACTIVITY_QUIT);
                        } 
		            } , "native");//动态为对象添加一个JS类，第二个参数是这个类的名称
		webview.loadUrl(url);
		
		setResult(1,null); 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first; only when there is no history does the
		// default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) 
		{
			webview.goBack();   //按返回时,返回上一页
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Created without a looper argument, so it binds to the thread that initializes the class. All
	 * dialog and finish calls go through it instead of running on WebView or JavaScript callback
	 * threads.
	 */
	private static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Log.e("quamevo", "webview handleMessage what："+msg.what);
			switch (msg.what) {
			case DIALOG_SHOW:
				// The isShowing guards keep show and dismiss from repeating; dismissDialog on a
				// dialog never shown through showDialog would throw.
				if (progressDialog != null && !progressDialog.isShowing()) 
				{
					sActivityWebView.showDialog(MY_DIALOG);
				}
				break;
			case DIALOG_DISMISS: 
				if (progressDialog != null && progressDialog.isShowing()) 
				{
					sActivityWebView.dismissDialog(MY_DIALOG);
				}
				break;
			case ACTIVITY_QUIT:
				sActivityWebView.finish();
				break;
			default:
				Log.e("quamevo", "webview handleMessage error");
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static references, so pending messages
		// and the dialog are cleared only for the current one.
		if (sActivityWebView == this) {
			handler.removeCallbacksAndMessages(null);
			progressDialog = null;
		}
	}
	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.e("quamevo", "onPrepareDialog");
		// Called before each showDialog display, so the spinner animation restarts every time the
		// dialog appears.
		if(id == MY_DIALOG){
			if ((waitingAnimation != null) && (waitingImage != null)){
				waitingImage.startAnimation(waitingAnimation);
			}
		} 
	}
	
	/**
	 * Builds the wait dialog whatever the id, stores it in progressDialog and returns it; the exit
	 * image inside it finishes the activity. On any exception it queues ACTIVITY_QUIT and returns
	 * whatever progressDialog held before.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
			try {
				LayoutInflater factory_dialog_waiting = LayoutInflater.from(this);
				View DialogView = factory_dialog_waiting.inflate(
						R.layout.zc_dialog_waiting_webview_contentview, null);
				RelativeLayout view = (RelativeLayout) DialogView
						.findViewById(R.id.zc_dialog_webview_view);
				waitingImage = (ImageView) DialogView
						.findViewById(R.id.zc_dialog_webview_img);
				waitingAnimation = AnimationUtils.loadAnimation(this,
						R.anim.zc_dialog_waiting_animation);
				ImageView logout = (ImageView)DialogView
						.findViewById(R.id.zc_dialog_webview_tv);
				logout.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						handler.sendEmptyMessage(ACTIVITY_QUIT);
					}
				});
				progressDialog = new Dialog(this, R.style.zc_dialog_waiting);
				// Back cannot close it, so the exit image is the only way out while a page loads.
				progressDialog.setCancelable(false);
				progressDialog.setContentView(view, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("quamevo", "生成dialog发生异常！");
				handler.sendEmptyMessage(ACTIVITY_QUIT);
			}
		return progressDialog;
	}
	
}
