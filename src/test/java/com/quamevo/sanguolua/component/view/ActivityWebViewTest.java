package com.quamevo.sanguolua.component.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quamevo.sanguolua.google_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {
	private static final String PAGE = "http://127.0.0.1/page.html";

	private ActivityWebView start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWebView.class);
		// setup runs the activity through create, start and resume, so onCreate has already read
		// the extra.
		return Robolectric.buildActivity(ActivityWebView.class, url == null ? intent : intent.putExtra("url", url))
				.setup().get();
	}

	private static WebView webView(ActivityWebView activity) {
		return activity.findViewById(R.id.mywebview);
	}

	private static WebViewClient client(ActivityWebView activity) {
		return shadowOf(webView(activity)).getWebViewClient();
	}

	/**
	 * Dialog changes and finish calls may be posted, so the main looper is run before reading the
	 * newest dialog; the result can be the same dialog as before.
	 */
	private static Dialog idleAndGetDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void loadsTheGivenPage() {
		ActivityWebView activity = start(PAGE);
		assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void nativeLinksAndScriptCallsDriveTheDialogAndTheActivity() throws Exception {
		ActivityWebView activity = start(PAGE);
		WebView web = webView(activity);
		client(activity).shouldOverrideUrlLoading(web, "native://showLoading");
		assertTrue(idleAndGetDialog().isShowing());
		client(activity).shouldOverrideUrlLoading(web, "native://hideLoading");
		assertFalse(idleAndGetDialog().isShowing());
		client(activity).shouldOverrideUrlLoading(web, "http://127.0.0.1/next.html");
		assertEquals("http://127.0.0.1/next.html", shadowOf(web).getLastLoadedUrl());
		client(activity).shouldOverrideUrlLoading(web, "native://closeWebView");
		idleAndGetDialog();
		assertTrue(activity.isFinishing());

		activity = start(PAGE);
		// The interface's class is not named here, so each method is looked up by reflection on
		// the registered object.
		Object script = shadowOf(webView(activity)).getJavascriptInterface("native");
		script.getClass().getMethod("showLoading").invoke(script);
		assertTrue(idleAndGetDialog().isShowing());
		script.getClass().getMethod("hideLoading").invoke(script);
		assertFalse(idleAndGetDialog().isShowing());
		script.getClass().getMethod("closeWebView").invoke(script);
		idleAndGetDialog();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageLoadShowsTheWaitingDialogUntilItFinishes() {
		ActivityWebView activity = start(PAGE);
		client(activity).onPageStarted(webView(activity), PAGE, null);
		Dialog dialog = idleAndGetDialog();
		assertTrue(dialog.isShowing());
		// The spinner is expected to have an animation attached while the page loads.
		ImageView spinner = dialog.findViewById(R.id.zc_dialog_webview_img);
		assertNotNull(spinner.getAnimation());
		client(activity).onPageFinished(webView(activity), PAGE);
		assertFalse(idleAndGetDialog().isShowing());
	}

	@Test
	public void closeButtonsFinishTheActivity() {
		ActivityWebView activity = start(PAGE);
		activity.findViewById(R.id.tv).performClick();
		idleAndGetDialog();
		assertTrue(activity.isFinishing());

		activity = start(PAGE);
		client(activity).onPageStarted(webView(activity), PAGE, null);
		// The close view inside the waiting dialog finishes the activity as R.id.tv does.
		idleAndGetDialog().findViewById(R.id.zc_dialog_webview_tv).performClick();
		idleAndGetDialog();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutUrlSetsResultZeroAndFinishes() {
		ActivityWebView activity = start(null);
		idleAndGetDialog();
		assertEquals(0, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
