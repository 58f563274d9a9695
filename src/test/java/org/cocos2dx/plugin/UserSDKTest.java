/*
 * Robolectric tests that run UserSDK.verifyOrder end to end against a local GameServer on port
 * 18080, launched with Sanguo so context and the handlers exist. A paid order should end with the
 * verified toast and the Lua call payResult(order); a refused order or a stopped server ends with
 * the failed toast and the order kept in the UserSDK preferences, and a later verifyOrder(null)
 * retries the kept order and clears it.
 */
package org.cocos2dx.plugin;

import static com.quamevo.sanguolua.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.quamevo.sanguolua.Sanguo;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserSDKTest {
	private static final String ORDER = "{\"orderId\":\"A1\",\"amount\":6}";
	private static final String VERIFIED = "訂單校驗成功！";
	private static final String FAILED = "訂單校驗失敗，重新點擊再次校驗。";

	private Sanguo game;
	private GameServer server;

	@Before
	public void launchGameAndServer() throws Exception {
		game = Robolectric.setupActivity(Sanguo.class);
		server = new GameServer(18080, new File("."));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void verify(String orderJson, String toast) throws InterruptedException {
		// Counting toasts first lets the wait spot the new one even after earlier verifications.
		int toasts = ShadowToast.shownToastCount();
		UserSDK.verifyOrder(orderJson);
		Dialog waiting = ShadowDialog.getLatestDialog();
		// The test runs on the main thread, so runOnUiThread shows dialog 1000 before verifyOrder
		// returns.
		assertTrue(waiting.isShowing());
		idleUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(waiting.isShowing());
	}

	private static boolean paidToGame() {
		return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream()
				.anyMatch(log -> log.msg.equals("payResult(" + ORDER + ")"));
	}

	private boolean orderKept() {
		// Any entry in the file counts, since UserSDK writes only the cachedOrder key there.
		return !game.getSharedPreferences("UserSDK", Context.MODE_PRIVATE).getAll().isEmpty();
	}

	@Test
	public void paidOrderIsVerifiedAndHandedToTheGame() throws Exception {
		server.markPaid(ORDER);
		verify(ORDER, VERIFIED);
		assertTrue(paidToGame());
	}

	@Test
	public void refusedOrderIsKeptAndVerifiedOnRetry() throws Exception {
		verify(ORDER, FAILED);
		assertFalse(paidToGame());
		assertTrue(orderKept());

		server.markPaid(ORDER);
		verify(null, VERIFIED);
		assertTrue(paidToGame());
		assertFalse(orderKept());
	}

	@Test
	public void unreachableServerFailsVerification() throws Exception {
		server.stop();
		verify(ORDER, FAILED);
		assertTrue(orderKept());
	}
}
