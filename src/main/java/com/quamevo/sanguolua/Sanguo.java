package com.quamevo.sanguolua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quamevo.sanguolua.component.view.DialogWaiting;
import com.quamevo.sanguolua.google.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugin.UserSDK;

/**
 * The game's launcher activity. The Cocos2d-x engine that draws the game in it is not part of this
 * project; the Java side reaches the game's Lua code through Cocos2dxLuaJavaBridge.
 */
public class Sanguo extends Activity {

	/**
	 * Set to the newest instance in onCreate, as are UserSDK.context and api; all three are null
	 * until the first onCreate.
	 */
	public static Sanguo sActivity;
	public static IWXAPI api;
	// A message's what is the id of the waiting dialog to dismiss.
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		UserSDK.context = this;
		api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APPKEY, true);
		// Made in onCreate, so it is bound to the main looper and dismissDialogNow always runs on
		// the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissDialogNow(msg.what);
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new DialogWaiting(this, id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		DialogWaiting waiting = (DialogWaiting) dialog;
		// Runs on every showDialog(id), so the spinner restarts each time the dialog is shown.
		waiting.getImage().startAnimation(waiting.getAnimation());
	}

	public void dismissDialogNow(int id) {
		try {
			dismissDialog(id);
		} catch (IllegalArgumentException e) {
			// no dialog with this id was ever shown
		}
	}

	public void showDialog(final String title, final String message) {
		// Callers may be on any thread; the alert is built and shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(Sanguo.this).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	public void doCallbackByName(String name, String value) {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, value);
	}
}
