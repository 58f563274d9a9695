/*
 * Robolectric tests of how WXEntryActivity handles WeChat share results through the stubbed
 * IWXAPI, with Sanguo launched first so its static api exists. A success is expected to call the
 * Lua function weixinSuccess() and finish the activity; each failure code shows an alert with a
 * common title and its own message; a response arriving later through onNewIntent takes the same
 * path.
 */
package com.quamevo.sanguolua.google.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quamevo.sanguolua.Sanguo;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private Sanguo game;

	@Before
	public void launchGame() {
		game = Robolectric.setupActivity(Sanguo.class);
	}

	private Intent response(int errCode) {
		// These extras are what the stub's handleIntent reads: the command type marks a response,
		// and the error code defaults to ERR_OK when missing.
		return new Intent(game, WXEntryActivity.class).putExtra("_wxapi_command_type", 2)
				.putExtra("_wxapi_baseresp_errcode", errCode);
	}

	private static boolean luaCalled(String call) {
		// A Lua call counts as made when the bridge has logged its text under its own tag.
		return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().anyMatch(log -> log.msg.equals(call));
	}

	@Test
	public void sharedTellsTheGameAndFinishes() {
		WXEntryActivity activity =
				Robolectric.buildActivity(WXEntryActivity.class, response(BaseResp.ErrCode.ERR_OK)).create().get();
		assertTrue(luaCalled("weixinSuccess()"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachFailureShowsItsAlertOnTheGame() {
		int[] codes = {BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_AUTH_DENIED,
				BaseResp.ErrCode.ERR_USER_CANCEL};
		String[] messages = {"微信分享失败！", "无法分享，授权有误！", "用户取消！"};
		for (int i = 0; i < codes.length; i++) {
			Robolectric.buildActivity(WXEntryActivity.class, response(codes[i])).create();
			ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("分享失败", alert.getTitle().toString());
			assertEquals(messages[i], alert.getMessage().toString());
		}
		assertFalse(luaCalled("weixinSuccess()"));
	}

	@Test
	public void responseInANewIntentGoesThroughTheGamesApi() {
		ActivityController<WXEntryActivity> controller =
				Robolectric.buildActivity(WXEntryActivity.class, new Intent(game, WXEntryActivity.class)).create();
		assertFalse(controller.get().isFinishing());
		controller.newIntent(response(BaseResp.ErrCode.ERR_OK));
		assertTrue(luaCalled("weixinSuccess()"));
		assertTrue(controller.get().isFinishing());
	}
}
